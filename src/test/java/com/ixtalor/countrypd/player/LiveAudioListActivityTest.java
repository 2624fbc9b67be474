/*
 * Robolectric tests for LiveAudioListActivity, the channel's programme schedule, with the clock
 * fixed by LiveTest.at and per-test setup and teardown done by LiveTest. The schedule helper
 * builds the activity and polls until loading ends, so tests only read rows afterwards. The
 * booking test follows one programme in a set order: the list row, SharedPreferences
 * "CustomerOrderInfo", the event table, MessageService, AlarmManager and finally the notification.
 * Each step needs the one before it.
 */
package com.ixtalor.countrypd.player;

import static com.ixtalor.countrypd.SplashAndHomeTest.standIn;
import static com.ixtalor.countrypd.SplashAndHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.SplashActivity;
import com.ixtalor.countrypd.SplashAndHomeTest;
import com.ixtalor.countrypd.utils.MessageService;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveAudioListActivityTest {

	/**
	 * Application from LiveTest.setUp, used for preferences, started services and system services.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = LiveTest.setUp();
	}

	@After
	public void tearDown() {
		LiveTest.tearDown();
	}

	/** The player's schedule button: channel and channelName extras; waits for the list. */
	private ListView schedule(String channel) throws Exception {
		Intent intent = new Intent(app, LiveAudioListActivity.class).putExtra("channel", channel).putExtra("channelName", "sdxcgb");
		final LiveAudioListActivity list = Robolectric.buildActivity(LiveAudioListActivity.class, intent).setup().get();
		// Loading is asynchronous, so this polls for up to 5000 ms. Either condition ends the
		// wait, so an empty day gives back a list with a null adapter instead of timing out.
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return ((ListView) list.findViewById(R.id.liveaudio_list)).getAdapter() != null
						|| list.findViewById(R.id.liveaudio_nocontent_img).getVisibility() == View.VISIBLE;
			}
		});
		return (ListView) list.findViewById(R.id.liveaudio_list);
	}

	/**
	 * Returns "" for a view that is not VISIBLE, so an assertion of "" covers both a hidden view
	 * and a blank one.
	 */
	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	/** Booking stores the programme, sends Tip/add and sets the reminder 15 minutes ahead, cancelling undoes it; the reminder notifies and drops the booking. */
	@Test
	public void scheduleStartsOnAirAndBookingSetsTheReminder() throws Exception {
		// At 10:50 row 0 is the 10:00 programme now on air, row 1 is the next one and row 2 is the
		// first that can be booked.
		LiveTest.at("10:50");
		ListView list = schedule("sdxcgb");
		View onAir = list.getAdapter().getView(0, null, list), next = list.getAdapter().getView(1, null, list), later = list.getAdapter().getView(2, null, list);
		assertEquals("10:00", text(onAir, R.id.live_audio_time));
		assertEquals("正在播出", text(onAir, R.id.live_audio_status));
		assertEquals("即将播出", text(next, R.id.live_audio_status));
		// The next programme offers no booking: its button is GONE and its label hidden.
		assertEquals(View.GONE, next.findViewById(R.id.live_audio_order).getVisibility());
		assertEquals("", text(next, R.id.live_audio_order_text));
		assertEquals("预约", text(later, R.id.live_audio_order_text));
		assertEquals("关闭", SplashAndHomeTest.wordOn(list.getRootView().findViewById(R.id.liveaudio_player_list_title_close)));
		assertEquals("致富经", text(later, R.id.live_audio_body));
		View book = later.findViewById(R.id.live_audio_order);
		// The click updates this same row view, so its label can be read straight back.
		book.performClick();
		assertEquals("已预约", text(later, R.id.live_audio_order_text));
		SharedPreferences orders = app.getSharedPreferences("CustomerOrderInfo", 0);
		// The booking is the only entry in the preferences; its key is the programme id that the
		// event table must later report.
		final String id = orders.getAll().keySet().iterator().next();
		Calendar day = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so a booking in the twelfth month is stored with 11 in
		// that place.
		assertEquals("致富经_12:00_" + day.get(Calendar.MONTH) + "-" + day.get(Calendar.DAY_OF_MONTH), orders.getString(id, null));
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				try {
					return standIn("table?name=event").contains("<programId>" + id + "</programId>");
				} catch (Exception e) {
					return false;
				}
			}
		});
		// The booking only queues a MessageService start; running it here by hand is what
		// schedules the alarm, so the count check must come after.
		Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		// Clicking the same booked button again cancels the booking: toast, preference entry and
		// alarm are all removed.
		book.performClick();
		assertEquals("预约已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(orders.getAll().isEmpty());
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());

		// Booking again queues a fresh MessageService start, which must also be run before the
		// alarm exists.
		book.performClick();
		Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// The expected trigger is 15 minutes before the 12:00 start: today at 11:45:00.000, built
		// by overwriting the time fields of the Calendar used above.
		day.set(Calendar.HOUR_OF_DAY, 11);
		day.set(Calendar.MINUTE, 45);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		assertEquals(day.getTimeInMillis(), alarm.triggerAtTime);
		// Firing the alarm and idling lets the reminder post its notification under the id
		// R.string.app_name and drop the booking.
		shadowOf(am).fireAlarm(alarm);
		LiveTest.idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = shadowOf(shadowOf(nm).getNotification(R.string.app_name).contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertFalse(orders.contains(id));
	}

	/** The last programme of the day is on air after its start (it used to empty the list); a day without programmes shows the empty view. */
	@Test
	public void lastProgrammeOfTheDayIsOnAirAndAnEmptyDayShowsNothing() throws Exception {
		// At 23:30 only the day's last programme is listed, and it counts as on air.
		LiveTest.at("23:30");
		ListView list = schedule("sdxcgb");
		assertEquals(1, list.getAdapter().getCount());
		View last = list.getAdapter().getView(0, null, list);
		assertEquals("午夜音乐", text(last, R.id.live_audio_body));
		assertEquals("正在播出", text(last, R.id.live_audio_status));
		// For "nochannel" the wait ends on the no-content image; the list gets no adapter and is
		// hidden.
		list = schedule("nochannel");
		assertNull(list.getAdapter());
		assertEquals(View.GONE, list.getVisibility());
	}
}
