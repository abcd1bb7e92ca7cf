/*
 * Selects an EGL config in two passes: findConfigs asks EGL for the configs with at least 4 bits
 * per colour channel that support OpenGL ES, then chooseConfig returns the first with exactly the
 * requested colour and alpha sizes and at least the requested depth and stencil. When none
 * qualifies it returns EGL's first offer, and it throws when EGL offers nothing. The static
 * helpers are shared with MultisampleConfigChooser.
 */
package com.valnezo.troika.render;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the config whose colour sizes match exactly, with at least the asked depth and stencil.
 * Falls back to the first config offered when none matches exactly.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

	protected int mRedSize;
	protected int mGreenSize;
	protected int mBlueSize;
	protected int mAlphaSize;
	protected int mDepthSize;
	protected int mStencilSize;

	public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
		mRedSize = r;
		mGreenSize = g;
		mBlueSize = b;
		mAlphaSize = a;
		mDepthSize = depth;
		mStencilSize = stencil;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// The spec only sets minimums, so the exact colour and alpha match is made by the loop
		// below rather than by EGL.
		EGLConfig[] configs = findConfigs(egl, display, new int[] {
				EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES_BIT, EGL10.EGL_NONE });
		if (configs.length == 0) {
			throw new IllegalArgumentException("No EGL configs match the config spec");
		}
		for (EGLConfig config : configs) {
			if (attribute(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= mDepthSize
					&& attribute(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= mStencilSize
					&& attribute(egl, display, config, EGL10.EGL_RED_SIZE) == mRedSize
					&& attribute(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreenSize
					&& attribute(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlueSize
					&& attribute(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlphaSize) {
				return config;
			}
		}
		// For example, asking for 5/6/5/0 on a display that offers only 8/8/8/8 configs still
		// yields a config, just not in the requested format.
		return configs[0];
	}

	/** All configs that meet the spec; empty when there is none. */
	static EGLConfig[] findConfigs(EGL10 egl, EGLDisplay display, int[] spec) {
		int[] count = new int[1];
		// The first call passes no array and only learns the count; the second fills an array of
		// exactly that size.
		egl.eglChooseConfig(display, spec, null, 0, count);
		EGLConfig[] configs = new EGLConfig[count[0]];
		// At zero the array stays empty, and chooseConfig turns that into an exception.
		if (count[0] > 0) {
			egl.eglChooseConfig(display, spec, configs, count[0], count);
		}
		return configs;
	}

	static int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		int[] value = new int[1];
		// A failed query reads as 0, which fails an exact colour check whenever a nonzero size was
		// asked, and passes depth and stencil only when 0 was asked.
		return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
	}
}
