/*
 * Lists Wi-Fi scan results in a list view built in code and added to the layout, and marks the
 * network that is linked or being linked. onCreate wires up the list, the refresh button, a Wifi
 * helper and a connectivity receiver. Scan results arrive through onScanResult, which swaps in the
 * list that the adapter and click handlers read by position. The pair mCurrentWifiSSID and
 * mCurrentWifiSSIDState decides each row's linking and linked indicators, and
 * setCurrentSsidAndState updates both and redraws. onDestroy undoes the helper setup and the
 * receiver registration made in onCreate.
 */
package com.rennevik.client.ui_v2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityWifi extends BaseActivity implements Wifi.NotifyWifiScanResult {

	private String LOG_TAG = "ActivityWifi";
	private LinearLayout mLinearLayout;
	private ListView mListViewWifi;
	private ImageButton mBtnRefresh;
	private TextView mTextScanNotice;
	private MyAdapter mListViewAdapter;
	private List<ScanResult> mListViewDatas = new ArrayList<ScanResult>();
	private String mCurrentWifiSSID;
	/**
	 * Holds one of the three WIFI_STATE_* values for the SSID in mCurrentWifiSSID, and only rows
	 * whose SSID equals it show an indicator.
	 */
	private int mCurrentWifiSSIDState = WIFI_STATE_INVALID;
	private static final int WIFI_STATE_INVALID = 0;
	private static final int WIFI_STATE_LINKING = 1;
	private static final int WIFI_STATE_LINKED = 2;

	private Wifi mWifi;
	private AlertDialog mAlertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_a_wifi_setting);

		mLinearLayout = (LinearLayout) findViewById(R.id.wifi_layout);

		mListViewWifi = new ListView(this);
		mListViewAdapter = new MyAdapter(this);
		mListViewWifi.setAdapter(mListViewAdapter);
		mListViewWifi.setOnItemClickListener(new ItemClickOfListView());
		mListViewWifi.setOnItemLongClickListener(new ItemLongClickOfListView());
		// A cache color hint of 0 is transparent, so the list background stays visible while
		// scrolling.
		mListViewWifi.setCacheColorHint(0);
		mLinearLayout.addView(mListViewWifi);

		mTextScanNotice = (TextView) findViewById(R.id.text_scan_notice);

		mBtnRefresh = (ImageButton) findViewById(R.id.btn_wifi_refresh);
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(LOG_TAG, "startScan");
				// The notice text is replaced again when onScanResult reports the finished scan.
				mTextScanNotice.setText("正在扫描...");
				mWifi.startScan();
			}
		});

		mWifi = new Wifi(this);
		mWifi.init();
		mWifi.setOnScanNotifier(this);
		mWifi.startScan();
		// Marks whatever SSID the helper reports as linked, before any connectivity broadcast has
		// arrived.
		setCurrentSsidAndState(mWifi.getSSID(), WIFI_STATE_LINKED);
		Log.i(LOG_TAG, "current wifi ssid: " + mWifi.getSSID());

		mNetworkBroadcast = new NetStateBroadcastReceiver();
		mNetworkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkBroadcast, mNetworkFilter);
	}

	public void showInfo(String info) {
		new AlertDialog.Builder(this).setTitle("信息").setMessage(info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).show();
	}

	/**
	 * Builds the multi-line text, with CRLF between fields, that both the tap and long-press
	 * handlers pass to showInfo.
	 */
	private String formatWifiInfoString(ScanResult scanResult) {
		String result = "SSID: " + scanResult.SSID;
		result += "\r\n";
		result += "BSSID: " + scanResult.BSSID;
		result += "\r\n";
		result += "dBm: " + scanResult.level;
		result += "\r\n";
		result += "频率: " + scanResult.frequency + " MHz";
		result += "\r\n";
		result += "加密: " + scanResult.capabilities;
		return result;
	}

	public class ItemClickOfListView implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			// Tapping the current network while it is linking or linked only shows its details,
			// and any other row opens the password dialog. The match is by SSID, so several access
			// points with the same SSID all count as current.
			if (mCurrentWifiSSID != null && mCurrentWifiSSID.equals(mListViewDatas.get(arg2).SSID)
					&& mCurrentWifiSSIDState != WIFI_STATE_INVALID) {
				showInfo(formatWifiInfoString(mListViewDatas.get(arg2)));
			} else {
				// The dialog is kept in mAlertDialog until one of its two buttons clears it.
				mAlertDialog = createPswDialog(mListViewDatas.get(arg2).SSID);
				mAlertDialog.show();
			}
		}
	}

	public class ItemLongClickOfListView implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Log.i(LOG_TAG, "onItemLongClick: " + mListViewDatas.get(arg2).SSID);
			showInfo(formatWifiInfoString(mListViewDatas.get(arg2)));
			// Returning true consumes the long press, so the ordinary click handler does not also
			// run.
			return true;
		}
	}

	// 根据wifi信号强度获取wifi列表图标
	private int getWifiSignalImageId(int level) {
		int rtnId = 0;
		// Takes the absolute dBm value, so -65 becomes 65, which is not below 60 but is below 75
		// and gives v2_wifi_level_2. Any value of 90 or more gets level_0.
		int lev = Math.abs(level);
		if (lev < 60) {
			rtnId = R.drawable.v2_wifi_level_3;
		} else if (lev < 75) {
			rtnId = R.drawable.v2_wifi_level_2;
		} else if (lev < 90) {
			rtnId = R.drawable.v2_wifi_level_1;
		} else {
			rtnId = R.drawable.v2_wifi_level_0;
		}
		return rtnId;
	}

	private AlertDialog createPswDialog(final String ssid) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.v2_e_wifi_password, null);
		final EditText pswEditText = (EditText) view.findViewById(R.id.edittext_psw);
		build.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mAlertDialog = null;

				String psw = pswEditText.getText().toString();
				Log.i(LOG_TAG, "wifi ssid: " + ssid);

				// The helper turns the typed password into a configuration and adds it. The row
				// then shows as linking until the connectivity receiver sees Wi-Fi connected.
				WifiConfiguration config = mWifi.createWifiInfo(ssid, psw, 3);
				mWifi.addNetWork(config);

				// show linking icon;
				setCurrentSsidAndState(ssid, WIFI_STATE_LINKING);
			}
		}).setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mAlertDialog = null;
			}
		}).setCancelable(false).setTitle("请输入WIFI密码").setView(view);

		return build.create();
	}

	/**
	 * Single place where the SSID and state change, and it redraws the list so the indicators
	 * follow at once.
	 */
	private void setCurrentSsidAndState(String ssid, int state) {
		mCurrentWifiSSID = ssid;
		mCurrentWifiSSIDState = state;
		this.mListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads mListViewDatas directly, so the list swapped in by onScanResult shows after
	 * notifyDataSetChanged. getItem and getItemId are not used by the click handlers, which index
	 * mListViewDatas themselves.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mListViewDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a
			// row view is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				Log.i(LOG_TAG, "new convertView : " + position);
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.v2_e_list_view_item_wifi, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.linking = (TextView) convertView.findViewById(R.id.text_linking);
				holder.linked = (ImageView) convertView.findViewById(R.id.img_linked);

				convertView.setTag(holder);
			} else {
				Log.i(LOG_TAG, "reuse convertView : " + position);
				holder = (ViewHolder) convertView.getTag();
			}

			ScanResult scanResult = mListViewDatas.get(position);
			holder.img.setBackgroundResource(getWifiSignalImageId(scanResult.level)); // 动态更换本列表项的图片
			String title = scanResult.SSID + "[" + scanResult.BSSID + "]";
			String info = scanResult.capabilities;
			holder.title.setText(title);
			holder.info.setText(info);

			// Both indicators are hidden first because a recycled row may still show the previous
			// row's icon, and only the matching SSID turns one back on.
			holder.linking.setVisibility(View.INVISIBLE);
			holder.linked.setVisibility(View.INVISIBLE);
			Log.i(LOG_TAG, "mCurrentWifiSSID: " + mCurrentWifiSSID + " scanResult: " + scanResult.SSID);
			if (mCurrentWifiSSID != null && mCurrentWifiSSID.equals(scanResult.SSID)) {
				switch (mCurrentWifiSSIDState) {
				// 连接图标
				case WIFI_STATE_LINKING:
					holder.linking.setVisibility(View.VISIBLE);
					holder.linked.setVisibility(View.INVISIBLE);
					break;
				// 连接图标
				case WIFI_STATE_LINKED:
					holder.linking.setVisibility(View.INVISIBLE);
					holder.linked.setVisibility(View.VISIBLE);
					Log.i(LOG_TAG, "WIFI_STATE_LINKED");
					break;
				case WIFI_STATE_INVALID:
					holder.linking.setVisibility(View.INVISIBLE);
					holder.linked.setVisibility(View.INVISIBLE);
					break;
				}
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so that getView can reuse them.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
		public TextView linking;
		public ImageView linked;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "onStop");
	}

	/**
	 * Created and registered in onCreate and unregistered in onDestroy.
	 */
	private IntentFilter mNetworkFilter;
	private BroadcastReceiver mNetworkBroadcast;

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		// Mirrors the init and registerReceiver calls from onCreate.
		mWifi.uninit();
		unregisterReceiver(mNetworkBroadcast);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "onStart");
	}

	@Override
	public void onScanResult(List<ScanResult> scanResults) {
		Log.i(LOG_TAG, "onScanResult");
		mTextScanNotice.setText("扫描完成");
		// Replaces the reference instead of copying it, so positions in the adapter and click
		// handlers refer to this new list.
		mListViewDatas = scanResults;
		this.mListViewAdapter.notifyDataSetChanged();
		for (ScanResult result : scanResults) {
			Log.i(LOG_TAG, "ssid: " + result.SSID + " level: " + result.level);
		}
	}

	@Override
	public String GetName() {
		return null;
	}

	/**
	 * Reacts to connectivity changes, and only a connected Wi-Fi state changes what the list
	 * shows.
	 */
	private class NetStateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(LOG_TAG, "net state changed.");
			if (context != null) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm == null) {
					Log.e(LOG_TAG,
							"NetStateBroadcastReceiver onReceive Cann't got ConnectivityManager by NULL !!");
				} else {
					// devices without a mobile radio have no mobile network info
					NetworkInfo infoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo info3G = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo.State stateWifi = infoWifi == null ? null : infoWifi.getState();
					NetworkInfo.State state3G = info3G == null ? null : info3G.getState();

					// The first two branches need both network infos to be present and only log. A
					// disconnect leaves the current SSID and state as they were.
					if (stateWifi != null && state3G != null && (NetworkInfo.State.CONNECTED != stateWifi)
							&& (NetworkInfo.State.CONNECTED == state3G)) {
						Log.i(LOG_TAG, "3G is connected.");
					} else if (stateWifi != null && state3G != null && (NetworkInfo.State.CONNECTED != stateWifi)
							&& (NetworkInfo.State.CONNECTED != state3G)) {
						Log.i(LOG_TAG, "no netword connected.");
					} else if (stateWifi != null && NetworkInfo.State.CONNECTED == stateWifi) {
						Log.i(LOG_TAG, "wifi is connected.");
						// Reads the SSID again from the helper, because the network that connected
						// may not be the one whose password was entered.
						setCurrentSsidAndState(mWifi.getSSID(), WIFI_STATE_LINKED);
					}
				}
			}

		}
	}

}
