/*
 * Adds sensors to Robolectric's shadow SensorManager and calls
 * SensorManagerAndroid.initSystemSensors. Events are then pushed to the registered listener, and
 * the test awaits the engine calls that EngineOutput captures as text giving array length and
 * leading values. The accelerometer and magnetic sensors are added for every test; the
 * rotation-vector sensor only for the first, so the second checks init without it.
 */
package com.valnezo.troika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.valnezo.billiards3.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorManagerAndroidTest {

	private ShadowSensorManager sensors;
	/**
	 * Sensors are made through ShadowSensor; rotation is kept out of setup so one test can run
	 * without it.
	 */
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	private Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);

	@Before
	public void start() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetic);
		EngineOutput.capture();
	}

	/**
	 * Builds one event with the given values and delivers it to every listener registered for that
	 * sensor.
	 */
	private void send(Sensor sensor, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
	}

	@Test
	public void initRegistersEventsReachTheEngineDeinitUnregisters() throws Exception {
		sensors.addSensor(rotation);
		SensorManagerAndroid.initSystemSensors();
		SensorManagerAndroid_SensorListener listener = SensorManagerAndroid.mListener;
		assertTrue(sensors.hasListener(listener, accelerometer));
		assertTrue(sensors.hasListener(listener, magnetic));
		assertTrue(sensors.hasListener(listener, rotation));

		// Accelerometer and magnetic readings reach the engine unchanged, as three floats each.
		send(accelerometer, 0.5f, 9.75f, -1f);
		EngineOutput.await("injectAndroidRawAccelometerValues length=3 [0.5 9.75 -1]");
		send(magnetic, 20f, -4f, 42.5f);
		EngineOutput.await("injectAndroidRawMagneticFieldValues length=3 [20 -4 42.5]");
		// The rotation vector becomes a 16-entry (4x4) matrix. (0, 0, 1) is a half turn about z,
		// which flips x, so the first entry is -1.
		send(rotation, 0f, 0f, 1f);
		EngineOutput.await("injectAndroidRotationMatrix length=16 [-1 0 0 0 ...]");

		// Deinit unregisters the listener from every sensor, because no sensor is named in the
		// check.
		SensorManagerAndroid.deinitSystemSensors();
		assertFalse(sensors.hasListener(listener));
	}

	@Test
	public void withoutARotationSensorOnlyTheRawSensorsAreRegistered() {
		SensorManagerAndroid.initSystemSensors();
		assertTrue(sensors.hasListener(SensorManagerAndroid.mListener, accelerometer));
		assertTrue(sensors.hasListener(SensorManagerAndroid.mListener, magnetic));
		assertFalse(sensors.hasListener(SensorManagerAndroid.mListener, rotation));
	}
}
