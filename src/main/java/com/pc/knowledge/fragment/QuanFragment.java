/*
 * Builds the circles home screen: four entry buttons to fixed screens, a list of theme rows and a
 * banner carousel filled from one server request. init creates the banner adapter over the banners
 * list and sends the request, which is sent again each time the fragment is shown. ok fills themes
 * and banners only while each is still empty, so later responses do not rebuild them. Clicks go by
 * view id or by a numeric tag that indexes themes or banners, and open the theme, detail, entry or
 * browser screens.
 */
package com.pc.knowledge.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Inject;
import com.pc.knowledge.CompanyActivity;
import com.pc.knowledge.InviteQuanActivity;
import com.pc.knowledge.JobQuanActivity;
import com.pc.knowledge.PersonQuanActivity;
import com.pc.knowledge.QuanDetailActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.ThemeQuanActivity;
import com.pc.knowledge.adapter.QuanBannerImagePagerAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.Handler_Ui;
import com.pc.knowledge.view.viewflow.CircleFlowIndicator;
import com.pc.knowledge.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/*
 *圈子QuanFragment
 * 
 */
public class QuanFragment extends BaseFragment implements View.OnClickListener {
	// 声明对象
	private class Views {
		/**
		 * Routed to this class's onClick through the injected listener.
		 */
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		public LinearLayout company_quan, job_quan, person_quan, invite_quan;// 公司圈、职位圈、人脉圈等

		public LinearLayout theme_quan; // 主题圈
		public ViewFlow hot_paper; // 首页Banner轮播控件
		public CircleFlowIndicator hot_paper_status;// 图片指示器
		public RelativeLayout banner_ll;// Banner控件布局
	}

	// 注入的界面控件对象views
	@InjectAll
	Views views;

	/**
	 * Filled once by ok; onClick uses view tags as indexes into this list.
	 */
	private ArrayList<HashMap<String, Object>> themes = new ArrayList<HashMap<String, Object>>();// 存放主题圈上得到的数据数组

