/*
 * One Robolectric test for each of several small utilities: the default returned for an unset
 * preference, the double-click guard timed by Robolectric's clock, relative weibo time texts,
 * removal of a stale splash image from mounted external storage, and the XML cache file writer and
 * reader.
 */
package com.ixtalor.countrypd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.ixtalor.countrypd.pojo.AudioBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmallUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void unsetPreferenceIsZero() {
		// A key that was never saved reads "0", not null.
		assertEquals("0", SharedPreferencesUtil.get(context, "f", "time"));
		SharedPreferencesUtil.save(context, "f", "time", "12");
		assertEquals("12", SharedPreferencesUtil.get(context, "f", "time"));
	}

	@Test
	public void secondClickWithinIntervalIsFast() {
		// The static lastClickTime is set to -1 so the first call is not fast, whatever earlier
		// tests left behind.
		ReflectionHelpers.setStaticField(PreventContinuousClick.class, "lastClickTime", -1L);
		// The timeline is: first call not fast, an immediate second call fast, 500 ms later still
		// fast, 1000 ms after the start not fast.
		assertFalse(PreventContinuousClick.isFastDoubleClick());
		assertTrue(PreventContinuousClick.isFastDoubleClick());
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		assertTrue(PreventContinuousClick.isFastDoubleClick());
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		assertFalse(PreventContinuousClick.isFastDoubleClick());
	}

	@Test
	public void weiboTimeCountsSecondsThenMinutes() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// A time 90 s back reads as seconds ago. The pattern allows 90 or 91 because formatting
		// drops the milliseconds, which can make the parsed time up to 999 ms older.
		assertTrue(CommonDoBack.changeWeiboTime(format.format(new Date(now - 90000))).matches("9[01]秒前"));
		// Three hours back must still be counted in minutes (180) rather than switching to hours.
		assertEquals("180分钟前", CommonDoBack.changeWeiboTime(format.format(new Date(now - 3 * 3600000))));
	}

	@Test
	public void noCurrentSplashAdDeletesTheOldImage() throws Exception {
		// Marking storage mounted makes getExternalStorageDirectory usable for the utility.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "sdxcgbLoad");
		dir.mkdirs();
		File old = new File(dir, "2014010100000057");
		assertTrue(old.createNewFile());
		// doInBackground runs directly on the test thread with null arguments, and the file must
		// be gone afterwards.
		new CheckSynchronizationImg().doInBackground(null, null);
		assertFalse(old.exists());
	}

	@Test
	public void xmlCacheStoresOnlyXml() {
		String path = new File(context.getCacheDir(), "cache").getPath();
		Dom4jResolveXML d4jXML = new Dom4jResolveXML();
		// Reading a file that does not exist gives the empty string.
		assertEquals("", d4jXML.readFileByChars(path));
		d4jXML.createXML(path, "fail");
		// The "fail" answer must not be written, so no file appears.
		assertFalse(new File(path).exists());
		d4jXML.createXML(path, "<r><obj><audioName>中文 a&amp;b</audioName></obj></r>");
		List<?> list = ParseXMLTools.TNTOBJResolveXML(AudioBean.class, d4jXML.readFileByChars(path));
		// The Chinese text round-trips through the file, and the &amp; entity is decoded to & by
		// the parser.
		assertEquals("中文 a&b", ((AudioBean) list.get(0)).getAudioName());
	}
}
