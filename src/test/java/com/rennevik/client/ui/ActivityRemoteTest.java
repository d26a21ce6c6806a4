/*
 * Drives the TV remote screen under Robolectric against a loopback TCP listener that plays the
 * box, and checks the exact text lines the remote writes to it. setUp opens the listener on a free
 * port and starts a reader thread that queues every received line into mLines. It also publishes
 * host:port in the tvremote.boxes system property, so the property is in place before any test
 * opens the remote. Each test opens the remote and usually picks the box with connect. It then
 * acts on buttons, the touch pad or the keyboard screen, and drains mLines with sent or poll.
 * tearDown clears the property and closes the listener.
 */
package com.rennevik.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennevik.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.host.AppHost;

/** The TV remote and its keyboard against a box this test listens as (the lines the remote sends). */
@RunWith(RobolectricTestRunner.class)
public class ActivityRemoteTest {
	private ServerSocket mBox;
	/**
	 * Written by the reader thread once the remote connects and read by the test thread, hence
	 * volatile; null until that connection is accepted.
	 */
	private volatile Socket mBoxConn;
	/**
	 * Every line the remote sends, in arrival order; the reader thread adds and the tests poll
	 * with timeouts, so an assertion waits for a line instead of racing the socket.
	 */
	private final BlockingQueue<String> mLines = new LinkedBlockingQueue<String>();
	private AppHost mHost;

