/*
 * A Runnable that performs a form POST through SynDoHttpRequest on whatever thread runs it and
 * hands the response body to a listener on the main thread.
 */
package com.ixtalor.countrypd.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 异步HTTP请求，交给ThreadPoolUtils执行，结果在主线程回调；失败时结果为"fail"
 */
public class DoHttpRequest implements Runnable {

	private static final String FAIL = "fail";

	private String url;
	private List<BasicNameValuePair> params;
	private CallbackListener listener;

	/**
	 * @param type 请求方式，1为表单POST
	 */
	public DoHttpRequest(int type, String url, List<BasicNameValuePair> params, CallbackListener listener) {
		this.url = url;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public void run() {
		String body;
		try {
			body = SynDoHttpRequest.doPost(url, params);
		} catch (Exception e) {
			// Every failure, timeouts and bad URLs included, collapses to the same marker, so a
			// listener cannot tell it apart from a server body that is literally that text.
			body = FAIL;
		}
		if (listener == null) {
			return;
		}
		final String result = body;
		// The handler is bound to the main looper, so the callback runs on the UI thread whichever
		// pool thread did the request, and listeners may update views directly.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.callBack(result);
			}
		});
	}

	public interface CallbackListener {
		void callBack(String result);
	}
}
