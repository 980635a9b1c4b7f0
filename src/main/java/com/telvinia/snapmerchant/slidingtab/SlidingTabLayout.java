/*
 * A tab strip for a ViewPager. setViewPager builds one bold, centred TextView per page and
 * registers a listener on the pager. That listener moves the indicator, marks the selected tab,
 * scrolls it into view, and forwards each event to the optional outside listener. TabStrip draws
 * the indicator line itself, sliding it between tabs during a swipe.
 */
package com.telvinia.snapmerchant.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tab strip above a ViewPager: one tab per page titled with the adapter's page title, a line
 * under the selected tab in the colour the TabColorizer gives, a tap on a tab selects its page.
 * Page changes are passed on to the listener set with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/** Gives the colour of the line under the tab at a position. */
	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private final TabStrip tabStrip;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	/**
	 * Read only while setViewPager builds the tabs, so it must be set before that call.
	 */
	private boolean distributeEvenly;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to the view's width when the tabs are narrower, which the equal
		// weights need.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/** Whether the tabs share the strip's width equally. */
	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.colorizer = tabColorizer;
		tabStrip.invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/** Shows the tabs of {@code pager}'s pages and follows its page changes. */
	public void setViewPager(ViewPager pager) {
		// Clears the old tabs first, so calling again rebuilds the strip from the new pager.
		tabStrip.removeAllViews();
		viewPager = pager;
		if (pager == null) {
			return;
		}
		pager.addOnPageChangeListener(new InternalViewPagerListener());
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			int padding = (int) (16 * getResources().getDisplayMetrics().density);
			tab.setPadding(padding, padding, padding, padding);
			// Width 0 with weight 1 gives every tab an equal share of the strip.
			LinearLayout.LayoutParams params = distributeEvenly
					? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tab.setSelected(i == pager.getCurrentItem());
			tabStrip.addView(tab, params);
		}
		// Draws the line under the current page at once, before any scroll event arrives.
		tabStrip.onPageChanged(pager.getCurrentItem(), 0f);
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The offset, from 0 to 1, lets the line slide between this tab and the next during a
			// swipe.
			tabStrip.onPageChanged(position, positionOffset);
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			tabStrip.onPageChanged(position, 0f);
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				tabStrip.getChildAt(i).setSelected(i == position);
			}
			View tab = tabStrip.getChildAt(position);
			if (tab != null) {
				// Scrolls so the selected tab's left edge sits at the start of the visible area.
				smoothScrollTo(tab.getLeft(), 0);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** The row of tabs, with the selected tab's line drawn under it. */
	private static class TabStrip extends LinearLayout {
		private final Paint paint = new Paint();
		private final int lineHeight;
		TabColorizer colorizer;
		private int position;
		private float offset;

		TabStrip(Context context) {
			super(context);
			// Without this, a LinearLayout skips onDraw and no line would appear.
			setWillNotDraw(false);
			// A 3 dp line in pixels; at density 2 that is 6 px.
			lineHeight = (int) (3 * getResources().getDisplayMetrics().density);
		}

		void onPageChanged(int position, float offset) {
			this.position = position;
			this.offset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			View tab = getChildAt(position);
			// Nothing is drawn until a colorizer is set.
			if (tab == null || colorizer == null) {
				return;
			}
			float left = tab.getLeft();
			float right = tab.getRight();
			View next = getChildAt(position + 1);
			if (offset > 0f && next != null) {
				// Interpolates toward the next tab. With tab 0 at 0..100, tab 1 at 100..180 and
				// offset 0.5, the line spans 50..140.
				left += offset * (next.getLeft() - left);
				right += offset * (next.getRight() - right);
			}
			// The colour comes from the left tab's position and is not blended during a swipe.
			paint.setColor(colorizer.getIndicatorColor(position));
			canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
		}
	}
}
