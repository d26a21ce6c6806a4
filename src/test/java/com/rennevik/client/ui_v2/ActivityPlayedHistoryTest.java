/*
 * Tests the played-history screen. The first test adds a TV video and a live channel through the
 * history manager, checks both rows with their type names and the 今天 label, checks that a tap
 * opens the detail page or the live player, and checks that the right title button with a
 * confirmed dialog empties both the list and the store. The second fixes the default zone to
 * Shanghai, inserts five rows straight into my_play_history, and checks each row's day label.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.data.PlayedVideoInfor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityPlayedHistoryTest {

	/**
	 * The default zone is captured when the test instance is made and restored after each test,
	 * since dayLabelsFollowTheLocalCalendar changes the default for the whole JVM.
	 */
	private final TimeZone mZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(mZone);
	}

	private static ClientApp2 app() {
		return (ClientApp2) RuntimeEnvironment.getApplication();
	}

	private static ActivityPlayedHistory open(AppHost host) {
		ListUi.tap(host, "我的", "播放记录");
		ActivityPlayedHistory a = host.runUntil(ActivityPlayedHistory.class, 2000);
		ListUi.until(host, () -> ((ListView) a.findViewById(R.id.played_video_list)).getChildCount() > 0);
		return a;
	}

	/**
	 * Sets only the id, name and data type before handing the record to the history manager.
	 */
	private static void played(String id, String name, String type) {
		PlayedVideoInfor played = new PlayedVideoInfor();
		played.mVideoId = id;
		played.mVideoName = name;
		played.mDataType = type;
		app().getDataCenter().getPlayedHistoryMgr().addNewPlayedVideo(played);
	}

	/** Taps the row of the named video or channel. */
	private static void tap(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (ListUi.texts(list.getChildAt(i)).contains(name)) {
				// Position and id are both given as the child index, which matches the adapter
				// position only while the first row shown is position 0.
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void playedVideosAndChannelsAreListedReplayOnATapAndClearEmptiesTheList() {
		AppHost host = AppHost.launchHome();
		played("2001", "都市人生", "tv");
		played("305", "CCTV-5", "livetv");
		ActivityPlayedHistory a = open(host);
		ListView list = (ListView) a.findViewById(R.id.played_video_list);
		ListUi.until(host, () -> list.getChildCount() == 2);
		assertTrue(ListUi.texts(list).containsAll(Arrays.asList("都市人生", "电视剧", "今天", "CCTV-5", "直播")));

		tap(list, "都市人生");
		assertNotNull(host.runUntil(ActivityOnlineVideoDetail.class, 2000));
		host.back();
		host.run(500);
		tap(list, "CCTV-5");
		assertNotNull(host.runUntil(ActivityLiveTVPlaying2_2.class, 2000));
		host.back();
		host.run(500);
		a.findViewById(R.id.title_btn_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertEquals(0, list.getCount());
		// The store's list reads back as null once it is cleared.
		ListUi.until(host, () -> app().getDataCenter().getPlayedHistoryMgr().getPlayedList(null) == null);
	}

	@Test
	public void dayLabelsFollowTheLocalCalendar() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		AppHost host = AppHost.launchHome();
		Calendar day = Calendar.getInstance();
		// The base time is 00:01 today in the fixed zone.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 1);
		Calendar longAgo = (Calendar) day.clone();
		longAgo.add(Calendar.DAY_OF_MONTH, -5);
		// Five days back shows as month-day, with the year and a dash in front only when that day
		// falls in the previous year.
		String longAgoLabel = (longAgo.get(Calendar.YEAR) != day.get(Calendar.YEAR) ? longAgo.get(Calendar.YEAR) + "-" : "")
				+ (longAgo.get(Calendar.MONTH) + 1) + "-" + longAgo.get(Calendar.DAY_OF_MONTH);
		Calendar lastYear = (Calendar) day.clone();
		// Noon on March 9 of the previous year.
		lastYear.set(day.get(Calendar.YEAR) - 1, Calendar.MARCH, 9, 12, 0);
		// 00:01 today and 23:59 yesterday, 00:01 two days ago, five days ago, last year
		long[] times = { day.getTimeInMillis(), day.getTimeInMillis() - 120000, day.getTimeInMillis() - 2 * 86400000L,
				longAgo.getTimeInMillis(), lastYear.getTimeInMillis() };
		for (int i = 0; i < times.length; i++) {
			app().getDataCenter().getDBHelper().getWritableDatabase().execSQL(
					"insert into my_play_history (video_id, date_time, video_name, data_type) values (?, ?, ?, ?)",
					new Object[] { "100" + (i + 1), times[i] / 1000, "v" + i, "movie" });
		}
		ActivityPlayedHistory a = open(host);
		ListView list = (ListView) a.findViewById(R.id.played_video_list);
		String[] labels = { "今天", "昨天", "前天", longAgoLabel, (day.get(Calendar.YEAR) - 1) + "-3-9" };
		for (int i = 0; i < labels.length; i++) {
			// Rows are built straight from the adapter, so rows beyond the screen are checked too;
			// a row's third text is its day label, and the rows must come newest first.
			assertEquals(labels[i], ListUi.texts(list.getAdapter().getView(i, null, list)).get(2));
		}
	}
}
