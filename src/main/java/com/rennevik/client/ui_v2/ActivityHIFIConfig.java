/*
 * Shows hi-fi devices and home-channel boxes as one list and lets the user configure a device's
 * Wi-Fi, open its web settings, bind, unbind or rename it. updateDevs pulls both manager lists,
 * merge joins them by m_DevId into mListDevs, and MyAdapter renders that list, tagging each row
 * and button with its position. Taps go through mOnClickListener to the process* methods. Bind and
 * unbind requests go out through sendProtocolMsg; processProtocolMsg turns each reply into a
 * message that handleMessage applies to the managers, the data center and the list. A refresh
 * empties the list, starts scans and rebuilds the list when a delayed stop message arrives.
 */
package com.rennevik.client.ui_v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.HifiManager;
import com.rennevik.client.app.HomeChannelDevManager;
import com.rennevik.client.data.DeviceInfo;
import com.rennevik.client.data.VideoEntryLocalShare;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgHomeChannelBindLocalReq;
import com.rennevik.client.protocol.MsgHomeChannelBindLocalResp;
import com.rennevik.client.protocol.MsgHomeChannelUnbindReq;
import com.rennevik.client.protocol.MsgHomeChannelUnbindResp;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Screen for configuring, binding and renaming devices, driven by mBaseHandler messages and the
 * two device managers' observers.
 */
public class ActivityHIFIConfig extends BaseActivity {

	private static String LOG_TAG = "ActivityHIFIConfig";
	public static String HIFI_AP_SSID_PREFIX = "WiHiFi_";
	public static int HIFI_AP_SIGNAL_LEVEL = -60;
	/**
	 * Wi-Fi link states for mCurrentWifiSSIDState; only WIFI_STATE_LINKED is ever assigned, in
	 * updateWiFiState.
	 */
	private static final int WIFI_STATE_INVALID = 0;
	private static final int WIFI_STATE_LINKING = 1;
	private static final int WIFI_STATE_LINKED = 2;
	private int mCurrentWifiSSIDState = WIFI_STATE_INVALID;
	private String mCurrentWifiSSID;
	private Wifi mWifi;
	/**
	 * Request code for the ActivityHIFISetting screen; onActivityResult ignores results carrying
	 * any other code.
	 */
	private static int INTENT_RESULT_REQ_ID = 1;
	private boolean mHasSettingOk;

	/**
	 * List position of the row whose config button was last tapped outside edit mode, or -1; reset
	 * to -1 only after a successful configuration result is applied.
	 */
	private int mConfigingItemPos = -1;

	/**
	 * Backing list for the adapter and for position lookups from view tags; rebuilt by updateDevs
	 * and emptied by doRefresh, and each change must be followed by notifyDataSetChanged.
	 */
	private List<DeviceInfo> mListDevs = new ArrayList<DeviceInfo>();

	private MyAdapter mListViewAdapter;
	private ListView mListViewWifi;
	private RelativeLayout mLayoutAdd;
	private TextView mTextEditName;
	private ViewRefreshBtn mRightBtnView;
	private boolean mIsRefreshing = false;
	/**
	 * Device ids with a bind request sent but no result yet; getView shows a progress bar for them
	 * and repeat taps are refused until the result removes the id.
	 */
	private Set<String> mSetBindingDevIds = new HashSet<String>();
	/**
	 * Same as mSetBindingDevIds, for unbind requests.
	 */
	private Set<String> mSetUnbindingDevIds = new HashSet<String>();
	/**
	 * When true, row and config-button taps open the rename dialog instead of configuring or
	 * binding.
	 */
	private boolean mIsInEditMode = false;
	private DeviceInfo mEditingDev;
	private ImageView mViewIntroduce;

	/**
	 * Launches this screen from any activity; the parameter is the calling activity, not a content
	 * view.
	 */
	public static void enterWithSettingHifiDevs(Activity content) {
		Intent intentWifi = new Intent(content, ActivityHIFIConfig.class);
		content.startActivity(intentWifi);
	}

