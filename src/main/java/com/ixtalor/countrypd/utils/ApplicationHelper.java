/*
 * Holds app-wide state for the process: the current user, server IDs, screen size and a flag, plus
 * the shared image loader. onCreate publishes this instance and the loader through static fields,
 * so getApplicationHelper returns null until the framework has created the Application. Other code
 * fills the remaining fields through setters.
 */
package com.ixtalor.countrypd.utils;

import android.app.Activity;
import android.app.Application;

import com.ixtalor.countrypd.pojo.Customer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用全局状态：当前用户、虚拟ID、屏幕尺寸及图片加载器
 */
public class ApplicationHelper extends Application {

	private static ApplicationHelper applicationHelper;

	public static ImageLoader imageLoader;

	/**
	 * Activities are appended in the order registered.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Created up front so getCustomer never returns null; callers change this one object in place.
	 */
	private Customer customer = new Customer();

	private String virtualID;

	private String platformRecordId;

	/**
	 * Stays 0 until setScreenWidth and setScreenHeight are called, so size-based layout must run
	 * after that.
	 */
	private int screenWidth;

	private int screenHeight;

	private boolean session_enter;

	@Override
	public void onCreate() {
		super.onCreate();
		applicationHelper = this;
		imageLoader = ImageLoader.getInstance();
		// The loader is a library-wide singleton; the isInited check keeps it from being
		// configured a second time.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public static ApplicationHelper getApplicationHelper() {
		return applicationHelper;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getVirtualID() {
		return virtualID;
	}

	public void setVirtualID(String virtualID) {
		this.virtualID = virtualID;
	}

	public String getPlatformRecordId() {
		return platformRecordId;
	}

	public void setPlatformRecordId(String platformRecordId) {
		this.platformRecordId = platformRecordId;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public boolean isSession_enter() {
		return session_enter;
	}

	public void setSession_enter(boolean session_enter) {
		this.session_enter = session_enter;
	}
}
