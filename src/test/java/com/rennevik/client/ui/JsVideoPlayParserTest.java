package com.rennevik.client.ui;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rennevik.client.ui_v2.ActivitySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.host.AppHost;
import stubs.host.ScriptWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptWebView.class)
public class JsVideoPlayParserTest {

	@Test
	public void settingsListTheDefinitionsOfTheParsePage() {
		AppHost host = AppHost.launchHome();
		View home = host.current().getWindow().getDecorView();
		View item = find(home, "设置");
		while (!(item.getParent() instanceof AdapterView)) {
			item = (View) item.getParent();
		}
		AdapterView<?> menu = (AdapterView<?>) item.getParent();
		menu.performItemClick(item, menu.getPositionForView(item), 0);
		ActivitySetting a = host.runUntil(ActivitySetting.class, 3000);
		host.run(1000);
		View root = a.getWindow().getDecorView();
		for (String name : new String[] { "标清", "高清", "超清" }) {
			assertNotNull(name, find(root, name));
		}
	}

	private static TextView find(View root, String text) {
		List<View> all = new ArrayList<View>();
		all.add(root);
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
				return (TextView) v;
			}
			if (v instanceof android.view.ViewGroup) {
				for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
					all.add(((android.view.ViewGroup) v).getChildAt(k));
				}
			}
		}
		return null;
	}
}
