/*
 * Bridges the app to VersionCheckerService. The constructor starts the service with upgrade-mode
 * extras, and BindUpgradeService binds it. Once connected, the returned VersionCheckerBinder gets
 * an internal observer. That observer's callbacks post Messages to MyHandler, which keeps the
 * first NewVersionInfo and forwards it to the VersionObserver set through setObserver. The
 * internal observer also answers the service's queries for the app version and OS information.
 * Check and download requests do nothing useful until the service has connected.
 */
package com.rennevik.client.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.rennevik.onlineVersionChecker.VersionCheckerBinder;
import com.rennevik.onlineVersionChecker.VersionCheckerService;

import java.util.Collection;

public class VersionUpdater {

	private final String LOG_TAG = "VersionUpdater";
	private final String APK_PACK_NAME = "com.rennevik.client";
	private static final int MESSAGE_WHAT_ID_FOND_NEW_VERSION = 1;
	private static final int MESSAGE_WHAT_ID_GOT_NEW_VERSION = 2;

	/**
	 * Stays null until onServiceConnected, so toCheckVersionUpgrade is a no-op before binding
	 * completes.
	 */
	private VersionCheckerBinder mVersionCheckerBinder = null;
	private VersionObserver mObserver;
	private UpgradCheckerObserver mCheckerObserver = new UpgradCheckerObserver();
	private MyServiceConnection mServiceconn;
	private Context mContext;
	/**
	 * Created in the constructor with no explicit Looper, so it uses the constructing thread's
	 * Looper. VersionUpdater must therefore be constructed on a thread that has one.
	 */
	private MyHandler mHandler;
	private String mVersion;
	private String mOSVersion;

	private VersionCheckerBinder.NewVersionInfo mNewVersionInfor;

	public VersionUpdater(Context ctx) {
		mContext = ctx;
		mHandler = new MyHandler();
		try {
			PackageInfo pInfor = mContext.getPackageManager()
					.getPackageInfo(APK_PACK_NAME, PackageManager.GET_ACTIVITIES);
			mVersion = pInfor.versionName + "." + pInfor.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			mVersion = "0.0.0.0";
		}
		mOSVersion = Build.VERSION.RELEASE;
		Intent intent = new Intent(mContext, VersionCheckerService.class);
		// The upgrade mode and this package's name are sent to the service as intent extras.
		intent.putExtra("upgrade_mode", "one_apk");
		intent.putExtra(VersionCheckerBinder.UPGRADE_PARAM_SOFTWARE_ID, APK_PACK_NAME);
		ctx.startService(intent);
		mServiceconn = new MyServiceConnection();
	}

	public VersionCheckerBinder.NewVersionInfo getNewVersInfo() {
		return mNewVersionInfor;
	}

	public void toCheckVersionUpgrade() {
		if (mVersionCheckerBinder != null) {
			mVersionCheckerBinder.toCheckUpgrade();
		}
	}

	/**
	 * The guard checks only mNewVersionInfor. That field is set only from binder callbacks, so a
	 * binder had already connected by the time it is non-null.
	 */
	public void toDownloadNewVer() {
		if (mNewVersionInfor != null) {
			mVersionCheckerBinder.toDownload();
		}
	}

