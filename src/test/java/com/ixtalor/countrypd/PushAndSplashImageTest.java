/*
 * Covers the daily push fetch and the splash image. GetPushService is either created directly or
 * started by boot and alarm broadcasts. Its progress is read from the PushFile preferences, where
 * getDate marks the day fetched and pushinforID the last push shown. Each fetch round first clears
 * getDate, and a finished fetch writes today's date back, which is what the waits watch for.
 * Notifications, scheduled alarms and started intents are checked through Robolectric shadows, and
 * the statics cleared in tearDown decide which route a push tap takes.
 */
package com.ixtalor.countrypd;

import static com.ixtalor.countrypd.SplashAndHomeTest.nextStarted;
import static com.ixtalor.countrypd.SplashAndHomeTest.standIn;
import static com.ixtalor.countrypd.SplashAndHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.ixtalor.countrypd.player.LiveTest;
import com.ixtalor.countrypd.pojo.AdsBean;
import com.ixtalor.countrypd.pojo.InstallationBean;
import com.ixtalor.countrypd.pojo.MainObjBean;
import com.ixtalor.countrypd.utils.AlarmReceiver;
import com.ixtalor.countrypd.utils.GetPushService;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.standin.StandInServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushAndSplashImageTest {

	private Application app;
	private SharedPreferences push;

	@Before
	public void setUp() {
		StandInServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		NetStateRecevier.netCanUse = true;
		push = app.getSharedPreferences("PushFile", 0);
	}

	@After
	public void tearDown() {
		// MainActivity.sdjjMainInstance decides whether a push tap goes straight to its target or
		// through the splash, so it must not leak into the next test.
		MainActivity.sdjjMainInstance = null;
		GetPushService.getPushServiceInstance = null;
		LiveTest.tearDown();
	}

	private static String today() {
		// Same MM-dd form the service writes to getDate after a fetch, for example "03-07".
		return new SimpleDateFormat("MM-dd").format(new Date());
	}

	/**
	 * Builds the home screen from the extras the splash would pass: one install record with an
	 * empty app name, no ads, and autologin "false".
	 */
	private MainActivity home() {
		InstallationBean install = new InstallationBean();
		install.setAppName("");
		List<InstallationBean> installs = new ArrayList<InstallationBean>();
		installs.add(install);
		MainObjBean mObje = new MainObjBean();
		mObje.setInstallationList(installs);
		mObje.setAdsLists(new ArrayList<AdsBean>());
		Intent i = new Intent(app, MainActivity.class).putExtra("mObje", mObje).putExtra("autologin", "false");
		return Robolectric.buildActivity(MainActivity.class, i).setup().get();
	}

	@Test
	public void dailyPushIsNotifiedOnceAndItsTapReachesTheApp() throws Exception {
		LiveTest.at("23:00");
		// The last push shown is 2, so the first round brings push 3 and the second brings push 4.
		push.edit().putString("pushinforID", "2").commit();
		GetPushService service = Robolectric.buildService(GetPushService.class).create().get();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = null;
		// day 1 and day 2 each show their own push, and each opens its own link
		for (String id : new String[] { "3", "4" }) {
			// Notifications are cleared each round so that the wait sees exactly this round's one.
			nm.cancelAll();
			push.edit().putString("getDate", "").commit();
			service.startGetPush();
			waitFor(5000, new SplashAndHomeTest.Check() {
				public boolean done() {
					return shadowOf(nm).size() == 1;
				}
			});
			assertEquals(id, push.getString("pushinforID", null));
			// Only the last tap, from push 4, is kept; its notification uses id 1 in both rounds.
			tap = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		}
		assertEquals("开奖公告:3月幸运听众,快来看", shadowOf(nm).getNotification(1).tickerText.toString());
		assertEquals(PushJumpActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("sdxcgb://LotteryTicket?LottID=32", tap.getStringExtra("pushInfor"));

		// the next day asks for pushes after the one shown: none, so nothing is shown again
		nm.cancelAll();
		push.edit().putString("getDate", "").commit();
		service.startGetPush();
		// A fetch that finds nothing still writes today's date, the only sign that it finished.
		// The sleep and idle then give any late notification a chance to appear before zero is
		// asserted.
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return today().equals(push.getString("getDate", ""));
			}
		});
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).size());

		// With the home screen alive, the tap goes straight to the web page, passing the LottID
		// value 32 from the link as annouonID.
		MainActivity main = home();
		shadowOf(app).clearNextStartedActivities();
		PushJumpActivity jump = Robolectric.buildActivity(PushJumpActivity.class, tap).setup().get();
		assertTrue(jump.isFinishing());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("LuckyListActivity", opened.getStringExtra("fromPage"));
		assertEquals("32", opened.getStringExtra("annouonID"));

		// Without a live home screen, the tap takes the splash route instead, and the link is
		// carried through SplashActivity into MainActivity's intent.
		MainActivity.sdjjMainInstance = null;
		Robolectric.buildActivity(PushJumpActivity.class, tap).setup();
		Intent splash = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertEquals("sdxcgb://LotteryTicket?LottID=32", splash.getStringExtra("pushInfor"));
		Robolectric.buildActivity(SplashActivity.class, splash).setup();
		Intent next = nextStarted(app, 8000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("sdxcgb://LotteryTicket?LottID=32", next.getStringExtra("pushInfor"));
		main.finish();
	}

	@Test
	public void aFailedFetchIsRetriedEveryTime() throws Exception {
		LiveTest.at("10:00");
		GetPushService service = Robolectric.buildService(GetPushService.class).create().get();
		// a fetch whose connection breaks is tried again 5 s later, on the first day and on the next
		for (int day = 1; day <= 2; day++) {
			push.edit().putString("getDate", "").commit();
			// StandInServer is told to drop connections, with count 2; the 10 s wait leaves room
			// for retries 5 s apart.
			standIn("drop?count=2");
			service.startGetPush();
			waitFor(10000, new SplashAndHomeTest.Check() {
				public boolean done() {
					return today().equals(push.getString("getDate", ""));
				}
			});
		}
	}

	@Test
	public void bootAndAlarmsStartTheServiceOrItsFetch() throws Exception {
		// A boot broadcast while no service is running starts GetPushService.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GetPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// At 03:01, with today already fetched, the start command schedules exactly two alarms.
		LiveTest.at("03:01");
		push.edit().putString("getDate", today()).commit();
		ServiceController<GetPushService> c = Robolectric.buildService(GetPushService.class).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// outside 06:00-20:00: the day's fetch 7 h on (10:01) and the restart 12 h after it (22:01)
		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm set : alarms.getScheduledAlarms()) {
			boolean fetch = "TimeToGetPush".equals(shadowOf(set.operation).getSavedIntent().getStringExtra("work"));
			// Hours from now, rounded. 03:01 plus 7 h is the 10:01 fetch, and the restart 12 h
			// after that, at 22:01, is 19 h from now.
			assertEquals(fetch ? 7 : 19, Math.round((set.getTriggerAtMs() - System.currentTimeMillis()) / 3600000.0));
		}
		// The earliest alarm lies in the future and fires AlarmReceiver.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

		// A second boot, while the service built by the controller is alive, starts nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		// ResetPushService starts the service. TimeToGetPush runs a fetch, which here, with
		// getDate cleared and the last push set to 4, ends by writing today.
		new AlarmReceiver().onReceive(app, new Intent().putExtra("work", "ResetPushService"));
		assertEquals(GetPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		push.edit().putString("getDate", "").putString("pushinforID", "4").commit();
		new AlarmReceiver().onReceive(app, new Intent().putExtra("work", "TimeToGetPush"));
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return today().equals(push.getString("getDate", ""));
			}
		});
		// Destroying the service clears its static instance.
		c.destroy();
		assertNull(GetPushService.getPushServiceInstance);
	}

	private static File adFolder() {
		return new File(Environment.getExternalStorageDirectory(), "sdxcgbLoad");
	}

	@Test
	public void installRecordAdIsDownloadedAndShownByTheNextSplash() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent home = nextStarted(app, 8000);
		Robolectric.buildActivity(MainActivity.class, home).setup();
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				File[] ads = adFolder().listFiles();
				// The home screen downloads one non-empty ad image into sdxcgbLoad, named as 14
				// digits followed by 3.
				return ads != null && ads.length == 1 && ads[0].getName().matches("\\d{14}3") && ads[0].length() > 0;
			}
		});
		MainActivity.sdjjMainInstance.finish();
		// The next splash shows the stored image as its background and starts no activity within
		// 1.5 s.
		SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
		BitmapDrawable shown = (BitmapDrawable) next.findViewById(R.id.splash_image).getBackground();
		assertNotNull(shown.getBitmap());
		assertNull(nextStarted(app, 1500));

		// With storage removed, the splash falls back to the begin drawable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ImageView plain = (ImageView) Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.splash_image);
		assertEquals(R.drawable.begin, shadowOf(plain.getBackground()).getCreatedFromResId());
	}
}
