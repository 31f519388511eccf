/*
 * Builds the hot-paper banner header: getView inflates the banner layout and has Handler_Inject
 * fill the two annotated view fields from it, and init, marked for that injector, then wires the
 * flow to its adapter and indicator.
 */
package com.pc.knowledge.view.manage;

import android.view.LayoutInflater;
import android.view.View;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.util.Handler_Inject;
import com.pc.knowledge.R;
import com.pc.knowledge.adapter.PaperHotHeadAdapter;
import com.pc.knowledge.app.App;
import com.pc.knowledge.view.viewflow.CircleFlowIndicator;
import com.pc.knowledge.view.viewflow.ViewFlow;

public class PaperViewManage {
	@InjectView
	ViewFlow hot_paper;
	@InjectView
	CircleFlowIndicator hot_paper_status;
	int color_p;
	int color_n;

	public View getView() {
		View head = LayoutInflater.from(App.app).inflate(
				R.layout.activity_quan_banner, null);
		Handler_Inject.injectOrther(this, head);
		return head;
	}

	@InjectInit
	private void init() {
		// init reads both injected fields, so it must run only after injection into an inflated
		// header.
		hot_paper.setAdapter(new PaperHotHeadAdapter(hot_paper.getContext(),null, null, null,null));
		hot_paper.setFlowIndicator(hot_paper_status);

	}
}
