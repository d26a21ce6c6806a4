/*
 * Tests tile screens that list videos with a detail panel. A TV tile hides its sub-column strip,
 * lists its videos and shows the first one in the panel. The 院线同步 tile shows 正片 and five month
 * columns with this month's focused, lists only this month's releases, and its 正片 page lists only
 * main videos in ascending publish date.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityOnlineContentChannel2Test {

	private static String detailTitle(ActivityOnlineContentChannel2 a) {
		return ((TextView) a.findViewById(R.id.title_headline_detail)).getText().toString();
	}

	/** Opens the home tile and waits for page n's list and the panel's video. */
	private static ActivityOnlineContentChannel2 open(AppHost host, String column, String tile, int n) {
		ListUi.tap(host, column, tile);
		ActivityOnlineContentChannel2 a = host.runUntil(ActivityOnlineContentChannel2.class, 2000);
		// Waits until page n has rows and the detail panel has a title.
		ListUi.until(host, () -> ListUi.page(a, n).getCount() > 0 && detailTitle(a).length() > 0);
		return a;
	}

	@Test
	public void aTileListsItsFilterWithTheFirstVideoInTheDetailPanel() {
		AppHost host = AppHost.launchHome();
		ActivityOnlineContentChannel2 a = open(host, "电视剧", "大陆热播", 0);
		assertEquals(View.GONE, a.findViewById(R.id.sub_column).getVisibility());
		assertEquals(Arrays.asList("都市人生", "长安旧事"), ListUi.names(ListUi.page(a, 0)));
		assertEquals("都市人生", detailTitle(a));
	}

	@Test
	public void theatreShowsMonthColumnsFromThisMonthAndMainVideosFirstColumnOldestFirst() {
		AppHost host = AppHost.launchHome();
		ActivityOnlineContentChannel2 a = open(host, "电影", "院线同步", 2);
		int month = Calendar.getInstance().get(Calendar.MONTH); // 0-based
		List<String> titles = new ArrayList<String>();
		titles.add("正片");
		for (int i = 1; i <= 5; i++) {
			// Counts from next month down, and adding 12 keeps the sum from going negative; with
			// month 6 (July), i=1 gives (6+1+12)%12+1 = 8, "08月", and i=2 gives "07月", so this
			// month sits at index 2.
			titles.add(String.format("%02d月", (month + 2 - i + 12) % 12 + 1));
		}
		ViewMultiTxtStateTitle columns = (ViewMultiTxtStateTitle) a.findViewById(R.id.sub_column);
		assertEquals(titles, ListUi.texts(columns));
		assertEquals(2, columns.getCurFocus());
		// this month's releases, today's trailer-only one among them, the first one in the panel
		ListView thisMonth = ListUi.page(a, 2);
		assertTrue(ListUi.names(thisMonth).contains("风起长街"));
		assertEquals(ListUi.names(thisMonth).get(0), detailTitle(a));
		String yearMonth = String.format("%tY-%<tm", Calendar.getInstance());
		for (int i = 0; i < thisMonth.getCount(); i++) {
			// "%tY-%<tm" gives the four-digit year and two-digit month, with %< reusing the same
			// date; each publish date on this month's page must match the current one.
			assertEquals(yearMonth, String.format("%tY-%<tm", ((VideoInfor) thisMonth.getAdapter().getItem(i)).getPublishDate()));
		}

		// 正片, left at once for this month again before its list comes: main videos only, oldest first
		ShadowToast.reset();
		ListUi.click(columns, "正片");
		ListUi.click(columns, titles.get(2));
		ListView main = ListUi.page(a, 0);
		// Waits until the main page has rows or a toast has been shown.
		ListUi.until(host, () -> main.getCount() > 0 || ShadowToast.shownToastCount() > 0);
		assertFalse(ListUi.names(main).contains("风起长街"));
		for (int i = 1; i < main.getCount(); i++) {
			VideoInfor earlier = (VideoInfor) main.getAdapter().getItem(i - 1);
			// Each adjacent pair must have the earlier row's date not after the later row's, so
			// the dates ascend; lists of zero or one row pass without a check.
			assertFalse(earlier.getPublishDate().after(((VideoInfor) main.getAdapter().getItem(i)).getPublishDate()));
		}
	}
}
