/*
 * Checks that the landscape live player's programme list pops up with one row per entry of
 * LiveUi.NEWS. Each row shows the first five characters of its entry as the time and a name that
 * starts with LiveUi.news for CCTV-13. The test opens the channel's tile, waits for the player to
 * play its stream, turns to landscape, reads newsNow, and then taps layout_program_list.
 */
package com.rennevik.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.ui_v2.ActivityLiveTVPlaying2_2;
import com.rennevik.client.ui_v2.LiveUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.host.AppHost;
import stubs.host.ScriptWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptWebView.class)
public class WindowLiveProgramListTest extends LiveUi {

	@Test
	public void landscapePlayerListsTodaysProgrammesWithTheOneOnAirHighlighted() throws Exception {
		AppHost host = LiveUi.openTile("CCTV-13");
		Activity a = host.runUntil(ActivityLiveTVPlaying2_2.class, 1000);
		assertTrue(LiveUi.plays(host, "http://media.tvportal.example/media/live_325_1_v1.mp4"));
		host.turn(true);
		int on = LiveUi.newsNow();
		a.findViewById(R.id.layout_program_list).performClick();
		host.run(300);

		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		ListView list = (ListView) window.getContentView().findViewById(R.id.program_list);
		ListAdapter rows = list.getAdapter();
		assertEquals(LiveUi.NEWS.length, rows.getCount());
		int focus = a.getResources().getColor(R.color.v2_video_view_landscape_btn_focus);
		for (int i = 0; i < rows.getCount(); i++) {
			TextView name = (TextView) rows.getView(i, null, list).findViewById(R.id.program_name);
			TextView time = (TextView) rows.getView(i, null, list).findViewById(R.id.program_time);
			assertEquals(LiveUi.NEWS[i].substring(0, 5), time.getText().toString());
			assertTrue(name.getText().toString(), name.getText().toString().startsWith(LiveUi.news(i, "CCTV-13")));
			// Only the row at index newsNow is drawn in the focus colour; every other row must be
			// in another colour.
			assertEquals(i == on, name.getCurrentTextColor() == focus);
		}
	}
}
