/*
 * A single process-wide cached pool: it reuses idle threads, creates new ones with no upper limit,
 * and is never shut down.
 */
package com.ixtalor.countrypd.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求线程池
 */
public class ThreadPoolUtils {

	private static ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
