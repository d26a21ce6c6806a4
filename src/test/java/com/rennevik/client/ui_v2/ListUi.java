package com.rennevik.client.ui_v2;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.VideoInfor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.host.AppHost;

/** Test helper: what a finger does on the list screens (tiles, texts, list drags) and what the eye reads. */
final class ListUi {

	/**
	 * Runs the app until cond holds, at most 10 s of real time (the portal and the app's threads run in real
	 * time); a cond that throws counts as not yet (views not built).
	 */
	static void until(AppHost host, BooleanSupplier cond) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; host.run(100)) {
			try {
				if (cond.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				// not built yet
			}
		}
		throw new AssertionError("not reached in time");
	}

	/** Taps the tile named name in the home column titled column. */
	static void tap(AppHost host, String column, String name) {
		ViewGroup columns = (ViewGroup) host.current().findViewById(R.id.scroll_content);
		for (int c = 0; c < columns.getChildCount(); c++) {
			View col = columns.getChildAt(c);
			if (((TextView) col.findViewById(R.id.name)).getText().toString().equals(column)) {
				GridView grid = (GridView) col.findViewById(R.id.grid);
				if (!grid.isShown()) {
					col.findViewById(R.id.title).performClick(); // unfolds the column
				}
				for (int i = 0; i < grid.getAdapter().getCount(); i++) {
					View v = grid.getAdapter().getView(i, null, grid);
					if (texts(v).contains(name)) {
						grid.performItemClick(v, i, i);
						return;
					}
				}
			}
		}
		throw new AssertionError("no tile " + name + " in " + column);
	}

	/** Taps the first shown text view under root that reads text. */
	static void click(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no " + text + " in " + texts(root));
		}
		v.performClick();
	}

	private static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The list of page n of a list screen's workspace. */
	static ListView page(Activity a, int n) {
		ViewGroup pages = (ViewGroup) ((ViewGroup) a.findViewById(R.id.workspace_container)).getChildAt(0);
		return (ListView) pages.getChildAt(n).findViewById(R.id.list);
	}

	/** The names of the videos a list holds. */
	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((VideoInfor) list.getAdapter().getItem(i)).getVideoName());
		}
		return out;
	}

	/** Drags the list up with a finger until its last row shows, and lets it come to rest. */
	static void dragToEnd(AppHost host, ListView list) {
		for (int k = 0; k < 100 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
			long t = SystemClock.uptimeMillis();
			float x = list.getWidth() / 2f;
			float y = list.getHeight() - 5;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y - (y - 5) * i / 10, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, 5, 0));
			host.run(300);
		}
		host.run(500);
	}

	/** The texts of the shown text views under v, in layout order. */
	static List<String> texts(View v) {
		return AppHost.texts(v);
	}
}
