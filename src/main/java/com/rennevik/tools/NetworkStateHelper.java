/*
 * Answers connectivity questions from the system's active network, treating a missing connectivity
 * service or no active network as not connected. Both public checks share one lookup and differ
 * only in whether the connected network must also be of the Wi-Fi type.
 */
package com.rennevik.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态查询
 */
public class NetworkStateHelper {
	private NetworkStateHelper() {
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == cm) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	/** 当前有已连接的网络 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return null != info && info.isConnected();
	}

	/** 当前已连接的网络是wifi */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return null != info && info.isConnected() && ConnectivityManager.TYPE_WIFI == info.getType();
	}
}
