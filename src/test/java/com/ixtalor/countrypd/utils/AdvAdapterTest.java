/*
 * Checks AdvAdapter as an endless pager adapter over a fixed list of views. Two or more views
 * report Integer.MAX_VALUE pages, while a single view reports one. A position maps to the view at
 * position modulo the list size, so 200 gives a, 201 gives b, and 202 gives a.
 */
package com.ixtalor.countrypd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void endlessPagesCycleThroughViews() {
		View a = new View(context);
		View b = new View(context);
		AdvAdapter adapter = new AdvAdapter(Arrays.asList(a, b));
		assertEquals(Integer.MAX_VALUE, adapter.getCount());
		assertEquals(1, new AdvAdapter(Arrays.asList(a)).getCount());

		FrameLayout pager = new FrameLayout(context);
		assertSame(a, adapter.instantiateItem(pager, 200));
		assertSame(b, adapter.instantiateItem(pager, 201));
		assertSame(a, adapter.instantiateItem(pager, 202));
		// Three instantiations leave only two children because page 202 gives back the a that page
		// 200 had already added.
		assertEquals(2, pager.getChildCount());

		// The assertions require that destroying page 200 leaves a attached, while destroying page
		// 202 detaches it.
		adapter.destroyItem(pager, 200, a);
		assertSame(pager, a.getParent());
		adapter.destroyItem(pager, 202, a);
		assertNull(a.getParent());
	}
}
