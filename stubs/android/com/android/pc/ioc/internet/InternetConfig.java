// Stand-in for the IOC framework's request settings (com.android.pc.ioc.internet.InternetConfig).
package com.android.pc.ioc.internet;

import java.io.File;
import java.util.HashMap;

public class InternetConfig {
	int key = 0;
	int timeout = 10000;
	FastHttp.Progress progress;
	HashMap<String, File> files;

	public static InternetConfig defaultConfig() {
		return new InternetConfig();
	}

	public void setKey(int key) {
		this.key = key;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setProgress(FastHttp.Progress progress) {
		this.progress = progress;
	}

	/** the files of an ajaxForm request */
	public HashMap<String, File> getFiles() {
		return files;
	}
}
