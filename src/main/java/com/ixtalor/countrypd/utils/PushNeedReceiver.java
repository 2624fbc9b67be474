/*
 * Starts GetPushService when it receives any broadcast and the service's static instance is null,
 * logging whether it had to start the service or found it already there.
 */
package com.ixtalor.countrypd.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushNeedReceiver extends BroadcastReceiver {
	private static final String Tag = "PushNeedReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (GetPushService.getPushServiceInstance == null) {
			CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, Tag, "推送抓取服务 - 不存在");
			Intent pushIntent = new Intent(context,GetPushService.class);	
			context.startService(pushIntent);
		}else{
			CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, Tag, "推送抓取服务 - 已存在");
		}
	}

}
