/*
 * Runs the live-TV playback screen for one channel: it plays the channel's source sites in a
 * ViewSmartVideo and shows a week of program schedule that the user picks by day in a title bar.
 * The channel id arrives through a static field that enterActivityLiveTVPlaying sets before the
 * activity starts, and onCreate reads it once the app is initialised. Each day's schedule is asked
 * for through LiveChannleData2 and tracked in programLoadStates. Load results come back through a
 * listener that is attached only between onResume and onPause; they are posted to MyHandler, which
 * updates the state and the list adapter. Forced orientation changes are later released to
 * UNSPECIFIED by a delayed message on ValidGravityHandler.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ChannelInfor;
import com.rennevik.client.app.ChannelProgramInfor;
import com.rennevik.client.app.ChannelPrograms;
import com.rennevik.client.app.ChannlePlaySourceInfor;
import com.rennevik.client.app.LiveChannleData2;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.tools.AndroidTools;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ActivityLiveTVPlaying2 extends BaseActivity implements
ViewMultiTxtStateTitle.OnSwitchListener, View.OnClickListener, ViewSmartVideo.OnListener {
	/**
	 * Milliseconds to wait after forcing portrait before rotation is released again.
	 */
	private final static int DELAY_VALID_GRAVITY = 3000;
	private final static int HANDLE_WHAT_ID_GET_CHANNEL_LIST = 1;
	/**
	 * Message code posted by the load listener: arg1 is 1 on success and 0 on error, arg2 is the
	 * day index in the title bar, and obj is the parsed GregorianCalendar.
	 */
	private final static int HANDLE_WHAT_ID_GOT_CHANNEL_program = 2;
	private final static int HANDLE_WHAT_ID_SHOW_PROGRESS= 3;

	private static String LOG_TAG = "ActivityLiveTVPlaying2";

	/**
	 * Static so that enterActivityLiveTVPlaying can hand the id over without an intent extra;
	 * every instance of the activity reads this same value.
	 */
	private static Integer sPlayingChannelId = null;

	private ChannelInfor mChannelInfor;
	private ChannelPrograms mChannelPrograms;
	private List<ChannlePlaySourceInfor> mChannelSourceSites;

	private Integer mCurPlayingChannelId;
	/**
	 * Index into mChannelSourceSites of the site being played; playback starts at site 0.
	 */
	private int mCurPlayingSiteIndex = 0;

	private MyHandler mHandler = new MyHandler();

	private ViewMultiTxtStateTitle mChannelProgramDateTitleView;
	private ListView mChannelProgramListView;
	private ChannelProgramAdapter mProgramAdpter;

	private TextView mNoChannelProgramNoteView;

	private ViewSmartVideo mSmartVideo;
/**
 * -1 means no day is focused yet, so the first onSwitchFocus call always differs from it and
 * starts a load.
 */
