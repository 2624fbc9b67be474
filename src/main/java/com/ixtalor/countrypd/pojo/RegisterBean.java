/*
 * Holds the single message string returned after registration.
 */
package com.ixtalor.countrypd.pojo;

/**
 * 注册返回的提示信息
 */
public class RegisterBean {

	/**
	 * 提示信息
	 */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
