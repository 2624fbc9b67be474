/*
 * Shared helpers for the Robolectric live-radio tests, all working on static state that survives
 * from one test to the next in the same JVM. setUp starts StandInServer, registers a one-hour
 * media entry for the live URL with ShadowMediaPlayer, resets the static fields of both live
 * services and the message table, and returns the application. at() moves the local clock by
 * changing the default time zone. run() drains the queue of started services into one service
 * controller. tearDown puts back the zone and clears the activities' static instances, so call
 * setUp before building anything and tearDown after each test.
 */
package com.ixtalor.countrypd.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.ixtalor.countrypd.service.AudioPlayVitamioService;
import com.ixtalor.countrypd.service.LiveAudioPlayService;
import com.ixtalor.countrypd.utils.MessageService;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.standin.StandInServer;

import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the live radio tests share: a clock set to a local time, the services run from the intents the app started, clean statics. */
public class LiveTest {

	/**
	 * Captured once when the class loads, before any at() call has changed the default, so
	 * tearDown always returns to the JVM's own zone.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	/** Starts the stand-in, registers the stream with the media player and clears the statics the live classes keep. */
	public static Application setUp() {
		StandInServer.ensureStarted();
		// ShadowMediaPlayer only accepts data sources it has a MediaInfo for; this one lasts
		// 3,600,000 ms (one hour) and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LiveAudioPlayerActivity.LIVE_URL), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		NetStateRecevier.netCanUse = true;
		// Both service classes get identical resets; as static fields they would otherwise carry a
		// player or a playing flag from one test into the next.
		LiveAudioPlayService.jjpdAudioServie = null;
		LiveAudioPlayService.mediaPlayer = null;
		LiveAudioPlayService.isPlaying = false;
		LiveAudioPlayService.isPreparing = true;
		LiveAudioPlayService.playStyle = "audio";
		AudioPlayVitamioService.jjpdAudioServie = null;
		AudioPlayVitamioService.mediaPlayer = null;
		AudioPlayVitamioService.isPlaying = false;
		AudioPlayVitamioService.isPreparing = true;
		AudioPlayVitamioService.playStyle = "audio";
		// The message table is static too and is emptied for the same reason.
		MessageService.table.clear();
		return RuntimeEnvironment.getApplication();
	}

	public static void tearDown() {
		TimeZone.setDefault(ZONE);
		LiveAudioPlayerActivity.liveAudioInstance = null;
		LiveAudioPlayerVitamioActivity.liveAudioInstance = null;
	}

	public static void idle() {
		// Runs every task already due on the paused main looper, so work that was posted completes
		// before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the local clock to hh:mm today (within the minute) through the default time zone, also the stand-in's. */
	public static void at(String hhmm) {
		// The remainder of the epoch millis by one day gives the current UTC time of day; the
		// target is hours * 60 + minutes from "HH:mm", with the separator at index 2 skipped.
		long day = 24 * 3600000L, now = System.currentTimeMillis() % day;
		long want = (Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3))) * 60000L;
		// The difference is folded into the range [-12 h, +12 h) and truncated to whole minutes.
		// For example, at 10:00 UTC with "15:30": 19,800,000 ms, which is 330 minutes, giving
		// GMT+05:30. At 20:00 UTC with "02:00": -64,800,000 folds to +21,600,000, giving
		// GMT+06:00.
		long minutes = (((want - now) % day + day + day / 2) % day - day / 2) / 60000;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
	}

	/** Runs the commands the app started for the service class, in order, on one service; returns it. */
	public static <T extends Service> ServiceController<T> run(ServiceController<T> service, Class<T> cls) {
		// Intents are taken from the application's queue in the order they were started; those for
		// other service classes are consumed and dropped.
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				// The first matching intent builds and creates the service, and later intents are
				// fed to the same instance. If no intent matches and no controller was passed in,
				// null is returned.
				service = service == null ? Robolectric.buildService(cls, intent).create() : service.withIntent(intent);
				// Every command is delivered with flags 0 and start id 1.
				service.startCommand(0, 1);
			}
		}
		idle();
		return service;
	}
}
