/*
 * Adds nothing to MyPagerAdapter; it has the same view list and the same page rules, under another
 * type.
 */
package com.ixtalor.countrypd.adapter;

import android.view.View;

import java.util.List;

/**
 * VerticalViewPager的页面适配器，第i页为列表中的第i个View
 */
public class VerticalAdapter extends MyPagerAdapter {

	public VerticalAdapter(List<View> listViews) {
		super(listViews);
	}
}
