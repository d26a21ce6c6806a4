// Plain stand-in for the Google TV remote library (a device protocol), not the real one:
// what the remote screens send to the box.
package com.google.android.apps.tvremote.protocol;

import com.google.anymote.Key;

public interface ICommandSender {
	void keyPress(Key.Code code);

	void string(String text);
}
