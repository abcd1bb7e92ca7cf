/*
 * Tests FilesManager's asset reads, storage paths, folder and listing helpers, copies and
 * unzipping. Results are either returned or sent to the engine as setJavaReturnedBytes lines.
 * withAssets writes a zip under "assets/" into a temporary apk and wraps the game in an Activity
 * whose assets come only from that apk, so FilesManager.init can be pointed at a chosen set of
 * assets. start builds the game and a new temp folder, reads the real application.trproj to
 * compare against, and clears captured engine output.
 */
package com.valnezo.troika;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.AssetManager;

import com.valnezo.billiards3.GameActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesManagerTest {
	private GameActivity game;
	private File dir;
	/**
	 * Read from src/main/assets through a relative path, so the tests must run from the module
	 * folder.
	 */
	private String trproj;

	/** A zip of the entries (name, String or byte[] content, ...), each name prefixed. */
	static byte[] zip(String prefix, Object... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Entries come in name/content pairs; an odd count runs past the end of the array.
			// Content that is not a String must be a byte[] or the cast fails.
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(prefix + entries[i]));
				zip.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes() : (byte[]) entries[i + 1]);
			}
		}
		return bytes.toByteArray();
	}

	/** The game's context, but its assets are only these entries (see zip); a name ending in "/" is a folder. */
	static Activity withAssets(Activity game, Object... entries) throws Exception {
		File apk = File.createTempFile("assets", ".apk", game.getCacheDir());
		Files.write(apk.toPath(), zip("assets/", entries));
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		// The instance initializer attaches the game as base context, so every call except
		// getAssets goes to the game.
		return new Activity() {
			{
				attachBaseContext(game);
			}

			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	private static String read(Object file) throws Exception {
		// Takes a File or a String path and decodes the bytes with the platform charset.
		return new String(Files.readAllBytes(new File(file.toString()).toPath()));
	}

	/** What the engine received through setJavaReturnedBytes (the GL thread may print other lines). */
	private static List<String> bytesSent() {
		return EngineOutput.lines().stream().filter(l -> l.startsWith("setJavaReturnedBytes")).collect(Collectors.toList());
	}

	@Before
	public void start() throws Exception {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		dir = Files.createTempDirectory(game.getCacheDir().toPath(), "files").toFile();
		trproj = read("src/main/assets/application.trproj");
		EngineOutput.capture();
	}

	@Test
	public void engineReadsAssets() throws Exception {
		// loadAsset returns 0 and sends the bytes. loadFileFromAssets also accepts a doubled slash
		// after "assets".
		assertEquals(0, FilesManager.loadAsset("assets/application.trproj"));
		FilesManager.loadFileFromAssets("assets//application.trproj");
		// The length sent is one more than the text length because a trailing 0 byte is added, as
		// the two-byte "hi" asset below shows with length 3. Only the first four bytes are
		// printed.
		String sent = "setJavaReturnedBytes length=" + (trproj.length() + 1) + " [60 97 112 112 ...]";
		assertEquals(Arrays.asList(sent, sent), bytesSent());
		assertEquals(trproj, FilesManager.getTextFromFile("assets/application.trproj"));
		assertEquals(1, FilesManager.doesFileExistInAssets("assets/application.trproj"));

		FilesManager.init(withAssets(game, "hi", "hi"));
		assertEquals(0, FilesManager.loadAsset("assets/hi"));
		// Index 2, because the two earlier loads already sent one line each.
		assertEquals("setJavaReturnedBytes length=3 [104 105 0]", bytesSent().get(2));
	}

	@Test
	public void missingAssetsFailAsTheEngineExpects() {
		// A path without the "assets/" prefix is treated as missing, just like a name that does
		// not exist.
		assertEquals(-1, FilesManager.loadAsset("assets/none"));
		assertEquals(-1, FilesManager.loadAsset("application.trproj"));
		FilesManager.loadFileFromAssets("application.trproj");
		// A missing file without the prefix sends nothing to the engine.
		assertEquals(Arrays.asList(), bytesSent());
		FilesManager.loadFileFromAssets("assets/none");
		assertEquals(0, FilesManager.doesFileExistInAssets("assets/none"));
		assertEquals(0, FilesManager.doesFileExistInAssets("application.trproj"));
		assertEquals("", FilesManager.getTextFromFile("assets/none"));
		assertEquals("", FilesManager.getTextFromFile("application.trproj"));
		FilesManager.init(null);
		FilesManager.loadFileFromAssets("assets/application.trproj");
		// The missing asset with the prefix sent just the trailing 0, and after init(null) the
		// load sent null.
		assertEquals(Arrays.asList("setJavaReturnedBytes length=1 [0]", "setJavaReturnedBytes null"), bytesSent());
	}

	@Test
	public void storagePathsFoldersAndListings() throws Exception {
		File external = new File(FilesManager.getExternalMemoryPath());
		assertTrue(external.getPath(), external.getPath().endsWith("/Android/data/com_valnezo_billiardsdemo/files"));
		// File drops a trailing slash, so the second call shows that the returned string ends with
		// "/". It also shows the deleted folder was created again.
		assertTrue(external.delete() && FilesManager.getExternalMemoryPath().endsWith("/") && external.isDirectory());
		assertTrue(game.getFilesDir().delete());
		assertEquals(game.getFilesDir() + "/", FilesManager.getInternalMemoryPath());
		assertTrue(game.getFilesDir().isDirectory());

		// createFolder returns 0 when it makes the folder and -1 when the folder already exists.
		assertEquals(0, FilesManager.createFolder(dir + "/sub"));
		assertEquals(-1, FilesManager.createFolder(dir + "/sub"));
		assertEquals(0, FilesManager.createFolder(dir + "/a/b"));
		assertEquals(0, FilesManager.doesFolderExist(dir + "/a"));
		// createPath makes every missing level of the path; it returns 0 when it creates them and
		// -1 when the path is already there.
		assertEquals(0, FilesManager.createPath(dir + "/a/b"));
		assertEquals(-1, FilesManager.createPath(dir + "/a/b"));
		assertEquals(1, FilesManager.doesFolderExist(dir + "/a/b"));
		Files.write(new File(dir, "f.txt").toPath(), new byte[1]);
		// A regular file does not count as a folder.
		assertEquals(0, FilesManager.doesFolderExist(dir + "/f.txt"));

		// list returns files and folders, while listDirectories returns only folders. Their order
		// is not fixed, so both are sorted before comparing.
		String[] all = FilesManager.list(dir.getPath()), dirs = FilesManager.listDirectories(dir.getPath());
		Arrays.sort(all);
		Arrays.sort(dirs);
		assertEquals("[a, f.txt, sub] [a, sub]", Arrays.toString(all) + " " + Arrays.toString(dirs));
		assertEquals("[f.txt]", Arrays.toString(FilesManager.listFiles(dir.getPath())));
		// A missing folder gives null rather than an empty array.
		assertNull(FilesManager.listFiles(dir + "/none"));
		FilesManager.deleteFile(dir + "/f.txt");
		// Deleting a file that does not exist must not throw.
		FilesManager.deleteFile(dir + "/none");
		assertEquals("[]", Arrays.toString(FilesManager.listFiles(dir.getPath())));
		// The time is 8 digits, "T", 6 digits and an optional "Z".
		assertTrue(FilesManager.getTime(), FilesManager.getTime().matches("\\d{8}T\\d{6}Z?"));
	}

	@Test
	public void copiesFromAssetsAndFiles() throws Exception {
		// Copying creates the missing folders x/y and z, first from an asset and then from a plain
		// file.
		FilesManager.copyFile("assets/application.trproj", dir + "/x/y/app");
		FilesManager.copyFile(dir + "/x/y/app", dir + "/z/copy");
		assertEquals(trproj, read(dir + "/z/copy"));

		FilesManager.init(withAssets(game, "d/a.txt", "A", "d/keep.txt", "new", "d/s/", "", "d/s/b.txt", "B"));
		Files.write(new File(game.getFilesDir(), "keep.txt").toPath(), "old".getBytes());
		// Files in "d" are copied flat into internal storage, and the existing keep.txt keeps its
		// old content.
		FilesManager.copyAllFilesToInternalStorage("d");
		assertEquals("A old", read(game.getFilesDir() + "/a.txt") + " " + read(game.getFilesDir() + "/keep.txt"));
		// The recursive copy keeps the folder structure under external storage, down to s/b.txt.
		FilesManager.copyAllFilesToExternalStorageRecur("d");
		String d = FilesManager.getExternalMemoryPath() + "d/";
		assertEquals("A new B", read(d + "a.txt") + " " + read(d + "keep.txt") + " " + read(d + "s/b.txt"));
	}

	@Test
	public void unzipsFromFileAndAssetSkippingEntriesOutside() throws Exception {
		// "../evil.txt" points outside the target folder.
		byte[] zip = zip("", "a.txt", "A", "s/b.txt", "B", "d/", "", "d/c.txt", "C", "../evil.txt", "E");
		Files.write(new File(dir, "z.zip").toPath(), zip);
		FilesManager.init(withAssets(game, "z.zip", zip));
		// The same archive is unzipped from a plain file and from assets, with and without a
		// leading slash.
		for (String path : new String[] { dir + "/z.zip", "assets/z.zip", "/assets/z.zip" }) {
			// The three paths differ in length, so each run gets its own output folder.
			File out = new File(dir, "out" + path.length());
			FilesManager.unzip(path, out.getPath());
			assertEquals(path, "A B C", read(out + "/a.txt") + " " + read(out + "/s/b.txt") + " " + read(out + "/d/c.txt"));
			// evil.txt would land in dir, the parent of the output folder, so it must not appear
			// there.
			assertFalse(new File(dir, "evil.txt").exists());
		}
	}
}
