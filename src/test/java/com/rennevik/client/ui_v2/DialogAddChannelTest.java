/*
 * One Robolectric test follows a user-added live channel from start to end. It first shows that
 * the 添加频道 button on a channel set's page opens the dialog, then reopens the dialog from the 我的
 * page's row. It rejects bad input, saves a valid stream, plays it and deletes it. saved() reads
 * the stored addresses back from the data center after each step.
 */
package com.rennevik.client.ui_v2;

import static com.rennevik.client.ui_v2.LiveUi.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.ContentAddedByUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DialogAddChannelTest extends LiveUi {

	private static final String STREAM = "http://media.tvportal.example/media/mine.mp4";

	/**
	 * Fills both fields, then presses the confirm button.
	 */
	private static void enter(Dialog d, String name, String url) {
		((EditText) d.findViewById(R.id.edittext_name)).setText(name);
		((EditText) d.findViewById(R.id.edittext_url)).setText(url);
		d.findViewById(R.id.yes).performClick();
	}

	private static List<String> saved(AppHost host) {
		List<String> urls = new ArrayList<String>();
		List<ContentAddedByUser> rows = ((ClientApp2) host.current().getApplication()).getDataCenter().getLiveChannelData().loadAllChannelAddedByUser();
		// A null list from the data center is read as empty.
		for (int i = 0; rows != null && i < rows.size(); i++) {
			urls.add(rows.get(i).mVideoUrl);
		}
		return urls;
	}

	@Test
	public void streamWithAnAddressIsSavedPlayableAndDeletable() throws Exception {
		AppHost host = LiveUi.openTile("全部");
		// the 添加频道 button of a channel set's page opens the dialog
		find(host.current(), "卫视").performClick();
		host.run(300);
		((View) LiveUi.pageList(host.current(), 2).getParent()).findViewById(R.id.add_channel).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Dismissing this dialog makes the next getLatestDialog call return the one opened from
		// 我的.
		ShadowDialog.getLatestDialog().dismiss();
		find(host.current(), "我的").performClick();
		host.run(300);
		LiveUi.tapRow(find(host.current(), "点击添加自己的频道"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// An address without a scheme is refused with a toast.
		enter(d, "我的台", "media.tvportal.example/media/mine.mp4");
		assertEquals("请输入正确的频道名或者URL！", ShadowToast.getTextOfLatestToast());
		// An empty name is refused too, and the dialog stays open.
		enter(d, "", STREAM);
		assertTrue(d.isShowing());
		enter(d, "我的台", STREAM);
		// After valid input the dialog closes and exactly one address is stored.
		host.run(500);
		assertTrue(!d.isShowing());
		assertEquals(Arrays.asList(STREAM), saved(host));

		LiveUi.tapRow(find(host.current(), "我的台"));
		host.run(1000);
		// opened() reads the player's "open <address>" log lines.
		assertTrue(LiveUi.opened(STREAM));

		// The row's more button deletes the channel, removing both its row and its stored address.
		LiveUi.row(find(host.current(), "我的台")).findViewById(R.id.more).performClick();
		host.run(300);
		assertNull(find(host.current(), "我的台"));
		assertEquals(Arrays.asList(), saved(host));
	}
}