	public void BindUpgradeService() {
		Intent intent = new Intent(mContext, VersionCheckerService.class);
		mContext.bindService(intent, mServiceconn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The app observer is cleared and the binder's observer detached before unbinding, so late
	 * service callbacks reach no one. The binder reference itself is kept.
	 */
	public void unBindUpgradeService() {
		mObserver = null;
		if (mVersionCheckerBinder != null) {
			mVersionCheckerBinder.setObserver((VersionCheckerBinder.ICheckerObserver) null);
		}
		mContext.unbindService(mServiceconn);
	}

	public interface VersionObserver {

		void foundNewVer(
				VersionCheckerBinder.NewVersionInfo newVersionInfor);

		void gotNewVer(
				VersionCheckerBinder.NewVersionInfo newVersionInfor);

	}

	public void setObserver(VersionObserver observer) {
		mObserver = observer;
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_WHAT_ID_FOND_NEW_VERSION:
				// Only the first element of the collection is used; a null collection is reported
				// as null info.
				Collection<VersionCheckerBinder.NewVersionInfo> newVerList = (Collection<VersionCheckerBinder.NewVersionInfo>) msg.obj;
				VersionCheckerBinder.NewVersionInfo info = null;
				Log.w(LOG_TAG, "update mNewVersionInfor !");
				if (newVerList != null) {
					info = (VersionCheckerBinder.NewVersionInfo) newVerList.iterator().next();
				}
				mNewVersionInfor = info;
				if (mObserver != null) {
					mObserver.foundNewVer(info);
				}
				break;
			// Replaces the stored info the same way, setting it to null when no collection is
			// given.
			case MESSAGE_WHAT_ID_GOT_NEW_VERSION:
				Collection<VersionCheckerBinder.NewVersionInfo> newVerList2 = (Collection<VersionCheckerBinder.NewVersionInfo>) msg.obj;
				Log.w(LOG_TAG, "update mNewVersionInfor !");
				if (newVerList2 != null) {
					mNewVersionInfor = (VersionCheckerBinder.NewVersionInfo) newVerList2.iterator().next();
				} else {
					mNewVersionInfor = null;
				}
				if (mObserver != null) {
					mObserver.gotNewVer(mNewVersionInfor);
				}
				break;
			default:
				break;

			}
		}
	}

	private class UpgradCheckerObserver implements VersionCheckerBinder.ICheckerObserver {
		@Override
		public void foundNewerVersion(
				Collection<VersionCheckerBinder.NewVersionInfo> newVersionInfor) {
			Log.i(LOG_TAG, "foundNewerVersion");
			// Posting through mHandler moves the service callback onto the handler's thread. Both
			// mNewVersionInfor and the VersionObserver are therefore touched only there.
			Message msg = new Message();
			msg.what = MESSAGE_WHAT_ID_FOND_NEW_VERSION;
			msg.obj = newVersionInfor;
			mHandler.sendMessage(msg);
		}

		@Override
		public void gotNewerVersion(
				Collection<VersionCheckerBinder.NewVersionInfo> newVersionInfor) {
			Log.i(LOG_TAG, "gotNewerVersion");
			Message msg = new Message();
			msg.what = MESSAGE_WHAT_ID_GOT_NEW_VERSION;
			msg.obj = newVersionInfor;
			mHandler.sendMessage(msg);
		}

		@Override
		public String getRomVersion(String softwareId) {
			return "undefind";
		}

		@Override
		public String getAPKVersion(String apkFullName) {
			// Always returns this app's version string, whatever apkFullName is asked for.
			return mVersion;
		}

		@Override
		public String getSysInfo(VersionCheckerBinder.UPGRADE_SYS_INFO_KEY infoKey) {
			// OS_TYPE maps to "android", OS_VER maps to the Android release (for example "9"), and
			// every other key gets the fixed string.
			return infoKey.equals(VersionCheckerBinder.UPGRADE_SYS_INFO_KEY.OS_TYPE) ? "android"
					: infoKey.equals(VersionCheckerBinder.UPGRADE_SYS_INFO_KEY.OS_VER) ? mOSVersion
							: "undefind";
		}
	}

	private class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service != null) {
				Log.i(LOG_TAG, "onServiceConnected");
				// The cast works only because the service hands back its VersionCheckerBinder in
				// the same process.
				mVersionCheckerBinder = (VersionCheckerBinder) service;
				mVersionCheckerBinder.setObserver(mCheckerObserver);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only logs; mVersionCheckerBinder keeps its last value.
			Log.i(LOG_TAG, "onServiceDisconnected");

		}
	}

}
