/*
 * Drives a phone-side setup that hands the home Wi-Fi's name, password and security type to a HiFi
 * device over the device's own access point, then returns the phone to the home network. The
 * caller stores the two SSIDs, the device AP password and the home capability string in static
 * fields through startActivityForResult before the screen opens. mConfigState holds the progress,
 * and three sources advance it: the connectivity receiver, protocol responses in
 * processProtocolMsg, and delayed messages on mBaseHandler. Each path ends by finishing with a
 * result: success after rejoining home, or RESULT_CANCELED after an error or timeout.
 */
package com.rennevik.client.ui_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgHiFiInterfaceStatusResp;
import com.rennevik.client.protocol.MsgHiFiSettingResp;
import com.rennevik.client.protocol.MsgHifiGetInterfaceStatusReq;
import com.rennevik.client.protocol.MsgHifiSettingReq;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

public class ActivityHIFISetting extends BaseActivity {
	private static String LOG_TAG = "ActivityHIFISetting";
	/**
	 * Only the static startActivityForResult sets these. onCreate, the views and the Wi-Fi steps
	 * read them, so they must be filled before the activity is created, and every instance shares
	 * them.
	 */
	private static String sHiFiAPSSID;
	private static String sHiFiAPPW;
	private static String sConnectedSSID;
	private static String sConnectedCapabilities;
	private Wifi mWifi;
	private Button mOKBtn;
	private NetStateBroadcastReceiver mNetworkBroadcast;
	private LinearLayout mProgress;
	/**
	 * Home network password typed by the user. It is kept so that the setting request and every
	 * later reconnect to the home AP use the same value.
	 */
	private String mInputPw;

	private static String OPEN_AUTHEN = "open";

	/**
	 * The first status check runs 3 s after the setting succeeds, and later checks follow every
	 * CHECK_CONN_STATUS_RETRY_SPACE ms. CONFIG_TIMEOUT bounds the wait for the setting response.
	 */
	private static int CHECK_CONN_STATUS_TIMES = 5;
	private static int CHECK_CONN_STATUS_RETRY_SPACE = 4000; // ms
	private static int CONFIG_TIMEOUT = 30000; // ms
	private int mCheckConnStatusTimes = 0;
	/**
	 * Holds the id returned by the last status request, or -1 when sending failed.
	 */
	private int mCurProtocolReqId = -1;
	/**
	 * True when the home capability string names no wpa, wpa2, wps or wep group. In that case no
	 * password is required and onCreate starts the setup by itself.
	 */
	private boolean mIsPublicHomeAP = false;
	private String mAuthenString = "";
	/**
	 * The normal order is INIT, CONN2HIFI, SETTING, GETSTATUS, CONN2HOME, END, and any failure
	 * enters ERR. Receiver and handler branches act only in the state they expect, which keeps
	 * late events from replaying a step.
	 */
	private enum MyStatus {
		INIT, CONN2HIFI, SETTING, GETSTATUS, CONN2HOME, ERR, END
	}
	private MyStatus mConfigState;

	// arg1 values of MSG_WHAT_ID_CHECK_HIFI_STATUS_RESP
	private final int MSG_PARAMETER_GOT_STATUS_OK = 1;
	private final int MSG_PARAMETER_GOT_STATUS_FAILED = 0;

	// 超时
	private final int MSG_WHAT_ID_CONN_HIFI_TIMEOUT = BASE_MSG_WHAT_ID + 1;
	/**
	 * Offsets 1 to 6 from BASE_MSG_WHAT_ID. handleMessage dispatches on these values, so each must
	 * stay unique.
	 */
	private final int MSG_WHAT_ID_BACK_BY_OK = BASE_MSG_WHAT_ID + 2;
	private final int MSG_WHAT_ID_SETTING_HIFI_ERR = BASE_MSG_WHAT_ID + 3;
	private final int MSG_WHAT_ID_SETTING_HIFI_OK = BASE_MSG_WHAT_ID + 4;
	private final int MSG_WHAT_ID_CHECK_HIFI_STATUS = BASE_MSG_WHAT_ID + 5;
	private final int MSG_WHAT_ID_CHECK_HIFI_STATUS_RESP = BASE_MSG_WHAT_ID + 6;

	public ActivityHIFISetting() {

	}

