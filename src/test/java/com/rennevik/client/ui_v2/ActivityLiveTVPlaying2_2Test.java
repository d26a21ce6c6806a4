/*
 * Robolectric tests that open a live channel tile from the home page, wait for the live player
 * screen and check which stream address the player opens. The first test checks the ten-day title
 * strip and that tapping a past programme replays a recording whose address is built from the
 * channel and the programme's start and end. The second checks that, on another channel, tapping
 * yesterday's programme leaves the live stream as the last address opened. The helpers come from
 * LiveUi, which the class extends, and ScriptWebView is installed as a shadow.
 */
package com.rennevik.client.ui_v2;

import static com.rennevik.client.ui_v2.LiveUi.find;
import static com.rennevik.client.ui_v2.LiveUi.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;

import com.rennevik.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import stubs.host.AppHost;
import stubs.host.ScriptWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptWebView.class)
public class ActivityLiveTVPlaying2_2Test extends LiveUi {

	/**
	 * Adds offset days to the current time and formats the result with the given pattern, in the
	 * default time zone and locale; for example offset -1 with "yyyyMMdd" gives yesterday's date
	 * as eight digits, to which the callers append a four-digit time such as "1030".
	 */
	private static String day(int offset, String pattern) {
		GregorianCalendar d = new GregorianCalendar();
		d.add(GregorianCalendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat(pattern).format(d.getTime());
	}

	/** Taps the programme on the page; whether the player then plays the first part of the channel's recording from start to end. */
	private static boolean replays(AppHost host, int page, int pos, String channel, String start, String end) {
		LiveUi.tapRow(LiveUi.pageList(host.current(), page), pos);
		// For channel "cctv6", start yesterday+"1030" and end yesterday+"1300", the expected
		// address ends in "review_cctv6_<yesterday>1030-<yesterday>1300_v1.mp4".
		return LiveUi.plays(host, "http://media.tvportal.example/media/review_" + channel + "_" + start + "-" + end + "_v1.mp4");
	}

	@Test
	public void channelTilePlaysWithTenDayPagesAndReplaysPastProgrammes() throws Exception {
		AppHost host = LiveUi.openTile("CCTV-6");
		Activity a = host.runUntil(ActivityLiveTVPlaying2_2.class, 1000);
		assertTrue(LiveUi.plays(host, "http://media.tvportal.example/media/live_317_1_v1.mp4"));

		List<String> titles = texts(a.findViewById(R.id.title_txt_container));
		// The strip runs from seven days ago to two days ahead: the five earliest days show as
		// dd/MM and the last five as words, so today is index 7 and yesterday is index 6.
		assertEquals(Arrays.asList(day(-7, "dd/MM"), day(-6, "dd/MM"), day(-5, "dd/MM"), day(-4, "dd/MM"), day(-3, "dd/MM"),
				"前天", "昨天", "今天", "明天", "后天"), titles);
		// Page index 7 is today's programme list, with seven rows on this channel.
		assertEquals(7, LiveUi.pageList(a, 7).getCount());

		find(a, "昨天").performClick();
		host.run(1000);
		AdapterView<?> yesterday = LiveUi.pageList(a, 6);
		assertEquals(7, yesterday.getCount());
		// 佳片有约 10:30 runs until the next programme at 13:00
		assertTrue(replays(host, 6, 1, "cctv6", day(-1, "yyyyMMdd") + "1030", day(-1, "yyyyMMdd") + "1300"));
		// the day's last programme, 23:30, ends at midnight of the next day
		assertTrue(replays(host, 6, 6, "cctv6", day(-1, "yyyyMMdd") + "2330", day(0, "yyyyMMdd") + "0000"));
	}

	@Test
	public void channelWithoutReviewDoesNotReplay() throws Exception {
		AppHost host = LiveUi.openTile("广东卫视");
		Activity a = host.runUntil(ActivityLiveTVPlaying2_2.class, 1000);
		assertTrue(LiveUi.plays(host, "http://media.tvportal.example/media/live_105_1_v1.mp4"));
		find(a, "昨天").performClick();
		host.run(1000);
		// This channel lists eight programmes for yesterday; after its first row is tapped, the
		// last opened address is still the live stream, so no recording was requested.
		assertEquals(8, LiveUi.pageList(a, 6).getCount());
		LiveUi.tapRow(LiveUi.pageList(a, 6), 0);
		host.run(1000);
		assertEquals("http://media.tvportal.example/media/live_105_1_v1.mp4", Ui.last(Ui.opened()));
	}
}
