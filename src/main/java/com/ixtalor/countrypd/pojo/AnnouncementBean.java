/*
 * Holds one announcement parsed from an interface reply, with every field, including the publish
 * time, kept as an unparsed string.
 */
package com.ixtalor.countrypd.pojo;

/**
 * 公告的JavaBean
 */
public class AnnouncementBean {

	/**
	 * 公告ID
	 */
	private String announcementID;
	/**
	 * 公告标题
	 */
	private String title;
	/**
	 * 公告内容
	 */
	private String content;
	/**
	 * 发布时间
	 */
	private String beginTime;

	/**
	 * All accessors are plain; a field stays null until its setter is called.
	 */
	public String getAnnouncementID() {
		return announcementID;
	}

	public void setAnnouncementID(String announcementID) {
		this.announcementID = announcementID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
}
