/*
 * Exercises FileDownloadManager.downloadFile against a local JDK HttpServer whose answer depends
 * on the path ending. A path ending in "missing" gets a 404, one ending in "empty" gets a 200 with
 * no body, and any other path gets 3000 bytes of value 7. Results reach the engine as lines keyed
 * by the id passed as the third argument. The tests await those lines, check which thread sent
 * them and compare the written file, or check that a failure leaves no file.
 */
package com.valnezo.troika;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.valnezo.billiards3.GameActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {
	private static final byte[] BODY = new byte[3000];
	private HttpServer server;
	private String url;
	private File dir;

	@Before
	public void start() throws Exception {
		Arrays.fill(BODY, (byte) 7);
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		dir = game.getFilesDir();
		// Port 0 lets the system pick a free port, which is read back when building url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().endsWith("empty") ? new byte[0] : BODY;
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200,
					body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
		EngineOutput.capture();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void downloadReachesEngineOnGlThread() throws Exception {
		File target = new File(dir, "pack.bin");
		FileDownloadManager.downloadFile(url + "pack.bin", target.getPath(), "7");
		EngineOutput.await("downloadCompleted 7");
		// Both the completion and the 100% progress report are sent from a thread named GLThread,
		// not from the download thread.
		assertTrue(EngineOutput.threadOf("downloadCompleted 7").startsWith("GLThread"));
		assertTrue(EngineOutput.threadOf("setDownloadingProgress 7 100").startsWith("GLThread"));
		assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
		// The ".progress" file beside the target is gone once the download completes.
		assertFalse(new File(target + ".progress").exists());

		// This target name makes the file take the last segment of the URL, inside the folder that
		// was given.
		FileDownloadManager.downloadFile(url + "named.bin", dir + "/extract_file_name_from_server_name", "8");
		EngineOutput.await("downloadCompleted 8");
		assertArrayEquals("lands in the given folder", BODY, Files.readAllBytes(new File(dir, "named.bin").toPath()));
	}

	@Test
	public void failuresEndInDownloadFailed() throws Exception {
		// The socket is bound and closed at once, which leaves a port that nothing listens on, so
		// the connection is refused.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		FileDownloadManager.downloadFile("http://127.0.0.1:" + closed + "/pack.bin", dir + "/a.bin", "1");
		EngineOutput.await("downloadFailed 1");
		FileDownloadManager.downloadFile(url + "missing", dir + "/b.bin", "2");
		EngineOutput.await("downloadFailed 2");
		FileDownloadManager.downloadFile(url + "empty", dir + "/c.bin", "3");
		EngineOutput.await("downloadFailed 3");
		// None of the three failures leaves a target file behind, not even the one that got an
		// empty 200 response.
		assertFalse(new File(dir, "a.bin").exists() || new File(dir, "b.bin").exists() || new File(dir, "c.bin").exists());
		assertFalse(EngineOutput.lines().toString().contains("downloadCompleted"));
	}
}
