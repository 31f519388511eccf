// Stand-in for recyclerview-v7's LinearLayoutManager: the orientation in which the RecyclerView stand-in lays out its items.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	int orientation = VERTICAL;

	public LinearLayoutManager(Context context) {
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
