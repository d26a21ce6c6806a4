/*
 * Lists the remote-control keys and declares the lookup that turns a key into the single byte sent
 * to a device.
 */
package com.rennevik.client.app;

public interface RemoteKeyMap {
	public enum RemoteKey{
		REMOTE_KEY_POWER,
		REMOTE_KEY_HOME,
		REMOTE_KEY_RETURN,
		REMOTE_KEY_SEARCH,
		REMOTE_KEY_MENU,
		REMOTE_KEY_CLICK,
		REMOTE_KEY_LEFT,
		REMOTE_KEY_RIGHT,
		REMOTE_KEY_UP,
		REMOTE_KEY_DOWN
	}
	public abstract byte getKeyValue(RemoteKey key);
}
