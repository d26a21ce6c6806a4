/*
 * Shows a week of program listings for one live TV channel, with one swipeable page per weekday
 * and a date title bar kept in step with the pages. The channel id must be stored through
 * enterActivityLiveTVProgram before the activity starts, and onCreate reads that channel's info
 * and programs from the shared live channel data. Pages are built only after the first pre-draw
 * pass measures the space left below the title. Each page's adapter asks for its day's programs
 * through a listener that starts a load. Load results reach a listener that is registered only
 * between onResume and onPause, and it posts them to a handler that updates the matching page.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ChannelInfor;
import com.rennevik.client.app.ChannelPrograms;
import com.rennevik.client.app.LiveChannleData2;
import com.rennevik.client.ui.IScrollViewListener;
import com.rennevik.client.ui.MultiViewWorkspace;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.tools.AndroidTools;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ActivityLiveTVProgram2 extends BaseActivity implements
		ViewMultiTxtStateTitle.OnSwitchListener,IScrollViewListener {
	private static String LOG_TAG = ActivityLiveTVProgram2.class.getSimpleName();

	/**
	 * Milliseconds to wait after a back press forces portrait before ValidGravityHandler releases
	 * the orientation again.
	 */
	private static final int DELAY_VALID_GRAVITY = 3000;
	private static final int HANDLE_WHAT_ID_GET_CHANNEL_LIST = 1;
	private static final int HANDLE_WHAT_ID_GOT_CHANNEL_program = 2;
	private static final int HANDLE_WHAT_ID_SHOW_PROGRESS = 3;
	private static final int VALID_GRAVITY = 0;
	
	private ViewMultiTxtStateTitle mChannelProgramDateTitleView;
	private MultiViewWorkspace mWorkspace;

	/**
	 * Static so enterActivityLiveTVProgram can set it before the activity instance exists; in a
	 * fresh process it is null and onCreate finishes at once.
	 */
	private static Integer sPlayingChannelId;
	private ChannelInfor mChannelInfor;
	private ChannelPrograms mChannelPrograms;
	private MyHandler mHandler = new MyHandler();
	/**
	 * Weekday page index from 0 to 6, shared by the title bar and the workspace; it is -1 until
	 * initViews sets it to today.
	 */
	private int mCurDateFocusIndex = -1;
	private LiveChannleData2 mLiveChannleData2;
	private List<ChannelProgramPageAdapter> mPageAdapters;
	private ValidGravityHandler mValidGravityHandler = new ValidGravityHandler();
	private int mTodayIndex = -1;
	private LinearLayout mWorkSpaceContainer;
	/**
	 * The pre-draw listener is never removed, so this flag makes the measuring and page building
	 * run only on the first pass.
	 */
	private boolean mContainerMeasureFlag = false;

	/**
	 * Handles load results: arg1 is 1 for success and 0 for failure, arg2 is the page index, and
	 * obj is the requested date.
	 */
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			int index;
			switch (msg.what) {
			case HANDLE_WHAT_ID_GOT_CHANNEL_program:
				index = msg.arg2;
				GregorianCalendar programDate = (GregorianCalendar) msg.obj;
				Log.i(LOG_TAG, "got program data: "
						+ programDate.toString());

				/**
				 * 对EPG 获取有效性进行判断
				 */
				if (msg.arg1 == 1) {
					
					Log.d(LOG_TAG, "HANDLE_WHAT_ID_GOT_CHANNEL_program curFocusIndex = "
							+ mCurDateFocusIndex + ", index = " + index);
					// When the channel list was not loaded at create time, the programs object is
					// fetched here, on the first successful result.
					if (mChannelPrograms == null) {
						mChannelPrograms = mLiveChannleData2
								.getChannelProgram(sPlayingChannelId);
					}
					mPageAdapters.get(index).setChannelPrograms(
							mChannelPrograms);
					mPageAdapters.get(index).gotPrograms(programDate);
				} else {
					mPageAdapters.get(index).noticeNotHasPrograms();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * On VALID_GRAVITY it hands orientation back to the system, which undoes a portrait lock set
	 * by a back press.
	 */
	private class ValidGravityHandler extends Handler {
		public void handleMessage(Message msg) {
			if(msg.what == VALID_GRAVITY){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "onCreate");
		// A new process has neither the app's init nor the channel id, so there is nothing to show.
		if (!mApp.hasInited() || sPlayingChannelId == null) {
			finish();
			return;
		}
		// Layout, data and views are set up only when the Vitamio library check passes.
		if (!LibsChecker.checkVitamioLibs(this)) {
			Log.i(LOG_TAG, "LibsChecker.checkVitamioLibs() failed.");
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.v2_a_live_tv_playing2);
			mLiveChannleData2 = mApp.getDataCenter().getLiveChannelData();
			// If the channel list is not loaded yet, the info and programs stay null, so the title
			// stays blank and the programs are fetched later in MyHandler.
			if (mLiveChannleData2.hasLoadedData() && sPlayingChannelId != null) {
				mChannelInfor = mLiveChannleData2
						.getChannelInfor(sPlayingChannelId);
				mChannelPrograms = mLiveChannleData2
						.getChannelProgram(sPlayingChannelId);
			} else {
				Log.w(LOG_TAG, "Cann't found channel for id ="
						+ sPlayingChannelId
						+ "may be has not loaded all channels ");
				mLiveChannleData2.doGetChannelList();
			}
			mPageAdapters = new ArrayList<ChannelProgramPageAdapter>();
			initViews();
			
			/**
			 * 开屏幕自动旋转
			 */
			mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, 0);
		}
	}

	private void initViews() {
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setVisibility(View.VISIBLE);
		Button backBtn = (Button) titleBar.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLiveTVProgram2.this.finish();
			}});
		TextView titleTxtView = (TextView) titleBar.findViewById(R.id.headline);
		if(mChannelInfor != null){
			titleTxtView.setText(mChannelInfor.mChannelName);
		}
		mChannelProgramDateTitleView = (ViewMultiTxtStateTitle) findViewById(R.id.channel_program_date_title);
		ViewMultiTxtStateTitle.initVideoSubColumnTitle(mChannelProgramDateTitleView);
		mChannelProgramDateTitleView.setSwitchFocusListener(this);
		// Titles and today's focus both use DAY_OF_WEEK minus 1, so Sunday is 0; on a Wednesday
		// (DAY_OF_WEEK 4) index 3 is focused and gets the "today" label.
		mChannelProgramDateTitleView.resetTitleTxt(getWeekDayNames());
		int focusIndex = getTodayIndexInWeek();
		mTodayIndex = focusIndex;
		mChannelProgramDateTitleView.setFocus(focusIndex);
		mCurDateFocusIndex = focusIndex;

		findViewById(R.id.smart_video).setVisibility(View.GONE);
		
		// Pages are built later, from the pre-draw callback, because their height is not known
		// until layout.
		MeasureVideoListHeight();
	}
	
	private void MeasureVideoListHeight() {
		mWorkSpaceContainer = (LinearLayout) findViewById(R.id.workspace_container);
		ViewTreeObserver vto = mWorkSpaceContainer.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if(!mContainerMeasureFlag){
					int [] location = new int[2];
					mWorkSpaceContainer.getLocationInWindow(location);
					int screenH = AndroidTools.getScreenHeight(ActivityLiveTVProgram2.this);
					// The workspace fills from its top edge to the bottom of the screen; for
					// example, a 1280 px screen with the container top at y=300 gives 980.
					int viewHeight = (screenH- location[1] );
					Log.i(LOG_TAG,"-------- got workspace height ------------: "+viewHeight);
					ViewGroup.LayoutParams lp  = mWorkSpaceContainer.getLayoutParams();
					lp.height = viewHeight;
					mWorkSpaceContainer.setLayoutParams(lp);
					initMutilScreenSpace(viewHeight);
					mContainerMeasureFlag = true;
				}
				// Returning true lets the current draw go ahead.
				return true;
			}});
	}


	/**
	 * Builds seven pages, one for each weekday index 0 to 6. Each adapter gets its page index, the
	 * shared programs (possibly null), the program-list listener and today's index, so pages line
	 * up with the title entries.
	 */
	private void initMutilScreenSpace(int viewHeight) {
		LayoutInflater inflater = LayoutInflater.from(this);
		mWorkspace = (MultiViewWorkspace) inflater.inflate(
				R.layout.video_list_page_workspace, null);

		for (int i = 0; i < 7; i++) {
			LinearLayout page = (LinearLayout) inflater.inflate(
					R.layout.v2_e_channel_program_page, null);
			TextView notice = (TextView) page.findViewById(R.id.notice);
			ListView list = (ListView) page.findViewById(R.id.list);
			ChannelProgramPageAdapter adapter = new ChannelProgramPageAdapter(
					this, i, notice, list);
			adapter.setChannelPrograms(mChannelPrograms);
			adapter.setOnGetProgramListListener(mOnGetProgramListListener);
			adapter.setIsAllAndTodayIndex(mTodayIndex);
			mPageAdapters.add(adapter);
			mWorkspace.addSwitchView(page);
		}
		
		mWorkspace.setScrollViewListener(this);
		mWorkspace.setWidthHeight(AndroidTools.getScreenWidth(this), viewHeight);
		mWorkspace.setScrollTime(300);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mWorkSpaceContainer.removeAllViews();
		mWorkSpaceContainer.addView(mWorkspace, lp);
		// The workspace opens on the focused day, and only that page's adapter is marked as
		// showing.
		mWorkspace.defaultSwitchView(mCurDateFocusIndex);
		doSwitchToPage(mCurDateFocusIndex);
	}

	/**
	 * Turns a page's column index into that day's date in the current week and asks for a load if
	 * the programs are not already held.
	 */
	private ChannelProgramPageAdapter.OnGetProgramListListener mOnGetProgramListListener = new ChannelProgramPageAdapter.OnGetProgramListListener() {

		@Override
		public void onGetProgramList(int columnIndex) {
			Log.i(LOG_TAG, "onGetProgramList : " + columnIndex);
			GregorianCalendar showDate = getCalendarByTitleIndex(columnIndex);
			toLoadProgram(showDate);
		}

	};

	@Override
	public void switchView(int newViewIndex) {
	}

	/**
	 * Called when a swipe starts; it moves the title focus to match. The equality check stops any
	 * repeat work when the index is already current.
	 */
	@Override
	public void startSwitchView(int newViewIndex) {
		Log.i(LOG_TAG,"startSwitchView: "+newViewIndex);
		if(mCurDateFocusIndex != newViewIndex){
			mCurDateFocusIndex = newViewIndex;
			mChannelProgramDateTitleView.setFocus(newViewIndex);
			doSwitchToPage(mCurDateFocusIndex);
		}
	}

	/**
	 * Called for title taps; it scrolls the workspace. The index is updated first, so a callback
	 * that reports the same index is a no-op.
	 */
	private void switchSubColumnFocus(int newFocusIndex) {
		if (newFocusIndex != mCurDateFocusIndex) {
			mCurDateFocusIndex = newFocusIndex;
			mWorkspace.switchView(mCurDateFocusIndex);
			doSwitchToPage(mCurDateFocusIndex);
		}
	}

	/**
	 * Exactly one adapter is left showing: the one at index.
	 */
	private void doSwitchToPage(int index) {
		for (ChannelProgramPageAdapter adapter : mPageAdapters) {
			adapter.setShowing(false);
		}
		mPageAdapters.get(index).setShowing(true);
	}

	@Override
	public void onSwitchFocus(int index) {
		switchSubColumnFocus(index);
	}

	/**
	 * Load callbacks parse the requested date back into a calendar and map it to a page. Dates
	 * outside the current Sunday-to-Saturday week map to -1 and are dropped. Results are posted to
	 * mHandler so pages are updated on its thread.
	 */
	private LiveChannleData2.OnChannelChangeistener mOnProgramLoadListener = new LiveChannleData2.OnChannelChangeistener() {

		@Override
		public void loadedProgram(String reqDate) {
			Log.d(LOG_TAG, "OnLoadingChannelProgramListener loadedNew");
			GregorianCalendar programDate = mLiveChannleData2
					.parseChannelDate(reqDate);
			if (programDate != null) {
				int reqIndex = getTitleIndexByCalendar(programDate);
				if (reqIndex != -1) {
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
			GregorianCalendar programDate = mLiveChannleData2
					.parseChannelDate(reqDate);
			if (programDate != null) {
				int reqIndex = getTitleIndexByCalendar(programDate);
				if (reqIndex != -1) {
					Message msg = new Message();
					msg.what = HANDLE_WHAT_ID_GOT_CHANNEL_program;
					msg.arg1 = 0;
					msg.arg2 = reqIndex;
					msg.obj = programDate;
					mHandler.sendMessage(msg);
				}
			}

		}

		@Override
		public void loadedAllChannels() {
		}

		@Override
		public void loadedChannelLogo(Integer channelId, ChannelInfor infor) {
		}

		@Override
		public void loadedChannelConfig() {

		}
	};

	/**
	 * Loads only when no programs are held for that date. sPlayingChannelId is non-null here
	 * because onCreate finishes early without it.
	 */
	private void toLoadProgram(GregorianCalendar showDate) {
		if (showDate != null) {
			if (mChannelPrograms == null
					|| mChannelPrograms.getProgramsByDate(showDate) == null) {
				Log.w(LOG_TAG,"to load ChannelProgramInfor for "
						+ sPlayingChannelId.toString());
				mLiveChannleData2.loadChannelProgram(showDate,
						sPlayingChannelId.toString());
			}
		}
	}
	
	private List<String> getWeekDayNames(){
		int weekDayIndex = new GregorianCalendar().get(Calendar.DAY_OF_WEEK)-1;
		String[] weekDays = this.getResources().getStringArray(R.array.week_days_total);
		List<String> weekDaysList = new ArrayList<String>(weekDays.length);
		for(int index=0; index<weekDays.length;index++){
			if(weekDayIndex == index){
				weekDaysList.add(getResources().getString(R.string.today));
			}else{
				weekDaysList.add(weekDays[index]);
			}
		}
		return weekDaysList;
	}
	
	private int getTodayIndexInWeek(){
		return new GregorianCalendar().get(Calendar.DAY_OF_WEEK)-1;
	}
	
	/**
	 * Moves today by the gap between the indices and keeps the current time of day. For example,
	 * on a Wednesday (index 3), index 0 adds -3 days to reach Sunday and index 6 adds +3 to reach
	 * Saturday.
	 */
	private GregorianCalendar getCalendarByTitleIndex(int index){
		GregorianCalendar today = new GregorianCalendar();
		int todayIndex = today.get(Calendar.DAY_OF_WEEK)-1;
		today.add(GregorianCalendar.DAY_OF_YEAR, index - todayIndex);
		return today;
	}
	
	/**
	 * Compares only year, month and day, so the time of day does not matter; it returns -1 for
	 * null or for a date outside the current week.
	 */
	private int getTitleIndexByCalendar(final GregorianCalendar date){
		if(date !=null){
			for(int index = 0; index <7; index++){
				GregorianCalendar curCalendar = getCalendarByTitleIndex(index);
				if(curCalendar != null 
						&& curCalendar.get(Calendar.YEAR) == date.get(Calendar.YEAR)
						&& curCalendar.get(Calendar.MONTH) == date.get(Calendar.MONTH)
						&& curCalendar.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)){
					return index;
				}
			}
			return -1;
		}else{
			return -1;
		}
	}
	
	/**
	 * Stores the id statically before starting, because the activity reads it from there rather
	 * than from intent extras.
	 */
	public static boolean enterActivityLiveTVProgram(
			Context context, Integer channelId) {
		boolean entered = false;
		if (channelId == null) {
			return false;
		} else {
			sPlayingChannelId = channelId;
			Intent intent = new Intent(context, ActivityLiveTVProgram2.class);
			context.startActivity(intent);
			entered = true;
		}
		return entered;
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
		// The load listener is attached only while the activity is in the foreground; onPause
		// clears it, so results that arrive while paused are not delivered here.
		mLiveChannleData2.setOnChannelChangeistener(mOnProgramLoadListener);
	}

	@Override
	protected void onPause() {
		Log.i(LOG_TAG, "onPause");
		super.onPause();
		MobclickAgent.onPause(this);
		mLiveChannleData2.setOnChannelChangeistener(null);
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
	
	private boolean isVertical() {
		return getResources().getConfiguration().orientation ==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
	
	/**
	 * In landscape, back is consumed: portrait is forced, and after DELAY_VALID_GRAVITY the
	 * orientation is released again. In portrait it returns false, so the press is not consumed
	 * here.
	 */
	@Override
	protected boolean ifProcessBackKeyPress() {
		boolean consumed = true;
		if(!isVertical()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
		}else{
			consumed = false;
		}
		return consumed;
	}

	@Override
	public String GetName() {
		return LOG_TAG;
	}

}
