/*
 * Exercises the phone's local pictures and videos from the home page, with files placed on storage
 * by Phone. Pictures are grouped by folder. The Camera folder's two pictures are pushed to 客厅电视
 * and opened in the viewer, and the test checks the browse list, the pushed name after a swipe,
 * the rotate tools, and that the viewer survives a turn. Videos are filtered by size: Movies
 * counts one item, as m.mp4 has 200000 bytes and small.mp4 only 99999, while c.png at 100000 is
 * still listed.
 */
package com.rennevik.client.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.ui_v2.ActivityLocalVideoPlaying;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import io.vov.vitamio.widget.VideoView;
import stubs.host.AppHost;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ActivityLocalContentCatalog2Test {

	@Test
	public void picturesShowByFolderAndOpenTheViewer() throws Exception {
		String a = Phone.put("DCIM/Camera/a.png", 100000).getPath();
		String b = Phone.put("DCIM/Camera/b.png", 120000).getPath();
		Phone.put("Pictures/c.png", 100000);
		AppHost host = Phone.home();
		Phone.tap(host, "本地图片");
		assertNotNull(Phone.find(host.current().getWindow().getDecorView(), "Pictures (1)"));
		Phone.tap(host, "Camera (2)");
		// btn_push opens the renderer choice; picking 客厅电视 before b.png makes opening the picture
		// also push it.
		host.current().findViewById(R.id.btn_push).performClick();
		host.run(300);
		Phone.tap(host, "客厅电视");
		Phone.tap(host, "b.png");
		ActivityImageBrowseViewPager viewer = host.runUntil(ActivityImageBrowseViewPager.class, 1000);
		assertNotNull(viewer);
		ClientApp2 app = (ClientApp2) viewer.getApplication();
		assertEquals(2, app.getLocalImageBrowseDatas().size());
		assertTrue(app.getLocalImageBrowseDatas().containsAll(Arrays.asList(a, b)));
		ViewPager pager = Phone.first(host, ViewPager.class);
		// The pager's index is read rather than assumed, because the browse list's order is only
		// checked as a set.
		int shown = pager.getCurrentItem();
		assertEquals(b, app.getLocalImageBrowseDatas().get(shown));
		host.run(1000);
		assertEquals("b.png", app.getDlnaClient().getPushMediaPlayState().getMediaName());

		// Swipes from x 250 to 50 when shown is 0 and from 50 to 250 otherwise, so the pager moves
		// to the other picture, 1 - shown, which becomes the pushed one.
		host.swipe(pager, shown == 0 ? 250 : 50, shown == 0 ? 50 : 250);
		host.run(1000);
		assertEquals(1 - shown, pager.getCurrentItem());
		assertEquals("a.png", app.getDlnaClient().getPushMediaPlayState().getMediaName());

		PhotoView photo = (PhotoView) pager.findViewById(pager.getCurrentItem());
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		host.run(500);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.menu_tools_layout).getVisibility());
		// The picture starts 40 wide; menu_tool_right turns it to 20 by 40, and menu_tool_left
		// turns it back to 40 wide.
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		viewer.findViewById(R.id.menu_tool_right).performClick();
		assertEquals(20, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
		viewer.findViewById(R.id.menu_tool_left).performClick();
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		// the phone is turned: the viewer is made again and still shows the folder's pictures
		host.turn(true);
		assertTrue(host.current() instanceof ActivityImageBrowseViewPager);
		assertEquals(2, Phone.first(host, ViewPager.class).getAdapter().getCount());
	}

	@Test
	public void aVideoPlaysFromItsFolder() throws Exception {
		Phone.put("Movies/m.mp4", 200000);
		Phone.put("Movies/small.mp4", 99999);
		AppHost host = Phone.home();
		Phone.tap(host, "本地视频");
		Phone.tap(host, "Movies (1)");
		Phone.tap(host, "m.mp4");
		assertNotNull(host.runUntil(ActivityLocalVideoPlaying.class, 1000));
		// After 3 s of host time, playback must be past 1000 ms.
		host.run(3000);
		VideoView video = Phone.first(host, VideoView.class);
		assertTrue(video.isPlaying());
		assertTrue(video.getCurrentPosition() > 1000);
	}
}