	/**
	 * Passed to the banner adapter in init; ok fills it and then calls notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> banners = new ArrayList<HashMap<String, Object>>();// 存放Banner上得到的数据数组

	/**
	 * Set in init and used by ok to inflate theme rows, so ok relies on init having run first.
	 */
	public LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_quan_home, null);
		Handler_Inject.injectFragment(this, view);
		return view;
	}

	private QuanBannerImagePagerAdapter adapter;// 首页Banner轮播适配器

	@InjectInit
	void init() {
		inflater = LayoutInflater.from(activity);
		adapter = new QuanBannerImagePagerAdapter(activity, banners,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The banner view's tag is its index in banners. With typeId "1" it opens
						// the detail screen with type 5; otherwise content is parsed as a URI and
						// opened with ACTION_VIEW.
						HashMap<String, Object> hashMap = banners.get(Integer
								.valueOf(v.getTag().toString()));
						if (hashMap.get("typeId").toString().equals("1")) {
							Intent intent = new Intent();
							intent.putExtra("id", hashMap.get("id").toString());
							intent.putExtra("type", 5);
							intent.setClass(activity, QuanDetailActivity.class);
							startActivity(intent);
						} else {
							Uri uri = Uri.parse(hashMap.get("content")
									.toString().trim());
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							activity.startActivity(it);
						}
					}
				});
		// Shown before data arrives; ok hides it when the server returns no banners.
		views.banner_ll.setVisibility(RelativeLayout.VISIBLE);// Banner轮播图显示
		views.hot_paper.setAdapter(adapter);// 绑定适配器
		Handler_Ui.resetRLBack(views.hot_paper);
		getQuanHome();// 请求网络数据
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Re-requests each time the fragment becomes visible, but ok skips themes and banners that
		// are already loaded.
		if (!hidden) {
			getQuanHome();
		}
	}

	// 监听事件
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		int postion = 0;
		switch (v.getId()) {
		case R.id.company_quan:
			// 公司圈
			intent.putExtra("type", 1);// 公司类型为1
			intent.setClass(activity, CompanyActivity.class);
			startActivity(intent);
			break;
		case R.id.job_quan:
			// 职位圈
			intent.setClass(activity, JobQuanActivity.class);
			startActivity(intent);
			break;
		case R.id.person_quan:
			// 人脉圈
			intent.setClass(activity, PersonQuanActivity.class);
			startActivity(intent);
			break;
		case R.id.invite_quan:
			// 邀请圈
			intent.setClass(activity, InviteQuanActivity.class);
			startActivity(intent);
			break;
		// The tag is an index into themes. A theme with a "hot" entry opens that post in the
		// detail screen with type 4; otherwise the theme's list screen opens.
		case R.id.iv_hot_image:
			postion = Integer.valueOf(v.getTag().toString());
			HashMap<String, Object> theme = themes.get(postion);
			if (theme.containsKey("hot")) {
				HashMap<String, Object> hot = (HashMap<String, Object>) theme
						.get("hot");
				intent.putExtra("id", hot.get("id").toString());
				intent.putExtra("quan", hot);
				intent.putExtra("type", 4);
				intent.setClass(activity, QuanDetailActivity.class);
				startActivity(intent);
			} else {
				intent.putExtra("theme", themes.get(postion));
				intent.putExtra("name", themes.get(postion).get("name")
						.toString());
				intent.putExtra("themeId", themes.get(postion).get("id")
						.toString());
				intent.setClass(activity, ThemeQuanActivity.class);
				startActivity(intent);
			}
			break;
		default:
			// Any other view routed here must carry a numeric tag that indexes themes.
			postion = Integer.valueOf(v.getTag().toString());
			intent.putExtra("theme", themes.get(postion));
			intent.putExtra("name", themes.get(postion).get("name").toString());
			intent.putExtra("themeId", themes.get(postion).get("id").toString());
			intent.setClass(activity, ThemeQuanActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 从网络获取数据
	 */
	private void getQuanHome() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());
		// No key is set on this config, and ok does not branch on key.
		getData("https://server.example/konwledge/phone/front/quan/quanHome", params, Constant.getInternetConfig());
	}

	/**
	 * 成功后回调方法
	 */
	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		HashMap<String, Object> result = (HashMap<String, Object>) data
				.get("data");
		// Rows are built only on the first response that carries themes; after that, the size
		// check skips this block.
		if (result.containsKey("themes") && themes.size() == 0) {
			themes.clear();
			themes.addAll((ArrayList<HashMap<String, Object>>) result
					.get("themes"));
			views.theme_quan.removeAllViews();
			// Each row captures its own theme map, so its click opens ThemeQuanActivity with that
			// theme's name and id.
			for (final HashMap<String, Object> theme : themes) {
				View view = inflater.inflate(R.layout.activity_quan_theme_item,
						null);
				TextView name = (TextView) view.findViewById(R.id.theme_name);
				TextView theme_title = (TextView) view
						.findViewById(R.id.theme_title);
				ImageView theme_image = (ImageView) view
						.findViewById(R.id.theme_image);
				View theme_item = view.findViewById(R.id.theme_item);
				theme_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("theme", theme);
						intent.putExtra("name", theme.get("name").toString());
						intent.putExtra("themeId", theme.get("id").toString());
						intent.setClass(activity, ThemeQuanActivity.class);
						startActivity(intent);
					}
				});
				if (theme.containsKey("cover")) {
					ArrayList<HashMap<String, Object>> cover = (ArrayList<HashMap<String, Object>>) theme
							.get("cover");
					// Each cover entry with images loads the image named by its cover key; when
					// several entries match, each later load targets the same theme_image.
					for (HashMap<String, Object> entity : cover) {
						if (entity.containsKey("images")) {
							String coverKey = entity.get("cover").toString();
							HashMap<String, HashMap> images = (HashMap<String, HashMap>) entity
									.get("images");
							if (!images.isEmpty() && images.containsKey(coverKey)) {
								String imageUrl = images.get(coverKey)
										.get("bigPhoto").toString();
								imageLoader
										.displayImage(
												Constant.ImageUrl
														.question_image(3,
																imageUrl, 2),
												theme_image, App.app.options,
												new AnimateFirstDisplayListener());
							}
						}
					}
				}
				name.setText(theme.get("name").toString());
				theme_title.setText(theme.get("content").toString());
				views.theme_quan.addView(view);
			}
		}
		// Example: an empty banner array leaves banners empty and hides the layout, so the next
		// request from onHiddenChanged enters this branch again.
		if (result.containsKey("banner") && banners.size() == 0) {
			banners.clear();
			banners.addAll((ArrayList<HashMap<String, Object>>) result
					.get("banner"));
			if (banners.size() == 0) {
				views.banner_ll.setVisibility(RelativeLayout.GONE);
			} else {
				views.banner_ll.setVisibility(RelativeLayout.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			views.hot_paper.setFlowIndicator(views.hot_paper_status);
		}
	}

	@Override
	protected void err(ResponseEntity ent) {
	}
}
