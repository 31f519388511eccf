/*
 * Base activity that other screens extend, giving them a shared title bar, a live count of pending
 * uploads, HTTP calls with common response checks, Crouton overlays and alerts, bottom-sheet pick
 * lists, image compression, ShareSDK sharing, report dialogs and an EditText that shows attached
 * images inline. Requests go out through getData. The injected resultOK and resultErr receive the
 * replies, check them with result(), and then call the ok and err hooks that subclasses override.
 * The single toast field tracks the overlay currently shown; showToast, showDialog, both hideToast
 * methods, the back key and the title-bar back button all read it and reset it. Image pickers fill
 * imagesList, and textChange and activityResult keep "[=md5=]" tokens in the text in step with
 * that list, drawing each token as an ImageSpan.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareCallBack;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.pc.ioc.core.kernel.KernelReflect;
import com.android.pc.ioc.image.ImageCache;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectPLayer;
import com.android.pc.ioc.inject.InjectPause;
import com.android.pc.ioc.inject.InjectResume;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Json;
import com.android.pc.util.Handler_SharedPreferences;
import com.android.pc.util.Handler_System;
import com.android.pc.util.Handler_Ui;
import com.android.pc.util.MD5;
import com.igexin.sdk.PushManager;
import com.velbetix.demo.image.ImagePagerDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.adapter.DialogListAdapter;
import com.pc.knowledge.adapter.SelectTypeAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.ReleaseCompanyEntity;
import com.pc.knowledge.entity.ReleasePaperEntity;
import com.pc.knowledge.entity.ReleaseQuestionEntity;
import com.pc.knowledge.util.BitmapCache;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.Util;
import com.pc.knowledge.view.BottomPhotoDialog;
import com.pc.knowledge.view.toast.Configuration;
import com.pc.knowledge.view.toast.Crouton;
import com.pc.knowledge.view.toast.LifecycleCallback;
import com.pc.knowledge.view.toast.Style;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The injection annotation names activity_common as the layout whose views fill viewCommon below.
 */
@InjectPLayer(R.layout.activity_common)
public class CommonActivity extends FragmentActivity {
	/**
	 * Self reference set in init so anonymous listeners and dialogs have a Context; it stays null
	 * until the injected init has run.
	 */
	protected  CommonActivity activity;
	/**
	 * Local paths of images attached to the text being edited; textChange and activityResult
	 * rebuild it, and every successful response clears it.
	 */
	protected ArrayList<String> imagesList = new ArrayList<String>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected boolean isShowDialog = false;
	/**
	 * Remote image URLs filled by subclasses; bigPhoto looks up a clicked view's tag here to
	 * choose the image the browser starts on.
	 */
	protected ArrayList<String> urls = new ArrayList<String>();
	/**
	 * Filter values written by clickListener on confirm: job takes the id of the selected job
	 * entry, and status becomes -1, 1 or 0 for the all, closed and progress buttons.
	 */
	protected String job = "-1";
	protected int status = -1;
	/**
	 * Configuration with duration -1 used for the loading overlay and custom dialogs; this class
	 * removes them itself through hideToast, the back key and the cancel listeners.
	 */
	private static final Configuration CONFIGURATION_INFINITE = new Configuration.Builder()
	.setDuration(-1).build();
	/**
	 * At most one list or content sheet is tracked here; each show method dismisses the previous
	 * sheet before replacing this reference.
	 */
	protected  BottomPhotoDialog bottomPhotoDialog;
	protected  float y;
	private DialogListAdapter adapter;
	protected static final  int type_question = 1;
	protected static final  int type_paper = 2;

	/**
	 * Points menu sheet, built on first use by listener and then reused.
	 */
	BottomPhotoDialog reportDialog;

	/**
	 * Title-bar views, filled by injection; annotated fields send their clicks to commonClick.
	 */
	@InjectAll
	ViewCommon viewCommon;

	/**
	 * Runs once at injection time, before the listeners that use activity can fire.
	 */
	@InjectInit
	private void init() {
		activity = this;
	}


	/**
	 * Shows or hides the pending-upload badge and starts listening for upload changes; pause
	 * undoes the registration, so the two must stay paired.
	 */
	@InjectResume
	void resume() {
		// A null setting means no signed-in user (clearStatus sets it so); in that case nothing is
		// counted or registered, and pause skips the same block.
		if (App.app.getSetting() != null) {

			// 根据待上传数量决定上传布局是否显示
			HashMap<String, ReleaseQuestionEntity> map = (HashMap<String, ReleaseQuestionEntity>) Handler_SharedPreferences.readObject(Constant.Upload.getQuestionData());
			HashMap<String, ReleasePaperEntity> paper = (HashMap<String, ReleasePaperEntity>) Handler_SharedPreferences.readObject(Constant.Upload.getPaperData());
			HashMap<String, ReleaseCompanyEntity> company = (HashMap<String, ReleaseCompanyEntity>) Handler_SharedPreferences.readObject(Constant.Upload.getCompanyData());
			// Total across the three upload stores: for example 2 questions, 0 papers and 1
			// company give 3, which becomes the badge text. A zero total hides the badge.
			int count = map.size() + paper.size() + company.size();
			if (count == 0) {
				viewCommon.uploading.setVisibility(View.GONE);
			} else {
				viewCommon.uploading.setVisibility(View.VISIBLE);
				viewCommon.number.setText(count + "");
				// The loading image's background must be an AnimationDrawable, or this cast throws
				// ClassCastException.
				AnimationDrawable animationDrawable = (AnimationDrawable) viewCommon.loadingImage.getBackground();
				animationDrawable.start();
			}
			// 注册上传变化监听
			SharedPreferences sp = getSharedPreferences(Constant.Upload.getQuestionData(),MODE_PRIVATE);
			sp.registerOnSharedPreferenceChangeListener(lister);
			SharedPreferences pager_sp = getSharedPreferences(Constant.Upload.getPaperData(),MODE_PRIVATE);
			pager_sp.registerOnSharedPreferenceChangeListener(lister);
			SharedPreferences company_sp = getSharedPreferences(Constant.Upload.getCompanyData(),MODE_PRIVATE);
			company_sp.registerOnSharedPreferenceChangeListener(lister);
		}
	}

	/**
	 * Removes the listener from all three files while the activity is not in front, so badge
	 * updates stop until resume registers it again.
	 */
	@InjectPause
	void pause() {
		if (App.app.getSetting() != null) {
			SharedPreferences sp = getSharedPreferences(Constant.Upload.getQuestionData(),MODE_PRIVATE);
			sp.unregisterOnSharedPreferenceChangeListener(lister);
			SharedPreferences pager_sp = getSharedPreferences(Constant.Upload.getPaperData(),MODE_PRIVATE);
			pager_sp.unregisterOnSharedPreferenceChangeListener(lister);
			SharedPreferences company_sp = getSharedPreferences(Constant.Upload.getCompanyData(),MODE_PRIVATE);
			company_sp.unregisterOnSharedPreferenceChangeListener(lister);
		}
	}

