/*
 * Holder for one Weibo post's details: its two IDs, time, text, author name, three pictures,
 * author ID, follower count, avatar URL and two further fields, showCommit and a. Every field is a
 * String stored unchanged by its setter and null until set, and nothing links or checks the fields
 * against each other.
 */
package com.ixtalor.countrypd.pojo;

public class WeiboDetailBean {
	/**
	 * 微博ID
	 */
	private String weiboDataID;
	/**
	 * 微博的创建时间
	 */
	private String createdTime;
	/**
	 * 微博字符串
	 */
	private String weiboText;
	/**
	 * 微博发布者名称
	 */
	private String belongName;
	/**
	 * 微博的缩略图
	 */
	private String thumbnailPic;
	
	/**
	 * 微博的中图
	 */
	private String bmiddlePic;

	/**
	 * 微博的ID
	 */
	private String weiboID;
	/**
	 * 微博的原始图
	 */
	private String originalPic;
	/**
	 * 微博发布人的官方ID
	 */
	private String offcialID;
	/**
	 * 微博粉丝人数
	 */
	private String followersCount;
	/**
	 * 微博发布人的头像URL
	 */
	private String profileImageURL;
	
	/**
	 * Holds text rather than a boolean, so any value or null may be stored; nothing here restricts
	 * it.
	 */
	private String showCommit;
	
	private String a;
	
	
	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getWeiboDataID() {
		return weiboDataID;
	}

	public void setWeiboDataID(String weiboDataID) {
		this.weiboDataID = weiboDataID;
	}

	/**
	 * weiboID is a separate field from weiboDataID, and the two setters do not keep them in sync.
	 */
	public String getWeiboID() {
		return weiboID;
	}

	public void setWeiboID(String weiboID) {
		this.weiboID = weiboID;
	}

	public String getWeiboText() {
		return weiboText;
	}

	public void setWeiboText(String weiboText) {
		this.weiboText = weiboText;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}
	
	public void setThumbnailPic(String thumbnailPic) {
		this.thumbnailPic = thumbnailPic;
	}
	
	public String getBmiddlePic() {
		return bmiddlePic;
	}
	
	public void setBmiddlePic(String bmiddlePic) {
		this.bmiddlePic = bmiddlePic;
	}
	
	public String getOriginalPic() {
		return originalPic;
	}
	
	public void setOriginalPic(String originalPic) {
		this.originalPic = originalPic;
	}
	
	public String getOffcialID() {
		return offcialID;
	}
	
	/**
	 * The parameter is spelled officalID while the field and getter use offcialID; the value is
	 * stored unchanged.
	 */
	public void setOffcialID(String officalID) {
		this.offcialID = officalID;
	}
	
	public String getFollowersCount() {
		return followersCount;
	}
	
	public void setFollowersCount(String followersCount) {
		this.followersCount = followersCount;
	}
	
	public String getProfileImageURL() {
		return profileImageURL;
	}
	
	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}

	public String getBelongName() {
		return belongName;
	}

	public void setBelongName(String belongName) {
		this.belongName = belongName;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getShowCommit() {
		return showCommit;
	}

	public void setShowCommit(String showCommit) {
		this.showCommit = showCommit;
	}
	
	
}