private int mCurDateFocusIndex = -1;
	private LiveChannleData2 mLiveChannleData2;
	/**
	 * 验证横竖屏切换
	 */
	private final static int VALID_GRAVITY = 0;
	private ValidGravityHandler mValidGravityHandler = new ValidGravityHandler();
	/**
	 * When VALID_GRAVITY arrives, the orientation request is set back to UNSPECIFIED, which lets
	 * the sensor drive rotation again after a forced orientation.
	 */
	private class ValidGravityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == VALID_GRAVITY) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	};
	/**
	 * Becomes true only when onCreate runs to its end; it stays false if onCreate returned early.
	 */
	private boolean mFinishCreateFlag = false;

	/**
	 * Returns false and starts nothing for a null id; otherwise stores the id statically and
	 * launches the activity, which picks the id up in onCreate.
	 */
	public static boolean enterActivityLiveTVPlaying(Context context, Integer channelId) {
		if(channelId == null) {return false;}
		sPlayingChannelId = channelId;
		Intent intent = new Intent(context, ActivityLiveTVPlaying2.class);  
		context.startActivity(intent);
		return true;
	}

	/**
	 * Day load states: UNLOAD becomes LOADING when a request is accepted, then GOT on success or
	 * LOADED on error. toLoadProgram only sends a request from UNLOAD, so a LOADED day is not
	 * asked for again, while onPause puts LOADING days back to UNLOAD.
	 */
	private final static int PROGRAM_LOAD_STATE_UNLOAD = 0;
	private final static int PROGRAM_LOAD_STATE_GOT = 2;
	private final static int PROGRAM_LOAD_STATE_LOADED = 3;
	private final static int PROGRAM_LOAD_STATE_LOADING = 1;
	/**
	 * Seven slots, one per title-bar day, indexed by DAY_OF_WEEK minus 1, so Sunday is 0 and
	 * Saturday is 6.
	 */
	private int[] programLoadStates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "onCreate");
		// 这里检测一下自己的ITarget核心
		if(!mApp.hasInited()){
			// Returning here leaves every field unset; onResume runs the same check and finishes
			// the activity.
			return;
		}

		// 初始化直播是必要一个步骤
		if (! LibsChecker.checkVitamioLibs(this)){
			Log.i(LOG_TAG, "LibsChecker.checkVitamioLibs() failed.");
			// Returns before the load-state array or any view is set up.
			return;
		}
		programLoadStates = new int[7];
		for(int i = 0; i < programLoadStates.length; i++) {
			programLoadStates[i] = PROGRAM_LOAD_STATE_UNLOAD;
		}

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.v2_a_live_tv_playing);
		MobclickAgent.onEvent(this, "function","live_tv");

		// 直播初始化
		mLiveChannleData2 = mApp.getDataCenter().getLiveChannelData();
		// With loaded data and an id, the channel, its programs and its play sources are pulled at
		// once; otherwise a channel list request is sent and the three fields stay null, so doPlay
		// logs and returns false and no schedule is shown.
		if(mLiveChannleData2.hasLoadedData() && sPlayingChannelId!=null){
			mChannelInfor = mLiveChannleData2.getChannelInfor(sPlayingChannelId) ;
			mChannelPrograms = mLiveChannleData2.getChannelProgram(sPlayingChannelId);
			mChannelSourceSites = mChannelInfor.getChannlePlaySourceInfor();
		} else {
			mLiveChannleData2.doGetChannelList();
			Log.e(LOG_TAG, "Cann't found channel for id =" + sPlayingChannelId);
		}

		initViews();
		// A zero delay still goes through the message queue, so the orientation is released just
		// after onCreate returns.
		mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, 0);
		mFinishCreateFlag = true;
	}

	/**
	 * Order matters here: the adapter must exist before onSwitchFocus resets its date, and the
	 * video view must be created before doPlay uses it.
	 */
	private void initViews(){
		mNoChannelProgramNoteView = (TextView) findViewById(R.id.null_program_note);
		// 日期选择条
		mChannelProgramDateTitleView = (ViewMultiTxtStateTitle)findViewById(R.id.channel_program_date_title);
		ViewMultiTxtStateTitle.initVideoSubColumnTitle(mChannelProgramDateTitleView);
		mChannelProgramDateTitleView.setSwitchFocusListener(this);
		// Seven day names, with today's slot replaced by the "today" string.
		mChannelProgramDateTitleView.resetTitleTxt(getWeekDayNames());
		int todayIndex = getTodayIndexInWeek();
		mChannelProgramDateTitleView.setFocus(todayIndex);

		// 节目列表
		mChannelProgramListView = (ListView) findViewById(R.id.channel_program_list);
		mProgramAdpter = new ChannelProgramAdapter(this, new GregorianCalendar());
		mChannelProgramListView.setAdapter(mProgramAdpter);
		
		// -1 when no program is playing or none are known; updateListViewFocus ignores negative
		// values.
		int playingIndex = mProgramAdpter.getPlayingIndex();
		updateListViewFocus(playingIndex);
		// onSwitchFocus acts only when the index differs from mCurDateFocusIndex, which starts at
		// -1, so this shows today's date in the adapter and asks for its schedule.
		onSwitchFocus(todayIndex);

		// 播放
		mSmartVideo = (ViewSmartVideo) findViewById(R.id.smart_video);
		mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_LIVE);
		mSmartVideo.setListener(this);
		mSmartVideo.onCreate(mApp);
		doPlay(mCurPlayingSiteIndex);
	}
	
	private void resetNoProgramViewVisible(boolean isShow) {
		if(isShow){
			mNoChannelProgramNoteView.setVisibility(View.VISIBLE);
		} else {
			mNoChannelProgramNoteView.setVisibility(View.GONE);
		}
	}

	/**
	 * Scrolls so the playing row has up to three rows above it; for example, playingIndex 5
	 * selects row 2 and playingIndex 1 selects row 0.
	 */
	private void updateListViewFocus(int playingIndex) {
		if(playingIndex >=0){
			int item = playingIndex-3;
			if(item<0) {item = 0;}
			mChannelProgramListView.setSelection(item);
		}
	}
	/**
	 * The bound is checked before the increment: with 3 sites and index 2, the index becomes 3 and
	 * doPlay rejects it, so this returns false.
	 */
	private boolean playNextSite() {
		if(mChannelSourceSites!=null && mCurPlayingSiteIndex<mChannelSourceSites.size()){
			mCurPlayingSiteIndex++;
			return doPlay(mCurPlayingSiteIndex);
		} else {
			return false;
		}
	}

	/**
	 * Accepts only 0 <= siteIndex < size. It hands the whole site list plus the chosen site's
	 * name, page URL and media type to the video view, then adds the channel to the viewed list.
	 */
	private boolean doPlay(int siteIndex) {
		if(mChannelSourceSites!=null && siteIndex>=0 && siteIndex<mChannelSourceSites.size()){
		} else {
			Log.e(LOG_TAG, "mChannelSourceSites is invalid or siteIndex is invalid");
			return false;
		}

		String type = "live";
		String name = mChannelInfor.mChannelName;
		String siteName = mChannelSourceSites.get(siteIndex).mSiteName;
		String pageUrl = mChannelSourceSites.get(siteIndex).mPageURL;
		String mediaType = mChannelSourceSites.get(siteIndex).mMediaType;

		Log.i(LOG_TAG, "------ play ...");
		Log.i(LOG_TAG, "name: " + mChannelInfor.mChannelName + "  siteName: " + siteName + "  type: " + type + "  pageUrl: " + pageUrl + "  mediaType: " + mediaType);

		mSmartVideo.play(new VideoPlayCore.LiveVideo(
				mApp.getDataCenter().getFrameData(), mLiveChannleData2, sPlayingChannelId, mChannelSourceSites,
				name, type, mediaType, siteName, pageUrl));
		// 存入历史记录
		mApp.getDataCenter().getLiveChannelData().addMyChannel(mChannelInfor.mSerialId, mChannelInfor.mChannelName);
		return true;
	}

	/**
	 * Position i in the week_days array lines up with DAY_OF_WEEK minus 1; on a Wednesday
	 * (DAY_OF_WEEK 4), index 3 becomes the "today" string.
	 */
	private List<String> getWeekDayNames() {
		GregorianCalendar today = new GregorianCalendar();
		int todayInweek=today.get(Calendar.DAY_OF_WEEK) - 1;

		String[] week_day_array = getResources().getStringArray(R.array.week_days);
		ArrayList<String> week_day_list=new ArrayList<String>(week_day_array.length);
		for(int i=0; i<week_day_array.length; i++) {
			if(todayInweek == i) {
				week_day_list.add(getResources().getString(R.string.today));
			} else {
				week_day_list.add(week_day_array[i]);
			}
		}
		return week_day_list;
	}
	private int getTodayIndexInWeek() {
		GregorianCalendar today = new GregorianCalendar();
		return today.get(Calendar.DAY_OF_WEEK) - 1;
	}
	/**
	 * Moves today by index minus today's index in days, so the bar covers the current
	 * Sunday-to-Saturday week; on a Wednesday (3), index 0 gives three days back and index 6 gives
	 * three days ahead, and adding to DAY_OF_YEAR rolls over month and year ends.
	 */
	private GregorianCalendar getCalendarByTitleIndex(int index){
		GregorianCalendar today = new GregorianCalendar();
		int todayIndex = today.get(Calendar.DAY_OF_WEEK) -1;
		today.add(Calendar.DAY_OF_YEAR, index - todayIndex);
		return today;
	}

	/**
	 * The reverse of getCalendarByTitleIndex, matching on year, month and day; returns -1 for null
	 * or for a date outside the current week.
	 */
	private int getTitleIndexByCalendar(GregorianCalendar calendar){
		if(calendar == null){
			return -1;
		}
		for(int i = 0; i < programLoadStates.length; i++){
			GregorianCalendar cur = getCalendarByTitleIndex(i);
			if(cur == null) {
				continue;
			}
			if(cur.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
					&& cur.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
					&& cur.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
				return i;
			}
		}
		
		return -1;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");
		if(!mApp.hasInited()){
			finish();
		} else {
			MobclickAgent.onResume(this);
			// Results are delivered only between onResume and onPause. onPause puts pending days
			// back to UNLOAD, and the focused one is asked for again here.
			mLiveChannleData2.setOnChannelChangeistener(mOnProgramLoadListener);
			if(mCurDateFocusIndex >= 0 && programLoadStates[mCurDateFocusIndex] == PROGRAM_LOAD_STATE_UNLOAD) {
				GregorianCalendar showDate = getCalendarByTitleIndex(mCurDateFocusIndex);
				// The adapter is reset first so any schedule already held for that day shows;
				// toLoadProgram then sends a request only if the day still has none.
				mProgramAdpter.resetProgramDate(showDate);
				toLoadProgram(showDate, mCurDateFocusIndex);
			}
		}
	}

	@Override
	protected void onPause() {
		Log.i(LOG_TAG, "onPause");
		super.onPause();
		if(mApp.hasInited()){
			MobclickAgent.onPause(this);
			mLiveChannleData2.setOnChannelChangeistener(null);
			// The null check covers an onCreate that returned after the init check but before the
			// array was allocated.
			for(int i = 0; programLoadStates != null && i < programLoadStates.length; i++) {
				if(programLoadStates[i] == PROGRAM_LOAD_STATE_LOADING) {
					programLoadStates[i] = PROGRAM_LOAD_STATE_UNLOAD;
				}
			}
		}
	}

	@Override
	protected void onStop() {
		Log.i(LOG_TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		super.onDestroy();
		// Mirrors the early returns in onCreate, where mSmartVideo can remain null.
		if(mApp.hasInited()){
			if(mSmartVideo!=null){
				mSmartVideo.onDestroy();
			}
		}
	}
	
	@Override
	public void onSwitchFocus(int index) {
		// Picking the day that is already focused only logs.
		if(mCurDateFocusIndex != index){
			GregorianCalendar showDate = getCalendarByTitleIndex(index);
			Log.w(LOG_TAG, "getCalendarByTitleIndex from "+mCurDateFocusIndex+" to " + index);
			mCurDateFocusIndex = index;
			mProgramAdpter.resetProgramDate(showDate);
			// With no programs object at all, the no-program note is shown; toLoadProgram may hide
			// it again if it sends a request.
			if(mChannelPrograms == null) {
				resetNoProgramViewVisible(true);
			}
			toLoadProgram(showDate,  index);
		} else {
			Log.w(LOG_TAG, "onSwitchFocus index = " + index+", mCurDateFocusIndex="+mCurDateFocusIndex);
		}
	}
	/**
	 * Requests a day only when the date is set, its programs are missing, and its state is UNLOAD.
	 * The state moves to LOADING only when loadChannelProgram returns true, so a refused request
	 * stays UNLOAD and is tried again on the next focus or resume. Returns true when a request was
	 * attempted; a day already in another state shows the note; a day whose programs exist returns
	 * false and leaves the note untouched.
	 */
	private boolean toLoadProgram(GregorianCalendar showDate, int index){
		if(showDate != null
				&& (mChannelPrograms==null || mChannelPrograms.getProgramsByDate(showDate)==null)) {
			if(programLoadStates[index] == PROGRAM_LOAD_STATE_UNLOAD) {
				Log.w(LOG_TAG, "to load ChannelProgramInfor for " + sPlayingChannelId.toString());
				if(mLiveChannleData2.loadChannelProgram(showDate, sPlayingChannelId.toString())) {
					programLoadStates[index] = PROGRAM_LOAD_STATE_LOADING;
				}
				resetNoProgramViewVisible(false);
				return true;
			} else {
				resetNoProgramViewVisible(true);
			}
		}
		return false;
	}

	/**
	 * Each load callback turns the date string back into a title index and posts it to mHandler,
	 * which was created on the activity's thread, so state and views change there; dates that fail
	 * to parse or fall outside the current week are dropped.
	 */
	private LiveChannleData2.OnChannelChangeistener mOnProgramLoadListener = new LiveChannleData2.OnChannelChangeistener() {
		@Override
		public void loadedProgram(String reqDate) {
			Log.d(LOG_TAG, "OnLoadingChannelProgramListener loadedNew");
			GregorianCalendar programDate = mLiveChannleData2.parseChannelDate(reqDate);
			if( programDate == null) return;
			final int reqIndex = getTitleIndexByCalendar(programDate);
			if(reqIndex == -1) return;
			
			Message msg = new Message();
			msg.what = HANDLE_WHAT_ID_GOT_CHANNEL_program;
			msg.arg1 = 1;//已加载
			msg.arg2 = reqIndex;
			msg.obj = programDate;
			mHandler.sendMessage(msg);
		}

		@Override
		public void loadedProgramErr(String reqDate, String err) {
			Log.d(LOG_TAG, "OnLoadingChannelProgramListener err by " + err);
			GregorianCalendar programDate = mLiveChannleData2.parseChannelDate(reqDate);
			if( programDate == null) return;
			final int reqIndex = getTitleIndexByCalendar(programDate);
			if(reqIndex == -1) return;
			
			Message msg = new Message();
			msg.what = HANDLE_WHAT_ID_GOT_CHANNEL_program;
			msg.arg1 = 0;//加载出错
			msg.arg2 = reqIndex;
			msg.obj = programDate;
			mHandler.sendMessage(msg);
		}
		@Override
		public void loadedAllChannels() {
		}
		@Override
		public void loadedChannelLogo(Integer id, ChannelInfor channel) {
		}
		@Override
		public void loadedChannelConfig() {
		}
	};

	@Override
	public void onClick(View view) {
		view.getId();
	}

	/**
	 * Re-reads the channel, its programs and its sources for the static id from LiveChannleData2.
	 */
	private void resetChannelInfo() {
		if(mLiveChannleData2!=null && sPlayingChannelId!=null){
			mChannelInfor = mLiveChannleData2.getChannelInfor(sPlayingChannelId) ;
			mChannelPrograms = mLiveChannleData2.getChannelProgram(sPlayingChannelId);
			mChannelSourceSites = mChannelInfor.getChannlePlaySourceInfor();
		} else {
			Log.e(LOG_TAG, "Cann't found channel for id =" + sPlayingChannelId);
		}
	}

	private boolean isVertical() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Switches the video view and real full-screen mode to match the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);  
		Log.i(LOG_TAG, "onConfigurationChanged");
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {  
			Log.i(LOG_TAG, "landscape");
			mSmartVideo.toLandscape();
			AndroidTools.setRealFullScreen(this);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			Log.i(LOG_TAG, "portrait");
			mSmartVideo.toPortrait();
			AndroidTools.quitRealFullScreen(this);
		}
	} 

	/**
	 * In landscape, back forces portrait, consumes the key and releases rotation after
	 * DELAY_VALID_GRAVITY; in portrait it returns false so the base class handles back.
	 */
	@Override
	protected boolean ifProcessBackKeyPress() {
		if(!isVertical()) {
			// 强制竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
			return true;
		}
		return false;
	}
	@Override
	public String GetName() {
		return LOG_TAG;
	}

	@Override
	public void onCompletion() {
	}

	@Override
	public boolean onError() {
		AndroidTools.ToastShow(this, "遗憾.. 播放出错了", false);
		return true;
	}

	@Override
	public void onForceSwitchScreen(boolean isPor) {
		if(isPor) {
			Log.i(LOG_TAG, "force to portrait");
			// 强制竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
		} else {
			Log.i(LOG_TAG, "force to lanscape");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mValidGravityHandler.removeMessages(VALID_GRAVITY);
		}
	}

	@Override
	public void onAllowRotateScreen(boolean isAllow, boolean isRetainPortrait) {
		if(isAllow) {
			Log.i(LOG_TAG, "allow rotate screen");
			// 允许旋转
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			Log.i(LOG_TAG, "not allow rotate screen");
			// 不允许旋转，强制竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}		
	}

	@Override
	public void onVerticalReturnButtonClicked() {
		finish();
	}

	@Override
	public void onGetVideoSource(VideoInfor video_info) {
	}
	
	/**
	 * On success the day becomes GOT, and the programs object is fetched if it was still null. On
	 * error the day becomes LOADED, so no further request is sent for it. In both cases the list
	 * and the note change only if that day is still the focused one.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_WHAT_ID_GOT_CHANNEL_program:
				int index = msg.arg2;
				GregorianCalendar programDate = (GregorianCalendar) msg.obj;
				if(msg.arg1 == 1) {
					Log.d(LOG_TAG, "HANDLE_WHAT_ID_GOT_CHANNEL_program "+ "curFocusIndex = " + mCurDateFocusIndex+", index = "+index);
					programLoadStates[index] = PROGRAM_LOAD_STATE_GOT;
					if(mChannelPrograms == null) {
						mChannelPrograms = mLiveChannleData2.getChannelProgram(sPlayingChannelId);
					}
					if(mCurDateFocusIndex == index) {
						resetNoProgramViewVisible(false);
						mProgramAdpter.resetProgramDate(programDate);
					}
				} else {
					programLoadStates[index] = PROGRAM_LOAD_STATE_LOADED;
					if(mCurDateFocusIndex == index) {
						resetNoProgramViewVisible(true);
						mProgramAdpter.resetProgramDate(programDate);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Lists one day's programs taken from the activity's mChannelPrograms, colouring rows by their
	 * position relative to mPlayingIndex.
	 */
	public class ChannelProgramAdapter extends BaseAdapter {

		protected Context mContext;
		private List<ChannelProgramInfor> programInfors;
		private int mPlayingIndex = -1;

		private int mPlayingTxtColor;
		private int mNormalTxtColor;
		private int mPassedTxtColor;

		public ChannelProgramAdapter(Context context, GregorianCalendar programDate){
			mContext = context;
			mPlayingTxtColor = context.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_playing);
			mNormalTxtColor = context.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_next);
			mPassedTxtColor = context.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_pass);
			if(programDate!=null && mChannelPrograms!=null){
				programInfors = mChannelPrograms.getProgramsByDate(programDate);
				resetPlayingindex();
			}
		}
		/**
		 * A null date or null programs clears the list. Otherwise the list is reloaded, the
		 * playing row is found again, and the list scrolls to that row, or to the top when no
		 * program is playing.
		 */
		public void resetProgramDate(GregorianCalendar programDate) {
			if(programDate!=null && mChannelPrograms!=null){
				programInfors = mChannelPrograms.getProgramsByDate(programDate);
				if(programInfors!=null){
					Log.d(LOG_TAG, "resetProgramDate size = " + programInfors.size() + " for " + programDate.toString());
					GregorianCalendar today = new GregorianCalendar();
					if(programDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
							&& programDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)
							&& programDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)){
						mChannelPrograms.getPlayingProgram();
					}
				}
				resetPlayingindex();
				notifyDataSetInvalidated();
				if(mPlayingIndex == -1){
					updateListViewFocus(0);
				} else {
					updateListViewFocus(mPlayingIndex);
				}
			} else {
				if(programInfors!=null){
					programInfors=null;
				}
				notifyDataSetInvalidated();
			}
		}

		/**
		 * The first item that reports isPlaying wins; -1 when there is none.
		 */
		private void resetPlayingindex() {
			mPlayingIndex = -1;
			if(programInfors!=null){
				ChannelProgramInfor infor;
				for(int i=0; i<programInfors.size(); i++){
					infor = programInfors.get(i);
					if(infor!=null && infor.isPlaying()){
						mPlayingIndex = i;
						return;
					}
				}
			}
		}

		public int getPlayingIndex() {
			return mPlayingIndex;
		}
		@Override
		public int getCount() {
			return programInfors==null ? 0 : programInfors.size();
		}

		@Override
		public Object getItem(int id) {
			if(programInfors!=null && id>=0 && id <programInfors.size()){
				return programInfors.get(id);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int id) {
			return (long) id;
		}

		/**
		 * Reuses convertView when one is given, assuming it is a row from the same layout. With
		 * mPlayingIndex 4, rows 0 to 3 get the passed colour, row 4 gets the playing colour and
		 * flag, and rows 5 and up get the normal colour; with -1, every row is normal.
		 */
		@Override
		public View getView(int id, View convertView, final ViewGroup parent) {
			LinearLayout ProgramInforView = null;
			if(programInfors!=null 
					&& id>=0 && id<programInfors.size()){
				ChannelProgramInfor infor = programInfors.get(id);
				if(infor != null) {
					if(convertView == null) {
						final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
						ProgramInforView = (LinearLayout) inflater.inflate(R.layout.v2_e_channel_program_list_item, parent, false);
					} else {
						ProgramInforView = (LinearLayout) convertView;
					}
					TextView timeView = (TextView)ProgramInforView.findViewById(R.id.program_time);
					timeView.setText(infor.getProgramTimeStr());
					TextView nameView = (TextView)ProgramInforView.findViewById(R.id.program_name);
					nameView.setText(infor.mProgramName);
					TextView playingFlagView = (TextView)ProgramInforView.findViewById(R.id.program_playing_note);
					if(mPlayingIndex == id){
						playingFlagView.setVisibility(View.VISIBLE);
						timeView.setTextColor(mPlayingTxtColor);
						nameView.setTextColor(mPlayingTxtColor);
					} else {
						if(id < mPlayingIndex) {
							playingFlagView.setVisibility(View.GONE);
							timeView.setTextColor(mPassedTxtColor);
							nameView.setTextColor(mPassedTxtColor);
						} else {
							playingFlagView.setVisibility(View.GONE);
							timeView.setTextColor(mNormalTxtColor);
							nameView.setTextColor(mNormalTxtColor);
						}
					}
				}
			}
			return ProgramInforView;
		}
	}
}
