/*
 * Holder for one television live slot: whether it is playing now, its order status, ID, play time
 * and name, all as Strings with plain accessors and no defaults.
 */
package com.ixtalor.countrypd.pojo;

/**
 * 视频直播页面用到的JavaBean
 */
public class LiveVideoData {
	//直播节目是否正在播放
	private String isNowPlay;
	//预约状态
	private String orderStatus;
	//电视直播ID
	private String BroadcastID;
	//电视直播时段
	private String playTime;
	//电视直播节目名称
	private String BroadcastName;
	
	
	
	public String getIsNowPlay() {
		return isNowPlay;
	}

	public void setIsNowPlay(String isNowPlay) {
		this.isNowPlay = isNowPlay;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getBroadcastID() {
		return BroadcastID;
	}

	/**
	 * The parameter is lower-case broadcastID while the field is BroadcastID, so the assignment
	 * needs no this prefix; the same holds for setBroadcastName.
	 */
	public void setBroadcastID(String broadcastID) {
		BroadcastID = broadcastID;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getBroadcastName() {
		return BroadcastName;
	}

	public void setBroadcastName(String broadcastName) {
		BroadcastName = broadcastName;
	}

}
