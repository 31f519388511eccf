/*
 * Runs the app's main screen: a bottom bar of five tabs, four of which swap fragments inside
 * ll_contain, while the middle one opens and closes a release dialog. change_bottom records the
 * chosen tab in index and sets the top bar to match. click() then reads index to decide what the
 * left and right buttons do. resume() and pause() attach and detach one preference listener on
 * three upload stores, so the pending-upload badge and its tooltip follow the queue size. Every
 * touch removes any open tooltip and posts a PersonStatus event before normal dispatch.
 */
package com.pc.knowledge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectPause;
import com.android.pc.ioc.inject.InjectResume;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_SharedPreferences;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.adapter.SelectTypeAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.PaperMenuStatus;
import com.pc.knowledge.entity.PersonStatus;
import com.pc.knowledge.entity.QuestionMenuStatus;
import com.pc.knowledge.entity.ReleaseCompanyEntity;
import com.pc.knowledge.entity.ReleasePaperEntity;
import com.pc.knowledge.entity.ReleaseQuestionEntity;
import com.pc.knowledge.fragment.PaperFragment;
import com.pc.knowledge.fragment.PersonFragment;
import com.pc.knowledge.fragment.QuanFragment;
import com.pc.knowledge.fragment.QuestionFragment;
import com.pc.knowledge.util.Constant;
import com.shelwee.update.UpdateHelper;

import java.util.ArrayList;
import java.util.HashMap;

@InjectLayer(R.layout.activity_base)
public class MainActivity extends FragmentActivity {

	/**
	 * Read once when the activity is constructed, so later changes to the setting's job list are
	 * not seen unless the same list object is mutated.
	 */
	private ArrayList<HashMap<String, Object>> jobs = App.app.getSetting()
			.getJobs();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected boolean isShowDialog = false;

	private View view;

	private Dialog release;

	@InjectAll
	public ViewCommon v;
	private SelectTypeAdapter jobAdapter;

	private final static int type_question = 1;
	private final static int type_paper = 2;
	private final static int type_quan = 3;
	private final static int type_person = 4;

	/**
	 * Current tab, one of the type_ constants; -1 means no tab chosen yet, and change_bottom
	 * returns early for it.
	 */
	private int index = -1;

