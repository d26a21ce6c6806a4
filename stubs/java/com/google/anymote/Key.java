// Plain stand-in for the Google TV remote library (anymote, a device protocol), not the real one:
// the key codes the remote screens send; a box sees each one by its name.
package com.google.anymote;

public final class Key {
	private Key() {
	}

	public enum Code {
		KEYCODE_ENTER, KEYCODE_POWER, KEYCODE_SEARCH, KEYCODE_BOOKMARK, KEYCODE_INFO,
		KEYCODE_MEDIA_PREVIOUS, KEYCODE_MEDIA_NEXT, KEYCODE_CHANNEL_UP, KEYCODE_CHANNEL_DOWN,
		KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN,
		KEYCODE_MUTE, KEYCODE_VOLUME_UP, KEYCODE_VOLUME_DOWN, KEYCODE_HOME, KEYCODE_BACK, KEYCODE_MENU,
		KEYCODE_DEL
	}
}
