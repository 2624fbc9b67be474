/*
 * Carries the error text and error code from a Sina Weibo interface reply; the code is a string,
 * so compare it as text or parse it first.
 */
package com.ixtalor.countrypd.pojo;

/**
 * 新浪微博接口的错误信息
 */
public class ErrorCodeBean {

	/**
	 * 错误描述
	 */
	private String error;
	/**
	 * 错误码
	 */
	private String error_code;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
}
