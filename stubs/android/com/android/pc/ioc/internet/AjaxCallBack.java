// Stand-in for the IOC framework's HTTP callback (com.android.pc.ioc.internet.AjaxCallBack).
package com.android.pc.ioc.internet;

public interface AjaxCallBack {
	/** true: the answer is dropped */
	boolean stop();

	/** called on the main thread */
	void callBack(ResponseEntity entity);
}
