/*
 * Shows the VIP purchase page: on injection it requests the plan list, and the key 42 response
 * tags the four fixed-term options and the weekly input with plan ids, fills the price title and
 * shows the membership banner. Tapping an option or typing a week count sets type and recomputes
 * the gold total shown in count through charge, which also records the chosen plan id. take then
 * submits that id with key 43. type, id, week_price and list are shared by these steps, so prices
 * and ids exist only once the plan list has arrived.
 */
package com.pc.knowledge.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Inject;
import com.android.pc.util.Handler_Time;
import com.pc.knowledge.R;
import com.pc.knowledge.UserRechargeActivity;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.MyQuestionPager;
import com.pc.knowledge.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class GoldVipFragment extends BaseFragment {

	private static final String ARG_POSITION = "position";

	private int position;

	private View view;

	@InjectAll
	Views views;

	private EventBus bus = EventBus.getDefault();

	/**
	 * Registration happens when the object is built and is undone only in onDestroy.
	 */
	public GoldVipFragment() {
		bus.register(this);
	}

	/**
	 * Plan maps from the key 42 response, each read by the keys id, price, unit and minday; empty
	 * until that response arrives.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<>();
	/**
	 * 0 means weekly pricing from price_input; 1 to 4 select price_1 to price_4.
	 */
	private int type = 0;
	/**
	 * Gold price of one week, taken from the plan whose unit is 1.
	 */
	private int week_price = 0;
	/**
	 * Plan id last chosen by charge; 0 means nothing has been chosen, which takeVip refuses.
	 */
	private int id = 0;

	public static GoldVipFragment newInstance(int position) {
		GoldVipFragment f = new GoldVipFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through newInstance, since otherwise no arguments are set and
		// getArguments returns null.
		position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and injected once and then reused, so injection happens only once
		// per fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.gold_vip_pager_item, null);
			Handler_Inject.injectFragment(this, view);
		}
		return view;
	}

	@InjectInit
	private void init() {
		// The plan request starts before the watcher is attached; its response later sets the tags
		// that charge reads.
		getVip();
		views.price_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any typed week count switches to weekly pricing: reset puts type back to 0 and
				// unhighlights the four options. Above 4 the text is replaced with 4, which fires
				// this watcher again with 4.
				if (s.toString().length() > 0) {
					int weeks = Integer.valueOf(s.toString());
					if (weeks > 4) {
						Toast.makeText(activity, "按周不能超过4周", Toast.LENGTH_LONG)
								.show();
						views.price_input.setText("4");
					}
					if (weeks > 0) {
						reset();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes after every non-empty edit; clearing the field, as click does, skips
				// charge, so the type chosen in click is kept.
				if (views.price_input.getText().toString().length() > 0) {
					charge();
				}
			}
		});
	}

	/**
	 * Order matters: reset clears the previous option, the switch sets the new type and highlight,
	 * and emptying price_input does not trigger charge, so the explicit charge afterwards prices
	 * the option from its tag.
	 */
	private void click(View view) {
		reset();
		switch (view.getId()) {
		case R.id.price_1:
			type = 1;
			views.price_1.setBackgroundResource(R.drawable.vip_limit_select);
			break;
		case R.id.price_2:
			type = 2;
			views.price_2.setBackgroundResource(R.drawable.vip_limit_select);
			break;
		case R.id.price_3:
			type = 3;
			views.price_3.setBackgroundResource(R.drawable.vip_limit_select);
			break;
		case R.id.price_4:
			type = 4;
			views.price_4.setBackgroundResource(R.drawable.vip_limit_select);
			break;
		}
		views.price_input.setText("");
		charge();
	}

	/**
	 * Bound to take and buy_gold; every view except take opens the recharge screen.
	 */
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.take:

			takeVip();
			break;

		default:
			startActivity(new Intent(activity, UserRechargeActivity.class));
			break;
		}
	}

	/**
	 * Sets id from the tag of the selected input and writes the price into count. Type 0
	 * multiplies week_price by the typed weeks, so week_price 10 and input 3 give 30. Types 1 to 4
	 * look in list for the plan whose id matches the option's tag and show its price, leaving the
	 * text empty if none matches.
	 */
	private void charge() {
		// VIP套餐还没取到时，各选项还没有id
		if (list.isEmpty()) {
			return;
		}
		String text = "";
		switch (type) {
		case 0:
			id = Integer.valueOf(views.price_input.getTag().toString());
			text = week_price
					* Integer.valueOf(views.price_input.getText().toString())
					+ "";
			break;
		case 1:
			id = Integer.valueOf(views.price_1.getTag().toString());
			for (HashMap<String, Object> hashMap : list) {
				if (hashMap.get("id").toString().equals(id + "")) {
					text = Integer.valueOf(hashMap.get("price").toString()) + "";
					break;
				}
			}
			break;
		case 2:
			id = Integer.valueOf(views.price_2.getTag().toString());
			for (HashMap<String, Object> hashMap : list) {
				if (hashMap.get("id").toString().equals(id + "")) {
					text = Integer.valueOf(hashMap.get("price").toString()) + "";
					break;
				}
			}
			break;
		case 3:
			id = Integer.valueOf(views.price_3.getTag().toString());
			for (HashMap<String, Object> hashMap : list) {
				if (hashMap.get("id").toString().equals(id + "")) {
					text = Integer.valueOf(hashMap.get("price").toString()) + "";
					break;
				}
			}
			break;
		case 4:
			id = Integer.valueOf(views.price_4.getTag().toString());
			for (HashMap<String, Object> hashMap : list) {
				if (hashMap.get("id").toString().equals(id + "")) {
					text = Integer.valueOf(hashMap.get("price").toString()) + "";
					break;
				}
			}
			break;
		}

		views.count.setText(text);
	}

	/**
	 * Returns to weekly mode and restores the unselected background of all four options; callers
	 * set a new type afterwards when needed.
	 */
	private void reset() {
		type = 0;
		views.price_1.setBackgroundResource(R.drawable.vip_limit);
		views.price_2.setBackgroundResource(R.drawable.vip_limit);
		views.price_3.setBackgroundResource(R.drawable.vip_limit);
		views.price_4.setBackgroundResource(R.drawable.vip_limit);
	}

	private void getVip() {
		showToast("正在获取数据......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", "1");
		params.put("sessionid", App.app.getSetting().getSessionId());

		InternetConfig config = Constant.getInternetConfig();
		// Key 42 routes the response to the first case of ok.
		config.setKey(42);

		getData("https://mb.service.example/konwledge/phone/front/user/getVip", params, config);
	}

	/**
	 * Only the weekly plan, unit 1, needs a positive week count. For other plans numer is sent
	 * with whatever price_input holds, normally empty because click clears it.
	 */
	private void takeVip() {
		if (id != 0) {
			for (HashMap<String, Object> hashMap : list) {
				if (hashMap.get("id").toString().equals(id + "")) {
					if (hashMap.get("unit").toString().equals("1")) {
						if (views.price_input.getText().toString().trim()
								.length() == 0
								|| (Integer.valueOf(views.price_input.getText()
										.toString()) == 0)) {
							Toast.makeText(activity, "请输入购买的时间",
									Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
			}
			showToast("正在提交数据......");
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("id", id + "");
			params.put("type", "1");
			params.put("numer", views.price_input.getText().toString());
			params.put("sessionid", App.app.getSetting().getSessionId());

			InternetConfig config = Constant.getInternetConfig();
			// Key 43 has no case of its own in ok, so its response lands in the default branch.
			config.setKey(43);

			getData("https://mb.service.example/konwledge/phone/front/user/takeVip", params, config);
		} else {
			Toast.makeText(activity, "请选择购买方式", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Injected views: price_1 to price_4 are bound to click, and buy_gold and take to onClick.
	 */
	private class Views {

		@InjectBinder(listeners = { OnClick.class }, method = "click")
		TextView price_1;

		@InjectBinder(listeners = { OnClick.class }, method = "click")
		TextView price_2;

		@InjectBinder(listeners = { OnClick.class }, method = "click")
		TextView price_3;

		@InjectBinder(listeners = { OnClick.class }, method = "click")
		TextView price_4;

		EditText price_input;

		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		TextView buy_gold;

		TextView count;

		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		TextView take;

		TextView price_title;

		LinearLayout isVip;

		TextView vip_title;
	}

	/**
	 * For key 42 the nested data map supplies isVip, the plan list and vip. Plans are appended to
	 * list and scanned: the unit 1 plan tags price_input with an Integer id and sets week_price.
	 * Unit 2 plans with minday 1, 3, 6 and 12 tag price_1 to price_4 with String ids. Each
	 * matching plan appends its price to price_title. charge calls toString on both tag kinds, so
	 * either works.
	 */
	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		switch (key) {
		case 42:
			HashMap<String, Object> data_new = (HashMap<String, Object>) data
					.get("data");
			String isVip = data_new.get("isVip").toString();
			list.addAll((ArrayList<HashMap<String, Object>>) data_new
					.get("data"));
			for (HashMap<String, Object> hashMap : list) {
				if (hashMap.get("unit").toString().equals("1")) {
					views.price_input.setTag(Integer.valueOf(hashMap.get("id")
							.toString()));
					week_price = Integer.valueOf(hashMap.get("price").toString());
					views.price_title.append("1周=" + week_price + "金币 ");
				}
				if (hashMap.get("unit").toString().equals("2")
						&& hashMap.get("minday").toString().equals("1")) {
					views.price_1.setTag(hashMap.get("id").toString());
					views.price_title.append("1月=" + hashMap.get("price").toString()
							+ "金币 ");
				}
				if (hashMap.get("unit").toString().equals("2")
						&& hashMap.get("minday").toString().equals("3")) {
					views.price_2.setTag(hashMap.get("id").toString());
					views.price_title.append("3月=" + hashMap.get("price").toString()
							+ "金币 ");
				}
				if (hashMap.get("unit").toString().equals("2")
						&& hashMap.get("minday").toString().equals("6")) {
					views.price_3.setTag(hashMap.get("id").toString());
					views.price_title.append("半年=" + hashMap.get("price").toString()
							+ "金币 ");
				}
				if (hashMap.get("unit").toString().equals("2")
						&& hashMap.get("minday").toString().equals("12")) {
					views.price_4.setTag(hashMap.get("id").toString());
					views.price_title.append("1年=" + hashMap.get("price").toString()
							+ "金币 ");
				}
			}
			// The banner is hidden first and shown only when isVip is 1; endTime is in seconds and
			// is multiplied by 1000 into milliseconds before Handler_Time formats it.
			views.isVip.setVisibility(View.GONE);
			if (isVip.equals("1")) {
				views.isVip.setVisibility(View.VISIBLE);
				HashMap<String, Object> vip = (HashMap<String, Object>) data_new
						.get("vip");
				views.vip_title.setText("您是VIP会员，"
						+ Handler_Time.getInstance(Integer.valueOf(vip.get(
								"endTime").toString()) * 1000l)
								.getTimestampSecond() + "到期");
			}
			break;

		default:
			Toast.makeText(activity, "vip购买成功", Toast.LENGTH_LONG).show();
			break;
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Reacts only to events whose index equals this page's position; sleeps 300 ms on a new
	 * thread, then posts message 0 to handler.
	 */
	public void onEventMainThread(MyQuestionPager pager) {
		if (position == pager.index) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in the constructor.
		bus.unregister(this);
	}

}
