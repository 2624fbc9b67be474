/*
 * Robolectric tests of two pull-to-refresh list wrappers. Each test builds the view inside a plain
 * Activity, attaches an ArrayAdapter over the mutable rows list, and lays the view out at 480x800.
 * It then checks header and footer counts and item positions, and checks that reaching the end of
 * the list calls onMore. scrollToEnd imitates a user scroll by calling the list's own scroll
 * listener. mores counts onMore calls from either listener; it starts at zero in every test
 * because JUnit makes a new instance per test method.
 */
package com.ixtalor.countrypd.pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The plain Application replaces the manifest's application class, so that class's startup code
 * does not run for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullViewsTest {

	private Activity activity;
	private List<String> rows;
	private int mores;

	/**
	 * Both listeners only count onMore; refresh callbacks are ignored.
	 */
	private final PullToRefreshListView.OnPullDownListener refreshListener = new PullToRefreshListView.OnPullDownListener() {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onMore() {
			mores++;
		}
	};

	private final PullDownView.OnPullDownListener downListener = new PullDownView.OnPullDownListener() {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onMore() {
			mores++;
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		rows = new ArrayList<String>(Arrays.asList("a", "b", "c"));
	}

	/**
	 * The view goes into the activity and gets its adapter before the layout pass, so the list has
	 * real child views for getChildCount and getFirstVisiblePosition.
	 */
	private ListView show(View view, ListView list) {
		activity.setContentView(view);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		layout(view);
		return list;
	}

	private void layout(View view) {
		// Fixed EXACTLY specs give the same size on every run; without a measure and layout pass
		// the ListView creates no children.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	private void scrollToEnd(ListView list) {
		// AbsListView has no public getter for its scroll listener, so the private
		// mOnScrollListener field, set by the wrapper, is read through reflection.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		// The calls follow the sequence of a real scroll: start touching, report the visible
		// window against the total count including header and footer, then go idle.
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void pullToRefreshKeepsOneHeaderRowAheadOfData() {
		PullToRefreshListView view = new PullToRefreshListView(activity, null);
		ListView list = show(view, view.getListView());
		// The header takes position 0, so the first data row "a" sits at position 1.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("a", list.getItemAtPosition(1));
		// After hiding and a new layout, the header is still counted and the rows keep their
		// positions; hiding does not remove the header view.
		view.setHideHeader();
		layout(view);
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("a", list.getItemAtPosition(1));
		assertEquals("c", list.getItemAtPosition(3));
	}

	@Test
	public void pullToRefreshNotifyDidMoreRefreshesAdapter() {
		PullToRefreshListView view = new PullToRefreshListView(activity, null);
		ListView list = show(view, view.getListView());
		// before counts the header and any footer as well as the three rows.
		int before = list.getCount();
		rows.add("d");
		// Only the rows list changed; the count must grow by one after notifyDidMore, and after
		// relayout "d" sits at 4 (header plus a, b, c).
		view.notifyDidMore();
		assertEquals(before + 1, list.getCount());
		layout(view);
		assertEquals("d", list.getItemAtPosition(4));
	}

	@Test
	public void pullToRefreshAutoFetchMoreAtEnd() {
		PullToRefreshListView view = new PullToRefreshListView(activity, null);
		view.setOnPullDownListener(refreshListener);
		ListView list = show(view, view.getListView());
		view.enableAutoFetchMore(true, 1);
		view.setShowFooter();
		// With auto fetch on and the footer shown, one scroll to the end must call onMore exactly
		// once.
		scrollToEnd(list);
		assertEquals(1, mores);
	}

	@Test
	public void pullDownViewHasNoHeaderAndAFooterThatIsNotData() {
		PullDownView view = new PullDownView(activity, null);
		view.setOnPullDownListener(downListener);
		ListView list = show(view, view.getListView());
		view.enableAutoFetchMore(true, 1);
		view.enableAutoRefresh(false);
		view.enableFetchMore(true);
		// Unlike PullToRefreshListView, this view has no header, so "a" is at position 0.
		assertEquals(0, list.getHeaderViewsCount());
		assertEquals("a", list.getItemAtPosition(0));
		assertEquals(1, list.getFooterViewsCount());
		// Exactly one footer follows the data. Its position, rows.size() (here 3), must not be
		// enabled, so it is not treated as a data row.
		assertEquals(rows.size(), list.getCount() - list.getFooterViewsCount());
		assertFalse(list.getAdapter().isEnabled(rows.size()));
		scrollToEnd(list);
		assertEquals(1, mores);
	}
}
