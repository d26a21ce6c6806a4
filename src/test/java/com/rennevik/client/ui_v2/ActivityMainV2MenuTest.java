/*
 * Tests items of the home page's side menu and the subscribe button. Item 5 opens the feedback
 * conversation, where typed text is sent, shown with a 我： prefix and kept as the first reply of
 * the default conversation. Item 4 reopens the first-run guide, which is swiped to its fourth page
 * without showing the enter button, and item 6 shows the buy note as a toast while home stays
 * open.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.rennevik.client.R;
import com.rennevik.client.ui.ActivityFirstRunHelpTips;
import com.umeng.fb.ConversationActivity;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainV2MenuTest {

	/**
	 * Taps the menu row, then runs 200 ms so that the next screen or toast is in place before the
	 * caller checks.
	 */
	private static void menu(AppHost host, int item) {
		host.tapItem((ListView) host.current().findViewById(R.id.list_view_menu), item);
		host.run(200);
	}

	/**
	 * Depth-first search that checks v itself before its children, in child order, and returns the
	 * first view of the type, or null if none matches; the tests therefore use the first EditText
	 * and the first Button in layout order.
	 */
	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void feedbackIsTypedSentAndKeptOnThePhone() {
		AppHost host = AppHost.launchHome();
		menu(host, 5);
		Activity feedback = host.current();
		assertTrue(feedback instanceof ConversationActivity);
		View root = feedback.getWindow().getDecorView();
		((EditText) find(root, EditText.class)).setText("直播有时卡顿");
		find(root, Button.class).performClick();
		host.run(200);
		assertTrue(AppHost.texts(root).toString().contains("我：直播有时卡顿"));
		assertEquals("直播有时卡顿", new FeedbackAgent(RuntimeEnvironment.getApplication()).getDefaultConversation().getReplyList().get(0).content);
	}

	@Test
	public void theGuideOpensAgainWithoutItsEnterButtonAndBuyShowsItsNote() {
		AppHost host = AppHost.launchHome();
		menu(host, 4);
		Activity guide = host.current();
		assertTrue(guide instanceof ActivityFirstRunHelpTips);
		View pages = guide.findViewById(R.id.workspace);
		assertEquals(pages.getWidth(), ((ViewGroup) pages).getChildAt(0).getMeasuredWidth()); // each page fills the screen
		// Three left swipes from the first page reach the fourth, whose dot must be selected.
		for (int i = 0; i < 3; i++) {
			host.swipe(pages, pages.getWidth() * 0.8f, pages.getWidth() * 0.2f);
			host.run(500);
		}
		assertTrue(guide.findViewById(R.id.v2_index_page_image_dot4).isSelected());
		assertFalse(guide.findViewById(R.id.enter_btn).isShown());
		host.back();
		host.run(200);
		assertTrue(host.current() instanceof ActivityMainV2);

		menu(host, 6);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.v2_buy_note), ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof ActivityMainV2);
	}

	@Test
	public void theSubscribeButtonOpensContentManagement() {
		AppHost host = AppHost.launchHome();
		host.current().findViewById(R.id.btn_subscribe).performClick();
		assertNotNull(host.runUntil(ActivityMainContentMgr.class, 1000));
		host.run(1500); // the screen's covers load before the test ends
	}
}
