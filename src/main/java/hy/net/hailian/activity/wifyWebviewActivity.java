/*
 * Shows a URL in its own WebView screen: the url_ad extra given by goUrl is loaded on every
 * resume, and a close button appears only for a non-empty btn extra. Page script can call
 * android.method("removeWebView", ...) to close the screen.
 */
package hy.net.hailian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import hy.net.hailian.t.R;

public class wifyWebviewActivity extends Activity {
	private WebView  setwifyWb;
	private MyWebView initWifyWebView;
	private Button backBtn;
	private String btn;
	private String urlString;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setwify);
		
		setwifyWb = findViewById(R.id.wifyWebView);
		backBtn = findViewById(R.id.button1);
		initWifyWebView = new MyWebView(setwifyWb,this);
		initWifyWebView.loadWebView();

		// Registered as "android", which is the name page script uses to reach fromJS.
		setwifyWb.addJavascriptInterface(new fromJS(), "android");

		Bundle bundle = getIntent().getExtras();
		urlString = bundle.getString("url_ad");
		btn = bundle.getString("btn");
		if(btn!=null&&btn.length()>0){
			backBtn.setVisibility(View.VISIBLE);
		}
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so the page reloads whenever the screen returns to the foreground.
		if (null!=urlString&&urlString.length()!=0) {
			setwifyWb.loadUrl(urlString);
		}
	}
	
	
	/*
	 * 写一个内部类  webView调用android的本地方法
	 * 里面写提供给web网页端的方法
	 */
	class fromJS{
		/**
		 * Only "removeWebView" has an effect, closing this screen. Other values are just printed.
		 */
		public void method(String fun,String param1,String param2,String param3,String param4) {
			System.out.println("-------------" + fun+"------------"+param1
					+"------------"+param2+"------------"+param3);
			if (fun.equals("removeWebView")) {
				finish();
			}

		}
	}
	
}
