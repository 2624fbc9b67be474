/*
 * Carries the launch advertisement and version-update data as strings. It is Serializable with a
 * fixed ID, so an instance can go through Java serialization unchanged.
 */
package com.ixtalor.countrypd.pojo;

import java.io.Serializable;

/**
 * 界面配置及版本更新信息的JavaBean
 */
public class InstallationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 启动广告ID
	 */
	private String advertisementID;
	/**
	 * 启动广告图片地址
	 */
	private String advertisementUrl;
	/**
	 * 应用名称
	 */
	private String appName;
	/**
	 * 版本号
	 */
	private String verCode;
	/**
	 * 版本说明
	 */
	private String appDescription;
	/**
	 * 安装包地址
	 */
	private String appUrl;

	public String getAdvertisementID() {
		return advertisementID;
	}

	public void setAdvertisementID(String advertisementID) {
		this.advertisementID = advertisementID;
	}

	public String getAdvertisementUrl() {
		return advertisementUrl;
	}

	public void setAdvertisementUrl(String advertisementUrl) {
		this.advertisementUrl = advertisementUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
}
