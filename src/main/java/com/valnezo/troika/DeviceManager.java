/*
 * Keeps the window and orientation settings as static fields and applies them through the single
 * MainActivity stored in mContext. setupDisplayOrientation reads display flags and an orientation
 * for the device class (tablet or smartphone) from the assets project file. It then requests that
 * orientation and reports the display size and a portrait/landscape flag to NativeLibrary. The
 * navigation bar and fullscreen setters store the flag first, then post a Runnable that reads the
 * field back on the UI thread, so the window change happens after the field update. mContext must
 * be set before calling anything that touches the window or display.
 */
package com.valnezo.troika;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

@SuppressLint("NewApi")
public class DeviceManager {
	/**
	 * The comparison is case-sensitive: manufacturer "Vendor" with model "Vendor 7" returns
	 * "Vendor 7", while model "vendor 7" returns "Vendor vendor 7".
	 */
	public static String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) {
		    return model;
		  } else {
		    return manufacturer + " " + model;
		  }
		}
	/**
	 * Activity through which every window, orientation and display call in this class goes; it is
	 * never assigned in this class.
	 */
	public static MainActivity mContext = null;
	/**
	 * This class only ever writes the orientation field, to mirror the orientation it last
	 * requested.
	 */
	public static Configuration mScreenConfiguration = new Configuration();	
	/**
	 * Defaults that setupDisplayOrientation overrides only when the project file names the
	 * opposite value.
	 */
	public static boolean mFullscreen = true;
	public static boolean mHideNavigationBar = false;
	public static boolean mUseMultisample = true;
	

	/**
	 * Reapplies hiding only while the flag is set; when it is clear nothing is restored. Below API
	 * 14 neither branch matches, so the call has no effect.
	 */
	public static void hideNavigationBar()
	{
		if (mHideNavigationBar)
		{
			try {
			    mContext.runOnUiThread(new Runnable() {
		    	    @Override
		    	    public void run() {
		    	    	// Before KitKat only HIDE_NAVIGATION applies, and the system clears it on
		    	    	// the next touch; from KitKat on, IMMERSIVE keeps the bar hidden until the
		    	    	// user swipes from the edge.
		    	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH  && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		    	    	{
				    		mContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		    	    	}
		    	    	else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		    	    	{
		    	    		mContext.getWindow().getDecorView().setSystemUiVisibility(
		    	    			    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		    	    			    | View.SYSTEM_UI_FLAG_IMMERSIVE);
		    	    	}
		    	    }
		    	});
			} catch (Exception e) {
				// Catches only failures while posting, such as a null mContext, because the
				// Runnable runs later on the UI thread.
				Log.e("RRR", "hideNavigationBar", e);
			}
		}
	}	


    /**
     * Matching is exact and case-sensitive, so "auto" and any other text fall through to
     * UNSPECIFIED, and null throws. The requested orientation and mScreenConfiguration are updated
     * together so they stay in step.
     */
    public static void setDeviceOrientation(String aDeviceOrientation)
	{
		if (aDeviceOrientation.equals("portrait"))
		{
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mScreenConfiguration.orientation = Configuration.ORIENTATION_PORTRAIT;
			Log.w("RRR", "NEW DEVICE ORIENTATION: SCREEN_ORIENTATION_PORTRAIT");
		}
		else if (aDeviceOrientation.equals("landscape"))
		{
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mScreenConfiguration.orientation = Configuration.ORIENTATION_LANDSCAPE;
			Log.w("RRR", "NEW DEVICE ORIENTATION: SCREEN_ORIENTATION_LANDSCAPE");		}
		else
		{
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			mScreenConfiguration.orientation = Configuration.ORIENTATION_UNDEFINED;
			Log.w("RRR", "NEW DEVICE ORIENTATION: SCREEN_ORIENTATION_AUTO");
		}
	}
    
    /**
     * Uses the current display size rather than mScreenConfiguration: 1080x1920 gives "portrait",
     * and a square display gives "landscape".
     */
    public static String getDeviceOrientation()
	{
        Display display = mContext.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		if(size.x < size.y){
		   return "portrait";
		}else{
		   return "landscape"; 
		}
	}

	/**
	 * Returns 1 for the large and xlarge size classes and 0 for small, normal or undefined; the >=
	 * works because the masked size values increase with screen size.
	 */
	public static int isDeviceATablet()
	{
		return ((mContext.getResources().getConfiguration().screenLayout &
		        Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? 1 : 0;
	}

	/**
	 * Any positive value enables hiding; zero or a negative value disables it. Unlike
	 * hideNavigationBar, the disabled branch restores the bar on API 14 and later.
	 */
	public static void setHideNavigationBar(int value)
	{
		mHideNavigationBar = value > 0;
		try {
		    mContext.runOnUiThread(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	if (mHideNavigationBar)
	    	    	{
	    	    		Log.e("RRR", "hideNavBar true");
	    	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH  && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
	    	    		{
	    	    			View v = mContext.getWindow().getDecorView();
		    	    		v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	    	    		}
		    	    	else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		    	    	{
		    	    		mContext.getWindow().getDecorView().setSystemUiVisibility(
		    	    			    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		    	    			    | View.SYSTEM_UI_FLAG_IMMERSIVE);
		    	    	}
	    	    	}
	    	    	else 
	    	    	{
	    	    		Log.e("RRR", "hideNavBar false");
	    	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
	    	    		{
	    	    			// SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system UI flag on
	    	    			// the decor view, not only the navigation one.
	    	    			mContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	    	    		}
	    	    	}
	    	    }
	    	});
		} catch (Exception e) {
			Log.e("RRR", "setHideNavigationBar", e);
		}
	}
	
	/**
	 * Any positive value enables fullscreen. Each branch sets one of the two opposing flags and
	 * clears the other, so they are never both left set.
	 */
	public static void setFullscreen(int value)
	{
		mFullscreen = value > 0;
		try {
		    mContext.runOnUiThread(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	// Reads the field when the Runnable runs, so with two quick calls both posted
	    	    	// Runnables apply the later value.
	    	    	if (mFullscreen)
	    	    	{
	    	    		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	    		mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

	    	    	}
	    	    	else
	    	    	{
	    	    		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    	    		mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	    	}
		        }
		    });
		} catch (Exception e) {
			Log.e("RRR", "setFullscreen", e);
		}
	}

	public static void setupDisplayOrientation()
	{
		//read the fullscreen, navigation bar, multisample and initial orientation settings
		//(separately for tablets and smartphones) from the assets application.trproj
		Log.w("RRR", "SETUP DISPLAY ORIENTATION:");
		// An empty result is treated as a missing file, and the else branch falls back to
		// landscape.
		String lStrApplicationTRProj = FilesManager.getTextFromFile("assets/application.trproj");
		if (lStrApplicationTRProj.length() >0)
		{
			// Uses a plain substring match on the attribute prefix rather than parsing the file,
			// so any value starting with "false" or "0" counts. If an attribute is absent, its
			// field keeps its current value.
			if (lStrApplicationTRProj.contains("fullscreen=\"false") || lStrApplicationTRProj.contains("fullscreen=\"0"))
			{
				mFullscreen = false;
			}
			if (lStrApplicationTRProj.contains("hide_navigation_bar=\"true") || lStrApplicationTRProj.contains("hide_navigation_bar=\"1"))
			{
				mHideNavigationBar = true;
			}
			
			if (lStrApplicationTRProj.contains("use_multisample=\"false") || lStrApplicationTRProj.contains("use_multisample=\"0"))
			{
				mUseMultisample = false;
			}
			
			// For each device class, "auto" maps to UNSPECIFIED so the system picks the rotation;
			// a missing or unrecognised value gives landscape.
			if (isDeviceATablet()== 1)
			{
				if (lStrApplicationTRProj.contains("orientation_tablet=\"portrait"))
				{
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mScreenConfiguration.orientation = Configuration.ORIENTATION_PORTRAIT;
					Log.w("RRR", "DISPLAY ORIENTATION For tablet: SCREEN_ORIENTATION_PORTRAIT");
				}
				else if (lStrApplicationTRProj.contains("orientation_tablet=\"landscape"))
				{
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mScreenConfiguration.orientation = Configuration.ORIENTATION_LANDSCAPE;
					Log.w("RRR", "DISPLAY ORIENTATION For tablet: SCREEN_ORIENTATION_LANDSCAPE");
				}
				else if (lStrApplicationTRProj.contains("orientation_tablet=\"auto"))
				{
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					mScreenConfiguration.orientation = Configuration.ORIENTATION_UNDEFINED;
					Log.w("RRR", "DISPLAY ORIENTATION For tablet: SCREEN_ORIENTATION_LANDSCAPE & SCREEN_ORIENTATION_PORTRAIT");
				}
				else 
				{
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mScreenConfiguration.orientation = Configuration.ORIENTATION_LANDSCAPE;
					Log.w("RRR", "NO DEFAUTL ORIENTATION DEFINED FOR tablet. Default = ActivityInfo.SCREEN_ORIENTATION_LANDSCAP");
				}
			}
			else
			{
				if (lStrApplicationTRProj.contains("orientation_smartphone=\"portrait"))
				{
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mScreenConfiguration.orientation = Configuration.ORIENTATION_PORTRAIT;
					Log.w("RRR", "DISPLAY ORIENTATION For smartphone: SCREEN_ORIENTATION_PORTRAIT");
				}
				else if (lStrApplicationTRProj.contains("orientation_smartphone=\"landscape"))
				{
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mScreenConfiguration.orientation = Configuration.ORIENTATION_LANDSCAPE;
					Log.w("RRR", "DISPLAY ORIENTATION For smartphone: SCREEN_ORIENTATION_LANDSCAPE");
				}
				else if (lStrApplicationTRProj.contains("orientation_smartphone=\"auto"))
				{
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					mScreenConfiguration.orientation = Configuration.ORIENTATION_UNDEFINED;
					Log.w("RRR", "DISPLAY ORIENTATION For smartphone: SCREEN_ORIENTATION_LANDSCAPE & SCREEN_ORIENTATION_PORTRAIT");
				}
				else 
				{
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mScreenConfiguration.orientation = Configuration.ORIENTATION_LANDSCAPE;
					Log.w("RRR", "NO DEFAUTL ORIENTATION DEFINED FOR smartphone, Default =  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE");
				}
			}
		}
		else
		{
			Log.w("RRR", "NO DEFAUTL ORIENTATION DEFINED. Default = ActivityInfo.SCREEN_ORIENTATION_LANDSCAP");
			mScreenConfiguration.orientation = Configuration.ORIENTATION_LANDSCAPE;
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}	
		
		Display lPhoneScreen = mContext.getWindowManager().getDefaultDisplay();
		int width = lPhoneScreen.getWidth();
		int height = lPhoneScreen.getHeight();
		
		// The viewport covers the whole display from the origin.
		NativeLibrary.setViewportProperties(0, 0, width, height);
		NativeLibrary.setScreenSize(width, height);
		
		// Square sizes go to the else branch, so 1080x1080 sends 1 here while getDeviceOrientation
		// reports "landscape"; 1920x1080 sends 0.
		if (width > height)
		{
			NativeLibrary.orientationChanged(0);
		}
		else
		{
			NativeLibrary.orientationChanged(1);
		}
	}
}
