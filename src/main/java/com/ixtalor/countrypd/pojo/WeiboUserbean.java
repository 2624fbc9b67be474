/*
 * Holds a Weibo user's name and avatar address; WeiComListBean nests it as the commenting user.
 */
package com.ixtalor.countrypd.pojo;

/**
 * 新浪微博用户
 */
public class WeiboUserbean {

	/**
	 * 用户名
	 */
	private String name;
	/**
	 * 头像
	 */
	private String profile_image_url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
}
