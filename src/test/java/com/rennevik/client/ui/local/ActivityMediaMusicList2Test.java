/*
 * Drives the local music pages end to end on Robolectric. Files written by Phone.put are grouped
 * into folder tiles, a folder opens a track list, and a tapped track plays through the static
 * MusicPlayerService.mMediaPlayer, whose shadow exposes the loaded data source. The tests steer
 * playback only through the UI (the play button, the order menu and the seek bar) and then check
 * which file that shared player holds. Each step therefore runs the host's clock long enough for
 * the service to react. The first test also pushes the track to the DLNA renderer that Phone.home
 * waits for.
 */
package com.rennevik.client.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.media.MediaPlayer;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.component.MusicPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityMediaMusicList2Test {

	/**
	 * Casts to TextView, so passing any other view fails with a ClassCastException rather than a
	 * failed assertion.
	 */
	private static String text(Object v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Compared with DataSource.toDataSource(path) to tell which file the shared player has loaded.
	 */
	private static DataSource playing() {
		return shadowOf(MusicPlayerService.mMediaPlayer).getDataSource();
	}

	/** Drags the seek bar to the end of the track and lets the next one start. */
	private static void toTheEnd(AppHost host) {
		// Progress runs in thousandths of the track, as the long-track test shows (500 lands at
		// half of 6000000 ms). On a 03:00 track, 995 is 179100 ms, which leaves 900 ms to play.
		SeekBar bar = (SeekBar) host.current().findViewById(R.id.playing_seekerbar);
		bar.setProgress(995);
		// setProgress alone does not seek; the release callback is what hands the new position to
		// the player.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// 2000 ms covers the remaining 900 ms plus the start of the next track.
		host.run(2000);
	}

	@Test
	public void musicPlaysFromItsFolder() throws Exception {
		String a = Phone.put("Music/a.mp3", 100000).getPath();
		String b = Phone.put("Music/b.mp3", 100000).getPath();
		// An .ogg in a second folder checks that folders other than Music are grouped and counted
		// too.
		Phone.put("Ring/r.ogg", 100000);
		AppHost host = Phone.home();
		Phone.tap(host, "本地音乐");
		GridView folders = Phone.first(host, GridView.class);
		// Each tile reads as the folder name and its file count, with Music before Ring.
		assertEquals("Music (2)", text(folders.getChildAt(0).findViewById(R.id.local_category_folder_name)));
		assertEquals("Ring (1)", text(folders.getChildAt(1).findViewById(R.id.local_category_folder_name)));
		// Written after the page has loaded, so it only appears if the title bar's right button
		// rescans.
		Phone.put("New/n.mp3", 100000);
		host.current().findViewById(R.id.title_btn_right).performClick();
		host.run(1000);
		assertNotNull(Phone.find(host.current().getWindow().getDecorView(), "New (1)"));

		Phone.tap(host, "Music (2)");
		assertNotNull(host.runUntil(ActivityMediaMusicList2.class, 1000));
		ListView tracks = Phone.first(host, ListView.class);
		assertEquals("a.mp3", text(tracks.getChildAt(0).findViewById(R.id.local_content_file_name)));
		Phone.tap(host, "a.mp3");
		// Three seconds lets the service prepare and start the player.
		host.run(3000);
		MediaPlayer player = MusicPlayerService.mMediaPlayer;
		assertTrue(player.isPlaying());
		assertEquals(toDataSource(a), playing());
		TextView time = (TextView) host.current().findViewById(R.id.playing_btn_duration);
		// Waits at most 50 × 200 ms = 10 s of host time for the label to move past 00:00.
		for (int i = 0; i < 50 && text(time).startsWith("00:00"); i++) {
			host.run(200); // the service tells the position once a second
		}
		// Expects an elapsed time from 00:01 to 02:59 against the 03:00 length; the label text
		// doubles as the failure message.
		assertTrue(text(time), text(time).matches("0[0-2]:\\d\\d / 03:00") && !text(time).startsWith("00:00"));

		// The same button pauses and resumes, and 200 ms lets each click reach the service.
		host.current().findViewById(R.id.playing_btn_play).performClick();
		host.run(200);
		assertFalse(player.isPlaying());
		host.current().findViewById(R.id.playing_btn_play).performClick();
		host.run(200);
		assertTrue(player.isPlaying());
		toTheEnd(host);
		// Finishing a starts b, the next file in the folder's list.
		assertEquals(toDataSource(b), playing());
		assertTrue(MusicPlayerService.mMediaPlayer.isPlaying());

		// The push button opens a device picker that lists the renderer found during Phone.home.
		host.current().findViewById(R.id.btn_push).performClick();
		host.run(500);
		Phone.tap(host, "客厅电视");
		host.run(5000);
		assertEquals("客厅电视", text(host.current().findViewById(R.id.text_play_device)));
		// Handing playback to the renderer stops the local player, while the DLNA client's push
		// state keeps the name of the track that was playing.
		assertFalse(MusicPlayerService.mMediaPlayer.isPlaying());
		assertEquals("b.mp3", ((ClientApp2) host.current().getApplication()).getDlnaClient().getPushMediaPlayState().getMediaName());
	}

	@Test
	public void orderModesChooseTheNextTrack() throws Exception {
		String a = Phone.put("Music/a.mp3", 100000).getPath();
		String b = Phone.put("Music/b.mp3", 100000).getPath();
		AppHost host = Phone.home();
		Phone.tap(host, "本地音乐");
		Phone.tap(host, "Music (2)");
		// Starting on b, the last of the two tracks, tells the modes apart: single repeats b and
		// list wraps to a.
		Phone.tap(host, "b.mp3");
		host.run(1000);

		host.current().findViewById(R.id.playing_btn_order).performClick();
		// Each pick in the order menu is confirmed by a toast naming the full mode.
		Phone.tap(host, "单曲");
		assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
		toTheEnd(host);
		// Single-track loop restarts the same file.
		assertEquals(toDataSource(b), playing());

		host.current().findViewById(R.id.playing_btn_order).performClick();
		Phone.tap(host, "列表");
		assertEquals("列表循环", ShadowToast.getTextOfLatestToast());
		toTheEnd(host);
		// List loop wraps from the last track back to the first.
		assertEquals(toDataSource(a), playing());

		host.current().findViewById(R.id.playing_btn_order).performClick();
		Phone.tap(host, "随机");
		assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
		toTheEnd(host);
		// With two tracks and a playing, the test expects random mode to move to b, the other
		// file.
		assertEquals(toDataSource(b), playing());
	}

	@Test
	public void seekingALongTrackOnThePhoneGoesWhereTheBarSays() throws Exception {
		Phone.put("Music/long.mp3", 100000);
		AppHost host = Phone.home();
		// Set after Phone.home and before the tap, so long.mp3 is prepared with a 6000000 ms
		// duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000000, 0)); // 100 minutes
		Phone.tap(host, "本地音乐");
		Phone.tap(host, "Music (1)");
		Phone.tap(host, "long.mp3");
		host.run(3000);
		SeekBar bar = (SeekBar) host.current().findViewById(R.id.playing_seekerbar);
		// Progress 500 of 1000 should land at 3000000 ms. Note that 500 × 6000000 = 3000000000
		// exceeds Integer.MAX_VALUE, so a product formed in int arithmetic would wrap and miss
		// this window.
		bar.setProgress(500);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		host.run(500);
		int pos = MusicPlayerService.mMediaPlayer.getCurrentPosition();
		// The window allows up to 60 s past the half-way mark for playback after the seek and the
		// 500 ms run.
		assertTrue("" + pos, pos >= 3000000 && pos < 3060000);
	}
}
