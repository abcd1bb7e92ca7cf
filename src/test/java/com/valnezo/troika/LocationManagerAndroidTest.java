/*
 * Drives LocationManagerAndroid against Robolectric's shadow LocationManager. Each test enables
 * providers and seeds last-known fixes, then calls init. It then awaits the text lines the helper
 * sends to the engine, which EngineOutput captures, such as "injectLocationChange" with
 * six-decimal coordinates. The tests cover which providers get the shared listener, which cached
 * fix is sent first, live fixes delivered through the main looper, and listener removal on deinit.
 */
package com.valnezo.troika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationListener;
import android.os.Looper;

import com.valnezo.billiards3.GameActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerAndroidTest {

	private ShadowLocationManager locations;

	@Before
	public void start() {
		// The manager is a static, so it is reset before each test; otherwise deinit-before-init
		// in the second test would find a manager from an earlier test.
		LocationManagerAndroid.mLocationManager = null;
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		// Capture starts before init, because init sends a cached fix at once and that line must
		// be recorded.
		EngineOutput.capture();
	}

	/**
	 * Builds a fix for the named provider at the given latitude and longitude, timestamped with
	 * the current time.
	 */
	private static Location fix(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void initListensAndSendsFixesDeinitStops() throws Exception {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 52.23, 21.01));
		// Both providers hold a cached fix, and the assertion below expects the GPS one (52.23,
		// 21.01) to be sent, not the network one (1, 2).
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1, 2));
		LocationManagerAndroid.initSystemLocationService();
		assertEquals("the GPS fix first", "injectLocationChange 52.230000 21.010000", EngineOutput.await("injectLocationChange"));
		LocationListener listener = LocationManagerAndroid.mLocationListener;
		// The same listener object is registered with both providers, once each.
		assertEquals(Collections.singletonList(listener), locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER));
		assertEquals(Collections.singletonList(listener), locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER));

		locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, -33.5, 151.25));
		// Updates reach listeners through the main looper, which Robolectric holds until idle()
		// runs the queued delivery of -33.5, 151.25.
		shadowOf(Looper.getMainLooper()).idle();
		EngineOutput.await("injectLocationChange -33.500000 151.250000");

		LocationManagerAndroid.deinitSystemLocationService();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void onlyEnabledProvidersAndTheNetworkFixWithoutGps() throws Exception {
		LocationManagerAndroid.deinitSystemLocationService();
		// Calling deinit with no prior init must not throw; its only visible effect is the last
		// log line under tag RRR.
		assertEquals("deinit before init only logs", "deinitSystemLocationService", ShadowLog.getLogsForTag("RRR").get(ShadowLog.getLogsForTag("RRR").size() - 1).msg);

		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 48.5, 2.25));
		// With GPS disabled, only the network provider gets the listener, and its cached fix
		// (48.5, 2.25) is the one sent.
		LocationManagerAndroid.initSystemLocationService();
		EngineOutput.await("injectLocationChange 48.500000 2.250000");
		assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
	}
}
