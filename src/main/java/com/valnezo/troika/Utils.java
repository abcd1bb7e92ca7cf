/*
 * Static bridge between callers and the running MainActivity held in mContext, which must be set
 * before most methods are called. Some methods start system activities through intents: contact
 * insert, browser, video player and camera. Others post work to the UI thread with runOnUiThread
 * to place, show, hide or drive the layouts, web view, video view and calendar that MainActivity
 * exposes as statics. Posted runnables run at once when called from the UI thread and are queued
 * in call order otherwise, so a method usually returns before its work is done. Dialog results
 * come back asynchronously: text input through mAlertText, and selection-box choices through the
 * native injectSelectionBoxValue.
 */
package com.valnezo.troika;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils
{
	/**
	 * Every method except getCurrentDate, getSystemLanguage, getTextAlertText and clearAlertText
	 * dereferences this, so it must hold the live activity first.
	 */
	public static MainActivity mContext;
	public static GLSurfaceView mView;
	/**
	 * Written on the UI thread by the text-alert listeners and by clearAlertText, read by
	 * getTextAlertText. Every write, including the static initializer, stores a non-null string.
	 */
	public static String mAlertText;

	/**
	 * Both stay null until launchCameraForPhoto records the target file there.
	 */
	public static Uri imageUri = null;
	public static String mPicturePath = null;

	static
	{
		mAlertText = "";
	}

//////////////////////////////////////////////////////////////////////
	public static void addNewContact (final String aName, final String aPhone, final String aMail, final String aAddress)
	{
		try
		{
			// ACTION_INSERT with the contacts content type opens a new-contact editor prefilled
			// from the extras; the user still confirms the save.
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			intent.putExtra(Contacts.Intents.Insert.NAME, aName);
			intent.putExtra(Contacts.Intents.Insert.PHONE, aPhone);
			intent.putExtra(Contacts.Intents.Insert.EMAIL, aMail);
			intent.putExtra(Contacts.Intents.Insert.POSTAL, aAddress);
			mContext.startActivity(intent);
		}
		catch (Exception ex)
		{
			// Any failure to start the editor, such as no app handling the intent, is only logged,
			// so the caller gets no signal.
			Log.e("RRR", "RRR: Failed to add new contact", ex);
		}
	}

//////////////////////////////////////////////////////////////////////
	public static void visitPage (final String aUrl)
	{
		try
		{
			// Uri.parse does not validate, so a malformed or scheme-less URL surfaces only as a
			// start failure logged below.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(aUrl));
			mContext.startActivity(browserIntent);
		}
		catch (Exception ex)
		{
			Log.e("RRR", "RRR: Failed to visit page", ex);
		}
	}
	/**
	 * Gives a 14-digit local timestamp, year to second, with a 24-hour, zero-padded hour, so
	 * results sort in time order as plain strings.
	 */
	@SuppressLint("SimpleDateFormat")
//////////////////////////////////////////////////////////////////////
	public static String getCurrentDate ()
	{
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar cal = Calendar.getInstance();

		return dateFormat.format(cal.getTime());
	}
//////////////////////////////////////////////////////////////////////
	public static void showLoadingSpinner (final String temp, final int width, final int height, final int leftMargin, final int topMargin)
	{
		// Spinner placement is a layout change, so it is posted to the UI thread.
		mContext.runOnUiThread(new Runnable ()
				{
				public void run ()
				{
					// Width and height are pixels or the LayoutParams constants MATCH_PARENT (-1)
					// and WRAP_CONTENT (-2); the margins place the box from the parent's top-left
					// corner.
					android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(width, height);
					params.leftMargin = leftMargin;
					params.topMargin = topMargin;
					MainActivity.mLoadingSpinnerLayout.setLayoutParams(params);
					MainActivity.mLoadingSpinnerLayout.setVisibility(View.VISIBLE);
					MainActivity.mLoadingSpinnerLayout.bringToFront();
					// Centers the spinner inside the sized box rather than at its corner.
					MainActivity.mLoadingSpinnerLayout.setGravity(Gravity.CENTER);
				}});

	}
	
//////////////////////////////////////////////////////////////////////
	public static void hideLoadingSpinner ()
	{
		mContext.runOnUiThread(new Runnable ()
				{
				public void run ()
				{
					// GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
					MainActivity.mLoadingSpinnerLayout.setVisibility(View.GONE);
				}});
	}

	
//////////////////////////////////////////////////////////////////////
	public static String getSystemLanguage ()
	{
		String tempLocal = Locale.getDefault().getLanguage();

		// Lowercasing under Locale.US keeps letters such as "I" from turning into a dotless i
		// under a Turkish default locale; the result is a code such as "en".
		tempLocal = tempLocal.toLowerCase(Locale.US);
		Log.w("RRR", "Language: " + tempLocal);

		return tempLocal;
	}

//////////////////////////////////////////////////////////////////////
	public static String getMyIp ()
	{

		WifiManager wifiMgr = (WifiManager) mContext.getSystemService(mContext.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();

		// The int holds the address lowest byte first, and that byte becomes the first dotted
		// number.
		String ipAddress = Formatter.formatIpAddress(ip);

		return ipAddress;
	}

//////////////////////////////////////////////////////////////////////
	public static int isNetworkAvailable ()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo(); 
		// Returned as an int: 1 only when an active network exists and reports connected,
		// otherwise 0, including when no network is active.
		int result = 0;

		Log.w("RRR", "isNetworkAvailable here");
		if (activeNetworkInfo != null)
		{
			boolean is_connected =  activeNetworkInfo.isConnected();
			if (activeNetworkInfo != null && is_connected)
			{
				result = 1;
			}
			else Log.w ("RRR", "is_connected false");
		}
		else Log.w ("RRR", "activeNEtworkInfo null");

		return result;
	}

//////////////////////////////////////////////////////////////////////
	public static void playFullscreenVideo (final String url)
	{
		try
		{
			Log.w("RRR", "playFullscreenVideo(" + url + ")");

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Replaces the data set by the constructor and forces the type to video/mp4, so video
			// players are offered whatever the URL's extension.
			intent.setDataAndType(Uri.parse(url), "video/mp4");
			mContext.startActivity(intent);
		}
		catch (Exception ex)
		{
			// As in the other intent helpers, a missing player is only logged.
			Log.e("RRR", "RRR: Failed to invoke call", ex);
		}
	}

	//////////////////////////////////////////////////////////////////////
	public static void launchCameraForPhoto(final String aPhotoPath, final int aBackOrFront)
	{
		// launch camera
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// the picture is written to the given path
		File photo = new File(aPhotoPath);
		takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", aBackOrFront);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		// Stored in static fields so other code can find the photo after the camera returns.
		mPicturePath = aPhotoPath;
		mContext.setResult(Activity.RESULT_OK, takePictureIntent);
		imageUri = Uri.fromFile(photo);
		// Unlike the other intent helpers, nothing here catches a failure to start the camera, so
		// the exception reaches the caller.
		mContext.startActivity(takePictureIntent);
	}

//////////////////////////////////////////////////////////////////////
	public static void showSystemSelectionBox (final String semicolonSeparatedValues, final String currentValue)
	{
		// The dialog must be built and shown on the UI thread.
		mContext.runOnUiThread(new Runnable ()
		{
			public void run ()
			{

				Log.w("RRR", "pokazujemy spinner z elementami(2): " + semicolonSeparatedValues);

				// Splits at each item's flag, ":1;" or ":0;", then strips stray ";" from each
				// piece. For example, "Red:1;Green:0;" gives {"Red", "Green"}, since split drops
				// trailing empty strings.
				String[] elements = semicolonSeparatedValues.split(":[01];");
				Builder builder = new AlertDialog.Builder(Utils.mContext);
				builder.setTitle("Select element");
				// Back or an outside tap closes the box without calling the listener, so no value
				// reaches native code.
				builder.setCancelable(true);

				for (int i=0;i<elements.length;i++)
				{
					// Each label also loses any ";" left inside it, so a label can never contain a
					// semicolon.
					elements[i] = elements[i].replace(":0;", "");
					elements[i] = elements[i].replace(";", "");
				}

				builder.setItems(elements, new OnClickListener()
					{
					public void onClick(DialogInterface dialog, int which)
					{
						Log.w("RRR", "wybrano element: " + which);
						// Sends the tapped position as decimal text; in the example above, tapping
						// "Green" sends "1". setItems dismisses the box itself after the tap, and
						// injectSelectionBoxValue is implemented in native code through JNI.
						Utils.injectSelectionBoxValue(Integer.toString(which));
					}
				    });

				builder.create().show();
			}
		});
	}
	
//////////////////////////////////////////////////////////////////////
	
	@SuppressLint("NewApi")
	public static String getCalendarDate ()
	{
		String dateStr = "";
		// getDate's value is treated as milliseconds since the epoch, since it feeds new
		// Date(long).
		Date date = new Date(MainActivity.mCalendar.getDate());

		// The same pattern setCalendarDate parses, so a value read here can be passed back
		// unchanged.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		dateStr = formatter.format(date);

		return dateStr;
	}

//////////////////////////////////////////////////////////////////////
	public static void setCalendarVisibility (final int visibility)
	{
		Log.w("RRR", "setCalendarVisibility: " + visibility);

		mContext.runOnUiThread(new Runnable ()
		{
			public void run ()
			{
				// Any value other than 1 hides the calendar, while keeping its layout space.
				MainActivity.mCalendarLayout.setVisibility(visibility == 1 ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
				// Raising it only when shown leaves other views' stacking alone when the calendar
				// hides.
				if (visibility == 1) MainActivity.mCalendarLayout.bringToFront();
			}
		});
	}

//////////////////////////////////////////////////////////////////////
	public static void setCalendarDate (final String date)
	{
		Log.w("RRR", "setCalendarDate: " + date);

		mContext.runOnUiThread(new Runnable ()
		{
			@SuppressLint("NewApi")
			public void run ()
			{
				try
				{
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					// SimpleDateFormat is lenient by default, so an out-of-range field such as
					// month 13 rolls over into the next year instead of failing.
					Date d = formatter.parse(date);
					MainActivity.mCalendar.setDate(d.getTime());
				}
				catch (Exception ex)
				{
					// Text that does not parse leaves the calendar's date unchanged.
					Log.e("RRR", "Date parse error:", ex);
				}
			}
		});
	}

//////////////////////////////////////////////////////////////////////
	public static void setCalendarPositionAndSize (final String temp, final int x, final int y, final int width, final int height)
	{
		mContext.runOnUiThread(new Runnable ()
		{
			@SuppressLint("NewApi")
			public void run ()
			{
				// Calls made while the calendar is hidden are dropped, so setCalendarVisibility(1)
				// must come first; both post to the UI thread in order, so calling them back to
				// back works.
				if (MainActivity.mCalendarLayout.getVisibility() == RelativeLayout.VISIBLE)
				{
					android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(width, height);
					params.leftMargin = x;
					params.topMargin = y;
					MainActivity.mCalendarLayout.setLayoutParams(params);
					MainActivity.mCalendarLayout.bringToFront();
				}
			}
		});
	}

//////////////////////////////////////////////////////////////////////
	public static void setWebViewVisibility (final int visibility)
	{
		Log.w("RRR", "setWebViewVisibility: " + visibility);

		// the calling thread runs at top priority only while the web view is hidden
		if (visibility == 0)
		{
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		}
		else
		{
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		}

		mContext.runOnUiThread(new Runnable ()
		{
			public void run ()
			{
				try
				{
					// Any value other than 1 hides both views, but only 0 selects onPause below,
					// so another value hides the page while resuming it.
					MainActivity.mWebViewLayout.setVisibility(visibility == 1 ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
					MainActivity.mWebView.setVisibility(visibility == 1 ? WebView.VISIBLE : WebView.INVISIBLE);
					MainActivity.mWebViewLayout.bringToFront();

					// pause or resume the web view through reflection; failures are ignored
					java.lang.reflect.Method method;
					method = Class.forName("android.webkit.WebView").getMethod(visibility == 0 ?  "onPause" : "onResume");
					method.invoke(MainActivity.mWebView);
				}
				catch (Exception e) {}
			}
		});
	}
	
//////////////////////////////////////////////////////////////////////
	public static void setVideoViewVisibility (final int visibility)
	{
		Log.w("RRR", "setVideoViewVisibility: " + visibility);

		mContext.runOnUiThread(new Runnable ()
		{
			public void run ()
			{
				try
				{
					// Same rule as the web view: only 1 shows, only 0 suspends. WebView.VISIBLE
					// and INVISIBLE are the inherited View constants, so they apply to the video
					// view too.
					MainActivity.mVideoViewLayout.setVisibility(visibility == 1 ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
					MainActivity.mVideoView.setVisibility(visibility == 1 ? WebView.VISIBLE : WebView.INVISIBLE);
					MainActivity.mVideoViewLayout.bringToFront();

					// suspend or resume the video view through reflection; failures are ignored
					java.lang.reflect.Method method;
					method = Class.forName("android.widget.VideoView").getMethod(visibility == 0 ? "suspend" : "resume");
					method.invoke(MainActivity.mVideoView);
				}
				catch (Exception e) {}
			}
		});
	}	

//////////////////////////////////////////////////////////////////////
	public static void setWebViewUrl (final String url)
	{
		Log.w("RRR", "setWebViewUrl: " + url);

		mContext.runOnUiThread(new Runnable ()
		{
			public void run ()
			{
				// Only the page changes; visibility and position are left as they are.
				MainActivity.mWebView.loadUrl(url);
			}
		});
	}

//////////////////////////////////////////////////////////////////////
	public static void setVideoViewUrl (final String url)
	{
		Log.w("RRR", "setVideoViewUrl: " + url);
		

		mContext.runOnUiThread(new Runnable ()
		{
			public void run ()
			{
				final Uri videoUri = Uri.parse(url);

				// Setting the source does not begin playback; startVideoView does that.
				MainActivity.mVideoView.setVideoURI(videoUri);
			}
		});
	}

//////////////////////////////////////////////////////////////////////
	public static void startVideoView ()
	{
		Log.w("RRR", "startVideoView");

		mContext.runOnUiThread(new Runnable ()
		{
			public void run ()
			{
				// Acts on whatever source was last set through setVideoViewUrl or popupVideoView.
				MainActivity.mVideoView.start();
			}
		});
	}

//////////////////////////////////////////////////////////////////////
	public static void setWebViewPositionAndSize (final String temp, final int x, final int y, final int width, final int height)
	{
		mContext.runOnUiThread(new Runnable ()
			{
				public void run ()
				{
					android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(width, height);
					params.leftMargin = x;
					params.topMargin = y;
					MainActivity.mWebViewLayout.setLayoutParams(params);
					// Both the container and the page get a white background on every call, and
					// visibility is not changed here.
					MainActivity.mWebViewLayout.setBackgroundColor(Color.WHITE);
					MainActivity.mWebView.setBackgroundColor(Color.WHITE);

					MainActivity.mWebViewLayout.bringToFront();

				}
			});
	}

//////////////////////////////////////////////////////////////////////
	public static void setVideoViewPositionAndSize (final String temp, final int x, final int y, final int width, final int height)
	{
		mContext.runOnUiThread(new Runnable ()
			{
				public void run ()
				{
					// Unlike the web-view version, this changes neither background nor visibility.
					android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(width, height);
					params.leftMargin = x;
					params.topMargin = y;
					MainActivity.mVideoViewLayout.setLayoutParams(params);

					MainActivity.mVideoViewLayout.bringToFront();

				}
			});
	}	
	
//////////////////////////////////////////////////////////////////////
	public static void popupWebView (final String url, final int width, final int height, final int leftMargin, final int topMargin)
	{
		mContext.runOnUiThread(new Runnable ()
			{
				public void run ()
				{
					Log.v ("RRR Java", "otwieram page:" + url);

		   			// Places, shows, raises and loads in one UI-thread step, so the page never
		   			// appears at its old position.
		   			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(width, height);
		   			params.leftMargin = leftMargin;
					params.topMargin = topMargin;
		   			MainActivity.mWebViewLayout.setLayoutParams(params);
    				MainActivity.mWebViewLayout.setBackgroundColor(Color.WHITE);
    				MainActivity.mWebView.setBackgroundColor(Color.WHITE);

		   			MainActivity.mWebViewLayout.setVisibility(View.VISIBLE);
		   			MainActivity.mWebViewLayout.bringToFront();

					// Loading happens after the view is shown, so the page draws in place as it
					// loads.
					MainActivity.mWebView.loadUrl(url);
				}
			});
	}

//////////////////////////////////////////////////////////////////////
	public static void popupVideoView (final String url, final int width, final int height, final int leftMargin, final int topMargin)
	{
		mContext.runOnUiThread(new Runnable ()
			{
				public void run ()
				{
					Log.v ("RRR Java", "otwieram page:" + url);

		    			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(width, height);
		    			params.leftMargin = leftMargin;
					params.topMargin = topMargin;
		    			MainActivity.mVideoViewLayout.setLayoutParams(params);
    				MainActivity.mVideoViewLayout.setBackgroundColor(Color.WHITE);
    				MainActivity.mVideoView.setBackgroundColor(Color.WHITE);

		    			MainActivity.mVideoViewLayout.setVisibility(View.VISIBLE);
		    			MainActivity.mVideoViewLayout.bringToFront();

					final Uri videoUri = Uri.parse(url);

					// VideoView accepts start right after the source is set and begins playing
					// once the stream is prepared.
					MainActivity.mVideoView.setVideoURI(videoUri);
					MainActivity.mVideoView.start();
				}
			});
	}

//////////////////////////////////////////////////////////////////////
	public static void showOkAlert (final String alertText, final String ok)
	{
			// Only the text appears in the dialog; the OK label comes from the platform resource.
			mContext.runOnUiThread(new OkAlertRunnable(alertText));
	}

//////////////////////////////////////////////////////////////////////
	public static String getTextAlertText ()
	{
		// Returns "" until the text dialog's OK sets the typed text, and after cancel. An empty OK
		// also gives "", so the two cannot be told apart. Closing with Back runs neither listener
		// and leaves the earlier value in place.
		return mAlertText;
	}

//////////////////////////////////////////////////////////////////////
	public static void clearAlertText ()
	{
		// Lets a caller discard an earlier result before showing a new text alert.
		mAlertText = "";
	}

//////////////////////////////////////////////////////////////////////
	public static void showTextAlert (final String alertTitle, final String defaultText, final String ok, final String cancel)
	{
			// The runnable's constructor takes the default text before the title, hence the
			// swapped order. The method returns before the user answers.
			mContext.runOnUiThread(new TextAlertRunnable(defaultText, alertTitle, ok, cancel));
	}

//////////////////////////////////////////////////////////////////////
	static void closeWebView ()
	{
		mContext.runOnUiThread(new Runnable ()
			{
				public void run ()
				{
					// Only hides the layout; the web view is not paused, unlike
					// setWebViewVisibility(0).
					MainActivity.mWebViewLayout.setVisibility(View.INVISIBLE);
				}
			});
	}
	
//////////////////////////////////////////////////////////////////////
	static void closeVideoView ()
	{
		Log.w("RRR", "close VideoView");

		mContext.runOnUiThread(new Runnable ()
			{
				public void run ()
				{
					// Only visibility changes; playback is neither stopped nor suspended here.
					MainActivity.mVideoViewLayout.setVisibility(View.INVISIBLE);
				}
			});
	}

//////////////////////////////////////////////////////////////////////
	public static native void injectSelectionBoxValue (final String value);
}
