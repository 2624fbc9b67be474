/*
 * Holder for one radio programme entry: a host name list plus five String fields for relation ID,
 * live time, programme name, now-playing state and order status, all exposed through plain getters
 * and setters.
 */
package com.ixtalor.countrypd.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * FM节目Bean
 *
 */
public class LiveAudioBean {
	/**
	 * Starts as an empty list, so getHost is non-null until setHost stores another list, which is
	 * kept as given and not copied.
	 */
	private List<String> host = new ArrayList<String>();
	private String broadcastProgramRealationId;
	private String liveTime;
	private String programName;
	private String isNowPlay;
	private String orderStatus;
	public List<String> getHost() {
		return host;
	}
	public void setHost(List<String> host) {
		this.host = host;
	}
	public String getBroadcastProgramRealationId() {
		return broadcastProgramRealationId;
	}
	public void setBroadcastProgramRealationId(String broadcastProgramRealationId) {
		this.broadcastProgramRealationId = broadcastProgramRealationId;
	}
	public String getLiveTime() {
		return liveTime;
	}
	public void setLiveTime(String liveTime) {
		this.liveTime = liveTime;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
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
	
}
