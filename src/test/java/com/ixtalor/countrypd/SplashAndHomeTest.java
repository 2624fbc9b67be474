/*
 * Tests the splash and home screens and supplies the helpers the other test classes import. The
 * helpers share one way of waiting: sleep 50 ms, idle the main looper so posted work and timers
 * run, then check again. Background requests against StandInServer therefore finish in real time,
 * while the UI work they post runs on the test thread. standIn reads StandInServer's control and
 * record endpoints, deliver and wordOn reach into screens directly, and splash and home chain the
 * splash's hand-off into a built MainActivity.
 */
package com.ixtalor.countrypd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.countrypd.player.LiveAudioPlayerActivity;
import com.ixtalor.countrypd.pojo.AdsBean;
import com.ixtalor.countrypd.pojo.InstallationBean;
import com.ixtalor.countrypd.pojo.MainObjBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.GetPushService;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.standin.StandInServer;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashAndHomeTest {

	private Application app;

	@Before
	public void setUp() {
		StandInServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		NetStateRecevier.netCanUse = true;
	}

	@After
	public void tearDown() {
		// Cleared after each test so that a home screen from one test is not taken as alive by the
		// next.
		MainActivity.sdjjMainInstance = null;
	}

	/** Idles the main looper until the app starts an activity, as the splash's timer does. */
	public static Intent nextStarted(Application app, long millis) throws InterruptedException {
		// Each pass sleeps, idles the looper and takes one started intent, so the splash's own
		// timer gets to fire. It returns null once millis pass without one, which callers use to
		// assert that nothing was started.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	/** Idles the main looper until the condition holds. */
	public static void waitFor(long millis, Check check) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked again after the loop, so a timeout fails through the assertion
		// instead of returning quietly.
		while (!check.done() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(check.done());
	}

	/**
	 * A single abstract method, so callers may pass a lambda or an anonymous class.
	 */
	public interface Check {
		boolean done();
	}

	/** The word shown on a button: a visible TextView beside it, laid out on the same bounds; null when none. */
	public static String wordOn(View button) {
		// The button must sit directly in a ViewGroup and already be laid out, since matching is
		// by exact left, top, right and bottom; the first such child in order wins.
		ViewGroup parent = (ViewGroup) button.getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v != button && v instanceof TextView && v.getVisibility() == View.VISIBLE && v.getLeft() == button.getLeft()
					&& v.getTop() == button.getTop() && v.getRight() == button.getRight() && v.getBottom() == button.getBottom())
				return ((TextView) v).getText().toString();
		}
		return null;
	}

	private Intent splash() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// 8 s covers the splash's timer and its requests; the test fails if nothing was started.
		Intent home = nextStarted(app, 8000);
		assertNotNull(home);
		return home;
	}

	private MainActivity home() throws Exception {
		Intent home = splash();
		// Holds only when the splash goes to MainActivity rather than ErrorActivity.
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, home).setup().get();
	}

	public static String standIn(String query) throws Exception {
		// Plain GET to the server's /standin/ path; queries such as stall, drop and table change
		// how it answers or read what it recorded.
		InputStream in = new URL("http://" + StandInServer.ADDRESS + "/standin/" + query).openStream();
		// The \A delimiter makes the whole body one token, and an empty body gives an empty
		// string.
		Scanner answer = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return answer.hasNext() ? answer.next() : "";
	}

	/** Hands an answer to one of a screen's request callbacks (a nested class, by name) on the main thread, as DoHttpRequest does. */
	public static void deliver(Object screen, String listener, String answer) throws Exception {
		// Looks only at classes declared directly in the screen's own class.
		for (Class<?> c : screen.getClass().getDeclaredClasses())
			if (c.getSimpleName().equals(listener)) {
				// The first declared constructor is called with the screen alone, so the listener
				// must be an inner class whose first constructor takes just its outer instance. A
				// name with no such class throws IllegalArgumentException.
				Constructor<?> make = c.getDeclaredConstructors()[0];
				make.setAccessible(true);
				((DoHttpRequest.CallbackListener) make.newInstance(screen)).callBack(answer);
				return;
			}
		throw new IllegalArgumentException(listener);
	}

	/** Whether the stand-in got a request of this cls (or cls/method) over plain HTTP. */
	public static boolean sentInClear(String request) throws Exception {
		// The request table records each request next to its scheme, so "Customer/login" matches
		// only when that request went out with scheme http.
		return standIn("table?name=request").contains("<request>" + request + "</request><scheme>http</scheme>");
	}

	@Test
	public void splashHandsInstallRecordAndAdsToTheHomeScreen() throws Exception {
		Intent home = splash();
		// The splash puts the install record and the ad list into a serialized MainObjBean.
		// Without a saved login, autologin is "false", and a virtual id is set.
		MainObjBean mObje = (MainObjBean) home.getSerializableExtra("mObje");
		assertEquals(1, mObje.getInstallationList().size());
		assertTrue(mObje.getAdsLists().size() > 1);
		assertEquals("false", home.getStringExtra("autologin"));
		assertEquals("2", app.getSharedPreferences("CustomerLoginCount", 0).getString("loginCount", null));
		assertNotNull(ApplicationHelper.getApplicationHelper().getVirtualID());
	}

	@Test
	public void savedLoginLogsInAndRefreshesTheWeiboBinding() throws Exception {
		// A saved username and password with isloginout false make the splash log in, giving
		// customer 1001; that login must not appear in the request table over plain HTTP.
		app.getSharedPreferences("CustomerLoginInfo", 0).edit().putString("username", "13800138000")
				.putString("password", "123456").putBoolean("isloginout", false).commit();
		Intent home = splash();
		assertEquals("true", home.getStringExtra("autologin"));
		assertEquals("1001", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
		assertFalse(sentInClear("Customer/login"));
		// Clearing the token makes the home screen's binding fetch visible: the wait ends once a
		// token is back.
		ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken(null);
		Robolectric.buildActivity(MainActivity.class, home).setup();
		waitFor(5000, new Check() {
			public boolean done() {
				return ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken() != null;
			}
		});
	}

	@Test
	public void splashWithoutNetworkOpensTheErrorPage() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network sends the splash to ErrorActivity instead of home.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(ErrorActivity.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void splashWithoutAnswersOffersToRetry() throws Exception {
		// StandInServer holds its answers for 14 s, so the splash gives up and shows its retry
		// text without starting any screen; clicking the text restarts SplashActivity.
		standIn("stall?seconds=14");
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			final TextView retry = (TextView) splash.findViewById(R.id.splash_text);
			waitFor(20000, new Check() {
				public boolean done() {
					return retry.getVisibility() == View.VISIBLE;
				}
			});
			assertNull(shadowOf(app).getNextStartedActivity());
			retry.performClick();
			assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Reset even on failure, so that later tests get prompt answers.
			standIn("stall?seconds=0");
		}
	}

	@Test
	public void homeShowsAdsAnnouncementMarqueeAndFetchesItsData() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, splash()).setup();
		final MainActivity main = c.get();
		ViewPager ads = (ViewPager) main.findViewById(R.id.adv_pager);
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertTrue(ads.getAdapter().getCount() > 1);
		final TextView marquee = (TextView) main.findViewById(R.id.main_text_paomadeng);
		waitFor(5000, new Check() {
			public boolean done() {
				// Waits for the marquee text, a visible announcement, stored face data and more
				// than one update entry, each filled by its own request.
				return marquee.getText().length() > 0 && main.findViewById(R.id.main_home_announcement_text) != null
						&& main.findViewById(R.id.main_home_announcement_layout).getVisibility() == View.VISIBLE
						&& app.getSharedPreferences("sinaFace", 0).getAll().size() > 0
						&& app.getSharedPreferences("update_info", 0).getAll().size() > 1;
			}
		});
		TextView announcement = (TextView) main.findViewById(R.id.main_home_announcement_text);
		assertTrue(announcement.getText().length() > 0);
		assertEquals("关闭", wordOn(((View) announcement.getParent()).findViewById(R.id.main_home_announcement_right)));
		// only the columns with new episodes are listed, so none is badged "0"
		assertTrue(!app.getSharedPreferences("update_info", 0).getAll().containsValue("0"));
		announcement.performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("Announcement", web.getStringExtra("fromPage"));
		assertNotNull(web.getStringExtra("annouonID"));
		// The home screen also starts GetPushService.
		assertEquals(GetPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// once the screen is gone, neither the ad carousel (2 s) nor the announcement ticker (3 s) moves on
		c.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup ticker = (ViewGroup) main.findViewById(R.id.annnoun_viewpager);
		View shown = ticker.getChildAt(0);
		int ad = ads.getCurrentItem();
		// 3.5 s is longer than either period, so a timer left running would have moved the
		// carousel or swapped the ticker's child at least once.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ad, ads.getCurrentItem());
		assertSame(shown, ticker.getChildAt(0));
	}

	@Test
	public void adLinksGoToTheBrowserOrTheScreenTheyName() throws Exception {
		MainActivity main = home();
		ViewPager pager = (ViewPager) main.findViewById(R.id.adv_pager);
		List<AdsBean> ads = ((MainObjBean) main.getIntent().getSerializableExtra("mObje")).getAdsLists();
		for (int i = 0; i < ads.size(); i++) {
			// instantiateItem makes the page view for ad i, so its click can be tested without
			// scrolling.
			String target = ads.get(i).getTargetUrl();
			((View) pager.getAdapter().instantiateItem(pager, i)).performClick();
			Intent opened = shadowOf(app).getNextStartedActivity();
			// http targets open the browser with ACTION_VIEW. Targets naming a column open
			// ColumnIDActivity with the text after "ColumnID=", whose 9 characters the substring
			// skips: "...ColumnID=5" gives "5". Other targets are clicked but not checked.
			if (target.startsWith("http")) {
				assertEquals(Intent.ACTION_VIEW, opened.getAction());
				assertEquals(target, opened.getDataString());
			} else if (target.contains("Column")) {
				assertEquals(ColumnIDActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals(target.substring(target.indexOf("ColumnID=") + 9), opened.getStringExtra("columnID"));
			}
		}
		// Gives the click events time to reach StandInServer before its event table is read.
		Thread.sleep(500);
		assertTrue(standIn("table?name=event").contains("innerAdsAddClick"));
	}

	@Test
	public void newerVersionOffersTheApkDownload() throws Exception {
		// An install record with version code 1.2 and an apk address makes home offer an update;
		// external storage is mounted so that the download can be queued.
		InstallationBean install = new InstallationBean();
		install.setAppName("乡村频道");
		install.setVerCode("1.2");
		install.setAppUrl("http://static.example/apk/countrypd.apk");
		List<InstallationBean> installs = new ArrayList<InstallationBean>();
		installs.add(install);
		MainObjBean mObje = new MainObjBean();
		mObje.setInstallationList(installs);
		mObje.setAdsLists(new ArrayList<AdsBean>());
		Intent intent = new Intent(app, MainActivity.class).putExtra("mObje", mObje).putExtra("autologin", "false");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The neutral button queues one DownloadManager request for exactly that apk address and
		// shows a toast.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals("正在下载中，请稍后！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("http://static.example/apk/countrypd.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}

	@Test
	public void backKeyAsksToExitOrGoToTheBackground() throws Exception {
		MainActivity main = home();
		// The back key raises one dialog. Its neutral button sends the app to the background with
		// a home-category intent, and its positive button, pressed on the same dialog, finishes
		// the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeButtonsOpenTheirScreens() throws Exception {
		MainActivity main = home();
		// The settings button shows a word, while the player's word is hidden.
		assertEquals("更多", wordOn(main.findViewById(R.id.main_home_settings_button)));
		assertEquals(View.GONE, main.findViewById(R.id.main_home_button_player_text).getVisibility());
		// Buttons and screens are paired by index; each click is checked against the next started
		// intent.
		int[] buttons = { R.id.main_home_dianbo, R.id.main_home_dongtai, R.id.main_home_zhubo, R.id.main_home_zhibo,
				R.id.main_home_settings_button };
		Class<?>[] screens = { ChoiceColumnActivity.class, MicroprocessorActivity.class, StarHostsActivity.class,
				LiveAudioPlayerActivity.class, MoreHomeActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		// With netCanUse false, the live button opens ErrorActivity instead of the player.
		NetStateRecevier.netCanUse = false;
		main.findViewById(R.id.main_home_zhibo).performClick();
		assertEquals(ErrorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
