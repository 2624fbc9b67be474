/*
 * Carries one audio program together with its column and paging flags, all as strings. It
 * implements Serializable with a fixed ID, so the serialized class identity stays the same when
 * fields are added.
 */
package com.ixtalor.countrypd.pojo;

import java.io.Serializable;

/**
 * 音频节目的JavaBean
 */
public class AudioBean implements Serializable {

	/**
	 * A fixed ID means Java serialization does not derive a new one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 音频ID
	 */
	private String audioId;
	/**
	 * 音频名称
	 */
	private String audioName;
	/**
	 * 音频地址
	 */
	private String audioUrl;
	/**
	 * 音频图片
	 */
	private String audioImg;
	/**
	 * 播出时间
	 */
	private String playTime;
	/**
	 * 栏目ID
	 */
	private String columnID;
	/**
	 * 栏目名称
	 */
	private String columnName;
	/**
	 * 是否按月分组，"1"为是
	 */
	private String isMonth = "0";
	/**
	 * 结束标记：最后一页的<end>记录为"true"
	 */
	private String end = "false";

	public String getAudioId() {
		return audioId;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	public String getAudioName() {
		return audioName;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getAudioImg() {
		return audioImg;
	}

	public void setAudioImg(String audioImg) {
		this.audioImg = audioImg;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getColumnID() {
		return columnID;
	}

	public void setColumnID(String columnID) {
		this.columnID = columnID;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getIsMonth() {
		return isMonth;
	}

	public void setIsMonth(String isMonth) {
		this.isMonth = isMonth;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}
}
