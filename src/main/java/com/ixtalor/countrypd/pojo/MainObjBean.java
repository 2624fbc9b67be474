/*
 * Serializable holder for the home page data: a list of layout configuration entries and a list of
 * ads, both starting empty.
 */
package com.ixtalor.countrypd.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页页面用到的JavaBean
 */
public class MainObjBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 *  界面的配置信息
	 */
	private List<InstallationBean> installationList = new ArrayList<InstallationBean>();
	
	
	
	public List<InstallationBean> getInstallationList() {
		return installationList;
	}

	/**
	 * Stores the list as given without copying; passing null makes getInstallationList return
	 * null.
	 */
	public void setInstallationList(List<InstallationBean> installationList) {
		this.installationList = installationList;
	}

	/**
	 * 保存广告信息的集合
	 */
	private List<AdsBean> adsLists = new ArrayList<AdsBean>();

	public List<AdsBean> getAdsLists() {
		return adsLists;
	}

	public void setAdsLists(List<AdsBean> adsLists) {
		this.adsLists = adsLists;
	}
	
}
