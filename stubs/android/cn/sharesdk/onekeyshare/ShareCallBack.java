// Stand-in for the app's ShareCallBack in ShareSDK's onekeyshare module: reports the outcome to a Handler (what 0 cancel, 1 success, 2 fail).
package cn.sharesdk.onekeyshare;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class ShareCallBack implements PlatformActionListener {

	private int type;
	private Handler handler;
	private String id;

	public ShareCallBack(int type, Handler handler, String id) {
		this.type = type;
		this.handler = handler;
		this.id = id;
	}

	private void send(int what) {
		Message msg = handler.obtainMessage(what, type, 0, id);
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		send(1);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		send(2);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		send(0);
	}
}
