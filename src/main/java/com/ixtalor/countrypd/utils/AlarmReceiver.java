/*
 * Handles alarm broadcasts for the push service, chosen by the "work" extra: "TimeToGetPush" makes
 * a running GetPushService instance fetch pushes, and "ResetPushService" starts that service.
 */
package com.ixtalor.countrypd.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver{
	private String Tag = "AlarmReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String dealWork = intent.getExtras().getString("work");
		if(dealWork.equals("TimeToGetPush")){
			// When no service instance is held, the fetch alarm does nothing.
			if(GetPushService.getPushServiceInstance!=null){
				CommonDoBack.print(CommonDoBack.LOG_TYPE_DEBUG, Tag, "定时器 - 获取推送");
				GetPushService.getPushServiceInstance.startGetPush();
			}
		}else if(dealWork.equals("ResetPushService")){
			CommonDoBack.print(CommonDoBack.LOG_TYPE_DEBUG, Tag, "定时器 - 重启服务");
			Intent recReceiver = new Intent(context,GetPushService.class);
			context.startService(recReceiver);
		}
	}

}
