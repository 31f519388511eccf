// Stand-in for the IOC framework's HTTP client (com.android.pc.ioc.internet.FastHttp): HttpURLConnection on a
// background thread, answers on the main thread; the system property api.server replaces every URL's origin.
package com.android.pc.ioc.internet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import android.os.Handler;
import android.os.Looper;

public class FastHttp {

	public interface Progress {
		void progress(int progress);
	}

	private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "FastHttp");
		t.setDaemon(true);
		return t;
	});

	public static void ajax(String url, LinkedHashMap<String, String> params, InternetConfig config, final AjaxCallBack callBack) {
		run(url, params, null, config, entity -> {
			if (!callBack.stop()) {
				callBack.callBack(entity);
			}
		});
	}

	/** posts the text as the body, in the calling thread */
	public static ResponseEntity postString(String url, String body, InternetConfig config) {
		return request(url, null, null, body, config);
	}

	static void run(final String url, final LinkedHashMap<String, String> params, final HashMap<String, File> files,
			final InternetConfig config, final Consumer<ResponseEntity> done) {
		pool.execute(() -> {
			final ResponseEntity entity = request(url, params, files, null, config);
			new Handler(Looper.getMainLooper()).post(() -> done.accept(entity));
		});
	}

	static String origin(String url) {
		String server = System.getProperty("api.server");
		int start = url.indexOf("://");
		if (server == null || server.length() == 0 || start < 0) {
			return url;
		}
		int path = url.indexOf('/', start + 3);
		return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
	}

	static ResponseEntity request(String url, LinkedHashMap<String, String> params, HashMap<String, File> files, String body,
			InternetConfig config) {
		ResponseEntity entity = new ResponseEntity(params, config == null ? new InternetConfig() : config);
		config = entity.getConfig();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(origin(url)).openConnection();
			conn.setConnectTimeout(config.timeout);
			conn.setReadTimeout(config.timeout);
			if (files != null) {
				String boundary = "----FastHttp" + System.nanoTime();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				for (Map.Entry<String, String> e : entity.params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
							+ (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
				}
				long total = 0, sent = 0;
				for (File file : files.values()) {
					total += file.length();
				}
				for (Map.Entry<String, File> e : files.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
							+ e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					Files.copy(e.getValue().toPath(), out);
					out.write("\r\n".getBytes("UTF-8"));
					sent += e.getValue().length();
					if (config.progress != null) {
						config.progress.progress(total == 0 ? 100 : (int) (sent * 100 / total));
					}
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			} else if (body != null || params != null) {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> e : entity.params.entrySet()) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", body != null ? "application/json; charset=UTF-8"
						: "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write((body != null ? body : form.toString()).getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
				in.close();
			}
			entity.content = bytes.toString("UTF-8");
			entity.status = code == 200 ? 0 : code;
		} catch (Exception e) {
			entity.status = -1;
		}
		return entity;
	}
}
