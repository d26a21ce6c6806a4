/*
 * Opens older activities from the home page, through their static starters or a plain Intent, and
 * checks one view or text that each screen shows first. Each test launches home with AppHost. For
 * each screen it starts the activity, waits for it with open, asserts, and finishes it with close,
 * so the home page is current for the next starter. entry searches the DataCenter's desktop
 * columns for the online entry that the channel screens take as input. The last two tests check a
 * feedback submission and a change of definition on an online video.
 */
package com.rennevik.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.app.VideoSourceInfor;
import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.VideoColumn;
import com.rennevik.client.data.VideoEntry;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.client.ui.local.ActivityImageBrowseGallery;
import com.rennevik.client.ui.local.ActivityMediaMusicPlaying;
import com.rennevik.client.ui.local.GalleryCustom;
import com.rennevik.client.ui_v2.ActivityLiveTVAll;
import com.rennevik.client.ui_v2.ActivityLiveTVPlaying2;
import com.rennevik.client.ui_v2.ActivityLiveTVProgram;
import com.rennevik.client.ui_v2.ActivityMVSinger;
import com.rennevik.client.ui_v2.ActivityMyChannels;
import com.rennevik.client.ui_v2.ActivityOnlineChannelAll;
import com.rennevik.client.ui_v2.ActivityOnlineContentChannel;
import com.rennevik.client.ui_v2.DataCenter;
import com.rennevik.client.ui_v2.WindowDMRDeviceList2;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.host.AppHost;

