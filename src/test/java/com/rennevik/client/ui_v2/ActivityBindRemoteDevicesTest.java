/*
 * Checks binding boxes by typed code from my devices. A successful bind returns to the devices
 * screen with a toast and adds a share tile to the home page, shown masked as (***nnnnnn). A
 * repeated or unknown code keeps the bind screen open and shows its own toast. The second test
 * unbinds between binds and checks that the share entries in the first desktop column keep
 * distinct ids.
 */
package com.rennevik.client.ui_v2;

import static com.rennevik.client.ui_v2.Hifi.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.rennevik.client.R;
import com.rennevik.client.data.VideoEntry;
import com.rennevik.client.data.VideoEntryLocalShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityBindRemoteDevicesTest {

	/** Binds by code and waits for the bind screen to close on success. */
	private static void bound(AppHost host, String code) {
		// Only a successful bind closes the bind screen, so finding ActivityHIFIConfig in front
		// within 10 s is the success check.
		Hifi.bindByCode(host, code);
		assertNotNull(host.runUntil(ActivityHIFIConfig.class, 10000));
	}

	@Test
	public void bindsABoxByItsCodeWithAShareTileAndTellsABoundOrUnknownCode() {
		AppHost host = AppHost.launchHome();
		Activity home = host.current();
		Hifi.openMyDevices(host);
		bound(host, "12345");
		assertTrue(Hifi.toast(host, "绑定成功"));
		host.back();
		host.run(500);
		assertEquals(List.of("(***100001)"), Hifi.shareTiles(home));

		Hifi.openMyDevices(host);
		Activity bind = Hifi.bindByCode(host, "12345");
		assertTrue(Hifi.toast(host, "此盒子已绑定"));
		// A refused code leaves the bind screen open for another try.
		assertFalse(bind.isFinishing());
		bind.findViewById(R.id.v2_bindremote_cancel).performClick();
		Hifi.bindByCode(host, "99999");
		assertTrue(Hifi.toast(host, "绑定失败"));
		assertFalse(bind.isFinishing());
	}

	@Test
	public void shareTileIdsStayApartAfterAnUnbind() {
		AppHost host = AppHost.launchHome();
		Activity home = host.current();
		Hifi.openMyDevices(host);
		bound(host, "12345");
		bound(host, "54321");
		// my devices, opened again, lists the boxes bound by code at once
		host.back();
		ActivityHIFIConfig my = Hifi.openMyDevices(host);
		row(my, "***100001").findViewById(R.id.icon_config).performClick();
		assertTrue(Hifi.toast(host, "解绑成功"));
		// After the unbind, the third box gets ***100003, so the test expects the freed number not
		// to be handed out again.
		bound(host, "20150");
		host.back();
		host.run(500);
		assertEquals(List.of("(***100002)", "(***100003)"), Hifi.shareTiles(home));
		List<Integer> ids = new ArrayList<Integer>();
		// Collects the ids of the VideoEntryLocalShare entries in the first desktop column,
		// including hidden entries through the true flag; two boxes must give two different ids.
		for (VideoEntry e : Hifi.app().getDataCenter().getColumnEntries(Hifi.app().getDataCenter().getDesktopColumn().get(0), true)) {
			if (e instanceof VideoEntryLocalShare) {
				ids.add(e.getId());
			}
		}
		assertEquals(2, ids.size());
		assertNotEquals(ids.get(0), ids.get(1));
	}
}