	/**
	 * Stores the setup parameters in the static fields before launching intent, because onCreate
	 * reads them there rather than from intent extras. The caller later sees reqCode in its result
	 * callback.
	 */
	public static void startActivityForResult(Activity context, int reqCode, Intent intent,
			String HifiAPSSID, String HifiAPPW, String sconnectedSSID, String capabilities) {
		sHiFiAPSSID = HifiAPSSID;
		sHiFiAPPW = HifiAPPW;
		sConnectedSSID = sconnectedSSID;
		sConnectedCapabilities = capabilities;
		context.startActivityForResult(intent, reqCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_a_setting_hifi);
		initView();

		// Set before the receiver is registered, because every branch of the receiver reads
		// mConfigState.
		mConfigState = MyStatus.INIT;
		mWifi = new Wifi(this);
		mWifi.init();
		// Must run before the check below, since only this call can turn mIsPublicHomeAP on.
		changeCapabilityStr(sConnectedCapabilities);
		mNetworkBroadcast = new NetStateBroadcastReceiver();
		IntentFilter networkFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkBroadcast, networkFilter);
		
		// An open home network needs no password, so setup starts without waiting for the OK
		// button.
		if (mIsPublicHomeAP ) {
			doOK();
		}
	}

	/**
	 * Parses each "[...]" group of the home AP's capability string into a comma list in
	 * mAuthenString and sets mIsPublicHomeAP. An empty or null input returns at once, leaving
	 * mIsPublicHomeAP false and mAuthenString "". Example: "[WPA][WPA2PSK]" gives "wpa2psk,wpa",
	 * not public; "[WEP][ESS]" gives "wep,ess", not public; "[ESS]" stays public and becomes "open".
	 */
	private void changeCapabilityStr(String input) {
		if (StringUtils.IsEmpty(input))
			return;
		// Assume an open network until a group naming wpa, wpa2, wps or wep clears the flag.
		mIsPublicHomeAP = true;
		StringBuffer result = new StringBuffer();
		int startPos = 0;
		int endPos = 0;
		String StartMark = "[";
		String EndMark = "]";
		String capabilityValue;
		// Both indexOf calls start from endPos, the position just past the last ']'. A '[' with no
		// later ']', or a ']' that comes before the next '[', stops the loop.
		while (startPos != -1 && endPos != -1 && startPos <= endPos) {
			startPos = input.indexOf(StartMark, endPos);
			endPos = input.indexOf(EndMark, endPos);
			if (startPos == -1 || endPos == -1 || endPos <= startPos)
				break;
			capabilityValue = input.substring(startPos + 1, endPos);
			capabilityValue = capabilityValue.toLowerCase();
			Log.d(LOG_TAG, "got Capability str =" + capabilityValue);
			// A group containing wpa2psk is inserted at the front, so it is listed first in
			// mAuthenString wherever it sits in the input.
			if (capabilityValue.contains("wpa2psk")) {
				result.insert(0, capabilityValue+",");
			} else {
				result.append(capabilityValue).append(",");
			}

			if (mIsPublicHomeAP && (capabilityValue.contains("wpa2")
					|| capabilityValue.contains("wpa") || capabilityValue.contains("wps")
					|| capabilityValue.contains("wep"))) {
				mIsPublicHomeAP = false;
			}
			
			
			// 下一次的查找位置
			endPos = endPos + 1;
		}
		if (result.length() > 0) {
			// Drops the trailing comma added after the last group.
			result.setLength(result.length()-1);
			mAuthenString = result.toString();
		}
		// An open network replaces the parsed list with the single value OPEN_AUTHEN.
		if (mIsPublicHomeAP)
			mAuthenString = OPEN_AUTHEN;
		Log.d(LOG_TAG, "changeCapabilityStr result mAuthenString = " + mAuthenString);
	}

	private void initView() {
		intiTitleBar();
		TextView toConnectRouterNameView = (TextView) findViewById(R.id.home_route);
		toConnectRouterNameView.setText(sConnectedSSID);
		toConnectRouterNameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mOKBtn = (Button) findViewById(R.id.btn_ok);
		mOKBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doOK();
			}
		});
		mProgress = (LinearLayout) findViewById(R.id.btn_progress_wrap);
		ProgressBar progressView = (ProgressBar)findViewById(R.id.btn_progress);
		// The spinner is made square, with a side equal to the OK button background's image height
		// minus 8 dp.
		int size = AndroidTools.getImgResourceHeight(this, R.drawable.v2_config_btn_ok_bg, false);
		size = size - AndroidTools.dip2px(this, 8);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);
		progressView.setLayoutParams(param);
	}

	private void doOK() {
		EditText inputView = (EditText) findViewById(R.id.home_route_pw);
		String inputpw = inputView.getText().toString();
		// A secured home network needs a password. An empty one stops here with a toast, and
		// nothing is connected or sent.
		if (!mIsPublicHomeAP && inputpw.isEmpty()) {
			AndroidTools.ToastShow(ActivityHIFISetting.this,
					R.string.pw_cannot_null, false);
			return;
		} else {
			if (mIsPublicHomeAP) {
				// On an open network the empty field only gets a hint that no password is needed.
				inputView.setHint(getResources().getString(R.string.v2_wifi_no_pw));
			}
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
		// Saved here because hifiAPConnected and the return-to-home steps run later from other
		// callbacks and do not read the field again.
		mInputPw = inputpw;
		// Joins the HiFi device's own AP. The connection result arrives through
		// NetStateBroadcastReceiver, which calls hifiAPConnected once mConfigState is CONN2HIFI.
		WifiConfiguration config = mWifi.createWifiInfo(sHiFiAPSSID,
				sHiFiAPPW, 3);
		mWifi.addNetWork(config);
		mConfigState = MyStatus.CONN2HIFI;
		// 显示提示连接的路由器
		Log.d(LOG_TAG,
				"connect to " + sHiFiAPSSID);
		AndroidTools.ToastShow(ActivityHIFISetting.this,
				getResources().getString(R.string.v2_conect_to)
						+ sHiFiAPSSID, false);
		// Hides the OK button behind the spinner, so the button cannot be pressed again while
		// setup runs.
		updateFreshBtnView(true);
		// The timeout is removed only when the setting response arrives in processProtocolMsg. If
		// no response comes within 30 s, the user is told the configuration timed out and it ends
		// as a failure.
		mBaseHandler.sendEmptyMessageDelayed(
				MSG_WHAT_ID_CONN_HIFI_TIMEOUT, CONFIG_TIMEOUT);
	}

	// we are connected to Hifi AP
	private void hifiAPConnected() {
		// config HiFi to nearby AP
		AndroidTools.ToastShow(ActivityHIFISetting.this,
				"连接成功", false);
		// Sends the home SSID, password, authentication list and open flag to the device while the
		// phone is on the device AP.
		MsgHifiSettingReq req = new MsgHifiSettingReq(sConnectedSSID, mInputPw, mAuthenString, mIsPublicHomeAP);
		// -1 means the request could not be sent. The error path then rejoins the home network and
		// cancels.
		if (-1 == sendProtocolMsg(req)) {
			AndroidTools.ToastShow(ActivityHIFISetting.this,
					"http连接失败", false);
			mBaseHandler.sendEmptyMessage(MSG_WHAT_ID_SETTING_HIFI_ERR);
		} else {
			Log.d(LOG_TAG,"send out MsgHifiSettingReq ssid = " + sConnectedSSID);
			// SETTING waits for processProtocolMsg to receive the EReq_HIFICONFIGReq response.
			mConfigState = MyStatus.SETTING;
		}
	}

	private void sendHIFIStatusReq() {
		// The count starts at 0 and the test is strictly greater, so six requests go out (counts 0
		// to 5) and the seventh call reports the error. Checks run at 3, 7, 11, 15, 19 and 23 s
		// after success, so the error comes at about 27 s.
		if (mCheckConnStatusTimes > CHECK_CONN_STATUS_TIMES) {
			mBaseHandler.sendEmptyMessage(MSG_WHAT_ID_SETTING_HIFI_ERR);
			return;
		} else {
			MsgHifiGetInterfaceStatusReq req = new MsgHifiGetInterfaceStatusReq();
			mCurProtocolReqId = sendProtocolMsg(req);
			if (-1 == mCurProtocolReqId) {
				Log.e(LOG_TAG, "Fail to send out MsgHifiGetInterfaceStatusReq !!!");
			} else {
				Log.i(LOG_TAG, "send out MsgHifiGetInterfaceStatusReq");
			}
			// Every call queues the next one whether or not the send worked. Polling stops only on
			// a connected status or on the error branch above.
			mCheckConnStatusTimes++;
			mBaseHandler.sendEmptyMessageDelayed(
					MSG_WHAT_ID_CHECK_HIFI_STATUS,
					CHECK_CONN_STATUS_RETRY_SPACE);
		}
	}

	private void intiTitleBar() {
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		TextView titleTxtView = (TextView) titleBar
				.findViewById(R.id.title_txt);

		String titleString = getResources().getString(
				R.string.v2_title_settinghifi);
		titleTxtView.setText(titleString + sHiFiAPSSID);

		LinearLayout back = (LinearLayout) findViewById(R.id.layout_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void updateFreshBtnView(boolean freshing) {
		mOKBtn.setVisibility(freshing ? View.GONE : View.VISIBLE);
		mProgress.setVisibility(freshing ? View.VISIBLE : View.GONE);
	}

	@Override
	protected boolean handleMessage(Message msg) {
		// Reached only when no setting response removed this message within CONFIG_TIMEOUT.
		if (msg.what == MSG_WHAT_ID_CONN_HIFI_TIMEOUT) {
			updateFreshBtnView(false);
			AndroidTools.ToastShow(ActivityHIFISetting.this, "配置超时！",
					false);
			// ends the attempt as a failure: back to the home AP, then to the previous page
			mBaseHandler.sendEmptyMessage(MSG_WHAT_ID_SETTING_HIFI_ERR);
			return true;
		} else if (msg.what == MSG_WHAT_ID_BACK_BY_OK) {
			// arg1 is the result code: 1 from the success path in the receiver, RESULT_CANCELED
			// from the error path.
			setResult(msg.arg1);
			finish();
		} else if (msg.what == MSG_WHAT_ID_SETTING_HIFI_OK) {
			Log.d(LOG_TAG, "network config successfully !");
			AndroidTools.ToastShow(ActivityHIFISetting.this, "配置OK",false);
			// Resets the poll counter so that sendHIFIStatusReq gets its full number of tries.
			mCheckConnStatusTimes = 0;
			mConfigState = MyStatus.GETSTATUS;
			// give hifi a chance to reconnect the router
			mBaseHandler.sendEmptyMessageDelayed(
					MSG_WHAT_ID_CHECK_HIFI_STATUS, 3 * 1000);
		} else if (msg.what == MSG_WHAT_ID_SETTING_HIFI_ERR) {
			updateFreshBtnView(false);
			AndroidTools.ToastShow(ActivityHIFISetting.this,
					R.string.v2_config_failed, false);
			// In ERR the receiver ignores the coming home-network connection, so the cancelled
			// result posted below is the one delivered.
			mConfigState = MyStatus.ERR;
			// back to home router
			WifiConfiguration config = mWifi.createWifiInfo(sConnectedSSID,
					mInputPw, 3);
			mWifi.addNetWork(config);
			// send err, back to previous page
			Message backMsg = new Message();
			backMsg.what = MSG_WHAT_ID_BACK_BY_OK;
			backMsg.arg1 = Activity.RESULT_CANCELED;
			// The 2 s delay leaves the failure toast on screen before the screen closes.
			mBaseHandler.sendMessageDelayed(backMsg, 2000);
		} else if (msg.what == MSG_WHAT_ID_CHECK_HIFI_STATUS) {
			sendHIFIStatusReq();
		} else if (msg.what == MSG_WHAT_ID_CHECK_HIFI_STATUS_RESP) {
			AbstrProtoReqMsg reqMsg = (AbstrProtoReqMsg) msg.obj;
			// Drops status responses that arrive in any other state, for example after polling has
			// already succeeded.
			if (mConfigState != MyStatus.GETSTATUS) {
				Log.w(LOG_TAG,"error! ignore MSG_WHAT_ID_CHECK_HIFI_STATUS_RESP by mConfigState ");
				return true;
			}
			if (msg.arg1 == MSG_PARAMETER_GOT_STATUS_OK) {
				Log.i(LOG_TAG, "EReq_HIFICONNStatusReq got resp OK");
				MsgHiFiInterfaceStatusResp resp = (MsgHiFiInterfaceStatusResp) reqMsg.getResp();
				Log.i(LOG_TAG, "resp.isConnected = " + resp.isConned());
				// On a connected status the phone rejoins the home AP and pending checks are
				// removed. The receiver finishes the flow when it sees the home connection while
				// in CONN2HOME.
				if (resp.isConned()) {
					Log.d(LOG_TAG, "network connected successfully !");
					// back to home router
					WifiConfiguration config = mWifi.createWifiInfo(sConnectedSSID, mInputPw, 3);
					mWifi.addNetWork(config);
					mConfigState = MyStatus.CONN2HOME;
					mBaseHandler.removeMessages(MSG_WHAT_ID_CHECK_HIFI_STATUS);
					return true;
				}
				Log.i(LOG_TAG, "EReq_HIFICONNStatusReq got resp FAILED");
			} else {
				Log.e(LOG_TAG,"EReq_HIFICONNStatusReq got resp FAILED by" + reqMsg.getProcessCode().toString());
			}
			// the next check is already queued by sendHIFIStatusReq, which reports the error after the last one
		}
		return true;
	}

	@Override
	protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) {
		// Handles configuration responses here. Status responses are turned into a
		// MSG_WHAT_ID_CHECK_HIFI_STATUS_RESP message for handleMessage.
		if (reqMsg.getReqType().equals(ProtocolConstant.ReqType.EReq_HIFICONFIGReq)) {
			Log.d(LOG_TAG, "EReq_HIFICONFIGReq got resp");
			// Any configuration response, good or bad, cancels the timeout. Only a DONE response
			// with isOK leads to polling; every other outcome falls through to the error message.
			mBaseHandler.removeMessages(MSG_WHAT_ID_CONN_HIFI_TIMEOUT);
			if (reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE) {
				MsgHiFiSettingResp resp = (MsgHiFiSettingResp) (reqMsg.getResp());
				if (resp.isOK()) {
					mBaseHandler.sendEmptyMessage(MSG_WHAT_ID_SETTING_HIFI_OK);
					return;
				}else {
					Log.w(LOG_TAG,"resp ="+resp.getRawRespStr());
				}
			} else {
				Log.e(LOG_TAG,"reqMsg.getProcessCode() ="+reqMsg.getProcessCode().toString());
				Log.e(LOG_TAG,"resp str ="+reqMsg.getProcessCode().toString());
			}
			mBaseHandler.sendEmptyMessage(MSG_WHAT_ID_SETTING_HIFI_ERR);
		} else if (reqMsg.getReqType().equals(ProtocolConstant.ReqType.EReq_HIFICONNStatusReq)) {
			Message msg = new Message();
			msg.what = MSG_WHAT_ID_CHECK_HIFI_STATUS_RESP;
			// DONE maps to MSG_PARAMETER_GOT_STATUS_OK and any other process code to the failed
			// value. The request travels in obj so handleMessage can read its response.
			msg.arg1 = (reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE) ? MSG_PARAMETER_GOT_STATUS_OK : MSG_PARAMETER_GOT_STATUS_FAILED;
			Log.i(LOG_TAG, "msg.arg1:" + msg.arg1);
			msg.obj = reqMsg;
			mBaseHandler.sendMessage(msg);
		}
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

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		// Releases what onCreate set up: the Wi-Fi helper and the connectivity receiver registered
		// there.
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
	public String GetName() {
		return LOG_TAG;
	}

	public class ItemClickOfListView implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}
	}

	public final class ViewHolder {
		public TextView mItemName;
		public TextView mItemConnectedState;
		public ImageView mItemNewIcon;
		public Button mItemConfigBtn;
	}

	private class NetStateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(LOG_TAG, "net state changed.");
			// the sticky state at registration is the home network's, not a change
			if (null != context && !isInitialStickyBroadcast()) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm == null) {
					Log.e(LOG_TAG,"NetStateBroadcastReceiver onReceive Cann't got ConnectivityManager by NULL !!");
					return;
				}
				// Only the Wi-Fi network's state is examined here, so a state other than CONNECTED
				// or DISCONNECTED leads to neither branch below.
				NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				if (null != wifiState
						&& NetworkInfo.State.CONNECTED == wifiState) {
					// CONNECTED while in CONN2HIFI is taken as the join to the device AP started
					// by doOK.
					if (mConfigState == MyStatus.CONN2HIFI) {
						hifiAPConnected();
						Log.i(LOG_TAG, "wifi connected ti hifi device ap!");
					} else if (mConfigState == MyStatus.CONN2HOME) {
						mConfigState = MyStatus.END;
						AndroidTools.ToastShow(ActivityHIFISetting.this,
								R.string.v2_config_ok, false);
						updateFreshBtnView(false);
						// back to previous page with success result
						Message backMsg = new Message();
						backMsg.what = MSG_WHAT_ID_BACK_BY_OK;
						// 1 is passed to setResult as the success code.
						backMsg.arg1 = 1;
						mBaseHandler.sendMessageDelayed(backMsg, 500);
						AndroidTools.ToastShow(ActivityHIFISetting.this,
								"恢复WIFI连接", false);
						Log.i(LOG_TAG, "wifi connected back home wifi ap!");
					}
				} else if (null != wifiState
						&& NetworkInfo.State.DISCONNECTED == wifiState){
					Log.i(LOG_TAG, "wifi net disconnected !");
					// while waiting for the status, reconnect to the hifi device ap
					if (mConfigState == MyStatus.GETSTATUS) {
						WifiConfiguration config = mWifi.createWifiInfo(sHiFiAPSSID, sHiFiAPPW, 3);
						mWifi.addNetWork(config);
						AndroidTools.ToastShow(ActivityHIFISetting.this, "重新连接到HIFI设备",false);
					}
				}
			} 
		}
	}

}
