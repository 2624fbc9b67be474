/*
 * Robolectric tests of the audio player: AudioPlayerVLCActivity, LiveAudioPlayService,
 * AudioListActivity and the floating return button. The player only sends service intents.
 * runCommand() delivers each one to a single ServiceController, so a test steps player and service
 * in turn and reads the Bundle the player attached. ShadowMediaPlayer plays the episode URLs
 * registered in setUp(), and completion and errors are fired through its shadow. tearDown() resets
 * static player and service fields so each test starts idle.
 */
package com.ixtalor.countrypd.player;

import static com.ixtalor.countrypd.SplashAndHomeTest.standIn;
import static com.ixtalor.countrypd.SplashAndHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtalor.countrypd.ChoiceColumnActivity;
import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.SplashAndHomeTest;
import com.ixtalor.countrypd.StarHostDetailActivity;
import com.ixtalor.countrypd.pojo.AudioBean;
import com.ixtalor.countrypd.pull.PullToRefreshListView;
import com.ixtalor.countrypd.service.LiveAudioPlayService;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.PreventContinuousClick;
import com.ixtalor.standin.StandInServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

	private Application app;
	/**
	 * Created from the first command in a test, reused for later ones and destroyed in tearDown().
	 */
	private ServiceController<LiveAudioPlayService> service;
	private AudioPlayerVLCActivity player;

	@Before
	public void setUp() {
		StandInServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		NetStateRecevier.netCanUse = true;
		// Each URL the tests play is registered as 600000 ms long with no preparation delay; this
		// is where the 10:00 length below comes from.
		for (String day : new String[] { "31", "30", "26", "07" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(day)), new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://static.radio.example/audio/3/20140306.mp3"),
				new ShadowMediaPlayer.MediaInfo(600000, 0));
		// The player reads these presenter slots: one named slot with id 11, and the third left
		// blank.
		app.getSharedPreferences("host", 0).edit().putString("zhubo2", "张丰收").putString("zhubo2ID", "11")
				.putString("zhubo3", "").putString("zhubo3ID", "").commit();
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
		// These fields are static and outlive a test, so they go back to not playing, still
		// preparing, no broadcasts and no player instance.
		LiveAudioPlayService.isPlaying = false;
		LiveAudioPlayService.isPreparing = true;
		LiveAudioPlayService.canSendBroadcast = false;
		AudioPlayerVLCActivity.audioInstance = null;
	}

	private static String url(String day) {
		return "http://static.radio.example/audio/1/201403" + day + ".mp3";
	}

	/** An episode of column 1 as ColumnIDActivity hands it to the player. */
	private static AudioBean episode(String id, String day, String isMonth) {
		AudioBean bean = new AudioBean();
		bean.setAudioId(id);
		bean.setAudioName("三农早报 03月" + day + "日");
		bean.setAudioUrl(url(day));
		bean.setPlayTime("2014-03-" + day + " 06:30");
		bean.setColumnID("1");
		bean.setColumnName("三农早报");
		// The tests pass "0" for the paged programme list and "1" for the month list.
		bean.setIsMonth(isMonth);
		return bean;
	}

	private AudioPlayerVLCActivity open(Intent intent) {
		player = Robolectric.buildActivity(AudioPlayerVLCActivity.class, intent).setup().get();
		return player;
	}

	/** Runs the service with the command the player has just sent. */
	private Bundle runCommand() {
		// Takes the oldest service intent the player started. Only the first command creates the
		// service; every command, the first included, then goes through startCommand with flags 0
		// and start id 1, and idle() runs what the service posted.
		Intent command = shadowOf(app).getNextStartedService();
		if (service == null)
			service = Robolectric.buildService(LiveAudioPlayService.class, command).create();
		service.withIntent(command).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The Bundle under "AudioView" names what the player asked for, read as playStyle, play or
		// seekTo.
		return command.getBundleExtra("AudioView");
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/** The play/pause control's word, with its background checked to match. */
	private String control() {
		String word = text(R.id.audio_player_controlplay);
		// The word and the drawable must agree: the pause word with the pause image, any other
		// word with the play image.
		assertEquals("暂停".equals(word) ? R.drawable.audio_player_pause : R.drawable.audio_player_play,
				shadowOf(player.findViewById(R.id.audio_player_controlplay).getBackground()).getCreatedFromResId());
		return word;
	}

	@Test
	public void playerPlaysPausesSeeksAndGoesOnToTheNextEpisode() throws Exception {
		open(new Intent(app, AudioPlayerVLCActivity.class).putExtra("audio", episode("1000", "31", "0")));
		// Until the service runs the command, the loading text shows.
		assertEquals("节目加载中…", text(R.id.audio_loading_text));
		Bundle start = runCommand();
		assertEquals("audio", start.getString("playStyle"));
		assertEquals("playing", start.getString("play"));
		assertEquals(View.GONE, player.findViewById(R.id.audio_loading_layout).getVisibility());
		assertEquals("暂停", control());
		// One simulated second lets the player read the duration: 600000 ms shows as 10:00 and
		// becomes the seek bar's max.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("10:00", text(R.id.audio_length));
		assertEquals(600000, ((SeekBar) player.findViewById(R.id.audio_player_seekbar)).getMax());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification now = shadowOf(nm).getAllNotifications().get(0);
		// The notification's intent carries fromNotification "true", the same extra the floating
		// button sends back in the next test.
		assertEquals("true", shadowOf(now.contentIntent).getSavedIntent().getStringExtra("fromNotification"));

		player.findViewById(R.id.audio_player_controlplay).performClick();
		assertEquals("pause", runCommand().getString("play"));
		assertEquals("已暂停", text(R.id.audio_loading_text));
		assertEquals("播放", control());
		SeekBar seek = (SeekBar) player.findViewById(R.id.audio_player_seekbar);
		seek.setProgress(60000);
		// The listener is called directly, as a finished drag would call it; the 60000 ms progress
		// is sent as seekTo.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		Bundle seekTo = runCommand();
		assertEquals(60000, seekTo.getInt("seekTo"));
		player.findViewById(R.id.audio_player_controlplay).performClick();
		runCommand();
		assertEquals("暂停", control());

		// The service fills its episode list in the background; with 10 entries it can pick a next
		// episode on completion.
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return service.get().getChildList().size() == 10;
			}
		});
		final int before = visits("1001");
		// Ending playback must move the player's title, the media player's data source and the
		// notification ticker to the next episode.
		shadowOf(LiveAudioPlayService.mediaPlayer).invokeCompletionListener();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(R.id.audio_player_nowplay).startsWith("三农早报 03月30日"));
		assertEquals(DataSource.toDataSource(url("30")), shadowOf(LiveAudioPlayService.mediaPlayer).getDataSource());
		assertTrue(shadowOf(nm).getAllNotifications().get(0).tickerText.toString().contains("03月30日"));
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return "1001".equals(service.get().getChildList().get(0).getAudioId());
			}
		});
		// A failed table read counts as not done yet; polling goes on until visit and end-visit
		// events are in and the episode's visits have grown.
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				try {
					String events = standIn("table?name=event");
					return events.contains("visitVideo") && events.contains("endVisitVideo") && visits("1001") > before;
				} catch (Exception e) {
					return false;
				}
			}
		});
		// the next episode is counted as one visit
		Thread.sleep(300);
		// After a further pause the count must have grown by exactly one, so the switch reports no
		// duplicate visit.
		assertEquals(before + 1, visits("1001"));

		// A media error (what 1, extra 0) shows the retry text and the play word; pressing play
		// then sends errorLoad.
		shadowOf(LiveAudioPlayService.mediaPlayer).invokeErrorListener(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("节目加载失败，点击播放重试", text(R.id.audio_loading_text));
		assertEquals("播放", control());
		player.findViewById(R.id.audio_player_controlplay).performClick();
		assertEquals("errorLoad", runCommand().getString("play"));
	}

	@Test
	public void playerButtonsOpenPresenterAndListAndTheFloatingButtonReturns() throws Exception {
		// Sets the click guard's static time to a known value before the presenter click below.
		ReflectionHelpers.setStaticField(PreventContinuousClick.class, "lastClickTime", -1L);
		open(new Intent(app, AudioPlayerVLCActivity.class).putExtra("audio", episode("1005", "26", "0")));
		assertEquals("返回", SplashAndHomeTest.wordOn(player.findViewById(R.id.audio_player_back)));
		assertEquals("节目单", SplashAndHomeTest.wordOn(player.findViewById(R.id.audio_player_list)));
		runCommand();
		// The first presenter slot is GONE, and the button opens the presenter page with id 11
		// from setUp().
		assertEquals(View.GONE, player.findViewById(R.id.audio_player_zhubo1).getVisibility());
		player.findViewById(R.id.audio_player_zhubo).performClick();
		Intent host = shadowOf(app).getNextStartedActivity();
		assertEquals(StarHostDetailActivity.class.getName(), host.getComponent().getClassName());
		assertEquals("11", host.getStringExtra("PresenterID"));

		ChoiceColumnActivity grid = Robolectric.buildActivity(ChoiceColumnActivity.class).setup().get();
		View floating = grid.findViewById(R.id.main_home_button_player);
		// While the service plays, the column grid shows the floating button, and it returns to
		// the player with fromNotification "true".
		assertEquals(View.VISIBLE, floating.getVisibility());
		assertEquals("正在播放", SplashAndHomeTest.wordOn(floating));
		floating.performClick();
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals("true", back.getStringExtra("fromNotification"));
		open(back);
		// A player reopened this way sends no new command and shows the running episode with the
		// pause word.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("三农早报 03月26日", text(R.id.audio_player_nowplay));
		assertEquals("暂停", control());

		player.findViewById(R.id.audio_player_list).performClick();
		Intent listIntent = shadowOf(app).getNextStartedActivity();
		assertEquals("audio", listIntent.getStringExtra("type"));
		// The list is asked for the paged audio list around the playing episode's id.
		assertEquals("1005", listIntent.getStringExtra("programId"));
		final AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class, listIntent).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.audio_list_listview);
		final ListView rows = pull.getListView();
		// Raw adapter counts include the header and footer, so 12 is ten episodes; the playing
		// one, at position 1, gets the now-playing colour.
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 12;
			}
		});
		View current = rows.getAdapter().getView(1, null, rows);
		assertEquals(app.getResources().getColor(R.color.video_player_nowplay_bg),
				((ColorDrawable) current.getBackground()).getColor());
		// The pull listener is read from the view's private field so refreshes can be fired
		// without a gesture.
		PullToRefreshListView.OnPullDownListener pullListener = ReflectionHelpers.getField(pull, "mListener");
		// a pull-down whose connection breaks closes with nothing new, and the next one asks for the same page
		standIn("drop?count=2");
		pullListener.onRefresh();
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return "没有最新数据".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The retry brings 5 newer episodes (17 = 12 + 5), and the newest, 1000, lands at position
		// 1.
		pullListener.onRefresh();
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return rows.getAdapter().getCount() == 17;
			}
		});
		assertEquals("1000", ((AudioBean) rows.getAdapter().getItem(1)).getAudioId());
		// a load-more whose connection breaks ends, and a later one brings the same page
		final View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		// The footer view is taken once and clicked on every round, so a click comes after the
		// dropped connections; 27 = 17 + 10.
		standIn("drop?count=2");
		footer.performClick();
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				footer.performClick();
				return rows.getAdapter().getCount() == 27;
			}
		});
		// Position 25 is the last episode row before the footer. Its click opens exactly one
		// player, with audiolistresult "1", and closes the list.
		rows.getAdapter().getView(25, null, rows).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("audiolistresult"));
		assertEquals("1024", ((AudioBean) next.getSerializableExtra("audio")).getAudioId());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(list.isFinishing());
		open(next);
		// A player opened from the list sends listLoad.
		assertEquals("listLoad", runCommand().getString("play"));
	}

	@Test
	public void monthProgrammeListLoadsTheCurrentMonthAndOthersOnClick() throws Exception {
		AudioBean current = episode("3001", "06", "1");
		current.setColumnID("3");
		current.setAudioUrl("http://static.radio.example/audio/3/20140306.mp3");
		// Column 3 with isMonth "1" gives the month list.
		open(new Intent(app, AudioPlayerVLCActivity.class).putExtra("audio", current));
		player.findViewById(R.id.audio_player_list).performClick();
		AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		final ExpandableListView months = (ExpandableListView) list.findViewById(R.id.audio_list_expandablelist);
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return months.getExpandableListAdapter() != null;
			}
		});
		assertEquals(3, months.getExpandableListAdapter().getGroupCount());
		// Three month groups, the current one expanded with 2 programmes.
		assertEquals(2, months.getExpandableListAdapter().getChildrenCount(0));
		// another month's programmes load without holding the main thread
		standIn("stall?seconds=2");
		long start = System.currentTimeMillis();
		// Flat position 3 is the second group's header, after group 0 and its two children. With
		// the server stalled 2 s, the click must return within 1.5 s, so the load runs off the
		// main thread.
		months.performItemClick(new View(list), 3, 1);
		assertTrue(System.currentTimeMillis() - start < 1500);
		standIn("stall?seconds=0");
		waitFor(5000, new SplashAndHomeTest.Check() {
			public boolean done() {
				return months.getExpandableListAdapter().getChildrenCount(1) == 1;
			}
		});
		// a programme opens one player, also when no player is left to close
		AudioPlayerVLCActivity.audioInstance = null;
		// Flat position 1 is group 0's first child. Even with no player instance to close, it
		// starts exactly one player and keeps the month flag.
		months.performItemClick(new View(list), 1, 0);
		AudioBean chosen = (AudioBean) shadowOf(app).getNextStartedActivity().getSerializableExtra("audio");
		assertEquals("3000", chosen.getAudioId());
		assertEquals("1", chosen.getIsMonth());
		assertNull(shadowOf(app).getNextStartedActivity());

		// an empty month list takes the loading dialog away and shows the empty view
		AudioListActivity empty = Robolectric.buildActivity(AudioListActivity.class, list.getIntent()).setup().get();
		// An empty month result closes the loading dialog and shows the no-content image.
		SplashAndHomeTest.deliver(empty, "MonthListCallBackListener", "<root><code>100</code><totalCount>0</totalCount></root>");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.audio_nocontent_img).getVisibility());
	}

	/** The paged list's first page failing or empty, and a list opened without an on-demand bean. */
	@Test
	public void programmeListWithoutAFirstPageOrABeanShowsNoList() throws Exception {
		Intent intent = new Intent(app, AudioListActivity.class).putExtra("name", "三农早报").putExtra("programId", "1000")
				.putExtra("type", "audio").putExtra("month", "2014-03-31").putExtra("com.ixtalor.AudioBean", episode("1000", "31", "0"));
		// The stall keeps the real first page away while hand-made answers are delivered: an empty
		// page, which must close the dialog, then a lone record.
		standIn("stall?seconds=3");
		AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class, intent).setup().get();
		SplashAndHomeTest.deliver(list, "NotMonthListCallBackListener", "<root><code>100</code><totalCount>0</totalCount></root>");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		SplashAndHomeTest.deliver(list, "NotMonthListCallBackListener", "<root><code>ok</code><obj><audioId>1</audioId></obj></root>");
		shadowOf(Looper.getMainLooper()).idle();
		standIn("stall?seconds=0");

		// putExtra changes the same intent in place; with type liveAudio the no-content image
		// shows at once.
		AudioListActivity live = Robolectric.buildActivity(AudioListActivity.class, intent.putExtra("type", "liveAudio")).setup().get();
		assertEquals(View.VISIBLE, live.findViewById(R.id.audio_nocontent_img).getVisibility());
	}

	/** Visits the stand-in recorded for an episode. */
	private static int visits(String audioId) throws Exception {
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
		// occurrence, even one at the very end: "x<visitValue>1001</visitValue>" splits into "x"
		// and "", which counts 1.
		return standIn("table?name=event").split("<visitValue>" + audioId + "</visitValue>", -1).length - 1;
	}
}
