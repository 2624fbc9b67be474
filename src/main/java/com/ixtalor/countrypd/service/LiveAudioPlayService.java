/*
 * Plays one audio stream at a time with a single shared static MediaPlayer, either a live channel
 * or an item from a list of programmes. Commands arrive as start intents whose "AudioView" bundle
 * names an action; "playing", "errorLoad" and "listLoad" build a new player through playMusic, and
 * "pause" and "seekTo" act on the existing one. MediaPlayer callbacks and audio-focus changes then
 * update the static flags isPreparing, isPlaying and playStatus. State changes go out as
 * broadcasts, and while canSendBroadcast is true a Handler loop sends the position once a second.
 * When a list item completes, next() advances through childList, then refreshes the notification
 * and the start time used for listening-time reports.
 */
package com.ixtalor.countrypd.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.player.AudioPlayerVLCActivity;
import com.ixtalor.countrypd.player.LiveAudioPlayerActivity;
import com.ixtalor.countrypd.pojo.AudioBean;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.NetStateRecevier;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the audio-focus listener, so focus gain, loss and ducking drive pause,
 * resume and teardown of the shared player.
 */
public class LiveAudioPlayService extends Service  implements AudioManager.OnAudioFocusChangeListener {
	private String TAG = "LiveAudioPlayService";
	private final String programTyp= "liveAudio";
	private String nowPlayChannel = null;
	private String nowPlayChannelName = null;
	public static String AudioPlayToChangeReleasedTime = "com.sdjjgb.AudioPlayBroadcast";
	public static String AudioPlayTip = "com.sdjjgb.AudioPlayTip";
	public static String AudioPlayError = "com.sdjjgb.AudioPlayError";
	public static String AudioPlayBuffer = "com.sdjjgb.AudioPlayBuffer";
	public static int playingId = 0;
	/**
	 * Set true whenever a new player starts preparing, a seek starts or buffering starts. It is
	 * cleared by onPrepared, a seek completion, buffering end and playServicePlay. While it is
	 * true, a "playing" command or a focus gain builds a new player or waits, rather than calling
	 * start().
	 */
	public static Boolean isPreparing = true;//是否处于缓存数据中
	public static Boolean isPlaying = false;//是否处于播放中
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * The progress runnable reposts itself only while this is true; once it is false, the next
	 * tick stops the loop.
	 */
	public static boolean canSendBroadcast = false;
	/**
	 * Formatting and then parsing the date drops the milliseconds, so the times are whole seconds.
	 * For example, 10:00:05.789 becomes 10:00:05.000.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Set true by a granted "playing" command and false by "pause" or "neterror". A later
	 * AUDIOFOCUS_GAIN resumes or rebuilds the player only while it is true.
	 */
	public static boolean isCanPlayAfterFocuse = false;
	/**
	 * Takes the values "isPreparing", "hasPrepared", "isBuffering" and "errorLoad". onCompletion
	 * checks for "errorLoad" so that a failed stream does not advance to the next item.
	 */
	public static String playStatus;
	/**
	 * Equal to programTyp ("liveAudio") for a live channel. That disables auto-advance on
	 * completion and lets a resume call start() without the length check.
	 */
	public static String playStyle = "audio";
	private List<AudioBean> childList = new ArrayList<AudioBean>();
	/**
	 * Static handle to the running service, set on every start command and cleared in onDestroy.
	 */
	public static LiveAudioPlayService jjpdAudioServie = null; 
	/**
	 * Counts reconnect attempts in rePlayMusic, which stops retrying after three.
	 */
	private int rePlayTime = 0;
	private int waitTime = 0;
	/**
	 * Reset to 0 on each new prepare and raised by 1000 on each progress tick, so it counts
	 * milliseconds since the ticker began.
	 */
	int playLong=0;//播放时长
	
