package com.valnezo.troika;

import android.view.MotionEvent;

/**
 * Java side of the native engine. Loading this class loads the engine library, which then serves
 * the native methods of every other class as well.
 */
public class NativeLibrary {

	static {
		System.loadLibrary("troika");
	}

	/**
	 * Set by MainActivity.initStaticContexts and finished by MainActivity.sendToBackground.
	 */
	public static MainActivity mContext;

	public static native void init();
	public static native void deinit();
	public static native void step();
	public static native void stepInternal();
	public static native void pause();
	public static native void resume();
	public static native void injectKeyEvent(int action, int keyCode);
	public static native void injectMotionEvent(MotionEvent event);
	public static native void setViewportProperties(int x, int y, int width, int height);
	public static native void setScreenSize(int width, int height);
	public static native void setScreenDensity(int densityDpi);
	public static native void orientationChanged(int orientation);
}
