package com.ixtalor.countrypd.pojo;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pushinforContent;
	private String pushTime;
	private String pushinforID;
	private String jumpContent;

	public String getPushinforID() {
		return pushinforID;
	}
	public void setPushinforID(String pushinforID) {
		this.pushinforID = pushinforID;
	}
	public String getPushinforContent() {
		return pushinforContent;
	}
	/**
	 * The input must not be null. jumpContent changes only when a "url" key is found.
	 */
	public void setPushinforContent(String pushinforContent) {
		String temp = "";
		// Each value is the JSON string after its key, commas and colons included; all backslashes
		// are then dropped, so "a:b" with its quotes becomes a:b and "http:\/\/x" becomes http://x.
		//以下是推送消息内容的截取
		Matcher alert = Pattern.compile("\"alert\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(pushinforContent);
		if (alert.find()) {
			temp = alert.group(1).replaceAll("\\\\", "");
		}
		//以下是url值的截取
		Matcher url = Pattern.compile("\"url\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(pushinforContent);
		if (url.find()) {
			jumpContent = url.group(1).replaceAll("\\\\", "");
		}
		//截取到alert内容时使用截取后的内容，否则保留原始内容
		if (temp.length() > 0) {
			this.pushinforContent = temp;
		} else {
			this.pushinforContent = pushinforContent;
		}
		
	}

	public String getPushTime() {
		return pushTime;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	public String getJumpContent() {
		return jumpContent;
	}

}
