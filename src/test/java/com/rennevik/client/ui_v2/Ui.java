package com.rennevik.client.ui_v2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubs.host.AppHost;

/** What the playback tests do as a user: find views by their text, tap them, open a video's detail screen. */
final class Ui {
	private Ui() {
	}

	static List<View> all(View root) {
		List<View> out = new ArrayList<View>();
		out.add(root);
		for (int i = 0; i < out.size(); i++) {
			if (out.get(i) instanceof ViewGroup) {
				for (int k = 0; k < ((ViewGroup) out.get(i)).getChildCount(); k++) {
					out.add(((ViewGroup) out.get(i)).getChildAt(k));
				}
			}
		}
		return out;
	}

	/** The shown TextView with this text, or null. */
	static TextView text(View root, String text) {
		for (View v : all(root)) {
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
				return (TextView) v;
			}
		}
		return null;
	}

	/** The shown view with this id, or null. */
	static View shown(View root, int id) {
		for (View v : all(root)) {
			if (v.getId() == id && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	/** Taps the shown text: the list item holding it, or the view. */
	static void tap(View root, String text) {
		View v = text(root, text);
		for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.hasOnClickListeners()) {
				child.performClick();
				return;
			}
			if (child.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child.getParent();
				int pos = list.getPositionForView(child);
				list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		v.performClick();
	}

	/** Home page, the column's "全部" tile, then the cover of the list row named name. */
	static AppHost openDetail(String column, String name) {
		AppHost host = AppHost.launchHome();
		for (int i = 0; i < 50 && !(host.current() instanceof ActivityOnlineChannelAll2); i++) {
			for (View v : all(host.current().getWindow().getDecorView())) {
				if (v instanceof ViewContentColumn && column.contentEquals(((TextView) v.findViewById(R.id.name)).getText())) {
					tap(v, "全部");
				}
			}
			host.run(300);
		}
		host.run(2000);
		cover(host, name).performClick();
		host.runUntil(ActivityOnlineVideoDetail.class, 5000);
		return host;
	}

	/** Scrolls the shown list until the row named name shows; its cover. */
	static View cover(AppHost host, String name) {
		View root = host.current().getWindow().getDecorView();
		for (View v : all(root)) {
			if (v instanceof ListView && v.isShown()) {
				ListView list = (ListView) v;
				for (int i = 0; i < list.getCount(); i++) {
					TextView t = text(list, name);
					if (t != null) {
						View row = t;
						while (row.getParent() != list) {
							row = (View) row.getParent();
						}
						return row.findViewById(R.id.video_cover);
					}
					list.setSelection(i);
					host.run(100);
				}
			}
		}
		List<String> texts = new ArrayList<String>();
		for (View v : all(root)) {
			if (v instanceof TextView && v.isShown()) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		throw new AssertionError("no row " + name + " on " + host.current() + " " + texts);
	}

	/** The addresses the player opened, in order. */
	static List<String> opened() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VideoView")) {
			if (item.msg.startsWith("open ")) {
				out.add(item.msg.substring(5));
			}
		}
		return out;
	}

	/** Runs the app until the player plays an address holding part; that address. */
	static String plays(AppHost host, String part) {
		for (int i = 0; i < 80; i++) {
			String last = last(opened());
			if (last != null && last.contains(part) && video(host.current()).isPlaying()) {
				return last;
			}
			host.run(100);
		}
		throw new AssertionError("not playing " + part + ": " + opened());
	}

	static String last(List<String> list) {
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	static ViewSmartVideo player(Activity a) {
		return (ViewSmartVideo) a.findViewById(R.id.smart_video);
	}

	static io.vov.vitamio.widget.VideoView video(Activity a) {
		return (io.vov.vitamio.widget.VideoView) a.findViewById(R.id.surface_view);
	}
}