	public AudioBean getNowPlayAudio() {
		return nowPlayAudio;
	}
	public void setNowPlayAudio(AudioBean nowPlayAudio) {
		this.nowPlayAudio = nowPlayAudio;
	}
	public ArrayList<AudioBean> getmMediaList() {
		return mMediaList;
	}
	public void setmMediaList(ArrayList<AudioBean> mMediaList) {
		this.mMediaList = mMediaList;
	}
	public MediaStore.Audio.Media getmCurrentMedia() {
		return mCurrentMedia;
	}
	public void setmCurrentMedia(MediaStore.Audio.Media mCurrentMedia) {
		this.mCurrentMedia = mCurrentMedia;
	}
	public List<AudioBean> getChildList() {
		return childList;
	}
	public void setChildList(List<AudioBean> childList) {
		this.childList = childList;
	}
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the service, so the
	 * progress runnable runs there.
	 */
	private Handler handler =new Handler(){};
	private Handler playErrorHandler =new Handler(){};
	private ArrayList<AudioBean> mMediaList;
	private MediaStore.Audio.Media mCurrentMedia;
	private AudioBean nowPlayAudio,currentVideo;
	private NotificationManager audioNotification;
	public static final String ACTION_WIDGET_UPDATE = "widget.UPDATE";
	public static final String WIDGET_PACKAGE = "mediaplayer";
	public static final String WIDGET_CLASS = "widget.mediaplayerWidgetProvider";
	public static final String ACTION_INTENT_PLAY = "com.sdwygb.broadcast.play";
	public static final String ACTION_INTENT_STOP = "com.sdwygb.broadcast.stop";
	public static Notification noti;
	public static RemoteViews remoteView;
	/**
	 * Static, so a single player is shared process-wide. prepareAsyncAndSetListeners releases the
	 * old instance before it builds the next one.
	 */
	public static MediaPlayer mediaPlayer;
	
