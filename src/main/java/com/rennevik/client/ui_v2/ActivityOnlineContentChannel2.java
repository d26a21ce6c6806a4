/*
 * Shows an online video entry as a set of side-by-side list pages, one per filter, and plays a
 * chosen item in an embedded player view above them. The static enter methods put the entry in a
 * static field and start the activity; onCreate copies that entry and creates one empty video list
 * per filter, and the pages and their adapters are built only after the first pre-draw measures
 * the free height. Adapters ask for list pages and play sources through listener callbacks that
 * send protocol requests. Replies arrive in processProtocolMsg, are posted to mBaseHandler and
 * handled in handleMessage. Each reply is appended to mMapVideos and to the matching adapter, so
 * the positions adapters report index into those lists. When playback completes, the next episode
 * or next list item is selected through the same focus message.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;

import com.rennevik.client.R;
import com.rennevik.client.app.MsgBodyGetVideoSource;
import com.rennevik.client.app.ProtocolJsonProcessor;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.data.HomeChannelMsgItem;
import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.PlayedVideoInfor;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.HomeChannelSharedAndUnsharedProcessor;
import com.rennevik.client.protocol.MsgOnlineVideoListReq;
import com.rennevik.client.protocol.MsgOnlineVideoListResp;
import com.rennevik.client.protocol.MsgOnlineVideoPlaySourceReq;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.ui.IScrollViewListener;
import com.rennevik.client.ui.MultiViewWorkspace;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.tools.AndroidTools;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActivityOnlineContentChannel2 extends BaseActivity implements 
																	IScrollViewListener, 
																	ViewSmartVideo.OnListener,
																	VideoListPageAdapter.OnVideoListItemClickListener,
																	VideoListPageAdapter.OnGetVideoListListener{
	
	
	/**
	 * Used as the log tag and also returned by GetName.
	 */
	private static String LOG_TAG = "ActivityOnlineContentChannel2";
	
		
	/**
	 * Only HANDLE_WHAT_ID_GOT_VIDEO_LIST messages carry these arg2 values; processMsgGotVideoList
	 * checks arg2 against OK and treats anything else as a failed list request.
	 */
	private static final int HANDLE_ARG2_ID_ERR = -1;
	private static final int HANDLE_ARG2_ID_OK = 0;
	
	/**
	 * Message what codes routed by handleMessage. The focus code carries the target list position
	 * in arg1.
	 */
	private static final int HANDLE_WHAT_ID_GOT_VIDEO_LIST = 1;
	private static final int HANDLE_WHAT_ID_SELECT_FOCUS = 4;
	private static final int HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE = 6;
	
	/**
	 * Milliseconds after a forced portrait switch before ValidGravityHandler hands orientation
	 * back to the sensor with SCREEN_ORIENTATION_UNSPECIFIED.
	 */
	private static final int DELAY_VALID_GRAVITY = 3000;
	
	
	/**
	 * The only message code ValidGravityHandler acts on. Removing it cancels a pending orientation
	 * release.
	 */
	private static final int VALID_GRAVITY = 0;

	
	
	
	//为与上一个activity交互，定义了以下全局变量
	private static String sSingerName;
	/**
	 * enter and startSingerMvActivityForResult set this before starting the activity, and onCreate
	 * copies it. Together with sSingerName it is cleared in onDestroy. Because it is static, a
	 * newly started instance replaces it, and if onCreate finds it null the app is shut down.
	 */
	private static VideoEntryOnline sVideoEntry;

	/**
	 * Ids of videos with a source request already sent. toProcessGotVideoSourceInfor drops any
	 * reply whose id is not here. The list is cleared when the title bar switches pages and in
	 * onDestroy.
	 */
	private List<String> mGettingSourceVideoId = new LinkedList<String>();		
	
	/**
	 * Data type of the first filter, handed to every page adapter. It stays null when the entry
	 * has no filters.
	 */
	private String mFocusDataType;
	/**
	 * The page the user is looking at. loadVideoList always requests for this column, whichever
	 * adapter asked.
	 */
	private int mFocusSubColumnIndex;
	/**
	 * The column whose adapter holds the playing item. It is only changed through
	 * setCurPlayingColumnIndex, so the previous adapter gets reset first.
	 */
	private int mCurPlayingColumnIndex;					//当前播放视频对应的filter下标
	
	private ValidGravityHandler mValidGravityHandler = new ValidGravityHandler();
	
	/**
	 * Only the first non-empty list reply schedules the automatic focus and detail update. After
	 * that this stays false.
	 */
	private boolean mIsFirstLoadVideo = true;
	/**
	 * Set when the entry's display name equals a fixed string. It turns on the rewritten month
	 * filters, the starting column 2, 100-item paging on column 0, main-video filtering and
	 * trailer fallback.
	 */
	private boolean mIsOnlineTheatre = false;	

	
	//标记onCreate已完成初始化，onDestroy据此决定是否释放资源
	private boolean mFinishCreateFlag = false;
	

	/*已加载次数，用于院线分页加载*/
	private int mCountLoad = 0;

	
	/**
	 * A private copy of the static entry, so clearing sVideoEntry does not affect this instance.
	 */
	private VideoEntryOnline mVideoEntry;
	/**
	 * Key is the column index, from 0 to filter count minus 1. Each list grows in arrival order
	 * and is never trimmed, so adapter positions stay valid indexes.
	 */
	private Map<Integer,List<VideoInfor>> mMapVideos;
	
	/**
	 * Indexed by column. The list stays empty until initMutilScreenSpace runs on the first
	 * pre-draw, so onStart on the first start activates nothing.
	 */
	private List<VideoListPageAdapter> mPageAdapters;
	
	/**
	 * Layout container whose height is fixed once by the pre-draw listener. The workspace is then
	 * placed inside it.
	 */
	private LinearLayout mWorkSpaceContainer;
	private MultiViewWorkspace mWorkspace;		
	/**
	 * Stops the pre-draw listener from measuring and building the pages more than once.
	 */
	private boolean mContainerMeasureFlag = false;		

	
	/**
	 * Title bar for the columns. It is hidden when there is only one filter, and its focus is kept
	 * in step with the workspace page.
	 */
	private ViewMultiTxtStateTitle mSubColumnView;
	private ViewSmartVideo mSmartVideo;
	
	/**
	 * Sends share requests through mOnDoListener and receives their replies from
	 * processProtocolMsg.
	 */
	private HomeChannelSharedAndUnsharedProcessor mHomeChannelSharedAndUnsharedProcessor;
	
	
	//播放相关数据
	private boolean mIsFirstPlay = true;
	/**
	 * The video last passed to toPlaySelectedVideo. It stays null until the first play or detail
	 * update.
	 */
	private VideoInfor mPlayingVideoInfor;
	/**
	 * Episode index requested for mPlayingVideoInfor. Trailers and focus-driven plays pass 0.
	 */
	private int mPlayingEpisodeNum;	
	
	/**
	 * Does nothing for a null entry. sSingerName is cleared so that a later singer list for any
	 * name is allowed.
	 */
	public static void enter(Context context, VideoEntryOnline entry){
		if( entry != null ){
			sSingerName = null;
			sVideoEntry = entry;
			Log.i(LOG_TAG, "enter entry name: " + sVideoEntry.mDisplayName);
			Intent intent = new Intent(context, ActivityOnlineContentChannel2.class);
			context.startActivity(intent);
		}
	}
	
	/*
	 * enter 歌手mv列表
	 */
	public static void enterSingerMvList(Context context, String singerName ){
		// Builds a one-filter entry for a singer's MV list. For a singer named X the filter string
		// is "data_type=mv;singer_name=X".
		Log.i(LOG_TAG, "enterSingerMvList");
		if( singerName == null ){
			Log.w(LOG_TAG, "singerName == null" );
			return;
		}
		// Opening the same singer twice in a row is ignored, because sSingerName still holds the
		// last name until onDestroy clears it.
		if( sSingerName != null && sSingerName.equals(singerName) ){
			Log.w(LOG_TAG, "sSingerName != null && sSingerName.equals(singerName)" );
			return;
		}
		Log.i(LOG_TAG, "sSingerName is " + sSingerName + "  pass singerName is " + singerName);
		VideoEntryOnline entry = new VideoEntryOnline();
		
		OnlineVideoFilter filter = new OnlineVideoFilter();
		filter.setFilterType( OnlineVideoFilter.FilterType.CONDITIONAL);
		filter.mDataType = "mv";
		StringBuffer tmpsb = new StringBuffer();
		tmpsb.append("data_type").append("=").append(filter.mDataType).append(";");
		tmpsb.append("singer_name").append("="+singerName);	
		filter.setFilterStr(tmpsb.toString());
		entry.addFilter( filter );
		entry.mDisplayName = "";
		
		// enter resets sSingerName to null, so the name must be stored after calling it.
		enter(context, entry);
		sSingerName = singerName;
	}
	
	/**
	 * Builds the same singer filter as enterSingerMvList but starts this activity with
	 * startActivityForResult using the given request code, and ends with sSingerName null.
	 */
	private void startSingerMvActivityForResult( String singerName, int requestCode){
		if( singerName == null ){
			Log.w(LOG_TAG, "singerName == null" );
			return;
		}
		if( sSingerName != null && sSingerName.equals(singerName) ){
			Log.w(LOG_TAG, "sSingerName != null && sSingerName.equals(singerName)" );
			return;
		}
		Log.i(LOG_TAG, "sSingerName is " + sSingerName + "  pass singerName is " + singerName);
		VideoEntryOnline entry = new VideoEntryOnline();
		
		OnlineVideoFilter filter = new OnlineVideoFilter();
		filter.setFilterType( OnlineVideoFilter.FilterType.CONDITIONAL);
		filter.mDataType = "mv";
		StringBuffer tmpsb = new StringBuffer();
		tmpsb.append("data_type").append("=").append(filter.mDataType).append(";");
		tmpsb.append("singer_name").append("="+singerName);	
		filter.setFilterStr(tmpsb.toString());
		entry.addFilter( filter );
		entry.mDisplayName = "";


		sSingerName = singerName;		
		sSingerName = null;
		sVideoEntry = entry;
		Log.i(LOG_TAG, "enter entry name: " + sVideoEntry.mDisplayName);
		Intent intent = new Intent(this, ActivityOnlineContentChannel2.class);
		startActivityForResult( intent, requestCode );
	}
	
	
	/**
	 * A result for request code 1 makes this activity finish any activity it started with code 1
	 * before normal handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(LOG_TAG, "onActivityResult " + requestCode );
		switch (requestCode) {
		case 1:
			Log.i(LOG_TAG, "force Finishing the activity that id is 1" );
			finishActivity(1);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String GetName() {
		return LOG_TAG;
	}
	
	/**
	 * Each early return leaves mFinishCreateFlag false, so onResume and onDestroy skip the rest of
	 * their work. A missing static entry ends the whole app through mApp.finishApp.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Log.i(LOG_TAG, "onCreate" );		
		if (!mApp.hasInited()){
			return;
		}
		
		if (!LibsChecker.checkVitamioLibs(this)){
			Log.i(LOG_TAG, "LibsChecker.checkVitamioLibs() failed." );			
        	return;
		}
		
		if( sVideoEntry == null ){
			mApp.finishApp();
			return;
		}
		
		MobclickAgent.onEvent(ActivityOnlineContentChannel2.this, "function", "online_video");	
		
		// Filters are added again after the copy constructor, so mVideoEntry holds the same filter
		// objects that initView later rewrites.
		mVideoEntry = new VideoEntryOnline( sVideoEntry);
		mVideoEntry.addFilters(sVideoEntry.getFilter());
		
		mMapVideos = new HashMap<Integer,List<VideoInfor>>();
		// Creates one empty list per filter so that list replies and adapter callbacks can index
		// any column without a null check.
		for(int i=0; i<mVideoEntry.getFilter().size(); i++){
			mMapVideos.put(new Integer(i), new ArrayList<VideoInfor>());
		}		
		mPageAdapters = new ArrayList<VideoListPageAdapter>();
		
		
		if( mVideoEntry.getFilter().size() > 0 ){
			mFocusDataType = mVideoEntry.getFilter().get(0).mDataType;
		}
		
		if( mVideoEntry.mHasDisplayName && mVideoEntry.mDisplayName.equals("院线同步") ){
			mIsOnlineTheatre = true;
		}

		mHomeChannelSharedAndUnsharedProcessor = new HomeChannelSharedAndUnsharedProcessor(this);
		mHomeChannelSharedAndUnsharedProcessor.setOnDoListener( mOnDoListener );
		
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);				
		setContentView(R.layout.v2_a_online_content_channel_2);	
			
		initView();
		
		
		// Set last, so only a fully built activity is torn down in onDestroy.
		mFinishCreateFlag = true;
	}
	
		
	
	
	
	/**
	 * With one filter the title bar is hidden and both column indexes keep their default of 0.
	 * Otherwise theatre mode starts on column 2.
	 */
	private void initView(){		

		mSubColumnView = (ViewMultiTxtStateTitle)findViewById(R.id.sub_column);
		
		if( mVideoEntry.getFilter().size() == 1 ){
			mSubColumnView.setVisibility(View.GONE);
		}else{		
			ViewMultiTxtStateTitle.initVideoSubColumnTitle( mSubColumnView );
			mSubColumnView.setSwitchFocusListener( new ViewMultiTxtStateTitle.OnSwitchListener() {				
				@Override
				public void onSwitchFocus(int index) {
					switchSubColumnFocus(index);
				}
			});		
			mFocusSubColumnIndex = 0;
			mCurPlayingColumnIndex = 0;
			
			if( mIsOnlineTheatre ){
				mFocusSubColumnIndex = 2;
				mCurPlayingColumnIndex = 2;
			}
			
			if( mIsOnlineTheatre ){
				// Rewrites every filter as data_type, year mark 0, an optional month and
				// on_theatre=true. Column 0 has no month. For column i above 0 the month offset is
				// 2-i, so column 1 uses 1, column 2 uses 0 and column 3 uses -1, and that mark
				// also becomes the page title.
				for(int i=0; i<mVideoEntry.getFilter().size(); i++){
					mVideoEntry.getFilter().get(i).setDisplayName("正片");
					StringBuffer sb = new StringBuffer();
					sb.append("data_type").append("=").append( mVideoEntry.getFilter().get(i).mDataType).append(";");		
					sb.append("year").append("=").append( OnlineVideoFilter.getYearMarkStr(0) ).append(";");		
					if( i != 0 ){
						int val = -i+2;
						String monthstr = OnlineVideoFilter.getMonthMarkStr(val);
						mVideoEntry.getFilter().get(i).setDisplayName(  monthstr ); 
						sb.append("month").append("=").append( monthstr ).append(";");	
					}
					sb.append("on_theatre").append("=").append( "true" );	
					String filterStr = sb.toString() ;
					mVideoEntry.getFilter().get(i).setFilterStr( filterStr );
				}
				// Column 0 stays highlighted in the title bar in theatre mode.
				mSubColumnView.setIndexAlwaysHighLight(0);
			}
			// Titles are reset after the rewrite so the new month names are shown.
			mSubColumnView.resetTitleTxt( mVideoEntry.getEntrySubColumnDisplayName() );
			mSubColumnView.setFocus(mFocusSubColumnIndex );
		}	
		
		// Only registers the measuring listener. The pages appear on the first pre-draw, after
		// this method has returned.
		MeasureVideoListHeight();
		
		mSmartVideo = (ViewSmartVideo) findViewById(R.id.smart_video);
		mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_ONLINE);
		mSmartVideo.onCreate(mApp);
	}
	
	
	/**
	 * On the first pre-draw, gives the container the height from its top to the bottom of the
	 * screen. For a 1280-pixel screen with the container at y=600 that is 680. The listener stays
	 * registered but does no more work, and it returns true so drawing goes ahead.
	 */
	private void MeasureVideoListHeight(){
		mWorkSpaceContainer = (LinearLayout)findViewById(R.id.workspace_container);
		
		ViewTreeObserver vto = mWorkSpaceContainer.getViewTreeObserver(); 
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
		        public boolean onPreDraw() { 
		        	if( !mContainerMeasureFlag ){
		        		int[] location = new int[2];
		        		mWorkSpaceContainer.getLocationInWindow(location);
		        		int screenH =  AndroidTools.getScreenHeight(ActivityOnlineContentChannel2.this);
		        		int viewHeight = screenH - location[1];    		
		        		
		        		Log.i(LOG_TAG, "-------- got workspace height ------------: " + viewHeight );
		        		
		        		ViewGroup.LayoutParams lp = mWorkSpaceContainer.getLayoutParams();
		        		lp.height = viewHeight;
		        		mWorkSpaceContainer.setLayoutParams( lp );
		        		
		        		initMutilScreenSpace(viewHeight);
		        		
		        		mContainerMeasureFlag = true;
		        	}
	        		return true;  		        		
		        } 
		    });
	}
	

	
	/**
	 * Inflates one page and one adapter per filter, giving each adapter its column index, and adds
	 * the pages to the workspace in order. Page i therefore matches column i in mMapVideos.
	 */
	private void initMutilScreenSpace( int viewHeight ){
		
		
		LayoutInflater inflater = LayoutInflater.from(this);
		mWorkspace = (MultiViewWorkspace) inflater.inflate(R.layout.video_list_page_workspace, null);
		
		//加载多个视频列表页面
		for(int i=0; i<mVideoEntry.getFilter().size(); i++){
			ViewVideoListPageWrapper page = (ViewVideoListPageWrapper)inflater.inflate(R.layout.e_video_list_page, null);
			
			VideoListPageAdapter adapter = new VideoListPageAdapter(
					this, 
					i, 
					page.getTextViewNotice(), 
					page.getListView(),
					mFocusDataType,
					mIsOnlineTheatre);
			
			adapter.setOnGetVideoListener( this );
			adapter.setOnVideoListItemClickListener( this );
			adapter.active();
			
			mPageAdapters.add( adapter );
			mWorkspace.addSwitchView(page);
		}		
		
		mWorkspace.setScrollViewListener(this);
        int screenW = AndroidTools.getScreenWidth(this);
        mWorkspace.setWidthHeight( screenW, viewHeight);
        mWorkspace.setScrollTime(300);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, 
        		LinearLayout.LayoutParams.MATCH_PARENT);
        
		// Clears whatever the layout placed in the container before inserting the workspace.
		mWorkSpaceContainer.removeAllViews();
		mWorkSpaceContainer.addView(mWorkspace, lp);
		
		
		// Shows the starting page without scrolling and marks only its adapter as showing.
		mWorkspace.defaultSwitchView(mFocusSubColumnIndex);	
		doSwitchToPage(mFocusSubColumnIndex);
	}

	
	/**
	 * columnIndex is only logged. loadVideoList requests for mFocusSubColumnIndex.
	 */
	@Override
	public void onGetVideoList(int columnIndex, int startPos, int endPos) {
		Log.i(LOG_TAG, "onGetVideoList -- columeIndex: " + columnIndex + " startPos: " + startPos + " endPos: " + endPos);
		loadVideoList(startPos, endPos);
	}
	

	/**
	 * posInList must be an existing index into that column's list, since get is called on it
	 * without a check.
	 */
	@Override
	public void onGetVideoSource(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "onGetVideoSource -- columeIndex: " + columnIndex + " posInList: " + posInList);
		VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);	
		doGetVideoSource( videoInfor );
	}

	
	
	/*
	 * 点击单个视频播放
	 */
	@Override
	public void onClickVideoListCover(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "onClickVideoListCover -- columeIndex: " + columnIndex + " posInList: " + posInList);		
		setCurPlayingColumnIndex(columnIndex);
		VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);	
		if( videoInfor == null ){
			Log.e(LOG_TAG, "onClickVideoListCover videoInfor is null !" );
		}else{
			int episodeLastPlay = mApp.getDataCenter().getVideoPlayedPositionRecordedMgr().getVideoLastPlayEpisodeById(videoInfor.getVideoId());
			Log.i(LOG_TAG, videoInfor.getVideoName() + " record episode: " + episodeLastPlay );
			toPlaySelectedVideo(videoInfor, episodeLastPlay, false);
		}
	}

	/*
	 * 点击视频集数进行播放
	 */
	@Override
	public void onClickVideoListEpisode(int columnIndex, int posInList, int episodeIndex) { 
		Log.i(LOG_TAG, "onClickVideoListEpisode -- columeIndex: " + columnIndex + " episodeIndex: " + episodeIndex);
		setCurPlayingColumnIndex(columnIndex);
		VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
		if( videoInfor == null ){
			Log.e(LOG_TAG, "onClickVideoListEpisode videoInfor is null !" );
		}else{
			toPlaySelectedVideo(videoInfor, episodeIndex, false);
		}
	}
	
	
	/*
	 * 点击歌手名进入该歌手的mv列表
	 */
	@Override
	public void onClickVideoListSingerName(int columnIndex, int posInList) {	
		Log.i(LOG_TAG, "onClickVideoListSingerName -- columeIndex: " + columnIndex + " posInList: " + posInList);
		VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
		if( videoInfor == null ){
			Log.e(LOG_TAG, "onClickVideoListSingerName videoInfor is null !" );
		}else{
			enterSingerMvList(this, videoInfor.getActors().get(0));
		}
	}
	
	
	/*
	 * 点击添加到我的频道
	 */
	@Override
	public void onClickVideoListAddOrRemoveBtn(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "onClickVideoListAddOrRemoveBtn -- columeIndex: " + columnIndex + " posInList: " + posInList);
		AndroidTools.ToastShow(this, R.string.v2_add_video_note, false);
		VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
		if( videoInfor == null ){
			Log.e(LOG_TAG, "onClickVideoListAddOrRemoveBtn videoInfor is null !" );
		}else{
			mApp.getDataCenter().getMyChannelVideoMgr().addNewVideoAsyn(videoInfor.getDataType(), videoInfor.getVideoId());		
		}
	}

	/*
	 * 点击播放预告片
	 */
	@Override
	public void onClickVideoListTrailer(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "onClickVideoListTrailer -- columeIndex: " + columnIndex + " posInList: " + posInList);
		setCurPlayingColumnIndex(columnIndex);
		VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
		if( videoInfor == null ){
			Log.e(LOG_TAG, "onClickVideoListTrailer videoInfor is null !" );
		}else{
			toPlaySelectedVideo(videoInfor, 0, true);
		}
	}

	/*
	 * 封面图加载完成回调
	 */
	@Override
	public void onLoadedCoverBitmap(int columnIndex, int posInList, Bitmap bm) {
		//检查是否是当前播放视频的封面图
		if( mSmartVideo!=null && columnIndex == mCurPlayingColumnIndex ){
			if( posInList == mPageAdapters.get(mCurPlayingColumnIndex).getCurPlayingOnePos() ){
				mSmartVideo.updateDetailCover(bm);
			}
		}
	}
	
	
	/*
	 * 点击分享到本地设别
	 */
	@Override
	public void onClickVideoListBtnShare(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "onClickVideoListBtnShare   columnIndex: " + columnIndex + "  posInList: " + posInList);
		
		popShareDevWindow(columnIndex, posInList);
	}
	
	
	/**
	 * The dialog lists the bound devices and is given mSmartVideo and this activity. Picking a
	 * device shares the item at the captured column and position, using its id, type and name.
	 */
	private void popShareDevWindow( final int columnIndex, final int shareIndex){
		WindowHomeChannelDeviceListLikeDialog 	shareDialog 
		= new WindowHomeChannelDeviceListLikeDialog( mSmartVideo, this );
		shareDialog.setListener(new WindowHomeChannelDeviceListLikeDialog.WindowDMRListListener() {
			
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onItemClick(final String devId) {
				Log.i(LOG_TAG, "click : " + devId);
				
				VideoInfor video = mMapVideos.get(columnIndex).get(shareIndex);
				if( video != null ){
					HomeChannelMsgItem item = 
							new HomeChannelMsgItem(devId, video.getVideoId(), video.getDataType(), video.getVideoName());
					mHomeChannelSharedAndUnsharedProcessor.share( item );
				}else{
					Log.e(LOG_TAG, "video is null");
				}			
			}
			
			@Override
			public void onDismiss() {
			}
		});
		shareDialog.updateDatas( mApp.getHomeChannelDevManager().getBoundDevs() );
		shareDialog.show();
	}
	
	
	/**
	 * The processor sends its requests through this activity, where a return of -1 means the send
	 * failed. A successful share is recorded in the device manager before the toast.
	 */
	private HomeChannelSharedAndUnsharedProcessor.OnDoListener mOnDoListener = new HomeChannelSharedAndUnsharedProcessor.OnDoListener() {		
		@Override
		public void onSendMsg(AbstrProtoReqMsg reqMsg) {		
			if( -1 == sendProtocolMsg( reqMsg )){
				AndroidTools.ToastShow(ActivityOnlineContentChannel2.this, "连接失败", false);
			}			
		}
		
		@Override
		public void onDoReult(HomeChannelMsgItem item, boolean isSuccess) {	
			if(  isSuccess ){
				Log.i(LOG_TAG, "share " + item.mVideoName + "  success" + ", on " + item.mDevId );
				mApp.getHomeChannelDevManager().addSharedVideo(
						item.mDevId, 
						item.mVideoId, 
						item.mVideoType, 
						item.mVideoName);		
				AndroidTools.ToastShow(ActivityOnlineContentChannel2.this, item.mVideoName+" 分享成功", false);
			}else{
				Log.i(LOG_TAG, "share " + item.mVideoName + "  failed" + ", on " + item.mDevId );
				AndroidTools.ToastShow(ActivityOnlineContentChannel2.this, item.mVideoName+" 分享失败", false);
			}			
		}
	};
	
	
	
	
	
	
	//分页展板翻页需要设置当前播放的风板即可 
	private void setCurPlayingColumnIndex(int columnIndex){
		if( mCurPlayingColumnIndex != columnIndex ){
			mPageAdapters.get(mCurPlayingColumnIndex).reset();
			mCurPlayingColumnIndex = columnIndex;
		}
	}
	
	
	
	//只要是点击列表视频播放 或 连播操作都会执行该步
	private void toPlaySelectedVideo( VideoInfor videoInfor, int episodeNum, boolean isTrailer  ){
		//设置影片信息
		mPlayingVideoInfor = videoInfor;
		mPlayingEpisodeNum = episodeNum;
		
		if( mPlayingVideoInfor.getSourceInfors() == null ){
			Log.e(LOG_TAG, "mPlayingVideoInfor.getSourceInfors() == null" );			
		}else{
			if( mIsFirstPlay ){
				//首次只更新详情，不开始播放
				prePlayForUpdateDetailView( false );
				mIsFirstPlay = false;
			}else{
				prePlayForUpdateDetailView( true );
				doPlay(mPlayingEpisodeNum, isTrailer);
			}			
		}
	}
	

	/*
	 * 播放操作流程第一步  更新详情
	 */
	private void prePlayForUpdateDetailView( boolean isShowProgressBar){		
		// The cover comes from the playing column's adapter, so mCurPlayingColumnIndex must
		// already point at the clicked column.
		Bitmap coverBmp = mPageAdapters.get(mCurPlayingColumnIndex).getCurFocusVideoCover();
		mSmartVideo.updateOnlineViewInfo(mPlayingVideoInfor, coverBmp, isShowProgressBar);
		
		//记录播放日志
		PlayedVideoInfor playInfor = new PlayedVideoInfor(mPlayingVideoInfor.getDataType(), 
				mPlayingVideoInfor.getVideoId(), 
				mPlayingVideoInfor.getVideoName() );
		mApp.getDataCenter().getPlayedHistoryMgr().addNewPlayedVideo( playInfor );
	}
	
	
	/*
	 * 播放操作流程第二步 开始播放
	 */
	private void doPlay(int episodeNum, boolean isTrailer){
		// History is recorded here as well as in prePlayForUpdateDetailView, so a normal play adds
		// the entry twice.
		mSmartVideo.play(episodeNum, isTrailer);
		
		//记录播放日志
		PlayedVideoInfor playInfor = new PlayedVideoInfor(mPlayingVideoInfor.getDataType(), 
				mPlayingVideoInfor.getVideoId(), 
				mPlayingVideoInfor.getVideoName() );
		mApp.getDataCenter().getPlayedHistoryMgr().addNewPlayedVideo( playInfor );
	}
	
	
	/*
	 * 获取播放源接口
	 */
	private boolean toLoadVideoPlaySource( VideoInfor videoInfor, int episodeStart, int episodeEnd, int siteIndex ){	
		boolean result = false;
		if( videoInfor == null  ){
			result = false;
		}else if( episodeEnd > videoInfor.getEpisodeLast() ){
			Log.w(LOG_TAG, "toLoadVideoPlaySource target video episodeEnd > lastEpisode " );
			result = false;
		}else{
			
			List<Long> siteIndexs = videoInfor.getSiteIndexs();
			if( siteIndex!= MsgBodyGetVideoSource.SITE_INDEX_ALL
					&& !siteIndexs.contains( Long.valueOf(siteIndex))){
				Log.w(LOG_TAG, "toLoadVideoPlaySource target Cann't found site index for videoId = " + videoInfor.getVideoId() );
				result = false;
			}else{
				MsgOnlineVideoPlaySourceReq reqMsg = 
						new MsgOnlineVideoPlaySourceReq(videoInfor.getVideoId(), episodeStart, episodeEnd, siteIndex );
				result = -1 != sendProtocolMsg(reqMsg);
			}
		}
		return result;
	}
	
	@Override
	public void onGetVideoSource(VideoInfor videoInfor) {
		Log.i(LOG_TAG, "onGetVideoSource");	
		doGetVideoSource( videoInfor);
	}
	
	/**
	 * Asks for every episode from 0 to the last on all sites. The id is recorded only when the
	 * send succeeds, and it is never added twice, so one reply clears it.
	 */
	private void doGetVideoSource(VideoInfor videoInfor ){
		if( videoInfor == null ){
			Log.e(LOG_TAG, "doGetVideoSource videoInfor is null !" );
			return;
		}
		if( toLoadVideoPlaySource(videoInfor, 0, videoInfor.getEpisodeLast(), MsgBodyGetVideoSource.SITE_INDEX_ALL)){
			if( !mGettingSourceVideoId.contains( videoInfor.getVideoId() ) ){
				mGettingSourceVideoId.add( videoInfor.getVideoId() );
			}
		}
	}
	
	
	/*
	 * 生命周期题型
	 */
	@Override
	protected void onDestroy() {		
		super.onDestroy();		
		Log.i(LOG_TAG, "onDestroy");
		if (!mApp.hasInited() || !mFinishCreateFlag ){
			return;
		}
		if( mSmartVideo!=null && mSmartVideo.isVideoLiving() ){
			mSmartVideo.onDestroy();
		}
		
		mGettingSourceVideoId.clear();
		
		sVideoEntry = null;
		sSingerName = null;
	}
	
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "onRestart");
	}
	

	/**
	 * When finishing, the player is destroyed here rather than waiting for onDestroy.
	 */
	@Override
	protected void onPause() {
		super.onPause();		
		Log.i(LOG_TAG, "onPause");
		if( mApp.hasInited() ){			
			mSmartVideo.onPause();
		
			if( isFinishing() ){
				
				Log.i(LOG_TAG, "activity is finishing");
				if( mSmartVideo != null ){
					mSmartVideo.onDestroy();
				}
			}
		}
	}
	
	
	/**
	 * If the app lost its init state the activity closes. Otherwise the player resumes only after
	 * a complete onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if( !mApp.hasInited() ){
			finish();
		}else if( mFinishCreateFlag ){
			Log.i(LOG_TAG, "onResume");
			mSmartVideo.onResume();
		}		
	}
	
	
	/**
	 * Paired with onStop, which detaches the listener and deactivates the adapters.
	 */
	@Override
	protected void onStart() {
		super.onStart();		
		Log.i(LOG_TAG, "onStart");
		if( mApp.hasInited() ){
			mSmartVideo.setListener( this );
			
			for( VideoListPageAdapter adapter : mPageAdapters ){
				adapter.active();
			}
		}
	}
	
	
	@Override
	protected void onStop() {
		Log.i(LOG_TAG, "onStop");
		super.onStop();
		if( mApp.hasInited() ){
			mSmartVideo.setListener(null);
			
			for( VideoListPageAdapter adapter : mPageAdapters ){
				adapter.unactive();
			}
		}
	}
	

	
	///////////////////////////////////////////////////////////////
	
	/*
	 * load 视频列表
	 */
	private boolean loadVideoList(int start, int end){
		Log.i(LOG_TAG, "loadVideoList: " + start + "  " + end );
		boolean result = false;
		if( mVideoEntry == null || mVideoEntry.getFilter().isEmpty() ){
			result = false;
		}else if( mFocusSubColumnIndex >= mVideoEntry.getFilter().size() ){
			result = false;
		}else{
			
			Log.i(LOG_TAG, "-----------mCountLoad: " + mCountLoad + "------" );			
			
			MsgOnlineVideoListReq reqMsg = new MsgOnlineVideoListReq( mVideoEntry.getFilter().get( mFocusSubColumnIndex));
			reqMsg.mColumnIndex = mFocusSubColumnIndex;
			
			// Theatre column 0 uses 100-item pages counted over its own requests: count 0 gives
			// 0..100, count 1 gives 100..200.
			if( mIsOnlineTheatre 
					&& mFocusSubColumnIndex==0 
					&& mCountLoad >=0 ){
				start = mCountLoad * 100;
				end = (mCountLoad+1)*100;
				
				Log.i(LOG_TAG, "loadVideoList: " + start + "  " + end );
			}
			
			if( start > 0 ){ 
				reqMsg.setParameter("start", Integer.toString(start));
			}
			reqMsg.setParameter("end", Integer.toString(end));
			// sendProtocolMsg returning -1 means the request was not dispatched, so mCountLoad is
			// left unchanged.
			if( -1 == sendProtocolMsg(reqMsg) ){
				Log.w(LOG_TAG, "Failed to toUpdateByOnline by dispatch false result !!!");
				result = false;
			}else{			 
				// Counts only sent requests for column 0.
				if( mFocusSubColumnIndex == 0 ){
					mCountLoad++;
				}
				result = true;
			}
		}
		return result;
	}
	
	
	/*
	 * 协议响应处理
	 */
	@Override
	protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) {
		if( reqMsg == null ){
			Log.e(LOG_TAG, "response msg is null !");
			return;
		}		
		Log.i(LOG_TAG, "processProtocolMsg");
		ProtocolConstant.ReqType reqType  = reqMsg.getReqType();		
		if( reqType.equals(ProtocolConstant.ReqType.EReq_OnlineVideoList) ){			
			if( reqMsg.getProcessCode() != AbstrProtoReqMsg.ProcessCode.DONE ){
				Log.w(LOG_TAG, "Failed to EReq_OnlineVideoList by " + reqMsg.getProcessCode().toString() );				
				Message handleMsg = new Message();
				handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
				handleMsg.arg2 = HANDLE_ARG2_ID_ERR;
				handleMsg.obj = reqMsg.getProcessCode().toString();
				mBaseHandler.sendMessage( handleMsg );	
			}else {
				MsgOnlineVideoListResp resp = (MsgOnlineVideoListResp)reqMsg.getResp();
				if( resp == null ){
					Log.e(LOG_TAG, "resp is null !");
				}else{				
					Log.i(LOG_TAG, "processProtocolMsg got video list");
					Message handleMsg = new Message();
					handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
					handleMsg.obj = reqMsg;
					handleMsg.arg2 = HANDLE_ARG2_ID_OK;
					mBaseHandler.sendMessage( handleMsg );
				}				
			}
		}else {
			Log.i(LOG_TAG, "processProtocolMsg got source info");
			if( reqType.equals(ProtocolConstant.ReqType.EReq_GetVideoSourceInfor) ){
				Message handleMsg = new Message();
				handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE;
				handleMsg.obj = reqMsg;		
				mBaseHandler.sendMessage( handleMsg );
			}else{
				//处理分享删除添加equest
				mHomeChannelSharedAndUnsharedProcessor.gotResp( reqMsg );
			}				
		}
	}
	
	
	/**
	 * Every message is reported as handled, including unknown codes.
	 */
	@Override
	protected boolean handleMessage(Message msg) {
		switch( msg.what ){
		case HANDLE_WHAT_ID_GOT_VIDEO_LIST:
			processMsgGotVideoList(msg);
			break;
			
		case HANDLE_WHAT_ID_SELECT_FOCUS:
			processMsgSelectFocus(msg);
			break;
			
			
		case HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE:
			// Source messages carry the original request, which holds the reply.
			MsgOnlineVideoPlaySourceReq resp = (MsgOnlineVideoPlaySourceReq)msg.obj;
			toProcessGotVideoSourceInfor( resp );
			break;
			
		default:
			break;				
		}
		return true;	
	}
	
	
	
	
	/**
	 * For theatre column 0, keeps only items with a main video and reverses their order. An empty
	 * result shows a no-more toast. Otherwise the items go to the column list and to the adapter
	 * at the reply's start offset.
	 */
	private void processMsgGotVideoList( Message msg ){
		if( msg.arg2 == HANDLE_ARG2_ID_OK ){   
			MsgOnlineVideoListReq req = (MsgOnlineVideoListReq)msg.obj;
			if( req != null ){
				MsgOnlineVideoListResp resp = (MsgOnlineVideoListResp) req.getResp();
				if( resp != null ){
					List<VideoInfor> videos = resp.mVideoInfors;	

					if( mIsOnlineTheatre 
							&& req.mColumnIndex == 0 ){
						List<VideoInfor> mainvideos = new ArrayList<VideoInfor>();
						if( videos != null 
								&& videos.size() > 0 ){
							for( VideoInfor video:videos ){
								if( video.hasMainVideo() ){
									mainvideos.add(video);
								}
							}
							
							if( mainvideos!= null && mainvideos.size() > 0 ){
								Collections.reverse(mainvideos);
							}
							videos = mainvideos;
						}
						
					}

					
					if( videos == null || videos.size() <= 0 ){
						AndroidTools.ToastShow(ActivityOnlineContentChannel2.this, R.string.v2_no_more_video_note, false);
					}else{
						int startPos = 0;
						String startNumStr = req.getParameter("start");
						if( startNumStr != null ){
							startPos = Integer.parseInt(startNumStr);
						}
						
						Log.w(LOG_TAG, "HANDLE_WHAT_ID_GOT_VIDEO_LIST start is " + startPos + ", newListSize = " + videos.size() );
						
						Log.i(LOG_TAG, "got list for column: " + req.mColumnIndex);
						
						mMapVideos.get(req.mColumnIndex).addAll(videos);
						
						mPageAdapters.get(req.mColumnIndex).addVideos(videos, startPos, resp.mTotalNum);
						
						int willFocusIndex = 0;
						
						if( mIsOnlineTheatre 
								&& req.mColumnIndex==2
								&& startPos ==  0) {
							willFocusIndex = focusVideoListPosToToDay(videos);
						}
						
						// The response list is cleared only after addAll copied its items into the
						// column list and the adapter received them.
						videos.clear();
						
						// After the first non-empty reply, the focus message is sent 200 ms later
						// to show details for position 0, or for today's position in theatre
						// column 2.
						if( mIsFirstLoadVideo ){
							Message selectedMsg = new Message();
							selectedMsg.what = HANDLE_WHAT_ID_SELECT_FOCUS;
							selectedMsg.arg1 = willFocusIndex;
							mBaseHandler.sendMessageDelayed( selectedMsg,  200);
							mIsFirstLoadVideo = false;
						}
					}
				}				
			}
		}else{
			AndroidTools.ToastShow(this, R.string.toast_get_video_list_fail, false);
		}
		
	}
	
	
	/**
	 * Returns the first index whose publish date is in the current year and on or after today's
	 * day of year, and 0 when none matches. Items without a date are skipped. With today at day
	 * 100 and days 95, 99 and 101, the result is 2.
	 */
	private  int focusVideoListPosToToDay( List<VideoInfor> videos){
		
		if( videos == null || videos.size() <= 0  ){
			return 0;
		}else{
			GregorianCalendar today = new GregorianCalendar();
			int todayDayNumber = today.get(GregorianCalendar.DAY_OF_YEAR);
			int todayYear = today.get(GregorianCalendar.YEAR);
			int videoDayNumber;
			int videoYear;
			for( int index=0; index<videos.size(); index++ ){
				VideoInfor videoInfor = videos.get(index);
				GregorianCalendar publishDate = videoInfor.getPublishDate();				
				if( publishDate != null ){
					videoDayNumber = publishDate.get(GregorianCalendar.DAY_OF_YEAR);
					videoYear = publishDate.get(GregorianCalendar.YEAR);
					
					if( videoYear == todayYear && videoDayNumber >= todayDayNumber ){
						return index;
					}
				}else{

					Log.i(LOG_TAG, "NOT found  video publishDate----- >>>>>>>>" );
				}
			}
		}
		
		return 0;
	}
	
	
	/**
	 * The focus always targets mCurPlayingColumnIndex, not the column the reply came from. arg1
	 * must be a valid index into that list.
	 */
	private void processMsgSelectFocus(Message msg){
		Log.i(LOG_TAG, "processMsgSelectFocus: video index -- " + msg.arg1 );
		int focusPos = msg.arg1;
		List<VideoInfor> columnVideos = mMapVideos.get(mCurPlayingColumnIndex);
		if( columnVideos.size() == 0 ){
			Log.w(LOG_TAG, "columnVideos.size() == 0" );
		}else {
			VideoInfor videoInfor = columnVideos.get(focusPos);
			if( videoInfor == null ){
				Log.e(LOG_TAG, "onClickVideoListSingerName videoInfor is null !" );	
			}else{
				toPlaySelectedVideo(videoInfor, 0, false);
				mPageAdapters.get(mCurPlayingColumnIndex).focusCurPlayingPos( focusPos );	
			}
		}
	}
	
	
	
	/**
	 * Searches every column and returns the first video with that id, or null.
	 */
	private VideoInfor getVideoInforById(String videoId){
		VideoInfor result = null;
		for( List<VideoInfor> list: mMapVideos.values() )	{
			for( VideoInfor video: list ){				
				if( video.getVideoId().equals(videoId) ){
					result = video;
					return result;
				}
			}
		}
		return  result;
	}
	
	/**
	 * Counts the lists visited, in the order of mMapVideos.values(), before the one holding the
	 * id. If no list holds it, the result equals the number of lists.
	 */
	private int getColumnIndexById(String videoId){
		int result = 0;
		for( List<VideoInfor> list: mMapVideos.values() )	{
			for( VideoInfor video: list ){				
				if( video.getVideoId().equals(videoId) ){
					return result;
				}
			}
			result++;
		}
		return  result;
	}
	
	/**
	 * Replies for ids not pending are ignored, and a handled id is removed from the pending list.
	 * On failure, theatre mode falls back to the trailer when the video has one; otherwise the
	 * failed play is counted. On success the JSON is parsed into the cached VideoInfor, passed to
	 * the player if it is the playing video, and passed to its column's adapter.
	 */
	private void toProcessGotVideoSourceInfor(MsgOnlineVideoPlaySourceReq reqMsg){
		Log.i(LOG_TAG, "toProcessGotVideoSourceInfor");
		if( reqMsg == null ){
			Log.e(LOG_TAG, "toProcessGotVideoSourceInfor reqMsg is null !");
			statisticsGetSourceFailed();
		}else{			
			String videoId = reqMsg.getVideoId();
			if( videoId == null || !mGettingSourceVideoId.contains( reqMsg.getVideoId()) ){
				Log.e(LOG_TAG, "toProcessGotVideoSourceInfor videoId is null or mGettingSourceVideoId not contains videoId");
			}else{
				mGettingSourceVideoId.remove(videoId);
				if( reqMsg.getProcessCode() != AbstrProtoReqMsg.ProcessCode.DONE){
					Log.w(LOG_TAG, "fail to done MsgOnlineVideoPlaySourceReq !  ");	
					if( !mIsOnlineTheatre ){
						statisticsGetSourceFailed();
					}else{
						VideoInfor videoInfor = getVideoInforById(videoId);
						if( videoInfor != null ){
							String trailer =  videoInfor.getTrailerUrl();
							if( trailer != null ){
								toPlaySelectedVideo(videoInfor, 0, true);
							}else{
								Log.w(LOG_TAG, "trailer url is null");
							}
						}else{
							Log.w(LOG_TAG, "videoInfor is null.");
						}
					}
				}else{
					String jsonStr = reqMsg.getResp().getRawRespStr();
					
					VideoInfor videoInfor = getVideoInforById(videoId);
					if( videoInfor == null || !ProtocolJsonProcessor.proceGetOnlineVideoSource( jsonStr, videoInfor )){
						Log.w(LOG_TAG, "fail to process video source !");
					}else{
						if( mPlayingVideoInfor.getVideoId().equals(videoId) ){
							mSmartVideo.gotOnlineSource(videoInfor);
						}
						
						//各分页展板都缓存了一份videoInfor信息需要刷新
						mPageAdapters.get(getColumnIndexById(videoId)).gotEpisodeSource( videoInfor);
					}
				}
			}		
		}
	}
	
	/**
	 * Nothing is counted before any video has been selected.
	 */
	private void statisticsGetSourceFailed(){
		if( mPlayingVideoInfor == null ){
			return;
		}
		AndroidTools.statisticsPlay(
				ActivityOnlineContentChannel2.this, 
				false, 
				false, 
				mPlayingVideoInfor.getDataType(), 
				false);
	}
	

	@Override
	public void switchView(int newViewIndex) {
		Log.i(LOG_TAG, "switchView: " + newViewIndex );
	}
	
	/**
	 * Called when the workspace starts a scroll. It keeps the title focus and the adapters'
	 * showing flags in step. Unlike a title-bar switch, it keeps pending source ids.
	 */
	@Override
	public void startSwitchView(int newViewIndex) {
		Log.i(LOG_TAG, "startSwitchView: " + newViewIndex );
		if( mFocusSubColumnIndex != newViewIndex ){
			mFocusSubColumnIndex = newViewIndex;		
			mSubColumnView.setFocus( newViewIndex );	
			doSwitchToPage(mFocusSubColumnIndex );
		}
	}
	
	/**
	 * Scrolls the workspace to the picked title and drops the pending source ids, so later source
	 * replies for them are ignored.
	 */
	private void switchSubColumnFocus(int newFocusIndex){
		if( newFocusIndex != mFocusSubColumnIndex ){
			mFocusSubColumnIndex = newFocusIndex;
			mWorkspace.switchView(mFocusSubColumnIndex);
			mGettingSourceVideoId.clear();
			doSwitchToPage(mFocusSubColumnIndex );
		}
	}
	
	

	/*
	 * 切换页面思想：
	 * 1.滚动或点击切换页：总是更新所有页的状态
	 * 2.自动连播不需要切换，只需更新参数
	 */
	private void doSwitchToPage(int index){
		for (VideoListPageAdapter adapter : mPageAdapters) {
			adapter.setShowing(false);
		}
		mPageAdapters.get(index).setShowing(true);		
	}
	
	
	/**
	 * Landscape enters full screen. Portrait leaves it and tells the playing column's adapter
	 * which video and episode the player is on now.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(LOG_TAG, "onConfigurationChanged");
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){  
			Log.i(LOG_TAG, "landscape");
			mSmartVideo.toLandscape();		
			//横屏时进入真全屏模式
			AndroidTools.setRealFullScreen(this);
		}  
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			Log.i(LOG_TAG, "portrait");
			mSmartVideo.toPortrait();
			AndroidTools.quitRealFullScreen(this);
			if( mCurPlayingColumnIndex>=0 && mCurPlayingColumnIndex<mPageAdapters.size() ){
				mPageAdapters.get(mCurPlayingColumnIndex).updateCurPlayVideoAndEpisode( 
						mPlayingVideoInfor.getVideoId(), 
						mSmartVideo.getCurPlayingEpisodeIndex() );
			}
		}
	}

	
	/**
	 * In landscape, back forces portrait, is consumed, and the orientation lock is released after
	 * DELAY_VALID_GRAVITY. In portrait it returns false so the base class handles back.
	 */
	@Override
	protected boolean ifProcessBackKeyPress() {
		boolean result = true;
		
		if( !isVertical() ){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
		}else{
			result = false;
		}
		return result;	
	}
	
	
	private boolean isVertical(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * Created with the activity, so its delayed orientation release runs on the thread that built
	 * the activity.
	 */
	private class ValidGravityHandler extends Handler{
		@Override
		public void handleMessage(android.os.Message msg) {
			if( msg.what == VALID_GRAVITY ){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}
	
	
	/**
	 * A forced portrait is released after the delay. A forced landscape stays locked, and any
	 * pending release is removed.
	 */
	@Override
	public void onForceSwitchScreen(boolean isPortrait) {
		if( isPortrait ){
			Log.i(LOG_TAG, "force to portrait");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			mValidGravityHandler.sendEmptyMessageDelayed( VALID_GRAVITY, DELAY_VALID_GRAVITY);
		}else{
			Log.i(LOG_TAG, "force to lanscape");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);			
			mValidGravityHandler.removeMessages(VALID_GRAVITY);
		}		
	}
	
	
	@Override
	public void onVerticalReturnButtonClicked() {
		finish();
	}
	

	
	
	/*文件连播*/
	@Override
	public void onCompletion() {
		autoPlayNext();
	}
	
	
	/**
	 * Theatre mode always moves to the next item. Otherwise the next episode is played if the
	 * video has more than one episode and one remains: with 5 episodes and current index 3,
	 * episode 4 plays, and at index 4 the next item plays.
	 */
	private void autoPlayNext(){
		if( !isAutoPlayNextOne() ){
			Log.w(LOG_TAG, "not surport auto play next" );
			return;
		}
		
		if( mIsOnlineTheatre ){
			playNextItem();
		}else{
			List<Long> selectedSiteIndexList = new ArrayList<Long>();			
			selectedSiteIndexList.addAll( mPlayingVideoInfor.getSiteIndexs() );			
			List<String> episodeNames = mPlayingVideoInfor.getSourceInfors().getVideoEpisodeNames(selectedSiteIndexList);
			
			int episodeNum = episodeNames.size();
			int curEpisodeIndex = mSmartVideo.getCurPlayingEpisodeIndex();
			curEpisodeIndex++;
			if( ( episodeNum > 1 ) && curEpisodeIndex < episodeNum ){
				Log.i(LOG_TAG, "play next episode index: " + curEpisodeIndex  );
				toPlaySelectedVideo(mPlayingVideoInfor, curEpisodeIndex, false);
			}else{
				playNextItem();

			}
		}		
	}
	
	/**
	 * Wraps to 0 after the last position: with 10 items and position 9, 10 becomes 0. The focus
	 * message is sent at once and is read against the playing column's list.
	 */
	private void playNextItem(){
		int nextFocusIndex = mPageAdapters.get(mCurPlayingColumnIndex).getCurPlayingOnePos()+1;
		if( nextFocusIndex == mPageAdapters.get(mCurPlayingColumnIndex).getVideoCount() ){
			nextFocusIndex = 0;
		}
		Message selectedMsg = new Message();
		selectedMsg.what = HANDLE_WHAT_ID_SELECT_FOCUS;
		selectedMsg.arg1 = nextFocusIndex;
		mBaseHandler.sendMessage( selectedMsg );			
		Log.i(LOG_TAG, "auto play next video: " + nextFocusIndex );
	}
	
	
	/**
	 * Returning true marks the player error as handled after showing the toast, placed for
	 * landscape when not vertical.
	 */
	@Override
	public boolean onError() {
		Log.i(LOG_TAG, "onError");
		AndroidTools.ToastShow(this, "该片暂时无法播出", false, !isVertical());
		return true;
	}	
	/**
	 * Allowing rotation follows the sensor. Refusing it cancels any pending release and locks
	 * portrait or landscape as asked.
	 */
	@Override
	public void onAllowRotateScreen(boolean isAllow, boolean isRetainPortrait) {
	
		if( isAllow ){
			Log.i(LOG_TAG, "allow rotate screen");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);	
		}else{
			Log.i(LOG_TAG, "not allow rotate screen");
			mValidGravityHandler.removeMessages(VALID_GRAVITY);
			
			if( isRetainPortrait ){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
			}
			
		}		
	}


}
