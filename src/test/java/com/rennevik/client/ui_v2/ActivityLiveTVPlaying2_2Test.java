package com.rennevik.client.ui_v2;

import static com.rennevik.client.ui_v2.LiveUi.find;
import static com.rennevik.client.ui_v2.LiveUi.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;

import com.rennevik.client.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityLiveTVPlaying2_2Test extends LiveUi {

	private static String day(int offset, String pattern) {
		GregorianCalendar d = new GregorianCalendar();
		d.add(GregorianCalendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat(pattern).format(d.getTime());
	}

	/** Taps the programme on the page and returns the review request it made (null if none). */
	private static JSONObject replay(AppHost host, int page, int pos) throws Exception {
		LiveUi.tapRow(LiveUi.pageList(host.current(), page), pos);
		host.run(300);
		JSONObject req = LiveUi.request(host.current());
		return req != null && "live".equals(req.optString("parseType")) ? req : null;
	}

	@Test
	public void channelTilePlaysWithTenDayPagesAndReplaysPastProgrammes() throws Exception {
		AppHost host = LiveUi.openTile("CCTV-6");
		Activity a = host.runUntil(ActivityLiveTVPlaying2_2.class, 1000);
		LiveUi.pageLoaded(host);
		assertEquals("http://media.tvportal.example/media/live_317_1_v1.mp4", LiveUi.answer(host));
		assertTrue(LiveUi.opened("http://media.tvportal.example/media/live_317_1_v1.mp4"));

		List<String> titles = texts(a.findViewById(R.id.title_txt_container));
		assertEquals(Arrays.asList(day(-7, "dd/MM"), day(-6, "dd/MM"), day(-5, "dd/MM"), day(-4, "dd/MM"), day(-3, "dd/MM"),
				"前天", "昨天", "今天", "明天", "后天"), titles);
		assertEquals(7, LiveUi.pageList(a, 7).getCount());

		find(a, "昨天").performClick();
		host.run(1000);
		AdapterView<?> yesterday = LiveUi.pageList(a, 6);
		assertEquals(7, yesterday.getCount());
		// 佳片有约 10:30 runs until the next programme at 13:00
		JSONObject req = replay(host, 6, 1);
		assertEquals("cctv6", req.getString("channel"));
		assertEquals(day(-1, "yyyyMMdd") + "1030", req.getString("starttime"));
		assertEquals(day(-1, "yyyyMMdd") + "1300", req.getString("endtime"));
		String first = LiveUi.answer(host);
		assertTrue(first, LiveUi.opened(first));
		// the day's last programme, 23:30, ends at midnight of the next day
		req = replay(host, 6, 6);
		assertEquals(day(-1, "yyyyMMdd") + "2330", req.getString("starttime"));
		assertEquals(day(0, "yyyyMMdd") + "0000", req.getString("endtime"));
		assertTrue(LiveUi.opened(LiveUi.answer(host)));
	}

	@Test
	public void channelWithoutReviewDoesNotReplay() throws Exception {
		AppHost host = LiveUi.openTile("广东卫视");
		Activity a = host.runUntil(ActivityLiveTVPlaying2_2.class, 1000);
		LiveUi.pageLoaded(host);
		find(a, "昨天").performClick();
		host.run(1000);
		assertEquals(8, LiveUi.pageList(a, 6).getCount());
		assertEquals(null, replay(host, 6, 0));
	}
}
