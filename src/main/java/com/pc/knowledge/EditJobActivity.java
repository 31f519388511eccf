/*
 * Lists the job choices kept in the user settings and saves the tapped one. A click remembers its
 * position in index and sends that job's id as the jobId user setting. When the request succeeds,
 * ok reads the name and id from that same position, stores them in the settings, saves them and
 * closes the screen.
 */
package com.pc.knowledge;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.InternetConfig;
import com.pc.knowledge.adapter.JobListAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.util.Constant;

import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(value = R.layout.activity_edit_job, parent = R.id.ll_contain)
public class EditJobActivity extends CommonActivity {

	private class Views {
		ListView lv_job_list;
	}

	@InjectAll
	Views views;

	private JobListAdapter adapter;

	// 当前所选工作类型
	private int index = -1;

	@InjectInit
	void init() {
		hideRight();
		setTopTitle(R.string.edit_user_job);

		adapter = new JobListAdapter(this, App.app.getSetting().getJob());
		views.lv_job_list.setAdapter(adapter);

		views.lv_job_list.setOnItemClickListener(clickListener);
	}

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// index is shared with ok. If another row is tapped before the reply arrives, ok
			// records the later choice.
			index = position;
			setUserJob("jobId",
					App.app.getSetting().getJob()
							.get(index).get("id").toString());
		}

	};

	@Override
	protected void ok(HashMap<String, Object> data,int key) {
		showAuthToast("修改成功");
		// The name and id are both read at index from the same job list the click used, so they
		// stay paired.
		App.app.getSetting().setJobName(
				App.app.getSetting().getJob().get(
						index).get("jobName").toString());

		App.app.getSetting().setJobId(
				App.app.getSetting().getJob().get(
						index).get("id").toString());

		App.app.saveSetting();

		finish();
	}

	private void setUserJob(String key, String value) {
		showToast("数据提交中......");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", App.app.getSetting().getSessionId());
		params.put("key", key);
		params.put("value", value);
		InternetConfig config = Constant.getInternetConfig();
		// Key 35 is set on the request config; ok ignores its key argument.
		config.setKey(35);
		getData("https://api.example/konwledge/phone/front/user/userSetting", params, config);
	}

}
