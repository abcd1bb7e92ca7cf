/*
 * Hosts the app's full-screen activity. It hands itself to the static helper managers, applies
 * window flags chosen by DeviceManager, and builds one RelativeLayout holding a web view, a video
 * view, the GL surface, a hidden calendar and a hidden loading spinner, added in that order.
 * Lifecycle, key, touch and configuration events are forwarded to NativeLibrary, and pause and
 * resume are queued onto the GL thread. The views sit in static fields, so each new onCreate
 * replaces them.
 */
package com.valnezo.troika;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.projecttango.experiments.nativehellotango.HelloTangoActivity;
import com.projecttango.experiments.nativehellotango.TangoJNINative;
import com.qualcomm.QCAR.QCAR;
import com.valnezo.troika.render.ConfigChooser;
import com.valnezo.troika.render.ContextFactory;
import com.valnezo.troika.render.MultisampleConfigChooser;
import com.valnezo.troika.render.TroikaRenderer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MainActivity extends Activity {

    /**
     * Created in initGlView; the same instance is also stored in Utils.mView and the renderer's
     * mView.
     */
    public static GLSurfaceView mView;
    public static VideoView mVideoView = null;
    public static RelativeLayout mWebViewLayout = null;
    public static RelativeLayout mVideoViewLayout = null;
    public static WebView mWebView = null;
    public static RelativeLayout mLoadingSpinnerLayout = null;
    protected static LinearLayout mCalendarLayout = null;
    protected static CalendarView mCalendar = null;
    /**
     * Root of the content view; KeyboardManager inserts its hidden edit field here at index 0.
     */
    public RelativeLayout mMainContainer;
    protected TroikaRenderer mRenderer;

    /**
     * The order matters: initStaticContexts runs FilesManager.init before
     * FilesManager.initExternalStorage is called, and the layout is built after the window flags
     * are applied.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        Log.i("RRR", "JJJ RRR: MainActivity onCreate");
        super.onCreate(icicle);

        initStaticContexts();

        initAppSettings();

        FilesManager.initExternalStorage();

        initLayout();

    }

    /**
     * Shuts down the native library and QCAR, then clears the renderer's initialized flag, which
     * initGlView also resets before it creates a renderer.
     */
    @Override
    protected void onDestroy() {
        Log.i("RRR", "JJJ RRR: MainActivity onDestroy");
        super.onDestroy();
        NativeLibrary.deinit();
        QCAR.deinit();
        TroikaRenderer.mApplicationAlreadyInitialized = false;

        System.gc();
    }

    @Override
    protected void onPause() {
        Log.i("RRR", "JJJ RRR: MainActivity onPause");
        super.onPause();
        // Queued so NativeLibrary.pause runs on the GL thread, not the UI thread. The GL view
        // pauses after it, and onResume resumes it.
        mView.queueEvent(new Runnable() {
            public void run() {
                NativeLibrary.pause();
            }
        });
        mView.onPause();
    }

    @Override
    protected void onResume() {
        Log.i("RRR", "JJJ RRR: MainActivity onResume");
        super.onResume();
        // The GL view is resumed first so that its thread is running to execute the queued
        // NativeLibrary.resume.
        mView.onResume();
        mView.queueEvent(new Runnable() {
            public void run() {
                NativeLibrary.resume();
            }
        });
        Log.i("RRR", "JJJ RRR: Done MainActivity onResume");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        // Only BACK and MENU are consumed. Returning true stops the default handling, so BACK does
        // not close the activity, and all other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                || (keyCode == KeyEvent.KEYCODE_MENU)) {
            // The native side expects -1 for a key press
            NativeLibrary.injectKeyEvent(-1, keyCode);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent ev) {
        // Every key-up is forwarded with ACTION_UP, including keys not consumed on key-down.
        // Returning false keeps the default handling.
        NativeLibrary.injectKeyEvent(KeyEvent.ACTION_UP, keyCode);
        return false;
    }

    /**
     * Each helper keeps a static reference to this activity. These assignments must come before
     * any call into those helpers, and each onCreate overwrites them.
     */
    void initStaticContexts() {
        LocationManagerAndroid.mActivity = this;
        AudioMediaManager_Android.mContext = this;
        SensorManagerAndroid.mContext = this;
        SharingManager.mContext = this;
        ContactsManager.mContext = this;
        DeviceManager.mContext = this;
        KeyboardManager.mContext = this;
        TexturesManager.mContext = this;
        DicePlusManager.mContext = this;
        FilesManager.init(this);
        Utils.mContext = this;
        NativeLibrary.mContext = this;
        CommunicationManager.mContext = this;
    }

    /**
     * Navigation hiding depends on the API level. API 14 to 18 use HIDE_NAVIGATION alone, which
     * the system clears on the next user interaction. API 19 and up add IMMERSIVE so the bar stays
     * hidden until the user swipes it in. Older versions skip the step.
     */
    @SuppressLint("NewApi")
    void initAppSettings() {
        DeviceManager.setupDisplayOrientation();
        if (DeviceManager.mFullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (DeviceManager.mHideNavigationBar) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lets the hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Children are added as web view layout, video layout, GL view, calendar layout, then spinner
     * layout. In a RelativeLayout, later children draw on top, so the spinner, which starts GONE,
     * covers everything when shown.
     */
    void initLayout() {
        mMainContainer = new RelativeLayout(this);
        mMainContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        mMainContainer.setGravity(Gravity.CENTER);
        setContentView(mMainContainer);

        initWebView();
        initVideoView();
        initGlView();
        initCalendar();

        mLoadingSpinnerLayout = new RelativeLayout(this);
        mLoadingSpinnerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        ProgressBar mLoadingSpinner = new ProgressBar(this, null,
                android.R.attr.progressBarStyle);
        mLoadingSpinnerLayout.addView(mLoadingSpinner);
        mLoadingSpinnerLayout.setVisibility(RelativeLayout.GONE);
        mLoadingSpinnerLayout.setGravity(Gravity.CENTER);
        mMainContainer.addView(mLoadingSpinnerLayout);
    }

    /**
     * The EGL context factory and config chooser must be set before setRenderer, which
     * GLSurfaceView allows only once per view. The renderer flag is cleared before the new
     * renderer is constructed.
     */
    void initGlView() {
        mView = new TroikaView(this);
        Utils.mView = mView;
        mView.setEGLContextFactory(new ContextFactory());

        if (DeviceManager.mUseMultisample) {
            Log.w("RRR", "Multisample: TRUE");
            mView.setEGLConfigChooser(new MultisampleConfigChooser());
        } else {
            Log.w("RRR", "Multisample: FALSE");
            mView.setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 16, 0));
        }

        TroikaRenderer.mApplicationAlreadyInitialized = false;
        mRenderer = new TroikaRenderer(this);
        mView.setRenderer(mRenderer);
        mRenderer.mView = mView;

        mMainContainer.addView(mView);
        // Consumes every touch by returning true and forwards each MotionEvent unchanged to native
        // code. performClick keeps the click action reported for accessibility.
        mView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                NativeLibrary.injectMotionEvent(event);
                return true;
            }
        });
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    void initWebView() {
        mWebViewLayout = new RelativeLayout(this);
        mWebView = new WebView(this);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        mWebViewLayout.addView(mWebView);
        mMainContainer.addView(mWebViewLayout);
        mWebViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));

        mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        mWebView.getSettings().setPluginState(PluginState.ON_DEMAND);
        mWebView.setWebChromeClient(new WebChromeClient());

        final String TAG = "HTML 5";
        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);

        // HTML5 storage settings are enabled through reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // If any lookup or call throws, the remaining setters are skipped, while the earlier
            // ones stay applied. The cache size 1024 * 1024 * 8 is the int 8388608, which invoke
            // widens to the long the setter takes.
            try {
                Method m1 = WebSettings.class.getMethod("setDomStorageEnabled",
                        new Class[]{Boolean.TYPE});
                m1.invoke(ws, Boolean.TRUE);

                Method m2 = WebSettings.class.getMethod("setDatabaseEnabled",
                        new Class[]{Boolean.TYPE});
                m2.invoke(ws, Boolean.TRUE);

                Method m3 = WebSettings.class.getMethod("setDatabasePath",
                        new Class[]{String.class});
                m3.invoke(ws, "/data/data/" + getApplicationContext().getPackageName()
                        + "/databases/");

                Method m4 = WebSettings.class.getMethod("setAppCacheMaxSize",
                        new Class[]{Long.TYPE});
                m4.invoke(ws, 1024 * 1024 * 8);

                Method m5 = WebSettings.class.getMethod("setAppCachePath",
                        new Class[]{String.class});
                m5.invoke(ws, "/data/data/" + getApplicationContext().getPackageName()
                        + "/cache/");

                Method m6 = WebSettings.class.getMethod("setAppCacheEnabled",
                        new Class[]{Boolean.TYPE});
                m6.invoke(ws, Boolean.TRUE);

                Log.d(TAG, "Enabled HTML5-Features");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Reflection fail", e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Reflection fail", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Reflection fail", e);
            }
        }


        // After each page finishes loading, injected JavaScript calls play() on the page's first
        // video element. shouldOverrideUrlLoading loads every navigated link inside this same
        // WebView and returns true to claim it.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webview, String url) {
                webview.loadUrl("javascript:(function() { document"
                        + ".getElementsByTagName('video')[0].play(); })()");
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    /**
     * Builds a white, full-size calendar that starts GONE and has an empty date listener. The
     * month title text colour is then set to black, by reflection and also through the view tree;
     * each attempt fails quietly on its own.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    void initCalendar() {
        mCalendarLayout = new LinearLayout(this);

        mCalendar = new CalendarView(this);
        mCalendarLayout.addView(mCalendar);

        mMainContainer.addView(mCalendarLayout);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        mCalendarLayout.setLayoutParams(lp);
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mCalendar.setLayoutParams(lp1);

        mCalendar.setWeekSeparatorLineColor(Color.GRAY);
        mCalendar.setFocusedMonthDateColor(Color.BLACK);
        mCalendar.setUnfocusedMonthDateColor(Color.GRAY);
        mCalendar.setShowWeekNumber(false);
        mCalendar.setBackgroundColor(Color.WHITE);
        mCalendarLayout.setBackgroundColor(Color.WHITE);

        mCalendarLayout.setVisibility(RelativeLayout.GONE);

        mCalendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            public void onSelectedDayChange(CalendarView view, int year,
                                            int month, int dayOfMonth) {
            }
        });

        Log.w("Rrr", "setCa initCalendar 0");

        // The month title has no public setter, so its colour is set via reflection
        try {
            Log.w("Rrr", "setCa initCalendar 1");
            Field monthName;
            CalendarView cv = mCalendar;
            // getDeclaredField searches only the runtime class itself, not its superclasses, so a
            // missing field ends in the NoSuchFieldException branch.
            monthName = cv.getClass().getDeclaredField("mMonthName");

            monthName.setAccessible(true);
            Log.w("Rrr", "setCa initCalendar 2");
            try {
                ((TextView) monthName.get(cv)).setTextColor(Color.BLACK);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        Log.w("Rrr", "setCa initCalendar 3");

        try {
            // Colours the first child of the calendar's first child black, but only when it is a
            // TextView. Any exception, such as a failed cast or a null child, is ignored.
            ViewGroup vg = ((ViewGroup) mCalendar.getChildAt(0));
            View v1 = vg.getChildAt(0);
            if (v1 instanceof TextView) {
                ((TextView) v1).setTextColor(Color.BLACK);
            }

        } catch (Exception e1) {
        }

        Log.w("Rrr", "setCa initCalendar 4");
    }

    /**
     * The video view and its layout both fill the container; this layout is added right after the
     * web view layout.
     */
    public void initVideoView() {
        mVideoViewLayout = new RelativeLayout(this);
        mVideoView = new VideoView(this);

        mVideoViewLayout.addView(mVideoView);
        mMainContainer.addView(mVideoViewLayout);
        mVideoViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        NativeLibrary.setViewportProperties(0, 0, width, height);
        NativeLibrary.setScreenSize(width, height);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("RRR", "orientation has changed: ORIENTATION_LANDSCAPE"
                    + " width:" + width + " height:" + height);
            DeviceManager.mScreenConfiguration.orientation = Configuration.ORIENTATION_LANDSCAPE;
            NativeLibrary.orientationChanged(0);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("RRR", "orientation has changed: ORIENTATION_PORTRAIT"
                    + " width:" + width + " height:" + height);
            DeviceManager.mScreenConfiguration.orientation = Configuration.ORIENTATION_PORTRAIT;
            NativeLibrary.orientationChanged(1);
        }
    }

    public void requestRender() {
        mView.requestRender();
    }

    /**
     * Nothing in this class calls it. If CheckTangoCoreVersion rejects the installed core against
     * the given minimum, a toast is shown and the activity finishes. Otherwise, a failure to load
     * the client library is only logged and initialization still runs.
     */
    void initTango() {
        Log.w("RRR", "Tango init: 1");
        // Check whether the installed Tango Core is outdated
        if (!HelloTangoActivity.CheckTangoCoreVersion(6804, this)) {
            Toast.makeText(this, "Tango Core out dated, please update in Play Store",
                    Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                System.loadLibrary("tango_client_api");
            } catch (Throwable e) {
                Log.e("RRR", "", e);
            }
            Log.w("RRR", "Tango init: 2");
            int ret = TangoJNINative.initialize(this);
            // 0 means success; -2 shows a version mismatch toast, and any other nonzero code shows
            // an internal error toast. In both error cases the activity keeps running.
            if (ret != 0) {
                if (ret == -2) {
                    Toast.makeText(this, "Tango Service version mis-match", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Tango Service initialize internal error", Toast.LENGTH_SHORT).show();
                }
            }
            Log.w("RRR", "Tango init: 3");
        }
    }
    /**
     * Finishes the activity stored in NativeLibrary.mContext, which initStaticContexts sets, so
     * static callers can close it without holding an instance.
     */
    public static void sendToBackground() {
        NativeLibrary.mContext.finish();
    }


}
