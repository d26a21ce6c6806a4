// Plain stand-in for the Google TV remote library (a device protocol), not the real one:
// the bound service that owns the key store and the connection to the box.
package com.google.android.apps.tvremote;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class CoreService extends Service {
	private KeyStoreManager mKeyStoreManager;
	private ConnectionManager mConnectionManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mKeyStoreManager = new KeyStoreManager(this);
		mConnectionManager = new ConnectionManager();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public void onDestroy() {
		mConnectionManager.release();
		super.onDestroy();
	}

	KeyStoreManager getKeyStoreManager() {
		return mKeyStoreManager;
	}

	ConnectionManager getConnectionManager() {
		return mConnectionManager;
	}

	final class LocalBinder extends Binder {
		CoreService getService() {
			return CoreService.this;
		}
	}
}
