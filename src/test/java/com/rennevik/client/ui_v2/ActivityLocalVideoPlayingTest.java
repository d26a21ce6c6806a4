package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.rennevik.client.ui.local.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import io.vov.vitamio.widget.VideoView;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityLocalVideoPlayingTest {

	@Test
	public void aVideoFileFromAnotherAppPlaysOnAColdApp() throws Exception {
		Phone.newProcess();
		File f = Phone.put("Download/film.mp4", 100000);
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), "video/mp4");
		ResolveInfo player = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		assertEquals(ActivityLocalVideoPlaying.class.getName(), player.activityInfo.name);
		AppHost host = new AppHost();
		host.start(view.setComponent(new ComponentName(player.activityInfo.packageName, player.activityInfo.name)));
		host.run(3000);
		VideoView video = Phone.first(host, VideoView.class);
		assertTrue(video.isPlaying());
		assertTrue(video.getCurrentPosition() > 1000);
		host.back();
		host.run(500);
	}
}