	/**
	 * Fires on any key change in the three upload stores it is registered on in resume(). It
	 * recounts all three maps each time rather than applying the changed key.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener lister = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			HashMap<String, ReleaseQuestionEntity> map = Handler_SharedPreferences
					.readObject(Constant.Upload.getQuestionData());
			HashMap<String, ReleasePaperEntity> paper = Handler_SharedPreferences
					.readObject(Constant.Upload.getPaperData());
			HashMap<String, ReleaseCompanyEntity> company = Handler_SharedPreferences
					.readObject(Constant.Upload.getCompanyData());

			// Badge shows the total pending across the three stores, e.g. 2 questions, 1 paper and
			// 0 company entries display "3".
			int count = map.size() + paper.size() + company.size();

			if (count == 0) {
				v.uploading.setVisibility(View.GONE);
				// The tooltip is removed one second after the badge hides, not at once.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						showUploadTip(false);
					}
				}, 1000);

			} else {
				v.uploading.setVisibility(View.VISIBLE);
				showUploadTip(true);
				v.number.setText(count + "");
				// Assumes loadingImage's background is an AnimationDrawable; the cast fails
				// otherwise.
				AnimationDrawable ad = (AnimationDrawable) v.loadingImage
						.getBackground();
				ad.start();
			}
		}
	};

	/**
	 * Marks exactly the tapped job as selected and all others as unselected by comparing ids as
	 * strings, then redraws the adapter.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.job_type:
				for (HashMap<String, Object> jobEntity : jobs) {
					if (jobEntity.get("id")
							.toString()
							.equals(jobs.get(position).get("id").toString()))
						jobEntity.put("select", true);
					else
						jobEntity.put("select", false);
				}
				jobAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@InjectInit
	private void init() {
		
		// Shows the home-tab hint only when Constant.isShowTip returns false for this key. It is
		// posted 500 ms later and kept in tipView so dispatchTouchEvent can remove it on the next
		// touch.
		if (!Constant.isShowTip("home_add")) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					ToolTip tp = new ToolTip()
							.withTextColor(Color.WHITE)
							.withText("点击这里发布你的问题哦")
							.withColor(Color.RED)
							.withShadow()
							.withAnimationType(
									ToolTip.AnimationType.NONE);
					tipView = v.activity_main_tooltipRelativeLayout
							.showToolTipForView(tp, v.ib_home_ly);
					tipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
						
						@Override
						public void onToolTipViewClicked(ToolTipView toolTipView) {
						}
					});
				}
			}, 500);
		}

		// Checks for a new app version with automatic install turned on and the version hint
		// turned off.
		final UpdateHelper updateHelper = new UpdateHelper(this,
				"https://app.example/konwledge/phone/front/version/update");
		updateHelper.setAutoInstall(true);
		updateHelper.setHintVersion(false);
		updateHelper.check();

		// Selects the question tab in the bar before any fragment is added. When the intent
		// carries isMe, the person fragment is shown while index stays type_question.
		index = type_question;
		change_bottom(index);
		v.ib_question_ly.setOnClickListener(bottom_click);
		v.ib_paper_ly.setOnClickListener(bottom_click);
		v.ib_home_ly.setOnClickListener(bottom_click);
		v.ib_quan_ly.setOnClickListener(bottom_click);
		v.ib_person_ly.setOnClickListener(bottom_click);
		// Clears tab fragments the manager may already hold under their tags, so the fragment
		// added next is the only one in the container.
		removeFragment();

		if (getIntent().hasExtra("isMe")) {
			startFragmentAdd(new PersonFragment());
		} else {
			startFragmentAdd(new QuestionFragment());
		}
	}

	/**
	 * Finds each tab fragment by the tag startFragmentAdd gives it, its class name, and removes
	 * whichever exist.
	 */
	private void removeFragment() {
		FragmentManager manager = getSupportFragmentManager();// 得到fragment管理器
		FragmentTransaction transaction = manager.beginTransaction();// 开启事务
		Fragment questionFragment = manager.findFragmentByTag(QuestionFragment.class
				.getName());
		Fragment quanFragment = manager.findFragmentByTag(QuanFragment.class
				.getName());
		Fragment paperFragment = manager.findFragmentByTag(PaperFragment.class
				.getName());
		Fragment personFragment = manager.findFragmentByTag(PersonFragment.class
				.getName());
		if (null != questionFragment) {
			transaction.remove(questionFragment);
			transaction.commit();
		}
		if (null != paperFragment) {
			transaction.remove(paperFragment);
			transaction.commit();
		}
		if (null != quanFragment) {
			transaction.remove(quanFragment);
			transaction.commit();
		}
		if (null != personFragment) {
			transaction.remove(personFragment);
			transaction.commit();
		}
	}

	/**
	 * Keeps at most one instance per tab class, because the tag is the class name. It hides the
	 * other three tabs and then shows the existing instance or adds the passed one. Example:
	 * question to paper the first time hides question and adds paper. Going back to question hides
	 * paper and reshows the old QuestionFragment, so the new one passed in is dropped. Hidden
	 * fragments keep their state between switches.
	 */
	private void startFragmentAdd(Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();// 得到fragment管理器
		FragmentTransaction transaction = manager.beginTransaction();// 开启事务
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		Fragment quanFragment = manager.findFragmentByTag(QuanFragment.class
				.getName());
		Fragment paperFragment = manager.findFragmentByTag(PaperFragment.class
				.getName());
		Fragment personFragment = manager.findFragmentByTag(PersonFragment.class
				.getName());
		Fragment questionFragment = manager.findFragmentByTag(QuestionFragment.class
				.getName());
		// Only the branch whose class matches the argument runs; any other Fragment class leaves
		// the transaction uncommitted and the screen unchanged.
		if (fragment.getClass() == QuanFragment.class) {
			if (null != paperFragment) {
				transaction.hide(paperFragment);
			}
			if (null != personFragment) {
				transaction.hide(personFragment);
			}
			if (null != questionFragment) {
				transaction.hide(questionFragment);
			}
			if (null != quanFragment) {
				transaction.show(quanFragment).commit();
			} else {
				transaction.add(R.id.ll_contain, fragment,
						QuanFragment.class.getName()).commit();
			}
		}
		if (fragment.getClass() == PaperFragment.class) {
			if (null != quanFragment) {
				transaction.hide(quanFragment);
			}
			if (null != personFragment) {
				transaction.hide(personFragment);
			}
			if (null != questionFragment) {
				transaction.hide(questionFragment);
			}
			if (null != paperFragment) {
				transaction.show(paperFragment).commit();
			} else {
				transaction.add(R.id.ll_contain, fragment,
						PaperFragment.class.getName()).commit();
			}
		}
		if (fragment.getClass() == PersonFragment.class) {
			if (null != paperFragment) {
				transaction.hide(paperFragment);
			}
			if (null != quanFragment) {
				transaction.hide(quanFragment);
			}
			if (null != questionFragment) {
				transaction.hide(questionFragment);
			}
			if (null != personFragment) {
				transaction.show(personFragment).commit();
			} else {
				transaction.add(R.id.ll_contain, fragment,
						PersonFragment.class.getName()).commit();
			}
		}
		if (fragment.getClass() == QuestionFragment.class) {
			if (null != paperFragment) {
				transaction.hide(paperFragment);
			}
			if (null != personFragment) {
				transaction.hide(personFragment);
			}
			if (null != quanFragment) {
				transaction.hide(quanFragment);
			}
			if (null != questionFragment) {
				transaction.show(questionFragment).commit();
			} else {
				transaction.add(R.id.ll_contain, fragment,
						QuestionFragment.class.getName()).commit();
			}
		}
	}

