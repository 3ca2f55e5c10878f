/*
 * Robolectric base for the app tests. launch runs MainIndex through create, start and resume, then
 * fetches its WebView and the object the page sees as "android". Helper methods first drain the
 * main looper, so that posted work has run before the page's last call or the next started
 * activity is read.
 */
package hy.net.hailian.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import hy.net.hailian.t.R;

import java.util.function.Supplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * 启动 MainIndex, 取网页上注册的 "android" 桥对象
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<MainIndex> controller;
	protected MainIndex main;
	protected WebView webView;
	protected SystemManagerActivity bridge;

	protected void launch(Intent intent) {
		controller = Robolectric.buildActivity(MainIndex.class, intent).setup();
		main = controller.get();
		webView = (WebView) main.findViewById(R.id.mainwebview);
		// Read back from the shadow WebView by the name MainIndex registered it under.
		bridge = (SystemManagerActivity) shadowOf(webView).getJavascriptInterface("android");
	}

	protected void launch() {
		launch(null);
	}

	// 执行主线程上排队的工作
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 网页最后收到的调用
	protected String pageCall() {
		idle();
		// The last URL loaded is the latest script sent to the page, because CalltoJs and the
		// callbacks load "javascript:" URLs.
		return shadowOf(webView).getLastLoadedUrl();
	}

	protected Intent nextStarted() {
		idle();
		// Each call consumes one started intent, so repeated calls walk through them in order and
		// return null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// 等待后台线程交给主线程的结果
	protected static <T> T waitFor(Supplier<T> result) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 s, and returns the first non-null value; fail
		// throws, so the final null is never returned.
		for (int i = 0; i < 200; i++) {
			idle();
			T value = result.get();
			if (value != null) {
				return value;
			}
			Thread.sleep(50);
		}
		fail("timed out");
		return null;
	}
}
