/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and reports it
 * through a callback. startListening registers this object for both sensors, and stopListening
 * unregisters it. Each event smooths the matching sensor vector and rebuilds the rotation matrix
 * from both smoothed vectors. It then passes two values to the listener: the heading shifted by
 * offset and wrapped into 0 to 360, and the unshifted angle.
 */
package com.mivilin.cameraroutefinder.mapnavigation.o;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class CompassListener implements SensorEventListener
{
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;

	/**
	 * Both smoothed vectors start at zero and only build up over events, and getRotationMatrix
	 * returns false while they cannot give an orientation, so no heading is reported early.
	 */
	private float[] mGravity = new float[3];
	private float[] mGeomagnetic = new float[3];
	/**
	 * Keeps the azimuth in degrees before the offset and wrapping are applied.
	 */
	private float rawHeading;
	private float heading;
	private float offset;

	private float[] mR = new float[9];
	private float[] mI = new float[9];

	private OrientationCallback listener;

	public interface OrientationCallback
	{
		public void onHeadingChanged(float heading, float rawHeading);
	}

	public CompassListener(Context context)
	{
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	public void setListener(OrientationCallback aListener)
	{
		listener = aListener;
	}

	public void startListening()
	{
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stopListening()
	{
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// Not used
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Serializes events so the shared vectors and heading fields are not updated by two events
		// at once.
		synchronized (this)
		{
			// Each update keeps 97% of the previous value and adds 3% of the new reading, e.g.
			// previous 0 and reading 9.8 give 0.294.
			final float alpha = 0.97f;

			// Do a simple low pass filter on the incoming data
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				mGravity[0] = alpha * mGravity[0] + (1 - alpha) * event.values[0];
				mGravity[1] = alpha * mGravity[1] + (1 - alpha) * event.values[1];
				mGravity[2] = alpha * mGravity[2] + (1 - alpha) * event.values[2];
			}

			// Do a simple low pass filter on the incoming data
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			{
				mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha) * event.values[0];
				mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha) * event.values[1];
				mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha) * event.values[2];
			}

			if (SensorManager.getRotationMatrix(mR, mI, mGravity, mGeomagnetic))
			{
				float orientation[] = new float[3];
				SensorManager.getOrientation(mR, orientation);
				// orientation[0] is the azimuth in radians, between -π and π, so this value runs
				// from -180 to 180 degrees.
				heading = (float) (Math.toDegrees(orientation[0])); // orientation
				rawHeading = heading;
				// Adding 360 before the modulo keeps the result non-negative, e.g. -90 with offset
				// 0 gives 270 % 360 = 270.
				heading = (heading + offset + 360) % 360;

				if(listener != null)
				{
					listener.onHeadingChanged(heading, rawHeading);
				}
			}
		}
	}
}
