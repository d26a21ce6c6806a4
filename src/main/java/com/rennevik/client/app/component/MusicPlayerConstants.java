/*
 * Shared keys and codes: the broadcast action and TYPE values the service sends to clients, and
 * the command extras that clients send to the service.
 */
package com.rennevik.client.app.component;

public class MusicPlayerConstants {

	public static class BroadcastMediaPlayInfo {
		/**
		 * MediaPlayerer filters on this action. For the error, progress and max_progress types,
		 * the payload extra uses the type's own string as its key.
		 */
		public static final String ACTION = "com.rennevik.client.broadcast_media_play";
		public static final String TYPE = "type";

		public static final String TYPE_COMPLETION = "completion";
		public static final String TYPE_CURRENT_PLAYING_INDEX = "current_play_index";
		public static final String TYPE_PROGRESS = "progress";
		public static final String TYPE_MAX_PROGRESS = "max_progress";
		public static final String TYPE_SERVICE_STARTED = "service_has_started";
		public static final String TYPE_ERROR = "error";
	}

	public static class ServiceCommand {
		public static final String SERVICE_COMMAND_TYPE = "command_type";
		public static final String SERVICE_COMMAND_MEDIA_FULL_PATH = "media_full_path";
		/**
		 * These are the int values carried under SERVICE_COMMAND_TYPE.
		 */
		public static final int PLAY = 0;
		public static final int START = 1;
		public static final int PAUSE = 2;
		public static final int STOP = 3;
		public static final int PREVIOUS = 4;
		public static final int NEXT = 5;
	}
}
