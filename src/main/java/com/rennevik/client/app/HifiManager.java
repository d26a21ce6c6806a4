/*
 * Finds WiHiFi speakers by filtering Wi-Fi scan results on SSID and signal strength and matching
 * them to DLNA renderers. A renderer matches when the last ten characters of its uuid appear in
 * the AP's BSSID with colons removed. Scans are triggered through MyHandler on the given Looper
 * and repeat every 5 s in startScan mode until an unconfigured device shows up. Renderer list
 * changes re-match the listed entries and add WiHiFi renderers not yet listed. init registers with
 * the app's DLNA client, so that client must already exist.
 */
package com.rennevik.client.app;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rennevik.client.data.DeviceInfo;
import com.rennevik.client.ui_v2.Wifi;
import com.rennevik.share.dlna.Constants;
import com.rennevik.share.dlna.IDLNADataUser;
import com.rennevik.share.dlna.UpnpDeviceInfo;
import com.rennevik.tools.NetworkStateHelper;
import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HifiManager {

	private final String LOG_TAG = HifiManager.class.getSimpleName();
	
	private static String HIFI_AP_SSID_PREFIX = "WiHiFi_";
	/**
	 * Scan results need a level strictly above this: -55 passes, while -60 and -70 do not.
	 */
	private static int HIFI_AP_SIGNAL_LEVEL = -60;
	
	private final int MSG_WHAT_SCAN_AP = 1;
	
	private List<DeviceInfo> mListHifiDev = new ArrayList<DeviceInfo>();
	private ClientApp2 mApp;
	private MyHandler mHandler;
	private Looper mLooper;
	private Wifi mWifiMgr;
	/**
	 * True in startScan's repeating mode, false after scanOnce, so a one-off result does not queue
	 * another scan.
	 */
	private boolean mIsRepeatScan = true;
	private OnHifiObserver mOnHifiObserver;
	/**
	 * When set, scan results only reschedule instead of reporting devices, and queued scan
	 * messages return without scanning.
	 */
	private boolean mIgnoreHIFIFound;
	
	private IDLNADataUser mDlnaUser = new IDLNADataUser() {
		@Override
		public void Notify(Message arg0) {
			// DMR列表发生变化时刷新hifi设备状态
			if(arg0.arg1 == Constants.DLNA_MSG_TYPE.DEVICE) {
				refreshHifiListState();
			}
		}
	};
	
	private Wifi.NotifyWifiScanResult mNotifyWifiScanResult = new Wifi.NotifyWifiScanResult() {
		
		@Override
		public void onScanResult(List<ScanResult> results) {
			Log.i(LOG_TAG, "onScanResult");
			
			if (!mApp.hasInited()) {
				Log.w(LOG_TAG, "app has not inited !");
				return;
			}
			
			if (results == null) {
				Log.w(LOG_TAG, "scanResults is null");
				return;
			}
			
			List<ScanResult> hifiDevList = findHIFIAp(results);
			Log.i(LOG_TAG, "found hifi dev count: " + hifiDevList.size());
			
			// With no matching AP, or while ignoring, the list is left as it was and, in repeat
			// mode, the next scan is queued 5 s out; removeMessages first keeps at most one scan
			// pending.
			if (hifiDevList == null || hifiDevList.size() <= 0 || mIgnoreHIFIFound) {
				if (mIsRepeatScan) {
					mHandler.removeMessages(MSG_WHAT_SCAN_AP);
					mHandler.sendEmptyMessageDelayed(MSG_WHAT_SCAN_AP, 5000);
				}
			} else {
				List<UpnpDeviceInfo> dmrList = mApp.getDlnaClient().getMrDevInfoList();
				// The list is rebuilt from this scan alone, so devices known only from the
				// renderer list are dropped until the next renderer change adds them back.
				mListHifiDev.clear();
				for (int i = 0; i < hifiDevList.size(); i++) {
					ScanResult sResult = hifiDevList.get(i);
					String devName = sResult.SSID + "-" + sResult.level;
					DeviceInfo devInfo = new DeviceInfo(devName);
					devInfo.m_IsCanConfig = true;
					
					int pos = posInDmrList(sResult.BSSID, dmrList);
					// A device counts as configured when its BSSID matches a renderer, which also
					// supplies its ip and devId.
					devInfo.m_IsHasConfig = -1 != pos;
					if (-1 == pos) {
						devInfo.m_Ip = null;
					} else {
						devInfo.m_Ip = dmrList.get(pos).ip;
						devInfo.m_DevId = dmrList.get(pos).devId;
					}
					
					devInfo.m_Ssid = sResult.SSID;
					devInfo.m_Mac = sResult.BSSID;
					devInfo.m_EncryptionStr = sResult.capabilities;
					
					mListHifiDev.add(devInfo);
				}
				
				boolean hasNew = false;
				for (DeviceInfo dev : mListHifiDev) {
					if (!dev.m_IsHasConfig) {
						hasNew = true;
						break;
					}
				}
				
				// When a new device is reported, no further scan is queued; the repeat loop
				// continues only when every found device is already configured.
				if (hasNew) {
					if (mOnHifiObserver != null) {
						mOnHifiObserver.onNewHifiFound();
					}
				} else {
					if (mIsRepeatScan) {
						mHandler.removeMessages(MSG_WHAT_SCAN_AP);
						mHandler.sendEmptyMessageDelayed(MSG_WHAT_SCAN_AP, 5000);
					}
				}
			}
			
			// onScanEnd fires for every result set that got past the init and null checks,
			// whichever branch ran.
			if (mOnHifiObserver != null) {
				mOnHifiObserver.onScanEnd();
			}
		}
	};
	
	public HifiManager(ClientApp2 app, Looper looper) {
		mApp = app;
		mLooper = looper;
		mHandler = new MyHandler(mLooper);
		mWifiMgr = new Wifi(mApp);
	}
	
	/**
	 * Only one observer is kept; a later call replaces the earlier one.
	 */
	public void registerObserver(OnHifiObserver observer) {
		mOnHifiObserver = observer;
	}
	
	public void init() {
		mWifiMgr.init();
		mWifiMgr.setOnScanNotifier(mNotifyWifiScanResult);
		mApp.getDlnaClient().RegisterUser(mDlnaUser);
	}
	
	public void uninit() {
		mListHifiDev.clear();
		mWifiMgr.uninit();
		mWifiMgr.setOnScanNotifier(null);
		mApp.getDlnaClient().UnRegisterUser(mDlnaUser);
	}
	
	public List<DeviceInfo> getHifiDevList() {
		return mListHifiDev;
	}
	
	public void startScan() {
		Log.i(LOG_TAG, "startScan");
		mIsRepeatScan = true;
		mHandler.removeMessages(MSG_WHAT_SCAN_AP);
		// The first scan comes 4 s later through MyHandler, which scans only while on Wi-Fi.
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_SCAN_AP, 4000);
	}
	
	/**
	 * 只扫描一次，扫描hifi的wifi ap信号，扫描结果已回调方式处理
	 */
	public void scanOnce() {
		Log.i(LOG_TAG, "scanOnce");
		mIsRepeatScan = false;
		// The list is cleared before the Wi-Fi check, so when not on Wi-Fi no scan is started and
		// the list stays empty.
		mListHifiDev.clear();
		if (NetworkStateHelper.isWifi(mApp)) {
			mWifiMgr.startScan();
		}
	}
	
	public void stopScan() {
		Log.i(LOG_TAG, "stopScan");
		// Only the queued scan is cancelled; a scan already running still reports through
		// onScanResult and may queue another in repeat mode.
		mHandler.removeMessages(MSG_WHAT_SCAN_AP);
	}
	
	public void setIgnoreHifiFound(boolean isIgnore) {
		Log.i(LOG_TAG, "setIgnoreHifiFound: " + isIgnore);
		mIgnoreHIFIFound = isIgnore;
	}
	
	private void refreshHifiListState() {
		Log.i(LOG_TAG, "refreshHifiListState");

		List<UpnpDeviceInfo> dmrList = mApp.getDlnaClient().getMrDevInfoList();
		// The first pass re-matches each listed device by MAC and sets or clears its configured
		// state, ip and devId.
		for (DeviceInfo dev : mListHifiDev) {
			int pos = posInDmrList(dev.m_Mac, dmrList);
			if (-1 == pos) {
				Log.i(LOG_TAG, "dmr changed, not found: " + dev.m_Name);
				dev.m_IsHasConfig = false;
			} else {
				dev.m_IsHasConfig = true;
				dev.m_Ip = dmrList.get(pos).ip;
				dev.m_DevId = dmrList.get(pos).devId;
				Log.i(LOG_TAG, "dmr changed, found: " + dev.m_Name + " ip: " + dev.m_Ip);
			}
		}
		
		// The second pass adds renderers whose name contains wihifi and that match no listed
		// device. Their MAC is rebuilt from the uuid so that later suffix matching finds them.
		for (UpnpDeviceInfo dmr : dmrList) {
			if (!isHasInHifiList(dmr)) {
				if (isHifiDev(dmr)) {
					String devName = dmr.name;
					DeviceInfo devInfo = new DeviceInfo(devName);
					devInfo.m_IsCanConfig = true;
					devInfo.m_IsHasConfig = true;
					devInfo.m_Ip = dmr.ip;
					devInfo.m_DevId = dmr.devId;
					devInfo.m_Ssid = "";
					devInfo.m_Mac = createMacFromDmrUuid(dmr.uuid);
					devInfo.m_EncryptionStr = "";
					
					mListHifiDev.add(devInfo);
				} else {
					Log.i(LOG_TAG, "not hifi dev: " + dmr.name);
				}
			} else {
				Log.i(LOG_TAG, "not in hifi list");
			}
		}
		
		if (mOnHifiObserver != null) {
			mOnHifiObserver.onDevStateChanged();
		}
	}
	
	/**
	 * 由UPNP设备的UDN得到WIFI的MAC地址。（此要求UPNP设备的id由WIFI的MAC地址末12位确定）
	 */
	private String createMacFromDmrUuid(String dmrUuid) {
		
		String rtn = "";
		if (StringUtils.IsEmpty(dmrUuid)) {
			return rtn;
		}
		
		String tempMac = null;
		// The uuid's last 12 characters are taken as the MAC digits, so a uuid ending 001122aabbcc
		// gives 00:11:22:aa:bb:cc. A uuid shorter than 12 characters yields an empty string.
		int subIndex = dmrUuid.length() - 12;
		if (subIndex >= 0) {
			tempMac = dmrUuid.substring(subIndex);
		}
		
		if (tempMac != null) {
			Log.i(LOG_TAG, "tempMac = " + tempMac);
			// MAC地址是48位，UDN末端12位就是
			if (tempMac.length() == 12) {
				final int macPartCount = 6;
				String[] macParts = new String[macPartCount];
				int begin;
				int end;
				for (int i = 0; i < macPartCount; i++) {
					if (i == macPartCount - 1) {
						macParts[i] = tempMac.substring(i * 2);
						break;
					}
					begin = i * 2;
					end = i * 2 + 2;
					macParts[i] = tempMac.substring(i * 2, i * 2 + 2);
				}
				
				StringBuilder sb = new StringBuilder(18);
		        for (String macPart : macParts) {
		            sb.append(macPart).append(":");
		        }
		        // Trimming to 17 characters drops the trailing colon the loop appends.
		        sb.setLength(17);
		        
		        rtn = sb.toString();
		        Log.i(LOG_TAG, "parsed got mac: " + rtn);
			}
		}
		
		return rtn;
	}
	
	private boolean isHasInHifiList(UpnpDeviceInfo dmr) {
		if (dmr.uuid == null) {
			Log.w(LOG_TAG, "check dmr.uuid !");
			return false;
		}
		
		for (DeviceInfo dev : mListHifiDev) {
			String macStr = getMacAddrStr(dev.m_Mac);
			
			int subIndex = dmr.uuid.length() - 10;
			if (subIndex >= 0) {
				String dmrMacStr = dmr.uuid.substring(subIndex);
				
				if (macStr.contains(dmrMacStr)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isHifiDev(UpnpDeviceInfo dmr) {
		boolean rtn = false;
		if (StringUtils.IsEmpty(dmr.name)) {
			Log.i(LOG_TAG, "invalide dmr.");
			return rtn;
		}
		
		// Matching ignores case, so WiHiFi, WIHIFI and wihifi all qualify.
		if (dmr.name.toLowerCase().contains("wihifi")) {
			rtn = true;
		}
		
		return rtn;
	}
	
	private List<ScanResult> findHIFIAp(List<ScanResult> results) {
		List<ScanResult> rtn = new ArrayList<ScanResult>();
		
		// 从扫描到的ap列表中，筛选出hifi的ap。
		for (ScanResult sResult : results) {
			// This is a containment test, not a prefix test, so the text may appear anywhere in
			// the SSID.
			if (sResult.SSID.contains(HIFI_AP_SSID_PREFIX) && sResult.level > HIFI_AP_SIGNAL_LEVEL) {
				rtn.add(sResult);
			}
		}
		
		return rtn;
	}
	
	private String getScanResultMacAddrStr(ScanResult sResult) {
		String[] macAddrs = sResult.BSSID.split(":");
		StringBuffer sb = new StringBuffer();
		for (String addr : macAddrs) {
			sb.append(addr);
		}
		return sb.toString();
	}
	
	/**
	 * Returns the ip of the renderer whose uuid suffix matches the MAC, or null when the MAC is
	 * empty, the renderer list is empty or nothing matches.
	 */
	private String getHifiIpFromDmrByMac(String macAddr) {
		String rtn = null;
		
		if (StringUtils.IsEmpty(macAddr)) {
			return rtn;
		}
		
		List<UpnpDeviceInfo> dmrList = mApp.getDlnaClient().getMrDevInfoList();
		if (dmrList == null || dmrList.size() == 0) {
			return rtn;
		}
		
		int pos = posInDmrList(macAddr, dmrList);
		if (-1 != pos) {
			rtn = dmrList.get(pos).ip;
		}
		
		return rtn;
	}
	
	private String getMacAddrStr(String rawMacAddr) {
		String[] macAddrs = rawMacAddr.split(":");
		StringBuffer sb = new StringBuffer();
		for (String addr : macAddrs) {
			sb.append(addr);
		}
		return sb.toString();
	}
	
	private int posInDmrList(String hifiMacAddrStr, List<UpnpDeviceInfo> dmrList) {
		if (StringUtils.IsEmpty(hifiMacAddrStr) || dmrList == null || dmrList.size() == 0) {
			return -1;
		}
		
		// Colons are stripped, so 00:11:22:aa:bb:cc becomes 001122aabbcc. A renderer matches when
		// its uuid's last ten characters appear in that string, and the first match wins.
		String scanResultMacAddrStr = getMacAddrStr(hifiMacAddrStr);
		for (int i = 0; i < dmrList.size(); i++) {
			if (dmrList.get(i).uuid != null) {
				int subIndex = dmrList.get(i).uuid.length() - 10;
				if (subIndex >= 0) {
					String dmrMacStr = dmrList.get(i).uuid.substring(subIndex);
					if (scanResultMacAddrStr.contains(dmrMacStr)) {
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	private class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_SCAN_AP:
				Log.i(LOG_TAG, "MSG_WHAT_SCAN_AP");
				if (NetworkStateHelper.isWifi(mApp)) {
					// Queued scans are skipped while found devices are ignored, which ends the
					// repeat loop until startScan is called again.
					if (mIgnoreHIFIFound) {
						return;
					}
					
					Log.i(LOG_TAG, "to scan wifi ap");
					mWifiMgr.startScan();
				}
				break;

			default:
				break;
			}
		}
	}
	
	public interface OnHifiObserver {
		void onDevStateChanged();
		
		void onNewHifiFound();
		
		void onScanEnd();
	}
}