	/**
	 * A relaunch with isMe switches straight to the person tab, updating the bar and the fragment
	 * together.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("isMe")) {
			index = type_person;
			change_bottom(index);
			v.ib_question_ly.setOnClickListener(bottom_click);
			v.ib_paper_ly.setOnClickListener(bottom_click);
			v.ib_home_ly.setOnClickListener(bottom_click);
			v.ib_quan_ly.setOnClickListener(bottom_click);
			v.ib_person_ly.setOnClickListener(bottom_click);
			startFragmentAdd(new PersonFragment());
		}
	}

	/**
	 * Body is empty and the superclass is not called.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}

	/**
	 * Skipped entirely when there are no settings. The badge is recomputed before the listener is
	 * registered, so changes made to the stores while paused are reflected on return.
	 */
	@InjectResume
	void resume() {
		if (App.app.getSetting() != null) {

			HashMap<String, ReleaseQuestionEntity> map = Handler_SharedPreferences
					.readObject(Constant.Upload.getQuestionData());
			HashMap<String, ReleasePaperEntity> paper = Handler_SharedPreferences
					.readObject(Constant.Upload.getPaperData());
			HashMap<String, ReleaseCompanyEntity> company = Handler_SharedPreferences
					.readObject(Constant.Upload.getCompanyData());

			int count = map.size() + paper.size() + company.size();

			if (count == 0) {
				v.uploading.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						showUploadTip(false);
					}
				}, 1000);

			} else {
				showUploadTip(true);
				v.uploading.setVisibility(View.VISIBLE);
				v.number.setText(count + "");
				AnimationDrawable ad = (AnimationDrawable) v.loadingImage
						.getBackground();
				ad.start();
			}

			// Each store is opened by the same name that Constant.Upload supplies for reading, so
			// the listener sees writes made through Handler_SharedPreferences to those names.
			SharedPreferences sharedPreferences_question = getSharedPreferences(
					Constant.Upload.getQuestionData(), Context.MODE_PRIVATE);
			sharedPreferences_question.registerOnSharedPreferenceChangeListener(lister);

			SharedPreferences sharedPreferences_paper = getSharedPreferences(
					Constant.Upload.getPaperData(), Context.MODE_PRIVATE);
			sharedPreferences_paper.registerOnSharedPreferenceChangeListener(lister);

			SharedPreferences sharedPreferences_company = getSharedPreferences(
					Constant.Upload.getCompanyData(), Context.MODE_PRIVATE);
			sharedPreferences_company.registerOnSharedPreferenceChangeListener(lister);

		}
	}

	/**
	 * Undoes resume() with the same listener instance on the same three store names, so no badge
	 * updates arrive while the activity is paused.
	 */
	@InjectPause
	void pause() {
		if (App.app.getSetting() != null) {
			SharedPreferences sharedPreferences_question = getSharedPreferences(
					Constant.Upload.getQuestionData(), Context.MODE_PRIVATE);
			sharedPreferences_question
					.unregisterOnSharedPreferenceChangeListener(lister);

			SharedPreferences sharedPreferences_paper = getSharedPreferences(
					Constant.Upload.getPaperData(), Context.MODE_PRIVATE);
			sharedPreferences_paper
					.unregisterOnSharedPreferenceChangeListener(lister);

			SharedPreferences sharedPreferences_company = getSharedPreferences(
					Constant.Upload.getCompanyData(), Context.MODE_PRIVATE);
			sharedPreferences_company
					.unregisterOnSharedPreferenceChangeListener(lister);
		}
	}

	/**
	 * Shows a fixed title and hides the search field; showSearch does the reverse.
	 */
	protected void setTopTitle(int resId) {
		v.top_title.setText(resId);
		v.search.setVisibility(View.GONE);
		v.top_title.setVisibility(View.VISIBLE);
	}

	protected void showSearch() {
		v.top_title.setVisibility(View.GONE);
		v.search.setVisibility(View.VISIBLE);
	}

	protected void hideLeft() {
		v.left_bt.setVisibility(View.GONE);
	}

	protected void setLeft(int drawable) {
		v.left_bt.setVisibility(View.VISIBLE);
		v.left_bt.setImageResource(drawable);
	}

	protected void setRight(int drawable) {
		v.right_bt.setVisibility(View.VISIBLE);
		v.right_bt.setImageResource(drawable);
	}

	protected void hideRight() {
		v.right_bt.setVisibility(View.GONE);
	}

	/**
	 * Hides the upload badge, not the tab bar.
	 */
	protected void hideBottom() {
		v.uploading.setVisibility(View.GONE);
	}

	/**
	 * Inside onClick, v is the tapped view and shadows the ViewCommon field v. Every tap first
	 * clears App's drr and smallFiles collections. Taps on an already selected tab container are
	 * ignored, because change_bottom marks the _ly views selected.
	 */
	View.OnClickListener bottom_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			App.app.getDrr().clear();
			App.app.getSmallFiles().clear();
			if (!v.isSelected()) {
				switch (v.getId()) {
				case R.id.ib_question_ly:
					index = type_question;
					startFragmentAdd(new QuestionFragment());
					break;
				case R.id.ib_paper_ly:
					index = type_paper;
					startFragmentAdd(new PaperFragment());
					break;
				// The home tab never changes index, so change_bottom below reapplies the current
				// tab. The dialog is built once and reused.
				case R.id.ib_home_ly:

					if (release == null) {
						release = new Dialog(MainActivity.this,
								R.style.Transparent);
						// After the dialog appears, a thread waits 600 ms and then sends message
						// 0, which reveals the dialog's content on the main thread.
						release.setOnShowListener(new DialogInterface.OnShowListener() {

							@Override
							public void onShow(DialogInterface dialog) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(600);
										} catch (InterruptedException e) {
										}
										handler.sendEmptyMessage(0);
									}
								}).start();
							}
						});
						view = LayoutInflater.from(MainActivity.this).inflate(
								R.layout.dialog_release, null);

						// The dialog's own home button hides its content first, then sends message
						// 1 about 10 ms later to dismiss it.
						View add = view.findViewById(R.id.ib_home);
						add.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (release.isShowing()) {
									release.findViewById(R.id.release_lay)
											.setVisibility(View.GONE);
									release.findViewById(R.id.ib_home)
											.setVisibility(View.GONE);

									release.findViewById(R.id.notice_1)
											.setVisibility(View.GONE);
									release.findViewById(R.id.notice_2)
											.setVisibility(View.GONE);
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												Thread.sleep(10);
											} catch (InterruptedException e) {
											}
											handler.sendEmptyMessage(1);
										}
									}).start();
								}
							}
						});
						release.setContentView(view);
					}

					// Acts as a toggle. ib_home is hidden in both paths, so it only appears again
					// when message 0 arrives after show().
					if (release.isShowing()) {
						release.findViewById(R.id.ib_home).setVisibility(
								View.GONE);
						release.dismiss();
					} else {
						release.findViewById(R.id.ib_home).setVisibility(
								View.GONE);
						release.show();

					}
					break;
				case R.id.ib_quan_ly:
					index = type_quan;
					startFragmentAdd(new QuanFragment());
					break;
				case R.id.ib_person_ly:
					index = type_person;
					startFragmentAdd(new PersonFragment());
					break;

				}
				change_bottom(index);
			}
		}
	};

	/**
	 * Message 0 reveals the dialog's notices, release layout and home button, and wires the four
	 * release entries to click. Any other value dismisses the dialog. The messages are handled on
	 * the thread that created this activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				release.findViewById(R.id.notice_1).setVisibility(View.VISIBLE);
				release.findViewById(R.id.notice_2).setVisibility(View.VISIBLE);
				release.findViewById(R.id.release_lay).setVisibility(
						View.VISIBLE);
				release.findViewById(R.id.ib_home).setVisibility(View.VISIBLE);
				release.findViewById(R.id.release_question_lay)
						.setOnClickListener(click);
				release.findViewById(R.id.release_paper_lay).setOnClickListener(
						click);
				release.findViewById(R.id.release_company_lay)
						.setOnClickListener(click);
				release.findViewById(R.id.release_invite_lay)
						.setOnClickListener(click);
			} else {
				release.dismiss();
			}
		};
	};

	/**
	 * Dismisses the release dialog at once through message 1, then waits 450 ms on a new thread
	 * before starting the screen for the tapped entry.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			MainActivity.this.handler.sendEmptyMessage(1);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(450);
					} catch (InterruptedException e) {
					}
					switch (v.getId()) {
					case R.id.release_question_lay:

						startActivity(new Intent(MainActivity.this,
								ReleaseQuestionActivity.class));
						break;
					case R.id.release_paper_lay:
						startActivity(new Intent(MainActivity.this,
								ReleasePaperActivity.class));
						break;
					case R.id.release_company_lay:
						startActivity(new Intent(MainActivity.this,
								ReleaseQuanActivity.class));
						break;
					// The invite entry opens the same activity as the company entry, adding the
					// extra type with value 3.
					case R.id.release_invite_lay:
						Intent it = new Intent(MainActivity.this,
								ReleaseQuanActivity.class);
						it.putExtra("type", 3);
						startActivity(it);
						break;
					}
				}
			}).start();
		}
	};

	/**
	 * Clears the selected state on all five icons and their containers, then selects the pair for
	 * index and sets the title and top buttons. There is no case for the home tab, so passing any
	 * other value leaves nothing selected.
	 */
	private void change_bottom(int index) {
		if (index == -1)
			return;
		v.ib_question.setSelected(false);
		v.ib_paper.setSelected(false);
		v.ib_home.setSelected(false);
		v.ib_quan.setSelected(false);
		v.ib_person.setSelected(false);

		v.ib_question_ly.setSelected(false);
		v.ib_paper_ly.setSelected(false);
		v.ib_home_ly.setSelected(false);
		v.ib_quan_ly.setSelected(false);
		v.ib_person_ly.setSelected(false);

		switch (index) {
		case type_question:

			setTopTitle(R.string.bottom_question);
			setLeft(R.drawable.sort_icon);
			setRight(R.drawable.home_top_search);
			v.ib_question.setSelected(true);
			v.ib_question_ly.setSelected(true);
			break;
		case type_paper:
			setTopTitle(R.string.bottom_paper);
			setLeft(R.drawable.sort_icon);
			setRight(R.drawable.home_top_search);
			v.ib_paper.setSelected(true);
			v.ib_paper_ly.setSelected(true);
			break;
		case type_quan:
			hideLeft();
			setRight(R.drawable.home_top_search);
			setTopTitle(R.string.bottom_quan);
			v.ib_quan.setSelected(true);
			v.ib_quan_ly.setSelected(true);
			break;
		case type_person:
			hideLeft();
			setRight(R.drawable.setting);
			setTopTitle(R.string.bottom_person);
			v.ib_person.setSelected(true);
			v.ib_person_ly.setSelected(true);
			break;
		}
	}

	/**
	 * Bound by the injection annotations on left_bt, search, right_bt, top_title and uploading.
	 * search and top_title have no case here, so their taps do nothing.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.left_bt:
			// The left button only posts a menu-status event on the question and paper tabs; the
			// fragments listening on EventBus act on it.
			switch (index) {
			case type_question:
				QuestionMenuStatus questionMenuStatus = new QuestionMenuStatus();
				EventBus.getDefault().post(questionMenuStatus);
				break;
			case type_paper:
				PaperMenuStatus paperMenuStatus = new PaperMenuStatus();
				EventBus.getDefault().post(paperMenuStatus);
				break;
			}
			break;
		case R.id.right_bt:
			// The right button opens search on the first three tabs and settings on the person
			// tab, matching the icons set in change_bottom.
			switch (index) {
			case type_question:
			case type_paper:
			case type_quan:
				startActivity(new Intent(MainActivity.this, SearchActivity.class));
				break;
			case type_person:
				startActivity(new Intent(MainActivity.this,
						SettingActivity.class));
				break;
			}
			break;
		case R.id.uploading:
			startActivity(new Intent(MainActivity.this,
					UploadListActivity.class));
			break;
		}
	}

	/**
	 * Every activity started from here, and closing this one, runs with no transition animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	private long exitTime = 0;

	/**
	 * Back needs two presses within 2000 ms to close. Example: the first press at time T shows a
	 * toast and stores T. A second press at T+1500 finishes the activity, while one at T+2500
	 * shows the toast again and resets the time. The event is consumed either way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears the same shared App collections as each tab tap, before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		App.app.getDrr().clear();
		App.app.getSmallFiles().clear();
		super.onDestroy();
	}
	
	
	/**
	 * Runs before any child view gets the touch. It removes both tooltips and posts a PersonStatus
	 * with isTip set on every touch, then dispatches normally. A tooltip still waiting on its 500
	 * ms delay is not affected.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (tipView != null) {
			tipView.remove();
			tipView = null;
		}
		if (tipView1 != null) {
			tipView1.remove();
			tipView1 = null;
		}
		PersonStatus personStatus = new PersonStatus();
		personStatus.isTip = true;
		EventBus.getDefault().post(personStatus);
		return super.dispatchTouchEvent(ev);
	};
	private ToolTipView tipView;
	private ToolTipView tipView1;

	public class ViewCommon {
		public ImageView ib_question;
		public ImageView ib_paper;
		public ImageView ib_home;
		public ImageView ib_quan;
		public ImageView ib_person;

		public View ib_question_ly;
		public View ib_paper_ly;
		public View ib_home_ly;
		public View ib_quan_ly;
		public View ib_person_ly;

		public LinearLayout ll_bottom;

		@InjectBinder(listeners = { OnClick.class }, method = "click")
		public ImageView left_bt;

		@InjectBinder(listeners = { OnClick.class }, method = "click")
		public EditText search;

		@InjectBinder(listeners = { OnClick.class }, method = "click")
		public ImageView right_bt;

		@InjectBinder(listeners = { OnClick.class }, method = "click")
		public TextView top_title;

		@InjectBinder(listeners = { OnClick.class }, method = "click")
		public RelativeLayout uploading;

		public ImageView loadingImage;
		public TextView number;
	

		/**
		 * Parent layout in which both tooltips are drawn, anchored to the home tab and the upload
		 * badge.
		 */
		ToolTipRelativeLayout activity_main_tooltipRelativeLayout;
	}
	
	/**
	 * true schedules the upload-status hint, 500 ms later, when Constant.isShowTip returns false
	 * for its key. false removes a shown hint and clears tipView1.
	 */
	public void showUploadTip(boolean isShow){
		if(isShow){
			if (!Constant.isShowTip("home_upload")) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						ToolTip tp = new ToolTip()
								.withTextColor(Color.WHITE)
								.withText("点击这里查看题目上传状态")
								.withColor(Color.RED)
								.withShadow()
								.withAnimationType(
										ToolTip.AnimationType.NONE);
						tipView1 = v.activity_main_tooltipRelativeLayout
								.showToolTipForView(tp, v.uploading);
						tipView1.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
							
							@Override
							public void onToolTipViewClicked(ToolTipView toolTipView) {
							}
						});
					}
				}, 500);
			}
		}else{
			if(tipView1!=null){
				tipView1.remove();
				tipView1 = null;
			}
		}
	}
}
