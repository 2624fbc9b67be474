/*
 * Stand-in for the old Sina Weibo SDK's Weibo class (not served by any registry):
 * only the authorize address the app builds its binding URL from.
 */
package com.weibo.net;

public class Weibo {

	public static String URL_OAUTH2_ACCESS_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";
}
