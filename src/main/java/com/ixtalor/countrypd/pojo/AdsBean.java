/*
 * Mutable holder for one advertisement record: seven String fields, each read and written only
 * through its own getter and setter, with no validation, so any field may be null until set. It
 * implements Serializable, so instances can be written with Java serialization, and every field is
 * a String, which is serializable itself.
 */
package com.ixtalor.countrypd.pojo;

import java.io.Serializable;

/**
 * 广告的JavaBean
 * 
 */
public class AdsBean implements Serializable {

	/**
	 * Fixed version number for Java serialization; changing it makes previously serialized AdsBean
	 * data fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 广告ID
	 */
	private String advertisementId;
	/**
	 * 广告名称
	 */
	private String advName;
	/**
	 * 广告地址
	 */
	private String adveUrl;
	/**
	 * 广告所属位置
	 */
	private String positions;
	/**
	 * 广告显示区域
	 */
	private String showTypeLimit;
	/**
	 * 广告跳转类型
	 */
	private String targetType;
	/**
	 * 跳转地址
	 */
	private String targetUrl;
	
	
	public String getTargetUrl() {
		return targetUrl;
	}
	
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
	
	public String getTargetType() {
		return targetType;
	}
	
	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}
	
	public String getShowTypeLimit() {
		return showTypeLimit;
	}
	
	public void setShowTypeLimit(String showTypeLimit) {
		this.showTypeLimit = showTypeLimit;
	}
	
	public String getAdvertisementId() {
		return advertisementId;
	}
	
	public void setAdvertisementId(String advertisementId) {
		this.advertisementId = advertisementId;
	}
	public String getAdvName() {
		return advName;
	}
	public void setAdvName(String advName) {
		this.advName = advName;
	}
	public String getAdveUrl() {
		return adveUrl;
	}
	public void setAdveUrl(String adveUrl) {
		this.adveUrl = adveUrl;
	}
	
	public String getPositions() {
		return positions;
	}
	
	public void setPositions(String positions) {
		this.positions = positions;
	}
	
	
}
