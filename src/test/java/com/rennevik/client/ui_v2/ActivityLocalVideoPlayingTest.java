/*
 * Tests the local player when another app opens a video file with ACTION_VIEW. A 100000-byte file
 * is put in the phone's Download folder; the player must be the first screen, must be playing past
 * one second, and must leave no screen after back. When home was launched separately, quitting
 * home must also close the player.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.rennevik.client.ui.local.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import io.vov.vitamio.widget.VideoView;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityLocalVideoPlayingTest {

	@Test
	public void aVideoFileFromAnotherAppPlaysOnAColdApp() throws Exception {
		File f = Phone.put("Download/film.mp4", 100000);
		AppHost host = AppHost.open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), "video/mp4"));
		assertTrue(host.current() instanceof ActivityLocalVideoPlaying);
		// Three seconds of run time let the playback position pass 1000 ms.
		host.run(3000);
		VideoView video = Phone.first(host, VideoView.class);
		assertTrue(video.isPlaying());
		assertTrue(video.getCurrentPosition() > 1000);
		host.back();
		host.run(500);
		assertNull(host.current());
	}

	@Test
	public void quittingTheAppClosesAVideoOpenedFromAnotherApp() throws Exception {
		File f = Phone.put("Download/film.mp4", 100000);
		AppHost home = AppHost.launchHome();
		AppHost player = AppHost.open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), "video/mp4"));
		player.run(3000);
		// Two backs on the home host quit the app; the player, opened through its own host, must
		// then have no current screen either.
		home.back();
		home.back();
		player.run(1000);
		assertNull(player.current());
	}
}
