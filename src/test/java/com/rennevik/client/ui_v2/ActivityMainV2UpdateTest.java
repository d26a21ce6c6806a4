/*
 * Tests the update offer shown on the home page. Before each test three system properties describe
 * an offered version, its two-line change log and its package address; after each test they are
 * cleared, so no offer is described outside these tests. Accepting must hand an install intent for
 * a non-empty file to outside the app, while a plain decline offers the version again at the next
 * launch, and a decline with the ignore box ticked stops the offer.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainV2UpdateTest {

	@Before
	public void offerANewerVersion() {
		System.setProperty("umeng.update.version", "2.4.0");
		System.setProperty("umeng.update.log", "修复已知问题\n优化播放体验");
		System.setProperty("umeng.update.apk", "http://apk.example/files/client-2.4.0.apk");
	}

	@After
	public void offerNone() {
		System.clearProperty("umeng.update.version");
		System.clearProperty("umeng.update.log");
		System.clearProperty("umeng.update.apk");
	}

	/** The update dialog the home page shows, or null. */
	private static Dialog offer() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a DialogUpdate that is still showing counts, since the latest dialog may be of
		// another type or already dismissed.
		return d instanceof DialogUpdate && d.isShowing() ? d : null;
	}

	/**
	 * Two backs quit the home page, the run lets it close, and a fresh home launch starts the app
	 * again.
	 */
	private static AppHost quitAndStartAgain(AppHost host) {
		host.back();
		host.back();
		host.run(500);
		return AppHost.launchHome();
	}

	@Test
	public void theOfferedVersionIsDownloadedAndInstalled() throws Exception {
		AppHost host = AppHost.launchHome();
		Dialog offer = offer();
		assertEquals("发现新版本 2.4.0，是否更新？", ((TextView) offer.findViewById(R.id.title)).getText().toString());
		// The log is split at its newline, so feature item 1 is its second line.
		assertEquals("优化播放体验", ((ListView) offer.findViewById(R.id.feature_list)).getAdapter().getItem(1));
		offer.findViewById(R.id.yes).performClick();
		// Polls up to 40 times at 100 ms, about four seconds, until an intent has left the app.
		for (int i = 0; i < 40 && host.outside.isEmpty(); i++) {
			host.run(100);
		}
		Intent install = host.outside.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertFalse(offer.isShowing());
	}

	@Test
	public void anIgnoredVersionIsNotOfferedAgain() {
		AppHost host = AppHost.launchHome();
		// A plain decline; the next launch must offer the version again, or the line after it
		// would fail on a null dialog.
		offer().findViewById(R.id.no).performClick();
		host = quitAndStartAgain(host);
		Dialog offer = offer();
		offer.findViewById(R.id.checkbox_ignore).performClick();
		offer.findViewById(R.id.no).performClick();
		host = quitAndStartAgain(host);
		assertNull(offer());
	}
}
