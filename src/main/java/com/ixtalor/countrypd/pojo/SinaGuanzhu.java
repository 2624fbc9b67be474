/*
 * Holds one public boolean followed_by, false until set directly or through setFollowed_by.
 */
package com.ixtalor.countrypd.pojo;

public class SinaGuanzhu {
	public boolean followed_by;

	public boolean isFollowed_by() {
		return followed_by;
	}

	public void setFollowed_by(boolean followed_by) {
		this.followed_by = followed_by;
	}
	
}
