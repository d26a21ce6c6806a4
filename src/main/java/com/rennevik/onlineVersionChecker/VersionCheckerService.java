/*
 * Background service that runs strategy work on one HandlerThread: onStartCommand picks the
 * strategy, and the binder's check, download and observer calls post messages that MyHandler
 * passes to it. The worker handles messages one at a time in order, so a reset posted before a
 * check lets the strategy read system info first.
 */
package com.rennevik.onlineVersionChecker;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class VersionCheckerService extends Service implements VersionCheckerBinder.ICheckerService {
	private final static String LOG_TAG = "VersionCheckerService";
	private HandlerThread mWorker;
	private MyHandler mHandler;
	private final static int HANDLE_MSG_WHAT_TOCHECK= 0;
	private final static int HANDLE_MSG_WHAT_CHECK_TIME = 1;
	private final static int HANDLE_MSG_WHAT_RESET_OBSERVER = 2;
	private final static int HANDLE_MSG_WHAT_TODOWNLOAD= 3;

	private IUpgradeStrategy mStrategy; // 预留多种升级策略使用
	private VersionCheckerBinder.ICheckerObserver mObserver;
	
	private VersionCheckerBinder mBinder;

	@Override
	public void onCreate() {
		Log.i(LOG_TAG, "onCreate");
		mBinder = new VersionCheckerBinder(this);

		mWorker = new HandlerThread("VersionCheckerService-worker");
		mWorker.start();

		mHandler = new MyHandler(mWorker.getLooper());
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(LOG_TAG, "onStartCommand");
		// Only one_apk with a software_id creates a strategy; ota_device and other modes leave any
		// existing strategy in place. The new strategy gets the current observer and a posted
		// reset so it reads system info on the worker.
		String upgradeMode=intent.getStringExtra("upgrade_mode");
		if(upgradeMode.equals("ota_device")){
			
		}else if(upgradeMode.equals("one_apk")){
			String sofId = intent.getStringExtra(VersionCheckerBinder.UPGRADE_PARAM_SOFTWARE_ID);
			if(sofId != null){
				mStrategy = new AppUpgradeStrategy(sofId);			
				mStrategy.setObserver(mObserver);
				mHandler.sendEmptyMessage(HANDLE_MSG_WHAT_RESET_OBSERVER);
			}
		}
		// The delayed timed check is queued only for strategies that ask for it; the app strategy
		// does not.
		if(mStrategy != null && mStrategy.needAutoCheck()){
			mHandler.sendEmptyMessageDelayed(HANDLE_MSG_WHAT_CHECK_TIME, 1000);
		}
		// START_NOT_STICKY means the system does not restart the service after killing it unless
		// new start intents are pending.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(LOG_TAG, "onBind");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(LOG_TAG, "onUnbind");
		return false;
	}

	@Override
	public void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		// Stops the looper, then waits at most 500 ms for the worker thread to end.
		mWorker.quit();
		if (mWorker.isAlive()) {
			try {
				mWorker.join(500);
			} catch (InterruptedException e) {
				Log.e(LOG_TAG, "onDestroy by " + e.toString());
			}
		}
	}

	private class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MSG_WHAT_CHECK_TIME:	
				if(mStrategy != null){
					mStrategy.checkTask();
				}
				break;
				
			case HANDLE_MSG_WHAT_TOCHECK:
				if(mStrategy != null){
					mStrategy.checkUpgrade(VersionCheckerService.this);
				}
				break;
			case HANDLE_MSG_WHAT_RESET_OBSERVER:
				if(mStrategy != null){
					mStrategy.reSetObserver();
				}
				break;
			case HANDLE_MSG_WHAT_TODOWNLOAD:
				if(mStrategy != null){
					// No version is passed; the app strategy downloads the result it stored during
					// its last successful check.
					mStrategy.downloadNewVersion(VersionCheckerService.this,null);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void setObserver(VersionCheckerBinder.ICheckerObserver observer) {
		// Registering the same observer again is ignored; a change goes to the strategy at once
		// and a reset is posted, though the app strategy reads system info only on its first
		// reset.
		if (mObserver != observer) {
			mObserver = observer;
			if (mStrategy != null) {
				mStrategy.setObserver(observer);
			}
			mHandler.sendEmptyMessage(HANDLE_MSG_WHAT_RESET_OBSERVER);
		}
	}

	@Override
	public void removeObserver(VersionCheckerBinder.ICheckerObserver observer) {
		if (mObserver == observer) {
			mObserver = null;
			if (mStrategy != null) {
				mStrategy.setObserver(null);
			}
			mHandler.sendEmptyMessage(HANDLE_MSG_WHAT_RESET_OBSERVER);
		}
	}
	
	@Override
	public void toCheckUpgrade() {
		mHandler.sendEmptyMessage(HANDLE_MSG_WHAT_TOCHECK);
	}


	@Override
	public void toDownload() {
		mHandler.sendEmptyMessage(HANDLE_MSG_WHAT_TODOWNLOAD);
	}
	
}
