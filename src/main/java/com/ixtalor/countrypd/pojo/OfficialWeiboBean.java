/*
 * Holder for one Weibo account summary shown in a list: owner name, ID, pictures, follower count,
 * latest post text and time, avatar URL and an end flag, all Strings. Setters store values
 * unchanged and nothing checks them, so every field but end stays null until set.
 */
package com.ixtalor.countrypd.pojo;

/**
 * 微博速递列表 JavaBean，以微博的栏目显示,点击后显示微博的详情列表
 *
 */
public class OfficialWeiboBean {
	/**
	 * 微博的所属名称（栏目名称或人物名称）
	 */
	private String belongName;
	/**
	 * 微博的ID
	 */
	private String offcialID;
	/**
	 * 微博的缩略图
	 */
	private String thumbnailPic;
	/**
	 * 微博的中图
	 */
	private String bmiddlePic;
	/**
	 * 微博的关注人数
	 */
	private String followersCount;
	/**
	 * 最后一条微博的内容
	 */
	private String lastWeibo;
	/**
	 * 头像的url
	 */
	private String profileImageURL;
	
	/**
	 * 最后一条微博的时间
	 */
	private String createdTime;
	
	/**
	 * Defaults to the text "false" and is the only field with a starting value; like the same flag
	 * in HostListBean it is a String, so any text or null can be stored through setEnd.
	 */
	private String end = "false";
	
	
	public String getBelongName() {
		return belongName;
	}
	public void setBelongName(String belongName) {
		this.belongName = belongName;
	}
	public String getOffcialID() {
		return offcialID;
	}
	public void setOffcialID(String offcialID) {
		this.offcialID = offcialID;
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
	public String getFollowersCount() {
		return followersCount;
	}
	public void setFollowersCount(String followersCount) {
		// The follower count is kept as text, so sorting or summing needs parsing by the caller.
		this.followersCount = followersCount;
	}
	public String getLastWeibo() {
		return lastWeibo;
	}
	public void setLastWeibo(String lastWeibo) {
		this.lastWeibo = lastWeibo;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getProfileImageURL() {
		return profileImageURL;
	}

	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}
	
	

}
