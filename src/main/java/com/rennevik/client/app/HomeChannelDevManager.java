/*
 * Tracks DLNA renderers that can be bound to the home channel and the ones already bound, keeping
 * two lists in step with the database and with DataCenter's share entries. Bound devices are
 * loaded from the database by loadBoundDevs. The bindable list is rebuilt in analyzeBindableDev
 * each time the DLNA user registered by init reports a device change. Bound devices sit in both
 * lists as the same DeviceInfo objects, so a change made through one list shows in the other.
 * recordBind, recordUnbind, rename and the shared-video calls update memory first and then write
 * the same change to the database.
 */
package com.rennevik.client.app;

import android.os.Message;
import android.util.Log;

import com.rennevik.client.data.DeviceInfo;
import com.rennevik.client.data.SharedVideo;
import com.rennevik.client.data.VideoEntry;
import com.rennevik.client.data.VideoEntryLocalShare;
import com.rennevik.client.ui_v2.DataCenter;
import com.rennevik.client.ui_v2.MultiScreenDBHelper;
import com.rennevik.share.dlna.Constants;
import com.rennevik.share.dlna.IDLNADataUser;
import com.rennevik.share.dlna.UpnpDeviceInfo;
import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeChannelDevManager {
	private final String LOG_TAG = "HomeChannelDevManager";
	private ClientApp2 mApp;
	private MultiScreenDBHelper mDBhelper;
	
	// 已经绑定的设备
	private List<DeviceInfo> mListBoundDevs = new ArrayList<DeviceInfo>();
	// 发现的可绑定设备
	private List<DeviceInfo> mListBindableDevs = new ArrayList<DeviceInfo>();
		
	public HomeChannelDevManager(ClientApp2 App, MultiScreenDBHelper dbHelper) {
		mApp = App;
		mDBhelper = dbHelper;
	}
	
	/**
	 * Called from analyzeBindableDev when a scan finds at least one renderer that is not bound,
	 * unless notifications are ignored or no observer is set.
	 */
	public interface OnHomeChannleObserver {
		void onNewHomeChannelDevFound();
	}
	/**
	 * Only one observer is kept, so registering again replaces the earlier one.
	 */
	private OnHomeChannleObserver mOnHomeChannleObserver;
	
	// 为true时忽略新设备通知
	private boolean mIsIgnoreNewDevNotify = false;
	/**
	 * While true, analyzeBindableDev still rebuilds the lists but skips the observer call.
	 */
	public void setIsIgnoreNewDevNotify(boolean isIgnore) {
		mIsIgnoreNewDevNotify = isIgnore;
	}
	
	/**
	 * Registering mDlnaUser is what routes device-change messages to analyzeBindableDev, so the
	 * bindable list stays empty of scanned devices until this runs.
	 */
	public void init() {
		Log.i(LOG_TAG, "init");
		mApp.getDlnaClient().RegisterUser(mDlnaUser);
	}
	/**
	 * Only the bindable list is cleared; bound devices stay in memory across an uninit and init
	 * cycle.
	 */
	public void uninit() {
		Log.i(LOG_TAG, "uninit");
		mApp.getDlnaClient().UnRegisterUser(mDlnaUser);
		mListBindableDevs.clear();
	}
	
	public void registerChannleObserver(OnHomeChannleObserver observer) {
		mOnHomeChannleObserver = observer;
	}

	// 加载历史记录
	public void loadBoundDevs() {
		// Appends to both lists without clearing them first, so it expects to start from empty
		// lists.
		List<DeviceInfo> boundList = mDBhelper.loadAllRecordsOfBoundDevices();
		for(DeviceInfo dev:boundList) {
			linkShareEntry(dev);
			// 读取已经分享的影片记录
			dev.addSharedVideos(mDBhelper.loadSharedVideo(dev.m_DevId));
		}
		mListBoundDevs.addAll(boundList);
		mListBindableDevs.addAll(boundList);
		// At startup this runs before DataCenter has loaded its entries, so the share entries are
		// linked again once that load is over.
		mApp.getDataCenter().registerListener(new DataCenter.OnDataCenterLoadListener() {
			@Override
			public void onLoadedAllDataFromDb() {
				// Walks mListBoundDevs rather than boundList, so devices bound after loading are
				// linked as well.
				for(DeviceInfo dev:mListBoundDevs) {
					linkShareEntry(dev);
				}
			}

			@Override
			public void onFirstRunInitOver() {
			}
		});
	}

	// 把设备信息写到它的分享入口上
	private void linkShareEntry(DeviceInfo dev) {
		// The entry found by m_EntryId is cast to VideoEntryLocalShare, so the id must refer to a
		// local share entry; a missing entry is only logged, which is what happens before
		// DataCenter has loaded.
		VideoEntry entry = mApp.getDataCenter().getEntryById(dev.m_EntryId);
		if(entry != null) {
			VideoEntryLocalShare shareEntry = (VideoEntryLocalShare)entry;
			shareEntry.setDevId(dev.m_DevId);
			shareEntry.setSubhead(dev.m_Name);
		} else {
			Log.e(LOG_TAG, "can not found entry : " + dev.m_EntryId);
		}
	}
	
	// 修改之前绑定时的名称
	public void rename(final String devId, final String newName) {
		Log.i(LOG_TAG, "rename");
		if(devId == null || newName == null) {
			Log.w(LOG_TAG, "check params !");
			return ;
		}
		// The bindable list needs no separate change, because it holds the same DeviceInfo object
		// as the bound list.
		int pos = posInBoundList(devId);
		if(-1 == pos) {
			Log.i(LOG_TAG, "can not find dev: "+devId);
		} else {
			mListBoundDevs.get(pos).m_Name = newName;
			// 更新绑定信息到数据库
			mDBhelper.recordBoundDev(mListBoundDevs.get(pos).m_DevId, 
								mListBoundDevs.get(pos).m_Name, 
								mListBoundDevs.get(pos).m_EntryId);
			// 修改设备列表里对应的名称
			renameEntryName(devId, newName);
		}
	}	
	/**
	 * Looks the device up by id again and changes only the share entry's subhead, not the device
	 * record.
	 */
	private void renameEntryName(final String devId, final String newName) {
		for(DeviceInfo dev:mListBoundDevs) {
			if(dev.m_DevId.equals(devId)) {
				VideoEntry entry = mApp.getDataCenter().getEntryById(dev.m_EntryId);
				if(entry != null) {
					VideoEntryLocalShare shareEntry = (VideoEntryLocalShare)entry;
					shareEntry.setSubhead(newName);
				}
				break;
			}
		}
	}
	
	// 记录已经绑定的信息到数据库
	public void recordBind(DeviceInfo dev) {
		Log.i(LOG_TAG, "recordBind");
		// An id that is already bound is left alone, so duplicate calls change neither the lists
		// nor the database.
		int pos = posInBoundList(dev.m_DevId);
		if(-1 == pos) {
			Log.i(LOG_TAG, "bind: "+dev.m_Name);
			dev.m_IsHasBind = true;
			mListBoundDevs.add(dev);
			// Like loadBoundDevs, the bound device is in the bindable list too, in place of its
			// unbound entry.
			int posBindable = posInBindalbeList(dev.m_DevId);
			// For example, a device found by a scan sits in the bindable list as an unbound
			// DeviceInfo; replacing it at the same index keeps the order and avoids two entries
			// for one id.
			if(-1 == posBindable) {
				mListBindableDevs.add(dev);
			} else {
				mListBindableDevs.set(posBindable, dev);
			}
			// 更新绑定信息到数据库
			mDBhelper.recordBoundDev(dev.m_DevId, dev.m_Name, dev.m_EntryId);
		} else {
			Log.i(LOG_TAG, "has bound: "+dev.m_Name);
		}
	}
	// 记录要解绑的信息
	public void recordUnbind(DeviceInfo dev) {
		Log.i(LOG_TAG, "recordUnbind");
		// Only the bound list shrinks; the device's entry stays in the bindable list until the
		// next analyzeBindableDev rebuild, which adds it back as a new unbound DeviceInfo if the
		// renderer is still seen.
		int pos = posInBoundList(dev.m_DevId);
		if(-1 == pos) {
			Log.i(LOG_TAG, "not bind: "+dev.m_Name);
		} else {
			Log.i(LOG_TAG, "unbind: "+dev.m_Name);
			dev.m_IsHasBind = false;
			mListBoundDevs.remove(pos);
			// 更新绑定信息到数据库
			mDBhelper.recordUnbindDev(dev.m_DevId);
		}
	}
	
	// 增加要分享的电影
	public void addSharedVideo(String devId, String videoId, String videoType, String videoName) {
		Log.i(LOG_TAG, "addSharedVideo");
		// Only bound devices hold shared videos, and the database is written only when the
		// device's own list accepts the video, stamped with the current time.
		int pos = posInBoundList(devId);
		if(-1 == pos) {
			Log.i(LOG_TAG, "not bind: "+devId);
		} else {
			Log.i(LOG_TAG, "add shared: "+devId+" videiId: "+videoId);
			DeviceInfo d = mListBoundDevs.get(pos);
			SharedVideo video = new SharedVideo(videoName, videoId, videoType, System.currentTimeMillis());
			if(d.addSharedVideo(video)) {
				// 更新分享信息到数据库
				mDBhelper.addSharedVideo(devId, video);
			}
		}
	}
	// 从已分享列表中移除电影
	public void removeSharedVideo(String devId, String videoId) {
		Log.i(LOG_TAG, "removeSharedVideo");
		// Mirrors addSharedVideo: the database row is deleted only when the device's list reports
		// that it removed the video.
		int pos = posInBoundList(devId);
		if(-1 == pos) {
			Log.i(LOG_TAG, "not bind: "+devId);
		} else {
			Log.i(LOG_TAG, "remove shared: "+devId+" videiId: "+videoId);			
			DeviceInfo d = mListBoundDevs.get(pos);
			if(d.removeSharedVideo(videoId)) {
				// 更新分享信息到数据库
				mDBhelper.removeSharedVideo(devId, videoId);
			}
		}
	}
	
	// 通过devId在当前绑定列表中查找dev, 返回在mListBoundDevs中的位置
	public int posInBoundList(String devId) {
		// Linear search by id that returns -1 when the id is absent; devId must be non-null
		// because equals is called on it.
		int index = -1;
		for(int i=0; i<mListBoundDevs.size(); i++) {
			if(devId.equals(mListBoundDevs.get(i).m_DevId)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	public int posInBindalbeList(final String devId) {
		int index = -1;
		for(int i=0; i<mListBindableDevs.size(); i++) {
			if(devId.equals(mListBindableDevs.get(i).m_DevId)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	// 返回可绑定设备列表的副本
	public List<DeviceInfo> getDevs() {
		// Shallow copy: callers may reorder or clear it, but the DeviceInfo objects are the live
		// ones this manager uses.
		List<DeviceInfo> cp = new ArrayList<DeviceInfo>(mListBindableDevs);
		
		return cp;
	}
	// 返回已绑定设备列表的副本
	public List<DeviceInfo> getBoundDevs() {
		List<DeviceInfo> cp = new ArrayList<DeviceInfo>(mListBoundDevs);

		return cp;
	}
	// 广播搜索可绑定设备
	private void rescan() {
        mApp.getDlnaClient().rescanMr();
	}
	/**
	 * Handles only DEVICE messages; every other message type from the DLNA client is ignored.
	 */
	private IDLNADataUser mDlnaUser = new IDLNADataUser() {
		@Override
		public void Notify(Message msg) {
			if(msg.arg1 == Constants.DLNA_MSG_TYPE.DEVICE) {
				Log.i(LOG_TAG, "drm dev changed");
				analyzeBindableDev();
			}
        }
	};
	// 分析可绑定设备的列表
	private void analyzeBindableDev() {
		Log.i(LOG_TAG, "analyzeBindableDev");
		// Renderers without a device id are skipped, because every lookup here matches on m_DevId.
		List<UpnpDeviceInfo> bindableList = new ArrayList<UpnpDeviceInfo>();
        List<UpnpDeviceInfo> dmrList = mApp.getDlnaClient().getMrDevInfoList();
        for(UpnpDeviceInfo dmr:dmrList) {
			if(StringUtils.IsEmpty(dmr.devId)) {
				continue;
			} else {
				bindableList.add(dmr);
			}
        }
        // When no renderer with an id is visible, the previous bindable list is kept instead of
        // being emptied.
        if(bindableList.size() == 0) {
        	return;
        }
        // The list is rebuilt with unbound renderers first, as new DeviceInfo objects, and then
        // every bound device, so a bound device that is offline still appears.
        mListBindableDevs.clear();
        // Set only for renderers that are not bound; with two new renderers and one bound one, the
        // observer is still called once.
        boolean hasNew = false;
        
        for(UpnpDeviceInfo dmr:bindableList) {
        	// A bound renderer keeps its existing DeviceInfo, and only its IP and bound flag are
        	// refreshed from the scan.
        	int posInBound = posInBoundList(dmr.devId);
			if(-1 == posInBound) {
				DeviceInfo dev = new DeviceInfo(dmr.name);
				dev.m_IsCanBind = true;
	        	dev.m_DevId = dmr.devId;
	        	dev.m_Ip = dmr.ip;
	        	dev.m_IsHasBind = false;
	        	hasNew = true;
	        	mListBindableDevs.add(dev);
			} else {
				// 不更新名称
				mListBoundDevs.get(posInBound).m_Ip = dmr.ip;
				mListBoundDevs.get(posInBound).m_IsHasBind = true;
			}
        }
        // 将绑定过的设备合并进来
        mListBindableDevs.addAll(mListBoundDevs);
        // 有新的可绑定设备
        if(hasNew && !mIsIgnoreNewDevNotify && mOnHomeChannleObserver != null) {
        	mOnHomeChannleObserver.onNewHomeChannelDevFound();
        }
	}
}
