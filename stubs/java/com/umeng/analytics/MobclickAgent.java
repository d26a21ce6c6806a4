// Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent): it sends nothing, it only logs.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class MobclickAgent {
	private static final String LOG_TAG = "MobclickAgent";

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
		Log.d(LOG_TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(LOG_TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(LOG_TAG, "onEvent " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
		Log.d(LOG_TAG, "onEvent " + eventId + " " + map);
	}
}
