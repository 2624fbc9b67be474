/*
 * Robolectric tests of the Weibo screens, run against StandInServer: the micro feed and its
 * official-account tab, an account's feed and follow button, a single post with its comments and
 * reposts, the comment/repost editor and a column's feed. Each test builds activities with setup()
 * and polls with waitFor until background loads fill a list. Rows are read through the adapter
 * with header and footer left out. standIn(...) calls set how the server answers the steps that
 * follow and read back the tables it recorded. The session lives in the customer held by the
 * ApplicationHelper singleton, which login() edits in place.
 */
package com.ixtalor.countrypd;

import static com.ixtalor.countrypd.SplashAndHomeTest.standIn;
import static com.ixtalor.countrypd.SplashAndHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.countrypd.pojo.Customer;
import com.ixtalor.countrypd.pojo.HostWeiboAccountBean;
import com.ixtalor.countrypd.pull.PullDownView;
import com.ixtalor.countrypd.pull.PullToRefreshListView;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.weibo.BindSinaWeiboActivity;
import com.ixtalor.standin.StandInServer;
import com.weibo.net.Weibo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboScreensTest {

	private Application app;

	@Before
	public void setUp() {
		StandInServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		// A static flag, so each test sets it rather than inheriting a value from an earlier test.
		NetStateRecevier.netCanUse = true;
	}

	/** The session of customer 1001, bound to Sina uid 1900000001 (stubs/data.xml), or logged in without a binding. */
	private void login(boolean bound) {
		// Edits the helper's own customer object, so activities built afterwards read these ids.
		// The unbound case clears token and uid but still marks the session entered.
		Customer c = ApplicationHelper.getApplicationHelper().getCustomer();
		c.setCustomerID(bound ? "1001" : "1002");
		c.setAccessToken(bound ? "2.00sTandInT0ken1001" : null);
		c.setUid(bound ? "1900000001" : null);
		ApplicationHelper.getApplicationHelper().setSession_enter(true);
	}

	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A null adapter counts as 0, so waitFor can poll before the first page arrives. An
		// adapter of 12 with one header and one footer gives 10.
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Clicks the list's load-more footer, as reaching the end of the list does. */
	private static void more(ListView list) {
		ListAdapter a = list.getAdapter();
		// The last adapter position is the footer, and getView returns that footer view itself, so
		// the click runs the footer's own listener; the list must have a footer attached.
		a.getView(a.getCount() - 1, null, list).performClick();
	}

	private static boolean footerShown(ListView list) {
		ListAdapter a = list.getAdapter();
		// The tests read this text's visibility as whether another page is offered: hidden once
		// the last page is in.
		return a.getView(a.getCount() - 1, null, list).findViewById(R.id.pulldown_footer_text).getVisibility() == View.VISIBLE;
	}

	private Intent next(String cls) {
		// Pops the oldest activity intent started on the application; if none was started it is
		// null and the check throws.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(cls, next.getComponent().getClassName());
		return next;
	}

	private static void idleFor(long millis) throws InterruptedException {
		// Waits for a fixed real time with no condition, draining the main looper every 50 ms; the
		// tests use it to show that a step changes nothing.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean toast(String text) {
		// Comparing from the expected side turns a missing (null) toast into a plain false.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void microFeedPagesToTheEndRefreshesAndOpensPostsAndAccounts() throws Exception {
		// a pull-down before the first page has come closes at once
		standIn("stall?seconds=3");
		// The stall keeps the first page from arriving, so onRefresh() runs while nothing is
		// loaded; the stall is lifted right after the call.
		MicroprocessorActivity micro = Robolectric.buildActivity(MicroprocessorActivity.class).setup().get();
		View pull = micro.findViewById(R.id.micro_page_pulldown_list);
		micro.onRefresh();
		standIn("stall?seconds=0");
		assertTrue(((TextView) pull.findViewById(R.id.pull_to_refresh_updated_at)).getText().length() > 0);
		ListView feed = ((PullToRefreshListView) pull).getListView();
		// The first page holds 10 rows, and with more on the server the footer stays visible.
		waitFor(5000, () -> rows(feed) == 10);
		assertTrue(footerShown(feed));
		// a load-more whose connection breaks ends, and a later one brings the page
		standIn("drop?count=2");
		more(feed);
		// The footer is clicked on every round, so some click comes after the dropped connections
		// and brings the second page; 20 rows means pages one and two.
		waitFor(5000, () -> {
			more(feed);
			return rows(feed) == 20;
		});
		// With the footer hidden the list is complete, and a further click must add nothing over
		// 800 ms.
		assertTrue(!footerShown(feed));
		more(feed);
		idleFor(800);
		assertEquals(20, rows(feed));
		// Position 20 is the last data row, because the header holds position 0.
		assertEquals("3690000000000101", ((HostWeiboAccountBean) feed.getItemAtPosition(20)).getWeiboID());

		micro.onRefresh();
		waitFor(5000, () -> {
			// Each round advances the main looper's clock by a second, so a close posted with a
			// delay runs without waiting that long in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return toast("没有最新数据");
		});
		// a refresh that fails closes its header too, a second later, without holding the main thread
		ShadowToast.reset();
		SplashAndHomeTest.deliver(micro, "GetPreMicroListCallBackListener", "fail");
		long start = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// idleFor advances the looper clock, not the wall clock. Finishing in under 500 ms shows
		// the second's delay is a posted message, not a sleep on the main thread.
		assertTrue(System.currentTimeMillis() - start < 500);
		assertTrue(toast("没有最新数据"));

		// Position 1 is the first post, after the header at 0; the post page takes the id under
		// "weiboID".
		feed.performItemClick(null, 1, 1);
		assertEquals("3690000000000120", next(HostWeiboDetailActivity.class.getName()).getStringExtra("weiboID"));

		// Switches to the official-account tab, whose 3 accounts fit one page, so its footer stays
		// hidden.
		micro.findViewById(R.id.micro_page_content_header_text_two).performClick();
		ListView official = ((PullToRefreshListView) micro.findViewById(R.id.weibo_page_pulldown_list)).getListView();
		waitFor(5000, () -> rows(official) == 3);
		assertTrue(!footerShown(official));
		View first = official.getAdapter().getView(1, null, official);
		assertEquals("山东乡村广播", ((TextView) first.findViewById(R.id.official_name_text)).getText().toString());
		official.performItemClick(null, 1, 1);
		// The account page takes its id under "WeiboID", with a capital W, unlike the post page's
		// "weiboID".
		Intent account = next(WeiboDetailActivity.class.getName());
		assertEquals("2800000001", account.getStringExtra("WeiboID"));

		// A second visit within five minutes shows the cached first page at once, without the loading header.
		MicroprocessorActivity again = Robolectric.buildActivity(MicroprocessorActivity.class).setup().get();
		// Built right after the first visit, so the cached page applies: 10 rows at once with no
		// waitFor, and the loading header GONE.
		ListView cached = ((PullToRefreshListView) again.findViewById(R.id.micro_page_pulldown_list)).getListView();
		assertEquals(10, rows(cached));
		assertEquals(View.GONE, again.findViewById(R.id.microprocessor_tag_one_load_header).getVisibility());
	}

	@Test
	public void accountFeedLoadsMoreUntilItsEndAndSendsTheFollowButtonToLoginOrBinding() throws Exception {
		Intent start = new Intent(app, WeiboDetailActivity.class).putExtra("WeiboID", "sdxcgb_snzb");
		WeiboDetailActivity feed = Robolectric.buildActivity(WeiboDetailActivity.class, start).setup().get();
		ListView list = ((PullToRefreshListView) feed.findViewById(R.id.weibo_detail_list)).getListView();
		// This account has 4 posts, less than one page: the footer is hidden, and a forced
		// load-more leaves 4 rows.
		waitFor(5000, () -> rows(list) == 4);
		assertEquals("三农早报", ((TextView) feed.findViewById(R.id.weibo_detail_page_detail_name)).getText().toString());
		assertTrue(!footerShown(list));
		more(list);
		idleFor(800);
		assertEquals(4, rows(list));

		// An account of 12 posts: its second page is the last, and the footer goes with it.
		Intent paged = new Intent(app, WeiboDetailActivity.class).putExtra("WeiboID", "sgnongye");
		ListView twelve = ((PullToRefreshListView) Robolectric.buildActivity(WeiboDetailActivity.class, paged).setup().get()
				.findViewById(R.id.weibo_detail_list)).getListView();
		waitFor(5000, () -> rows(twelve) == 10);
		assertTrue(footerShown(twelve));
		// a load-more whose connection breaks ends, and a later one brings the page
		standIn("drop?count=2");
		more(twelve);
		// 12 posts make a full page of 10 and a last page of 2; clicking on every round outlasts
		// the dropped connections until both pages are in.
		waitFor(5000, () -> {
			more(twelve);
			return rows(twelve) == 12;
		});
		assertTrue(!footerShown(twelve));

		// Clicks the first post of the 4-post feed built at the start, not of the paged one.
		list.performItemClick(null, 1, 1);
		assertEquals("3690000000000114", next(HostWeiboDetailActivity.class.getName()).getStringExtra("weiboID"));

		View follow = feed.findViewById(R.id.weibo_detail_page_detail_attention);
		// Before login() runs in this test, the follow button must open LoginActivity.
		follow.performClick();
		next(LoginActivity.class.getName());

		login(false);
		follow.performClick();
		// Logged in without a Sina binding, following starts BindSinaWeiboActivity for a result
		// with request code 1. It passes the customer id set by login(false) and an OAuth2
		// authorize URL that starts with a client_id query.
		ShadowActivity.IntentForResult bind = shadowOf(feed).getNextStartedActivityForResult();
		assertEquals(BindSinaWeiboActivity.class.getName(), bind.intent.getComponent().getClassName());
		assertEquals(1, bind.requestCode);
		assertEquals("1002", bind.intent.getStringExtra("customerId"));
		assertEquals("liveVideo", bind.intent.getStringExtra("fxType"));
		assertTrue(bind.intent.getStringExtra("url").startsWith(Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?client_id="));

		// An account without posts: the list, the caption and the follow button give way to the "none" text.
		Intent empty = new Intent(app, WeiboDetailActivity.class).putExtra("WeiboID", "nobody");
		WeiboDetailActivity none = Robolectric.buildActivity(WeiboDetailActivity.class, empty).setup().get();
		// An account with no posts shows weibo_detail_list_none once its load returns, and both
		// follow controls go GONE.
		waitFor(5000, () -> none.findViewById(R.id.weibo_detail_list_none).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.weibo_detail_page_detail_attention).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.weibo_detail_page_detail_attention_text).getVisibility());
	}

	@Test
	public void boundUserFollowsAndUnfollowsAnAccount() throws Exception {
		// A bound session, so the follow button works on the server directly instead of leading to
		// login or binding.
		login(true);
		Intent start = new Intent(app, WeiboDetailActivity.class).putExtra("WeiboID", "sdxcgb_snzb");
		WeiboDetailActivity feed = Robolectric.buildActivity(WeiboDetailActivity.class, start).setup().get();
		View follow = feed.findViewById(R.id.weibo_detail_page_detail_attention);
		ListView list = ((PullToRefreshListView) feed.findViewById(R.id.weibo_detail_list)).getListView();
		waitFor(5000, () -> rows(list) == 4);
		// The background is checked by the drawable resource it was created from: weibo_attention
		// before following, weibo_attentioned after.
		assertEquals(R.drawable.weibo_attention, shadowOf(follow.getBackground()).getCreatedFromResId());
		assertEquals("关注", SplashAndHomeTest.wordOn(follow));
		follow.performClick();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.weibo_attentioned, shadowOf(follow.getBackground()).getCreatedFromResId());
		assertEquals("已关注", SplashAndHomeTest.wordOn(follow));
		// Once the first click returns, the server's follow table must name the followed account's
		// id.
		assertTrue(standIn("table?name=follow").contains("2800000002"));
		follow.performClick();
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.weibo_attention, shadowOf(follow.getBackground()).getCreatedFromResId());
		// The short real-time pause gives the event report time to reach the server; it must carry
		// the uid set by login(true).
		Thread.sleep(300);
		assertTrue(standIn("table?name=event").contains("<UID>1900000001</UID>"));
	}

	@Test
	public void postPageShowsThePostWithSwitchableCommentsAndReposts() throws Exception {
		login(true);
		Intent start = new Intent(app, HostWeiboDetailActivity.class).putExtra("weiboID", "3690000000000108");
		HostWeiboDetailActivity post = Robolectric.buildActivity(HostWeiboDetailActivity.class, start).setup().get();
		ListView list = (ListView) post.findViewById(R.id.host_weibodetail_pinglun_lv);
		// The post itself is the list's header at position 0. Its views fill once the post loads,
		// so the test waits on the author name.
		View header = list.getAdapter().getView(0, null, list);
		TextView name = (TextView) header.findViewById(R.id.host_weibo_detail_lay1_host_name);
		waitFor(5000, () -> "山东乡村广播".equals(name.getText().toString()));
		assertEquals("清明前后，种瓜点豆。您家今年种什么？欢迎留言。",
				((TextView) header.findViewById(R.id.host_weibo_detail_lay1_weibo_content)).getText().toString());
		// Comments show first: 3 rows, the same count as the comment tab label.
		assertEquals(3, rows(list));
		assertEquals("评论 3", ((TextView) header.findViewById(R.id.host_weibo_detail_lay2_weibo_pinglun)).getText().toString());
		View comment = list.getAdapter().getView(1, null, list);
		assertEquals("主播张丰收", ((TextView) comment.findViewById(R.id.host_weibo_detail_plitem_name)).getText().toString());

		// The repost tab swaps the same list to its single repost row.
		header.findViewById(R.id.host_weibo_detail_lay2_weibo_zhuanfa).performClick();
		assertEquals(1, rows(list));
		View repost = list.getAdapter().getView(1, null, list);
		assertEquals("大庆种粮", ((TextView) repost.findViewById(R.id.host_weibo_detail_zfitem_name)).getText().toString());

		header.findViewById(R.id.host_weibo_detail_lay1_host_pinglun).performClick();
		// The comment button opens the editor with the post id and the comment tab chosen.
		Intent write = next(CommendRepostsActivity.class.getName());
		assertEquals("3690000000000108", write.getStringExtra("ID"));
		assertEquals("评论", write.getStringExtra("selected"));

		// Without a Sina binding the lists stay empty and the buttons go through binding, or login first.
		login(false);
		// Reuses the bound case's intent. Without a token and uid, the no-data text appears and no
		// rows load.
		HostWeiboDetailActivity unbound = Robolectric.buildActivity(HostWeiboDetailActivity.class, start).setup().get();
		ListView empty = (ListView) unbound.findViewById(R.id.host_weibodetail_pinglun_lv);
		View emptyHeader = empty.getAdapter().getView(0, null, empty);
		TextView noData = (TextView) emptyHeader.findViewById(R.id.host_weibodetail_NoData);
		waitFor(5000, () -> noData.getVisibility() == View.VISIBLE);
		assertEquals(0, rows(empty));
		// With a session but no binding, reposting asks for binding first; once the session is
		// cleared, the same button goes to login instead.
		emptyHeader.findViewById(R.id.host_weibo_detail_lay1_host_zhuanfa).performClick();
		assertEquals(BindSinaWeiboActivity.class.getName(),
				shadowOf(unbound).getNextStartedActivityForResult().intent.getComponent().getClassName());
		ApplicationHelper.getApplicationHelper().setSession_enter(false);
		emptyHeader.findViewById(R.id.host_weibo_detail_lay1_host_zhuanfa).performClick();
		next(LoginActivity.class.getName());

		Intent unknown = new Intent(app, HostWeiboDetailActivity.class).putExtra("weiboID", "1");
		// An id the server doesn't know closes the page, and a toast explains why.
		HostWeiboDetailActivity gone = Robolectric.buildActivity(HostWeiboDetailActivity.class, unknown).setup().get();
		waitFor(5000, gone::isFinishing);
		assertEquals("该微博不存在或已删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentAndRepostArePostedToSinaAndReported() throws Exception {
		login(true);
		Intent start = new Intent(app, CommendRepostsActivity.class).putExtra("ID", "3690000000000110").putExtra("selected", "评论");
		CommendRepostsActivity page = Robolectric.buildActivity(CommendRepostsActivity.class, start).setup().get();
		EditText edit = (EditText) page.findViewById(R.id.commendRepost_edit);
		TextView counter = (TextView) page.findViewById(R.id.commendRepost_zishu);
		View sure = page.findViewById(R.id.commendRepost_sure);
		// An empty text is refused with a toast.
		sure.performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// The field cuts 300 letters to 280, and the counter shows 0.
		edit.getText().insert(0, new String(new char[300]).replace('\0', 'a'));
		assertEquals(280, edit.getText().length());
		assertEquals("0", counter.getText().toString());
		edit.setText("ab春耕顺利");
		// Both counts fit a budget of 140 where a Latin letter weighs half and a CJK character
		// one. 280 letters use it all, and "ab" plus four CJK characters leave 140 - 1 - 4 = 135.
		assertEquals("135", counter.getText().toString());
		sure.performClick();
		waitFor(5000, page::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		Intent repost = new Intent(app, CommendRepostsActivity.class).putExtra("ID", "3690000000000110").putExtra("selected", "转发");
		CommendRepostsActivity forward = Robolectric.buildActivity(CommendRepostsActivity.class, repost).setup().get();
		// After the select control is clicked, the repost text must land in the repost table and
		// never in the comment table, as checked below.
		forward.findViewById(R.id.commendRepost_select).performClick();
		((EditText) forward.findViewById(R.id.commendRepost_edit)).setText("转给乡亲们看看");
		forward.findViewById(R.id.commendRepost_sure).performClick();
		waitFor(5000, forward::isFinishing);
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		assertTrue(standIn("table?name=comment").contains("ab春耕顺利"));
		String reposts = standIn("table?name=repost");
		assertTrue(reposts.contains("转给乡亲们看看"));
		assertTrue(!standIn("table?name=comment").contains("转给乡亲们看看"));
		// The pause lets both reports reach the event table, one with method commit and one with
		// method transmit.
		Thread.sleep(300);
		String events = standIn("table?name=event");
		assertTrue(events.contains("<method>commit</method>") && events.contains("<method>transmit</method>"));
	}

	@Test
	public void columnWeiboFeedShowsTheAccountAndOpensPosts() throws Exception {
		Intent start = new Intent(app, ColumnWeiboActivity.class).putExtra("WeiboAccount", "sdxcgb_xcdlb");
		ColumnWeiboActivity column = Robolectric.buildActivity(ColumnWeiboActivity.class, start).setup().get();
		// This list's posts are clicked at position 0, unlike position 1 on the pull-to-refresh
		// lists.
		ListView list = ((PullDownView) column.findViewById(R.id.Column_Weibo_lv)).getListView();
		waitFor(5000, () -> rows(list) == 2);
		assertEquals("乡村大喇叭", ((TextView) column.findViewById(R.id.Column_Weibo_column)).getText().toString());
		assertTrue(((TextView) column.findViewById(R.id.Column_Weibo_fensi)).getText().toString().startsWith("粉丝数目："));
		list.performItemClick(null, 0, 0);
		assertEquals("3690000000000120", next(HostWeiboDetailActivity.class.getName()).getStringExtra("weiboID"));

		// An account without posts shows its name and no posts.
		Intent none = new Intent(app, ColumnWeiboActivity.class).putExtra("WeiboAccount", "zhoujiaoshou");
		// The empty account is judged by its name label. Its row count is checked further down,
		// after the paged feed has given it time to load.
		ColumnWeiboActivity empty = Robolectric.buildActivity(ColumnWeiboActivity.class, none).setup().get();
		TextView name = (TextView) empty.findViewById(R.id.Column_Weibo_column);
		waitFor(5000, () -> "周教授谈农技".equals(name.getText().toString()));
		// a load-more whose connection breaks ends, and a later one brings the page
		Intent twelve = new Intent(app, ColumnWeiboActivity.class).putExtra("WeiboAccount", "sgnongye");
		ListView paged = ((PullDownView) Robolectric.buildActivity(ColumnWeiboActivity.class, twelve).setup().get()
				.findViewById(R.id.Column_Weibo_lv)).getListView();
		waitFor(5000, () -> rows(paged) == 10);
		standIn("drop?count=2");
		more(paged);
		// As on the other feeds, clicking on every round outlasts the two dropped connections: 10
		// + 2 = 12.
		waitFor(5000, () -> {
			more(paged);
			return rows(paged) == 12;
		});
		assertEquals(0, rows(((PullDownView) empty.findViewById(R.id.Column_Weibo_lv)).getListView()));
		// a page that comes back with no records opens the error page and adds nothing
		SplashAndHomeTest.deliver(column, "WeiboListener", "<root><code>100</code><totalCount>0</totalCount></root>");
		// An empty page (code 100, totalCount 0) handed to WeiboListener opens ErrorActivity,
		// shows a toast and leaves the existing 2 rows.
		next(ErrorActivity.class.getName());
		assertTrue(toast("无数据更新"));
		assertEquals(2, rows(list));
	}
}
