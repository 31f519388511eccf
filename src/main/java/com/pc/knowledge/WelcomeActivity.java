/*
 * Shows a paged welcome guide: init puts a WelecomeAdapter into the injected ViewFlow and links
 * the circle indicator. The adapter's click callback then either just closes the screen or records
 * the first-run flag and opens LoginActivity.
 */
package com.pc.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.util.Handler_SharedPreferences;
import com.pc.knowledge.adapter.WelecomeAdapter;
import com.pc.knowledge.entity.UserSetting;
import com.pc.knowledge.view.viewflow.CircleFlowIndicator;
import com.pc.knowledge.view.viewflow.ViewFlow;

/**欢迎页
 *
 */
@InjectLayer(R.layout.activity_welcome)
public class WelcomeActivity extends Activity {

	@InjectAll
	Views views;
	UserSetting setting;
	private WelecomeAdapter adapter;
	
	
	@InjectInit
	void init(){
		
		adapter = new WelecomeAdapter(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the launching intent has a "help" extra, the screen only closes. Writing
				// first=1 to the "config" preferences and starting login happen only without that
				// extra.
				if(getIntent().hasExtra("help")){
					finish();
				}else{
					Handler_SharedPreferences.WriteSharedPreferences("config", "first", "1");
					startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
					finish();	
				}
				
			}
		});
		views.flow.setAdapter(adapter);
		views.flow.setFlowIndicator(views.circle);
		
		// Asks the adapter to refresh after the flow and indicator are attached, so both receive
		// the page data.
		adapter.notifyDataSetChanged();
	}
	
	public void click(View v){
		switch (v.getId()) {
		case R.id.confirm:
			finish();
			break;
		}
	}
	
	private class Views{
		public ViewFlow flow;
		public CircleFlowIndicator circle;
	}
}
