/*
 * Drives game downloads through the home page's games column, a confirm dialog and the saved
 * settings, checking the toasts, the saved download-state record and the install intents the app
 * sends out. Holding the FileConfig instance's lock keeps a download in progress while the test
 * taps again or quits. The second test seeds a saved list before launch to check that saved states
 * and files on disk decide what later taps do.
 */
package com.rennevik.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.tools.FileConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadMgrTest {

	/** Taps game tile n of the home page's 游戏 column. */
	private static void tapGame(AppHost host, int n) {
		ViewGroup columns = (ViewGroup) host.current().findViewById(R.id.scroll_content);
		// The games column is taken as the last child of the scroll content, and the title check
		// fails at once if that order changes.
		ViewGroup games = (ViewGroup) columns.getChildAt(columns.getChildCount() - 1);
		assertEquals("游戏", AppHost.texts(games).get(0));
		host.tapItem((GridView) games.findViewById(R.id.grid), n);
	}

	/** The confirm dialog's title, after which its answer is given. */
	private static String confirm(boolean yes) {
		// Returns the title so callers can check which game was asked about even after the dialog
		// has been answered.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String title = ((TextView) d.findViewById(R.id.title)).getText().toString();
		d.findViewById(yes ? R.id.yes : R.id.no).performClick();
		return title;
	}

	/** The download state kept in the settings for game n, or -1 without a record. */
	private static int savedState(int n) throws Exception {
		// A missing setting reads as an empty list, so the result is -1 before anything was
		// recorded. Records are matched on id, and these tests use the tile index as the id.
		JSONArray list = new JSONObject(Config.getValue(Config.CONFIG_KEY_GAME_DOWNLOAD, "{\"list\":[]}")).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("id") == n) {
				return list.getJSONObject(i).getInt("downloadState");
			}
		}
		return -1;
	}

	private static Intent awaitInstall(AppHost host, int count) {
		// Waits up to 10000 ms of the host clock until host.outside holds count entries, then
		// takes the count-th one; the package-archive type marks it as an install request.
		host.runUntil(() -> host.outside.size() >= count, 10000);
		Intent install = host.outside.get(count - 1);
		assertEquals("application/vnd.android.package-archive", install.getType());
		return install;
	}

	@Test
	public void aGameIsDownloadedThenInstalledAndASecondTapWhileDownloadingSaysSo() throws Exception {
		AppHost host = AppHost.launchHome();
		File storage = AppHost.storage();
		tapGame(host, 0);
		// the settings are held, so the download thread waits at its first setting read: the download stays running
		synchronized (FileConfig.Instance()) {
			assertEquals("下载安装   3D极速飞车 ?", confirm(true));
			assertEquals("开始下载   3D极速飞车", ShadowToast.getTextOfLatestToast());
			// State 1 is already saved while the worker is held at its read.
			assertEquals(1, savedState(0));
			// A second tap on the same game while it is at state 1 shows the busy toast instead of
			// asking again.
			tapGame(host, 0);
			assertEquals("正在下载中   请稍作等待...", ShadowToast.getTextOfLatestToast());
		}
		// Once the lock is released, the download finishes, the file lands in storage under the
		// game's name, and the state becomes 3.
		Intent install = awaitInstall(host, 1);
		assertEquals(new File(storage, "3D极速飞车.apk").getPath(), install.getData().getPath());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertEquals(3, savedState(0));

		// With state 3 and the file present, a tap skips the dialog: the latest dialog is
		// unchanged and the same file is offered for install again.
		Dialog before = ShadowDialog.getLatestDialog();
		tapGame(host, 0);
		assertEquals(install.getData(), awaitInstall(host, 2).getData());
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void savedStatesDecideTapsAfterARestartAndFailuresAndQuitsAreSaved() throws Exception {
		// what an earlier run left: game 1 downloaded, game 2 stopped halfway, game 3 downloaded but deleted since
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// File 1 has content and file 2 is partial; file 3 is never written, so its record says
		// downloaded while its file is absent.
		Files.write(new File(dir, "1.apk").toPath(), new byte[] { 1, 2 });
		Files.write(new File(dir, "2.apk").toPath(), new byte[] { 1 });
		JSONArray list = new JSONArray();
		// Index 0 is unused, so game n gets states[n]: 3, 2 and 3.
		int[] states = { 0, 3, 2, 3 };
		for (int n = 1; n <= 3; n++) {
			list.put(new JSONObject().put("id", n).put("url", "http://apk.example/files/" + n + ".apk")
					.put("savePath", new File(dir, n + ".apk").getPath()).put("downloadState", states[n]));
		}
		new FileConfig(RuntimeEnvironment.getApplication());
		// The list is stored as one JSON string under the game download key, which is the same
		// shape savedState reads back.
		Config.setValue(Config.CONFIG_KEY_GAME_DOWNLOAD, new JSONObject().put("list", list).toString());

		AppHost host = AppHost.launchHome();
		// Game 1, at state 3 with its file present, goes straight to installing that existing
		// file.
		tapGame(host, 1);
		assertEquals(new File(dir, "1.apk").getPath(), awaitInstall(host, 1).getData().getPath());
		// Game 2 at state 2 and game 3 with its file gone both get the download dialog again,
		// answered no so nothing starts.
		tapGame(host, 2);
		assertEquals("下载安装   雷霆传说 ?", confirm(false));
		tapGame(host, 3);
		assertEquals("下载安装   萌宠泡泡龙 ?", confirm(false));

		// the storage is taken out: the download fails, is said so, and goes back to 0
		ShadowEnvironment.setExternalStorageState(AppHost.storage(), Environment.MEDIA_REMOVED);
		tapGame(host, 0);
		confirm(true);
		// The failure toast is polled for up to 5000 ms because the download fails on its own
		// thread.
		host.runUntil(() -> "3D极速飞车 下载失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("3D极速飞车 下载失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, savedState(0));

		// quitting while a download runs keeps it as stopped (2)
		synchronized (FileConfig.Instance()) {
			tapGame(host, 4);
			confirm(true);
			// Game 4 is saved as 1 while its thread is held.
			assertEquals(1, savedState(4));
			// Two backs quit the app, which rewrites the record as 2 while the worker is still
			// blocked.
			host.back();
			host.back();
			assertEquals(2, savedState(4));
		}
		// After the lock is released, the held thread gets time to run before the test ends.
		host.run(1000);
	}
}
