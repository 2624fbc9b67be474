/*
 * Holds one Weibo post that belongs to a host or column, with every field, including the time and
 * follower count, kept as a string. Paged lists mark their last page with a record whose end field
 * is "true".
 */
package com.ixtalor.countrypd.pojo;

/**
 * 主持人或栏目的微博
 */
public class HostWeiboAccountBean {

	/**
	 * 微博数据ID
	 */
	private String weiboDataID;
	/**
	 * 微博ID
	 */
	private String weiboID;
	/**
	 * 微博的所属名称
	 */
	private String belongName;
	/**
	 * 头像的url
	 */
	private String profileImageURL;
	/**
	 * 微博的时间
	 */
	private String createdTime;
	/**
	 * 微博内容
	 */
	private String weiboText;
	/**
	 * 微博来源
	 */
	private String a;
	/**
	 * 微博的缩略图
	 */
	private String thumbnailPic;
	/**
	 * 关注人数
	 */
	private String followersCount;
	/**
	 * 所属微博ID
	 */
	private String offcialID;
	/**
	 * 结束标记：最后一页的<end>记录为"true"
	 */
	private String end = "false";

	public String getWeiboDataID() {
		return weiboDataID;
	}

	public void setWeiboDataID(String weiboDataID) {
		this.weiboDataID = weiboDataID;
	}

	public String getWeiboID() {
		return weiboID;
	}

	public void setWeiboID(String weiboID) {
		this.weiboID = weiboID;
	}

	public String getBelongName() {
		return belongName;
	}

	public void setBelongName(String belongName) {
		this.belongName = belongName;
	}

	public String getProfileImageURL() {
		return profileImageURL;
	}

	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getWeiboText() {
		return weiboText;
	}

	public void setWeiboText(String weiboText) {
		this.weiboText = weiboText;
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public void setThumbnailPic(String thumbnailPic) {
		this.thumbnailPic = thumbnailPic;
	}

	public String getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(String followersCount) {
		this.followersCount = followersCount;
	}

	public String getOffcialID() {
		return offcialID;
	}

	public void setOffcialID(String offcialID) {
		this.offcialID = offcialID;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}
}
