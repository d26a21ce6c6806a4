/*
 * Tests the subscription screen reached from the home menu. The first test subscribes to an entry
 * under the 更多 column, checks that it shows in the matching home column and not in 我的, then taps
 * the same status area again and checks that it has left. The second reads the app database and
 * checks that each server entry with an id above 200 is stored under the column that its filter's
 * data type maps to. row scrolls a list to find a named row, and column finds a home column by its
 * first text.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainContentMgrTest {

	/** Opens the subscription screen from the home page's menu and waits for the portal's entries. */
	private static ActivityMainContentMgr openSubscriptions(AppHost host) {
		// The menu's third row (index 2) opens the subscription screen.
		host.tapItem((ListView) host.current().findViewById(R.id.list_view_menu), 2);
		ActivityMainContentMgr mgr = host.runUntil(ActivityMainContentMgr.class, 2000);
		assertNotNull(mgr);
		// The extra 1500 ms lets the portal's entries load after the screen appears.
		host.run(1500);
		return mgr;
	}

	/** The row of the focused column's list that shows the name, scrolled into view. */
	private static View row(AppHost host, ListView list, String name) {
		// getChildAt only reaches rows that are laid out, so each index is selected and the host
		// runs 50 ms to lay out the rows around it before they are searched.
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			host.run(50);
			for (int c = 0; c < list.getChildCount(); c++) {
				if (AppHost.texts(list.getChildAt(c)).contains(name)) {
					return list.getChildAt(c);
				}
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static View column(Activity home, String name) {
		ViewGroup content = (ViewGroup) home.findViewById(R.id.scroll_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			// A column's name is taken to be its first text.
			if (AppHost.texts(content.getChildAt(i)).get(0).equals(name)) {
				return content.getChildAt(i);
			}
		}
		throw new AssertionError("no column " + name);
	}

	@Test
	public void addedEntryShowsInItsHomeColumnAndRemovedLeaves() {
		AppHost host = AppHost.launchHome();
		ActivityMainContentMgr mgr = openSubscriptions(host);
		host.tapItem((ListView) mgr.findViewById(R.id.column_list), 5); // 更多
		ListView windows = (ListView) mgr.findViewById(R.id.windows_list);
		View row = row(host, windows, "热播综艺");
		assertTrue(AppHost.texts(row).contains("1500人订阅"));
		// The status area toggles the subscription: this tap adds the entry, and the same tap
		// further down removes it.
		row.findViewById(R.id.lay_status_wrap).performClick();
		host.back();
		host.run(500);
		Activity home = host.current();
		assertTrue(home instanceof ActivityMainV2);
		assertTrue(AppHost.texts(column(home, "更多")).contains("热播综艺"));
		assertFalse(AppHost.texts(column(home, "我的")).contains("热播综艺"));

		mgr = openSubscriptions(host);
		host.tapItem((ListView) mgr.findViewById(R.id.column_list), 5);
		row(host, (ListView) mgr.findViewById(R.id.windows_list), "热播综艺").findViewById(R.id.lay_status_wrap).performClick();
		host.back();
		host.run(500);
		assertFalse(AppHost.texts(column(host.current(), "更多")).contains("热播综艺"));
	}

	@Test
	public void serverEntriesAreSavedInTheColumnTheyAreListedUnder() {
		AppHost host = AppHost.launchHome();
		openSubscriptions(host);
		Map<String, String> columnOfType = new HashMap<String, String>();
		columnOfType.put("movie", "电影");
		columnOfType.put("micromovie", "电影");
		columnOfType.put("tv", "电视剧");
		columnOfType.put("mv", "音乐");
		columnOfType.put("livetv", "直播");
		columnOfType.put("variety", "更多");
		columnOfType.put("documentary", "更多");
		columnOfType.put("comic", "更多");
		ClientApp2 app = (ClientApp2) RuntimeEnvironment.getApplication();
		SQLiteDatabase db = app.getDataCenter().getDBHelper().getReadableDatabase();
		// Joins each entry with its filters and its column; distinct collapses repeated rows that
		// have the same entry id, data type and column. The id bound is passed as the string
		// "200".
		Cursor c = db.rawQuery("select distinct e.entry_id, f.data_type, c.name from entry e join online_filter f on f.entry_id = e.id"
				+ " join \"column\" c on c.id = e.column_id where e.entry_id > ?", new String[] {"200"});
		int n = 0;
		while (c.moveToNext()) {
			// A data type missing from the map gives null and fails unless the column name is null
			// too; the message names the entry id so a failure shows which entry.
			assertEquals("entry " + c.getInt(0), columnOfType.get(c.getString(1)), c.getString(2));
			n++;
		}
		c.close();
		// Exactly nine distinct entry, type and column rows must be found.
		assertEquals(9, n);
	}
}
