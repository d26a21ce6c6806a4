/*
 * Drives the online-video detail screen's player under Robolectric. Each test opens a title
 * through Ui.openDetail and waits with Ui.plays until the player is playing an address holding an
 * expected part. It then acts as a user would and checks the player's position, the screen
 * orientation, the pop-ups, the addresses logged as opened, or the intent sent to another app.
 * Time passes only through AppHost.run and runUntil, which also turn the screen to the orientation
 * the front activity asks for. The seek and pick helpers wrap the two gestures the tests repeat.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.rennevik.client.R;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.host.AppHost;
import stubs.host.ScriptWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptWebView.class)
public class ViewSmartVideoTest {

	@Test
	public void pausePlaySeekByBarAndByDragAndOutsidePlayer() {
		AppHost host = Ui.openDetail("电影", "星际归途");
		// Blocks until the last opened address holds this part and the VideoView reports playing,
		// or fails after 80 rounds of 100 ms.
		Ui.plays(host, "/1002_1_");
		Activity a = host.current();
		VideoView vv = Ui.video(a);
		// The same button toggles: the first tap pauses and the second resumes, and each 500 ms
		// run lets the player change state before the check.
		View pause = a.findViewById(R.id.mediacontroller_play_pause);
		pause.performClick();
		host.run(500);
		assertFalse(vv.isPlaying());
		pause.performClick();
		host.run(500);
		assertTrue(vv.isPlaying());

		// Dragging the bar to half its width must land between 4 and 6 minutes.
		seek(host, a, 0.5f);
		long pos = vv.getCurrentPosition();
		assertTrue("" + pos, pos > 240000 && pos < 360000);
		// A horizontal drag over the video itself, from 20% to 80% of its width, must move more
		// than 10 seconds past the bar's position.
		host.swipe(vv, vv.getWidth() * 0.2f, vv.getWidth() * 0.8f);
		host.run(500);
		assertTrue(vv.getCurrentPosition() + " after " + pos, vv.getCurrentPosition() > pos + 10000);

		a.findViewById(R.id.navi_btn_outside_vertical).performClick();
		// Read straight from the application's queue before any AppHost.run, because a step would
		// move the intent into host.outside.
		Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("video/*", outside.getType());
		// The external viewer must get the same address the built-in player opened last.
		assertEquals(Ui.last(Ui.opened()), outside.getDataString());
	}

	@Test
	public void landscapePopupsSwitchSourceDefinitionAndEpisode() {
		AppHost host = Ui.openDetail("电视剧", "都市人生");
		Ui.plays(host, "/2001_1_");
		Activity a = host.current();
		// The button only asks for landscape, and the 500 ms run lets AppHost turn the screen
		// before the orientation is checked.
		a.findViewById(R.id.navi_btn_full_screen).performClick();
		host.run(500);
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, a.getResources().getConfiguration().orientation);

		// Each pick must end with the player on an address holding the next expected part, so a
		// pick that leaves the old address fails inside Ui.plays.
		pick(host, a, R.id.layout_source, "优朋点播");
		Ui.plays(host, "/2001_1_2_");
		pick(host, a, R.id.layout_version, "标清");
		Ui.plays(host, "/2001_1_2_v1.mp4");
		pick(host, a, R.id.layout_episode, "第5集");
		Ui.plays(host, "/2001_5_");

		a.findViewById(R.id.layout_quit_full_screen).performClick();
		host.run(500);
		assertEquals(Configuration.ORIENTATION_PORTRAIT, a.getResources().getConfiguration().orientation);
	}

	@Test
	public void resumePromptOnlyForPositionsMoreThanAMinuteFromBothEnds() {
		AppHost host = Ui.openDetail("电影", "星际归途");
		Ui.plays(host, "/1002_1_");
		// 0.5 comes last so that after the loop the latest pop-up is the one from the round that
		// must prompt; the two other fractions lie near the ends and must not prompt.
		for (float at : new float[] { 0.97f, 0.05f, 0.5f }) {
			seek(host, host.current(), at);
			host.back();
			assertNotNull(host.runUntil(ActivityOnlineChannelAll2.class, 5000));
			Ui.cover(host, "星际归途").performClick();
			assertNotNull(host.runUntil(ActivityOnlineVideoDetail.class, 5000));
			// Three seconds give the detail screen time to show any prompt before the latest
			// pop-up is read.
			host.run(3000);
			PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			boolean prompted = w != null && w.isShowing() && w.getContentView().findViewById(R.id.btn_from_position) != null;
			assertEquals("at " + at, at == 0.5f, prompted);
		}
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		w.getContentView().findViewById(R.id.btn_from_position).performClick();
		host.run(1000);
		long pos = Ui.video(host.current()).getCurrentPosition();
		assertTrue("" + pos, pos > 240000 && pos < 360000);
	}

	@Test
	public void playErrorMovesToTheNextSourceInOrderAndEndsAfterTheLast() {
		AppHost host = Ui.openDetail("电影", "午夜追踪");
		Ui.plays(host, "/1004_");
		List<String> opened = Ui.opened();
		// The first address opened and the last differ from 1_2_ to 1_1_, so after the first
		// source failed another one was opened.
		assertTrue(opened.toString(), opened.get(0).contains("/1004_1_2_"));
		assertTrue(opened.toString(), Ui.last(opened).contains("/1004_1_1_"));

		host.back();
		host.run(1000);
		Ui.cover(host, "雾中灯塔").performClick();
		host.runUntil(ActivityOnlineVideoDetail.class, 2000);
		host.run(5000);
		// Ui.opened reads the whole test's log, so only this title's addresses are counted; the
		// test expects exactly one try for it, followed by the toast.
		int tries = 0;
		for (String s : Ui.opened()) {
			tries += s.contains("/1006_") ? 1 : 0;
		}
		assertEquals(1, tries);
		assertTrue(ShadowToast.showedToast("该片暂时无法播出"));
	}

	/** Drags the seek bar from its start to the fraction at of its width. */
	private static void seek(AppHost host, Activity a, float at) {
		SeekBar bar = (SeekBar) a.findViewById(R.id.mediacontroller_seekbar);
		// Starts at x = 1, just inside the bar, and drags across in AppHost's 100 ms swipe; with
		// at = 0.5, a 600-pixel bar ends the drag at 300.
		host.swipe(bar, 1, bar.getWidth() * at);
		host.run(500);
	}

	/** Taps the landscape button, then the pop-up's item with the text. */
	private static void pick(AppHost host, Activity a, int button, String item) {
		a.findViewById(button).performClick();
		host.run(300);
		// The pop-up is taken as the latest one the application showed, so no other pop-up may
		// open between the button tap and this read.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Asserted first so a missing item fails here, instead of as a NullPointerException inside
		// Ui.tap.
		assertNotNull(Ui.text(w.getContentView(), item));
		Ui.tap(w.getContentView(), item);
		host.run(300);
	}

	@Test
	public void aLandscapeDragThatTurnsVerticalStillEndsAsASeek() {
		AppHost host = Ui.openDetail("电影", "星际归途");
		Ui.plays(host, "/1002_1_");
		Activity a = host.current();
		a.findViewById(R.id.navi_btn_full_screen).performClick();
		host.run(500);
		ViewSmartVideo sv = (ViewSmartVideo) a.findViewById(R.id.smart_video);
		VideoView vv = Ui.video(a);
		long pos = vv.getCurrentPosition();
		// A first move along x alone shows the seek notice. The later move with a large second
		// value must keep the gesture a seek, so onUp both hides the notice and jumps forward more
		// than 10 seconds.
		sv.onMove(300, 0);
		PopupWindow seekNotice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(seekNotice.isShowing());
		sv.onMove(300, 600);
		sv.onUp();
		host.run(500);
		assertFalse(seekNotice.isShowing());
		assertTrue(vv.getCurrentPosition() + " after " + pos, vv.getCurrentPosition() > pos + 10000);
	}
}
