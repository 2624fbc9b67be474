/*
 * Robolectric tests for the "more" tab and the screens it leads to: MoreHomeActivity, help and
 * about, the announcement and lottery lists, and CommonWebViewActivity in each of its fromPage
 * modes. The helpers wrap common checks. click idles the main looper after each click so that
 * posted work has run. started reports either the next activity's class or, for implicit intents,
 * their URL. The web-view checks read the shadow WebView's last loaded URL and call the
 * WebViewClient callbacks themselves. Several tests change static or shared state, such as
 * DownLoadingUrl.downloadingmap, the external storage state, the customer held by
 * ApplicationHelper, and the server stall, so the order of steps inside each test matters.
 */
package com.ixtalor.countrypd;

import static com.ixtalor.countrypd.SplashAndHomeTest.standIn;
import static com.ixtalor.countrypd.SplashAndHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.countrypd.pojo.PersonalAppListBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.DownLoadingUrl;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.standin.StandInServer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MorePagesTest {

	private Application app;

	@Before
	public void setUp() {
		StandInServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		NetStateRecevier.netCanUse = true;
	}

	/**
	 * Returns null when nothing was started. An intent with no component is an external link, so
	 * its data string is returned instead, for example a wap URL.
	 */
	private String started() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName();
	}

	/**
	 * Idles the main looper after the click so that handlers posted by it have run before the
	 * caller checks anything.
	 */
	private static void click(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int vis(android.app.Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Searches from the decor view so that the same lookup serves both activities and detached
	 * rows.
	 */
	private static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String lastUrl(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void morePageShowsLoginStateMenuCacheAndRecommendedApps() throws Exception {
		// Cleared first because a URL already in this static map makes a second download tap do
		// nothing, which this test checks for.
		DownLoadingUrl.downloadingmap.clear();
		// The download path needs mounted storage; later in the test it is set to removed to check
		// the failure toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MoreHomeActivity> c = Robolectric.buildActivity(MoreHomeActivity.class,
				new Intent(app, MoreHomeActivity.class)).setup();
		final MoreHomeActivity more = c.get();
		assertEquals(View.VISIBLE, vis(more, R.id.notLogin));
		assertEquals(View.GONE, vis(more, R.id.isLogin));
		final ListView apps = (ListView) more.findViewById(R.id.programslist);
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				// Waits for the four recommended apps to be loaded.
				return apps.getAdapter() != null && apps.getAdapter().getCount() == 4;
			}
		});
		assertEquals(View.VISIBLE, vis(more, R.id.more_page_recommend_image));
		View row = apps.getAdapter().getView(0, null, apps);
		assertEquals("农技宝", text(row, R.id.programname));
		// The list is given an explicit height once filled, so it can show all rows inside the
		// page.
		assertTrue(apps.getLayoutParams().height > 0);
		// The app list is also written to the external cache, which is what lets the stalled
		// rebuild below still show four apps.
		assertTrue(new File(more.getExternalCacheDir(), "sdxcgbapplicationabbr").length() > 0);

		// Apps 1 and 2 open external wap pages. App 3 has no usable download link and shows a
		// toast, and does the same after its URL is set to null.
		apps.performItemClick(row, 1, 1);
		assertEquals("http://s.example/wap/index.jsp", started());
		apps.performItemClick(row, 2, 2);
		assertEquals("http://s.example/wap/weather.jsp", started());
		apps.performItemClick(row, 3, 3);
		assertEquals("该应用暂时无法下载!", ShadowToast.getTextOfLatestToast());
		((PersonalAppListBean) apps.getAdapter().getItem(3)).setAndroidUrl(null);
		ShadowToast.reset();
		apps.performItemClick(row, 3, 3);
		assertEquals("该应用暂时无法下载!", ShadowToast.getTextOfLatestToast());
		assertFalse(SplashAndHomeTest.sentInClear("WapMenu_list"));
		// App 0 enqueues one DownloadManager request for its APK. The second tap adds none,
		// because the URL is now in downloadingmap.
		apps.performItemClick(row, 0, 0);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals("正在下载中，请稍后！", ShadowToast.getTextOfLatestToast());
		assertEquals("http://static.radio.example/app/nongjibao.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
		apps.performItemClick(row, 0, 0);
		assertEquals(1, shadowOf(dm).getRequestCount());

		// Each row and screen at the same index belong together. While logged out, the first row
		// opens LoginActivity.
		int[] rows = { R.id.more_wdws_layout_id, R.id.more_bzzx_layout_id, R.id.more_yhfk_layout_id, R.id.more_gywm_layout_id };
		Class<?>[] screens = { LoginActivity.class, HelpActivity.class, FeedBackActivity.class, AboutUsDetail.class };
		for (int i = 0; i < rows.length; i++) {
			click(more, rows[i]);
			assertEquals(screens[i].getName(), started());
		}
		click(more, R.id.more_xtgg_layout_id);
		assertEquals("MoreAnnouncement", shadowOf(app).getNextStartedActivity().getStringExtra("fromPage"));
		// Marks the session as entered. pause().resume() then makes the activity read the login
		// state again, after which the first row opens MywsActivity.
		ApplicationHelper.getApplicationHelper().setSession_enter(true);
		c.pause().resume();
		assertEquals(View.GONE, vis(more, R.id.notLogin));
		assertEquals(View.VISIBLE, vis(more, R.id.isLogin));
		click(more, R.id.more_wdws_layout_id);
		assertEquals(MywsActivity.class.getName(), started());

		// With storage removed, the map cleared and the server stalled for two seconds, a new page
		// shows the cached apps and refuses the download. The finally block resets the stall so
		// that later tests are not slowed down.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DownLoadingUrl.downloadingmap.clear();
		standIn("stall?seconds=2");
		try {
			ListView cached = (ListView) Robolectric.buildActivity(MoreHomeActivity.class).setup().get().findViewById(R.id.programslist);
			assertEquals(4, cached.getAdapter().getCount());
			// Reuses a row view from the other activity; only the position decides the item.
			cached.performItemClick(row, 0, 0);
			assertEquals("未找到SD卡，无法下载该文件！", ShadowToast.getTextOfLatestToast());
		} finally {
			standIn("stall?seconds=0");
		}

		// Clearing the cache deletes every file in the external cache dir, including the app list
		// written earlier, and resets the shown size.
		click(more, R.id.more_qchc_layout_id);
		assertEquals("缓存数据清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, more.getExternalCacheDir().listFiles().length);
		assertEquals("0.00KB", text(more, R.id.cachesize));
		click(more, R.id.more_title_back);
		assertTrue(more.isFinishing());
	}

	@Test
	public void helpSectionsOpenAndCloseAndAboutCloses() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Each entry lists a section's title, its content and its open/close sign, in that order.
		int[][] sections = { { R.id.help_title1, R.id.help_con1, R.id.help_isopen1 }, { R.id.help_title2, R.id.help_con2, R.id.help_isopen2 },
				{ R.id.help_title3, R.id.help_con3, R.id.help_isopen3 }, { R.id.help_title4, R.id.help_con4, R.id.help_isopen4 } };
		for (int[] n : sections) {
			ImageView sign = (ImageView) help.findViewById(n[2]);
			// Each section starts open. The first click hides the content and swaps the sign to
			// close, and the second click shows the content again.
			assertEquals(View.VISIBLE, vis(help, n[1]));
			assertEquals(R.drawable.open, shadowOf(sign.getDrawable()).getCreatedFromResId());
			help.findViewById(n[0]).performClick();
			assertEquals(View.GONE, vis(help, n[1]));
			assertEquals(R.drawable.close, shadowOf(sign.getDrawable()).getCreatedFromResId());
			help.findViewById(n[0]).performClick();
			assertEquals(View.VISIBLE, vis(help, n[1]));
		}
		help.findViewById(R.id.help_title_back).performClick();
		assertTrue(help.isFinishing());
		AboutUsDetail about = Robolectric.buildActivity(AboutUsDetail.class).setup().get();
		about.findViewById(R.id.about_us_title_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void announcementAndLotteryListsOpenTheirNotices() throws Exception {
		// Coming from the more page loads the general notices.
		Intent fromMore = new Intent(app, AnnouncementListActivity.class).putExtra("fromPage", "MoreAnnouncement");
		AnnouncementListActivity notices = Robolectric.buildActivity(AnnouncementListActivity.class, fromMore).setup().get();
		final ListView list = (ListView) notices.findViewById(R.id.announcement_list);
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("春季节目调整通知", text(row, R.id.announcement_list_title));
		assertEquals("2014-03-28 09:00", text(row, R.id.announcement_list_time));
		// A notice opens the shared web screen in Announcement mode with the notice's ID.
		list.performItemClick(row, 0, 0);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("Announcement", web.getStringExtra("fromPage"));
		assertEquals("21", web.getStringExtra("annouonID"));

		LuckyListActivity lucky = Robolectric.buildActivity(LuckyListActivity.class).setup().get();
		assertEquals("彩票公告", text(lucky, R.id.title));
		final ListView tickets = (ListView) lucky.findViewById(R.id.announcement_list);
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return tickets.getAdapter() != null;
			}
		});
		assertEquals(2, tickets.getAdapter().getCount());
		// A lottery notice opens the same web screen, tagged with the list activity's name as
		// fromPage.
		tickets.performItemClick(tickets.getAdapter().getView(1, null, tickets), 1, 1);
		web = shadowOf(app).getNextStartedActivity();
		assertEquals("LuckyListActivity", web.getStringExtra("fromPage"));
		assertEquals("32", web.getStringExtra("annouonID"));

		// Calls the list callback directly with a reply whose obj holds no notices. The list is
		// then hidden and the no-ticket image is shown in its place.
		lucky.new AnnounListCallBackListener().callBack(
				"<root><code>100</code><platformRecordId>7</platformRecordId><obj><empty/></obj></root>");
		ImageView none = (ImageView) lucky.findViewById(R.id.announcement_no_list);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(View.GONE, tickets.getVisibility());
		assertEquals(R.drawable.icon_no_luckyticket, shadowOf(none.getDrawable()).getCreatedFromResId());
		lucky.findViewById(R.id.announcement_title_back).performClick();
		assertTrue(lucky.isFinishing());
	}

	/**
	 * Builds the shared web screen in the given mode. When extra is null, no second extra is put,
	 * which suits the modes that need none.
	 */
	private CommonWebViewActivity page(String fromPage, String extra, String value) {
		Intent i = new Intent(app, CommonWebViewActivity.class).putExtra("fromPage", fromPage);
		if (extra != null)
			i.putExtra(extra, value);
		return Robolectric.buildActivity(CommonWebViewActivity.class, i).setup().get();
	}

	private String asset(String name) throws Exception {
		// Scanner with the \A delimiter returns the whole stream as one token; an empty asset
		// would make next() throw NoSuchElementException.
		return new Scanner(app.getAssets().open("sdjjpd/" + name), "UTF-8").useDelimiter("\\A").next();
	}

	private static String title(CommonWebViewActivity a) {
		return text(a, R.id.common_webview_title_text);
	}

	@Test
	public void noticePagesInjectTheAnnouncementIntoTheirAsset() throws Exception {
		String page = asset("annDetail.html");
		// The injection below relies on the asset defining $ and the content element.
		assertTrue(page.contains("function $(") && page.contains("id=\"title\"") && page.contains("id=\"time\"")
				&& page.contains("id=\"ann_content_id\""));
		CommonWebViewActivity a = page("Announcement", "annouonID", "21");
		assertEquals("公告详情", title(a));
		final WebView web = (WebView) a.findViewById(R.id.common_webview);
		assertEquals("file:///android_asset/sdjjpd/annDetail.html", lastUrl(web));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The page callbacks are fired by hand in the order of a real load; the notice is fetched
		// only after onPageFinished.
		client.onPageStarted(web, lastUrl(web), null);
		client.onPageFinished(web, lastUrl(web));
		// The content arrives asynchronously and is injected as a javascript: URL that fills
		// #ann_content_id, so the test polls the last loaded URL.
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return lastUrl(web).startsWith("javascript:$(\"#ann_content_id\").html(\"");
			}
		});
		assertTrue(lastUrl(web).contains("<p>自4月1日起"));
		assertTrue(lastUrl(web).contains("src='http://static.radio.example/uploadFile/attached/image/20140328/tiaozheng.jpg'"));

		assertTrue(asset("luckyTicket.html").contains("id=\"ann_content_id\""));
		CommonWebViewActivity b = page("LuckyListActivity", "annouonID", "31");
		assertEquals("开奖公告", title(b));
		final WebView web2 = (WebView) b.findViewById(R.id.common_webview);
		assertEquals("file:///android_asset/sdjjpd/luckyTicket.html", lastUrl(web2));
		shadowOf(web2).getWebViewClient().onPageFinished(web2, lastUrl(web2));
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return lastUrl(web2).startsWith("javascript:$(\"#ann_content_id\").html(\"<p>收听《三农早报》");
			}
		});
	}

	@Test
	public void otherWebModesLoadTheirPagesAndCatchTheirUrls() throws Exception {
		// Each row lists the mode, the expected title and the asset URL it loads.
		String[][] plain = { { "MoreHelpcenter", "帮助中心", "file:///android_asset/sdjjpd/help.html" },
				{ "aboutUs", "关于我们", "file:///android_asset/sdjjpd/about.html" },
				{ "MoreFeedback", "意见反馈", "file:///android_asset/sdjjpd/feedback.html" } };
		for (String[] p : plain) {
			CommonWebViewActivity a = page(p[0], null, null);
			assertEquals(p[1], title(a));
			assertEquals(p[2], lastUrl((WebView) a.findViewById(R.id.common_webview)));
			assertTrue(asset(p[2].substring(29)).contains("</html>"));
		}
		CommonWebViewActivity feedback = page("MoreFeedback", null, null);
		WebView web = (WebView) feedback.findViewById(R.id.common_webview);
		// With a customer ID set, finishing the feedback page passes that ID to the page's
		// get_userInfo function.
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("1001");
		shadowOf(web).getWebViewClient().onPageFinished(web, lastUrl(web));
		assertTrue(lastUrl(web).startsWith("javascript: get_userInfo(\"1001\",\""));
		assertEquals("提交", SplashAndHomeTest.wordOn(feedback.findViewById(R.id.common_webview_title_click)));
		// The title button submits through the page's own script instead of posting from Java.
		feedback.findViewById(R.id.common_webview_title_click).performClick();
		assertEquals("javascript:more_backBk()", lastUrl(web));
		// the page closes itself through the FeedBack bridge; a device lets it call an unannotated method only below target 17
		Object bridge = shadowOf(web).getJavascriptInterface("FeedBack");
		Method finishBack = bridge.getClass().getMethod("finishBack");
		assertTrue(app.getApplicationInfo().targetSdkVersion < 17 || finishBack.isAnnotationPresent(JavascriptInterface.class));
		// setAccessible lets reflection invoke the method even when the bridge class is not
		// public.
		finishBack.setAccessible(true);
		finishBack.invoke(bridge);
		assertTrue(feedback.isFinishing());

		String jsp = "http://static.radio.example/sdJingJiRadio/jsp/login/";
		// The register page loads the image-code JSP. When the client sees register.jsp carrying a
		// customerID, it stores that customer, shows a toast and closes.
		CommonWebViewActivity register = page("RegisterPage", null, null);
		web = (WebView) register.findViewById(R.id.common_webview);
		assertTrue(lastUrl(web).startsWith(jsp + "registerImgCode.jsp?virtualID="));
		shadowOf(web).getWebViewClient().onPageStarted(web, jsp + "register.jsp?customerID=1003&nickname=x", null);
		assertEquals("1003", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());

		// the reset page and the password it hands back go over TLS; the password is stored decoded
		String secure = "https://static.radio.example/sdJingJiRadio/jsp/login/";
		// The reset URL includes CustomerID 1003, which the register step above stored, so these
		// steps must run in this order.
		CommonWebViewActivity reset = page("ResetPass", null, null);
		web = (WebView) reset.findViewById(R.id.common_webview);
		assertTrue(lastUrl(web).startsWith(secure + "resetPass.jsp?CustomerID=1003&virtualID="));
		// "%40" is the URL encoding of "@", so the preferences must hold "654@321".
		shadowOf(web).getWebViewClient().onPageStarted(web, secure + "resetPass.jsp?password=654%40321", null);
		assertEquals("654@321", app.getSharedPreferences("CustomerLoginInfo", 0).getString("password", null));
		assertTrue(reset.isFinishing());

		CommonWebViewActivity getPass = page("GetpassPage", null, null);
		web = (WebView) getPass.findViewById(R.id.common_webview);
		// A getPass URL with finish=true closes the screen.
		shadowOf(web).getWebViewClient().onPageStarted(web, jsp + "getPass.jsp?finish=true", null);
		assertTrue(getPass.isFinishing());

		CommonWebViewActivity out = page("OutJumpUrl", "url", "http://s.example/a.jsp");
		web = (WebView) out.findViewById(R.id.common_webview);
		assertEquals("http://s.example/a.jsp", lastUrl(web));
		// A javascript: URL in the url extra is not loaded; the screen finishes instead.
		assertTrue(page("OutJumpUrl", "url", "javascript:alert(1)").isFinishing());

		// While the web view can go back, both the back key and the title back button step back,
		// which gives two goBack calls, and the screen stays open.
		web.loadUrl(jsp + "userFuwu.jsp");
		shadowOf(web).setCanGoBack(true);
		assertFalse(out.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		out.findViewById(R.id.common_webview_title_back).performClick();
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		assertFalse(out.isFinishing());
		// Once the last URL is again the page the screen opened with, the title back finishes it,
		// even though canGoBack is still true.
		web.loadUrl("http://s.example/a.jsp");
		out.findViewById(R.id.common_webview_title_back).performClick();
		assertTrue(out.isFinishing());
	}
}
