/*
 * Forwards orientation-sensor readings to the web page. setparm stores a JavaScript snippet and
 * startCompass registers for updates. Each reading then runs that snippet through MainIndex until
 * stopCompass unregisters.
 */
package hy.net.hailian.senser;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import hy.net.hailian.activity.MainIndex;

/**
 * 指南针: 方向传感器的读数回调给网页
 */
public class Compass implements SensorEventListener {
	private SensorManager sensorManager;
	private String hsCode;

	public Compass(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Only hsCode is kept. It becomes the body of a function whose parameter str receives each
	 * reading, so call this before startCompass.
	 */
	public void setparm(String testcon, String hsCode, String fristtime) {
		this.hsCode = hsCode;
	}

	public void startCompass() {
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}

	public void stopCompass() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the azimuth in degrees, passed in as a quoted string.
		MainIndex.mainIndex_Instance.CalltoJs("javascript:(function(str){" + hsCode + "})('" + event.values[0] + "')");
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
