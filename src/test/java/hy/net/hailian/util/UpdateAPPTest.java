package hy.net.hailian.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import hy.net.hailian.activity.AppTest;
import hy.net.hailian.app.Constents;
import hy.net.hailian.t.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import updateserver.UpdateServer;

// 自动更新, 对 stubs/ 的更新服务器
public class UpdateAPPTest extends AppTest {
	@Rule
	public TemporaryFolder apks = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void startServer() throws IOException {
		// Port 0 picks a free port. requestAddress is static, so it stays changed after this test.
		server = UpdateServer.start(0, apks.getRoot());
		Constents.requestAddress = "http://localhost:" + server.getAddress().getPort() + "/";
		// Downloads need external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private AlertDialog dialogSaying(int message) throws InterruptedException {
		// The dialog appears only after the background check, so wait for it.
		AlertDialog dialog = waitFor(ShadowAlertDialog::getLatestAlertDialog);
		assertEquals(main.getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void newerVersionDownloadsAndAsksToInstall() throws Exception {
		// 300000 bytes with the last one set to 7, so a cut short or shifted download fails the
		// byte compare.
		byte[] apk = new byte[300000];
		apk[299999] = 7;
		Files.write(new File(apks.getRoot(), "1.0.1.apk").toPath(), apk);
		// 上次留下的空断点记录: 从头下载
		File saved = new File(Environment.getExternalStorageDirectory(), "LeZai/Cache/apk/wodefang_c.apk");
		saved.getParentFile().mkdirs();
		new File(saved.getParentFile(), "size").createNewFile();
		launch();
		bridge.updateApp();
		dialogSaying(R.string.upgrade_message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The install intent is started after the download finishes in the background.
		Intent install = waitFor(this::nextStarted);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getPath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(123456789));
	}

	@Test
	public void sameVersionTellsPageItIsNewest() throws Exception {
		// 1.0.0 is no newer than the app's 1.0.0, so the answer carries no num.
		new File(apks.getRoot(), "1.0.0.apk").createNewFile();
		launch();
		bridge.updateApp();
		assertEquals("javascript:A.versions('当前已经是最新版本')",
				waitFor(() -> pageCall().startsWith("javascript:") ? pageCall() : null));
	}

	@Test
	public void noSdCardOrNoNetworkSaySo() throws Exception {
		new File(apks.getRoot(), "1.0.1.apk").createNewFile();
		launch();
		// Changed after launch so startup is unaffected; updateApp checks storage before anything
		// else.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		bridge.updateApp();
		dialogSaying(R.string.dia_sd_message).dismiss();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Reset so the earlier dialog is not taken for the new one.
		ShadowAlertDialog.reset();
		bridge.updateApp();
		// Storage is mounted but there is no network, so the network message shows.
		dialogSaying(R.string.net_message);
	}
}
