/*
 * Holds process-wide Universal Image Loader settings and one shared load listener. Every
 * DisplayImageOptions field comes from the same helper, so all five cache in memory and on disk
 * identically and differ only in the role their comments give them.
 */
package com.ixtalor.countrypd.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 全局常量及图片显示配置
 */
public class Constants {

	/**
	 * 系统SDK版本
	 */
	public static int version = Build.VERSION.SDK_INT;

	/**
	 * 首页广告
	 */
	public static DisplayImageOptions DiOptionsTypeOne = cachedOptions();
	/**
	 * 栏目及节目列表
	 */
	public static DisplayImageOptions DiOptionsTypeTwo = cachedOptions();
	/**
	 * 栏目及主持人详情大图
	 */
	public static DisplayImageOptions DiOptionsTypeThree = cachedOptions();
	/**
	 * 头像及微博配图
	 */
	public static DisplayImageOptions DiOptionsTypeFour = cachedOptions();
	/**
	 * 主持人风采照片
	 */
	public static DisplayImageOptions DiOptionsTypeSeven = cachedOptions();

	/**
	 * 图片第一次显示时淡入
	 */
	public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Each call builds a separate options object, so one category can be given its own builder
	 * here without touching the others.
	 */
	private static DisplayImageOptions cachedOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * One set is shared by every view that uses animateFirstListener, so an image fades in
		 * once per process, not once per view. The synchronized wrapper keeps concurrent adds from
		 * corrupting the HashSet.
		 */
		private final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// add returns false for a URI already recorded, so a repeat display of the same image
			// shows without the 500 ms fade. A null bitmap or view skips the fade and does not
			// record the URI.
			if (loadedImage != null && view != null && displayedImages.add(imageUri)) {
				FadeInBitmapDisplayer.animate(view, 500);
			}
		}
	}
}
