/*
 * Shows one week of TV program listings for a single channel, whose id enterActivityLiveTVProgram
 * stores in a static field before starting the screen. onCreate reads channel info and programs
 * from the shared live-channel data, builds a weekday tab bar whose tabs map to dates in the
 * current Sunday-to-Saturday week, and fills the list adapter for the focused day. Switching tabs
 * calls toLoadProgram, which asks the data layer for days it does not have yet. The listener
 * registered in onResume turns each result into a message for MyHandler, which updates the per-day
 * load state and refreshes the list if that day is still focused. onPause unregisters the listener
 * and resets in-flight days so that onResume can request them again.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ChannelInfor;
import com.rennevik.client.app.ChannelProgramInfor;
import com.rennevik.client.app.ChannelPrograms;
import com.rennevik.client.app.ChannlePlaySourceInfor;
import com.rennevik.client.app.LiveChannleData2;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements OnSwitchListener so that the date tab bar reports focus changes through
 * onSwitchFocus.
 */
public class ActivityLiveTVProgram extends BaseActivity implements ViewMultiTxtStateTitle.OnSwitchListener, View.OnClickListener {
	private static String LOG_TAG = "ActivityLiveTVProgram";
	private static final int HANDLE_WHAT_ID_GET_CHANNEL_LIST = 1;
	private static final int HANDLE_WHAT_ID_GOT_CHANNEL_program = HANDLE_WHAT_ID_GET_CHANNEL_LIST + 1;
	private static final int HANDLE_WHAT_ID_SHOW_PROGRESS = HANDLE_WHAT_ID_GOT_CHANNEL_program + 1;
	/**
	 * Per-day load states: UNLOAD is the only state toLoadProgram will request from, LOADING marks
	 * a request the data layer accepted, GOT marks a successful result, and LOADED is what the
	 * handler stores when a load reports an error.
	 */
	private static final int PROGRAM_LOAD_STATE_UNLOAD = 0;
	private static final int PROGRAM_LOAD_STATE_LOADING = 1;
	private static final int PROGRAM_LOAD_STATE_GOT = 2;
	private static final int PROGRAM_LOAD_STATE_LOADED = 3;
	/**
	 * Message id for ValidGravityHandler, which releases a forced screen orientation.
	 */
	private static final int VALID_GRAVITY = 0;
	/**
	 * Set by enterActivityLiveTVProgram before the intent is sent, because the intent carries no
	 * extras, so this static is the only route for the channel id into a new instance.
	 */
	private static Integer sPlayingChannelId = null;

