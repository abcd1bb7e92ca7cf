/*
 * Checks GameActivity end to end under Robolectric. At start it reads application.trproj, builds
 * the view tree held in MainActivity's static fields and sends its first lines to the engine.
 * Lifecycle callbacks, touches, keys, configuration changes and renderer callbacks each reach the
 * engine as lines that EngineOutput collects. start clears captured output before building the
 * activity, so engine.get(0) is the activity's first line. Some lines come from the GL thread, so
 * those tests await them instead of reading the list at once.
 */
package com.valnezo.troika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.projecttango.experiments.nativehellotango.HelloTangoActivity;
import com.valnezo.billiards3.GameActivity;
import com.valnezo.troika.render.GL10StandIn;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void start() {
		// Setting it false first proves that the true value read later comes from
		// application.trproj.
		DeviceManager.mHideNavigationBar = false;
		EngineOutput.capture();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void startReadsSettingsBuildsLayoutAndStartsEngine() throws Exception {
		assertTrue("hide_navigation_bar from application.trproj", DeviceManager.mHideNavigationBar);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		List<String> engine = EngineOutput.lines();
		// The first four lines arrive in a fixed order. Started and resumed are only looked for
		// somewhere in the list, because GL-thread lines may come in between.
		assertEquals("setViewportProperties 0 0 320 470", engine.get(0));
		assertEquals("setScreenSize 320 470", engine.get(1));
		assertEquals("orientationChanged 1", engine.get(2));
		assertTrue(engine.get(3).startsWith("nativeOnActivityCreated " + activity));
		assertTrue(engine.contains("nativeOnActivityStarted " + activity));
		assertTrue(engine.contains("nativeOnActivityResumed " + activity));

		assertSame(activity.mMainContainer, MainActivity.mWebViewLayout.getParent());
		assertSame(MainActivity.mWebViewLayout, MainActivity.mWebView.getParent());
		assertSame(MainActivity.mVideoViewLayout, MainActivity.mVideoView.getParent());
		assertSame(activity.mMainContainer, MainActivity.mView.getParent());
		assertTrue(MainActivity.mView instanceof TroikaView);
		assertEquals(View.GONE, MainActivity.mCalendarLayout.getVisibility());
		// The loading spinner sits at index 4 of the main container and starts hidden.
		assertSame(MainActivity.mLoadingSpinnerLayout, activity.mMainContainer.getChildAt(4));
		assertEquals(View.GONE, MainActivity.mLoadingSpinnerLayout.getVisibility());
	}

	@Test
	public void lifecycleReachesEngine() throws Exception {
		// resume runs on the GL thread.
		assertTrue(EngineOutput.threadOf("resume").startsWith("GLThread"));
		GLSurfaceView view = MainActivity.mView;
		boolean[] viewPaused = { false };
		// This subclass records onPause but forwards queueEvent to the real view, so pause events
		// still reach the GL thread. The real view is put back right after the pause.
		MainActivity.mView = new TroikaView(activity) {
			@Override
			public void onPause() { viewPaused[0] = true; }

			@Override
			public void queueEvent(Runnable event) { view.queueEvent(event); }
		};
		controller.pause();
		MainActivity.mView = view;
		assertTrue("the GL view pauses", viewPaused[0]);
		assertTrue(EngineOutput.threadOf("pause").startsWith("GLThread"));
		EngineOutput.await("nativeOnActivityPaused " + activity);
		controller.stop();
		EngineOutput.await("nativeOnActivityStopped " + activity);
		controller.saveInstanceState(new Bundle());
		EngineOutput.await("nativeOnActivitySaveInstanceState " + activity);
		// Answers the activity that was started for a result at launch, which is the sign-in
		// request checked in a later test.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		EngineOutput.await("nativeOnActivityResult " + activity + " ");
		controller.destroy();
		EngineOutput.await("nativeOnActivityDestroyed " + activity);
		// Destroying the activity also deinitialises the engine.
		EngineOutput.await("deinit");
	}

	@Test
	public void inputReachesEngine() throws Exception {
		long now = SystemClock.uptimeMillis();
		// The view consumes the touch, and the engine receives its action and coordinates.
		assertTrue(MainActivity.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0)));
		EngineOutput.await("injectMotionEvent action=0 x=10 y=20");

		// BACK and MENU are consumed while A is not. The key-down events for BACK and MENU send
		// "-1" lines, the key-up for A sends a "1" line, and the key-down for A sends nothing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		List<String> keys = EngineOutput.lines();
		// lines() returns a copy, so filtering it in place does not touch the collected lines.
		keys.removeIf(line -> !line.startsWith("injectKeyEvent"));
		assertEquals(List.of("injectKeyEvent -1 4", "injectKeyEvent -1 82", "injectKeyEvent 1 29"), keys);
	}

	@Test
	public void configurationChangeSendsSizeAndOrientation() throws Exception {
		// The first switch to landscape makes the next switch to portrait a real change, and the
		// capture keeps only the lines that switch sends.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		EngineOutput.capture();
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(List.of("setViewportProperties 0 0 320 470", "setScreenSize 320 470", "orientationChanged 1"), EngineOutput.lines());
		EngineOutput.capture();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// Landscape swaps width and height and sends 0 instead of 1.
		assertEquals(List.of("setViewportProperties 0 0 470 320", "setScreenSize 470 320", "orientationChanged 0"), EngineOutput.lines());
		// The activity handles the change itself and is not recreated.
		assertSame(activity, controller.get());
	}

	@Test
	public void rendererInitsEngineOnceAndStepsEachFrame() throws Exception {
		GL10StandIn gpu = new GL10StandIn();
		// onSurfaceCreated stores the GL object in TexturesManager. Output is captured again
		// afterwards so only the later calls are compared.
		activity.mRenderer.onSurfaceCreated(gpu.gl, null);
		assertSame(gpu.gl, TexturesManager.mGl);
		EngineOutput.capture();
		activity.mRenderer.onSurfaceChanged(gpu.gl, 470, 320);
		activity.mRenderer.onSurfaceChanged(gpu.gl, 320, 470);
		activity.mRenderer.onDrawFrame(gpu.gl);
		// init follows only the first surface change, while every change resends viewport, size
		// and density. Each frame sends stepInternal and then step.
		assertEquals(List.of("setViewportProperties 0 0 470 320", "setScreenSize 470 320", "setScreenDensity 160", "init",
				"setViewportProperties 0 0 320 470", "setScreenSize 320 470", "setScreenDensity 160",
				"stepInternal", "step"), EngineOutput.lines());
	}

	@Test
	public void playGamesSignInResolutionReachesEngine() throws Exception {
		// At launch the activity starts the sign-in resolution with SIGN_IN_REQUIRED as its
		// request code.
		IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ConnectionResult.ACTION_SIGN_IN, signIn.intent.getAction());
		assertEquals(ConnectionResult.SIGN_IN_REQUIRED, signIn.requestCode);
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		// 4 is the request code and -1 is RESULT_OK.
		EngineOutput.await("nativeOnActivityResult " + activity + " 4 -1 null");

		// Going through another stop and start leaves no new sign-in request once the looper has
		// run.
		controller.pause().stop().restart().start().stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("stopping disconnects", shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void sendToBackgroundGetActivityAndTango() {
		// getActivity returns the activity built most recently.
		assertSame(activity, GameActivity.getActivity());
		((MainActivity) activity).initTango();
		assertEquals("Tango Core out dated, please update in Play Store", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		GameActivity second = Robolectric.buildActivity(GameActivity.class).setup().get();
		PackageInfo tango = new PackageInfo();
		tango.packageName = HelloTangoActivity.TANGO_CORE_PACKAGE;
		tango.versionCode = 6804;
		// With the core package installed at version 6804, initTango shows no toast and keeps the
		// second activity running.
		shadowOf(second.getPackageManager()).installPackage(tango);
		ShadowToast.reset();
		((MainActivity) second).initTango();
		assertNull(ShadowToast.getLatestToast());
		assertFalse(second.isFinishing());

		// sendToBackground finishes the current activity, which is the second one.
		MainActivity.sendToBackground();
		assertTrue(second.isFinishing());
	}
}