	private static final int CONNECTION_TIME_OUT = 10000;//设置链接超时
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStart");
		jjpdAudioServie = LiveAudioPlayService.this; 
		try {
			startTime = df.parse(df.format(new Date())).getTime();
			// Copies the current channel id and name from the live player screen when that screen
			// exists, for use in later notifications and reports.
			if(LiveAudioPlayerActivity.liveAudioInstance != null){
				nowPlayChannel = LiveAudioPlayerActivity.liveAudioInstance.getNowPlayChannel();
				nowPlayChannelName = LiveAudioPlayerActivity.liveAudioInstance.getNowPlayChannelName();
			}
		} catch (ParseException e) {
			startTime = 0;
		}
		if(intent != null){
			Bundle bundle = intent.getBundleExtra("AudioView");
			playStyle = bundle.getString("playStyle");
			String play = bundle.getString("play");
			String isPrepare = bundle.getString("isPreparing");
			// Only the presence of the key matters; any value sets isPreparing to true.
			if(isPrepare != null){
				isPreparing = true;
			}
			
			this.nowPlayAudio = (AudioBean)bundle.getSerializable("audioBean");
			Log.e(TAG, "currentAudio :" + nowPlayAudio);
			Log.e(TAG, "currentAudio :" + nowPlayAudio.getAudioUrl());
			Log.e(TAG, "play：" + play);
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);  
			int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);  
			if (play.equals("pause") || play.equals("neterror")) {
				isCanPlayAfterFocuse = false;
				if(mediaPlayer != null){
					if (mediaPlayer.isPlaying()) {
						Log.e(TAG, "暂停播放");
						playServicePause();
					}else if(isPreparing){
						// A pause while preparing drops the preparation; "playing" prepares again.
						mediaPlayer.reset();
					}
				}else{
					Log.e(TAG, "mediaPlayer in null 无法暂停");
				}
			}else if(play.equals("playing")){
				if(result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED){  
					Log.e(TAG, "不能获得音频焦点");
					return super.onStartCommand(intent, flags, startId);
	            }else {
	            	isCanPlayAfterFocuse = true;
	            	int audioLong = bundle.getInt("audioLong");
	            	// Resumes the existing player when it is not mid-prepare. A live stream always
	            	// resumes. Other items resume only when audioLong exceeds 100; for example, an
	            	// audioLong of 50 prepares the URL again from the start.
	            	if(mediaPlayer != null && !isPreparing){
	            		if(programTyp.equals(playStyle)){
	            			playServicePlay();
			            }else{
			            	if(audioLong > 100 ){
			            		playServicePlay();
				            }else{
				            	playMusic();
			            	}
			            }
	            		Log.i(TAG, "暂停后播放");
	            	}else{
		            	Log.i(TAG, "首次播放，需要准备连接");
		            	playStatus = "isPreparing";
		            	playMusic();
		            }
	            }
			}else if(play.equals("errorLoad")){
				// Rebuilds the player from nowPlayAudio's URL after a load error.
				playMusic();
			}else if(play.equals("seekTo") && mediaPlayer != null){
				isPreparing = true;
				int seekTo = bundle.getInt("seekTo");
				// Only a player from an earlier start is sought; without one the command does
				// nothing. isPreparing stays true until onSeekComplete clears it.
				mediaPlayer.seekTo(seekTo);
			}else if(play.equals("listLoad")){
				sendPlayTip("加载节目");
				playMusic();
			}	
		}
		// START_NOT_STICKY keeps the system from restarting the service with a null intent after
		// it is killed.
		return Service.START_NOT_STICKY;
	}
	public String getNowPlayChannel() {
		return nowPlayChannel;
	}
	public void setNowPlayChannel(String nowPlayChannel) {
		this.nowPlayChannel = nowPlayChannel;
	}
	public String getNowPlayChannelName() {
		return nowPlayChannelName;
	}
	public void setNowPlayChannelName(String nowPlayChannelName) {
		this.nowPlayChannelName = nowPlayChannelName;
	}
	/**
	 * Requires a non-null player that has already been prepared. This path does not restart the
	 * progress runnable.
	 */
	public void playServicePlay(){
		mediaPlayer.start();
		isPlaying = true;
		isPreparing = false;
		sendPlayTip("play");
	}
	public void playServicePause(){
		mediaPlayer.pause();
		isPlaying = false;
		sendPlayTip("pause");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "LiveAudioPlayService destroy.");
		// Removes the ticker before releasing the player, so no tick reads from a released
		// instance.
		handler.removeCallbacks(runnable);
		LiveAudioPlayService.jjpdAudioServie = null;
		clearLiveAudioNotification();
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}else{
			Log.e(TAG, "LiveAudioPlayService destroy,but mediaPlayer is null.");
		}
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);  
		audioManager.abandonAudioFocus(this);
	}
	private void playMusic() {
		// nowPlayAudio must be non-null here, or reading its URL throws.
		isPreparing = true;
		Log.i(TAG, "playMusic");
		prepareAsyncAndSetListeners(nowPlayAudio
				.getAudioUrl());
	}
	/**
	 * Tears down any current player, then builds a new one with every listener attached and
	 * prepares it asynchronously; onPrepared starts playback. If setDataSource throws, the error
	 * is only logged and isPreparing stays true.
	 */
	private void prepareAsyncAndSetListeners(String playUrl) {
		Log.i(TAG, "添加mediaplayer监听");
		if (mediaPlayer != null) {
			//停止更新播放进度
			handler.removeCallbacks(runnable);
			//切换播放时，先停止当前的播放，再释放资源
			mediaPlayer.stop();
			mediaPlayer.reset();
			//释放之后，设置为null
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(onPreparedListen);
		mediaPlayer.setOnErrorListener(onErrorListener);
		mediaPlayer.setOnInfoListener(onInfoListener);
		mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
		mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
		mediaPlayer.setOnCompletionListener(onCompleteListener);
		mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
		try {
			mediaPlayer.setDataSource(playUrl);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "播放错误"+e.getMessage()); 
		}
		sendPlayTip("加载节目");
		playLong=0;
	}
	private Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	// Each tick broadcasts the current position and duration in milliseconds, then reposts
        	// itself one second later. Note that the "playLong" extra carries the player position,
        	// not the playLong field.
        	if(mediaPlayer != null && canSendBroadcast){
        		playLong=playLong+1000;//总时长
				int nowLength = mediaPlayer.getCurrentPosition();
				int audioLength = mediaPlayer.getDuration();
				Intent intent = new Intent(AudioPlayToChangeReleasedTime);
				intent.putExtra("playLong", nowLength);
				intent.putExtra("audioLength", audioLength);
				LiveAudioPlayService.this.sendBroadcast(intent);
				handler.postDelayed(this, 1000);
        	}else{
        		handler.removeCallbacks(this);
        	}
			
        }
    };
	//准备完成监听
    private MediaPlayer.OnPreparedListener onPreparedListen = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			LiveAudioPlayService.playStatus = "hasPrepared";
			mediaPlayer.start();
			okToPlay();
			isPreparing = false;
			isPlaying = true;
			//开始每秒发送播放进度广播
			handler.postDelayed(runnable, 1000);
		}
	};
	//播放错误监听
	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e("playaudio error", what+"");
			playStatus = "errorLoad";
			errorPlay();
			return false;
		}
	};
	//播放完成时监听
	private MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.e(TAG, "播放完成");
			//如果当前播放的是 直播，则不执行下面
			if(programTyp.equals(playStyle)){
			}else{
				//当播放完成结束时，并且有网络的情况下，不为播放错误状态时，才播放下一个
				if(NetStateRecevier.netCanUse && !"errorLoad".equals(playStatus)){
					isPreparing = true;
					isPlaying = false;
					next();
				}
			}
		}
	};
	//播放中的缓冲百分比监听
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// 标记为缓冲中
			playStatus = "isBuffering";
		}
	};
	//seek完成时监听
	private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			isPreparing = false;
		}
	};
	//设置视频大小监听
	private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			
		}
	};
	/**
	 * 发送播放状态
	 * @param playTip (加载节目、正在播放、play、pause等)
	 */
    private void sendPlayTip(String playTip){
    	Intent intent = new Intent(AudioPlayTip);
    	intent.putExtra("playTip", playTip);
		this.sendBroadcast(intent);
	}
    /**
     * 发送播放错误时的状态
     * @param playTip
     */
    public void sendPlayError(String playTip){
    	Intent intent = new Intent(AudioPlayError);
    	intent.putExtra("playTip", playTip);
		this.sendBroadcast(intent);
	}
    /**
     * 发送播放缓冲时状态
     * @param playTip
     */
    public void sendPlayBuffer(String playTip){
    	Log.i(TAG, "playToBuffer==========");
    	Intent intent = new Intent(AudioPlayBuffer);
    	intent.putExtra("playTip", playTip);
		this.sendBroadcast(intent);
    }
	//播放信息监听（缓冲开始/结束）
	private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
				Log.e(TAG, "开始缓冲");
				isPreparing = true;
				isPlaying = false;
				sendPlayBuffer("isBuffering");
			}else if(what==MediaPlayer.MEDIA_INFO_BUFFERING_END){
				Log.e(TAG, "缓冲结束");
				isPreparing = false;
				if(mediaPlayer.isPlaying()){
					sendPlayTip("play");
					isPlaying = true;
				}
			}
			return false;
		}
	};
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {  
        case AudioManager.AUDIOFOCUS_GAIN:  
        	Log.i(TAG, "监听音频焦点变化：已获得了音频焦点");
        	// A ducked player gets its full volume back.
        	if(mediaPlayer != null){
        		// Restores full volume after a duck to 0.1.
        		mediaPlayer.setVolume(1.0f, 1.0f);
        	}
            if(isCanPlayAfterFocuse){
            	// With no player but a pending wish to play, a fresh prepare is started and the
            	// rest of the case is skipped.
            	if(mediaPlayer==null){
            		playMusic();
            		return;
            	}
            	if(!isPreparing){
                	if (!mediaPlayer.isPlaying()) { 
                		playServicePlay();
                    }  
            	}
            	
            }
            break;
        //其他app临时申请音频焦点后，则当前为 AUDIOFOCUS_LOSS_TRANSIENT  
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:  
        	Log.i(TAG, "监听音频焦点变化：可以保留你的资源");
        	// A transient loss pauses but leaves isCanPlayAfterFocuse set, so the next
        	// AUDIOFOCUS_GAIN resumes playback.
        	if(mediaPlayer != null && mediaPlayer.isPlaying()){
        		playServicePause();
        	}
            break;  
        //其他app申请音频焦点后，则当前为 AUDIOFOCUS_LOSS  
        case AudioManager.AUDIOFOCUS_LOSS:  
        	Log.i(TAG, "监听音频焦点变化：必须停止所有的音频播放");
        	// A permanent loss tears down only a playing player. onDestroy releases it, clears the
        	// static service handle and abandons focus.
        	if(mediaPlayer != null && mediaPlayer.isPlaying()){
        		//发送广播
    			sendPlayTip("还原按钮");
        		onDestroy();
        	}
            break;  
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:  
        	Log.i(TAG, "临时性的丢掉了音频焦点，但是你被允许继续以低音量播放");
        	if(mediaPlayer != null && mediaPlayer.isPlaying()){
        		// Ducking lowers both channels to 10% volume and keeps playing.
        		mediaPlayer.setVolume(0.1f, 0.1f);
        	}
            break;  
    }  
	}
	/**
	 * Called from onPrepared once playback has started. creatVis records a visit only when the
	 * item has an id.
	 */
	private void okToPlay(){
		Log.i(TAG, "okToPlay==========");
		isPreparing = false;
		//发送广播
		sendPlayTip("正在播放");
		creatVis();
	}

	/**
	 * Sends the service tag as the error text and stops the progress ticker.
	 */
	private void errorPlay(){
		Log.i(TAG, "playToError==========");
		sendPlayError(TAG);
		handler.removeCallbacks(runnable);
	}
	//播放错误时，停止播放并释放音频焦点
	private Runnable playErrorRunnable = new Runnable() {
        @Override
        public void run() {
        	if(mediaPlayer != null){
        		mediaPlayer.stop();
        	}
        	errorPlay();
        	AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        	audioManager.abandonAudioFocus(LiveAudioPlayService.this);
        }
    };
	/**
	 * Allows three reconnects: calls one to three each prepare again, and the fourth and later
	 * calls only log.
	 */
	private void rePlayMusic() {
		if (rePlayTime < 3) {
			Log.i(TAG, "重新连接");
			playMusic();
			rePlayTime++;
		} else {
			Log.i(TAG, "不重新连接");
		}
	}
	/**
	 * Finds the current item by id; index ends one past the match. With [A,B,C] and B playing,
	 * index is 2, so C plays. With C playing, or no match, index is 3, so playback wraps to A. An
	 * empty list replays the same item.
	 */
	private void next() {
		Log.e(TAG, "开始播放下一条,总共：" + childList.size());
		int index = 0;
		for (AudioBean audioBean : childList) {
			index++;
			if (audioBean.getAudioId().equals(nowPlayAudio.getAudioId())) {
				break;
			}
		}
		if (childList.size() > 0) {
			if(index < childList.size()){
				nowPlayAudio = childList.get(index);
			}else{
				nowPlayAudio = childList.get(0);
			}
		}
		Log.e(TAG, "----currentAudio :" + nowPlayAudio);
		Log.e(TAG, "----currentAudio :" + nowPlayAudio.getAudioUrl());
		//刷新UI
		if(AudioPlayerVLCActivity.audioInstance != null){
			AudioPlayerVLCActivity.audioInstance.setNowPlayBean(nowPlayAudio);
		}
		playMusic();
		// The notification and the start time are refreshed after the new prepare begins, so
		// listening time is measured per item.
		creatNotification();
		setStartTime();
	}
	private void updateWidget(Context context){
	}
	public void creatVis(){
		if(nowPlayAudio!=null&&nowPlayAudio.getAudioId()!=null){
			CommonDoBack.startVisitVideo("audio", nowPlayAudio.getAudioId(),nowPlayAudio.getColumnID());
		}
	}
	public void setStartTime(){
		try {
			startTime = df.parse(df.format(new Date())).getTime();
		} catch (ParseException e) {
			startTime = 0;
		}
	}
	/**
	 * 创建通知
	 */
	public void creatNotification(){
		if(audioNotification !=null){
			audioNotification = null;
		}
		// 1.创建一个通知栏管理 NotificationManager
		audioNotification = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_NO_CLEAR;
		// 2.设置通知 标题 内容信息
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "正在收听 《" + nowPlayAudio.getAudioName() + "》";
		AudioBean notificationAudioBean = new AudioBean();
		notificationAudioBean.setAudioId(nowPlayAudio.getAudioId());
		notificationAudioBean.setAudioImg(nowPlayAudio.getAudioImg());
		notificationAudioBean.setAudioName(nowPlayAudio.getAudioName());
		notificationAudioBean.setAudioUrl(nowPlayAudio.getAudioUrl());
		notificationAudioBean.setColumnID(nowPlayAudio.getColumnID());
		notificationAudioBean.setColumnName(nowPlayAudio.getColumnName());
		notificationAudioBean.setIsMonth(nowPlayAudio.getIsMonth());
		notificationAudioBean.setEnd(nowPlayAudio.getEnd());
		notificationAudioBean.setPlayTime(nowPlayAudio.getPlayTime());
		// 3.绑定intent
		Intent AudioNotificationIntent = new Intent(this,AudioPlayerVLCActivity.class);
		AudioNotificationIntent.putExtra("fromNotification", "true");
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, AudioNotificationIntent, 0);
	    notification.setLatestEventInfo(this, "山东乡村广播", "正在收听 - " + nowPlayAudio.getAudioName() , contentIntent);
		audioNotification.notify(1,notification);
	}
	/**
	 * 创建通知
	 */
	public void creatNotification(String nowPlayChannelName){
		if(audioNotification !=null){
			audioNotification = null;
		}
		// 1.创建一个通知栏管理 NotificationManager
		audioNotification = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_NO_CLEAR;
		// 2.设置通知 标题 内容信息
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "正在收听" + nowPlayChannelName;
		// 3.绑定intent
		Intent liveNotificationIntent = new Intent(this,LiveAudioPlayerActivity.class);
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, liveNotificationIntent, 0);
	    notification.setLatestEventInfo(this, "山东乡村广播", "正在收听 - " + nowPlayChannelName , contentIntent);
		audioNotification.notify(1,notification);
	}
	/**
	 * 清除音频播放的通知
	 */
	public void clearLiveAudioNotification(){
		// Cancels only after a creatNotification call has set the manager; otherwise no
		// notification is removed.
		if(audioNotification != null){
			Log.i(TAG, "去除通知栏.");
			audioNotification.cancel(1);
		}
	}
	/**
	 * Reports elapsed whole seconds, (endTime - startTime) / 1000. For example, a start at
	 * 12:00:00 and an end at 12:05:30 give 330. A parse failure sets endTime to 1.
	 */
	public void setEndTime(){
		try {
			endTime = df.parse(df.format(new Date())).getTime();
		} catch (ParseException e) {
			endTime = 1;
		}
		// A report is sent only when a channel name is known and matches the compared value.
		if(nowPlayChannelName != null){
			if(nowPlayChannelName.equals("sdxcgb")){
				CommonDoBack.endVisitVideo("sdjjpd98", programTyp, "9", String.valueOf((endTime - startTime)/1000));
			}else if(nowPlayChannelName.equals("sdxcgb")){
				CommonDoBack.endVisitVideo("sdjjpd96", programTyp, "9", String.valueOf((endTime - startTime)/1000));
			}
		}
	}
	/**
	 * Reports the listening time for the current list item under its id, using the start time set
	 * in onStartCommand or next().
	 */
	public void setAudioEndTime(){
		try {
			endTime = df.parse(df.format(new Date())).getTime();
		} catch (ParseException e) {
			endTime = 1;
		}
		if(nowPlayAudio != null){
			CommonDoBack.endVisitVideo(nowPlayAudio.getAudioId(), "audio", "9", String.valueOf((endTime - startTime)/1000));
		}
	}
}
