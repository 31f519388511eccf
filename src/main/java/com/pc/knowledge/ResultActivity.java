/*
 * Shows a result screen whose layout is placed inside the inherited container. The init step hides
 * two top-bar controls, sets the title, and may swap an image based on the launching intent. The
 * confirm button closes the screen.
 */
package com.pc.knowledge;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;

@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_change_pass_result)
public class ResultActivity extends CommonActivity {
	private class Views {
		public ImageView threed;

		public Button confirm;
	}

	@InjectInit
	void init() {
		hideRight();
		hideUpload();
		setTopTitle("结果");
		// Only the extra's presence matters, not its value. When it is present, the image keeps
		// whatever background the layout gives it.
		if (!getIntent().hasExtra("isFind")) {// 修改密码
			v.threed.setBackgroundResource(R.drawable.regist_config_p);
		}
	}

	/**
	 * Binds each Views field and sends its clicks to click(View).
	 */
	@InjectAll(@InjectBinder(method = "click", listeners = OnClick.class))
	Views v;

	public void click(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			finish();
			break;

		default:
			break;
		}
	}

}
