/*
 * Carries the header of an interface reply, with every value as a string. Callers test success
 * with "100".equals(getCode()) and parse totalCount before paging arithmetic.
 */
package com.ixtalor.countrypd.pojo;

/**
 * 接口返回数据的头信息
 */
public class XMLHeaderBean {

	/**
	 * 返回码，100为成功
	 */
	private String code;
	/**
	 * 记录总数
	 */
	private String totalCount;
	/**
	 * 提示信息
	 */
	private String message;
	/**
	 * 平台记录ID
	 */
	private String platformRecordId;
	/**
	 * 虚拟ID
	 */
	private String virtualId;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPlatformRecordId() {
		return platformRecordId;
	}

	public void setPlatformRecordId(String platformRecordId) {
		this.platformRecordId = platformRecordId;
	}

	public String getVirtualId() {
		return virtualId;
	}

	public void setVirtualId(String virtualId) {
		this.virtualId = virtualId;
	}
}
