/*
 * Opens the programme guide from the first row of the all-channels page, through its more button
 * and then its info area, and checks the headline, the hidden video area and a week strip of
 * weekday names in which today's name is replaced by 今天. It then drags the strip, taps another
 * day's title and checks that both that day's page and today's page hold rows.
 */
package com.rennevik.client.ui_v2;

import static com.rennevik.client.ui_v2.LiveUi.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.rennevik.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityLiveTVProgram2Test extends LiveUi {

	@Test
	public void rowToolShowsTheWeeksProgrammesWithTodayMarked() throws Exception {
		AppHost host = LiveUi.openTile("全部");
		View row = LiveUi.pageList(host.current(), 1).getChildAt(0);
		row.findViewById(R.id.more).performClick();
		row.findViewById(R.id.layout_infor).performClick();
		Activity a = host.runUntil(ActivityLiveTVProgram2.class, 1000);
		host.run(1000);
		assertEquals("广东卫视", ((TextView) a.findViewById(R.id.headline)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.smart_video).getVisibility());

		// DAY_OF_WEEK is 1 for Sunday, so subtracting one indexes the list below, which starts at
		// 周日; a Wednesday gives 3.
		int today = new GregorianCalendar().get(GregorianCalendar.DAY_OF_WEEK) - 1;
		List<String> week = Arrays.asList("周日", "周一", "周二", "周三", "周四", "周五", "周六");
		week.set(today, "今天");
		assertEquals(week, texts(a.findViewById(R.id.title_txt_container)));
		assertEquals(8, LiveUi.pageList(a, today).getCount());

		// another day of the week, by dragging the day strip to it and tapping its title
		View strip = a.findViewById(R.id.scroll);
		// Dragging from 80% to 20% of the strip's width moves its titles left.
		host.swipe(strip, strip.getWidth() * 0.8f, strip.getWidth() * 0.2f);
		// Picks Saturday (6) when today is Sunday and Sunday (0) otherwise, so the chosen day
		// always differs from today.
		int other = today == 0 ? 6 : 0;
		LiveUi.find(a, week.get(other)).performClick();
		host.run(1000);
		assertEquals(8, LiveUi.pageList(a, other).getCount());
		assertTrue(LiveUi.pageList(a, today).getCount() > 0);
	}
}
