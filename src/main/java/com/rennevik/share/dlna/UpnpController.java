/*
 * Wraps a native UPnP/DLNA control point that is loaded from a shared library; the constructor
 * keeps the handle from _init and passes it to every native call. Native code reports media
 * servers and renderers through the public _On* methods, which keep the uuid-to-name maps, pick a
 * default device and forward to abstract On* callbacks that a subclass implements. Browsing state
 * (current directory id plus a stack of parents) lives on the Java side: doBrowse sends the
 * current server and directory to native code, and the item-list getters then parse native
 * "key":"value" lines into maps that browseCDTo and getBrowseItemInfo check ids against. Renderer
 * commands target curMRuuid, and string results such as playback state and play mode are mapped to
 * Constants values before reaching the abstract handlers.
 */
package com.rennevik.share.dlna;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public abstract class UpnpController {
	private static final String TAG = "UpnpController";
	static {
		System.out.println("++++++++++++++++++++++++++++");
	}
	/**
	 * Handle returned by _init; it is assigned once and passed as the first argument to every
	 * native method.
	 */
	private final long cSelf;
	/**
	 * Known media servers, uuid to name, filled by _OnMSAdded and pruned by _OnMSRemoved;
	 * setCurrentMS and doBrowse accept only uuids present here.
	 */
	protected Map<String/*uuid*/, String/*name*/> devMSMap;
	/**
	 * Known renderers, kept like devMSMap; setCurrentMR checks against it, but the renderer
	 * commands pass curMRuuid without looking here.
	 */
	protected Map<String/*uuid*/, String/*name*/> devMRMap;
	
	/**
	 * An empty string means no server is selected; _OnMSAdded adopts the first server it sees
	 * while this is empty.
	 */
	private String curMSuuid;
	private String curMRuuid;
	
	/**
	 * Parent directory ids, most recent parent on top; curBrowseDirID itself is not on the stack.
	 */
	private Stack<String> curBrowseDirStack;
	/**
	 * Containers from the last parsed browse result; browseCDTo only accepts ids found here, so
	 * getCurBrowseDirContainerItemList must run after doBrowse before descending.
	 */
	private Map<String/*itemID*/, String/*title*/> mostRecentBrowseContainerMap;
	/**
	 * Media items from the last parsed browse result; getBrowseItemInfo refuses ids that are not
	 * in this map.
	 */
	private Map<String/*itemID*/, String/*title*/> mostRecentBrowseMediaMap;
	/**
	 * "0" is the starting directory, also used by browseCDToRoot when the stack is empty.
	 */
	private String curBrowseDirID;
	
	/**
	 * System.load needs an absolute path and throws UnsatisfiedLinkError on failure, so _init is
	 * only reached once the native library is linked.
	 */
	public UpnpController(final String libPath) {
		System.load(libPath);
		cSelf = _init();
		
		devMSMap = new HashMap<String, String>();
		devMRMap = new HashMap<String, String>();
		
		// Empty rather than null, because the default-device checks in _OnMSAdded and _OnMRAdded
		// call isEmpty on these.
		curMSuuid = new String();
		curMRuuid = new String();
		
		curBrowseDirStack = new Stack<String>();
		mostRecentBrowseContainerMap = new HashMap<String, String>();
		mostRecentBrowseMediaMap = new HashMap<String, String>();
		curBrowseDirID = "0";
	}
	
	public long getCtrlPoint() {
		return _getCtrlPoint(cSelf);
	}
	
	public synchronized String getCurrentMSuuid() {
		return curMSuuid;
	}
	
	public synchronized String getCurrentMRuuid() {
		return curMRuuid;
	}
	
	/**
	 * Re-selecting the current uuid is a no-op that returns true; switching to another known
	 * server resets browsing to root and clears the cached lists, because item ids belong to the
	 * old server. OnDefaultMSChanged is not fired here, and a null uuid throws from equals.
	 */
	public synchronized boolean setCurrentMS(String uuid) {
		if(uuid.equals(curMSuuid)) {
			Log.i(TAG, "the same default ms set");
			return true;
		}
		else if(devMSMap.containsKey(uuid)) {
			String lastMSuuid = curMSuuid;
			curMSuuid = uuid;
			this.browseCDToRoot();
			this.mostRecentBrowseContainerMap.clear();
			this.mostRecentBrowseMediaMap.clear();
			Log.i(TAG, "default ms set from " + devMSMap.get(lastMSuuid) + 
					" to " +devMSMap.get(curMSuuid));
			return true;
		}
		else {
			Log.e(TAG, "setCurrentMS got invalid uuid: " + uuid);
			return false;
		}
	}
	
	/**
	 * Same selection rules as setCurrentMS, but a renderer has no browse state to reset.
	 */
	public synchronized boolean setCurrentMR(String uuid) {
		if(uuid.equals(curMRuuid)) {
			Log.i(TAG, "the same default mr set");
			return true;
		}
		else if(devMRMap.containsKey(uuid)) {
			String lastMRuuid = curMRuuid;
			curMRuuid = uuid;
			Log.i(TAG, "default mr set from " + devMRMap.get(lastMRuuid) + 
					" to " +devMRMap.get(curMRuuid));
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * An unknown id is only logged; the native query still runs.
	 */
	public UpnpDeviceInfo getMSDeviceInfo(String devID) {
		if(!devMSMap.containsKey(devID)) {
			Log.e(TAG, "invalid MS devID");
		}
		return getDeviceInfo(_getMSDevInfo(cSelf, devID));
	}
	
	public UpnpDeviceInfo getMRDeviceInfo(String devID) {
		if(!devMRMap.containsKey(devID)) {
			Log.e(TAG, "invalid MS devID");
		}
		return getDeviceInfo(_getMRDevInfo(cSelf, devID));
	}
	
	/**
	 * Each line has the form "key":"value"; splitting on the three characters quote-colon-quote
	 * and trimming one quote from each end gives the pair, e.g. "Name":"TV" splits into "Name and
	 * TV" and becomes Name and TV. Keys match case-insensitively and unknown keys are ignored.
	 */
	private UpnpDeviceInfo getDeviceInfo(String infoListStr) {
		Log.i(TAG, infoListStr);
		UpnpDeviceInfo devInfo = new UpnpDeviceInfo();
		String[] infoList = infoListStr.split("\n");
		for(int i=0; i<infoList.length; ++i) {
			String info[] = infoList[i].split("\":\"");
			// A line without exactly one separator stops parsing, keeping fields already set; an
			// empty input string splits to one empty line and so yields an empty UpnpDeviceInfo.
			if(info.length != 2) {
				Log.e(TAG, "invalid type of return string!");
				break;
			}
			info[0] = info[0].substring(1);
			info[1] = info[1].substring(0, info[1].length()-1);
			if(info[0].equalsIgnoreCase("UUID")) {
				devInfo.uuid = info[1];
			}
			else if(info[0].equalsIgnoreCase("Name")) {
				devInfo.name = info[1];
			}
			else if(info[0].equalsIgnoreCase("Manufacturer")) {
				devInfo.manufacturer = info[1];
			}
			else if(info[0].equalsIgnoreCase("ManufacturerURL")) {
				devInfo.manufacturerURL = info[1];
			}
			else if(info[0].equalsIgnoreCase("ModelName")) {
				devInfo.modelName = info[1];
			}
			else if(info[0].equalsIgnoreCase("ModelNumber")) {
				devInfo.modelNumber = info[1];
			}
			else if(info[0].equalsIgnoreCase("ModelDescription")) {
				devInfo.modelDescription = info[1];
			}
			else if(info[0].equalsIgnoreCase("ModelURL")) {
				devInfo.modelURL = info[1];
			}
			else if(info[0].equalsIgnoreCase("Ip")) {
				devInfo.ip = info[1];
			}
			else if(info[0].equalsIgnoreCase("DeviceId")) {
				devInfo.devId = info[1];
			}
		}
		return devInfo;
	}
	
	public boolean rescan() {
		return _rescan(cSelf);
	}
	
	public boolean rescanMS() {
		return _rescanMS(cSelf);
	}
	
	public boolean rescanMR() {
		return _rescanMR(cSelf);
	}
	
	/**
	 * Stack.search returns -1 only when id is absent, so a hit means popping will reach it. Every
	 * entry above id and id itself are popped, and id becomes current: with stack [0, A, B] and
	 * current C, browseBackTo("A") pops B then A, leaving [0] with current A.
	 */
	public boolean browseBackTo(String id) {
		if(id.equals(this.curBrowseDirID)) {
			Log.i(TAG, "browseTo got the same itemID");
			return true;
		}
		if(this.curBrowseDirStack.search(id) != -1) {
			// pop entries up to and including the target id
			do {
				if(curBrowseDirStack.empty()) {
					Log.e(TAG, "itemID not found, maybe the stack data is asynchronous");
					return false;
				}
			} while(!id.equals(this.curBrowseDirStack.pop()));
			String tmp = this.curBrowseDirID;
			this.curBrowseDirID = id;
			Log.i(TAG, "browse from " + tmp + " to " + curBrowseDirID);
			return true;
		}
		Log.e(TAG, "browseTo got invalid itemID:" + id + ". Not in browse dir stack!");
		return false;
	}
	
	/**
	 * Only moves the pointer; the caller still has to call doBrowse and re-read the lists for the
	 * new directory.
	 */
	public boolean browseCDTo(String id) {
		if(!this.mostRecentBrowseContainerMap.containsKey(id)) {
			Log.e(TAG, "browseCDTo got an invalid itemID");
			return false;
		}
		String tmp = this.curBrowseDirID;
		this.curBrowseDirStack.push(this.curBrowseDirID);
		this.curBrowseDirID = id;
		Log.i(TAG, "browse cd from " + tmp + " to " + curBrowseDirID);
		return true;
	}
	
	/**
	 * Returns the new current id after popping, or the unchanged id when the stack is already
	 * empty.
	 */
	public String browseCDUp() {
		String tmp = this.curBrowseDirID;
		if(!this.curBrowseDirStack.isEmpty()) {
			this.curBrowseDirID = this.curBrowseDirStack.pop();
			Log.i(TAG, "browse cd up from " + tmp + " to " + curBrowseDirID);
			tmp = this.curBrowseDirID;
		}
		return tmp;
	}
	
	/**
	 * The last entry popped is the bottom of the stack, the directory browsing started from; e.g.
	 * stack [0, A] with current B pops A then 0 and ends at 0. With an empty stack the current id
	 * becomes "0".
	 */
	public boolean browseCDToRoot() {
		String tmp = this.curBrowseDirID;
		String lastID = "0";
		while(!curBrowseDirStack.empty()) {
			lastID = curBrowseDirStack.pop();
		}
		this.curBrowseDirID = lastID;
		Log.i(TAG, "browse cd to root from "+tmp);
		return true;
	}
	
	/**
	 * The caches are cleared before the uuid check, so even a failed browse makes browseCDTo and
	 * getBrowseItemInfo reject ids until the lists are read again.
	 */
	public boolean doBrowse() {
		this.mostRecentBrowseContainerMap.clear();
		this.mostRecentBrowseMediaMap.clear();
		if(!devMSMap.containsKey(this.curMSuuid)) {
			Log.e(TAG, "invalid uuid:"+curMSuuid);
			return false;
		}
		return _setBrowseDir(cSelf, curMSuuid, curBrowseDirID);
	}
	
	/**
	 * Entries are added to the existing map, which only doBrowse and server changes clear. On a
	 * malformed line the map is returned with the lines parsed so far; an empty native string
	 * gives one empty line and so returns the map unchanged.
	 */
	public Map<String/*itemID*/, String/*title*/> getCurBrowseDirContainerItemList() {
		Log.i(TAG, "getCurBrowseDirContainerItemList called");
		String itemListStr = _getContainerItemList(cSelf);
		String [] itemsList = itemListStr.split("\n");
		for(int i=0; i<itemsList.length; ++i) {
			String [] item = itemsList[i].split("\":\"");
			if(item.length != 2) {
				Log.e(TAG, "getCurBrowseDirContainerItemList(): invalid type of return string!");
				return this.mostRecentBrowseContainerMap;
			}
			item[0] = item[0].substring(1);
			item[1] = item[1].substring(0, item[1].length()-1);
			Log.i(TAG, "itemID:"+item[0]+" name:"+item[1]);
			this.mostRecentBrowseContainerMap.put(item[0], item[1]);
		}
		return this.mostRecentBrowseContainerMap;
	}
	
	/**
	 * Same line format and partial-result behaviour as the container list, filling the media map
	 * used by getBrowseItemInfo.
	 */
	public Map<String/*itemID*/, String/*title*/> getCurBrowseDirMediaItemList() {
		Log.i(TAG, "getCurBrowseDirMediaItemList called");
		String itemListStr = _getMediaItemList(cSelf);
		String [] itemsList = itemListStr.split("\n");
		for(int i=0; i<itemsList.length; ++i) {			
			String [] item = itemsList[i].split("\":\"");
			if(item.length != 2) {
				Log.e(TAG, "getCurBrowseDirMediaItemList(): invalid type of return string! by " + itemsList.toString());
				return this.mostRecentBrowseMediaMap;
			}
			item[0] = item[0].substring(1);
			item[1] = item[1].substring(0, item[1].length()-1);
			Log.i(TAG, "itemID:"+item[0]+" name:"+item[1]);
			this.mostRecentBrowseMediaMap.put(item[0], item[1]);
		}
		return this.mostRecentBrowseMediaMap;
	}
	
	/**
	 * An id not seen in the last media list gets a fresh UpnpBrowseItemInfo with no fields set
	 * instead of a native call.
	 */
	public UpnpBrowseItemInfo getBrowseItemInfo(String itemID) {
		Log.i(TAG, "getBrowseItemInfo called");
		UpnpBrowseItemInfo itemInfo = new UpnpBrowseItemInfo();
		if(!this.mostRecentBrowseMediaMap.containsKey(itemID)) {
			Log.e(TAG, "invalid item ID");
			return itemInfo;
		}
		String itemInfoStr = _getBrowseItemInfo(cSelf, itemID);
		String [] infoList = itemInfoStr.split("\n");
		for(int i=0; i<infoList.length; ++i) {
			String info[] = infoList[i].split("\":\"");
			if(info.length != 2) {
				Log.e(TAG, "invalid type of return string!");
				break;
			}
			info[0] = info[0].substring(1);
			info[1] = info[1].substring(0, info[1].length()-1);
			Log.i(TAG, "type:"+info[0]+" value:"+info[1]);
			if(info[0].equalsIgnoreCase("ID")) {
				itemInfo.id = info[1];
			}
			else if(info[0].equalsIgnoreCase("Title")) {
				itemInfo.title = info[1];
			}
			else if(info[0].equalsIgnoreCase("IsContainer")) {
				// Any value other than "0" counts as a container.
				itemInfo.isContainer = !info[1].equals("0");
			}
			else if(info[0].equalsIgnoreCase("Uri")) {
				itemInfo.uri = info[1];
			}
			else if(info[0].equalsIgnoreCase("ThumbUri")) {
				itemInfo.thumbUri = info[1];
			}
			else if(info[0].equalsIgnoreCase("Size")) {
				// A non-numeric Size throws NumberFormatException out of this method.
				itemInfo.size = Long.parseLong(info[1]);
			}
			else if(info[0].equalsIgnoreCase("Resolution")) {
				itemInfo.resolution = info[1];
			}
			else if(info[0].equalsIgnoreCase("Duration")) {
				// The value is taken as whole seconds and stored in milliseconds: "125" becomes
				// 125000.
				itemInfo.duration = Integer.parseInt(info[1]) * 1000;
			}
			else if(info[0].equalsIgnoreCase("MediaType")) {
				itemInfo.mediaType = info[1];
			}
			else if(info[0].equalsIgnoreCase("AlbumArtURI")) {
				itemInfo.albumArtURI = info[1];
			}
			else if(info[0].equalsIgnoreCase("Album")) {
				itemInfo.album = info[1];
			}
			else if(info[0].equalsIgnoreCase("Artist")) {
				itemInfo.artist = info[1];
			}
			else if(info[0].equalsIgnoreCase("Genre")) {
				itemInfo.genre = info[1];
			}
			else if(info[0].equalsIgnoreCase("Creator")) {
				itemInfo.creator = info[1];
			}
			else if(info[0].equalsIgnoreCase("Date")) {
				itemInfo.date = info[1];
			}
		}
		return itemInfo;
	}
	
	/*
	 * Opens the uri on the current renderer, passing the media type
	 * and title as "key":"value" lines.
	 */
	public boolean mediaOpenUri(String uri, UpnpBrowseItemInfo info) {
		if(uri == null || info == null || info.mediaType == null || info.title == null) {
			return false;
		}
		if(uri.isEmpty() || info.mediaType.isEmpty() || info.title.isEmpty()) {
			Log.e(TAG, "uri, mediaType, title must be set!!");
			return false;
		}
		if(curMRuuid == null || curMRuuid.isEmpty()) {
			Log.e(TAG, "curMRuuid is null or empty !!");
			return false;
		}
		
		String mediaTypeStr = info.mediaType.toLowerCase();
		if(mediaTypeStr == null || mediaTypeStr.isEmpty()) {
			Log.e(TAG, "mediaTypeStr is null or empty !!");
			return false;
		}
		if(mediaTypeStr.contains("video")) {
			mediaTypeStr = "video/*";
		}
		else if(mediaTypeStr.contains("audio")) {
			mediaTypeStr = "audio/*";
		}
		else if(mediaTypeStr.contains("image")) {
			mediaTypeStr = "image/*";
		}
		else {
			Log.e(TAG, "invalid media type " + info.mediaType + " set!!");
			return false;
		}
		
		Log.i(TAG, "lowest api to play. title: " + info.title + "  mediatype: " + mediaTypeStr);
		StringBuilder metadata = new StringBuilder();
		metadata.append("\"MediaType\":\"");
		metadata.append(mediaTypeStr);
		metadata.append("\"\n");
		metadata.append("\"Title\":\"");
		metadata.append(info.title);
		metadata.append("\"\n");
		return _mediaOpenUri(cSelf, uri, metadata.toString(), curMRuuid);
	}
	
	/**
	 * No renderer check here; with no renderer selected the empty curMRuuid is passed to native
	 * code.
	 */
	public boolean mediaOpen(String itemID) {
		return _mediaOpen(cSelf, itemID, curMRuuid);
	}
	
	public boolean mediaOpenNext(String nextUri) {
		return _mediaOpenNext(cSelf, nextUri, curMRuuid);
	}
	
	public boolean doGetMediaInfo() {
		return _doGetMediaInfo(cSelf, curMRuuid);
	}
	
	public boolean doGetPlaybackInfo() {
		return _doGetPlaybackInfo(cSelf, curMRuuid);
	}
	
	public boolean doGetPositionInfo() {
		return _doGetPositionInfo(cSelf, curMRuuid);
	}
	
	public boolean doGetPlayMode(long self) {
		return _doGetPlayMode(cSelf, curMRuuid);
	}
	
	public boolean doPlay() {
		return _doPlay(cSelf, curMRuuid);
	}
	
	public boolean doPause() {
		return _doPause(cSelf, curMRuuid);
	}
	
	public boolean doStop() {
		return _doStop(cSelf, curMRuuid);
	}
	
	/**
	 * The offset is passed through unchanged in milliseconds.
	 */
	public boolean doSeek(int milSeconds) {
		return _doSeek(cSelf, curMRuuid, milSeconds);
	}
	
	public boolean doNext() {
		return _doNext(cSelf, curMRuuid);
	}
	
	public boolean doPrevious() {
		return _doPrevious(cSelf, curMRuuid);
	}
	
	/*
	 * Values: NORMAL/SHUFFLE/REPEAT_ONE/REPEAT_ALL/RANDOM/DIRECT_1/INTRO
	 */
	public boolean doSetPlayMode(int mode) {
		// Maps Constants play-mode values to the names that _OnGetPlayModeResult maps back; an
		// unknown int is rejected before any native call.
		String modeStr;
		switch(mode) {
		case Constants.PLAYBACK_MODE_NORMAL:
			modeStr = "NORMAL";
			break;
		case Constants.PLAYBACK_MODE_SHUFFLE:
			modeStr = "SHUFFLE";
			break;
		case Constants.PLAYBACK_MODE_REPEAT_ONE:
			modeStr = "REPEAT_ONE";
			break;
		case Constants.PLAYBACK_MODE_REPEAT_ALL:
			modeStr = "REPEAT_ALL";
			break;
		case Constants.PLAYBACK_MODE_RANDOM:
			modeStr = "RANDOM";
			break;
		case Constants.PLAYBACK_MODE_DIRECT_1:
			modeStr = "DIRECT_1";
			break;
		case Constants.PLAYBACK_MODE_INTRO:
			modeStr = "INTRO";
			break;
			default:
				Log.e(TAG, "invalid playback mode: " + mode);
				return false;
		}
		return _doSetPlayMode(cSelf, curMRuuid, modeStr);
	}
	
	public boolean doSetVolume(int volume){
		return _doSetVolume(cSelf, curMRuuid, volume);
	}
	
	public boolean doGetVolume(){
		return _doGetVolume(cSelf, curMRuuid);
	}
	
	public boolean doSetMute(boolean mute) {
		return _doSetMute(cSelf, curMRuuid, mute);
	}
	
	public boolean doGetMute() {
		return _doGetMute(cSelf, curMRuuid);
	}
	
	public void uninit() {
		Log.i(TAG, "uninit");
		_uninit(cSelf);
	}
	
	/**
	 * Subclass hooks called from the _On* methods; a false return from OnMSAdded or OnMRAdded is
	 * only logged, and the device stays in the map.
	 */
	public abstract boolean OnMSAdded(String uuid, String name);
	public abstract void OnMSRemoved(String uuid);
	public abstract boolean OnMRAdded(String uuid, String name);
	public abstract void OnMRRemoved(String uuid);
	public abstract void OnDefaultMSChanged(String lastUuid, String uuid);
	public abstract void OnDefaultMRChanged(String lastUuid, String uuid);
	
	/**
	 * Result handlers for the renderer commands above; playback state and play mode arrive already
	 * converted to Constants values.
	 */
	public abstract void OnMediaOpenResult(boolean res);
	public abstract void OnMediaOpenNextResult(boolean res);
	public abstract void OnGetMediaInfoResult(boolean res, int mediaState);
	public abstract void OnGetPlaybackInfoResult(boolean res, int playbackState, int playSpeed);
	public abstract void OnGetPositionInfoResult(boolean res, int milliseconds);
	public abstract void OnGetPlayModeResult(boolean res, int playMode);
	public abstract void OnPlayResult(boolean res);
	public abstract void OnPauseResult(boolean res);
	public abstract void OnStopResult(boolean res);
	public abstract void OnSeekResult(boolean res);
	public abstract void OnNextResult(boolean res);
	public abstract void OnPreviousResult(boolean res);
	public abstract void OnSetPlayModeResult(boolean res);
	public abstract void OnSetVolumeResult(boolean res);
	public abstract void OnGetVolumeResult(boolean res, int volume);
	public abstract void OnSetMuteResult(boolean res);
	public abstract void OnGetMuteResult(boolean res, boolean mute);
	
	/**
	 * Renderer state changes; OnNotifyPlaybackState receives only the states
	 * _OnNotifyPlaybackState recognises.
	 */
	public abstract void OnNotifyPlaybackState(int state);
	public abstract void OnNotifyPlaySpeed(int speed);
	public abstract void OnNotifyDuration(int milliseconds);
	public abstract void OnNotifyCurrentPosition(int milliseconds);
	public abstract void OnNotifyVolume(int volume);
	public abstract void OnNotifyMute(boolean mute);
	
	/**
	 * Null arguments are logged and still answered with true. A repeated uuid replaces the stored
	 * name. The first server while none is selected becomes the default, announced with "" as the
	 * previous uuid; all subclass callbacks run while this object's lock is held.
	 */
	@SuppressLint("NewApi")
	public synchronized boolean _OnMSAdded(String uuid, String name) {	
		if(uuid == null || name == null) {
			Log.e(TAG, "_OnMSAdded parameter(s) is null !!! ");
			return true;
		}
		devMSMap.put(uuid, name);
		Log.i(TAG, "_OnMSAdded, name=" + name);
		boolean bRet = OnMSAdded(uuid, name);
		if(!bRet)
			Log.w(TAG, "OnMSAdded " + name + " failed");
		if(curMSuuid.isEmpty()) {
			curMSuuid = uuid;
			Log.i(TAG, "default MS set from null: " + name);
			OnDefaultMSChanged("", curMSuuid);
		}
		return true;
	}
	
	/**
	 * An unknown uuid still reaches OnMSRemoved. When the current server goes, browsing resets and
	 * the next default is the first key in HashMap order, which is unspecified; with no servers
	 * left the selection becomes "", and OnDefaultMSChanged fires in both cases.
	 */
	public synchronized void _OnMSRemoved(String uuid) {
		if(uuid == null) {
			Log.e(TAG, "_OnMSRemoved parameter(s) is null !!! ");
			return;
		}
		
		devMSMap.remove(uuid);
		Log.i(TAG, "_OnMSRemoved, uuid=" + uuid);
		OnMSRemoved(uuid);
		if(uuid.equals(curMSuuid)) {
			this.browseCDToRoot();
			this.mostRecentBrowseContainerMap.clear();
			this.mostRecentBrowseMediaMap.clear();
			if(devMSMap.size() > 0) {
				Iterator<String> it = devMSMap.keySet().iterator();
   			 	curMSuuid = it.next();
				Log.i(TAG, "default MS changed: last uuid=" + uuid + "new uuid=" + curMSuuid);
				OnDefaultMSChanged(uuid, curMSuuid);
			}
			else {
				curMSuuid = "";
				Log.i(TAG, "No MS now!");
				OnDefaultMSChanged(uuid, curMSuuid);
			}
		}		
	}
	
	@SuppressLint("NewApi")
	public synchronized  boolean _OnMRAdded(String uuid, String name) {
		if(uuid == null || name == null) {
			Log.e(TAG, "_OnMRAdded parameter(s) is null !!! ");
			return true;
		}
		devMRMap.put(uuid, name);
		Log.i(TAG, "_OnMRAdded, name=" + name);
		boolean bRet = OnMRAdded(uuid, name);
		if(!bRet)
			Log.w(TAG, "OnMRAdded " + name + " failed");
		if(curMRuuid.isEmpty()) {
			curMRuuid = uuid;
			Log.i(TAG, "default MR set from null: " + name);
			OnDefaultMRChanged("", curMRuuid);
		}
		return true;
	}
	
	/**
	 * Same as _OnMSRemoved without browse state: the next default renderer is the first key in
	 * HashMap order, or "" when none remain.
	 */
	public synchronized  void _OnMRRemoved(String uuid) {
		if(uuid == null) {
			Log.e(TAG, "_OnMRRemoved parameter(s) is null !!! ");
			return;
		}
		
		devMRMap.remove(uuid);
		Log.i(TAG, "_OnMRRemoved, uuid=" + uuid);
		OnMRRemoved(uuid);
		if(uuid.equals(curMRuuid)) {
			if(devMRMap.size() > 0) {
				Iterator<String> it = devMRMap.keySet().iterator();
   			 	curMRuuid = it.next();
				Log.i(TAG, "default MR changed: last uuid=" + uuid + "new uuid=" + curMRuuid);
				OnDefaultMRChanged(uuid, curMRuuid);
			}
			else {
				curMRuuid = "";
				Log.i(TAG, "No MR now!");
				OnDefaultMRChanged(uuid, curMRuuid);
			}
		}		
	}
	
	/**
	 * Unrecognised states are logged and dropped without a callback; a null string throws from
	 * equals.
	 */
	public void _OnNotifyPlaybackState(String s) {
		int state;
		if(s.equals("TRANSITIONING")) {
			state = Constants.PLAYBACK_STATE_TRANSITIONING;
		}
		else if(s.equals("PLAYING")) {
			state = Constants.PLAYBACK_STATE_PLAYING;
		}
		else if(s.equals("PAUSED_PLAYBACK")) {
			state = Constants.PLAYBACK_STATE_PAUSED_PLAYBACK;
		}
		else if(s.equals("STOPPED")) {
			state = Constants.PLAYBACK_STATE_STOPPED;
		}
		else if(s.equals("NO_MEDIA_PRESENT")) {
			state = Constants.PLAYBACK_STATE_NO_MEDIA_PRESENT;
		}
		else {
			Log.w(TAG, "unhandled playback state: " + s);
			return;
		}
		
		OnNotifyPlaybackState(state);
	}
	
	/**
	 * Same state mapping as _OnNotifyPlaybackState; an unrecognised state means
	 * OnGetPlaybackInfoResult is not called at all, even when result is false.
	 */
	public void _OnGetPlaybackInfoResult(boolean result, String s, int speed) {
		int state;
		if(s.equals("TRANSITIONING")) {
			state = Constants.PLAYBACK_STATE_TRANSITIONING;
		}
		else if(s.equals("PLAYING")) {
			state = Constants.PLAYBACK_STATE_PLAYING;
		}
		else if(s.equals("PAUSED_PLAYBACK")) {
			state = Constants.PLAYBACK_STATE_PAUSED_PLAYBACK;
		}
		else if(s.equals("STOPPED")) {
			state = Constants.PLAYBACK_STATE_STOPPED;
		}
		else if(s.equals("NO_MEDIA_PRESENT")) {
			state = Constants.PLAYBACK_STATE_NO_MEDIA_PRESENT;
		}
		else {
			Log.w(TAG, "unhandled playback state: " + s);
			return;
		}
		
		OnGetPlaybackInfoResult(result, state, speed);
	}
	
	/**
	 * Inverse of the mapping in doSetPlayMode; an unknown name is logged and no callback is made.
	 */
	public void _OnGetPlayModeResult(boolean result, String s) {
		int mode;
		if(s.equals("NORMAL")) {
			mode = Constants.PLAYBACK_MODE_NORMAL;
		} else if(s.equals("SHUFFLE")) {
			mode = Constants.PLAYBACK_MODE_SHUFFLE;
		} else if(s.equals("REPEAT_ONE")) {
			mode = Constants.PLAYBACK_MODE_REPEAT_ONE;
		} else if(s.equals("REPEAT_ALL")) {
			mode = Constants.PLAYBACK_MODE_REPEAT_ALL;
		} else if(s.equals("RANDOM")) {
			mode = Constants.PLAYBACK_MODE_RANDOM;
		} else if(s.equals("DIRECT_1")) {
			mode = Constants.PLAYBACK_MODE_DIRECT_1;
		} else if(s.equals("INTRO")) {
			mode = Constants.PLAYBACK_MODE_INTRO;
		} else {
			Log.e(TAG, "invalid playback mode: " + s);
			return;
		}
		OnGetPlayModeResult(result, mode);
	}
	
	/**
	 * Each native takes the handle first; devID is the uuid of a server or renderer from the maps
	 * above.
	 */
	private native long _init();
	private native long _getCtrlPoint(final long self);
	private native void _uninit(final long self);
	private native boolean _rescan(final long self);
	private native boolean _rescanMS(final long self);
	private native boolean _rescanMR(final long self);
	private native String _getMSDevInfo(final long self, String devID);
	private native String _getMRDevInfo(final long self, String devID);
	private native boolean _setBrowseDir(final long self, String devID, String dirID);
	private native String _getContainerItemList(final long self);
	private native String _getMediaItemList(final long self);
	private native String _getBrowseItemInfo(final long self, String itemID);
	private native boolean _mediaOpenUri(final long self, String uri, String metadata, String devID);
	private native boolean _mediaOpen(final long self, String itemID, String devID);
	private native boolean _mediaOpenNext(final long self, String nextUri, String devID);
	private native boolean _doGetMediaInfo(final long self, String devID);
	private native boolean _doGetPlaybackInfo(final long self, String devID);
	private native boolean _doGetPositionInfo(final long self, String devID);
	private native boolean _doGetPlayMode(final long self, String devID);
	private native boolean _doPlay(final long self, String devID);
	private native boolean _doPause(final long self, String devID);
	private native boolean _doStop(final long self, String devID);
	private native boolean _doSeek(final long self, String devID, int milSeconds);
	private native boolean _doNext(final long self, String devID);
	private native boolean _doPrevious(final long self, String devID);
	private native boolean _doSetPlayMode(final long self, String devID, String playMode);
	private native boolean _doSetVolume(final long self, String devID, int volume);
	private native boolean _doGetVolume(final long self, String devID);
	private native boolean _doSetMute(final long self, String devID, boolean mute);
	private native boolean _doGetMute(final long self, String devID);
	
}
