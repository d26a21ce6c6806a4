/*
 * Opens the music column's singer tile from the home page, checks the all-singers page, switches
 * to the female Chinese singers page through the sub-column strip, and opens one singer's list of
 * music videos. The second test backs out of a singer's list and taps the same singer again.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import com.rennevik.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityMVSinger2Test {

	@Test
	public void singerPagesByRegionAndGenderAndATapOpensTheSingersMVs() {
		AppHost host = AppHost.launchHome();
		ListUi.tap(host, "音乐", "歌手");
		ActivityMVSinger2 a = host.runUntil(ActivityMVSinger2.class, 2000);
		// Rows arrive after the screen opens, so the host runs until the first page has children.
		ListUi.until(host, () -> ListUi.page(a, 0).getChildCount() > 0);
		assertEquals(Arrays.asList("林晓", "铁轨乐队", "阿凯"), ListUi.texts(ListUi.page(a, 0)));
		ListUi.click(a.findViewById(R.id.sub_column), "华语女歌手");
		// Page index 1 belongs to the title clicked just before it.
		ListView women = ListUi.page(a, 1);
		ListUi.until(host, () -> women.getChildCount() > 0);
		assertEquals(Arrays.asList("苏雨"), ListUi.texts(women));

		women.performItemClick(women.getChildAt(0), 0, 0);
		ActivityOnlineContentChannel2 mvs = host.runUntil(ActivityOnlineContentChannel2.class, 2000);
		ListUi.until(host, () -> ListUi.page(mvs, 0).getCount() > 0);
		assertEquals(Arrays.asList("夜色"), ListUi.names(ListUi.page(mvs, 0)));
	}

	@Test
	public void theSameSingerOpensAgainAfterBack() {
		AppHost host = AppHost.launchHome();
		ListUi.tap(host, "音乐", "歌手");
		ActivityMVSinger2 a = host.runUntil(ActivityMVSinger2.class, 2000);
		ListView all = ListUi.page(a, 0);
		ListUi.until(host, () -> all.getChildCount() > 0);
		all.performItemClick(all.getChildAt(0), 0, 0);
		assertNotNull(host.runUntil(ActivityOnlineContentChannel2.class, 2000));
		host.back();
		assertNotNull(host.runUntil(ActivityMVSinger2.class, 2000));
		// The tap goes to the list fetched before leaving, so it opens the channel only if the
		// singer screen comes back with that same list.
		all.performItemClick(all.getChildAt(0), 0, 0);
		assertNotNull(host.runUntil(ActivityOnlineContentChannel2.class, 2000));
	}
}
