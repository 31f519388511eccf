// Stand-in for com.shelwee.update's UpdateHelper: fetches the version JSON and offers the newer version's download.
package com.shelwee.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateHelper {

	private Context context;
	private String url;
	private boolean autoInstall;
	private boolean hintVersion;

	public UpdateHelper(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void setAutoInstall(boolean autoInstall) {
		this.autoInstall = autoInstall;
	}

	public void setHintVersion(boolean hintVersion) {
		this.hintVersion = hintVersion;
	}

	public void check() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				JSONObject json = null;
				try {
					json = new JSONObject(fetch());
				} catch (Exception e) {
				}
				final JSONObject info = json;
				main.post(new Runnable() {
					public void run() {
						show(info);
					}
				});
			}
		}.start();
	}

	private String fetch() throws Exception {
		URL u = new URL(url);
		// When the api.server property is set, it replaces the URL's scheme, host and port and
		// keeps its path and query; the library has no such redirect.
		String server = System.getProperty("api.server");
		if (server != null && server.length() > 0) {
			u = new URL(server + u.getFile());
		}
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return out.toString("UTF-8");
	}

	private void show(JSONObject info) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (info == null) {
			if (hintVersion) {
				Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		int installed = 0;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		if (info.optInt("versionCode") <= installed) {
			if (hintVersion) {
				Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		final String apkUrl = info.optString("apkUrl");
		String message = "版本：" + info.optString("versionName");
		if (info.optString("changeLog").length() > 0) {
			message += "\n" + info.optString("changeLog");
		}
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(message)
				.setPositiveButton(autoInstall ? "立即更新" : "下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The library downloads the APK itself and, with auto-install set, starts
						// the installer; this stub only opens apkUrl through an ACTION_VIEW
						// intent, so autoInstall changes just the button label.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
