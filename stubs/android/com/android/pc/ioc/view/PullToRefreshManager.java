// Stand-in for the IOC framework's PullToRefreshManager (com.android.pc.ioc.view): ends the refresh of the
// PullToRefreshViews that are refreshing; the footer calls act on the latest view.
package com.android.pc.ioc.view;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PullToRefreshManager {
	private static final PullToRefreshManager manager = new PullToRefreshManager();
	final ArrayList<PullToRefreshView> refreshing = new ArrayList<PullToRefreshView>();
	WeakReference<PullToRefreshView> last = new WeakReference<PullToRefreshView>(null);

	public static PullToRefreshManager getInstance() {
		return manager;
	}

	public void onHeaderRefreshComplete() {
		for (PullToRefreshView view : refreshing) {
			view.onHeaderRefreshComplete();
		}
		refreshing.clear();
	}

	public void onFooterRefreshComplete() {
		footerUnable();
	}

	public void footerUnable() {
		if (last.get() != null) {
			last.get().footer.setVisibility(PullToRefreshView.GONE);
		}
	}
}
