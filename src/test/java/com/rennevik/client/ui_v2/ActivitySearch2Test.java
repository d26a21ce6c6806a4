/*
 * These Robolectric tests drive the search screen from the home page. open() taps the search
 * button, waits for ActivitySearch2 and waits again until its hot-key page has rows. search()
 * types a key, taps search and, through waitResults, waits until the progress view is GONE. keys()
 * reads one page of the keys container: page 0 holds the hot keys and page 1 the history. The
 * tests check hot keys, hit counts per chosen type, storing a result, a history capped at fifty,
 * and an empty result after a search with no hits.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.SearchHistoryMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivitySearch2Test {

	private static ClientApp2 app() {
		return (ClientApp2) RuntimeEnvironment.getApplication();
	}

	private static ActivitySearch2 open(AppHost host) {
		host.current().findViewById(R.id.btn_search).performClick();
		ActivitySearch2 a = host.runUntil(ActivitySearch2.class, 2000);
		// The hot keys fill in after the screen opens; until() treats a throw from keys() on views
		// not yet built as "not yet".
		ListUi.until(host, () -> keys(a, 0).size() > 0);
		return a;
	}

	private static void search(AppHost host, ActivitySearch2 a, String key) {
		((EditText) a.findViewById(R.id.video_search_input)).setText(key);
		a.findViewById(R.id.video_search_btn).performClick();
		waitResults(host, a);
	}

	private static void waitResults(AppHost host, ActivitySearch2 a) {
		// The view id is spelled as the resource names it; the search counts as finished once this
		// progress view is GONE.
		ListUi.until(host, () -> a.findViewById(R.id.progerss).getVisibility() == View.GONE);
	}

	private static List<String> bar(ActivitySearch2 a) {
		return ListUi.texts(a.findViewById(R.id.video_search_category_container));
	}

	/** The keys on page n (0 hot, 1 history) of the key pages. */
	private static List<String> keys(ActivitySearch2 a, int n) {
		// The container's first child holds the swiped pages, so child n of it is page n.
		ViewGroup pages = (ViewGroup) ((ViewGroup) a.findViewById(R.id.video_search_keys_container)).getChildAt(0);
		return ListUi.texts(pages.getChildAt(n));
	}

	@Test
	public void hotKeysAndASearchInTheChosenTypesCountedPerType() {
		AppHost host = AppHost.launchHome();
		ActivitySearch2 a = open(host);
		List<String> hot = keys(a, 0);
		// Ten hot keys are expected, and this line checks the first two in the order the screen
		// shows them.
		assertEquals(10, hot.size());
		assertEquals(Arrays.asList("星际归途", "都市人生"), hot.subList(0, 2));

		View types = a.findViewById(R.id.video_search_category_container);
		ListUi.click(types, "全部");
		ListUi.click(types, "电视剧");
		ListUi.click(types, "音乐");
		// Only the picked types are counted, so after the search the bar shows just 电视剧 and 音乐,
		// each with its hit count in brackets.
		search(host, a, "林");
		assertEquals(Arrays.asList("电视剧(2)", "音乐(1)"), bar(a));
		ListView results = (ListView) a.findViewById(R.id.video_search_result_list);
		// The list opens on the first counted type, so it shows two names, matching 电视剧(2).
		assertEquals(Arrays.asList("长安旧事", "宝岛时光"), ListUi.names(results));
		// Tapping a counted type in the bar switches the list to that type's hits.
		ListUi.click(types, "音乐(1)");
		assertEquals(Arrays.asList("晴天的歌"), ListUi.names(results));
		// a row's store keeps the video in My channel
		host.run(200);
		results.getChildAt(0).findViewById(R.id.btn_more_add).performClick();
		host.run(200);
		results.getChildAt(0).findViewById(R.id.layout_store).performClick();
		// This is polled because the stored video may reach My channel's "mv" list only after the
		// click returns; id 3001 must be at the front.
		ListUi.until(host, () -> "3001".equals(app().getDataCenter().getMyChannelVideoMgr().getVideoList("mv").get(0).mVideoId));

		// a new key searches the type picked in the results
		search(host, a, "城");
		// The new key is searched only in 音乐, the type picked in the results, so the bar holds a
		// single entry with its count.
		assertEquals(Arrays.asList("音乐(64)"), bar(a));
	}

	@Test
	public void historyKeepsFiftyKeysNewestFirstAcrossVisits() {
		AppHost host = AppHost.launchHome();
		SearchHistoryMgr history = app().getDataCenter().getSearchKeyHistoryMgr();
		// These fifty keys fill the history to its cap before the screen opens, with k50 the
		// newest.
		for (int i = 1; i <= 50; i++) {
			history.addSearchKey("k" + i);
		}
		ActivitySearch2 a = open(host);
		ListUi.click(a.findViewById(R.id.video_search_keys_container), "林晓");
		waitResults(host, a);
		a.findViewById(R.id.btn_del).performClick();
		search(host, a, "k10");
		List<String> keys = keys(a, 1);
		// Worked through: 林晓 goes in front of k50…k1 and pushes k1 out. k10 then moves to the
		// front without a second copy, so the size stays 50 and the order starts k10, 林晓, k50,
		// k49.
		assertEquals(50, keys.size());
		assertEquals(Arrays.asList("k10", "林晓", "k50", "k49"), keys.subList(0, 4));
		assertFalse(keys.contains("k1"));

		host.back();
		host.run(500);
		a = open(host);
		// The order survives leaving the screen and opening it again, so the history is kept
		// outside the activity.
		assertEquals(Arrays.asList("k10", "林晓", "k50"), keys(a, 1).subList(0, 3));
		assertTrue(keys(a, 1).contains("k3"));
	}

	@Test
	public void aSearchWithoutHitsLeavesNoEarlierResults() {
		AppHost host = AppHost.launchHome();
		ActivitySearch2 a = open(host);
		ListView results = (ListView) a.findViewById(R.id.video_search_result_list);
		search(host, a, "林");
		assertFalse(ListUi.names(results).isEmpty());
		// This key is expected to match nothing.
		search(host, a, "无此片名");
		host.run(200);
		assertTrue(ListUi.names(results).isEmpty());
		// Besides an empty adapter, no old row may still be drawn.
		assertEquals(0, results.getChildCount());
		// With no hits, the type bar falls back to its lone 全部 entry.
		assertEquals(Arrays.asList("全部"), bar(a));
	}
}
