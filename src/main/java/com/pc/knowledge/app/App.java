/*
 * Application singleton that publishes itself through the static app field in onCreate, sets up
 * the injection helper, a crash handler and the image loader, and loads the saved UserSetting. The
 * setting lives in shared preferences under one file and key: setSetting writes it through
 * saveSetting, and a null setting removes the stored entry. It also holds process-wide working
 * state used across screens: a map of string lists (drr), a list of small file paths, a string map
 * and request handles keyed by URL; clear resets all of these except the request handles.
 */
package com.pc.knowledge.app;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;

import com.android.pc.util.Handler_Inject;
import com.android.pc.util.Handler_SharedPreferences;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pc.knowledge.R;
import com.pc.knowledge.entity.UserSetting;
import com.pc.knowledge.exception.ExceptionActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class App extends Application {

	private static final String SETTING_FILE = "user_setting";
	private static final String SETTING_KEY = "setting";

	/**
	 * Set in onCreate, so it is null until the application object has been created; other classes
	 * reach the shared state through it.
	 */
	public static App app;
	/**
	 * options shows the empty_photo placeholder while loading and blanks the view first; notReset
	 * keeps the old image during loading and uses the placeholder only for an empty or failed URI.
	 */
	public DisplayImageOptions options;
	public DisplayImageOptions notReset;

	private UserSetting setting;
	private HashMap<String, ArrayList<String>> drr = new HashMap<String, ArrayList<String>>();
	private ArrayList<String> smallFiles = new ArrayList<String>();
	private HashMap<String, String> key_value = new HashMap<String, String>();
	private HashMap<String, RequestHandle> requests = new HashMap<String, RequestHandle>();

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		Handler_Inject.init(this);
		// An uncaught exception on a thread without its own handler ends in showException, which
		// opens the report screen and kills the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				showException(ex);
			}
		});
		// Three loader threads, a 4 MB memory cache (4 * 1024 * 1024 bytes) and a 50 MB disk cache
		// named by MD5 of the image URI; only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory().memoryCacheSize(4 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		notReset = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo)
				.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// PushReceiver ignores push messages while this is null.
		setting = Handler_SharedPreferences.readObject(SETTING_FILE, SETTING_KEY);
	}

	/**
	 * Puts the stack trace text and device details into an intent for ExceptionActivity;
	 * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context, and the
	 * process is killed right after so the crashed state does not carry on.
	 */
	private void showException(Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		Intent intent = new Intent(this, ExceptionActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("projectName", getString(R.string.app_name));
		intent.putExtra("exceptionMsg", writer.toString());
		// A failed package lookup is ignored so the report still opens, just without the version
		// extras.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			intent.putExtra("versionName", info.versionName);
			intent.putExtra("versionCode", info.versionCode + "");
		} catch (Exception e) {
		}
		intent.putExtra("devInfo", "品牌：" + Build.BRAND + "\n型号：" + Build.MODEL + "\n系统版本：" + Build.VERSION.RELEASE + "\nSDK：" + Build.VERSION.SDK_INT);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public UserSetting getSetting() {
		return setting;
	}

	public void setSetting(UserSetting setting) {
		this.setting = setting;
		saveSetting();
	}

	public void saveSetting() {
		if (setting == null) {
			Handler_SharedPreferences.removeSharedPreferences(SETTING_FILE, SETTING_KEY);
		} else {
			Handler_SharedPreferences.saveObject(SETTING_FILE, SETTING_KEY, setting);
		}
	}

	/**
	 * Logging out in effect: the stored setting is removed from preferences as well as from
	 * memory.
	 */
	public void clear() {
		setting = null;
		Handler_SharedPreferences.removeSharedPreferences(SETTING_FILE, SETTING_KEY);
		drr.clear();
		smallFiles.clear();
		key_value.clear();
	}

	public HashMap<String, ArrayList<String>> getDrr() {
		return drr;
	}

	public ArrayList<String> getSmallFiles() {
		return smallFiles;
	}

	public HashMap<String, String> getKey_value() {
		return key_value;
	}

	/**
	 * Empties only key_value, the same map clear resets, leaving the setting and the other lists.
	 */
	public void clearCutNumber() {
		key_value.clear();
	}

	public RequestHandle getRequests(String url) {
		return requests.get(url);
	}

	/**
	 * A new handle for the same URL replaces the previous one.
	 */
	public void setRequests(String url, RequestHandle request) {
		requests.put(url, request);
	}
}
