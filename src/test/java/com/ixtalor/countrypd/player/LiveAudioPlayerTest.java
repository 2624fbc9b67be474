package com.ixtalor.countrypd.player;

import static com.ixtalor.countrypd.SplashAndHomeTest.standIn;
import static com.ixtalor.countrypd.SplashAndHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.SplashAndHomeTest;
import com.ixtalor.countrypd.pojo.AudioBean;
import com.ixtalor.countrypd.service.AudioPlayVitamioService;
import com.ixtalor.countrypd.service.LiveAudioPlayService;
import com.ixtalor.countrypd.utils.NetStateRecevier;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveAudioPlayerTest {

	private Application app;

	@Before
	public void setUp() {
		app = LiveTest.setUp();
	}

	@After
	public void tearDown() {
		LiveTest.tearDown();
	}

	private static String text(LiveAudioPlayerActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private static void click(LiveAudioPlayerActivity player, int id) {
		player.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int notified(Application app, Class<?> screen) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent back = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(screen.getName(), back.getComponent().getClassName());
		return 1;
	}

	/** The home screen's live button: the stream plays through LiveAudioPlayService, with today's programmes, pause with statistics, schedule, back. */
	@Test
	public void livePlayerPlaysTheStreamAndShowsWhatIsOnAir() throws Exception {
		LiveTest.at("06:45");
		final LiveAudioPlayerActivity player = Robolectric.buildActivity(LiveAudioPlayerActivity.class, new Intent(app, LiveAudioPlayerActivity.class)).setup().get();
		assertEquals(View.VISIBLE, player.findViewById(R.id.live_audio_loading_layout).getVisibility());
		assertEquals("播放", text(player, R.id.live_audio_player_controlplay));
		Intent start = shadowOf(app).peekNextStartedService();
		Bundle bundle = start.getBundleExtra("AudioView");
		assertEquals("liveAudio", bundle.getString("playStyle"));
		assertEquals(LiveAudioPlayerActivity.LIVE_URL, ((AudioBean) bundle.getSerializable("audioBean")).getAudioUrl());

		LiveTest.run(null, LiveAudioPlayService.class);
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
		assertEquals(View.GONE, player.findViewById(R.id.live_audio_loading_layout).getVisibility());
		assertEquals("暂停", text(player, R.id.live_audio_player_controlplay));
		notified(app, LiveAudioPlayerActivity.class);
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return text(player, R.id.live_audio_player_nowplay).length() > 0;
			}
		});
		assertEquals("正在播出：三农早报", text(player, R.id.live_audio_player_nowplay));
		assertEquals("张丰收", text(player, R.id.live_audio_player_zhubo1));
		assertEquals("刘春花", text(player, R.id.live_audio_player_zhubo2));
		assertEquals(View.GONE, player.findViewById(R.id.live_audio_player_zhubo3).getVisibility());
		assertEquals("即将播出：07:00 乡村新闻  主播：刘春花", text(player, R.id.live_audio_player_nextplay));

		click(player, R.id.live_audio_player_controlplay);
		ServiceController<LiveAudioPlayService> service = LiveTest.run(null, LiveAudioPlayService.class);
		assertFalse(LiveAudioPlayService.mediaPlayer.isPlaying());
		assertEquals("播放", text(player, R.id.live_audio_player_controlplay));
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				try {
					String events = standIn("table?name=event");
					return events.contains("<programID>sdjjpd98</programID>") && events.contains("<programType>liveAudio</programType>");
				} catch (Exception e) {
					return false;
				}
			}
		});
		click(player, R.id.live_audio_player_controlplay);
		LiveTest.run(service, LiveAudioPlayService.class);
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
		assertEquals("暂停", text(player, R.id.live_audio_player_controlplay));

		click(player, R.id.live_audio_player_list);
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(LiveAudioListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("sdxcgb", list.getStringExtra("channel"));
		assertEquals("sdxcgb", list.getStringExtra("channelName"));
		click(player, R.id.live_audio_player_back);
		assertTrue(player.isFinishing());
	}

	/** Constants.version <= 10: the same screen drives AudioPlayVitamioService through the Vitamio stand-in. */
	@Test
	public void vitamioPlayerPlaysTheStreamTheSameWay() throws Exception {
		LiveAudioPlayerVitamioActivity player = Robolectric.buildActivity(LiveAudioPlayerVitamioActivity.class, new Intent(app, LiveAudioPlayerVitamioActivity.class)).setup().get();
		assertEquals(AudioPlayVitamioService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
		ServiceController<AudioPlayVitamioService> service = LiveTest.run(null, AudioPlayVitamioService.class);
		assertTrue(AudioPlayVitamioService.mediaPlayer.isPlaying());
		assertEquals("暂停", text(player, R.id.live_audio_player_controlplay));
		notified(app, LiveAudioPlayerVitamioActivity.class);
		assertEquals("sdxcgb", AudioPlayVitamioService.jjpdAudioServie.getNowPlayChannelName());
		click(player, R.id.live_audio_player_controlplay);
		LiveTest.run(service, AudioPlayVitamioService.class);
		assertFalse(AudioPlayVitamioService.mediaPlayer.isPlaying());
		assertEquals("播放", text(player, R.id.live_audio_player_controlplay));
		assertNull(LiveAudioPlayerActivity.liveAudioInstance);
	}

	/** Buffering and errors from the service, retry after an error, reopening while live plays, no network. */
	@Test
	public void playerFollowsBufferingErrorsAndARunningService() throws Exception {
		LiveAudioPlayerActivity player = Robolectric.buildActivity(LiveAudioPlayerActivity.class).setup().get();
		ServiceController<LiveAudioPlayService> service = LiveTest.run(null, LiveAudioPlayService.class);
		shadowOf(LiveAudioPlayService.mediaPlayer).invokeInfoListener(701, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, player.findViewById(R.id.live_audio_loading_layout).getVisibility());
		assertEquals("正在缓冲…", text(player, R.id.live_audio_loading_text));
		shadowOf(LiveAudioPlayService.mediaPlayer).invokeInfoListener(702, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂停", text(player, R.id.live_audio_player_controlplay));

		shadowOf(LiveAudioPlayService.mediaPlayer).invokeErrorListener(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("直播加载失败，请点击播放重试", text(player, R.id.live_audio_loading_text));
		assertEquals(View.GONE, player.findViewById(R.id.live_audio_loading_progress).getVisibility());
		click(player, R.id.live_audio_player_controlplay);
		assertEquals("errorLoad", shadowOf(app).peekNextStartedService().getBundleExtra("AudioView").getString("play"));
		LiveTest.run(service, LiveAudioPlayService.class);
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
		assertEquals("暂停", text(player, R.id.live_audio_player_controlplay));

		LiveAudioPlayerActivity again = Robolectric.buildActivity(LiveAudioPlayerActivity.class).setup().get();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("暂停", text(again, R.id.live_audio_player_controlplay));
		assertEquals(View.GONE, again.findViewById(R.id.live_audio_loading_layout).getVisibility());

		NetStateRecevier.netCanUse = false;
		click(again, R.id.live_audio_player_controlplay);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	/** Calls pause and resume the live service; losing the network stops it, its return reloads the stream. */
	@Test
	public void callsAndNetworkChangesPauseAndResumeTheLiveService() throws Exception {
		LiveAudioPlayerActivity player = Robolectric.buildActivity(LiveAudioPlayerActivity.class).setup().get();
		ServiceController<LiveAudioPlayService> service = LiveTest.run(null, LiveAudioPlayService.class);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(LiveAudioPlayService.mediaPlayer.isPlaying());
		assertEquals("播放", text(player, R.id.live_audio_player_controlplay));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
		assertEquals("暂停", text(player, R.id.live_audio_player_controlplay));
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString().contains("pauseAudioPlayerService1"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NetStateRecevier.netCanUse);
		assertEquals("neterror", shadowOf(app).peekNextStartedService().getBundleExtra("AudioView").getString("play"));
		LiveTest.run(service, LiveAudioPlayService.class);
		assertFalse(LiveAudioPlayService.mediaPlayer.isPlaying());
		assertEquals("网络连接已断开，恢复后继续播放", text(player, R.id.live_audio_loading_text));
		shadowOf(cm).setActiveNetworkInfo(wifi != null ? wifi
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NetStateRecevier.netCanUse);
		LiveTest.run(service, LiveAudioPlayService.class);
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
		assertEquals("暂停", text(player, R.id.live_audio_player_controlplay));
	}
}
