/*
 * Pairs a column ID with its update count, both stored as Strings with plain accessors and null
 * until set.
 */
package com.ixtalor.countrypd.pojo;

public class UpdateCountBean {
	
	private String columnID;
	private String updateCounts;
	public String getColumnID() {
		return columnID;
	}
	public void setColumnID(String columnID) {
		this.columnID = columnID;
	}
	public String getUpdateCounts() {
		return updateCounts;
	}
	public void setUpdateCounts(String updateCounts) {
		this.updateCounts = updateCounts;
	}
	
}
