/*
 * Checks sharing an online video to a bound box. A movie row's more menu shares the video to the
 * box. After the app quits and is launched again, the home page's 我的分享 tile opens the box's shared
 * page with that video. From there the cover opens the detail page, and the more button unshares
 * the video, after which the page shows only its empty notice.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rennevik.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomeChannelSharedTest {

	private static boolean shows(Activity a, String text) {
		// True when any text under the activity's window equals the given text, as collected by
		// AppHost.texts.
		return AppHost.texts(a.getWindow().getDecorView()).contains(text);
	}

	/** Taps the home page's 我的分享 tile; returns the box's shared page once it lists its videos. */
	private static ActivityHomeChannelShared openShareTile(AppHost host) {
		GridView mine = Hifi.mine(host.current());
		// Lets the tile grid lay out its children before they are read.
		host.run(300);
		for (int i = 0; i < mine.getCount(); i++) {
			// Matches the tile by its caption and checks every laid-out child.
			if (Hifi.text(mine.getChildAt(i), R.id.cover_name).equals("我的分享")) {
				mine.performItemClick(mine.getChildAt(i), i, i);
			}
		}
		ActivityHomeChannelShared page = host.runUntil(ActivityHomeChannelShared.class, 1000);
		// Either text means the shared list has loaded.
		Hifi.until(host, () -> shows(page, "星际归途") || shows(page, "暂无节目"));
		return page;
	}

	@Test
	public void aVideoSharedFromAListRowIsOnTheBoxTileAfterARestartWhereItOpensAndUnshares() {
		AppHost host = AppHost.launchHome();
		Activity home = host.current();
		Hifi.openMyDevices(host);
		// Code 12345 binds the box that the share picker below lists as ***100001.
		Hifi.bindByCode(host, "12345");
		assertNotNull(host.runUntil(ActivityHIFIConfig.class, 30000));
		host.back();
		host.run(500);

		// the row of 星际归途 in the movies list: its more button, then 分享 and the bound box
		GridView movies = (GridView) ((LinearLayout) home.findViewById(R.id.scroll_content)).getChildAt(2).findViewById(R.id.grid);
		movies.performItemClick(movies.getChildAt(0), 0, 0);
		Activity list = host.runUntil(ActivityOnlineContentChannel2.class, 1000);
		assertTrue(Hifi.until(host, () -> list.findViewById(R.id.btn_more_add) != null));
		View row = Ui.cover(host, "星际归途");
		// Climbs from the cover to its list row, so the more and share buttons are looked up in
		// that row only.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.btn_more_add).performClick();
		host.run(300);
		row.findViewById(R.id.layout_share).performClick();
		host.run(300);
		PopupWindow pop = shadowOf(Hifi.app()).getLatestPopupWindow();
		assertEquals("分享到设备", Hifi.text(pop.getContentView(), R.id.title));
		ListView boxes = (ListView) pop.getContentView().findViewById(R.id.dmr_device_list);
		// Builds the first device row straight from the adapter, then clicks it as the list would.
		View box = boxes.getAdapter().getView(0, null, boxes);
		assertEquals("***100001", Hifi.text(box, R.id.local_content_file_name));
		boxes.performItemClick(box, 0, 0);
		assertTrue(Hifi.toast(host, "星际归途 分享成功"));

		// quit; a later start still links the tile to its box
		host.back();
		host.back();
		host.back();
		host.run(500);
		assertNull(host.current());
		host = AppHost.launchHome();
		ActivityHomeChannelShared page = openShareTile(host);
		assertTrue(shows(page, "星际归途"));
		page.findViewById(R.id.video_cover).performClick();
		Activity detail = host.runUntil(ActivityOnlineVideoDetail.class, 1000);
		assertTrue(Hifi.until(host, () -> shows(detail, "星际归途")));
		host.back();
		host.runUntil(ActivityHomeChannelShared.class, 1000);

		// On the shared page the more button unshares the video and shows a toast naming it.
		page.findViewById(R.id.btn_more_add).performClick();
		assertTrue(Hifi.toast(host, "星际归途 取消成功"));
		assertFalse(shows(page, "星际归途"));
		host.back();
		host.run(500);
		// the movies tab has no shared video left: its empty notice, not other movies
		ActivityHomeChannelShared empty = openShareTile(host);
		assertTrue(shows(empty, "暂无节目"));
		assertFalse(shows(empty, "星际归途"));
	}
}