	/**
	 * Views are set up before anything else because updateDevs writes to the adapter and
	 * mViewIntroduce. mWifi is initialised before updateWiFiState, which reads the SSID through
	 * it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_a_config_hifi);
		initView();
		mWifi = new Wifi(this);
		mWifi.init();
		updateWiFiState();
		List<DeviceInfo> hifiDevs = mApp.getHifiManager().getHifiDevList();
		List<DeviceInfo> homeDevs = mApp.getHomeChannelDevManager().getDevs();
		// With no known devices a refresh is posted 100 ms later through the handler, which also
		// switches the title button into its refreshing state; otherwise the cached devices are
		// shown at once.
		if (hifiDevs.size() == 0 && homeDevs.size() == 0) {
			mBaseHandler.sendEmptyMessageDelayed(MSG_WHAT_ID_TO_REFRESH, 100);
		} else {
			updateDevs();
		}
	}

	private void initView() {
		intiTitleBar();
		mLayoutAdd = (RelativeLayout) findViewById(R.id.layout_add);
		mLayoutAdd.setOnClickListener(mOnClickListener);
		mTextEditName = (TextView) findViewById(R.id.text_edit);
		mTextEditName.setOnClickListener(mOnClickListener);
		mViewIntroduce = (ImageView) findViewById(R.id.view_introduce);
		mViewIntroduce.setVisibility(View.GONE);
		mListViewWifi = (ListView) findViewById(R.id.content_list);
		mListViewAdapter = new MyAdapter(this);
		mListViewWifi.setAdapter(mListViewAdapter);
	}

	/**
	 * Shared by the add layout, the edit label and every list row and row button; rows are told
	 * apart by view id and by the Integer position stored as the view's tag.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_add:
				Log.i(LOG_TAG, "click layout_add");
				Intent intent = new Intent(ActivityHIFIConfig.this, ActivityBindRemoteDevices.class);
				startActivity(intent);
				break;
			case R.id.text_edit:
				Log.i(LOG_TAG, "click text_edit");
				// Edit mode can only be toggled while the home channel manager reports at least
				// one bound device.
				if (mApp.getHomeChannelDevManager().getBoundDevs().size() == 0) {
					AndroidTools.ToastShow(ActivityHIFIConfig.this, "没有发现已绑定的设备， 不可编辑", false);
					break;
				}
				if (!mIsInEditMode) {
					mIsInEditMode = true;
					mTextEditName.setText("取消编辑");
					mListViewAdapter.notifyDataSetChanged();
				} else {
					mIsInEditMode = false;
					mTextEditName.setText("编辑名称");
					mListViewAdapter.notifyDataSetChanged();
				}
				break;
			default:
				// Row views and their config buttons carry their list position as the tag, set in
				// getView, so the device is fetched from mListDevs by that position.
				Integer integer = (Integer) v.getTag();
				if (integer == null) {
					Log.w(LOG_TAG, "v.getTag return null !");
					break;
				}
				int posInList = integer;
				DeviceInfo dev = mListDevs.get(posInList);
				Log.i(LOG_TAG, dev.toString());

				switch (v.getId()) {
				case R.id.dev_item:
					Log.i(LOG_TAG, "click dev_item, in " + posInList);
					if (mIsInEditMode) {
						processEditDevName(dev);
					} else {
						if (dev.m_IsCanConfig) {
							processHifiSetting(dev);
						} // end if
					}
					break;
				// The button's action follows the same order as its label in getView: configure if
				// configurable and not configured, else bind if bindable and unbound, else unbind
				// if bound; with none of these true the tap does nothing.
				case R.id.icon_config:
					Log.i(LOG_TAG, "click icon_config, in " + posInList);
					if (mIsInEditMode) {
						processEditDevName(dev);
					} else {
						// Recorded for every non-edit tap, so a later configuration result can
						// find the row it belongs to.
						mConfigingItemPos = posInList;
						if (dev.m_IsCanConfig && !dev.m_IsHasConfig) {
							processHifiConfig(dev);
						} else {
							if (dev.m_IsCanBind && !dev.m_IsHasBind) {
								processBind(dev);
							} else {
								if (dev.m_IsCanBind && dev.m_IsHasBind) {
									processUnbind(dev);
								} // end if
							}
						}
					}
					break;
				default:
					break;
				} // end switch
			}
		}
	};

	/**
	 * Only bound devices can be renamed; the device is kept in mEditingDev for the dialog's
	 * confirm callback to use.
	 */
	private void processEditDevName(DeviceInfo dev) {
		if (dev.m_IsCanBind && dev.m_IsHasBind) {
			mEditingDev = dev;
			popEditDialog();
		} else {
			AndroidTools.ToastShow(this, "设备不可绑定或未绑定， 不可编辑", false);
		}
	}

