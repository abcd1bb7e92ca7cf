/*
 * Creates contexts that request client version 1, OpenGL ES 1.x, sharing no other context, and
 * destroys them when GLSurfaceView releases the surface.
 */
package com.valnezo.troika.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates the OpenGL ES 1.x context the engine draws with, and destroys it with the surface.
 */
public class ContextFactory implements GLSurfaceView.EGLContextFactory {

	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
		// Key and value pairs ended by EGL_NONE; version 1 fits the EGL_OPENGL_ES_BIT renderable
		// type that ConfigChooser requires.
		int[] attributes = { EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE };
		return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attributes);
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		egl.eglDestroyContext(display, context);
	}
}
