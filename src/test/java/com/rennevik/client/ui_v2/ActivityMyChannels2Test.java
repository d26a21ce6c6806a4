/*
 * Tests My channel. One movie row from the all-movies page and one TV row from a TV tile are
 * stored; My channel must list each under its type's page, show an empty music page with its
 * placeholder, and remove the movie when the same button is tapped there. The second test opens My
 * channel on a cold app and expects it to close.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyChannels2Test {

	/** Opens row i's store panel and taps its store (in My channel: delete) button. */
	private static void store(AppHost host, ListView list, int i) {
		// The store button is reached only after the more button opens the row's panel, so both
		// taps are needed, each followed by a run.
		list.getChildAt(i).findViewById(R.id.btn_more_add).performClick();
		host.run(200);
		list.getChildAt(i).findViewById(R.id.layout_store).performClick();
		host.run(500);
	}

	@Test
	public void rowsStoredFromListsShowByTypeAndDeleteTakesThemOut() {
		AppHost host = AppHost.launchHome();
		ListUi.tap(host, "电影", "全部");
		ActivityOnlineChannelAll2 all = host.runUntil(ActivityOnlineChannelAll2.class, 2000);
		ListUi.until(host, () -> ListUi.page(all, 1).getChildCount() > 0);
		store(host, ListUi.page(all, 1), 0);
		assertEquals(all.getString(R.string.v2_add_video_note), ShadowToast.getTextOfLatestToast());
		host.back();
		host.run(500);
		ListUi.tap(host, "电视剧", "大陆热播");
		ActivityOnlineContentChannel2 hot = host.runUntil(ActivityOnlineContentChannel2.class, 2000);
		ListUi.until(host, () -> ListUi.page(hot, 0).getChildCount() > 1);
		store(host, ListUi.page(hot, 0), 1);
		host.back();
		host.run(500);

		ListUi.tap(host, "我的", "我的频道");
		ActivityMyChannels2 mine = host.runUntil(ActivityMyChannels2.class, 2000);
		ListUi.until(host, () -> ListUi.page(mine, 0).getChildCount() > 0);
		assertEquals(Arrays.asList("夏日来信"), ListUi.names(ListUi.page(mine, 0)));
		View columns = mine.findViewById(R.id.sub_column);
		ListUi.click(columns, "电视剧");
		ListUi.until(host, () -> ListUi.page(mine, 2).getCount() > 0);
		// The TV row stored from the tile shows on page index 2, after the 电视剧 title is clicked.
		assertEquals(Arrays.asList("长安旧事"), ListUi.names(ListUi.page(mine, 2)));
		ListUi.click(columns, "音乐");
		host.run(500);
		assertEquals(0, ListUi.page(mine, 1).getCount());
		// The empty music page, index 1, has 暂无节目 as the first text of its parent.
		assertEquals("暂无节目", ListUi.texts((View) ListUi.page(mine, 1).getParent()).get(0));

		ListUi.click(columns, "电影");
		host.run(500);
		store(host, ListUi.page(mine, 0), 0);
		assertEquals(mine.getString(R.string.v2_del_video_note), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ListUi.page(mine, 0).getCount());
		// The store may finish deleting after the list empties, so the host runs until one stored
		// video, the TV row, is left; the cast picks the String overload of getVideoList.
		ListUi.until(host, () -> ((ClientApp2) RuntimeEnvironment.getApplication()).getDataCenter().getMyChannelVideoMgr()
				.getVideoList((String) null).size() == 1);
	}

	@Test
	public void aScreenRestoredOnAColdAppClosesWithoutACrash() {
		// Opens My channel directly, without the home page; the screen must close itself instead
		// of crashing.
		AppHost host = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivityMyChannels2.class));
		host.run(500);
		assertNull(host.current());
	}
}
