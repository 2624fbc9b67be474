/*
 * Process-wide registry of active downloads, kept in a plain static HashMap with no
 * synchronization.
 */
package com.ixtalor.countrypd.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 正在下载的任务：键为下载类别，值为DownloadManager的下载ID
 */
public class DownLoadingUrl {

	public static Map<Integer, Long> downloadingmap = new HashMap<Integer, Long>();
}
