/*
 * Represents one Weibo comment: text and time as strings plus a nested user.
 */
package com.ixtalor.countrypd.pojo;

/**
 * 新浪微博评论
 */
public class WeiComListBean {

	/**
	 * 评论内容
	 */
	private String text;
	/**
	 * 评论时间
	 */
	private String created_at;
	/**
	 * 评论用户
	 */
	private WeiboUserbean user;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	/**
	 * Null until setUser is called, so check it before reading the name or avatar.
	 */
	public WeiboUserbean getUser() {
		return user;
	}

	public void setUser(WeiboUserbean user) {
		this.user = user;
	}
}
