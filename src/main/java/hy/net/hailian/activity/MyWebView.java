/*
 * Enables JavaScript on a given WebView and keeps link navigation inside it. On MainIndex, any
 * link not under Constents.requestAddress is handed to the bridge's goUrl with "out", which opens
 * the system browser.
 */
package hy.net.hailian.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hy.net.hailian.app.Constents;

public class MyWebView {
	private WebView webView;
	private Activity activity;

	public MyWebView(WebView webView, Activity activity) {
		this.webView = webView;
		this.activity = activity;
	}

	// 开启JavaScript,链接在本WebView中打开; 主页只打开本站链接, 站外链接用系统浏览器打开
	public void loadWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (activity instanceof MainIndex && !url.startsWith(Constents.requestAddress)) {
					SystemManagerActivity.system_Instence.goUrl(url, "out", "");
					return true;
				}
				view.loadUrl(url);
				return true;
			}
		});
	}
}
