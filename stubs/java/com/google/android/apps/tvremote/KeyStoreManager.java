// Plain stand-in for the Google TV remote library (a device protocol), not the real one:
// no key or certificate is made; it only remembers, in a preferences file, the id it was set up with.
package com.google.android.apps.tvremote;

import android.content.Context;
import android.content.SharedPreferences;

public final class KeyStoreManager {
	private static final String PREFS_NAME = "tvremote_keystore";
	private static final String KEY_SERVER_IDENTITY = "server_identity";

	private final SharedPreferences mPrefs;

	KeyStoreManager(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean hasServerIdentityAlias() {
		return mPrefs.contains(KEY_SERVER_IDENTITY);
	}

	public void initializeKeyStore(String id) {
		mPrefs.edit().putString(KEY_SERVER_IDENTITY, id).commit();
	}
}
