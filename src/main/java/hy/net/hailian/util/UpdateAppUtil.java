/*
 * Keeps small numeric values (download offset, total length, server version) as text files in a
 * cache directory on external storage and fetches the server's version information.
 * getVersionAndUrl calls downVersionInfo to GET a URL built from Constents and the installed
 * version name, parses the JSON reply for "num" and "url", saves "num" as the "version" file and
 * returns both in a map, or null when the request or parse fails. The json field carries the reply
 * text between those two calls.
 */
package hy.net.hailian.util;

import android.content.Context;
import android.os.Environment;

import hy.net.hailian.app.Constents;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppUtil {

	private Context context;
	String json = null; 
	
	public UpdateAppUtil() {

	}

	public UpdateAppUtil(Context context) {
		this.context = context;
	}

	/*** 删除缓存 */
	public void delFile(String name) {
		File file = getFile(name);
		if (file.exists()) {
			file.delete();
		}
	}

	/***
	 * 写入缓存
	 * 
	 * @param content
	 * @param name
	 */
	public void writeFile(String content, String name) {
		// Each write replaces the whole file; getBytes uses the platform default charset.
		byte[] buffer = content.getBytes();
		File file = getFile(name);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream outputStream = new FileOutputStream(file);
			outputStream.write(buffer);
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 读取缓存文件
	 * 
	 * @param name
	 * @return
	 */
	public long readFile(String name) {
		File file = getFile(name);
		long result = 0l;
		if (!file.exists()) {
			return 0l;
		}
		try {
			InputStream is = new FileInputStream(file);
			StringBuffer sb = new StringBuffer();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				sb.append(new String(buffer, 0, len));
			}
			// Text is parsed as a double and truncated, so "123.0" reads as 123; a missing file, a
			// read error or non-numeric text all give 0, which callers treat as no saved progress.
			result = (long) Double.parseDouble(sb.toString().trim());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/***
	 * 获取文件
	 * 
	 * @param name
	 * @return
	 */
	public File getFile(String name) {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/LeZai/Cache/apk/";
		return new File(path + name);
	}

	/** 获取服务器版本信息与URL */
	public HashMap getVersionAndUrl() {
		HashMap map = new HashMap();
		json = downVersionInfo();
		String serverVersionCode = null;
		if(json == null){
			map = null;
		}else if(json == "1" || json.indexOf("num") == -1){
			map = null;
		}else{
			
			try {
				JSONObject obj =new JSONObject(json);
				// getString throws JSONException when "num" or "url" is absent, which also gives
				// null.
				serverVersionCode = obj.getString("num").trim();
				String urlStr = obj.getString("url").trim();

				System.out.println(serverVersionCode + "---999--" +urlStr);

				// An empty "num" returns an empty map rather than null, and UpdateAPP then finds
				// no serverVersionCode and does nothing.
				if(serverVersionCode.length()>0){
					writeFile(serverVersionCode, "version");
					map.put("serverVersionCode", serverVersionCode);
					map.put("urlStr", urlStr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				map = null;
			}
		}
		return map;
	}

	private String downVersionInfo() {
		String versionName = new diviceInfo(context).getClientVersionName();
		// The installed version name goes into the query, so the server can answer relative to the
		// running build.
		String urlStr = Constents.requestAddress + Constents.actionString
				+ versionName + Constents.type;
		System.out.println("-------9999---------"+urlStr);
		
		URL url;
		try {
			url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connecting gives up after 5 seconds with an IOException, which returns null.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setUseCaches(false);

			int code;
			try {
				code = conn.getResponseCode();
				// Only HTTP 200 reads the body; any other code falls through to return json, the
				// value left by a previous call, or null on a new instance.
				if (code == HttpURLConnection.HTTP_OK) {
					StringBuffer sb =new StringBuffer();
					int len = 0;
					byte[] buff = new byte[1024];
					InputStream is = conn.getInputStream();
					while((len = is.read(buff))!=-1){
						sb.append(new String(buff, 0, len));
					}
					is.close();
					
					// Trimming removes surrounding whitespace so the "1" and "num" checks and the
					// JSON parser see only the payload.
					json = sb.toString().trim();
					System.out.println("----结果-------"+json);
					return json;
				}
			} catch (IOException e) {
				e.printStackTrace();
				json = null;
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			json = null;
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			json = null;
			return null;
		}
		
		return json;
	}
}
