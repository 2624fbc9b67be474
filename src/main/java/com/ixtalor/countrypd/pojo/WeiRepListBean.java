/*
 * Represents one Weibo repost with flattened user fields. Unlike WeiComListBean, it stores the
 * reposter's avatar and screen name directly instead of through a nested WeiboUserbean.
 */
package com.ixtalor.countrypd.pojo;

/**
 * 新浪微博转发
 */
public class WeiRepListBean {

	/**
	 * 转发内容
	 */
	private String content;
	/**
	 * 转发时间
	 */
	private String created_at;
	/**
	 * 转发用户头像
	 */
	private String profile_image_url;
	/**
	 * 转发用户名
	 */
	private String screen_name;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Time is raw text; any formatting or sorting must parse it first.
	 */
	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}
}
