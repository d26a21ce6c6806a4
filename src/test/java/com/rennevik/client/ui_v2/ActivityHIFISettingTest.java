/*
 * Covers configuring a new box onto the home Wi-Fi from its 配置 button. The phone joins the box's
 * own access point with a password taken from the box's MAC, sends the home network's name and
 * password, polls the link status, and returns to the home network whatever the outcome. Two
 * system properties steer the stub box: stub.box.aps lists the networks it can join, and
 * hifi.box.host says where it answers. Both are reset after each test. networks() reads the Wi-Fi
 * configurations the app added, which shows the phone joined the box first and the home network
 * last, each once.
 */
package com.rennevik.client.ui_v2;

import static com.rennevik.client.ui_v2.Hifi.row;
import static com.rennevik.client.ui_v2.Hifi.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.rennevik.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityHIFISettingTest {

	private static final String BOX = System.getProperty("hifi.box.host");

	@After
	public void boxReachesAnyNetwork() {
		System.clearProperty("stub.box.aps");
		System.setProperty("hifi.box.host", BOX);
	}

	/** The networks the app gave the phone's Wi-Fi, as "ssid pw". */
	private static List<String> networks() {
		List<String> nets = new ArrayList<String>();
		// WifiConfiguration keeps the SSID and key in double quotes, which are stripped here.
		for (WifiConfiguration c : ((WifiManager) Hifi.app().getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks()) {
			nets.add((c.SSID + " " + c.preSharedKey).replace("\"", ""));
		}
		return nets;
	}

	/** From the home page, on the home Wi-Fi beside a new box: my devices, the box's 配置 button. */
	private static ActivityHIFISetting configure(AppHost host) {
		// Both the home network and the box use WPA2, the common case.
		return configure(host, "HomeNet", "[WPA2-PSK-CCMP][ESS]", "[WPA2-PSK-CCMP][ESS]");
	}

	private static ActivityHIFISetting configure(AppHost host, String home, String homeSecurity, String boxSecurity) {
		// The home AP at -40 is the connected network. The box MAC 00:1A:2B:3C:4D:5E gives the AP
		// password 2b3c4d5e.
		AppHost.wifi(home, AppHost.ap(home, "11:22:33:44:55:66", -40, homeSecurity),
				AppHost.ap("WiHiFi_A1", "00:1A:2B:3C:4D:5E", -50, boxSecurity));
		ActivityHIFIConfig my = Hifi.openMyDevices(host);
		// 3500 ms covers the scan that lists WiHiFi_A1.
		host.run(3500);
		row(my, "WiHiFi_A1").findViewById(R.id.icon_config).performClick();
		return host.runUntil(ActivityHIFISetting.class, 1000);
	}

	@Test
	public void configuresABoxOntoTheHomeWifiThroughItsApWithThePasswordFromItsMac() {
		AppHost host = AppHost.launchHome();
		ActivityHIFISetting setting = configure(host);
		((EditText) setting.findViewById(R.id.home_route_pw)).setText("homepass1");
		// uptimeMillis follows the Robolectric clock the host advances, so this bounds the whole
		// run in host time.
		long start = SystemClock.uptimeMillis();
		setting.findViewById(R.id.btn_ok).performClick();
		ActivityHIFIConfig my = host.runUntil(ActivityHIFIConfig.class, 30000);
		assertTrue(SystemClock.uptimeMillis() - start < 30000);
		// Each stage shows a toast in turn: joining the box AP, connected, box accepted, done.
		for (String step : new String[] { "正在连接 WiHiFi_A1", "连接成功", "配置OK", "配置成功" }) {
			assertTrue(step, ShadowToast.showedToast(step));
		}
		// the box's AP password is its MAC's last four octets in lower case; the phone ends on the home network
		assertEquals(List.of("WiHiFi_A1 2b3c4d5e", "HomeNet homepass1"), networks());
		// getSSID returns the name in double quotes.
		assertEquals("\"HomeNet\"", ((WifiManager) Hifi.app().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID());
		View box = row(my, "WiHiFi_A1");
		// A configured box hides its 配置 button and shows a connected state instead.
		assertEquals(View.GONE, box.findViewById(R.id.icon_config).getVisibility());
		assertEquals(View.VISIBLE, box.findViewById(R.id.connect_state).getVisibility());
	}

	@Test
	public void linkStatusIsPolledSixTimesThenTheFailureIsReportedOnce() {
		System.setProperty("stub.box.aps", "OtherNet"); // the box can't reach the home network
		AppHost host = AppHost.launchHome();
		ActivityHIFISetting setting = configure(host);
		setting.findViewById(R.id.btn_ok).performClick();
		// An empty password is refused before any network is added.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, networks().size());

		((EditText) setting.findViewById(R.id.home_route_pw)).setText("homepass1");
		long start = SystemClock.uptimeMillis();
		setting.findViewById(R.id.btn_ok).performClick();
		ActivityHIFIConfig my = host.runUntil(ActivityHIFIConfig.class, 30000);
		assertTrue(SystemClock.uptimeMillis() - start < 30000);
		// Counts the status requests logged under the ActivityHIFISetting tag; exactly six are
		// expected before the failure toast.
		int polls = 0;
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("ActivityHIFISetting")) {
			polls += log.msg.equals("send out MsgHifiGetInterfaceStatusReq") ? 1 : 0;
		}
		assertEquals(6, polls);
		assertTrue(ShadowToast.showedToast("配置失败"));
		// These are the same two entries as on success: the failure path still rejoins home, and
		// only once.
		assertEquals(List.of("WiHiFi_A1 2b3c4d5e", "HomeNet homepass1"), networks()); // back home once
		// The row keeps its 配置 button for another attempt.
		assertEquals("配置", text(row(my, "WiHiFi_A1"), R.id.icon_config));
	}

	@Test
	public void aHomeNetworkWhoseNameHoldsAnAmpersandReachesTheBoxWhole() {
		System.setProperty("stub.box.aps", "Tom & Jerry"); // the box joins only that network
		AppHost host = AppHost.launchHome();
		ActivityHIFISetting setting = configure(host, "Tom & Jerry", "[WPA2-PSK-CCMP][ESS]", "[WPA2-PSK-CCMP][ESS]");
		((EditText) setting.findViewById(R.id.home_route_pw)).setText("a=b&c");
		setting.findViewById(R.id.btn_ok).performClick();
		host.runUntil(ActivityHIFIConfig.class, 30000);
		assertTrue(ShadowToast.showedToast("配置成功"));
	}

	@Test
	public void aWepHomeNetworkAsksForItsPasswordWhateverTheBoxsOwnSecurity() {
		AppHost host = AppHost.launchHome();
		// A WEP home network with an open box AP: the password check follows the home network's
		// security, not the box's.
		ActivityHIFISetting setting = configure(host, "HomeNet", "[WEP][ESS]", "[ESS]");
		host.run(500);
		// Opening the setting screen alone adds no network.
		assertEquals(0, networks().size());
		setting.findViewById(R.id.btn_ok).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBoxThatNeverAnswersEndsTheAttemptBackOnTheHomeNetwork() throws Exception {
		// Port 0 takes any free loopback port, with a backlog of 50 connections.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			List<Socket> held = Collections.synchronizedList(new ArrayList<Socket>());
			// Accepts and holds every connection without ever replying, so the app's requests get
			// no answer; accept throws once the socket closes at the end of the try block, which
			// ends the loop.
			Thread accept = new Thread(() -> {
				try {
					while (true) {
						held.add(silent.accept());
					}
				} catch (IOException e) {
					// closed at the end
				}
			});
			// Runs as a daemon so a blocked accept never keeps the JVM alive.
			accept.setDaemon(true);
			accept.start();
			// Points the app's box address at this socket for this test only, and @After restores
			// it.
			System.setProperty("hifi.box.host", "127.0.0.1:" + silent.getLocalPort());
			AppHost host = AppHost.launchHome();
			ActivityHIFISetting setting = configure(host);
			((EditText) setting.findViewById(R.id.home_route_pw)).setText("homepass1");
			setting.findViewById(R.id.btn_ok).performClick();
			// 40 s leaves room for the configuration timeout and the return home.
			ActivityHIFIConfig my = host.runUntil(ActivityHIFIConfig.class, 40000);
			assertTrue(ShadowToast.showedToast("配置超时！"));
			assertEquals(List.of("WiHiFi_A1 2b3c4d5e", "HomeNet homepass1"), networks());
			assertEquals("配置", text(row(my, "WiHiFi_A1"), R.id.icon_config));
			// Iterating a synchronizedList needs its lock held.
			synchronized (held) {
				for (Socket s : held) {
					s.close();
				}
			}
		}
	}
}
