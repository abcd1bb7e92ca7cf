package com.valnezo.troika.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Asks for a 4x multisampled RGB565 config with a 16-bit depth buffer, and falls back to the same
 * config without multisampling where the display has none.
 */
public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		EGLConfig[] configs = ConfigChooser.findConfigs(egl, display, new int[] {
				EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 4,
				EGL10.EGL_NONE });
		if (configs.length > 0) {
			return configs[0];
		}
		return new ConfigChooser(5, 6, 5, 0, 16, 0).chooseConfig(egl, display);
	}
}
