// Stand-in for ShareSDK's OnekeyShare: hands the title, text, link and image to Android's own share chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String url;
	private String site;
	private String siteUrl;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The comment is ignored here, whereas ShareSDK passes it on to the platforms that take one.
	 */
	public void setComment(String comment) {
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	/**
	 * Unlike ShareSDK, which shows its own grid of platforms and reports onComplete once a share
	 * succeeds, this stub opens Android's chooser and reports onComplete as soon as the chooser
	 * starts.
	 */
	public void show(Context context) {
		Platform platform = new Platform("SystemShare");
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setUrl(url != null ? url : titleUrl != null ? titleUrl : siteUrl);
		sp.setImagePath(imagePath);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, sp);
		}
		String body = sp.getText() == null ? "" : sp.getText();
		if (sp.getUrl() != null && !body.contains(sp.getUrl())) {
			body = body + " " + sp.getUrl();
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, sp.getTitle() != null ? sp.getTitle() : site);
		send.putExtra(Intent.EXTRA_TEXT, body);
		File image = sp.getImagePath() == null ? null : new File(sp.getImagePath());
		if (image != null && image.exists()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, "分享到");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (RuntimeException e) {
			if (callback != null) {
				callback.onError(platform, Platform.ACTION_SHARE, e);
			}
			return;
		}
		if (callback != null) {
			callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
