package hy.net.hailian.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebView {
	private WebView webView;

	public MyWebView(WebView webView, Activity activity) {
		this.webView = webView;
	}

	// 开启JavaScript,链接在本WebView中打开
	public void loadWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
}
