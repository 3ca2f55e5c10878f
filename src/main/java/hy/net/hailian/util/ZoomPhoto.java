/*
 * Drives head-image capture through system activities. openCamera shoots to a fixed camera.jpg,
 * and startPhotoZoom crops that file. startLibZoom picks a gallery image to crop. Both crops write
 * to HEAD_PATH plus fileName, and setPicToView then hands that path to the page. The context must
 * be an Activity, because it is cast to one to call startActivityForResult.
 */
package hy.net.hailian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import hy.net.hailian.activity.MainIndex;
import hy.net.hailian.app.Constents;

import java.io.File;

/**
 * 拍照/相册选图并裁剪,保存到 Constents.HEAD_PATH + fileName
 */
public class ZoomPhoto {
	private Context context;
	private String fileName;
	private int width = 200;// 默认尺寸
	private int height = 200;
	private File cameraFile = new File(Constents.HEAD_PATH, "camera.jpg");

	public ZoomPhoto(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
	}

	public ZoomPhoto(Context context, String fileName, int w, int h) {
		this(context, fileName);
		this.width = w;
		this.height = h;
	}

	// 拍照 (request 1)
	public void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		((Activity) context).startActivityForResult(intent, 1);
	}

	// 相册选图并裁剪 (request 2)
	public void startLibZoom() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startCrop(intent);
	}

	// 裁剪拍好的照片 (request 2)
	public void startPhotoZoom() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(cameraFile), "image/*");
		startCrop(intent);
	}

	private void startCrop(Intent intent) {
		// aspectX/Y set the crop ratio and outputX/Y set the pixel size, so the default 200x200
		// gives a square 200-pixel image.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		// With return-data false, the cropper writes the image to the EXTRA_OUTPUT file instead of
		// returning a bitmap in the result.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constents.HEAD_PATH + fileName)));
		((Activity) context).startActivityForResult(intent, 2);
	}

	// 裁剪后的图片交给网页
	public void setPicToView() {
		MainIndex.mainIndex_Instance.CalltoJs("javascript:A.getPhoto('" + Constents.HEAD_PATH + fileName + "')");
	}
}
