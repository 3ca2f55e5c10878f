/*
 * Holds shared settings: the server base address, the parts joined into the version-check request,
 * and the external-storage folder for head images.
 */
package hy.net.hailian.app;

import android.os.Environment;

public class Constents {
	// 服务器地址: 网页与版本检查都由此处指向服务器(运行与测试时指向本机)
	public static String requestAddress = "http://localhost:8080/";
	// 版本检查: requestAddress + actionString + 客户端版本 + type
	public static String actionString = "update?version=";
	public static String type = "&type=android";
	// 头像存储目录
	public static final String HEAD_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/LeZai/Cache/head/";
}
