/*
 * These Robolectric tests cover the home page. grid() picks a column's tile grid by its index
 * under scroll_content, and tap() clicks a tile and returns the class name of the activity that
 * the tap asked to start. The tests check that the menu opens with eight items, that three tiles
 * open their screens, that a deleted tile stays gone after a relaunch, and that a second back
 * press within the warning window quits.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.data.VideoColumn;
import com.rennevik.client.data.VideoEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static ClientApp2 app() {
		return (ClientApp2) RuntimeEnvironment.getApplication();
	}

	private static GridView grid(Activity home, int column) {
		LinearLayout columns = (LinearLayout) home.findViewById(R.id.scroll_content);
		// Each child of scroll_content is a column, and the tiles sit in its grid view.
		return (GridView) columns.getChildAt(column).findViewById(R.id.grid);
	}

	/** The class the tile's tap asks to start. */
	private static String tap(Activity home, int column, int position) {
		GridView g = grid(home, column);
		g.performItemClick(g.getChildAt(position), position, position);
		// getNextStartedActivity takes the intent off Robolectric's queue, so each tap reads only
		// its own start.
		return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theMenuButtonOpensTheLeftMenuWithItsEightItems() {
		AppHost host = AppHost.launchHome();
		Activity home = host.current();
		home.findViewById(R.id.btn_menu).performClick();
		host.run(1000);
		ListView menu = (ListView) home.findViewById(R.id.list_view_menu);
		assertTrue(menu.isShown());
		assertEquals(8, menu.getAdapter().getCount());
	}

	@Test
	public void aTileTapOpensItsScreen() {
		AppHost host = AppHost.launchHome();
		Activity home = host.current();
		// 我的 starts folded: its title bar unfolds it
		((LinearLayout) home.findViewById(R.id.scroll_content)).getChildAt(0).findViewById(R.id.title).performClick();
		host.run(200);
		// Tile 1 of 我的, once unfolded, opens play history, and the first tile of column 2 opens
		// the online channel screen.
		assertEquals(ActivityPlayedHistory.class.getName(), tap(home, 0, 1));
		assertEquals(ActivityOnlineContentChannel2.class.getName(), tap(home, 2, 0));
		GridView live = grid(home, 1);
		// The last tile of the live column opens the full live TV screen.
		assertEquals(ActivityLiveTVAll2.class.getName(), tap(home, 1, live.getCount() - 1));
	}

	@Test
	public void aDeletedTileStaysOffTheHomePage() {
		AppHost host = AppHost.launchHome();
		Activity home = host.current();
		// This column's entries are read again after relaunch to prove the delete was stored.
		VideoColumn movies = app().getDataCenter().getDesktopColumn().get(2);
		GridView g = grid(home, 2);
		int before = g.getCount();
		View tile = g.getChildAt(0);
		// A long press puts the tiles into delete mode and shows each tile's del_wrap.
		g.getOnItemLongClickListener().onItemLongClick(g, tile, 0, 0);
		View del = tile.findViewById(R.id.del_wrap);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		host.run(500);
		assertEquals(before - 1, g.getCount());

		// Two quick back presses quit the app, so the next launch rebuilds the home page from
		// stored data.
		host.back();
		host.back();
		host.run(500);
		assertNull(host.current());
		AppHost.launchHome();
		// The stored column has one entry fewer, and no entry is named 院线同步.
		assertEquals(before - 1, app().getDataCenter().getColumnEntries(movies, true).size());
		for (VideoEntry e : app().getDataCenter().getColumnEntries(movies, true)) {
			assertFalse(e.mDisplayName.equals("院线同步"));
		}
	}

	@Test
	public void backTwiceWithinAMomentQuits() {
		AppHost host = AppHost.launchHome();
		host.back();
		// The first back press only warns, with the exit note toast.
		assertEquals(app().getString(R.string.v2_exit_double_check_note), ShadowToast.getTextOfLatestToast());
		// Waiting 2 s lets the window lapse, so the next back press only warns again and home
		// stays open.
		host.run(2000);
		host.back();
		assertTrue(host.current() instanceof ActivityMainV2);
		// This press falls within the new window and quits.
		host.back();
		host.run(500);
		assertNull(host.current());
	}
}
