// Stand-in for the LeTV P2P SDK's service (com.letv.pp.service.LeService): the app only starts and stops it, so this
// plain Service does nothing and serves no P2P streams.
package com.letv.pp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class LeService extends Service {
	private static final String LOG_TAG = "LeService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(LOG_TAG, "start, enable_update_so: " + (intent != null && intent.getBooleanExtra("enable_update_so", false)));
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
