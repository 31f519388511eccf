/*
 * Lets the user choose a recharge amount, either by tapping one of four preset price buttons or by
 * typing a custom number, and passes it to PayConfimActivity as the "number" extra. The fields
 * type and buy are shared state. Picking a preset sets type, and a positive typed amount resets
 * type to 0. onClick reads both fields to decide what to send.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.pc.knowledge.pay.PayConfimActivity;

@InjectLayer(value = R.layout.activity_user_recharge, parent = R.id.ll_contain)
public class UserRechargeActivity extends CommonActivity {
	@InjectAll
	Views views;
	private int type = 0;// 0: custom amount, 1-4: preset price buttons
	/**
	 * Last amount parsed from the input. Clearing the field leaves the previous value in place.
	 */
	private int buy = 0;

	private class Views {
		TextView price_title, vip_title, count;
		@InjectBinder(listeners = OnClick.class, method = "click")
		TextView price_1, price_2, price_3, price_4;

		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView pay;
		EditText price_input;
	}

	@InjectInit
	void init() {
		hideRight();
		setTopTitle("充值");

		views.price_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only a positive typed amount deselects the presets. Typing "0" while price_2 is
				// selected keeps type at 2.
				if (s.toString().length() > 0) {
					int i = Integer.valueOf(s.toString());
					if (i > 0) {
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
				if (views.price_input.getText().toString().length() > 0) {
					buy = Integer.valueOf(views.price_input.getText()
							.toString());
				}
			}
		});
	}

	private void reset() {
		type = 0;
		views.price_1.setBackgroundResource(R.drawable.vip_limit);
		views.price_2.setBackgroundResource(R.drawable.vip_limit);
		views.price_3.setBackgroundResource(R.drawable.vip_limit);
		views.price_4.setBackgroundResource(R.drawable.vip_limit);
	}

	private void click(View v) {
		reset();
		switch (v.getId()) {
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
		// Clearing the input runs the watcher with empty text, which both length checks skip. The
		// preset chosen above therefore stays selected.
		views.price_input.setText("");
	}

	public void onClick(View view) {

		// Only custom mode needs buy > 0. Presets skip this check.
		if (type == 0) {
			if (buy <= 0) {
				showAuthToast("您没有选择充值金额");
				return;
			}
		}
		Intent intent = new Intent(this, PayConfimActivity.class);
		int number = buy;
		// A preset replaces buy with a fixed count. For example, type 3 sends 15 even if 50 was
		// typed earlier. Type 0 matches no case and sends buy.
		switch (type) {
		case 1:
			number = 3;
			break;
		case 2:
			number = 5;
			break;
		case 3:
			number = 15;
			break;
		case 4:
			number = 30;
			break;
		}
		intent.putExtra("number", number);
		startActivity(intent);
		// Closing this screen means returning from the confirmation does not reopen the picker.
		finish();
	}
}
