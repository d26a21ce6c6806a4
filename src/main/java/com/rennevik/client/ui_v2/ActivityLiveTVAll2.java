/*
 * Shows the live TV screen: a video player above a swipeable workspace with one channel-list page
 * per configured channel set, and a page section for stream URLs the user typed in. Channel data
 * comes from the shared LiveChannleData2, whose loading callbacks post messages to mBaseHandler so
 * that handleMessage, not the callback, updates the page adapters. Tapping a channel fills the
 * mCurPlaying* fields, plays source site 0 through ViewSmartVideo and records the channel in the
 * set shown on page 0. The pages only exist after the first pre-draw pass has measured the free
 * height, so mPageAdapters is empty until then. Orientation follows the player, and a forced
 * portrait is handed back to the system after a delay by ValidGravityHandler.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.pp.service.LeService;
import com.rennevik.client.R;
import com.rennevik.client.app.ChannelInfor;
import com.rennevik.client.app.ChannelPrograms;
import com.rennevik.client.app.ChannelSets;
import com.rennevik.client.app.ChannlePlaySourceInfor;
import com.rennevik.client.app.Config;
import com.rennevik.client.app.ContentAddedByUser;
import com.rennevik.client.app.LiveChannleData2;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.VideoColumn;
import com.rennevik.client.data.VideoEntry;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.client.local.Util;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgCheckP2pLibIsUpdateResp;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.ui.ChannelListAdapter;
import com.rennevik.client.ui.IScrollViewListener;
import com.rennevik.client.ui.MultiViewWorkspace;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.tools.AndroidTools;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityLiveTVAll2 extends BaseActivity implements View.OnClickListener, ViewMultiTxtStateTitle.OnSwitchListener, LiveChannleData2.OnChannelChangeistener,
		ViewSmartVideo.OnListener, IScrollViewListener, ChannelListPageAdapter.OnChannelListItemClickListener, ChannelListPageAdapter.OnGetChannelListListener, DialogAddChannel.OnClickYesOfDialogAddChannel, ChannelAddByUserAdapter.OnUserChannelListItemClickListener, ChannelAddByUserAdapter.OnUserChannelListDeleteItemClickListener {
	/**
	 * Not final, yet it is used as the tag for every log line and is also what GetName returns.
	 */
	private static String LOG_TAG = "ActivityLiveTVAll2";
	
	/**
	 * Message code for ValidGravityHandler; handling it resets the requested orientation to
	 * SCREEN_ORIENTATION_UNSPECIFIED.
	 */
	private final static int VALID_GRAVITY = 0;
	/**
	 * Delay in milliseconds, as sendEmptyMessageDelayed takes it, between forcing portrait and
	 * releasing the orientation again.
	 */
	private final static int DELAY_VALID_GRAVITY = 3000;
	private ValidGravityHandler mValidGravityHandler = new ValidGravityHandler();
	
	/**
	 * Index-aligned with mShowChannelSetDisplayName and with mPageAdapters: page i shows the set
	 * stored under key i.
	 */
	private List<String> mShowChannelSetKeys;
	private List<String> mShowChannelSetDisplayName;
	private LiveChannleData2 mLiveChannelData;

	private List<ChannelListPageAdapter> mPageAdapters;
	private ViewMultiTxtStateTitle mChannelSetTitleView;
	private LinearLayout mWorkSpaceContainer;
	private MultiViewWorkspace mWorkspace;
	private ViewSmartVideo mSmartVideo;
	private ChannelSets mCurChannelSets;
	private boolean mFinishCreateFlag = false;
	/**
	 * Page currently shown in the workspace and title bar; it differs from mCurPlayingColumnIndex
	 * when the user swipes away from the page whose channel is playing.
	 */
	private int mSubColumnFocusIndex = 0;
	/**
	 * Makes the pre-draw listener build the workspace only once, although the listener itself
	 * stays registered.
	 */
	private boolean mContainerMeasureFlag = false;
	/**
	 * Makes only the first non-empty channel list delivered to onGetChannelList start playback
	 * automatically.
	 */
	private boolean mIsFirstLoadedChannels = true;
	
	/**
	 * Page whose adapter carries the playing highlight; setCurPlayingColumnIndex resets that
	 * adapter before moving the highlight elsewhere.
	 */
	private int mCurPlayingColumnIndex;
	private Integer mCurPlayingChannelId;
	private ChannelInfor mCurPlayingChannelInfor;
	private ChannelPrograms mCurPlayingChannelPrograms;
	private List<ChannlePlaySourceInfor> mCurPlayingChannelSourceSites;
	private ImageButton mImgBt, mImgBtUser;
	/**
	 * Expanded state of the played-channel list and the user-channel list on the "my" page, loaded
	 * from Config and flipped by onClick.
	 */
	private boolean mIsPlayedChannelExtended, mIsUserChannelExtended;
	private ChannelAddByUserAdapter mAdapterUser;
	private ListView mListUser;
	private ListView mList;
	
	/**
	 * Offsets from BaseActivity's BASE_MSG_WHAT_ID; handleMessage tells the loading events apart
	 * by these values.
	 */
	private int MSG_WHAT_GOT_CHANNEL_PROGRAM = BASE_MSG_WHAT_ID + 1;
	private int MSG_WHAT_GOT_CHANNEL_CONFIG = BASE_MSG_WHAT_ID + 2;
	private int MSG_WHAT_GOT_ALL_CHANNEL = BASE_MSG_WHAT_ID + 3;
	
	/**
	 * Unlike the three codes above, this one is not offset from BASE_MSG_WHAT_ID.
	 */
	private int MSG_WHAT_CHEKK_P2P_LIB_RESULT = 4;
	
	/**
	 * Starts the screen only when onlineEntry is non-null; the entry decides whether to launch but
	 * is not put into the Intent.
	 */
	public static void enter(Context context, VideoEntryOnline onlineEntry){
		if(onlineEntry!=null){
			Intent intent = new Intent(context, ActivityLiveTVAll2.class);
			context.startActivity(intent);
		}
	}
	
	@Override
	public String GetName() {
		return LOG_TAG;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each early return below leaves the activity without a content view; onResume then calls
		// finish when the app has not been initialised.
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "onCreate");
		
		if(!mApp.hasInited()){
			return;
		}
		if (!LibsChecker.checkVitamioLibs(this)){
			Log.i(LOG_TAG, "LibsChecker.checkVitamioLibs() failed.");
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v2_a_live_all_tv2);
		MobclickAgent.onEvent(this, "function", "live_tv");
		
		// The two arrays must be the same length, since key i and display name i describe the same
		// page; when they differ, creation stops here with no views built.
		String[] keys = getResources().getStringArray(R.array.all_live_tv_subcolumn_keys);
		String[] names = getResources().getStringArray(R.array.all_live_tv_subcolumn_names);
		if(keys.length != names.length){
			return;
		}
		mShowChannelSetKeys = new ArrayList<String>(keys.length);
		mShowChannelSetDisplayName = new ArrayList<String>(keys.length);
		for(int index=0; index<keys.length; index++){
			mShowChannelSetKeys.add(keys[index]);
			mShowChannelSetDisplayName.add(names[index]);
		}
		
		mLiveChannelData = mApp.getDataCenter().getLiveChannelData();
		// When channels are not loaded yet, a load is started, and the result comes back through
		// loadedAllChannels once onResume has registered this activity as the listener.
		if(!mLiveChannelData.hasLoadedData()){
			Log.w(LOG_TAG, "has not loaded channels!");
			mLiveChannelData.doGetChannelList();
		}
		
		mPageAdapters = new ArrayList<ChannelListPageAdapter>();
		initViews();
		
		// Sends the reset with no delay, so the activity starts with an unspecified orientation
		// request.
		mValidGravityHandler.sendEmptyMessage(VALID_GRAVITY);
		// Only after this is set does onDestroy release the player, because mSmartVideo is only
		// created in initViews.
		mFinishCreateFlag = true;
	}
	
	@Override
	protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) {
		// Only the p2p library check response is handled here; any other response type is ignored.
		if(reqMsg.getReqType().equals(ProtocolConstant.ReqType.EResp_CheckP2pLibIsUpdate)){
			Log.d(LOG_TAG, "MsgCheckP2pLibIsUpdateReq got resp");
			// Stays false unless the request finished as DONE and the response reports the library
			// as updated, so a failed check counts as "not updated".
			boolean isUpdated = false;
			if(reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE){
				MsgCheckP2pLibIsUpdateResp resp = (MsgCheckP2pLibIsUpdateResp)reqMsg.getResp();
				if(resp.isUpdated()){
					Log.i(LOG_TAG, "p2p lib updated");
					isUpdated = true;
				}else{
					Log.i(LOG_TAG, "p2p lib not updated");
				}
			}else{
				Log.w(LOG_TAG, "check p2p lib failed");
			}
			// The result is posted to mBaseHandler, and handleMessage then starts LeService based
			// on it.
			Message msg = new Message();
			msg.what = MSG_WHAT_CHEKK_P2P_LIB_RESULT;
			msg.obj = isUpdated;
			mBaseHandler.sendMessage(msg);
		}
	}

	private void initViews(){
		mChannelSetTitleView = (ViewMultiTxtStateTitle)findViewById(R.id.channel_set_title);
		ViewMultiTxtStateTitle.initVideoSubColumnTitle(mChannelSetTitleView);
		mChannelSetTitleView.setSwitchFocusListener(this);

		mSmartVideo = (ViewSmartVideo)findViewById(R.id.smart_video);
		// Sets the player to live mode; onUserChannelItemClick switches it to local mode for URLs
		// the user entered.
		mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_LIVE);
		mSmartVideo.setListener(this);
		mSmartVideo.onCreate(mApp);
		
		// The channel pages are built by the listener registered here, not synchronously, because
		// the free height is known only once layout is done.
		MeasureVideoListHeight();
	}
	
	private void MeasureVideoListHeight(){
		mWorkSpaceContainer = (LinearLayout)findViewById(R.id.workspace_container);
		// A pre-draw listener runs after layout, when getLocationInWindow returns the container's
		// real position.
		ViewTreeObserver vto = mWorkSpaceContainer.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				if(!mContainerMeasureFlag){
					int[] location = new int[2];
					mWorkSpaceContainer.getLocationInWindow(location);
					int screenH = AndroidTools.getScreenHeight(ActivityLiveTVAll2.this);
					// Free height is screen height minus the container's top edge, for example
					// 1280 minus 500 gives 780 pixels for the workspace.
					int viewHeight = screenH - location[1];
					Log.i(LOG_TAG, "-------- got workspace height ------------: "+viewHeight);
					ViewGroup.LayoutParams lp = mWorkSpaceContainer.getLayoutParams();
					lp.height = viewHeight;
					mWorkSpaceContainer.setLayoutParams(lp);
					initMutilScreenSpace(viewHeight);
					mContainerMeasureFlag = true;
				}
				// Returning true lets every frame draw, including those that follow the one that
				// built the pages.
				return true;
			}
		});
		
	}
	
	/**
	 * Builds one page and one ChannelListPageAdapter for each key, in key order, so page index,
	 * key index and adapter index stay the same number.
	 */
	private void initMutilScreenSpace(int viewHeight) {
		Log.i(LOG_TAG, "------------ initMultilScreenSpace --- ---");
		LayoutInflater inflater = LayoutInflater.from(this);

		mWorkspace = (MultiViewWorkspace)inflater.inflate(R.layout.video_list_page_workspace, null);
		for(int index=0; index<mShowChannelSetKeys.size(); index++){
			LinearLayout page = (LinearLayout) inflater.inflate(R.layout.v2_e_channel_list_page, null);
			TextView notice = (TextView) page.findViewById(R.id.notice);
			Button addbt =  (Button)page.findViewById(R.id.add_channel);
			addbt.setOnClickListener(this);
			
			RelativeLayout titleuser = (RelativeLayout) page.findViewById(R.id.channel_list_page_title_user);
			titleuser.setOnClickListener(this);
			
			ImageButton imgbtuser = (ImageButton) page.findViewById(R.id.channel_list_page_visible_switch_user);
			
			RelativeLayout title = (RelativeLayout) page.findViewById(R.id.channel_list_page_title);
			title.setOnClickListener(this);
			
			ImageButton imgbt = (ImageButton) page.findViewById(R.id.channel_list_page_visible_switch);
			ListView listuser = (ListView) page.findViewById(R.id.list_user);
			ListView list = (ListView) page.findViewById(R.id.list);
			// Only the page under key "my" gets the user-channel list, its collapse headers and
			// the saved expand state, and its add button is hidden.
			if("my".equals(mShowChannelSetKeys.get(index))){
				// to make a user portion for user setting
				mImgBtUser = imgbtuser;
				mImgBt = imgbt;
				mListUser = listuser;
				mList = list;
				
				Log.i(LOG_TAG, " --------------- equal my -------------");
				mAdapterUser = new ChannelAddByUserAdapter(this, mListUser);
				List<ContentAddedByUser> contentlist =  new ArrayList<ContentAddedByUser>();
				// The add-channel prompt row is added first, before the saved user channels, with
				// no URL.
				mAdapterUser.addChannel("点击添加自己的频道", null); // to add a menu for the user
				// loadAllChannelAddedByUser is called twice here, once to check for null and once
				// to copy, so an empty or missing store just leaves the list with the prompt row
				// alone.
				if(mLiveChannelData.loadAllChannelAddedByUser()!=null){
					contentlist.addAll(mLiveChannelData.loadAllChannelAddedByUser());
				}
				Iterator<ContentAddedByUser> iteratorcontent =  contentlist.iterator();
				while(iteratorcontent.hasNext()){
					ContentAddedByUser content = iteratorcontent.next();
					mAdapterUser.addChannel(content.mVideoName, content.mVideoUrl);
					Log.i(LOG_TAG, "-------------------- content.mVideoName: "+content.mVideoName +" ---------------content.mVideoUrl: "+content.mVideoUrl);
				}
					mAdapterUser.setOnUserChannelListItemClickListener(this);
					mAdapterUser.setOnUserChannelListDeleteItemClickLister(this);
					mListUser.setAdapter(mAdapterUser);
					addbt.setVisibility(View.GONE);
					
					titleuser.setVisibility(View.VISIBLE);
					titleuser.setOnClickListener(this);
					title.setVisibility(View.VISIBLE);
					title.setOnClickListener(this);
					
					// Both values are the strings onClick stores: "true" or an empty (never saved)
					// value expands the list; "false" collapses it; any other value leaves the
					// flag false and the list as inflated.
					String user = Config.getValue(Config.CONFIG_KEY_LIVETV_CHANNEL_ADDED_BY_USER, "");
					String played = Config.getValue(Config.CONFIG_KEY_LIVETV_CHANNEL_PLAYED, "");
					if(user.equals("") || user.equals("true")){
						mIsUserChannelExtended = true;
						mListUser.setVisibility(View.VISIBLE);
						mImgBtUser.setBackgroundResource(R.drawable.v2_column_visible_up);
					}else if(user.equals("false")){
						mIsUserChannelExtended = false;
						mListUser.setVisibility(View.GONE);
						mImgBtUser.setBackgroundResource(R.drawable.v2_column_visible_down);
					}
					
					if(played.equals("") || played.equals("true")){
						mIsPlayedChannelExtended = true;
						mList.setVisibility(View.VISIBLE);
						mImgBt.setBackgroundResource(R.drawable.v2_column_visible_up);
					}else if(played.equals("false")){
						mIsPlayedChannelExtended = false;
						mList.setVisibility(View.GONE);
						mImgBt.setBackgroundResource(R.drawable.v2_column_visible_down);
					}
			}
			
			Log.i(LOG_TAG, " ------ after my --------------");
			
			// Each adapter is bound to its page index; onGetChannelList and onChannelItemClick
			// later receive that same index as columnIndex.
			ChannelListPageAdapter adapter = new ChannelListPageAdapter(this, index, notice, list, mLiveChannelData);
			adapter.setOnGetChannelListListener(this);
			adapter.setOnChannelListItemClickListener(this);
			// The adapter is activated as soon as it is built, and onStart activates it again on
			// each later start.
			adapter.active();
			mPageAdapters.add(adapter);
			mWorkspace.addSwitchView(page);
		}
		
		mChannelSetTitleView.resetTitleTxt(mShowChannelSetDisplayName);
		
		mWorkspace.setScrollViewListener(this);
		// The workspace is sized to the full screen width and to the free height measured by the
		// pre-draw listener.
		mWorkspace.setWidthHeight(AndroidTools.getScreenWidth(this), viewHeight);
		mWorkspace.setScrollTime(300);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mWorkSpaceContainer.removeAllViews();
		mWorkSpaceContainer.addView(mWorkspace, lp);

		// The default page is chosen only after all adapters exist, because doSwitchToPage looks
		// its adapter up by index.
		mSubColumnFocusIndex = whichPageFocusDefault();
		mCurPlayingColumnIndex = mSubColumnFocusIndex;
		mChannelSetTitleView.setFocus(mSubColumnFocusIndex);
		mWorkspace.defaultSwitchView(mSubColumnFocusIndex);
		doSwitchToPage(mSubColumnFocusIndex);
	}

	
	/**
	 * Returns 0 only when channel data is loaded and the set for key 0 has at least one channel;
	 * it returns 1 when data is not loaded, the set is missing, or the set is empty.
	 */
	private int whichPageFocusDefault(){
		if(!mLiveChannelData.hasLoadedData()){
			return 1;
		}
		ChannelSets focusChannelSet = mLiveChannelData.getChannelSetBykey(mShowChannelSetKeys.get(0));
		if (focusChannelSet != null){
			if(focusChannelSet.getChannelSerialIdList().size() == 0){
				return 1;
			}else{
				return 0;
			}
		}else{
			return 1;
		}
	}
	//append the channels
	@Override
	public void onGetChannelList(int columnIndex) {
		Log.i(LOG_TAG, "onGetChannelList: "+columnIndex);
		// columnIndex comes from the adapter built for that page, so it indexes
		// mShowChannelSetKeys directly.
		ChannelSets focusChannelSet = mLiveChannelData.getChannelSetBykey(mShowChannelSetKeys.get(columnIndex));
		if (focusChannelSet != null){
			Log.i(LOG_TAG, "get channels count: "+focusChannelSet.getChannelSerialIdList().size());
			if(focusChannelSet.getChannelSerialIdList().size()==0){
				mPageAdapters.get(columnIndex).noticeNotHasChannel();
				Log.i(LOG_TAG, "focusChannelSet.getChannelSerialIdList().size() == 0");
			}else{
				// The flag passed says whether the set is the one under key "favorite".
				mPageAdapters.get(columnIndex).addChannels(focusChannelSet.getChannelSerialIdList(),
						focusChannelSet.mKeyName.equals("favorite"), true);
				// Only the first delivered non-empty set auto-plays its first channel, and it also
				// becomes mCurChannelSets at that point.
				if(mIsFirstLoadedChannels){
					mCurChannelSets = focusChannelSet;
					resetFocusChannelSet(mCurChannelSets, true);
					mIsFirstLoadedChannels = false;
				}
			}
		}else{
			// A missing set while data is still loading is expected, so no "no channel" notice is
			// shown; once data is loaded, a missing set is shown as empty.
			if(!mLiveChannelData.hasLoadedData()){
				Log.w(LOG_TAG, "has not loaded channels");
				return;
			}
			mPageAdapters.get(columnIndex).noticeNotHasChannel();
			Log.w(LOG_TAG, "onSwitchFocus Cann't load channel set for channelSetIndex = "+columnIndex);
		}
		
	}

	@Override
	public void onGetAllChannelProgramToday(int columnIndex) {
		Log.i(LOG_TAG, "onGetAllChannelProgramToday: "+columnIndex);
		// Requests today's programs for all channels; the result comes back through loadedProgram
		// or loadedProgramErr.
		mLiveChannelData.loadAllChannelTodayPrograms();
	}

	@Override
	public void onChannelItemClick(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "onChannelItemClick: "+columnIndex+"  "+posInList);
		setCurPlayingColumnIndex(columnIndex);
		// posInList indexes mCurChannelSets, which doSwitchToPage sets to the focused page's set,
		// so the click is resolved against the page in focus.
		resetCurPlayingChannelData(mCurChannelSets.getChannelSerialIdList().get(posInList), true);
	}

	@Override
	public void onChannelMoreClick(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "onChannelMoreClick: "+columnIndex+"  "+posInList);
	}

	private void setCurPlayingColumnIndex(int columnIndex){
		// Clears the playing mark in the user-channel list, because a listed channel is about to
		// play instead.
		mAdapterUser.setPlaying(" ");
		
		// Only a change of page resets the old page's adapter; a click on the same page keeps it
		// and lets setPlayingChannelId move the highlight.
		if(mCurPlayingColumnIndex != columnIndex){
			mPageAdapters.get(mCurPlayingColumnIndex).reset();
			mCurPlayingColumnIndex = columnIndex;
		}
	}
	
	private void addToDesktop(int columnIndex, int posInList){
		Log.i(LOG_TAG, "addToDesktop");
		// The channel is resolved through mCurChannelSets, that is, the focused page's set, not
		// through columnIndex.
		int channelId = mCurChannelSets.getChannelSerialIdList().get(posInList);
		String channelIdStr = String.valueOf(channelId);
		ChannelInfor channelInfor = mLiveChannelData.getChannelInfor(channelId);
		String channelName = channelInfor.mChannelName;
		
		boolean isHasOnDesktop = false;
		boolean isHide = false;
		List<VideoColumn> columns = mApp.getDataCenter().getDesktopColumn();
		
		// Index 1 of the desktop columns is the one searched; an existing entry matches when the
		// string of its first filter equals the channel id.
		List<VideoEntry> entries = mApp.getDataCenter().getColumnEntries(columns.get(1), false);
		for(int index=0; index<entries.size(); index++){
			VideoEntryOnline entryOnline = (VideoEntryOnline)entries.get(index);
			if(channelIdStr.equals(entryOnline.getFilter().get(0).getFilterStr())){
				isHasOnDesktop = true;
				// A matching entry that is not on the desktop counts as hidden, and the user gets
				// a different toast than for one already shown.
				if(!entryOnline.mOnDeskTop){
					isHide = true;
				}
			}
		}
		// Either kind of match stops here, so the same channel never gets a second desktop entry
		// from this screen.
		if(isHasOnDesktop){
			if(isHide){
				AndroidTools.ToastShow(this, "请到 \"订阅\" 里添加", false);
			}else{
				AndroidTools.ToastShow(this, "您已经添加过了", false);
			}
			return;
		}
		
		long start = System.currentTimeMillis();
		String coverPath = storeChannelCoverToStorage(columnIndex, posInList, channelIdStr);
		long end = System.currentTimeMillis();
		Log.i(LOG_TAG,"use time: "+(end - start));
		// When the cover cannot be written, the entry falls back to a default image path in the
		// app's files directory.
		if(coverPath == null){
			String basePath = mApp.getFilesDir().getPath() + "/";
			String ntryCoverName = "v2_window_bg_default.png";
			coverPath = basePath + ntryCoverName;
			Log.i(LOG_TAG,"got cover image form default: "+coverPath);
		}else{
			Log.i(LOG_TAG,"got cover image from listview : "+coverPath);
		}
		
		// The new entry stores the channel id as a "livetv" filter string, which is the same value
		// the duplicate check above compares against.
		VideoEntryOnline entry = new VideoEntryOnline();
		entry.mHasDisplayName = true;
		entry.mDisplayName = channelName;
		entry.setId(mApp.getCustomChannelMgr().getNextId());
		entry.mOnDeskTop = true;
		entry.setCoverImagePath(coverPath);
		entry.mDBColumnId = 1;
		OnlineVideoFilter filter = new OnlineVideoFilter(OnlineVideoFilter.FilterType.ONE);
		filter.mDataType = "livetv";
		filter.setFilterStr(channelIdStr);
		entry.addFilter(filter);
		// The entry is added only after the cover path has been settled, so it always has a cover
		// path set.
		mApp.getDataCenter().addNewEntry(entry);
		Log.i(LOG_TAG, entry.toString());
		
		AndroidTools.ToastShow(this, "添加成功", false);
		MobclickAgent.onEvent(this, "function", "custom_channel");
	}
	
	/**
	 * Draws the channel logo onto a 200 by 147 cover with the online-TV frame on top, writes it as
	 * PNG to the files directory under the channel id, and returns the path, or null when writing
	 * fails.
	 */
	private String storeChannelCoverToStorage(int columnIndex, int posInList, String channelId){
		String imgpath = mApp.getApplicationContext().getFilesDir()+ "/v2_window_bg_livetv_" + channelId + ".png";
		File f = new File(imgpath);
		
		// Uses the logo already shown in the list row; when none is loaded yet, the default logo
		// from ChannelListAdapter is used.
		Bitmap bm = mPageAdapters.get(columnIndex).getListItemCoverBm(posInList);
		if(bm == null){
			bm = ChannelListAdapter.getDefaultLogoImage(this);
		}
		
		final int coverW = 200, coverH = 147;
		
		// The logo is scaled to 100 by 73 before being drawn on the cover.
		Bitmap bitmap = Util.transform(new Matrix(), bm, 100, 73, true, false);
		Bitmap bitmapCv = Bitmap.createBitmap(coverW, coverH, Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(bitmapCv);
		int halfW = coverW/2, halfH = coverH/2;
		// Left 50 centres the 100-wide logo on the 200-wide cover, since (200 - 100) / 2 = 50; top
		// works out to 11.
		int left = 100/2, top = 37-26;
		tempCanvas.drawBitmap(bitmap, left, top, new Paint());
		Bitmap onlineTvOutlineBm = mApp.getAssetsManagerTargetv().getBitmapFromAssetsFile("v2_window_bg_onlinetv_box.png");
		// The frame image is drawn last, at the origin, so it sits over the logo.
		tempCanvas.drawBitmap(onlineTvOutlineBm, 0, 0, new Paint());
		bm = bitmapCv;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// PNG compression is lossless, so the quality argument 100 has no effect on the
			// output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			// A file that is still missing after the write is treated like a failed write, and
			// null is returned.
			if(!f.exists()){
				Log.i(LOG_TAG, "file is not exists");
				imgpath = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			imgpath = null;
		} finally {
			// Closing again after the close in the try block is harmless, and the finally block
			// also closes the stream when write or flush throws.
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imgpath;
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "onStart");
		if(!mApp.hasInited()){
			return;
		}
		// Pages are reactivated on every start to match the unactive calls in onStop.
		for(ChannelListPageAdapter adapter : mPageAdapters){
			adapter.active();
		}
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
			return;
		}
		// Channel-data events reach this activity only while it is resumed; onPause removes the
		// listener again.
		mLiveChannelData.setOnChannelChangeistener(this);
	}

	@Override
	protected void onPause() {
		Log.i(LOG_TAG, "onPause");
		super.onPause();
		if(mApp.hasInited()){
			mLiveChannelData.setOnChannelChangeistener(null);
		}
	}

	@Override
	protected void onStop() {
		Log.i(LOG_TAG, "onStop");
		super.onStop();
		if(!mApp.hasInited()){
			return;
		}
		for(ChannelListPageAdapter adapter : mPageAdapters){
			adapter.unactive();
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		super.onDestroy();
		// The p2p service is stopped on every destroy, before the init check, because
		// handleMessage may have started it.
		stopService(new Intent(this, LeService.class));
		if(!mApp.hasInited()){
			return;
		}
		// mSmartVideo is released only when onCreate ran to the end, since the player is set up
		// there.
		if(mFinishCreateFlag && mSmartVideo!=null){
			mSmartVideo.onDestroy();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(LOG_TAG, "onNewIntent ...");
	}

	@Override
	public void onClick(View v) {
		if(null == v){
			return;
		}
		switch (v.getId()) {
		case R.id.add_channel:
			doAddChannel();
			break;
		// Toggles the played-channel list on the "my" page and saves the new state as "true" or
		// "false" under CONFIG_KEY_LIVETV_CHANNEL_PLAYED, which initMutilScreenSpace reads back
		// the next time the screen is built.
		case R.id.channel_list_page_title:
			Log.i(LOG_TAG, "-------- click the user-----: "+mIsPlayedChannelExtended);
			if(mIsPlayedChannelExtended){
				mIsPlayedChannelExtended = !mIsPlayedChannelExtended;
				mImgBt.setBackgroundResource(R.drawable.v2_column_visible_down);
				Config.setValue(Config.CONFIG_KEY_LIVETV_CHANNEL_PLAYED, "false");
				mList.setVisibility(View.GONE);
			}else{
				mIsPlayedChannelExtended = !mIsPlayedChannelExtended;
				mImgBt.setBackgroundResource(R.drawable.v2_column_visible_up);
				Config.setValue(Config.CONFIG_KEY_LIVETV_CHANNEL_PLAYED, "true");
				mList.setVisibility(View.VISIBLE);
			}
			break;
		// Same toggle for the user-channel list, saved under
		// CONFIG_KEY_LIVETV_CHANNEL_ADDED_BY_USER.
		case R.id.channel_list_page_title_user:
			Log.i(LOG_TAG, "-------- click the played-----: "+mIsUserChannelExtended);
			if(mIsUserChannelExtended){
				mIsUserChannelExtended = !mIsUserChannelExtended;
				mImgBtUser.setBackgroundResource(R.drawable.v2_column_visible_down);
				Config.setValue(Config.CONFIG_KEY_LIVETV_CHANNEL_ADDED_BY_USER, "false");
				mListUser.setVisibility(View.GONE);
			}else{
				mIsUserChannelExtended = !mIsUserChannelExtended;
				mImgBtUser.setBackgroundResource(R.drawable.v2_column_visible_up);
				Config.setValue(Config.CONFIG_KEY_LIVETV_CHANNEL_ADDED_BY_USER, "true");
				mListUser.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Opens the add-channel dialog; the first listener validates input on confirm and the second
	 * just closes the dialog.
	 */
	private void doAddChannel(){
		final DialogAddChannel dialog = new DialogAddChannel(this);
		
		dialog.setParameters(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				//当用户按下确定按钮之后，
				System.out.println("click the yes");
				String name = dialog.getNameInputString();//取得用户输入的频道名称
				String url = dialog.getUrlInputString();//取得用户输入的URL待解析

				Log.i(LOG_TAG, "---------url: "+ "______" + url + "--------------");
				if (!"".equals(url) && !"".equals(name) && url.contains("://")) {
					 System.out.println("url: "+url);
					 // This activity is handed to the dialog as its
					 // DialogAddChannel.OnClickYesOfDialogAddChannel listener, whose
					 // doAddInputChannel stores the channel.
					 dialog.setOnClickYes(name, url, ActivityLiveTVAll2.this);
					 dialog.cancel();
				} else {
					Toast.makeText(getApplicationContext(), "请输入正确的频道名或者URL！",
							Toast.LENGTH_SHORT).show();

				}
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		}, "添加频道");
		dialog.showDialog();
	}

	private boolean isVertical(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(LOG_TAG, "onConfigurationChanged");
		// Landscape puts the player and the window into full screen, and portrait undoes it; other
		// orientation values change nothing.
		if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			Log.i(LOG_TAG, "landscape");
			mSmartVideo.toLandscape();
			AndroidTools.setRealFullScreen(this);
			
		}
		if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {
			//竖屏
			Log.i(LOG_TAG, "portrait");
			mSmartVideo.toPortrait();
			AndroidTools.quitRealFullScreen(this);
			
		}
	}

	/**
	 * When Back is pressed in landscape, the screen is forced to portrait and the key is consumed,
	 * then the lock is released after DELAY_VALID_GRAVITY; in portrait it returns false and leaves
	 * Back to BaseActivity.
	 */
	@Override
	protected boolean ifProcessBackKeyPress() {
		if(!isVertical()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
			return true;
		}else{
			return false;
		}
	}
	
	private void doneGotChannelList(boolean result){
		if(result){
			ChannelSets focusChannelSet = mLiveChannelData.getChannelSetBykey(mShowChannelSetKeys.get(mSubColumnFocusIndex));
			if (focusChannelSet != null){
				Log.i(LOG_TAG, "focusChannelSet !=  null");
				if(focusChannelSet.getChannelSerialIdList().size()==0){
					Log.i(LOG_TAG, "focusChannelSet.getChannelSerialIdList().size() == 0");
					mSubColumnFocusIndex = 1;
					mCurPlayingColumnIndex = 1;
					focusChannelSet = mLiveChannelData.getChannelSetBykey(mShowChannelSetKeys.get(mSubColumnFocusIndex));
					mChannelSetTitleView.setFocus(mSubColumnFocusIndex);
				}else{
					mSubColumnFocusIndex = 0;
					mCurPlayingColumnIndex = 0;
					mChannelSetTitleView.setFocus(mSubColumnFocusIndex);
				}
			}
			if(focusChannelSet != null){
				mCurChannelSets = focusChannelSet;
				resetFocusChannelSet(mCurChannelSets, true);
				
				if (focusChannelSet != null){
					Log.i(LOG_TAG, "aa: "+focusChannelSet.getChannelSerialIdList().size());
					mPageAdapters.get(mSubColumnFocusIndex).addChannels(focusChannelSet.getChannelSerialIdList(),
							focusChannelSet.mKeyName.equals("favorite"), true);
					if(focusChannelSet.getChannelSerialIdList().size()==0){
						Log.i(LOG_TAG, "focusChannelSet.getChannelSerialIdList().size() == 0");
					}
				}
			}else{
				Log.w(LOG_TAG, "Cann't load channel set for channelSetIndex = "+mSubColumnFocusIndex);
			}
		}
	}

	@Override
	public void onSwitchFocus(int index) {
		// Called when a title tab is tapped; it moves the workspace to match.
		Log.i(LOG_TAG, "onSwitchFocus: "+index); 
		switchSubColumnFocus(index);
	}
	
	/**
	 * Plays the first channel of the given set; a null or empty set does nothing.
	 */
	private void resetFocusChannelSet(ChannelSets curChannelSets, boolean isPlay){
		if(curChannelSets == null || curChannelSets.getChannelSerialIdList().isEmpty()){
			return;
		}
		if(curChannelSets.getChannelSerialIdList().size() > 0){
			Integer id = curChannelSets.getChannelSerialIdList().get(0);
			resetCurPlayingChannelData(id, isPlay);
		}
	}
	
	/**
	 * With isPlay false this does nothing; with true it loads the channel's info, programs and
	 * play sources, marks it on the playing page and starts source site 0.
	 */
	private void resetCurPlayingChannelData(Integer curChannelId, boolean isPlay){
		if(isPlay){
			mCurPlayingChannelId = curChannelId;
			mCurPlayingChannelInfor = mLiveChannelData.getChannelInfor(curChannelId);
			mCurPlayingChannelPrograms = mLiveChannelData.getChannelProgram(curChannelId);
			// The info returned for the id must be non-null here, because its play sources are
			// read right away.
			mCurPlayingChannelSourceSites = mCurPlayingChannelInfor.getChannlePlaySourceInfor();
			
			mPageAdapters.get(mCurPlayingColumnIndex).setPlayingChannelId(mCurPlayingChannelId);
			doPlay(0);
			
			// Channels played from any set other than "my" are recorded with addMyChannel, and
			// page 0 is rebuilt from the set under key 0 so it shows the recorded channel.
			if(!mCurChannelSets.mKeyName.equals("my")){
				mLiveChannelData.addMyChannel(curChannelId, mCurPlayingChannelInfor.mChannelName);
				ChannelSets focusChannelSet = mLiveChannelData.getChannelSetBykey(mShowChannelSetKeys.get(0));
				if(focusChannelSet!=null){
					mPageAdapters.get(0).clearAllChannels();
					mPageAdapters.get(0).addChannels(focusChannelSet.getChannelSerialIdList(), focusChannelSet.mKeyName.equals("favorite"), false);
				}
			}
		}
	}
	
	/**
	 * Returns false and plays nothing when there are no sources or siteIndex is out of range;
	 * otherwise the whole source list goes to the player along with the chosen site's details.
	 */
	private boolean doPlay(int siteIndex){
		if(mCurPlayingChannelSourceSites!=null && siteIndex>=0 && siteIndex<mCurPlayingChannelSourceSites.size()){
		} else {
			Log.e(LOG_TAG, "mCurPlayingChannelSourceSites is invalid or siteIndex is invalid");
			return false;
		}
		String videoType = "live";
		String siteName = mCurPlayingChannelSourceSites.get(siteIndex).mSiteName;
		String pageUrl = mCurPlayingChannelSourceSites.get(siteIndex).mPageURL;
		String mediaType = mCurPlayingChannelSourceSites.get(siteIndex).mMediaType;
		String name = mCurPlayingChannelInfor.mChannelName;
		Log.i(LOG_TAG, "------ play ...");
		Log.i(LOG_TAG, "name: "+mCurPlayingChannelInfor.mChannelName + "  siteName: "+siteName+"  type: "+videoType + "  pageUrl: "+pageUrl+
				"  mediaType: "+mediaType);
		mSmartVideo.play(new VideoPlayCore.LiveVideo(mApp.getDataCenter().getFrameData(), mLiveChannelData, 
				mCurPlayingChannelId, mCurPlayingChannelSourceSites, name, videoType, mediaType, siteName, pageUrl));
		return true;
	}

	@Override
	public void loadedProgram(String reqDate) {
		Log.d(LOG_TAG, "got today's channel program !!! ");
		// Channel-data callbacks only post a message; handleMessage does the adapter updates on
		// mBaseHandler.
		mBaseHandler.sendEmptyMessage(MSG_WHAT_GOT_CHANNEL_PROGRAM);
	}

	@Override
	public void loadedProgramErr(String reqDate, String reason) {
		Log.e(LOG_TAG, "load today's channel program err by "+reason);
	}
	
	@Override
	public void loadedChannelLogo(Integer channelId, ChannelInfor infor) {
	}

	@Override
	public void loadedChannelConfig() {
		mBaseHandler.sendEmptyMessage(MSG_WHAT_GOT_CHANNEL_CONFIG);
	}

	@Override
	public void loadedAllChannels() {
		Log.i(LOG_TAG, "loadedAllChannels");
		mBaseHandler.sendEmptyMessage(MSG_WHAT_GOT_ALL_CHANNEL);
	}

	@Override
	public void onForceSwitchScreen(boolean isPortrait) {
		if(isPortrait){
			Log.i(LOG_TAG, "force to portrait");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
		}else{
			Log.i(LOG_TAG, "force to lanscape");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mValidGravityHandler.removeMessages(VALID_GRAVITY);
		}
	}

	@Override
	public void onCompletion() {
	}

	@Override
	public boolean onError() {
		Log.i(LOG_TAG, "onError");
		AndroidTools.ToastShow(this, "遗憾.. 播放出错了", false);
		// Returning true reports the error as handled after showing the toast.
		return true;
	}
	
	private class ValidGravityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VALID_GRAVITY:
				// Hands orientation back to the system after a forced switch.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			}
		}
	}

	@Override
	public void onVerticalReturnButtonClicked() {
		finish();
	}

	@Override
	public void onAllowRotateScreen(boolean isAllow, boolean isRetainPortrait) {
		if(isAllow){
			Log.i(LOG_TAG, "allow rotate screen");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}else{
			Log.i(LOG_TAG, "not allow rotate screen");
			if(isRetainPortrait){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	@Override
	protected boolean handleMessage(Message msg) {
		// Programs or config arriving both make every page refresh today's programs.
		if(msg.what == MSG_WHAT_GOT_CHANNEL_PROGRAM || msg.what == MSG_WHAT_GOT_CHANNEL_CONFIG){
			for(ChannelListPageAdapter adapter : mPageAdapters){
				adapter.gotAllProgramsToday();
			}
			return true;
		}else if(msg.what == MSG_WHAT_GOT_ALL_CHANNEL){
			// Pages not built yet (first pre-draw still to come) take the channels when they are.
			if(mSubColumnFocusIndex < mPageAdapters.size()){
				mPageAdapters.get(mSubColumnFocusIndex).forceGrepChannels();
			}
		}else if(msg.what == MSG_WHAT_CHEKK_P2P_LIB_RESULT){
			// enable_update_so is the inverse of the check result, so a failed check or "not
			// updated" asks the service to update the library.
			boolean updated = (Boolean)msg.obj;
			final Intent intent = new Intent(this, LeService.class);
			intent.putExtra("enable_update_so", !updated);
			// The service is started from an AsyncTask's background thread rather than inside this
			// handler.
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					Log.i(LOG_TAG, "to start letv p2p service");
					ActivityLiveTVAll2.this.startService(intent);
					return null;
				}
			}.execute();
		}
		// Every message code, known or not, is reported as handled.
		return true;
	}
	
	@Override
	public void switchView(int newViewIndex) {
		Log.i(LOG_TAG, "switchView: "+newViewIndex);
	}

	/**
	 * Called when a swipe starts; the title bar follows the workspace, and an index equal to the
	 * current one changes nothing.
	 */
	@Override
	public void startSwitchView(int newViewIndex) {
		Log.i(LOG_TAG, "startSwitchView: "+newViewIndex);
		if(mSubColumnFocusIndex != newViewIndex){
			mSubColumnFocusIndex = newViewIndex;
			mChannelSetTitleView.setFocus(newViewIndex);
			
			doSwitchToPage(mSubColumnFocusIndex);
		}
	}
	
	/**
	 * The tab-tap path: it moves the workspace, while startSwitchView covers the opposite
	 * direction, where a swipe moves the title.
	 */
	private void switchSubColumnFocus(int newFocusIndex){
		if(newFocusIndex != mSubColumnFocusIndex){
			mSubColumnFocusIndex = newFocusIndex;
			mWorkspace.switchView(mSubColumnFocusIndex);
			
			doSwitchToPage(mSubColumnFocusIndex);
		}
	}
	
	/**
	 * Exactly one adapter is marked as showing; mCurChannelSets changes only when the page's set
	 * exists, otherwise it keeps the previous set.
	 */
	private void doSwitchToPage(int index){
		for(ChannelListPageAdapter adapter : mPageAdapters){
			adapter.setShowing(false);
		}
		mPageAdapters.get(index).setShowing(true);
		
		ChannelSets focusChannelSet = mLiveChannelData.getChannelSetBykey(mShowChannelSetKeys.get(index));
		if(focusChannelSet != null){
			mCurChannelSets = focusChannelSet;
		}
	}

	@Override
	public void onGetVideoSource(VideoInfor videoInfor) {
	}

	@Override
	public void doAddInputChannel(String name, String url) {
		Log.i(LOG_TAG, "in the doAddInputChannel.");
				for(int index=0;index<mAdapterUser.getCount();index++){
					if(url.equals(mAdapterUser.getUrlByPosition(index))){//if the same with before, to delete the added before
						mAdapterUser.deleteChannel(index);
						break;
					}
				}
					 
					mAdapterUser.addChannel(name, url);
					// Saves the channel in the shared store that loadAllChannelAddedByUser reads
					// when the page is built next time.
					mLiveChannelData.addContentByUser(url, name);
	}

	@Override
	public void onUserChannelItemClick(int posInList) {
		//posInList will return the position that you click in the list
		final int count;
		count = mAdapterUser.getCount();
		// The last position is the add-channel entry and opens the dialog; every other row plays
		// its stored URL.
		if(posInList == count-1){
		List<ChannelInfor> channels = new ArrayList<ChannelInfor>();
		doAddChannel();
		}else{
			Log.i(LOG_TAG, "other position");
			mAdapterUser.setPlaying(mAdapterUser.getUrlByPosition(posInList));
			// The live page's highlight is cleared because a user URL now plays instead.
			mPageAdapters.get(mCurPlayingColumnIndex).reset();
			
			// Switches the player to local mode; setCurPlayingColumnIndex is not called here, so
			// mCurPlayingColumnIndex keeps its value.
			mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_LOCAL);
			mSmartVideo.play(new VideoPlayCore.LocalVideo(mAdapterUser.getNameByPosition(posInList), mAdapterUser.getUrlByPosition(posInList)));
		}
	}

	@Override
	public void onChannelMoreClick(int posInList) {
		
	}

	@Override
	public void OnUserChannelDelete(String url) {
		Log.i(LOG_TAG, "----- in the OnUserChannelDelete -----");
		// Only a non-null URL is removed from the stored user channels.
		if(url!=null){
			mLiveChannelData.deleteContentByUser(url);
		}
	}

	@Override
	public void onDoAddChannelToHome(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "------ onDoAddChannelToHome ----columnIndex: "+ columnIndex +"---- posInList : "+posInList);
		// Handled through addToDesktop, which skips channels already present in desktop column 1.
		addToDesktop(columnIndex, posInList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(LOG_TAG, "onActivityResult "+requestCode);
		
		// Request code 1 is only logged; every result is still passed on to super.
		switch (requestCode) {
		case 1:
			Log.i(LOG_TAG, "force Finishing the activity that id is 1");
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onToSingleOnlineTv(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "---------------onToSingleOnlineTv---- columnIndex : "+columnIndex+"----------posInList : "+posInList);
		// The embedded player is paused before the single-channel screen opens for the channel at
		// posInList in the focused set.
		mSmartVideo.suspend();
		ActivityLiveTVPlaying2_2.enterActivityLiveTVPlaying(ActivityLiveTVAll2.this, mCurChannelSets.getChannelSerialIdList().get(posInList));
	}
}
