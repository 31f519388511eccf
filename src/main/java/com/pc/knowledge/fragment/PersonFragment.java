/*
 * Shows the signed-in user's profile screen as a fragment: it first renders the cached UserSetting
 * from App.app, then asks the server for fresh user info and writes the reply back into that
 * shared setting before rendering again. The profile photo is loaded into the head view, and a
 * blurred, downscaled copy of the backdrop image becomes the header's background. Clicks are
 * routed by view id either to other activities or to lazily built bottom dialogs, and logout tears
 * down push and session state before opening the login screen. Replies come back through the base
 * class's ok and err callbacks and are told apart by the integer key set on each request's
 * InternetConfig (34, 44, 25, 12). EventBus events posted elsewhere can reload the photo, remove
 * the first-run tooltips or refresh the online icon.
 */
package com.pc.knowledge.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Inject;
import com.android.pc.util.Handler_Ui;
import com.igexin.sdk.PushManager;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pc.knowledge.AttentionActivity;
import com.pc.knowledge.EditUserActivity;
import com.pc.knowledge.LoginActivity;
import com.pc.knowledge.MyBBSActivity;
import com.pc.knowledge.MyCollectActivity;
import com.pc.knowledge.MyGoldConsumeRecordActivity;
import com.pc.knowledge.MyPaperActivity;
import com.pc.knowledge.MyPointConsumeRecordActivity;
import com.pc.knowledge.MyQuestionActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.TakeVipActivity;
import com.pc.knowledge.UserMessageActivity;
import com.pc.knowledge.UserOrderActivity;
import com.pc.knowledge.UserRechargeActivity;
import com.pc.knowledge.UserTaskActivity;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.OnLineStatus;
import com.pc.knowledge.entity.PersonStatus;
import com.pc.knowledge.entity.UserSetting;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.FastBlur;
import com.pc.knowledge.util.Util;
import com.pc.knowledge.view.BottomPhotoDialog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonFragment extends BaseFragment implements OnClickListener {

	/**
	 * Filled by Handler_Inject.injectFragment in onCreateView; every field of Views is null until
	 * then.
	 */
	@InjectAll
	Views views;

	/**
	 * Built on first tap and then reused, so its click listeners are attached only once.
	 */
	BottomPhotoDialog bottomOnlineDialog;
	BottomPhotoDialog bottomGoldDialog;
	BottomPhotoDialog bottomPointDialog;

	/**
	 * Kept so a PersonStatus event with isTip set can remove the tooltip; each stays null if its
	 * tip was never shown.
	 */
	private ToolTipView tipView1;
	private ToolTipView tipView2;
	private ToolTipView tipView3;

	/**
	 * Field names are matched to layout ids by the injection library; the annotated groups route
	 * their clicks to this fragment's onClick.
	 */
	private class Views {
		@InjectBinder(method = "onClick", listeners = OnClick.class)
		public RelativeLayout question_lay, attention_lay, message_lay,
				paper_lay, quan_lay, shorage_lay, exchange_lay;

		@InjectBinder(method = "onClick", listeners = OnClick.class)
		public ImageView head, vip;

		@InjectBinder(method = "onClick", listeners = OnClick.class)
		public View ll_point, ll_gold, logout, user_online_status;

		public TextView tv_userNick, tv_gold, tv_job, person_type,
				tv_job_status, tv_job_level, person_level, tv_point;
		public ImageView back, mengban, front, online, new_task;
		public View head_back, head_label;
		
		/**
		 * Overlay container that hosts the three tooltip views shown in init.
		 */
		ToolTipRelativeLayout activity_main_tooltipRelativeLayout;
	}

	/**
	 * The layout is inflated with a null parent, so the root's layout params from the XML are not
	 * applied; injection must happen here before init or any click can touch views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_person, null);
		Handler_Inject.injectFragment(this, view);

		return view;
	}

	/**
	 * Renders the cached profile at once so the screen is not blank while the getUserInfo request
	 * (key 34) is in flight, then loads the photo and schedules any first-run tips.
	 */
	@InjectInit
	void init() {
		Handler_Ui.resetRLBack(views.back, views.mengban, views.front);
		UserSetting setting = App.app.getSetting();
		setUserInfo(setting);
		getUserInfo();
		loadingHead();
		
		// The tip is shown only when Constant.isShowTip returns false for its key; the 500 ms
		// delay lets the vip view be laid out so the tooltip can be anchored to it.
		if(!Constant.isShowTip("person_vip")){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ToolTip toolTip = new ToolTip()
							.withTextColor(Color.WHITE)
							.withText("点击购买或者延期vip")
							.withColor(Color.RED)
							.withShadow()
							.withAnimationType(ToolTip.AnimationType.NONE);
					// Stored so onEventMainThread(PersonStatus) can remove it later.
					tipView1 = views.activity_main_tooltipRelativeLayout.showToolTipForView(toolTip, views.vip);
					tipView1.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {

						@Override
						public void onToolTipViewClicked(ToolTipView toolTipView) {
							
						}
					});
				}
			}, 500);
		}
		
		// Same pattern as the vip tip, anchored to the gold row and kept in tipView2.
		if(!Constant.isShowTip("person_gold")){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ToolTip toolTip = new ToolTip()
							.withTextColor(Color.WHITE)
							.withText("点击进行金币相关操作")
							.withColor(Color.RED)
							.withShadow()
							.withAnimationType(ToolTip.AnimationType.NONE);
					tipView2 = views.activity_main_tooltipRelativeLayout.showToolTipForView(toolTip, views.ll_gold);
					tipView2.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {

						@Override
						public void onToolTipViewClicked(ToolTipView toolTipView) {
							
						}
					});
				}
			}, 500);
		}
		// Same pattern again, anchored to the point row and kept in tipView3.
		if(!Constant.isShowTip("person_point")){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ToolTip toolTip = new ToolTip()
							.withTextColor(Color.WHITE)
							.withText("点击进行积分相关操作")
							.withColor(Color.RED)
							.withShadow()
							.withAnimationType(ToolTip.AnimationType.NONE);
					tipView3 = views.activity_main_tooltipRelativeLayout.showToolTipForView(toolTip, views.ll_point);
					tipView3.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {

						@Override
						public void onToolTipViewClicked(ToolTipView toolTipView) {
							
						}
					});
				}
			}, 500);
		}
	}

	/**
	 * Pushes the setting's values into the views; jobId "-1" shows a fixed label instead of
	 * getJobName, isVip "1" picks the vip drawable, and levelID "3" renders as "LV.3".
	 */
	private void setUserInfo(UserSetting setting) {
		views.tv_point.setText(setting.getUserPoint());
		// An empty or null nickname hides the view instead of showing a blank line.
		if (setting.getNickName() != null && setting.getNickName().length() > 0) {
			views.tv_userNick.setText(setting.getNickName());
			views.tv_userNick.setVisibility(View.VISIBLE);
		} else {
			views.tv_userNick.setVisibility(View.GONE);
		}

		views.tv_gold.setText(setting.getUserGold());
		if (setting.getJobId().equals("-1")) {
			views.tv_job.setText("其他");
		} else {
			views.tv_job.setText(setting.getJobName());
		}
		if (setting.getIsVip().equals("1")) {
			views.vip.setBackgroundResource(R.drawable.vip);
		} else {
			views.vip.setBackgroundResource(R.drawable.take_vip);
		}
		views.person_level.setText("LV." + setting.getLevelID());

		views.online.setImageResource(R.drawable.status_break);
		// Reads status and online from App.app's current setting rather than the argument; the
		// icon shows online only when both equal 1, so status 1 with online 0 shows the break
		// icon.
		if (App.app.getSetting().getStatus() == 1
				&& App.app.getSetting().getOnline() == 1) {
			views.online.setImageResource(R.drawable.status_online);
		} else {
			views.online.setImageResource(R.drawable.status_break);
		}
	}

	/**
	 * Covers show/hide transactions, where onResume is not called again: each time the fragment
	 * becomes visible it refetches user info and reloads the photo.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			getUserInfo();
			loadingHead();
		}
	}

	/**
	 * Re-renders the cached setting and refetches user info; unlike onHiddenChanged it does not
	 * reload the photo.
	 */
	@Override
	public void onResume() {
		super.onResume();
		UserSetting setting = App.app.getSetting();
		setUserInfo(setting);
		getUserInfo();
	}

	/**
	 * Blurs whatever the back image view currently draws into the mengban view's background.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			views.back.buildDrawingCache();
			Bitmap bmp = views.back.getDrawingCache();
			blur(bmp, views.mengban);
			// The drawing cache is released after blurring so the view does not keep holding that
			// bitmap.
			views.back.destroyDrawingCache();
		}
	};

	// Draws the bitmap downscaled, blurs it and sets it as the view's background
	private void blur(Bitmap bkg, View view) {
		// Shrinking by 8 before blurring makes the small blur radius act much wider on the
		// full-size view and keeps the blur cheap; a 720x400 area becomes a 90x50 bitmap.
		float scaleFactor = 8;
		float radius = 2;

		// Size comes from mengban's layout params in pixels, so the params must hold explicit
		// dimensions at this point.
		RelativeLayout.LayoutParams params = (LayoutParams) views.mengban
				.getLayoutParams();
		Bitmap overlay = Bitmap.createBitmap((int) (params.width / scaleFactor),
				(int) (params.height / scaleFactor), Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// Shifts the canvas by the target view's position and then scales by 1/8, so the slice of
		// the source bitmap lying under the view lands in the small bitmap's origin.
		canvas.translate(-view.getLeft() / scaleFactor, -view.getTop()
				/ scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		// Filtering smooths the 8x downsampling so the shrunk copy has no visible aliasing before
		// blurring.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);

		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		// The blurred small bitmap is stretched back to the view's size by the drawable, which
		// adds further softening.
		view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
				overlay));
	}

	/**
	 * With a bigPhoto entry in the setting's images map the photo is fetched and the blur happens
	 * in the loading listener; otherwise the bundled backdrop is blurred at once.
	 */
	private void loadingHead() {
		if(App.app.getSetting().getImages()!=null&&App.app.getSetting().getImages().containsKey("bigPhoto")){//有头像
			imageLoader.displayImage(Constant.ImageUrl.question_image(4, App.app.getSetting().getImages().get("bigPhoto").toString(), 0),views.head,App.app.notReset,listener);
		}else{
			views.back.setImageResource(R.drawable.our_back);
			Bitmap bmp = Util.convertViewToBitmap2(views.back);
			blur(bmp, views.mengban);
		}
	}
	
	SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		// The same bitmap is put into both the backdrop and the clicked head view, so the blurred
		// header matches the avatar; a null bitmap leaves both unchanged.
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage!=null) {
				views.back.setImageBitmap(loadedImage);
				((ImageView) view).setImageBitmap(loadedImage);
				
				// Renders the back view to a bitmap rather than using loadedImage directly, so the
				// blur matches how the view actually draws it.
				Bitmap bmp = Util.convertViewToBitmap2(views.back);
				
				blur(bmp, views.mengban);
				views.back.destroyDrawingCache();
			}
		}

		// On failure falls back to the bundled backdrop so the header still gets a blurred
		// background.
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			views.back.setImageResource(R.drawable.our_back);
			views.back.buildDrawingCache();
			Bitmap bmp = views.back.getDrawingCache();
			blur(bmp, views.mengban);
			views.back.destroyDrawingCache();
		}
	};

	/**
	 * One handler serves every view bound in Views; ids with no case fall through to default and
	 * do nothing.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.head:
			intent.setClass(activity, EditUserActivity.class);
			startActivity(intent);
			break;
		case R.id.vip:
			// 购买会员
			intent.setClass(activity, TakeVipActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_gold:
			// The gold dialog is built once; each inner action dismisses it before starting its
			// activity, and tapping the dialog's root view just dismisses it.
			if (bottomGoldDialog == null) {
				View dialog = LayoutInflater.from(activity).inflate(
						R.layout.bottom_dialog_gold, null);
				dialog.findViewById(R.id.gold_consume).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								bottomGoldDialog.dismiss();
								startActivity(new Intent(activity,
										MyGoldConsumeRecordActivity.class));
							}
						});
				dialog.findViewById(R.id.buy_gold).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								bottomGoldDialog.dismiss();
								startActivity(new Intent(activity,
										UserRechargeActivity.class));
							}
						});
				dialog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						bottomGoldDialog.dismiss();
					}
				});
				bottomGoldDialog = new BottomPhotoDialog(activity, dialog);
			}
			bottomGoldDialog.show();
			break;
		case R.id.ll_point:

			// Same lazy pattern for the point dialog.
			if (bottomPointDialog == null) {
				View dialog = LayoutInflater.from(activity).inflate(
						R.layout.bottom_dialog_point, null);
				dialog.findViewById(R.id.point_consume).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								bottomPointDialog.dismiss();
								startActivity(new Intent(activity,
										MyPointConsumeRecordActivity.class));
							}
						});
				// The new-task badge's visibility is decided only when the dialog is first built,
				// from the setting's newTask value at that moment.
				if (App.app.getSetting().getNewTask().equals("1"))
					dialog.findViewById(R.id.new_task).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.point_task).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								bottomPointDialog.dismiss();
								startActivity(new Intent(activity,
										UserTaskActivity.class));
							}
						});
				dialog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						bottomPointDialog.dismiss();
					}
				});
				bottomPointDialog = new BottomPhotoDialog(activity, dialog);
			}
			bottomPointDialog.show();
			break;
		case R.id.attention_lay:

			intent.setClass(activity, AttentionActivity.class);
			startActivity(intent);
			break;
		case R.id.message_lay:

			intent.setClass(activity, UserMessageActivity.class);
			startActivity(intent);

			break;
		case R.id.question_lay:

			intent.setClass(activity, MyQuestionActivity.class);
			startActivity(intent);
			break;
		case R.id.paper_lay:

			intent.setClass(activity, MyPaperActivity.class);
			startActivity(intent);
			break;
		case R.id.quan_lay:

			intent.setClass(activity, MyBBSActivity.class);
			startActivity(intent);
			break;
		case R.id.shorage_lay:

			intent.setClass(activity, MyCollectActivity.class);
			startActivity(intent);
			break;
		case R.id.exchange_lay:

			intent.setClass(activity, UserOrderActivity.class);
			startActivity(intent);
			break;
		// The logout request is sent without waiting for its reply, and local state is cleared
		// straight after.
		case R.id.logout:
			logout();
			clearStatus();
			break;
		default:
			break;
		}
	}

	/**
	 * The cast assumes the host is a FragmentActivity; any other host throws ClassCastException
	 * here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}

	/**
	 * Registering here, paired with the unregister in onDestroy, keeps the onEventMainThread
	 * handlers live for the whole fragment lifetime, even while hidden.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bus.register(this);
	}

	/**
	 * Tells the server to end the session under key 25; the inline callback ignores the response.
	 */
	private void logout() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());

		InternetConfig config = Constant.getInternetConfig();
		config.setKey(25);
		FastHttp.ajax("https://api.server.example/konwledge/phone/front/tourist/logout",
				params, config, new AjaxCallBack() {

					@Override
					public boolean stop() {
						return false;
					}

					@Override
					public void callBack(ResponseEntity entity) {
					}

				});
	}

	/**
	 * Initialized when the instance is constructed, so it is ready before onCreate registers with
	 * it.
	 */
	private EventBus bus = EventBus.getDefault();

	/**
	 * isTip false means the profile photo should be reloaded; isTip true removes every tooltip
	 * still on screen and nulls its field so a repeated event does nothing.
	 */
	public void onEventMainThread(PersonStatus personStatus) {
		if (!personStatus.isTip)
			loadingHead();
		else{
			if(tipView1!=null){
				tipView1.remove();
				tipView1 = null;
			}
			if(tipView2!=null){
				tipView2.remove();
				tipView2 = null;
			}
			if(tipView3!=null){
				tipView3.remove();
				tipView3 = null;
			}
		}
	}

	/**
	 * The event's own fields are not read; the icon is recomputed from the shared setting using
	 * the same status-and-online rule as setUserInfo.
	 */
	public void onEventMainThread(OnLineStatus onLineStatus) {
		if (App.app.getSetting().getStatus() == 1
				&& App.app.getSetting().getOnline() == 1) {
			views.online.setImageResource(R.drawable.status_online);
		} else {
			views.online.setImageResource(R.drawable.status_break);
		}
	}

	/**
	 * Key 34 is the getUserInfo reply and key 44 the online-status reply, both sent from requests
	 * in this class.
	 */
	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		switch (key) {
		case 34:
			// 拿到用户信息
			HashMap<String, Object> userInfo = (HashMap<String, Object>) data
					.get("data");

			// nickName, companyName and images are optional in the reply; the other fields are
			// read with toString and are expected to be present.
			String nickName = "";
			if (userInfo.containsKey("nickName"))
				nickName = userInfo.get("nickName").toString();

			String userPoint = userInfo.get("userPoint").toString();
			String userGold = userInfo.get("userGold").toString();
			String companyId = userInfo.get("companyId").toString();
			String c_name = null;

			if(userInfo.containsKey("companyName")) {
				HashMap<String, Object> companyName = (HashMap<String, Object>) userInfo
						.get("companyName");
				c_name = companyName.get("name").toString();
			}
			
			String isVip = userInfo.get("isVip").toString();
			String jobId = userInfo.get("jobId").toString();
			String isPush = userInfo.get("isPush").toString();
			String levelID = userInfo.get("levelID").toString();
			// status and online arrive as text and are parsed to int; a non-numeric value throws
			// NumberFormatException.
			int status = Integer.valueOf(userInfo.get("status").toString());
			int online = Integer.valueOf(userInfo.get("online").toString());

			UserSetting setting = App.app.getSetting();
			// When the reply has no images map, the images already stored in the setting are kept,
			// so loadingHead still uses the previous photo.
			if(userInfo.containsKey("images")){
				HashMap<String, Object> images = (HashMap<String, Object>) userInfo
						.get("images");
				setting.setImages(images);
			}
			setting.setInvite_msg(userInfo.get("invite_msg").toString());
			setting.setAnswer_msg(userInfo.get("answer_msg").toString());
			setting.setClose_msg(userInfo.get("close_msg").toString());
			setting.setBest_msg(userInfo.get("best_msg").toString());
			setting.setReply_msg(userInfo.get("reply_msg").toString());
			setting.setIsPush(userInfo.get("isPush").toString());

			setting.setNickName(nickName);
			setting.setUserPoint(userPoint);
			setting.setUserGold(userGold);
			setting.setCompanyName(c_name);
			setting.setCompanyId(companyId);
			setting.setIsVip(isVip);
			setting.setStatus(status);
			setting.setOnline(online);
			setting.setJobId(jobId);
			setting.setIsPush(isPush);
			setting.setLevelID(levelID);
			setting.setNewTask(userInfo.get("hasTask").toString());
			
			// The badge is reset first so it stays hidden unless hasTask is exactly "1".
			views.new_task.setVisibility(View.GONE);
			if(userInfo.get("hasTask").toString().equals("1"))
				views.new_task.setVisibility(View.VISIBLE);
			
			// Saves the updated setting before re-rendering, so the next onResume renders the same
			// values from the cache.
			App.app.setSetting(setting);
			App.app.saveSetting();

			setUserInfo(setting);
			break;
		// Only the online flag is updated; unlike setUserInfo, the icon here looks at online alone
		// and ignores status.
		case 44:
			UserSetting set = App.app.getSetting();
			HashMap<String, Object> result = (HashMap<String, Object>) data
					.get("data");
			set.setOnline(Integer.valueOf(result.get("online").toString()));
			App.app.setSetting(set);
			App.app.saveSetting();
			if (App.app.getSetting().getOnline() == 1) {
				views.online.setImageResource(R.drawable.status_online);
			} else {
				views.online.setImageResource(R.drawable.status_break);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * A failure under key 25 (logout) still clears local state; key 12 reports a failed avatar
	 * upload.
	 */
	@Override
	protected void err(ResponseEntity response) {
		switch (response.getKey()) {
		case 25:
			clearStatus();
			break;
		case 12:
			showToast("上传头像失败");
			break;
		default:
			break;
		}
	}

	/**
	 * Push is turned off and its service stopped before the setting is dropped, then the login
	 * screen is opened and the host activity finished so Back cannot return to this profile.
	 */
	@Override
	public void clearStatus() {
		PushManager.getInstance().turnOffPush(activity);
		PushManager.getInstance().stopService(activity);
		// 清除用户信息，返回登录页
		App.app.setSetting(null);
		App.app.clear();

		startActivity(new Intent(activity, LoginActivity.class));
		activity.finish();
	}

	/**
	 * Unregisters from the bus so events are no longer delivered to this fragment once it is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}

	/**
	 * Key 34 routes the reply to the first case of ok, which updates and re-renders the profile.
	 */
	private void getUserInfo() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(34);
		getData("https://api.server.example/konwledge/phone/front/user/getUserInfo",
				params, config);
	}

	/**
	 * Sends the session id under key 44, so its reply is handled as an online-status result in ok.
	 */
	private void testZhuanFa() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(44);
		getData("https://203.0.113.10/konwledge/phone/front/test/search", params,
				config);
	}

	/**
	 * Sends the requested online value under key 44; ok then stores the server's online flag and
	 * updates the icon.
	 */
	private void changeStatus(String status) {
		showToast("正在切换用户状态");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());
		params.put("online", status);

		InternetConfig config = Constant.getInternetConfig();
		config.setKey(44);
		getData("https://api.server.example/konwledge/phone/front/user/onlineStatus",
				params, config);
	}

	/**
	 * Posts fixed message, question and user parameters to a push endpoint with the default config
	 * and no session id.
	 */
	private void task() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("msg", "41");
		params.put("questionId", "511");
		params.put("user", "3");

		getData("https://203.0.113.10/konwledge/phone/front/index.php/backRun/pushAnswer",
				params, Constant.getInternetConfig());
	}

	/**
	 * Posts a fixed question id to a question-reject endpoint with the default config.
	 */
	private void questionReject() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("questionId", "1");

		getData("https://203.0.113.10/konwledge/phone/front/backRun/questionReject",
				params, Constant.getInternetConfig());
	}

	/**
	 * Posts fixed message, question and user values plus the session id to a push-to-user
	 * endpoint.
	 */
	private void pushUser() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("msg", "161");
		params.put("questionId", "511");
		params.put("users", "4093432");
		params.put("sessionid", App.app.getSetting().getSessionId());

		getData("https://203.0.113.10/konwledge/phone/front/index.php/push/pushUser",
				params, Constant.getInternetConfig());
	}

	/**
	 * Posts fixed message, paper and user values plus the session id to a paper push endpoint.
	 */
	private void push() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("msg", "161");
		params.put("paperId", "13");
		params.put("users", "6");
		params.put("sessionid", App.app.getSetting().getSessionId());

		getData("https://203.0.113.10/konwledge/phone/front/index.php/push/pushSellPaper",
				params, Constant.getInternetConfig());
	}

	/**
	 * Posts fixed message, question and user values plus the session id to a push-to-all endpoint.
	 */
	private void pushAll() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

		params.put("msg", "161");
		params.put("questionId", "511");
		params.put("users", "6");
		params.put("sessionid", App.app.getSetting().getSessionId());

		getData("https://203.0.113.10/konwledge/phone/front/index.php/push/pushAll",
				params, Constant.getInternetConfig());
	}

	/**
	 * Posts a comma-separated cids list, question and user values plus the session id to an
	 * append-price push endpoint.
	 */
	private void pushAppend() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("cids",
				"57762a7bc98303d40946c4bafef8b625,1e41339616265f603a44aa24a7174af9,6c02ede19ced7efbee5f4118047191e0");
		params.put("questionId", "570");
		params.put("users", "3");
		params.put("sessionid", App.app.getSetting().getSessionId());

		getData("https://203.0.113.10/konwledge/phone/front/index.php/push/pushAppendPrice",
				params, Constant.getInternetConfig());
	}

	/**
	 * Sends one file from external storage as a multipart upload under key 111, which has no case
	 * in ok.
	 */
	private void comments() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(111);
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("aa", new File(
				"/sdcard/d50735fae6cd7b899edbedd40d2442a7d9330e35_2345.jpg"));

		getData("https://203.0.113.10/konwledge/index.php/test/upload", params,
				files, config);
	}

	/**
	 * Posts the given cid with a fixed question id and the session id to a callback endpoint.
	 */
	private void login(String cid) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("cid", cid);
		params.put("questionId", "309");
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://203.0.113.10/konwledge/index.php/backRun/callBack",
				params, Constant.getInternetConfig());
	}

	/**
	 * Posts fixed id, hasAttention and type values with the session id to the attention endpoint.
	 */
	private void attention() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", "1");
		params.put("hasAttention", "1");
		params.put("type", "1");
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://api.server.example/konwledge/phone/front/user/attention",
				params, Constant.getInternetConfig());
	}

	/**
	 * Requests the attention list for type "2" with the session id.
	 */
	private void attentionList() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", "2");
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://api.server.example/konwledge/phone/front/user/attentionList",
				params, Constant.getInternetConfig());
	}

	/**
	 * Requests the first page of the user's BBS posts with the session id.
	 */
	private void mybbs() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());
		params.put("page", "1");
		getData("https://api.server.example/konwledge/phone/front/user/myBBS",
				params, Constant.getInternetConfig());
	}

	/**
	 * Posts a fixed taskId with hasAccept "1" and a question id to the accept-question endpoint.
	 */
	private void accpet() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("taskId", "OSL-0507_nTS8prLTPhAI8KMJmyG8N4");
		params.put("hasAccept", "1");
		params.put("questionId", "667");
		params.put("sessionid", App.app.getSetting().getSessionId());
		getData("https://203.0.113.10/konwledge/phone/front/question/acceptQuestion",
				params, Constant.getInternetConfig());
	}

	/**
	 * Builds a JSON body with token, url and platform and posts it to an external app-update
	 * endpoint off the main thread; a JSONException is only printed, so the post still goes out
	 * with whatever fields were added.
	 */
	private void upload() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				JSONObject object = new JSONObject();
				try {
					object.put("token", "YOUR_APPETIZE_TOKEN");
					object.put("url",
							"https://203.0.113.10/konwledge/assets/apk/Interview_g.apk");
					object.put("platform", "android");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				FastHttp.postString("https://api.appetize.io/v1/app/update",
						object.toString(), Constant.getInternetConfig());
			}
		}).start();
	}
}
