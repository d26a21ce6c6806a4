/*
 * These Robolectric tests cover start-up. They check the first-run guide against a later start,
 * the no-network dialog, the columns and entries seeded from resource arrays, a cover and splash
 * downloaded from the portal and then used, and a database upgrade from an older version. quit()
 * presses back twice without a pause and expects no activity left, so the next launch starts the
 * app afresh.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.Config;
import com.rennevik.client.data.VideoColumn;
import com.rennevik.client.data.VideoEntry;
import com.rennevik.client.ui.ActivityFirstRunHelpTips;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static ClientApp2 app() {
		return (ClientApp2) RuntimeEnvironment.getApplication();
	}

	/** Back twice within 1.5 s quits the app; the next launch is a later start. */
	private static void quit(AppHost host) {
		host.back();
		host.back();
		host.run(500);
		assertNull(host.current());
	}

	@Test
	public void firstStartShowsTheGuideAndALaterStartGoesHome() {
		// launch(), not launchHome(), starts at the startup screen so the first-run path can be
		// seen.
		AppHost host = AppHost.launch();
		assertTrue(host.current() instanceof ActivityStartup2);
		assertNotNull(host.runUntil(ActivityFirstRunHelpTips.class, 5000));
		// The run flag is written as "true" on the first start.
		assertEquals("true", Config.getValue(Config.CONFIG_KEY_RUNFLAG, ""));
		View enter = host.current().findViewById(R.id.enter_btn);
		// The enter button stays hidden through the first three guide pages and shows after the
		// third passGuide.
		for (int i = 0; i < 3; i++) {
			assertFalse(enter.isShown());
			host.passGuide();
		}
		assertTrue(enter.isShown());
		enter.performClick();
		assertNotNull(host.runUntil(ActivityMainV2.class, 1000));
		quit(host);

		host = AppHost.launch();
		// With the run flag set, the second launch skips the guide.
		assertNotNull(host.runUntil(ActivityMainV2.class, 5000));
	}

	@Test
	public void withoutNetworkTheDialogOffersSettingsAndNoStillDrawsTheHomePage() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no network at start.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppHost host = AppHost.launch();
		host.run(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
		// The positive button asks for the wireless settings, and host.outside records that
		// intent.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, host.outside.get(0).getAction());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button goes on to the guide all the same.
		assertNotNull(host.runUntil(ActivityFirstRunHelpTips.class, 5000));
		// The flag is set so the home page can be started directly, as on a later start.
		Config.setValue(Config.CONFIG_KEY_RUNFLAG, "true");
		// the portal's meta data fails without network: the page is drawn all the same
		final ActivityMainV2 main = host.start(new Intent(app(), ActivityMainV2.class));
		// The page finishes loading within 5 s even though the portal fails.
		assertTrue(host.runUntil(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE, 5000));
		// One column view is drawn for each desktop column.
		assertEquals(app().getDataCenter().getDesktopColumn().size(),
				((LinearLayout) main.findViewById(R.id.scroll_content)).getChildCount());
	}

	@Test
	public void theSeededColumnsAndEntriesFollowTheArrays() {
		AppHost.launchHome();
		DataCenter dc = app().getDataCenter();
		String[] names = app().getResources().getStringArray(R.array.desk_columns);
		int[] entryArrays = { R.array.entry_name_my, R.array.entry_name_onlinetv, R.array.entry_name_movie,
				R.array.entry_name_music, R.array.entry_name_tv, R.array.entry_name_more };
		List<VideoColumn> columns = dc.getDesktopColumn();
		// One column more than the array is expected: the game column, checked last.
		assertEquals(names.length + 1, columns.size());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], columns.get(i).mDisplayName);
			List<String> shown = new ArrayList<String>();
			for (VideoEntry e : dc.getColumnEntries(columns.get(i), true)) {
				shown.add(e.mDisplayName);
			}
			// containsAll is used because a column may hold entries beyond its array.
			assertTrue(shown.containsAll(Arrays.asList(app().getResources().getStringArray(entryArrays[i]))));
		}
		assertEquals(VideoColumn.VideoColumnNameGame, columns.get(names.length).mDisplayName);
		// The game column holds exactly the entries of its array.
		assertEquals(app().getResources().getStringArray(R.array.entry_name_game).length,
				dc.getColumnEntries(columns.get(names.length), true).size());
	}

	@Test
	public void newCoverAndSplashFromThePortalAreDownloadedAndUsed() {
		AppHost host = AppHost.launchHome();
		DataCenter dc = app().getDataCenter();
		VideoColumn movie = dc.getDesktopColumn().get(2);
		final VideoEntry first = dc.getColumnEntries(movie, true).get(0);
		// The wait lasts up to 20 s, until the splash file exists and the first movie entry's
		// cover path points into the app's files directory.
		assertTrue(host.runUntil(() -> new File(Config.getValue(Config.CONFIG_KEY_STARTUP_COVER_PATH, "")).isFile()
				&& first.getCoverImagePath().startsWith(app().getFilesDir().getPath()), 20000));
		String splash = Config.getValue(Config.CONFIG_KEY_STARTUP_COVER_PATH, "");
		assertTrue(new File(first.getCoverImagePath()).isFile());
		quit(host);

		host = AppHost.launch();
		ImageView cover = (ImageView) host.current().findViewById(R.id.cover);
		int shown = ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth();
		// The next launch's cover has the downloaded splash's width and not that of the bundled
		// startup_bg.
		assertEquals(BitmapFactory.decodeFile(splash).getWidth(), shown);
		assertNotEquals(BitmapFactory.decodeResource(app().getResources(), R.drawable.startup_bg).getWidth(), shown);
	}

	@Test
	public void aDatabaseOfVersion26GetsTheTablesAddedSince() {
		MultiScreenDBHelper h = new MultiScreenDBHelper(app());
		SQLiteDatabase db = h.getWritableDatabase();
		// Dropping these four tables and setting the older version number makes the next open run
		// the upgrade.
		for (String t : new String[] { "play_position_record", "home_channel_bind_dev", "home_channel_shared_video", "user_add_content" }) {
			db.execSQL("DROP TABLE " + t);
		}
		db.setVersion(MultiScreenDBHelper.DATABASE_VERSION_V_ENTRY_ID_FOR_COVER);
		// Closing first lets the new helper open the file and see the lowered version.
		h.close();
		h = new MultiScreenDBHelper(app());
		h.addNewContentByUser("http://media.tvportal.example/media/mine.mp4", "我的台", "livetv");
		// A saved and reloaded row proves the user_add_content table exists again.
		assertEquals("我的台", h.loadContentsAddedByUser("livetv").get(0).mVideoName);
		h.close();
	}
}
