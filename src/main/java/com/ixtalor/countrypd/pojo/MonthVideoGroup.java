/*
 * Groups the programs of one month; the child list may be null until loaded, and only getChildSize
 * copes with that.
 */
package com.ixtalor.countrypd.pojo;

import java.util.List;

/**
 * 按月分组的节目
 */
public class MonthVideoGroup {

	/**
	 * 月份
	 */
	private String month;
	/**
	 * 该月的节目，加载后设置
	 */
	private List<AudioBean> groupChild;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public List<AudioBean> getGroupChild() {
		return groupChild;
	}

	public void setGroupChild(List<AudioBean> groupChild) {
		this.groupChild = groupChild;
	}

	/**
	 * Needs groupChild to be set and position to be from 0 to getChildSize() - 1.
	 */
	public AudioBean getAudioBean(int position) {
		return groupChild.get(position);
	}

	/**
	 * Returns 0 while the list is unset, so adapters can report an empty group before loading.
	 */
	public int getChildSize() {
		return groupChild == null ? 0 : groupChild.size();
	}
}
