/*
 * Lets the user rate a company on five scales and send the scores to the rating service. init
 * reads the company map from the "company" extra, shows its name, and loads the logo from the
 * company's images map, preferring bigPhoto over smallPhoto. Tapping marking_button calls click.
 * click calls marking, which posts the session id, company id and the five RatingBar values. A
 * reply to ok shows a success toast, and err is left to the superclass.
 */
package com.pc.knowledge;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.AnimateFirstDisplayListener;
import com.pc.knowledge.util.Constant;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 公司打分页
 */
@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_marking_company)
public class CompanyMarkingActivity extends CommonActivity {
	@InjectAll
	Views views;

	HashMap<String, Object> company;
	String sex = "-1";

	@InjectInit
	void init() {
		hideRight();
		setTopTitle("公司打分");

		// Precondition: the map must hold "name", "logo" and "id", or the toString calls throw
		// NullPointerException.
		company = (HashMap<String, Object>) getIntent().getSerializableExtra("company");

		views.companyName.setText(company.get("name").toString());
		String logoId = company.get("logo").toString();
		if (company.containsKey("images")) {
			HashMap<String, HashMap<String, Object>> imgs = (HashMap<String, HashMap<String, Object>>) company
					.get("images");
			// The logo loads only when the images map is non-empty, has an entry for the logo id,
			// and that entry has a bigPhoto or smallPhoto.
			if (imgs != null && !imgs.isEmpty()) {
				if (imgs.containsKey(logoId)) {
					if (imgs.get(logoId).containsKey("bigPhoto") || imgs.get(logoId).containsKey("smallPhoto")) {
						String url = imgs.get(logoId).get(imgs.get(logoId).containsKey("bigPhoto") ? "bigPhoto" : "smallPhoto").toString();
						imageLoader.displayImage(Constant.ImageUrl.question_image(2, url, 0), views.company_logo,
								App.app.options, new AnimateFirstDisplayListener());
					}
				}
			}
		}
	}

	public void click(View v) {
		marking();
	}

	private void marking() {
		showToast("数据提交中......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());
		params.put("companyId", company.get("id").toString());
		// Each rating is a float turned into text, so 3.5 stars is sent as "3.5" and an untouched
		// bar as "0.0".
		params.put("wagescore", views.ratingbar1.getRating() + "");
		params.put("atmospherescore", views.ratingbar2.getRating() + "");
		params.put("pressurescore", views.ratingbar3.getRating() + "");
		params.put("jobscore", views.ratingbar4.getRating() + "");
		params.put("prospectscore", views.ratingbar5.getRating() + "");
		getData("https://service.example/konwledge/phone/front/company/rating", params, Constant.getInternetConfig());
	}

	@Override
	protected void ok(HashMap<String, Object> json, int from) {
		// The toast shows for any reply that reaches ok; the JSON content is not checked.
		Toast.makeText(this, "打分成功", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void err(ResponseEntity r) {
		super.err(r);
	}

	/** 界面控件对象 */
	private class Views {
		/**
		 * Taps on marking_button are routed to click, which submits the ratings.
		 */
		@InjectBinder(listeners = OnClick.class, method = "click")
		ImageView marking_button;
		TextView companyName;
		ImageView company_logo;
		RatingBar ratingbar1, ratingbar2, ratingbar3, ratingbar4, ratingbar5;
	}
}