	private Integer mCurPlayingChannelId;
	private LiveChannleData2 mLiveChannleData2;
	private ChannelInfor mChannelInfor;
	private ChannelPrograms mChannelPrograms;
	private List<ChannlePlaySourceInfor> mChannelSourceSites;
	private int mCurPlayingSiteIndex = 0;
	private ViewMultiTxtStateTitle mChannelProgramDateTitleView;
	private ListView mChannelProgramListView;
	private TextView mNoChannelProgramNoteView;
	private ChannelProgramAdapter mProgramAdpter;
	private MyHandler mHandler = new MyHandler();
	/**
	 * -1 means no tab is focused yet, so the first onSwitchFocus call always differs and triggers
	 * a load.
	 */
	private int mCurDateFocusIndex = -1;
	/**
	 * Indexed the same way as the tabs, DAY_OF_WEEK - 1, so 0 is Sunday and 6 is Saturday.
	 */
	private int[] programLoadStates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "onCreate");
		// A new process has neither the app's init nor the channel id, so there is nothing to show.
		if (!mApp.hasInited() || sPlayingChannelId == null){
			finish();
			return;
		}
		if (!LibsChecker.checkVitamioLibs(this)){
			Log.i(LOG_TAG, "LibsChecker.checkVitamioLibs() failed.");
			return;
		}
		// one load state per day of the week
		programLoadStates = new int[7];
		for (int i = 0; i < programLoadStates.length; i++){
			programLoadStates[i] = PROGRAM_LOAD_STATE_UNLOAD;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v2_a_live_tv_playing);
		MobclickAgent.onEvent(this, "function", "live_tv");
		mLiveChannleData2 = mApp.getDataCenter().getLiveChannelData();
		// When the channel list is not loaded yet, a fetch is started and the screen goes on with
		// null channel fields, so the title stays empty and the focused day is requested through
		// toLoadProgram.
		if (mLiveChannleData2.hasLoadedData() && sPlayingChannelId != null){
			mChannelInfor = mLiveChannleData2.getChannelInfor(sPlayingChannelId);
			mChannelPrograms = mLiveChannleData2.getChannelProgram(sPlayingChannelId);
			mChannelSourceSites = mChannelInfor.getChannlePlaySourceInfor();
		}
		else {
			mLiveChannleData2.doGetChannelList();
			Log.e(LOG_TAG, "Cann't found channel for id =" + sPlayingChannelId);
		}
		initViews();
		// A zero delay posts the release after onCreate returns, so the sensor can pick the
		// orientation once the screen is up.
		mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, 0);
	}

	private void initViews() {
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setVisibility(View.VISIBLE);
		Button backBtn = (Button)titleBar.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView titleTxtView = (TextView)titleBar.findViewById(R.id.headline);
		if (mChannelInfor != null){
			titleTxtView.setText(mChannelInfor.mChannelName);
		}
		
		mNoChannelProgramNoteView = (TextView)findViewById(R.id.null_program_note);
		mChannelProgramDateTitleView = (ViewMultiTxtStateTitle)findViewById(R.id.channel_program_date_title);
		ViewMultiTxtStateTitle.initVideoSubColumnTitle(mChannelProgramDateTitleView);
		mChannelProgramDateTitleView.setSwitchFocusListener(this);
		// Tab titles and the focus index both come from DAY_OF_WEEK - 1; on a Wednesday,
		// DAY_OF_WEEK is 4, so tab 3 is focused and labelled as today.
		mChannelProgramDateTitleView.resetTitleTxt(getWeekDayNames());
		int focusIndex = getTodayIndexInWeek();
		mChannelProgramDateTitleView.setFocus(focusIndex);
		mChannelProgramListView = (ListView)findViewById(R.id.channel_program_list);
		// Built with today's date, the adapter only has rows when program data was already present
		// in onCreate.
		mProgramAdpter = new ChannelProgramAdapter(this, new GregorianCalendar());
		mChannelProgramListView.setAdapter(mProgramAdpter);
		int playingIndex = mProgramAdpter.getPlayingIndex();
		updateListViewFocus(playingIndex);
		// Called directly because mCurDateFocusIndex is still -1; if setFocus already notified the
		// listener, the equal-index check in onSwitchFocus makes this call do nothing.
		onSwitchFocus(focusIndex);
		
		final View videoContainer = findViewById(R.id.smart_video);
		// The video area in the shared layout is hidden; this screen shows only the program list.
		videoContainer.setVisibility(View.GONE);
	}

	private void resetNoProgramViewVisible(boolean isShow) {
		if (isShow){
			mNoChannelProgramNoteView.setVisibility(View.VISIBLE);
		} else {
			mNoChannelProgramNoteView.setVisibility(View.GONE);
		}
	}

	private void updateListViewFocus(int playingIndex) {
		// keep a few earlier programs visible above the playing one
		if (playingIndex >= 0){
			// Scrolls so that up to three earlier programs stay above the playing one: playing
			// index 5 selects row 2, and playing index 1 is clamped to row 0.
			int targetIndex = playingIndex - 3;
			if (targetIndex < 0){
				targetIndex = 0;
			}
			mChannelProgramListView.setSelection(targetIndex);
		}
	}

	private List<String> getWeekDayNames(){
		final GregorianCalendar calendar = new GregorianCalendar();
		int todayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// The string array is read by DAY_OF_WEEK - 1, so it must list Sunday first for the
		// "today" label to replace the right day.
		String[] daysInWeek = getResources().getStringArray(R.array.week_days);
		List<String> dayList = new ArrayList<String>(daysInWeek.length);
		for (int i = 0; i < daysInWeek.length; ++i){
			if (todayIndex == i){
				dayList.add(getResources().getString(R.string.today));
			} else{
				dayList.add(daysInWeek[i]);
			}
		}
		return dayList;
	}

	private int getTodayIndexInWeek(){
		final GregorianCalendar calendar = new GregorianCalendar();
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	private GregorianCalendar getCalendarByTitleIndex(int index){
		final GregorianCalendar today = new GregorianCalendar();
		int todayIndex = today.get(Calendar.DAY_OF_WEEK) - 1;
		// Shifts today by the tab offset inside the current week: if today is Wednesday (index 3),
		// tab 0 goes back 3 days to Sunday and tab 6 goes forward 3 days to Saturday, so earlier
		// tabs are past days, not next week.
		today.add(Calendar.DAY_OF_YEAR, (index - todayIndex));
		return today;
	}
	
	/**
	 * Reverse of getCalendarByTitleIndex, matching on year, month and day only; a date outside the
	 * current week, such as a result that arrives after the week has rolled over, gives -1.
	 */
	private int getTitleIndexByCalendar(GregorianCalendar calendar){
		if (calendar != null){
			for (int i = 0; i < programLoadStates.length; ++i){
				GregorianCalendar curCal = getCalendarByTitleIndex(i);
				if (curCal != null){
					if (curCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
							&& curCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
							&& curCal.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)){
						return i;
					}
				}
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
		MobclickAgent.onResume(this);
		mLiveChannleData2.setOnChannelChangeistener(mOnProgramLoadListener);
		// A focused day whose load was dropped while paused is requested again.
		if (mCurDateFocusIndex >= 0 && programLoadStates[mCurDateFocusIndex] == PROGRAM_LOAD_STATE_UNLOAD){
			GregorianCalendar showDate = getCalendarByTitleIndex(mCurDateFocusIndex);
			mProgramAdpter.resetProgramDate(showDate);
			toLoadProgram(showDate, mCurDateFocusIndex);
		}
	}

	@Override
	protected void onPause() {
		Log.i(LOG_TAG, "onPause");
		super.onPause();
		MobclickAgent.onPause(this);
		mLiveChannleData2.setOnChannelChangeistener(null);
		// Results arriving while paused are not delivered, so pending days go back to UNLOAD.
		if (programLoadStates != null){
			for (int i = 0; i < programLoadStates.length; i++){
				if (programLoadStates[i] == PROGRAM_LOAD_STATE_LOADING){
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
	}

	@Override
	public void onSwitchFocus(int index) {
		// Refocusing the tab that is already shown is ignored, so no duplicate load request is
		// sent.
		if (mCurDateFocusIndex != index){
			GregorianCalendar showDate = getCalendarByTitleIndex(index);
			Log.w(LOG_TAG, "getCalendarByTitleIndex from " + mCurDateFocusIndex+ " to " + index);
			mCurDateFocusIndex = index;
			mProgramAdpter.resetProgramDate(showDate);
			// With no program data at all the empty note is shown first; toLoadProgram hides it
			// again if it sends a request.
			if (mChannelPrograms == null){
				resetNoProgramViewVisible(true);
			}
			toLoadProgram(showDate, index);
		} else {
			Log.w(LOG_TAG, "onSwitchFocus index = " + index + ", mCurDateFocusIndex=" + mCurDateFocusIndex );
		}
	}

	/**
	 * Requests a day only when the programs lack that date and its state is UNLOAD. It returns
	 * true whenever a request was attempted, even one the data layer refused; a refused request
	 * leaves the state at UNLOAD, so the next switch to that tab tries again. A day that is
	 * LOADING, GOT or LOADED but still has no data shows the empty note.
	 */
	private boolean toLoadProgram(GregorianCalendar showDate, int index) {
		boolean isLoading = false;
		if (showDate != null && (mChannelPrograms == null ||
				    				mChannelPrograms.getProgramsByDate(showDate) == null)){
			if (programLoadStates[index] == PROGRAM_LOAD_STATE_UNLOAD){
				Log.w(LOG_TAG, "to load ChannelProgramInfor for " + sPlayingChannelId.toString());
				// The data layer takes the channel id as a string, so the Integer is converted
				// here.
				if (mLiveChannleData2.loadChannelProgram(showDate, sPlayingChannelId.toString())){
					programLoadStates[index] = PROGRAM_LOAD_STATE_LOADING;
				}
				resetNoProgramViewVisible(false);
				isLoading = true;
			} else{
				resetNoProgramViewVisible(true);
			}
		}
		return isLoading;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}

	/**
	 * Returns false and starts nothing for a null id; otherwise it stores the id for onCreate and
	 * launches the screen.
	 */
	public static boolean enterActivityLiveTVProgram(Context context, Integer channelId){
		if (channelId == null){
			return false;
		}
		sPlayingChannelId = channelId;
		Intent intent = new Intent(context, ActivityLiveTVProgram.class);
		context.startActivity(intent);
		return true;
	}
	
	/**
	 * Re-reads channel info, programs and play sources for the stored id from the shared data.
	 */
	private void resetChannelInfo(){
		if (mLiveChannleData2 != null && sPlayingChannelId != null){
			mChannelInfor = mLiveChannleData2.getChannelInfor(sPlayingChannelId);
			mChannelPrograms = mLiveChannleData2.getChannelProgram(sPlayingChannelId);
			mChannelSourceSites = mChannelInfor.getChannlePlaySourceInfor();
		}else {
			Log.e(LOG_TAG, "Cann't found channel for id =" + sPlayingChannelId);
		}
	}
		
	/**
	 * Only the two program callbacks do any work. Each one parses the request date, maps it to a
	 * tab, and posts a message with arg1 as the success flag, arg2 as the tab index and obj as the
	 * date, dropping results for dates outside the current week.
	 */
	private LiveChannleData2.OnChannelChangeistener mOnProgramLoadListener = new LiveChannleData2.OnChannelChangeistener(){

		@Override
		public void loadedAllChannels() {
		}

		@Override
		public void loadedChannelConfig() {
		}

		@Override
		public void loadedChannelLogo(Integer channelId, ChannelInfor infor) {
		}

		@Override
		public void loadedProgram(String reqDate) {
			Log.d(LOG_TAG, "OnLoadingChannelProgramListener loadedNew");
			GregorianCalendar programDate = mLiveChannleData2.parseChannelDate(reqDate);
			if (programDate != null){
				int reqIndex = getTitleIndexByCalendar(programDate);
				if (reqIndex != -1){
					Message msg = new Message();
					msg.what = HANDLE_WHAT_ID_GOT_CHANNEL_program;
					msg.arg1 = 1;
					msg.arg2 = reqIndex;
					msg.obj = programDate;
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void loadedProgramErr(String reqDate, String reason) {
			Log.d(LOG_TAG, "OnLoadingChannelProgramListener err by " + reason);
			GregorianCalendar programDate = mLiveChannleData2.parseChannelDate(reqDate);
			if (programDate != null){
				int reqIndex = getTitleIndexByCalendar(programDate);
				if (reqIndex != -1){
					Message msg = new Message();
					msg.what = HANDLE_WHAT_ID_GOT_CHANNEL_program;
					msg.arg1 = 0;
					msg.arg2 = reqIndex;
					msg.obj = programDate;
					mHandler.sendMessage(msg);
				}
			}
		}
	};

	private class MyHandler extends Handler{

		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			// On success the day becomes GOT, and mChannelPrograms is fetched if it was still
			// null, because the first load can be what creates it. On failure the day becomes
			// LOADED and the empty note appears. In both cases the list is refreshed only if the
			// user is still on that tab.
			case HANDLE_WHAT_ID_GOT_CHANNEL_program:{
				int index = msg.arg2;
				GregorianCalendar programDate = (GregorianCalendar)msg.obj;
				// arg1 == 1: programs loaded, otherwise loading failed
				if (msg.arg1 == 1){
					Log.d(LOG_TAG, "HANDLE_WHAT_ID_GOT_CHANNEL_program curFocusIndex = "
							+ mCurDateFocusIndex + ", index = " + index);
					programLoadStates[index] = PROGRAM_LOAD_STATE_GOT;
					if (mChannelPrograms == null){
						mChannelPrograms = mLiveChannleData2.getChannelProgram(sPlayingChannelId);
					}
					if (mCurDateFocusIndex == index){
						resetNoProgramViewVisible(false);
						mProgramAdpter.resetProgramDate(programDate);
					} 
				} else {
					programLoadStates[index] = PROGRAM_LOAD_STATE_LOADED;
					if (mCurDateFocusIndex == index){
						resetNoProgramViewVisible(true);
						mProgramAdpter.resetProgramDate(programDate);
					}
				}
				break;
			}
			default:
			}
		}
		
	}

	/**
	 * In landscape the back press is consumed: portrait is forced, and the lock is released after
	 * DELAY_VALID_GRAVITY. In portrait it returns false, so the back press is left to the caller.
	 */
	@Override
	protected boolean ifProcessBackKeyPress() {
	boolean isConsume = true;
	if (!isVertical()){
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
	} else {
		isConsume= false;
	}
	return isConsume;
	}

	@Override
	public String GetName() {
		return LOG_TAG;
	}

	private boolean isVertical(){
	int orientation = this.getResources().getConfiguration().orientation;
	return (orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	/**
	 * Milliseconds the forced portrait lock is held after back is pressed in landscape.
	 */
	private static final int DELAY_VALID_GRAVITY = 3000;

	private class ValidGravityHandler extends Handler{

	@Override
	public void handleMessage(Message msg) {
	switch (msg.what) {
		case VALID_GRAVITY:
		{
			// UNSPECIFIED hands the orientation choice back to the system and sensor.
			ActivityLiveTVProgram.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		}
		default:
		}
	}
	}

	private ValidGravityHandler mValidGravityHandler = new ValidGravityHandler();

	/**
	 * Inner class, so it reads the activity's current mChannelPrograms on every reset and scrolls
	 * the activity's list through updateListViewFocus.
	 */
	public class ChannelProgramAdapter extends BaseAdapter{

	protected Context mContext;
	private int mPlayingIndex = -1;
	private List<ChannelProgramInfor> programInfors;

	public ChannelProgramAdapter(Context context, GregorianCalendar calendar){
	mContext = context;
	mPlayingTxtColor = context.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_playing);
	mNormalTxtColor = context.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_next);
	mPassedTxtColor = context.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_pass);
	if (calendar != null && mChannelPrograms != null){
	this.programInfors = mChannelPrograms.getProgramsByDate(calendar);
	resetPlayingindex();
	}
	}

	/**
	 * Reloads the rows for a date, recomputes the playing row, and scrolls to it, or to the top
	 * when no row is playing. When the date or the program data is null, it clears the list
	 * instead.
	 */
	public void resetProgramDate(GregorianCalendar calendar){
	if (calendar != null && mChannelPrograms != null){
		this.programInfors = mChannelPrograms.getProgramsByDate(calendar);
		if (programInfors != null){
			Log.d(LOG_TAG, "resetProgramDate size = " + programInfors.size()  + " for " + calendar.toString());
			GregorianCalendar today = new GregorianCalendar();
			if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)
					&& calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)){
				ChannelProgramInfor playingInfor = mChannelPrograms.getPlayingProgram();
			}
		}
		resetPlayingindex();
		// Invalidates rather than just notifying a change, because the whole row set may have been
		// replaced.
		notifyDataSetInvalidated();
		if (mPlayingIndex == -1){
			updateListViewFocus(0);
		} else {
			updateListViewFocus(mPlayingIndex);
		}
	} else {
		if (this.programInfors != null){
			this.programInfors = null;
		}
		notifyDataSetInvalidated();
	}
	}

	/**
	 * Picks the first program that reports isPlaying, so days other than today normally stay at
	 * -1.
	 */
	private void resetPlayingindex(){
	this.mPlayingIndex = -1;
	if (programInfors != null){
	for (int i = 0; i < programInfors.size(); ++i){
	ChannelProgramInfor programInfor = programInfors.get(i);
	if (programInfor != null && programInfor.isPlaying()){
	mPlayingIndex = i;
	break;
	}
	}
	}
	}

	public int getPlayingIndex(){
	return this.mPlayingIndex;
	}

	@Override
	public int getCount() {
	return (programInfors == null ? 0 : programInfors.size());
	}

	private int mPlayingTxtColor;
	private int mNormalTxtColor;
	private int mPassedTxtColor;

	@Override
	public Object getItem(int position) {
	return (programInfors == null || position < 0 || position >= programInfors.size()) ? null : programInfors.get(position);
	}

	@Override
	public long getItemId(int position) {
	return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
	LinearLayout ProgramInforView = null;
	if (programInfors != null && position >= 0 && position < programInfors.size()){
		ChannelProgramInfor programInfor = programInfors.get(position);
		if (programInfor != null){
			if (v == null){
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
			ProgramInforView = (LinearLayout)inflater.inflate(R.layout.v2_e_channel_program_list_item, parent, false);
			} else{
			// The recycled row is assumed to be the inflated item layout, since this adapter only
			// ever creates that one row type.
			ProgramInforView = (LinearLayout)v;
			}
			TextView timeView = (TextView)ProgramInforView.findViewById(R.id.program_time);
			timeView.setText(programInfor.getProgramTimeStr());
			TextView nameView = (TextView)ProgramInforView.findViewById(R.id.program_name);
			nameView.setText(programInfor.mProgramName);
			
			TextView playingFlagView = (TextView)ProgramInforView.findViewById(R.id.program_playing_note);
			// Rows before the playing one use the passed color, and rows after it use the normal
			// color. When mPlayingIndex is -1, every position is greater than it, so all rows are
			// drawn as upcoming.
			if (mPlayingIndex == position){
				playingFlagView.setVisibility(View.VISIBLE);
				timeView.setTextColor(mPlayingTxtColor);
				nameView.setTextColor(mPlayingTxtColor);
			} else {
				if (position < mPlayingIndex){
					playingFlagView.setVisibility(View.GONE);
					timeView.setTextColor(mPassedTxtColor);
					nameView.setTextColor(mPassedTxtColor);
				} else{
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
