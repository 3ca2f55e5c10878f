/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into Home-key callbacks, chosen by the "reason"
 * extra; other reasons are ignored. Call setOnHomePressedListener before startWatch, because
 * onReceive calls the listener without a null check.
 */
package hy.net.hailian.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home键监听
 */
public class HomeWatcher {
	private Context mContext;
	private OnHomePressedListener mListener;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			if ("homekey".equals(reason)) {// 短按Home键
				mListener.onHomePressed();
			} else if ("recentapps".equals(reason)) {// 长按Home键
				mListener.onHomeLongPressed();
			}
		}
	};

	public interface OnHomePressedListener {
		public void onHomePressed();

		public void onHomeLongPressed();
	}

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * Call this only after startWatch, since unregistering a receiver that was never registered
	 * throws IllegalArgumentException.
	 */
	public void stopWatch() {
		mContext.unregisterReceiver(mReceiver);
	}
}
