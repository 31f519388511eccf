/*
 * Base fragment that sends HTTP requests through the ioc framework and routes the injected success
 * and error callbacks to the overridable ok and err hooks, after checking the JSON "status" field.
 * A status of 0 shows the server message, and a numeric "code" in the payload logs the user out
 * through clearStatus. It also shows a loading Crouton, starts activities without transition
 * animation, and reshapes a PullToRefreshView header by child index and reflection. The activity
 * field is only set in onAttach, so callbacks, toasts and logout need the fragment to be attached.
 */
package com.pc.knowledge.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.core.kernel.KernelReflect;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshView;
import com.android.pc.util.Handler_Json;
import com.android.pc.util.Handler_System;
import com.android.pc.util.Handler_Ui;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.LoginActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.view.toast.Configuration;
import com.pc.knowledge.view.toast.Crouton;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class BaseFragment extends Fragment {

	protected ImageLoader imageLoader;
	/**
	 * The -1 duration is used for the loading indicator, which stays until cancelAllCroutons in
	 * the HTTP callbacks or the next showToast removes it.
	 */
	private static final Configuration CONFIGURATION_INFINITE = new Configuration.Builder().setDuration(-1).build();
	/**
	 * Assigned in onAttach and null before then.
	 */
	protected FragmentActivity activity;
	protected boolean isShowDialog = false;
	/**
	 * The last loading Crouton, kept so it can be hidden before a new one is shown.
	 */
	private Crouton toast;

	public BaseFragment() {
		super();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * 发起网络请求，有文件时以表单方式提交
	 */
	protected void getData(String url, LinkedHashMap<String, String> params, HashMap<String, File> file,
			InternetConfig config) {
		config.setTimeout(10000);
		// A null or empty file map sends a plain request, and any file switches to a multipart
		// form upload; both pass this fragment as the target, so the annotated callbacks below
		// receive the response.
		if (file == null || file.size() == 0) {
			FastHttpHander.ajax(url, params, config, this);
		} else {
			FastHttpHander.ajaxForm(url, params, file, config, this);
		}
	}

	/**
	 * 发起网络请求
	 */
	protected void getData(String url, LinkedHashMap<String, String> params, InternetConfig config) {
		config.setTimeout(10000);
		// Null files always take the plain ajax branch, which sets the same 10000 ms timeout
		// again.
		getData(url, params, null, config);
	}

	/**
	 * Http 访问正确状态码
	 */
	@InjectHttpOk
	private void resultOK(ResponseEntity entity) {
		// Removes any loading view from showToast once a response arrives.
		Crouton.cancelAllCroutons();
		String content = entity.getContentAsString();
		// Blank bodies and bodies rejected by result() go to err, so ok only sees parsed maps with
		// a nonzero status; for example {"status":1} reaches ok together with entity.getKey().
		if (content != null && content.trim().length() > 0 && result(content)) {
			HashMap<String, Object> data = (HashMap<String, Object>) Handler_Json.JsonToCollection(content);
			ok(data, entity.getKey());
		} else {
			err(entity);
		}
	}

	/**
	 * 正确回调
	 */
	protected void ok(HashMap<String, Object> data, int key) {

	}

	/**
	 * 错误回调
	 */
	protected void err(ResponseEntity entity) {

	}

	/**
	 * Http 访问错误状态码
	 */
	@InjectHttpErr
	private void resultErr(ResponseEntity entity) {
		Crouton.cancelAllCroutons();
		// Relies on the cached activity for its context.
		Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
		err(entity);
	};

	/**
	 * 检车json返回值以及状态
	 */
	protected boolean result(String content) {
		boolean isSuccess = false;
		if (content != null && content.trim().length() != 0) {
			HashMap<String, Object> data = (HashMap<String, Object>) Handler_Json.JsonToCollection(content);
			// A missing or non-numeric "status" throws here instead of returning false.
			int status = Integer.valueOf(data.get("status").toString());
			switch (status) {
			// Only 0 counts as failure; any other number, such as 1 or -1, sets success.
			case 0:
				String msg = data.get("msg").toString();
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				if (data.containsKey("data")) {
					HashMap<String, Object> serverdata = (HashMap<String, Object>) data.get("data");
					if (serverdata.containsKey("code")) {
						// code 只做数字校验，出现即清除登录状态
						Integer.valueOf(serverdata.get("code").toString());
						clearStatus();
					}
				}
				break;
			default:
				isSuccess = true;
				break;
			}
		}
		return isSuccess;
	}

	/**
	 * 清楚服务器登入状态
	 */
	public void clearStatus() {
		// Turns off push, clears app settings and data, then opens LoginActivity and finishes the
		// host activity.
		PushManager.getInstance().turnOffPush(activity);
		PushManager.getInstance().stopService(activity);
		App.app.setSetting(null);
		App.app.clear();
		startActivity(new Intent(activity, LoginActivity.class));
		activity.finish();
	}

	public void showToast(String msg) {
		// Hides the previous indicator before cancelling the rest, so only one loading view is
		// shown.
		if (toast != null && toast.isShowing()) {
			toast.hide();
		}
		Crouton.cancelAllCroutons();
		View view = LayoutInflater.from(activity).inflate(R.layout.progress_loading_view, null);
		TextView progress_title = (TextView) view.findViewById(R.id.progress_title);
		ImageView loading_view = (ImageView) view.findViewById(R.id.loading_view);
		Handler_Ui.startAnim(loading_view, R.drawable.loading_ju);
		progress_title.setGravity(Gravity.CENTER);
		progress_title.setText(msg);
		// Anchored inside the activity view with id ll_center.
		toast = Crouton.make(activity, view, R.id.ll_center, CONFIGURATION_INFINITE);
		toast.show();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Zero animation ids disable the transition for every activity started from these
		// fragments, including the logout redirect.
		activity.overridePendingTransition(0, 0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}

	public void resetHeaderTitle(View lv_home_list) {
		PullToRefreshView hoder_view = (PullToRefreshView) lv_home_list.getParent();
		RelativeLayout child = (RelativeLayout) hoder_view.getChildAt(0);
		// Assumes child 0 is the header RelativeLayout and removes child 2; the casts throw if the
		// layout differs.
		hoder_view.removeViewAt(2);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
		// The header grows by 100 times the height ratio while its top margin shrinks by the same
		// amount; with a ratio of 1.5, height gains 150 and topMargin loses 150.
		lp.height = (int) (lp.height + Handler_System.getHeightRoate() * 100);
		lp.topMargin = (int) (lp.topMargin - Handler_System.getHeightRoate() * 100);
		Field header_h = KernelReflect.declaredField(PullToRefreshView.class, "mHeaderViewHeight");
		// Sets the private header height to the negated margin so the pull distance matches the
		// resized header.
		KernelReflect.set(hoder_view, header_h, -lp.topMargin);
		child.setLayoutParams(lp);
		LinearLayout ll = (LinearLayout) child.getChildAt(2);
		TextView status = (TextView) ll.getChildAt(0);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) status.getLayoutParams();
		layoutParams.topMargin = 10;
		status.setLayoutParams(layoutParams);
		status.setTypeface(Typeface.DEFAULT_BOLD);
	}

	public void resetHeaderTitle(View lv_home_list, String s) {
		PullToRefreshView hoder_view = (PullToRefreshView) lv_home_list.getParent();
		RelativeLayout child = (RelativeLayout) hoder_view.getChildAt(0);
		LinearLayout ll = (LinearLayout) child.getChildAt(2);
		TextView textview_lastupdated = (TextView) ll.getChildAt(1);
		// Writes into the second TextView of the header's third child, appending "刷新" to the given
		// text.
		textview_lastupdated.setText(s + "刷新");
	}
}
