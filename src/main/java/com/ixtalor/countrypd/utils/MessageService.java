/*
 * Schedules reminders for broadcasts the user has ordered. Each start walks every entry of the
 * "CustomerOrderInfo" preferences, keyed by a numeric id with a value of "name_HH:mm"; an id not
 * yet in the static table gets an alarm through OrderAlarmReceiver 15 minutes before today's start
 * time, if that moment is still ahead. cancelService removes the alarm and the table entry.
 */
package com.ixtalor.countrypd.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageService extends Service {
	private String broadcastID; //心愿ID作为Service去重判断标准
	private String msg;//消息内容
	private String time;//直播的开始时间
	private String timeInterval;//提前推送的时间/分钟
	private String operateType;//操作类型 send为添加 cancle为取消
	private String name;//直播节目名称
	private long sendTime;
	/**
	 * Maps each id scheduled in this process to "Start", which stops the same id being scheduled
	 * twice across starts.
	 */
	public static Map<String, String> table = new HashMap<String, String>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		SharedPreferences sharedPreferences = getSharedPreferences(
				"CustomerOrderInfo", Context.MODE_PRIVATE);

		CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, "send", "准备开服务");

		HashMap<String,String> nowMap = (HashMap<String, String>) sharedPreferences.getAll();
		Iterator<Map.Entry<String, String>> it = nowMap.entrySet().iterator(); 
		 while(it.hasNext()){
			Map.Entry<String, String> entry = it.next(); 
			broadcastID = entry.getKey().toString();
			String broadcastContent = entry.getValue().toString();

			if ((table.get(broadcastID) == null && broadcastContent != null && broadcastContent
					.length() > 0)) {
				// The name must not contain "_", or the time is taken from the wrong piece.
				name = entry.getValue().toString().split("_")[0].toString();
				time = entry.getValue().toString().split("_")[1].toString();
				msg = name + "即将播出!";
				CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, "time", time);
				CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, "name", name);
				// Prefixes today's date, e.g. "19:30" becomes "<today> 19:30:00", so the reminder
				// is always for today.
				time = formatTime(time);
				timeInterval = "15";
				operateType = "send";

				if ("send".equals(operateType)) { //发送消息
					try {
						// Time left until the reminder: start 19:30, now 19:00 gives 30 − 15 = 15
						// minutes (900,000 ms); at 19:20 it is negative and nothing is set.
						sendTime = calcuTime();//判断是否这提醒时间已经过去
						if (sendTime > 0) {//如果时间没过
							
							// Parsed before the table entry is made, so a non-numeric key throws
							// into the catch without being marked.
							int orderID = Integer.valueOf(broadcastID);
							table.put(broadcastID, "Start");
							OrderAlarmReceiver.addOrderAlarm(this, broadcastID,
									msg, name, sendTime(time), orderID);
							CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, "test", "启动了服务" + startId);					
						}
					} catch (ParseException e1) {
						e1.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
				} else if ("cancle".equals(operateType)) { //取消消息
					
				}

			}

        }
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, "stop", "服务停止");
		super.onDestroy();
	}
	
	
	
	/**
	 * Only ids scheduled in this process are cancelled; the alarm is found by the same int id used
	 * to add it.
	 */
	public static void cancelService(Context context, String broadCastID){
		if(table.get(broadCastID)!=null){
			int orderID = Integer.valueOf(broadCastID);
			OrderAlarmReceiver.deleteAlarms(context, orderID);
			CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, "cancel", "取消服务");
			table.remove(broadCastID);	
		}
	}

	private String formatTime(String time) {
		Date utilDate = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(utilDate) + " " + time + ":00";
	}

	public long sendTime(String time) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = df.parse(time);
		// 提醒时间在开始时间之前
		return date.getTime() - (Integer.parseInt(timeInterval)) * 1000 * 60;
	}

	/**
	 * @decription: 返回当前消息内容
	 */
	public String getServerMessage() {
		// msg belongs to the last entry processed, not to any chosen id.
		if (broadcastID != null) {// 如果该广播ID存在就执行
			return msg;
		}
		return null;
	}

	/**
	 * @decription:计算时间
	 * @return:long 距提醒时间的毫秒数
	 */
	public long calcuTime() throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		Date date = df.parse(time);
		return date.getTime() - now.getTime() - Integer.parseInt(timeInterval) * 1000 * 60;
	}
}
