package com.ixtalor.countrypd.pojo;

import java.io.Serializable;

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
	 * The input must not be null, because split runs first. jumpContent changes only when a "url"
	 * key is found.
	 */
	public void setPushinforContent(String pushinforContent) {
		String temp = "";
		String[] elements = pushinforContent.split(",");
		for (String s: elements) {
			String[] keyValue = s.split(":");
			//以下是推送消息内容的截取
			if (keyValue[0].equals("\"alert\"")) {
				// This drops the first and last characters, then all backslashes, so "hi" with its
				// quotes becomes hi.
				temp = keyValue[1].substring(1, keyValue[1].length()).substring(0,
						keyValue[1].length() - 2).replaceAll("\\\\", "");
			}
			//以下是url值的截取
			if (keyValue[0].equals("\"url\"")) {
				// The URL's own colon splits it in two. This rejoins the parts, dropping the
				// leading quote and the last three characters.
				jumpContent = keyValue[1].substring(1, keyValue[1].length()) + ":" + keyValue[2].substring(0,
						keyValue[2].length() - 3).toString();
				jumpContent = jumpContent.replaceAll("\\\\", "");
			}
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
