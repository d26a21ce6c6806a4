/*
 * Browses the folders of one network media server and lists each folder's subfolders first, then
 * its media files. A chosen file plays on the phone or is pushed to a selected renderer. onResume
 * registers with the InformationCenter client and asks for the first folder. Notify receives the
 * result, stores it in mDeviceDir, updates the folder depth, refreshes the adapter and starts
 * thumbnail loads. Play-state messages are posted to the UI handler, which drives the play button,
 * the time text, the seek bar and the automatic advance chosen by the order mode. mSelectedPos is
 * shared by the list, the adapter highlight and the next-item logic, and it indexes the combined
 * list, so the first media file sits at the subfolder count.
 */
package com.rennevik.client.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.Config;
import com.rennevik.client.app.MsgBodyBase;
import com.rennevik.client.app.MsgBodyLoadImage;
import com.rennevik.client.app.MsgBodyLoadImageResp;
import com.rennevik.client.ui_v2.ActivityLocalVideoPlaying;
import com.rennevik.client.ui_v2.AsynImageLoader2;
import com.rennevik.client.ui_v2.BaseActivity;
import com.rennevik.client.ui_v2.WindowDMRDeviceList2;
import com.rennevik.client.ui_v2.WindowDMRDeviceListLikeDialog;
import com.rennevik.framework.AbstrAsker;
import com.rennevik.framework.Msg;
import com.rennevik.share.dlna.Constants;
import com.rennevik.share.dlna.DMSDevDir;
import com.rennevik.share.dlna.DMSDevItem;
import com.rennevik.share.dlna.DMSDevMediaFile;
import com.rennevik.share.dlna.IDLNADataUser;
import com.rennevik.share.dlna.InformationCenter;
import com.rennevik.share.dlna.MediaPushPlayState;
import com.rennevik.share.dlna.UpnpBrowseItemInfo;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as an IDLNADataUser, so Notify is called by the InformationCenter client only while
 * registered, which is between onResume and onPause.
 */
public class ActivityLocalNetworkDeviceContent extends BaseActivity implements View.OnClickListener,IMainFrameActiviry,IDLNADataUser {
	public static final String INTENT_PARAM_DEVICE_ID = "deviceid";
	public static final String INTENT_PARAM_DEVICE_NAME = "devicename";
	/**
	 * An entry mode of "re_entry" makes onCreate restore its state from the static Old* fields
	 * instead of the intent extras.
	 */
	public static final String INTENT_PARAM_ENTRY_MODE = "entrymode";
	
	/**
	 * These static fields outlive any single instance; onCreate and onResume read them on re-entry
	 * to restore the device, its name, the saved folder and the subfolder to reopen.
	 */
	private static DMSDevDir OldDeviceDir;
	private static String OldDeviceItemUuid;
	private static String OldDeviceId;
	private static String OldDeviceName;
	private static int OldSelectedPos;

	/**
	 * Message codes for mHandler; a thumbnail update carries the media file index in arg1.
	 */
	private final static int HANDLER_MSG_THUMBFILE_UPDATE = 1;
	private final static int HANDLER_MSG_DLNA_NOTIFY = 2;
	private final static int HANDLER_MSG_PUSH_IMAGE = 3;
	
	//	加载提示
	private CommomProgressDialog loadingBar = new CommomProgressDialog();
	
	//	设备ui
	private LinearLayout mLayoutPlayCtrlBar;
	private WindowDMRDeviceListLikeDialog mDeviceListWindow;
	private DeviceDirContentAdapter mAdapter;
	private TextView mNoFileNote;
	private ListView mListView;
	private ImageButton mPushBtn;
	private TextView mTextPlayDevice;
	
	//	数据模块
	private DMSDevDir mDeviceDir;
	private String mDeviceId;
	private String mDeviceItemUuid;
	private String mDeviceName;
	/**
	 * Number of folder levels entered: each ROOT or FOWARD result adds one and each BACK result
	 * subtracts one, so the top folder is level 1 and gotoBackActivity finishes at 0 or 1.
	 */
	private int mViewDeep = 0;
	/**
	 * Direction of the browse in flight; Notify reads it when the result arrives to choose between
	 * raising and lowering mViewDeep.
	 */
	private int mViewDirection = Constants.BrowseServerContent.ROOT;
	/**
	 * Index into the adapter's combined list of subfolders then files; -1 means nothing is
	 * selected, and it is reset to -1 whenever a new folder is requested.
	 */
	private int mSelectedPos = -1;
	//	图片加载
	private AsynImageLoader2 mImageLoader;
	/**
	 * Both handlers are created in onCreate on the main thread, so anything posted to them runs
	 * there; this one only carries thumbnail callbacks.
	 */
	private Handler mHander;
	private UpdateMessageHandler mHandler;
	private boolean mIsReentry = false;
	private boolean mIsPlayPictruePaused = false;
	/**
	 * Starts as the phone entry so the device picker and the playback route agree before the user
	 * picks a renderer.
	 */
	private String mSelectedDevUuid = WindowDMRDeviceList2.ITEM_PHONE_UUID;
	/**
	 * When true, clicks play on the phone and volume keys behave normally; when false, files are
	 * pushed to the renderer and volume keys control it.
	 */
	private boolean mIsPlayingInPhoen = true;
	private boolean mIsPlayingInPhone = false;

	
	private ClientApp2 mApp;
	private InformationCenter mDlnaClient;
	
