/*
 * Checks how DeviceManager turns orientation names, the device's size class and application.trproj
 * settings into the activity's requested orientation, its window flags and the values sent to the
 * engine. start sets the three static flags to values the tests expect to see overwritten, builds
 * a GameActivity and starts collecting engine lines. setupWith replaces FilesManager's context
 * with one whose only asset is application.trproj holding the given text, then reruns
 * setupDisplayOrientation. The first test also shows that setFullscreen and setHideNavigationBar
 * called off the main thread take effect only after the main looper runs.
 */
package com.valnezo.troika;

import static android.view.WindowManager.LayoutParams.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.valnezo.billiards3.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
	/**
	 * Turns fullscreen and multisampling off and asks for portrait on smartphones and auto on
	 * tablets.
	 */
	private static final String TRPROJ = "<application fullscreen=\"0\" use_multisample=\"false\""
			+ " orientation_smartphone=\"portrait\" orientation_tablet=\"auto\" />";
	// Requested orientation / configuration orientation, as ActivityInfo and Configuration number them.
	private static final String PORTRAIT = "1/1", LANDSCAPE = "0/2", ANY = "-1/0";
	private GameActivity game;

	@Before
	public void start() {
		DeviceManager.mFullscreen = true;
		DeviceManager.mHideNavigationBar = false;
		DeviceManager.mUseMultisample = true;
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		EngineOutput.capture();
	}

	/**
	 * Combines the requested orientation and the configuration orientation into one string, which
	 * is compared against the constants above.
	 */
	private String orientation() {
		return game.getRequestedOrientation() + "/" + DeviceManager.mScreenConfiguration.orientation;
	}

	private void setupWith(String trproj) throws Exception {
		FilesManager.init(FilesManagerTest.withAssets(game, "application.trproj", trproj));
		DeviceManager.setupDisplayOrientation();
	}

	@Test
	public void engineSetsOrientationAndWindowOnUiThread() throws Exception {
		// Matching is case-sensitive: "Portrait" is not recognised and leaves the orientation
		// unspecified (ANY).
		String[] values = { "portrait", "landscape", "Portrait" }, expected = { PORTRAIT, LANDSCAPE, ANY };
		for (int i = 0; i < values.length; i++) {
			DeviceManager.setDeviceOrientation(values[i]);
			assertEquals(values[i], expected[i], orientation());
		}
		// This still reads "portrait" after the unrecognised value, so it does not echo the last
		// argument.
		assertEquals("portrait", DeviceManager.getDeviceOrientation());
		assertEquals(0, DeviceManager.isDeviceATablet());

		// The calls run on a separate thread, as they would from the GL thread, and the join makes
		// sure they have returned before any checks.
		Thread gl = new Thread(() -> {
			DeviceManager.setFullscreen(0);
			DeviceManager.setHideNavigationBar(1);
		});
		gl.start();
		gl.join();
		int fullscreenFlags = FLAG_FULLSCREEN | FLAG_FORCE_NOT_FULLSCREEN;
		// Straight after the calls the old fullscreen flag is still set; the new flags appear only
		// once the main looper runs what was posted to it.
		assertEquals(FLAG_FULLSCREEN, game.getWindow().getAttributes().flags & fullscreenFlags);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FLAG_FORCE_NOT_FULLSCREEN, game.getWindow().getAttributes().flags & fullscreenFlags);
		View decor = game.getWindow().getDecorView();
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE, decor.getSystemUiVisibility());

		// On the main thread the same calls take effect without idling the looper.
		DeviceManager.setFullscreen(1);
		DeviceManager.setHideNavigationBar(0);
		assertEquals(FLAG_FULLSCREEN, game.getWindow().getAttributes().flags & fullscreenFlags);
		assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
	}

	@Test
	public void phoneFollowsSmartphoneKeysAndEmptyFileGivesLandscape() throws Exception {
		DeviceManager.mHideNavigationBar = false;
		// The default assets give landscape on a phone and set all three flags.
		DeviceManager.setupDisplayOrientation();
		assertEquals(LANDSCAPE, orientation());
		assertTrue(DeviceManager.mFullscreen && DeviceManager.mHideNavigationBar && DeviceManager.mUseMultisample);
		// await polls, because engine lines may arrive from another thread.
		assertEquals("setScreenSize 320 470", EngineOutput.await("setScreenSize"));
		assertEquals("orientationChanged 1", EngineOutput.await("orientationChanged"));

		setupWith(TRPROJ);
		assertEquals(PORTRAIT, orientation());
		assertFalse(DeviceManager.mFullscreen || DeviceManager.mUseMultisample);
		// An empty project file also falls back to landscape.
		setupWith("");
		assertEquals(LANDSCAPE, orientation());
	}

	/**
	 * The xlarge-land qualifiers make the device a tablet, so the orientation_tablet key ("auto")
	 * applies and gives ANY.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletFollowsTabletKeys() throws Exception {
		assertEquals(1, DeviceManager.isDeviceATablet());
		assertEquals("landscape", DeviceManager.getDeviceOrientation());
		setupWith(TRPROJ);
		assertEquals(ANY, orientation());
		assertEquals("orientationChanged 0", EngineOutput.await("orientationChanged"));
	}

	@Test
	public void deviceNameNamesManufacturerOnce() {
		// getDeviceName joins manufacturer and model, but does not repeat the manufacturer when
		// the model already starts with it.
		ShadowBuild.setManufacturer("Valnezo");
		ShadowBuild.setModel("Cue 3");
		assertEquals("Valnezo Cue 3", DeviceManager.getDeviceName());
		ShadowBuild.setModel("Valnezo Cue 3");
		assertEquals("Valnezo Cue 3", DeviceManager.getDeviceName());
	}
}
