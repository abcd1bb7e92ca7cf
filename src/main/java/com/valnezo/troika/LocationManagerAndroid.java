/*
 * Starts and stops location updates from the GPS and network providers, with every step posted to
 * the UI thread of mActivity. initSystemLocationService obtains the system LocationManager once
 * and registers one shared listener with each enabled provider. It then at once pushes the last
 * known fix to native code through injectLocationChange. deinitSystemLocationService removes the
 * stored listener. mActivity must be set before either call.
 */
package com.valnezo.troika;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

public class LocationManagerAndroid {
	public static LocationManager mLocationManager = null;
	public static LocationManagerAndroid_LocationListener mLocationListener;
	public static MainActivity mActivity;

	public static void initSystemLocationService() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLocationManager == null) {
					mLocationManager = (LocationManager) mActivity
							.getSystemService(Context.LOCATION_SERVICE);
				}
				try {
					boolean mIsGpsEnabled = mLocationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
					boolean mIsNetworkEnabled = mLocationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					// A new listener is built on every init and replaces the stored one, so deinit
					// removes only the listener from the latest init.
					mLocationListener = new LocationManagerAndroid_LocationListener();
					if (mIsGpsEnabled) {
						// Asks for updates at most every 3000 ms with a minimum distance of 0, so
						// time alone limits the rate.
						mLocationManager
								.requestLocationUpdates(
										LocationManager.GPS_PROVIDER, 3000, 0,
										mLocationListener);
						Log.w("RRR",
								"Request location update: GPS_PROVIDER");
					}
					if (mIsNetworkEnabled) {
						mLocationManager
								.requestLocationUpdates(
										LocationManager.NETWORK_PROVIDER,
										3000, 0, mLocationListener);
						Log.w("RRR",
								"Request location update: NETWORK_PROVIDER");
					}
				} catch (Exception e) {
					Log.e("RRR", "LocationManager resume", e);
				}
				// Runs in its own try, so a failure while registering does not block this push. A
				// GPS fix is preferred, and the network fix is used only when GPS has none. When
				// both are null, nothing is injected.
				try {
					Location mCurLocation = mLocationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (mCurLocation == null) {
						mCurLocation = mLocationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
					if (mCurLocation != null) {
						injectLocationChange(mCurLocation.getLatitude(),
								mCurLocation.getLongitude());
					}
				} catch (Exception e) {
					Log.e("RRR", "LocationManager resume onloc", e);
				}
			}
		});
	}

	public static void deinitSystemLocationService() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Throws, and the error is logged, when init never ran and mLocationManager is
					// still null.
					mLocationManager.removeUpdates(mLocationListener);
				} catch (Exception e) {
					Log.e("RRR", "deinitSystemLocationService", e);
				}
			}
		});
	}

	public static native void injectLocationChange(double lat, double lng);

	/**
	 * Implemented in native code; nothing in this class calls it.
	 */
	public static native void injectStatusChange(int status);
}
