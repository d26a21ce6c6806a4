/*
 * Shows the user's saved channel videos in a list split into four sub-columns, with a player view
 * above the list that plays the focused entry. At creation a background task reads the saved
 * videos and groups their ids by data type into comma-separated filter strings. The focused filter
 * is then sent as a paged list request. List and play-source responses arrive in
 * processProtocolMsg and are passed on as handler messages to handleMessage, which fills the list,
 * selects the first entry and attaches sources. Playback state is held in mPlayingVideoInfor,
 * mPlayingEpisodeNum and the adapter's focused index, and a delayed handler message turns sensor
 * rotation back on after a forced portrait switch.
 */
package com.rennevik.client.ui_v2;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.MsgBodyGetVideoSource;
import com.rennevik.client.app.ProtocolJsonProcessor;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.PlayedVideoInfor;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgOnlineVideoListReq;
import com.rennevik.client.protocol.MsgOnlineVideoListResp;
import com.rennevik.client.protocol.MsgOnlineVideoPlaySourceReq;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.tools.AndroidTools;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivityMyChannels extends BaseActivity implements 
		    View.OnClickListener,
		    ViewSmartVideo.OnListener,
		    VideoListAdapter.IClickAdapterEpisodeListener{
	
	
	private static String LOG_TAG = "ActivityMyChannels";
	
	/**
	 * Handler "what" codes for messages posted to mBaseHandler and dispatched in handleMessage.
	 */
	private static final int HANDLE_WHAT_ID_GOT_VIDEO_LIST      = 1;
	
	private static final int HANDLE_WHAT_ID_SELECT_FOCUS    = 4;
	
	private static final int HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE   = 6;
	
	/**
	 * Carried in arg2 of a video-list message; any value other than HANDLE_ARG2_ID_OK makes
	 * processMsgGotVideoList show a failure toast.
	 */
	private static final int HANDLE_ARG2_ID_ERR                 = -1;
	private static final int HANDLE_ARG2_ID_OK                  = 0;
	
	/**
	 * Page size for list requests: each request asks for the range start to start plus 60.
	 */
	private static int LOAD_VIDEO_NUM_PER_TIME = 60;
	
	/**
	 * loadViewList refuses any page whose end passes this bound, so the last page that can load
	 * starts at 540 and ends at 600.
	 */
	private static int LOAD_VIDEO_NUM_MAX = 600;
	
	/**
	 * The only message code ValidGravityHandler acts on; it switches the requested orientation
	 * back to unspecified so the sensor decides again.
	 */
	private static final int VALID_GRAVITY = 0;
	
	/**
	 * Delay in milliseconds between forcing portrait and handing rotation back to the sensor.
	 */
	private static final int DELAY_VALID_GRAVITY = 3000;
	
	/**
	 * Holds the four OnlineVideoFilter objects, one per sub-column, whose filter strings list the
	 * saved video ids that the list requests send.
	 */
	private VideoEntryOnline mVideoEntry;
	
	private AsynVideoListView2 mListImageAsynLoader;
	
	private ListView mContentListView;
	
	private TextView mTextNoContentNotice;
	
	private VideoListAdapter mListDataAdapter;
	
	private ViewSmartVideo mSmartVideo;
	
	/**
	 * Data type of the first filter, set in initEntry and passed to the adapter when it is built.
	 */
	private String mFocusDataType;
	
	/**
	 * Video last chosen for the detail view or playback; when toPlaySelectedVideo gets index -1 it
	 * keeps using this one.
	 */
	private VideoInfor mPlayingVideoInfor;
	private int mPlayingEpisodeNum; //start from 0
	
	/**
	 * Parallel lists indexed by sub-column: display titles and data types. Indexes 2 and 3 both
	 * hold "tv", so a "tv" video always matches index 2 first.
	 */
	private List<String> mSubColumnName;
	private List<String> mSubColumnDataType;
	
	private int mFocusSubColumnIndex;//[0, mSubColumnName.size)
	
	@SuppressWarnings("unused")
	private int mTotalNum;
	
	private Bitmap mDefaultVideoCover = null;
	
	/**
	 * Ids of videos with a play-source request in flight; used to avoid sending duplicates and to
	 * drop responses nobody is waiting for.
	 */
	private List<String> mGettingSourceVideoId = new LinkedList<String>();
	
	private ValidGravityHandler mValidGravityHandler = new ValidGravityHandler();
	
	@Override
	public String GetName() {
		return LOG_TAG;
	}
	
	/**
	 * Start position of the last list page that arrived; reset to 0 when the sub-column changes.
	 */
	private int mListStartPos = 0;
	
	/**
	 * True until the first non-empty list page arrives, which triggers the one automatic selection
	 * of entry 0.
	 */
	private boolean mIsFirstLoadVideo = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "onCreate");
		// Without an initialised app the activity builds no views, so the lifecycle methods below
		// check hasInited before touching them.
		if(!mApp.hasInited()){
			return ;
		}
		
	    if (!LibsChecker.checkVitamioLibs(this)) {
			Log.i(LOG_TAG, "LibsChecker.checkVitamioLibs() failed.");
			return;
	    }
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v2_a_my_channel);
		initEntry();
		initView();
		
		// Reads the saved list off the main thread and fills the filter strings in onPostExecute
		// before the first list request, because the request is built from those filters.
		new AsyncTask<Void, Void, List<PlayedVideoInfor>>(){

			@Override
			protected List<PlayedVideoInfor> doInBackground(Void... params) {
				List<PlayedVideoInfor> vis = null;
				// A null data type is passed so the manager is asked for saved videos of every
				// type; the loop below splits them by type.
				String datatype = null;
				
				if(mApp.getDataCenter() == null || mApp.getDataCenter().getMyChannelVideoMgr() == null)
				 return null;
				
				vis = mApp.getDataCenter().getMyChannelVideoMgr().getVideoList(datatype);
				
				return vis;
			}

			@Override
			protected void onPostExecute(List<PlayedVideoInfor> result) {
				// A null result means no data center or manager, or an empty list from the
				// manager; the notice is shown and no list request is sent.
				if(null != result){
					Log.i(LOG_TAG, "got my channel videos num =" +result.size());
				}else{
					//empty
					Log.i(LOG_TAG, "played videos is empty !");
					mTextNoContentNotice.setVisibility(View.VISIBLE);
					mTextNoContentNotice.setText("暂无节目, 可以去其他栏目收藏哦 ~");
					return;
				}
				
				StringBuffer dataTypeFilterStr0 = new StringBuffer();
				StringBuffer dataTypeFilterStr1 = new StringBuffer();
				StringBuffer dataTypeFilterStr2 = new StringBuffer();
				StringBuffer dataTypeFilterStr3 = new StringBuffer();
				StringBuffer dataTypeFilterStr4 = new StringBuffer();
				// Each id goes into the bucket of the first matching sub-column data type; types
				// that match none of the first three go to bucket 3. For example, ids a (movie)
				// and b (mv) give "a," in bucket 0 and "b," in bucket 1.
				for(PlayedVideoInfor infor: result){
					if(infor.mDataType.equals(mSubColumnDataType.get(0))){
						dataTypeFilterStr0.append(infor.mVideoId).append(",");
					}else if(infor.mDataType.equals(mSubColumnDataType.get(1))){
						dataTypeFilterStr1.append(infor.mVideoId).append(",");
					}else if(infor.mDataType.equals(mSubColumnDataType.get(2))){
						dataTypeFilterStr2.append(infor.mVideoId).append(",");
					}else{
						dataTypeFilterStr3.append(infor.mVideoId).append(",");
					}
				}
				
				List<OnlineVideoFilter> filters = mVideoEntry.getFilter();
				// The trailing comma is cut off, so "a,b," becomes "a,b" before it is stored in
				// the filter.
				if(dataTypeFilterStr0.length() > 0)
				 filters.get(0).setFilterStr(dataTypeFilterStr0.substring(0, 
						 dataTypeFilterStr0.length() - 1));
				if(dataTypeFilterStr1.length() > 0)
				 filters.get(1).setFilterStr(dataTypeFilterStr1.substring(0, 
						 dataTypeFilterStr1.length() - 1));
				if(dataTypeFilterStr2.length() > 0)
				 filters.get(2).setFilterStr(dataTypeFilterStr2.substring(0, 
						 dataTypeFilterStr2.length() - 1));
				if(dataTypeFilterStr3.length() > 0)
				 filters.get(3).setFilterStr(dataTypeFilterStr3.substring(0, 
						 dataTypeFilterStr3.length() - 1));
				if(dataTypeFilterStr4.length() > 0)
				 filters.get(4).setFilterStr(dataTypeFilterStr4.substring(0, 
						 dataTypeFilterStr4.length() - 1));
				
				// Always asks for the first page of the focused sub-column, which is index 0 at
				// this point.
				loadViewList(false, 0);
			} 
			
		}.execute();
		
		// Set only after the whole setup has run, so onDestroy can skip cleanup when onCreate
		// returned early.
		mFinishCreateFlag = true;
	}
	
	/**
	 * Rebuilds a filter's comma-separated id list from the given videos, with no trailing comma;
	 * an empty list gives an empty string. For ids x, y and z the result is "x,y,z".
	 */
	private void resetFilterStr(OnlineVideoFilter filter, List<VideoInfor> newDatas){
		if(null == filter || null == newDatas) return;
		
		StringBuffer dataTypeFilterStr = new StringBuffer();
		for(VideoInfor video: newDatas){
			dataTypeFilterStr.append(video.getVideoId()).append(",");
		}
		if(dataTypeFilterStr.length()>0)
		 dataTypeFilterStr.setLength(dataTypeFilterStr.length()-1);
		
		filter.setFilterStr(dataTypeFilterStr.toString());
	}
	
	/**
	 * Creates one ONE_BY_ONE filter per sub-column, in the same order as mSubColumnName, so a
	 * sub-column index is also a filter index.
	 */
	private void initEntry(){		
		mSubColumnName = new ArrayList<String>(5);
		mSubColumnDataType = new ArrayList<String>(5);
		mSubColumnName.add("电影");
		mSubColumnName.add("音乐");
		mSubColumnName.add("电视剧");
		mSubColumnName.add("更多");
		
		mSubColumnDataType.add("movie");
		mSubColumnDataType.add("mv");
		mSubColumnDataType.add("tv");
		mSubColumnDataType.add("tv");
		

		mVideoEntry = new VideoEntryOnline();
		OnlineVideoFilter filter = null;
		for(int index=0; index<mSubColumnName.size(); ++index ){
		    filter = new OnlineVideoFilter();
            filter.setDisplayName(mSubColumnName.get(index));
            filter.mDataType = mSubColumnDataType.get(index);
            filter.setFilterType(OnlineVideoFilter.FilterType.ONE_BY_ONE);
            mVideoEntry.addFilter(filter);
		}
		mFocusDataType = mVideoEntry.getFilter().get(0).mDataType;
	}
	
	private void initView() {
		
		mTextNoContentNotice = (TextView) this.findViewById(R.id.no_content_notice);
		// Stays visible until a list response hides it or replaces its text.
		mTextNoContentNotice.setVisibility(View.VISIBLE);
		
		//list view
		mContentListView = (ListView) this.findViewById(R.id.content_list);
		
		mListDataAdapter = new VideoListAdapter(this, mFocusDataType, 
				mApp.getDataCenter().getFrameData(), false);
		// Delete mode lets list items show the delete button handled as btn_more_add in onClick.
		mListDataAdapter.setDeleteMode();
		mListDataAdapter.setOnClickListener(this);
		mListDataAdapter.setOnClickAdapterEpisodeListener(this);
		
		mListImageAsynLoader = new AsynVideoListView2();
		mListImageAsynLoader.init(this, mContentListView, false, false, mListDataAdapter);
		
		mListImageAsynLoader.setScrollTouchEndObserver(new AsynVideoListView2.ListViewScrollEndObserver(){

			@Override
			public void scrollTouchEnd() {
			}
		});
		
		// Cover images load asynchronously; when the cover of the focused row arrives, the
		// player's detail cover is refreshed so it does not keep showing an empty image.
		mListImageAsynLoader.setImageLoadedObserver(new AsynVideoListView2.ItemImageLoadedObserver(){

			@Override
			public void imageLoaded(int index, Bitmap bp) {
				Log.i(LOG_TAG, "imageLoaded index: "+index);
				if(mSmartVideo != null){
					int curIndex = mListDataAdapter.getFocuedIndex();
					if(index == curIndex)
					 mSmartVideo.updateDetailCover(bp);
				}
			}
			
		});
		
		
		ViewMultiTxtStateTitle subColumnView = (ViewMultiTxtStateTitle) findViewById(R.id.sub_column);
		// With a single filter there is nothing to switch between, so the sub-column title bar is
		// hidden.
		if(mVideoEntry.getFilter().size() == 1){
		    subColumnView.setVisibility(View.GONE);
		}else{
		    ViewMultiTxtStateTitle.initVideoSubColumnTitle(subColumnView);
		
		    subColumnView.setSwitchFocusListener(new ViewMultiTxtStateTitle.OnSwitchListener() {
				
				@Override
				public void onSwitchFocus(int newFocusIndex) {
					Log.i(LOG_TAG, "onSwitchFocus");
					switchSubColumnFocus(newFocusIndex);
					
				}
			});
		
		    subColumnView.resetTitleTxt(mSubColumnName);
		    mFocusSubColumnIndex = 0;
		    subColumnView.setFocus(mFocusSubColumnIndex);
		}
		
		mSmartVideo = (ViewSmartVideo) findViewById(R.id.smart_video);
		mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_ONLINE);
		mSmartVideo.onCreate(mApp);
		mSmartVideo.setListener(this);
		
		// Clears any orientation lock at start-up so the screen follows the sensor.
		mValidGravityHandler.sendEmptyMessage(VALID_GRAVITY);
	}
	
	/**
	 * Does nothing when the same sub-column is tapped again. Otherwise it shows the loading
	 * notice, points the adapter at the new data type, forgets pending source requests so their
	 * late responses are dropped, and requests page 0 of the new filter.
	 */
	private void switchSubColumnFocus(int newFocusIndex) {
		if(newFocusIndex != mFocusSubColumnIndex){			
			String newFocusDataType = mSubColumnDataType.get(newFocusIndex);
			
			//clear content list
			mTextNoContentNotice.setText(getResources().getString(R.string.v2_notice_loading));
			mTextNoContentNotice.setVisibility(View.VISIBLE);
			mContentListView.setVisibility(View.VISIBLE);
			
			mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_ONLINE);
			
			//clear old data
			mListDataAdapter.resetSelected();
			mListDataAdapter.resetDataType(newFocusDataType);
			mFocusSubColumnIndex = newFocusIndex;
			mListStartPos = 0;
			mGettingSourceVideoId.clear();
			loadViewList(false, mListStartPos);
			mListImageAsynLoader.clearData(true);
		}
	}
	

	/**
	 * videoIndex -1 means "keep the current video" and is used to move to the next episode. The
	 * first successful call only fills the detail view, so the automatic selection after the first
	 * load does not start playback; later calls fill the view and play.
	 */
	private void toPlaySelectedVideo(int videoIndex, int episodeNum, boolean isTrailer){	
		if(videoIndex != -1){
			mPlayingVideoInfor = (VideoInfor) mListDataAdapter.getItem(videoIndex);
			mListDataAdapter.setSelected(videoIndex);
		}
		
		if(null == mPlayingVideoInfor){
			Log.e(LOG_TAG, "mVideoInfo is null");
			return ;
		}
		
		// Set before the source check so the adapter marks the chosen episode even when no sources
		// are known yet.
		mPlayingEpisodeNum = episodeNum;
		mListDataAdapter.updatePlayingInfor(mPlayingVideoInfor.getVideoId(), mPlayingEpisodeNum);
		
		if(null == mPlayingVideoInfor.getSourceInfors()){
			Log.e(LOG_TAG, "mPlayingVideoInfor.getSourceInfors() == null");
			return;
		}
		
		if(mIsFirstPlay){
			//只更新详情显示，不播放
			prePlayForUpdateDetailView(false);
			mIsFirstPlay = false;
		}else{
			//更新详情显示
			prePlayForUpdateDetailView(true);
			//播放
			doPlay(mPlayingEpisodeNum, isTrailer);
		}
	}
	
	@Override
	public void onGetVideoSource(VideoInfor videoInfor) {
		Log.i(LOG_TAG, "onGetVideoSource");
		if(toLoadVideoPlaySource(videoInfor, 0, videoInfor.getEpisodeLast(), MsgBodyGetVideoSource.SITE_INDEX_ALL)){
			if(!mGettingSourceVideoId.contains(videoInfor.getVideoId()))
			  mGettingSourceVideoId.add(videoInfor.getVideoId());
		}
		
	}
	
	/**
	 * Returns true only when a source request went out. It refuses a null video, an episode end
	 * past the video's last episode, and a specific site index the video does not list;
	 * SITE_INDEX_ALL skips the site check.
	 */
	private boolean toLoadVideoPlaySource(VideoInfor targetVideo, int episodeStart, int episodeEnd, int siteIndex){
		boolean result = false;
		
		if(null == targetVideo){
			result = false;
		}else if(episodeEnd > targetVideo.getEpisodeLast()){
			Log.w(LOG_TAG, "toLoadVideoPlaySource target video episodeEnd > lastEpisode ");
			result = false;
		}else{
			List<Long> siteIndexs = targetVideo.getSiteIndexs();
			if(siteIndex != MsgBodyGetVideoSource.SITE_INDEX_ALL && !siteIndexs.contains((long)siteIndex)){
				Log.w(LOG_TAG, "toLoadVideoPlaySource target Cann't found site index for videoId = "+targetVideo.getVideoId());
				result = false;
			}else{
		        MsgOnlineVideoPlaySourceReq reqMsg = new 
		    		MsgOnlineVideoPlaySourceReq(targetVideo.getVideoId(), episodeStart, episodeEnd, siteIndex);
		        
		        if(-1 != sendProtocolMsg(reqMsg)){
		    	   result =  true;
		        }else{
		    	   result =  false;
		        }
			}
		}
		
		return result;
	}
	
	/**
	 * Fills the player's detail view with the playing video and the focused row's cover, and
	 * records the video in play history.
	 */
	private void prePlayForUpdateDetailView(boolean isShowProgressBar){
		Bitmap coverMp = null;
		
		// getChildAt takes a position among the rows on screen, so the first visible position is
		// subtracted: focus 7 with first visible 5 reads child 2. A focused row that is off screen
		// gives null and no cover.
		int focusIndex = mListDataAdapter.getFocuedIndex();
		int visibleIndex = mListImageAsynLoader.getListViewVidibleStartPosition();
		View listItemView = mContentListView.getChildAt(focusIndex - visibleIndex);
		Log.i(LOG_TAG, "focused: "+focusIndex +" visible position: "+visibleIndex);
		
		if(null != listItemView){
		    ImageView coverImage = (ImageView) listItemView.findViewById(mListDataAdapter.getImageViewId());
		    coverMp = ((BitmapDrawable) coverImage.getDrawable()).getBitmap();
		}else{
			Log.e(LOG_TAG, "not find child view");
		}
		
		mSmartVideo.updateOnlineViewInfo(mPlayingVideoInfor, coverMp, isShowProgressBar);
		
		PlayedVideoInfor playInfor = new PlayedVideoInfor(mPlayingVideoInfor.getDataType(),
				 mPlayingVideoInfor.getVideoId(), 
				 mPlayingVideoInfor.getVideoName());

		mApp.getDataCenter().getPlayedHistoryMgr().addNewPlayedVideo(playInfor);
	}
	
    /**
     * Finds the focused row's cover the same way as prePlayForUpdateDetailView, but checks for a
     * missing image view or drawable, then starts playback of the given episode and records play
     * history.
     */
    private void doPlay(int episodeNum, boolean isTrailer) {
        Bitmap coverMp = null;
        
		int focusIndex = mListDataAdapter.getFocuedIndex();
		int visibleIndex = mListImageAsynLoader.getListViewVidibleStartPosition();
		View listItemView = mContentListView.getChildAt(focusIndex - visibleIndex);
		Log.i(LOG_TAG, "focused: "+focusIndex +" visible position: "+visibleIndex);
		
		if(null != listItemView){
		    ImageView coverImage = (ImageView) listItemView.findViewById(mListDataAdapter.getImageViewId());
		    if (coverImage != null) {
		        BitmapDrawable bd = (BitmapDrawable) coverImage.getDrawable();
		        if (bd != null) {
		            coverMp = bd.getBitmap();
		        }
		    }
		}else{
			Log.e(LOG_TAG, "not find child view");
		}

		@SuppressWarnings("unused")
        VideoPlayCore.OnlineVideo newVideo = new VideoPlayCore.OnlineVideo(mApp.getDataCenter().getFrameData(),
                mApp.getVideoDefinitionManager(),
                mPlayingVideoInfor,
                coverMp, episodeNum);

		mSmartVideo.play(episodeNum, isTrailer);
		
		PlayedVideoInfor playInfor = new PlayedVideoInfor(mPlayingVideoInfor.getDataType(),
				 mPlayingVideoInfor.getVideoId(), 
				 mPlayingVideoInfor.getVideoName());

		mApp.getDataCenter().getPlayedHistoryMgr().addNewPlayedVideo(playInfor);
    }
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_search:
			break;

		// Each clickable item carries its list position as the view tag, read here to find the
		// video.
		case R.id.based_infor:
			Integer index = (Integer)v.getTag();
			
			mListDataAdapter.resetExtendedInfoViewVisible(index);
			break;
			
		case R.id.video_cover:
			Integer videoIndex = (Integer)v.getTag();
			toPlaySelectedVideo(videoIndex, 0, false);
			break;
			
		case R.id.player:
			Integer videoIndex1 = (Integer)v.getTag();
			VideoInfor clickedVideo = (VideoInfor) mListDataAdapter.getItem(videoIndex1);
			// A music video with at least one actor opens the MV list for its first actor; other
			// types do nothing here.
			if(null != clickedVideo && clickedVideo.getDataType().equals("mv")
					&& clickedVideo.getActors().size() > 0){
				ActivityOnlineContentChannel.enterSingerMvList(this, (String) clickedVideo.getActors().get(0));
			}
			break;
			
		case R.id.btn_more_add://delete the prefavority video
			AndroidTools.ToastShow(this, "dec one video", false);
			Integer index2 = (Integer)v.getTag();
			processDel(index2);
			break;
			
		case R.id.episode:
			Log.i(LOG_TAG,"R.id.episode" );
			Integer index3 = (Integer)v.getTag();
			clickedVideo = (VideoInfor) mListDataAdapter.getItem(index3);
			if(null == clickedVideo) return;
			
			// Movies and micro-movies play their trailer from episode 0, music videos with actors
			// open the singer's MV list, and every other type opens the episode panel and fetches
			// sources when none are loaded yet.
			if( ("micromovie".equals(clickedVideo.getDataType()) ||
				 "movie".equals(clickedVideo.getDataType())) ){
				 Log.i(LOG_TAG,"is movie or micro movie." );
			     Log.i(LOG_TAG,"trailer: " +clickedVideo.getTrailerUrl() );
			     toPlaySelectedVideo(index3, 0, true);
			}else if(clickedVideo.getDataType().equals("mv")
					&& clickedVideo.getActors().size() > 0){
				Log.i(LOG_TAG,"is mv" );
				ActivityOnlineContentChannel.enterSingerMvList(this, (String) clickedVideo.getActors().get(0));
			}else{
				Log.i(LOG_TAG,"is tv" );
				mListDataAdapter.resetEpisodeExtendedViewVisible(index3);
				
				VideoInfor videoInfor = (VideoInfor) mListDataAdapter.getItem(index3);
				// Fetches sources only when the video has none and no request for it is already
				// pending.
				if(null != videoInfor && videoInfor.getSourceInfors().getVideoSourceCount() == 0){
					if(!mGettingSourceVideoId.contains(videoInfor.getVideoId())){
						Log.i(LOG_TAG, "click episode_switch: not has source info, to get it !");
						int lastEpisode = videoInfor.getEpisodeLast();
				        if(toLoadVideoPlaySource(videoInfor, 0, lastEpisode, MsgBodyGetVideoSource.SITE_INDEX_ALL)){
				    	   mGettingSourceVideoId.add(videoInfor.getVideoId());
				        }
					}
				}
			}
			break;
		
		default:
			Log.w(LOG_TAG, "click nobody care !");
			break;
		}

	}
	
	/**
	 * Removes the video at the given position from the list and from the saved channel list. If it
	 * was the focused one and entries remain, the adapter's new focused entry is played from
	 * episode 0.
	 */
	private void processDel(int index){
		// Read before removal because the adapter's focused index may change once the item is
		// gone.
		int curFocusIndex = mListDataAdapter.getFocuedIndex();
		
		VideoInfor videoInfor = mListDataAdapter.removeVideo(index);
		if(videoInfor != null){
			mListImageAsynLoader.resetScrollState();
			mListDataAdapter.notifyDataSetInvalidated();
		}else{
			return ;
		}

	    mApp.getDataCenter().getMyChannelVideoMgr().deleteVideoAsyn(videoInfor.getVideoId());
	    if(curFocusIndex == index && mListDataAdapter.getCount() > 0){
		   toPlaySelectedVideo(mListDataAdapter.getFocuedIndex(), 0, false);
	    }
	    
	    //update filter str
	    List<OnlineVideoFilter> filters = mVideoEntry.getFilter();
	    // Rebuilds the current sub-column's filter from the remaining entries, so later page
	    // requests no longer include the deleted id.
	    resetFilterStr(filters.get(mFocusSubColumnIndex), mListDataAdapter.getDatas());
	}
	
	private boolean mFinishCreateFlag = false;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips cleanup when onCreate returned early, since the player view was never set up then.
		if(!mApp.hasInited() || !mFinishCreateFlag){
		   return;
		}

		if(mSmartVideo != null)
		  mSmartVideo.onDestroy();
		mGettingSourceVideoId.clear();
		Log.i(LOG_TAG, "onDestroy");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "onRestart");
		mListImageAsynLoader.activeImageLoader();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "onPause");
		if(!mApp.hasInited() ){
			return ;
		}
		
		mSmartVideo.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");
		if(!mApp.hasInited()){
			// An activity restored without an initialised app closes itself here.
			finish();
		}else
          mSmartVideo.onResume();	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "onStart");
		if(!mApp.hasInited()){
			return ;
		}
		
		mListImageAsynLoader.activeImageLoader();
	}
	
	@Override
	protected void onStop() {
		Log.i(LOG_TAG, "onStop");
		
		if(mApp.hasInited()){
			// Pauses cover loading while hidden; onStart and onRestart turn it back on.
			mListImageAsynLoader.unactiveImageLoader();
		}
		super.onStop();
	}
	
	//在线加载接口
	private boolean loadViewList(boolean isFromPopWindow, int start) {
		Log.i(LOG_TAG, "loadViewList");
		
		if(mVideoEntry == null || mVideoEntry.getFilter().isEmpty()){
			return false;
		}
		
		int end = start + LOAD_VIDEO_NUM_PER_TIME;
		if(end > LOAD_VIDEO_NUM_MAX){
			return false;
		}
		
		if(mFocusSubColumnIndex>= mVideoEntry.getFilter().size())
			return false;
		
        MsgOnlineVideoListReq reqMsg = new 
        		MsgOnlineVideoListReq((OnlineVideoFilter) mVideoEntry.getFilter().get(mFocusSubColumnIndex));
        // "start" is left out for the first page; processMsgGotVideoList reads a missing "start"
        // as 0.
        if(start>0)
        	reqMsg.setParameter("start", Integer.toString(start));
        reqMsg.setParameter("end", Integer.toString(end));
        
        
        if(-1 == sendProtocolMsg(reqMsg)){
    	  Log.w(LOG_TAG, "Failed to toUpdateByOnline by dispatch false result !!!");
    	  return false;
        }
		
		return true;
	}
	
	@Override
	protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) {
		if(reqMsg == null){
			Log.e(LOG_TAG, "response msg is null !");
			return;
		}
		Log.i(LOG_TAG, "processProtocolMsg");
		ProtocolConstant.ReqType reqType = reqMsg.getReqType();
		if(reqType.equals(ProtocolConstant.ReqType.EReq_OnlineVideoList)){
			// Failed list requests carry the process code text in obj and HANDLE_ARG2_ID_ERR in
			// arg2.
			if(reqMsg.getProcessCode() != AbstrProtoReqMsg.ProcessCode.DONE){
				Log.w(LOG_TAG, "Failed to EReq_OnlineVideoList by "+reqMsg.getProcessCode().toString());
				//update ui to refresh !!!
				Message handleMsg = new Message();
				handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
				handleMsg.arg2 = HANDLE_ARG2_ID_ERR;
				handleMsg.obj = reqMsg.getProcessCode().toString();
				mBaseHandler.sendMessage(handleMsg);
			}else{
				//go handler to update UI
				MsgOnlineVideoListResp resp = (MsgOnlineVideoListResp) reqMsg.getResp();
				if(null == resp){
					Log.e(LOG_TAG, "resp is null !");
					
				}else{
					Log.i(LOG_TAG, "processProtocolMsg got video list");
					//send message to handler
					Message handleMsg = new Message();
					handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
					handleMsg.obj = reqMsg;
					handleMsg.arg2 = HANDLE_ARG2_ID_OK;
					mBaseHandler.sendMessage(handleMsg);
				}
			}
		}else{
			//got source info
			Log.i(LOG_TAG, "processProtocolMsg got source info");
			
			// Source results are forwarded whatever their process code;
			// toProcessGotVideoSourceInfor checks it.
			if(reqType.equals(ProtocolConstant.ReqType.EReq_GetVideoSourceInfor)){
				//go handler to update resoucr ui
				//send message to handler
				Message handleMsg = new Message();
				handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE;
				handleMsg.obj = reqMsg;
				mBaseHandler.sendMessage(handleMsg);
			}
		}
	}
	
	@Override
	protected boolean handleMessage(Message msg) {
		switch(msg.what){
		case HANDLE_WHAT_ID_GOT_VIDEO_LIST:
			processMsgGotVideoList(msg);
			break;
		case HANDLE_WHAT_ID_SELECT_FOCUS:
			processMsgSelectFocus(msg);
			break;
		case HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE:
			toProcessGotVideoSourceInfor((MsgOnlineVideoPlaySourceReq) msg.obj);
			break;
		}
		return true;
	}

	/**
	 * Shows a toast on error. On success it clears the list when the page starts at 0, appends the
	 * videos, and after the first non-empty page schedules selection of entry 0 after 500 ms. An
	 * empty page shows the empty notice only when the list has no entries at all.
	 */
	private void processMsgGotVideoList(Message msg) {
		if(msg.arg2 != HANDLE_ARG2_ID_OK){
			AndroidTools.ToastShow(this, R.string.toast_get_video_list_fail, false);
		}else{
			MsgOnlineVideoListReq req = (MsgOnlineVideoListReq) msg.obj;
			if(req == null ){
				return;
			}
			MsgOnlineVideoListResp resp = (MsgOnlineVideoListResp) req.getResp();
			if(resp == null ){
				return;
			}
			
			List<VideoInfor> videos = resp.mVideoInfors;
			if(videos == null || videos.size() <= 0  ){
				Log.i(LOG_TAG, "~~ : " + mListDataAdapter.getCount());
				if(mListDataAdapter.getCount() == 0){
				  mTextNoContentNotice.setText("暂无节目, 可以去其他栏目收藏哦 ~");
				  mTextNoContentNotice.setVisibility(View.VISIBLE);
				}else{
				  mTextNoContentNotice.setVisibility(View.GONE);
				}
				
			}else{
				int startPos = 0;
				String startNumStr = req.getParameter("start");
				if(null != startNumStr){
					startPos = Integer.parseInt(startNumStr);
				}
				
				
				// A page starting at 0 is a fresh list, for example after a sub-column switch, so
				// the loader's old data is cleared before appending.
				if(startPos == 0 ){
				   mListImageAsynLoader.clearData(false);
				}
				Log.w(LOG_TAG, "HANDLE_WHAT_ID_GOT_VIDEO_LIST start is "+msg.arg1+ ", newListSize = "+videos.size());
				mListImageAsynLoader.addData(videos, false, true);
				mListStartPos = startPos;
				videos.clear();
				
				if(mIsFirstLoadVideo){
					Message sMsg = new Message();
					sMsg.what = HANDLE_WHAT_ID_SELECT_FOCUS;
					sMsg.arg1 = 0;
					mBaseHandler.sendMessageDelayed(sMsg, 500);
					mIsFirstLoadVideo = false;
				}
				
				mTextNoContentNotice.setVisibility(View.GONE);
			}
		}
	}
	
	private boolean mIsFirstPlay = true;

	
	/**
	 * Selects and plays the entry in arg1 from episode 0. If that entry is the last row on screen,
	 * the list scrolls so that the next rows show; for example with rows 3 to 8 visible and entry
	 * 8 chosen, it scrolls to position 5.
	 */
	private void processMsgSelectFocus(Message msg) {
		Log.i(LOG_TAG, "processMsgSelectFocus: video index -- "+msg.arg1);
		
		toPlaySelectedVideo(msg.arg1, 0, false);
		
		final int firstVisiblePos = mContentListView.getFirstVisiblePosition();
		final int endVisiblePos = mContentListView.getLastVisiblePosition();
		if(msg.arg1 == endVisiblePos){//当选中最后一个可视项时，向下滚动列表
			// Posted to the list so the scroll runs after the selection change has been handled.
			mContentListView.post(new Runnable(){	
				@Override
				public void run() {
					mContentListView.smoothScrollToPosition(firstVisiblePos + 2);
				}
			});
		}
	}
	
	
	/**
	 * Applies a source response only if its video id is still pending, so responses cleared by a
	 * sub-column switch or duplicates are dropped. The id is removed before parsing, so a later
	 * tap can request again even if this attempt fails.
	 */
	private void toProcessGotVideoSourceInfor(MsgOnlineVideoPlaySourceReq reqMsg) {
		if(reqMsg == null){
			Log.e(LOG_TAG, "toProcessGotVideoSourceInfor reqMsg is null !");
			statisticsGetSourceFailed();
			return;
		}
		
		String videoId = reqMsg.getVideoId();
		if(videoId == null || !mGettingSourceVideoId.contains(reqMsg.getVideoId())){
			Log.e(LOG_TAG, "toProcessGotVideoSourceInfor videoId is null or mGettingSourceVideoId not contains videoId");
			return;
		}
		mGettingSourceVideoId.remove(videoId);
		
		if(reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE){
			String jsonStr = reqMsg.getResp().getRawRespStr();
			VideoInfor videoInfor = mListImageAsynLoader.getVideoInforById(videoId);
			// The JSON is parsed into the VideoInfor the list loader holds; the player gets it
			// only if that video is the one playing, while the episode panel is always refreshed.
			if(videoInfor != null && ProtocolJsonProcessor.proceGetOnlineVideoSource(jsonStr, videoInfor)){
				if(this.mPlayingVideoInfor.getVideoId().equals(videoId))
                    mSmartVideo.gotOnlineSource(videoInfor);
                mListDataAdapter.updateEpisodeView(videoInfor);
			}else{
				 Log.w(LOG_TAG, "fail to process video source !");
			}
		}else{
			Log.w(LOG_TAG, "fail to done MsgOnlineVideoPlaySourceReq !");
			statisticsGetSourceFailed();
		}
	}

	/**
	 * Records a failed-play statistic for the playing video's data type; does nothing when no
	 * video has been chosen.
	 */
	private void statisticsGetSourceFailed(){
		if(mPlayingVideoInfor == null){
			return;
		}
		AndroidTools.statisticsPlay(this, false, false, mPlayingVideoInfor.getDataType(), false);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        Log.i(LOG_TAG, "onConfigurationChanged");
        
        // Landscape shows the player full screen, and portrait leaves full screen.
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
	protected boolean ifProcessBackKeyPress(){
		boolean result = true;
		
	    if(!isVertical()){
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
	        result = true;
	    }else{
	    	result = false;
	    }
	    
	    return result;
	}
	
	private boolean isVertical(){
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void onForceSwitchScreen(boolean isPortrait) {
		if(isPortrait){//强制转换为portrait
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
		if(mListDataAdapter.getCount() != 0){
			autoPlayNext();
		}
	}

	/**
	 * Moves to the next episode of the playing video, or to the next list entry when the video has
	 * one episode or the last episode has finished. The episode count is the number of episode
	 * names across all of the video's sites.
	 */
	private void autoPlayNext() {
	    if (!isAutoPlayNextOne()) {
	        Log.w(LOG_TAG, "not surport auto play next");
	        return;
	    }

	    List<Long> selectedSiteIndexList = new ArrayList<Long>();
	    selectedSiteIndexList.addAll(mPlayingVideoInfor.getSiteIndexs());
	    List<String> episodeNames = mPlayingVideoInfor.getSourceInfors()
	            .getVideoEpisodeNames(selectedSiteIndexList);
	    int episodeNum = episodeNames.size();

	    int curEpisodeIndex = mSmartVideo.getCurPlayingEpisodeIndex();
	    curEpisodeIndex++;
	    if (episodeNum <= 1 || curEpisodeIndex >= episodeNum) { // goto next video
	        // Wraps around at the end: with 10 entries and focus 9, the next index is 10, which
	        // equals the count, so it becomes 0.
	        int nextFocusIndex = (mListDataAdapter.getFocuedIndex() + 1);
	        if (nextFocusIndex == mListDataAdapter.getCount()) {
	            nextFocusIndex = 0;
	        }

	        Message sMsg = new Message();
	        sMsg.what = HANDLE_WHAT_ID_SELECT_FOCUS;
	        sMsg.arg1 = nextFocusIndex;
	        mBaseHandler.sendMessage(sMsg);
	        Log.i(LOG_TAG, "auto play next video: " + nextFocusIndex);
	    } else { // goto next episode
	        Log.i(LOG_TAG, "play next episode index: " + curEpisodeIndex);
	        // Index -1 keeps mPlayingVideoInfor and plays the next episode of the same video.
	        toPlaySelectedVideo(-1, curEpisodeIndex, false);
	    }
	}

	@Override
	public boolean onError() {
		Log.i(LOG_TAG, "onError");
		AndroidTools.ToastShow(this, "该片暂时无法播出",  false, !isVertical());
		return true;
	}
	
	@Override
	public void onAllowRotateScreen(boolean isAllow, boolean isRetainPortrait){
		if(isAllow){
			Log.i(LOG_TAG, "allow rotate screen");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			Log.i(LOG_TAG, "not allow rotate screen");
			mValidGravityHandler.removeMessages(VALID_GRAVITY);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	public void onClickEpisode(int listIndex, int episodeNum){
		toPlaySelectedVideo(listIndex, episodeNum, false);
	}
	
	/**
	 * Runs on the thread that created the activity and releases the orientation lock whenever a
	 * VALID_GRAVITY message arrives, either at once from initView or after DELAY_VALID_GRAVITY.
	 */
	private class ValidGravityHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == VALID_GRAVITY){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}
}
