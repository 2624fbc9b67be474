/*
 * Describes one recommended app on the more page: its name, icon address, short description and
 * link target, all kept as strings with no checks on form or presence.
 */
package com.ixtalor.countrypd.pojo;

/**
 * 更多页面推荐应用的JavaBean
 */
public class PersonalAppListBean {

	/**
	 * 应用名称
	 */
	private String programName;
	/**
	 * 应用图标地址
	 */
	private String programImage;
	/**
	 * 应用简介
	 */
	private String programContent;
	/**
	 * 下载或跳转地址
	 */
	private String androidUrl;

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getProgramImage() {
		return programImage;
	}

	public void setProgramImage(String programImage) {
		this.programImage = programImage;
	}

	public String getProgramContent() {
		return programContent;
	}

	public void setProgramContent(String programContent) {
		this.programContent = programContent;
	}

	public String getAndroidUrl() {
		return androidUrl;
	}

	public void setAndroidUrl(String androidUrl) {
		this.androidUrl = androidUrl;
	}
}
