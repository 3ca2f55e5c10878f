/*
 * Checks connectivity through ConnectivityManager and, when none is available, shows a dialog that
 * opens the Wi-Fi settings screen or closes the activity. isNetWork also records in the static
 * wifiState, as the string "true" or "false", whether the active network is Wi-Fi.
 */
package hy.net.hailian.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import hy.net.hailian.activity.MainIndex;
import hy.net.hailian.t.R;

/**
 * 判断网络是否打开
 * 
 * */
public class InitUtil {
	public Context mainContext;
	public static String wifiState;// 判断是不是wifi网络
	public ConnectivityManager manager;

	public InitUtil() {

	}

	public InitUtil(Context context) {
		this.mainContext = context;
		manager = (ConnectivityManager) mainContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	// 提示请设置网络
	public void isNetDia() {
		AlertDialog.Builder alertDia = new AlertDialog.Builder(mainContext);
		alertDia.setTitle("提示");
		alertDia.setMessage("没有可用网络,请重新设置！");
		alertDia.setPositiveButton(R.string.dia_ok_bn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Settings are opened only if the network is still down at the moment
							// of the click.
							if (!(isNetWork())) {
								dialog.dismiss();
								Intent intent = new Intent(
										Settings.ACTION_WIFI_SETTINGS);
								mainContext.startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		alertDia.setNegativeButton(R.string.dia_cancle_bn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((MainIndex) mainContext).finish();
					}
				});
		alertDia.create().show();
	}

	// 判断网络状态
	public boolean isNetWork() {
		try {
			// A null manager, as left by the no-argument constructor, counts as no network.
			if (manager != null) {
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					// wifiState changes only when a network is available; on the false paths it
					// keeps its earlier value.
					wifiState = "false";// 非wifi
					if (isWify()) {// 判断是否为wifi
						wifiState = "true";
					}
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during the check is reported as connected.
			return true;
		}

	}

	// 判断是否为wifi
	public boolean isWify() {
		try {
			if (manager != null) {
				NetworkInfo info = manager.getActiveNetworkInfo();
				// Only TYPE_WIFI counts; mobile and other network types return false.
				if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
}
