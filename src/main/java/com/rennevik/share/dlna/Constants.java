/*
 * Groups fixed codes into nested static classes: broadcast filter strings, media type prefixes,
 * browse directions, message types, player states and commands, seek and playback modes, and
 * handler message codes. Nothing here holds state, and each value is a compile-time constant that
 * callers compare against.
 */
package com.rennevik.share.dlna;

public class Constants {
	public static class OnlineContentBroadcastFilter {
		public static final String ONLINE_CONTENT = "com.rennevik.share.test.online_content";
	}
	public static class RenderBroadcastFilter {
		public static final String RENDER_FILTER = "com.rennevik.share.test.render_action";
		public static final String SERVER_FILTER = "com.rennevik.share.test.server_action";
	}
	public static class InformationCenterBroadcastFilter {
		public static final String INFORMATION_CENTER = "com.rennevik.share.test.information_center";
	}
	/**
	 * These strings are matched as prefixes of a browsed item's type string, so "audio/mpeg"
	 * counts as audio; PICTURE holds "image".
	 */
	public static class MediaType {
		public static final String AUDIO = "audio";
		public static final String PICTURE = "image";
		public static final String VEDIO = "video";
	}
	public static class BrowseServerContent {
		public static final int ROOT = 1;
		public static final int FOWARD = 2;
		public static final int BACK = 3;
	}
	public static class DLNA_MSG_TYPE {
		public static final int DEVICE = 1;	//消息关于搜索到的设备
		public static final int PLAY = 2;	//消息关于播放
	}
	/**
	 * These state codes run from 5 to 14 and differ from the PLAYBACK_STATE_ values below, which
	 * run 0 to 4, so a value from one set can't be compared with the other.
	 */
	public static class MediaPlayState {
		public static final int VOLUME = 6;
		public static final int MUTE = 5;
		public static final int DURATION = 8;
		public static final int POSITION = 7;
		public static final int NOMEDIA = 9;
		public static final int TRANSITIONING = 10;
		public static final int PLAYING = 11;
		public static final int PAUSED = 12;
		public static final int STOPED = 13;
		public static final int OPEN_FAILED = 14;
	}
	public static class MediaPlayAsyncSet {
		public static final int PAUSE = 14;
		public static final int START = 15;
		public static final int STOP = 16;
		public static final int MUTE = 17;
		public static final int SEEK = 18;
		public static final int VOLUME = 19;
	}
	public static class MediaOpenResult {
		public static final int MEDIAOPEN = 20;
	}
	public static class BroadcastType {
		public static final int PLAY_STATE = 1;		//播放状态
		public static final int MUTE = 2;			//静音
		public static final int VOLUME = 3;			//音量
		public static final int POSITION = 4;		//当前播放位置
		public static final int DURATION = 5;		//播放媒体时长
		public static final int PLAY_SUCCESS_OR_NOT = 6;
	}
	public static class MsMrChange {
		public static final int MS_ADD = 1;
		public static final int MS_REMOVE = 2;
		public static final int MR_ADD = 3;
		public static final int MR_REMOVE = 4;
	}
	public static class GestureMeasure {
		public static final int FLING_MIN_DISTANCE = 120;
	}
	public static class AnimationStartOrEnd {
		public static final int START = 1;
		public static final int EDN = 2;
	}
	
	public static final int SEEK_MODE_ABS_TIME = 0;
	public static final int SEEK_MODE_REL_TIME = 1;
	
	/**
	 * Playback states are numbered 0 to 4 in the order no media, transitioning, playing, paused,
	 * stopped; MediaPlayState gives the same states the values 9 to 13.
	 */
	public static final int PLAYBACK_STATE_NO_MEDIA_PRESENT = 0;
	public static final int PLAYBACK_STATE_TRANSITIONING = 1;
	public static final int PLAYBACK_STATE_PLAYING = 2;
	public static final int PLAYBACK_STATE_PAUSED_PLAYBACK = 3;
	public static final int PLAYBACK_STATE_STOPPED = 4;
	
	/**
	 * Playback modes start at 1, so 0 is not one of these modes.
	 */
	public static final int PLAYBACK_MODE_NORMAL = 1;
	public static final int PLAYBACK_MODE_SHUFFLE = 2;
	public static final int PLAYBACK_MODE_REPEAT_ONE = 3;
	public static final int PLAYBACK_MODE_REPEAT_ALL = 4;
	public static final int PLAYBACK_MODE_RANDOM = 5;
	public static final int PLAYBACK_MODE_DIRECT_1 = 6;
	public static final int PLAYBACK_MODE_INTRO = 7;
	
	/**
	 * 0x1e and 0x1f are 30 and 31, two adjacent codes for a scan result and an update result.
	 */
	public static final int HANDLE_WHAT_SCAN_DIR_RESULT = 0x1e;
	public static final int HANDLE_WHAT_UPDATE_DIR_RESULT = 0x1f;
}
