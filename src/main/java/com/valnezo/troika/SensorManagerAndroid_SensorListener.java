/*
 * Routes each sensor event by its type to a static SensorManagerAndroid injector: accelerometer
 * and magnetic field values go through raw, rotation vectors become a 4x4 matrix first, and other
 * types are dropped.
 */
package com.valnezo.troika;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hands raw accelerometer and magnetic field values to the engine, and the rotation vector as a
 * 4x4 rotation matrix.
 */
public class SensorManagerAndroid_SensorListener implements SensorEventListener {

	/**
	 * One buffer is reused for every rotation event, so each injection gets the same array; its 16
	 * elements make getRotationMatrixFromVector fill a 4x4 matrix rather than a 3x3 one.
	 */
	private final float[] mRotationMatrix = new float[16];

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			SensorManagerAndroid.injectAndroidRawAccelometerValues(event.values);
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			SensorManagerAndroid.injectAndroidRawMagneticFieldValues(event.values);
			break;
		case Sensor.TYPE_ROTATION_VECTOR:
			SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
			SensorManagerAndroid.injectAndroidRotationMatrix(mRotationMatrix);
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
