/*
 * Plays an on-demand program by sending command bundles to LiveAudioPlayService and mirroring the
 * service's broadcasts in the loading overlay, the play button and the seek bar. onCreate either
 * reattaches to the program the service already holds, when opened from the notification, or takes
 * the AudioBean from the intent and starts loading it. loadChildList fetches the program's column
 * list in the background and hands it to the service. The static audioInstance and the service's
 * static isPlaying, isPreparing and mediaPlayer fields are the shared state that decides what each
 * tap sends.
 */
package com.ixtalor.countrypd.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.ErrorActivity;
import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.StarHostDetailActivity;
import com.ixtalor.countrypd.pojo.AudioBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.service.LiveAudioPlayService;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 点播播放器：用"AudioView"参数驱动LiveAudioPlayService，按服务的广播显示加载、播放、暂停、错误和进度
 */
public class AudioPlayerVLCActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
	 * destroying an older player never clears a newer one.
	 */
	public static AudioPlayerVLCActivity audioInstance;
	private AudioBean nowPlayBean;
	// 当前节目所在栏目的节目单，交给服务播放下一条
	private List<AudioBean> childList;
	/**
	 * Set by the error broadcast. The next play tap then resends the program as errorLoad with a
	 * reload, and any playing or paused tip clears it again.
	 */
	private boolean errorLoad = false;
	/**
	 * True while the user drags the seek bar. Progress broadcasts then leave the bar alone so the
	 * thumb does not jump under the finger, but the time labels keep updating.
	 */
	private boolean tracking = false;

	private TextView title;
	private TextView nowPlay;
	private View loadingLayout;
	private View loadingProgress;
	private TextView loadingText;
	private Button controlPlay;
	private SeekBar seekBar;
	private TextView hasPlayed;
	private TextView audioLength;
	private Button zhubo;
	private Button zhubo1;
	/**
	 * Presenter IDs read from the host preferences and passed to StarHostDetailActivity; they are
	 * an empty string when absent.
	 */
	private String zhuboID;
	private String zhubo1ID;

	/**
	 * Dispatches on the intent action, and for tips on the playTip extra. The playing tip also
	 * makes the service create its notification, mark the start time and take childList if it has
	 * already arrived. Together with loadChildList's callback, this hands the list over whichever
	 * of the two finishes last.
	 */
	private BroadcastReceiver playReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String tip = intent.getStringExtra("playTip");
			if (LiveAudioPlayService.AudioPlayToChangeReleasedTime.equals(action)) {
				// formatTime treats both values as milliseconds. Missing extras give 0, which sets
				// the bar maximum to 0.
				int playLong = intent.getIntExtra("playLong", 0);
				int length = intent.getIntExtra("audioLength", 0);
				if (!tracking) {
					seekBar.setMax(length);
					seekBar.setProgress(playLong);
				}
				hasPlayed.setText(formatTime(playLong));
				audioLength.setText(formatTime(length));
			} else if (LiveAudioPlayService.AudioPlayTip.equals(action)) {
				if ("加载节目".equals(tip)) {
					showLoading("节目加载中…");
				} else if ("正在播放".equals(tip)) {
					showPlaying(true);
					if (LiveAudioPlayService.jjpdAudioServie != null) {
						LiveAudioPlayService.jjpdAudioServie.creatNotification();
						LiveAudioPlayService.jjpdAudioServie.setStartTime();
						if (childList != null) {
							LiveAudioPlayService.jjpdAudioServie.setChildList(childList);
						}
					}
				} else if ("play".equals(tip)) {
					showPlaying(true);
				} else if ("pause".equals(tip) || "还原按钮".equals(tip)) {
					showPlaying(false);
				}
			} else if (LiveAudioPlayService.AudioPlayError.equals(action)) {
				// The failure text is shown without the spinner, and the button switches to play,
				// so the next tap takes the errorLoad branch in onClick.
				errorLoad = true;
				loadingLayout.setVisibility(View.VISIBLE);
				loadingProgress.setVisibility(View.GONE);
				loadingText.setText("节目加载失败，点击播放重试");
				showControl(false);
			} else if (LiveAudioPlayService.AudioPlayBuffer.equals(action)) {
				showLoading("缓冲中…");
			} else if (NetStateRecevier.NetPlayTip.equals(action)) {
				if ("netNOUse".equals(intent.getStringExtra("netStatus"))) {
					Toast.makeText(AudioPlayerVLCActivity.this, "网络不可用，已暂停播放", Toast.LENGTH_SHORT).show();
					// Sent without a reload and with a seek position of 0.
					sendCommand("neterror", 0, false);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationHelper.getApplicationHelper().addActivity(this);
		setContentView(R.layout.audio_player);
		audioInstance = this;
		title = (TextView) findViewById(R.id.audio_player_title);
		nowPlay = (TextView) findViewById(R.id.audio_player_nowplay);
		loadingLayout = findViewById(R.id.audio_loading_layout);
		loadingProgress = findViewById(R.id.audio_loading_progress);
		loadingText = (TextView) findViewById(R.id.audio_loading_text);
		controlPlay = (Button) findViewById(R.id.audio_player_controlplay);
		seekBar = (SeekBar) findViewById(R.id.audio_player_seekbar);
		hasPlayed = (TextView) findViewById(R.id.audio_has_played);
		audioLength = (TextView) findViewById(R.id.audio_length);
		zhubo = (Button) findViewById(R.id.audio_player_zhubo);
		zhubo1 = (Button) findViewById(R.id.audio_player_zhubo1);
		findViewById(R.id.audio_player_back).setOnClickListener(this);
		findViewById(R.id.audio_player_list).setOnClickListener(this);
		controlPlay.setOnClickListener(this);
		zhubo.setOnClickListener(this);
		zhubo1.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				tracking = true;
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				tracking = false;
				// 只有已加载完成的节目才能拖动
				if (LiveAudioPlayService.mediaPlayer != null && !LiveAudioPlayService.isPreparing) {
					// The progress is sent as the seek target. It is in the same units as the
					// playLong values the service broadcasts, because the bar maximum is set from
					// them.
					sendCommand("seekTo", bar.getProgress(), false);
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(LiveAudioPlayService.AudioPlayToChangeReleasedTime);
		filter.addAction(LiveAudioPlayService.AudioPlayTip);
		filter.addAction(LiveAudioPlayService.AudioPlayError);
		filter.addAction(LiveAudioPlayService.AudioPlayBuffer);
		filter.addAction(NetStateRecevier.NetPlayTip);
		registerReceiver(playReceiver, filter);

		// An empty host name hides its button through showHost, and the matching ID stays empty.
		SharedPreferences host = getSharedPreferences("host", Activity.MODE_PRIVATE);
		zhuboID = host.getString("zhubo2ID", "");
		zhubo1ID = host.getString("zhubo3ID", "");
		showHost(zhubo, host.getString("zhubo2", ""));
		showHost(zhubo1, host.getString("zhubo3", ""));

		LiveAudioPlayService service = LiveAudioPlayService.jjpdAudioServie;
		// Reattaching needs both the notification flag and a current program in the service;
		// otherwise the audio extra is loaded afresh.
		if ("true".equals(getIntent().getStringExtra("fromNotification")) && service != null
				&& service.getNowPlayAudio() != null) {
			// 回到正在播放的节目，不重新加载
			nowPlayBean = service.getNowPlayAudio();
			showNowPlay();
			LiveAudioPlayService.canSendBroadcast = true;
			if (LiveAudioPlayService.isPreparing) {
				showLoading("节目加载中…");
			} else {
				showPlaying(LiveAudioPlayService.isPlaying);
			}
		} else {
			nowPlayBean = (AudioBean) getIntent().getSerializableExtra("audio");
			// Without a program there is nothing to show or list, and loadChildList would
			// dereference it, so the screen closes before reaching it.
			if (nowPlayBean == null) {
				finish();
				return;
			}
			showNowPlay();
			// 换台前结束上一个节目的收听统计
			if (service != null && LiveAudioPlayService.isPlaying) {
				service.setAudioEndTime();
			}
			// isPause is written as 1 whenever playback is requested and as 0 on pause; the live
			// player writes the same key.
			getSharedPreferences("setting", Activity.MODE_PRIVATE).edit().putInt("isPause", 1).commit();
			// An audiolistresult of "1" sends listLoad instead of playing; both are loads, because
			// isPreparing is true.
			sendCommand("1".equals(getIntent().getStringExtra("audiolistresult")) ? "listLoad" : "playing", 0, true);
		}
		// Runs on both paths, so the service is given the column list for whichever program is
		// shown.
		loadChildList();
	}

	/**
	 * 以"AudioView"参数启动播放服务
	 */
	private void sendCommand(String play, int seekTo, boolean isPreparing) {
		// The bundle travels under the AudioView extra. seekTo is nonzero only for the seekTo
		// command, and audioLong is whatever the seek bar maximum currently holds.
		Bundle bundle = new Bundle();
		bundle.putString("playStyle", "audio");
		bundle.putString("play", play);
		bundle.putSerializable("audioBean", nowPlayBean);
		bundle.putInt("seekTo", seekTo);
		bundle.putInt("audioLong", seekBar.getMax());
		// Only load commands show the overlay here; pause and play wait for the service's tip
		// broadcast.
		if (isPreparing) {
			bundle.putString("isPreparing", "true");
			showLoading("节目加载中…");
		}
		Intent intent = new Intent(this, LiveAudioPlayService.class);
		intent.putExtra("AudioView", bundle);
		// The flag is set before every startService, so the service's reply broadcasts reach this
		// screen.
		LiveAudioPlayService.canSendBroadcast = true;
		startService(intent);
	}

	/**
	 * 按节目单请求取当前节目所在的列表，作为服务的下一条来源
	 */
	private void loadChildList() {
		// The bean is captured so that a later setNowPlayBean does not change which column the
		// reply is tagged with.
		final AudioBean bean = nowPlayBean;
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// For month programs, the month parameter is the first seven characters of playTime.
		if ("1".equals(bean.getIsMonth())) {
			postData.add(new BasicNameValuePair("cls", "Audio_getVideoListByMonth42"));
			postData.add(new BasicNameValuePair("columnID", bean.getColumnID()));
			postData.add(new BasicNameValuePair("sort", "playTime"));
			postData.add(new BasicNameValuePair("month", bean.getPlayTime().substring(0, 7)));
		} else {
			postData.add(new BasicNameValuePair("cls", "Audio_getColumnMediaList42"));
			postData.add(new BasicNameValuePair("columnID", bean.getColumnID()));
			postData.add(new BasicNameValuePair("audioID", bean.getAudioId()));
			postData.add(new BasicNameValuePair("page", "0"));
			postData.add(new BasicNameValuePair("type", "audio"));
		}
		ThreadPoolUtils.execute(new DoHttpRequest(1, "http://media-portal.example/ajax/DealRequest.do", postData,
				new DoHttpRequest.CallbackListener() {
					@Override
					public void callBack(String result) {
						XMLHeaderBean header = new XMLHeaderBean();
						List<AudioBean> list = (List<AudioBean>) ParseXMLTools.TNTResolveXML(header, AudioBean.class,
								result);
						// A failed parse or a header code other than 100 leaves the previous
						// childList in place.
						if (list == null || !"100".equals(header.getCode())) {
							return;
						}
						List<AudioBean> children = new ArrayList<AudioBean>();
						for (AudioBean child : list) {
							// Null items, items without an ID and items whose end flag is "true"
							// are skipped. Kept items get the current program's column ID, column
							// name and isMonth.
							if (child != null && child.getAudioId() != null && !"true".equals(child.getEnd())) {
								child.setColumnID(bean.getColumnID());
								child.setColumnName(bean.getColumnName());
								child.setIsMonth(bean.getIsMonth());
								children.add(child);
							}
						}
						// The list is replaced whole. A running service gets it now; otherwise the
						// playing tip hands it over later.
						childList = children;
						if (LiveAudioPlayService.jjpdAudioServie != null) {
							LiveAudioPlayService.jjpdAudioServie.setChildList(childList);
						}
					}
				}));
	}

	/**
	 * 服务播放下一条时刷新界面
	 */
	public void setNowPlayBean(AudioBean nowPlayBean) {
		// Progress is reset to zero and loading stays shown until the service's next tip; then the
		// list for the new program is fetched.
		this.nowPlayBean = nowPlayBean;
		showNowPlay();
		seekBar.setProgress(0);
		hasPlayed.setText(formatTime(0));
		showLoading("节目加载中…");
		loadChildList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_player_back:
			finish();
			break;
		case R.id.audio_player_controlplay:
			// With no network the tap opens ErrorActivity and sends nothing.
			if (!NetStateRecevier.netCanUse) {
				startActivity(new Intent(this, ErrorActivity.class));
			} else if (errorLoad) {
				errorLoad = false;
				sendCommand("errorLoad", 0, true);
			} else if (LiveAudioPlayService.isPlaying && LiveAudioPlayService.mediaPlayer != null) {
				if (LiveAudioPlayService.jjpdAudioServie != null) {
					LiveAudioPlayService.jjpdAudioServie.setAudioEndTime();
				}
				getSharedPreferences("setting", Activity.MODE_PRIVATE).edit().putInt("isPause", 0).commit();
				sendCommand("pause", 0, false);
			} else if (LiveAudioPlayService.mediaPlayer == null || !LiveAudioPlayService.isPreparing) {
				// 暂停后继续播放记为一次新的收听
				if (LiveAudioPlayService.jjpdAudioServie != null && LiveAudioPlayService.mediaPlayer != null
						&& seekBar.getMax() > 100) {
					LiveAudioPlayService.jjpdAudioServie.creatVis();
				}
				getSharedPreferences("setting", Activity.MODE_PRIVATE).edit().putInt("isPause", 1).commit();
				sendCommand("playing", 0, false);
			}
			break;
		case R.id.audio_player_list:
			// Passes the column name, the program ID, playTime as the month and the whole bean to
			// the list screen.
			Intent list = new Intent(this, AudioListActivity.class);
			list.putExtra("name", nowPlayBean.getColumnName());
			list.putExtra("programId", nowPlayBean.getAudioId());
			list.putExtra("customerId", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
			list.putExtra("type", "audio");
			list.putExtra("month", nowPlayBean.getPlayTime());
			list.putExtra("com.ixtalor.AudioBean", nowPlayBean);
			startActivity(list);
			break;
		case R.id.audio_player_zhubo:
			openHost(zhuboID);
			break;
		case R.id.audio_player_zhubo1:
			openHost(zhubo1ID);
			break;
		default:
			break;
		}
	}

	private void openHost(String presenterID) {
		Intent intent = new Intent(this, StarHostDetailActivity.class);
		intent.putExtra("PresenterID", presenterID);
		startActivity(intent);
	}

	private void showHost(Button button, String name) {
		button.setText(name);
		// An empty name hides the button, so a missing second host leaves no blank button.
		button.setVisibility(name.length() > 0 ? View.VISIBLE : View.GONE);
	}

	private void showNowPlay() {
		// A null column name keeps the previous title.
		if (nowPlayBean.getColumnName() != null) {
			title.setText(nowPlayBean.getColumnName());
		}
		nowPlay.setText(nowPlayBean.getAudioName());
	}

	private void showLoading(String text) {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		loadingText.setText(text);
	}

	private void showPlaying(boolean playing) {
		errorLoad = false;
		showControl(playing);
		// A paused player keeps the overlay visible with the paused text and no spinner; a playing
		// player hides it.
		loadingLayout.setVisibility(playing ? View.GONE : View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		loadingText.setText(playing ? "" : "已暂停");
	}

	/**
	 * 播放中显示暂停按钮，否则显示播放按钮
	 */
	private void showControl(boolean playing) {
		controlPlay.setText(playing ? "暂停" : "播放");
		controlPlay.setBackgroundResource(playing ? R.drawable.audio_player_pause : R.drawable.audio_player_play);
	}

	/**
	 * Whole seconds as mm:ss, for example 125000 gives 125 s and "02:05". Minutes are not capped
	 * at 59, so 3720000 gives "62:00".
	 */
	private static String formatTime(int millis) {
		int seconds = millis / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(playReceiver);
		if (audioInstance == this) {
			audioInstance = null;
		}
	}
}
