/*
 * Shows the detail and playback screen for one online video, with a player at the top and
 * swipeable pages below for related videos, a description and an episode grid. The entry video is
 * handed over through static fields by enter and is played once the pages exist, after a
 * first-draw measurement builds the workspace. Related videos and play sources are requested with
 * protocol messages, and their replies come back through processProtocolMsg and mBaseHandler to
 * handleMessage. mRelativeVideos and the related-list adapter are filled in the same order, so
 * list positions from adapter callbacks index straight into mRelativeVideos. Orientation changes,
 * back key handling and auto-advance to the next episode are driven by callbacks from the player
 * view.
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
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.MsgBodyGetVideoSource;
import com.rennevik.client.app.ProtocolJsonProcessor;
import com.rennevik.client.app.SimpleAsynImageLoader;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.data.HomeChannelMsgItem;
import com.rennevik.client.data.PlayedVideoInfor;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.HomeChannelSharedAndUnsharedProcessor;
import com.rennevik.client.protocol.MsgOnlineVideoListResp;
import com.rennevik.client.protocol.MsgOnlineVideoPlaySourceReq;
import com.rennevik.client.protocol.MsgRelatedVideoListReq;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.ui.IScrollViewListener;
import com.rennevik.client.ui.MultiViewWorkspace;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.tools.AndroidTools;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivityOnlineVideoDetail extends BaseActivity
					implements View.OnClickListener, ViewSmartVideo.OnListener, IScrollViewListener, VideoListPageAdapter.OnVideoListItemClickListener, VideoListPageAdapter.OnGetVideoListListener {
	/**
	 * Tag used for every log line in this class and returned by GetName.
	 */
	private static String LOG_TAG = ActivityOnlineVideoDetail.class.getSimpleName();
	
	/**
	 * Hand-off slots written by enter and read in onCreate and by firstPlayHandler; the Intent
	 * itself carries no extras, so a second enter overwrites the video for any instance that has
	 * not read it yet.
	 */
	private static VideoInfor sVideoInfor;
	private static boolean sIsPlayTrailer;
	
	private static int LOAD_VIDEO_NUM_PER_TIME = 60;
	private static int LOAD_VIDEO_NUM_MAX = 600;
	
	/**
	 * The video whose details, episodes and sources the screen currently shows; each
	 * toPlaySelectedVideo call replaces it, even when that video then cannot be played.
	 */
	private VideoInfor mPlayingVideoInfor;
	/**
	 * Id and object of the video the screen was opened with; toProcessGotVideoSourceInfor uses
	 * them because this video is never in mRelativeVideos, so getVideoInforById cannot find it.
	 */
	private String mFirstVideoId;
	private VideoInfor mFirstVideoInfor;
	private int mPlayingEpisodeNum;
	private boolean mIsPlayingTrailer;
	private List<VideoInfor> mRelativeVideos;
	
	/**
	 * A null video is ignored and no activity starts, so onCreate can assume sVideoInfor is set
	 * whenever it was reached through this method.
	 */
	public static void enter(Context context, VideoInfor videoInfor, boolean isPlayTrailer) {
		if(videoInfor!=null) {
			sVideoInfor = videoInfor;
			sIsPlayTrailer = isPlayTrailer;
			Intent intent = new Intent(context,ActivityOnlineVideoDetail.class); 
			context.startActivity(intent);
		}
	}
	
	@Override
	public String GetName() {
		return LOG_TAG;
	}
	
	/**
	 * Set only at the end of a full onCreate, so onDestroy skips the player teardown when creation
	 * stopped early, for example after a failed Vitamio check.
	 */
	private boolean mFinishCreateFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the application is not initialised nothing is built here; onResume then finishes
		// the activity.
		if(mApp.hasInited()){
			mPlayingVideoInfor = sVideoInfor;
			mFirstVideoId = mPlayingVideoInfor.getVideoId();
			mFirstVideoInfor = mPlayingVideoInfor;
			// Returning here leaves no layout set and mFinishCreateFlag false.
			if(!LibsChecker.checkVitamioLibs(this)) {
				Log.i(LOG_TAG, "LibsChecker.checkVitamioLibs() failed.");
				return;
			}
			mContentDataType = mPlayingVideoInfor.getDataType();
			mPlayingEpisodeNum = 0;
			Log.i(LOG_TAG, "data type: "+mContentDataType);
			// Must run before initView, which picks the sub-column titles, pages and page order
			// from mCurrentViewStyle.
			judgeStyle();
			mRelativeVideos = new ArrayList<VideoInfor>();
			
			// Window features have to be requested before setContentView adds content, or Android
			// throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.v2_a_online_video_detail);
			mSimpleImageLoader = new SimpleAsynImageLoader(this);
			mHomeChannelSharedAndUnsharedProcessor = new HomeChannelSharedAndUnsharedProcessor(this);
			mHomeChannelSharedAndUnsharedProcessor.setOnDoListener(mOnDoListener);
			initView();
			mFinishCreateFlag = true;
		}
	}

	private int mSubColumnFocusIndex;
	private ViewSmartVideo mSmartVideo;
	
	private ViewMultiTxtStateTitle mSubColumnView;
	private LinearLayout mWorkSpaceContainer;
	private MultiViewWorkspace mWorkspace;
	
	private VideoListPageAdapter mRelativeVideoPageAdapter;
	private VideoListEpisodeGridAdapter mEpisodeAdapter;
	private TextView mTextViewInfoTitle;
	private TextView mTextViewInfo;
	private ViewContentWindowGrid mGridViewEpisode;
	private SimpleAsynImageLoader mSimpleImageLoader;
	
	/**
	 * Sets up the player and the title strip right away; the page workspace is built later, in the
	 * first pre-draw pass, because its height depends on where the container lands on screen.
	 */
	private void initView() {
		mSmartVideo = (ViewSmartVideo)findViewById(R.id.smart_video);
		mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_ONLINE);
		mSmartVideo.onCreate(mApp);
		mSmartVideo.setListener(this);
		
		mSubColumnView = (ViewMultiTxtStateTitle)findViewById(R.id.sub_column);
		ViewMultiTxtStateTitle.initVideoSubColumnTitle(mSubColumnView);
		
		Log.i(LOG_TAG, "cur content type: "+ mContentDataType);
		// Each known style starts focused on its first tab; an unknown style gets no titles and
		// mSubColumnFocusIndex stays at its default of 0.
		if (mCurrentViewStyle == CURRENT_VIEW_STYLE_MOVIE) {
			Log.i(LOG_TAG, "movie style");
			mSubColumnView.resetTitleTxt(getMovieSubColumn());
			mSubColumnFocusIndex = 0;
			mSubColumnView.setFocus(mSubColumnFocusIndex);
			
		} else if(mCurrentViewStyle == CURRENT_VIEW_STYLE_TV){
			Log.i(LOG_TAG, "tv style");
			mSubColumnView.resetTitleTxt(getTvSubColumn());
			mSubColumnFocusIndex = 0;
			mSubColumnView.setFocus(mSubColumnFocusIndex);
			
		} else if(mCurrentViewStyle == CURRENT_VIEW_STYLE_MV){
			Log.i(LOG_TAG, "mv style");
			mSubColumnView.resetTitleTxt(getMvSubColumn());
			mSubColumnFocusIndex= 0;
			mSubColumnView.setFocus(mSubColumnFocusIndex);
		}  else {
			Log.i(LOG_TAG, "unknow style");
		}
		
		// Tapping a title drives the workspace; the reverse direction, a swipe that moves the
		// title focus, goes through startSwitchView.
		mSubColumnView.setSwitchFocusListener(new ViewMultiTxtStateTitle.OnSwitchListener() {
			@Override
			public void onSwitchFocus(int index) {
				switchSubColumnFocus(index);
			}
		});
		
		MeasureVideoListHeight();
		// Starts the retry loop in firstPlayHandler that plays the entry video once the workspace
		// has been built.
		firstPlayHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	/**
	 * Makes the pre-draw work run only once; the listener stays registered and checks this flag on
	 * every later frame.
	 */
	private boolean mContainerMeasureFlag = false;
	
	/**
	 * Sizes the workspace container to fill the rest of the screen below its top edge and then
	 * builds the pages at that height.
	 */
	private void MeasureVideoListHeight() {
		mWorkSpaceContainer = (LinearLayout) findViewById(R.id.workspace_container);
		

        ViewTreeObserver vto = mWorkSpaceContainer.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Measuring in onCreate would give no position, so it waits until the view has
				// been laid out and is about to draw.
				if (!mContainerMeasureFlag) {
					int[] location = new int[2];
					mWorkSpaceContainer.getLocationInWindow(location);
					int screenH = AndroidTools.getScreenHeight(ActivityOnlineVideoDetail.this);
					// For example, a screen height of 1920 and a container top at y = 800 in the
					// window give a workspace height of 1120.
					int viewHeight = screenH- location[1];
					Log.i(LOG_TAG, "-------- got workspace height ------------: "+viewHeight);
					
					ViewGroup.LayoutParams lp = mWorkSpaceContainer.getLayoutParams();
					lp.height = viewHeight;
					mWorkSpaceContainer.setLayoutParams(lp);
					
					initMutilScreenSpace(viewHeight);
					mContainerMeasureFlag = true;
				}
				// Returning true lets the current frame draw.
				return true;
			}
		});
	}
	
	/**
	 * Inflates the three possible pages, wires their adapters and listeners, and adds only the
	 * pages the current style shows to the workspace.
	 */
	private void initMutilScreenSpace(int viewHeight) {
		LayoutInflater inflater = LayoutInflater.from(this);
		mWorkspace = (MultiViewWorkspace) inflater.inflate(R.layout.video_list_page_workspace, null);
		
		// 相关影片
		ViewVideoListPageWrapper relativePage = (ViewVideoListPageWrapper) inflater.inflate(R.layout.e_video_list_page, null);
		// The page index passed here has to match the position at which relativePage is added in
		// the switch below, as given by getRelativeVideoPageIndex.
		mRelativeVideoPageAdapter = new VideoListPageAdapter(this, getRelativeVideoPageIndex(), relativePage.getTextViewNotice(), relativePage.getListView(), mContentDataType, false);
		mRelativeVideoPageAdapter.setOnGetVideoListener(this);
		mRelativeVideoPageAdapter.setOnVideoListItemClickListener(this);
		mRelativeVideoPageAdapter.active();
		
		// 简介
		LinearLayout infoPage = (LinearLayout) inflater.inflate(R.layout.v2_e_detail_info_page, null);
		mTextViewInfoTitle = (TextView) infoPage.findViewById(R.id.text_info_title);
		mTextViewInfo = (TextView) infoPage.findViewById(R.id.text_info);
		
		// 剧集
		LinearLayout episodePage = (LinearLayout) inflater.inflate(R.layout.v2_e_detail_episode_page, null);
		mGridViewEpisode = (ViewContentWindowGrid) episodePage.findViewById(R.id.grid_episode);
		int episodeColumnNum = VideoListAdapter.getEpisodeViewColumnNum(mContentDataType);
		mGridViewEpisode.setNumColumns(episodeColumnNum);
		
		// Starts with no episode names; updateEpisodeView fills it once the playing video has
		// source information.
		mEpisodeAdapter = new VideoListEpisodeGridAdapter(this, null, 0);
		mGridViewEpisode.setAdapter(mEpisodeAdapter);
		mEpisodeAdapter.setGridClickListener(new VideoListEpisodeGridAdapter.IClickEpisodeListener() {
			@Override
			public void onClickEpisode(int listIndex, int episodeNum) {
				// Episodes in this grid always belong to mPlayingVideoInfor, so a tap replays the
				// same video at another episode.
				toPlaySelectedVideo(mPlayingVideoInfor, episodeNum, false);
			}
		});
		
		updateDetail();
		updateEpisodeView();
		
		// The add order has to match the title order from getMovieSubColumn, getTvSubColumn or
		// getMvSubColumn, since the title index and the workspace index are used interchangeably.
		// For TV it is episodes, related, info; for movies it is info, related.
		switch (mCurrentViewStyle) {
		case CURRENT_VIEW_STYLE_MV:
			mWorkspace.addSwitchView(relativePage);
			break;
		case CURRENT_VIEW_STYLE_TV:
			mWorkspace.addSwitchView(episodePage);
			mWorkspace.addSwitchView(relativePage);
			mWorkspace.addSwitchView(infoPage);
			break;
		case CURRENT_VIEW_STYLE_MOVIE:
			mWorkspace.addSwitchView(infoPage);
			mWorkspace.addSwitchView(relativePage);
			break;
		// For an unknown style no page is added, but the related-list adapter is still created and
		// its request is still sent.
		default:
			break;
		}
		
		mWorkspace.setScrollViewListener(this);
		mWorkspace.setWidthHeight(AndroidTools.getScreenWidth(this), viewHeight);
		
		mWorkspace.setScrollTime(300);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mWorkSpaceContainer.removeAllViews();
		mWorkSpaceContainer.addView(mWorkspace, lp);
		
		// Opens on the page that matches the focused title, which is index 0 for every known
		// style.
		mWorkspace.defaultSwitchView(mSubColumnFocusIndex);
		
		// Sends the related-video request only now, because its reply feeds
		// mRelativeVideoPageAdapter, which has just been created.
		loadVideoList();
	}

	/**
	 * Gives the related page's position as added in initMutilScreenSpace: 0 for MV and 1 for TV
	 * and movie; the unknown style also gets 0.
	 */
	private int getRelativeVideoPageIndex() {
		int index = 0;
		// 相关影片页在工作区中的位置
		switch (mCurrentViewStyle) {
		case CURRENT_VIEW_STYLE_MV:
			index = 0;
			break;
		case CURRENT_VIEW_STYLE_TV:
			index = 1;
			break;
		case CURRENT_VIEW_STYLE_MOVIE:
			index = 1;
			break;
		default:
			break;
		}
		return index;
	}
	
	private static final int CURRENT_VIEW_STYLE_UNKNOW = 0;
	private static final int CURRENT_VIEW_STYLE_MV = 1;
	private static final int CURRENT_VIEW_STYLE_TV = 2;
	private static final int CURRENT_VIEW_STYLE_MOVIE = 3;
	
	private int mCurrentViewStyle = CURRENT_VIEW_STYLE_UNKNOW;

	private String mContentDataType;
	
	private boolean mIsLoadingVideo;
	
	/**
	 * Maps the entry video's data type string to a page layout. "movie" and "mv" have their own
	 * layouts, five series-like types share the TV layout, and any other value, null included, is
	 * unknown.
	 */
	private void judgeStyle() {
		Log.i(LOG_TAG, "cur video type is : " + mContentDataType);
		
		if("movie".equals(mContentDataType)) {
			mCurrentViewStyle = CURRENT_VIEW_STYLE_MOVIE;
		} else if("mv".equals(mContentDataType)) {
			mCurrentViewStyle = CURRENT_VIEW_STYLE_MV;
		} else if("tv".equals(mContentDataType)
				|| "course".equals(mContentDataType)
				|| "comic".equals(mContentDataType)
				|| "documentary".equals(mContentDataType)
				|| "variety".equals(mContentDataType)
				) {
			mCurrentViewStyle = CURRENT_VIEW_STYLE_TV;
		} else {
			mCurrentViewStyle = CURRENT_VIEW_STYLE_UNKNOW;
		}
	}
	
	@Override
	public void onGetVideoList(int columnIndex, int startPos, int endPos) {
		Log.i(LOG_TAG, "onGetVideoList -- columeIndex: " + columnIndex
				+ " startPos: " + startPos 
				+ " endPos: " + endPos);
	}

	@Override
	public void onGetVideoSource(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "onGetVideoSource -- columeIndex: " + columnIndex
				+ " posInList: " + posInList);
		VideoInfor videoInfor = mRelativeVideos.get(posInList);
		doGetVideoSource(videoInfor);
	}

	@Override
	public void onClickVideoListCover(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "onClickVideoListCover -- columeIndex: " + columnIndex
				+ " posInList: " + posInList);
		VideoInfor videoInfor = mRelativeVideos.get(posInList);
		if (videoInfor == null) {
			Log.e(LOG_TAG, "onClickVideoListCover videoInfor is null !");
			return;
		}

		// A cover tap always starts from episode 0 and never plays the trailer.
		toPlaySelectedVideo(videoInfor, 0, false);
	}

	@Override
	public void onClickVideoListEpisode(int columnIndex, int posInList, int episodeIndex) {
		Log.i(LOG_TAG, "onClickVideoListEpisode -- columeIndex: " + columnIndex);
		VideoInfor videoInfor = mRelativeVideos.get(posInList);
		if (videoInfor == null) {
			Log.e(LOG_TAG, "onClickVideoListEpisode videoInfor is null !");
			return;
		}

		toPlaySelectedVideo(videoInfor, episodeIndex, false);
	}

	@Override
	public void onClickVideoListSingerName(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "onClickVideoListSingerName -- columeIndex: " + columnIndex
				+ " posInList: " + posInList);
		VideoInfor videoInfor = mRelativeVideos.get(posInList);
		if (videoInfor == null) {
			Log.e(LOG_TAG, "onClickVideoListSingerName videoInfor is null !");
			return;
		}

		// Opens the MV list for the first actor only; this expects getActors() to hold at least
		// one name.
		ActivityOnlineContentChannel2.enterSingerMvList(this, videoInfor.getActors().get(0));
	}
	
	@Override
	public void onClickVideoListAddOrRemoveBtn(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "onClickVideoListAddOrRemoveBtn -- columeIndex: " + columnIndex
				+ " posInList: " + posInList);
		
		// The toast is shown before the lookup, so it appears even when the entry turns out to be
		// null.
		AndroidTools.ToastShow(this, R.string.v2_add_video_note, false);
		
		VideoInfor videoInfor = mRelativeVideos.get(posInList);
		if (videoInfor == null) {
			Log.e(LOG_TAG, "onClickVideoListAddOrRemoveBtn videoInfor is null !");
			return;
		}

		// The request is asynchronous, so this method returns before the channel manager has
		// stored the video.
		mApp.getDataCenter().getMyChannelVideoMgr().addNewVideoAsyn(videoInfor.getDataType(), videoInfor.getVideoId());
	}
	
	@Override
	public void onClickVideoListTrailer(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "onClickVideoListTrailer -- columeIndex: " + columnIndex
				+ " posInList: " + posInList);
		
		VideoInfor videoInfor = mRelativeVideos.get(posInList);
		if (videoInfor == null) {
			Log.e(LOG_TAG, "onClickVideoListTrailer videoInfor is null !");
			return;
		}

		toPlaySelectedVideo(videoInfor, 0, true);
	}

	@Override
	public void onLoadedCoverBitmap(int columnIndex, int posInList, Bitmap bm) {
		
	}
	
	@Override
	public void onClickVideoListBtnShare(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "onClickVideoListBtnShare   columnIndex: " + columnIndex+"  posInList: "+posInList);
		// The index is passed on as is; the video is only looked up when a device is picked.
		popShareDevWindow(columnIndex, posInList);
	}
	
	//-----------------------------------------
	// share to dev code
	//-----------------------------------------
	private HomeChannelSharedAndUnsharedProcessor mHomeChannelSharedAndUnsharedProcessor;
	
	/**
	 * Lists the bound devices in a dialog anchored to the player view, and shares the related
	 * video at shareIndex with the device the user taps.
	 */
	private void popShareDevWindow(int columnIndex, final int shareIndex) {
		WindowHomeChannelDeviceListLikeDialog shareDialog = new WindowHomeChannelDeviceListLikeDialog(mSmartVideo, this);
		shareDialog.setListener(new WindowHomeChannelDeviceListLikeDialog.WindowDMRListListener() {
			@Override
			public void onRefresh() {
				
			}
			@Override
			public void onItemClick(String devId) {
				Log.i(LOG_TAG, "click : "+devId);
				// The lookup runs at click time, so it uses whatever sits at shareIndex in
				// mRelativeVideos when the device is chosen.
				VideoInfor video = mRelativeVideos.get(shareIndex);
				if(video!=null) {
					HomeChannelMsgItem item = new HomeChannelMsgItem(devId, video.getVideoId(), video.getDataType(), video.getVideoName());
					mHomeChannelSharedAndUnsharedProcessor.share(item);
				} else {
					Log.e(LOG_TAG, "video is null");
				}
			}

			@Override
			public void onDismiss() {
				
			}
		});
		shareDialog.updateDatas(mApp.getHomeChannelDevManager().getBoundDevs());
		shareDialog.show();
	}
	
	/**
	 * Lets the share processor send its requests through this activity's protocol channel and
	 * report the result back to the user.
	 */
	private HomeChannelSharedAndUnsharedProcessor.OnDoListener mOnDoListener = new HomeChannelSharedAndUnsharedProcessor.OnDoListener() {
		@Override
		public void onSendMsg(AbstrProtoReqMsg reqMsg) {
			// A return value of -1 means the message could not be sent, which is reported as a
			// connection failure.
			if(-1 == sendProtocolMsg(reqMsg)) {
				AndroidTools.ToastShow(ActivityOnlineVideoDetail.this, "连接失败", false);
			}
		}

		@Override
		public void onDoReult(HomeChannelMsgItem item, boolean isSuccess) {
			if(isSuccess) {
				Log.i(LOG_TAG, "share "+item.mVideoName+"  success, on "+item.mDevId);
				// The shared video is recorded on the device manager only after a successful
				// reply.
				mApp.getHomeChannelDevManager().addSharedVideo(item.mDevId, item.mVideoId, item.mVideoType, item.mVideoName);
				AndroidTools.ToastShow(ActivityOnlineVideoDetail.this, item.mVideoName+" 分享成功", false);
			} else {
				Log.i(LOG_TAG, "share "+item.mVideoName+"  failed, on "+item.mDevId);
				AndroidTools.ToastShow(ActivityOnlineVideoDetail.this, item.mVideoName+" 分享失败", false);
			}
		}
	};
	
	//-----------------------------------------
	// show video detail
	//-----------------------------------------
	private static final int HANDLE_WHAT_ID_GOT_RELATED_VIDEO = 4;
	
	/**
	 * Carried in Message.arg2 of a HANDLE_WHAT_ID_GOT_RELATED_VIDEO message; with ERR, obj holds
	 * the process code text, and with OK it holds the request itself.
	 */
	private static final int HANDLE_ARG2_ID_OK = 0;
	private static final int HANDLE_ARG2_ID_ERR = -1;
	
	/**
	 * Depends on the info page views created in initMutilScreenSpace, so it cannot run before the
	 * first pre-draw pass.
	 */
	private void updateDetail() {
		mTextViewInfoTitle.setText(mPlayingVideoInfor.getVideoName() + "  的简介  : ");
		mTextViewInfo.setText("    " + mPlayingVideoInfor.getDescrip());
	}
	
	/**
	 * Rebuilds the episode grid from the playing video's sources, limited to its site indexes, and
	 * marks the episode the player is on; with no sources the grid keeps its old content.
	 */
	private void updateEpisodeView() {
		Log.i(LOG_TAG, "updateEpisodeView");
		
		if(mPlayingVideoInfor.getSourceInfors() == null
				|| mPlayingVideoInfor.getSourceInfors().getVideoSourceCount() == 0) {
			Log.w(LOG_TAG, "not has video source ");
			return;
		}

		// The selection is set before the new names, so the highlight uses the player's current
		// index against the list built on the next line.
		mEpisodeAdapter.setSelected(mSmartVideo.getCurPlayingEpisodeIndex());
		
		List<String> AllEpisodeNames = mPlayingVideoInfor.getSourceInfors().getVideoEpisodeNames(mPlayingVideoInfor.getSiteIndexs());
		mEpisodeAdapter.resetData(AllEpisodeNames);
		
		Log.d(LOG_TAG, "episodeInforView.setTag = "+mPlayingVideoInfor.getVideoId());
	}

	private List<String> getMovieSubColumn() {
		List<String> columnNames = new ArrayList<String>(2);
		columnNames.add("电影简介");
		columnNames.add("相关电影");
		return columnNames;
	}
	
	private List<String> getTvSubColumn() {
		List<String> columnNames = new ArrayList<String>(3);
		columnNames.add("剧集");
		columnNames.add("相关");
		columnNames.add("介绍");
		return columnNames;
	}
	
	private List<String> getMvSubColumn() {
		List<String> columnNames = new ArrayList<String>(1);
		columnNames.add("相关MV");
		return columnNames;
	}
	
	/**
	 * Replaces the playing video and its episode and trailer state and updates the description
	 * first, so the detail text changes even when there is no source information and nothing
	 * plays.
	 */
	private void toPlaySelectedVideo(VideoInfor videoInfor, int episodeNum, boolean isTrailer){
		mPlayingVideoInfor = videoInfor;
		mPlayingEpisodeNum = episodeNum;
		mIsPlayingTrailer = isTrailer;
		updateDetail();
		
		if (mPlayingVideoInfor.getSourceInfors() == null) {
			Log.e(LOG_TAG, "mPlayingVideoInfor.getSourceInfors() == null");
			return;
		}
		
		// Refreshes the player's info with a progress bar and records the play before playback
		// starts.
		prePlayForUpdateDetailView(true);
		doPlay(mPlayingEpisodeNum, isTrailer);
	}
	
	private void prePlayForUpdateDetailView(boolean isShowProgressBar) {
		Log.i(LOG_TAG, "prePlayForUpdateDetailView");
		// Uses whatever cover the related list has in focus, which need not belong to
		// mPlayingVideoInfor; doPlay later loads the playing video's own cover.
		Bitmap coverBmp = mRelativeVideoPageAdapter.getCurFocusVideoCover();
		mSmartVideo.updateOnlineViewInfo(mPlayingVideoInfor,
				coverBmp, isShowProgressBar);
		
		PlayedVideoInfor playInfor = new PlayedVideoInfor(mPlayingVideoInfor.getDataType(),
				mPlayingVideoInfor.getVideoId(), mPlayingVideoInfor.getVideoName());
		mApp.getDataCenter().getPlayedHistoryMgr().addNewPlayedVideo(playInfor);
	}
	
	/**
	 * Starts playback in the player view and then fetches the playing video's cover in the
	 * background to replace the placeholder.
	 */
	private void doPlay(int episodeNum, boolean isTrailer) {
		Log.i(LOG_TAG, "doPlay");
		mSmartVideo.play(episodeNum, isTrailer);
		
		PlayedVideoInfor playInfor = new PlayedVideoInfor(mPlayingVideoInfor.getDataType(),
				mPlayingVideoInfor.getVideoId(), mPlayingVideoInfor.getVideoName());
		mApp.getDataCenter().getPlayedHistoryMgr().addNewPlayedVideo(playInfor);
		
		mSimpleImageLoader.asynLoadImage(mPlayingVideoInfor.getImageUrl(), new SimpleAsynImageLoader.LoadedCallback() {
			@Override
			public void loaded(Bitmap result, Object dataOwner) {
				Log.i(LOG_TAG, "got cover");
				if(result == null) {
					Log.e(LOG_TAG, "result is null !");
				} else {
					// The callback can arrive late, so the player view is checked before use.
					if(mSmartVideo!=null)
						mSmartVideo.updateDetailCover(result);
				}
			}
		}, null);
		
	}
	
	/**
	 * Ids of videos whose source request was sent and has not been answered yet; replies for ids
	 * not in this list are dropped, and each id is stored at most once.
	 */
	private List<String> mGettingSourceVideoId = new LinkedList<String>();
	
	@Override
	public void onGetVideoSource(VideoInfor videoInfor) {
		Log.i(LOG_TAG, "onGetVideoSource");
		
		doGetVideoSource(videoInfor);
		
	}
	
	/**
	 * Asks for the sources of every episode up to getEpisodeLast on all sites, and remembers the
	 * id only if the request was actually sent.
	 */
	private void doGetVideoSource(VideoInfor videoInfor) {
		if (videoInfor == null) {
			Log.e(LOG_TAG, "doGetVideoSource videoInfor is null !");
			return;
		}

		if (toLoadVideoPlaySource(videoInfor, 0,
				videoInfor.getEpisodeLast(), MsgBodyGetVideoSource.SITE_INDEX_ALL)) {
			if (!mGettingSourceVideoId.contains(videoInfor.getVideoId())) {
				mGettingSourceVideoId.add(videoInfor.getVideoId());
			}
		}
	}
	
	/**
	 * Returns true only when a source request was sent. It returns false for a null video, for an
	 * end episode past the last one, for a specific site the video does not list, and when sending
	 * fails.
	 */
	private boolean toLoadVideoPlaySource(VideoInfor videoInfor, int episodeStart,
			int episodeEnd, int siteIndex) {

		if (videoInfor == null) {
			return false;
		}

		Log.i(LOG_TAG, "toLoadVideoPlaySource for video: "
				+ videoInfor.getVideoName());

		if (episodeEnd > videoInfor.getEpisodeLast()) {
			Log.w(LOG_TAG, "toLoadVideoPlaySource target video episodeEnd > lastEpisode ");
			return false;
		}

		List<Long> siteIndexs = videoInfor.getSiteIndexs();
		// The int is widened to long so that autoboxing gives a Long; a boxed Integer would never
		// equal the list's Long values. For example, site 3 with siteIndexs [1, 2] is rejected.
		if ((siteIndex != MsgBodyGetVideoSource.SITE_INDEX_ALL)
				&& !siteIndexs.contains((long) siteIndex)) {
			Log.w(LOG_TAG, "toLoadVideoPlaySource target Cann't found site index for videoId = " + videoInfor.getVideoId());
			return false;
		}

		MsgOnlineVideoPlaySourceReq reqMsg = new MsgOnlineVideoPlaySourceReq(videoInfor.getVideoId(),
				episodeStart, episodeEnd, siteIndex);
		return sendProtocolMsg(reqMsg) != -1;
	}
	
	@Override
	public void onClick(View view) {
		view.getId();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG, "onDestroy");
		// Pending first-play retries are removed so the handler cannot start playback on a
		// destroyed activity.
		firstPlayHandler.removeMessages(0);
		if(mApp.hasInited() && mFinishCreateFlag) {
			if(mSmartVideo!=null) {
				mSmartVideo.onDestroy();
			}
			mGettingSourceVideoId.clear();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "onRestart");
		if(!mApp.hasInited()) {
			return;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(mApp.hasInited()) {
			Log.i(LOG_TAG, "onPause");
			if(mSmartVideo!=null) {
				mSmartVideo.onPause();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");
		// Leaves at once if the app lost its initialisation, for example when onCreate found the
		// app not initialised.
		if(!mApp.hasInited()) {
			finish();
			return;
		} else {
			if(mSmartVideo!=null) {
				mSmartVideo.onResume();
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "onStart");
		if(mApp.hasInited()) {
			// Adapter activation follows visibility: active between onStart and onStop, inactive
			// otherwise. It is null until the workspace has been built.
			if(mRelativeVideoPageAdapter!=null)
				mRelativeVideoPageAdapter.active();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "onStop");
		if(mApp.hasInited()) {
			if(mRelativeVideoPageAdapter!=null)
				mRelativeVideoPageAdapter.unactive();
		}
	}
	
	/**
	 * Requests the related videos for the playing video. Returns true only if the message was
	 * handed off, and does nothing while mIsLoadingVideo is set or no video is playing.
	 */
	private boolean loadVideoList() {
		if (mPlayingVideoInfor != null && !mIsLoadingVideo) {
			MsgRelatedVideoListReq reqMsg = new MsgRelatedVideoListReq(mPlayingVideoInfor.getVideoId(), 0);
			if (-1 == sendProtocolMsg(reqMsg)) {
				Log.w(LOG_TAG, "Failed to toUpdateByOnline by dispatch false result !!!");
				return false;
			}
			return true;
		}
		return false;
	}
	
	@Override
	protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) {
		if (reqMsg == null) {
			return;
		}
		ProtocolConstant.ReqType reqType = reqMsg.getReqType();
		if (reqType.equals(ProtocolConstant.ReqType.EReq_GetRelatedVideo)) {
			
			AbstrProtoReqMsg rejVideoListReq = reqMsg;
			
			// Any process code other than DONE counts as failure, and its name travels in obj so
			// it can be shown or logged later.
			if (rejVideoListReq.getProcessCode() != AbstrProtoReqMsg.ProcessCode.DONE) {
				Log.w(LOG_TAG, "Failed to MsgRelatedVideoListReq by "+ rejVideoListReq.getProcessCode().toString());
				
				Message updateVideListPageMsg = new Message();
				updateVideListPageMsg.what = HANDLE_WHAT_ID_GOT_RELATED_VIDEO;
				updateVideListPageMsg.arg2 = HANDLE_ARG2_ID_ERR;
				updateVideListPageMsg.obj = rejVideoListReq.getProcessCode().toString();
				mBaseHandler.sendMessage(updateVideListPageMsg);
				
			} else {
				MsgOnlineVideoListResp rspVideoList = (MsgOnlineVideoListResp) rejVideoListReq.getResp();
				// A DONE reply without a body is dropped without any message.
				if (rspVideoList == null) {
					return;
				}
				
				Message updateVideListPageMsg = new Message();
				updateVideListPageMsg.what = HANDLE_WHAT_ID_GOT_RELATED_VIDEO;
				updateVideListPageMsg.obj = rejVideoListReq;
				updateVideListPageMsg.arg2 = HANDLE_ARG2_ID_OK;
				mBaseHandler.sendMessage(updateVideListPageMsg);
			}
		} else if(reqType.equals(ProtocolConstant.ReqType.EReq_GetVideoSourceInfor)){
			// The whole request goes along, because toProcessGotVideoSourceInfor needs its video
			// id and process code.
			Message updateListMsg = new Message();
			updateListMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE;
			updateListMsg.obj = reqMsg;
			mBaseHandler.sendMessage(updateListMsg);
			
		} else {
			mHomeChannelSharedAndUnsharedProcessor.gotResp(reqMsg);
		}
	}
	
	private static final int HANDLE_WHAT_ID_GOT_VIDEO_LIST = 1;
	private static final int HANDLE_WHAT_ID_SELECT_FOCUS = 2;
	private static final int HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE = 3;
	
	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLE_WHAT_ID_SELECT_FOCUS: {
			processMsgSelectFocus(msg);
			break;
		}
		case HANDLE_WHAT_ID_GOT_RELATED_VIDEO:
			processMsgGotVideoList(msg);
			break;
		case HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE:
			MsgOnlineVideoPlaySourceReq reqMsg = (MsgOnlineVideoPlaySourceReq)msg.obj;
			toProcessGotVideoSourceInfor(reqMsg);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Adds one page of related videos to the adapter and to mRelativeVideos in the same order,
	 * which keeps adapter positions valid as mRelativeVideos indexes. Failure only shows a toast.
	 */
	private void processMsgGotVideoList(Message msg) {
		// Cleared first so that a failed or empty reply does not block a later loadVideoList.
		mIsLoadingVideo = false;
		if(msg.arg2 != HANDLE_ARG2_ID_OK){
			AndroidTools.ToastShow(this, R.string.toast_get_video_list_fail, false);
			return;
		}
		
		MsgRelatedVideoListReq req = (MsgRelatedVideoListReq) msg.obj;
		if (req == null) {
			return;
		}

		MsgOnlineVideoListResp resp = (MsgOnlineVideoListResp)req.getResp();
		if (resp == null) {
			return;
		}

		List<VideoInfor> videos = resp.mVideoInfors;
		if (videos == null || videos.size() <= 0) {
			return;
		}

		mRelativeVideoPageAdapter.addVideos(videos, 0, resp.mTotalNum);
		
		mRelativeVideos.addAll(videos);
		// The response list is emptied only after both the adapter and mRelativeVideos have taken
		// its items.
		videos.clear();
	}
	
	private void processMsgSelectFocus(Message msg) {
		// arg1 carries a position in mRelativeVideos, which plays from episode 0 and is then
		// marked as playing in the list.
		Log.i(LOG_TAG, "processMsgSelectFocus: video index -- " + msg.arg1);
		int focusPos = msg.arg1;
		VideoInfor videoInfor = mRelativeVideos.get(focusPos);
		if (videoInfor == null) {
			Log.e(LOG_TAG, "onClickVideoListSingerName videoInfor is null !");
		} else {
			toPlaySelectedVideo(videoInfor, 0, false);
			mRelativeVideoPageAdapter.focusCurPlayingPos(focusPos);
		}
	}
	
	/**
	 * Linear search that returns the first related video with this id, or null; the entry video is
	 * not found here.
	 */
	private VideoInfor getVideoInforById(String videoId) {
		for (VideoInfor video : mRelativeVideos) {
			if (video.getVideoId().equals(videoId)) {
				return video;
			}
		}
		return null;
	}
	
	/**
	 * Applies a play-source reply to the matching video. It ignores replies that were not
	 * requested or were already handled, gives the player the sources only if that video is still
	 * playing, and refreshes the related list and the episode grid.
	 */
	private void toProcessGotVideoSourceInfor(MsgOnlineVideoPlaySourceReq reqMsg) {
		Log.i(LOG_TAG, "toProcessGotVideoSourceInfor");
		if(reqMsg==null){
			Log.e(LOG_TAG, "toProcessGotVideoSourceInfor reqMsg is null !");
			statisticsGetSourceFailed();
			return;
		}
		String videoId = reqMsg.getVideoId();
		
		if (videoId == null || !mGettingSourceVideoId.contains(reqMsg.getVideoId())) {
			Log.e(LOG_TAG, "toProcessGotVideoSourceInfor videoId is null or mGettingSourceVideoId not contains videoId");
			return;
		}

		// Removed before the process code is checked, so a failed reply also ends the pending
		// state, and a later doGetVideoSource can ask again.
		mGettingSourceVideoId.remove(videoId);
		

		if (reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE) {
			String jsonStr = reqMsg.getResp().getRawRespStr();
			VideoInfor videoInfor;

			boolean mIsFirstVideo = false;
			// The entry video is taken as mFirstVideoInfor, and it never goes to the related
			// adapter because that list does not hold it.
			if (mFirstVideoId.equals(videoId)) {
				mIsFirstVideo = true;
				videoInfor = mFirstVideoInfor;
			} else {
				videoInfor = getVideoInforById(videoId);
			}
			
			// Parsing writes the sources into videoInfor itself, so the player, the adapter and
			// updateEpisodeView all see them through the same object.
			if (videoInfor == null
					|| !ProtocolJsonProcessor.proceGetOnlineVideoSource(jsonStr, videoInfor)) {
				if (videoInfor == null) {
					Log.w(LOG_TAG, "videoInfor is null");
				} else {
					Log.w(LOG_TAG, "false ==ProtocolJsonProcessor.proceGetOnlineVideoSource(jsonStr, videoInfor )");
				}
				Log.w(LOG_TAG, "fail to process video source !");
				return;
			}
			
			// If the user has switched videos since the request, the parsed sources stay on the
			// object but the player is not touched.
			if(mPlayingVideoInfor.getVideoId().equals(videoId)) {
				mSmartVideo.gotOnlineSource(videoInfor);
			}

			if (!mIsFirstVideo) {
				mRelativeVideoPageAdapter.gotEpisodeSource(videoInfor);
			}
			
			// Runs for any parsed reply, but it always shows the playing video's episodes, not
			// necessarily those of the video just parsed.
			updateEpisodeView();

		} else {
			Log.w(LOG_TAG, "fail to done MsgOnlineVideoPlaySourceReq !");
			statisticsGetSourceFailed();
		}
		
	}
	
	/**
	 * Reports a failed source fetch under the playing video's data type.
	 */
	private void statisticsGetSourceFailed() {
		AndroidTools.statisticsPlay(this, false, false, mPlayingVideoInfor.getDataType(), false);
	}
	
	//==========================================
	// half full activity page code
	//==========================================
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape puts the player into full screen, and portrait brings back the normal layout
		// and refreshes the episode grid, which may have changed while in full screen.
		super.onConfigurationChanged(newConfig);
		Log.i(LOG_TAG, "onConfigurationChanged");

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i(LOG_TAG, "landscape");
			mSmartVideo.toLandscape();
			
			AndroidTools.setRealFullScreen(this);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i(LOG_TAG, "portrait");
			mSmartVideo.toPortrait();
			
			AndroidTools.quitRealFullScreen(this);
			
			updateEpisodeView();
		}
	}
	@Override
	protected boolean ifProcessBackKeyPress() {
		boolean result = true;
		
		if (!isVertical()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// After DELAY_VALID_GRAVITY the lock is released to UNSPECIFIED, so the sensor may
			// rotate the screen again.
			mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
			
		} else {
			result = false;
		}
		
		return result;
	}
	private boolean isVertical() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private static final int VALID_GRAVITY = 0;
	/**
	 * Three seconds, in milliseconds.
	 */
	private static final int DELAY_VALID_GRAVITY = 3*1000;
	private ValidGravityHandler mValidGravityHandler = new ValidGravityHandler();
	@Override
	public void onForceSwitchScreen(boolean isPortrait) {
		if (isPortrait) {
			Log.i(LOG_TAG, "force to portrait");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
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
	public void onCompletion() {
		Log.i(LOG_TAG, "onCompletion");
		
		
		// This tests the isTrailer of the latest play request.
		if (mIsPlayingTrailer) {
			Log.i(LOG_TAG, "play trailer");
			return;
		} else {
			autoPlayNext();
		}
	}
	
	/**
	 * Plays the next episode of the playing video when the feature is on and such an episode
	 * exists. For example, with 10 episode names and index 3 playing, it plays index 4; at index 9
	 * the next would be 10, which is not below 10, so it stops.
	 */
	private void autoPlayNext() {
		if (!isAutoPlayNextOne()) {
			Log.w(LOG_TAG, "not surport auto play next");
			return;
		}
		
		// Works on a copy, so getVideoEpisodeNames cannot change the video's own site list.
		List<Long> selectedSiteIndexList = new ArrayList<Long>();
		selectedSiteIndexList.addAll(mPlayingVideoInfor.getSiteIndexs());
		
		List<String> episodeNames = mPlayingVideoInfor.getSourceInfors().getVideoEpisodeNames(selectedSiteIndexList);
		
		int episodeNum = episodeNames.size();
		int curEpisodeIndex = mSmartVideo.getCurPlayingEpisodeIndex();
		curEpisodeIndex++;
		
		// A single-episode video never auto-advances.
		if (episodeNum > 1 && (curEpisodeIndex < episodeNum)) {
			Log.i(LOG_TAG, "play next episode index: " + curEpisodeIndex);
			toPlaySelectedVideo(mPlayingVideoInfor, curEpisodeIndex, false);
		} else {
			return;
		}
		
	}
	
	@Override
	public boolean onError() {
		Log.i(LOG_TAG, "onError");
		AndroidTools.ToastShow(this, "该片暂时无法播出", false, !isVertical());
		
		return true;
	}
	
	@Override
	public void onAllowRotateScreen(boolean isAllow, boolean isRetainPortrait) {
		if (isAllow) {
			Log.i(LOG_TAG, "allow rotate screen");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			Log.i(LOG_TAG, "not allow rotate screen");
			mValidGravityHandler.removeMessages(VALID_GRAVITY);
			if (isRetainPortrait) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
	
	//**************************************
	// inner class define
	//**************************************
	private class ValidGravityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Releases a temporary portrait or landscape lock so the system decides the
            // orientation again.
            if (msg.what == VALID_GRAVITY) {
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

	@Override
	public void switchView(int newViewIndex) {
		Log.i(LOG_TAG, "switchView: "+newViewIndex);
	}
	
	/**
	 * Switches the workspace only on a real change. The index is stored first, so a swipe that
	 * later reaches startSwitchView with the same index does not refocus the title.
	 */
	private void switchSubColumnFocus(int newFocusIndex){
		if (newFocusIndex != mSubColumnFocusIndex) {
			mSubColumnFocusIndex = newFocusIndex;
			mWorkspace.switchView(mSubColumnFocusIndex);
		}
	}

	@Override
	public void startSwitchView(int newViewIndex) {
		Log.i(LOG_TAG, "startSwitchView: "+newViewIndex);
		if(mSubColumnFocusIndex != newViewIndex) {
			mSubColumnFocusIndex = newViewIndex;
			mSubColumnView.setFocus(newViewIndex);
		}
	}
	
	// 延迟播放首个视频
	private Handler firstPlayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.i(LOG_TAG, "delay play first video");
			// The workspace, and with it the related adapter and the info views that
			// toPlaySelectedVideo uses, exists only after the first pre-draw pass, so this retries
			// every 500 ms until then.
			if (mRelativeVideoPageAdapter == null) {
				sendEmptyMessageDelayed(0, 500);
				return;
			}
			// Plays from the static hand-off fields with episode 0, honouring the trailer flag
			// that enter was given.
			toPlaySelectedVideo(sVideoInfor, 0, sIsPlayTrailer);
		}
	};
}
