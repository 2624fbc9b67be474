/*
 * Holder for one column's details: seven String fields plus a list of host names. The full
 * constructor fills every field at once; the no-argument constructor leaves the Strings null and
 * the host list empty, ready to be filled through setters.
 */
package com.ixtalor.countrypd.pojo;

import java.util.ArrayList;
import java.util.List;

public class ColumeIDBean {

	private String columnID;
	private String columnName;
	private String playTime;
	private String weiboAccount;
	private String imgURL;
	private String isMonth;
	private String description;
	//主持人列表
	private List<String> host = new ArrayList<String>();


	/**
	 * Leaves every String field null, while host keeps its empty ArrayList, so getHost returns
	 * non-null until setHost or the full constructor passes null.
	 */
	public ColumeIDBean(){

	}

	public ColumeIDBean(String columnID,String columnName,String playTime,String weiboAccount,String imgURL,String isMonth,String description,List<String> host){
		this.columnID = columnID;
		this.columnName = columnName;
		this.playTime = playTime;
		this.weiboAccount = weiboAccount;
		this.imgURL = imgURL;
		this.isMonth = isMonth;
		this.description = description;
		// Keeps the caller's list itself, not a copy, so later changes to that list show through
		// getHost; passing null replaces the empty default.
		this.host = host;
	}
	
	public List<String> getHost() {
		return host;
	}

	public void setHost(List<String> host) {
		this.host = host;
	}

	public String getColumnID() {
		return columnID;
	}
	
	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public void setColumnID(String columnID) {
		this.columnID = columnID;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getWeiboAccount() {
		return weiboAccount;
	}
	public void setWeiboAccount(String weiboAccount) {
		this.weiboAccount = weiboAccount;
	}
	public String getImgURL() {
		return imgURL;
	}
	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getIsMonth() {
		return isMonth;
	}

	public void setIsMonth(String isMonth) {
		this.isMonth = isMonth;
	}

}
