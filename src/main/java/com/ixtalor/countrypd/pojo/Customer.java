/*
 * Holds the signed-in user's profile and Sina Weibo binding as strings. ApplicationHelper keeps
 * one instance of it for the current user and changes it in place through these setters.
 */
package com.ixtalor.countrypd.pojo;

/**
 * 用户信息的JavaBean
 */
public class Customer {

	/**
	 * 用户ID
	 */
	private String customerID;
	/**
	 * 用户昵称
	 */
	private String customerName;
	/**
	 * 注册时间
	 */
	private String registerDate;
	/**
	 * 积分等级
	 */
	private String level;
	/**
	 * 当前积分
	 */
	private String score;
	/**
	 * 绑定的新浪微博数
	 */
	private String sinaWeiboNum;
	/**
	 * 等级图片
	 */
	private String gradeImg;
	/**
	 * 微博分享ID
	 */
	private String weiboShareId;
	/**
	 * 新浪微博access_token
	 */
	private String accessToken;
	/**
	 * 新浪微博uid
	 */
	private String uid;

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSinaWeiboNum() {
		return sinaWeiboNum;
	}

	public void setSinaWeiboNum(String sinaWeiboNum) {
		this.sinaWeiboNum = sinaWeiboNum;
	}

	public String getGradeImg() {
		return gradeImg;
	}

	public void setGradeImg(String gradeImg) {
		this.gradeImg = gradeImg;
	}

	public String getWeiboShareId() {
		return weiboShareId;
	}

	public void setWeiboShareId(String weiboShareId) {
		this.weiboShareId = weiboShareId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