	@Before
	public void setUp() throws Exception {
		// Port 0 asks the system for a free port; the backlog is 5, and the bind address is the
		// one the expected titles show in parentheses.
		mBox = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.16"));
		// The thread accepts a single connection, so only the remote's first connection is ever
		// read.
		new Thread(() -> {
			try {
				mBoxConn = mBox.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(mBoxConn.getInputStream(), "UTF-8"));
				// readLine drops the line terminator, so queued entries compare without a newline;
				// the loop ends when the remote closes its side.
				for (String l; (l = in.readLine()) != null; ) {
					mLines.add(l);
				}
			} catch (Exception e) {
				// closed by the test
			}
		}).start();
		// Set before any test opens the remote; aScanWithoutBoxesEndsWithNotFound clears it to get
		// a scan that finds no box.
		System.setProperty("tvremote.boxes", "127.0.0.16:" + mBox.getLocalPort());
	}

	@After
	public void tearDown() throws Exception {
		// Clearing it keeps a later test from seeing the address of a listener that is about to
		// close.
		System.clearProperty("tvremote.boxes");
		// A pending accept ends with an exception here, which the reader thread swallows.
		mBox.close();
	}

	/** The remote, as the menu of a phone below Android 4.4 opens it. */
	private ActivityRemote openRemote() {
		mHost = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivityRemote.class));
		ActivityRemote remote = (ActivityRemote) mHost.current();
		// 300 ms of host time lets the first scan report the one box before the title is read.
		mHost.run(300);
		return remote;
	}

	/** Opens the device list from the title and picks the box; returns the list's title. */
	private String connect(ActivityRemote remote) {
		// The device_name_wrap tap pops the device list, and 300 ms lets it fill.
		remote.findViewById(R.id.device_name_wrap).performClick();
		mHost.run(300);
		// The list lives in a PopupWindow, so it is reached through Robolectric's record of the
		// latest popup instead of the activity's views.
		PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) list.getContentView().findViewById(R.id.dmr_device_list);
		String title = ((TextView) list.getContentView().findViewById(R.id.title)).getText().toString();
		// Row 0 is the only box here; performItemClick needs a row view, which is built straight
		// from the adapter.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		mHost.run(300);
		return title;
	}

	private String title(ActivityRemote remote) {
		return ((TextView) remote.findViewById(R.id.title_headline)).getText().toString();
	}

	/**
	 * Collects up to n lines, waiting at most 2 s for each; a missing line ends the loop early, so
	 * a short list fails the equals assertion instead of hanging, and with all 18 lines present it
	 * returns right after the 18th.
	 */
	private List<String> sent(int n) throws InterruptedException {
		List<String> got = new ArrayList<String>();
		for (String l; got.size() < n && (l = mLines.poll(2, TimeUnit.SECONDS)) != null; ) {
			got.add(l);
		}
		return got;
	}

	/**
	 * Wire form of one key press, e.g. key("MUTE") gives KEY KEYCODE_MUTE PRESS.
	 */
	private static String key(String code) {
		return "KEY KEYCODE_" + code + " PRESS";
	}

	/**
	 * Down, a move to the midpoint, then up within 100 ms; tap(pad, x, y, x + 40, y + 5) passes (x
	 * + 20, y + 2.5) and ends 40 px right.
	 */
	private static void tap(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	@Test
	public void remoteFindsTheBoxConnectsAndEveryButtonSendsItsKey() throws Exception {
		ActivityRemote remote = openRemote();
		// The title first shows the number of boxes found; after the box is picked it shows
		// host:port followed by the address in parentheses.
		assertEquals("发现1个设备", title(remote));
		String box = "127.0.0.16:" + mBox.getLocalPort();
		assertEquals("设备列表(1)", connect(remote));
		assertEquals(box + "(127.0.0.16)", title(remote));

		remote.findViewById(R.id.mode_switch).performClick();
		// key_panel_zoom being visible proves mode_switch brought up the button panel before the
		// clicks.
		assertEquals(View.VISIBLE, remote.findViewById(R.id.key_panel_zoom).getVisibility());
		int[] buttons = { R.id.remote_btn_search, R.id.remote_btn_collect, R.id.remote_btn_infor,
				R.id.remote_btn_go_previous, R.id.remote_btn_go_next, R.id.remote_btn_channel_up,
				R.id.remote_btn_channel_down, R.id.remote_btn_left, R.id.remote_btn_right, R.id.remote_btn_up,
				R.id.remote_btn_down, R.id.remote_btn_play, R.id.remote_btn_mute, R.id.remote_btn_volume_up,
				R.id.remote_btn_volume_down, R.id.remote_btn_home, R.id.remote_btn_back, R.id.remote_btn_menu };
		// All 18 clicks happen before the clock runs, yet the lines must arrive in click order;
		// keys is matched to buttons index by index, e.g. remote_btn_collect to BOOKMARK and
		// remote_btn_play to ENTER.
		for (int id : buttons) {
			remote.findViewById(id).performClick();
		}
		mHost.run(100);
		String[] keys = { "SEARCH", "BOOKMARK", "INFO", "MEDIA_PREVIOUS", "MEDIA_NEXT", "CHANNEL_UP", "CHANNEL_DOWN",
				"DPAD_LEFT", "DPAD_RIGHT", "DPAD_UP", "DPAD_DOWN", "ENTER", "MUTE", "VOLUME_UP", "VOLUME_DOWN", "HOME",
				"BACK", "MENU" };
		List<String> want = new ArrayList<String>();
		for (String k : keys) {
			want.add(key(k));
		}
		assertEquals(want, sent(keys.length));
		Vibrator vibrator = (Vibrator) remote.getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow keeps the length of the latest vibration, so this checks that the buttons
		// vibrate for 100 ms.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());

		// the list again, refreshed: the connected box is highlighted
		remote.findViewById(R.id.device_name_wrap).performClick();
		mHost.run(2500);
		View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Refresh is tapped after 2500 ms; the list's title switches to 正在搜索设备 at once, and the
		// row is read 300 ms later.
		list.findViewById(R.id.btn_refresh).performClick();
		assertEquals("正在搜索设备", ((TextView) list.findViewById(R.id.title)).getText().toString());
		mHost.run(300);
		ListView rows = (ListView) list.findViewById(R.id.dmr_device_list);
		// The connected box's row reads host:port, a space and its address, and its text has the
		// active_yellow colour.
		TextView row = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.local_content_file_name);
		assertEquals(box + " 127.0.0.16", row.getText().toString());
		assertEquals(remote.getResources().getColor(R.color.active_yellow), row.getCurrentTextColor());
	}

	@Test
	public void powerIsSentOnlyAfterTheConfirm() throws Exception {
		ActivityRemote remote = openRemote();
		connect(remote);
		remote.findViewById(R.id.remote_btn_power).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要关闭电视吗？", shadowOf(dialog).getMessage().toString());
		// Cancelling the confirm must send nothing: the 300 ms poll must come back null.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		mHost.run(200);
		assertNull(mLines.poll(300, TimeUnit.MILLISECONDS));

		remote.findViewById(R.id.remote_btn_power).performClick();
		// Only the positive button leads to KEY KEYCODE_POWER PRESS.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mHost.run(100);
		assertEquals(key("POWER"), mLines.poll(2, TimeUnit.SECONDS));
	}

	@Test
	public void touchPadTapSendsEnterAndSwipesSendTheirDirection() throws Exception {
		ActivityRemote remote = openRemote();
		connect(remote);
		View pad = remote.findViewById(R.id.remote_touch_view);
		// touch_zoom is visible right after connect, so the pad is the default panel and needs no
		// mode_switch.
		assertEquals(View.VISIBLE, remote.findViewById(R.id.touch_zoom).getVisibility());
		float x = pad.getWidth() / 2f, y = pad.getHeight() / 2f;
		// The pad must exceed 80 px each way so that a 40 px move from its centre stays on it.
		assertTrue(x > 40 && y > 40);
		// A 3 px drift counts as a tap and sends ENTER; each 40 px move has one dominant axis, so
		// (+40, +5) is right, (+5, +40) is down, and -40 on y is up because y grows downward.
		tap(pad, x, y, x + 3, y + 3);
		tap(pad, x, y, x + 40, y + 5);
		tap(pad, x, y, x - 40, y);
		tap(pad, x, y, x, y - 40);
		tap(pad, x, y, x + 5, y + 40);
		mHost.run(300);
		List<String> want = new ArrayList<String>();
		for (String k : new String[] { "ENTER", "DPAD_RIGHT", "DPAD_LEFT", "DPAD_UP", "DPAD_DOWN" }) {
			want.add(key(k));
		}
		assertEquals(want, sent(5));
	}

	@Test
	public void keyboardSendsTypedTextAndEnterSendsEnterAndClosesIt() throws Exception {
		ActivityRemote remote = openRemote();
		connect(remote);
		remote.findViewById(R.id.mode_switch).performClick();
		remote.findViewById(R.id.remote_btn_keyboard).performClick();
		// Waits up to 1000 ms for the keyboard activity and returns it.
		ActivityRemoteKeyboard keyboard = mHost.runUntil(ActivityRemoteKeyboard.class, 1000);
		mHost.run(300);
		View input = keyboard.findViewById(R.id.keyboard);
		// The text arrives through the view's InputConnection as one commit, yet the remote sends
		// one TEXT line per character, the space as TEXT followed by a space.
		input.onCreateInputConnection(new EditorInfo()).commitText("tv 1", 1);
		mHost.run(100);
		assertEquals("tv 1", ((TextView) keyboard.findViewById(R.id.text_feedback_chars)).getText().toString());
		// Enter both sends KEY KEYCODE_ENTER PRESS and closes the keyboard, so the remote is
		// current again.
		keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		mHost.run(300);
		assertEquals(remote, mHost.current());
		List<String> want = new ArrayList<String>();
		for (String t : new String[] { "TEXT t", "TEXT v", "TEXT  ", "TEXT 1", key("ENTER") }) {
			want.add(t);
		}
		assertEquals(want, sent(5));

		remote.findViewById(R.id.remote_btn_keyboard).performClick();
		mHost.runUntil(ActivityRemoteKeyboard.class, 1000);
		// Leaving with back instead of Enter must send no line, hence the null poll.
		mHost.back();
		mHost.run(300);
		assertEquals(remote, mHost.current());
		assertNull(mLines.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void theTitleFallsBackToTheCountWhenTheBoxGoes() throws Exception {
		ActivityRemote remote = openRemote();
		connect(remote);
		// Waits up to 2000 ms for the reader thread to accept, so mBoxConn is set before it is
		// closed.
		assertTrue(mHost.runUntil(() -> mBoxConn != null, 2000));
		// With the box's side closed, the title falls back to the found-box count within 500 ms.
		mBoxConn.close();
		mHost.run(500);
		assertEquals("发现1个设备", title(remote));
	}

	@Test
	public void aScanWithoutBoxesEndsWithNotFound() {
		// With no box configured, the title starts with 正在搜索设备 at 1 s and reads 未发现设备 by 2.5 s,
		// and the list's title agrees.
		System.clearProperty("tvremote.boxes");
		mHost = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivityRemote.class));
		ActivityRemote remote = (ActivityRemote) mHost.current();
		mHost.run(1000);
		// The actual title is the failure message if it does not start with the searching text.
		assertTrue(title(remote), title(remote).startsWith("正在搜索设备"));
		mHost.run(1500);
		assertEquals("未发现设备", title(remote));
		remote.findViewById(R.id.device_name_wrap).performClick();
		mHost.run(2500);
		PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("未发现设备", ((TextView) list.getContentView().findViewById(R.id.title)).getText().toString());
	}
}
