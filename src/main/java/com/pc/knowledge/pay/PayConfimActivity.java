/*
 * Confirms a top-up amount passed as the number extra and shown in yuan, asks the server to create
 * an order, then hands the order number and total to PayService.pay and shows the outcome. The pay
 * button stays disabled after an order is made and is enabled again only by err, so one visit
 * makes at most one order unless a request fails.
 */
package com.pc.knowledge.pay;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.pc.knowledge.CommonActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;
import com.pay.service.PayService;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 充值确认：显示金额，确认后生成订单
 */
@InjectLayer(value = R.layout.activity_pay_confim, parent = R.id.ll_contain)
public class PayConfimActivity extends CommonActivity {
	private class Views {
		TextView pay_number, order, status;
		@InjectBinder(listeners = OnClick.class, method = "click")
		Button pay;
	}

	@InjectAll
	Views views;
	private int number;

	@InjectInit
	void init() {
		hideRight();
		setTopTitle("确认充值");
		// Defaults to 0 when the extra is missing.
		number = getIntent().getIntExtra("number", 0);
		views.pay_number.setText(number + "元");
	}

	public void click(View v) {
		views.pay.setEnabled(false);
		showToast("订单提交中......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());
		params.put("number", number + "");
		getData("https://api.knowledge.example/konwledge/phone/front/user/recharge", params, Constant.getInternetConfig());
	}

	@Override
	protected void ok(HashMap<String, Object> data, int key) {
		// The reply must carry a data map with out_trade_no and total_fee entries.
		HashMap<String, Object> order = (HashMap<String, Object>) data.get("data");
		views.order.setText(order.get("out_trade_no").toString());
		// 交给支付服务付款
		String state = PayService.pay(order.get("out_trade_no").toString(), order.get("total_fee").toString());
		// Any state other than PayService.PAID is shown as awaiting payment.
		views.status.setText(PayService.PAID.equals(state) ? "支付成功" : "等待付款");
		views.pay.setText("订单已生成");
	}

	@Override
	protected void err(ResponseEntity r) {
		views.pay.setEnabled(true);
	}
}
