/*
 * Main screen: a WebView loads the page at Constents.requestAddress, and a SystemManagerActivity
 * registered as "android" lets page script call native code. MyWebView configures the view before
 * the bridge is attached and the page is loaded. Activity results and teardown go back to that
 * same bridge, and CalltoJs pushes script into the page from any thread.
 */
package hy.net.hailian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import hy.net.hailian.app.Constents;
import hy.net.hailian.t.R;
import hy.net.hailian.util.InitUtil;

public class MainIndex extends Activity {
	/**
	 * Assigned in onCreate, so it refers to the most recently created MainIndex.
	 */
	public static MainIndex mainIndex_Instance;
	public static int homeParm = 0;// 1: 按过Home键
	public static int parm = 0;// 2: 对话框确定后退出
	private WebView webView;
	private SystemManagerActivity system;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainIndex_Instance = this;
		setContentView(R.layout.main);

		webView = findViewById(R.id.mainwebview);
		new MyWebView(webView, this).loadWebView();
		system = new SystemManagerActivity(this, webView);
		webView.addJavascriptInterface(system, "android");

		// 检查网络
		InitUtil initUtil = new InitUtil(this);
		// A failed check only shows the dialog, and the page load below still runs.
		if (!initUtil.isNetWork()) {
			initUtil.isNetDia();
		}
		webView.loadUrl(Constents.requestAddress);
	}

	/**
	 * 回调网页js,可在任意线程调用
	 */
	public void CalltoJs(final String js) {
		// WebView calls must run on the UI thread, so the load is posted there; js is a
		// "javascript:" URL.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(js);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		system.back_MainIndex_result(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The bridge stops listening for Home here, before teardown; after destroy a Home
		// broadcast no longer sets homeParm.
		system.stopHomeLister();
		super.onDestroy();
	}
}