	//	播放相关
		private long mDLNADuration = 0;
		private long mDLNAPosition = 0;
		private boolean mIsPlaying = false;
		private LinearLayout mPlayControlBarWrapView;
		private Button mBtnPlay;
		private Button mBtnOrder;
		private SeekBar mDurationSeekBar;
		private TextView mPlayingDurationTxtView;
		private int mOrderMode = WindowPlayOrderModeSelector.ORDER_MODE_SEQUENCE;
		/**
		 * Seek bar resolution: progress p stands for p/1000 of the duration, e.g. progress 250 of
		 * a 240000 ms track is 60000 ms.
		 */
		private static final int SEEKBAR_MAX_LEN = 1000;

	
		private static String LOG_TAG = "ActivityLocalNetworkDeviceContent";
	
	
	/**
	 * Opens this screen as a re-entry with SINGLE_TOP, so an instance already on top receives
	 * onNewIntent instead of a new instance being created.
	 */
	public static void reEntry(Context context){
		Bundle intentExtras = new Bundle();
		intentExtras.putString(INTENT_PARAM_DEVICE_ID, OldDeviceId);
		intentExtras.putString(INTENT_PARAM_DEVICE_NAME, OldDeviceName);
		intentExtras.putString(INTENT_PARAM_ENTRY_MODE, "re_entry");
		Intent intent = new Intent(context, ActivityLocalNetworkDeviceContent.class);
		//	最新的单例模式
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(intentExtras); 
		context.startActivity(intent);
	}
		
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		// 设置该Avtivity 加上以下设置将不变暗
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mHander = new Handler();
		
		 //	初始化参数
		 String entryMode = getIntent().getStringExtra(INTENT_PARAM_ENTRY_MODE);
		 // The entry mode is held here only to be tested; both branches below overwrite mDeviceId
		 // with the real device id.
		 mDeviceId = entryMode;
		 
		 //	判断是否为返回重进
		if (mDeviceId != null){
			if (mDeviceId.equals("re_entry")){
				mIsReentry = true;
			}
		}
		
		 if (!mIsReentry){
			 	mDeviceId = this.getIntent().getStringExtra(INTENT_PARAM_DEVICE_ID);
			 	mDeviceName = this.getIntent().getStringExtra(INTENT_PARAM_DEVICE_NAME);
		 }else{
			 	mDeviceId = OldDeviceId;
			 	mDeviceName = OldDeviceName;
			 	//	恢复当前文件夹
			 	mSelectedPos = OldSelectedPos;
		 }
		 setContentView(R.layout.a_local_network_device_content);
		 // initView needs mDeviceName for the title, so it runs after the branch above; its click
		 // listener only reaches mDlnaClient at click time, after it has been assigned.
		 initView();
		 mApp = (ClientApp2)this.getApplication();
		 mDlnaClient = mApp.getDlnaClient();
		 
		 mHandler = new UpdateMessageHandler();	
			
		 mPushBtn = (ImageButton)this.findViewById(R.id.btn_push);
		 mPushBtn.setOnClickListener(this);
		 
		 // The control bar is inflated without a parent and added to the wrapper, which stays
		 // hidden until an audio or video file is pushed to a renderer.
		 mLayoutPlayCtrlBar = (LinearLayout)getLayoutInflater().inflate(R.layout.v2_e_music_play_control_bar, null);		
			mPlayControlBarWrapView = (LinearLayout) findViewById(R.id.paying_control_zone);
			ViewGroup.LayoutParams playControlBarLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mPlayControlBarWrapView.addView(mLayoutPlayCtrlBar, playControlBarLp);
			mPlayControlBarWrapView.setVisibility(View.INVISIBLE);
			
			mBtnPlay = (Button)this.findViewById(R.id.playing_btn_play);
			mBtnPlay.setOnClickListener(this);
			
			mBtnOrder = (Button)this.findViewById(R.id.playing_btn_order);
			mBtnOrder.setOnClickListener(this);
			mBtnOrder.setBackgroundResource(WindowPlayOrderModeSelector.getDrawbleIdByMode(mOrderMode));
			
