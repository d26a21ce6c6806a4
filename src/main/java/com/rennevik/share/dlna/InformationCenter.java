/*
 * Acts as a DLNA control point for the app. After active() supplies a UPnP stack, a controller and
 * an UpdateMessageHandler, it tracks discovered media servers and renderers. It pushes media to a
 * chosen renderer, drives play, pause, stop, mute, volume and seek, and browses server
 * directories. Device and playback events arrive as Messages on UpdateMessageHandler, which
 * updates the device lists and the shared MediaPushPlayState and then forwards compact messages to
 * every registered IDLNADataUser. While a pushed non-image item plays, a one-second Timer polls
 * the renderer position, and directory scans run on a worker thread that reports back through the
 * handler.
 */
package com.rennevik.share.dlna;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rennevik.client.app.Config;
import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 主控中心, 负责UPnP控制等信息管理.
 */
public class InformationCenter {
	private final static String LOG_TAG = "InformationCenter";
	/**
	 * Sentinel meaning no current renderer; setCurMr tests it with ==, so mCurMrDevUuid must be
	 * assigned this exact constant, not an equal string, for that test to match.
	 */
	public final static String INVALID_UUID = "";
	/**
	 * Set by active(); while it is null, workerRunUpdateDeviceDir and notifyDirContentToHandler
	 * skip posting their results.
	 */
	private UpdateMessageHandler mUpdateMessageHandler = null;

	/**
	 * 保存的DMS设备信息列表
	 */
	private ArrayList<UpnpDeviceInfo> msDevInfoArrayList = new ArrayList<UpnpDeviceInfo>();

	/**
	 * 保存的DMR设备信息列表.
	 */
	private List<UpnpDeviceInfo> mrDevInfoArrayList = new CopyOnWriteArrayList<UpnpDeviceInfo>();

	/**
	 * 当前DMR设备uuid.
	 */
	private String mCurMrDevUuid = INVALID_UUID;

	/**
	 * 最近的browse 目录List.
	 */
	private Map<String, String> mMostRecentBrowseDirMap = new HashMap<String, String>();
	/**
	 * 最近的browse 媒资List.
	 */
	private Map<String, String> mMostRecentBrowseMediaMap = new HashMap<String, String>();

	/**
	 * Result object handed out by getItemList: index 0 is the directory map and index 1 the media
	 * map. It is cleared and refilled on every call, so a reference a caller kept from an earlier
	 * call shows the newer contents.
	 */
	private ArrayList<Map<String, String>> mMostBrowseContentArray = new ArrayList<Map<String, String>>();

	/**
	 * 当前用户列表
	 */
	private List<IDLNADataUser> mCurUIUserList = new CopyOnWriteArrayList<IDLNADataUser>();

	/**
	 * Both set by active() and used by nearly every operation; they stay null before activation,
	 * which the mIsDlnaAlive checks guard against.
	 */
	private UPnP mUpnp;
	private UpnpCtrl mUpnpController;

	/**
	 * 遍历线程
	 */
	private Thread mWorkerThread;
	/**
	 * Raised by abortScanDevice while it joins the worker; workerRun and readDirContent check it
	 * between steps so a running scan stops early.
	 */
	private AtomicBoolean mWorkerThreadAbortFlag = new AtomicBoolean(false);

	/**
	 * True from startGetPlayPositionTimer until stopGetPlayPositionTimer clears it.
	 */
	private boolean mIsTimerRuning = false;

	/**
	 * dlna是否运行
	 */
	private boolean mIsDlnaAlive = false;

	/**
	 * The instance is inert until active() is called; the constructor only logs.
	 */
	public InformationCenter() {
		Log.i(LOG_TAG, "InformationCenter");
	}

	/**
	 * dlna运行
	 * 
	 * @param msgHandler
	 * @param upnp
	 * @param upnpCtrl
	 */
	public void active(UpdateMessageHandler msgHandler, UPnP upnp,
			UpnpCtrl upnpCtrl) {
		// A second call while alive is ignored, so the first handler, stack and controller stay in
		// use; call stopDLNA() before activating with new ones.
		if (mIsDlnaAlive) {
			Log.w(LOG_TAG, "has actived !");
		} else {
			mUpdateMessageHandler = msgHandler;
			mUpnp = upnp;
			mUpnpController = upnpCtrl;
			mIsDlnaAlive = true;
		}
	}

