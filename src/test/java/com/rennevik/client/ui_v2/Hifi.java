package com.rennevik.client.ui_v2;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.host.AppHost;

/** Steps the HiFi and home-channel tests share: the user's way into my devices, its rows, a bind by code. */
public class Hifi {

	public static ClientApp2 app() {
		return (ClientApp2) RuntimeEnvironment.getApplication();
	}

	/** Runs the app until cond holds, at most 30 s of its clock and of real time (room for a busy machine); returns cond. */
	public static boolean until(AppHost host, BooleanSupplier cond) {
		return host.runUntil(cond, 30000);
	}

	/** Runs the app until the toast text shows. */
	public static boolean toast(AppHost host, String text) {
		return until(host, () -> ShadowToast.showedToast(text));
	}

	/** From the home page: the menu button, then 我的设备. */
	public static ActivityHIFIConfig openMyDevices(AppHost host) {
		Activity home = host.current();
		home.findViewById(R.id.btn_menu).performClick();
		host.run(300);
		ListView menu = (ListView) home.findViewById(R.id.list_view_menu);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		return host.runUntil(ActivityHIFIConfig.class, 1000);
	}

	/** The row of my devices whose name starts with name, or null. */
	public static View row(Activity myDevices, String name) {
		ListView list = (ListView) myDevices.findViewById(R.id.content_list);
		list.measure(0, 0);
		list.layout(0, 0, 320, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.name).startsWith(name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The home page's 我的 column, unfolded. */
	public static GridView mine(Activity home) {
		View column = ((LinearLayout) home.findViewById(R.id.scroll_content)).getChildAt(0);
		GridView grid = (GridView) column.findViewById(R.id.grid);
		if (!grid.isShown()) {
			column.findViewById(R.id.title).performClick();
		}
		return grid;
	}

	/** The subheads of the 我的分享 tiles on the home page, e.g. "(书房)". */
	public static List<String> shareTiles(Activity home) {
		List<String> tiles = new ArrayList<String>();
		GridView grid = mine(home);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			if (text(tile, R.id.cover_name).equals("我的分享")) {
				tiles.add(text(tile, R.id.cover_name_little));
			}
		}
		return tiles;
	}

	/** From my devices: 添加远程盒子 (unless open), the five digits, 绑定. Returns the bind screen. */
	public static Activity bindByCode(AppHost host, String code) {
		if (!(host.current() instanceof ActivityBindRemoteDevices)) {
			host.current().findViewById(R.id.layout_add).performClick();
		}
		Activity bind = host.runUntil(ActivityBindRemoteDevices.class, 1000);
		int[] edits = { R.id.v2_bindremote_edit1, R.id.v2_bindremote_edit2, R.id.v2_bindremote_edit3, R.id.v2_bindremote_edit4,
				R.id.v2_bindremote_edit5 };
		for (int i = 0; i < 5; i++) {
			((EditText) bind.findViewById(edits[i])).setText(code.substring(i, i + 1));
		}
		bind.findViewById(R.id.v2_bindremote_bind).performClick();
		return bind;
	}
}
