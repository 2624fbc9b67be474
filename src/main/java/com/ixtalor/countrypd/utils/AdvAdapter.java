/*
 * Pages advertisement views in a ViewPager. With two or more views it reports Integer.MAX_VALUE
 * pages and maps page p to view p % size, so paging seems endless; one view or none gives a plain
 * count. Each view is moved into whichever page last asked for it.
 */
package com.ixtalor.countrypd.utils;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * 首页广告轮播：多于一张时页数无限，第p页显示第p % size张
 */
public class AdvAdapter extends PagerAdapter {

	private List<View> views;

	/**
	 * 每张广告当前所在的页，同一张广告可能先后出现在相邻的页上
	 */
	private int[] shownAt;

	public AdvAdapter(List<View> views) {
		this.views = views;
		this.shownAt = new int[views.size()];
	}

	@Override
	public int getCount() {
		return views.size() > 1 ? Integer.MAX_VALUE : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int index = position % views.size();
		View view = views.get(index);
		ViewParent parent = view.getParent();
		// A view can have only one parent, so it is detached from the page it was on before being
		// added here.
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		shownAt[index] = position;
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int index = position % views.size();
		if (shownAt[index] == position) {
			container.removeView((View) object);
		}
	}
}
