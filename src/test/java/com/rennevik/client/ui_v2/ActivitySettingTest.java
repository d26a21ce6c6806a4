/*
 * One Robolectric test opens settings from item 3 of the home menu and waits, up to 10 s, for the
 * definition rows that the parse page fills in through the ScriptWebView shadow. It checks the
 * three names and which row carries the bandwidth hint. It then taps the third row with a raw
 * touch pair and checks that the hint moves there. Finally it checks the choice stored in Config
 * and the number the player reads as its default.
 */
package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.Config;
import com.rennevik.client.ui.SettingRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubs.host.AppHost;
import stubs.host.ScriptWebView;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ScriptWebView.class)
public class ActivitySettingTest {

	@Test
	public void thePagesDefinitionsAreListedAndTheChosenOneIsThePlayersDefault() throws Exception {
		AppHost host = AppHost.launchHome();
		// Item 3 of the left menu leads to the settings screen.
		host.tapItem((ListView) host.current().findViewById(R.id.list_view_menu), 3);
		ActivitySetting setting = host.runUntil(ActivitySetting.class, 2000);
		assertNotNull(setting);

		SettingRelativeLayout[] rows = { (SettingRelativeLayout) setting.findViewById(R.id.definition_layout_1),
				(SettingRelativeLayout) setting.findViewById(R.id.definition_layout_2),
				(SettingRelativeLayout) setting.findViewById(R.id.definition_layout_3),
				(SettingRelativeLayout) setting.findViewById(R.id.definition_layout_4) };
		// the parse page, run by ScriptWebView, answers the screen's question for its definitions
		assertTrue(host.runUntil(() -> rows[0].getVisibility() == View.VISIBLE, 10000));
		assertEquals(Arrays.asList("标清"), AppHost.texts(rows[0]));
		assertEquals(Arrays.asList("高清", "1M带宽以上推荐"), AppHost.texts(rows[1])); // the middle one is the first default
		assertEquals(Arrays.asList("超清"), AppHost.texts(rows[2]));
		// Only three definitions are offered, so the fourth row stays hidden.
		assertEquals(View.GONE, rows[3].getVisibility());

		// A DOWN and an UP at the same point, 80 ms apart, make a tap through the row's own touch
		// handling instead of performClick.
		long t = SystemClock.uptimeMillis();
		rows[2].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		rows[2].dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 20, 20, 0));
		host.run(100);
		// The hint follows the choice: the chosen row now shows 2M带宽以上推荐, and the earlier default
		// loses its hint.
		assertEquals(Arrays.asList("超清", "2M带宽以上推荐"), AppHost.texts(rows[2]));
		assertEquals(Arrays.asList("高清"), AppHost.texts(rows[1]));
		// The choice is stored by its name under the default-definition key.
		assertEquals("超清", Config.getValue(Config.CONFIG_KEY_SET_DEFAULT_DEFINITION, ""));
		// the player asks for the default definition by its number in the list
		assertEquals(3, ((ClientApp2) RuntimeEnvironment.getApplication()).getVideoDefinitionManager().getCurDefaultDefinitionNumber());
	}
}
