/*
 * Stand-in for the old Sina Weibo SDK's Utility (not served by any registry):
 * only encodeUrl, which writes the parameters as an URL-encoded query string.
 */
package com.weibo.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utility {

	public static String encodeUrl(WeiboParameters parameters) {
		StringBuilder query = new StringBuilder();
		try {
			for (int i = 0; i < parameters.keys.size(); i++) {
				if (i > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(parameters.keys.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(parameters.values.get(i), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}
