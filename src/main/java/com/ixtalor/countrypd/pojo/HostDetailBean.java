/*
 * Describes one host, with scalar details as strings and two lists for the columns hosted and the
 * photos. The lists are created empty and have no setters, so a parser fills them through
 * getColum() and getImage(), and a host with no such elements just has empty lists, never null.
 */
package com.ixtalor.countrypd.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 主持人详情
 */
public class HostDetailBean {

	/**
	 * 主持人名称
	 */
	private String presenterName;
	/**
	 * 主持人介绍
	 */
	private String introduction;
	/**
	 * 主持人图片
	 */
	private String presenterImage;
	/**
	 * 微博账号
	 */
	private String weiboAccount;
	/**
	 * 关注人数
	 */
	private String followersCount;
	/**
	 * 主持的栏目，每个<colum>一项
	 */
	private List<String> colum = new ArrayList<String>();
	/**
	 * 主持人照片，每个<image>一项
	 */
	private List<String> image = new ArrayList<String>();

	public String getPresenterName() {
		return presenterName;
	}

	public void setPresenterName(String presenterName) {
		this.presenterName = presenterName;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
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

	/**
	 * Returns the bean's own list, not a copy, so adding to it changes this bean.
	 */
	public List<String> getColum() {
		return colum;
	}

	public List<String> getImage() {
		return image;
	}
}
