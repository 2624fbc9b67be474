/*
 * Checks that MyPagerAdapter.destroyItem removes from the pager the view object it is handed, not
 * the view its list now holds at that position.
 */
package com.ixtalor.countrypd.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPagerAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void destroyRemovesTheHandedViewEvenAfterTheListChanged() {
		View a = new View(context);
		View b = new View(context);
		List<View> views = new ArrayList<View>(Arrays.asList(a, b));
		MyPagerAdapter adapter = new MyPagerAdapter(views);
		FrameLayout pager = new FrameLayout(context);
		adapter.instantiateItem(pager, 0);
		adapter.instantiateItem(pager, 1);

		// Removing a shifts b to index 0 of the shared list, so destroying by list index would
		// take b; instead a must be gone and b must stay.
		views.remove(0);
		adapter.destroyItem(pager, 0, a);
		assertNull(a.getParent());
		assertSame(pager, b.getParent());
		assertEquals(1, pager.getChildCount());
	}
}
