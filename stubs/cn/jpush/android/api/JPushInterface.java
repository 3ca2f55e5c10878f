package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush client SDK (not served by any registry): a plain push switch
 * that lets the app's code run. No push service is reached; it only logs the switch.
 */
public class JPushInterface {

	public static void resumePush(Context context) {
		Log.i("JPushInterface", "resumePush " + context.getPackageName());
	}

	public static void stopPush(Context context) {
		Log.i("JPushInterface", "stopPush " + context.getPackageName());
	}
}
