/*
 * Lists the locally stored uploads of questions, papers and companies in one list and lets the
 * user re-upload, edit or delete an entry. Each resume reloads the three lists from their
 * shared-preference stores and registers one change listener on all three, so any later change to
 * a store rebuilds the lists. Rows run as questions first, then papers, then companies. A row
 * click stores its position in index and opens a bottom dialog whose buttons are handled in
 * onClick against that entry. The buttons write to the stores rather than to the lists, and the
 * listener then rebuilds the lists.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectResume;
import com.android.pc.util.Handler_SharedPreferences;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pc.knowledge.adapter.UploadListAdapter;
import com.pc.knowledge.entity.ReleaseCompanyEntity;
import com.pc.knowledge.entity.ReleasePaperEntity;
import com.pc.knowledge.entity.ReleaseQuestionEntity;
import com.pc.knowledge.service.UploadService;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.view.BottomPhotoDialog;

import java.util.ArrayList;
import java.util.HashMap;

@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_upload)
public class UploadListActivity extends CommonActivity implements
		View.OnClickListener {

	private class Views {
		ListView lv_upload_list;
	}

	@InjectAll
	private Views v;

	/**
	 * The three lists share one row sequence, with no gaps. With 2 questions and 3 papers,
	 * position 4 is paper 2 (4 - 2) and position 5 is company 0 (5 - 5).
	 */
	private ArrayList<ReleaseQuestionEntity> data = new ArrayList<ReleaseQuestionEntity>();
	private ArrayList<ReleasePaperEntity> paper = new ArrayList<ReleasePaperEntity>();
	private ArrayList<ReleaseCompanyEntity> company = new ArrayList<ReleaseCompanyEntity>();
	private UploadListAdapter adapter;

	@InjectInit
	void init() {
		hideRight();
		setTopTitle(R.string.upload_title);
		hideUpload();

		// Runs on every init. A start request for a service that is already running only delivers
		// another start command to it.
		startService(new Intent(this, UploadService.class));

		// The adapter holds these same list instances. Clearing and refilling them, then calling
		// notifyDataSetChanged, is how the visible list is updated.
		adapter = new UploadListAdapter(this, data, paper, company, this,
				imageLoader);

		// With false and true, image loading keeps going while the list is dragged and pauses
		// while it flings.
		v.lv_upload_list.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, false, true));
		v.lv_upload_list.setAdapter(adapter);

		v.lv_upload_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// onClick reads this later, when a dialog button is pressed, to find the entry the
				// user picked.
				index = position;
				// The dialog and its views are built on the first click only and reused after
				// that. Later clicks just refill the message views.
				if (bottomPhotoDialog == null) {
					View layout = LayoutInflater.from(
							UploadListActivity.this).inflate(
							R.layout.bottom_dialog_content, null);
					tv_msg = (TextView) layout.findViewById(R.id.err_msg);
					err_title = (TextView) layout.findViewById(R.id.err_title);
					reUpload = (TextView) layout.findViewById(R.id.reUpload);
					edit = (TextView) layout.findViewById(R.id.edit);
					delete = (TextView) layout.findViewById(R.id.delete);
					cancle = (TextView) layout.findViewById(R.id.cancle);
					bottomPhotoDialog = new BottomPhotoDialog(
							UploadListActivity.this, layout);
					reUpload.setOnClickListener(UploadListActivity.this);
					edit.setOnClickListener(UploadListActivity.this);
					delete.setOnClickListener(UploadListActivity.this);
					cancle.setOnClickListener(UploadListActivity.this);
				}
				// The position ranges pick which list the row comes from, using the same layout as
				// the adapter.
				if (position < data.size()) {
					msg = data.get(position).getMsg();
					// When msg is "valid", the entry's valid content is shown as HTML and the
					// title line is made visible. Any other msg, including null, is shown as plain
					// text and the title is hidden.
					if (msg != null && msg.equals("valid")) {
						msg = data.get(position).getValid_content();
						// Strips bracket tokens of the form [=word=] before HTML parsing, so
						// "a[=x=]b" becomes "ab". Only the question branch does this.
						String eg = "\\[=\\w+=\\]";
						msg = msg.replaceAll(eg, "");
						tv_msg.setText(Html.fromHtml(msg));
						err_title.setVisibility(View.VISIBLE);
						err_title.setText("以上内容中标红的为不合法文字");

					} else {
						tv_msg.setText(msg);
						err_title.setVisibility(View.GONE);
					}

				} else if (position >= data.size() && position < data.size() + paper.size()) {
					msg = paper.get(position - data.size()).getMsg();
					if (msg != null && msg.equals("valid")) {
						msg = paper.get(position - data.size())
								.getValid_content();
						tv_msg.setText(Html.fromHtml(msg));
						err_title.setVisibility(View.VISIBLE);
						err_title.setText("以上内容中标红的为不合法文字");
					} else {
						tv_msg.setText(msg);
						err_title.setVisibility(View.GONE);
					}
				} else {
					// Always true at this point, because both earlier branches cover the lower
					// positions. With 2 questions and 3 papers, position 6 maps to company 1.
					if (position >= data.size() + paper.size()) {
						int count = data.size() + paper.size();
						msg = company.get(position - count).getMsg();
						if (msg != null && msg.equals("valid")) {
							msg = company.get(position - count)
									.getValid_content();
							tv_msg.setText(Html.fromHtml(msg));
							err_title.setVisibility(View.VISIBLE);
							err_title.setText("以上内容中标红的为不合法文字");
						} else {
							tv_msg.setText(msg);
							err_title.setVisibility(View.GONE);
						}
					}
				}

				bottomPhotoDialog.show();
			}
		});

	}
	
	@Override
	@InjectResume
	protected void resume() {
		// Rows are rebuilt in HashMap key iteration order, not in insertion order, so the order
		// may differ between reloads.
		HashMap<String, ReleaseQuestionEntity> questionMap = Handler_SharedPreferences
				.readObject(Constant.Upload.getQuestionData());
		data.clear();
		for (String key : questionMap.keySet()) {
			data.add(questionMap.get(key));
		}
		HashMap<String, ReleasePaperEntity> paperMap = Handler_SharedPreferences
				.readObject(Constant.Upload.getPaperData());
		paper.clear();
		for (String key : paperMap.keySet()) {
			paper.add(paperMap.get(key));
		}
		HashMap<String, ReleaseCompanyEntity> companyMap = Handler_SharedPreferences
				.readObject(Constant.Upload.getCompanyData());
		company.clear();
		for (String key : companyMap.keySet()) {
			company.add(companyMap.get(key));
		}
		adapter.notifyDataSetChanged();
		// The listener is registered after the first reload, so it only reacts to changes made
		// after this point.
		getSharedPreferences(Constant.Upload.getQuestionData(), MODE_PRIVATE)
				.registerOnSharedPreferenceChangeListener(lister);
		getSharedPreferences(Constant.Upload.getPaperData(), MODE_PRIVATE)
				.registerOnSharedPreferenceChangeListener(lister);
		getSharedPreferences(Constant.Upload.getCompanyData(), MODE_PRIVATE)
				.registerOnSharedPreferenceChangeListener(lister);
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same listener from all three stores, so none of them calls back into the
		// closed activity.
		getSharedPreferences(Constant.Upload.getQuestionData(), MODE_PRIVATE)
		.unregisterOnSharedPreferenceChangeListener(lister);
		getSharedPreferences(Constant.Upload.getPaperData(), MODE_PRIVATE)
		.unregisterOnSharedPreferenceChangeListener(lister);
		getSharedPreferences(Constant.Upload.getCompanyData(), MODE_PRIVATE)
		.unregisterOnSharedPreferenceChangeListener(lister);
	}

	private TextView tv_msg, err_title;
	private TextView reUpload, edit, delete, cancle;
	private String msg;
	/**
	 * A value of -1 means no row has been picked yet. Every button case in onClick checks for it
	 * before using the lists.
	 */
	private int index = -1;
	BottomPhotoDialog bottomPhotoDialog;

	@Override
	public void onClick(View v) {
		// The dialog is dismissed first, whichever button was pressed, including cancel.
		if (bottomPhotoDialog != null) {
			bottomPhotoDialog.dismiss();
		}

		switch (v.getId()) {
		case R.id.reUpload:
			if (index != -1) {
				if (index < data.size()) {
					// Stamps the current time and sets status 1, then saves the entity back under
					// its name as the key. The store change then fires the listener, which reloads
					// the lists.
					data.get(index).setCreatTime(System.currentTimeMillis());
					data.get(index).setStatus(1);
					Handler_SharedPreferences.saveObject(
							Constant.Upload.getQuestionData(), data.get(index).getName(),
							data.get(index));
				} else if (index >= data.size() && index < data.size() + paper.size()) {
					paper.get(index - data.size()).setCreatTime(
							System.currentTimeMillis());
					paper.get(index - data.size()).setStatus(1);
					Handler_SharedPreferences.saveObject(Constant.Upload.getPaperData(),
							paper.get(index - data.size()).getName(),
							paper.get(index - data.size()));
				} else {
					if (index >= data.size() + paper.size()) {
						int count = data.size() + paper.size();
						company.get(index - count).setCreatTime(
								System.currentTimeMillis());
						company.get(index - count).setStatus(1);
						Handler_SharedPreferences.saveObject(
								Constant.Upload.getCompanyData(), company
										.get(index - count).getName(),
								company.get(index - count));
					}
				}
			}

			break;

		case R.id.edit:
			if (index != -1) {
				if (index < data.size()) {
					// The entity is passed under the "entity" extra to the release screen that
					// matches its list.
					Intent it = new Intent(this, ReleaseQuestionActivity.class);
					it.putExtra("entity", data.get(index));
					startActivity(it);
				} else if (index >= data.size() && index < data.size() + paper.size()) {
					Intent it = new Intent(this, ReleasePaperActivity.class);
					it.putExtra("entity", paper.get(index - data.size()));
					startActivity(it);
				} else {
					if (index >= data.size() + paper.size()) {
						int count = data.size() + paper.size();
						Intent it = new Intent(this,
								ReleaseCompanyActivity.class);
						it.putExtra("entity", company.get(index - count));
						startActivity(it);
					}
				}

			}
			break;

		case R.id.delete:
			if (index != -1) {
				if (index < data.size()) {
					// Only the stored entry, keyed by name, is removed here. The in-memory list
					// shrinks when the change listener reloads it.
					Handler_SharedPreferences.removeSharedPreferences(
							Constant.Upload.getQuestionData(), data.get(index).getName());
				} else if (index >= data.size() && index < data.size() + paper.size()) {
					Handler_SharedPreferences.removeSharedPreferences(
							Constant.Upload.getPaperData(), paper
									.get(index - data.size()).getName());
				} else {
					if (index >= data.size() + paper.size()) {
						int count = data.size() + paper.size();
						Handler_SharedPreferences.removeSharedPreferences(
								Constant.Upload.getCompanyData(), company
										.get(index - count).getName());
					}
				}
			}
			break;

		// Cancel does nothing beyond the dismiss above.
		case R.id.cancle:

			break;

		default:
			break;
		}
	}

	
	/**
	 * Reloads all three lists whichever store or key changed, so the row positions always match
	 * the current stores.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener lister = new SharedPreferences.OnSharedPreferenceChangeListener() { 
	    @Override
	    public void onSharedPreferenceChanged(SharedPreferences prefs,  
	            String key) { 
	        HashMap<String, ReleaseQuestionEntity> questionMap = Handler_SharedPreferences
					.readObject(Constant.Upload.getQuestionData());
			HashMap<String, ReleasePaperEntity> paperMap = Handler_SharedPreferences
					.readObject(Constant.Upload.getPaperData());
			HashMap<String, ReleaseCompanyEntity> companyMap = Handler_SharedPreferences
					.readObject(Constant.Upload.getCompanyData());
			data.clear();
			for (String name : questionMap.keySet()) {
				data.add(questionMap.get(name));
			}
			paper.clear();
			for (String name : paperMap.keySet()) {
				paper.add(paperMap.get(name));
			}
			company.clear();
			for (String name : companyMap.keySet()) {
				company.add(companyMap.get(name));
			}
			adapter.notifyDataSetChanged();
	    } 
	}; 
}
