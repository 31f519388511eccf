// Stand-in for the IOC framework's pull-to-refresh wrapper (com.android.pc.ioc.view.PullToRefreshView). Children:
// 0 the header (a RelativeLayout: arrow, progress, and a LinearLayout of title and time texts) held above the top by a
// negative topMargin of mHeaderViewHeight, 1 the wrapped list, 2 the footer.
package com.android.pc.ioc.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private int mHeaderViewHeight;
	private final RelativeLayout header;
	final RelativeLayout footer;
	private final View content;
	private final ImageView arrow;
	private final ProgressBar progress;
	private final TextView title;
	private OnHeaderRefreshListener listener;
	private float downY;
	private boolean refreshing;

	public PullToRefreshView(View content) {
		super(content.getContext());
		this.content = content;
		setOrientation(VERTICAL);
		mHeaderViewHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams left = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		left.addRule(RelativeLayout.CENTER_VERTICAL);
		left.leftMargin = mHeaderViewHeight / 2;
		arrow = new ImageView(getContext());
		arrow.setImageResource(android.R.drawable.arrow_down_float);
		header.addView(arrow, left);
		progress = new ProgressBar(getContext());
		progress.setVisibility(GONE);
		header.addView(progress, new RelativeLayout.LayoutParams(left));
		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(VERTICAL);
		title = new TextView(getContext());
		title.setText("下拉刷新");
		texts.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		texts.addView(new TextView(getContext()), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		center.addRule(RelativeLayout.CENTER_IN_PARENT);
		header.addView(texts, center);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		lp.topMargin = -mHeaderViewHeight;
		addView(header, lp);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		footer = new RelativeLayout(getContext());
		TextView more = new TextView(getContext());
		more.setText("加载更多");
		footer.addView(more, center);
		footer.setVisibility(GONE);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		PullToRefreshManager.getInstance().last = new java.lang.ref.WeakReference<PullToRefreshView>(this);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downY = e.getRawY();
		}
		return e.getAction() == MotionEvent.ACTION_MOVE && !refreshing && e.getRawY() - downY > 10
				&& !content.canScrollVertically(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int margin = (int) Math.min(mHeaderViewHeight, -mHeaderViewHeight + (e.getRawY() - downY) / 2);
		if (refreshing) {
			return false;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			setHeaderMargin(Math.max(-mHeaderViewHeight, margin));
			title.setText(margin >= 0 ? "松开刷新" : "下拉刷新");
		} else if (e.getAction() == MotionEvent.ACTION_UP && margin >= 0) {
			refreshing = true;
			setHeaderMargin(0);
			arrow.setVisibility(GONE);
			progress.setVisibility(VISIBLE);
			title.setText("正在刷新...");
			PullToRefreshManager.getInstance().refreshing.add(this);
			if (listener != null) {
				listener.onHeaderRefresh(this);
			}
		} else if (e.getAction() != MotionEvent.ACTION_DOWN) {
			setHeaderMargin(-mHeaderViewHeight);
		}
		return true;
	}

	void onHeaderRefreshComplete() {
		refreshing = false;
		setHeaderMargin(-mHeaderViewHeight);
		arrow.setVisibility(VISIBLE);
		progress.setVisibility(GONE);
		title.setText("下拉刷新");
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = margin;
		header.setLayoutParams(lp);
	}
}
