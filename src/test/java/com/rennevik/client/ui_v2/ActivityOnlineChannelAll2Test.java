/*
 * Tests the 全部 screen of a column. For movies, page 1 lists the newest, page 2 the hottest and
 * page 3 by score, and the 筛选 title opens a filter whose choices 动作, 美国 and 确定 fill page 0 and
 * change the strip's text to 重选. Add-to-home saves the sorted page as a home tile that lists the
 * same order; a second add is refused with a toast. For music, 60 rows load first, a drag to the
 * end loads the rest up to 70, and a further drag shows the no-more note.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.rennevik.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityOnlineChannelAll2Test {

	private static ActivityOnlineChannelAll2 open(AppHost host, String column) {
		ListUi.tap(host, column, "全部");
		ActivityOnlineChannelAll2 a = host.runUntil(ActivityOnlineChannelAll2.class, 2000);
		// Page 1 is the page the screen fills first, so the test waits for it.
		ListUi.until(host, () -> ListUi.page(a, 1).getCount() > 0);
		return a;
	}

	/** Taps a page title and waits for that page's list. */
	private static ListView show(AppHost host, ActivityOnlineChannelAll2 a, String title, int page) {
		// Each title maps to a page index, as used in the tests: 最热 to 2 and 评分 to 3.
		ListUi.click(a.findViewById(R.id.sub_column), title);
		ListUi.until(host, () -> ListUi.page(a, page).getCount() > 0);
		return ListUi.page(a, page);
	}

	@Test
	public void allMoviesSortedPagesAndTheFilterPage() {
		AppHost host = AppHost.launchHome();
		ActivityOnlineChannelAll2 a = open(host, "电影");
		assertTrue(ListUi.texts(a.findViewById(R.id.headline)).contains("全部电影"));
		// Only the first two names are compared.
		assertEquals(Arrays.asList("夏日来信", "风起长街"), ListUi.names(ListUi.page(a, 1)).subList(0, 2));
		assertEquals(Arrays.asList("星际归途", "长城守望"), ListUi.names(show(host, a, "最热", 2)).subList(0, 2));
		assertEquals(Arrays.asList("星际归途", "雾中灯塔"), ListUi.names(show(host, a, "评分", 3)).subList(0, 2));

		// the filter page: 动作 from 美国, then OK
		ListUi.click(a.findViewById(R.id.sub_column), "筛选");
		host.run(500);
		ListUi.click(a.findViewById(R.id.filter), "动作");
		ListUi.click(a.findViewById(R.id.filter), "美国");
		ListUi.click(a.findViewById(R.id.filter), "确定");
		ListUi.until(host, () -> ListUi.page(a, 0).getCount() > 0);
		ListView found = ListUi.page(a, 0);
		assertEquals(Arrays.asList("星际归途", "午夜追踪"), ListUi.names(found));
		assertTrue(ListUi.texts(a.findViewById(R.id.sub_column)).contains("重选"));

		// a cover opens the video's detail
		found.getChildAt(0).findViewById(R.id.video_cover).performClick();
		assertNotNull(host.runUntil(ActivityOnlineVideoDetail.class, 2000));
	}

	@Test
	public void addToHomeSavesTheSortedPageAsATile() {
		AppHost host = AppHost.launchHome();
		ActivityOnlineChannelAll2 a = open(host, "电影");
		show(host, a, "最热", 2);
		a.findViewById(R.id.btn_add_to_home).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_add_to_home).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		// The same page added a second time gives a toast saying it is already added.
		assertEquals("您已经添加过了", ShadowToast.getTextOfLatestToast());

		host.back();
		host.run(500);
		ListUi.tap(host, "电影", "最热");
		ActivityOnlineContentChannel2 tile = host.runUntil(ActivityOnlineContentChannel2.class, 2000);
		ListUi.until(host, () -> ListUi.page(tile, 0).getCount() > 0);
		assertEquals(Arrays.asList("星际归途", "长城守望"), ListUi.names(ListUi.page(tile, 0)).subList(0, 2));
	}

	@Test
	public void allMusicPagesSixtyAtATimeUntilTheTotal() {
		AppHost host = AppHost.launchHome();
		ActivityOnlineChannelAll2 a = open(host, "音乐");
		ListView newest = ListUi.page(a, 1);
		assertEquals(60, newest.getAdapter().getCount());
		ListUi.dragToEnd(host, newest);
		// 60 rows plus a further 10 make the total of 70; the second drag must leave the count at
		// 70.
		ListUi.until(host, () -> newest.getAdapter().getCount() == 70);
		ListUi.dragToEnd(host, newest);
		assertEquals(70, newest.getAdapter().getCount());
		assertEquals(a.getString(R.string.v2_no_more_video_note), ShadowToast.getTextOfLatestToast());
	}
}
