/*
 * Blocking HTTP helpers over HttpURLConnection. doPost sends URL-encoded form fields and doGet a
 * plain GET, both using open for timeouts and read for the body. Transport problems surface as
 * IOException, while HTTP error statuses return their body like a success, so callers must inspect
 * the content. On Android these must run off the main thread.
 */
package com.ixtalor.countrypd.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 同步HTTP请求，失败时抛出异常
 */
public class SynDoHttpRequest {

	/**
	 * Milliseconds, applied separately to connecting and to each read wait, so a slow but steady
	 * response can take longer than 15 s in total.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 以UTF-8表单方式POST，返回响应内容（含错误响应的内容，如新浪接口的错误JSON）
	 */
	public static String doPost(String url, List<BasicNameValuePair> params) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Keys and values are percent-encoded as UTF-8 and joined with &, matching the
			// declared content type; a space, for example, becomes +.
			byte[] body = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return read(conn);
		} finally {
			// disconnect runs even when writing or reading throws, so the connection is released
			// on every path.
			conn.disconnect();
		}
	}

	public static String doGet(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Status 400 and above switch to the error stream, so a 400 with a JSON error body returns
		// that JSON as the result.
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		if (in == null) {
			// When the server sent no error body there is no stream to read, and that case becomes
			// an exception carrying the status.
			throw new IOException("HTTP " + code);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The body is decoded as UTF-8 whatever charset the response headers declare.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
