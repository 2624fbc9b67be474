/*
 * Holds a single month label for a column's program list, kept as a string.
 */
package com.ixtalor.countrypd.pojo;

/**
 * 栏目节目的月份
 */
public class ColumnMonthBean {

	/**
	 * 月份
	 */
	private String month;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}
}
