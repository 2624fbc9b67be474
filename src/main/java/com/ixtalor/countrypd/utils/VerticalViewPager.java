/*
 * A FrameLayout that shows one adapter page at a time. It asks the VerticalAdapter to instantiate
 * the current position and to destroy the previous page, keeping only currentItem and currentPage
 * as state. setAdapter resets to page 0 without animation, and setCurrentItem swaps pages with a
 * slide-up.
 */
package com.ixtalor.countrypd.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.ixtalor.countrypd.adapter.VerticalAdapter;

/**
 * 竖直翻页：一次显示一页，换页时新页自下而上滑入
 */
public class VerticalViewPager extends FrameLayout {

	private static final long SLIDE_DURATION = 400;

	private VerticalAdapter adapter;
	/**
	 * -1 together with a null currentPage means no page is shown.
	 */
	private int currentItem = -1;
	private Object currentPage;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(VerticalAdapter adapter) {
		// This runs before the field is replaced, so destroyItem goes to the adapter that created
		// the page.
		removePage();
		this.adapter = adapter;
		showPage(0, false);
	}

	public void setCurrentItem(int item) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// The index is clamped: with 5 pages, 9 becomes 4 and -2 becomes 0. Asking for the page
		// already shown does nothing.
		int page = Math.max(0, Math.min(item, adapter.getCount() - 1));
		if (page != currentItem) {
			removePage();
			showPage(page, true);
		}
	}

	private void removePage() {
		if (currentPage != null) {
			adapter.destroyItem(this, currentItem, currentPage);
			currentPage = null;
			currentItem = -1;
		}
	}

	private void showPage(int page, boolean animate) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		currentItem = page;
		currentPage = adapter.instantiateItem(this, page);
		if (animate && currentPage instanceof View) {
			// The page starts one full page height below its place (1 relative to self) and moves
			// up to 0.
			Animation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			slideUp.setDuration(SLIDE_DURATION);
			((View) currentPage).startAnimation(slideUp);
		}
	}
}
