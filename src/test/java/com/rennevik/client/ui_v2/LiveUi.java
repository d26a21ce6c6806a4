package com.rennevik.client.ui_v2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.host.AppHost;

/** Base of the live TV tests: finds and taps what a user sees, and tells what the player opened. */
public class LiveUi {

	/** The home page, then its 直播 tile with the given name opened. */
	public static AppHost openTile(String name) {
		AppHost host = AppHost.launchHome();
		tapRow(find(host.current(), name));
		host.run(1500);
		return host;
	}

	/** The portal's news schedule ({channel} stands for the channel's name). */
	public static final String[] NEWS = {"00:00午夜新闻", "06:00朝闻天下", "09:00新闻直播间", "12:00新闻30分", "15:00新闻直播间",
			"19:00新闻联播", "21:00{channel}新闻1+1", "22:00国际时讯"};

	/** The name the news programme i has on the channel (the part before its number). */
	public static String news(int i, String channel) {
		return NEWS[i].substring(5).replace("{channel}", channel);
	}

	/** The index of the news programme on air at this minute. */
	public static int newsNow() {
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		int on = 0;
		for (int i = 0; i < NEWS.length; i++) {
			on = NEWS[i].substring(0, 5).compareTo(now) <= 0 ? i : on;
		}
		return on;
	}

	/** The first shown text view with this text (or starting with it), or null. */
	public static TextView find(Object where, String text) {
		View v = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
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

	/** The shown texts under the view. */
	public static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				texts.add(((TextView) v).getText().toString());
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Taps the list or grid row that holds the view. */
	public static void tapRow(View v) {
		AdapterView<?> list = (AdapterView<?>) row(v).getParent();
		tapRow(list, list.getPositionForView(row(v)));
	}

	/** Taps the row at the position (scrolled to it). */
	public static void tapRow(AdapterView<?> list, int pos) {
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
	}

	/** The list of the screen's i-th swiped page. */
	public static AdapterView<?> pageList(Activity a, int i) {
		ViewGroup pages = (ViewGroup) ((ViewGroup) a.findViewById(com.rennevik.client.R.id.workspace_container)).getChildAt(0);
		return (AdapterView<?>) pages.getChildAt(i).findViewById(com.rennevik.client.R.id.list);
	}

	/** The row of a list that holds the view. */
	public static View row(View v) {
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Runs the app until the player opens the address (the parse page, run by ScriptWebView, finds it); whether it did. */
	public static boolean plays(AppHost host, String address) {
		return host.runUntil(() -> opened(address), 30000);
	}

	/** Whether the player opened the address. */
	public static boolean opened(String address) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VideoView")) {
			if (item.msg.equals("open " + address)) {
				return true;
			}
		}
		return false;
	}
}
