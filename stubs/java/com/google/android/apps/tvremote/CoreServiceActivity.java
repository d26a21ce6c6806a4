// Plain stand-in for the Google TV remote library (a device protocol), not the real one:
// an Activity that binds CoreService while it lives.
package com.google.android.apps.tvremote;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

public abstract class CoreServiceActivity extends Activity {
	private CoreService mCoreService;
	private boolean mBound;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// A test host may hand a null binder for a service it does not run.
			if (binder instanceof CoreService.LocalBinder) {
				mCoreService = ((CoreService.LocalBinder) binder).getService();
				onServiceAvailable(mCoreService);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			releaseService();
		}
	};

	protected abstract void onServiceAvailable(CoreService coreService);

	protected abstract void onServiceDisconnecting(CoreService coreService);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBound = bindService(new Intent(this, CoreService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		releaseService();
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		super.onDestroy();
	}

	protected KeyStoreManager getKeyStoreManager() {
		return mCoreService == null ? null : mCoreService.getKeyStoreManager();
	}

	protected ConnectionManager getConnectionManager() {
		return mCoreService == null ? null : mCoreService.getConnectionManager();
	}

	private void releaseService() {
		if (mCoreService != null) {
			onServiceDisconnecting(mCoreService);
			mCoreService = null;
		}
	}
}
