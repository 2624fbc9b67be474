/*
 * Holder for one presenter's profile and Weibo summary, with every field a String read and written
 * through plain getters and setters. Follower count and column name list are kept as text, not
 * parsed into numbers or lists.
 */
package com.ixtalor.countrypd.pojo;

/**
 * 主持人列表数据的JavaBean
 *
 */
public class HostListBean {
	/**
	 * 明星ID
	 */
	private String presenterID;
	/**
	 * 明星名称
	 */
	private String presenterName;
	/**
	 * 明星图片URL
	 */
	private String presenterImage;
	/**
	 * 明星微博账号
	 */
	private String weiboAccount;
	/**
	 * 微博关注人数
	 */
	private String followersCount;
	/**
	 * 微博栏目名称列表
	 */
	private String columNameList;
	/**
	 * 最后一条微博
	 */
	private String lastWeibo;

	/**
	 * Starts as the text "false" rather than null, so getEnd returns a non-null value until setEnd
	 * changes it; the flag is text, not a boolean.
	 */
	private String end = "false";
	
	
	
	
	public String getEnd() {
		return end;
	}
	
	/**
	 * Accepts any text, including null; nothing restricts it to "true" or "false".
	 */
	public void setEnd(String end) {
		this.end = end;
	}
	
	public String getPresenterID() {
		return presenterID;
	}
	public void setPresenterID(String presenterID) {
		this.presenterID = presenterID;
	}
	public String getPresenterName() {
		return presenterName;
	}
	public void setPresenterName(String presenterName) {
		this.presenterName = presenterName;
	}
	public String getPresenterImage() {
		return presenterImage;
	}
	public void setPresenterImage(String presenterImage) {
		this.presenterImage = presenterImage;
	}
	public String getWeiboAccount() {
		return weiboAccount;
	}
	public void setWeiboAccount(String weiboAccount) {
		this.weiboAccount = weiboAccount;
	}
	public String getFollowersCount() {
		return followersCount;
	}
	public void setFollowersCount(String followersCount) {
		this.followersCount = followersCount;
	}
	public String getColumNameList() {
		return columNameList;
	}
	public void setColumNameList(String columNameList) {
		this.columNameList = columNameList;
	}
	public String getLastWeibo() {
		return lastWeibo;
	}
	public void setLastWeibo(String lastWeibo) {
		this.lastWeibo = lastWeibo;
	}
	
	
}
