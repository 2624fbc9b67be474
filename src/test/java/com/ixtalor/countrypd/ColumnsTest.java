/*
 * Robolectric tests that drive the column screens: the column grid (ChoiceColumnActivity), a
 * single column in paged and monthly form (ColumnIDActivity), and the hot and new programme lists
 * (RecommendActivity). Each test builds an activity, polls with SplashAndHomeTest.waitFor until
 * the asynchronous loads have filled an adapter, then checks the views and the intents that the
 * shadow application recorded. setUp runs before every test and resets the static
 * NetStateRecevier.netCanUse flag. Because that flag is static, a test that sets it to false
 * leaves it false until the next setUp. SplashAndHomeTest.standIn and deliver control server
 * responses and callbacks, and several assertions depend on calling them in the order shown.
 */
package com.ixtalor.countrypd;

import static com.ixtalor.countrypd.SplashAndHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.countrypd.pojo.AudioBean;
import com.ixtalor.countrypd.pojo.ChoiceCulumnBean;
import com.ixtalor.countrypd.pojo.ColumnMonthBean;
import com.ixtalor.countrypd.player.AudioPlayerVLCActivity;
import com.ixtalor.countrypd.pull.PullDownView;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ColumnsTest {

	private Application app;

	@Before
	public void setUp() {
		// Called before every test, so each test can assume the server is running without starting
		// it itself.
		StandInServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		// Reset here because the grid test ends with the flag set to false, and static state
		// carries over between tests in the same JVM.
		NetStateRecevier.netCanUse = true;
	}

	/**
	 * Reads the next recorded start, which also consumes it; when nothing was started the chained
	 * call throws a NullPointerException, so only use it where a start is expected.
	 */
	private String started() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void columnGridShowsColumnsAndBadgesThenTheCacheOffline() throws Exception {
		// Seeds the badge counts: key "1" holds the count for the column whose ID is 1, and
		// allcount holds the total that clicking the column must reduce.
		SharedPreferences counts = app.getSharedPreferences("update_info", 0);
		counts.edit().putInt("lanmunumber", 1).putInt("allcount", 3).putString("1", "3").commit();
		ChoiceColumnActivity grid = Robolectric.buildActivity(ChoiceColumnActivity.class,
				new Intent(app, ChoiceColumnActivity.class)).setup().get();
		final GridView gv = (GridView) grid.findViewById(R.id.gv_choice_culumn);
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				// Waits for all five columns; an adapter that is still null means the load has not
				// finished yet.
				return gv.getAdapter() != null && gv.getAdapter().getCount() == 5;
			}
		});
		View cell = gv.getAdapter().getView(0, null, gv);
		assertEquals("三农早报", ((TextView) cell.findViewById(R.id.choice_culume_item_name)).getText().toString());
		// The icon view carries its image URL as its tag, so the URL can be checked without any
		// image being loaded.
		assertEquals("http://static.example/upload/column/1.png", cell.findViewById(R.id.choice_culume_item_icon).getTag());
		TextView badge = (TextView) cell.findViewById(R.id.vedionumbertv);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		// The second column has no stored count, so its badge stays invisible rather than showing
		// zero.
		assertEquals(View.INVISIBLE, gv.getAdapter().getView(1, null, gv).findViewById(R.id.vedionumbertv).getVisibility());
		// Clicking a cell does three things, all checked below: it opens the column with its ID,
		// hides the badge, and removes that column's count from the preferences.
		cell.performClick();
		Intent column = shadowOf(app).getNextStartedActivity();
		assertEquals(ColumnIDActivity.class.getName(), column.getComponent().getClassName());
		assertEquals("1", column.getStringExtra("columnID"));
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertFalse(counts.contains("1"));
		// allcount was 3 and the clicked column held 3, so the total drops to 3 − 3 = 0.
		assertEquals(0, counts.getInt("allcount", -1));
		// a fresh cell drawn for a column without an image URL can be recycled for another column
		((ChoiceCulumnBean) gv.getAdapter().getItem(4)).setImgURL(null);
		View plain = gv.getAdapter().getView(4, null, gv);
		// Passes the cell drawn for position 4 as convertView for position 0, so the adapter must
		// rebind the name even though that view was first bound without an image.
		gv.getAdapter().getView(0, plain, gv);
		assertEquals("三农早报", ((TextView) plain.findViewById(R.id.choice_culume_item_name)).getText().toString());
		grid.findViewById(R.id.Choice_Culumn_back).performClick();
		assertTrue(grid.isFinishing());

		// Offline, the grid still shows five columns from the data kept by the first load, then
		// opens ErrorActivity and finishes itself.
		NetStateRecevier.netCanUse = false;
		grid = Robolectric.buildActivity(ChoiceColumnActivity.class).setup().get();
		assertEquals(5, ((GridView) grid.findViewById(R.id.gv_choice_culumn)).getAdapter().getCount());
		assertEquals(ErrorActivity.class.getName(), started());
		assertTrue(grid.isFinishing());
	}

	@Test
	public void pagedColumnLoadsToTheEndMarkerAndPlaysAnEpisode() throws Exception {
		// the column's Weibo button tapped before the detail has come does nothing
		SplashAndHomeTest.standIn("stall?seconds=3");
		// Built while the server is stalled, so the column detail has not arrived when the Weibo
		// button is tapped.
		final ColumnIDActivity page = Robolectric.buildActivity(ColumnIDActivity.class,
				new Intent(app, ColumnIDActivity.class).putExtra("columnID", "1")).setup().get();
		page.findViewById(R.id.Column_ID_lanmuweibo).performClick();
		// The stall is reset right after the tap, so the loads that follow complete within the
		// wait.
		SplashAndHomeTest.standIn("stall?seconds=0");
		assertNull(shadowOf(app).getNextStartedActivity());
		// count returns -1 until the list view exists, so the wait keeps polling until the first
		// page of 20 rows has been loaded.
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return page.findViewById(R.id.column_id_lay3) != null && count(page) == 20;
			}
		});
		assertEquals("三农早报", ((TextView) page.findViewById(R.id.Column_ID_Title)).getText().toString());
		assertEquals("播出时间：06:30-07:00", ((TextView) page.findViewById(R.id.Column_ID_PlayTime)).getText().toString());
		assertEquals("刘春花", ((TextView) page.findViewById(R.id.Column_ID_PresenterBtn2)).getText().toString());
		// Only two presenter buttons are filled for this column; the third is removed from the
		// layout rather than left blank.
		assertEquals(View.GONE, page.findViewById(R.id.Column_ID_PresenterBtn3).getVisibility());
		assertTrue(((TextView) page.findViewById(R.id.column_id_lay2_tv)).getText().toString().startsWith("每天清晨"));
		// a load-more whose connection breaks keeps the list, and the next one brings that page
		SplashAndHomeTest.standIn("drop?count=2");
		// onMore is called directly. After the sleep, idling the main looper runs any callbacks
		// that were posted, so the failed load has finished before the checks.
		page.onMore();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.column_id_lay3).getVisibility());
		assertEquals(20, count(page));
		// With the connection no longer broken, the same request brings the next page: 20 + 5 = 25
		// rows.
		page.onMore();
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return count(page) == 25;
			}
		});
		ListView list = ((PullDownView) page.findViewById(R.id.column_id_lay3)).getListView();
		Adapter rows = list.getAdapter();
		// Index 24 is the last episode; the footer row comes after it.
		assertEquals("三农早报 03月07日 农产品电商", ((AudioBean) rows.getItem(24)).getAudioName());

		// Tapping an episode passes the AudioBean to the player and also writes the column's
		// presenters into the "host" preferences, checked just below.
		rows.getView(1, null, list).performClick();
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals(AudioPlayerVLCActivity.class.getName(), player.getComponent().getClassName());
		AudioBean episode = (AudioBean) player.getSerializableExtra("audio");
		assertEquals("1001", episode.getAudioId());
		assertEquals("三农早报", episode.getColumnName());
		SharedPreferences host = app.getSharedPreferences("host", 0);
		assertEquals("张丰收", host.getString("zhubo2", null));
		assertEquals("12", host.getString("zhubo3ID", null));

		page.findViewById(R.id.Column_ID_PresenterBtn1).performClick();
		Intent presenter = shadowOf(app).getNextStartedActivity();
		assertEquals(StarHostDetailActivity.class.getName(), presenter.getComponent().getClassName());
		assertEquals("11", presenter.getStringExtra("PresenterID"));
		// Now that the detail has arrived, the same button that did nothing earlier opens the feed
		// with the column's Weibo ID.
		page.findViewById(R.id.Column_ID_lanmuweibo).performClick();
		Intent feed = shadowOf(app).getNextStartedActivity();
		assertEquals(WeiboDetailActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals("sdxcgb_snzb", feed.getStringExtra("WeiboID"));

		// a load-more page that comes back empty keeps the list
		SplashAndHomeTest.deliver(page, "doNotMonth", "<root><code>100</code><totalCount>0</totalCount></root>");
		// An empty page delivered straight to the doNotMonth callback leaves the list visible with
		// its 25 rows.
		assertEquals(View.VISIBLE, page.findViewById(R.id.column_id_lay3).getVisibility());
		assertEquals(25, count(page));
	}

	/**
	 * Subtracts the footer row from the adapter count, so an adapter with 21 entries gives 20. It
	 * returns -1 while the PullDownView is absent, so a wait cannot pass before the list exists.
	 */
	private static int count(ColumnIDActivity page) {
		PullDownView pull = (PullDownView) page.findViewById(R.id.column_id_lay3);
		return pull == null ? -1 : pull.getListView().getAdapter().getCount() - 1;
	}

	@Test
	public void monthColumnShowsMonthsAndLoadsOthersOnClick() throws Exception {
		// Column 3 is shown as months instead of a paged list.
		final ColumnIDActivity page = Robolectric.buildActivity(ColumnIDActivity.class,
				new Intent(app, ColumnIDActivity.class).putExtra("columnID", "3")).setup().get();
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				ExpandableListView months = (ExpandableListView) page.findViewById(R.id.column_id_lay1_eplv);
				return months != null && months.getExpandableListAdapter() != null;
			}
		});
		ExpandableListView months = (ExpandableListView) page.findViewById(R.id.column_id_lay1_eplv);
		// Three month groups come back. Only the first arrives with its two episodes; the second
		// stays empty until it is clicked.
		assertEquals(3, months.getExpandableListAdapter().getGroupCount());
		assertEquals("2014-03", ((ColumnMonthBean) months.getExpandableListAdapter().getGroup(0)).getMonth());
		assertEquals(2, months.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(0, months.getExpandableListAdapter().getChildrenCount(1));
		// Flat position 3 is group 1's header, because group 0's header and its two children take
		// positions 0–2. Clicking it loads that month's single episode.
		months.performItemClick(new View(page), 3, 1);
		assertEquals(1, months.getExpandableListAdapter().getChildrenCount(1));
		// Flat position 1 is group 0's first child. The AudioBean it sends to the player is marked
		// as a month episode and carries the column ID.
		months.performItemClick(new View(page), 1, 0);
		AudioBean episode = (AudioBean) shadowOf(app).getNextStartedActivity().getSerializableExtra("audio");
		assertEquals("3000", episode.getAudioId());
		assertEquals("1", episode.getIsMonth());
		assertEquals("3", episode.getColumnID());
	}

	@Test
	public void hotAndNewProgrammesLoadAndPage() throws Exception {
		final RecommendActivity hot = Robolectric.buildActivity(RecommendActivity.class,
				new Intent(app, RecommendActivity.class)).setup().get();
		final ListView hotList = ((PullDownView) hot.findViewById(R.id.Recommend_Hot_lv)).getListView();
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				// Ten items plus the footer row.
				return hotList.getAdapter().getCount() - 1 == 10;
			}
		});
		assertEquals("1013", ((AudioBean) hotList.getAdapter().getItem(0)).getAudioId());
		assertFalse(hot.isFinishing());
		// a load-more whose connection breaks appends nothing, and the footer asks for that page again
		final View footer = hotList.getAdapter().getView(10, null, hotList);
		SplashAndHomeTest.standIn("drop?count=2");
		footer.performClick();
		// The failed load shows this toast and appends nothing.
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return "服务器连接超时，请稍后再试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(10, hotList.getAdapter().getCount() - 1);
		// Clicks the footer again on every poll until the second page of ten has arrived, because
		// one click may land before the connection is restored.
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				footer.performClick();
				return hotList.getAdapter().getCount() - 1 == 20;
			}
		});
		// Index 10 is the first item of the second page.
		assertEquals("1000", ((AudioBean) hotList.getAdapter().getItem(10)).getAudioId());
		// Switching tabs starts the load of the separate new-programme list.
		hot.findViewById(R.id.Recommend_New_Button).performClick();
		final ListView newList = ((PullDownView) hot.findViewById(R.id.Recommend_New_lv)).getListView();
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return newList.getAdapter().getCount() - 1 == 10;
			}
		});
		View row = newList.getAdapter().getView(0, null, newList);
		assertEquals("三农早报 03月31日 春耕备耕", ((TextView) row.findViewById(R.id.recommend_item_videoName)).getText().toString());
		assertEquals("所属栏目：三农早报", ((TextView) row.findViewById(R.id.recommend_item_columnName)).getText().toString());
	}
}
