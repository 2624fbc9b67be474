/*
 * Robolectric tests for the live audio players, LiveAudioPlayerActivity and
 * LiveAudioPlayerVitamioActivity, and their services LiveAudioPlayService and
 * AudioPlayVitamioService. The activities reach the services only through start intents whose
 * "AudioView" bundle carries playStyle, play and audioBean. Robolectric records these intents
 * without running them, so tests push each one through with LiveTest.run and drain the looper with
 * idle before checking the screen. The services keep their players in static mediaPlayer fields,
 * which the tests read directly. Audio focus, phone state and connectivity are driven through
 * shadows and broadcasts to check when playback pauses and resumes.
 */
package com.ixtalor.countrypd.player;

import static com.ixtalor.countrypd.SplashAndHomeTest.standIn;
import static com.ixtalor.countrypd.SplashAndHomeTest.waitFor;
import static com.ixtalor.countrypd.player.LiveTest.idle;
import static com.ixtalor.countrypd.player.LiveTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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

	/**
	 * Unlike the list test's helper, this reads the text whether or not the view is visible.
	 */
	private static String text(Activity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/**
	 * Idling after the click lets posted UI work and broadcasts finish before the test asserts
	 * anything.
	 */
	private static void click(Activity player, int id) {
		player.findViewById(id).performClick();
		idle();
	}

	/**
	 * The command word the player put in the "AudioView" bundle of a service intent.
	 */
	private String play(Intent command) {
		return command.getBundleExtra("AudioView").getString("play");
	}

	/**
	 * Checks which activity the playing notification (id 1) reopens.
	 */
	private void notificationOpens(Class<?> screen) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(screen.getName(), shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** The home screen's live button: the stream plays through LiveAudioPlayService, with today's programmes, pause with statistics, schedule, back. */
	@Test
	public void livePlayerPlaysTheStreamAndShowsWhatIsOnAir() throws Exception {
		// At 06:45 the now-playing line should show the programme running then, and the next line
		// the 07:00 one.
		LiveTest.at("06:45");
		final LiveAudioPlayerActivity player = Robolectric.buildActivity(LiveAudioPlayerActivity.class, new Intent(app, LiveAudioPlayerActivity.class)).setup().get();
		// The loading layout stays up until the service reports playback.
		assertEquals(View.VISIBLE, player.findViewById(R.id.live_audio_loading_layout).getVisibility());
		// Peeked rather than taken, so the intent stays queued for run(null, …) to create the
		// service from it.
		AudioBean stream = (AudioBean) shadowOf(app).peekNextStartedService().getBundleExtra("AudioView").getSerializable("audioBean");
		assertEquals(LiveAudioPlayerActivity.LIVE_URL, stream.getAudioUrl());
		// The returned controller is kept so that later commands reach the same service instance.
		ServiceController<LiveAudioPlayService> service = run(null, LiveAudioPlayService.class);
		assertEquals("liveAudio", LiveAudioPlayService.playStyle);
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
		assertEquals(View.GONE, player.findViewById(R.id.live_audio_loading_layout).getVisibility());
		assertEquals("暂停", text(player, R.id.live_audio_player_controlplay));
		notificationOpens(LiveAudioPlayerActivity.class);
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return text(player, R.id.live_audio_player_nowplay).length() > 0;
			}
		});
		assertEquals("正在播出：三农早报", text(player, R.id.live_audio_player_nowplay));
		assertEquals("刘春花", text(player, R.id.live_audio_player_zhubo2));
		assertEquals("即将播出：07:00 乡村新闻  主播：刘春花", text(player, R.id.live_audio_player_nextplay));

		// The pause click only queues a command; run delivers it to the running service.
		click(player, R.id.live_audio_player_controlplay);
		run(service, LiveAudioPlayService.class);
		assertFalse(LiveAudioPlayService.mediaPlayer.isPlaying());
		assertEquals("播放", text(player, R.id.live_audio_player_controlplay));
		// Pausing reports a statistic; this polls until the event table holds programID sdjjpd98
		// with productType 9.
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				try {
					return standIn("table?name=event").contains("<programID>sdjjpd98</programID><productType>9</productType>");
				} catch (Exception e) {
					return false;
				}
			}
		});
		click(player, R.id.live_audio_player_controlplay);
		run(service, LiveAudioPlayService.class);
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
		// another app's short sound lowers the stream, and regained focus restores it
		service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		// Ducking sets both channels to 0.1; AUDIOFOCUS_GAIN sets them back to 1.
		assertEquals(0.1f, shadowOf(LiveAudioPlayService.mediaPlayer).getLeftVolume(), 0.001f);
		assertEquals(0.1f, shadowOf(LiveAudioPlayService.mediaPlayer).getRightVolume(), 0.001f);
		service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1f, shadowOf(LiveAudioPlayService.mediaPlayer).getLeftVolume(), 0.001f);

		// The schedule button starts LiveAudioListActivity with both channel and channelName set
		// to "sdxcgb".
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
		// No clock is set here, since only playback and controls are checked, not the programme
		// lines.
		LiveAudioPlayerVitamioActivity player = Robolectric.buildActivity(LiveAudioPlayerVitamioActivity.class, new Intent(app, LiveAudioPlayerVitamioActivity.class)).setup().get();
		ServiceController<AudioPlayVitamioService> service = run(null, AudioPlayVitamioService.class);
		assertTrue(AudioPlayVitamioService.mediaPlayer.isPlaying());
		assertEquals("暂停", text(player, R.id.live_audio_player_controlplay));
		notificationOpens(LiveAudioPlayerVitamioActivity.class);
		service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals(0.1f, vitamio().getLeftVolume(), 0.001f);
		assertEquals(0.1f, vitamio().getRightVolume(), 0.001f);
		service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1f, vitamio().getLeftVolume(), 0.001f);
		// Info code 701 shows the same buffering text as in the live player.
		vitamio().invokeInfoListener(701, 0);
		idle();
		assertEquals("正在缓冲…", text(player, R.id.live_audio_loading_text));
		// The service keeps the channel name on its static jjpdAudioServie.
		assertEquals("sdxcgb", AudioPlayVitamioService.jjpdAudioServie.getNowPlayChannelName());
		click(player, R.id.live_audio_player_controlplay);
		run(service, AudioPlayVitamioService.class);
		assertFalse(AudioPlayVitamioService.mediaPlayer.isPlaying());
		assertEquals("播放", text(player, R.id.live_audio_player_controlplay));
	}

	/**
	 * The Vitamio player wraps an android.media.MediaPlayer in a field named "player". Reflection
	 * reaches that object so its shadow's volumes and listeners can be used.
	 */
	private static ShadowMediaPlayer vitamio() {
		return shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(AudioPlayVitamioService.mediaPlayer, "player"));
	}

	/** A command to a playing service, as the players send it. */
	private static Intent command(Class<?> service, String playStyle, String play, AudioBean bean) {
		Bundle bundle = new Bundle();
		bundle.putString("playStyle", playStyle);
		bundle.putString("play", play);
		bundle.putSerializable("audioBean", bean);
		return new Intent(RuntimeEnvironment.getApplication(), service).putExtra("AudioView", bundle);
	}

	/** Both services: a pause while the stream prepares holds, a seek without a player does nothing, an on-demand error stays on its item. */
	@Test
	public void servicesHoldAPauseWhilePreparingAndStayOnAFailedItem() throws Exception {
		// Both items share a URL; only their ids 1 and 2 show which one is current after an error.
		AudioBean one = new AudioBean(), two = new AudioBean();
		one.setAudioId("1");
		one.setAudioUrl(LiveAudioPlayerActivity.LIVE_URL);
		two.setAudioId("2");
		two.setAudioUrl(LiveAudioPlayerActivity.LIVE_URL);
		// The service is created with a seekTo command while no player exists yet; this start must
		// simply do nothing.
		ServiceController<LiveAudioPlayService> live = Robolectric.buildService(LiveAudioPlayService.class,
				command(LiveAudioPlayService.class, "audio", "seekTo", one)).create();
		live.startCommand(0, 1);
		// onStartCommand is called directly so that playing and pause arrive back to back before
		// idle lets preparation finish; the pause must still hold.
		live.get().onStartCommand(command(LiveAudioPlayService.class, "liveAudio", "playing", one), 0, 2);
		live.get().onStartCommand(command(LiveAudioPlayService.class, "liveAudio", "pause", one), 0, 3);
		idle();
		assertFalse(LiveAudioPlayService.mediaPlayer.isPlaying());

		ServiceController<AudioPlayVitamioService> vitamioService = Robolectric.buildService(AudioPlayVitamioService.class,
				command(AudioPlayVitamioService.class, "audio", "playing", one)).create();
		// The Vitamio service takes its commands through onStart(Intent, int).
		vitamioService.get().onStart(command(AudioPlayVitamioService.class, "audio", "playing", one), 1);
		vitamioService.get().onStart(command(AudioPlayVitamioService.class, "audio", "pause", one), 2);
		idle();
		assertFalse(AudioPlayVitamioService.mediaPlayer.isPlaying());
		vitamioService.get().onStart(command(AudioPlayVitamioService.class, "audio", "playing", one), 3);
		idle();
		assertTrue(AudioPlayVitamioService.mediaPlayer.isPlaying());
		// With a two-item list, an error on item 1 must leave getNowPlayAudio on item 1 rather
		// than moving to item 2.
		vitamioService.get().setChildList(java.util.Arrays.asList(one, two));
		vitamio().invokeErrorListener(1, 0);
		idle();
		assertEquals("1", vitamioService.get().getNowPlayAudio().getAudioId());
	}

	/** Buffering and errors from the service, retry after an error, reopening while live plays, no network. */
	@Test
	public void playerFollowsBufferingErrorsAndARunningService() throws Exception {
		LiveAudioPlayerActivity player = Robolectric.buildActivity(LiveAudioPlayerActivity.class).setup().get();
		ServiceController<LiveAudioPlayService> service = run(null, LiveAudioPlayService.class);
		// Info code 701 shows the buffering text, 702 hides the loading layout, and error code 1
		// shows the retry text.
		shadowOf(LiveAudioPlayService.mediaPlayer).invokeInfoListener(701, 0);
		idle();
		assertEquals("正在缓冲…", text(player, R.id.live_audio_loading_text));
		shadowOf(LiveAudioPlayService.mediaPlayer).invokeInfoListener(702, 0);
		idle();
		assertEquals(View.GONE, player.findViewById(R.id.live_audio_loading_layout).getVisibility());
		shadowOf(LiveAudioPlayService.mediaPlayer).invokeErrorListener(1, 0);
		idle();
		assertEquals("直播加载失败，请点击播放重试", text(player, R.id.live_audio_loading_text));
		// After an error the button sends "errorLoad" instead of a plain play; running that
		// command restarts playback.
		click(player, R.id.live_audio_player_controlplay);
		assertEquals("errorLoad", play(shadowOf(app).peekNextStartedService()));
		run(service, LiveAudioPlayService.class);
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());

		// A second player opened while the service plays starts no new service and takes its pause
		// label from the running state.
		LiveAudioPlayerActivity again = Robolectric.buildActivity(LiveAudioPlayerActivity.class).setup().get();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("暂停", text(again, R.id.live_audio_player_controlplay));
		// With netCanUse false, the button sends no command and only shows a toast.
		NetStateRecevier.netCanUse = false;
		click(again, R.id.live_audio_player_controlplay);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	/** Calls pause and resume the live service (AudioPlayerReceiver only logs); losing the network stops it, its return reloads the stream. */
	@Test
	public void callsAndNetworkChangesPauseAndResumeTheLiveService() throws Exception {
		LiveAudioPlayerActivity player = Robolectric.buildActivity(LiveAudioPlayerActivity.class).setup().get();
		ServiceController<LiveAudioPlayService> service = run(null, LiveAudioPlayService.class);
		// AudioPlayerReceiver only prints, so System.out is captured during the two broadcasts. It
		// is restored in finally, so output is not lost if a broadcast throws.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			idle();
			app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
			idle();
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString().contains("playAudioPlayerService2"));
		assertTrue(log.toString().contains("pauseAudioPlayerService1"));
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses the stream and changes the button back to play; returning to idle resumes
		// it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		idle();
		assertFalse(LiveAudioPlayService.mediaPlayer.isPlaying());
		assertEquals("播放", text(player, R.id.live_audio_player_controlplay));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
		// a call does not resume a stream the user paused, and does once the user plays again
		for (boolean paused : new boolean[] { true, false }) {
			click(player, R.id.live_audio_player_controlplay);
			run(service, LiveAudioPlayService.class);
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
			idle();
			assertEquals(!paused, LiveAudioPlayService.mediaPlayer.isPlaying());
		}
		// idle with no call does not resume a stream held by lost focus, and repeated phone-state
		// broadcasts keep one listener, so a ring pauses once
		service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		assertFalse(LiveAudioPlayService.mediaPlayer.isPlaying());
		// Broadcasts are cleared so the count below sees only what the ring sends; exactly one
		// "pause" playTip shows a single listener answered it.
		shadowOf(app).clearBroadcastIntents();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		idle();
		int pauses = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if ("pause".equals(sent.getStringExtra("playTip")))
				pauses++;
		assertEquals(1, pauses);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		// The call ending resumes the stream that lost focus before the ring.
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored below.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the connectivity broadcast clears netCanUse and queues a
		// "neterror" command. Running that command stops playback and shows the disconnect
		// message.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(NetStateRecevier.netCanUse);
		assertEquals("neterror", play(shadowOf(app).peekNextStartedService()));
		run(service, LiveAudioPlayService.class);
		assertFalse(LiveAudioPlayService.mediaPlayer.isPlaying());
		assertEquals("网络连接已断开，恢复后继续播放", text(player, R.id.live_audio_loading_text));
		assertEquals(View.VISIBLE, player.findViewById(R.id.live_audio_loading_layout).getVisibility());
		// Restoring the saved network sets netCanUse again and queues a reload, which plays once
		// run.
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(NetStateRecevier.netCanUse);
		run(service, LiveAudioPlayService.class);
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
		assertEquals("暂停", text(player, R.id.live_audio_player_controlplay));
	}
}
