// Stand-in for the IOC framework's HTTP answer (com.android.pc.ioc.internet.ResponseEntity).
package com.android.pc.ioc.internet;

import java.util.LinkedHashMap;

public class ResponseEntity {
	int status;
	String content;
	final LinkedHashMap<String, String> params;
	final InternetConfig config;

	ResponseEntity(LinkedHashMap<String, String> params, InternetConfig config) {
		this.params = params == null ? new LinkedHashMap<String, String>() : params;
		this.config = config;
	}

	public int getKey() {
		return config.key;
	}

	/** 0: HTTP 200; otherwise the HTTP code, or -1 when the request could not be made */
	public int getStatus() {
		return status;
	}

	public String getContentAsString() {
		return content;
	}

	/** the params that were sent */
	public LinkedHashMap<String, String> getParams() {
		return params;
	}

	public InternetConfig getConfig() {
		return config;
	}
}
