package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Stand-in for 嗨练's update server (the real one is not known): a small working replacement.
 * It holds APK files named by version (1.0.1.apk) in a folder and, on localhost:
 * GET /update?version=X answers {"num":"<newest>","url":"<its address>"} when the newest file
 * is newer than X, a body without "num" otherwise; GET /apk/<file> serves the file with its
 * length (and from a "Range: bytes=N-" offset, so a dropped download can resume).
 * Run: java stubs/updateserver/UpdateServer.java <port> <folder>
 */
public class UpdateServer {

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/update", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String client = query.replaceAll("(^|.*&)version=([^&]*).*", "$2");
			String newest = null;
			for (String name : folder.list()) {
				if (name.endsWith(".apk") && newer(name.substring(0, name.length() - 4), newest == null ? client : newest)) {
					newest = name.substring(0, name.length() - 4);
				}
			}
			String body = newest == null ? "{}" : "{\"num\":\"" + newest + "\",\"url\":\"http://"
					+ exchange.getRequestHeaders().getFirst("Host") + "/apk/" + newest + ".apk\"}";
			send(exchange, 200, body.getBytes(StandardCharsets.UTF_8), 0);
		});
		server.createContext("/apk/", exchange -> {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (!file.isFile()) {
				send(exchange, 404, new byte[0], 0);
				return;
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			send(exchange, from > 0 ? 206 : 200, Files.readAllBytes(file.toPath()), from);
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	// 版本号逐段比较: a 是否比 b 新
	static boolean newer(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private static void send(HttpExchange exchange, int code, byte[] data, int from) throws IOException {
		int length = Math.max(data.length - from, 0);
		exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data, Math.min(from, data.length), length);
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("update server on http://localhost:" + args[0] + "/ serving " + args[1]);
	}
}
