/*
 * Builds a tab row for a ViewPager and draws an underline that slides between tabs as pages
 * scroll. setViewPager builds one clickable tab per adapter page and installs PageListener on the
 * pager. That listener updates currentPosition and currentPositionOffset, re-centers the row and
 * redraws the underline in onDraw. The strip's own setOnPageChangeListener is how outside code
 * still gets page events, since the pager's slot is taken.
 */
package com.pc.knowledge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager上方的标签栏：标题来自适配器的getPageTitle，或由IconTabProvider提供视图；点击标签切换页面
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Adapters that implement this get custom or icon tabs instead of text titles.
	 */
	public interface IconTabProvider {
		int getPageIconResId(int position);

		View getPageView(int position);
	}

	private static final int COLOR_SELECT = 0xff2b9be8;
	private static final int COLOR_NORMAL = 0xff666666;

	/**
	 * Holds the tab views in page order, so child index equals page index.
	 */
	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private Paint indicatorPaint = new Paint();
	private int indicatorHeight;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		// onDraw paints the underline, so drawing must stay enabled for this container.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
		indicatorPaint.setColor(COLOR_SELECT);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any listener already on the pager, so setViewPager must run after the
		// adapter is set.
		pager.setOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab;
			if (adapter instanceof IconTabProvider) {
				IconTabProvider provider = (IconTabProvider) adapter;
				// A null custom view falls back to an ImageView showing the page's icon resource.
				tab = provider.getPageView(i);
				if (tab == null) {
					ImageView icon = new ImageView(getContext());
					icon.setImageResource(provider.getPageIconResId(i));
					tab = icon;
				}
			} else {
				TextView text = new TextView(getContext());
				text.setText(adapter.getPageTitle(i));
				text.setGravity(Gravity.CENTER);
				text.setSingleLine();
				text.setTextColor(COLOR_NORMAL);
				tab = text;
			}
			final int position = i;
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tab.setPadding(padding, 0, padding, 0);
			// A weight of 1 combined with fillViewport stretches the tabs to share any spare width
			// when they don't fill the strip.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		currentPosition = pager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * 选中的标签文字变色，其余恢复
	 */
	public void changeSelectTextColor(int position) {
		// Only TextView tabs are recolored; icon and custom tabs stay as they are.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View tab = tabsContainer.getChildAt(i);
			if (tab instanceof TextView) {
				((TextView) tab).setTextColor(i == position ? COLOR_SELECT : COLOR_NORMAL);
			}
		}
	}

	private void scrollToChild(int position, float offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Scrolls so the tab, moved forward by the swipe fraction, sits in the middle. A tab
			// at left 300 and width 100 in a 400-wide strip with offset 0 gives 300 - 150 = 150.
			// Negative results are clamped to 0.
			int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
			scrollTo(Math.max(0, x), 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft(), right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// While swiping, both edges of the underline are interpolated toward the next tab. Offset
		// 0.5 puts it halfway.
		if (next != null && currentPositionOffset > 0f) {
			left += currentPositionOffset * (next.getLeft() - left);
			right += currentPositionOffset * (next.getRight() - right);
		}
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			scrollToChild(position, positionOffset);
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling stops, the position is synced to the pager's final page and the
			// offset is cleared, so the underline rests on exactly one tab.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0f;
				scrollToChild(currentPosition, 0);
				invalidate();
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
