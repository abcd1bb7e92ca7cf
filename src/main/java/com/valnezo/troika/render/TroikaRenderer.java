/*
 * Forwards GLSurfaceView's GL-thread callbacks to NativeLibrary. On surface creation it
 * initializes TexturesManager with the GL handle and sets the clear colour. On each size change it
 * sets the GL viewport, pushes the size and density to native code, and runs NativeLibrary.init
 * only once per process. Each frame runs stepInternal and then step. The activity, viewport size
 * and init flag are static, so they are shared by every instance. refreshViewportSettings re-sends
 * the last size, which stays 0x0 until onSurfaceChanged has run.
 */
package com.valnezo.troika.render;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.valnezo.troika.NativeLibrary;
import com.valnezo.troika.TexturesManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TroikaRenderer implements GLSurfaceView.Renderer {
	private boolean mTranslucentBackground;
    /**
     * Static, so every instance uses the activity from the most recently constructed renderer.
     */
    private static Activity mContext;
    public GLSurfaceView mView;
    public GL10 mGl;

    public static int mViewportWidth;
    public static int mViewportHeight;

    /**
     * Static, so it survives surface loss and re-creation. After the first size change, only the
     * viewport, size and density are sent again, never init.
     */
    public static boolean mApplicationAlreadyInitialized = false;

	public TroikaRenderer(Activity context) {
	   mContext = context;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
        // stepInternal always runs before step within a frame.
        NativeLibrary.stepInternal();
        NativeLibrary.step();
	}

    public native void renderFrame();

    public void refreshViewportSettings(){
        Log.w("RRR", "setViewportProperties");
        // Uses the size saved by the last onSurfaceChanged, which is 0x0 before the first call.
        NativeLibrary.setViewportProperties(0,0,mViewportWidth,mViewportHeight); // The whole surface is used as viewport
        Log.w("RRR", "setScreenSize");
        NativeLibrary.setScreenSize(mViewportWidth, mViewportHeight);
        Log.w("RRR", "setDensity");
        NativeLibrary.setScreenDensity(mContext.getResources().getDisplayMetrics().densityDpi);
    }


   @Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
       gl.glViewport(0, 0, w, h);
       mViewportWidth = w;
       mViewportHeight = h;
       Log.w("RRR", "Android screen density 1: " + mContext.getResources().getDisplayMetrics().densityDpi);
       Log.w("RRR", "setViewportProperties");
       NativeLibrary.setViewportProperties(0,0,w,h); // The whole surface is used as viewport
       Log.w("RRR", "setScreenSize");
       NativeLibrary.setScreenSize(w, h);
       Log.w("RRR", "setDensity");
       NativeLibrary.setScreenDensity(mContext.getResources().getDisplayMetrics().densityDpi);
       // Init runs after the viewport, size and density are set, so native code sees them from its
       // first call.
       if(!mApplicationAlreadyInitialized){
           Log.w("RRR", "init");
           NativeLibrary.init();
           mApplicationAlreadyInitialized = true;
       }
       Log.w("RRR","Android screen size: " + w + " " + h );
       Log.w("RRR","Android screen density: " + mContext.getResources().getDisplayMetrics().densityDpi );
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.w("RRR","OnSurfaceCreated");
        // Runs on the GL thread before any frame, while this gl handle is current.
        TexturesManager.init(mContext,gl);
        mGl = gl;
		// The clear alpha is 0 for a translucent background and 1 otherwise.
		if (mTranslucentBackground){
			gl.glClearColor(0, 0, 0, 0);
        } else {
			gl.glClearColor(0, 0, 0, 1);
		}
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        Log.w("RRR", extensions);
	}

}
