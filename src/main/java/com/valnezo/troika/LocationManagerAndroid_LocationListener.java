/*
 * Forwards each location fix's latitude and longitude, and each provider status code, to
 * LocationManagerAndroid's static inject methods; provider enable and disable events are ignored.
 */
package com.valnezo.troika;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands every fix and provider status to the engine.
 */
public class LocationManagerAndroid_LocationListener implements LocationListener {

	@Override
	public void onLocationChanged(Location location) {
		LocationManagerAndroid.injectLocationChange(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only the status integer is passed on; the provider name and the extras bundle are
		// dropped.
		LocationManagerAndroid.injectStatusChange(status);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
