/*
 * An Android screen that lists live TV channels grouped into channel sets, with a tab title to
 * switch sets and an embedded live video player. enter() keeps the clicked entry in a static field
 * and starts the screen, then onCreate builds index-paired key and display-name lists from string
 * resources and fills the views from the shared live channel data. Once channel data is loaded,
 * either right away or through the loadedAllChannels callback posted to mBaseHandler,
 * doneGotChannelList focuses a set and plays its first channel. Data callbacks are registered only
 * between onResume and onPause. Orientation is forced on request and handed back to the sensor
 * later by ValidGravityHandler.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ChannelInfor;
import com.rennevik.client.app.ChannelPrograms;
import com.rennevik.client.app.ChannelSets;
import com.rennevik.client.app.ChannlePlaySourceInfor;
import com.rennevik.client.app.LiveChannleData2;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.client.ui.AsynLoadLogoChannelListView;
import com.rennevik.client.ui.ChannelListAdapter;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.tools.AndroidTools;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.List;

public class ActivityLiveTVAll extends BaseActivity implements View.OnClickListener,
		ViewMultiTxtStateTitle.OnSwitchListener, LiveChannleData2.OnChannelChangeistener,
		ViewSmartVideo.OnListener {
	private static String LOG_TAG = ActivityLiveTVAll.class.getSimpleName();

	/**
	 * Message code for ValidGravityHandler; on receipt, orientation goes back to being chosen by
	 * the sensor.
	 */
	private static final int VALID_GRAVITY = 0;
	/**
	 * Delay in milliseconds before a forced portrait switch is released back to the sensor.
	 */
	private static final int DELAY_VALID_GRAVITY = 3000;

	/**
	 * Static, so the entry passed to enter() is shared by every instance of this screen; it is
	 * only replaced with non-null entries.
	 */
	private static VideoEntryOnline mVideoEntry = null;

	/**
	 * Index-paired with mShowChannelSetDisplayName, and each index is also the tab position in
	 * mChannelSetTitleView, so the same position gives both the set key and its tab label.
	 */
	private List<String> mShowChannelSetKeys;
	private List<String> mShowChannelSetDisplayName;

	private LiveChannleData2 mLiveChannelData;
	private ChannelListAdapter mListAdapter;
	private AsynLoadLogoChannelListView mAsynlogoLoader;
	private ViewMultiTxtStateTitle mChannelSetTitleView;
	private ViewSmartVideo mSmartVideo;
	private TextView mTextNoContentNotice;

	private ListView mChannelListView;

	private ChannelPrograms mCurPlayingChannelPrograms;

	private ChannelInfor mCurPlayingChannelInfor;

	private ChannelSets mCurChannelSets;
	private int mPlayingSourceSiteIndex = 0;
	private Integer mCurPlayingChannelId;
	private List<ChannlePlaySourceInfor> mCurPlayingChannelSourceSites;

	private ValidGravityHandler mValidGravityHandler = new ValidGravityHandler();
	/**
	 * Becomes true only when onCreate runs to the end; onDestroy checks it so the player is not
	 * destroyed when onCreate returned early.
	 */
	private boolean mFinishCreateFlag = false;


	private static final int HANDLE_ARG2_ID_OK = 1;
	private static final int HANDLE_ARG2_ID_ERR = 2;
	private static final int HANDLE_WHAT_ID_GOT_CHANNEL_LIST = 3;
	private static final int HANDLE_WHAT_ID_GET_CHANNEL_LIST_TIME_OUT = 2;
	private static final int HANDLE_WHAT_ID_GOT_TODAY_CHANNEL_PROGRAM = 4;
	private static final int HANDLE_WHAT_ID_REFRESH_CHANNEL_LOGO = 6;

	private static final int HANDLE_WHAT_ID_GOT_CHANNEL_LOGO = 5;

	/**
	 * A null clickVideo does nothing: no entry is stored and no screen starts.
	 */
	public static void enter(Context from, VideoEntryOnline clickVideo) {
		if (clickVideo != null) {

			mVideoEntry = clickVideo;
			Intent it = new Intent(from, ActivityLiveTVAll.class);
			from.startActivity(it);

		}
	}
	
	@Override
	public String GetName() {
		return LOG_TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "onCreate");

		// Returning before setContentView leaves every view null; onResume then finishes the
		// screen, and the other lifecycle methods guard on the same check.
		if (!mApp.hasInited()) {
			return;
		}

		if (!LibsChecker.checkVitamioLibs(this)) {
			Log.i(LOG_TAG, "LibsChecker.checkVitamioLibs() failed.");
			return;
		}

		Resources res;
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v2_a_live_all_tv);

		res = getResources();
		String[] substrKey = res.getStringArray(R.array.all_live_tv_subcolumn_keys);
		String[] substrDis = res.getStringArray(R.array.all_live_tv_subcolumn_names);
		// Keys and names are paired by index, so arrays of different lengths stop setup here
		// without views being initialised.
		if (substrKey.length != substrDis.length) {
			return;
		}

		mShowChannelSetKeys = new ArrayList<String>(substrKey.length);
		mShowChannelSetDisplayName = new ArrayList<String>(substrKey.length);
		for (int i = 0; i < substrKey.length; i++) {
			mShowChannelSetKeys.add(substrKey[i]);
			mShowChannelSetDisplayName.add(substrDis[i]);
		}

		MobclickAgent.onEvent(this, "channel", "live_tv");

		mLiveChannelData = mApp.getDataCenter().getLiveChannelData();

		initViews();

		// Sent with no delay so the screen starts with sensor-driven orientation.
		mValidGravityHandler.sendEmptyMessage(VALID_GRAVITY);
		
		mFinishCreateFlag = true;

	}

	private void initViews() {

		mTextNoContentNotice = (TextView) this.findViewById(R.id.no_content_notice);
		mTextNoContentNotice.setVisibility(View.GONE);
		
		mChannelSetTitleView = (ViewMultiTxtStateTitle) this.findViewById(R.id.channel_set_title);
		ViewMultiTxtStateTitle.initVideoSubColumnTitle(mChannelSetTitleView);
		mChannelSetTitleView.setSwitchFocusListener(this);

		mChannelListView = (ListView) this.findViewById(R.id.channel_list);
		mAsynlogoLoader = new AsynLoadLogoChannelListView();

		mListAdapter = new ChannelListAdapter(this, mChannelListView, mLiveChannelData,
				mApp.getDataCenter().getMyChannelVideoMgr());
		mChannelListView.setAdapter(mListAdapter);
		mAsynlogoLoader.init(this, mChannelListView, mListAdapter);

		mChannelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The list position is an index into the current set's serial id list; a click
				// replays with isPlay true, which also records the channel in the "my" set.
				if (position < mCurChannelSets.getChannelSerialIdList().size()) {
					resetCurPlayingChannelData(
							mCurChannelSets.getChannelSerialIdList().get(position), true);
				}

			}

		});

		mSmartVideo = (ViewSmartVideo) this.findViewById(R.id.smart_video);
		mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_LIVE);
		mSmartVideo.setListener(this);
		mSmartVideo.onCreate(mApp);

		mChannelSetTitleView.resetTitleTxt(mShowChannelSetDisplayName);

		// If the data is not loaded yet, the same fill happens later via loadedAllChannels and
		// handleMessage.
		if (mLiveChannelData.hasLoadedData()) {
			Log.i(LOG_TAG, "mLiveChannelData, has loaded.");
			doneGotChannelList(true);

		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.i(LOG_TAG, "onStart");
		if (mApp.hasInited())
			mAsynlogoLoader.activeImageLoader();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		Log.i(LOG_TAG, "onRestart");
		
		mAsynlogoLoader.activeImageLoader();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(LOG_TAG, "onResume");

		if (!mApp.hasInited()) {
			finish();
		} else {
			// The listener is cleared again in onPause, so channel data callbacks only arrive
			// while this screen is in the foreground.
			mLiveChannelData.setOnChannelChangeistener(this);
		}
	}

	@Override
	protected void onPause() {
		Log.i(LOG_TAG, "onPause");
		super.onPause();

		if (mApp.hasInited())
			mLiveChannelData.setOnChannelChangeistener(null);

	}

	@Override
	protected void onStop() {
		Log.i(LOG_TAG, "onStop");
		super.onStop();

		if (mApp.hasInited())
			mAsynlogoLoader.unactiveImageLoader();
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");


		super.onDestroy();


		// Both checks matter: after an early return in onCreate the player was never created.
		if (mApp.hasInited() && mFinishCreateFlag)
			if (mSmartVideo != null)
				mSmartVideo.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(LOG_TAG, "onNewIntent ...");
	}

	@Override
	public void onClick(View v) {
		if (null == v)
			return;

		switch (v.getId()) {

		}

	}

	private boolean isVertical() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Log.i(LOG_TAG, "onConfigurationChanged");

		// Switching to landscape shows the player full screen; the portrait branch below undoes
		// both steps.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i(LOG_TAG, "landscape");

			mSmartVideo.toLandscape();
			AndroidTools.setRealFullScreen(this);
		}

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i(LOG_TAG, "portrait");

			mSmartVideo.toPortrait();

			AndroidTools.quitRealFullScreen(this);

		}

	}

	@Override
	protected boolean ifProcessBackKeyPress() {
		// In landscape, back first forces portrait and is consumed, with the sensor released after
		// DELAY_VALID_GRAVITY; in portrait it returns false so the base class handles back.
		boolean consume = true;

		if (!isVertical()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY,
					DELAY_VALID_GRAVITY);
		} else {
			consume = false;
		}

		return consume;

	}

	/**
	 * Picks the set at index 0, or index 1 when set 0 exists but has no channels. For example,
	 * keys [a, b] with set a empty focus tab 1 and show set b. If set 0 is missing, or the
	 * fallback set is missing, the no-content notice is shown instead. The fallback needs at least
	 * two keys.
	 */
	private void doneGotChannelList(boolean doneFlag) {

		if (doneFlag) {

			int channelSetIndex = 0;
			ChannelSets focusChannelSet = mLiveChannelData
									.getChannelSetBykey(mShowChannelSetKeys.get(channelSetIndex));

			if (focusChannelSet != null) {
				Log.i(LOG_TAG , "focusChannelSet !=  null");
				if (focusChannelSet.getChannelSerialIdList().size() == 0) {
					Log.i(LOG_TAG , "focusChannelSet.getChannelSerialIdList().size() == 0");
					channelSetIndex = 1;
					focusChannelSet = mLiveChannelData
							.getChannelSetBykey(mShowChannelSetKeys.get(channelSetIndex));

					mChannelSetTitleView.setFocus(channelSetIndex);
				} else {
					channelSetIndex = 0;
					mChannelSetTitleView.setFocus(channelSetIndex);
				}
			}

			if (focusChannelSet != null) {

				mListAdapter.resetChannel(focusChannelSet.getChannelSerialIdList(), false);

				// Programs for every channel are requested here; results come back through
				// loadedProgram, which refreshes the list.
				mLiveChannelData.loadAllChannelTodayPrograms();
				mCurChannelSets = focusChannelSet;

				// Starts playback of the set's first channel; onSwitchFocus passes false instead,
				// so switching tabs never interrupts the player.
				resetFocusChannelSet(mCurChannelSets, true);
				mTextNoContentNotice.setVisibility(View.GONE);
			} else {
				mTextNoContentNotice.setVisibility(View.VISIBLE);
				Log.w(LOG_TAG, "Cann't load channel set for channelSetIndex = "
						+ channelSetIndex);
			}

		}

	}

	@Override
	public void onSwitchFocus(int position) {
		Log.i(LOG_TAG, "onSwitchFocus: " + position);

		// position is the tab index, mapped to a set key through mShowChannelSetKeys.
		ChannelSets focusChannelSet = mLiveChannelData.getChannelSetBykey(mShowChannelSetKeys
				.get(position));
		if (focusChannelSet != null) {
			
			mAsynlogoLoader.clearData(false);
			
			mCurChannelSets = focusChannelSet;
			Log.i(LOG_TAG, "list size: " + focusChannelSet.getChannelSerialIdList().size());
			// The second argument is true only for the set whose key name is "favorite".
			mListAdapter.resetChannel(focusChannelSet.getChannelSerialIdList(), 
					focusChannelSet.mKeyName.equals("favorite"));
			
			if (focusChannelSet.getChannelSerialIdList().size() == 0) {
				Log.i(LOG_TAG, "focusChannelSet.getChannelSerialIdList().size() == 0");
				mTextNoContentNotice.setVisibility(View.VISIBLE);
			} else {
				mTextNoContentNotice.setVisibility(View.GONE);
			}

			resetFocusChannelSet(mCurChannelSets, false);

		} else {
			mTextNoContentNotice.setVisibility(View.VISIBLE);
			// The text is set only in this branch, so a later empty set shows whatever text the
			// notice last had.
			mTextNoContentNotice.setText("暂无相关节目");

			Log.w(LOG_TAG, "onSwitchFocus Cann't load channel set for channelSetIndex = "
					+ position);
		}

	}

	/**
	 * Selects the first channel of the set; a null or empty set leaves the current channel data
	 * unchanged.
	 */
	private void resetFocusChannelSet(ChannelSets curChannelSets, boolean isPlay) {
		if (curChannelSets == null) {
			return;
		}

		if (curChannelSets.getChannelSerialIdList().isEmpty()
				|| curChannelSets.getChannelSerialIdList().size() <= 0) {
			return;
		}

		Integer id = curChannelSets.getChannelSerialIdList().get(0);
		resetCurPlayingChannelData(id, isPlay);
	}

	/**
	 * Records the id, info, programs and source sites of the chosen channel. With isPlay it marks
	 * the channel as playing, plays source site 0, and adds the channel to the "my" set unless
	 * that set is the one shown.
	 */
	private void resetCurPlayingChannelData(Integer curChannelId, boolean isPlay) {

		mCurPlayingChannelId = curChannelId;
		mCurPlayingChannelInfor = mLiveChannelData.getChannelInfor(curChannelId);
		mCurPlayingChannelPrograms = mLiveChannelData.getChannelProgram(curChannelId);
		// Relies on getChannelInfor returning a channel for this id.
		mCurPlayingChannelSourceSites = mCurPlayingChannelInfor.getChannlePlaySourceInfor();

		if (isPlay) {
			mListAdapter.setPlayingId(curChannelId);
			doPlay(0);

			if (!mCurChannelSets.mKeyName.equals("my")) {
				mLiveChannelData.addMyChannel(curChannelId,
						mCurPlayingChannelInfor.mChannelName);
			}
			

		}
	}

	/**
	 * Returns false when there are no source sites or the index is out of range; with two sites,
	 * indexes 0 and 1 play and 2 is rejected.
	 */
	private boolean doPlay(int playSiteIndex) {
		if (mCurPlayingChannelSourceSites == null || playSiteIndex < 0
				|| playSiteIndex >= mCurPlayingChannelSourceSites.size()) {
			Log.e(LOG_TAG, "mCurPlayingChannelSourceSites is invalid or "
					+ "siteIndex is invalid");
			return false;
		}

		final String channelType = "live";

		String videoName, siteName, pageUrl, mediaType = null;

		videoName = mCurPlayingChannelInfor.mChannelName;

		siteName = mCurPlayingChannelSourceSites.get(playSiteIndex).mSiteName;
		pageUrl = mCurPlayingChannelSourceSites.get(playSiteIndex).mPageURL;

		Log.i(LOG_TAG, "------ play ...");
		Log.i(LOG_TAG, "name: " + mCurPlayingChannelInfor.mChannelName
				+ "  siteName: " + siteName + "  type: " + channelType + "  pageUrl: "
				+ pageUrl + "  mediaType: " + mediaType);

		// The player gets the whole site list along with the chosen site's name and page URL.
		mSmartVideo.play(new VideoPlayCore.LiveVideo(mApp.getDataCenter().getFrameData(),
				mLiveChannelData, mCurPlayingChannelId, mCurPlayingChannelSourceSites,
				videoName, channelType, mediaType, siteName, pageUrl));

		return true;
	}


	/**
	 * Data callbacks only post a message, so the list is refreshed from the handler's thread
	 * rather than the caller's.
	 */
	@Override
	public void loadedProgram(String reqTime) {
		Log.d(LOG_TAG, "got today's channel program !!! ");
		mBaseHandler.sendEmptyMessage(MSG_WHAT_GOT_CHANNEL_PROGRAM);
	}

	@Override
	public void loadedProgramErr(String reqTime, String errReason) {
		Log.e(LOG_TAG, "load today's channel program err by " + errReason);
	}

	@Override
	public void loadedChannelLogo(Integer channelId, ChannelInfor ci) {
	}

	@Override
	public void loadedChannelConfig() {
		mBaseHandler.sendEmptyMessage(MSG_WHAT_GOT_CHANNEL_CONFIG);
	}

	/**
	 * Message codes are offsets 1 to 3 above BASE_MSG_WHAT_ID; handleMessage compares against
	 * these fields.
	 */
	private int MSG_WHAT_GOT_CHANNEL_PROGRAM = BASE_MSG_WHAT_ID + 1;
	private int MSG_WHAT_GOT_CHANNEL_CONFIG = BASE_MSG_WHAT_ID + 2;
	private int MSG_WHAT_GOT_ALL_CHANNEL = BASE_MSG_WHAT_ID + 3;

	@Override
	protected boolean handleMessage(Message msg) {
		// Program and channel config updates only need the list redrawn, while a full channel load
		// rebuilds the focused set.
		if (msg.what == MSG_WHAT_GOT_CHANNEL_PROGRAM || msg.what == MSG_WHAT_GOT_CHANNEL_CONFIG) {
			mListAdapter.notifyDataSetChanged();
		} else if (msg.what == MSG_WHAT_GOT_ALL_CHANNEL) {
			doneGotChannelList(true);
		}

		// Every message is reported as handled, including codes matched by neither branch.
		return true;
	}

	@Override
	public void loadedAllChannels() {
		mBaseHandler.sendEmptyMessage(MSG_WHAT_GOT_ALL_CHANNEL);
	}

	// Lets the sensor decide the orientation again after a forced switch.
	private class ValidGravityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == VALID_GRAVITY) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}

		}

	}

	@Override
	public void onForceSwitchScreen(boolean isSwitchToPortrait) {
		// Forced portrait is released back to the sensor after DELAY_VALID_GRAVITY; forced
		// landscape cancels any pending release so the sensor cannot rotate it back.
		if (isSwitchToPortrait) {
			Log.i(LOG_TAG, "force to portrait");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY,
					DELAY_VALID_GRAVITY);
		} else {
			Log.i(LOG_TAG, "force to lanscape");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mValidGravityHandler.removeMessages(VALID_GRAVITY);
		}

	}

	@Override
	public void onVerticalReturnButtonClicked() {
		finish();

	}

	@Override
	public void onGetVideoSource(VideoInfor vi) {

	}

	@Override
	public void onCompletion() {

	}

	@Override
	public boolean onError() {
		Log.i(LOG_TAG, "onError");
		// Returns true after the toast, reporting the error as handled here.
		AndroidTools.ToastShow(this, "遗憾.. 播放出错了", false);
		return true;
	}

	@Override
	public void onAllowRotateScreen(boolean isAllow, boolean isRetainPortrait) {
		// Allowing rotation hands orientation to the sensor; disallowing it locks the screen to
		// portrait.
		if(isAllow){
			Log.i(LOG_TAG, "allow rotate screen");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else{
			Log.i(LOG_TAG, "not allow rotate screen");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
	}

}
