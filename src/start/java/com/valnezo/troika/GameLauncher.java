package com.valnezo.troika;

import static java.util.concurrent.TimeUnit.SECONDS;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.DisplayMetrics;

import com.valnezo.troika.render.GL10StandIn;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game as Android would, with the engine stand-in loaded: launches the manifest's
 * launcher activity to resumed, then does the GL thread's part (surface created and changed at the
 * screen's size, a few frames drawn). Run with: mvn -B test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		System.out.println("launching " + launcher.activityInfo.name);
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		MainActivity game = (MainActivity) Robolectric.buildActivity(type, main).setup().get();

		DisplayMetrics screen = game.getResources().getDisplayMetrics();
		GL10StandIn gpu = new GL10StandIn();
		CountDownLatch drawn = new CountDownLatch(1);
		MainActivity.mView.queueEvent(() -> {
			game.mRenderer.onSurfaceCreated(gpu.gl, null);
			game.mRenderer.onSurfaceChanged(gpu.gl, screen.widthPixels, screen.heightPixels);
			for (int frame = 0; frame < 3; frame++) {
				game.mRenderer.onDrawFrame(gpu.gl);
			}
			drawn.countDown();
		});
		if (!drawn.await(10, SECONDS)) {
			throw new AssertionError("the GL thread drew no frame");
		}
		System.out.println("game running: " + game.getClass().getName() + " at " + screen.widthPixels + "x" + screen.heightPixels);
	}
}