	/**
	 * Every launch from this activity or its subclasses runs without a transition animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Removes every queued or shown Crouton before the activity ends, then turns off the exit
	 * animation.
	 */
	@Override
	public void finish() {
		Crouton.cancelAllCroutons();
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly. It ignores
	 * the file and key it is given and re-reads all three stores, repeating the count from resume.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener lister = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			HashMap<String, ReleaseQuestionEntity> map = (HashMap<String, ReleaseQuestionEntity>) Handler_SharedPreferences.readObject(Constant.Upload.getQuestionData());
			HashMap<String, ReleasePaperEntity> paper = (HashMap<String, ReleasePaperEntity>) Handler_SharedPreferences.readObject(Constant.Upload.getPaperData());
			HashMap<String, ReleaseCompanyEntity> company = (HashMap<String, ReleaseCompanyEntity>) Handler_SharedPreferences.readObject(Constant.Upload.getCompanyData());
			int size = map.size()+paper.size()+company.size();
			if (size == 0) {
				viewCommon.uploading.setVisibility(View.GONE);
			} else {
				viewCommon.uploading.setVisibility(View.VISIBLE);
				viewCommon.number.setText(size+"");
				AnimationDrawable animationDrawable = (AnimationDrawable) viewCommon.loadingImage.getBackground();
				animationDrawable.start();
			}
		}
	};

	/**
	 * Click target for the annotated title-bar views. The back button first closes a showing
	 * overlay, and only a later press finishes the activity. The badge and its number both open
	 * the upload list. right_text and top_title are also bound here but have no case, so their
	 * clicks do nothing in this method.
	 */
	public void commonClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.left_bt:
			if (toast != null && toast.isShowing()) {
				toast.hide();
				toast = null;
			} else {
				finish();
			}
			break;
		case R.id.uploading:
			intent = new Intent(this, UploadListActivity.class);
			startActivity(intent);
			break;
		case R.id.number:
			intent = new Intent(this, UploadListActivity.class);
			startActivity(intent);
			break;
		}
	}

	protected void setTopTitle(int id) {
		viewCommon.top_title.setText(id);
	}

	protected void setTopTitle(CharSequence id) {
		viewCommon.top_title.setText(id);
	}

	protected void hideLeft() {
		viewCommon.left_bt.setVisibility(View.GONE);
	}

	protected void hideRight() {
		viewCommon.right_bt.setVisibility(View.GONE);
	}

	protected void showRight() {
		viewCommon.right_bt.setVisibility(View.VISIBLE);
	}

	protected void showRightText(int id) {
		viewCommon.right_text.setText(id);
		viewCommon.right_text.setVisibility(View.VISIBLE);
	}

	protected void showRightText(String id) {
		viewCommon.right_text.setText(id);
		viewCommon.right_text.setVisibility(View.VISIBLE);
	}

	protected void hideRightText() {
		viewCommon.right_text.setVisibility(View.GONE);
	}

	protected void showRightText() {
		viewCommon.right_text.setVisibility(View.VISIBLE);
	}

	protected void setLeft(int id) {
		viewCommon.left_bt.setImageResource(id);
	}

	protected void setRight(int id) {
		viewCommon.right_bt.setImageResource(id);
	}

	protected void hideUpload() {
		viewCommon.uploading.setVisibility(View.GONE);
	}

	/**
	 * Swaps the title text for the search bar.
	 */
	protected void showSearch() {
		viewCommon.top_title.setVisibility(View.GONE);
		viewCommon.search.setVisibility(View.VISIBLE);
	}

	/**
	 * With no network it shows an alert and sends nothing, so neither resultOK nor resultErr runs.
	 * Without files it sends a plain request with a 30 s timeout. With files it sends a multipart
	 * form with a 60 s timeout. Passing this lets the framework deliver the reply to the injected
	 * resultOK or resultErr.
	 */
	protected void getData(String url, LinkedHashMap<String, String> map,
			HashMap<String, File> files, InternetConfig config) {
		if (!Util.isNetworkConnected()) {
			hideToast();
			showAuthToast("网络错误，请检查您的网络......");
		} else {
			if (files == null || files.size() == 0) {
				config.setTimeout(30000);
				FastHttpHander.ajax(url, map, config, this);
			} else {
				// Adds up the file sizes in megabytes; for example a 2,097,152-byte file adds 2.0.
				float size = 0.0f;
				for (File file : files.values()) {
					size += file.length() * 1.0f / 1024.0f / 1024.0f;
				}
				config.setTimeout(60000);
				FastHttpHander.ajaxForm(url, map, files, config, this);
			}

		}
	}

	/**
	 * Sends no files, so the request always takes the 30 s plain path.
	 */
	protected void getData(String url, LinkedHashMap<String, String> map,
			InternetConfig config) {
		config.setTimeout(30000);
		getData(url, map, null, config);
	}

	/**
	 * Runs for every HTTP success. Key 48 marks a report sent by tip and only shows a success
	 * alert. Any other reply is checked by result(): empty text or a failed check goes to err, and
	 * valid JSON goes to both ok overloads in order.
	 */
	@InjectHttpOk
	private void resultOK(ResponseEntity r) {
		// Attachment state is cleared before the reply is looked at, so any finished request drops
		// the pending images, a report included.
		App.app.getDrr().clear();
		App.app.getSmallFiles().clear();
		imagesList.clear();

		hideToast();
		if (r.getKey() == 48) {
			showAuthToast("举报成功");
		} else {
			String content = r.getContentAsString();
			// result() shows its own alerts and may log the user out, so err runs after those side
			// effects.
			if (content == null || content.trim().length() <= 0 || !result(content)) {
				err(r);
			} else {
				HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection(content);
				ok(map, r.getKey());
				ok(map, r, r.getKey());
			}
		}
	}

	/**
	 * Hook for subclasses. Both ok overloads are called for each valid reply, so a subclass
	 * normally overrides only one.
	 */
	protected void ok(HashMap<String, Object> content, int key) {

	}

	protected void ok(HashMap<String, Object> content, ResponseEntity response, int key) {

	}

	/**
	 * Hook for subclasses, called for transport errors and for replies that are empty or fail
	 * result().
	 */
	protected void err(ResponseEntity r) {

	}

	/**
	 * Transport failure: closes the loading overlay, shows a network-error alert, then gives the
	 * subclass the response.
	 */
	@InjectHttpErr
	private void resultErr(ResponseEntity r) {
		hideToast();
		showAuthToast("网络错误");
		err(r);
	}


	/**
	 * Returns true only when the JSON parses and "status" is not 0. With status 0 it shows "msg",
	 * or for a "data.code" a code-specific alert followed by logout. Any exception, such as bad
	 * JSON or a missing status, gives false without an alert. Example:
	 * {"status":0,"msg":"m","data":{"code":4}} shows the user-does-not-exist alert, runs
	 * clearStatus and returns false.
	 */
	protected boolean result(String result) {
		boolean b = false;
		if (result == null || result.trim().length() == 0) {
		} else {
			try {
				HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json
						.JsonToCollection(result);
				// A missing "status" throws NullPointerException here; the catch below turns that
				// into false.
				int ifLogin = Integer.valueOf(map.get("status").toString());
				if (ifLogin == 0) {
					// 返回错误信息
					String msg = map.get("msg").toString();
					if (map.containsKey("data")) {
						HashMap<String, Object> data = (HashMap<String, Object>) map.get("data");
						if (data.containsKey("code")) {
							int code = Integer.valueOf(data.get("code").toString());
							switch (code) {
							case 0:
								showAuthToast("请重新登陆");
								break;
							case 1:
								showAuthToast("请使用移动设备登录");
								break;
							case 2:
								showAuthToast("请重新登陆");
								break;
							case 3:
								showAuthToast("请重新登陆");
								break;
							case 4:
								showAuthToast("该用户不存在");
								break;
							default:
								break;
							}
							// Runs for any code, including codes with no case that show no alert.
							clearStatus();
						} else {
							showAuthToast(msg);
						}
					} else {
						showAuthToast(msg);
					}
				} else {
					b = true;
				}
			} catch (Exception ex) {
			}
		}
		return b;
	}

	/**
	 * Logs out: stops push, clears the setting (which also turns off upload tracking in resume and
	 * pause), resets app state, opens the login screen and closes this one.
	 */
	public void clearStatus() {
		PushManager.getInstance().turnOffPush(activity);
		PushManager.getInstance().stopService(activity);
		App.app.setSetting(null);
		App.app.clear();
		startActivity(new Intent(activity, LoginActivity.class));
		activity.finish();
	}

	/**
	 * Plays the rote animation once on the given view; the listener callbacks are empty.
	 */
	public void anima(View icon) {

		Animation rotateAnimation = AnimationUtils.loadAnimation(this,R.anim.rote);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		icon.startAnimation(rotateAnimation);
	}

	/**
	 * Hides the tracked overlay and resets the field; cancelAllCroutons then also removes alerts
	 * from showAuthToast even when no overlay was tracked.
	 */
	public void hideToast() {
		if (toast != null && toast.isShowing()) {
			Crouton.hide(toast);
			toast.cancel();
			toast = null;
		}
		Crouton.cancelAllCroutons();
	}

	/**
	 * The one overlay this class tracks; null means none. Paths that hide it also reset it, so
	 * later isShowing checks never see a removed overlay.
	 */
	private Crouton toast;

	/**
	 * Replaces any current overlay with a looping loading view that shows message, placed inside
	 * ll_center until something hides it.
	 */
	public void showToast(String message) {
		if (toast != null && toast.isShowing()) {
			toast.hide();
		}
		Crouton.cancelAllCroutons();
		View v = LayoutInflater.from(this).inflate(R.layout.progress_loading_view, null);

		TextView progress_title = (TextView) v.findViewById(R.id.progress_title);
		ImageView image = (ImageView) v.findViewById(R.id.loading_view);
		Handler_Ui.startAnim(image, R.drawable.loading_ju);
		progress_title.setGravity(Gravity.CENTER);
		progress_title.setText(message);

		toast = Crouton.make(this, v, R.id.ll_center, CONFIGURATION_INFINITE);
		toast.show();
	}

	/**
	 * Works as a toggle: if an overlay is showing, the call only closes it and v is not shown.
	 * Otherwise v becomes the tracked overlay, callback receives its display and removal events,
	 * and a back_contain child, if present, closes it on tap.
	 */
	public void showDialog(View v, LifecycleCallback callback){
		if (toast != null && toast.isShowing()) {
			toast.hide();
			toast.cancel();
			toast = null;
		} else {
			View back_view = v.findViewById(R.id.back_contain);
			if (back_view != null) {
				back_view.setOnClickListener(l);
			}
			if (back_view != null) {
				back_view.setOnClickListener(l);
			}
			toast = Crouton.make(this, v, R.id.ll_center, CONFIGURATION_INFINITE);
			toast.setLifecycleCallback(callback);
			toast.show();
		}
	}


	/**
	 * Shared close action for back_contain views: hides and cancels the tracked overlay, then
	 * removes any other Croutons.
	 */
	View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (toast != null && toast.isShowing()) {
				toast.hide();
				toast.cancel();
				toast = null;
			}
			Crouton.cancelAllCroutons();
		}
	};


	/**
	 * Wraps v in the top_dialog2 frame inside a new bottom sheet, and a tap on the frame closes
	 * it. v must have no parent yet, since addView throws IllegalStateException for a view that
	 * already has one.
	 */
	public void showDialog(View v){
		if (bottomPhotoDialog != null && bottomPhotoDialog.isShowing()) {
			bottomPhotoDialog.dismiss();
		}
		View vip_vip = null;
		vip_vip = LayoutInflater.from(activity).inflate(R.layout.top_dialog2, null);
		LinearLayout contain = (LinearLayout) vip_vip.findViewById(R.id.contain);
		contain.addView(v);
		vip_vip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bottomPhotoDialog != null && bottomPhotoDialog.isShowing()) {
					bottomPhotoDialog.dismiss();
				}
			}
		});
		bottomPhotoDialog = new BottomPhotoDialog(activity,vip_vip);
		bottomPhotoDialog.show();
	}

	/**
	 * Each alert first removes every Crouton, so a new alert replaces whatever was shown, the
	 * loading overlay included.
	 */
	public void showAuthToast(String message) {
		Crouton.cancelAllCroutons();
		Crouton c = Crouton.makeText(this, message, Style.ALERT, R.id.ll_center);
		c.show();
	}

	public void showAuthToast(int message) {
		Crouton.cancelAllCroutons();
		Crouton c = Crouton.makeText(this, message, Style.ALERT, R.id.ll_center);
		c.show();
	}

	/**
	 * The first back press closes a showing overlay; only when none is showing does back reach the
	 * default handling.
	 */
	@Override
	public void onBackPressed() {
		if (toast != null && toast.isShowing()) {
			toast.hide();
			toast = null;
			Crouton.cancelAllCroutons();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Same overlay dismissal as the back key, for subclasses that must close it without leaving
	 * the screen.
	 */
	protected void judge() {
		if (toast != null && toast.isShowing()) {
			toast.hide();
			toast = null;
			Crouton.cancelAllCroutons();
		}
	}

	/**
	 * Removes Croutons before the activity is destroyed so none stays attached to its views.
	 */
	@Override
	protected void onDestroy() {
		Crouton.cancelAllCroutons();
		if (toast != null && toast.isShowing()) {
			toast.hide();
			toast = null;
		}
		super.onDestroy();
	}

	//职位种类
	private ArrayList<HashMap<String, Object>> jobs;
	/**
	 * Set by whatever builds the filter dialog; clickListener skips the status buttons while it is
	 * null.
	 */
	private ViewHolder holder;
	/**
	 * Filter dialog views. On all, closed and progress the tag works as a selection flag: 1 when
	 * picked, 0 otherwise.
	 */
	public class ViewHolder {
		public Button select_cancle;
		public Button select_confirm;
		public GridView job_type;
		public TextView all;
		public TextView closed;
		public TextView progress;
	}
	private SelectTypeAdapter jobAdapter;
	private View dialog;
	/**
	 * Confirm copies the selected job id into job and the picked status button into status, then
	 * hides the overlay. Once it is gone, isShowDialog resets and onRefersh runs. Any other button
	 * works like a radio group: all three return to the default background with tag 0, then the
	 * clicked one gets tag 1 and the pressed color. jobs must be set and the tags non-null before
	 * this runs.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.select_confirm) {
				// Takes the first entry marked selected; if none is marked, job keeps its previous
				// value.
				for (HashMap<String, Object> map : jobs) {
					if (Boolean.valueOf(map.get("select").toString())) {
						job = map.get("id").toString();
						break;
					}
				}
				// If several tags were 1, the last check wins, so progress beats closed, which
				// beats all.
				if (holder != null) {
					if (Integer.valueOf(holder.all.getTag().toString()) == 1) {
						status = -1;
					}
					if (Integer.valueOf(holder.closed.getTag().toString()) == 1) {
						status = 1;
					}
					if (Integer.valueOf(holder.progress.getTag().toString()) == 1) {
						status = 0;
					}
				}
				// onRemoved fires only when an overlay is actually showing; otherwise the callback
				// never runs and onRefersh is not called.
				hideToast(new LifecycleCallback() {

					@Override
					public void onRemoved() {
						isShowDialog = false;
						onRefersh();
					}

					@Override
					public void onDisplayed() {
					}
				});
			} else {
				if (holder != null) {
					holder.all.setBackgroundResource(R.drawable.blue_bt);
					holder.closed.setBackgroundResource(R.drawable.blue_bt);
					holder.progress.setBackgroundResource(R.drawable.blue_bt);
					holder.all.setTag(0);
					holder.closed.setTag(0);
					holder.progress.setTag(0);
					switch (v.getId()) {
					case R.id.closed:
						holder.closed.setTag(1);
						holder.closed.setBackgroundColor(getResources().getColor(R.color.bt_blue_press));
						break;
					case R.id.all:
						holder.all.setTag(1);
						holder.all.setBackgroundColor(getResources().getColor(R.color.bt_blue_press));
						break;
					case R.id.progress:
						holder.progress.setTag(1);
						holder.progress.setBackgroundColor(getResources().getColor(R.color.bt_blue_press));
						break;
					}
				}
			}
		}
	};

	/**
	 * Public close action subclasses can attach to their own cancel buttons; it behaves like the
	 * shared listener l.
	 */
	public View.OnClickListener cancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (toast != null && toast.isShowing()) {
				toast.hide();
				toast.cancel();
				toast = null;
			}
			Crouton.cancelAllCroutons();
		}
	};

	/**
	 * Single choice in the job grid: each entry whose id equals the clicked entry's id is marked
	 * selected and every other entry is cleared, then the grid redraws.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.job_type:
				for (HashMap<String, Object> map : jobs) {
					if (map.get("id").toString().equals(jobs.get(position).get("id").toString())) {
						map.put("select", true);
					} else {
						map.put("select", false);
					}
				}
				jobAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	// 积分菜单：消费记录和积分任务
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (reportDialog == null) {
				View bottom = LayoutInflater.from(activity).inflate(R.layout.bottom_dialog_point, null);
				bottom.findViewById(R.id.point_consume).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reportDialog.dismiss();
						startActivity(new Intent(activity, MyPointConsumeRecordActivity.class));
					}
				});
				if (App.app.getSetting().getNewTask().equals("1")) {
					bottom.findViewById(R.id.new_task).setVisibility(View.VISIBLE);
				}
				bottom.findViewById(R.id.point_task).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reportDialog.dismiss();
						startActivity(new Intent(activity, UserTaskActivity.class));
					}
				});
				bottom.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reportDialog.dismiss();
					}
				});
				reportDialog = new BottomPhotoDialog(activity, bottom);
			}
			reportDialog.show();
		}
	};

	/**
	 * Hook run after the filter overlay closes on confirm, once job and status are updated.
	 */
	public void onRefersh() {
	}

	/**
	 * Same as the four-argument form with a null value.
	 */
	public void showList(AdapterView.OnItemClickListener listener, String[] list, String key) {
		showList(listener, list, key, null);
	}

	/**
	 * Turns each string into a one-entry map under key; for example {"A","B"} with key "name"
	 * gives [{name=A},{name=B}].
	 */
	public void showList(AdapterView.OnItemClickListener listener, String[] list, String key, String value) {
		ArrayList<HashMap<String, Object>> info = new ArrayList<HashMap<String, Object>>();
		for (String item : list) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(key, item);
			info.add(map);
		}
		showList(listener, info, key, value);
	}

	/**
	 * Closes any open sheet, then lists the entries in a new one. For key "patterName" it also
	 * shows a header with the user's gold and points: the VIP entry appears only when getIsVip()
	 * is "0" and opens the VIP screen, and the gold entry opens recharge. The list is tagged with
	 * key so a shared item listener can tell which list fired.
	 */
	public void showList(AdapterView.OnItemClickListener listener, ArrayList<HashMap<String, Object>> list, String key, String value) {
		if (bottomPhotoDialog != null && bottomPhotoDialog.isShowing()) {
			bottomPhotoDialog.dismiss();
		}
		View vip_vip = LayoutInflater.from(activity).inflate(R.layout.top_dialog, null);
		View top_label = vip_vip.findViewById(R.id.top_label);
		View vip_label = vip_vip.findViewById(R.id.vip_label);
		View gold_label = vip_vip.findViewById(R.id.gold_label);
		if (key.equals("patterName")) {
			top_label.setVisibility(View.VISIBLE);
			gold_label.setVisibility(View.VISIBLE);
			if (App.app.getSetting().getIsVip().equals("0")) {
				vip_label.setVisibility(View.VISIBLE);
			}
			TextView gold = (TextView) vip_vip.findViewById(R.id.gold);
			TextView point = (TextView) vip_vip.findViewById(R.id.point);
			gold.setText(App.app.getSetting().getUserGold());
			point.setText(App.app.getSetting().getUserPoint());

			vip_label.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, TakeVipActivity.class);
					startActivity(intent);
				}
			});

			gold_label.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, UserRechargeActivity.class);
					startActivity(intent);
				}
			});
		}
		vip_vip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bottomPhotoDialog != null && bottomPhotoDialog.isShowing()) {
					bottomPhotoDialog.dismiss();
				}
			}
		});
		ListView lv_job_list = (ListView) vip_vip.findViewById(R.id.top_list);
		lv_job_list.setTag(key);
		adapter = new DialogListAdapter(this, list);
		lv_job_list.setAdapter(adapter);
		if (listener != null) {
			lv_job_list.setOnItemClickListener(listener);
		}
		bottomPhotoDialog = new BottomPhotoDialog(activity,vip_vip);
		bottomPhotoDialog.show();
	}

	/**
	 * Closes the tracked sheet if it is showing; the reference is kept.
	 */
	public void hideDialog() {
		if (bottomPhotoDialog != null && bottomPhotoDialog.isShowing()) {
			bottomPhotoDialog.dismiss();
		}
	}


	/**
	 * Lists the job entries from the settings without a tag on the list.
	 */
	public void showJob(AdapterView.OnItemClickListener listener) {
		if (bottomPhotoDialog != null && bottomPhotoDialog.isShowing()) {
			bottomPhotoDialog.dismiss();
		}
		View vip_vip = LayoutInflater.from(activity).inflate(R.layout.top_dialog, null);
		vip_vip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bottomPhotoDialog != null && bottomPhotoDialog.isShowing()) {
					bottomPhotoDialog.dismiss();
				}
			}
		});
		ListView lv_job_list = (ListView) vip_vip.findViewById(R.id.top_list);
		adapter = new DialogListAdapter(this, App.app.getSetting().getJob());
		lv_job_list.setAdapter(adapter);
		if (listener != null) {
			lv_job_list.setOnItemClickListener(listener);
		}
		bottomPhotoDialog = new BottomPhotoDialog(activity,vip_vip);
		bottomPhotoDialog.show();
	}

	/**
	 * Same job list as showJob, but tagged "job" for the item listener.
	 */
	public void showQuan(AdapterView.OnItemClickListener listener) {
		if (bottomPhotoDialog != null && bottomPhotoDialog.isShowing()) {
			bottomPhotoDialog.dismiss();
		}
		View vip_vip = LayoutInflater.from(activity).inflate(R.layout.top_dialog, null);
		vip_vip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bottomPhotoDialog != null && bottomPhotoDialog.isShowing()) {
					bottomPhotoDialog.dismiss();
				}
			}
		});
		ListView lv_job_list = (ListView) vip_vip.findViewById(R.id.top_list);
		lv_job_list.setTag("job");
		adapter = new DialogListAdapter(this, App.app.getSetting().getJob());
		lv_job_list.setAdapter(adapter);
		if (listener != null) {
			lv_job_list.setOnItemClickListener(listener);
		}
		bottomPhotoDialog = new BottomPhotoDialog(activity,vip_vip);
		bottomPhotoDialog.show();
	}

	/**
	 * Same job list and "job" tag as showQuan.
	 */
	public void showInviteJob(AdapterView.OnItemClickListener listener) {
		if (bottomPhotoDialog != null && bottomPhotoDialog.isShowing()) {
			bottomPhotoDialog.dismiss();
		}
		View vip_vip = LayoutInflater.from(activity).inflate(R.layout.top_dialog, null);
		vip_vip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bottomPhotoDialog != null && bottomPhotoDialog.isShowing()) {
					bottomPhotoDialog.dismiss();
				}
			}
		});
		ListView lv_job_list = (ListView) vip_vip.findViewById(R.id.top_list);
		lv_job_list.setTag("job");
		adapter = new DialogListAdapter(this, App.app.getSetting().getJob());
		lv_job_list.setAdapter(adapter);
		if (listener != null) {
			lv_job_list.setOnItemClickListener(listener);
		}
		bottomPhotoDialog = new BottomPhotoDialog(activity,vip_vip);
		bottomPhotoDialog.show();
	}

	/**
	 * Lists the job-level entries from the settings without a tag.
	 */
	public void showJobLevel(AdapterView.OnItemClickListener listener) {
		if (bottomPhotoDialog != null && bottomPhotoDialog.isShowing()) {
			bottomPhotoDialog.dismiss();
		}
		View vip_vip = LayoutInflater.from(activity).inflate(R.layout.top_dialog, null);
		vip_vip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bottomPhotoDialog != null && bottomPhotoDialog.isShowing()) {
					bottomPhotoDialog.dismiss();
				}
			}
		});
		ListView lv_job_list = (ListView) vip_vip.findViewById(R.id.top_list);
		adapter = new DialogListAdapter(this, App.app.getSetting().getJobLevel());
		lv_job_list.setAdapter(adapter);
		if (listener != null) {
			lv_job_list.setOnItemClickListener(listener);
		}
		bottomPhotoDialog = new BottomPhotoDialog(activity,vip_vip);
		bottomPhotoDialog.show();
	}

	/**
	 * Returns the path of a compressed JPEG copy. Paths ending in "gif" or "GIF" come back
	 * unchanged, and other spellings of that suffix are processed. Other images first go through
	 * scaleImage, then are decoded with a sample size aimed at the screen size with width capped
	 * at 720, and are written at JPEG quality 100 into the external cache.
	 */
	public String zipBitMap(String path) {
		String ret = path;
		if (!path.endsWith("gif") && !path.endsWith("GIF")) {
			path = scaleImage(path);
			// The timestamp in the name means each call writes a new file, even for the same
			// source.
			File drr = new File(ImageCache.getExternalCacheDir(CommonActivity.this).getPath() + "/" +
					MD5.Md5(path) + System.currentTimeMillis() + ".jpg");
			FileOutputStream out;
			try {
				BitmapFactory.Options opts = null;
				opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				int width = Handler_System.getDisplayMetrics().get("width");
				// For example a 1080-pixel-wide screen targets 720, while a 480-pixel screen keeps
				// 480.
				if (width > 720) {
					width = 720;
				}
				opts.inSampleSize = BitmapCache.calculateInSampleSize(opts, width, Handler_System.getDisplayMetrics().get("height"));
				opts.inJustDecodeBounds = false;
				Bitmap image = BitmapFactory.decodeFile(path, opts);
				out = new FileOutputStream(drr);
				image.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				image.recycle();
			} catch (IOException e) {
			}
			ret = drr.getPath();
		}
		return ret;
	}

	/**
	 * Returns a sampled copy in the external cache for an existing file, or the path unchanged
	 * when the file does not exist. The copy keeps the source's file name, so a later source with
	 * the same name replaces the earlier copy.
	 */
	public String scaleImage(String path) {
		File file = new File(path);
		if (file.exists()) {
			File drr = new File(ImageCache.getExternalCacheDir(CommonActivity.this).getPath() + "/" +
					file.getName());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// The limits are 720 for the smaller side and 720 × 960 = 691,200 pixels in total.
			options.inSampleSize = BitmapCache.computeSampleSize(options, 720, 720 * 960);
			options.inJustDecodeBounds = false;
			Bitmap image = BitmapFactory.decodeFile(path, options);
			BitmapCache.compressBmpToFile(image, drr);
			image.recycle();
			return drr.getPath();
		}
		return path;
	}

	/**
	 * @param images  原始图片地址集合
	 * @return  压缩图片的集合
	 */
	public HashMap<String, File> getFiles(ArrayList<String> images) {
		// Keys are the MD5 of each original path, the same value the text tokens use; missing
		// files are skipped, and a repeated path keeps only the last compressed copy.
		HashMap<String, File> files = new HashMap<String, File>();
		for (String path : images) {
			File file = new File(path);
			if (file.exists()) {
				files.put(MD5.Md5(path), new File(zipBitMap(path)));
			}
		}
		return files;
	}

	// 点击图片时打开大图浏览
	View.OnClickListener bigPhoto = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = urls.indexOf(v.getTag().toString());
			if (position != -1) {
				String[] images = new String[urls.size()];
				imageBrowerDialog(position, urls.toArray(images));
			}
		}
	};

	/**
	 * Hands the whole list and start index to the image pager; the new-task flag starts it in its
	 * own task.
	 */
	private void imageBrowerDialog(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerDialog.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}


	/**
	 * Shares an invite for the app. It copies icon.png into the cache when missing and attaches it
	 * only if it exists after that. Links carry the signed-in user's id, so a setting must be
	 * present. On the Weibo platform the text is replaced with one that ends in the link.
	 */
	protected void showAppShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("有了我，程序猿有工作。有了我，程序猿不寂寞");
		oks.setTitleUrl("http://www.app.example");
		oks.setText("用面吧，面试无忧，程序猿专用面试神器~~");
		File share_file = new File(ImageCache.getExternalCacheDir(App.app).getPath() + "/icon.png");
		if(!share_file.exists()){
			Util.copyFileOrDir("icon.png");
		}
		if(share_file.exists()){
			oks.setImagePath(ImageCache.getExternalCacheDir(App.app).getPath() + "/icon.png");
		}
		oks.setUrl("http://www.app.example?id="+App.app.getSetting().getId());
		oks.setComment("现在不加入，更待何时！！！");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.app.example?id="+App.app.getSetting().getId());
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if (SinaWeibo.NAME.equals(platform.getName())) {
					paramsToShare.setText("用面吧，面试无忧，程序猿专用面试神器~~点击查看详情http://www.app.example?id="+App.app.getSetting().getId());
				}
			}
		});
		// ShareCallBack receives handler, whose cases 0, 1 and 2 show cancel, success and failure
		// toasts.
		oks.setCallback(new ShareCallBack(4,handler,"-1"));
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Shares fixed text with an image read from a fixed path on external storage.
	 */
	protected void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://www.app.example");
		oks.setText("我是分享文本"+"http://www.app.example");
		oks.setImagePath("/sdcard/icon.png");
		oks.setUrl("http://www.app.example");
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.app.example");
		oks.setCallback(new ShareCallBack(4,handler,"-1"));

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Renders the view into a bitmap, writes it to a new cache file at JPEG quality 70 named by
	 * the current time, and shares that file. The drawing cache is destroyed so the next capture
	 * starts fresh.
	 */
	public void share(View shareView, String content, String code, int type){
		Bitmap bitmap = Util.convertViewToBitmap3(shareView, type);
		File drr = new File(ImageCache.getExternalCacheDir(CommonActivity.this).getPath() + "/" +
				System.currentTimeMillis() + ".jpg");
		FileOutputStream out;
		try {
			out = new FileOutputStream(drr);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			out.flush();
			out.close();
			bitmap.recycle();
		} catch (IOException e) {
		}
		//先对缓存销毁，再次进入分享的时候在创建新的缓存
    	shareView.destroyDrawingCache();
		showShare(drr.getPath(), content, code,type);
	}

	/**
	 * Builds the share sheet for an item: every link ends in code, the image comes from path, and
	 * the title follows type. Type 3 also replaces all three links with the user's invite link,
	 * and types without a case get no title. For example type 1 with code "abc" uses links ending
	 * in "/m/abc".
	 */
	protected void showShare(String path, String content, String code, int type) {
		
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitleUrl("http://mb.app.example/m/"+code);
		oks.setUrl("http://mb.app.example/m/"+code);
		oks.setSiteUrl("http://mb.app.example/m/"+code);
		switch (type) {
		case 0:
			oks.setTitle("各位码神，帮帮忙，看看这道题怎么做？");
			break;
		case 1:
			oks.setTitle("程序猿绝对牛逼的面试题");
			break;
		case 3:
			oks.setTitle("程序猿寂寞了？都在这里呢");
			oks.setTitleUrl("http://www.app.example?id="+App.app.getSetting().getId());
			oks.setUrl("http://www.app.example?id="+App.app.getSetting().getId());
			oks.setSiteUrl("http://www.app.example?id="+App.app.getSetting().getId());
			break;
		case 5:
			oks.setTitle("新用户注册优惠大派送~~");
			break;

		}
		oks.setText(content);
		oks.setImagePath(path);
		oks.setComment("程序猿面试神器");
		oks.setSite(getString(R.string.app_name));

		oks.setCallback(new ShareCallBack(4,handler,"-1"));
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if (SinaWeibo.NAME.equals(platform.getName())) {
					// Only on the Weibo platform is the invite link appended to the shared text.
					paramsToShare.setText(paramsToShare.getText()+"  点击查看详情"+"http://www.app.example"+"?id="+App.app.getSetting().getId());
				}
			}
		});
		oks.show(this);
	}
	/**
	 * Receives ShareCallBack results on the main thread and shows a toast for cancel (0), success
	 * (1) or failure (2); other values are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:{
				//分享取消
				Toast.makeText(activity, "分享取消", Toast.LENGTH_LONG).show();
			}break;
			case 1:{
				//分享成功
				Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
			}break;
			case 2:{
				//分享失败
				Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
			}break;
			}
		}
	};

	/**
	 * Fields are matched to title-bar views by the injection framework; the annotated ones send
	 * their clicks to commonClick.
	 */
	public class ViewCommon {
		public RelativeLayout search;
		@InjectBinder(listeners = { OnClick.class }, method = "commonClick")
		public ImageView left_bt;
		public ImageView right_bt;
		@InjectBinder(listeners = { OnClick.class }, method = "commonClick")
		public TextView right_text;
		@InjectBinder(listeners = { OnClick.class }, method = "commonClick")
		public TextView top_title;

		@InjectBinder(listeners = { OnClick.class }, method = "commonClick")
		public RelativeLayout uploading;
		public ImageView loadingImage;
		public TextView number;

	}

	/**
	 * Ready-made callback that mirrors an overlay's visibility into isShowDialog; pass it to
	 * showDialog(View, LifecycleCallback).
	 */
	LifecycleCallback callback = new LifecycleCallback() {

		@Override
		public void onRemoved() {
			isShowDialog = false;
		}

		@Override
		public void onDisplayed() {
			isShowDialog = true;
		}
	};

	/**
	 * Replaces the overlay's callback before hiding it, so the given callback's onRemoved runs
	 * once the overlay is gone; if none is showing, the callback is never called.
	 */
	public void hideToast(LifecycleCallback callback) {
		if (toast != null && toast.isShowing()) {
			toast.setLifecycleCallback(callback);
			Crouton.hide(toast);
			toast = null;
		}
		Crouton.cancelAllCroutons();
	}

	/**
	 * Makes a pull-to-refresh header taller. The header's height and the lift of its top margin
	 * both grow by 100 × the height ratio, and the negated margin is written into the view's
	 * private mHeaderViewHeight so the pull distance matches. For example, with ratio 1.5 and a
	 * margin of -100, the margin becomes -250 and the field 250. Each call grows the header again,
	 * so call it once per view.
	 */
	public void resetHeaderTitle(View pullToRefreshView) {
		com.android.pc.ioc.view.PullToRefreshView view = (com.android.pc.ioc.view.PullToRefreshView) pullToRefreshView.getParent();
		RelativeLayout layout = (RelativeLayout) view.getChildAt(0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
		lp.height = (int) (lp.height + 100 * Handler_System.getHeightRoate());
		lp.topMargin = (int) (lp.topMargin - 100 * Handler_System.getHeightRoate());
		Field mHeaderViewHeight = KernelReflect.declaredField(
				PullToRefreshView.class, "mHeaderViewHeight");
		KernelReflect.set(view, mHeaderViewHeight, -lp.topMargin);
		layout.setLayoutParams(lp);
		// The title is the first child of the header's third child; it gets a top margin of 10 and
		// a bold font.
		LinearLayout child = (LinearLayout) layout.getChildAt(2);
		TextView title = (TextView) child.getChildAt(0);
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) title.getLayoutParams();
		lp2.topMargin = 10;
		title.setLayoutParams(lp2);
		title.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * Writes refreshTime plus a refreshed suffix into the second child of the header's third
	 * child.
	 */
	public void resetHeaderTitle(View pullToRefreshView, String refreshTime) {
		com.android.pc.ioc.view.PullToRefreshView view = (com.android.pc.ioc.view.PullToRefreshView) pullToRefreshView.getParent();
		RelativeLayout layout = (RelativeLayout) view.getChildAt(0);
		LinearLayout child = (LinearLayout) layout.getChildAt(2);
		TextView time = (TextView) child.getChildAt(1);
		time.setText(refreshTime + "刷新");
	}

	BottomPhotoDialog bottomJuBaoDialog;

	/**
	 * Hook run before the report sheet opens.
	 */
	protected void cancle() {

	}

	/**
	 * Opens the report sheet, built on the first call. The three reasons send tip types "0", "1"
	 * and "5" and then close the sheet; cancel and taps outside only close it.
	 */
	public void jubao(final String id, final String tipFrom) {
		cancle();
		if (bottomJuBaoDialog == null) {
			View bottom = LayoutInflater.from(activity).inflate(R.layout.bottom_dialog_jubao_bbs, null);
			bottom.findViewById(R.id.jubao_seqing).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tip(id+"", tipFrom, "0");
					bottomJuBaoDialog.dismiss();
				}
			});

			bottom.findViewById(R.id.jubao_fandong).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tip(id+"", tipFrom, "1");
					bottomJuBaoDialog.dismiss();
				}
			});

			bottom.findViewById(R.id.jubao_orther).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tip(id+"", tipFrom, "5");
					bottomJuBaoDialog.dismiss();
				}
			});

			bottom.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bottomJuBaoDialog.dismiss();
				}
			});

			bottom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bottomJuBaoDialog.dismiss();
				}
			});
			bottomJuBaoDialog = new BottomPhotoDialog(activity, bottom);
		}
		bottomJuBaoDialog.show();
	}

	/**
	 * Shows the loading overlay and posts the report. Key 48 tells resultOK to show the success
	 * alert instead of parsing the reply.
	 */
	protected void tip(String id,String tipFrom,String tipType){
		showToast("正在处理......");
		LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
		map.put("tipId", id);
		map.put("tipFrom", tipFrom);
		map.put("tipType", tipType);
		map.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(48);
		getData("https://mb.app.example/konwledge/phone/front/collect/tip", map, config);
	}

	/**
	 * Text before the latest edit, recorded by beforeChanged; the change handlers do nothing when
	 * the new text equals it or is blank.
	 */
	private String content ="";


	/**
	 * Keeps attachments in step with the text. Each 10-or-more-character token that matches an
	 * attached image's MD5 is ticked off, and other long tokens are removed from the text. Images
	 * whose token no longer appears are dropped from the app's small-file list, imagesList is
	 * rebuilt from that list, and the text is drawn again around the cursor. For example, with
	 * images A and B attached and B's token deleted, B stays in code_local and is removed.
	 */
	public void textChange(CharSequence s,final EditText quan_content) {

		if(s.toString().equals(content)||s.toString().trim().length()==0){

		}else{
			String contents = s.toString();
			HashMap<String,String> code_local = new HashMap<String,String>();
			HashMap<String,String> urls = new HashMap<String,String>();
			for (String path : imagesList) {
				code_local.put(MD5.Md5(path), path);
				urls.put(MD5.Md5(path), path);
			}
			// The lazy group stops at the first "=]", so "[=a=][=b=]" gives two tokens, a and b.
			Pattern p = Pattern.compile("\\[=(.*?)=\\]");
			Matcher m = p.matcher(contents);
			while (m.find()) {
				String item = m.group(1);
				if (item.length()>=10) {
					if (code_local.containsKey(item)) {
						code_local.remove(item);
					} else {
						contents = contents.replace("[=" + item + "=]", "");
					}
				}
			}

			Set<String> keys = new HashSet<String>();
			keys.addAll(code_local.values());
			int number = quan_content.getSelectionStart();
			imagesList.clear();
			App.app.getSmallFiles().removeAll(keys);
			imagesList.addAll(App.app.getSmallFiles());
			setEditTextImage(imagesList,number,contents,quan_content);
			Selection.setSelection(quan_content.getEditableText(), number);
		}
	}
	
	/**
	 * Version for replies whose text may begin with an "@[=...]" floor tag kept as the first item.
	 * If "@[=" appears after position 0, the text is cut to start there with an alert; for example
	 * "hi @[=5]" becomes "@[=5]". When status is 0 and canAnswer is false, non-blank text without
	 * the tag is cleared with an alert. The token work then matches textChange, with the tag kept
	 * aside.
	 */
	public void textChangeAnswer(CharSequence s,final EditText quan_content,HashMap<String, Bitmap> floor,boolean canAnswer,HashMap<String, Object> replay) {
		
		int num = quan_content.getText().toString().indexOf("@[=");
		if(num!=-1&&num!=0){
			quan_content.setText(quan_content.getText().toString().substring(num));
			showAuthToast("不能在第一个之前插入内容");
		}else{
			String contents = s.toString();
			if(!contents.startsWith("@[=")&&contents.trim().length()>0&&!canAnswer&&status==0){
				Handler_Ui.hideSoftKeyboard(quan_content);
				if(contents.trim().length()!=0){
					quan_content.setText("");
				}
				showAuthToast("您不在邀请范围之内，只能评论");
			}
			if(content.equals(s.toString())||s.toString().trim().length()==0){

			}else{
				
				String extra = "";
				if(contents.startsWith("@[=")){
					// The tag is split off before the token scan and added back for drawing; for
					// example "@[=12]abc" gives extra "@[=12" and contents "]abc".
					int index = contents.indexOf("]");
					if(index!=-1){
						extra = contents.substring(0,index);
						contents = contents.substring(index);
					}
					
				}
				HashMap<String,String> code_local = new HashMap<String,String>();
				HashMap<String,String> urls = new HashMap<String,String>();
				for (String path : imagesList) {
					code_local.put(MD5.Md5(path), path);
					urls.put(MD5.Md5(path), path);
				}
				Pattern p = Pattern.compile("\\[=(.*?)=\\]");
				Matcher m = p.matcher(contents);
				while (m.find()) {
					String item = m.group(1);
					if (item.length()>=10) {
						if (code_local.containsKey(item)) {
							code_local.remove(item);
						} else {
							contents = contents.replace("[=" + item + "=]", "");
						}
					}
				}

				Set<String> keys = new HashSet<String>();
				keys.addAll(code_local.values());
				int number = quan_content.getSelectionStart();
				imagesList.clear();
				App.app.getSmallFiles().removeAll(keys);
				imagesList.addAll(App.app.getSmallFiles());
				setEditTextImageAnswer(imagesList,number,extra+contents,quan_content,floor);
				Selection.setSelection(quan_content.getEditableText(), number);
			}
		}
	}

	/**
	 * Call from beforeTextChanged so the change handlers can tell a real edit from a repeat of the
	 * same text.
	 */
	protected void beforeChanged(CharSequence s) {
		content = s.toString();
	}

	/**
	 * Same insertion and drawing as setEditTextImage. In addition, text starting with "@[=" gets
	 * its "@[=X]" tag drawn from floor's bitmap over its first key.length() characters, so floor
	 * must hold a bitmap for that exact key.
	 */
	private void setEditTextImageAnswer(ArrayList<String> imagesList,int number,String content,final EditText quan_content,HashMap<String, Bitmap> floor) {
		if (content == null) {
			content = quan_content.getText().toString();
		}

		if (number > content.length()) {
			number = content.length();
		}
		String pre = content.substring(0, number);
		String end = content.substring(number, content.length());
		for (String item : imagesList) {
			if (!content.contains(MD5.Md5(item))) {
				pre += "[=" + MD5.Md5(item) + "=]";
			}
		}
		content = pre + end;
		quan_content.setText(content);
		SpannableString spannable = new SpannableString(quan_content
				.getText().toString());
		String contents = quan_content.getText().toString();
		if(contents.startsWith("@[=")){
			Pattern p = Pattern.compile("@\\[=(.*?)\\]");
			Matcher m = p.matcher(contents);
			String key = "@[=";
			if (m.find()) {
				String item = m.group(1);
				key+=item+"]";
			}
			Drawable d = new BitmapDrawable(floor.get(key));
			// 设置图片边框
			d.setBounds(0, 0, floor.get(key).getWidth(),
					floor.get(key).getHeight());
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
			// 设置图片起始位置
			spannable.setSpan(span, 0, key.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		CharSequence text = quan_content.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		for (int i = 0; i < imagesList.size(); i++) {
			content = quan_content.getText().toString();
			String faceName = MD5.Md5(imagesList.get(i));
			if (content.contains(faceName)) {
				int num = content.split(faceName).length;
				int index = 0;
				for (int j = 0; j < num; j++) {
					int firstIndex = content.indexOf("[=" + faceName + "=]", index);

					int endIndex = firstIndex + ("[=" + faceName + "=]").length();
					if (firstIndex == -1) {
						break;
					}
					index = endIndex;
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagesList.get(i),options);
					options.inSampleSize = BitmapCache.calculateInSampleSize(options, 400, 400);
					options.inJustDecodeBounds = false;
					Bitmap image = BitmapFactory.decodeFile(imagesList.get(i),options);
					Drawable d = new BitmapDrawable(image);
					// 设置图片边框
					d.setBounds(0, 0, image.getWidth(),
							image.getHeight());
					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
					// 设置图片起始位置
					spannable.setSpan(span, firstIndex, endIndex,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
		}
		quan_content.setText(spannable);
		quan_content.requestFocus();
		quan_content.findFocus();
		Selection.setSelection(quan_content.getEditableText(), quan_content.getText().length());
	}

	/**
	 * Puts a token for each image not yet in the text at the cursor, which is clamped to the text
	 * length. For example "abcdef" at cursor 3 with new image M becomes "abc[=M=]def". Every token
	 * occurrence is then drawn as that image, decoded for a target of about 400 × 400, and focus
	 * and cursor move to the end.
	 */
	private void setEditTextImage(ArrayList<String> imagesList,int number,String content,final EditText quan_content) {
		if (content == null) {
			content = quan_content.getText().toString();
		}

		if (number > content.length()) {
			number = content.length();
		}
		String pre = content.substring(0, number);
		String end = content.substring(number, content.length());
		for (String item : imagesList) {
			if (!content.contains(MD5.Md5(item))) {
				pre += "[=" + MD5.Md5(item) + "=]";
			}
		}
		content = pre + end;
		quan_content.setText(content);
		SpannableString spannable = new SpannableString(quan_content
				.getText().toString());
		CharSequence text = quan_content.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		for (int i = 0; i < imagesList.size(); i++) {
			content = quan_content.getText().toString();
			String faceName = MD5.Md5(imagesList.get(i));
			if (content.contains(faceName)) {
				// The split count caps the loop and indexOf ends it early; for example "x[=M=]"
				// split on M gives two parts for one occurrence, and the second pass stops at -1.
				int num = content.split(faceName).length;
				int index = 0;
				for (int j = 0; j < num; j++) {
					int firstIndex = content.indexOf("[=" + faceName + "=]", index);

					int endIndex = firstIndex + ("[=" + faceName + "=]").length();
					if (firstIndex == -1) {
						break;
					}
					index = endIndex;
					// The image is decoded again for each occurrence, so a token repeated three
					// times decodes its file three times.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagesList.get(i),options);
					options.inSampleSize = BitmapCache.calculateInSampleSize(options, 400, 400);
					options.inJustDecodeBounds = false;
					Bitmap image = BitmapFactory.decodeFile(imagesList.get(i),options);
					Drawable d = new BitmapDrawable(image);
					// 设置图片边框
					d.setBounds(0, 0, image.getWidth(),
							image.getHeight());
					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
					// 设置图片起始位置
					spannable.setSpan(span, firstIndex, endIndex,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
		}
		quan_content.setText(spannable);
		quan_content.requestFocus();
		quan_content.findFocus();
		Selection.setSelection(quan_content.getEditableText(), quan_content.getText().length());
	}

	/**
	 * Applies a picker result. The "images" extra replaces imagesList, and tokens for images no
	 * longer picked are removed from the text. An empty pick removes every token made of word
	 * characters, which covers hex MD5 strings. data must carry the extra when the result is OK,
	 * and requestCode is not looked at.
	 */
	public void activityResult(int requestCode,int resultCode,Intent data,EditText quan_content){
		if (resultCode == RESULT_OK) {
			int number = quan_content.getSelectionStart();
			ArrayList<String> images = data.getStringArrayListExtra("images");
			imagesList.clear();
			imagesList.addAll(images);
			String con = "";
			if (imagesList.size() != 0) {
				con = quan_content.getText().toString();
				Set<String> code_local = new HashSet<String>();
				for (String path : imagesList) {
					code_local.add(MD5.Md5(path));
				}
				Pattern p = Pattern.compile("\\[=(.*?)\\=]");
				Matcher m = p.matcher(con);
				while (m.find()) {
					String item = m.group(1);
					if (!code_local.contains(item)) {
						con = con.replace("[=" + item + "=]", "");
					}
				}
			} else {
				String eg = "\\[=\\w+\\=]";
				con = quan_content.getText().toString().replaceAll(eg, "");
			}
			setEditTextImage(imagesList,number,con,quan_content);
		}
	}
	
	/**
	 * Same as activityResult, but it draws with the floor-tag version; images and imagesList hold
	 * the same paths at that point.
	 */
	public void activityResultAnswer(int requestCode,int resultCode,Intent data,EditText quan_content,HashMap<String, Bitmap> floor){
		if (resultCode == RESULT_OK) {
			int number = quan_content.getSelectionStart();
			ArrayList<String> images = data.getStringArrayListExtra("images");
			imagesList.clear();
			imagesList.addAll(images);
			String con = "";
			if (imagesList.size() != 0) {
				con = quan_content.getText().toString();
				Set<String> code_local = new HashSet<String>();
				for (String path : imagesList) {
					code_local.add(MD5.Md5(path));
				}
				Pattern p = Pattern.compile("\\[=(.*?)\\=]");
				Matcher m = p.matcher(con);
				while (m.find()) {
					String item = m.group(1);
					if (!code_local.contains(item)) {
						con = con.replace("[=" + item + "=]", "");
					}
				}
			} else {
				String eg = "\\[=\\w+\\=]";
				con = quan_content.getText().toString().replaceAll(eg, "");
			}
			setEditTextImageAnswer(images,number,con,quan_content,floor);
		}
	}

}
