/*
 * Background service that fetches at most one push message per day and shows it as a notification.
 * Each start checks the clock: strictly between 06:00 and 20:00 it sends a request, otherwise it
 * sets an alarm to come back later, and in every case it sets a second alarm to restart itself 12
 * hours on. A reply with code 100 stores today's date and the message id in the "PushFile"
 * preferences, so later starts that day skip the request, and a new id raises a notification now
 * or after a sleep. A failed request starts a Timer that retries every 15 minutes while inside the
 * window.
 */
package com.ixtalor.countrypd.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.ixtalor.countrypd.PushJumpActivity;
import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.pojo.PushBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class GetPushService extends Service{
	
	private static String Tag = "GetPushService";
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not alive.
	 */
	public static GetPushService getPushServiceInstance;	//服务实例
	/**
	 * Opened in onCreate; startGetPush and the reply handler both use it, so neither may run
	 * before onCreate.
	 */
	private SharedPreferences sharedPreferences =null;   
	private SharedPreferences.Editor editor = null;
	
	private SimpleDateFormat formatterAll = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");     
	/**
	 * Zero-padded MM-dd and 24-hour HH:mm strings sort like the times they stand for, which is why
	 * the clock checks below use String.compareTo.
	 */
	private SimpleDateFormat formatterDate = new SimpleDateFormat ("MM-dd");
	private SimpleDateFormat formatterTime = new SimpleDateFormat ("HH:mm");
	
	private static NotificationManager pushNotification;	//推送通知
	
	/**
	 * The notification methods read this field when they run, so a later reply can change what a
	 * pending notification shows.
	 */
	private PushBean pushBean;
	private Timer timer = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, Tag , "推送抓取服务 - 创建");
		getPushServiceInstance = this;
		sharedPreferences = getSharedPreferences("PushFile", Context.MODE_PRIVATE);  
		editor = sharedPreferences.edit();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Runs on every start request, since the inherited onStartCommand passes through to this
	 * method.
	 */
	@Override
    public void onStart(Intent intent, int startId) {  
		Date curDate = new  Date(System.currentTimeMillis());
		String curTime = formatterTime.format(curDate);
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(curDate);
		if("06:00".compareTo(curTime) < 0 && "20:00".compareTo(curTime) > 0){
			CommonDoBack.print(CommonDoBack.LOG_TYPE_DEBUG, Tag , "抓服务前 - 抓取时间内");
			startGetPush();
		}else if("06:00".compareTo(curTime) > 0){
			CommonDoBack.print(CommonDoBack.LOG_TYPE_DEBUG, Tag , "抓服务前 - 时间较早 可以抓");
			// Before 06:00 the fetch alarm lands 7 hours on, between 07:00 and 12:59, inside the
			// window.
			cal.add(Calendar.HOUR, 7);
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);  
	        Intent i = new Intent(this, AlarmReceiver.class);
	        i.putExtra("work", "TimeToGetPush");
	        // Request code 0 with an equal intent gives the same PendingIntent, so setting it
	        // again replaces any earlier fetch alarm instead of adding one.
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
	        am.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
		}else{
			CommonDoBack.print(CommonDoBack.LOG_TYPE_DEBUG, Tag , "抓服务前 - 时间已过 今天不抓 明天抓");
			if("12:00".compareTo(curTime) < 0){
				// From 20:00 on, 12 hours later is the next morning, e.g. 21:30 becomes 09:30.
				cal.add(Calendar.HOUR, 12);
			}
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);  
	        Intent i = new Intent(this, AlarmReceiver.class);
	        i.putExtra("work", "TimeToGetPush");
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
	        am.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
		}
		
		//服务重启
		cal.add(Calendar.HOUR, 12);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);  
        Intent i = new Intent(this, AlarmReceiver.class);
        i.putExtra("work", "ResetPushService");
        // Request code 1 keeps the restart alarm apart from the fetch alarm, so neither replaces
        // the other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, i, 0);
        am.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
        
        
		super.onStart(intent, startId);  
    }  
	
	@Override
	public void onDestroy() {
		getPushServiceInstance = null;
		super.onDestroy();  
	}  
	
	/**
	 * @decription 抓取推送服务
	 */
	public void startGetPush(){
		//判断今天是否已经抓起服务
		Date curDate = new  Date(System.currentTimeMillis());
		// Day key compared with the "getDate" stored after a code-100 reply; a match means today's
		// fetch is done.
		String today = formatterDate.format(curDate);
		
		String pushId ;
    	// "0" is sent as the last seen id before any message has been stored.
    	pushId = sharedPreferences.getString("pushinforID", "0");
    	String getDate = sharedPreferences.getString("getDate", "");
    	//判断接口内容
		if(!today.equals(getDate)){
			CommonDoBack.print(CommonDoBack.LOG_TYPE_DEBUG, Tag , "今天未抓服务 - 开始处理");
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("cls","SendNotifi_searchMessage"));
			postData.add(new BasicNameValuePair("pushInforID",pushId));
			DoHttpRequest doAdsRequest = new DoHttpRequest(1, "http://api.example/ajax/DealRequest.do", 
					postData, new GetPushCallBackListener());	
			ThreadPoolUtils.execute(doAdsRequest);
		}else{
			CommonDoBack.print(CommonDoBack.LOG_TYPE_DEBUG, Tag , "今天已抓起服务不做处理");
		}
	}
	
	/**
	 * @decription 解析之后处理
	 */
	class GetPushCallBackListener implements DoHttpRequest.CallbackListener{

		@Override
		public void callBack(String result) {
			// "fail" marks a failed request and starts the retry timer; any other text is parsed
			// as XML.
			if(!result.equals("fail")){
				try{
					// Any parse or lookup failure below lands in the catch, leaving the
					// preferences and the timer as they were.
					String resultCode = ParseXMLTools.getResultCode(result.trim()).get("code").toString();
					//返回数据
					String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId").toString();
					//保存在内存里面
        			ApplicationHelper.getApplicationHelper().setPlatformRecordId(platformRecordId);
					// Only code 100 records the day and stops retries; other codes leave any
					// running timer going.
					if(resultCode != null && Integer.parseInt(resultCode) == 100){
						//推送解析
						pushBean = (PushBean) ParseXMLTools.TNTOBJResolveXML(PushBean.class, result).get(0);
						String pushId ;
				    	pushId = sharedPreferences.getString("pushinforID", "0");
				    	// A notification is raised only when the id differs from the value stored
				    	// under "pushinforID".
				    	if(pushBean != null && !pushBean.getPushinforID().equals(pushId)){
				    		startDealNotification();
				    	}
						
						// Written even when no message came back, so the day counts as fetched
						// either way.
						editor.putString("getDate", formatterDate.format(new  Date(System.currentTimeMillis())));
						if(pushBean != null)
						{	
							editor.putString("pushinforID", pushBean.getPushinforID());
							editor.putString("pushinforContent", pushBean.getPushinforContent());
							editor.putString("pushTime", pushBean.getPushTime());
				    	}else{
				    		CommonDoBack.print(CommonDoBack.LOG_TYPE_DEBUG, Tag ,"推送内容为null,今天已捕捉");
				    	}
						editor.commit();		
						stopGetPushTimer();
					}
				}catch(Exception e){
					CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag , "推送解析XML异常" + e.getMessage());
				}
			}else{
				startGetPushTiemr();
			}
		}
	}
	
	/**
	 * Body of each retry tick, run on the Timer thread: inside the window it calls startGetPush,
	 * which itself skips a day already fetched; outside it the timer stops and the alarms take
	 * over.
	 */
	TimerTask  regetPushTask = new TimerTask(){
        @Override
        public void run() {
        	Date curDate = new Date(System.currentTimeMillis());
        	String curTime = formatterTime.format(curDate);
    		Calendar cal = Calendar.getInstance();
    		cal.setTime(curDate);
    		if("06:00".compareTo(curTime) < 0 && "20:00".compareTo(curTime) > 0){
    			CommonDoBack.print(CommonDoBack.LOG_TYPE_DEBUG, Tag , "抓服务前 - 抓取时间内");
    			startGetPush();
    		}else{
    			// Timer.cancel may be called from one of its own tasks; the current tick ends and
    			// no more run.
    			stopGetPushTimer();
    		}
        }    
    };
    
    /**
     * @decription 开启抓取推送定时器
     */
    private void startGetPushTiemr(){
    	try {
    		// A retry already running goes on. Otherwise the first retry runs 5 s later, then every
    		// 15 min, through a new task each time, as a TimerTask can be scheduled only once.
    		if(timer == null){
				timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						regetPushTask.run();
					}
				}, 5 * 1000, 15 * 60 * 1000);
    		}
		} catch (Exception e) {
			Log.e(Tag, e.getMessage());
		}
    }
    
    /**
     * @decription 关闭抓取推送定时器
     */
    private void stopGetPushTimer(){
    	try {
    		if(timer != null){
    			timer.cancel();
    			timer = null;
    		}
		} catch (Exception e) {
			timer = null;
		}
    }
	
	/**
	 * @decription 推送处理
	 */
	private void startDealNotification(){
		try {
			// pushTime is expected as "yyyy-MM-dd HH:mm"; the added seconds match formatterAll,
			// and any other shape throws ParseException.
			String pushTime = pushBean.getPushTime() + ":00";
			Date pushDate = formatterAll.parse(pushTime);
			Date curDate = new Date(System.currentTimeMillis());
			String pushDay = formatterDate.format(pushDate);
			// The difference must be under 72 h (259,200,000 ms); past times pass that test and
			// are then split by day.
			String curDay = formatterDate.format(curDate);
			
			//判断推送内容是否为72h内消息
			if((pushDate.getTime() - curDate.getTime()) < 72 * 3600 * 1000){
				//判断时间是否已过时
				if((pushDate.getTime() - curDate.getTime()) < 0){
					//已过时 判断是否是今天的消息
					if(pushDay.equals(curDay)){
						// A time already gone shows only if it falls on today's MM-dd; e.g. 09:00
						// today seen at 15:00 shows at once, yesterday's is dropped.
						CommonDoBack.print(CommonDoBack.LOG_TYPE_DEBUG, Tag , "即时推送 - 开启");
						createPushNotification();
					}else{
						CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag , "非今天推送 - 不处理");
					}
				}else{
					//计算时间 定时推送
					final long difference = pushDate.getTime() - curDate.getTime();
					new Thread(new Runnable() {
					      public void run() {
					    	  CommonDoBack.print(CommonDoBack.LOG_TYPE_DEBUG, Tag , "定时推送 - 开始");
					        try {
					          Thread.sleep(difference);
					          createPushNotification();
					          
					        } catch (Exception e) {
					        	CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag , "定时推送 - 异常");
					        } 
					        
					      }
					    }).start();
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * @decription 创建通知
	 */
	public void createPushNotification(){
		// Id 1 is reused, so each new notification replaces the one before.
		pushNotification = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);	 
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;	
		notification.tickerText = pushBean.getPushinforContent();
		notification.flags = Notification.FLAG_AUTO_CANCEL;	//点击通知消失
		
		Intent liveNotificationIntent = new Intent(this,PushJumpActivity.class);
		liveNotificationIntent.putExtra("pushInfor",pushBean.getJumpContent() );
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent, so a tap opens
		// PushJumpActivity with the latest jump content.
		PendingIntent contentIntent = PendingIntent.getActivity(this,0,liveNotificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, "示例频道",pushBean.getPushinforContent(), contentIntent);
		pushNotification.notify(1, notification);
	}
}
