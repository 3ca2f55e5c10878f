/*
 * Drives the "android" bridge as page script would, then checks what reaches the page or the
 * system: push switch answers, device info JSON, dialogs, exit, toast, market, keyboard, SMS,
 * calls, links, the in-app page and map routing. Callbacks arrive as
 * "javascript:(function(str){CALLBACK})(ARG)", so the tests compare whole URLs, and unchanged URLs
 * show that no callback ran.
 */
package hy.net.hailian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import hy.net.hailian.t.R;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

// 网页通过 "android" 桥调用
public class BridgeTest extends AppTest {

	private void click(int which) {
		// Idling afterwards lets the work posted by the button run before the test checks page
		// calls or started intents.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	@Test
	public void pushSwitchAnswersPage() {
		launch();
		bridge.pushTool("open");
		assertEquals("javascript:A.getPush('openYes')", pageCall());
		bridge.pushTool("close");
		assertEquals("javascript:A.getPush('closeYes')", pageCall());
	}

	@Test
	public void deviceInfoReachesCallback() throws Exception {
		launch();
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		ShadowBuild.setModel("O'Phone");
		bridge.setDeviceId("A.info(str)");
		String call = pageCall();
		String prefix = "javascript:(function(str){A.info(str)})(";
		assertTrue(call.startsWith(prefix));
		// 参数是一个完整的字符串字面量, 机型中的单引号不会截断它
		String str = (String) new JSONTokener(call.substring(prefix.length(), call.length() - 1)).nextValue();
		JSONObject info = new JSONObject(str);
		assertEquals("O'Phone", info.getString("model"));
		assertEquals("860000000000001", info.getString("did"));
		assertEquals("1.0.0", info.getString("appVersion"));
		assertEquals("35", info.getString("version"));
		assertEquals("false", info.getString("wifi"));
		assertEquals("0", info.getString("lat"));
	}

	@Test
	public void macComesFromViewIntent() {
		// The MAC comes from the MAC query parameter of the VIEW intent that launched MainIndex.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("hailian://open?MAC=AA:BB:CC")));
		assertEquals("AA:BB:CC", bridge.getMacAd());
	}

	@Test
	public void dialogButtonsRunCallbackOnlyOnOk() {
		launch();
		bridge.callDialog("t", "m", "A.ok()", "one");
		click(AlertDialog.BUTTON_POSITIVE);
		// Judge "one" with OK runs the callback with an empty string argument.
		assertEquals("javascript:(function(str){A.ok()})('')", pageCall());

		bridge.callDialog("t", "m", "A.two()", "two");
		click(AlertDialog.BUTTON_NEGATIVE);
		// Cancel on a "two" dialog leaves the last page call unchanged, so its callback did not
		// run.
		assertEquals("javascript:(function(str){A.ok()})('')", pageCall());
		// 取消后再弹无回调的对话框: 确定不执行上一个回调
		bridge.callDialog("t", "m", "", "one");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("javascript:(function(str){A.ok()})('')", pageCall());

		// 其它 judge: 只有一个确定按钮, 不回调
		bridge.callDialog("t", "m", "A.none()", "x");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Any other judge hides the negative button, and OK only dismisses the dialog.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertEquals("javascript:(function(str){A.ok()})('')", pageCall());
	}

	@Test
	public void exitConfirmFinishesMainIndex() {
		launch();
		bridge.cancle_Dia();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void toastMarketAndKeyboard() {
		launch();
		bridge.showToast("你好", "0");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());

		bridge.launchMarket();
		// The market link is built from the app's package, hy.net.hailian.t.
		assertEquals("market://details?id=hy.net.hailian.t", nextStarted().getDataString());

		InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		bridge.openKeyBoard("0", "");
		assertTrue(shadowOf(imm).isSoftInputVisible());
		bridge.keyBoardCancle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void smsAndConfirmedCall() {
		launch();
		bridge.sms("你好", "10086");
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("你好", sms.getStringExtra("sms_body"));

		bridge.tel("10010");
		// tel first asks for confirmation; no call starts until OK is pressed.
		assertNull(nextStarted());
		click(AlertDialog.BUTTON_POSITIVE);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10010", call.getDataString());
	}

	@Test
	public void goUrlOutAndIn() {
		launch();
		bridge.goUrl("http://localhost/out", "out", "");
		Intent out = nextStarted();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://localhost/out", out.getDataString());

		bridge.goUrl("http://localhost/in", "in", "btn");
		Intent in = nextStarted();
		// "in" opens wifyWebviewActivity with the URL in extra "url_ad" and the button flag in
		// extra "btn".
		assertEquals(wifyWebviewActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("http://localhost/in", in.getStringExtra("url_ad"));
		assertEquals("btn", in.getStringExtra("btn"));
	}

	@Test
	public void inAppPageLoadsAndCloses() {
		Intent intent = new Intent().putExtra("url_ad", "http://localhost/ad").putExtra("btn", "btn");
		ActivityController<wifyWebviewActivity> page = Robolectric.buildActivity(wifyWebviewActivity.class, intent).setup();
		WebView view = (WebView) page.get().findViewById(R.id.wifyWebView);
		assertEquals("http://localhost/ad", shadowOf(view).getLastLoadedUrl());
		View back = page.get().findViewById(R.id.button1);
		// When a btn extra is given, button1 is visible and a click finishes the page.
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(page.get().isFinishing());

		// 无 btn: 按钮隐藏; 网页 android.method("removeWebView", …) 关闭
		page = Robolectric.buildActivity(wifyWebviewActivity.class, new Intent().putExtra("url_ad", "http://localhost/ad")).setup();
		assertEquals(View.GONE, page.get().findViewById(R.id.button1).getVisibility());
		view = (WebView) page.get().findViewById(R.id.wifyWebView);
		((wifyWebviewActivity.fromJS) shadowOf(view).getJavascriptInterface("android")).method("removeWebView", "", "", "", "");
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void mapOpensGaodeElseGoogleElseAmapPage() {
		launch();
		String route = "{start:{lat:'30.1',lon:'120.1'},end:{lat:'30.2',lon:'120.2'}}";
		bridge.openMap(route);
		Intent page = nextStarted();
		assertEquals(wifyWebviewActivity.class.getName(), page.getComponent().getClassName());
		// With no map app installed, the route goes to the in-app page as a mo.amap.com web URL
		// built from the start point.
		assertTrue(page.getStringExtra("url_ad").startsWith("http://mo.amap.com/?from=30.1,120.1"));

		shadowOf(main.getPackageManager()).addPackage("com.google.android.apps.maps");
		bridge.openMap(route);
		assertEquals("com.google.android.apps.maps", nextStarted().getComponent().getPackageName());

		// Google Maps stays installed here, so choosing com.autonavi.minimap shows that it takes
		// priority.
		shadowOf(main.getPackageManager()).addPackage("com.autonavi.minimap");
		bridge.openMap(route);
		Intent gaode = nextStarted();
		assertEquals("com.autonavi.minimap", gaode.getPackage());
		assertTrue(gaode.getDataString().contains("slat=30.1&slon=120.1"));

		bridge.openMap("not json");
		// A route that is not JSON starts nothing.
		assertNull(nextStarted());
	}
}
