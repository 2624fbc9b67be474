/*
 * Holder for one reservation entry: broadcast ID, name and time, each a String with a plain getter
 * and setter and no default, so all three are null until set.
 */
package com.ixtalor.countrypd.pojo;

//预约表的相关字段
public class OrderBean {
	private String broadcastID;
	private String broadcastName;
	private String broadcastTime;
	public String getBroadcastID() {
		return broadcastID;
	}
	public void setBroadcastID(String broadcastID) {
		this.broadcastID = broadcastID;
	}
	public String getBroadcastName() {
		return broadcastName;
	}
	public void setBroadcastName(String broadcastName) {
		this.broadcastName = broadcastName;
	}
	public String getBroadcastTime() {
		return broadcastTime;
	}
	public void setBroadcastTime(String broadcastTime) {
		this.broadcastTime = broadcastTime;
	}
	
}
