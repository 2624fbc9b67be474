/*
 * Drives the bookings screen under Robolectric. Bookings go into the CustomerOrderInfo
 * preferences, and one goes into MessageService.table, before the activity is built. The test then
 * reads the list, toggles edit mode, cancels bookings through the confirmation dialog and backs
 * out. LiveTest.at sets the time of day the screen judges bookings against, so it runs before the
 * bookings are written and the activity is built.
 */
package com.ixtalor.countrypd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.countrypd.player.LiveTest;
import com.ixtalor.countrypd.utils.MessageService;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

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
	 * Resource id the view's background drawable was created from, read through its Robolectric
	 * shadow; it tells the idle icon of the edit button from its edit-mode icon.
	 */
	private static int drawn(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Today's bookings still ahead, earliest first; the edit toggle shows the delete icons; cancelling asks and empties the list. */
	@Test
	public void myBookingsListsTodaysComingProgrammesAndCancelsThem() throws Exception {
		LiveTest.at("10:50");
		Calendar cal = Calendar.getInstance();
		// Suffix in the form the screen matches for today. Calendar.MONTH counts from 0, so on 15
		// March this is "_2-15".
		String today = "_" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH);
		SharedPreferences orders = app.getSharedPreferences("CustomerOrderInfo", 0);
		// Of the five entries, one is blank and one is dated day % 28 + 1, which is never today
		// (day 28 gives 1, day 31 gives 4); the screen is expected to drop that one from the
		// preferences. Only the 12:00 and 12:30 bookings are expected in the list, not the 11:00
		// one.
		orders.edit().putString("26121612", "午间新闻_12:30" + today).putString("26121611", "致富经_12:00" + today)
				.putString("26121610", "乡村戏曲_11:00" + today).putString("26121609", "")
				.putString("26121513", "养殖课堂_13:00_" + cal.get(Calendar.MONTH) + "-" + (cal.get(Calendar.DAY_OF_MONTH) % 28 + 1)).commit();
		// Marks the 12:00 booking in MessageService.table so that its removal on cancel can be
		// checked.
		MessageService.table.put("26121611", "Start");

		MyOrderActivity myOrder = Robolectric.buildActivity(MyOrderActivity.class, new Intent(app, MyOrderActivity.class)).setup().get();
		LiveTest.idle();
		ListView list = (ListView) myOrder.findViewById(R.id.myorder_list);
		// Both the adapter count and the laid-out children are 2, so the rows are really drawn,
		// sorted earliest first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, list.getChildCount());
		assertEquals("致富经", ((TextView) list.getChildAt(0).findViewById(R.id.myorder_list_title)).getText().toString());
		assertEquals("12:30", ((TextView) list.getChildAt(1).findViewById(R.id.myorder_list_time)).getText().toString());
		assertFalse(orders.contains("26121513"));
		// The title sits flush with the row's left padding and ends before the time column begins.
		View title = list.getChildAt(1).findViewById(R.id.myorder_list_title);
		assertEquals(list.getChildAt(1).getPaddingLeft(), title.getLeft());
		assertTrue(title.getRight() < list.getChildAt(1).findViewById(R.id.myorder_list_time).getLeft());
		View edit = myOrder.findViewById(R.id.myorder_cancel);
		assertEquals(R.drawable.editor, drawn(edit));
		assertEquals("编辑", SplashAndHomeTest.wordOn(edit));
		// Edit mode swaps the button's icon and word and shows the delete control on each row.
		edit.performClick();
		LiveTest.idle();
		assertEquals(R.drawable.right_click_button, drawn(edit));
		assertEquals("完成", SplashAndHomeTest.wordOn(edit));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.close_order).getVisibility());
		assertEquals("删除", SplashAndHomeTest.wordOn(list.getChildAt(0).findViewById(R.id.close_order)));

		list.getChildAt(0).findViewById(R.id.close_order).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Dismissing with the negative button keeps the booking.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		LiveTest.idle();
		assertEquals(2, list.getAdapter().getCount());
		list.getChildAt(0).findViewById(R.id.close_order).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LiveTest.idle();
		// Confirming blanks the booking's preference to an empty string instead of removing the
		// key, and drops it from MessageService.table.
		assertEquals("", orders.getString("26121611", null));
		assertFalse(MessageService.table.containsKey("26121611"));
		assertEquals(1, list.getAdapter().getCount());

		// Leaving edit mode hides both the delete icon and its label on the remaining row.
		edit.performClick();
		assertEquals(R.drawable.editor, drawn(edit));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.close_order).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.close_order_text).getVisibility());
		// Edit mode is entered again before the last cancel; once the list is empty the
		// no-bookings view shows, and the edit button and its word are hidden.
		edit.performClick();
		list.getChildAt(0).findViewById(R.id.close_order).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LiveTest.idle();
		assertEquals(View.VISIBLE, myOrder.findViewById(R.id.myorder_no_list).getVisibility());
		assertEquals(View.GONE, edit.getVisibility());
		assertEquals(View.GONE, myOrder.findViewById(R.id.myorder_cancel_text).getVisibility());
		myOrder.findViewById(R.id.myorder_title_back).performClick();
		assertTrue(myOrder.isFinishing());
	}
}
