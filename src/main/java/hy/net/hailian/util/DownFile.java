/*
 * Downloads one file into a RandomAccessFile and resumes from a byte offset saved in the small
 * cache files that UpdateAppUtil reads and writes. startRun blocks the calling thread while it
 * records the content length, reads the saved "size" offset, requests the remaining byte range,
 * writes from that offset and reports to the Handler with what codes 0 (progress tick), 3
 * (finished), 5 (network back) and 7 (overran length). The stopped flag is shared with two polling
 * threads: refreshProgress ticks until stopped is set, and isDown, started after an I/O failure,
 * polls until the network returns.
 */
package hy.net.hailian.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

class DownFile {

	private Message msg; // 消息
	private Handler handler;
	private String fileName; // 文件名称
	private String urlStr; // 服务路径
	private long length; // 文件长度
	private long downSize; // 已下载长度
	private boolean stopped=false; // 是否中断下载
	private int SIZE = 1000;
	private UpdateAppUtil util;
	private Context context;

	public DownFile() {

	}

	public DownFile(Handler handler, String urlStr, String fileName, Message msg, Context context) {
		util = new UpdateAppUtil(context);
		this.context = context;
		this.handler = handler;
		this.urlStr = urlStr;
		this.fileName = fileName;
		this.msg = msg;
	}

	public void startRun() {
		RandomAccessFile output = null;
		BufferedInputStream bis = null;
		byte buffer[] = new byte[SIZE];
		int count = 0;
		try {
			// 请求链接
			URL url = new URL(urlStr);
			URLConnection con = url.openConnection();// 拿到资源数据
			// A first connection is used only to read the total length, which is saved as "length"
			// so progress can be computed later; getContentLength gives -1 when the server sends
			// no length.
			length = con.getContentLength();
			util.writeFile(length + "", "length");
			
			con = url.openConnection();// 在走一次
			// 设置请求资源部分数据，RANGE 范围
			con.setRequestProperty("User-Agent", "NetFox"); // 设置请求头

			// 用于获取下载数据的大小记录
			downSize = util.readFile("size");
			// Requests bytes from the saved offset to the last byte, e.g. offset 4000 of a
			// 10000-byte file sends bytes=4000-9999.
			con.setRequestProperty("RANGE", "bytes=" + downSize + "-" + (length - 1));

			// 获取文件数据
			File file = new File(fileName);

			output = new RandomAccessFile(file, "rw");
			
			// Seeking to the saved offset puts resumed bytes after the ones already on disk.
			output.seek(downSize);
			InputStream is = con.getInputStream();
			bis = new BufferedInputStream(is);
			
			// 刷新进度条
			refreshProgress();
			
			while ((count = bis.read(buffer, 0, SIZE)) > 0) {
				output.write(buffer, 0, count);
				
				downSize += count;
				
				// Reading past the recorded length clears the resume files and the APK, then posts
				// code 7 so the update class shows its network alert.
				if (downSize > length) { // 超出文件长度，清除缓存
					util.delFile("size");
					util.delFile("version");
					util.delFile("length");
					util.delFile("wodefang_c.apk");
					this.msg = this.handler.obtainMessage();
					this.msg.what = 7;
					this.handler.sendMessage(this.msg);
					break;
				}
			}
			// 停止刷新
			stopped = true;

			this.msg = this.handler.obtainMessage();
			this.msg.what = 3;
			this.handler.sendMessage(this.msg);
		} catch (IOException e) {
			// On failure the reached offset is saved as "size" so the next startRun resumes there,
			// and isDown begins waiting for the network.
			stopped = true;
			e.printStackTrace();
			util.writeFile(downSize + "", "size");
			isDown();
		}finally {
			try {
				if(bis!=null) bis.close();
				if(output!=null) output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	// 检测网络
	private void isDown(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Checks once a second; when the network is back it posts code 5, which the update
				// class handles by rebuilding the notification and starting the download again.
				while (true) {
					try {
						Thread.sleep(1000l);
					} catch (InterruptedException e) {
						
						e.printStackTrace();
					}
					if(!(new InitUtil(context).isNetWork())){
						stopped = true;
					}else {
						msg = handler.obtainMessage();
						msg.what = 5;
						handler.sendMessage(msg);
						stopped = false;
						break;
					}
				}
			
			}
		}).start();
	}
	
	
	private void refreshProgress(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Posts a code 0 tick each second until stopped becomes true, so progress updates
				// run on the Handler's thread.
				while(!stopped){
					try {
						Thread.sleep(1000l);
						msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	
	}
	


	public long getLength() {
		return length;
	}

	public long getDownSize() {
		return downSize;
	}

	public boolean isStopped() {
		return stopped;
	}

}
