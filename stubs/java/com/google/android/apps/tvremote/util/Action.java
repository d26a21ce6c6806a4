// Plain stand-in for the Google TV remote library (a device protocol), not the real one:
// the key actions the touch area and the keyboard screen run.
package com.google.android.apps.tvremote.util;

import com.google.android.apps.tvremote.protocol.ICommandSender;
import com.google.anymote.Key;

public enum Action {
	DPAD_UP(Key.Code.KEYCODE_DPAD_UP),
	DPAD_DOWN(Key.Code.KEYCODE_DPAD_DOWN),
	DPAD_LEFT(Key.Code.KEYCODE_DPAD_LEFT),
	DPAD_RIGHT(Key.Code.KEYCODE_DPAD_RIGHT),
	ENTER(Key.Code.KEYCODE_ENTER),
	NAVBAR(Key.Code.KEYCODE_SEARCH);

	private final Key.Code mCode;

	Action(Key.Code code) {
		mCode = code;
	}

	public void execute(ICommandSender sender) {
		sender.keyPress(mCode);
	}
}
