/*
 * Plays audio from a URL in a background service through a Vitamio MediaPlayer held in a static
 * field. It reports state and progress to the screens by broadcasts. Each start intent carries a
 * "play" command in its "AudioView" bundle, and onStart turns it into a pause, a resume, a fresh
 * preparation, a reload or a seek. Preparation builds a new player, attaches the listeners and
 * calls prepareAsync. onPrepared then starts playback and a once-per-second progress broadcast.
 * The static flags isPreparing, isPlaying and isCanPlayAfterFocuse are shared by onStart, the
 * player listeners and the audio focus callback, so what a command does depends on the state they
 * last left.
 */
package com.ixtalor.countrypd.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.player.AudioPlayerVLCActivity;
import com.ixtalor.countrypd.player.LiveAudioPlayerVitamioActivity;
import com.ixtalor.countrypd.pojo.AudioBean;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.NetStateRecevier;

import io.vov.vitamio.MediaPlayer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AudioPlayVitamioService extends Service implements AudioManager.OnAudioFocusChangeListener {
	private String TAG = "AudioPlayVitamioService";
	
	private static final int CONNECTION_TIME_OUT = 10 * 1000 ;
	public static final String WIDGET_PACKAGE = "mediaplayer" ;
	public static final String WIDGET_CLASS = "widget.mediaplayerWidgetProvider" ;
	public static final String ACTION_WIDGET_UPDATE = "widget.UPDATE" ;
	
	public static String AudioPlayToChangeReleasedTime = "com.sdjjgb.AudioPlayBroadcast";
	public static String AudioPlayTip = "com.sdjjgb.AudioPlayTip";//playTip
	public static String AudioPlayError = "com.sdjjgb.AudioPlayError";
	public static String AudioPlayBuffer = "com.sdjjgb.AudioPlayBuffer";
	/**
	 * Static so other classes can reach the current player; it is null before the first
	 * preparation and after onDestroy.
	 */
	public static MediaPlayer mediaPlayer;
	
	public static int playingId = 0;
	/**
	 * Starts as true, so the first "playing" command prepares a stream instead of resuming one.
	 */
	public static Boolean isPreparing = true;
	public static Boolean isPlaying =false;
	public static String playStatus;
	/**
	 * The progress runnable stops rescheduling itself as soon as this is false.
	 */
	public static boolean canSendBroadcast = false;
	private final String programTyp = "liveAudio";

	/**
	 * Set to true by a granted "playing" command and to false by "pause" or "neterror"; a regained
	 * audio focus only resumes playback while it is true.
	 */
	public static boolean isCanPlayAfterFocuse = false;
	
	private String nowPlayChannel =null;
	private String nowPlayChannelName =null;
	private long startTime =0;
	private long endTime =0L;
	public static String playStyle  = "audio";
	private AudioBean nowPlayAudio;
	/**
	 * Formatting and then parsing the current time drops the milliseconds, so 12:00:05.730 becomes
	 * 12:00:05.000; the start and end times are taken through this same round trip.
	 */
	DateFormat  df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
    private List<AudioBean> childList=new ArrayList<AudioBean>();
	private MediaStore.Audio.Media mCurrentMedia;
	private int rePlayTime =0;
	private int waitTime=0;
	int playLong=0;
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

	private ArrayList<AudioBean> mMediaList;
	public List<AudioBean> getChildList() {
		return childList;
	}
	public void setChildList(List<AudioBean> childList) {
		this.childList = childList;
	}
	/**
	 * 通知栏
	 */
	private NotificationManager audioNotification;
	private AudioBean currentVideo;
	
	@Override
	public IBinder onBind(Intent intent) {
		// A started-only service: clients reach the running instance through the static
		// jjpdAudioServie field instead of binding.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		// Set on every start and cleared in onDestroy.
		jjpdAudioServie = this;

		//接收从启动或者改变音频控制结构传来的参数
		try {
			startTime = df.parse(df.format(new Date())).getTime();
			// Channel data is copied only while the live screen exists; otherwise the previous
			// values remain.
			if(LiveAudioPlayerVitamioActivity.liveAudioInstance !=null){
				nowPlayChannel = LiveAudioPlayerVitamioActivity.liveAudioInstance.getNowPlayChannel();
				nowPlayChannelName = LiveAudioPlayerVitamioActivity.liveAudioInstance.getNowPlayChannelName();
			}
		} catch (ParseException e) {
			startTime =0L;
		}
		if (intent != null) {
			//由于Service可以由多个startservice启动，startServer有可能为空，所以要判断下
			Bundle bundle = intent.getBundleExtra("AudioView");
			// When the intent is non-null, it must carry the "AudioView" bundle with a non-null
			// "play" string, because play.equals is called without a check.
			playStyle = bundle.getString("playStyle");
			String play = bundle.getString("play");
			String isPrepare = bundle.getString("isPreparing");
			// Any non-null value forces isPreparing to true; this line never sets it back to
			// false.
			if(isPrepare !=null){
				isPreparing =true;
			}
			nowPlayAudio = (AudioBean) bundle.getSerializable("audioBean");
			Log.e(TAG, "currentAudio :"+ nowPlayAudio);
			Log.e(TAG, "currentAudio :"+ nowPlayAudio.getAudioUrl());
			Log.i(TAG,"play："+play);
			/*
			服务启动时，请求焦点
			 */
			AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Focus is requested for every command, including pause, but the result is checked
			// only for "playing".
			int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

			if (play.equals("pause")||play.equals("neterror")) {
				isCanPlayAfterFocuse =false;
				if (mediaPlayer != null )
				{
					if(mediaPlayer.isPlaying()){
						playServicePause();
					}else if(isPreparing){
						// A pause while preparing drops the preparation; "playing" prepares again.
						mediaPlayer.reset();
					}
				}else {
					Log.e(TAG,"mediaPlayer in null 无法暂停");
				}
			}  else if (play.equals("playing")) {
				//正在播放 和准备  是否播放根据播放按钮为准
				if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					// could not get audio focus.
					Log.e(TAG,"不能获得音频焦点");	
				}else {
					isCanPlayAfterFocuse =true;
					// For example, after onPrepared has run and a later pause, isPreparing is
					// false, so the existing player is resumed; on the first start or while still
					// preparing, a new stream is prepared instead.
					if (mediaPlayer!= null &&!isPreparing) {
						playServicePlay();
						Log.i(TAG,"暂停后播放");	
					}else {
						Log.i(TAG,"首次播放，需要准备连接");
						if(mediaPlayer != null)
						{
							mediaPlayer.reset();
						}
						playMusic();
						
					}
				}
			} else if (play.equals("errorLoad")) {
				// This branch and listLoad require a player that already exists; seekTo without
				// one does nothing.
				mediaPlayer.reset();
				playMusic();
			}else if(play.equals("seekTo") && mediaPlayer != null) {
				// Bundle.getInt returns 0 when the key is missing, so a seek without a position
				// goes back to the start; start() then resumes playback even if it was paused.
				int seekTo = bundle.getInt("seekTo");
				mediaPlayer.seekTo(seekTo);
				mediaPlayer.start();
			}else if (play.equals("listLoad")) {
				mediaPlayer.reset();
				playMusic();
			} 
		}
	}

	public String getNowPlayChannel() {
		return nowPlayChannel;
	}

	public void setNowPlayChannel(String nowPlayChannel) {
		this.nowPlayChannel = nowPlayChannel;
	}
	public  String getNowPlayChannelName() {
		return nowPlayChannelName;
	}

	public void setNowPlayChannelName(String nowPlayChannelName) {
		this.nowPlayChannelName = nowPlayChannelName;
	}

	public void playServicePlay() {
		// Assumes a player that has finished preparing; it clears isPreparing and tells the
		// screens it is playing.
		mediaPlayer.start();
		isPlaying = true;
		isPreparing =false;
		sendPlayTip("play");
	}
	
	public void playServicePause() {
		// isPreparing is left as it is, so a later "playing" command resumes this player instead
		// of preparing a new one.
		mediaPlayer.pause();
		isPlaying = false;
		sendPlayTip("pause");
	}

	@Override
	public void onDestroy() {
		// Also called directly from the focus-loss callback. The order is: drop the notification,
		// release the player, then give up audio focus.
		super.onDestroy();
		Log.i(TAG, "LiveAudioPlayService destroy.");
		jjpdAudioServie = null;
		clearLiveAudioNotification();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		} else {
			Log.e(TAG, "LiveAudioPlayService destroy,but mediaPlayer is null.");
		}
		/*
		停止服务的时候，abandonAudioFocus
		 */
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mAudioManager.abandonAudioFocus(this);


	}
	
	private void playMusic(){
			// Needs nowPlayAudio to be set by a start intent or by next() before it is called.
			isPreparing = true;
			Log.i(TAG, "playMusic");	
			
			prepareAsyncAndSetListeners(nowPlayAudio.getAudioUrl());
	}

	private void prepareAsyncAndSetListeners(String playUrl)  {
		Log.i(TAG, "添加mediaplayer监听");
		
		if (mediaPlayer != null) {
			// Progress ticks are cancelled before the old player is released, so the runnable does
			// not query it after release.
			handler.removeCallbacks(runnable);
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		    try {
			// The live audio screen instance is passed as the player's context.
			mediaPlayer = new MediaPlayer(LiveAudioPlayerVitamioActivity.liveAudioInstance);
			mediaPlayer.setDataSource(playUrl);
			mediaPlayer.setOnPreparedListener(onPreparedListen);
			mediaPlayer.setOnErrorListener(onErrorListener);
			mediaPlayer.setOnInfoListener(onInfoListener);
			mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
			mediaPlayer.setOnCompletionListener(onCompleteListener);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			sendPlayError("error");
			Log.e(TAG, "播放错误" + e.getMessage());
		}
		sendPlayTip("加载节目");
		playLong=0;
		
	}
	
	/**
	 * 播放进度广播
	 */
	private Handler handler = new Handler() {

	};
	
	/**
	 * Each tick adds 1000 to playLong and broadcasts the player's position and duration, then
	 * posts itself again after 1000 ms. After three ticks, playLong is 3000. okToPlay starts it,
	 * and both errorPlay and a new preparation remove it.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (mediaPlayer != null && canSendBroadcast) {
				playLong +=1000;
				long nowLength = mediaPlayer.getCurrentPosition();
				long audioLength = mediaPlayer.getDuration();
				Intent intent = new Intent(AudioPlayToChangeReleasedTime);
				intent.putExtra("playLong", nowLength);
				intent.putExtra("audioLength", audioLength);
				sendBroadcast(intent);
				handler.postDelayed(this, 1000);
			} else {
				handler.removeCallbacks(this);
			}
		}

	};
	
	private Handler playErrorHandler = new Handler() {

	};
	
	private Runnable playErrorRunnable = new Runnable() {

		@Override
		public void run() {
				// Stops the player, sends the error broadcast and gives up focus, in that order.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				errorPlay();
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.abandonAudioFocus(AudioPlayVitamioService.this);
		}

	};
	
	private MediaPlayer.OnCompletionListener onCompleteListener =new MediaPlayer.OnCompletionListener() {	
			//音频播放完成
		@Override
		public void onCompletion(MediaPlayer mp) {
			
			Log.e(TAG, "播放完成");
			// Live streams have no end to move on from; only on-demand items go on to the next
			// entry.
			if("liveAudio".equals(playStyle)){
				// 直播不处理播放完成
			}else {
				//如果当前有网络的情况才自动播放下一首
				if(NetStateRecevier.netCanUse){
					//切换下一首，
					isPreparing = true;
					isPlaying =false;
					// The flags are set before next() so that commands arriving during the new
					// preparation take the prepare path.
					next();
				}
			}
		}
	};

	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e("playaudio error",""+what);
			playStatus = "errorLoad";
			// Returning true tells the player the error was handled, so it does not go on to
			// onCompletion and the next item.
			errorPlay();
			// Handled here, so the player does not go on to onCompletion and the next item.
			return true;
		}
	};
	
	private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				// buffering	
				Log.e(TAG,"开始缓冲");
				sendPlayBuffer("isBuffering");
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				//  buffering is completed
				Log.e(TAG,"缓冲结束");		
				//发送broadcast改变按键状态
				sendPlayTip("正在播放");
				// When buffering ends, start() is called without checking isPlaying.
				mediaPlayer.start();
			}
			return false;
		}
	};
	
	private MediaPlayer.OnPreparedListener onPreparedListen = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			playStatus = "hasPrepared";
			// start() comes before okToPlay, so the first progress tick one second later reads a
			// running player.
			mediaPlayer.start();
			okToPlay();
			isPreparing = false;
			isPlaying =true;
		}
	};
	
	
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener  = new MediaPlayer.OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// This is overwritten on every buffering update, so after preparation it usually holds
			// "isBuffering" rather than "hasPrepared".
			playStatus = "isBuffering";
        }
    };
	
	private void sendPlayTip(String playTip) {
		Intent intent = new Intent(AudioPlayTip);
		intent.putExtra("playTip", playTip);
		sendBroadcast(intent);
	}

	public static AudioPlayVitamioService jjpdAudioServie = null;
	
	public void sendPlayError(String playTip) {
		Intent intent = new Intent(AudioPlayError);
		intent.putExtra("playTip", playTip);
		sendBroadcast(intent);
	}

	
	public void sendPlayBuffer(String playTip) {
		Log.i(TAG, "playToBuffer==========");
		Intent intent = new Intent(AudioPlayBuffer);
		intent.putExtra("playTip", playTip);
		sendBroadcast(intent);
	}

    /* 监听焦点的变化*/
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only these four focus changes are handled; any other value is ignored.
		switch (focusChange) {
			//长久失去音频焦点
			case AudioManager.AUDIOFOCUS_LOSS:
				Log.i(TAG, "监听音频焦点变化：必须停止所有的音频播放");
				if (mediaPlayer != null && mediaPlayer.isPlaying()){
					sendPlayTip("还原按钮");
					// Releases the player and focus through onDestroy; the service itself is not
					// stopped here.
					onDestroy();

				}
				break;
			//暂时性的丢掉了音频焦点，但是你被允许继续以低音量播放（这就需要duck
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				Log.i(TAG, "临时性的丢掉了音频焦点，但是你被允许继续以低音量播放");
				if (mediaPlayer != null && mediaPlayer.isPlaying())
					mediaPlayer.setVolume(0.1f, 0.1f);
				break;
			//暂时性的丢掉了音频焦点，但是你必须马上停止播放
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				Log.i(TAG, "监听音频焦点变化：可以保留你的资源");
				if (mediaPlayer != null && mediaPlayer.isPlaying())
				{
					playServicePause();
					mediaPlayer.pause();
				}
				break;

			/*
			你刚刚重新得到了音频焦点（长久的），可以重播先前的无声的音频
			 */
			case AudioManager.AUDIOFOCUS_GAIN:
				Log.i(TAG, "监听音频焦点变化：已获得了音频焦点");
				// A ducked player gets its full volume back.
				if (mediaPlayer != null)
					mediaPlayer.setVolume(1.0f, 1.0f);
				// If there is no player (for example, after a permanent loss destroyed it), a
				// fresh preparation starts. A prepared player that is paused is resumed with
				// start(), which does not change isPlaying or send a tip.
				if(isCanPlayAfterFocuse){
					if (mediaPlayer == null)
					{
						playMusic();
					}else if (!isPreparing&&!mediaPlayer.isPlaying()) {
						mediaPlayer.start();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * okToPlay
	 */
	private void okToPlay() {
		Log.i(TAG, "okToPlay==========");
		isPreparing = false;
		sendPlayTip("正在播放");
		// The first progress broadcast comes one second after preparation.
		handler.postDelayed(runnable, 1000);
	}
	
	/**
	 * errorPlay
	 */
	private void errorPlay() {
		Log.i(TAG, "playToError==========");
		// The service tag is sent as the error tip text.
		sendPlayError(TAG);
		handler.removeCallbacks(runnable);
	}

	private void rePlayMusic() {
		// Allows three reconnect attempts: calls 1 to 3 prepare again, and a fourth only logs.
		// rePlayTime is only ever incremented.
		if (rePlayTime < 3) {
			Log.i(TAG, "重新连接");
			playMusic();
			rePlayTime ++;
		}else {
			Log.i(TAG, "不重新连接");
		}
	}
	private void next()
	{
		// Needs an existing player and a non-null nowPlayAudio.
		mediaPlayer.reset();
		Log.e(TAG, "开始播放下一条,总共："+childList.size());
		int nextAudio=0;
		// nextAudio ends one past the index of the current item. With [A, B, C] and B playing, the
		// loop stops at 2, so C plays. With C playing it reaches 3, which is past the end, so A
		// plays. If the current item is not in the list, it also reaches the size and wraps to A.
		for (AudioBean audio : childList) {
			nextAudio++;
			if(audio.getAudioId().equals(nowPlayAudio.getAudioId())){
				break;
			}
		}
		// With an empty list, nowPlayAudio stays unchanged and the same item is prepared again.
		if(childList.size()>0){
			if(nextAudio<=childList.size()-1){
				nowPlayAudio = childList.get(nextAudio);

			}else {
				nowPlayAudio = childList.get(0);
			}
		}
		Log.e(TAG, "----currentAudio :"+ nowPlayAudio);
		Log.e(TAG, "----currentAudio :"+ nowPlayAudio.getAudioUrl());
		// Keeps the on-demand player screen in step with the new item, if it is open.
		if(AudioPlayerVLCActivity.audioInstance !=null)
		AudioPlayerVLCActivity.audioInstance.setNowPlayBean(nowPlayAudio);
		playMusic();
		creatNotification();
		creatVis();
		setStartTime();
	}
	private void updateWidget(Context context) {
	}
	
	public void creatVis()
	{
		// Plays are counted only for items that have an id.
		if(nowPlayAudio !=null&&nowPlayAudio.getAudioId()!=null)
			//对音频播放量进行统计
		CommonDoBack.startVisitVideo("audio", nowPlayAudio.getAudioId(), nowPlayAudio.getColumnID());
	}
	
	public void setStartTime()
	{
		try {
			startTime = df.parse(df.format(new Date())).getTime();
		} catch (ParseException e) {
			startTime =0L;
		}
	}
	
	public  void creatNotification(){
		if(audioNotification!=null)
		{
			audioNotification = null;
		}
		audioNotification = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// 定义Notification的各种属性  
	    Notification notification =new Notification();
	    // The user cannot clear it from the shade; clearLiveAudioNotification removes it.
	    notification.flags = Notification.FLAG_NO_CLEAR ;
	    notification.icon = R.drawable.ic_launcher;
	    notification.tickerText="正在收听 《"+nowPlayAudio.getColumnName()+"》";
	    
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
	    
	    
	    // Tapping opens the on-demand player screen with a "fromNotification" extra.
	    Intent AudioNotificationIntent = new Intent(this, AudioPlayerVLCActivity.class);
	    AudioNotificationIntent.putExtra("fromNotification", "true");
	    
	    				
		// 当点击消息时就会向系统发送 AudioNotificationIntent意图  
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  
	                                   AudioNotificationIntent,  0);  
	    // 定义通知栏展现的内容信息   
	    notification.setLatestEventInfo(this, "山东乡村广播", "正在收听 - "+nowPlayAudio.getAudioName(), contentIntent);  
	    
	    // The fixed id 1 replaces any earlier notification from this service, live or on-demand.
	    audioNotification.notify(1, notification);
	}
	/**
	 * The live-channel variant posts under the same id 1 and opens the live screen on tap.
	 */
	public  void creatNotification(String  nowPlayChannelName){
		if(audioNotification!=null)
		{
			audioNotification = null;
		}
		audioNotification = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// 定义Notification的各种属性  
	    Notification notification =new Notification();
	    notification.flags = Notification.FLAG_NO_CLEAR ;
	    notification.icon = R.drawable.ic_launcher;
	    notification.tickerText="正在收听 山东乡村广播"+nowPlayChannelName;

	    Intent liveNotificationIntent = new Intent(this, LiveAudioPlayerVitamioActivity.class);
	    // 当点击消息时就会向系统发送 liveNotificationIntent意图  
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  
	    		liveNotificationIntent,  0);  
	    // 定义通知栏展现的内容信息   
	    notification.setLatestEventInfo(this, "山东乡村广播", "正在收听 - "+nowPlayChannelName, contentIntent);  
	    audioNotification.notify(1, notification);
	}
	public void clearLiveAudioNotification(){
		// The manager is only known after a notification has been posted, so nothing is cancelled
		// before then.
		if(audioNotification!=null)
		{
		Log.i(TAG, "去除通知栏.");
			audioNotification.cancel(1);
		}
	}
	
	public void setEndTime()
	{
		try {
			// If parsing fails, endTime becomes 1.
			endTime = df.parse(df.format(new Date())).getTime();
		} catch (ParseException e) {
			endTime =1L;
		}
		
		// nowPlayChannelName must be non-null. The reported duration is in whole seconds: a start
		// at 12:00:05 and an end at 12:01:10 differ by 65000 ms, which is sent as "65".
		if(nowPlayChannelName.equals("sdxcgb"))
		{
			CommonDoBack.endVisitVideo("sdjjpd98", "liveAudio", "9", String.valueOf((endTime - startTime)/1000));
		}else if (nowPlayChannelName.equals("sdxcgb")) 
			CommonDoBack.endVisitVideo("sdjjpd96", "liveAudio", "9", String.valueOf((endTime - startTime)/1000));
	}
	
	public void setAudioEndTime()
	{
		try {
			endTime = df.parse(df.format(new Date())).getTime();
		} catch (ParseException e) {
			endTime =1L;
		}
		
		// Reports the listening time in seconds for the current on-demand item, measured from the
		// last setStartTime or onStart.
		if(nowPlayAudio!=null){
			CommonDoBack.endVisitVideo(nowPlayAudio.getAudioId(), "audio", "9", String.valueOf((endTime - startTime)/1000));
		}
	}



}
