/*
 * Keeps the live TV channel catalog: channel sets, a map from serial id to channel details, and
 * per-channel program guides, all parsed from JSON and reported to one OnChannelChangeistener. The
 * expected call order is init, then setProtocolMgr, then asyncInit. asyncInit starts
 * LoadConfigTask, which parses the JSON cached in Config and then asks ProtocolMgr for the online
 * channel list. The request's replies come back through done(). The MultiScreenDBHelper supplies
 * "my" channels, last played sources and user-added content, while Config holds the cached JSON,
 * the md5 and the favorites. mMd5 marks the data version, and an online reply with the same md5
 * leaves all state untouched.
 */
package com.rennevik.client.app;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseIntArray;

import com.rennevik.client.R;
import com.rennevik.client.data.ChannelPlayedSourceInfor;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgListener;
import com.rennevik.client.protocol.MsgOnlineTVChannelListReq;
import com.rennevik.client.protocol.MsgOnlineTVProgramReq;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.ui_v2.MultiScreenDBHelper;
import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannleData2 implements MsgListener {
	public static final String CHANNEL_DEFAULT_MD5 = "default";

	public static final String CHANNEL_SET_KEY_CUSTOM = "custom";
	public static final String CHANNEL_SET_KEY_FAVORITE = "favorite";
	public static final String CHANNEL_SET_KEY_MY = "my";


	private static final String LOG_TAG = "LiveChannleData2";

	/**
	 * Built lazily by getChannelSetKeys. Its order decides the order of the parsed sets in
	 * mChannelSets.
	 */
	private static List<String> sChannleSetKeys = null;

	/**
	 * Lists the online set keys that parseChannelData looks for under "title". The local keys
	 * "custom", "favorite" and "my" are not in this list.
	 */
	public static List<String> getChannelSetKeys() {
		if (sChannleSetKeys == null) {
			sChannleSetKeys = new CopyOnWriteArrayList<String>();
			sChannleSetKeys.add("all");
			sChannleSetKeys.add("sat");
			sChannleSetKeys.add("cctv");
			sChannleSetKeys.add("edu");
			sChannleSetKeys.add("sports");
			sChannleSetKeys.add("oversea");
		}
		return sChannleSetKeys;
	}

    public static int makeLocalChannelSerialId() {
        return -1;
    }

	/**
	 * Only the three local set keys map to a string resource. Any other key, a null key or a null
	 * context gives null.
	 */
	public static String getLocalChannelSetDisplayName(Context context, String channelKey) {
		String rtnDisplayName = null;
		if(channelKey == null || context == null ) {
			return  rtnDisplayName;
		}

		if (channelKey.equals(CHANNEL_SET_KEY_CUSTOM)) {
			rtnDisplayName = context.getResources().getString(R.string.channel_name_custom);
		} else if (channelKey.equals(CHANNEL_SET_KEY_FAVORITE)) {
			rtnDisplayName = context.getResources().getString(R.string.channel_name_favorite);
		} else if (channelKey.equals(CHANNEL_SET_KEY_MY)) {
			rtnDisplayName =  context.getResources().getString(R.string.channel_name_my);
		}

		return rtnDisplayName;
	}

	public static interface OnChannelChangeistener {
		void loadedChannelConfig();

		void loadedProgram(String dateStr);

		void loadedProgramErr(String dateStr, String errInfor);

		void loadedChannelLogo(final Integer channelSerialId, final ChannelInfor infor);

		void loadedAllChannels();
	}

	/**
	 * Maps a channel serial id to its details. A channel that appears in several sets is stored
	 * once here, and the sets hold only its id.
	 */
	private Map<Integer, ChannelInfor> mChannelInfoMap;

	/**
	 * A ConcurrentHashMap, because done() fills it from program replies while callers read it
	 * through getChannelProgram.
	 */
	private Map<Integer, ChannelPrograms> mChannelPrograms;

	private List<ChannelSets> mChannelSets;

	/**
	 * The "my" set currently in mChannelSets. It is kept so that it can be removed by identity
	 * before a rebuilt one is added.
	 */
	private ChannelSets mMyChannelSets;

	/**
	 * Starts as "default" in init, is replaced by the Config value in asyncInit, and is updated
	 * after a changed online parse. It is sent with each channel-list request.
	 */
	private String mMd5;

	private boolean mIsLoadedData = false;

	/**
	 * True from a successful send in doGetChannelList until done() sees the reply. It keeps to one
	 * channel-list request at a time.
	 */
	private boolean mIsLoadingData = false;

	private Context mContext;

	private LoadConfigTask mLoadConfigTask;

	private ProtocolMgr mProtocolMgr;

	private OnChannelChangeistener mChannelChangeListener;

	private boolean mInitedFlag;

	private boolean mIsLoadingTodayPrograms;

	private MultiScreenDBHelper mDbHelper;

	public LiveChannleData2() {
		Log.i(LOG_TAG, "LiveChannleData2");
	}

	/**
	 * Needs init first, since it uses mContext, mChannelSets and the maps that init creates.
	 * mInitedFlag is set only later, in onPostExecute.
	 */
	public void asyncInit() {
		Log.i(LOG_TAG, "init");
		if (mInitedFlag) {
			Log.w(LOG_TAG, "has init");
			return;
		}
		mMd5 = Config.getValue(Config.CONFIG_KEY_CHANNEL_DATA_MD5, CHANNEL_DEFAULT_MD5);
		Log.i(LOG_TAG, "local md5 is: " + mMd5);
		mLoadConfigTask = new LoadConfigTask(mContext);
		mLoadConfigTask.execute();
	}

	/**
	 * Creates the containers that every other method reads. A call to unInit or asyncInit before
	 * this one would fail on null fields.
	 */
	public void init(Context context, MultiScreenDBHelper dbHelper) {
		Log.i(LOG_TAG, "init");
		mContext = context;
		mDbHelper = dbHelper;
		mMd5 = CHANNEL_DEFAULT_MD5;
		mChannelSets = new ArrayList<ChannelSets>();
		mChannelInfoMap = new HashMap<Integer, ChannelInfor>();
		mChannelPrograms = new ConcurrentHashMap<Integer, ChannelPrograms>();
	}

	/**
	 * Runs on the LoadConfigTask background thread. A cached JSON that fails to parse returns
	 * false before the "my" set is rebuilt. A missing cache still rebuilds "my" from the database,
	 * filtered against the current channel map.
	 */
	private boolean synLoadConfig(Context context) {
		String jsonStr = Config.getValue(Config.CONFIG_KEY_CHANNEL_DATA_JSON, null);
		if (jsonStr != null && jsonStr.length() > 0) {
			Log.i(LOG_TAG, "from config jsonStr len = " + jsonStr.length());
			if (!parseChannelData(jsonStr, false)) {
				return false;
			}
		} else {
			Log.w(LOG_TAG, "could not load channels from config.");
		}
		//加入我的频道
		mChannelSets.remove(mMyChannelSets);
		mMyChannelSets = new ChannelSets(true);
		mMyChannelSets.mKeyName = LiveChannleData2.CHANNEL_SET_KEY_MY;
		mMyChannelSets.mDisplayName = LiveChannleData2.getLocalChannelSetDisplayName(context,LiveChannleData2.CHANNEL_SET_KEY_MY);
		loadMyLocalChannels(mMyChannelSets);
		mChannelSets.add(mMyChannelSets);
		return true;
	}

	/**
	 * mMd5 and mIsLoadedData are left as they are. Clearing mProtocolMgr makes doGetChannelList
	 * return early until setProtocolMgr is called again.
	 */
	public void unInit() {
		mProtocolMgr = null;
		mInitedFlag = false;
		mChannelPrograms.clear();
		mChannelInfoMap.clear();
		mChannelSets.clear();
	}

	public String getMd5() {
		return mMd5;
	}

	public boolean hasLoadedData() {
		return mIsLoadedData;
	}

	/**
	 * @param jsonStr
	 * @param fromOnline
	 * @return false if the data could not be parsed
	 */
	private boolean parseChannelData(String jsonStr, boolean fromOnline) {
		Log.i(LOG_TAG, "parseChannelData fromOnline: " + fromOnline);
		// The work is done in temporaries first, so a JSONException anywhere leaves the current
		// sets and map unchanged.
		if (StringUtils.IsEmpty(jsonStr)) {
			Log.i(LOG_TAG, "jsonStr is empty");
			return false;
		}

		// load playedChannelSource
		SparseIntArray channelPlayedResourceMap = new SparseIntArray();
		if (mDbHelper != null) {
			List<ChannelPlayedSourceInfor> playedSources = mDbHelper.loadLiveChannelLastPlayedSource();
			if (playedSources != null) {
				for (ChannelPlayedSourceInfor sourceInfor : playedSources) {
					channelPlayedResourceMap.put(sourceInfor.mChannelId, sourceInfor.mSourceId);
				}
			}
		}


		List<ChannelSets> channelSets = new ArrayList<ChannelSets>(8);
		Map<Integer, ChannelInfor> channelInforMap = new HashMap<Integer, ChannelInfor>();
		String md5;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			md5 = jsonObject.getString("md5");
			// An empty md5 counts as success but changes nothing.
			if (md5 == null || md5.length() < 1) {
				Log.i(LOG_TAG, "md5 is empty");
				return true;
			}
			Log.i(LOG_TAG, "fromOnline: " + fromOnline + " mMd5: " + mMd5 + " md5: " + md5);
			// Online data with the version already held is treated as success, so done() still
			// calls loadedAllChannels.
			if (fromOnline && mMd5.equals(md5)) {
				Log.i(LOG_TAG, "fromOnline == true && mMd5.equals(md5) == true");
				return true;
			}

			List<String> channelSetKeys = getChannelSetKeys();
			JSONObject setKeyNameObject = jsonObject.getJSONObject("title");
			// A set is created only for a listed key present in "title". Every such key must also
			// have its own object with a "list" array, or the whole parse fails.
			for (String key : channelSetKeys) {
				if (setKeyNameObject.has(key)) {
					String displayName = setKeyNameObject.getString(key);
					ChannelSets channelSet = new ChannelSets(false);
					channelSet.mKeyName = key;
					channelSet.mDisplayName = displayName;
					channelSets.add(channelSet);
				}
			}

			for (ChannelSets chSet : channelSets) {
				int channelSourceCount = 0;
				JSONObject channelSetObject = jsonObject.getJSONObject(chSet.mKeyName);
				JSONArray channelsObject = channelSetObject.getJSONArray("list");
				int count = channelsObject.length();
				if (count <= 0) {
					continue;
				}
				for (int index = 0; index < count; index++) {
					JSONObject channelObject = channelsObject.getJSONObject(index);
					int serialId = channelObject.getInt("SerialID");
					Integer sId = new Integer(serialId);

					// If an earlier set already parsed this SerialID, the same channel is shared
					// here. For example, id 12 listed under both "all" and "cctv" is parsed once
					// and its id is added to both sets.
					if (channelInforMap.containsKey(sId)) {
						ChannelInfor infor = channelInforMap.get(sId);
						chSet.addChannel(infor.mSerialId);
					} else {
						// A channel whose fields fail to parse comes back null. It is left out of
						// this set, but the other channels are kept.
						ChannelInfor infor = parseChannelInfor(channelObject, channelPlayedResourceMap);
						if (infor != null) {
							channelSourceCount = channelSourceCount + infor.getChannlePlaySourceInfor().size();
							chSet.addChannel(infor.mSerialId);
							channelInforMap.put(infor.mSerialId, infor);
						}
					}

				}
				Log.d(LOG_TAG, chSet.mDisplayName + "" + "channelSet has channel num = " + chSet.getChannelSerialIdList().size() + ", all channelSource num = " + channelSourceCount + "-----------------");
			}
		} catch (JSONException e) {
			Log.w(LOG_TAG, "parseChannelData Fail by " + e.toString());
			channelSets.clear();
			channelInforMap.clear();
			return false;
		}

		// Cached data is always applied. Online data is applied only on a new md5, after which the
		// cached JSON is deleted from Config.
		if (fromOnline) {
			if (!mMd5.equals(md5)) {
				setNewChannelData(channelSets, channelInforMap);
				Log.d(LOG_TAG, "update the new md5 :" + md5 + ", jsonStr len = " + jsonStr.length());
				mMd5 = md5;
				Config.deleteValue(Config.CONFIG_KEY_CHANNEL_DATA_JSON);
			}
		} else {
			setNewChannelData(channelSets, channelInforMap);
		}
		return true;
	}

	/**
	 * Every listed field is required. A missing field, including one inside any source, drops the
	 * whole channel.
	 */
	private ChannelInfor parseChannelInfor(JSONObject channelObject, SparseIntArray playedChannelSourceMap) {
		ChannelInfor infor = null;
		if (channelObject == null) {
			return infor;
		}
		infor = new ChannelInfor(false);
		try {
			int serialId = channelObject.getInt("SerialID");
			infor.mSerialId = new Integer(serialId);
			infor.mNumber = channelObject.getInt("ChannelNum");
			infor.mRegionId = channelObject.getInt("RegionIdB");
			infor.mChannelName = channelObject.getString("VideoName");
			infor.mDataType = channelObject.getString("DataType");
			infor.mLiveType = channelObject.getString("LiveType");
			infor.mLogoUrl = channelObject.getString("logo");
			infor.mIsSupportReview = channelObject.getInt("ReviewSupport") == 1;
			infor.mReviewType = channelObject.getString("ReviewType");
			infor.mReviewData = channelObject.getString("ReviewData");
			JSONArray channelSourceListObject = channelObject.getJSONArray("list");
			for (int index = 0; index < channelSourceListObject.length(); index++) {
				JSONObject sourceInforObject = channelSourceListObject.getJSONObject(index);
				ChannlePlaySourceInfor sourceInfor = parseChannelSourceInfor(sourceInforObject);
				if (sourceInfor != null) {
					// A source is passed true when its id equals the channel's last played source.
					// For example, last played 7 with sources 3, 7 and 9 passes true only for 7.
					// An id of 0 means none is recorded, so it never matches.
					int sourceId = playedChannelSourceMap.get(serialId);
					if (sourceId > 0 && sourceId == sourceInfor.mSourceId) {
						infor.addChannlePlaySourceInfor(sourceInfor, true);
					} else {
						infor.addChannlePlaySourceInfor(sourceInfor, false);
					}
				}
			}
		} catch (JSONException e) {
			Log.w(LOG_TAG, "parseChannelInfor Fail by " + e.toString());
			infor = null;
		}
		return infor;
	}

	/**
	 * Only "LiveType" is optional, and an "HD" value of 1 is the only one that sets mIsHD.
	 * JSONException goes up to parseChannelInfor, which drops the channel.
	 */
	private ChannlePlaySourceInfor parseChannelSourceInfor(JSONObject channelSourceObject) throws JSONException {
		ChannlePlaySourceInfor sourceInfor = null;
		if (channelSourceObject == null) {
			return sourceInfor;
		}

		sourceInfor = new ChannlePlaySourceInfor();
		sourceInfor.mSourceId = channelSourceObject.getInt("SourceId");
		sourceInfor.mRankPriority = channelSourceObject.getInt("RankPriority");
		sourceInfor.mRetryNum = channelSourceObject.getInt("RetryNum");
		sourceInfor.mRetryTime = channelSourceObject.getInt("RetryTime");
		sourceInfor.mVolumeWeight = channelSourceObject.getInt("VolumeWeight");
		sourceInfor.mIsHD = (channelSourceObject.getInt("HD") == 1);
		sourceInfor.mLiveFrom = channelSourceObject.getString("LiveFrom");
		if (channelSourceObject.has("LiveType")) {
			sourceInfor.mLiveType = channelSourceObject.getString("LiveType");
		}
		sourceInfor.mMediaType = channelSourceObject.getString("MediaType");
		sourceInfor.mPageURL = channelSourceObject.getString("PageURL");
		sourceInfor.mSiteName = channelSourceObject.getString("SiteName");

		return sourceInfor;
	}

	/**
	 * Non-positive ids are ignored, the same as the 0 that means "none" in the played-source
	 * lookup.
	 */
	public void recordChannelPlayResource(final int channelId, final int playingResourceId) {
		if(channelId <= 0 || playingResourceId <= 0) {
			return;
		}

		Log.i(LOG_TAG, "enter record one Channel PlayResource --");
		ChannelInfor channelInfor = mChannelInfoMap.get(channelId);
		if (channelInfor == null) {
			return;
		}
		List<ChannlePlaySourceInfor> sources = channelInfor.getChannlePlaySourceInfor();
		int index = 0;
		boolean foundFlag = false;
		for (; index < sources.size(); index++) {
			ChannlePlaySourceInfor sourceInfr = sources.get(index);
			if (sourceInfr.mSourceId == playingResourceId) {
				foundFlag = true;
				break;
			}
		}

		if (foundFlag == false) {
			Log.e(LOG_TAG, "recordChannelPlayResource NOT FOUND source for channelId=" + channelId + ", resourceId =" + playingResourceId);
			return;
		}
		Log.i(LOG_TAG, "record one Channel PlayResource");
		// Moves the played source to the front of the channel's list. For example, [A, B, C] with
		// C playing becomes [C, A, B], and index 0 needs no move.
		if(index > 0) {
			ChannlePlaySourceInfor playingSource = sources.remove(index);
			sources.add(0, playingSource);
		}

		// Calling run() directly writes to the database on the caller's own thread.
		Runnable runnable = new Runnable() {
			public void run() {
				if (mDbHelper != null)
				{
					mDbHelper.addNewPlayedChannelSource(channelId, playingResourceId);
				}
			}
		};
		runnable.run();
	}

	// update local data
	private boolean setNewChannelData(List<ChannelSets> channelSets, Map<Integer, ChannelInfor> channelInforMap) {
		Log.i(LOG_TAG, "setNewChannelData");
		if (channelSets == null || channelInforMap == null) {
			return false;
		}
		// The new map is in place before "my" is loaded, which keeps only ids found in it.
		mChannelInfoMap.clear();
		mChannelInfoMap.putAll(channelInforMap);

		//加入我的频道
		mChannelSets.remove(mMyChannelSets);
		mMyChannelSets = new ChannelSets(true);
		mMyChannelSets.mKeyName = LiveChannleData2.CHANNEL_SET_KEY_MY;
		mMyChannelSets.mDisplayName = LiveChannleData2.getLocalChannelSetDisplayName(mContext, LiveChannleData2.CHANNEL_SET_KEY_MY);
		loadMyLocalChannels(mMyChannelSets);
		mChannelSets.add(mMyChannelSets);

		// The local sets in the current mChannelSets are appended after the parsed sets, so online
		// sets come first in index order.
		for(ChannelSets myChannelSet : mChannelSets) {
			if (myChannelSet.isLocal()) {
				channelSets.add(myChannelSet);
			}
		}

		mChannelSets.clear();
		mChannelSets.addAll(0, channelSets);

		mIsLoadedData = true;
		return true;
	}

	/**
	 * The last two characters of a non-local set's name are cut off. For example, a 6-character
	 * name gives its first 4. Such names need at least two characters for substring to work.
	 */
	public List<String> getChannelSetDisplayNames() {
		List<String> rtnList = null;
		if (mChannelSets == null || mChannelSets.size() == 0) {
			return rtnList;
		}
		rtnList = new ArrayList<String>(mChannelSets.size());
		for (ChannelSets channelSet : mChannelSets) {
			int clipOffset = (channelSet.isLocal() ? 0 : 2);
			rtnList.add(channelSet.mDisplayName.substring(0, channelSet.mDisplayName.length() - clipOffset));
		}

		return rtnList;
	}

	/**
	 * An index outside the set list gives null, not an exception.
	 */
	public ChannelSets getChannelSet(int index) {
		ChannelSets rtn = null;
		if (index >= 0 && index < mChannelSets.size()) {
			rtn = mChannelSets.get(index);
		}
		return rtn;
	}

	/**
	 * Returns the first set with that key, or null. Every set in the list needs a non-null
	 * mKeyName.
	 */
	public ChannelSets getChannelSetBykey(String key) {
		ChannelSets rtn = null;
		for (ChannelSets sets : mChannelSets) {
			if (sets.mKeyName.equals(key)) {
				rtn = sets;
				break;
			}
		}
		return rtn;
	}

	public ChannelInfor getChannelInfor(Integer channelSerialId) {
		ChannelInfor rtnInfor = null;
		if (channelSerialId == null) {
			return rtnInfor;
		}
		rtnInfor = mChannelInfoMap.get(channelSerialId);
		return rtnInfor;
	}

	public ChannelPrograms getChannelProgram(Integer channelSerialId) {
		ChannelPrograms rtnValue = null;
		if (channelSerialId == null) {
			return rtnValue;
		}
		rtnValue = mChannelPrograms.get(channelSerialId);
		return rtnValue;
	}

	/**
	 * Keeps the database order and skips ids not in mChannelInfoMap. It must run after the map is
	 * filled.
	 */
	private void loadMyLocalChannels(ChannelSets chanelSets) {
		if (chanelSets == null || mDbHelper == null ) {
			return;
		}
		List<Integer> myChannelIds = mDbHelper.loadAllMyChannel();
		if(myChannelIds != null) {
			for (Integer id : myChannelIds) {
				if (mChannelInfoMap.containsKey(id)) {
					chanelSets.addChannel(id);
				} else {
					Log.w(LOG_TAG, "load my channel from db Cann't found infor by " + id);
				}
			}
		}
	}

	/*
	save data to local
	 */
	public void addMyChannel(final Integer channelId, final String channelName) {
		// Does nothing before synLoadConfig or setNewChannelData has created the "my" set.
		if (channelId == null || mMyChannelSets == null) {
			return;
		}

		List<Integer> cusMyChannelIds = mMyChannelSets.getChannelSerialIdList();
		// Only the head of the list is checked, so re-adding the channel that is already first
		// costs no database write.
		if (cusMyChannelIds.size() > 0) {
			if (channelId.equals(cusMyChannelIds.get(0))) {
				return;
			}
		}

		Log.d(LOG_TAG, "addMyChannel id = " + channelId);
		mMyChannelSets.addChannels(channelId, true, true);

		// The set in memory changes at once. The database row, with "livetv" as its category, is
		// written later on the AsyncTask thread.
		AsyncTask<String, Integer, Integer> saveChannelTask = new AsyncTask<String, Integer, Integer>() {
			@Override
			protected Integer doInBackground(String... newChId) {
				if (mDbHelper != null) {
					mDbHelper.addNewMyPlayed(newChId[0], newChId[1], "livetv");
				}
				return null;
			}
		};
		saveChannelTask.execute(channelId.toString(), channelName);
	}
	// save content added by the user
	public void addContentByUser(final String url, final String name) {
		if(url==null||name==null)
			return;
		AsyncTask<String, Integer, Integer> saveChannelTask = new AsyncTask<String, Integer, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				if (mDbHelper != null) {
					mDbHelper.addNewContentByUser(url, name,"livetv");
				}
				return null;
			}
		};
		saveChannelTask.execute(url,name);
	}

	/**
	 * Gives an empty list when there is no database helper. Otherwise it returns whatever the
	 * helper loads for "livetv".
	 */
	public List<ContentAddedByUser> loadAllChannelAddedByUser() {
		List<ContentAddedByUser> list=new ArrayList<ContentAddedByUser>();
		if (mDbHelper != null) {
			list= mDbHelper.loadContentsAddedByUser("livetv");
		}
		return list;
	}

	/**
	 * Unlike addContentByUser, this deletes on the caller's thread.
	 */
	public void deleteContentByUser(final String url) {
		if( url == null)
			return;
		if (mDbHelper != null) {
			mDbHelper.deleteOneContentByUser(url);
		}
	}


	/**
	 * Needs a known channel and a set keyed "favorite" in mChannelSets. The whole favorite set is
	 * then saved to Config as one string.
	 */
	public void addFavoriteChannel(Integer channelSerialId) {
		if (channelSerialId == null || mChannelInfoMap.get(channelSerialId) == null) {
			return;
		}

		ChannelSets rtnChannelSets = null;
		for (ChannelSets sets : mChannelSets) {
			if (sets.mKeyName.equals(LiveChannleData2.CHANNEL_SET_KEY_FAVORITE)) {
				rtnChannelSets = sets;
				break;
			}
		}
		if (rtnChannelSets == null) {
			return;
		}

		rtnChannelSets.addChannel(channelSerialId);
		saveFAvoriteChannels(rtnChannelSets);
	}

	/**
	 * Works like addFavoriteChannel but removes the id, then saves the whole remaining set.
	 */
	public void remoteFavoriteChannel(Integer channelSerialId) {
		if (channelSerialId == null || mChannelInfoMap.get(channelSerialId) == null) {
			return;
		}

		ChannelSets rtnChannelSets = null;
		for (ChannelSets sets : mChannelSets) {
			if (sets.mKeyName.equals(LiveChannleData2.CHANNEL_SET_KEY_FAVORITE)) {
				rtnChannelSets = sets;
				break;
			}
		}
		if (rtnChannelSets == null) {
			return;
		}

		rtnChannelSets.removeChannel(channelSerialId);
		saveFAvoriteChannels(rtnChannelSets);
	}

	private void saveFAvoriteChannels(ChannelSets favorites) {
		if (favorites == null) {
			return;
		}
		String channelSaveStr = favorites.getConfigSaveString();
		if (channelSaveStr != null) {
			Config.setValue(Config.CONFIG_KEY_CHANNEL_FAVORITE, channelSaveStr);
		}
	}

	/**
	 * Adds the ids saved by saveFAvoriteChannels into the given set. A missing Config entry leaves
	 * the set as it is.
	 */
	private void loadFavoriteChannelsFromConfig(ChannelSets favorites) {
		if (favorites == null) {
			return;
		}
		String channelSaveStr = Config.getValue(Config.CONFIG_KEY_CHANNEL_FAVORITE, null);
		if (channelSaveStr != null) {
			favorites.addFromConfigSaveString(channelSaveStr);
		}
	}

	/**
	 * The flag is only read and written through this pair of methods.
	 */
	public boolean isLoadingTodayProgram() {
		return mIsLoadingTodayPrograms;
	}

	public void setLoadingTodayProgramFlag(boolean isLoading) {
		mIsLoadingTodayPrograms = isLoading;
	}

	public void setOnChannelChangeistener(OnChannelChangeistener onChangeListener) {
		mChannelChangeListener = onChangeListener;
	}

	/**
	 * A null channel id asks loadChannelProgram for every channel's guide for the current date.
	 */
	public boolean loadAllChannelTodayPrograms() {
		GregorianCalendar todayDate = new GregorianCalendar();

		return loadChannelProgram(todayDate, null);
	}

	/**
	 * A failed send leaves mIsLoadingData false, so a later call can try again.
	 */
	public void doGetChannelList() {
		if (mIsLoadingData || mProtocolMgr == null) {
			return;
		}

		MsgOnlineTVChannelListReq req = new MsgOnlineTVChannelListReq(getMd5());
		if (-1 == mProtocolMgr.sendProtoMsg(req, this)) {
			Log.w(LOG_TAG, "doGetChannelList fail to send req !");
		} else {
			mIsLoadingData = true;
		}
	}

	@Override
	public void done(AbstrProtoReqMsg reqMsg) {
		if(reqMsg == null) {
			return ;
		}

		if (reqMsg.getReqType().equals(ProtocolConstant.ReqType.EReq_GetChannelProgram)) {
			MsgOnlineTVProgramReq req = (MsgOnlineTVProgramReq)reqMsg;
			// A failed program request is reported with the date string the request was built
			// with.
			if ( AbstrProtoReqMsg.ProcessCode.DONE != reqMsg.getProcessCode()) {
				if (mChannelChangeListener != null) {
					mChannelChangeListener.loadedProgramErr(req.getDateStr(), "MsgOnlineTVProgramReq got failt !");
				}
				return;
			}
			processLoadedTodayProgramResp(req.getDateStr(), reqMsg.getResp().getRawRespStr());
		} else if (reqMsg.getReqType().equals(ProtocolConstant.ReqType.EReq_GetLiveChannelList)) {
			MsgOnlineTVChannelListReq req = (MsgOnlineTVChannelListReq) reqMsg;
			if(AbstrProtoReqMsg.ProcessCode.DONE == reqMsg.getProcessCode()) {
				// Runs the online path of parseChannelData. loadedAllChannels fires on any true
				// result, including an unchanged md5.
				if(parseChannelData(req.getResp().getRawRespStr(), true)){
					Log.d(LOG_TAG, "parseChannelData ----- ok --");
					if(mChannelChangeListener != null) {
						mChannelChangeListener.loadedAllChannels();
					}
				} else {
					Log.e(LOG_TAG, "Fail to parse ChannelData !! rawStr = " + req.getResp().getRawRespStr());
				}
			}
			mIsLoadingData = false;
		}
	}

	public boolean isLoadingChannelList() {
		return mIsLoadingData;
	}

	public void setProtocolMgr(ProtocolMgr protocolMgr) {
		mProtocolMgr = protocolMgr;
	}

	/**
	 * Needs setProtocolMgr first, because mProtocolMgr is used without a null check. Success means
	 * only that the request was sent.
	 */
	public boolean loadChannelProgram(GregorianCalendar date, String channelId) {
		boolean rtnValue = false;
		if (date == null) {
			return rtnValue;
		}

		// GregorianCalendar.MONTH counts from 0, so 1 is added. Month index 0 with day 9 formats
		// as "-01-09", with two-digit zero padding.
		String dateStr = String.format("%04d-%02d-%02d", date.get(GregorianCalendar.YEAR), date.get(GregorianCalendar.MONTH) + 1, date.get(GregorianCalendar.DAY_OF_MONTH));
		MsgOnlineTVProgramReq req = new MsgOnlineTVProgramReq(channelId, dateStr);
		if (-1 == mProtocolMgr.sendProtoMsg(req, this)) {
			Log.w(LOG_TAG, "loadAllChannelTodayPrograms fail to send req !");
		} else {
			rtnValue = true;
		}

		return rtnValue;
	}

	/**
	 * Reverses the format used by loadChannelProgram by taking 1 off the month. The calendar is
	 * lenient by default, so out-of-range parts roll over instead of failing.
	 */
	public GregorianCalendar parseChannelDate(String dateStr) {
		GregorianCalendar calendar = null;
		if (StringUtils.IsEmpty(dateStr)) {
			return calendar;
		}

		String[] dateMembers = dateStr.split("-");
		if (dateMembers == null || dateMembers.length != 3) {
			return calendar;
		}

		try {
			int y = Integer.parseInt(dateMembers[0]);
			int m = Integer.parseInt(dateMembers[1]) - 1;
			int d = Integer.parseInt(dateMembers[2]);
			calendar = new GregorianCalendar(y, m, d);
		} catch (NumberFormatException e) {
			calendar = null;
			Log.w(LOG_TAG, "parseChannelDate fail by " + e.toString());
		}

		return calendar;
	}

	/**
	 * Expects one date key mapping channel ids to arrays of {"program", "time"} objects. The
	 * listener is always told about reqDate, not the date in the reply.
	 */
	public void processLoadedTodayProgramResp(String reqDate, String jsonResp) {
		Log.d(LOG_TAG, "enter processLoadedTodayProgramResp");
		if (StringUtils.IsEmpty(jsonResp) || StringUtils.IsEmpty(reqDate)) {
			return;
		}

		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonResp);
			// the response must hold exactly one date entry
			if (jsonObject.length() == 1) {
				Iterator<String> iterator = jsonObject.keys();
				String date = iterator.next();
				GregorianCalendar calendar = parseChannelDate(date);
				if (calendar == null) {
					Log.w(LOG_TAG, "processLoadedTodayProgramResp failed by parseChannelDate return NULL !");
					// The parse failure is reported before returning.
					if (mChannelChangeListener != null) {
						mChannelChangeListener.loadedProgramErr(reqDate, "parse failed !! ");
					}
					return;
				} else {
					Log.d(LOG_TAG, "processLoadedTodayProgramResp got date :" + date);
				}
				JSONObject eleAObject = jsonObject.getJSONObject(date);
				Iterator<String> idIterator = eleAObject.keys();
				Log.d(LOG_TAG, "processLoadedTodayProgramResp got channel number :" + eleAObject.length());
				while (idIterator.hasNext()) {
					String channelId = idIterator.next();
					// Integer.decode also reads "0x" hex and treats a leading zero as octal, so
					// "010" becomes channel 8.
					Integer channelIdInteger = Integer.decode(channelId);
					ChannelPrograms channelPrograms = mChannelPrograms.get(channelIdInteger);
					if (channelPrograms == null) {
						channelPrograms = new ChannelPrograms();
						mChannelPrograms.put(channelIdInteger, channelPrograms);
					}
					JSONArray programsObject = eleAObject.getJSONArray(channelId);
					int programNum = programsObject.length();
					List<ChannelProgramInfor> channelProgramList = new ArrayList<ChannelProgramInfor>(programNum);
					for (int index = 0; index < programNum; index++) {
						JSONObject programObject = programsObject.getJSONObject(index);
						String programName = programObject.getString("program");
						String timeStr = programObject.getString("time");
						ChannelProgramInfor programInfor = new ChannelProgramInfor();
						programInfor.setProgramTime(timeStr);
						programInfor.mProgramName = programName;
						channelProgramList.add(programInfor);
					}
					// Sorts with ChannelProgramInfor's own ordering before the list is stored
					// under the parsed date.
					Collections.sort(channelProgramList);
					channelPrograms.addProgramInfor(calendar, channelProgramList);
				}
				if (mChannelChangeListener != null) {
					mChannelChangeListener.loadedProgram(reqDate);
				}
				result = true;
			}
		} catch (JSONException e) {
			Log.w(LOG_TAG, "processLoadedTodayProgramResp by " + e.toString());
		} catch (NumberFormatException nf) {
			Log.w(LOG_TAG, "processLoadedTodayProgramResp by " + nf.toString());
		}
		// Covers a top-level object without exactly one key and any caught exception. The
		// early-return path has already reported its own error.
		if (mChannelChangeListener != null && !result) {
			mChannelChangeListener.loadedProgramErr(reqDate, "parse failed !! ");
		}
	}

	/**
	 * Runs the config parse and the first online request off the main thread, then sets
	 * mInitedFlag on the main thread.
	 */
	private class LoadConfigTask extends AsyncTask<Object, Void, Boolean> {
		private Context mContext;

		public LoadConfigTask(Context context) {
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean rtn = LiveChannleData2.this.synLoadConfig(mContext);
			// doGetChannelList runs here whatever synLoadConfig returned, so online data is asked
			// for even when the cache failed to parse.
			LiveChannleData2.this.doGetChannelList();
			return rtn;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The flag and loadedChannelConfig come whatever the Boolean result was. This flag is
			// what makes a second asyncInit return early.
			mInitedFlag = true;
			if (mChannelChangeListener != null) {
				mChannelChangeListener.loadedChannelConfig();
			}
		}
	}
}
