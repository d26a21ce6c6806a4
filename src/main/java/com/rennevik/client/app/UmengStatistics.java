/*
 * Builds string-keyed attribute maps that describe a playback attempt and reports them to the
 * Umeng analytics SDK through MobclickAgent.onEvent, always under the single "play" event id. The
 * three static helpers differ only in which attributes they fill: playback on the phone, online TV
 * on the phone, and playback pushed to a box. The class is a non-instantiable holder of event ids,
 * attribute keys and attribute values.
 */
package com.rennevik.client.app;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengStatistics {
	public final static String EVENT_ID_FUNCTION = "function";
	public final static String EVENT_ID_FUNCTION_SEARCH = "earch";
	public final static String EVENT_ID_FUNCTION_ONLINE_VIDEO = "online_video";
	public final static String EVENT_ID_FUNCTION_LOCAL_VIDEO = "local_video";
	public final static String EVENT_ID_FUNCTION_LOCAL_IMAG = "local_pic";
	public final static String EVENT_ID_FUNCTION_LOCAL_MUSIC = "local_music";
	public final static String EVENT_ID_FUNCTION_LIVE_TV = "live_tv";
	public final static String EVENT_ID_FUNCTION_REMOTE = "remote";
	public final static String EVENT_ID_FUNCTION_LOCAL_NETWORK = "local_network";
	public final static String EVENT_ID_FUNCTION_ABOUT = "about";
	public final static String EVENT_ID_FUNCTION_FEEDBACK = "feedback";
	public final static String EVENT_ID_FUNCTION_CUSTOM_CHANNEL = "custom_channel";
	public final static String EVENT_ID_V2_DESK_ENTRY = "desk_entry";
	
	
	public final static String EVENT_ID_PLAY = "play";
	public final static String PLAY_CATEGORY = "category";
	public final static String PLAY_DEVICE_TYPE = "dev_type";
	public final static String PLAY_DEVICE_TYPE_BOX_TARGETV = "box_targetv";
	public final static String PLAY_DEVICE_TYPE_BOX_OTHER = "box_other";
	public final static String PLAY_DEVICE_TYPE_PHONE = "PHONE";

	public final static String PLAY_RESULT = "play_result";
	public final static String PLAY_OK = "play_ok";
	public final static String PLAY_ERR = "play_err";
	
	public final static String CONTENT_IS_LOCAL = "is_local_content";
	public final static String CONTENT_LOCAL = "local";
	public final static String CONTENT_ONLINE = "online";
	public final static String PLAY_CATEGORY_ONLINE_TV = "onlinetv";
	
	
	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private UmengStatistics() {
	}

	/**
	 * The category attribute is added only for online content, so a local-content event carries
	 * three keys. Example: isLocalContent=true and PlayOk=false give dev_type=PHONE,
	 * play_result=play_err and is_local_content=local.
	 */
	public static void UMengOnEventPlay(Context ctx, String category, boolean PlayOk, boolean isLocalContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (!isLocalContent) {
			map.put(PLAY_CATEGORY, category);
		}
		map.put(PLAY_DEVICE_TYPE, PLAY_DEVICE_TYPE_PHONE);
		map.put(PLAY_RESULT, (PlayOk ? PLAY_OK : PLAY_ERR));
		map.put(CONTENT_IS_LOCAL, (isLocalContent ? CONTENT_LOCAL : CONTENT_ONLINE));
		MobclickAgent.onEvent(ctx, EVENT_ID_PLAY, map);
	}

	/**
	 * Same shape as UMengOnEventPlay, but the category and the online flag are fixed, so only the
	 * play result varies.
	 */
	public static void UMengOnEventPlayOnlineTV(Context ctx, boolean PlayOk) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(PLAY_CATEGORY,PLAY_CATEGORY_ONLINE_TV);
		map.put(PLAY_DEVICE_TYPE, PLAY_DEVICE_TYPE_PHONE);
		map.put(PLAY_RESULT, (PlayOk ? PLAY_OK : PLAY_ERR));
		map.put(CONTENT_IS_LOCAL, CONTENT_ONLINE);
		MobclickAgent.onEvent(ctx, EVENT_ID_PLAY, map);
	}

	/**
	 * Push events carry no category, and the device type is chosen between box_targetv and
	 * box_other instead of PHONE.
	 */
	public static void UMengOnEventPushPlay(Context ctx, boolean isTargetvDev, boolean PlayOk, boolean isLocalContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(PLAY_DEVICE_TYPE, (isTargetvDev ? PLAY_DEVICE_TYPE_BOX_TARGETV : PLAY_DEVICE_TYPE_BOX_OTHER));
		map.put(PLAY_RESULT, (PlayOk ? PLAY_OK : PLAY_ERR));
		map.put(CONTENT_IS_LOCAL, (isLocalContent ? CONTENT_LOCAL : CONTENT_ONLINE));
		MobclickAgent.onEvent(ctx, EVENT_ID_PLAY, map);
	}
}
