/*
 * Exercises the presenter list and presenter detail screens against StandInServer, which must be
 * running before any activity is built. Each test waits in real time with
 * SplashAndHomeTest.waitFor while background requests finish, then inspects views, started intents
 * and toasts through Robolectric shadows. rowsOf and rows turn the pull-to-refresh widget into a
 * count of data rows. presenter builds a detail page for one id and waits for it to load or
 * finish. SplashAndHomeTest.deliver feeds hand-written answers straight into a page's request
 * callbacks to reach the failure paths.
 */
package com.ixtalor.countrypd;

import static com.ixtalor.countrypd.SplashAndHomeTest.standIn;
import static com.ixtalor.countrypd.SplashAndHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.countrypd.pull.PullDownView;
import com.ixtalor.countrypd.pull.PullToRefreshListView;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.SharedPreferencesUtil;
import com.ixtalor.countrypd.weibo.BindSinaWeiboActivity;
import com.ixtalor.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PresentersTest {

	private Application app;

	@Before
	public void setUp() {
		StandInServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		// Static flag the screens consult before going to the network; forcing it true makes them
		// fetch rather than open ErrorActivity, which SplashAndHomeTest reaches by setting it
		// false.
		NetStateRecevier.netCanUse = true;
	}

	private static ListView rowsOf(StarHostsActivity list) {
		// The pull view wraps the real ListView; the adapter read from it includes the wrapper's
		// header and footer.
		return ((PullToRefreshListView) list.findViewById(R.id.Star_Presenter_listView)).getListView();
	}

	/** Rows shown, without the pull view's header and footer. */
	private static int rows(ListView lv) {
		// For example, 10 data rows with one header and one footer give an adapter count of 12 and
		// a result of 10.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private String started() {
		// getNextStartedActivity consumes the intent, so each call sees the next one; null means
		// nothing was started.
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private StarHostDetailActivity presenter(String id) throws Exception {
		final StarHostDetailActivity page = Robolectric
				.buildActivity(StarHostDetailActivity.class, new Intent().putExtra("PresenterID", id)).setup().get();
		// Either outcome ends the wait: an id the server does not know finishes the page, and a
		// known one fills the title.
		waitFor(10000, () -> page.isFinishing() || ((TextView) page.findViewById(R.id.star_presenter_detail_title)).length() > 0);
		return page;
	}

	private static int photos(StarHostDetailActivity page) {
		return ((LinearLayout) page.findViewById(R.id.star_presenter_detail_lay2_Layout)).getChildCount();
	}

	@Test
	public void presenterListLoadsMoreAndOpensThePresenterPage() throws Exception {
		final ListView lv = rowsOf(Robolectric.buildActivity(StarHostsActivity.class).setup().get());
		// The first page brings 10 rows. Clicking the last adapter item, the load-more footer,
		// asks for the next page, which adds 2.
		waitFor(10000, () -> rows(lv) == 10);
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitFor(10000, () -> rows(lv) == 12);
		// Position 0 is the header, so position 1 is the first presenter; its item click passes
		// that presenter's id as PresenterID.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("张丰收", ((TextView) row.findViewById(R.id.star_Presenter_List_Item_Presenter)).getText().toString());
		assertEquals("主持节目：三农早报、乡村大喇叭", ((TextView) row.findViewById(R.id.star_Presenter_List_Item_column)).getText().toString());
		lv.performItemClick(row, 1, 1);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(StarHostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("11", detail.getStringExtra("PresenterID"));
	}

	@Test
	public void presenterListShowsItsCacheFirstAndRefreshesOnPullDown() throws Exception {
		final ListView first = rowsOf(Robolectric.buildActivity(StarHostsActivity.class).setup().get());
		// Also waits until the first screen has stored its fetch time, so the cache is complete
		// before the second screen reads it.
		waitFor(10000, () -> rows(first) == 10 && !SharedPreferencesUtil.get(app, "sdxcgbstarhost", "time").equals("0"));
		StarHostsActivity again = Robolectric.buildActivity(StarHostsActivity.class).setup().get();
		ListView lv = rowsOf(again);
		assertEquals(10, rows(lv));
		// The second screen shows the 10 cached rows at once, with its loading header hidden.
		assertEquals(View.GONE, again.findViewById(R.id.Star_Presenter_load_header).getVisibility());
		final TextView updated = (TextView) again.findViewById(R.id.pull_to_refresh_updated_at);
		long t = SystemClock.uptimeMillis();
		// A drag from y 5 to y 600, all events sharing one down time, pulls the list down to start
		// a refresh. The refresh's end shows as the updated-at label getting text, and the row
		// count stays 10.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 600, 0));
		waitFor(10000, () -> updated.length() > 0);
		assertEquals(10, rows(lv));
	}

	@Test
	public void presenterPageShowsDetailFeedColumnsAndPhotosOnce() throws Exception {
		final StarHostDetailActivity page = presenter("11");
		final ListView feed = ((PullDownView) page.findViewById(R.id.star_presenter_detail_donttai_lv)).getListView();
		// The feed holds 4 posts besides its footer, and the footer's text stays hidden.
		waitFor(10000, () -> feed.getAdapter().getCount() - feed.getFooterViewsCount() == 4);
		View footer = feed.getAdapter().getView(feed.getAdapter().getCount() - 1, null, feed);
		assertEquals(View.GONE, footer.findViewById(R.id.pulldown_footer_text).getVisibility());
		assertEquals("张丰收", ((TextView) page.findViewById(R.id.star_presenter_detail_title)).getText().toString());
		assertEquals("2.3万", ((TextView) page.findViewById(R.id.star_presenter_detail_fensi)).getText().toString());
		TextView column1 = (TextView) page.findViewById(R.id.star_presenter_detail_column_btn1);
		assertEquals("三农早报", column1.getText().toString());
		assertEquals("乡村大喇叭", ((TextView) page.findViewById(R.id.star_presenter_detail_column_btn2)).getText().toString());
		// Two columns fill the first two buttons and the third is hidden; the first button opens
		// its column with columnID "1".
		assertEquals(View.GONE, page.findViewById(R.id.star_presenter_detail_column_btn3).getVisibility());
		column1.performClick();
		Intent column = shadowOf(app).getNextStartedActivity();
		assertEquals(ColumnIDActivity.class.getName(), column.getComponent().getClassName());
		assertEquals("1", column.getStringExtra("columnID"));
		// performItemClick with a null view at position 0 opens the first post's detail page.
		feed.performItemClick(null, 0, 0);
		Intent post = shadowOf(app).getNextStartedActivity();
		assertEquals(HostWeiboDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("3690000000000118", post.getStringExtra("weiboID"));

		ViewPager pager = (ViewPager) page.findViewById(R.id.star_presenter_detail_vPager);
		// Photos are added only when their tab is first opened: 0 before, 3 after, and still 3
		// after leaving the tab and coming back.
		assertEquals(0, photos(page));
		page.findViewById(R.id.star_presenter_detail_zhubofengcai_Btn).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, photos(page));
		page.findViewById(R.id.star_presenter_detail_zhubojieshao_Btn).performClick();
		assertTrue(((TextView) page.findViewById(R.id.star_presenter_detail_lay3_tv)).getText().toString().startsWith("农业广播老兵"));
		page.findViewById(R.id.star_presenter_detail_weidongtai_Btn).performClick();
		page.findViewById(R.id.star_presenter_detail_zhubofengcai_Btn).performClick();
		assertEquals(3, photos(page));

		// a fetch-more that fails or brings no records keeps the feed page and its posts
		page.onMore();
		// deliver builds a fresh WeiboAccountListener for each answer; the first answer is not XML
		// at all, and the second carries code 100 with a total count of 0.
		SplashAndHomeTest.deliver(page, "WeiboAccountListener", "fail");
		SplashAndHomeTest.deliver(page, "WeiboAccountListener", "<root><code>100</code><totalCount>0</totalCount></root>");
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(4, feed.getAdapter().getCount() - feed.getFooterViewsCount());
	}

	@Test
	public void presenterWithoutWeiboShowsPhotosOnceAndUnknownOneFails() throws Exception {
		StarHostDetailActivity page = presenter("13");
		ViewPager pager = (ViewPager) page.findViewById(R.id.star_presenter_detail_vPager);
		// Presenter 13 has no weibo. That section is hidden, the pager has 2 pages instead of 3,
		// the intro shows its placeholder text, and the single photo is laid out before its tab is
		// opened.
		assertEquals(View.GONE, page.findViewById(R.id.weiborl).getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("暂无资料", ((TextView) page.findViewById(R.id.star_presenter_detail_lay3_tv)).getText().toString());
		assertEquals(1, photos(page));
		// With no feed page the intro is page 1; opening the photos afterwards does not add the
		// photo again.
		page.findViewById(R.id.star_presenter_detail_zhubojieshao_Btn).performClick();
		assertEquals(1, pager.getCurrentItem());
		page.findViewById(R.id.star_presenter_detail_zhubofengcai_Btn).performClick();
		assertEquals(1, photos(page));
		// a detail answer with another code than 100 is a service error
		SplashAndHomeTest.deliver(page, "HostDetailBackListener", "<root><code>101</code><obj><presenterName>x</presenterName></obj></root>");
		assertTrue(page.isFinishing());
		assertEquals("服务错误", ShadowToast.getTextOfLatestToast());

		// An id the server does not know finishes the page and opens ErrorActivity, with the same
		// toast.
		StarHostDetailActivity unknown = presenter("999");
		assertTrue(unknown.isFinishing());
		assertEquals(ErrorActivity.class.getName(), started());
		assertEquals("服务错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followButtonLogsInBindsThenFollowsAndUnfollows() throws Exception {
		View follow = presenter("12").findViewById(R.id.star_presenter_detail_guanzhu);
		// Without a session, the follow button opens LoginActivity.
		follow.performClick();
		assertEquals(LoginActivity.class.getName(), started());

		// A session for customer 1002 is sent to BindSinaWeiboActivity with that id and an
		// authorize address.
		ApplicationHelper.getApplicationHelper().setSession_enter(true);
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("1002");
		follow.performClick();
		Intent bind = shadowOf(app).getNextStartedActivity();
		assertEquals(BindSinaWeiboActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("1002", bind.getStringExtra("customerId"));
		assertTrue(bind.getStringExtra("url").startsWith("https://api.weibo.com/oauth2/authorize?client_id="));

		// With an access token and uid on the customer, a fresh page follows and unfollows
		// directly.
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("1001");
		ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken("2.00sTandInT0ken1001");
		ApplicationHelper.getApplicationHelper().getCustomer().setUid("1900000001");
		follow = presenter("12").findViewById(R.id.star_presenter_detail_guanzhu);
		follow.performClick();
		String once = ShadowToast.getTextOfLatestToast();
		follow.performClick();
		String twice = ShadowToast.getTextOfLatestToast();
		// The page's starting follow state is not fixed, so either order of the two toasts passes
		// as long as they differ; the button's word then matches the last one.
		assertTrue(once + "/" + twice, once.equals("关注成功") && twice.equals("取消关注成功") || once.equals("取消关注成功") && twice.equals("关注成功"));
		assertEquals(twice.equals("关注成功") ? "已关注" : "关注", SplashAndHomeTest.wordOn(follow));
		// Gives the follow event time to reach StandInServer's event table before the table is
		// read.
		Thread.sleep(300);
		assertTrue(standIn("table?name=event").contains("attention"));
	}
}