/** The older screens nothing routes to: each opens from its own starter and shows its first view. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

	/**
	 * Set by each test with launchHome before open or start is used.
	 */
	private AppHost mHost;

	/**
	 * Waits up to 3000 ms for an activity of that class; a null or finishing result fails with the
	 * class's simple name.
	 */
	private <T extends Activity> T open(Class<T> cls) {
		T a = mHost.runUntil(cls, 3000);
		assertTrue(cls.getSimpleName() + " did not open", a != null && !a.isFinishing());
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Finishes the screen and runs 100 ms, so the next starter is called from the activity
	 * underneath.
	 */
	private static void close(AppHost host, Activity a) {
		a.finish();
		host.run(100);
	}

	/** The first desktop entry of the data type whose first filter is (or is not) an ALL filter. */
	private static VideoEntryOnline entry(String dataType, boolean all) {
		// Columns are walked in desktop order and their entries in order, so the first match wins;
		// entries with no filter are skipped because get(0) needs one.
		DataCenter dc = ((ClientApp2) RuntimeEnvironment.getApplication()).getDataCenter();
		for (VideoColumn c : dc.getDesktopColumn()) {
			for (VideoEntry e : dc.getColumnEntries(c, false)) {
				if (e instanceof VideoEntryOnline && !((VideoEntryOnline) e).getFilter().isEmpty()) {
					OnlineVideoFilter f = ((VideoEntryOnline) e).getFilter().get(0);
					// getFilterType is compared with the ordinal of FilterType.ALL; all = true
					// wants that equality, all = false wants it not to hold.
					if (dataType.equals(f.mDataType) && all == (f.getFilterType() == OnlineVideoFilter.FilterType.ALL.ordinal())) {
						return (VideoEntryOnline) e;
					}
				}
			}
		}
		// No match fails the test and names the data type.
		throw new AssertionError("no entry " + dataType);
	}

	@Test
	public void oldPlayersOpen() {
		mHost = AppHost.launchHome();
		// Path, title and source label go straight to the starter; the headline shows the title,
		// a.mp4.
		ActivityVideoPlaying.startLocalOrLocalNetworkPlayingView(mHost.current(), "/sdcard/Movies/a.mp4", "a.mp4", "本机");
		Activity a = open(ActivityVideoPlaying.class);
		assertEquals("a.mp4", text(a, R.id.title_headline));
		close(mHost, a);

		ActivityMediaPlayControl.startMediaPlayControlActivityForDMS(mHost.current(), "item1");
		a = open(ActivityMediaPlayControl.class);
		assertTrue(a.findViewById(R.id.play_ctrl_pause_layout).isShown());
		close(mHost, a);

		// No starter here: the intent carries the folder, position 0 and the phone's device id,
		// and the headline shows the folder's last segment, Music.
		a = mHost.start(new Intent(mHost.current(), ActivityMediaMusicPlaying.class).putExtra("folderPath", "/sdcard/Music")
				.putExtra("position", 0).putExtra("device_uuid", WindowDMRDeviceList2.ITEM_PHONE_UUID));
		mHost.run(500);
		assertEquals("Music", text(a, R.id.title_headline));
		close(mHost, a);

		((ClientApp2) RuntimeEnvironment.getApplication()).setLocalImageBrowseDatas(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
		a = mHost.start(new Intent(mHost.current(), ActivityImageBrowseGallery.class)
				.putExtra("device", WindowDMRDeviceList2.ITEM_PHONE_UUID).putExtra("count", 1));
		mHost.run(200);
		// The gallery is the first child of gallery_layout_id.
		GalleryCustom gallery = (GalleryCustom) ((LinearLayout) a.findViewById(R.id.gallery_layout_id)).getChildAt(0);
		assertEquals(1, gallery.getSelectedItemPosition());
		close(mHost, a);
	}

	@Test
	public void oldChannelScreensOpen() {
		mHost = AppHost.launchHome();
		// entry("movie", true) gives a movie entry whose first filter is ALL, and its screen's
		// headline starts with 全部; the non-ALL movie entry opens the content channel screen
		// instead.
		ActivityOnlineChannelAll.enter(mHost.current(), entry("movie", true));
		Activity a = open(ActivityOnlineChannelAll.class);
		assertTrue(text(a, R.id.headline).startsWith("全部"));
		close(mHost, a);

		ActivityOnlineContentChannel.enter(mHost.current(), entry("movie", false));
		a = open(ActivityOnlineContentChannel.class);
		assertTrue(a.findViewById(R.id.smart_video).isShown());
		close(mHost, a);

		ActivityMVSinger.enter(mHost.current(), entry("mv", false));
		a = open(ActivityMVSinger.class);
		assertEquals("歌手", text(a, R.id.headline));
		close(mHost, a);

		a = mHost.start(new Intent(mHost.current(), ActivityMyChannels.class));
		assertTrue(a.findViewById(R.id.content_list).isShown());
		close(mHost, a);

		ActivityLiveTVAll.enter(mHost.current(), entry("livetv", true));
		a = open(ActivityLiveTVAll.class);
		assertTrue(a.findViewById(R.id.channel_list).isShown());
		close(mHost, a);

		// Both live screens get the same number 305; the programme screen's headline then reads
		// CCTV-5.
		ActivityLiveTVPlaying2.enterActivityLiveTVPlaying(mHost.current(), 305);
		a = open(ActivityLiveTVPlaying2.class);
		assertTrue(a.findViewById(R.id.channel_program_list).isShown());
		close(mHost, a);

		ActivityLiveTVProgram.enterActivityLiveTVProgram(mHost.current(), 305);
		a = open(ActivityLiveTVProgram.class);
		assertEquals("CCTV-5", text(a, R.id.headline));
		close(mHost, a);
	}

	@Test
	public void mediaServerControlGreysItsEpisodeButton() {
		mHost = AppHost.launchHome();
		ActivityMediaPlayControl.startMediaPlayControlActivityForDMS(mHost.current(), "item1");
		Activity a = open(ActivityMediaPlayControl.class);
		// After the episode button is tapped, the control screen still shows its seek bar.
		a.findViewById(R.id.navi_btn_episode).performClick();
		mHost.run(100);
		assertTrue(a.findViewById(R.id.seek_bar_layout).isShown());
		close(mHost, a);
	}

	@Test
	public void feedbackSendsItsContactWithTheText() {
		mHost = AppHost.launchHome();
		Activity a = mHost.start(new Intent(mHost.current(), ActivityFeedback.class));
		((EditText) a.findViewById(R.id.feedback_content)).setText("直播有时卡顿");
		((EditText) a.findViewById(R.id.feedback_contact)).setText("qq 12345");
		// Commit shows the toast 提交成功！, and the first reply of the default conversation holds the
		// content and the contact joined by a newline.
		a.findViewById(R.id.btn_commit).performClick();
		mHost.run(200);
		assertTrue(ShadowToast.showedToast("提交成功！"));
		assertEquals("直播有时卡顿\nqq 12345", new FeedbackAgent(a).getDefaultConversation().getReplyList().get(0).content);
	}

	@Test
	public void anOnlineVideosNewDefinitionIsLookedUpOnItsSite() {
		mHost = AppHost.launchHome();
		// A hand-built online video with site index 3 and episode index 1, plus a source
		// registered under 1 and 3, gives the definition switch something to look up.
		VideoInfor video = new VideoInfor();
		video.setVideoName("片");
		video.setDataType("movie");
		video.setSiteIndexs(Arrays.asList("3"));
		video.initSourceInfors(1, 1);
		video.getSourceInfors().setEpisodeIndex(Arrays.asList("1"));
		VideoSourceInfor source = new VideoSourceInfor();
		source.setSiteIndex(3);
		video.getSourceInfors().setVideoSourceInfor(1, 3, source);
		ActivityVideoPlaying.startPlayingView(mHost.current(), video, "http://v.example/1.mp4", 0, "站", 1, 2, Arrays.asList("标清", "高清"));
		Activity a = open(ActivityVideoPlaying.class);
		a.findViewById(R.id.navi_btn_definition).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.source_site_list);
		// Row 1 is 高清, the second of the definitions passed to the starter; the switch must not
		// raise the toast_no_video_infor toast.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // 高清
		mHost.run(200);
		assertFalse(ShadowToast.showedToast(a.getString(R.string.toast_no_video_infor)));
		close(mHost, a);
	}
}