	/**
	 * Confirming always leaves edit mode. Empty input only shows a toast and redraws; otherwise
	 * the new name is set on the device object, sent to the home channel manager by device id, and
	 * the list is rebuilt. Cancel only dismisses, so edit mode stays on.
	 */
	private void popEditDialog() {
		final DialogEditName editDialog = new DialogEditName(this);
		editDialog.setParameters(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editDialog.dismiss();
				mIsInEditMode = false;
				String s = editDialog.getInputString();
				if (StringUtils.IsEmpty(s)) {
					AndroidTools.ToastShow(ActivityHIFIConfig.this, "输入名称无效", false);
					mTextEditName.setText("编辑名称");
					mListViewAdapter.notifyDataSetChanged();
				} else {
					Log.i(LOG_TAG, "input: " + s);
					mEditingDev.m_Name = s;
					mApp.getHomeChannelDevManager().rename(mEditingDev.m_DevId, s);
					mTextEditName.setText("编辑名称");
					updateDevs();
				}
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				editDialog.dismiss();
			}
		}, getResources().getString(R.string.v2_rename));
		editDialog.showDialog();
	}

	/**
	 * Starts ActivityHIFISetting with the device's own SSID, the password built from its MAC, the
	 * phone's current Wi-Fi SSID and that network's security capabilities from the last scan.
	 */
	private void processHifiConfig(DeviceInfo dev) {
		Log.i(LOG_TAG, "processHifiConfig: " + dev.m_Name);
		Intent intentWifi = new Intent(this, ActivityHIFISetting.class);
		String ssid = dev.m_Ssid;
		String[] mac = dev.m_Mac.split(":");
		// A MAC that does not split into exactly six colon-separated parts makes this do nothing,
		// with no screen and no message.
		if (mac.length == 6) {
			// the device AP password is built from the last four MAC octets
			StringBuffer pw = new StringBuffer();
			pw.append(mac[2]).append(mac[3]).append(mac[4]).append(mac[5]);
			String pwString = pw.toString().toLowerCase();
			Log.d(LOG_TAG, "ssid = " + ssid + " mac: " + dev.m_Mac);
			// mCurrentWifiSSID is only set in onCreate, and only if Wi-Fi was connected then.
			// Otherwise it is passed as null. Its security comes from the phone's scan.
			String homeCapabilities = null;
			// The last scan result whose SSID equals the current one wins; with no match, or a
			// null current SSID, the capabilities stay null.
			for (ScanResult ap : ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getScanResults()) {
				if (ap.SSID.equals(mCurrentWifiSSID)) {
					homeCapabilities = ap.capabilities;
				}
			}
			ActivityHIFISetting.startActivityForResult(this, INTENT_RESULT_REQ_ID, intentWifi, ssid, pwString,
					mCurrentWifiSSID, homeCapabilities);
		}
	}

	/**
	 * Configured devices open the web configuration screen, with the device IP passed only when it
	 * is non-empty; unconfigured devices only get a toast asking to configure first.
	 */
	private void processHifiSetting(DeviceInfo dev) {
		boolean isConfig = dev.m_IsHasConfig;
		if (isConfig) {
			Intent intentWebConfig = new Intent(this, ActivityWIHIFIWebConfig.class);
			String ip = dev.m_Ip;
			Log.i(LOG_TAG, "hifi ip: " + ip);
			if (!StringUtils.IsEmpty(ip)) {
				intentWebConfig.putExtra(ActivityWIHIFIWebConfig.PARAM_TARGET_IP, ip);
			}
			startActivity(intentWebConfig);
		} else {
			AndroidTools.ToastShow(this, "请先配置该设备", false);
		}

	}

	/**
	 * A device already waiting for a bind result gets a toast instead of a second request.
	 * sendProtocolMsg returning -1 means nothing was sent, so the id is added, and the progress
	 * bar shown, only after a send.
	 */
	private void processBind(DeviceInfo dev) {
		Log.i(LOG_TAG, "processBind");
		if (mSetBindingDevIds.contains(dev.m_DevId)) {
			AndroidTools.ToastShow(this, "正在绑定中...", false);
		} else {
			MsgHomeChannelBindLocalReq req = new MsgHomeChannelBindLocalReq(AndroidTools.getDeviceId(this), dev.m_DevId);
			if (-1 == sendProtocolMsg(req)) {
				AndroidTools.ToastShow(this, "连接失败", false);
			} else {
				mSetBindingDevIds.add(dev.m_DevId);
				mListViewAdapter.notifyDataSetChanged();
			}
		} // end if
	}

	/**
	 * Mirror of processBind using the unbind request and mSetUnbindingDevIds.
	 */
	private void processUnbind(DeviceInfo dev) {
		Log.i(LOG_TAG, "processUnbind");
		if (mSetUnbindingDevIds.contains(dev.m_DevId)) {
			AndroidTools.ToastShow(this, "正在解绑中...", false);
		} else {
			MsgHomeChannelUnbindReq req = new MsgHomeChannelUnbindReq(AndroidTools.getDeviceId(this), dev.m_DevId);
			if (-1 == sendProtocolMsg(req)) {
				AndroidTools.ToastShow(this, "连接失败", false);
			} else {
				mSetUnbindingDevIds.add(dev.m_DevId);
				mListViewAdapter.notifyDataSetChanged();
			}
		} // end if
	}

	/**
	 * Only logs; nothing in this class calls it.
	 */
	private void processBindRemote() {
		Log.i(LOG_TAG, "processBindRemote");

	}

	/**
	 * Reads mListDevs directly rather than a copy, so the list must not change without a following
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mListDevs.size();
		}

		@Override
		public Object getItem(int position) {
			return mListDevs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Positions outside mListDevs return a null view. Every widget state is set on each call
		 * because recycled views keep what the previous row set.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (position >= 0 && position < mListDevs.size()) {

				if (convertView == null) {
					Log.i(LOG_TAG, "new convertView : " + position);
					view = mInflater.inflate(R.layout.v2_e_config_hifi_list_item, null);
				} else {
					Log.i(LOG_TAG, "reuse convertView : " + position);
					view = (RelativeLayout) convertView;
				}
				ImageView imageBoxType = (ImageView) view.findViewById(R.id.image_box_type);
				TextView textName = (TextView) view.findViewById(R.id.name);
				ImageView imageNewIcon = (ImageView) view.findViewById(R.id.icon_new);
				TextView textConnectedState = (TextView) view.findViewById(R.id.connect_state);
				Button btnConfigBtn = (Button) view.findViewById(R.id.icon_config);
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
				ImageView imageArrow = (ImageView) view.findViewById(R.id.arrow);
				// The same position tag on the row and its button lets mOnClickListener's default
				// branch find the device.
				view.setTag(new Integer(position));
				view.setOnClickListener(mOnClickListener);
				btnConfigBtn.setTag(new Integer(position));
				btnConfigBtn.setOnClickListener(mOnClickListener);
				DeviceInfo dev = mListDevs.get(position);
				textName.setText(dev.m_Name);
				// Hidden first because the view may be recycled; shown again below only for rows
				// with a pending bind or unbind.
				progressBar.setVisibility(View.GONE);
				// Highlighted in edit mode only for rows that processEditDevName will accept, that
				// is, bindable and bound.
				if (mIsInEditMode && dev.m_IsCanBind && dev.m_IsHasBind) {
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.v2_config_list_item_bg_h));
				} else {
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.v2_config_list_item_bg));
				}

				// Icon choice: configurable devices get the amplifier image, bindable but not
				// configurable ones the box image, all others the generic item image.
				if (dev.m_IsCanConfig) {
					imageBoxType.setImageResource(R.drawable.v2_config_amplipher);
				} else {
					if (!dev.m_IsCanConfig && dev.m_IsCanBind) {
						imageBoxType.setImageResource(R.drawable.v2_config_box);
					} else {
						imageBoxType.setImageResource(R.drawable.v2_icon_item);
					} // end if
				}

				// Set when the button offers bind or unbind; only then may the pending sets show
				// the progress bar. For example, a configured device that is bindable but unbound
				// shows the bind label and the new icon, while one that is configured but not
				// bindable shows the connection text and arrow instead of a button.
				boolean isBindUnbindState = false;
				if (dev.m_IsCanConfig && !dev.m_IsHasConfig) {
					btnConfigBtn.setText("配置");
					btnConfigBtn.setVisibility(View.VISIBLE);
					imageNewIcon.setVisibility(View.VISIBLE);
					textConnectedState.setVisibility(View.GONE);
					imageArrow.setVisibility(View.GONE);
				} else {

					if (dev.m_IsCanConfig && dev.m_IsHasConfig) {
						if (dev.m_IsCanBind && !dev.m_IsHasBind) {
							isBindUnbindState = true;
							// 未绑定显示绑定
							btnConfigBtn.setText("绑定");
							btnConfigBtn.setVisibility(View.VISIBLE);
							imageNewIcon.setVisibility(View.VISIBLE);
							imageArrow.setVisibility(View.GONE);
							textConnectedState.setVisibility(View.GONE);

						} else {
							if (dev.m_IsCanBind && dev.m_IsHasBind) {
								isBindUnbindState = true;
								// 已经绑定了显示解绑
								btnConfigBtn.setText("解绑");
								btnConfigBtn.setVisibility(View.VISIBLE);
								imageNewIcon.setVisibility(View.GONE);
								imageArrow.setVisibility(View.GONE);
								textConnectedState.setVisibility(View.GONE);
							} else {
								btnConfigBtn.setVisibility(View.GONE);
								imageNewIcon.setVisibility(View.GONE);
								textConnectedState.setVisibility(View.VISIBLE);
								imageArrow.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// Not configurable: the button offers bind or unbind if bindable,
						// otherwise every extra widget is hidden.
						if (dev.m_IsCanBind && !dev.m_IsHasBind) {
							isBindUnbindState = true;
							// 未绑定显示绑定
							btnConfigBtn.setText("绑定");
							btnConfigBtn.setVisibility(View.VISIBLE);
							imageNewIcon.setVisibility(View.VISIBLE);
							imageArrow.setVisibility(View.GONE);
							textConnectedState.setVisibility(View.GONE);

						} else {
							if (dev.m_IsCanBind && dev.m_IsHasBind) {
								isBindUnbindState = true;
								// 已经绑定了显示解绑
								btnConfigBtn.setText("解绑");
								btnConfigBtn.setVisibility(View.VISIBLE);
								imageNewIcon.setVisibility(View.GONE);
								imageArrow.setVisibility(View.GONE);
								textConnectedState.setVisibility(View.GONE);
							} else {
								btnConfigBtn.setVisibility(View.GONE);
								textConnectedState.setVisibility(View.GONE);
								imageNewIcon.setVisibility(View.GONE);
								imageArrow.setVisibility(View.GONE);
								textConnectedState.setVisibility(View.GONE);
							}
						}
					}
				}
				// A device id can be in either pending set; either one shows the spinner.
				if (isBindUnbindState) {
					if (mSetBindingDevIds.contains(dev.m_DevId)) {
						progressBar.setVisibility(View.VISIBLE);
					}
					if (mSetUnbindingDevIds.contains(dev.m_DevId)) {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			}

			return view;
		}
	}

	/**
	 * Message ids posted to mBaseHandler for refresh control and for bind and unbind results.
	 */
	private final int MSG_WHAT_ID_TO_REFRESH = 101;
	private final int MSG_WHAT_ID_STOP_REFRESH = 102;
	private final int MSG_WHAT_ID_SETTING_BACK_REFRESH = 103;
	private final int MSG_WHAT_ID_BIND_RESULT = 104;
	private final int MSG_WHAT_ID_UNBIND_RESULT = 105;

	/**
	 * Values placed in msg.arg1 of bind and unbind result messages.
	 */
	private final int SUCCESS = 0;
	private final int FAILED = 1;

	/**
	 * All messages end up returning true, including ids not listed here. Bind and unbind results
	 * arrive with the box id in msg.obj and SUCCESS or FAILED in arg1.
	 */
	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Puts the title button into its refreshing state and starts a refresh that stops after
		// 3000 ms.
		case MSG_WHAT_ID_TO_REFRESH: {
			mRightBtnView.switchRefreshState(true);
			doRefresh(3000);
			break;
		}
		// Ends the refresh started by doRefresh: the button returns to normal, observer updates
		// are accepted again and the list is rebuilt from the managers.
		case MSG_WHAT_ID_STOP_REFRESH: {
			mRightBtnView.switchRefreshState(false);
			mIsRefreshing = false;
			updateDevs();
			break;
		}
		case MSG_WHAT_ID_BIND_RESULT: {
			String bindDevId = (String) msg.obj;
			if (msg.arg1 == SUCCESS) {
				Log.i(LOG_TAG, "bind " + bindDevId + "  success");
				int index = posInDev(bindDevId);
				// The device is looked up in the visible list first, then in the managers, since a
				// refresh can leave mListDevs empty when the result arrives.
				DeviceInfo dev = index != -1 ? mListDevs.get(index) : findInManagers(bindDevId);
				if (dev != null) {
					dev.m_IsHasBind = true;
					// The new entry id is the current entry count plus 100, moved up past ids
					// still in use. For example, with 7 entries the device gets 107. The id is
					// stored on the device before recordBind, so a later unbind can remove the
					// same entry by dev.m_EntryId.
					int entryId = mApp.getDataCenter().getAllEntryCount() + 100;
					while (mApp.getDataCenter().getEntryById(entryId) != null) entryId++;
					dev.m_EntryId = entryId;
					mApp.getHomeChannelDevManager().recordBind(dev);
					// The desktop entry shares the id stored on the device, has a fixed display
					// name, uses the device name as subhead and a cover file path under the app's
					// files directory.
					VideoEntryLocalShare entry = new VideoEntryLocalShare(dev.m_DevId);
					entry.setId(entryId);
					String basePath = mApp.getFilesDir().getPath() + "/";
					String ntryCoverName = "v2_window_bg_my_share.png";
					String coverFilePath = basePath + ntryCoverName;
					entry.mHasDisplayName = true;
					entry.mDisplayName = "我的分享";
					entry.setSubhead(dev.m_Name);
					entry.mOnDeskTop = true;
					entry.setCoverImagePath(coverFilePath);
					entry.mDBColumnId = 0;
					mApp.getDataCenter().addNewEntry(entry);
					AndroidTools.ToastShow(this, "绑定成功", false);
					mListViewAdapter.notifyDataSetChanged();
					mViewIntroduce.setImageResource(R.drawable.v2_device_bind_introduce);
				} // end if
			} else {
				Log.i(LOG_TAG, "bind " + bindDevId + "  failed");
				AndroidTools.ToastShow(this, "绑定失败", false);
			} // end if
			// Cleared on success, failure and when the device is not found, so the spinner always
			// stops once a result arrives.
			mSetBindingDevIds.remove(bindDevId);
			mListViewAdapter.notifyDataSetChanged();
			break;
		}
		case MSG_WHAT_ID_UNBIND_RESULT: {
			String unbindDevId = (String) msg.obj;
			if (msg.arg1 == SUCCESS) {
				Log.i(LOG_TAG, "unbind " + unbindDevId + "  success");
				int index = posInDev(unbindDevId);
				// Same lookup as for bind results.
				DeviceInfo dev = index != -1 ? mListDevs.get(index) : findInManagers(unbindDevId);
				if (dev != null) {
					dev.m_IsHasBind = false;
					mApp.getHomeChannelDevManager().recordUnbind(dev);
					// A zero entry id is only logged; removal is still attempted with that id.
					if (dev.m_EntryId == 0) {
						Log.e(LOG_TAG, "entry id is 0 ! oops");
					}
					mApp.getDataCenter().removeEntry(dev.m_EntryId);
					mListViewAdapter.notifyDataSetChanged();
					AndroidTools.ToastShow(this, "解绑成功", false);
					// Rebuilds the list from the managers so the row reflects the recorded unbind.
					updateDevs();
				} // end if
			} else {
				Log.i(LOG_TAG, "unbind " + unbindDevId + "  failed");
				AndroidTools.ToastShow(this, "解绑失败", false);
			} // end if
			// Cleared whatever the outcome, as for bind.
			mSetUnbindingDevIds.remove(unbindDevId);
			mListViewAdapter.notifyDataSetChanged();
			break;
		}
		} // end switch
		return true;
	}

	/**
	 * The device with this id as the managers hold it, or null. A refresh empties mListDevs for a
	 * while, and a bind or unbind result that comes then is applied through this.
	 */
	private DeviceInfo findInManagers(String devId) {
		// Goes through merge so the returned object is the one updateDevs would list, with the
		// hi-fi fields already copied onto home devices.
		for (DeviceInfo dev : merge(mApp.getHifiManager().getHifiDevList(), mApp.getHomeChannelDevManager().getDevs())) {
			if (dev.m_DevId.equals(devId)) {
				return dev;
			}
		}
		return null;
	}

	/**
	 * Returns the first index in mListDevs whose device id equals devId, or -1 when devId is empty
	 * or no device matches.
	 */
	private int posInDev(String devId) {
		int index = -1;
		if (!StringUtils.IsEmpty(devId)) {
			for (int i = 0; i < mListDevs.size(); i++) {
				if (devId.equals(mListDevs.get(i).m_DevId)) {
					index = i;
					break;
				} // end if
			} // end for
		} // end if
		return index;
	}

	/**
	 * Only bind and unbind replies are handled; other request types are ignored. SUCCESS is posted
	 * only when processing finished as DONE and the reply is ok, and every other outcome posts
	 * FAILED with the same box id, so handleMessage always receives a result.
	 */
	@Override
	protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) {
		if (reqMsg.getReqType().equals(ProtocolConstant.ReqType.EReq_HomeChannelBindLocal)) {
			Log.d(LOG_TAG, "EReq_HomeChannelBindLocal got resp");
			MsgHomeChannelBindLocalReq req = (MsgHomeChannelBindLocalReq) reqMsg;
			if (reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE) {
				MsgHomeChannelBindLocalResp resp = (MsgHomeChannelBindLocalResp) reqMsg.getResp();
				if (resp.isOk()) {
					Message msg = new Message();
					msg.what = MSG_WHAT_ID_BIND_RESULT;
					msg.arg1 = SUCCESS;
					msg.obj = req.getBoxId();
					mBaseHandler.sendMessage(msg);
					// Returning here skips the FAILED message that follows.
					return;
				} else {
					Log.w(LOG_TAG, "resp =" + resp.getRawRespStr());
				}
			} else {
				Log.e(LOG_TAG, "resp str =" + reqMsg.getProcessCode().toString());
			}
			Message msg = new Message();
			msg.what = MSG_WHAT_ID_BIND_RESULT;
			msg.arg1 = FAILED;
			msg.obj = req.getBoxId();
			mBaseHandler.sendMessage(msg);
		} else {
			if (reqMsg.getReqType().equals(ProtocolConstant.ReqType.EReq_HomeChannelUnbind)) {
				Log.i(LOG_TAG, "EReq_HomeChannelUnbind got resp");
				MsgHomeChannelUnbindReq req = (MsgHomeChannelUnbindReq) reqMsg;
				if (reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE) {
					MsgHomeChannelUnbindResp resp = (MsgHomeChannelUnbindResp) reqMsg.getResp();
					if (resp.isOk()) {
						Message msg = new Message();
						msg.what = MSG_WHAT_ID_UNBIND_RESULT;
						msg.arg1 = SUCCESS;
						msg.obj = req.getBoxId();
						mBaseHandler.sendMessage(msg);
						return;
					} else {
						Log.w(LOG_TAG, "resp =" + resp.getRawRespStr());
					}
				} else {
					Log.e(LOG_TAG, "reqMsg.getProcessCode() =" + reqMsg.getProcessCode().toString());
				}
				Message msg = new Message();
				msg.what = MSG_WHAT_ID_UNBIND_RESULT;
				msg.arg1 = FAILED;
				msg.obj = req.getBoxId();
				mBaseHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Back finishes the screen. The refresh button's callback refreshes only when switched on; the
	 * STOP message switches it off again.
	 */
	private void intiTitleBar() {
		RelativeLayout titleBarView = (RelativeLayout) findViewById(R.id.title_bar);
		TextView textViewTitle = (TextView) titleBarView.findViewById(R.id.title_txt);
		textViewTitle.setText(R.string.v2_title_confighifi);
		LinearLayout back = (LinearLayout) findViewById(R.id.layout_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHIFIConfig.this.finish();
			}
		});
		mRightBtnView = (ViewRefreshBtn) titleBarView.findViewById(R.id.title_btn_right);
		mRightBtnView.setOnRefreshListener(new ViewRefreshBtn.RefreshOnListener() {
			@Override
			public void refreshStateChange(boolean refreshState) {
				if (refreshState) {
					Log.i(LOG_TAG, "refresh by user");
					for (DeviceInfo dev : mListDevs) {
						Log.i(LOG_TAG, dev.toString());
					}
					doRefresh(3000);
				}
			}
		});
	}

	/**
	 * Observers are registered here and in onStart, and onPause clears both by passing null.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");
		mApp.getHifiManager().registerObserver(mHifiObserver);
		mApp.getHomeChannelDevManager().registerChannleObserver(mOnHomeChannleObserver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "onPause");
		// unregister listeners before the screen below resumes and registers its own
		mApp.getHifiManager().registerObserver(null);
		mApp.getHomeChannelDevManager().registerChannleObserver(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "onStop");
	}

	/**
	 * Releases the Wifi helper created in onCreate before the base class tears down.
	 */
	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		mWifi.uninit();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "onRestart");
	}

	/**
	 * Rebuilding on each start makes the list show manager state after returning from the bind,
	 * web configuration or setting screens.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "onStart");
		// registe listener
		mApp.getHifiManager().registerObserver(mHifiObserver);
		mApp.getHomeChannelDevManager().registerChannleObserver(mOnHomeChannleObserver);
		updateDevs();
	}

	private HifiManager.OnHifiObserver mHifiObserver = new HifiManager.OnHifiObserver() {
		@Override
		public void onNewHifiFound() {

		}

		@Override
		public void onScanEnd() {

		}

		// Ignored during a refresh so the list stays empty until the STOP message rebuilds it
		// once.
		@Override
		public void onDevStateChanged() {
			if (!mIsRefreshing) {
				updateDevs();
			}
		}
	};

	/**
	 * Replaces mListDevs with the merged manager lists and redraws. The introduce image is hidden
	 * after every rebuild whatever the device count.
	 */
	private void updateDevs() {
		mListDevs.clear();
		List<DeviceInfo> hifiDevs = mApp.getHifiManager().getHifiDevList();
		List<DeviceInfo> homeDevs = mApp.getHomeChannelDevManager().getDevs();
		Log.i(LOG_TAG, "++++++++++++++++ homeDevs");
		for (DeviceInfo home : homeDevs) {
			Log.i(LOG_TAG, home.toString());
		}
		Log.i(LOG_TAG, "++++++++++++++++ hifiDevs");
		for (DeviceInfo hifi : hifiDevs) {
			Log.i(LOG_TAG, hifi.toString());
		}

		List<DeviceInfo> devs = merge(hifiDevs, homeDevs);
		Log.i(LOG_TAG, "after merge devs ----------------------");
		for (DeviceInfo dev : devs) {
			Log.i(LOG_TAG, dev.toString());
		}
		mListDevs.addAll(devs);
		mListViewAdapter.notifyDataSetChanged();
		if (mListDevs.size() <= 2) {
			mViewIntroduce.setVisibility(View.GONE);
		} else {
			mViewIntroduce.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the list in three parts: home devices that also appear among the hi-fi devices, with
	 * the hi-fi IP, config flags, encryption, MAC and SSID copied onto the home object, then
	 * hi-fi-only devices, then home-only devices. For example, hi-fi [A, B] and home [B, C] give
	 * [B with B's hi-fi fields, A, C]. The home objects are changed in place, not copied.
	 */
	private List<DeviceInfo> merge(List<DeviceInfo> hifis, List<DeviceInfo> homes) {
		List<DeviceInfo> devs = new ArrayList<DeviceInfo>();
		for (DeviceInfo home : homes) {
			int indexInHifi = -1;
			for (int i = 0; i < hifis.size(); i++) {
				if (home.m_DevId.equals(hifis.get(i).m_DevId)) {
					indexInHifi = i;
					break;
				}
			}
			if (indexInHifi != -1) {
				home.m_Ip = hifis.get(indexInHifi).m_Ip;
				home.m_IsCanConfig = hifis.get(indexInHifi).m_IsCanConfig;
				home.m_IsHasConfig = hifis.get(indexInHifi).m_IsHasConfig;
				home.m_EncryptionStr = hifis.get(indexInHifi).m_EncryptionStr;
				home.m_Mac = hifis.get(indexInHifi).m_Mac;
				home.m_Ssid = hifis.get(indexInHifi).m_Ssid;
				devs.add(home);
			}
		}
		List<DeviceInfo> devs1 = new ArrayList<DeviceInfo>();
		for (DeviceInfo hifi : hifis) {
			boolean b = false;
			for (DeviceInfo dev : devs) {
				if (dev.m_DevId.equals(hifi.m_DevId)) {
					b = true;
				}
			}
			if (!b) {
				devs1.add(hifi);
			}
		}
		List<DeviceInfo> devs2 = new ArrayList<DeviceInfo>();
		for (DeviceInfo home : homes) {
			boolean b = false;
			for (DeviceInfo dev : devs) {
				if (dev.m_DevId.equals(home.m_DevId)) {
					b = true;
				}
			}
			if (!b) {
				devs2.add(home);
			}
		}
		devs.addAll(devs1);
		devs.addAll(devs2);
		return devs;
	}

	/**
	 * Only logs discovery; list updates come through the hi-fi observer and refreshes.
	 */
	private HomeChannelDevManager.OnHomeChannleObserver mOnHomeChannleObserver = new HomeChannelDevManager.OnHomeChannleObserver() {
		@Override
		public void onNewHomeChannelDevFound() {
			Log.i(LOG_TAG, "onNewHomeChannelDevFound");
		}
	};

	/**
	 * Posts the STOP message that ends the refresh and rebuilds the list after the given delay.
	 */
	private void stopRefreshAfterDelay(int ms) {
		mBaseHandler.sendEmptyMessageDelayed(MSG_WHAT_ID_STOP_REFRESH, ms);
	}

	/**
	 * Empties the list at once, starts a DLNA media renderer rescan and one hi-fi scan, then
	 * schedules the stop. Calling it again during a refresh posts a second STOP message, and the
	 * first one to arrive ends the refresh.
	 */
	private void doRefresh(int stopms) {
		mIsRefreshing = true;
		mListDevs.clear();
		mListViewAdapter.notifyDataSetChanged();
		mApp.getDlnaClient().rescanMr();
		mApp.getHifiManager().scanOnce();
		stopRefreshAfterDelay(stopms);
	}

	/**
	 * Only result code 0x01 counts as a successful configuration; any other code, including a
	 * cancelled screen, is treated as failure.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(LOG_TAG, "onActivityResult");
		if (INTENT_RESULT_REQ_ID == requestCode) {
			mHasSettingOk = false;
			if (resultCode == 0x01) {
				mHasSettingOk = true;
				Log.i(LOG_TAG, "mHasSettingOk :" + mHasSettingOk);
			}
			refreshStateByConfigOver(mHasSettingOk);
		}
	}

	/**
	 * On success marks the device at the saved position as configured, so its row moves on from
	 * the configure button; an index outside the current list is only logged.
	 */
	private void refreshStateByConfigOver(boolean isOk) {
		if (isOk) {
			Log.i(LOG_TAG, "config ok !");
			if (mConfigingItemPos >= 0 && mConfigingItemPos < mListDevs.size()) {
				mListDevs.get(mConfigingItemPos).m_IsHasConfig = true;
				mListViewAdapter.notifyDataSetChanged();
				mConfigingItemPos = -1;
			} else {
				Log.w(LOG_TAG, "out of bounds");
			}
		} else {
			Log.i(LOG_TAG, "config failed or not config");
		}
	}

	/**
	 * Called once from onCreate. When Wi-Fi is connected it stores the SSID with quote characters
	 * removed so it can be compared with ScanResult.SSID in processHifiConfig; otherwise
	 * mCurrentWifiSSID keeps its previous value.
	 */
	private void updateWiFiState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.e(LOG_TAG, "NetStateBroadcastReceiver onReceive Cann't got ConnectivityManager by NULL !!");
		} else {
			NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
				// Wi-Fi 已经连接上
				mCurrentWifiSSID = mWifi.getSSID();
				if (mCurrentWifiSSID != null) {
					mCurrentWifiSSID = mCurrentWifiSSID.replaceAll("\"", "");
				}
				mCurrentWifiSSIDState = WIFI_STATE_LINKED;
			} else {
				Log.i(LOG_TAG, "no WIFI netword connected.");
			}
		}
	}

	/**
	 * True only after updateWiFiState has seen a connected Wi-Fi network.
	 */
	private boolean wifiConnecting() {
		return mCurrentWifiSSIDState == WIFI_STATE_LINKED;
	}

	/**
	 * Returns the log tag as this screen's name.
	 */
	@Override
	public String GetName() {
		return LOG_TAG;
	}
}
