/*
 * Checks the prompt the home page shows when a scan on the home Wi-Fi finds a box needing setup.
 * The shared helper lists two access points, launches home, runs 5 s and returns the prompt
 * dialog. Answering yes opens the device list with the box shown as configurable; answering no
 * keeps that same dialog hidden through a later scan.
 */
package com.rennevik.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.rennevik.client.R;
import com.rennevik.client.ui_v2.ActivityHIFIConfig;
import com.rennevik.client.ui_v2.Hifi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HifiManagerTest {

	/** On the home Wi-Fi beside a new box: the home page, 5 s on. Returns the question it asks. */
	private static Dialog askedOnHome(AppHost[] host) {
		AppHost.wifi("HomeNet", AppHost.ap("HomeNet", "11:22:33:44:55:66", -40, "[WPA2-PSK-CCMP][ESS]"),
				AppHost.ap("WiHiFi_A1", "00:1a:2b:3c:4d:5e", -50, "[WPA2-PSK-CCMP][ESS]"));
		host[0] = AppHost.launchHome();
		host[0].run(5000);
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(asked.isShowing());
		assertEquals(Hifi.app().getString(R.string.v2_found_need_setting_hifi), Hifi.text(asked.getWindow().getDecorView(), R.id.title));
		return asked;
	}

	@Test
	public void homePageAsksToSetUpAFoundBoxAndYesOpensMyDevices() {
		AppHost[] host = new AppHost[1];
		askedOnHome(host).findViewById(R.id.yes).performClick();
		ActivityHIFIConfig my = host[0].runUntil(ActivityHIFIConfig.class, 1000);
		// The row is looked up as the SSID joined by a dash to its level, so WiHiFi_A1 at -50
		// gives WiHiFi_A1--50.
		assertEquals("配置", Hifi.text(Hifi.row(my, "WiHiFi_A1--50"), R.id.icon_config));
	}

	@Test
	public void noStopsAskingForAsLongAsTheAppRuns() {
		AppHost[] host = new AppHost[1];
		Dialog asked = askedOnHome(host);
		asked.findViewById(R.id.no).performClick();
		// back on the home page, which scans again
		Hifi.openMyDevices(host[0]);
		host[0].back();
		// Six seconds on the home page cover another scan, and the latest dialog is still the one
		// answered, so no new prompt was made.
		host[0].run(6000);
		assertSame(asked, ShadowDialog.getLatestDialog());
		assertFalse(asked.isShowing());
	}
}
