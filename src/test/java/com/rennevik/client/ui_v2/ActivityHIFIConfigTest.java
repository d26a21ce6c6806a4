/*
 * Exercises my devices for Wi-Fi boxes. Boxes come from the stub DLNA renderer and from Wi-Fi
 * scans, refresh clears the list and scans again, and each row's button label shows its state (绑定,
 * 配置 or 解绑). A configured row opens the box's web settings at its renderer IP. The second test
 * binds, renames and unbinds a row, and checks that the home page's share tiles follow each
 * change.
 */
package com.rennevik.client.ui_v2;

import static com.rennevik.client.ui_v2.Hifi.row;
import static com.rennevik.client.ui_v2.Hifi.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.rennevik.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityHIFIConfigTest {

	/**
	 * The first test sets the renderer name as a system property, so it is cleared afterwards to
	 * leave later tests with the plain renderer.
	 */
	@After
	public void plainRenderer() {
		System.clearProperty("dlna.renderer.name");
	}

	@Test
	public void menuListsScannedAndDlnaBoxesRefreshesAndAConfiguredRowOpensItsWebSettings() {
		// Gives the stub renderer a box name so it is listed as a box.
		System.setProperty("dlna.renderer.name", "WiHiFi_B2");
		AppHost.wifi("HomeNet", AppHost.ap("HomeNet", "11:22:33:44:55:66", -40, "[WPA2-PSK-CCMP][ESS]"));
		AppHost host = AppHost.launchHome();
		Activity home = host.current();
		// Six seconds lets DLNA discovery find the renderer.
		host.run(6000);
		// the box found among the DLNA renderers is a new device: a red dot on the menu until my devices opens
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_red_dot).getVisibility());
		ActivityHIFIConfig my = Hifi.openMyDevices(host);
		// Opening my devices clears the red dot on the home page's menu.
		assertEquals(View.GONE, home.findViewById(R.id.img_red_dot).getVisibility());
		assertEquals("绑定", text(row(my, "WiHiFi_B2"), R.id.icon_config));
		assertNull(row(my, "WiHiFi_A1"));

		// a second box is switched on; refresh scans again
		AppHost.wifi("HomeNet", AppHost.ap("HomeNet", "11:22:33:44:55:66", -40, "[WPA2-PSK-CCMP][ESS]"),
				AppHost.ap("WiHiFi_A1", "00:1a:2b:3c:4d:5e", -50, "[WPA2-PSK-CCMP][ESS]"),
				AppHost.ap("WiHiFi_C3", "00:1a:2b:3c:4d:60", -75, "[WPA2-PSK-CCMP][ESS]"));
		// Refresh empties the list first and refills it only once the new scan results arrive,
		// hence the two waits.
		my.findViewById(R.id.title_btn_right).performClick();
		host.run(500);
		assertEquals(0, ((ListView) my.findViewById(R.id.content_list)).getCount());
		host.run(3000);
		assertEquals("配置", text(row(my, "WiHiFi_A1--50"), R.id.icon_config));
		// At -75 the C3 access point is left out, while A1 at -50 is listed.
		assertNull(row(my, "WiHiFi_C3")); // too weak a signal
		row(my, "WiHiFi_A1").performClick();
		// A box that is not yet configured does not open and asks to be configured first.
		assertEquals("请先配置该设备", ShadowToast.getTextOfLatestToast());

		row(my, "WiHiFi_B2").performClick();
		ActivityWIHIFIWebConfig web = host.runUntil(ActivityWIHIFIWebConfig.class, 1000);
		// The web settings load the root page at the box's renderer address.
		String ip = Hifi.app().getDlnaClient().getMrDevInfoList().get(0).ip;
		assertEquals("http://" + ip + "/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void bindRenameAndUnbindABoxFromItsRow() {
		AppHost host = AppHost.launchHome();
		Activity home = host.current();
		// Six seconds for DLNA discovery, so the 客厅电视 renderer row exists.
		host.run(6000);
		ActivityHIFIConfig my = Hifi.openMyDevices(host);
		my.findViewById(R.id.text_edit).performClick();
		// Editing needs at least one bound device.
		assertEquals("没有发现已绑定的设备， 不可编辑", ShadowToast.getTextOfLatestToast());

		row(my, "客厅电视").findViewById(R.id.icon_config).performClick();
		assertTrue(Hifi.toast(host, "绑定成功"));
		assertEquals("解绑", text(row(my, "客厅电视"), R.id.icon_config));

		// In edit mode a row tap opens the rename dialog instead of the box.
		my.findViewById(R.id.text_edit).performClick();
		row(my, "客厅电视").performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		assertEquals("修改名称", text(rename.getWindow().getDecorView(), R.id.title));
		((EditText) rename.findViewById(R.id.edittext)).setText("书房");
		rename.findViewById(R.id.yes).performClick();
		host.run(300);
		assertEquals("解绑", text(row(my, "书房"), R.id.icon_config));
		host.back();
		host.run(500);
		// The share tile takes the new name in parentheses.
		assertEquals(Arrays.asList("(书房)"), Hifi.shareTiles(home));

		my = Hifi.openMyDevices(host);
		row(my, "书房").findViewById(R.id.icon_config).performClick();
		assertTrue(Hifi.toast(host, "解绑成功"));
		assertEquals("绑定", text(row(my, "书房"), R.id.icon_config));
		host.back();
		host.run(500);
		// Unbinding removes the share tile.
		assertEquals(Arrays.asList(), Hifi.shareTiles(home));
	}
}
