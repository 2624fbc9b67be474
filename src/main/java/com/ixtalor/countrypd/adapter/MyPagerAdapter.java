/*
 * Shows a fixed list of views as pages, one page per list entry. The list is read live on each
 * call, so it must not be null and should only change together with a notifyDataSetChanged on the
 * pager.
 */
package com.ixtalor.countrypd.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的页面适配器，第i页为列表中的第i个View
 */
public class MyPagerAdapter extends PagerAdapter {

	private List<View> listViews;

	public MyPagerAdapter(List<View> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so the key and the view are
		// identical.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = listViews.get(position);
		container.addView(view);
		return view;
	}

	/**
	 * 移除传入的页面本身：列表可能已被调用方改动，不能按position重新取
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
