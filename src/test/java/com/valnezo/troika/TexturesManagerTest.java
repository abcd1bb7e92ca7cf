/*
 * Tests how TexturesManager turns image files and bitmaps into GL textures, how it reports the
 * last loaded size, and how its file helpers scale, crop and save raw pixels. GL calls pass
 * through a dynamic proxy, which records each glTexImage2D level and pixel array and the thread of
 * each glGenTextures, then forwards the call to GL10StandIn. GL10StandIn numbers textures 1, 2, 3
 * in order. Test images are written to the activity's files directory and loaded by "internal/",
 * "external/" or "assets/" prefix, or by plain path.
 */
package com.valnezo.troika;

import static android.graphics.Color.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valnezo.billiards3.GameActivity;
import com.valnezo.troika.render.GL10StandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.IntBinaryOperator;
import java.util.stream.IntStream;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TexturesManagerTest {
	/**
	 * JUnit makes a new instance per test, so each test gets a fresh GL10StandIn whose texture
	 * names start again at 1.
	 */
	private final GL10StandIn gpu = new GL10StandIn();
	/** Each glTexImage2D as "level:WxH", and its pixels. */
	private final List<String> levels = new ArrayList<>();
	/**
	 * Pixel arrays are cloned so that later writes to the same buffer do not change what was
	 * recorded.
	 */
	private final List<int[]> uploads = new ArrayList<>();
	/** The thread of each glGenTextures. */
	private final List<String> genThreads = new CopyOnWriteArrayList<>();
	/**
	 * Follows glTexImage2D's parameter order: args[1] is the level, args[3] and args[4] are width
	 * and height, and args[8] is the pixel buffer. Every call, recorded or not, is then forwarded
	 * so that names and the call log still come from gpu.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				if (method.getName().equals("glGenTextures")) {
					genThreads.add(Thread.currentThread().getName());
				}
				if (method.getName().equals("glTexImage2D")) {
					levels.add(args[1] + ":" + args[3] + "x" + args[4]);
					uploads.add(((IntBuffer) args[8]).array().clone());
				}
				return method.invoke(gpu.gl, args);
			});
	private GameActivity game;
	private File dir;

	/** The int that holds the colour's bytes as R, G, B, A in memory. */
	private static int rgba(int argb) {
		// Rotating left by 8 turns AARRGGBB into RRGGBBAA; that is written big-endian and read in
		// native order. For example, BLUE 0xFF0000FF becomes bytes 00 00 FF FF, which read
		// little-endian is 0xFFFF0000.
		return ByteBuffer.allocate(4).putInt(0, Integer.rotateLeft(argb, 8)).order(ByteOrder.nativeOrder()).getInt(0);
	}

	private static Bitmap bitmap(int w, int h, IntBinaryOperator colorAt) {
		// Pixel i lies at x = i % w and y = i / w, filling rows from the top.
		int[] colors = IntStream.range(0, w * h).map(i -> colorAt.applyAsInt(i % w, i / w)).toArray();
		return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
	}

	private static byte[] encode(Bitmap bitmap, String name) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Quality is 100; a name ending in .jpg selects JPEG, and any other name PNG.
		bitmap.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	private static String save(Bitmap bitmap, File file) throws Exception {
		file.getParentFile().mkdirs();
		// Returns the written path, which some tests pass to TexturesManager as a plain path.
		return Files.write(file.toPath(), encode(bitmap, file.getName())).toString();
	}

	private static Bitmap decode(String path) throws Exception {
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	private static byte firstByte(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath())[0];
	}

	private static String size() {
		return TexturesManager.getLastLoadedTextureWidth() + "x" + TexturesManager.getLastLoadedTextureHeight();
	}

	@Before
	public void start() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		dir = game.getFilesDir();
		EngineOutput.capture();
	}

	@Test
	public void engineLoadsFlippedRgbaMipLevelsOnGlThread() throws Exception {
		// A 2x4 image with a red top row and blue rows below it.
		save(bitmap(2, 4, (x, y) -> y == 0 ? RED : BLUE), new File(dir, "t.png"));
		int[] name = new int[1];
		CountDownLatch done = new CountDownLatch(1);
		// Both surface creation and the load run on the GL thread via queueEvent, and the latch
		// lets the test wait up to 5 seconds for them.
		MainActivity.mView.queueEvent(() -> {
			game.mRenderer.onSurfaceCreated(gl, null);
			name[0] = TexturesManager.loadTexture("internal/t.png");
			done.countDown();
		});
		assertTrue(done.await(5, SECONDS));
		assertEquals(1, name[0]);
		assertEquals("[glBindTexture [3553, 1]]", gpu.callsOf("glBindTexture").toString());
		// Each mip level halves both sides with a floor of 1 (2x4, 1x2, 1x1), while the reported
		// size stays that of the full image.
		assertEquals("[0:2x4, 1:1x2, 2:1x1] 2x4", levels + " " + size());
		// Rows are flipped and bytes are in RGBA order. Upload index 0 comes from a blue row, and
		// index 7, the last pixel uploaded, comes from the file's red top row.
		assertEquals(rgba(BLUE), uploads.get(0)[0]);
		assertEquals(rgba(RED), uploads.get(0)[7]);

		// The test then waits for a no-op queued after this call, and expects a second
		// glGenTextures made on a thread named GLThread.
		TexturesManager.loadTextureInSeparateThread("internal/t.png", 2);
		CountDownLatch queued = new CountDownLatch(1);
		MainActivity.mView.queueEvent(queued::countDown);
		assertTrue(queued.await(5, SECONDS));
		assertEquals(2, genThreads.size());
		assertTrue(genThreads.toString(), genThreads.get(1).startsWith("GLThread"));
	}

	@Test
	public void loadsFromEveryRootAndSubsamplesLargeFiles() throws Exception {
		// FilesManagerTest.withAssets supplies a context whose assets hold t.png, an 8x2 red PNG,
		// and init pairs it with the recording GL.
		TexturesManager.init(FilesManagerTest.withAssets(game, "t.png", encode(bitmap(8, 2, (x, y) -> RED), "")), gl);
		assertEquals(1, TexturesManager.loadTexture("assets/t.png"));
		// An 8x2 image gives four levels, halving each side down to 1: 8x2, 4x1, 2x1, 1x1.
		assertEquals("[0:8x2, 1:4x1, 2:2x1, 3:1x1]", levels.toString());
		save(bitmap(4, 2, (x, y) -> RED), new File(FilesManager.getExternalMemoryPath(), "t.png"));
		assertEquals(2, TexturesManager.loadTexture("external/t.png"));
		assertEquals("4x2", size());
		// A path with no prefix is loaded as a plain file path.
		assertEquals(3, TexturesManager.loadTexture(save(bitmap(2, 2, (x, y) -> RED), new File(dir, "p/t.png"))));
		assertEquals("2x2", size());
		// A missing file returns texture name 0 and resets the reported size to 0x0.
		assertEquals(0, TexturesManager.loadTexture("internal/none.png"));
		assertEquals("0x0", size());

		save(bitmap(4, 4, (x, y) -> RED), new File(dir, "t.jpg"));
		levels.clear();
		// The JPEG still gets name 4 and a bind, but this GL sees no glTexImage2D for it, unlike
		// the PNGs above.
		assertEquals(4, TexturesManager.loadTexture("internal/t.jpg"));
		assertTrue(levels.isEmpty() && gpu.callsOf("glBindTexture").contains("glBindTexture [3553, 4]"));
		assertEquals("4x4", size());

		// Large files are subsampled by a factor shared by both sides: 1100x4 is halved to 550x2,
		// and 2100x4 is divided by 4 to 525x1.
		for (int width : new int[] { 1100, 2100 }) {
			save(bitmap(width, 4, (x, y) -> RED), new File(dir, "big.png"));
			TexturesManager.loadTexture("internal/big.png");
			assertEquals(width == 1100 ? "550x2" : "525x1", size());
		}
	}

	@Test
	public void loadsBitmapsAndSeparateAlpha() throws Exception {
		TexturesManager.init(game, gl);
		Bitmap bitmap = bitmap(4, 2, (x, y) -> RED);
		// Loading a Bitmap recycles it and makes no glTexImage2D call through this GL; a null
		// Bitmap returns 0.
		assertEquals(1, TexturesManager.loadTexture(bitmap));
		assertTrue(bitmap.isRecycled() && levels.isEmpty());
		assertEquals("4x2", size());
		assertEquals(0, TexturesManager.loadTexture((Bitmap) null));

		save(bitmap(1, 2, (x, y) -> y == 0 ? RED : BLUE), new File(dir, "c.png"));
		// The alpha image's red channel becomes the colour image's alpha. After the row flip,
		// upload index 0 is blue with alpha 0x40 and index 1 is red with alpha 0x80.
		save(bitmap(1, 2, (x, y) -> y == 0 ? 0xFF800000 : 0xFF400000), new File(dir, "a.png"));
		assertEquals(2, TexturesManager.loadTextureWithAlpha("internal/c.png", "internal/a.png"));
		assertEquals("[0:1x2, 1:1x1]", levels.toString());
		assertEquals(rgba(0x400000FF), uploads.get(0)[0]);
		assertEquals(rgba(0x80FF0000), uploads.get(0)[1]);
		// If either file is missing, the whole load returns 0.
		assertEquals(0, TexturesManager.loadTextureWithAlpha("internal/c.png", "internal/none.png"));
	}

	@Test
	public void loadTextureDataSendsRgbaBytes() throws Exception {
		save(bitmap(2, 1, (x, y) -> 0xFF112233), new File(dir, "d.png"));
		TexturesManager.loadTextureData("internal/d.png");
		// Bytes go out as R, G, B, A. 0x11, 0x22 and 0x33 are 17, 34 and 51, and alpha 0xFF prints
		// signed as -1; two pixels give length 8.
		assertEquals("setJavaReturnedBytes length=8 [17 34 51 -1 ...]", EngineOutput.await("setJavaReturnedBytes"));
		assertEquals("2x1", size());
		TexturesManager.loadTextureData("internal/none.png");
		assertEquals("0x0", size());
	}

	@Test
	public void findClosestPotRoundsDownUpTo1024() {
		// Each value maps to the largest power of two not above it (3 gives 2, 700 gives 512, 1500
		// gives 1024), and 0 maps to 1.
		int[] pots = IntStream.of(0, 1, 3, 512, 700, 1024, 1500, 2048).map(TexturesManager::findClosestPOT).toArray();
		assertEquals("[1, 1, 2, 512, 512, 1024, 1024, 2048]", Arrays.toString(pots));
	}

	@Test
	public void scalesAndCropsFilesInPlace() throws Exception {
		String png = save(bitmap(8, 4, (x, y) -> RED), new File(dir, "s.png"));
		TexturesManager.scaleBitmap(png, 4, 2);
		assertEquals("4x2", decode(png).getWidth() + "x" + decode(png).getHeight());
		// PNG files begin with byte 0x89 and JPEG files with 0xFF, so the rewritten file keeps the
		// format named by its extension.
		assertEquals((byte) 0x89, firstByte(png));
		String jpg = save(bitmap(8, 4, (x, y) -> RED), new File(dir, "s.jpg"));
		TexturesManager.scaleBitmap(jpg, 4, 2);
		assertEquals((byte) 0xFF, firstByte(jpg));

		String wide = save(bitmap(600, 300, (x, y) -> x < 150 ? RED : x < 450 ? BLUE : GREEN), new File(dir, "w.png"));
		// Cropping keeps the centre: a 600x300 image cut to a square keeps columns 150 to 449,
		// which are all blue, and then scales to 10x10.
		TexturesManager.cropAndScaleBitmap(wide, 10, 10);
		Bitmap cropped = decode(wide);
		assertEquals("10x10", cropped.getWidth() + "x" + cropped.getHeight());
		assertTrue(cropped.getPixel(0, 5) == BLUE && cropped.getPixel(9, 5) == BLUE);
		String tall = save(bitmap(100, 200, (x, y) -> x < 50 ? RED : GREEN), new File(dir, "t.png"));
		// A tall 100x200 image is cut in height, so its red left half and green right half both
		// survive.
		TexturesManager.cropAndScaleBitmap(tall, 10, 10);
		assertTrue(decode(tall).getPixel(0, 5) == RED && decode(tall).getPixel(9, 5) == GREEN);
	}

	@Test
	public void savesRawPixelsWithFlipsAndFormat() throws Exception {
		String raw = dir + "/raw";
		// Red equals blue in each pixel, so this holds whether bitmap memory is RGBA (Android) or BGRA.
		Files.write(new File(raw).toPath(), new byte[] { 0, -1, 0, -1, -1, -1, -1, -1, -1, 0, -1, -1, 0, 0, 0, -1 });
		// The raw file holds width * height * 4 bytes, and 2x2 needs exactly the 16 written.
		TexturesManager.saveBitmapToFile(raw, dir + "/plain.png", 2, 2);
		assertTrue(decode(dir + "/plain.png").getPixel(0, 0) == GREEN && decode(dir + "/plain.png").getPixel(1, 1) == BLACK);
		// The options name a flip; flipX and flipY each bring a different source pixel to (0, 0).
		TexturesManager.saveBitmapToFileWithOptions(raw, dir + "/x.png", "flipX", 2, 2);
		assertEquals(WHITE, decode(dir + "/x.png").getPixel(0, 0));
		TexturesManager.saveBitmapToFileWithOptions(raw, dir + "/y.png", "flipY", 2, 2);
		assertEquals(MAGENTA, decode(dir + "/y.png").getPixel(0, 0));
		// ".jpg" in the options selects JPEG even though the target name ends in .png.
		TexturesManager.saveBitmapToFileWithOptions(raw, dir + "/j.png", "flipX.jpg", 2, 2);
		assertEquals((byte) 0xFF, firstByte(dir + "/j.png"));
		// 4x4 would need 64 bytes, so the 16-byte file is too short and no output file is created.
		TexturesManager.saveBitmapToFile(raw, dir + "/short.png", 4, 4);
		assertFalse(new File(dir, "short.png").exists());
	}
}
