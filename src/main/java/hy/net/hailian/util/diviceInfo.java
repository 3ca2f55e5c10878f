/*
 * Reads device and app facts from Android services: the device ID from the telephony service, this
 * package's version name, the build model and SDK level, and whether a package is installed.
 */
package hy.net.hailian.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class diviceInfo {
	private Context context;

	public diviceInfo(Context context) {
		this.context = context;
	}

	// 设备号(IMEI)
	public String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	// 客户端版本名
	public String getClientVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An empty version name is returned when the package lookup fails.
			return "";
		}
	}

	// 手机型号
	public static String getDivceModel() {
		return Build.MODEL;
	}

	// 系统SDK版本
	public static int getSdkVisionNum() {
		return Build.VERSION.SDK_INT;
	}

	// 判断是否安装了某应用
	public static boolean isAvilible(Context context, String packageName) {
		// Scans every installed package and compares names exactly, so matching is case-sensitive.
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (info.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
}
