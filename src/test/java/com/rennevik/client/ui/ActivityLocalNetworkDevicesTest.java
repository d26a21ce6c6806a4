/*
 * Walks the media server list and its content browser, then pushes an audio file to the chosen
 * renderer and works the control bar: play toggle, seek, volume keys and repeat one. rows reads
 * each adapter row by building its view, and tapRow clicks the row whose text matches, then runs
 * 300 ms. The last test checks that going back straight after a push and running 6 s ends on the
 * server list.
 */
package com.rennevik.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.Config;
import com.rennevik.share.dlna.MediaPushPlayState;
import com.rennevik.client.ui_v2.ActivityLocalVideoPlaying;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityLocalNetworkDevicesTest {

	/**
	 * Builds each row's view through the adapter with no recycled view, so rows off screen are
	 * read too; the result is in adapter order.
	 */
	static List<String> rows(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/**
	 * The text must be among the rows, since an absent one gives index -1; the row view is rebuilt
	 * for the click.
	 */
	static void tapRow(AppHost host, ListView list, int textId, String text) {
		int i = rows(list, textId).indexOf(text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		host.run(300);
	}

	@Test
	public void serverListBrowsesFoldersAndPlaysAVideoOnThePhone() throws Exception {
		AppHost host = Lan.home(Lan.folder());
		Lan.tapMy(host, 5);
		ActivityLocalNetworkDevices servers = (ActivityLocalNetworkDevices) host.current();
		ListView list = (ListView) servers.findViewById(R.id.local_network_device_listview);
		String server = Lan.dlna().getMsDevInfoList().get(0).name;
		assertEquals(Arrays.asList(server), rows(list, R.id.device_name));
		// A refresh followed by 6500 ms must still show the single server, with no duplicate.
		servers.findViewById(R.id.btn_refresh).performClick();
		host.run(6500);
		assertEquals(Arrays.asList(server), rows(list, R.id.device_name));

		tapRow(host, list, R.id.device_name, server);
		ActivityLocalNetworkDeviceContent content = host.runUntil(ActivityLocalNetworkDeviceContent.class, 1000);
		host.run(1000);
		assertEquals(server, ((TextView) content.findViewById(R.id.title_headline)).getText().toString());
		ListView files = (ListView) content.findViewById(R.id.local_content_listview);
		List<String> root = rows(files, R.id.dir_item_name);
		// The folder comes first; the order of the files is left open, so the whole root is
		// compared as a set.
		assertEquals("动画 片", root.get(0));
		assertEquals(new HashSet<String>(Arrays.asList("动画 片", "a.mp4", "b.mp3", "z.png")), new HashSet<String>(root));
		for (int i = 1; i < root.size(); i++) {
			ImageView icon = (ImageView) files.getAdapter().getView(i, null, files).findViewById(R.id.dir_item_icon);
			// A drawable not created from a resource id marks a loaded thumbnail, and only the
			// image z.png should have one.
			boolean thumb = shadowOf(icon.getDrawable()).getCreatedFromResId() <= 0;
			assertEquals(root.get(i), root.get(i).equals("z.png"), thumb);
		}

		tapRow(host, files, R.id.dir_item_name, "动画 片");
		host.run(1000);
		assertEquals(Arrays.asList("c.mp4"), rows(files, R.id.dir_item_name));
		// Back inside the browser goes up a folder instead of closing the page, and it restores
		// the root entries.
		host.back();
		host.run(1000);
		assertEquals(content, host.current());
		assertEquals(new HashSet<String>(root), new HashSet<String>(rows(files, R.id.dir_item_name)));

		tapRow(host, files, R.id.dir_item_name, "b.mp3");
		// Tapping the audio file only shows a toast, while the video opens the local player.
		assertEquals("本机播放，暂未实现", ShadowToast.getTextOfLatestToast());
		tapRow(host, files, R.id.dir_item_name, "a.mp4");
		ActivityLocalVideoPlaying player = host.runUntil(ActivityLocalVideoPlaying.class, 2000);
		assertTrue(player != null);
		host.back();
		host.run(500);
		// Two backs close the player and then the browser, ending on the same server list.
		host.back();
		host.run(500);
		assertEquals(servers, host.current());
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aFilePushedToTheChosenRendererPlaysThereUnderTheControlBar() throws Exception {
		AppHost host = Lan.home(Lan.folder());
		Lan.tapMy(host, 5);
		ListView list = (ListView) host.current().findViewById(R.id.local_network_device_listview);
		tapRow(host, list, R.id.device_name, Lan.dlna().getMsDevInfoList().get(0).name);
		ActivityLocalNetworkDeviceContent content = host.runUntil(ActivityLocalNetworkDeviceContent.class, 1000);
		host.run(1000);
		ListView files = (ListView) content.findViewById(R.id.local_content_listview);
		tapRow(host, files, R.id.dir_item_name, "b.mp3");

		content.findViewById(R.id.btn_push).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView devices = (ListView) window.getContentView().findViewById(R.id.dmr_device_list);
		// The push popup lists the phone itself first, drawn in the highlight colour, then the TV,
		// then two blank rows.
		assertEquals(Arrays.asList("本机", Lan.TV, "", ""), rows(devices, R.id.local_content_file_name));
		TextView phone = (TextView) devices.getAdapter().getView(0, null, devices).findViewById(R.id.local_content_file_name);
		assertEquals(content.getResources().getColor(R.color.v2_dmr_list_item_txt_color_h), phone.getCurrentTextColor());
		tapRow(host, devices, R.id.local_content_file_name, Lan.TV);
		assertEquals("推送成功", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1500);
		// After a short real delay, a successful push has saved the chosen renderer's UUID under
		// the config key.
		assertEquals(Lan.dlna().getMrUUidByName(Lan.TV), Config.getValue(Config.CONFIG_KEY_MR_DEV_UUID, ""));
		assertEquals(Lan.TV, text(content, R.id.text_play_device));
		assertEquals(View.VISIBLE, content.findViewById(R.id.paying_control_zone).getVisibility());
		MediaPushPlayState state = Lan.dlna().getPushMediaPlayState();
		host.run(5500);
		// The renderer is given 0/b.mp3 as the item's URL and reports state 11.
		assertEquals("0/b.mp3", state.getMediaUrl());
		assertEquals(11, state.getPlayState());
		assertTrue(text(content, R.id.playing_btn_duration), text(content, R.id.playing_btn_duration).endsWith(" / 05:00"));

		// The play button toggles state 11 to 12 and back again.
		content.findViewById(R.id.playing_btn_play).performClick();
		host.run(300);
		assertEquals(12, state.getPlayState());
		content.findViewById(R.id.playing_btn_play).performClick();
		host.run(300);
		assertEquals(11, state.getPlayState());

		SeekBar bar = (SeekBar) content.findViewById(R.id.playing_seekerbar);
		// The checks treat the bar as 1000 steps: 500 is 150 s of the 300 s, so the shown time
		// starts with 02:3.
		bar.setProgress(500);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Thread.sleep(1200);
		host.run(300);
		assertTrue(text(content, R.id.playing_btn_duration), text(content, R.id.playing_btn_duration).startsWith("02:3"));

		int[] volumes = new int[3];
		int[] keys = { KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN };
		for (int i = 0; i < 3; i++) {
			content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[i]));
			host.run(100);
			volumes[i] = state.getVolume();
		}
		// Up, up, down: each key moves the volume by 5, so the third reading equals the first.
		assertEquals(volumes[0] + 5, volumes[1]);
		assertEquals(volumes[0], volumes[2]);

		// repeat one: near its end the item is pushed again
		content.findViewById(R.id.playing_btn_order).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.playing_btn_order_loop).performClick();
		// 994 steps is 298.2 s of 300, so the loop waits for position 298000 ms; 2.5 s more then
		// lets the repeat push the item again from its start, under 10000 ms.
		bar.setProgress(994);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		for (int i = 0; i < 30 && state.getPosition() < 298000; i++) {
			Thread.sleep(100);
			host.run(50);
		}
		Thread.sleep(2500);
		host.run(300);
		assertEquals(11, state.getPlayState());
		assertEquals("0/b.mp3", state.getMediaUrl());
		assertTrue("" + state.getPosition(), state.getPosition() < 10000);
	}

	@Test
	public void leavingRightAfterAPushDoesNotCrash() throws Exception {
		AppHost host = Lan.home(Lan.folder());
		Lan.tapMy(host, 5);
		ActivityLocalNetworkDevices servers = (ActivityLocalNetworkDevices) host.current();
		ListView list = (ListView) servers.findViewById(R.id.local_network_device_listview);
		tapRow(host, list, R.id.device_name, Lan.dlna().getMsDevInfoList().get(0).name);
		ActivityLocalNetworkDeviceContent content = host.runUntil(ActivityLocalNetworkDeviceContent.class, 1000);
		host.run(1000);
		tapRow(host, (ListView) content.findViewById(R.id.local_content_listview), R.id.dir_item_name, "b.mp3");
		content.findViewById(R.id.btn_push).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tapRow(host, (ListView) window.getContentView().findViewById(R.id.dmr_device_list), R.id.local_content_file_name, Lan.TV);
		// Going back right after the push and running 6 s must leave the server list on top.
		host.back();
		host.run(6000);
		assertEquals(servers, host.current());
	}
}
