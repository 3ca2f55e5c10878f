/*
 * Runs an in-app update: fetches the server version, compares it with the installed one, asks the
 * user, downloads the APK to external storage with a progress notification, then starts the
 * installer. update does its checks on a background thread and, like DownFile, only posts message
 * codes; the handler then shows dialogs, updates the notification or installs on its own thread.
 * The server map, the task and the notification fields are shared state, so update must fill map
 * before download reads it, and creatNotification must set the notification before updateProgress
 * uses it. Codes are 0 progress, 1 no network, 2 no SD card, 3 install, 4 ask to upgrade, 5 notify
 * and download, 7 overrun alert.
 */
package hy.net.hailian.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import hy.net.hailian.activity.MainIndex;
import hy.net.hailian.t.R;

import java.io.File;
import java.util.HashMap;

public class UpdateAPP {

	private String TAG = "UpdateAPP"; // 日志打印输出使用
	private Context context; 
	private HashMap map = null; // 获取服务器 版本与URL
	private String serverVersionName = null; // 服务器传入版本
	Message msg = null; // 处理消息
	private DownFile task; // 下载
	private NotificationManager notificationManager; // 通知栏管理器
	private Notification notification; // 通知栏
	private UpdateAppUtil util;


	/**
	 * 消息返回处理*/
	Handler handler = new Handler(){
		// The no-argument Handler binds to the looper of the thread that builds UpdateAPP, which
		// must be the main thread for these dialogs to show.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateProgress();
				break;
			case 1:
				alertNetWorkError();
				break;
			case 2:
				alertSDCard();
				break;
			case 3:
				installAPK();
				break;
			case 4:
				alertDialog();
				break;
			case 5:
				creatNotification();
				break;
			case 7:
				alertNetWork();
				break;
			default:
				break;
			}
		};
	};


	private String url; // url路径
	private String fileName = null; // 保存路径
	private String apkName = "wodefang_c.apk";

	public void update() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Needs mounted external storage; otherwise code 2 shows the SD-card alert.
				if (isSDCard()) {
					
					map = util.getVersionAndUrl(); // 获取服务器版本
					if (map == null) {
						// A null map, from a failed request, a "1" reply, a reply without "num" or
						// bad JSON, is reported to the web page as already up to date.
						MainIndex.mainIndex_Instance
								.CalltoJs("javascript:A.versions('当前已经是最新版本')");
					} else {
						if (map.get("serverVersionCode") != null) {
							serverVersionName = map.get("serverVersionCode")
									.toString();
							if ("" != serverVersionName && null != serverVersionName) {

								// checkVersion is true only when the network is up and the server
								// version is newer; checkIsDown then picks install (3) or the
								// upgrade prompt (4), and nothing is posted otherwise.
								if (checkVersion(serverVersionName)) { // 判断
									
									if (checkIsDown(serverVersionName)) {
										
										msg = handler.obtainMessage();
										msg.what = 3;
										handler.sendMessage(msg);
									} else {
									
										msg = handler.obtainMessage();
										msg.what = 4;
										handler.sendMessage(msg);
									}
								}
							}
						}
					}
				} else {
					msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}

			}
		}).start();
	}

	public UpdateAPP(Context context) {
		this.context = context;
		util = new UpdateAppUtil(context);
	}


	/**
	 * 判断是否已经下载完毕
	 * @param serverVersion
	 * @return flag = true true为已经下载了最新安装包 false 为未下载安装包
	 */
	private boolean checkIsDown(String serverVersion) {
		// Returns false whenever no package archive info can be read at the cache path.
		boolean flag = true;
		String apkPath = getPath() + apkName;
		File file = new File(apkPath);
		if (file.exists()) {
			file.delete();
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			String version = info.versionName.toString();
			if (serverVersion != version) {
				flag = false;
			}
		} else {
			flag = false;
		}
		return flag;
	}
	/**
	 * 判别版本号是否可以下载
	 * @param serverVersionName
	 * @return
	 */
	private boolean checkVersion(String serverVersionName) {
		InitUtil initUtil = new InitUtil(context);
		// Without a network it posts code 1 for the network error dialog and returns false without
		// comparing.
		if(!initUtil.isNetWork()){
			msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
			return false;
		}
		boolean flag = false;
		try {
			String clientVersionName = new diviceInfo(context).getClientVersionName();

			// Both names need at least three dot-separated numeric parts; fewer parts or
			// non-numeric text throws and is caught below as false.
			String[] serverName = serverVersionName.split("\\.");
			String[] clientName = clientVersionName.split("\\.");
			int serverOne = Integer.parseInt(serverName[0]);
			int clientOne = Integer.parseInt(clientName[0]);
			int serverTwo = Integer.parseInt(serverName[1]);
			int clientTwo = Integer.parseInt(clientName[1]);
			int serverThree = Integer.parseInt(serverName[2]);
			int clientThree = Integer.parseInt(clientName[2]);

			if (!serverVersionName.trim().equals(clientVersionName.trim())) {

				// Parts compare numerically from the left: server 1.3.0 against client 1.2.9 has
				// equal first parts and 3 > 2, so true; 1.2.10 against 1.2.9 is true since 10 > 9.
				if (serverOne > clientOne) {
					flag = true;
				} else if (serverOne == clientOne && serverTwo > clientTwo) {
					flag = true;
				} else if (serverOne == clientOne && serverTwo == clientTwo
						&& serverThree > clientThree) {
					flag = true;
				}
			} else {
				
				// Equal names mean the installed build is current, so the cached APK and the saved
				// version file are removed.
				util.delFile(apkName);
				util.delFile("version");
			}
			Log.i(TAG, "serverVersionName:" + serverVersionName
					+ ":clientVersionName:" + clientVersionName);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	// 提示升级
	private void alertDialog() {
		AlertDialog.Builder alertDia = new AlertDialog.Builder(context);
		alertDia.setTitle(R.string.upgrade_title)
				.setMessage(R.string.upgrade_message)
				.setPositiveButton(R.string.upgrade_change_bn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Accepting starts the notification and the download together.
								creatNotification();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dia_cancle_bn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
		alertDia.create().show();
	}

	/** 创建通知栏 */
	public void creatNotification() {
		// The starting percent comes from the saved "size" and "length", so a resumed download
		// shows earlier progress, e.g. 2500000 * 100 / 10000000 = 25; a zero in either gives 0 and
		// avoids dividing by zero.
		final long percent;
		if(util.readFile("size")==0l || util.readFile("length")==0l){
			percent = 0L;
		}else{
			percent = util.readFile("size") * 100 / util.readFile("length");
		}
		
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, "嗨练",System.currentTimeMillis());

		notification.contentView = new RemoteViews(context.getPackageName(),R.layout.notification_item);
		notification.contentView.setTextViewText(R.id.notificationPercent,percent + "%");
		notification.contentView.setProgressBar(R.id.notificationProgress, 100, (int) percent, false);
		
		Intent intent = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.contentIntent = pIntent;
		// The fixed id is shared with updateProgress, so each later notify replaces this
		// notification instead of adding another.
		notificationManager.notify(123456789, notification);

		// download runs on a new thread because startRun blocks on network I/O.
		new Thread(new Runnable() {

			@Override
			public void run() {
				download();
			}
		}).start();

	}

	/** 更新通知栏中进度 */
	private void updateProgress() {
		// Skipped until both counts are nonzero; integer division truncates, so 5300000 * 100 /
		// 10000000 gives 53.
		if(task.getDownSize()!=0l && task.getLength() !=0l){
			long percent = task.getDownSize() * 100 / task.getLength();
			// At exactly 100 the size, version and length files are removed so the next update
			// starts fresh; the APK itself is kept for installing.
			if (percent == 100l) {
				notification.contentView.setTextViewText(R.id.notificationPercent,percent + "%");
				notification.contentView.setProgressBar(R.id.notificationProgress, 100, (int) percent, false);
				notificationManager.notify(123456789, notification);
				
				util.delFile("size");
				util.delFile("version");
				util.delFile("length");
			} else {
				notification.contentView.setTextViewText(R.id.notificationPercent,percent + "%");
				notification.contentView.setProgressBar(R.id.notificationProgress, 100, (int) percent, false);
				notificationManager.notify(123456789, notification);
			}
			
		}

	}

	/** 安装APK */
	private void installAPK() {
		 Uri uri = Uri.fromFile(new File(getPath() + apkName)); 
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		// FLAG_ACTIVITY_NEW_TASK lets the installer start when the context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         // The package-archive MIME type makes the system route the file to its package installer.
         intent.setDataAndType(uri, "application/vnd.android.package-archive"); 
         context.startActivity(intent);
	}

	/** 弹出网络异常提示 */
	private void alertNetWorkError() {
		AlertDialog.Builder alertDia = new AlertDialog.Builder(context);
		alertDia
				.setTitle(R.string.net_title)
				.setMessage(R.string.net_message)
				.setPositiveButton(R.string.dia_ok_bn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								dialog.dismiss();
							
							}
						});
		alertDia.create().show();

	}

	/** 弹出无SD卡提示 */
	private void alertSDCard() {
		AlertDialog.Builder alertDia = new AlertDialog.Builder(context);
		alertDia
				.setTitle(R.string.upgrade_title)
				.setMessage(R.string.dia_sd_message)
				.setPositiveButton(R.string.dia_ok_bn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();

							}
						});
		alertDia.create().show();

	}

	/** 弹出网络异常提示 */
	private void alertNetWork() {
		AlertDialog.Builder alertDia = new AlertDialog.Builder(
				context);
		alertDia
				.setTitle(R.string.upgrade_title)
				.setMessage(R.string.dia_network_bn)
				.setPositiveButton(R.string.dia_ok_bn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
		alertDia.create().show();

	}

	/** 下载文件 */
	private void download() {
		// Creates the cache directory if it is missing, before DownFile opens the APK file inside
		// it.
		fileName = getPath();
		if (fileName != null) {
			File file = new File(fileName);
			if (!file.exists()) {
				file.mkdirs();
			}
		}

		// map must already hold "urlStr" from update; a null map here throws.
		url = map.get("urlStr").toString();
		fileName += apkName;
		// Passing this handler routes DownFile's messages through the switch above.
		task = new DownFile(handler, url, fileName,msg ,context);
		task.startRun();

	}

	/** 保存路径 */
	private String getPath() {
		// Same directory as UpdateAppUtil.getFile, so the resume files and the APK sit together.
		return Environment.getExternalStorageDirectory().getPath()
				+ "/LeZai/Cache/apk/";
	}

	/** 判断SD卡 */
	private boolean isSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
