/*
 * A global click throttle: one static timestamp is shared by every caller, so any accepted tap
 * blocks all taps for 800 ms.
 */
package com.ixtalor.countrypd.utils;

import android.os.SystemClock;

/**
 * 防止连续点击
 */
public class PreventContinuousClick {

	private static final long INTERVAL = 800;

	private static long lastClickTime = -1;

	/**
	 * 距上一次有效点击不足INTERVAL毫秒时返回true
	 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long interval = time - lastClickTime;
		// Rejected taps leave lastClickTime unchanged. Taps at 1000, 1500 and 1900 ms give false,
		// true, false, since 1900 is 900 ms after the last accepted tap.
		if (lastClickTime >= 0 && interval >= 0 && interval < INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
