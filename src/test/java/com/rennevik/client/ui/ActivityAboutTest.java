/*
 * Opens the about page from the home menu and checks the version line and the update check.
 * Without the update-version property there is no offer; when the property names a newer version,
 * a confirm dialog asks. The after-hook clears the property so it cannot leak into other tests.
 */
package com.rennevik.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.ui_v2.ActivityMainV2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {

	@After
	public void noUpdateOffered() {
		System.clearProperty("umeng.update.version");
	}

	@Test
	public void aboutShowsTheVersionAndChecksForUpdates() {
		AppHost host = AppHost.launchHome();
		// Item 7 of the side menu list opens the about page.
		host.tapItem((ListView) host.current().findViewById(R.id.list_view_menu), 7);
		ActivityAbout about = host.runUntil(ActivityAbout.class, 2000);
		assertNotNull(about);
		assertEquals("当前版本：2.3.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

		about.findViewById(R.id.update).performClick();
		host.run(200);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

		System.setProperty("umeng.update.version", "2.4.0");
		about.findViewById(R.id.update).performClick();
		host.run(200);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("发现新版本 2.4.0，是否更新？", ((TextView) offer.findViewById(R.id.title)).getText().toString());
		// Answers no so that the offer is closed before going back.
		offer.findViewById(R.id.no).performClick();

		// The page's back control must return to the main v2 activity.
		about.findViewById(R.id.layout_back).performClick();
		host.run(200);
		assertTrue(host.current() instanceof ActivityMainV2);
	}
}
