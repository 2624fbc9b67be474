/*
 * Schedules, cancels and delivers programme reminders. addOrderAlarm registers a broadcast
 * PendingIntent with AlarmManager under a caller-chosen requestCode. When the alarm fires,
 * onReceive gets that intent back and, for "live_order" work, calls makeNotification.
 * makeNotification posts a notification that opens SplashActivity with "order"="yes", then deletes
 * the programme's entry from the "CustomerOrderInfo" preferences. deleteAlarms cancels an alarm by
 * rebuilding a matching PendingIntent from the same requestCode.
 */
package com.ixtalor.countrypd.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.SplashActivity;

public class OrderAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only intents built by addOrderAlarm carry "work"="live_order"; the "msg" and
		// "broadcastID" extras are passed on to makeNotification.
		if(intent.getExtras().getString("work").equals("live_order")){
			makeNotification(context, intent.getExtras().getString("msg"),intent.getExtras().getString("broadcastID"));
		}

	}
	
	/**
	 * 设置提醒
	 * 
	 * @param context
	 * @param broadcastID
	 *            节目ID
	 * @param title
	 *            节目名称
	 * @param msg
	 *            提醒内容
	 * @param pushTime
	 *            什么时候推送消息
	 * @param requestCode
	 *            映射id
	 */
	public static void addOrderAlarm(Context context, String broadcastID, String msg, String title, long pushTime, int requestCode) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent orderIntent = new Intent(context, OrderAlarmReceiver.class);
		orderIntent.putExtra("work", "live_order");
		orderIntent.putExtra("broadcastID", broadcastID);
		orderIntent.putExtra("title", title);
		orderIntent.putExtra("msg", msg);
		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same requestCode but gives
		// it the new extras, so scheduling a code again replaces the earlier reminder.
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode,
				orderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP takes pushTime as wall-clock milliseconds since the epoch and wakes the
		// device when the alarm fires.
		am.set(AlarmManager.RTC_WAKEUP, pushTime, sender);
	}
	
	/**
	 * 取消提醒
	 * 
	 * @param context
	 * @param requestCode
	 *            映射ID
	 */
	public static void deleteAlarms(Context context, int requestCode) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// No extras are needed here: PendingIntent matching ignores extras, so the same component
		// plus the same requestCode finds the alarm set by addOrderAlarm.
		Intent orderIntent = new Intent(context, OrderAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode,
				orderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(sender);
	}
	
	/**
	 * 发送一个Notification 的方法
	 * @param msg 提醒内容
	 * @param broadcastID 节目ID
	 */
	public static void makeNotification(Context context, String msg, String broadcastID){
		SharedPreferences.Editor editor;
		// The cast throws ClassCastException if the context passed in is not a ContextWrapper.
		ContextWrapper appcon = (ContextWrapper) context;
		SharedPreferences uidCache = appcon.getSharedPreferences("CustomerOrderInfo", Context.MODE_PRIVATE);
		editor = uidCache.edit();
		// The notify icon, ticker text and timestamp go into the constructor; the title and body
		// are set further down through setLatestEventInfo.
		Notification messageNotification = new Notification(R.drawable.notify, "山东乡村频道预约提醒", System.currentTimeMillis());
		messageNotification.defaults = Notification.DEFAULT_SOUND;
		//获得通知管理器
		NotificationManager messageNotificatioManager = (NotificationManager) appcon.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent messageIntent = new Intent(appcon, SplashActivity.class);
		messageIntent.putExtra("order", "yes");
		messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 and no flags, so every reminder shares one PendingIntent that opens the
		// splash screen with "order"="yes".
		PendingIntent messagePendingIntent = PendingIntent.getActivity(appcon, 0, messageIntent, 0);
		messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
		messageNotification.setLatestEventInfo(appcon,"山东乡村频道", msg, messagePendingIntent);
		// The id is the constant R.string.app_name, so a new reminder replaces the previous one
		// instead of stacking.
		messageNotificatioManager.notify(R.string.app_name, messageNotification);
		// Removes the stored order keyed by programme ID, so the fired reminder is no longer kept
		// as pending; commit writes synchronously.
		editor.remove(broadcastID);
		editor.commit();
	}
}