	/**
	 * 终止DLNA
	 */
	public void stopDLNA() {
		Log.i(LOG_TAG, "stop DLNA");
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna is not alive!");
		} else {
			// The polling timer is stopped first so its thread issues no more position requests
			// while the controller and stack are torn down, then the stack is stopped, the control
			// point detached and both uninitialised.
			stopGetPlayPositionTimer();
			mUpnp.stop();
			mUpnp.removeCtrlPoint(mUpnpController);
			mUpnpController.uninit();
			mUpnp.uninit();
			mIsDlnaAlive = false;
		}
	}

	/**
	 * 重新扫描DLNA设备
	 */
	public void rescanDev() {
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna isn't alive");
		} else {
			// rescan() repeats the alive check, so this wrapper only adds a different log message.
			rescan();
		}
	}

	/**
	 * 注册用户
	 */
	public void RegisterUser(IDLNADataUser user) {
		if (user != null) {
			// Duplicates are not filtered, so a user registered twice gets every notification
			// twice.
			mCurUIUserList.add(user);
			Log.i(LOG_TAG, "there are : " + mCurUIUserList.size() + " users.");
		}
	}

	public void UnRegisterUser(IDLNADataUser user) {
		// Finds the first entry identical to user; if there is none, i ends equal to size() and
		// nothing is removed. Only one occurrence is removed per call.
		int i = 0;
		for (IDLNADataUser u : mCurUIUserList) {
			if (u == user) {
				break;
			}
			i++;
		}
		if (i < mCurUIUserList.size()) {
			mCurUIUserList.remove(i);
		}
		Log.i(LOG_TAG, "there are : " + mCurUIUserList.size() + " users.");
	}

	/**
	 * 通知用户
	 */
	private void notifyUser(Message msg) {
		// Iterating a CopyOnWriteArrayList walks a snapshot, so a user may register or unregister
		// from inside Notify without breaking this loop.
		for (IDLNADataUser u : mCurUIUserList) {
			if (u != null) {
				u.Notify(msg);
			}
		}
	}

	/**
	 * Returns the live list, not a copy; the handler adds and removes entries on its own thread.
	 */
	public List<UpnpDeviceInfo> getMsDevInfoList() {
		return msDevInfoArrayList;
	}

	public List<UpnpDeviceInfo> getMrDevInfoList() {
		return mrDevInfoArrayList;
	}

	/**
	 * 通过名字寻找DLNA设备uuid
	 * 
	 * @param deviceName
	 * @return
	 */
	public String getMrUUidByName(String deviceName) {
		// Returns null for an empty name or when no renderer matches; the first match wins.
		String uuid = null;
		if (!StringUtils.IsEmpty(deviceName)) {
			for (UpnpDeviceInfo devInfo : mrDevInfoArrayList) {
				if (devInfo.name.equals(deviceName)) {
					uuid = devInfo.uuid;
					break;
				}
			}
		}
		return uuid;
	}

	/**
	 * 通过uuid寻找DLNA设备名字
	 * 
	 * @param deviceUuid
	 * @return
	 */
	public String getMrNameByUuid(String deviceUuid) {
		// Reverse of getMrUUidByName: null for an empty uuid or no match, first match wins.
		String name = null;
		if (!StringUtils.IsEmpty(deviceUuid)) {
			for (UpnpDeviceInfo devInfo : mrDevInfoArrayList) {
				if (devInfo.uuid.equals(deviceUuid)) {
					name = devInfo.name;
					break;
				}
			}
		}
		return name;
	}

	/**
	 * 设置当前DLNA DMR设备
	 * 
	 * @param curMrUuid
	 */
	public void setCurMr(String curMrUuid) {
		// Picks the requested renderer if it is known, otherwise the first known one. For example,
		// with renderers [A, B], a request for C selects A and logs a warning; with no renderers
		// the current uuid stays INVALID_UUID and the controller is not told.
		if (mIsDlnaAlive) {
			// 如果当前MR设备还在，则更新
			mCurMrDevUuid = INVALID_UUID;
			for (int i = 0; i < mrDevInfoArrayList.size(); i++) {
				if (mrDevInfoArrayList.get(i).uuid.equals(curMrUuid)) {
					mCurMrDevUuid = curMrUuid;
				}
			}

			if (mrDevInfoArrayList.size() != 0) {
				// 前面没找到当前MR设备，则直接用第一个
				if (mCurMrDevUuid == INVALID_UUID) {
					mCurMrDevUuid = mrDevInfoArrayList.get(0).uuid;
					Log.w(LOG_TAG, "not found mr: " + curMrUuid + "  use: "
							+ mrDevInfoArrayList.get(0).name + "  "
							+ mrDevInfoArrayList.get(0).uuid);
				}
				// The controller is updated only when at least one renderer is known.
				mUpnpController.setCurrentMR(mCurMrDevUuid);
			}

		} else {
			Log.w(LOG_TAG, "dlna isn't alive");
		}
	}

	/**
	 * 通知当前DMR开始播放
	 */
	private void play() {
		// Called from the handler once MEDIAOPEN reports that the URI opened successfully.
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna isn't alive");
		} else {
			mUpnpController.doPlay();
		}
	}

	/**
	 * Pushes to whichever renderer the controller currently has selected.
	 */
	public boolean playOnlineMedia(String type, String assertName, String url,
			int viewType, boolean isLive) {
		boolean result = true;
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna isn't alive");
			result = false;
		} else {
			result = playOnlineMedia(type, assertName,
					mUpnpController.getCurrentMRuuid(), url, viewType,
					isLive);
		}
		return result;
	}

	/**
	 * 获得当前DLNA设备名字
	 * 
	 * @return
	 */
	public String getCurDmrName() {
		// Does not check mIsDlnaAlive; returns null when the current uuid matches no known
		// renderer, and the last match wins if several do.
		String name = null;
		for (int i = 0; i < mrDevInfoArrayList.size(); i++) {
			if (mrDevInfoArrayList.get(i).uuid.equals(mUpnpController
					.getCurrentMRuuid())) {
				name = mrDevInfoArrayList.get(i).name;
				Log.i(LOG_TAG, "cur dmr name: " + name + "   cur uuid: "
						+ mUpnpController.getCurrentMRuuid());
			}
		}
		return name;
	}

	public boolean playOnlineMedia(String type, String assertName,
			String renderUuid, String url, int playViewType, boolean isLive) {
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna isn't alive");
			return false;
		}

		// This flag decides whether a later PLAYING event starts position polling: images get no
		// progress timer.
		if (type.equals("image")) {
			mIsPushPicture = true;
		} else {
			mIsPushPicture = false;
		}

		// 指定当前推送DMR设备
		mUpnpController.setCurrentMR(renderUuid);
		// Only logs the target's name; the renderer was already selected above even if it is not
		// in the list.
		for (UpnpDeviceInfo devInfor : mrDevInfoArrayList) {
			if (devInfor.uuid.equals(renderUuid)) {
				Log.i(LOG_TAG, "cur mr dev name = " + devInfor.name);
			}
		}

		// 创建信息类
		UpnpBrowseItemInfo itemInfo = new UpnpBrowseItemInfo();
		// itemInfo is passed only to mediaOpenUri, so it matters only when a real push happens.
		itemInfo.title = assertName;
		itemInfo.mediaType = type;
		// A repeat push is detected when URL and renderer match the recorded push and playback is
		// not stopped. Example: the same movie pushed again to the same renderer while PAUSED is
		// not reopened; instead the current state is queried. A different URL, a different
		// renderer or a STOPED state falls through to a real push.
		if (mMediaPushPlayState.getMediaUrl().equals(url)
				&& mMediaPushPlayState.getDmrUuid().equals(renderUuid)
				&& (mMediaPushPlayState.getPlayState() != Constants.MediaPlayState.STOPED)) {
			// 是同一推送媒资是不用重复推送
			if (!mMediaPushPlayState.getIsLive()) {
				// 非直播媒资可获取播放控制存储信息
				mUpnpController.doGetPlaybackInfo();
				// Re-queries mute, volume, duration and position so users see the renderer's
				// current state without a new push.
				getAudioVedioInfoOnPlaying();
				Log.i(LOG_TAG, "the same media. to get playback info");
				// Marks this call as a reuse of the running push rather than a new one.
				mMediaPushPlayState.setIsActualPush(false);
			} else {
				// 直播媒资不需要获取播放控制存储信息
				Log.i(LOG_TAG, "is live tv .");
			}
		} else {
			// Only opens the URI; playback starts when the MEDIAOPEN result reaches the handler
			// and it calls play(). On failure the recorded push state is left untouched.
			boolean result = mUpnpController.mediaOpenUri(url, itemInfo);
			if (!result) {
				Log.e(LOG_TAG, "mediaOpenUri failed:" + url);
				return false;
			}

			Log.i(LOG_TAG,
					"same url: "
							+ mMediaPushPlayState.getMediaUrl().equals(url)
							+ ". same uuid: "
							+ mMediaPushPlayState.getDmrUuid().equals(
									renderUuid) + ". is stoped: "
							+ (mMediaPushPlayState.getPlayState() == Constants.MediaPlayState.STOPED));
			if (!mMediaPushPlayState.getMediaUrl().equals(url)) {
				Log.i(LOG_TAG, "previous mMediaPushPlayState push url: "
						+ mMediaPushPlayState.getMediaUrl());
				Log.i(LOG_TAG, "push url: " + url);
			}
			// 实际推送时所有的播放控制信息将会重建
			addPushInfo(renderUuid, url, type, assertName, playViewType,
					isLive);
			// Push info is recorded only after mediaOpenUri returned true, replacing the previous
			// URL, renderer, type, name, view type and live flag.
			mMediaPushPlayState.setIsActualPush(true);
		}
		Log.i(LOG_TAG, "--------------------------");
		// Also returns true for a repeated live push, where nothing was sent to the renderer.
		return true;
	}

	private void getCurrentPlayPosition() {
		// Runs on the Timer thread once a second; the boolean result of the request is ignored
		// here.
		mUpnpController.doGetPositionInfo();
	}

	public void getPlayBackInfo() {
		Log.i(LOG_TAG, "getPlayBackInfo");
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna isn't alive");
		} else {
			// The two queries are independent: a failed playback-info request is logged and the
			// media-info request is still sent.
			if (!mUpnpController.doGetPlaybackInfo()) {
				Log.e(LOG_TAG, "get playback info failed.");
			}
			if (!mUpnpController.doGetMediaInfo()) {
				Log.e(LOG_TAG, "get Duration info failed.");
			}
		}
	}

	public void getAudioVedioInfoOnPlaying() {
		Log.i(LOG_TAG, "getAudioVedioInfoOnPlaying");
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna isn't alive");
		} else {
			// Each query is sent even if an earlier one failed; failures are only logged.
			if (!mUpnpController.doGetMute()) {
				Log.e(LOG_TAG, "get Mute info failed.");
			}

			if (!mUpnpController.doGetVolume()) {
				Log.e(LOG_TAG, "get Volume info failed.");
			}

			if (!mUpnpController.doGetMediaInfo()) {
				Log.e(LOG_TAG, "get Duration info failed.");
			}

			if (!mUpnpController.doGetPositionInfo()) {
				Log.e(LOG_TAG, "get Position info failed.");
			}
		}
	}

	/**
	 * Only STOP updates the recorded play state at once, and only on success; PAUSE and START wait
	 * for the renderer's state messages. Unknown values are ignored.
	 */
	public void setState(int state) {
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna isn't alive");
		} else {
			switch (state) {
			case Constants.MediaPlayAsyncSet.PAUSE:
				Log.i(LOG_TAG, "Constants.MediaPlayAsyncSet.PAUSE");
				boolean pause = mUpnpController.doPause();
				if (!pause) {
					Log.e(LOG_TAG, "pause failed.");
				}
				break;
			case Constants.MediaPlayAsyncSet.START:
				Log.i(LOG_TAG, "Constants.MediaPlayAsyncSet.START");
				boolean play = mUpnpController.doPlay();
				if (!play) {
					Log.e(LOG_TAG, "play failed.");
				}
				break;
			case Constants.MediaPlayAsyncSet.STOP:
				Log.i(LOG_TAG, "Constants.MediaPlayAsyncSet.STOP");
				boolean stop = mUpnpController.doStop();
				if (!stop) {
					Log.e(LOG_TAG, "stop failed.");
				} else {
					addStateInfo(Constants.MediaPlayState.STOPED);
				}
				break;
			default:
				break;
			}
		}
	}

	public void setMute(boolean mt) {
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna isn't alive");
		} else {
			boolean b = mUpnpController.doSetMute(mt);
			if (!b) {
				Log.e(LOG_TAG, "set mute failed.");
			}
		}
	}

	/**
	 * The value is passed to the controller unchanged; its success is only logged.
	 */
	public void seek(int ms) {
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna isn't alive");
		} else {
			boolean b = mUpnpController.doSeek(ms);
			if (!b) {
				Log.e(LOG_TAG, "seek failed.");
			}
		}
	}

	public void setVolume(int vol) {
		Log.e(LOG_TAG, "setVolume: " + vol);
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna isn't alive");
		} else {
			// The handler drops renderer volume reports above 100, so values sent here should stay
			// in that range.
			boolean b = mUpnpController.doSetVolume(vol);
			if (!b) {
				Log.e(LOG_TAG, "set volume failed.");
			}
		}
	}

	/**
	 * Synchronized because both the UI and the scan worker call it and it refills shared maps.
	 * mode chooses root, forward into containerId, or back up. A failed setCurrentMS or doBrowse
	 * is only logged, and the maps are still refilled from whatever the controller holds.
	 */
	public synchronized ArrayList<Map<String, String>> getItemList(String uuid,
			String containerId, int mode) {
		Log.i(LOG_TAG, "getItemList");
		if (mIsDlnaAlive) {
			boolean ret = mUpnpController.setCurrentMS(uuid);
			if (!ret) {
				Log.e(LOG_TAG, "getRootDirList(): test setCurrentMS failed.");
			}
			// 1: 根目录, 2: 进入子目录, 3: 返回上级目录
			switch (mode) {
			case Constants.BrowseServerContent.ROOT:
				mUpnpController.browseCDToRoot();
				break;
			case Constants.BrowseServerContent.FOWARD:
				mUpnpController.browseCDTo(containerId);
				break;
			case Constants.BrowseServerContent.BACK:
				mUpnpController.browseCDUp();
				break;
			default:
				Log.w(LOG_TAG, "invalid direction.");
				break;
			}

			ret = mUpnpController.doBrowse();
			if (!ret) {
				Log.e(LOG_TAG, "getRootDirList(): test doBrowse failed.");
			}

			// The maps are cleared and then copied from the controller's current lists, so they
			// hold a snapshot taken at this call.
			mMostRecentBrowseDirMap.clear();
			mMostRecentBrowseMediaMap.clear();
			mMostBrowseContentArray.clear();
			for (Map.Entry<String, String> en : mUpnpController
					.getCurBrowseDirContainerItemList().entrySet()) {
				mMostRecentBrowseDirMap.put(en.getKey(), en.getValue());
			}
			for (Map.Entry<String, String> en : mUpnpController
					.getCurBrowseDirMediaItemList().entrySet()) {
				mMostRecentBrowseMediaMap.put(en.getKey(), en.getValue());
			}
			// Order matters: readDirContent reads index 0 as sub-directories and index 1 as media
			// files.
			mMostBrowseContentArray.add(mMostRecentBrowseDirMap);
			mMostBrowseContentArray.add(mMostRecentBrowseMediaMap);
			return mMostBrowseContentArray;
		} else {
			Log.w(LOG_TAG, "dlna isn't alive");
		}
		// When inactive the result has size 0, which readDirContent rejects as a parameter error.
		return new ArrayList<Map<String, String>>();
	}

	/**
	 * No alive check; it calls the controller directly.
	 */
	public UpnpBrowseItemInfo getMediaInfo(String uuid) {
		return mUpnpController.getBrowseItemInfo(uuid);
	}

	/**
	 * No alive check. The item id is recorded in the URL slot with isLive true, so a later
	 * playOnlineMedia with the same id and renderer treats it as a live repeat. Push info is
	 * written before mediaOpen, even if the open fails.
	 */
	public boolean playServerMedia(String renderUuid, String uuid,
			int playViewType, String mediaType) {
		boolean result = true;
		if (mediaType.equals("image")) {
			mIsPushPicture = true;
		} else {
			mIsPushPicture = false;
		}

		Log.i(LOG_TAG, "itemId: " + uuid + " mediaType: " + mediaType);
		// 实际推送时所有的播放信息将会重建
		addPushInfo(renderUuid, uuid, mediaType, "", playViewType, true);
		mUpnpController.setCurrentMR(renderUuid);
		result = mUpnpController.mediaOpen(uuid);
		return result;
	}

	/**
	 * 重扫描
	 */
	public void rescan() {
		Log.i(LOG_TAG, "rescan");
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna isn't alive");
		} else {
			// Rescans both device kinds; rescanMs and rescanMr limit it to servers or renderers.
			mUpnpController.rescan();
		}
	}

	/**
	 * 重扫描DMS
	 */
	public void rescanMs() {
		Log.i(LOG_TAG, "rescanMs");
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna isn't alive");
		} else {
			mUpnpController.rescanMS();
		}
	}

	/**
	 * 重扫描DMR
	 */
	public void rescanMr() {
		Log.i(LOG_TAG, "rescanMr");
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna isn't alive");
		} else {
			mUpnpController.rescanMR();
		}
	}

	/**
	 * 设置播放模式
	 * 
	 * @param mode
	 */
	public void setPlayMode(int mode) {
		if (!mIsDlnaAlive) {
			Log.w(LOG_TAG, "dlna isn't alive");
		} else {
			// The mode value is passed through unchanged and its result is not checked.
			mUpnpController.doSetPlayMode(mode);
		}
	}

	/**
	 * Both non-null exactly while polling runs; stopGetPlayPositionTimer cancels and nulls them
	 * together.
	 */
	private TimerTask mTimerGetPositionTask;
	private Timer mTimerGetPostion;

	/**
	 * Each tick asks the controller for the position; the reply comes back as a POSITION message.
	 */
	private class GetPositionTimerTask extends TimerTask {
		@Override
		public void run() {
			getCurrentPlayPosition();
		}
	}

	/**
	 * 开始每秒 GetPositionTimerTask
	 */
	private void startGetPlayPositionTimer() {
		Log.i(LOG_TAG, "start get position timer.");
		// A running timer is cancelled before a new one is made, so repeated PLAYING events do not
		// stack pollers or leak Timer threads.
		if (mIsTimerRuning) {
			if ((mTimerGetPostion != null) && (mTimerGetPositionTask != null)) {
				mTimerGetPositionTask.cancel();
				mTimerGetPostion.cancel();
			}
		}

		mTimerGetPostion = new Timer();
		mTimerGetPositionTask = new GetPositionTimerTask();
		// Delay 0 gives an immediate first poll, then one every 1000 ms.
		mTimerGetPostion.schedule(mTimerGetPositionTask, 0, 1000);
		mIsTimerRuning = true;
	}

	/**
	 * 停止每秒 GetPositionTimerTask
	 */
	public void stopGetPlayPositionTimer() {
		Log.i(LOG_TAG, "stop get position timer.");
		// Does nothing when no timer exists, so a second call is a no-op.
		if ((mTimerGetPostion != null) && (mTimerGetPositionTask != null)) {
			Log.i(LOG_TAG, "get postion timer task is canceled.");
			mTimerGetPositionTask.cancel();
			mTimerGetPostion.cancel();
			mTimerGetPostion = null;
			mTimerGetPositionTask = null;
			mIsTimerRuning = false;
		}
	}

	/**
	 * 判断指定DMR设备是否正在播放或暂停推送的媒资
	 * 
	 * @param mrDerUuid
	 * @return
	 */
	public boolean isMRDevPlaying(String mrDerUuid) {
		// True only when the recorded push targets this renderer, is PLAYING or PAUSED, and uses
		// the video or music-list view. For example, a paused video on this renderer gives true; a
		// picture view or a STOPED state gives false.
		if (StringUtils.IsEmpty(mrDerUuid)) {
			return false;
		}
		boolean bIsDevPlaying = getPushMediaPlayState().getDmrUuid().equals(
				mrDerUuid);
		boolean b = bIsDevPlaying
				&& ((getPushMediaPlayState().getPlayState() == Constants.MediaPlayState.PLAYING) || (getPushMediaPlayState()
						.getPlayState() == Constants.MediaPlayState.PAUSED))
				&& ((getPushMediaPlayState().getPlayViewType() == MediaPushPlayState.VIEW_TYPE_VIDEO) || (getPushMediaPlayState()
						.getPlayViewType() == MediaPushPlayState.VIEW_TYPE_MUSIC_LIST));
		return b;
	}

	/**
	 * Shared record of the last push and its playback state. Push methods write the target fields
	 * and handler broadcasts write state, position, volume, mute and duration.
	 */
	private MediaPushPlayState mMediaPushPlayState = new MediaPushPlayState();
	/**
	 * Set by each push from the media type and read by the handler when PLAYING arrives.
	 */
	private boolean mIsPushPicture = false;

	public MediaPushPlayState getPushMediaPlayState() {
		return mMediaPushPlayState;
	}

	/**
	 * Sets only the target fields; play state, position and the rest come from handler messages or
	 * resetPushPlayCtrlState.
	 */
	private void addPushInfo(String uuid, String url, String type,
			String name, int viewType, boolean isLive) {
		mMediaPushPlayState.setDmrUuid(uuid);
		mMediaPushPlayState.setMediaUrl(url);
		mMediaPushPlayState.setMediaType(type);
		mMediaPushPlayState.setMediaName(name);
		mMediaPushPlayState.setPlayViewType(viewType);
		mMediaPushPlayState.setIsLive(isLive);
	}

	private void addStateInfo(int state) {
		mMediaPushPlayState.setPlayState(state);
	}

	private void addDurationInfo(int duration) {
		mMediaPushPlayState.setMediaDuration(duration);
	}

	private void addPositionInfo(int position) {
		mMediaPushPlayState.setPosition(position);
	}

	private void addVolumeInfo(int volume) {
		mMediaPushPlayState.setVolume(volume);
	}

	private void addMuteInfo(boolean mute) {
		mMediaPushPlayState.setMute(mute);
	}

	public void resetPushPlayCtrlState() {
		mMediaPushPlayState.resetDatas();
	}

	/**
	 * Aborts any previous scan first, blocking until it ends, then starts one worker for one
	 * directory. Returns false for an empty device id or when another abort is already in
	 * progress, in which case nothing starts.
	 */
	public boolean starScanDevice(String deviceUUID, String itemUuid,
			int direction) {
		boolean result = false;
		if (!StringUtils.IsEmpty(deviceUUID) && abortScanDevice()) {
			final String targetDeviceId = deviceUUID;
			final String itemId = itemUuid;
			final int scanDir = direction;
			mWorkerThread = new Thread("GalleryPicker Worker") {
				@Override
				public void run() {
					workerRun(targetDeviceId, itemId, scanDir);
				}
			};
			mWorkerThread.start();
			result = true;
		}
		return result;
	}

	/**
	 * Fills media details into files already in deviceDir. A file whose lookup returns null is
	 * skipped and not counted, and a completion message with no payload is posted afterwards.
	 */
	private void workerRunUpdateDeviceDir(DMSDevDir deviceDir) {
		List<DMSDevMediaFile> mediaFileList = deviceDir.getMyMediaFiles();
		for (DMSDevMediaFile mediaFile : mediaFileList) {
			UpnpBrowseItemInfo mediaInfor = getMediaInfo(mediaFile.getUuid());
			if (mediaInfor != null) {
				mediaFile.setMdeiaInfor(mediaInfor);
				deviceDir.increaseMediaFileNumber(mediaFile);
			}
		}

		if (mUpdateMessageHandler != null) {
			Message doneMsg = new Message();
			doneMsg.what = Constants.HANDLE_WHAT_UPDATE_DIR_RESULT;
			mUpdateMessageHandler.sendMessage(doneMsg);
		}
	}

	/**
	 * Blocks the caller until the worker finishes. Returns true when there is no worker or after
	 * the join; it returns false only when the flag was already raised by a concurrent abort. An
	 * interrupted join is logged and the thread reference is still cleared.
	 */
	public boolean abortScanDevice() {
		boolean result = false;
		if (mWorkerThread != null) {
			if (!mWorkerThreadAbortFlag.compareAndSet(false, true)) {
				return result;
			}
			try {
				mWorkerThread.join();
			} catch (InterruptedException e) {
				Log.e(LOG_TAG, "join interrupted");
			}
			mWorkerThreadAbortFlag.set(false);
			mWorkerThread = null;
		}

		return true;
	}

	private void workerRun(String targetId, String itemId, int direction) {
		// Reads a single level: the listed sub-directories are added by name but their contents
		// are not fetched.
		if (!mWorkerThreadAbortFlag.get()) {
			ArrayList<Map<String, String>> topDirItems = getItemList(targetId,
					itemId, direction);
			DMSDevDir rooDir = new DMSDevDir(targetId, DMSDevDir.ROOT_NAME);
			readDirContent(targetId, rooDir, topDirItems);
			notifyDirContentToHandler(rooDir);
		}
	}

	/**
	 * arg1 carries the total media count and obj the directory; the handler forwards this message
	 * unchanged to users on its own looper thread.
	 */
	private void notifyDirContentToHandler(DMSDevDir curDir) {
		if (curDir == null) {
			Log.e(LOG_TAG, "notifyDirContentToHandler dir is NULL !!!");
			return;
		}

		if (mUpdateMessageHandler != null) {
			Message doneMsg = new Message();
			doneMsg.what = Constants.HANDLE_WHAT_SCAN_DIR_RESULT;
			doneMsg.arg1 = curDir.getAllMediaNumber();
			doneMsg.obj = curDir;
			Log.i(LOG_TAG, "notifyDirContentToHandler dir name ="
					+ curDir.mName + ", mediaFileNumber =" + doneMsg.arg1);
			mUpdateMessageHandler.sendMessage(doneMsg);
		}
	}

	/** 取得目录里面的媒资文件和子目录。 */
	private void readDirContent(String devid, DMSDevDir curDir,
			ArrayList<Map<String, String>> dirData) {
		// Expects the two-map list from getItemList; anything else is logged and ignored, leaving
		// curDir empty.
		if (curDir == null || dirData == null || dirData.size() != 2) {
			Log.e(LOG_TAG, "notifyDirContentToHandler parameter error");
			return;
		}
		if (mWorkerThreadAbortFlag.get()) {
			return;
		}

		Log.i(LOG_TAG, "readDirContent look for dir name:" + curDir.mName);
		// 1.get Media Files
		List<DMSDevMediaFile> mediaFileList = curDir.getMyMediaFiles();
		Map<String, String> myFiles = dirData.get(1);
		Set<String> fileKeys = myFiles.keySet();
		// Media whose details cannot be fetched are left out of both the list and the count.
		if ((fileKeys != null) && (!fileKeys.isEmpty())) {
			for (String fileId : fileKeys) {
				UpnpBrowseItemInfo mediaInfor = getMediaInfo(fileId);
				if (mediaInfor != null) {
					DMSDevMediaFile mediaFile = new DMSDevMediaFile(fileId,
							myFiles.get(fileId));
					mediaFile.setMdeiaInfor(mediaInfor);
					mediaFileList.add(mediaFile);
					curDir.increaseMediaFileNumber(mediaFile);
				}
			}
		}

		// 2.get Sub Dirs
		if (mWorkerThreadAbortFlag.get()) {
			return;
		}
		List<DMSDevDir> subDirList = curDir.getSubDirs();
		Map<String, String> subdirMap = dirData.get(0);
		Set<String> dirKeys = subdirMap.keySet();
		if ((dirKeys == null) || (dirKeys.isEmpty())) {
			return;
		}

		// Sub-directories are created with id and name only.
		for (String subDirId : dirKeys) {
			String subDirName = subdirMap.get(subDirId);
			DMSDevDir curSubDir = new DMSDevDir(subDirId, subDirName);
			subDirList.add(curSubDir);
		}
	}

	/**
	 * Runs on the looper it is built with; all device-list changes, play-state updates and user
	 * notifications happen on that thread.
	 */
	public class UpdateMessageHandler extends Handler {

		public UpdateMessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj's type depends on what: UpnpDeviceInfo for adds, a uuid String for removes,
			// Integer or Boolean for playback values.
			switch (msg.what) {
			case Constants.MsMrChange.MS_ADD: {
				UpnpDeviceInfo info = (UpnpDeviceInfo) msg.obj;
				addMs(info);
				broadcast(Constants.MsMrChange.MS_ADD);
				Log.i(LOG_TAG, "add ms: " + info.name);
			}
				break;
			case Constants.MsMrChange.MS_REMOVE: {
				Log.i(LOG_TAG, "MS_REMOVE");
				String uuid = (String) msg.obj;
				removeMs(uuid);
				broadcast(Constants.MsMrChange.MS_REMOVE);
			}
				break;
			case Constants.MsMrChange.MR_ADD: {
				UpnpDeviceInfo info = (UpnpDeviceInfo) msg.obj;
				addMr(info);
				broadcast(Constants.MsMrChange.MR_ADD);
				Log.i(LOG_TAG, "add mr: " + info.name);
			}
				break;
			case Constants.MsMrChange.MR_REMOVE: {
				Log.i(LOG_TAG, "MR_REMOVE");
				String uuid = (String) msg.obj;
				removeMr(uuid);
				broadcast(Constants.MsMrChange.MR_REMOVE);
			}
				break;
			case Constants.MediaPlayState.MUTE: {
				Boolean bMuteNotify = (Boolean) msg.obj;
				broadcastMute(bMuteNotify);
			}
				break;
			case Constants.MediaPlayState.VOLUME: {
				Integer volNotify = (Integer) msg.obj;
				broadcastVolume(volNotify);
			}
				break;
			case Constants.MediaPlayState.POSITION: {
				Integer posNotify = (Integer) msg.obj;
				broadcastPosition(posNotify);
			}
				break;
			case Constants.MediaPlayState.DURATION: {
				Integer durNotify = (Integer) msg.obj;
				broadcastDuration(durNotify);
			}
				break;
			case Constants.MediaPlayState.NOMEDIA: {
				Log.i(LOG_TAG, "Constants.MediaPlayState.NOMEDIA");
				broadcastPlayState(Constants.MediaPlayState.NOMEDIA);
			}
				break;
			case Constants.MediaPlayState.TRANSITIONING: {
				Log.i(LOG_TAG, "Constants.MediaPlayState.TRANSITIONING");
				broadcastPlayState(Constants.MediaPlayState.TRANSITIONING);
			}
				break;
			case Constants.MediaPlayState.PLAYING: {
				Log.i(LOG_TAG, "Constants.MediaPlayState.PLAYING");
				broadcastPlayState(Constants.MediaPlayState.PLAYING);
				// 图片不需要进度
				if (!mIsPushPicture) {
					// Starting the poller on each PLAYING event restarts it, and
					// startGetPlayPositionTimer cancels the old one first.
					startGetPlayPositionTimer();
				}
			}
				break;
			case Constants.MediaPlayState.PAUSED: {
				Log.i(LOG_TAG, "Constants.MediaPlayState.PAUSED");
				broadcastPlayState(Constants.MediaPlayState.PAUSED);
				// Pausing or stopping halts polling until the next PLAYING event.
				stopGetPlayPositionTimer();
			}
				break;
			case Constants.MediaPlayState.STOPED: {
				Log.i(LOG_TAG, "Constants.MediaPlayState.STOPED");
				broadcastPlayState(Constants.MediaPlayState.STOPED);
				stopGetPlayPositionTimer();
			}
				break;
			// Results of asynchronous set requests are only logged; state changes come from the
			// separate play-state messages.
			case Constants.MediaPlayAsyncSet.PAUSE: {
				Boolean bPauseSet = (Boolean) msg.obj;
				if (!bPauseSet) {
					Log.e(LOG_TAG, "remote render set pause failed.");
				}
			}
				break;
			case Constants.MediaPlayAsyncSet.START: {
				Log.i(LOG_TAG, "Constants.MediaPlayAsyncSet.START");
				Boolean bStartSet = (Boolean) msg.obj;
				if (!bStartSet) {
					Log.e(LOG_TAG, "remote play failed.");
				} else {
					Log.i(LOG_TAG, "remote play success.");
				}
			}
				break;
			case Constants.MediaPlayAsyncSet.STOP: {
				Log.i(LOG_TAG, "MediaPlayAsyncSet.STOP");
				Boolean bStopSet = (Boolean) msg.obj;
				if (!bStopSet) {
					Log.e(LOG_TAG, "remote set stop failed.");
				}
			}
				break;
			case Constants.MediaPlayAsyncSet.MUTE: {
				Boolean bMuteSet = (Boolean) msg.obj;
				if (!bMuteSet) {
					Log.e(LOG_TAG, "remote set mute failed.");
				}
			}
				break;
			case Constants.MediaPlayAsyncSet.SEEK: {
				Boolean bSeekSet = (Boolean) msg.obj;
				if (!bSeekSet) {
					Log.e(LOG_TAG, "remote seek failed.");
				} else {
					Log.i(LOG_TAG, "remote seek success");
				}
			}
				break;
			case Constants.MediaPlayAsyncSet.VOLUME: {
				Boolean bVolumeSet = (Boolean) msg.obj;
				if (!bVolumeSet) {
					Log.e(LOG_TAG, "remote set volume failed.");
				}
			}
				break;
			// On success playback is started; on failure OPEN_FAILED is recorded and broadcast,
			// and renderers are rescanned.
			case Constants.MediaOpenResult.MEDIAOPEN: {
				Boolean bOpenUriSet = (Boolean) msg.obj;
				if (bOpenUriSet) {
					Log.i(LOG_TAG, "remote open uri success.");
					play();
				} else {
					broadcastPlayState(Constants.MediaPlayState.OPEN_FAILED);
					mUpnpController.rescanMR();
					Log.e(LOG_TAG, "remote open uri failed.");
				}
			}
				break;

			// Scan results posted by the worker are passed to users unchanged.
			case Constants.HANDLE_WHAT_SCAN_DIR_RESULT:
				notifyUser(msg);
				break;

			default:
				break;
			}
		}

		/**
		 * Duplicates are not filtered.
		 */
		private void addMs(UpnpDeviceInfo info) {
			msDevInfoArrayList.add(info);
		}

		/**
		 * Removes only the first server with this uuid; an unknown uuid changes nothing.
		 */
		private void removeMs(String uuid) {
			for (int i = 0; i < msDevInfoArrayList.size(); i++) {
				if (msDevInfoArrayList.get(i).uuid.equals(uuid)) {
					Log.i(LOG_TAG,
							"remove ms: "
									+ msDevInfoArrayList.get(i).modelName
									+ "  " + msDevInfoArrayList.get(i).uuid
									+ "  " + msDevInfoArrayList.get(i).ip);
					msDevInfoArrayList.remove(i);
					break;
				}
			}
		}

		/**
		 * Each addition first selects the first listed renderer, then prefers the configured
		 * renderer if present. Example: with [A] and B added, a configured uuid of B selects B;
		 * with nothing configured, A stays selected.
		 */
		private void addMr(UpnpDeviceInfo info) {
			mrDevInfoArrayList.add(info);
			if (mrDevInfoArrayList.size() > 0) {
				mCurMrDevUuid = mrDevInfoArrayList.get(0).uuid;
				mUpnpController.setCurrentMR(mCurMrDevUuid);
			}

			String defaultUUID = Config.getValue(
					Config.CONFIG_KEY_MR_DEV_UUID, "");
			if (defaultUUID.length() != 0) {
				for (int i = 0; i < mrDevInfoArrayList.size(); i++) {
					if (mrDevInfoArrayList.get(i).uuid.equals(defaultUUID)) {
						mCurMrDevUuid = defaultUUID;
						mUpnpController.setCurrentMR(mCurMrDevUuid);
					}
				}
			}
		}

		/**
		 * If the removed renderer was current, the first remaining one is selected; an empty list
		 * resets to INVALID_UUID without telling the controller.
		 */
		private void removeMr(String uuid) {
			for (int i = 0; i < mrDevInfoArrayList.size(); i++) {
				if (mrDevInfoArrayList.get(i).uuid.equals(uuid)) {
					Log.i(LOG_TAG,
							"remove mr: "
									+ mrDevInfoArrayList.get(i).modelName
									+ "  " + mrDevInfoArrayList.get(i).uuid
									+ "  " + mrDevInfoArrayList.get(i).ip);
					mrDevInfoArrayList.remove(i);
					break;
				}
			}
			if (mrDevInfoArrayList.size() == 0) {
				mCurMrDevUuid = INVALID_UUID;
			} else {
				if (mCurMrDevUuid.equals(uuid)) {
					mCurMrDevUuid = mrDevInfoArrayList.get(0).uuid;
					mUpnpController.setCurrentMR(mCurMrDevUuid);
				}
			}
		}

		/**
		 * Carries only the event kind, with no device in obj; users re-read the lists through the
		 * getters.
		 */
		private void broadcast(int act) {
			Message msg = new Message();
			msg.arg1 = Constants.DLNA_MSG_TYPE.DEVICE;
			msg.arg2 = act;
			notifyUser(msg);
		}

		/**
		 * The state is recorded before notifying, so users reading getPushMediaPlayState inside
		 * Notify already see it.
		 */
		private void broadcastPlayState(int state) {
			addStateInfo(state);
			Message msg = new Message();
			msg.arg1 = Constants.DLNA_MSG_TYPE.PLAY;
			msg.arg2 = state;
			notifyUser(msg);
		}

		private void broadcastMute(boolean bMuteNotify) {
			addMuteInfo(bMuteNotify);
			Message msg = new Message();
			msg.arg1 = Constants.DLNA_MSG_TYPE.PLAY;
			msg.arg2 = Constants.MediaPlayState.MUTE;
			msg.obj = bMuteNotify;
			notifyUser(msg);
		}

		/**
		 * Reports above 100 are logged and neither stored nor forwarded; for example 120 is
		 * dropped.
		 */
		private void broadcastVolume(int volNotify) {
			if (volNotify <= 100) {
				addVolumeInfo(volNotify);
				Message msg = new Message();
				msg.arg1 = Constants.DLNA_MSG_TYPE.PLAY;
				msg.arg2 = Constants.MediaPlayState.VOLUME;
				msg.obj = volNotify;
				notifyUser(msg);
			} else {
				Log.w(LOG_TAG, "volume value exceed 100, is: " + volNotify);
			}
		}

		/**
		 * Recorded first, then sent to users with the value in obj.
		 */
		private void broadcastPosition(int posNotify) {
			addPositionInfo(posNotify);
			Message msg = new Message();
			msg.arg1 = Constants.DLNA_MSG_TYPE.PLAY;
			msg.arg2 = Constants.MediaPlayState.POSITION;
			msg.obj = posNotify;
			notifyUser(msg);
		}

		/**
		 * Recorded in the push state before users are notified, as with the other broadcasts.
		 */
		private void broadcastDuration(int durNotify) {
			Log.i(LOG_TAG, "broadcastDuration ms is: " + durNotify);
			addDurationInfo(durNotify);
			Message msg = new Message();
			msg.arg1 = Constants.DLNA_MSG_TYPE.PLAY;
			msg.arg2 = Constants.MediaPlayState.DURATION;
			msg.obj = durNotify;
			notifyUser(msg);
		}
	}
}
