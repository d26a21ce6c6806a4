/*
 * Tests the live TV page opened from the home page's 全部 tile, with ScriptWebView shadowing the web
 * view. It covers the tabs, the first channel playing at once, each row's current programme and
 * logo, and a row tap switching the stream. The 我的 tab's first page lists played channels as ids,
 * most recent first, and must keep them across a restart. A row's more tool adds a channel to the
 * home page, and a listed id with no channel data gets a blank row.
 */
package com.rennevik.client.ui_v2;

import static com.rennevik.client.ui_v2.LiveUi.find;
import static com.rennevik.client.ui_v2.LiveUi.row;
import static com.rennevik.client.ui_v2.LiveUi.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.ui.ChannelListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubs.host.AppHost;
import stubs.host.ScriptWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptWebView.class)
public class ActivityLiveTVAll2Test extends LiveUi {

	/** The channel ids of the "my" page's played list. */
	private static List<Object> myPlayed(AppHost host) {
		// Switches to the 我的 tab and reads the adapter items of its first page, which hold channel
		// ids.
		find(host.current(), "我的").performClick();
		host.run(500);
		AdapterView<?> list = LiveUi.pageList(host.current(), 0);
		List<Object> ids = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++) {
			ids.add(list.getItemAtPosition(i));
		}
		return ids;
	}

	@Test
	public void channelSetPagesShowLogoAndProgrammeNowAndATapPlays() throws Exception {
		AppHost host = LiveUi.openTile("全部");
		Activity a = host.current();
		// Tabs in display order, with 我的 first.
		assertEquals(Arrays.asList("我的", "全部", "卫视", "央视", "教育", "体育", "海外"), texts(a.findViewById(R.id.title_txt_container)));
		// the first channel of the shown set plays at once
		assertTrue(LiveUi.plays(host, "http://media.tvportal.example/media/live_105_1_v1.mp4"));

		find(a, "央视").performClick();
		host.run(1500);
		// the programme on air (read between two looks at the clock, in case one ends meanwhile)
		String before = LiveUi.news(LiveUi.newsNow(), "CCTV-1");
		View cctv1 = row(find(a, "CCTV-1"));
		String now = ((TextView) cctv1.findViewById(R.id.playing_program)).getText().toString();
		assertTrue(now, now.startsWith(before) || now.startsWith(LiveUi.news(LiveUi.newsNow(), "CCTV-1")));
		ImageView logo = (ImageView) cctv1.findViewById(R.id.channel_icon);
		// assertNotSame compares references, so any logo other than the shared default bitmap
		// passes.
		assertNotSame(ChannelListAdapter.getDefaultLogoImage(a), ((BitmapDrawable) logo.getDrawable()).getBitmap());

		LiveUi.tapRow(cctv1);
		assertTrue(LiveUi.plays(host, "http://media.tvportal.example/media/live_301_1_v1.mp4"));
		assertTrue(((ViewGroup) cctv1.getParent()).getChildAt(0).findViewById(R.id.playing_icon).isSelected());
		// Latest first: CCTV-1 (301) comes ahead of 105, which played when the page opened.
		assertEquals(Arrays.asList(301, 105), myPlayed(host));
	}

	@Test
	public void myPageKeepsThePlayedChannelsAfterARestart() throws Exception {
		AppHost host = LiveUi.openTile("全部");
		find(host.current(), "央视").performClick();
		host.run(1000);
		// CCTV-5 is channel 305.
		LiveUi.tapRow(find(host.current(), "CCTV-5"));
		host.run(500);
		// Leaves the page and quits the app, with host time in between so the played list can be
		// stored.
		host.back();
		host.run(500);
		host.back();
		host.back();
		host.run(1000);

		host = LiveUi.openTile("全部");
		// (play times are stored to the second: two plays within one keep no order)
		assertEquals(new HashSet<Object>(Arrays.asList(305, 105)), new HashSet<Object>(myPlayed(host)));
	}

	@Test
	public void rowToolAddsTheChannelToTheHomePage() throws Exception {
		AppHost host = LiveUi.openTile("全部");
		find(host.current(), "教育").performClick();
		host.run(1000);
		View cetv = row(find(host.current(), "CETV-1"));
		cetv.findViewById(R.id.more).performClick();
		cetv.findViewById(R.id.layout_add_to_home).performClick();
		// A second add of the same channel is refused with its own toast.
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		cetv.findViewById(R.id.layout_add_to_home).performClick();
		assertEquals("您已经添加过了", ShadowToast.getTextOfLatestToast());

		// Back on the home page, the channel's tile opens the player page directly and plays
		// stream 401.
		host.back();
		host.run(1000);
		LiveUi.tapRow(find(host.current(), "CETV-1"));
		assertTrue(host.runUntil(ActivityLiveTVPlaying2_2.class, 1000) != null);
		assertTrue(LiveUi.plays(host, "http://media.tvportal.example/media/live_401_1_v1.mp4"));
	}

	@Test
	public void aListedChannelMissingFromTheChannelDataGetsAnEmptyRow() throws Exception {
		AppHost host = LiveUi.openTile("全部");
		find(host.current(), "央视").performClick();
		host.run(1000);
		AdapterView<?> list = (AdapterView<?>) row(find(host.current(), "CCTV-1")).getParent();
		((ChannelListAdapter) list.getAdapter()).resetChannel(Arrays.asList(999, 301), false);
		host.run(500);
		// Both ids get a row; the unknown one has an empty name and an invisible more button.
		assertEquals(2, list.getChildCount());
		assertEquals(Arrays.asList("", "CCTV-1"), Arrays.asList(
				((TextView) list.getChildAt(0).findViewById(R.id.channel_name2)).getText().toString(),
				((TextView) list.getChildAt(1).findViewById(R.id.channel_name2)).getText().toString()));
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.more).getVisibility());
	}
}
