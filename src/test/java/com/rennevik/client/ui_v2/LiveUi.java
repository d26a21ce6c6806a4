package com.rennevik.client.ui_v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rennevik.client.ui.JsVideoPlayParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.host.AppHost;

/**
 * Base of the live TV tests: finds and taps what a user sees, and plays the parse page's part (Robolectric
 * runs no JavaScript): the page reports it has loaded, and it answers a parse request through the TargetvClient
 * bridge with the media addresses of the play page the bridge fetches.
 */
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

	private static WebView parser(Activity a) {
		return (WebView) ((ViewSmartVideo) a.findViewById(com.rennevik.client.R.id.smart_video)).findViewById(com.rennevik.client.R.id.js_parse_webview);
	}

	/** The parse page has loaded in the player's WebView. */
	public static void pageLoaded(AppHost host) {
		WebView page = parser(host.current());
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		host.run(200);
	}

	/** The request of the last android_parse call, or null. */
	public static JSONObject request(Activity a) throws Exception {
		String url = shadowOf(parser(a)).getLastLoadedUrl();
		if (url == null || !url.startsWith("javascript:android_parse('")) {
			return null;
		}
		return new JSONObject(url.substring(26, url.length() - 2).replace("\\'", "'").replace("\\x25", "%"));
	}

	/**
	 * Answers the last parse request as the page does: a live source's play page, or a recorded programme's page at
	 * the media host (by type, channel and time window), fetched through the bridge; every media address in it is sent
	 * back. Returns the first address, or null when the page has none (the answer is then a failure).
	 */
	public static String answer(AppHost host) throws Exception {
		JSONObject req = request(host.current());
		JsVideoPlayParser bridge = (JsVideoPlayParser) shadowOf(parser(host.current())).getJavascriptInterface("TargetvClient");
		boolean review = "live".equals(req.optString("parseType"));
		String page = review ? "http://media.tvportal.example/page/review_" + req.getString("channel") + "_"
				+ req.getString("starttime") + "-" + req.getString("endtime") + ".html" : req.getString("pageUrl");
		Matcher m = Pattern.compile("src=\"([^\"]+)\"").matcher(bridge.http_request("get", page));
		JSONArray media = new JSONArray();
		while (m.find()) {
			media.put(m.group(1));
		}
		String data = new JSONObject().put("mediaList", media).put("curVersion", 1).put("maxVersion", 1).toString();
		if (review) {
			bridge.parse_resp(media.length() > 0 ? "true" : "false", media.length() > 0 ? data : "");
		} else {
			bridge.parse_live_resp(media.length() > 0 ? "true" : "false", media.length() > 0 ? data : "");
		}
		host.run(1000);
		return media.length() > 0 ? media.getString(0) : null;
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
