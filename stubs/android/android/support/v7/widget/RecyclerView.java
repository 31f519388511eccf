// Stand-in for recyclerview-v7's RecyclerView: a scrolling row or column that creates and binds one ViewHolder per item.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class RecyclerView extends FrameLayout {

	private Adapter adapter;
	private LinearLayout items;
	private ArrayList<ViewHolder> holders = new ArrayList<ViewHolder>();

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context));
	}

	public void setLayoutManager(LinearLayoutManager layout) {
		removeAllViews();
		FrameLayout scroll = layout.orientation == LinearLayoutManager.HORIZONTAL ? new HorizontalScrollView(getContext())
				: new ScrollView(getContext());
		LinearLayout old = items;
		items = new LinearLayout(getContext());
		items.setOrientation(layout.orientation == LinearLayoutManager.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		if (old != null) {
			while (old.getChildCount() > 0) {
				View child = old.getChildAt(0);
				old.removeViewAt(0);
				items.addView(child);
			}
		}
		scroll.addView(items);
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.recycler = null;
		}
		this.adapter = adapter;
		holders.clear();
		items.removeAllViews();
		if (adapter != null) {
			adapter.recycler = this;
			bind(0);
		}
	}

	@SuppressWarnings("unchecked")
	private void bind(int from) {
		int count = adapter.getItemCount();
		while (holders.size() > count) {
			holders.remove(holders.size() - 1);
			items.removeViewAt(items.getChildCount() - 1);
		}
		for (int i = from; i < count; i++) {
			int type = adapter.getItemViewType(i);
			if (i >= holders.size() || holders.get(i).type != type) {
				if (i < holders.size()) {
					holders.remove(i);
					items.removeViewAt(i);
				}
				ViewHolder holder = adapter.onCreateViewHolder(items, type);
				holder.type = type;
				holders.add(i, holder);
				items.addView(holder.itemView, i);
			}
			adapter.onBindViewHolder(holders.get(i), i);
		}
	}

	/**
	 * RecyclerView's notifyItemRemoved does not rebind the items after the removed one; here each
	 * later item is bound again with its new position.
	 */
	private void removed(int position) {
		if (position < holders.size()) {
			holders.remove(position);
			items.removeViewAt(position);
		}
		bind(position);
	}

	public static abstract class Adapter<VH extends ViewHolder> {

		RecyclerView recycler;

		public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public final void notifyDataSetChanged() {
			if (recycler != null) {
				recycler.bind(0);
			}
		}

		public final void notifyItemRemoved(int position) {
			if (recycler != null) {
				recycler.removed(position);
			}
		}
	}

	public static abstract class ViewHolder {

		public final View itemView;
		int type;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}
}
