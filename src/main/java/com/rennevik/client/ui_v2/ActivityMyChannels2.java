/*
 * Shows the user's saved videos as swipeable column pages (movies, music videos, TV series, other)
 * above an embedded player. At startup the saved ids are read in the background and joined into
 * one id filter per column. Each page adapter then asks for list pages, which go out as protocol
 * requests; the replies come back through processProtocolMsg and mBaseHandler and fill both
 * mMapVideos and the adapter at the same positions. Playing a video needs its source info, fetched
 * per video id and tracked in mGettingSourceVideoId. Screen orientation is locked and then
 * released through ValidGravityHandler.
 */
package com.rennevik.client.ui_v2;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.rennevik.client.R;
import com.rennevik.client.app.MsgBodyGetVideoSource;
import com.rennevik.client.app.ProtocolJsonProcessor;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.data.HomeChannelMsgItem;
import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.OnlineVideoFilter.FilterType;
import com.rennevik.client.data.PlayedVideoInfor;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.HomeChannelSharedAndUnsharedProcessor;
import com.rennevik.client.protocol.HomeChannelSharedAndUnsharedProcessor.OnDoListener;
import com.rennevik.client.protocol.MsgOnlineVideoListReq;
import com.rennevik.client.protocol.MsgOnlineVideoListResp;
import com.rennevik.client.protocol.MsgOnlineVideoPlaySourceReq;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.ui.IScrollViewListener;
import com.rennevik.client.ui.MultiViewWorkspace;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.client.ui.ViewMultiTxtStateTitle.OnSwitchListener;
import com.rennevik.client.ui_v2.VideoListPageAdapter.OnGetVideoListListener;
import com.rennevik.client.ui_v2.VideoListPageAdapter.OnVideoListItemClickListener;
import com.rennevik.client.ui_v2.ViewSmartVideo.OnListener;
import com.rennevik.client.ui_v2.WindowHomeChannelDeviceListLikeDialog.WindowDMRListListener;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActivityMyChannels2 extends BaseActivity implements OnClickListener,
        OnListener, IScrollViewListener, OnVideoListItemClickListener,
        OnGetVideoListListener {
    private static String LOG_TAG = "ActivityMyChannels2";

    /**
     * Releases any forced screen orientation when it receives a VALID_GRAVITY message, so a locked
     * orientation lasts only until that message arrives.
     */
    private ValidGravityHandler mValidGravityHandler = new ValidGravityHandler();
    /**
     * arg2 values in HANDLE_WHAT_ID_GOT_VIDEO_LIST messages; processMsgGotVideoList treats
     * anything other than HANDLE_ARG2_ID_OK as a failed request.
     */
    private static final int HANDLE_ARG2_ID_ERR = -1;
    private static final int HANDLE_ARG2_ID_OK = 0;

    /**
     * what codes for mBaseHandler messages, dispatched in handleMessage.
     */
    private static final int HANDLE_WHAT_ID_GOT_VIDEO_LIST = 1;
    private static final int HANDLE_WHAT_ID_SELECT_FOCUS = 4;
    private static final int HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE = 6;

    /**
     * Delay in milliseconds before a forced portrait orientation is released back to unspecified.
     */
    private static final int VALID_GRAVITY = 0;
    private static final int DELAY_VALID_GRAVITY = 3000;

    private static int LOAD_VIDEO_NUM_PER_TIME = 60;
    private static int LOAD_VIDEO_NUM_MAX = 600;

    /**
     * Set to false after the first non-empty list arrives, so the automatic select-first-video
     * step happens once per activity.
     */
    private boolean mIsFirstLoadVideo = true;
    /**
     * Set only when onCreate runs to its end; onDestroy uses it to skip cleanup when creation
     * returned early.
     */
    private boolean mFinishCreateFlag = false;

    /**
     * Keyed by column index from 0 to the filter count minus 1. Each list holds that column's
     * loaded videos in the same order as its page adapter, so a posInList from an adapter callback
     * indexes the list directly.
     */
    private Map<Integer, List<VideoInfor>> mMapVideos;
    /**
     * Ids whose source request was sent and has not yet been answered. Replies for ids not in this
     * list are dropped.
     */
    private List<String> mGettingSourceVideoId = new LinkedList<String>();

    private int mPlayingEpisodeNum;
    private VideoInfor mPlayingVideoInfor;

    private MultiViewWorkspace mWorkspace;
    private LinearLayout mWorkSpaceContainer;
    /**
     * Guards the pre-draw listener so the container is sized and the workspace built only on the
     * first draw pass.
     */
    private boolean mContainerMeasureFlag = false;
    private List<VideoListPageAdapter> mPageAdapters;
    private ViewSmartVideo mSmartVideo;

    /**
     * Parallel lists: entry i gives the title and data type of column i, and the filter at index i
     * is built from both.
     */
    private List<String> mSubColumnName;
    private List<String> mSubColumnDataType;
    private ViewMultiTxtStateTitle mSubColumnView;
    private int mFocusSubColumnIndex;

    /**
     * Column whose video the player is showing. It can differ from mFocusSubColumnIndex, the
     * column whose page is on screen.
     */
    private int mCurPlayingColumnIndex;
    private VideoEntryOnline mVideoEntry;

    /**
     * Created in onCreate but executed only from initMutilScreenSpace, after the workspace pages
     * exist, so its result always has adapters to switch.
     */
    private AsyncTask<Void, Void, List<PlayedVideoInfor>> mAsycTaskLoadFavirateVides;
    private HomeChannelSharedAndUnsharedProcessor mHomeChannelSharedAndUnsharedProcessor;

    /**
     * Bridges the share processor to this activity: it sends the processor's requests through the
     * activity's protocol channel and reports each share result.
     */
    private OnDoListener mOnDoListener = new OnDoListener() {

        @Override
        public void onSendMsg(AbstrProtoReqMsg reqMsg) {
            // sendProtocolMsg returns -1 when the request could not be sent, and the user then
            // sees a connection failure toast.
            if (-1 == sendProtocolMsg(reqMsg)) {
                AndroidTools.ToastShow(ActivityMyChannels2.this, "连接失败", false);
            }
        }

        @Override
        public void onDoReult(HomeChannelMsgItem item, boolean isSuccess) {
            // A successful share is also recorded in the device manager, together with the device
            // id, video id, type and name.
            if (isSuccess) {
                Log.i(LOG_TAG, "share " + item.mVideoName + "  success, on " + item.mDevId);
                mApp.getHomeChannelDevManager().addSharedVideo(item.mDevId, item.mVideoId, item.mVideoType, item.mVideoName);
                AndroidTools.ToastShow(ActivityMyChannels2.this, item.mVideoName + " 分享成功", false);
            } else {
                Log.i(LOG_TAG, "share " + item.mVideoName + "  failed, on " + item.mDevId);
                AndroidTools.ToastShow(ActivityMyChannels2.this, item.mVideoName + " 分享失败", false);
            }
        }
    };

    @Override
    public String GetName() {
        return LOG_TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate");
        // Returns before any view or field is set up if the app is not initialized.
        // mFinishCreateFlag then stays false, so onDestroy skips its cleanup.
        if (!mApp.hasInited()) {
            return;
        }

        // 检查VitamioLibs是否加载成功
        if (!LibsChecker.checkVitamioLibs(this)) {
            Log.i(LOG_TAG, "LibsChecker.checkVitamioLibs() failed.");
            return;
        }

        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.v2_a_my_channel2);

        // initEntry must run first: the map below and the pages built later both size themselves
        // from the filter list it fills.
        initEntry();

        // One empty list per filter, so every column index has a list before any reply arrives.
        mMapVideos = new HashMap<Integer, List<VideoInfor>>();
        for (int index = 0; index < mVideoEntry.getFilter().size(); index++) {
            mMapVideos.put(new Integer(index), new ArrayList<VideoInfor>());
        }
        mPageAdapters = new ArrayList<VideoListPageAdapter>();

        // initView sizes the workspace only on the first pre-draw. That pass happens after
        // onCreate returns, so the task assigned below is already set when initMutilScreenSpace
        // executes it.
        initView();

        mAsycTaskLoadFavirateVides = new AsyncTask<Void, Void, List<PlayedVideoInfor>>() {

            @Override
            protected List<PlayedVideoInfor> doInBackground(Void... voidPara) {
                // A null data type is passed, so the request is for all saved videos rather than
                // one type.
                String datatype = null;
                if (mApp.getDataCenter() != null && mApp.getDataCenter().getMyChannelVideoMgr() != null) {
                    return mApp.getDataCenter().getMyChannelVideoMgr().getVideoList(datatype);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<PlayedVideoInfor> myVideos) {

                // Sorts saved ids by data type into comma lists. movie, mv and tv go to columns 0,
                // 1 and 2; since index 2 already matches tv, any other type goes to column 3. For
                // example, ids 12 (movie) and 34 (movie) give "12,34," and are set as "12,34" on
                // filter 0.
                if (null != myVideos) {
                    Log.i(LOG_TAG, "got my channel videos num =" + myVideos.size());
                    StringBuffer dataTypeFilterStr0 = new StringBuffer();
                    StringBuffer dataTypeFilterStr1 = new StringBuffer();
                    StringBuffer dataTypeFilterStr2 = new StringBuffer();
                    StringBuffer dataTypeFilterStr3 = new StringBuffer();
                    StringBuffer dataTypeFilterStr4 = new StringBuffer();

                    for (PlayedVideoInfor infor : myVideos) {
                        if (infor.mDataType.equals(mSubColumnDataType.get(0))) {
                            dataTypeFilterStr0.append(infor.mVideoId).append(',');
                        } else if (infor.mDataType.equals(mSubColumnDataType.get(1))) {
                            dataTypeFilterStr1.append(infor.mVideoId).append(',');
                        } else if (infor.mDataType.equals(mSubColumnDataType.get(2))) {
                            dataTypeFilterStr2.append(infor.mVideoId).append(',');
                        } else {
                            dataTypeFilterStr3.append(infor.mVideoId).append(',');
                        }
                    }

                    // A column with no saved ids keeps its previous filter string, so loadViewList
                    // later finds it empty and shows the no-videos notice instead of sending a
                    // request.
                    List<OnlineVideoFilter> filters = mVideoEntry.getFilter();
                    if (dataTypeFilterStr0.length() > 0) {
                        filters.get(0).setFilterStr(dataTypeFilterStr0.substring(0, dataTypeFilterStr0.length() - 1));
                    }
                    if (dataTypeFilterStr1.length() > 0) {
                        filters.get(1).setFilterStr(dataTypeFilterStr1.substring(0, dataTypeFilterStr1.length() - 1));
                    }
                    if (dataTypeFilterStr2.length() > 0) {
                        filters.get(2).setFilterStr(dataTypeFilterStr2.substring(0, dataTypeFilterStr2.length() - 1));
                    }
                    if (dataTypeFilterStr3.length() > 0) {
                        filters.get(3).setFilterStr(dataTypeFilterStr3.substring(0, dataTypeFilterStr3.length() - 1));
                    }
                    if (dataTypeFilterStr4.length() > 0) {
                        filters.get(4).setFilterStr(dataTypeFilterStr4.substring(0, dataTypeFilterStr4.length() - 1));
                    }
                    Log.i(LOG_TAG, "loaded history data !");
                    // Both branches mark the focused page as showing once the filter strings are
                    // final.
                    doSwitchToPage(mFocusSubColumnIndex);
                } else {
                    Log.i(LOG_TAG, "played videos is empty !");
                    doSwitchToPage(mFocusSubColumnIndex);
                }
            }
        };

        // The share processor is given mOnDoListener so its requests and results flow through this
        // activity.
        mHomeChannelSharedAndUnsharedProcessor = new HomeChannelSharedAndUnsharedProcessor(this);
        mHomeChannelSharedAndUnsharedProcessor.setOnDoListener(mOnDoListener);

        mFinishCreateFlag = true;
    }

    /**
     * Rebuilds a column's id filter from its current video list so later list requests match what
     * remains. For example, ids 12, 56 give "12,56,", which is trimmed to "12,56". An empty list
     * gives an empty filter string.
     */
    private void resetFilterStr(OnlineVideoFilter filter, List<VideoInfor> videos) {
        if (null == filter || null == videos) {
            return;
        }

        StringBuffer dataTypeFilterStr = new StringBuffer();
        for (VideoInfor video : videos) {
            dataTypeFilterStr.append(video.getVideoId()).append(',');
        }
        if (dataTypeFilterStr.length() > 0) {
            dataTypeFilterStr.setLength(dataTypeFilterStr.length() - 1);
        }
        filter.setFilterStr(dataTypeFilterStr.toString());
    }

    /**
     * Builds the four columns. Each filter takes its display name and data type from the same
     * index of the two parallel lists and uses the ONE_BY_ONE filter type.
     */
    private void initEntry() {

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

        // Filters are added in column order, so filter i, mMapVideos key i and page adapter i all
        // refer to the same column.
        this.mVideoEntry = new VideoEntryOnline();
        for (int index = 0; index < mSubColumnName.size(); index++) {
            OnlineVideoFilter filter = new OnlineVideoFilter();
            filter.setDisplayName(mSubColumnName.get(index));
            filter.mDataType = mSubColumnDataType.get(index);
            filter.setFilterType(FilterType.ONE_BY_ONE);
            mVideoEntry.addFilter(filter);
        }
    }

    /**
     * Sets up the column title bar, schedules sizing of the workspace, and attaches the player.
     * The title bar is hidden when only one column exists.
     */
    private void initView() {

        mSubColumnView = (ViewMultiTxtStateTitle) findViewById(R.id.sub_column);
        if (mVideoEntry.getFilter().size() == 1) {
            mSubColumnView.setVisibility(View.GONE);
        } else {
            // Tapping a title goes to switchSubColumnFocus, which also scrolls the workspace;
            // swiping pages instead arrives in startSwitchView.
            ViewMultiTxtStateTitle.initVideoSubColumnTitle(mSubColumnView);
            mSubColumnView.setSwitchFocusListener(new OnSwitchListener() {
                public void onSwitchFocus(int index) {
                    Log.i(LOG_TAG, "onSwitchFocus");
                    switchSubColumnFocus(index);
                }
            });
            mSubColumnView.resetTitleTxt(mSubColumnName);
            mFocusSubColumnIndex = 0;
            mSubColumnView.setFocus(mFocusSubColumnIndex);
        }

        // 视频列表高度动态计算
        MeasureVideoListHeight();

        // The player is created for online video and reports playback events back to this activity
        // through the OnListener methods.
        mSmartVideo = (ViewSmartVideo) findViewById(R.id.smart_video);
        mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_ONLINE);
        mSmartVideo.onCreate(mApp);
        mSmartVideo.setListener(this);

        // release the requested orientation
        mValidGravityHandler.sendEmptyMessage(VALID_GRAVITY);
    }

    /**
     * Makes the workspace fill the screen below its top edge. The position is only known after
     * layout, so the height is computed on the first pre-draw.
     */
    private void MeasureVideoListHeight() {

        mWorkSpaceContainer = (LinearLayout) findViewById(R.id.workspace_container);
        ViewTreeObserver vto = mWorkSpaceContainer.getViewTreeObserver();
        vto.addOnPreDrawListener(new OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (!mContainerMeasureFlag) {
                    int[] location = new int[2];
                    mWorkSpaceContainer.getLocationInWindow(location);

                    int screenH = AndroidTools.getScreenHeight(ActivityMyChannels2.this);
                    // Example: with a 1920 px tall screen and the container's top at y = 900, the
                    // container is set to 1020 px tall.
                    int viewHeight = screenH - location[1];
                    Log.i(LOG_TAG, "-------- got workspace height ------------: " + viewHeight);
                    ViewGroup.LayoutParams lp = mWorkSpaceContainer.getLayoutParams();
                    lp.height = viewHeight;
                    mWorkSpaceContainer.setLayoutParams(lp);

                    // Pages are built only after the height is known, because the workspace is
                    // given that height explicitly.
                    initMutilScreenSpace(viewHeight);
                    mContainerMeasureFlag = true;
                }
                // Returning true lets the current draw continue.
                return true;
            }
        });
    }

    /**
     * Builds one page and adapter per filter, in filter order, so adapter i serves column i. It
     * then puts the workspace in the container, shows the focused page and starts loading saved
     * ids.
     */
    private void initMutilScreenSpace(int viewHeight) {

        LayoutInflater inflater = LayoutInflater.from(this);
        mWorkspace = (MultiViewWorkspace) inflater.inflate(R.layout.video_list_page_workspace, null);

        for (int i = 0; i < mVideoEntry.getFilter().size(); i++) {

            ViewVideoListPageWrapper page = (ViewVideoListPageWrapper) inflater
                    .inflate(R.layout.e_video_list_page, null);
            // Each adapter gets its column index and data type, and it reports list requests and
            // item clicks back to this activity.
            VideoListPageAdapter adapter = new VideoListPageAdapter(this, i, page.getTextViewNotice(),
                    page.getListView(), mVideoEntry.getFilter().get(i).mDataType , false);

            adapter.setOnGetVideoListener(this);
            adapter.setOnVideoListItemClickListener(this);
            // Every adapter is created active and in delete mode, so its item button removes the
            // video from the saved list.
            adapter.active();
            adapter.setDeleteMode();

            mPageAdapters.add(adapter);
            mWorkspace.addSwitchView(page);
        }

        mWorkspace.setScrollViewListener(this);

        mWorkspace.setWidthHeight(AndroidTools.getScreenWidth(this), viewHeight);
        mWorkspace.setScrollTime(300);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Any views left in the container from the layout are removed before the workspace is
        // added.
        mWorkSpaceContainer.removeAllViews();
        mWorkSpaceContainer.addView(mWorkspace, lp);
        mWorkspace.defaultSwitchView(mFocusSubColumnIndex);

        // AsyncTask.execute may be called only once per task. This is safe here because the
        // pre-draw guard builds the workspace once.
        mAsycTaskLoadFavirateVides.execute();

        Log.i(LOG_TAG, "init workspace finished !");
    }

    /**
     * The request is built by loadViewList for mFocusSubColumnIndex; the columnIndex argument is
     * only logged.
     */
    @Override
    public void onGetVideoList(int columnIndex, int startPos, int endPos) {
        Log.i(LOG_TAG, "onGetVideoList -- columeIndex: " + columnIndex + " startPos: " + startPos + " endPos: "
                + endPos);
        loadViewList(startPos, endPos);
    }

    @Override
    public void onGetVideoSource(int columnIndex, int posInList) {
        Log.i(LOG_TAG, "onGetVideoSource -- columeIndex: " + columnIndex + " posInList: " + posInList);
        // posInList indexes mMapVideos directly, which relies on the map list and adapter having
        // the same order.
        VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
        doGetVideoSource(videoInfor);
    }

    /**
     * Switching the playing column first resets the previous column's adapter, and then plays the
     * tapped video from episode 0.
     */
    @Override
    public void onClickVideoListCover(int columnIndex, int posInList) {
        Log.i(LOG_TAG, "onClickVideoListCover -- columeIndex: " + columnIndex + " posInList: " + posInList);
        setCurPlayingColumnIndex(columnIndex);
        VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
        if (videoInfor == null) {
            Log.e(LOG_TAG, "onClickVideoListCover videoInfor is null !");
            return;
        }
        toPlaySelectedVideo(videoInfor, 0, false);
    }

    /**
     * Same as a cover tap but starts at the chosen episode.
     */
    @Override
    public void onClickVideoListEpisode(int columnIndex, int posInList, int episodeIndex) {
        Log.i(LOG_TAG, "onClickVideoListEpisode -- columeIndex: " + columnIndex);
        setCurPlayingColumnIndex(columnIndex);
        VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
        if (videoInfor == null) {
            Log.e(LOG_TAG, "onClickVideoListEpisode videoInfor is null !");
            return;
        }
        toPlaySelectedVideo(videoInfor, episodeIndex, false);
    }

    @Override
    public void onClickVideoListSingerName(int columnIndex, int posInList) {
        Log.i(LOG_TAG, "onClickVideoListSingerName -- columeIndex: " + columnIndex + " posInList: " + posInList);
        VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
        if (videoInfor == null) {
            Log.e(LOG_TAG, "onClickVideoListSingerName videoInfor is null !");
            return;
        }
        // Opens the music video list of the first actor in the video's actor list.
        ActivityOnlineContentChannel2.enterSingerMvList(this, videoInfor.getActors().get(0));
    }

    /**
     * Removes a saved video from the adapter, from storage and from mMapVideos. If it was the
     * video playing, the next one the adapter now reports is played.
     */
    @Override
    public void onClickVideoListAddOrRemoveBtn(int columnIndex, int posInList) {

        Log.i(LOG_TAG, "onClickVideoListAddOrRemoveBtn -- columeIndex: " + columnIndex + " posInList: " + posInList);
        AndroidTools.ToastShow(this, R.string.v2_del_video_note, false);

        VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
        if (videoInfor == null) {
            Log.e(LOG_TAG, "onClickVideoListAddOrRemoveBtn videoInfor is null !");
            return;
        }

        // The playing position is read before removal, because removal can change what the adapter
        // reports.
        int focusIndex = mPageAdapters.get(columnIndex).getCurPlayingOnePos();
        mPageAdapters.get(columnIndex).removeVideo(posInList);

        // The delete call runs asynchronously, while the in-memory lists are updated right away
        // below.
        mApp.getDataCenter().getMyChannelVideoMgr().deleteVideoAsyn(videoInfor.getVideoId());
        // Removing the same position from both lists keeps the map and the adapter aligned.
        mMapVideos.get(columnIndex).remove(posInList);

        // 删除 是当前cur item 且删除后列表不为空
        if (posInList == focusIndex && mPageAdapters.get(columnIndex).getVideoCount() > 0) {
            // After the removal, the adapter's playing position names the entry that now follows
            // in the list, and that entry is played.
            VideoInfor videoInforNextPlay = mMapVideos.get(columnIndex).get(
                    mPageAdapters.get(columnIndex).getCurPlayingOnePos());
            if (videoInfor == null) {
                Log.e(LOG_TAG, "onClickVideoListAddOrRemoveBtn videoInfor is null !");
                return;
            }
            toPlaySelectedVideo(videoInforNextPlay, 0, false);
        }

        List<OnlineVideoFilter> filters = mVideoEntry.getFilter();
        // The filter is rebuilt so later page requests for this column no longer ask for the
        // deleted id.
        resetFilterStr(filters.get(columnIndex), mMapVideos.get(columnIndex));
    }

    /**
     * Plays the trailer: episode 0 with the trailer flag set.
     */
    @Override
    public void onClickVideoListTrailer(int columnIndex, int posInList) {
        Log.i(LOG_TAG, "onClickVideoListTrailer -- columeIndex: " + columnIndex + " posInList: " + posInList);
        setCurPlayingColumnIndex(columnIndex);
        VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
        if (videoInfor == null) {
            Log.e(LOG_TAG, "onClickVideoListTrailer videoInfor is null !");
            return;
        }
        toPlaySelectedVideo(videoInfor, 0, true);
    }

    @Override
    public void onLoadedCoverBitmap(int columnIndex, int posInList, Bitmap bm) {
        Log.i(LOG_TAG, "onLoadedCoverBitmap -- columeIndex: " + columnIndex + " posInList: " + posInList);
        // A cover bitmap refreshes the player's detail view only when it belongs to the item
        // playing in the playing column.
        if (mSmartVideo != null && columnIndex == mCurPlayingColumnIndex
                && posInList == mPageAdapters.get(mCurPlayingColumnIndex).getCurPlayingOnePos()) {
            mSmartVideo.updateDetailCover(bm);
        }
    }

    @Override
    public void onClickVideoListBtnShare(int columnIndex, int posInList) {
        Log.i(LOG_TAG, "onClickVideoListBtnShare   columnIndex: " + columnIndex + "  posInList: " + posInList);
        popShareDevWindow(columnIndex, posInList);
    }

    /**
     * Column and position are captured now, but the video is looked up only when a device is
     * picked. The dialog is filled with the bound devices and anchored to the player view.
     */
    private void popShareDevWindow(final int columnIndex, final int shareIndex) {
        WindowHomeChannelDeviceListLikeDialog shareDialog = new WindowHomeChannelDeviceListLikeDialog(mSmartVideo, this);
        shareDialog.setListener(new WindowDMRListListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onItemClick(String devId) {
                Log.i(LOG_TAG, "click : " + devId);
                // If the video at the captured position is null when a device is picked, only an
                // error is logged.
                VideoInfor video = mMapVideos.get(columnIndex).get(shareIndex);
                if (null != video) {
                    HomeChannelMsgItem item = new HomeChannelMsgItem(devId, video.getVideoId(), video.getDataType(),
                            video.getVideoName());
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
     * When playing moves to another column, the old column's adapter is reset so it no longer
     * shows a playing item.
     */
    private void setCurPlayingColumnIndex(int columnIndex) {

        if (mCurPlayingColumnIndex != columnIndex) {
            mPageAdapters.get(mCurPlayingColumnIndex).reset();
            mCurPlayingColumnIndex = columnIndex;
        }
    }

    /**
     * Stores the chosen video and episode and returns without playing if the video has no source
     * info yet. The first call after creation only fills the detail view; each later call also
     * starts playback with a progress bar shown.
     */
    private void toPlaySelectedVideo(VideoInfor videoInfor, int episodeNum, boolean isTrailer) {

        mPlayingVideoInfor = videoInfor;
        mPlayingEpisodeNum = episodeNum;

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

    // play
    @Override
    public void onGetVideoSource(VideoInfor videoInfor) {
        // Called by the player when it needs sources for a video: it asks for episodes 0 to the
        // last across all sites.
        Log.i(LOG_TAG, "onGetVideoSource");
        if (toLoadVideoPlaySource(videoInfor, 0, videoInfor.getEpisodeLast(), MsgBodyGetVideoSource.SITE_INDEX_ALL)) {
            if (!mGettingSourceVideoId.contains(videoInfor.getVideoId())) {
                mGettingSourceVideoId.add(videoInfor.getVideoId());
            }
        }
    }

    /**
     * Same request as the player callback, but started from a page adapter and with a null check
     * first.
     */
    private void doGetVideoSource(VideoInfor videoInfor) {

        if (videoInfor == null) {
            Log.e(LOG_TAG, "doGetVideoSource videoInfor is null !");
            return;
        }
        // The id is tracked only if the request was actually sent; contains() keeps an id that is
        // requested twice from being listed twice.
        if (toLoadVideoPlaySource(videoInfor, 0, videoInfor.getEpisodeLast(), MsgBodyGetVideoSource.SITE_INDEX_ALL)) {
            if (!mGettingSourceVideoId.contains(videoInfor.getVideoId())) {
                mGettingSourceVideoId.add(videoInfor.getVideoId());
            }
        }
    }

    /**
     * Returns true only when a source request was sent. It returns false for a null video, for an
     * episode range past the last episode, or for a specific site the video does not list;
     * SITE_INDEX_ALL skips the site check.
     */
    private boolean toLoadVideoPlaySource(VideoInfor videoInfor, int episodeStart, int episodeEnd, int siteIndex) {

        if (videoInfor == null) {
            return false;
        }
        if (episodeEnd > videoInfor.getEpisodeLast()) {
            Log.w(LOG_TAG, "toLoadVideoPlaySource target video episodeEnd > lastEpisode ");
            return false;
        }
        List<Long> siteIndexs = videoInfor.getSiteIndexs();
        if (siteIndex != MsgBodyGetVideoSource.SITE_INDEX_ALL && !siteIndexs.contains(new Long(siteIndex))) {
            Log.w(LOG_TAG, "toLoadVideoPlaySource target Cann't found site index for videoId = "
                    + videoInfor.getVideoId());
            return false;
        }
        MsgOnlineVideoPlaySourceReq reqMsg = new MsgOnlineVideoPlaySourceReq(videoInfor.getVideoId(), episodeStart,
                episodeEnd, siteIndex);
        // sendProtocolMsg returns -1 when the request could not be dispatched.
        if (-1 == sendProtocolMsg(reqMsg)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gives the player the video and the playing column's focused cover, and records the video in
     * played history.
     */
    private void prePlayForUpdateDetailView(boolean isShowProgressBar) {

        Bitmap coverBmp = mPageAdapters.get(mCurPlayingColumnIndex).getCurFocusVideoCover();
        mSmartVideo.updateOnlineViewInfo(mPlayingVideoInfor, coverBmp, isShowProgressBar);

        PlayedVideoInfor playInfor = new PlayedVideoInfor(mPlayingVideoInfor.getDataType(),
                mPlayingVideoInfor.getVideoId(), mPlayingVideoInfor.getVideoName());
        mApp.getDataCenter().getPlayedHistoryMgr().addNewPlayedVideo(playInfor);
    }

    /**
     * Starts the episode in the player and records the video in played history.
     */
    private void doPlay(int episodeNum, boolean isTrailer) {

        mSmartVideo.play(episodeNum, isTrailer);
        PlayedVideoInfor playInfor = new PlayedVideoInfor(mPlayingVideoInfor.getDataType(),
                mPlayingVideoInfor.getVideoId(), mPlayingVideoInfor.getVideoName());
        mApp.getDataCenter().getPlayedHistoryMgr().addNewPlayedVideo(playInfor);
    }

    @Override
    public void onClick(View view) {

        // Search taps are accepted but do nothing; every other id is only logged.
        switch (view.getId()) {
        case R.id.btn_search:
            break;

        default:
            Log.w(LOG_TAG, "click nobody care !");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When onCreate returned early, the player and lists were never set up, so cleanup is
        // skipped.
        if (!mApp.hasInited() || !mFinishCreateFlag) {
            return;
        }

        if (mSmartVideo != null) {
            mSmartVideo.onDestroy();
        }
        // Pending source ids are dropped so any late replies are ignored.
        mGettingSourceVideoId.clear();
        Log.i(LOG_TAG, "onDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(LOG_TAG, "onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "onPause");
        if (!mApp.hasInited()) {
            return;
        }
        mSmartVideo.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(LOG_TAG, "onResume");

        // An uninitialized app cannot run this screen, so the activity closes itself on resume.
        if (!mApp.hasInited()) {
            finish();
            return;
        }
        mSmartVideo.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(LOG_TAG, "onStart");
        if (!mApp.hasInited()) {
            return;
        }
        // Adapters are re-activated on every start to pair with unactive() in onStop.
        for (VideoListPageAdapter adapter : mPageAdapters) {
            adapter.active();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(LOG_TAG, "onStop");
        // mPageAdapters is null when onCreate returned before creating it.
        if (mPageAdapters == null) {
            return;
        }
        for (VideoListPageAdapter adapter : mPageAdapters) {
            adapter.unactive();
        }
    }

    /**
     * Requests a page of list entries for the focused column. It returns false when there are no
     * filters, when the column has no saved ids, or when the send fails.
     */
    private boolean loadViewList(int start, int end) {

        Log.i(LOG_TAG, "loadViewList");

        if (mVideoEntry == null || mVideoEntry.getFilter().isEmpty()) {
            return false;
        }

        OnlineVideoFilter filter = mVideoEntry.getFilter().get(mFocusSubColumnIndex);
        // A column without saved ids asks for nothing: without an id list the server sends every video.
        if (StringUtils.IsEmpty(filter.getFilterStr())) {
            mPageAdapters.get(mFocusSubColumnIndex).noticeHasNotVideos();
            return false;
        }
        // The column index is stored on the request so the reply is filed under the column that
        // asked, even if focus moves before it returns.
        MsgOnlineVideoListReq reqMsg = new MsgOnlineVideoListReq(filter);
        reqMsg.mColumnIndex = mFocusSubColumnIndex;

        // A start of 0 is left out of the request. processMsgGotVideoList reads a missing start as
        // 0, and a start of 60 comes back as the string "60".
        if (start > 0) {
            reqMsg.setParameter("start", Integer.toString(start));
        }
        reqMsg.setParameter("end", Integer.toString(end));

        if (-1 == sendProtocolMsg(reqMsg)) {
            Log.w(LOG_TAG, "Failed to toUpdateByOnline by dispatch false result !!!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sorts replies by request type. List replies and source replies are posted to mBaseHandler
     * and handled in handleMessage; any other reply goes to the share processor.
     */
    @Override
    protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) {

        if (reqMsg == null) {
            Log.e(LOG_TAG, "response msg is null !");
            return;
        }
        Log.i(LOG_TAG, "processProtocolMsg");
        ProtocolConstant.ReqType reqType = reqMsg.getReqType();

        if (reqType.equals(ProtocolConstant.ReqType.EReq_OnlineVideoList)) {

            // A failed list request posts an error message whose obj is the process code text, and
            // processMsgGotVideoList shows a toast for it.
            if (reqMsg.getProcessCode() != AbstrProtoReqMsg.ProcessCode.DONE) {

                Log.w(LOG_TAG, "Failed to EReq_OnlineVideoList by " + reqMsg.getProcessCode().toString());
                Message handleMsg = new Message();
                handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
                handleMsg.arg2 = HANDLE_ARG2_ID_ERR;
                handleMsg.obj = reqMsg.getProcessCode().toString();
                mBaseHandler.sendMessage(handleMsg);

                return;
            }

            // A successful request with no response object is only logged, and no message is
            // posted.
            MsgOnlineVideoListResp resp = (MsgOnlineVideoListResp) reqMsg.getResp();

            if (resp == null) {
                Log.e(LOG_TAG, "resp is null !");
                return;
            }

            Log.i(LOG_TAG, "processProtocolMsg got video list");
            // The whole request is posted, not just the response, because the handler needs its
            // column index and start parameter.
            Message handleMsg = new Message();
            handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
            handleMsg.obj = reqMsg;
            handleMsg.arg2 = HANDLE_ARG2_ID_OK;
            mBaseHandler.sendMessage(handleMsg);
        } else {
            Log.i(LOG_TAG, "processProtocolMsg got source info");
            if (reqType.equals(ProtocolConstant.ReqType.EReq_GetVideoSourceInfor)) {
                Message handleMsg = new Message();
                handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE;
                handleMsg.obj = reqMsg;
                mBaseHandler.sendMessage(handleMsg);
            } else {
                // Every remaining reply type is passed to the share processor, which reports
                // through mOnDoListener.
                mHomeChannelSharedAndUnsharedProcessor.gotResp(reqMsg);
            }
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {

        // Unknown what codes are ignored, and every message counts as handled.
        switch (msg.what) {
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
     * Adds a list reply to its column at the start offset it was requested with, or shows the
     * no-videos notice if the column is still empty.
     */
    private void processMsgGotVideoList(Message msg) {

        if (msg.arg2 == HANDLE_ARG2_ID_OK) {

            MsgOnlineVideoListReq req = (MsgOnlineVideoListReq) msg.obj;
            if (req == null) {
                return;
            }

            MsgOnlineVideoListResp resp = (MsgOnlineVideoListResp) req.getResp();
            if (resp == null) {
                return;
            }
            Log.i(LOG_TAG, "got list for column: " + req.mColumnIndex);
            List<VideoInfor> videos = resp.mVideoInfors;
            if (videos != null && videos.size() > 0) {

                // The offset is read back from the request's own parameter. A request sent without
                // start means offset 0.
                int startPos = 0;
                String startNumStr = req.getParameter("start");
                if (startNumStr != null) {
                    startPos = Integer.parseInt(startNumStr);
                }
                Log.w(LOG_TAG, "HANDLE_WHAT_ID_GOT_VIDEO_LIST start is " + startPos + ", newListSize = "
                        + videos.size());
                // Map and adapter get the same videos in the same order; addAll copies the
                // references, so clearing the reply list below leaves the map intact.
                mMapVideos.get(req.mColumnIndex).addAll(videos);
                mPageAdapters.get(req.mColumnIndex).addVideos(videos, startPos, resp.mTotalNum);
                videos.clear();

                // After the first non-empty reply, entry 0 of the playing column is selected after
                // a 500 ms delay.
                if (mIsFirstLoadVideo) {
                    Message selectedMsg = new Message();
                    selectedMsg.what = HANDLE_WHAT_ID_SELECT_FOCUS;
                    selectedMsg.arg1 = 0;
                    mBaseHandler.sendMessageDelayed(selectedMsg, 500);
                    mIsFirstLoadVideo = false;
                }

            } else {
                // An empty reply shows the notice only when the column has nothing loaded, so an
                // empty later page does not hide earlier ones.
                if (mPageAdapters.get(req.mColumnIndex).getVideoCount() == 0) {
                    mPageAdapters.get(req.mColumnIndex).noticeHasNotVideos();
                }
            }
        } else {
            // Reached for any arg2 other than HANDLE_ARG2_ID_OK, which is the failed-request path
            // from processProtocolMsg.
            AndroidTools.ToastShow(this, R.string.toast_get_video_list_fail, false);
        }
    }

    /**
     * Plays the video at arg1 in the playing column and moves that column's focus to it. An empty
     * column is skipped.
     */
    private void processMsgSelectFocus(Message msg) {
        Log.i(LOG_TAG, "processMsgSelectFocus: video index -- " + msg.arg1);
        int focusPos = msg.arg1;
        // Uses mCurPlayingColumnIndex, not the column on screen, so automatic next-play stays in
        // the playing column.
        List<VideoInfor> columnVideos = mMapVideos.get(mCurPlayingColumnIndex);
        if (columnVideos.size() == 0) {
            Log.w(LOG_TAG, "columnVideos.size() == 0");
            return;
        }
        VideoInfor videoInfor = columnVideos.get(focusPos);
        if (videoInfor == null) {
            Log.e(LOG_TAG, "onClickVideoListSingerName videoInfor is null !");
            return;
        }
        toPlaySelectedVideo(videoInfor, 0, false);
        mPageAdapters.get(mCurPlayingColumnIndex).focusCurPlayingPos(focusPos);
    }

    // -------------------------- process video source info response
    // ------------------------//
    private int getColumnIndexById(String videoId) {
        // Returns the position, in the map's iteration order, of the first list that holds the id.
        // Its only caller uses it after getVideoInforById found the id.
        int columnIndex = 0;
        for (List<VideoInfor> list : mMapVideos.values()) {
            for (VideoInfor video : list) {
                if (video.getVideoId().equals(videoId)) {
                    return columnIndex;
                }
            }
            ++columnIndex;
        }
        return columnIndex;
    }

    /**
     * Returns the first video with this id across all columns, or null.
     */
    private VideoInfor getVideoInforById(String videoId) {
        for (List<VideoInfor> list : mMapVideos.values()) {
            for (VideoInfor video : list) {
                if (video.getVideoId().equals(videoId)) {
                    return video;
                }
            }
        }
        return null;
    }

    /**
     * Applies a source reply to the video it names, passes it to the player if that video is
     * playing, and updates the video's column page.
     */
    private void toProcessGotVideoSourceInfor(MsgOnlineVideoPlaySourceReq reqMsg) {
        if (reqMsg == null) {
            Log.e(LOG_TAG, "toProcessGotVideoSourceInfor reqMsg is null !");
            statisticsGetSourceFailed();
            return;
        }
        String videoId = reqMsg.getVideoId();
        // Replies for ids not in the pending list are ignored; this includes replies that arrive
        // after a title switch or destroy cleared the list.
        if (videoId == null || !mGettingSourceVideoId.contains(reqMsg.getVideoId())) {
            Log.e(LOG_TAG, "toProcessGotVideoSourceInfor videoId is null or mGettingSourceVideoId not contains videoId");
            return;
        }
        // The id is removed before the outcome is checked, so a failed reply also ends the pending
        // state.
        mGettingSourceVideoId.remove(videoId);
        if (reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE) {
            String jsonStr = reqMsg.getResp().getRawRespStr();
            VideoInfor videoInfor = getVideoInforById(videoId);
            // The raw reply JSON is parsed into the stored VideoInfor. A parse failure or an
            // unknown id leaves the video unchanged and is only logged.
            if (videoInfor != null && ProtocolJsonProcessor.proceGetOnlineVideoSource(jsonStr, videoInfor)) {

                // The player gets the sources only when the reply is for the video currently
                // chosen to play.
                if (mPlayingVideoInfor != null && mPlayingVideoInfor.getVideoId().equals(videoId)) {
                    mSmartVideo.gotOnlineSource(videoInfor);
                }
                mPageAdapters.get(getColumnIndexById(videoId)).gotEpisodeSource(videoInfor);
            } else {
                Log.w(LOG_TAG, "fail to process video source !");
            }
        } else {
            Log.w(LOG_TAG, "fail to done MsgOnlineVideoPlaySourceReq !");
            statisticsGetSourceFailed();
        }
    }

    /**
     * Reports nothing until mPlayingVideoInfor is set, because its data type is reported.
     */
    private void statisticsGetSourceFailed() {
        if (mPlayingVideoInfor == null) {
            return;
        }
        AndroidTools.statisticsPlay(this, false, false, mPlayingVideoInfor.getDataType(), false);
    }

    // ------------------------ for rotate landscape and portrait
    // ----------------------------//
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape puts the player into true full screen, and portrait leaves it; other
        // orientations change nothing.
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
        }
    }

    /**
     * In landscape, Back returns to portrait and is consumed. The orientation lock is released
     * DELAY_VALID_GRAVITY ms later. In portrait, Back is not handled here.
     */
    @Override
    protected boolean ifProcessBackKeyPress() {
        if (!isVertical()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
            return true;
        }
        return false;
    }

    private boolean isVertical() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Portrait is forced and then released after the delay. Landscape is forced, and any pending
     * release is cancelled so it stays locked.
     */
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

    /**
     * Does nothing when the playing column is empty; otherwise it moves on to the next episode or
     * item.
     */
    @Override
    public void onCompletion() {
        if (mPageAdapters.get(mCurPlayingColumnIndex).getVideoCount() == 0) {
            return;
        }
        autoPlayNext();
    }

    private void autoPlayNext() {
        // 支持自动串播
        if (!isAutoPlayNextOne()) {
            // If auto-play of the next one is not enabled, playback stops after the current video.
            Log.w(LOG_TAG, "not surport auto play next");
            return;
        }

        // 先与播放源同站点
        List<Long> selectedSiteIndexList = new ArrayList<Long>();
        // Episode names are taken for the playing video's own sites, so the next episode comes
        // from the same sites.
        selectedSiteIndexList.addAll(mPlayingVideoInfor.getSiteIndexs());

        List<String> episodeNames = mPlayingVideoInfor.getSourceInfors().getVideoEpisodeNames(selectedSiteIndexList);
        int episodeNum = episodeNames.size();
        // Example: with 5 episodes and episode index 3 playing, index 4 is played. With index 4
        // playing, 5 is not below 5, so the next list item is played. A single-episode video
        // always moves to the next item.
        int curEpisodeIndex = mSmartVideo.getCurPlayingEpisodeIndex();
        curEpisodeIndex++;// 下一集

        if (episodeNum > 1 && curEpisodeIndex < episodeNum) {
            Log.i(LOG_TAG, "play next episode index: " + curEpisodeIndex);
            toPlaySelectedVideo(mPlayingVideoInfor, curEpisodeIndex, false);
        } else { // 自动播放下一个视频
            playNextItem();
        }
    }

    /**
     * Selects the next entry of the playing column through a SELECT_FOCUS message, wrapping to the
     * start. For example, at position 9 of 10 the next index is 10, which equals the count and
     * becomes 0.
     */
    private void playNextItem() {
        int nextFocusIndex = mPageAdapters.get(mCurPlayingColumnIndex).getCurPlayingOnePos() + 1;
        if (nextFocusIndex == mPageAdapters.get(mCurPlayingColumnIndex).getVideoCount()) {
            nextFocusIndex = 0;
        }
        Message selectedMsg = new Message();
        selectedMsg.what = HANDLE_WHAT_ID_SELECT_FOCUS;
        selectedMsg.arg1 = nextFocusIndex;
        mBaseHandler.sendMessage(selectedMsg);

        Log.i(LOG_TAG, "auto play next video: " + nextFocusIndex);
    }

    /**
     * Returning true tells the player the error was handled; the toast uses the full-screen style
     * when not in portrait.
     */
    @Override
    public boolean onError() {
        Log.i(LOG_TAG, "onError");
        AndroidTools.ToastShow(this, "该片暂时无法播出", false, !isVertical());
        return true;
    }

    /**
     * Allowing rotation follows the sensor. Disallowing cancels any pending release and locks to
     * portrait or landscape as asked.
     */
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

    /**
     * Runs on the thread that created the activity. Setting UNSPECIFIED returns orientation to the
     * system after a forced switch.
     */
    private class ValidGravityHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == VALID_GRAVITY) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    // -------------------------- 分栏标题改变 处理
    // -----------------------------------//
    private boolean mIsFirstPlay = true;

    /**
     * Switch-finished events are ignored; the column is changed when a swipe starts.
     */
    @Override
    public void switchView(int newViewIndex) {

    }

    /**
     * A swipe to another page moves the title focus and the showing page. Tapping a title goes
     * through switchSubColumnFocus instead.
     */
    @Override
    public void startSwitchView(int newViewIndex) {
        Log.i(LOG_TAG, "startSwitchView: " + newViewIndex);
        if (mFocusSubColumnIndex != newViewIndex) {
            mFocusSubColumnIndex = newViewIndex;
            mSubColumnView.setFocus(newViewIndex);

            doSwitchToPage(mFocusSubColumnIndex);
        }
    }

    /**
     * A title tap scrolls the workspace, drops pending source requests so their replies are
     * ignored, and marks the new page as showing.
     */
    private void switchSubColumnFocus(int newFocusIndex) {
        if (newFocusIndex != mFocusSubColumnIndex) {
            mFocusSubColumnIndex = newFocusIndex;
            mWorkspace.switchView(mFocusSubColumnIndex);

            mGettingSourceVideoId.clear();

            doSwitchToPage(mFocusSubColumnIndex);
        }
    }

    /**
     * Clears the showing flag on every adapter before setting it on one, so at most one page is
     * marked as showing.
     */
    private void doSwitchToPage(int index) {
        for(VideoListPageAdapter adapter : mPageAdapters){
            adapter.setShowing(false);
        }
        mPageAdapters.get(index).setShowing(true);
    }
}
