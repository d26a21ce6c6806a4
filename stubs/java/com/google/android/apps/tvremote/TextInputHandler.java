// Plain stand-in for the Google TV remote library (a device protocol), not the real one:
// sends typed characters as text and other keys by code, and echoes the typed text.
package com.google.android.apps.tvremote;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.apps.tvremote.protocol.ICommandSender;
import com.google.anymote.Key;

public final class TextInputHandler {
	private final ICommandSender mSender;
	private final StringBuilder mTyped = new StringBuilder();
	private TextView mDisplay;

	public TextInputHandler(Context context, ICommandSender sender) {
		mSender = sender;
	}

	public void setDisplay(TextView display) {
		mDisplay = display;
		show();
	}

	public void handleChar(char c) {
		if (c == '\n') {
			mSender.keyPress(Key.Code.KEYCODE_ENTER);
			return;
		}
		mSender.string(String.valueOf(c));
		mTyped.append(c);
		show();
	}

	// A printable key goes as text and DEL as a key press; other keys are not handled.
	public boolean handleKey(KeyEvent event) {
		boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
		int unicode = event.getUnicodeChar();
		if (unicode != 0 && !Character.isISOControl(unicode)) {
			if (down) {
				handleChar((char) unicode);
			}
			return true;
		}
		if (event.getKeyCode() != KeyEvent.KEYCODE_DEL) {
			return false;
		}
		if (down) {
			mSender.keyPress(Key.Code.KEYCODE_DEL);
			if (mTyped.length() > 0) {
				mTyped.setLength(mTyped.length() - 1);
				show();
			}
		}
		return true;
	}

	private void show() {
		if (mDisplay != null) {
			mDisplay.setText(mTyped);
		}
	}
}
