/*
 * Tests the pop-up list of renderers for pushing video, opened both from the home screen's push
 * button and on its own. openList, rows and tap read and drive that list through its adapter. rows
 * builds every row with getView, so rows off screen count too, and tap clicks a freshly built row
 * view with its position as id. The first test checks the list before and after a video is pushed
 * to Lan.TV, and the second shows the window over a bare activity with only the phone entry.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.ui.Lan;
import com.rennevik.http.server.HttpServService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WindowDMRDeviceListLikeDialogTest {

	private static ListView openList(AppHost host) {
		host.current().findViewById(R.id.btn_push).performClick();
		host.run(300);
		// The window shows as a PopupWindow, so its list is reached through the latest pop-up the
		// application showed; 300 ms lets it appear.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.dmr_device_list);
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.local_content_file_name)).getText().toString());
		}
		return out;
	}

	private static void tap(AppHost host, ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		host.run(500);
	}

	@Test
	public void homePushButtonListsRenderersAndReopensTheVideoPushedThere() throws Exception {
		Lan.video();
		AppHost host = Lan.home(Lan.folder());
		Activity home = host.current();
		ListView list = openList(host);
		// Four rows, only the first one named; the refresh and its 6.5 seconds must leave them
		// unchanged.
		assertEquals(Arrays.asList(Lan.TV, "", "", ""), rows(list));
		View refresh = ((View) list.getParent()).findViewById(R.id.title_btn_right);
		refresh.performClick();
		host.run(6500);
		assertEquals(Arrays.asList(Lan.TV, "", "", ""), rows(list));
		// Before any push the row shows no playback entry, and tapping it only toasts.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.play_ctrl_entry_img).getVisibility());
		tap(host, list, 0);
		assertEquals("此电视没有进行推屏播放", ShadowToast.getTextOfLatestToast());

		Lan.pushVideo(host);
		// Backs out of the player, at most five times, until the home activity is in front again.
		for (int i = 0; i < 5 && host.current() != home; i++) {
			host.back();
			host.run(500);
		}
		assertEquals(home, host.current());
		assertEquals(R.drawable.v2_video_view_home_btn_pushing_h, shadowOf(home.findViewById(R.id.btn_push).getBackground()).getCreatedFromResId());
		list = openList(host);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.play_ctrl_entry_img).getVisibility());
		tap(host, list, 0);
		ActivityLocalVideoPlaying player = host.runUntil(ActivityLocalVideoPlaying.class, 2000);
		assertNotNull(player);
		host.run(1000);
		assertEquals("正在设备  " + Lan.TV + "  上播放...",
				((TextView) player.findViewById(R.id.push_device_notice_horizontal)).getText().toString());
		// Stopping the service and running 100 ms lets AppHost's step see the stop and destroy the
		// service before the test ends.
		player.stopService(new Intent(player, HttpServService.class));
		host.run(100);
	}

	@Test
	public void opensBeforeDlnaHasStartedWithThePhoneOnly() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(a);
		a.setContentView(anchor);
		WindowDMRDeviceListLikeDialog window = new WindowDMRDeviceListLikeDialog(anchor, a);
		window.setPhoneDevFlag(true);
		window.show();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.dmr_device_list);
		assertEquals(Arrays.asList("本机", "", "", ""), rows(list));
		((View) list.getParent()).findViewById(R.id.title_btn_right).performClick();
		// No assertion follows: the refresh before DLNA has started must run through the main
		// looper without throwing.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
