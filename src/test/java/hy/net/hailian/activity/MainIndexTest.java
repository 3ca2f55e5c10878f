/*
 * Tests MainIndex start-up and its script callback. The first test checks the page load, the
 * bridge, JavaScript and link routing, the second the no-network dialog, and the third that
 * CalltoJs from a background thread reaches the page.
 */
package hy.net.hailian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import hy.net.hailian.app.Constents;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// 启动, 回调网页
public class MainIndexTest extends AppTest {

	@Test
	public void startLoadsPageWithBridge() {
		launch();
		assertEquals(Constents.requestAddress, shadowOf(webView).getLastLoadedUrl());
		assertTrue(bridge != null);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		// 本站链接留在页面中, 站外链接交给浏览器, 不带 "android" 桥
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Constents.requestAddress + "a"));
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/"));
		// The in-site link was loaded into the view, and the outside link became a started browser
		// intent.
		assertEquals(Constents.requestAddress + "a", shadowOf(webView).getLastLoadedUrl());
		assertEquals("http://example.com/", nextStarted().getDataString());
		// With Robolectric's default connected network, no dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noNetworkOffersWifiSettingsOrFinishes() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the check fail, so the dialog appears on launch.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());

		// A second launch shows a fresh dialog, which is now the latest one.
		launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void callToJsFromBackgroundThreadReachesPage() throws InterruptedException {
		launch();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				main.CalltoJs("javascript:A.test('x')");
			}
		});
		thread.start();
		// join only ensures the runnable was posted, and pageCall idles the main looper so that it
		// runs.
		thread.join();
		assertEquals("javascript:A.test('x')", pageCall());
	}
}