			 mDurationSeekBar = (SeekBar)this.findViewById(R.id.playing_seekerbar);
			 mDurationSeekBar.setMax(SEEKBAR_MAX_LEN);
			 mDurationSeekBar.setSecondaryProgress(0);
			 mDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// Seeking only when the thumb is released sends one seek per drag instead of
					// one per progress change.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						setSeekPos(seekBar.getProgress());
					}
			 });
			 
			 mPlayingDurationTxtView = (TextView)this.findViewById(R.id.playing_btn_duration);
			 mTextPlayDevice = (TextView)this.findViewById(R.id.text_play_device);
	   
	 }
	 private void setSeekPos(int newPos){
			int seekPosition = 0;
			// mDLNADuration is a long, so the product cannot overflow int; with a duration of
			// 180000 ms, progress 500 gives 90000.
			seekPosition = (int)(newPos  * mDLNADuration / SEEKBAR_MAX_LEN);
			Log.i(LOG_TAG, "seek to : " + seekPosition);
			mDlnaClient.seek(seekPosition);
	 }
	 
	 
	 /**
	  * Only PLAY-type messages are handled; every other type is dropped.
	  */
	 private void processDLNAProxyMsg(int arg1, int arg2, Object obj){
		 if (arg1 == Constants.DLNA_MSG_TYPE.PLAY){
			 processDLNAProxyPlayState(arg2, obj);
		 }
	 }
	 
	 /**
	  * mVolume is the renderer's last reported level; mCurrentVolume is the level the volume keys
	  * adjust, seeded once from the first report.
	  */
	 private int mVolume = 0;
	 private int mCurrentVolume = 0;
	 private boolean mIsGetCurrentVolume = false;
	 
	 
	 private void processDLNAProxyPlayState(int arg2, Object obj){
		switch (arg2){
			case Constants.MediaPlayState.PLAYING:
			{
				Log.i(LOG_TAG, "MediaPlayState.PLAYING , mSelectedPos = "+ mSelectedPos);
				// A new PLAYING report re-arms the end-of-track check so isPlayNext can fire again
				// for this item.
				mIsNextPlayAllowFlag = true;
				updatePlayingInforView(true);
				// Highlights the row of the item now playing.
				mAdapter.setFocusItem(mSelectedPos);
			}
			break;
			case Constants.MediaPlayState.PAUSED:
			{
				Log.i(LOG_TAG, "MediaPlayState.PAUSED ");
				updatePlayingInforView(false);
			}
			break;
			
			case Constants.MediaPlayState.STOPED:
			{
				Log.i(LOG_TAG, "MediaPlayState.STOPED ");
				updatePlayingInforView(false);
			}
			break;
			
			case Constants.MediaPlayState.DURATION:
			{
				// The duration and position reports carry an Integer in obj.
				Integer duration = (Integer)obj;
				Log.i(LOG_TAG, "MediaPlayState.DURATION is " + duration.toString());
				mDLNADuration = duration;
				// The time text is updated only once both values are known and the position is not
				// past the duration.
				if (mDLNAPosition != 0 && mDLNADuration != 0){
					if (mDLNAPosition <= mDLNADuration){
						updateTotalTimeView(mDLNADuration, mDLNAPosition);
					}
				}
			}
			break;
			
			case Constants.MediaPlayState.POSITION:
			{
				Integer position = (Integer)obj;
				mDLNAPosition = position;
				if (mDLNAPosition != 0 && mDLNADuration != 0){
					if (mDLNAPosition <= mDLNADuration){
						updateTotalTimeView(mDLNADuration, mDLNAPosition);
					}
				}
				Log.i(LOG_TAG, "MediaPlayState.POSITION is " + position.toString());
				
				// Near the end of the track this starts the next item once, chosen by the order
				// mode.
				if (isPlayNext(mDLNAPosition, mDLNADuration)){
					playNext();
				}
			}
			break;
			
			case Constants.MediaPlayState.VOLUME:
			{
				int volume = (Integer)obj;
				Log.i(LOG_TAG, "Constants.MediaPlayState.VOLUME: " + volume);
				mVolume = volume;
				if (mIsGetCurrentVolume == false){
					mCurrentVolume = mVolume;
					mIsGetCurrentVolume = true;
				}
			}
			break;
			
			case Constants.MediaPlayState.MUTE:
			{
				Log.i(LOG_TAG, "Constants.MediaPlayState.MUTE");
			}
			break;
		}
	}
	 private void playNext(){
		 int pos = getNextPosForOrderMode();
		if (pos == -1){
			// A result of -1 becomes the first media file, which follows the subfolders: with 3
			// subfolders and 5 files, pos becomes 3; with no files it is 0.
			pos = (mDeviceDir != null && !mDeviceDir.getMyMediaFiles().isEmpty()) ? mDeviceDir.getSubDirs().size() : 0;
		}
		mListView.smoothScrollToPosition(pos);
		// In phone mode the list only scrolls; the next item is pushed only when a renderer is in
		// use.
		if (mIsPlayingInPhoen == false){
			onClickListFileItem(pos);
		}
	 }
	 
	 //	播放完成时自动播放下一个
	 private boolean mIsNextPlayAllowFlag = true;
	 /**
	  * Fires only when a position report equals exactly duration-1000 or duration-2000, e.g.
	  * 179000 or 178000 for a 180000 ms track. It then clears the flag, so it fires once until the
	  * next PLAYING report, and a track whose reports skip both values never advances.
	  */
	 private boolean isPlayNext(long position, long duration){
		 boolean isYes = false;
		 
		 if (mIsNextPlayAllowFlag == true){
			 if (position >= 1000 && duration >= 1000){
				 if (position == duration - 1000 || position == duration - 2000){
					 isYes = true;
					 mIsNextPlayAllowFlag = false;
				 }
			 }
		 }
		 return isYes;
	 }
	 private void updateTotalTimeView(long duration, long curPos){
			// Builds "mm:ss / mm:ss"; the duration > 0 test keeps the progress division from
			// dividing by zero.
			StringBuffer sb = new StringBuffer();
			sb.append(generateTime(curPos));
			sb.append(" / ");
			sb.append(generateTime(duration));
			mPlayingDurationTxtView.setText(sb.toString());
			if (duration > 0){
				mDurationSeekBar.setProgress((int)(curPos * SEEKBAR_MAX_LEN / duration));
			}
		}
	 
	 private String generateTime(long time) {  
		// Minutes are not wrapped into hours: 3725000 ms gives 3725 s and "62:05".
		int totalSeconds = (int) (time / 1000);   
		int seconds = totalSeconds % 60;  
		int minutes = totalSeconds / 60;  
		return String.format("%02d:%02d", minutes, seconds);  
	}  
	private void updatePlayingInforView(boolean isPlaying){
			if(isPlaying) {
				mBtnPlay.setBackgroundResource(R.drawable.v2_local_play_control_pause_n);
			}else {
				mBtnPlay.setBackgroundResource(R.drawable.v2_local_play_control_start_n);
			}
			// mIsPlaying decides whether the play button sends PAUSE or START on the next click.
			mIsPlaying = isPlaying;
	}

	/**
	 * Mode 1 plays in sequence and gives -1 after the last item. Mode 2 is random, mode 3 repeats
	 * the current item, and mode 4 wraps around the list. Any other mode returns -1. playNext
	 * turns -1 into the position of the first media file.
	 */
	private int getNextPosForOrderMode(){
		int pos = -1;
		// Random.nextInt needs itemSize above 0; the draw covers the whole list, subfolder rows
		// included.
		int itemSize = mAdapter.getCount();
		Log.i(LOG_TAG, "getNextPosForOrderMode mOrderMode = " + mOrderMode + " mSelectedPos = " + mSelectedPos);
		switch (mOrderMode){
			case WindowPlayOrderModeSelector.ORDER_MODE_SEQUENCE:
				pos = getNextPos(false);
			break;
			
			case WindowPlayOrderModeSelector.ORDER_MODE_RANDOM:
			{
				Random rand = new Random();
				int nextPos = rand.nextInt(itemSize);
				// Drawing the current item again is replaced by the following item, wrapping to
				// the first media file at the end.
				if (nextPos == mSelectedPos){
					mSelectedPos = getNextPos(true);
				}else{
					mSelectedPos = nextPos;
				}
				Log.i(LOG_TAG, "getNextPosForOrderMode ORDER_MODE_RANDOM mSelectedPos = " + mSelectedPos);
				pos = mSelectedPos;
			}
			break;
			
			case WindowPlayOrderModeSelector.ORDER_MODE_LOOP:
			{
				// Repeat mode returns the current position unchanged, so the same item is pushed
				// again.
				pos = mSelectedPos ;
			}
			break;
			
			case WindowPlayOrderModeSelector.ORDER_MODE_LOOP_LIST:
			{
				pos = getNextPos(true);
			}
			break;
		}
		return pos;
	}
	
	/**
	 * Moves mSelectedPos forward as a side effect. With isPool it wraps to the first media file at
	 * the end. Without it, it returns -1 and leaves mSelectedPos one past the last item.
	 */
	private int getNextPos(boolean isPool){
		// With 3 subfolders, 5 files and mSelectedPos 7, the increment gives 8, which equals
		// itemSize, so the pool case returns 3 and the other returns -1.
		int itemSize = mAdapter.getCount();
		mSelectedPos++;
		if (mSelectedPos >= itemSize){
			if (isPool){
				mSelectedPos = (mDeviceDir != null && !mDeviceDir.getMyMediaFiles().isEmpty()) ? mDeviceDir.getSubDirs().size() : 0;
			}else{
				return -1;
			}
		}
		return mSelectedPos;
	}
	 
	private void initView(){
		//	初始化Action Bar
		LinearLayout backLayout = (LinearLayout)this.findViewById(R.id.layout_back);
		backLayout.setOnClickListener(this);
		TextView titleText = (TextView)this.findViewById(R.id.title_headline);
		titleText.setText(mDeviceName);
				
		mNoFileNote = (TextView)this.findViewById(R.id.no_file_note);
		mAdapter = new DeviceDirContentAdapter(this.getLayoutInflater());
		mListView = (ListView)this.findViewById(R.id.local_content_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				
				// Clicks do nothing until the first folder result has arrived.
				if (mDeviceDir != null){
					int dirNum = mDeviceDir.getSubDirs().size();
					// The adapter lists subfolders first, so any position below the subfolder
					// count is a folder.
					if (pos < dirNum){
						//	点击目录
						mViewDirection = Constants.BrowseServerContent.FOWARD;
						mDeviceItemUuid = ((DMSDevDir) mDeviceDir.getSubDirs().get(pos)).getUuid();
						// The browse is asynchronous: Notify gets the listing as
						// HANDLE_WHAT_SCAN_DIR_RESULT and FOWARD makes it raise mViewDeep.
						mDlnaClient.starScanDevice(mDeviceId, mDeviceItemUuid, mViewDirection);
						loadingBar.showProgressBar(ActivityLocalNetworkDeviceContent.this);
						Log.i(LOG_TAG, "2");
						// The old positions do not apply to the new listing, so the control bar is
						// hidden and the selection cleared.
						mPlayControlBarWrapView.setVisibility(View.GONE);
						mSelectedPos = -1;
					}else{
						//	点击文件
						onClickListFileItem(pos);
					}
					
					mAdapter.notifyDataSetChanged();
				}
			}		
		});
		
	}
	
	//	自己负责激活ImageLoader
	public void activeImageLoader(){
		if (mImageLoader == null){
			mImageLoader = new AsynImageLoader2(this);
		}
	}
	
	public void unactiveImageLoader(){
		if (mImageLoader != null){
			mImageLoader.stop();
			mImageLoader = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(LOG_TAG, "onNewIntent");
	}
	
	 @Override
	protected void onStart() {
		Log.i(LOG_TAG, "onStart");
		super.onStart();
		activeImageLoader();
	}
		
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "onRestart");
	}
	/**
	 * Makes the first browse happen on the first resume only; later resumes just re-register for
	 * notifications.
	 */
	private boolean mIsFirstResume = true;
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");
		MobclickAgent.onResume(this);
		// Registration is undone in onPause, so Notify receives nothing while the screen is
		// paused.
		mDlnaClient.RegisterUser(this);
		if (mIsFirstResume){
			mListView.setAdapter(mAdapter);
			// Depth starts at 0 so the first result brings it to 1, the top level where the back
			// action finishes the screen.
			mViewDeep = 0;
			if (!mIsReentry){
				mViewDirection = Constants.BrowseServerContent.ROOT;
				mDlnaClient.starScanDevice(mDeviceId, null, mViewDirection);
			}else{
				mViewDirection = Constants.BrowseServerContent.ROOT;
				mDeviceDir = OldDeviceDir;
				// Re-entry opens the saved subfolder at mSelectedPos with ROOT direction, so that
				// listing also counts as depth 1.
				mDeviceItemUuid = ((DMSDevDir) mDeviceDir.getSubDirs().get(mSelectedPos)).getUuid();
				mDlnaClient.starScanDevice(mDeviceId, mDeviceItemUuid, mViewDirection);
			}
			Log.i(LOG_TAG, "first resume");
			// Notify stops this progress bar when a folder result arrives.
			loadingBar.showProgressBar(ActivityLocalNetworkDeviceContent.this);
			mIsFirstResume = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "onPause");
		MobclickAgent.onPause(this);
		mDlnaClient.UnRegisterUser(this);
	}

	@Override
	protected void onStop() {
		Log.i(LOG_TAG, "onStop");
		unactiveImageLoader();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		// Drops any pending delayed playback-info request so it cannot run after mDlnaClient is
		// cleared below.
		mReGetPlayStateHandler.removeCallbacksAndMessages(null);
		mDlnaClient = null;
		super.onDestroy();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()){	
			case R.id.layout_back:{
				gotoBackActivity();
			}break;
			case R.id.btn_push:
				getDeviceList(null).show();
				break;
			case R.id.playing_btn_play:
			{	
				// Chooses PAUSE or START from the last reported play state, not from earlier
				// clicks.
				if (mIsPlaying){
					mDlnaClient.setState(Constants.MediaPlayAsyncSet.PAUSE);
				}else{
					mDlnaClient.setState(Constants.MediaPlayAsyncSet.START);
				}		
			}break;
			case R.id.playing_btn_order:
				openSwitchOrderView();
				break;
		}
	}
	
	//	打开选择模式
	private void openSwitchOrderView(){
		// The order popup is anchored to the control bar; a new mode applies from the next
		// automatic advance.
		WindowPlayOrderModeSelector orderModePopup = new WindowPlayOrderModeSelector(mLayoutPlayCtrlBar,this,mOrderMode);
		
		orderModePopup.setListener(new WindowPlayOrderModeSelector.OrderModeWindowistener(){

			@Override
			public void onDismiss() {
			}	
			@Override
			public void onNewSelector(int newOrderMode) {
				mOrderMode = newOrderMode;
				mBtnOrder.setBackgroundResource(WindowPlayOrderModeSelector.getDrawbleIdByMode(mOrderMode));
				switch (mOrderMode){
					case WindowPlayOrderModeSelector.ORDER_MODE_SEQUENCE:
						Log.i(LOG_TAG, "select ORDER_MODE_SEQUENCE");
					break;
					case WindowPlayOrderModeSelector.ORDER_MODE_RANDOM:
						Log.i(LOG_TAG, "select ORDER_MODE_RANDOM");
					break;
					case WindowPlayOrderModeSelector.ORDER_MODE_LOOP:
						Log.i(LOG_TAG, "select ORDER_MODE_LOOP");
					break;
					case WindowPlayOrderModeSelector.ORDER_MODE_LOOP_LIST:
						Log.i(LOG_TAG, "select ORDER_MODE_LOOP_LIST");
					break;
				}
			}
		});
		orderModePopup.show();
	}
	
	
	 //	打开输入源选中
		private WindowDMRDeviceListLikeDialog getDeviceList(WindowDMRDeviceListLikeDialog.WindowDMRListListener listener){
			//	创建窗口模块
			if (mDeviceListWindow == null){
				mDeviceListWindow = new WindowDMRDeviceListLikeDialog(mPushBtn,this);
				// The phone entry is listed and preselected, matching the initial value of
				// mSelectedDevUuid.
				mDeviceListWindow.setPhoneDevFlag(true);
				mDeviceListWindow.setPhoneDevAsSelected();
				
				if (listener != null){
					mDeviceListWindow.setListener(listener);
				}else{
					mDeviceListWindow.setListener(new WindowDMRDeviceListLikeDialog.WindowDMRListListener(){
						@Override
						public void onDismiss() {}
	
						@Override
						public void onItemClick(String uuid) {
							// An empty uuid is ignored and leaves the current route unchanged.
							if (!StringUtils.IsEmpty(uuid)){
								mSelectedDevUuid = uuid;
								// Picking the phone only switches the route flag; the device label
								// is not changed in this branch.
								if (uuid.equals(WindowDMRDeviceList2.ITEM_PHONE_UUID)){
									Log.i(LOG_TAG, "play in phone");
									mIsPlayingInPhoen = true;
								}else{
									Log.i(LOG_TAG, "select uuid: " + uuid);
									// The renderer is set on the client and its uuid stored in
									// Config under CONFIG_KEY_MR_DEV_UUID.
									mApp.getDlnaClient().setCurMr(uuid);
									if (uuid != null){
										Config.setValue(Config.CONFIG_KEY_MR_DEV_UUID, uuid);
									}
									mIsPlayingInPhoen = false;
									// The flag was just set to false, so this branch always shows
									// the renderer's name.
									if (mIsPlayingInPhoen){
										mTextPlayDevice.setText("本机");
									}else{
										mTextPlayDevice.setText(mApp.getDlnaClient().getMrNameByUuid(mSelectedDevUuid));
									}
									//	选中后立即推送到当前选中界面
									if (mSelectedPos >= 0){
										onClickListFileItem(mSelectedPos);
									}
								}
							}
						}
						@Override
						public void onRefresh() {}
					});
				}
			}else{
				if (listener != null){
					mDeviceListWindow.setListener(listener);
				}
			}
			return mDeviceListWindow;
		}
	      
		private void savePlayingState(){
		}
		
		@Override
		public boolean onBackKeyClick() {
			gotoBackActivity();
			return true;
		}
		
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key down and repeats, not on key up, and the event is consumed by the
		// return true below.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP){
			gotoBackActivity();
		}else{
			// While a renderer is selected, volume keys go to it in steps of 5, clamped to
			// 0..100, and the key event is consumed.
			if (mIsPlayingInPhoen){
				return super.dispatchKeyEvent(event);
			}else{
				if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) { 
					mCurrentVolume += 5;
					if (mCurrentVolume >= 100){
						mCurrentVolume = 100;
					}
					Log.i(LOG_TAG, "mCurrentVolume :" + mCurrentVolume);
					mDlnaClient.setVolume(mCurrentVolume);
				}else if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) { 
					mCurrentVolume -= 5;
					if (mCurrentVolume <= 0){
						mCurrentVolume = 0;
					}
					Log.i(LOG_TAG, "mCurrentVolume :" + mCurrentVolume);
					mDlnaClient.setVolume(mCurrentVolume);
				}else{
					return super.dispatchKeyEvent(event);
				}
			}
		}
		return true;
	}
		
		private void gotoBackActivity(){
			// Depth 0 or 1 is the top folder, so back leaves the screen; deeper levels ask for the
			// parent listing instead.
			if (mViewDeep == 1 || mViewDeep == 0){
				finish();
			}else{	
				if (mDeviceDir != null){
					//	保存选择ui
					savePlayingState();
					
					mPlayControlBarWrapView.setVisibility(View.GONE);
					mSelectedPos = -1;
					
					//	异步加载
					mViewDirection = Constants.BrowseServerContent.BACK;
					// The BACK browse passes no item uuid; its result lowers mViewDeep in Notify.
					mDlnaClient.starScanDevice(mDeviceId, null, mViewDirection);
					loadingBar.showProgressBar(ActivityLocalNetworkDeviceContent.this);
					Log.i(LOG_TAG, "1");
					AndroidTools.printFunctionCallStack(LOG_TAG, 7);
				}
			}
		}
	
		@Override
		public void Notify(Message message) {
			switch(message.what){
				case Constants.HANDLE_WHAT_SCAN_DIR_RESULT:
					//	收到设备目录
				{
					// The progress bar is stopped even when the result carries no folder.
					loadingBar.stopProgressBar();
					mDeviceDir = (DMSDevDir) message.obj;
					
					if (mDeviceDir != null){
						// The direction recorded when the browse was sent decides whether this
						// listing went one level up or down.
						if (mViewDirection == Constants.BrowseServerContent.BACK){
							mViewDeep--;
						}else{
							mViewDeep++;
						}
						
						// A folder without media files hides the control bar, since nothing in it
						// can be played.
						if (mDeviceDir.getAllMediaNumber() > 0){
							List<DMSDevMediaFile> mItems = mDeviceDir.getMyMediaFiles();
							if (mItems.size() > 0){
								int mediaType = mItems.get(0).getMediaType();
							}
						}else{
							mPlayControlBarWrapView.setVisibility(View.GONE);
						}
						
						// Rebuilds the combined list from the new folder, then redraws it before
						// thumbnails start loading.
						mAdapter.setDeviceDir(mDeviceDir);
						mAdapter.notifyDataSetChanged();
						
						loadMediaFile();
					}
				}
					break;
				case Constants.HANDLE_WHAT_UPDATE_DIR_RESULT:
					// An update result reloads thumbnails for the current folder without changing
					// the listing or the depth.
					loadMediaFile();
					break;
				default:
				{
					//	播放状态交给UI线程处理
					final int arg1 = message.arg1;
					final int arg2 = message.arg2;
					final Object obj = message.obj;
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							processDLNAProxyMsg(arg1, arg2, obj);
						}
					});
				}
					break;
			}
		}
		
		/**
		 * Asks the image loader for each media file that has a thumbnail URI; the callback hands
		 * each bitmap to loadImageDone on the main thread through mHander.
		 */
		private void loadMediaFile(){
			//	判断是否有媒体文件
			if (mDeviceDir != null && mDeviceDir.getAllMediaNumber() > 0){
				//	异步加载多个缩略图 
				MsgBodyLoadImage reqBody = new MsgBodyLoadImage(false);
				int index = 0;
				List<DMSDevMediaFile> mediaFileList = mDeviceDir.getMyMediaFiles();
				if (mediaFileList != null && !mediaFileList.isEmpty()){
					for (DMSDevMediaFile mediaFile : mediaFileList){
						UpnpBrowseItemInfo item = mediaFile.getFileInfor();
						if (item != null){
							String imageUrl = item.thumbUri;
							if (!StringUtils.IsEmpty(imageUrl)){
								// The index is passed in and returned with the bitmap, so each
								// result maps back to its file even when loads finish out of
								// order; null bitmaps are dropped.
								mImageLoader.getBitmap(imageUrl, index, new AsynImageLoader2.LoadedCallback() {
									@Override
									public void run(final Bitmap b, final int index, Object dataOwner) {
										if (b != null){
											mHander.post(new Runnable(){
												@Override
												public void run() {
													loadImageDone(b, index);
												}
											});									
										}
									}
								}, true);
							}
						}
						// the index names the file's place among all media files, as loadImageDone reads it
						index++;
					}
				}
			}
		}
		
		/**
		 * Rejects results that arrive with no folder loaded or with an index outside the current
		 * folder's file list.
		 */
		private void loadImageDone(Bitmap bm,int index){	
			if (mDeviceDir == null){
				Log.i(LOG_TAG, "mDeviceDir is null !");
				return;
			}
			
			int mediaFileNum = mDeviceDir.getMyMediaFiles().size();
			if (bm == null || index < 0 || index >= mediaFileNum){
				Log.i(LOG_TAG, "has program !");
				return;
			}
			
			DMSDevMediaFile mediaFile = mDeviceDir.getMyMediaFiles().get(index);
			// getView shows mThumbBitmap in place of the type icon once it is set.
			mediaFile.mThumbBitmap = bm;
			Message updateThumbMsg = new Message();
			updateThumbMsg.what = HANDLER_MSG_THUMBFILE_UPDATE;
			updateThumbMsg.arg1 = index;
			// The redraw goes through UpdateMessageHandler, which resets and redraws the whole
			// adapter.
			mHandler.sendMessage(updateThumbMsg);
		}
		
		/**
		 * Handles load-image responses passed on by AskerProxy: a null body, a missing result or a
		 * nonzero error code stops here. Otherwise the file whose uuid equals the request's video
		 * id gets the image path and a redraw.
		 */
		private void proceLoadImageResp(MsgBodyLoadImage reqBody, MsgBodyLoadImageResp respBody){
			if (reqBody == null || respBody == null){
				return;
			}
			
			//	缩略图下载完成
			MsgBodyLoadImageResp.RespInfor respInfor = respBody.getRespResult();
			if (respInfor == null){
				Log.w(LOG_TAG, "proceLoadImageResp RespInfor is NULL !! ");
				return;
			}
			
			if (respInfor.mErrCode != 0){
				Log.w(LOG_TAG, "proceLoadImageResp resp Err !! by " + respBody.getErrCode() + ", for index = " + respInfor.mIndex);
				return;
			}
			
			// mIndex selects which entry of the request this response answers.
			String sourceid = reqBody.getVideoId(respInfor.mIndex);
			String imageName = reqBody.getImageFullPath(respInfor.mIndex);
			
			if (mDeviceDir != null){
				int mediaFileNum = mDeviceDir.getMyMediaFiles().size();
				for(int index = 0; index < mediaFileNum; index++){
					DMSDevMediaFile mediaFile = mDeviceDir.getMyMediaFiles().get(index);
					if (sourceid.equals(mediaFile.getUuid())){
						//	找到对应的媒体文件
						mediaFile.mThumbFile = imageName;
						Message updateThumbMsg = new Message();
						updateThumbMsg.what = HANDLER_MSG_THUMBFILE_UPDATE;
						updateThumbMsg.arg1 = index;
						mHandler.sendMessage(updateThumbMsg);
						break;
					}
				}
			}
		}
		
		private void processDLNANotify(Message msg){

		}
			
		/**
		 * Runs on the main thread: a thumbnail update redraws the list, and a push-image message
		 * replays the selected item.
		 */
		private class UpdateMessageHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case HANDLER_MSG_THUMBFILE_UPDATE:
					{
						int index = msg.arg1;
						// The index is only bounds-checked; the whole folder is set on the adapter
						// again and every row redrawn.
						if (mDeviceDir != null && mDeviceDir.getMyMediaFiles().size() >= index){
							mAdapter.setDeviceDir(mDeviceDir);
							for (DMSDevMediaFile file : mDeviceDir.getMyMediaFiles()){
								int type = file.getMediaType();
							}
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
					case HANDLER_MSG_DLNA_NOTIFY:
						processDLNANotify(msg);
					break;
					case HANDLER_MSG_PUSH_IMAGE:
					{
						doNextPosPlay(true, true);
					}
					break;
				}
			}
		}

		/**
		 * The selection and highlight change before the type check, so clicking a folder row still
		 * moves the highlight. pos must be inside the adapter list, because ArrayList.get throws
		 * otherwise.
		 */
		private void onClickListFileItem(int pos){
			mSelectedPos = pos;
			mAdapter.notifyDataSetChanged();
			DMSDevItem contentItem = (DMSDevItem) mAdapter.getItem(pos);
			// Only media files play; folder rows only log a warning.
			if (contentItem != null && contentItem.getType() == DMSDevItem.ITEM_TYPE_MEDIA_FILE) {
				Log.i(LOG_TAG, "play in uuid: " + mSelectedDevUuid);
				if (mIsPlayingInPhoen){
					//	播放
					Log.i(LOG_TAG, "onClickListFileItem in phone");
					doPlayInPhone(contentItem);
				}else{
					Log.i(LOG_TAG, "onClickListFileItem in remote");
					doPlayInRemote(contentItem);
				}
			}else{
				Log.w(LOG_TAG, "can not play !");
			}
		}
		
		/**
		 * Only video opens an in-app player, with the file's title and URI; images and audio show
		 * a toast instead. Audio and video also switch the route flag to phone, and other types
		 * return without logging.
		 */
		private void doPlayInPhone(DMSDevItem item){
			DMSDevMediaFile mediaItem = (DMSDevMediaFile) item;
			String path = null;
			switch (mediaItem.getMediaType()) {
				case DMSDevMediaFile.MEDIA_TYPE_IMAGE:
					path = mediaItem.getFileInfor().uri;
					AndroidTools.ToastShow(this, "本机播放，暂未实现", false);
					break;
				case DMSDevMediaFile.MEDIA_TYPE_AUDIO:
					mIsPlayingInPhoen = true;
					path = mediaItem.getFileInfor().uri;
					AndroidTools.ToastShow(this, "本机播放，暂未实现", false);
					break;
				case DMSDevMediaFile.MEDIA_TYPE_VIDEO:
					mIsPlayingInPhoen = true;
					path = mediaItem.getFileInfor().uri;
					ActivityLocalVideoPlaying.enter(this, mediaItem.getFileInfor().title, path, false, false);
					break;
				default:
					return;
			}
			Log.i(LOG_TAG, "play in inner player, url: " + path);
		}

		/**
		 * Holds the subfolders followed by the media files of one folder and highlights the row at
		 * the activity's mSelectedPos.
		 */
		class DeviceDirContentAdapter extends BaseAdapter{
			ArrayList<DMSDevItem> mItems = new ArrayList<DMSDevItem>();
			LayoutInflater mInflater;

			DeviceDirContentAdapter(LayoutInflater inflater) {
				mInflater = inflater;
			}

			public void setDeviceDir(DMSDevDir dir) {
				mItems.clear();
				if (dir != null) {
					// The list was just cleared, so inserting at 0 and then appending keeps
					// subfolders first and files after them.
					mItems.addAll(0, dir.getSubDirs());
					mItems.addAll(dir.getMyMediaFiles());
					
				}
			}

			public void updateDisplay() {
				notifyDataSetChanged();
			}

			public void clear() {
				mItems.clear();
			}

			@Override
			public int getCount() {
				return mItems.size();
			}

			@Override
			public Object getItem(int pos) {
				return mItems.get(pos);
			}

			@Override
			public long getItemId(int pos) {
				return pos;
			}

			/**
			 * Writes the activity's mSelectedPos and redraws only when it actually changes.
			 */
			public void setFocusItem(int pos){
				if (pos != mSelectedPos){
					mSelectedPos = pos;
					this.notifyDataSetChanged();
				}
			}
			
			@SuppressWarnings("static-access")
			@Override
			public View getView(int pos, View contentView, ViewGroup parent) {
				// Reuses the recycled row view when one is given and inflates a new one only when
				// it is null.
				View v = null;
				if (contentView == null) {
					v = mInflater.inflate(
							R.layout.e_network_device_dir_content_item, null);
				} else {
					v = contentView;
				}
				
				TextView itemName =   (TextView) v.findViewById(R.id.dir_item_name);
				itemName.setText(mItems.get(pos).getName());
				if (mSelectedPos == pos){
					itemName.setTextColor(getResources().getColor(R.color.v2_dmr_list_item_txt_color_h));
				}else{
					itemName.setTextColor(getResources().getColor(R.color.v2_dmr_list_item_txt_color_n));
				}
				

				ImageView itemIcon = (ImageView) v.findViewById(R.id.dir_item_icon);
				if (mItems.get(pos).getType() == DMSDevItem.ITEM_TYPE_DIR){
					int iconResId = R.drawable.v2_network_dir_icon;
					itemIcon.setImageResource(iconResId);
				}else{
					DMSDevMediaFile curItem = ((DMSDevMediaFile)mItems.get(pos));
					// A loaded thumbnail takes priority; without one the row shows an icon for the
					// media type.
					if (curItem.mThumbBitmap == null){
						//	加载文件图标
							int iconResId = getIconDrawablId(curItem.getMediaType());
							itemIcon.setImageResource(iconResId);
					}else{
						itemIcon.setImageBitmap(curItem.mThumbBitmap);
					}	
				}
				return v;
			}
			
			/**
			 * Media types other than audio, image and video fall back to the generic file icon.
			 */
			private int getIconDrawablId(int itemType){
				int res = R.drawable.icon_file;
				switch (itemType){
					case DMSDevMediaFile.MEDIA_TYPE_AUDIO:
						res = R.drawable.local_category_folder_music;
						break;
					case DMSDevMediaFile.MEDIA_TYPE_IMAGE:
						res = R.drawable.icon_pic;
						break;
					case DMSDevMediaFile.MEDIA_TYPE_VIDEO:
						res = R.drawable.icon_movie;
						break;
				}
				return res;
			}
		}
		
		/**
		 * Scrolls to and replays whatever mSelectedPos holds; the parameters are not read.
		 */
		public void doNextPosPlay(boolean isForward, boolean byUser){
			Log.i(LOG_TAG, "doNextPosPlay");
			mListView.smoothScrollToPosition(mSelectedPos);
			onClickListFileItem(mSelectedPos);
			mAdapter.notifyDataSetChanged();
		}
		
		@SuppressLint("HandlerLeak")
		private Handler mReGetPlayStateHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Log.i(LOG_TAG, "handleMessage mReGetPlayStateHandler");
				mDlnaClient.getPlayBackInfo();
			}
		};
		//	先停止当前播放，再推送节目
		private void pushItemToCurDMS(DMSDevItem item, String mediaType){
			mApp.getDlnaClient().setState(Constants.MediaPlayAsyncSet.STOP);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (mApp.getDlnaClient().playServerMedia(mSelectedDevUuid, item.getUuid(), MediaPushPlayState.VIEW_TYPE_NET_MUSIC_LIST,
					 mediaType)){
				AndroidTools.ToastShow(ActivityLocalNetworkDeviceContent.this, R.string.toast_push_ok, false);
				AndroidTools.statisticsPush(mApp, true, true);
			}else{
				AndroidTools.ToastShow(ActivityLocalNetworkDeviceContent.this, R.string.toast_push_failed, false);
				AndroidTools.statisticsPush(mApp, false, true);
			}	
			mDLNADuration = 0;
			mDLNAPosition = 0;
		}
		
		private void doPlayInRemote(DMSDevItem item){
			DMSDevMediaFile mediaItem = (DMSDevMediaFile) item;
			String mediaType = null; 
			switch (mediaItem.getMediaType()) {
				case DMSDevMediaFile.MEDIA_TYPE_AUDIO:
						mIsPlayingInPhoen = false;
						mediaType = "audio";
						pushItemToCurDMS(item, mediaType);
						//	显示播放控制条
						mPlayControlBarWrapView.setVisibility(View.VISIBLE);
						//	重新获取状态信息
						mReGetPlayStateHandler.sendEmptyMessageDelayed(0, 5000);
					break;
				case DMSDevMediaFile.MEDIA_TYPE_IMAGE:
					mediaType = "image";
					pushItemToCurDMS(item, mediaType);
					// An image push cancels any queued push-image replay.
					mHandler.removeMessages(HANDLER_MSG_PUSH_IMAGE);
					break;
				case DMSDevMediaFile.MEDIA_TYPE_VIDEO:
					mIsPlayingInPhoen = false;
					mediaType = "video";
					pushItemToCurDMS(item, mediaType);
					//	显示播放控制条
					mPlayControlBarWrapView.setVisibility(View.VISIBLE);
					//	重新获取状态信息
					mReGetPlayStateHandler.sendEmptyMessageDelayed(0, 5000);
					break;	
			}
		}
		
		@Override
		public String GetName() {
			// Reports the log tag as this data user's name.
			return LOG_TAG;
		}
			
			
		/**
		 * Routes load-image responses to proceLoadImageResp; other body types and incomplete
		 * messages are only logged.
		 */
		private class AskerProxy extends AbstrAsker{
			@Override
			public void doResp(Msg msg) {
				if (msg != null && msg.getReqBody() != null && msg.getRespBody() != null){
					if (MsgBodyBase.isBodyType(MsgBodyBase.EBodyType.EReq_loadImage, msg.getReqBody().getBodyType())){
						//	缩略图下载完毕通知
						MsgBodyLoadImage loadImageBody = (MsgBodyLoadImage) msg.getReqBody();
						MsgBodyLoadImageResp respBody = (MsgBodyLoadImageResp) msg.getRespBody();
						proceLoadImageResp(loadImageBody, respBody);
					}else{
						Log.w(LOG_TAG, "mediaCenter doResp NOT found process for body type = " + msg.getReqBody().getBodyType());
					}
				}else{
					Log.w(LOG_TAG, "msg or req body or resp body is NULL !!!");
				}
			}
		}
}
