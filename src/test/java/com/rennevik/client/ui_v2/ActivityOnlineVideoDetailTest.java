/*
 * Opens the detail of a TV series and checks its episode and intro tabs, that the first episode
 * plays, that the episode grid switches to episode 3, and that a cover in the related tab plays
 * that video and shows its intro. Addresses are matched by fragments that hold the video id and
 * episode number.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.rennevik.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.host.AppHost;
import stubs.host.ScriptWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptWebView.class)
public class ActivityOnlineVideoDetailTest {

	@Test
	public void tvDetailPlaysTheFirstEpisodeTheGridSwitchesEpisodeARelatedRowPlaysItsVideo() {
		AppHost host = Ui.openDetail("电视剧", "都市人生");
		Activity a = host.current();
		View root = a.getWindow().getDecorView();
		assertNotNull(Ui.text(root, "剧集"));
		assertNotNull(Ui.text(root, "介绍"));
		Ui.plays(host, "/2001_1_");

		Ui.tap(a.findViewById(R.id.grid_episode), "第3集");
		Ui.plays(host, "/2001_3_");

		Ui.tap(root, "相关");
		host.run(1000);
		Ui.cover(host, "长安旧事").performClick();
		Ui.plays(host, "/2002_1_");
		assertNotNull(Ui.text(root, "长安旧事  的简介  : "));
	}
}
