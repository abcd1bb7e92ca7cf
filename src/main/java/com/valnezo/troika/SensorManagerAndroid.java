/*
 * Registers one shared listener for the rotation-vector, accelerometer and magnetic-field sensors
 * at game rate, and unregisters it. Both steps are posted to the UI thread of mContext, which must
 * be set first. The native inject methods take raw accelerometer or magnetic arrays or a rotation
 * matrix; nothing in this class calls them.
 */
package com.valnezo.troika;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

public class SensorManagerAndroid {

	public static native void injectAndroidRawAccelometerValues(float[] values);
	public static native void injectAndroidRawMagneticFieldValues(float[] values);
	public static native void injectAndroidRotationMatrix(float[] values);
	public static SensorManagerAndroid_SensorListener mListener;

	public static SensorManager mSensorManager = null;
	public static Sensor mRotationVectorSensor = null;

	public static MainActivity mContext = null;

	/**
	 * Removes the stored listener from every sensor it was registered with. Any exception, such as
	 * mSensorManager still being null because init never ran, is swallowed without a log.
	 */
	public static void deinitSystemSensors() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mSensorManager.unregisterListener(mListener);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * A new listener replaces the stored one on each call, so deinit removes only the latest one.
	 * The rotation vector is registered only when the device reports one, while the accelerometer
	 * and magnetic field are requested every time. An exception is logged and skips the
	 * registrations left after it.
	 */
	public static void initSystemSensors() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mListener = new SensorManagerAndroid_SensorListener();
					mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
					mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

					if (mRotationVectorSensor != null) {
						mSensorManager.registerListener(mListener, mRotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
					}

					mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
					mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);

				} catch (Exception e) {
					Log.e("RRR", "RRR init sensors: ", e);
				}

			}
		});
	}
}
