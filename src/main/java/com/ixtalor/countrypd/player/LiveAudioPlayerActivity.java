/*
 * Plays one fixed live stream through the service returned by playService and shows today's
 * schedule for the channel. onCreate registers for the service's tip, error and buffer broadcasts
 * and for network changes, requests the schedule, and either mirrors a live session the service
 * already runs or starts a new one. Every command goes through sendCommand, which builds an
 * AudioBean for the stream. The service's static flags, read through the protected isService
 * methods, decide what a play tap does. A lost network stops an active stream, and the stream is
 * reloaded once the network returns.
 */
package com.ixtalor.countrypd.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.pojo.AudioBean;
import com.ixtalor.countrypd.pojo.LiveAudioBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.service.AudioPlayVitamioService;
import com.ixtalor.countrypd.service.LiveAudioPlayService;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 直播播放页面：通过LiveAudioPlayService播放频道直播流，显示正在播出和即将播出的节目
 */
public class LiveAudioPlayerActivity extends Activity implements View.OnClickListener {

	/**
	 * 直播流地址
	 */
	public static final String LIVE_URL = "http://static.radio.example/live/sdxcgb.mp3";
	/**
	 * Kept for as long as this screen exists; keepInstance manages it.
	 */
	public static LiveAudioPlayerActivity liveAudioInstance;
	/**
	 * Neither channel field is reassigned in this class; both are passed to LiveAudioListActivity.
	 */
	private String nowPlayChannel = "sdxcgb";//频道代码（节目单请求）
	private String nowPlayChannelName = "sdxcgb";//频道名称（收听统计）
	private Button backButton, listButton, controlButton;
	private TextView nowPlayText, nextPlayText, hostText, loadingText;
	private TextView[] hostNames = new TextView[3];
	private View loadingLayout, loadingProgress;
	private boolean playError = false;//播放出错，再次播放时重新加载
	private boolean netStop = false;//因断网停止，网络恢复后重新加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationHelper.getApplicationHelper().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.live_audio_player);
		// Set before startLive below, so the instance already exists when the service is started.
		keepInstance(true);
		initLayout();
		IntentFilter filter = new IntentFilter();
		filter.addAction(LiveAudioPlayService.AudioPlayTip);
		filter.addAction(LiveAudioPlayService.AudioPlayError);
		filter.addAction(LiveAudioPlayService.AudioPlayBuffer);
		filter.addAction(NetStateRecevier.NetPlayTip);
		registerReceiver(playReceiver, filter);
		// The schedule request runs independently of playback and does not depend on the service
		// state.
		getLiveList();
		// Only a running service whose playStyle is liveAudio counts. An on-demand session falls
		// through to startLive, which sends a new live load.
		if (isServiceLive()) {
			//直播已在播放，显示当前状态
			if (isServicePlaying()) {
				showPlaying();
			} else if (isServicePreparing()) {
				showLoading(getString(R.string.liveplayer_loading_show_text));
			} else {
				showPaused();
			}
		} else {
			startLive();
		}
	}

	private void initLayout() {
		backButton = (Button) findViewById(R.id.live_audio_player_back);
		listButton = (Button) findViewById(R.id.live_audio_player_list);
		controlButton = (Button) findViewById(R.id.live_audio_player_controlplay);
		nowPlayText = (TextView) findViewById(R.id.live_audio_player_nowplay);
		nextPlayText = (TextView) findViewById(R.id.live_audio_player_nextplay);
		hostText = (TextView) findViewById(R.id.live_audio_player_zhubo);
		hostNames[0] = (TextView) findViewById(R.id.live_audio_player_zhubo1);
		hostNames[1] = (TextView) findViewById(R.id.live_audio_player_zhubo2);
		hostNames[2] = (TextView) findViewById(R.id.live_audio_player_zhubo3);
		loadingLayout = findViewById(R.id.live_audio_loading_layout);
		loadingProgress = findViewById(R.id.live_audio_loading_progress);
		loadingText = (TextView) findViewById(R.id.live_audio_loading_text);
		backButton.setOnClickListener(this);
		listButton.setOnClickListener(this);
		controlButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.live_audio_player_back:
			finish();
			break;
		case R.id.live_audio_player_list:
			Intent listIntent = new Intent(this, LiveAudioListActivity.class);
			listIntent.putExtra("channel", nowPlayChannel);
			listIntent.putExtra("channelName", nowPlayChannelName);
			startActivity(listIntent);
			break;
		case R.id.live_audio_player_controlplay:
			controlPlay();
			break;
		}
	}

	/**
	 * 播放/暂停
	 */
	private void controlPlay() {
		// Checks run in order: network, then whether the live session runs at all, then a pending
		// error. Only after those does the tap toggle between pause and play.
		if (!NetStateRecevier.netCanUse) {
			Toast.makeText(this, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		} else if (!isServiceLive()) {
			startLive();
		} else if (playError) {
			playError = false;
			showLoading(getString(R.string.liveplayer_loading_show_text));
			sendCommand("errorLoad", false);
		} else if (isServicePlaying()) {
			// The listening record is closed before the pause is sent.
			serviceEndTime();
			getSharedPreferences("setting", Activity.MODE_PRIVATE).edit().putInt("isPause", 0).commit();
			sendCommand("pause", false);
		} else {
			getSharedPreferences("setting", Activity.MODE_PRIVATE).edit().putInt("isPause", 1).commit();
			sendCommand("playing", false);
		}
	}

	/**
	 * 开始播放直播流
	 */
	private void startLive() {
		// Stops AudioPlayVitamioService first so that two streams never play at once, and clears
		// playError because this is a fresh load.
		stopOtherService();
		getSharedPreferences("setting", Activity.MODE_PRIVATE).edit().putInt("isPause", 1).commit();
		playError = false;
		showLoading(getString(R.string.liveplayer_loading_show_text));
		sendCommand("playing", true);
	}

	/**
	 * 向播放服务发送命令
	 * @param play playing、pause、errorLoad、neterror
	 * @param prepare 是否重新加载直播流
	 */
	private void sendCommand(String play, boolean prepare) {
		// A new bean is built for each command, named from the channel string and pointing at
		// LIVE_URL, so every command names the same stream.
		AudioBean audioBean = new AudioBean();
		audioBean.setAudioName(getString(R.string.live_audio_player_nowchannel));
		audioBean.setAudioUrl(LIVE_URL);
		Bundle bundle = new Bundle();
		bundle.putString("playStyle", "liveAudio");
		bundle.putString("play", play);
		bundle.putSerializable("audioBean", audioBean);
		// Only loads pass isPreparing; pause, resume and neterror omit it.
		if (prepare) {
			bundle.putString("isPreparing", "true");
		}
		Intent intent = new Intent(this, playService());
		intent.putExtra("AudioView", bundle);
		startService(intent);
	}

	/**
	 * 今天的节目单
	 */
	private void getLiveList() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Broadcast_fullList42"));
		postData.add(new BasicNameValuePair("channelName", nowPlayChannel));
		// BroadcastDate is today in yyyy-MM-dd, from the device clock at request time.
		postData.add(new BasicNameValuePair("BroadcastDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		DoHttpRequest request = new DoHttpRequest(1, "http://service.example/ajax/DealRequest.do", postData, new DoHttpRequest.CallbackListener() {
			@Override
			public void callBack(String result) {
				XMLHeaderBean header = new XMLHeaderBean();
				List<LiveAudioBean> liveList = (List<LiveAudioBean>) ParseXMLTools.TNTResolveXML(header, LiveAudioBean.class, result);
				// A code other than 100 passes null, which showProgram renders as no program
				// information.
				showProgram("100".equals(header.getCode()) ? liveList : null);
			}
		});
		ThreadPoolUtils.execute(request);
	}

	/**
	 * 正在播出的是开始时间不晚于现在的最后一个节目，即将播出的是它后面的一个
	 */
	private void showProgram(List<LiveAudioBean> liveList) {
		// Zero-padded HH:mm strings compare as text in time order. With now at 09:30 and starts of
		// 08:00, 09:00, 10:00 and 11:00, nowBean ends at 09:00 and nextBean at 10:00. This holds
		// for a list in start order.
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		LiveAudioBean nowBean = null, nextBean = null;
		if (liveList != null) {
			for (LiveAudioBean bean : liveList) {
				if (bean == null || bean.getLiveTime() == null) {
					continue;
				}
				if (bean.getLiveTime().compareTo(now) <= 0) {
					nowBean = bean;
				} else if (nextBean == null) {
					nextBean = bean;
				}
			}
		}
		nowPlayText.setText("正在播出：" + (nowBean == null ? "暂无节目信息" : nowBean.getProgramName()));
		// At most three hosts of the current program are shown and the unused slots are hidden; an
		// empty host list shows the no-host text.
		hostText.setText(nowBean == null || nowBean.getHost().isEmpty() ? "主播：暂无" : "主播：");
		for (int i = 0; i < hostNames.length; i++) {
			if (nowBean != null && i < nowBean.getHost().size()) {
				hostNames[i].setText(nowBean.getHost().get(i));
				hostNames[i].setVisibility(View.VISIBLE);
			} else {
				hostNames[i].setVisibility(View.GONE);
			}
		}
		if (nextBean == null) {
			nextPlayText.setText("即将播出：暂无节目信息");
		} else {
			StringBuilder next = new StringBuilder("即将播出：").append(nextBean.getLiveTime()).append(" ").append(nextBean.getProgramName());
			// The next program's hosts are joined on one line: the host prefix comes before the
			// first, and separators come before the rest.
			for (int i = 0; i < nextBean.getHost().size(); i++) {
				next.append(i == 0 ? "  主播：" : "、").append(nextBean.getHost().get(i));
			}
			nextPlayText.setText(next.toString());
		}
	}

	private void showLoading(String text) {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		loadingText.setText(text);
		// While loading, the button shows play. A tap then goes through controlPlay's branches
		// according to the service state.
		showControl(false);
	}

	private void showPlaying() {
		loadingLayout.setVisibility(View.GONE);
		showControl(true);
	}

	private void showPaused() {
		loadingLayout.setVisibility(View.GONE);
		showControl(false);
	}

	/**
	 * Like showLoading but without the spinner; it is used for the error and lost-network texts.
	 */
	private void showMessage(String text) {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		loadingText.setText(text);
		showControl(false);
	}

	/**
	 * 播放中显示暂停按钮，否则显示播放按钮
	 */
	private void showControl(boolean playing) {
		controlButton.setText(playing ? "暂停" : "播放");
		controlButton.setBackgroundResource(playing ? R.drawable.mediacontroller_pause01 : R.drawable.mediacontroller_play01);
	}

	/**
	 * 播放服务和网络状态广播
	 */
	private BroadcastReceiver playReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String playTip = intent.getStringExtra("playTip");
			if (LiveAudioPlayService.AudioPlayTip.equals(action)) {
				if ("加载节目".equals(playTip)) {
					showLoading(getString(R.string.liveplayer_loading_show_text));
				} else if ("正在播放".equals(playTip)) {
					// Both playing tips clear playError, so the next tap pauses instead of
					// reloading.
					playError = false;
					showPlaying();
					serviceNotification(getString(R.string.live_audio_player_nowchannel));
				} else if ("play".equals(playTip)) {
					playError = false;
					showPlaying();
				} else if (("pause".equals(playTip) || "还原按钮".equals(playTip)) && !netStop) {
					showPaused();
				}
			} else if (LiveAudioPlayService.AudioPlayError.equals(action)) {
				playError = true;
				showMessage("直播加载失败，请点击播放重试");
			} else if (LiveAudioPlayService.AudioPlayBuffer.equals(action)) {
				showLoading("正在缓冲…");
			} else if (NetStateRecevier.NetPlayTip.equals(action)) {
				if ("netNOUse".equals(intent.getStringExtra("netStatus"))) {
					// Only a playing or loading live session is stopped. A paused one is left
					// alone and netStop stays false, so the network's return does not restart it.
					if (isServiceLive() && (isServicePlaying() || isServicePreparing())) {
						netStop = true;
						if (isServicePlaying()) {
							serviceEndTime();
						}
						sendCommand("neterror", false);
						showMessage("网络连接已断开，恢复后继续播放");
					}
				} else if (netStop) {
					netStop = false;
					sendCommand("playing", true);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(playReceiver);
		keepInstance(false);
	}

	public String getNowPlayChannel() {
		return nowPlayChannel;
	}

	public String getNowPlayChannelName() {
		return nowPlayChannelName;
	}

	/**
	 * 服务读取频道用的静态实例
	 */
	protected void keepInstance(boolean keep) {
		// Clearing only when the field still points at this screen keeps a newer instance from
		// being cleared by an older one's onDestroy.
		if (keep) {
			liveAudioInstance = this;
		} else if (liveAudioInstance == this) {
			liveAudioInstance = null;
		}
	}

	/**
	 * These methods are protected, so they can be overridden. Commands and service state reads in
	 * this class go through them, while the broadcast actions still come from
	 * LiveAudioPlayService.
	 */
	protected Class<?> playService() {
		return LiveAudioPlayService.class;
	}

	/**
	 * 播放服务正在运行并且播放的是直播
	 */
	protected boolean isServiceLive() {
		// Matches the playStyle that sendCommand puts into every bundle.
		return LiveAudioPlayService.jjpdAudioServie != null && "liveAudio".equals(LiveAudioPlayService.playStyle);
	}

	protected boolean isServicePlaying() {
		return LiveAudioPlayService.isPlaying;
	}

	protected boolean isServicePreparing() {
		return LiveAudioPlayService.isPreparing;
	}

	/**
	 * 收听统计：结束收听
	 */
	protected void serviceEndTime() {
		if (LiveAudioPlayService.jjpdAudioServie != null) {
			LiveAudioPlayService.jjpdAudioServie.setEndTime();
		}
	}

	protected void serviceNotification(String channelName) {
		if (LiveAudioPlayService.jjpdAudioServie != null) {
			LiveAudioPlayService.jjpdAudioServie.creatNotification(channelName);
		}
	}

	/**
	 * 停止另一个直播服务，避免同时播放
	 */
	protected void stopOtherService() {
		// The service's static instance is checked so that stopService is called only when that
		// service exists.
		if (AudioPlayVitamioService.jjpdAudioServie != null) {
			stopService(new Intent(this, AudioPlayVitamioService.class));
		}
	}
}
