/*
 * Tests the device features reached through the bridge: the compass, the Home key, the
 * camera-then-crop flow and the gallery pick. answer stands in for the camera or crop activity: it
 * takes the next startActivityForResult, checks its action and request code, writes bytes to the
 * intent's EXTRA_OUTPUT file and returns RESULT_OK with null data. The code under test must
 * therefore read the file and not the result intent. MediaProvider is registered under
 * MediaStore.AUTHORITY only for the camera test.
 */
package hy.net.hailian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import hy.net.hailian.app.Constents;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;

// 拍照, 相册, 指南针, Home键
public class DeviceTest extends AppTest {

	@Test
	public void compassReadingsReachPageUntilStopped() {
		launch();
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		bridge.getOrientation("", "A.dir(str)", "1");
		// Orientation value 90f reaches the callback as the string '90.0'.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {90f, 0f, 0f}).build());
		assertEquals("javascript:(function(str){A.dir(str)})('90.0')", pageCall());

		bridge.stopOrientation();
		// The bridge's listener field cps must be unregistered after stopOrientation.
		assertFalse(shadowOf(sensors).hasListener(bridge.cps));
	}

	@Test
	public void homeKeyMarksHomeUntilDestroyed() {
		launch();
		// homeParm is static and outlives each test, so it is reset before each check.
		MainIndex.homeParm = 0;
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		idle();
		// A "recentapps" reason, a long press, leaves homeParm at 0, and only "homekey" sets it to
		// 1.
		assertEquals(0, MainIndex.homeParm);
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertEquals(1, MainIndex.homeParm);

		MainIndex.homeParm = 0;
		// After destroy the receiver is gone, so the same broadcast leaves homeParm at 0.
		controller.pause().stop().destroy();
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertEquals(0, MainIndex.homeParm);
	}

	// 手机的媒体库: 相机的 file:// 输出先经它登记 (targetSdk < 30)
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers any call by turning the path passed as arg into a file Uri under
			// EXTRA_STREAM, and the other operations return null or 0.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	// 模拟相机/裁剪: 写入 intent 要求的文件后返回结果
	private IntentForResult answer(String action, int requestCode) throws IOException {
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(action, asked.intent.getAction());
		assertEquals(requestCode, asked.requestCode);
		Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(new byte[] {1, 2, 3});
		}
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
		return asked;
	}

	@Test
	public void cameraThenCropThenPage() throws IOException {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		launch();
		bridge.openCamera("head.jpg", "120", "90");
		IntentForResult camera = answer(MediaStore.ACTION_IMAGE_CAPTURE, 1);
		IntentForResult crop = answer("com.android.camera.action.CROP", 2);
		// The crop reads the camera's output file, uses the requested size 120 by 90 and writes
		// HEAD_PATH + name, and that path is what the page receives.
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
		assertEquals(120, crop.intent.getIntExtra("outputX", 0));
		assertEquals(90, crop.intent.getIntExtra("outputY", 0));
		assertEquals(Uri.fromFile(new File(Constents.HEAD_PATH + "head.jpg")), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals("javascript:A.getPhoto('" + Constents.HEAD_PATH + "head.jpg')", pageCall());
	}

	@Test
	public void galleryCropsAtDefaultSizeWhenWidthEmpty() throws IOException {
		launch();
		bridge.openlibrary("lib.jpg", "", "90");
		IntentForResult pick = answer(Intent.ACTION_GET_CONTENT, 2);
		assertEquals("image/*", pick.intent.getType());
		// With an empty width both sizes fall back to 200, and the given height "90" is ignored.
		assertEquals(200, pick.intent.getIntExtra("outputX", 0));
		assertEquals(200, pick.intent.getIntExtra("outputY", 0));
		assertEquals("javascript:A.getPhoto('" + Constents.HEAD_PATH + "lib.jpg')", pageCall());
	}
}
