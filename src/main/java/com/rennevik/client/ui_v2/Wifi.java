/*
 * Wraps WifiManager for scanning, reading the current network name and adding networks. init and
 * uninit register and unregister the scan receiver, so results reach the notifier only between
 * those two calls. startScan triggers a scan whose results arrive later through that receiver.
 * createWifiInfo builds a configuration that addNetWork then saves and switches to.
 */
package com.rennevik.client.ui_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * Wi-Fi 扫描、当前连接的SSID、创建并连接网络。
 * No Handler is made: the scan receiver is called on the main thread, so it can be built on a
 * thread without a Looper.
 */
public class Wifi {
	private static final String LOG_TAG = "Wifi";

	/*
	 * 扫描结果回调（在主线程中）
	 * */
	public interface NotifyWifiScanResult {
		public void onScanResult(List<ScanResult> results);
	}

	private Context mContext;
	private WifiManager mWifiManager;
	private NotifyWifiScanResult mNotifier;

	private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(LOG_TAG, "扫描完成");
			// Read once into a local so that the check and the call use the same notifier, even if
			// it is replaced or cleared in between.
			NotifyWifiScanResult notifier = mNotifier;
			if (notifier != null) {
				notifier.onScanResult(mWifiManager.getScanResults());
			}
		}
	};

	public Wifi(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void init() {
		mContext.registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	public void uninit() {
		mContext.unregisterReceiver(mScanReceiver);
	}

	public void setOnScanNotifier(NotifyWifiScanResult notifier) {
		mNotifier = notifier;
	}

	public void startScan() {
		Log.i(LOG_TAG, "开始扫描");
		mWifiManager.startScan();
	}

	/*
	 * 当前连接的SSID（去掉引号），未连接时为null
	 * */
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return null;
		}
		String ssid = info.getSSID();
		// A quoted name such as "home" (6 characters) becomes home. The length check stops a lone
		// quote character, which both starts and ends with a quote, from reaching substring(1, 0).
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/*
	 * type: 1 无密码, 2 WEP, 3 WPA/WPA2；密码为空时按无密码处理
	 * */
	public WifiConfiguration createWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID, WEP key and pre-shared key wrapped in double quotes
		// when they are plain text.
		config.SSID = "\"" + ssid + "\"";
		// An empty or null password overrides type, so type 3 with "" still makes an open network.
		if (type == 1 || password == null || password.length() == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	/*
	 * 添加网络并连接
	 * */
	public boolean addNetWork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		// addNetwork gives -1 on failure. enableNetwork with true also disables the other saved
		// networks, so this one is the one joined.
		boolean ret = netId != -1 && mWifiManager.enableNetwork(netId, true);
		Log.i(LOG_TAG, "addNetWork " + config.SSID + " netId: " + netId + " ret: " + ret);
		return ret;
	}
}
