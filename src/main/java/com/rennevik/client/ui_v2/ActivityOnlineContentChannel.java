/*
 * Shows a paged list of online videos for one entry, with an embedded player view above it. enter
 * and enterSingerMvList place the entry in a static field and start the activity; onCreate copies
 * it, builds the views and requests the first page. Protocol replies reach processProtocolMsg, are
 * posted as messages to the base handler, and are handled in handleMessage. List pages are
 * appended to the list loader, and the first non-empty page posts a focus message that selects a
 * video and prepares the player. Source replies fill in episode data for the adapter and the
 * player, and the player's callbacks drive orientation and auto-play of the next episode or item.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.MsgBodyGetVideoSource;
import com.rennevik.client.app.ProtocolJsonProcessor;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.OnlineVideoFilter.FilterType;
import com.rennevik.client.data.PlayedVideoInfor;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.AbstrProtoReqMsg.ProcessCode;
import com.rennevik.client.protocol.MsgOnlineVideoListReq;
import com.rennevik.client.protocol.MsgOnlineVideoListResp;
import com.rennevik.client.protocol.MsgOnlineVideoPlaySourceReq;
import com.rennevik.client.protocol.ProtocolConstant.ReqType;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.client.ui.ViewMultiTxtStateTitle.OnSwitchListener;
import com.rennevik.client.ui_v2.AsynVideoListView2.ItemImageLoadedObserver;
import com.rennevik.client.ui_v2.VideoListAdapter.IClickAdapterEpisodeListener;
import com.rennevik.client.ui_v2.ViewSmartVideo.OnListener;
import com.rennevik.tools.AndroidTools;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

/** 
* @ClassName: ActivityOnlineContentChannel 
* @Description: manage online list icon view with mult-class. 
*/
public class ActivityOnlineContentChannel extends BaseActivity implements
		OnClickListener, OnListener, IClickAdapterEpisodeListener {
	
	/**
	 * Also returned by GetName.
	 */
	private static String LOG_TAG = "ActivityOnlineContentChannel";

	/**
	 * Message what-codes posted to mBaseHandler and dispatched in handleMessage: 1 carries a list
	 * reply, 4 a row to focus and play, 6 a source reply.
	 */
	private final int HANDLE_WHAT_ID_GOT_VIDEO_LIST = 1;
	private final int HANDLE_WHAT_ID_SELECT_FOCUS = 4;
	
	private final int HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE = 6;

	/**
	 * arg2 values on a list message, telling processMsgGotVideoList whether the request finished
	 * (0) or failed (-1).
	 */
	private final int HANDLE_ARG2_ID_OK = 0;
	private final int HANDLE_ARG2_ID_ERR = -1;
	
	/**
	 * Page size and the cap on a page's end index; both are used only by loadViewList.
	 */
	private static int LOAD_VIDEO_NUM_PER_TIME = 60;
	private static int LOAD_VIDEO_NUM_MAX = 600;
	
	private ListView mContentListView;
	private TextView mTextNoContentNotice;
	private AsynVideoListView2 mListImageAsynLoader;
	private VideoListAdapter mListDataAdapter;
	private ViewSmartVideo mSmartVideo;
	
	/**
	 * Set by toPlaySelectedVideo when it gets a real row index, and reused as is when it gets -1
	 * (next episode of the same video, trailer fallback).
	 */
	private VideoInfor mPlayingVideoInfor;
	private int mPlayingEpisodeNum;
	
	/**
	 * Ids of videos whose source request was sent and not yet answered. An id is added only after
	 * a successful send and removed when its reply is handled. Replies for ids not in this list
	 * are ignored, so clearing it on a sub-column switch drops late replies.
	 */
	private List<String> mGettingSourceVideoId = new LinkedList<String>();
		
	private final static int VALID_GRAVITY = 0;
	private final static int DELAY_VALID_GRAVITY = 3000;
	private ValidGravityHandler mValidGravityHandler = new ValidGravityHandler();
	/**
	 * Re-enables free rotation. After portrait is forced, a VALID_GRAVITY message delayed by
	 * DELAY_VALID_GRAVITY sets the orientation back to unspecified. removeMessages cancels that
	 * when landscape is forced or rotation is disallowed.
	 */
	private class ValidGravityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VALID_GRAVITY:
				ActivityOnlineContentChannel.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			default:
				break;
			}
		}	
	}
	
	/**
	 * Index into the entry's filter list for the sub column on show; loadViewList uses it to pick
	 * the request filter. mFocusDataType is the first filter's data type and is passed to the
	 * adapter.
	 */
	private int mFocusSubColumnIndex;
	private String mFocusDataType;
	
	/**
	 * Hand-off from enter to onCreate, cleared in onDestroy only after a full create.
	 */
	static private VideoEntryOnline sVideoEntry; 
	private VideoEntryOnline mVideoEntry;
	/**
	 * mListStartPos is the start of the last page received. mFoundTotalNum is the server's total;
	 * while it is -1, before the first reply, the scroll-end check (count < total) never loads
	 * more.
	 */
	private int mListStartPos = 0;
	private int mFoundTotalNum = -1;
	/**
	 * mIsFirstLoadVideo lets only the first non-empty page auto-focus and play, and a sub-column
	 * switch does not reset it. mShowNoMoreNoteFlag is set on each page request and cleared after
	 * the no-more toast, so that toast shows once per request.
	 */
	private boolean mIsFirstLoadVideo = true;
	private boolean mShowNoMoreNoteFlag = false;
	
	/**
	 * Set when the entry's display name matches a fixed title. It changes the adapter's date
	 * display, the default sub column, the focus-on-today logic, the trailer fallback on source
	 * failure and auto-next.
	 */
	private boolean mIsOnlineTheatre = false;
	
	/**
	 * Set only at the end of onCreate. onDestroy tears down only when it is true, because
	 * onCreate's early returns leave the views unset.
	 */
	private boolean mFinishCreateFlag = false;
	
	/**
	 * The first toPlaySelectedVideo call only fills the detail view; each later call also starts
	 * playback.
	 */
	private boolean mIsFirstPlay = true;
	
	private boolean mIsPlayFirstVideo = true;
	
	/**
	 * A null entry is ignored. sSingerName is cleared so that a later singer list is not skipped
	 * as a repeat.
	 */
	public static void enter(Context context, VideoEntryOnline entry) {
		if (entry != null) {
			sSingerName = null;
			sVideoEntry = entry;
			Log.i(LOG_TAG, "entry name: "+sVideoEntry.mDisplayName);
			Intent intent = new Intent(context, ActivityOnlineContentChannel.class);
			context.startActivity(intent);
		}
	}
	
	private static String sSingerName;
	/**
	 * Builds an entry with one conditional "mv" filter whose string is
	 * "data_type=mv;singer_name=<name>"; for singer X it is "data_type=mv;singer_name=X". A repeat
	 * of the last singer opens nothing. With one filter, the sub-column bar is hidden in initView.
	 */
	public static void enterSingerMvList(Context context, String singerName) {
		// filter singer name . 
		if (singerName != null) {
			if (sSingerName != null && sSingerName.equals(singerName)) {
				// do nothing .
			} else {
				VideoEntryOnline entry = new VideoEntryOnline();
				OnlineVideoFilter filter = new OnlineVideoFilter();
				filter.setFilterType(FilterType.CONDITIONAL);
				filter.mDataType = "mv";
				StringBuffer tmpsb = new StringBuffer();
				tmpsb.append("data_type").append("=").append(filter.mDataType);
				tmpsb.append(";");
				tmpsb.append("singer_name").append("=").append(singerName);
				filter.setFilterStr(tmpsb.toString());
				entry.addFilter(filter);
				entry.mDisplayName = "";
				
				enter(context, entry);
				// Must come after enter, which resets sSingerName to null.
				sSingerName = singerName;
			}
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
        // Each early return leaves mFinishCreateFlag false and the views unset; onResume finishes
        // the activity when the app is not initialized.
        if(!mApp.hasInited()) 
        	return;
        
        if (!LibsChecker.checkVitamioLibs(this)) {
        	Log.i(LOG_TAG, "LibsChecker.checkVitamioLibs() failed.");
        	return;
        }
        
	    // With no entry handed over, there is nothing to show, and the whole app is finished.
	    if (sVideoEntry == null) {
	    	mApp.finishApp();
	    	return;
	    } 
    
	    // From here on the activity reads only mVideoEntry; the static field is touched again only
	    // to clear it in onDestroy.
	    mVideoEntry = new VideoEntryOnline(sVideoEntry);
	    mVideoEntry.addFilters(sVideoEntry.getFilter());
	    if (mVideoEntry.getFilter().size() > 0) {
	    	mFocusDataType = ((OnlineVideoFilter) mVideoEntry.getFilter().get(0)).mDataType;
	    }
	    if (mVideoEntry.mHasDisplayName && mVideoEntry.mDisplayName.equals("院线同步")) {
	    	mIsOnlineTheatre = true;
	    }
        
        // 无标题栏 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // requestWindowFeature above has to run before this call, because Android rejects window
        // features requested after the content is set.
        setContentView(R.layout.v2_a_online_content_channel);
        initView();
     
        // Runs after initView so that the theatre default sub column (1) is already set when the
        // filter is picked.
        loadViewList(false,mListStartPos);
        
        mFinishCreateFlag = true;
    }

    private void initView() {
    	
    	// The notice stays visible until a non-empty page arrives.
    	mTextNoContentNotice = (TextView)findViewById(R.id.no_content_notice);
    	mTextNoContentNotice.setVisibility(View.VISIBLE);
    	
    	mContentListView = (ListView)findViewById(R.id.content_list);
    	mListDataAdapter = new VideoListAdapter(this, mFocusDataType, mApp.getDataCenter().getFrameData(), mIsOnlineTheatre);
        mListDataAdapter.setOnClickListener(this);
        mListDataAdapter.setOnClickAdapterEpisodeListener(this);
        if (mIsOnlineTheatre) {
        	mListDataAdapter.setDisplayShowingDate();
        }
        
        mListImageAsynLoader = new AsynVideoListView2();
    	mListImageAsynLoader.init(this, mContentListView, false, false, mListDataAdapter);
    	// When the user scrolls to the end, the next page is requested from the loader's item
    	// count while the adapter holds fewer items than the total. Example: 60 items, total 150,
    	// gives a request with start 60 and end 120. Once the count reaches the total, the no-more
    	// toast shows once.
    	mListImageAsynLoader.setScrollTouchEndObserver( new AsynVideoListView2.ListViewScrollEndObserver() {
			@Override
			public void scrollTouchEnd() {
				if (mListDataAdapter.getCount() < mFoundTotalNum) {
					loadViewList(false, mListImageAsynLoader.getViewItemCount());
					Log.i (LOG_TAG, "has video count: "+mListImageAsynLoader.getViewItemCount());
				} else {					
					if (mShowNoMoreNoteFlag) {
						AndroidTools.ToastShow(ActivityOnlineContentChannel.this, R.string.v2_no_more_video_note,false);
						mShowNoMoreNoteFlag = false;
					}
				}
			}
		});

    	// Forwards a loaded thumbnail to the player as its detail cover, but only for the focused
    	// row.
    	mListImageAsynLoader.setImageLoadedObserver( new ItemImageLoadedObserver() {
			@Override
			public void imageLoaded(int position, Bitmap bp) {
				if (mSmartVideo != null) {
					int curIndex = mListDataAdapter.getFocuedIndex();
					if (position == curIndex) {
						mSmartVideo.updateDetailCover(bp);
					}
				}
			}
		});
    	
    	ViewMultiTxtStateTitle subColumnView = (ViewMultiTxtStateTitle)findViewById(R.id.sub_column);
    	// With a single filter the bar is hidden and mFocusSubColumnIndex stays 0.
    	if (mVideoEntry.getFilter().size() == 1) {
    		subColumnView.setVisibility(View.GONE);
    	} else {
	    	ViewMultiTxtStateTitle.initVideoSubColumnTitle(subColumnView);
	    	subColumnView.setSwitchFocusListener(new OnSwitchListener() {
				
				@Override
				public void onSwitchFocus(int index) {
					switchSubColumnFocus(index);
				}
			});
	    	mFocusSubColumnIndex = 0;
	    	// Theatre entries start on the second column, which is the one
	    	// focusVideoListPosToToDay works on.
	    	if (mIsOnlineTheatre) {
	    		mFocusSubColumnIndex = 1;
	    	}
	    	subColumnView.resetTitleTxt(mVideoEntry.getEntrySubColumnDisplayName());
	    	subColumnView.setFocus(mFocusSubColumnIndex);
    	}
    	
    	mSmartVideo = (ViewSmartVideo)findViewById(R.id.smart_video);
    	mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_ONLINE);
    	mSmartVideo.onCreate(mApp);
    }
       
    /**
     * Selecting the current column does nothing. Otherwise paging restarts at 0, the total goes
     * back to -1 so scroll-end loads wait for the new reply, in-flight source ids are dropped, the
     * adapter selection is reset, and the loader's rows are cleared.
     */
    private void switchSubColumnFocus(int newFocusIndex) {
    	if (newFocusIndex != mFocusSubColumnIndex) {
    		mTextNoContentNotice.setText(getResources().getString(R.string.v2_notice_loading));
    		mTextNoContentNotice.setVisibility(View.VISIBLE);
		    mFocusSubColumnIndex = newFocusIndex;
		    mListStartPos = 0;
		    mFoundTotalNum = -1;
		    mGettingSourceVideoId.clear();
		    mListDataAdapter.resetSelected();
		    loadViewList(false, mListStartPos);
		    mListImageAsynLoader.clearData(true);
        }
    }

    /**
     * Selects the row, records the playing episode in the adapter, and returns early if the video
     * has no source info. The first call shows details without a progress bar; later calls show it
     * and play. Example: the focus message after the first page only prepares the view, and a
     * later tap plays.
     */
    private void toPlaySelectedVideo(int videoIndex, int episodeNum, boolean isTrailer) {
    	// -1 keeps the currently playing video
    	if (videoIndex != -1) {
			mPlayingVideoInfor = (VideoInfor) mListDataAdapter.getItem(videoIndex);
			mListDataAdapter.setSelected(videoIndex);
    	}
    	if (mPlayingVideoInfor == null) {
    		Log.e(LOG_TAG, "mVideoInfo is null");
    		return;        		
    	}
    	
    	mPlayingEpisodeNum = episodeNum;
    	mListDataAdapter.updatePlayingInfor(mPlayingVideoInfor.getVideoId(),mPlayingEpisodeNum);
    	if (mPlayingVideoInfor.getSourceInfors() == null) {
    		Log.e(LOG_TAG, "mPlayingVideoInfor.getSourceInfors() == null");
    		return;
    	}        	
		if (mIsFirstPlay) {        		
    		prePlayForUpdateDetailView(false);
    		mIsFirstPlay = false;
    	} else {
    		prePlayForUpdateDetailView(true);
    		doPlay(mPlayingEpisodeNum, isTrailer);
    	}          		
    }

	/**
	 * Returns true only if a source request was sent. It refuses a null video, an end episode past
	 * the video's last one (end 25 with last 20), and a site index the video lacks unless it is
	 * SITE_INDEX_ALL.
	 */
	private boolean toLoadVideoPlaySource(VideoInfor videoInfor, int episodeStart, int episodeEnd, int siteIndex) {
    	
		boolean isStarted = false;
		if (videoInfor == null)
    		return isStarted;
		
    	if (episodeEnd > videoInfor.getEpisodeLast()) {
    		Log.w(LOG_TAG, "toLoadVideoPlaySource target video episodeEnd > lastEpisode ");
    		return isStarted;
    	}
    	
    	List<Long> siteIndexs = videoInfor.getSiteIndexs();
    	if (siteIndex != MsgBodyGetVideoSource.SITE_INDEX_ALL 
    		&& false == siteIndexs.contains( (long)siteIndex) ) {
    		Log.w(LOG_TAG, "toLoadVideoPlaySource target Cann't found site index for videoId = "+videoInfor.getVideoId());
    		return isStarted;
    	}
    	MsgOnlineVideoPlaySourceReq reqMsg = new MsgOnlineVideoPlaySourceReq(videoInfor.getVideoId(),
    			episodeStart, episodeEnd, siteIndex);

    	// sendProtocolMsg returns -1 when the message is not sent.
    	isStarted = sendProtocolMsg(reqMsg) != -1;
    	return isStarted;
    }
    
	@Override
	public void onGetVideoSource(VideoInfor videoInfor) {
		Log.i(LOG_TAG,"onGetVideoSource");
		if (toLoadVideoPlaySource(videoInfor, 0, videoInfor.getEpisodeLast(),MsgBodyGetVideoSource.SITE_INDEX_ALL)) {
			if (!mGettingSourceVideoId.contains(videoInfor.getVideoId())) {
				mGettingSourceVideoId.add(videoInfor.getVideoId());
			}
		}
	}

	/**
	 * ListView children exist only for visible rows, so the child index is the focused position
	 * minus the first visible one; for example, focus 12 with first visible 10 gives child 2. An
	 * off-screen row gives no child and a null cover. The cast requires the cover drawable to be a
	 * BitmapDrawable.
	 */
	private void prePlayForUpdateDetailView(boolean isShowProgressBar) {
		Bitmap coverBmp = null;
		int focusIndex = mListDataAdapter.getFocuedIndex();
		int visibleIndex = mListImageAsynLoader.getListViewVidibleStartPosition();
		View listItemView = mContentListView.getChildAt(focusIndex-visibleIndex);
		Log.i(LOG_TAG,"focused: "+focusIndex+" visible position: "+ visibleIndex);
		if (listItemView != null) {
			ImageView coverImage = (ImageView)listItemView.findViewById(mListDataAdapter.getImageViewId());
			if (coverImage != null) {
				Drawable drawable = coverImage.getDrawable();
				if (drawable != null) {
					coverBmp = ((BitmapDrawable)drawable).getBitmap();
				}
			}
		} else {
			Log.e(LOG_TAG,"not find child view");
		}

		mSmartVideo.updateOnlineViewInfo(mPlayingVideoInfor, coverBmp, isShowProgressBar);
		
		/* add in play history */
		PlayedVideoInfor playInfor = new PlayedVideoInfor(mPlayingVideoInfor.getDataType(),
                mPlayingVideoInfor.getVideoId(), mPlayingVideoInfor.getVideoName());
		// Each prepared video is added to the play history.
		mApp.getDataCenter().getPlayedHistoryMgr().addNewPlayedVideo(playInfor);
	}

	/**
	 * Starts the player on the given episode or trailer and adds the video to the play history
	 * again.
	 */
	private void doPlay(int episodeNum, boolean isTrailer) {
		
		int focusIndex = mListDataAdapter.getFocuedIndex();
		int visibleIndex = mListImageAsynLoader.getListViewVidibleStartPosition();
		View listItemView = mContentListView.getChildAt(focusIndex-visibleIndex);
		Log.i(LOG_TAG,"focused: "+focusIndex+" visible position: "+ visibleIndex);
		if (listItemView != null) {
			ImageView coverImage = (ImageView)listItemView.findViewById(mListDataAdapter.getImageViewId());
			if (coverImage != null && coverImage.getDrawable() != null) {
				((BitmapDrawable)coverImage.getDrawable()).getBitmap();
			}
		} else {
			Log.e(LOG_TAG,"not find child view");
		}

		mSmartVideo.play(episodeNum, isTrailer);
		
		/* add in play history */
		PlayedVideoInfor playInfor = new PlayedVideoInfor(mPlayingVideoInfor.getDataType(),
                mPlayingVideoInfor.getVideoId(), mPlayingVideoInfor.getVideoName());
		mApp.getDataCenter().getPlayedHistoryMgr().addNewPlayedVideo(playInfor);
	}
	
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
        case R.id.btn_search:
        	break;
        
        // Toggles the extended info panel of that row.
        case R.id.based_infor :
        	Integer index = (Integer) view.getTag();
        	mListDataAdapter.resetExtendedInfoViewVisible(index);
        	break;
        // Tapping a cover plays episode 0 of that row.
        case R.id.video_cover:
        	Integer videoIndex=(Integer) view.getTag();
        	toPlaySelectedVideo(videoIndex, 0, false);
        	break;
        	
        // For an mv with at least one actor, this opens that first actor's mv list; any other
        // video does nothing here.
        case R.id.player:
        	videoIndex = (Integer) view.getTag();
        	VideoInfor clickedVideo = (VideoInfor) mListDataAdapter.getItem(videoIndex);
        	if (clickedVideo != null) {
        		if (clickedVideo.getDataType().equals("mv")) {
        			if (clickedVideo.getActors().size() > 0) {
                		String singerName = (String) clickedVideo.getActors().get(0); 
                		enterSingerMvList(this, singerName);
                		break; 
                	}
        		}
        	}
        	
        	break;
        	 
        // Movie and micromovie rows play the trailer. An mv with actors opens the singer list. Any
        // other row toggles its episode panel and requests sources when it has none and no request
        // is pending.
        case R.id.episode :
        	Log.i(LOG_TAG,"R.id.episode");
        	index = (Integer) view.getTag();
        	VideoInfor tmpVideoInfo = (VideoInfor) mListDataAdapter.getItem(index);
        	if (tmpVideoInfo != null) {
        		if ("micromovie".equals(tmpVideoInfo.getDataType()) 
            			|| "movie".equals(tmpVideoInfo.getDataType())) {
        			Log.i(LOG_TAG,"is movie or micro movie.");
        			Log.i(LOG_TAG,"trailer: "+tmpVideoInfo.getTrailerUrl());
        			toPlaySelectedVideo(index, 0, true);
        		} else {
	        		if (tmpVideoInfo.getDataType().equals("mv") && tmpVideoInfo.getActors().size() > 0) {
	        			Log.i(LOG_TAG,"is mv");
                		String singerName = (String) tmpVideoInfo.getActors().get(0); 
                		enterSingerMvList(this, singerName);
                		break; 
	        		} else {
	        			Log.i(LOG_TAG,"is tv");
	        			mListDataAdapter.resetEpisodeExtendedViewVisible(index);
	        			VideoInfor videoInfor = (VideoInfor) mListDataAdapter.getItem(index);
	        			if (videoInfor != null 
	        					&& videoInfor.getSourceInfors().getVideoSourceCount() == 0 
        						&& !mGettingSourceVideoId.contains(videoInfor.getVideoId())) {
	        				Log.i(LOG_TAG,"click episode_switch: not has source info, to get it !");
		    				int lastEpisode = videoInfor.getEpisodeLast();
		    				if (toLoadVideoPlaySource(videoInfor, 0, lastEpisode,MsgBodyGetVideoSource.SITE_INDEX_ALL)) {
		    					mGettingSourceVideoId.add(videoInfor.getVideoId());
		    				}
	            		}
	        		}
        		}
        		
        	}        	
        	break;

        // The toast shows before the asynchronous add to my channel is queued.
        case R.id.tools_store:
        	AndroidTools.ToastShow(ActivityOnlineContentChannel.this, R.string.v2_add_video_note,false);
        	videoIndex=(Integer) view.getTag();
        	VideoInfor videoInfor = (VideoInfor) mListDataAdapter.getItem(videoIndex);
        	mApp.getDataCenter().getMyChannelVideoMgr().addNewVideoAsyn(videoInfor.getDataType(), videoInfor.getVideoId());
        	break;
         
        default:
            Log.w(LOG_TAG, "click nobody care !");
        }
    }
    
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG,"onDestroy");
		if (mApp.hasInited() && mFinishCreateFlag) {
			if (mSmartVideo != null) {
				mSmartVideo.onDestroy();
			}
			mGettingSourceVideoId.clear();
			sVideoEntry = null; // 静态变量，消除引用 
			sSingerName = null;
		} 
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG,"onRestart");
	}
    
    @Override
    protected  void onPause() {
    	super.onPause();	
    	Log.i(LOG_TAG,"onPause");
    	if (mApp.hasInited()) {
	    	mSmartVideo.onPause();
    	}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (!mApp.hasInited()) {
        	finish();
        	return;
        }
        if (mVideoEntry != null) {
        	Log.i(LOG_TAG,"onResume");
        	mSmartVideo.onResume();
        }
	}
    
    
    
    @Override
    protected void onStart() {
    	super.onStart();
    	Log.i(LOG_TAG,"onStart");
    	if(mApp.hasInited()){
    		mListImageAsynLoader.activeImageLoader();
			mSmartVideo.setListener(this);
    	}
    }
    
    @Override
    protected void onStop() {
    	Log.i(LOG_TAG,"onStop");
    	super.onStop();
    	if(mApp.hasInited()){
			mSmartVideo.setListener(null);
			mListImageAsynLoader.unactiveImageLoader();
    	}
    }
    
    /**
     * Returns false when there is no entry or filter, when the end would pass the cap, when the
     * sub-column index is beyond the filters, or when the send fails. Example: start 60 sends
     * start "60" and end "120"; start 0 sends only end "60".
     */
    private boolean loadViewList(boolean checkChannelInforOnly, int start) {
    	boolean isLoaded = true;
    	if (mVideoEntry == null || mVideoEntry.getFilter().isEmpty()) {
    		isLoaded = false;
    		return isLoaded;
    	}
    	
    	// Pages are requested in blocks of LOAD_VIDEO_NUM_PER_TIME. A request is refused when its
    	// end would pass LOAD_VIDEO_NUM_MAX. With 60 and 600, starts 0 to 540 are sent (the last
    	// with end 600). So at most 600 items are ever requested.
    	int end = start+LOAD_VIDEO_NUM_PER_TIME;
        if (end > LOAD_VIDEO_NUM_MAX) {
        	isLoaded = false;
            return isLoaded;
        }
        if (mFocusSubColumnIndex < mVideoEntry.getFilter().size()) {
    		Log.i(LOG_TAG, "load video list -- start: "+start+"  end: " +end);
    		mShowNoMoreNoteFlag = true;
    		OnlineVideoFilter tmpFilter = (OnlineVideoFilter) mVideoEntry.getFilter().get(mFocusSubColumnIndex);
	    	MsgOnlineVideoListReq reqMsg = new MsgOnlineVideoListReq(tmpFilter);
	    	// A missing "start" is read back as 0 in processMsgGotVideoList, which clears the list
	    	// before appending.
	    	if (start > 0) {
	        	reqMsg.setParameter("start",Integer.toString(start));	
	    	}
	    	reqMsg.setParameter("end", Integer.toString(end));
	    	if ( -1 == sendProtocolMsg(reqMsg)) {
		    	Log.w(LOG_TAG, "Failed to toUpdateByOnline by dispatch false result !!!");	
		    	isLoaded = false;
		    }
        } else {
        	isLoaded = false;
        }
    	return isLoaded;    
    }

    @Override
    protected void processProtocolMsg(AbstrProtoReqMsg reqMsg){
    	if (reqMsg == null) {
			Log.e(LOG_TAG, "response msg is null !");
			return;
		}
    	Log.i(LOG_TAG,"processProtocolMsg");
        ReqType reqType = reqMsg.getReqType();
        if ( reqType.equals(ReqType.EReq_OnlineVideoList) ){
        	if ( reqMsg.getProcessCode() != ProcessCode.DONE ) {
                Log.w(LOG_TAG, "Failed to EReq_OnlineVideoList by "+reqMsg.getProcessCode().toString());
                Message handleMsg = new Message();
                handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
                handleMsg.arg2 = HANDLE_ARG2_ID_ERR;
                handleMsg.obj = reqMsg.getProcessCode().toString();

                mBaseHandler.sendMessage(handleMsg);
                return;
            }

        	MsgOnlineVideoListResp resp = (MsgOnlineVideoListResp) reqMsg.getResp();
            if (resp == null) {
                Log.e(LOG_TAG, "resp is null !");
                return;
            }
            
            Log.i(LOG_TAG,"processProtocolMsg got video list");
            Message handleMsg = new Message();
            handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
            handleMsg.obj = reqMsg;
            handleMsg.arg2 = HANDLE_ARG2_ID_OK;

            mBaseHandler.sendMessage(handleMsg);
        } else {
    		Log.i(LOG_TAG,"processProtocolMsg got source info");
        	if ( reqType.equals(ReqType.EReq_GetVideoSourceInfor) ){
        		Message msg = new Message();
        		msg.what = HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE;
        		msg.obj = reqMsg;
        		mBaseHandler.sendMessage(msg);
        	}
        }
    }

    @Override
    protected boolean handleMessage(Message msg){
        switch (msg.what) {
            case HANDLE_WHAT_ID_GOT_VIDEO_LIST:
                processMsgGotVideoList(msg);
                break;
                
            case HANDLE_WHAT_ID_SELECT_FOCUS:
            	processMsgSelectFocus(msg);
            	break;
                
            case HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE :
            	toProcessGotVideoSourceInfor((MsgOnlineVideoPlaySourceReq) msg.obj);
            	break;
            	
            default:
                break;
        }
        return true;
    }

    /**
     * On success it stores the total. Then, for a non-empty page: a start of 0 clears the loader
     * first, the rows are appended, and the start is recorded. An empty page shows the no-content
     * notice only when nothing is loaded and the last start was 0, and it always toasts no-more.
     * On failure the notice text changes but its visibility does not.
     */
    private void processMsgGotVideoList(Message msg) {
        if (msg.arg2 == HANDLE_ARG2_ID_OK) {
            MsgOnlineVideoListReq req = (MsgOnlineVideoListReq)msg.obj;
            if (req != null) {
            	MsgOnlineVideoListResp resp = (MsgOnlineVideoListResp)req.getResp();
                if (resp != null) {
                	mFoundTotalNum = resp.mTotalNum;
                	List<VideoInfor> videos = resp.mVideoInfors;
        			if ( videos != null && videos.size() > 0 ) {
        				int startPos = 0;
            			String startNumStr = req.getParameter("start");
                    	if (startNumStr != null) {
                    		startPos = Integer.parseInt(startNumStr);
                    	}
                    	if (startPos == 0) {
                    		mListImageAsynLoader.clearData(false);
                    	}
                    	Log.w(LOG_TAG, "HANDLE_WHAT_ID_GOT_VIDEO_LIST start is "+startPos+", newListSize = "+videos.size());
                    	mListImageAsynLoader.addData(videos, false, true);
                    	mListStartPos = startPos;

                    	int willFocusIndex = 0;
                    	// Only the first page of the theatre's second column focuses on today's
                    	// release.
                    	if (mIsOnlineTheatre && mFocusSubColumnIndex == 1 && startPos == 0) {
                    		willFocusIndex = focusVideoListPosToToDay(videos);
                    	}
                    	// The list is cleared only after it was appended and searched for today.
                    	videos.clear();
                    	// The 200 ms delay lets the list lay out the new rows before selection and
                    	// playback.
                    	if(mIsFirstLoadVideo){
                    		 Message selectedMsg = new Message();
                             selectedMsg.what = HANDLE_WHAT_ID_SELECT_FOCUS;
                             selectedMsg.arg1 = willFocusIndex;
                             mBaseHandler.sendMessageDelayed(selectedMsg,200);
                             mIsFirstLoadVideo = false;
                    	}
                    	mTextNoContentNotice.setVisibility(View.GONE);
                	} else {
                		Log.i(LOG_TAG, "~~ : " + mListDataAdapter.getCount());
                		if ( mListDataAdapter.getCount() == 0 && mListStartPos == 0) {
                			mTextNoContentNotice.setText(getResources().getString(R.string.v2_notice_no_content));
	                		mTextNoContentNotice.setVisibility(View.VISIBLE);
                		} else {
                			mTextNoContentNotice.setVisibility(View.GONE);
                		}
                		AndroidTools.ToastShow(ActivityOnlineContentChannel.this, R.string.v2_no_more_video_note,false);	
                	}
                }
            }
        } else {
        	mTextNoContentNotice.setText(getResources().getString(R.string.v2_notice_no_content));
        	
        	AndroidTools.ToastShow(ActivityOnlineContentChannel.this, R.string.toast_get_video_list_fail,false);
        }
    }
    
    /**
     * Returns the index of the first video published in the current year on or after today's day
     * of year, or 0 if none. Example: today is day 100 and the dates are days 95, 98 and 101 of
     * this year, which gives 2. Videos from other years, or with no date, are skipped.
     */
    private int focusVideoListPosToToDay(List<VideoInfor> videos) {
    	int focusPos = 0;
    	if (videos == null || videos.size() <= 0) {
    		return focusPos;
    	}
    	
    	GregorianCalendar today = new GregorianCalendar();
    	int todayDayNumber = today.get(GregorianCalendar.DAY_OF_YEAR);
    	int todayYear = today.get(GregorianCalendar.YEAR);
    	int index = 0;
    	for (index = 0; index < videos.size(); index++) {
    		VideoInfor tmp = videos.get(index);
    		GregorianCalendar g = tmp.getPublishDate();
    		if (g != null) {
    			int videoPublishDayNum = g.get(GregorianCalendar.DAY_OF_YEAR);
    			int videoYear = g.get(GregorianCalendar.YEAR);
    			if (videoYear == todayYear) {
			    	if (videoPublishDayNum >= todayDayNumber) {
			    		focusPos = index;
			    		break;
			    	}
    			}
    		} else {
    			Log.i(LOG_TAG, "NOT found  video publishDate----- >>>>>>>>");
    		}
    	}
	    	
    	return focusPos;
    }
    
    /**
     * Plays the row from arg1. If that row is the last visible one and not row 0, the list scrolls
     * to the row before it; for example, focus 7 with last visible 7 gives setSelection(6).
     */
    private void processMsgSelectFocus(Message msg) {
    	int focusPos = msg.arg1;
    	toPlaySelectedVideo(focusPos, 0, false);
    	
    	int endVisiblePos = mContentListView.getLastVisiblePosition();
    	if (focusPos == endVisiblePos && focusPos > 0) {
    		focusPos--;
    	}
    	mContentListView.setSelection(focusPos); 
    }
    
    /**
     * Handles only replies for tracked ids and untracks them first. On success the raw JSON is
     * parsed into the loader's VideoInfor; the player gets it if that video is playing, and the
     * episode view is refreshed. On failure, non-theatre entries report a failed play statistic,
     * and theatre entries call toPlaySelectedVideo(-1) with the trailer flag when the failed video
     * has a trailer URL.
     */
    private void toProcessGotVideoSourceInfor(MsgOnlineVideoPlaySourceReq reqMsg){
    	Log.i(LOG_TAG,"toProcessGotVideoSourceInfor");
		if (reqMsg == null) {
			Log.e(LOG_TAG, "toProcessGotVideoSourceInfor reqMsg is null !");
			statisticsGetSourceFailed();
			return;
		}
		
		String videoId = reqMsg.getVideoId();
		if (videoId != null && mGettingSourceVideoId.contains(reqMsg.getVideoId())) {
			mGettingSourceVideoId.remove(videoId);
			
			if (reqMsg.getProcessCode() == ProcessCode.DONE) {
				String jsonStr = reqMsg.getResp().getRawRespStr();				
				VideoInfor videoInfor = mListImageAsynLoader.getVideoInforById(videoId);
				if (videoInfor != null && ProtocolJsonProcessor.proceGetOnlineVideoSource(jsonStr, videoInfor)) { 
	    			// update video player and episode list. 
					if (mPlayingVideoInfor.getVideoId().equals(videoId)) {
						mSmartVideo.gotOnlineSource(videoInfor);
					}
	        		mListDataAdapter.updateEpisodeView(videoInfor);
				} else {
					Log.w(LOG_TAG, "fail to process video source !");
				}
			} else {
				Log.w(LOG_TAG, "fail to done MsgOnlineVideoPlaySourceReq !  ");
				if (!mIsOnlineTheatre) {
					statisticsGetSourceFailed();
				} else {
					VideoInfor videoInfor = mListImageAsynLoader.getVideoInforById(videoId);
					if (videoInfor != null) {
						String trailer = videoInfor.getTrailerUrl();
						if (trailer != null) {
							toPlaySelectedVideo(-1, 0, true);
						} else {
							Log.w(LOG_TAG, "trailer url is null");
						}
					} else {
						Log.w(LOG_TAG, "videoInfor is null.");
					}
				}
			}
		} else {
			Log.e(LOG_TAG, "toProcessGotVideoSourceInfor videoId is null or mGettingSourceVideoId not contains videoId");
		}
	}
    
    /**
     * Reports a failed play with the playing video's data type; does nothing when no video is
     * selected.
     */
    private void statisticsGetSourceFailed() {
		if (mPlayingVideoInfor == null) {
			return;
		}
		AndroidTools.statisticsPlay(this, false, false, mPlayingVideoInfor.getDataType(), false);
	}
    
    
    
    
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(LOG_TAG,"onConfigurationChanged");
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			Log.i(LOG_TAG,"landscape");
			mSmartVideo.toLandscape();
			AndroidTools.setRealFullScreen(this);
		}
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			Log.i(LOG_TAG,"portrait");
			mSmartVideo.toPortrait();
			AndroidTools.quitRealFullScreen(this);
		}
	}
	
	@Override
    protected boolean ifProcessBackKeyPress(){
    	boolean isProcessed = true;
    	if( !isVertical() ){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
    	} else {
    		isProcessed = false;
    	}
    	return isProcessed;
    }    
    
	private boolean isVertical(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void onForceSwitchScreen(boolean isPortrait) {
		if (isPortrait) {// portrait
			Log.i(LOG_TAG,"force to portrait");
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
    	} else {// lanscape 
    		Log.i(LOG_TAG,"force to lanscape");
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
		autoPlayNext();
	}
	
	/**
	 * Theatre entries always go to the next row. Otherwise the next episode index is counted
	 * against the episode names from all of the video's sites. Example: 10 episodes while playing
	 * index 3 plays index 4; at index 9, the next index 10 is out of range, so the next row plays.
	 * A single-episode video always moves to the next row.
	 */
	private void autoPlayNext(){
		
		if( !isAutoPlayNextOne() ){
			Log.w(LOG_TAG, "not surport auto play next");
			return;
		}
    	
    	if (mIsOnlineTheatre) {
    		playNextItem();
    	} else {
    		List<Long> selectedSiteIndexList = new ArrayList<Long>();
    		selectedSiteIndexList.addAll( mPlayingVideoInfor.getSiteIndexs() );
	    	
	    	List<String> episodeNames = mPlayingVideoInfor.getSourceInfors().getVideoEpisodeNames(selectedSiteIndexList);
	    	int episodeNum = episodeNames.size();
	    	int curEpisodeIndex = mSmartVideo.getCurPlayingEpisodeIndex();
	    	curEpisodeIndex++;
	    	if (episodeNum > 1 && curEpisodeIndex < episodeNum) {
	    		// next episode
	    		Log.i(LOG_TAG, "play next episode index: "+curEpisodeIndex);
				toPlaySelectedVideo(-1, curEpisodeIndex, false);
	    	} else {	    		
	    		// next video
	    		playNextItem();	
	    	}
    	}
    	
	}
	
	/**
	 * After the last loaded row it wraps to 0; with 60 rows and focus 59, row 0 plays. The focus
	 * message is posted without delay.
	 */
	private void playNextItem() {
		int nextFocusIndex = mListDataAdapter.getFocuedIndex() + 1;
		if (nextFocusIndex == mListDataAdapter.getCount()) {
			nextFocusIndex = 0;
		}
        Message selectedMsg = new Message();
        selectedMsg.what = HANDLE_WHAT_ID_SELECT_FOCUS;
        selectedMsg.arg1 = nextFocusIndex;
        mBaseHandler.sendMessage(selectedMsg);
        Log.i(LOG_TAG, "auto play next video: "+nextFocusIndex);
	}

	@Override
	public boolean onError() {
		Log.i(LOG_TAG, "onError");
		String tip = "该片暂时无法播出";
		AndroidTools.ToastShow(this,tip,false,!isVertical());
		return true;
	}

	@Override
	public void onAllowRotateScreen(boolean isAllow, boolean isRetainPortrait) {
		if (isAllow) {
			Log.i(LOG_TAG,"allow rotate screen");
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    	} else {
    		Log.i(LOG_TAG,"not allow rotate screen");
    		mValidGravityHandler.removeMessages(VALID_GRAVITY);
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
	}
	
    @Override
    public void onClickEpisode(int listIndex, int episodeNum) {
    	toPlaySelectedVideo(listIndex, episodeNum, false);
	}
	
}
