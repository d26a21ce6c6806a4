/*
 * Shows the videos shared to one bound device in four swipeable columns, and lets the user play,
 * remove (unshare) and page through them. `enter` stores the device id in a static field before
 * starting the activity. `onCreate` builds one filter per column and the views. The first pre-draw
 * measures the free height, builds one list page per filter, and then runs an `AsyncTask` that
 * writes each column's shared video ids into its filter. List pages then ask for data through
 * `onGetVideoList`, which sends protocol requests. Responses reach `processProtocolMsg` and are
 * posted to `mBaseHandler`, so `handleMessage` applies them. `mMapVideos`, `mPageAdapters` and the
 * filter list are all indexed by the same column position and must stay aligned.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;

import com.rennevik.client.R;
import com.rennevik.client.app.MsgBodyGetVideoSource;
import com.rennevik.client.app.ProtocolJsonProcessor;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.data.DeviceInfo;
import com.rennevik.client.data.HomeChannelMsgItem;
import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.SharedVideo;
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
import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for the player view, the workspace scroll and every list page adapter. Each
 * adapter callback passes a column index and a position, which are used directly as keys into
 * `mMapVideos` and `mPageAdapters`.
 */
public class ActivityHomeChannelShared extends BaseActivity implements View.OnClickListener, ViewSmartVideo.OnListener,
        IScrollViewListener, VideoListPageAdapter.OnVideoListItemClickListener,
        VideoListPageAdapter.OnGetVideoListListener
{

    /**
     * Used as the log tag and also returned from `GetName`.
     */
    private static String LOG_TAG = "ActivityHomeChannelShared";

    /**
     * `arg2` value that marks a video list message as successful; `processMsgGotVideoList` only
     * reads the response when `arg2` equals this.
     */
    private static final int HANDLE_ARG2_ID_OK = 0;

    /**
     * `arg2` value for a failed list request; the message then carries the process code text in
     * `obj`, and the handler shows a failure toast.
     */
    private static final int HANDLE_ARG2_ID_ERR = -1;

    /**
     * `what` code for list responses posted to `mBaseHandler` by `processProtocolMsg`.
     */
    private static final int HANDLE_WHAT_ID_GOT_VIDEO_LIST = 1;

    /**
     * `what` code that plays the video at position `arg1` of the playing column; it is posted
     * after the first list load and by `playNextItem`.
     */
    private static final int HANDLE_WHAT_ID_SELECT_FOCUS = 4;

    /**
     * `what` code for play source responses; `obj` holds the `MsgOnlineVideoPlaySourceReq`.
     */
    private static final int HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE = 6;

    /**
     * Posting `VALID_GRAVITY` to this handler sets the requested orientation back to unspecified.
     * A delayed post after forcing portrait lets the system take over rotation again after
     * `DELAY_VALID_GRAVITY` ms.
     */
    private ValidGravityHandler mValidGravityHandler = new ValidGravityHandler();

    private static final int VALID_GRAVITY = 0;

    private static final int DELAY_VALID_GRAVITY = 3000;

    /**
     * Static, so it is shared by every instance of this activity and holds the id passed to the
     * most recent `enter` call. It is read by the loading task and used in every unshare request.
     */
    private static String sDeviceId;

    private ViewSmartVideo mSmartVideo;

    private ViewMultiTxtStateTitle mSubColumnView;

    private LinearLayout mWorkSpaceContainer;

    private MultiViewWorkspace mWorkspace;

    /**
     * Column currently shown. `loadViewList` always builds its request from this column, whatever
     * column the adapter reports.
     */
    private int mFocusSubColumnIndex;

    private List<String> mSubColumnName;

    private List<String> mSubColumnDataType;

    /**
     * One adapter per filter, created in `initMutilScreenSpace`. It stays empty until the
     * workspace container has been measured.
     */
    private List<VideoListPageAdapter> mPageAdapters;

    /**
     * Keys run from 0 to the filter count minus one. Each list mirrors its adapter's rows in the
     * same order, so a position from an adapter callback indexes it directly, and any removal must
     * be applied to both.
     */
    private Map<Integer, List<VideoInfor>> mMapVideos;

    private VideoEntryOnline mVideoEntry;

    /**
     * Column whose adapter tracks the playing position. It starts at 0, and
     * `setCurPlayingColumnIndex` resets the old adapter before changing it.
     */
    private int mCurPlayingColumnIndex;

    /**
     * Video ids with a play source request in flight. Responses for ids not in this list are
     * dropped. The list is cleared on a title tap and in `onDestroy`.
     */
    private List<String> mGettingSourceVideoId = new LinkedList<String>();

    private VideoInfor mPlayingVideoInfor;

    private int mPlayingEpisodeNum;

    /**
     * Cleared after the first non-empty list response, which schedules playing position 0.
     */
    private boolean mIsFirstLoadVideo = true;

    /**
     * Set only at the end of a full `onCreate`, so `onDestroy` can skip player cleanup when
     * creation returned early.
     */
    private boolean mFinishCreateFlag = false;

    /**
     * Keeps the pre-draw listener from rebuilding the workspace on every frame.
     */
    private boolean mContainerMeasureFlag = false;

    /**
     * Created in `onCreate` but executed from `initMutilScreenSpace`, after the adapters exist,
     * because its result switches to a page by index.
     */
    private AsyncTask<Void, Void, List<SharedVideo>> mAsycTaskLoadFavirateVides;

    private HomeChannelSharedAndUnsharedProcessor mHomeChannelSharedAndUnsharedProcessor;

    /**
     * Bridges the unshare processor to this activity: its requests go out through this activity's
     * `sendProtocolMsg`, and the result for each item is reported back here.
     */
    private HomeChannelSharedAndUnsharedProcessor.OnDoListener mOnDoListener = new HomeChannelSharedAndUnsharedProcessor.OnDoListener()
    {
        @Override
        public void onSendMsg(AbstrProtoReqMsg msg)
        {
            // `sendProtocolMsg` returns -1 when the message could not be sent; every caller in
            // this class tests for that value.
            if (-1 == sendProtocolMsg(msg)) {
                AndroidTools.ToastShow(ActivityHomeChannelShared.this, "连接失败", false);
            }
        }

        @Override
        public void onDoReult(HomeChannelMsgItem channelItem, boolean isSuccess)
        {
            if (isSuccess) {
                Log.i(LOG_TAG, "unshare " + channelItem.mVideoName + "  unsuccess, on "
                        + channelItem.mDevId);
                // On success, the video is also dropped from the device manager's shared list for
                // `sDeviceId`. The list rows were already removed before the request was sent.
                mApp.getHomeChannelDevManager().removeSharedVideo(sDeviceId, channelItem.mVideoId);
                AndroidTools.ToastShow(ActivityHomeChannelShared.this, channelItem.mVideoName + " 取消成功", false);
            } else {
                Log.i(LOG_TAG, "unshare " + channelItem.mVideoName + "  failed, on "
                        + channelItem.mDevId);
                AndroidTools.ToastShow(ActivityHomeChannelShared.this, channelItem.mVideoName + " 取消失败", false);
            }
        }
    };

    private boolean mIsFirstPlay = true;

    @Override
    public String GetName()
    {
        return LOG_TAG;
    }

    /**
     * Static entry point. The device id travels through `sDeviceId` rather than the intent, so it
     * must be set before `startActivity`, as done here.
     */
    public static void enter(Context context, String deviceId)
    {
        sDeviceId = deviceId;
        Log.i(LOG_TAG, "device id: " + sDeviceId);

        Intent intent = new Intent(context, ActivityHomeChannelShared.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate");
        // Without app initialisation no view or field is set up. `onResume` then finishes the
        // activity, and `onDestroy` skips cleanup because `mFinishCreateFlag` stays false.
        if (!mApp.hasInited()) {
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v2_a_home_channel_share);

        // Must run first: the loop below sizes `mMapVideos` from the filter count, giving keys 0
        // to 3 for the four columns.
        initEntry();
        mMapVideos = new HashMap<Integer, List<VideoInfor>>();
        for (int i = 0; i < mVideoEntry.getFilter().size(); i++) {
            mMapVideos.put(new Integer(i), new ArrayList<VideoInfor>());
        }
        // Left empty here; `initView` only registers the measuring listener, and the adapters are
        // added on the first pre-draw.
        mPageAdapters = new ArrayList<VideoListPageAdapter>();
        initView();
        mAsycTaskLoadFavirateVides = new AsyncTask<Void, Void, List<SharedVideo>>()
        {
            @Override
            protected List<SharedVideo> doInBackground(Void... param)
            {
                // Runs off the UI thread. It looks up the bound device whose `m_DevId` equals
                // `sDeviceId` and returns its shared videos, or null when the id is empty or no
                // device matches.
                List<SharedVideo> sharedVideos = null;
                if (!StringUtils.IsEmpty(sDeviceId)) {
                    List<DeviceInfo> boundDevs = mApp.getHomeChannelDevManager().getBoundDevs();
                    int i, count = boundDevs.size();
                    int theCareDevPos = -1;
                    for (i = 0; i < count; i++) {
                        if (sDeviceId.equals(boundDevs.get(i).m_DevId)) {
                            theCareDevPos = i;
                            break;
                        }
                    }
                    if (theCareDevPos == -1) {
                        Log.w(LOG_TAG, "can not found device: " + sDeviceId);
                        return sharedVideos;
                    }
                    sharedVideos = boundDevs.get(theCareDevPos).getSharedVideos();
                } else {
                    Log.w(LOG_TAG, "check device id");
                }
                return sharedVideos;
            }

            @Override
            protected void onPostExecute(List<SharedVideo> result)
            {
                // Runs on the UI thread and groups the shared video ids by type into one
                // comma-separated buffer per column.
                int dataCount;
                if (null != result) {
                    Log.i(LOG_TAG, "got shared videos num =" + result.size());

                    StringBuffer mVideoIdMovie = new StringBuffer();
                    StringBuffer mVideoIdMv = new StringBuffer();
                    StringBuffer mVideoIdTv = new StringBuffer();
                    StringBuffer mVideoIdSomeThing1 = new StringBuffer();
                    StringBuffer mVideoIdSomeThing2 = new StringBuffer();
                    // The first matching type wins. Index 3 of `mSubColumnDataType` repeats the
                    // type at index 2, so a video of that type lands in the third buffer, and only
                    // unmatched types reach the fourth.
                    for (SharedVideo item : result) {
                        if (item.mVideoType.equals(mSubColumnDataType.get(0))) {
                            // movie
                            mVideoIdMovie.append(item.mVideoId).append(",");
                        } else if (item.mVideoType.equals(mSubColumnDataType.get(1))) {
                            // mv
                            mVideoIdMv.append(item.mVideoId).append(",");
                        } else if (item.mVideoType.equals(mSubColumnDataType.get(2))) {
                            // tv
                            mVideoIdTv.append(item.mVideoId).append(",");
                        } else {
                            // any other type
                            mVideoIdSomeThing1.append(item.mVideoId).append(",");
                        }
                    }

                    // Each non-empty buffer loses its trailing comma before becoming the filter
                    // string; for example "a,b," has length 4 and `substring(0, 3)` gives "a,b". A
                    // column with no ids keeps an empty filter string, which `loadViewList` treats
                    // as having no videos.
                    List<OnlineVideoFilter> filters = mVideoEntry.getFilter();
                    dataCount = mVideoIdMovie.length();
                    if (dataCount > 0) {
                        filters.get(0).setFilterStr(mVideoIdMovie.substring(0, dataCount - 1));
                    }
                    dataCount = mVideoIdMv.length();
                    if (dataCount > 0) {
                        filters.get(1).setFilterStr(mVideoIdMv.substring(0, dataCount - 1));
                    }
                    dataCount = mVideoIdTv.length();
                    if (dataCount > 0) {
                        filters.get(2).setFilterStr(mVideoIdTv.substring(0, dataCount - 1));
                    }
                    dataCount = mVideoIdSomeThing1.length();
                    if (dataCount > 0) {
                        filters.get(3).setFilterStr(mVideoIdSomeThing1.substring(0, dataCount - 1));
                    }
                    dataCount = mVideoIdSomeThing2.length();
                    if (dataCount > 0) {
                        filters.get(4).setFilterStr(mVideoIdSomeThing2.substring(0, dataCount - 1));
                    }
                    Log.i(LOG_TAG, "loaded shared data !");
                    // Both branches mark the focused page as showing once the filters are final,
                    // whether or not any shared videos were found.
                    doSwitchToPage(mFocusSubColumnIndex);
                } else {
                    Log.i(LOG_TAG, "played videos is empty !");
                    doSwitchToPage(mFocusSubColumnIndex);
                }
            }
        };
        mHomeChannelSharedAndUnsharedProcessor = new HomeChannelSharedAndUnsharedProcessor(this);
        mHomeChannelSharedAndUnsharedProcessor.setOnDoListener(mOnDoListener);
        mFinishCreateFlag = true;
    }

    /**
     * Rebuilds a column's id filter from the videos still listed after a removal, so later page
     * requests ask only for those ids. For example, videos x and y give "x,y". An empty list gives
     * an empty string, and null arguments change nothing.
     */
    private void resetFilterStr(OnlineVideoFilter filter, List<VideoInfor> videos)
    {
        if (filter == null || videos == null) {
            return;
        }
        StringBuffer videoIdList = new StringBuffer();
        for (VideoInfor videoInfor : videos) {
            videoIdList.append(videoInfor.getVideoId()).append(",");
        }
        int dataCount = videoIdList.length();
        if (dataCount > 0) {
            videoIdList.setLength(dataCount - 1);
        }

        filter.setFilterStr(videoIdList.toString());
    }

    /**
     * Builds four columns from two parallel lists of display names and data types. Each column
     * becomes a `ONE_BY_ONE` filter added in order, so a filter's index in `mVideoEntry` is its
     * column index everywhere else.
     */
    private void initEntry()
    {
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
        for (int i = 0; i < mSubColumnName.size(); i++) {
            OnlineVideoFilter filter = new OnlineVideoFilter();
            filter.setDisplayName(mSubColumnName.get(i));
            filter.mDataType = mSubColumnDataType.get(i);
            filter.setFilterType(OnlineVideoFilter.FilterType.ONE_BY_ONE);
            mVideoEntry.addFilter(filter);
        }
    }

    /**
     * With one filter the title row is hidden. With the four filters from `initEntry` the else
     * branch runs: it wires title taps to `switchSubColumnFocus` and focuses column 0.
     */
    private void initView()
    {
        mSubColumnView = (ViewMultiTxtStateTitle) findViewById(R.id.sub_column);
        if (mVideoEntry.getFilter().size() == 1) {
            mSubColumnView.setVisibility(View.GONE);
        } else {
            ViewMultiTxtStateTitle.initVideoSubColumnTitle(mSubColumnView);
            mSubColumnView.setSwitchFocusListener(new ViewMultiTxtStateTitle.OnSwitchListener()
            {
                @Override
                public void onSwitchFocus(int newFocusIndex)
                {
                    Log.i(LOG_TAG, "onSwitchFocus");
                    switchSubColumnFocus(newFocusIndex);
                }
            });

            mSubColumnView.resetTitleTxt(mSubColumnName);
            mFocusSubColumnIndex = 0;
            mSubColumnView.setFocus(mFocusSubColumnIndex);
        }

        // The list height depends on where the container sits on screen, which is only known after
        // layout, so it is measured in a pre-draw listener.
        MeasureVideoListHeight();

        mSmartVideo = (ViewSmartVideo) findViewById(R.id.smart_video);
        mSmartVideo.setVideoType(VideoPlayCore.VIDEO_TYPE_ONLINE);
        mSmartVideo.onCreate(mApp);
        mSmartVideo.setListener(this);
        // The player starts hidden, and the gravity message is sent at once so the orientation
        // starts unspecified.
        mSmartVideo.setVisibility(View.GONE);
        mValidGravityHandler.sendEmptyMessage(VALID_GRAVITY);

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.layout_back);
        backLayout.setOnClickListener(this);
    }

    /**
     * On the first pre-draw, the container height becomes the screen height minus the container's
     * top in the window; for example 1920 - 600 = 1320. That height then sizes the workspace.
     * Returning true lets the frame draw. The listener stays registered, but the flag keeps it
     * from measuring again.
     */
    private void MeasureVideoListHeight()
    {
        mWorkSpaceContainer = (LinearLayout) findViewById(R.id.workspace_container);
        ViewTreeObserver viewObserver = mWorkSpaceContainer.getViewTreeObserver();
        viewObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                if (!mContainerMeasureFlag) {
                    int[] outLocation = new int[2];
                    mWorkSpaceContainer.getLocationInWindow(outLocation);
                    int screenHeight = AndroidTools.getScreenHeight(ActivityHomeChannelShared.this);
                    int leftHeight = screenHeight - outLocation[1];
                    Log.i(LOG_TAG, "-------- got workspace height ------------: " + leftHeight);
                    ViewGroup.LayoutParams lp = mWorkSpaceContainer.getLayoutParams();
                    lp.height = leftHeight;
                    mWorkSpaceContainer.setLayoutParams(lp);
                    initMutilScreenSpace(leftHeight);
                    mContainerMeasureFlag = true;
                }
                return true;
            }
        });
    }

    /**
     * Creates one list page per filter, each with an adapter bound to column `i` and that filter's
     * data type, set to delete mode on a share page with the episode button hidden. The workspace
     * gets the screen width and the measured height and shows the focused column. The loading task
     * starts last, once every adapter exists.
     */
    private void initMutilScreenSpace(int workspaceHeight)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        mWorkspace = (MultiViewWorkspace) inflater.inflate(R.layout.video_list_page_workspace,
                null);
        for (int i = 0; i < mVideoEntry.getFilter().size(); i++) {
            ViewVideoListPageWrapper listWrapper = (ViewVideoListPageWrapper) inflater.inflate(
                    R.layout.e_video_list_page, null);
            VideoListPageAdapter adapter = new VideoListPageAdapter(this, i,
                    listWrapper.getTextViewNotice(), listWrapper.getListView(),
                    mVideoEntry.getFilter().get(i).mDataType, false);
            adapter.setOnGetVideoListener(this);
            adapter.setOnVideoListItemClickListener(this);
            // Marks each new adapter active. The first `onStart` ran before this, when
            // `mPageAdapters` was still empty.
            adapter.active();
            adapter.setDeleteMode();
            adapter.setIsSharePage(true);
            adapter.setIsHideEpisodeBtn(true);
            mPageAdapters.add(adapter);
            mWorkspace.addSwitchView(listWrapper);
        }
        mWorkspace.setScrollViewListener(this);
        mWorkspace.setWidthHeight(AndroidTools.getScreenWidth(this), workspaceHeight);
        mWorkspace.setScrollTime(300);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mWorkSpaceContainer.removeAllViews();
        mWorkSpaceContainer.addView(mWorkspace, lp);
        mWorkspace.defaultSwitchView(mFocusSubColumnIndex);

        // An `AsyncTask` can be executed only once; `mContainerMeasureFlag` ensures this method
        // runs once per activity.
        mAsycTaskLoadFavirateVides.execute();
        Log.i(LOG_TAG, "init workspace finished !");
    }

    // for OnGetVideoListListener
    @Override
    public void onGetVideoList(int columnIndex, int startPos, int endPos)
    {
        Log.i(LOG_TAG, "onGetVideoList -- columeIndex: " + columnIndex + " startPos: " + startPos
                + " endPos: " + endPos);
        // The reported column is not passed on; `loadViewList` builds the request from
        // `mFocusSubColumnIndex`.
        loadViewList(startPos, endPos);
    }

    @Override
    public void onGetVideoSource(int columnIndex, int posInList)
    {
        Log.i(LOG_TAG, "onGetVideoSource -- columeIndex: " + columnIndex + " posInList: "
                + posInList);
        // The adapter position indexes the mirror list directly, which relies on both holding the
        // same rows in the same order.
        VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
        doGetVideoSource(videoInfor);
    }

    @Override
    public void onClickVideoListCover(int columnIndex, int posInList)
    {
        Log.i(LOG_TAG, "onClickVideoListCover -- columeIndex: " + columnIndex + " posInList: "
                + posInList);
        // Resets the previous column's adapter before the detail screen opens for this column.
        setCurPlayingColumnIndex(columnIndex);
        VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
        if (videoInfor == null) {
            Log.e(LOG_TAG, "onClickVideoListCover videoInfor is null !");
        } else {
            // Opens the detail screen for the video; the final argument is passed as false.
            ActivityOnlineVideoDetail.enter(this, videoInfor, false);
        }
    }

    @Override
    public void onClickVideoListEpisode(int columnIndex, int posInList, int episodeIndex)
    {
        Log.i(LOG_TAG, "onClickVideoListEpisode -- columeIndex: " + columnIndex);
        setCurPlayingColumnIndex(columnIndex);
        VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
        if (videoInfor == null) {
            Log.e(LOG_TAG, "onClickVideoListEpisode videoInfor is null !");
        } else {
            toPlaySelectedVideo(videoInfor, episodeIndex, false);
        }
    }

    @Override
    public void onClickVideoListSingerName(int columnIndex, int posInList)
    {
        Log.i(LOG_TAG, "onClickVideoListSingerName -- columeIndex: " + columnIndex + " posInList: "
                + posInList);
        VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
        if (videoInfor == null) {
            Log.e(LOG_TAG, "onClickVideoListSingerName videoInfor is null !");
        } else {
            // Uses the first actor as the singer whose MV list is opened.
            ActivityOnlineContentChannel2
                    .enterSingerMvList(this, videoInfor.getActors().get(0));
        }
    }

    @Override
    public void onClickVideoListAddOrRemoveBtn(int columnIndex, int posInList)
    {
        Log.i(LOG_TAG, "onClickVideoListAddOrRemoveBtn -- columeIndex: " + columnIndex
                + " posInList: " + posInList);

        // Shown before the lookup, even when no video is found at that position.
        AndroidTools.ToastShow(this, "dec one video", false);
        VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
        if (videoInfor == null) {
            Log.e(LOG_TAG, "onClickVideoListAddOrRemoveBtn videoInfor is null !");
        } else {
            int curCountsSubCol = mPageAdapters.get(columnIndex).getCurPlayingOnePos();
            // The adapter row and the mirror entry are removed at the same position so both lists
            // stay aligned, and an unshare request for this device and video is sent in between.
            mPageAdapters.get(columnIndex).removeVideo(posInList);
            mHomeChannelSharedAndUnsharedProcessor.unshare(new HomeChannelMsgItem(sDeviceId,
                    videoInfor.getVideoId(), videoInfor.getDataType(), videoInfor.getVideoName()));
            mMapVideos.get(columnIndex).remove(posInList);
            // curCountsSubCol holds the adapter's playing position, read before removeVideo. When
            // the removed video was the playing one, the video now at the playing position is
            // started.
            if (posInList == curCountsSubCol && mPageAdapters.get(columnIndex).getVideoCount() > 0) {
                // deleted was playing the video
                VideoInfor videoInforNextPlay = mMapVideos.get(columnIndex).get(
                        mPageAdapters.get(columnIndex).getCurPlayingOnePos());
                if (videoInfor == null) {
                    Log.e(LOG_TAG, "onClickVideoListAddOrRemoveBtn videoInfor is null !");
                    return;
                } else {
                    toPlaySelectedVideo(videoInforNextPlay, 0, false);
                }
            }
            // Rebuilds the column filter from what remains, so paging no longer asks for the
            // removed id.
            List<OnlineVideoFilter> filters = mVideoEntry.getFilter();
            resetFilterStr(filters.get(columnIndex), mMapVideos.get(columnIndex));
        }
    }

    @Override
    public void onClickVideoListTrailer(int columnIndex, int posInList)
    {
        Log.i(LOG_TAG, "onClickVideoListTrailer -- columeIndex: " + columnIndex + " posInList: "
                + posInList);
        setCurPlayingColumnIndex(columnIndex);
        VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);
        if (videoInfor == null) {
            Log.e(LOG_TAG, "onClickVideoListTrailer videoInfor is null !");
        } else {
            toPlaySelectedVideo(videoInfor, 0, true);
        }
    }

    // for channal share ctrl

    @Override
    public void onClickVideoListBtnShare(int columnIndex, int posInList)
    {
        Log.i(LOG_TAG, "onClickVideoListBtnShare" + "   columnIndex: " + columnIndex
                + "  posInList: " + posInList);

        // Unshares the video just like the remove button, but does not start another video when
        // the removed one was playing.
        VideoInfor videoInfor = mMapVideos.get(columnIndex).get(posInList);

        if (videoInfor != null) {
            // Removes the row from the adapter and the mirror list before the unshare result
            // arrives; a failed result only shows a toast and does not restore the row.
            mPageAdapters.get(columnIndex).removeVideo(posInList);
            mMapVideos.get(columnIndex).remove(posInList);
            resetFilterStr(mVideoEntry.getFilter().get(columnIndex), mMapVideos.get(columnIndex));

            HomeChannelMsgItem messageItem = new HomeChannelMsgItem(sDeviceId,
                    videoInfor.getVideoId(), videoInfor.getDataType(), videoInfor.getVideoName());
            mHomeChannelSharedAndUnsharedProcessor.unshare(messageItem);
        } else {
            Log.e(LOG_TAG, "video is null");
        }
    }

    @Override
    public void onLoadedCoverBitmap(int columnIndex, int posInList, Bitmap bitmap)
    {
        Log.i(LOG_TAG, "onLoadedCoverBitmap -- columeIndex: " + columnIndex + " posInList: "
                + posInList);
        // A loaded cover is passed to the player only when it belongs to the playing position of
        // the playing column, so covers loaded for other rows never replace the detail image.
        if (mSmartVideo != null) {
            if (columnIndex == mCurPlayingColumnIndex) {
                if (posInList == mPageAdapters.get(mCurPlayingColumnIndex).getCurPlayingOnePos()) {
                    mSmartVideo.updateDetailCover(bitmap);
                }
            }
        }
    }

    private void setCurPlayingColumnIndex(int columnIndex)
    {
        // Nothing happens when the column is unchanged; otherwise the old column's adapter is
        // reset, so only one adapter keeps a playing state.
        if (mCurPlayingColumnIndex != columnIndex) {
            // clean old state
            mPageAdapters.get(mCurPlayingColumnIndex).reset();
            mCurPlayingColumnIndex = columnIndex;
        }
    }

    /**
     * Records the video and episode, then does nothing more when the video has no source infos
     * yet. The first call with sources only fills the detail view without a progress bar and does
     * not play. Every later call shows the progress bar and starts the episode.
     */
    private void toPlaySelectedVideo(VideoInfor videoInfor, int episodeNum, boolean isTrailer)
    {
        mPlayingVideoInfor = videoInfor;
        mPlayingEpisodeNum = episodeNum;
        if (mPlayingVideoInfor.getSourceInfors() == null) {
            Log.e(LOG_TAG, "mPlayingVideoInfor.getSourceInfors() == null");
        } else {
            if (mIsFirstPlay) {
                prePlayForUpdateDetailView(false);
                mIsFirstPlay = false;
            } else {
                prePlayForUpdateDetailView(true);
                doPlay(mPlayingEpisodeNum, isTrailer);
            }
        }
    }

    /**
     * The player's request for sources. It asks for episodes 0 to the last episode from all sites,
     * and records the id only when the request was sent and is not already pending.
     */
    @Override
    public void onGetVideoSource(VideoInfor videoInfor)
    {
        Log.i(LOG_TAG, "onGetVideoSource");
        if (toLoadVideoPlaySource(videoInfor, 0, videoInfor.getEpisodeLast(),
                MsgBodyGetVideoSource.SITE_INDEX_ALL)) {
            if (!mGettingSourceVideoId.contains(videoInfor.getVideoId())) {
                mGettingSourceVideoId.add(videoInfor.getVideoId());
            }
        }
    }

    /**
     * Same request as the player callback above, for a row looked up by position; a null video is
     * only logged.
     */
    private void doGetVideoSource(VideoInfor videoInfor)
    {
        if (videoInfor == null) {
            Log.e(LOG_TAG, "doGetVideoSource videoInfor is null !");
        } else {
            if (toLoadVideoPlaySource(videoInfor, 0, videoInfor.getEpisodeLast(),
                    MsgBodyGetVideoSource.SITE_INDEX_ALL)) {
                if (!mGettingSourceVideoId.contains(videoInfor.getVideoId())) {
                    mGettingSourceVideoId.add(videoInfor.getVideoId());
                }
            }
        }
    }

    /**
     * Returns false without sending when the video is null, when `episodeEnd` passes the last
     * episode, or when a specific site is not among the video's sites. `SITE_INDEX_ALL` skips the
     * site check. The `(long)` cast makes `contains` box a `Long`, which is needed because an
     * `Integer` never equals a `Long` in the list.
     */
    private boolean toLoadVideoPlaySource(VideoInfor videoInfor, int episodeStart, int episodeEnd,
            int siteIndex)
    {
        if (videoInfor == null) {
            return false;
        }

        if (episodeEnd > videoInfor.getEpisodeLast()) {
            Log.w(LOG_TAG, "toLoadVideoPlaySource target video episodeEnd > lastEpisode ");
            return false;
        }

        List<Long> siteIndexList = videoInfor.getSiteIndexs();
        if (siteIndex != MsgBodyGetVideoSource.SITE_INDEX_ALL) {
            if (!siteIndexList.contains((long) siteIndex)) {
                Log.w(LOG_TAG,
                        "toLoadVideoPlaySource target Cann't found site index for videoId = "
                                + videoInfor.getVideoId());
                return false;
            }
        }

        MsgOnlineVideoPlaySourceReq reqMsg = new MsgOnlineVideoPlaySourceReq(
                videoInfor.getVideoId(), episodeStart, episodeEnd, siteIndex);
        // True only when the request was handed off; the response arrives later through
        // `processProtocolMsg`.
        return sendProtocolMsg(reqMsg) != -1;
    }

    private void prePlayForUpdateDetailView(boolean isShowProgressBar)
    {
        // Takes the cover of the focused row in the playing column's adapter and shows it with the
        // recorded video.
        Bitmap bitmap = mPageAdapters.get(mCurPlayingColumnIndex).getCurFocusVideoCover();
        mSmartVideo.updateOnlineViewInfo(mPlayingVideoInfor, bitmap, isShowProgressBar);
    }

    private void doPlay(int episodeNum, boolean isTrailer)
    {
        mSmartVideo.play(episodeNum, isTrailer);
    }

    // for OnClickListener
    @Override
    public void onClick(View v)
    {
        // Only the back layout has a listener set in this class; the search case does nothing.
        switch (v.getId()) {
            case R.id.layout_back:
                Log.i(LOG_TAG, "click btn_back");
                finish();
                break;

            case R.id.btn_search:

                break;

            default:
                Log.w(LOG_TAG, "click nobody care !");
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Player cleanup runs only when `onCreate` completed; pending source ids are discarded so
        // late responses are ignored.
        super.onDestroy();
        if (mApp.hasInited()) {
            if (mFinishCreateFlag == false) {
                return;
            }

            if (mSmartVideo != null) {
                mSmartVideo.onDestroy();
            }
            mGettingSourceVideoId.clear();
            Log.i(LOG_TAG, "onDestroy");
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.i(LOG_TAG, "onRestart");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i(LOG_TAG, "onPause");
        // The check is needed because `mSmartVideo` is only set when `onCreate` passed the same
        // check.
        if (mApp.hasInited()) {
            mSmartVideo.onPause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i(LOG_TAG, "onResume");
        // Closes the screen when the app is not initialised, matching the early return in
        // `onCreate`.
        if (!mApp.hasInited()) {
            finish();
            return;
        } else {
            mSmartVideo.onResume();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i(LOG_TAG, "onStart");
        if (mApp.hasInited()) {
            // Adapters are active between `onStart` and `onStop`; on the very first start the list
            // is still empty.
            for (VideoListPageAdapter adapter : mPageAdapters) {
                adapter.active();
            }
        }
    }

    @Override
    protected void onStop()
    {
        Log.i(LOG_TAG, "onStop");
        super.onStop();
        if (mApp.hasInited()) {
            for (VideoListPageAdapter adapter : mPageAdapters) {
                adapter.unactive();
            }
        }
    }

    /**
     * 从服务器加载更多的视频
     */
    private boolean loadViewList(int start, int lastNo)
    {
        Log.i(LOG_TAG, "loadViewList");
        MsgOnlineVideoListReq reqMsg;
        // With no entry or no filters there is nothing to request.
        if (mVideoEntry == null || mVideoEntry.getFilter().isEmpty()) {
            return false;
        } else {
            OnlineVideoFilter filter = mVideoEntry.getFilter().get(mFocusSubColumnIndex);
            // A column without shared videos has no id list to ask for: it shows the empty notice.
            if (StringUtils.IsEmpty(filter.getFilterStr())) {
                mPageAdapters.get(mFocusSubColumnIndex).noticeHasNotVideos();
                return false;
            }
            reqMsg = new MsgOnlineVideoListReq(filter);
            reqMsg.mColumnIndex = mFocusSubColumnIndex;
            if (start > 0) {
                reqMsg.setParameter("start", Integer.toString(start));
            }
            reqMsg.setParameter("end", Integer.toString(lastNo));
        }

        // The result is applied later, through `processProtocolMsg` and `processMsgGotVideoList`.
        int ret = sendProtocolMsg(reqMsg);
        if (-1 == ret) {
            String err = "Failed to toUpdateByOnline by dispatch false result !!!";
            Log.w(LOG_TAG, err);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void processProtocolMsg(AbstrProtoReqMsg reqMsg)
    {
        // Routes responses by request type. List responses and source responses are posted to
        // `mBaseHandler` for `handleMessage`, and every other type is handed to the unshare
        // processor.
        if (reqMsg == null) {
            Log.e(LOG_TAG, "response msg is null !");
            return;
        } else {
            Log.i(LOG_TAG, "processProtocolMsg");
        }

        Message msg;
        ProtocolConstant.ReqType msgType = reqMsg.getReqType();
        if (msgType.equals(ProtocolConstant.ReqType.EReq_OnlineVideoList)) {
            // list of videos
            msg = new Message();
            msg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;

            // A request that did not finish still posts a message, flagged with the error value
            // and the process code text, so the handler can show a toast.
            if (reqMsg.getProcessCode() != AbstrProtoReqMsg.ProcessCode.DONE) {
                Log.w(LOG_TAG, "Failed to EReq_OnlineVideoList by " + reqMsg.getProcessCode().toString());
                msg.arg2 = HANDLE_ARG2_ID_ERR;
                msg.obj = reqMsg.getProcessCode().toString();
            } else {
                MsgOnlineVideoListResp resp = (MsgOnlineVideoListResp) reqMsg.getResp();
                // A finished request with no response body is dropped without posting anything.
                if (resp == null) {
                    Log.e(LOG_TAG, "resp is null !");
                    return;
                } else {
                    Log.i(LOG_TAG, "processProtocolMsg got video list");
                }

                // The whole request is posted, not just the response, because the handler also
                // needs its column index and start parameter.
                msg.obj = reqMsg;
                msg.arg2 = HANDLE_ARG2_ID_OK;
            }
            mBaseHandler.sendMessage(msg);
        } else {
            Log.i(LOG_TAG, "processProtocolMsg got source info");
            if (msgType.equals(ProtocolConstant.ReqType.EReq_GetVideoSourceInfor)) {
                msg = new Message();
                msg.what = HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE;
                msg.obj = reqMsg;
                mBaseHandler.sendMessage(msg);
            } else {
                // Any type other than list or source goes here, which is how unshare results reach
                // `mOnDoListener`.
                mHomeChannelSharedAndUnsharedProcessor.gotResp(reqMsg);
            }
        }

    }

    @Override
    protected boolean handleMessage(Message msg)
    {

        // Every code is consumed, and unknown codes are ignored; the method always returns true.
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

            default:
                break;
        }
        return true;
    }

    /**
     * Appends a page of results to the column named in the request. The start row comes from the
     * request's start parameter, or 0 when it was not sent. The rows are copied into the mirror by
     * `addAll` and given to the adapter with the start and total, then `newList` is cleared.
     */
    private void processMsgGotVideoList(Message msg)
    {
        if (msg.arg2 == HANDLE_ARG2_ID_OK) {

            MsgOnlineVideoListReq req = (MsgOnlineVideoListReq) msg.obj;
            MsgOnlineVideoListResp resp;
            if (req != null) {
                resp = (MsgOnlineVideoListResp) req.getResp();
            } else {
                return;
            }

            if (resp == null) {
                return;
            }
            Log.i(LOG_TAG, "got list for column: " + req.mColumnIndex);
            List<VideoInfor> newList = resp.mVideoInfors;

            if (newList != null && newList.size() > 0) {
                String startStr = req.getParameter("start");
                int start = 0;
                if (startStr != null) {
                    start = Integer.parseInt(startStr);
                }

                Log.w(LOG_TAG, "HANDLE_WHAT_ID_GOT_VIDEO_LIST start is " + start + ", newListSize = "
                        + newList.size());

                mMapVideos.get(req.mColumnIndex).addAll(newList);
                mPageAdapters.get(req.mColumnIndex).addVideos(newList, start, resp.mTotalNum);
                newList.clear();
                // Only the first non-empty page triggers this: after 500 ms, position 0 of the
                // playing column is played.
                if (mIsFirstLoadVideo) {
                    Message selectMsg = new Message();
                    selectMsg.what = HANDLE_WHAT_ID_SELECT_FOCUS;
                    selectMsg.arg1 = 0;
                    mBaseHandler.sendMessageDelayed(selectMsg, 500);
                    mIsFirstLoadVideo = false;
                }
            } else {
                // An empty page shows the notice only when the adapter has no rows yet; an empty
                // later page leaves existing rows alone.
                if (mPageAdapters.get(req.mColumnIndex).getVideoCount() == 0) {
                    mPageAdapters.get(req.mColumnIndex).noticeHasNotVideos();
                }
            }
        } else {
            AndroidTools.ToastShow(ActivityHomeChannelShared.this,
                    R.string.toast_get_video_list_fail, false);
        }
    }

    /**
     * Plays the video at position `arg1` in the playing column, not the focused one, and moves
     * that adapter's playing focus there. An empty column does nothing.
     */
    private void processMsgSelectFocus(Message msg)
    {
        Log.i(LOG_TAG, "processMsgSelectFocus: video index -- " + msg.arg1);
        int infoIndex = msg.arg1;
        List<VideoInfor> columnVideos = mMapVideos.get(mCurPlayingColumnIndex);
        if (columnVideos.size() == 0) {
            Log.w(LOG_TAG, "columnVideos.size() == 0");
            return;
        }

        VideoInfor videoInfor = columnVideos.get(infoIndex);
        if (videoInfor == null) {
            Log.e(LOG_TAG, "onClickVideoListSingerName videoInfor is null !");
        } else {
            toPlaySelectedVideo(videoInfor, 0, false);
            mPageAdapters.get(mCurPlayingColumnIndex).focusCurPlayingPos(infoIndex);
        }
    }

    /**
     * Counts the lists in the map's value iteration order and returns the count at the first list
     * holding the id. When no list holds it, the result is the number of lists scanned.
     */
    private int getColumnIndexById(String videoId)
    {
        int ret = 0;
        for (List<VideoInfor> videoList : mMapVideos.values()) {
            for (VideoInfor videoInfor : videoList) {
                if (videoInfor.getVideoId().equals(videoId)) {
                    return ret;
                }
            }
            ret++;
        }
        return ret;
    }

    /**
     * Returns the first video with this id across all columns, or null when none matches.
     */
    private VideoInfor getVideoInforById(String videoId)
    {
        for (List<VideoInfor> videoList : mMapVideos.values()) {
            for (VideoInfor videoInfor : videoList) {
                if (videoInfor.getVideoId().equals(videoId)) {
                    return videoInfor;
                }
            }
        }
        return null;
    }

    /**
     * Handles a play source response. Ids not in `mGettingSourceVideoId` are dropped, and pending
     * ones are removed first. On `DONE`, the raw JSON is parsed into the matching video. The
     * player is updated when that video is the one playing, and the owning column's adapter is
     * always updated. A failed request records a failed-play statistic.
     */
    private void toProcessGotVideoSourceInfor(MsgOnlineVideoPlaySourceReq reqMsg)
    {
        VideoInfor videoInfor;
        if (reqMsg == null) {
            Log.e(LOG_TAG, "toProcessGotVideoSourceInfor reqMsg is null !");
            // A null request cannot be matched to a video, so only the statistic is recorded.
            statisticsGetSourceFailed();
        } else {
            String videoId = reqMsg.getVideoId();
            if (videoId != null && mGettingSourceVideoId.contains(reqMsg.getVideoId())) {
                mGettingSourceVideoId.remove(videoId);
            } else {
                Log.e(LOG_TAG,
                        "toProcessGotVideoSourceInfor videoId is null or mGettingSourceVideoId not contains videoId");
                return;
            }

            if (reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE) {
                String msgJsonStr = reqMsg.getResp().getRawRespStr();
                videoInfor = getVideoInforById(videoId);
                if (videoInfor != null
                        && ProtocolJsonProcessor.proceGetOnlineVideoSource(msgJsonStr, videoInfor)) {

                    if (mPlayingVideoInfor != null && mPlayingVideoInfor.getVideoId().equals(videoId)) {
                        mSmartVideo.gotOnlineSource(videoInfor);
                    }
                    mPageAdapters.get(getColumnIndexById(videoId)).gotEpisodeSource(
                            videoInfor);
                } else {
                    Log.w(LOG_TAG, "fail to process video source !");
                }
            } else {
                Log.w(LOG_TAG, "fail to done MsgOnlineVideoPlaySourceReq !");
                statisticsGetSourceFailed();
            }
        }
    }

    /**
     * Records an unsuccessful play under the playing video's data type; nothing is recorded while
     * no video has been chosen.
     */
    private void statisticsGetSourceFailed()
    {
        if (mPlayingVideoInfor == null) {
            return;
        }
        AndroidTools.statisticsPlay(this, false, false, mPlayingVideoInfor.getDataType(), false);
    }

    /**
     * Landscape switches the player and window to real full screen; portrait restores both.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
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
     * In landscape the back key forces portrait and returns true. `VALID_GRAVITY` then releases
     * the lock after 3000 ms, so sensor rotation works again. In portrait it returns false so
     * normal back handling applies.
     */
    @Override
    protected boolean ifProcessBackKeyPress()
    {
        // return true if handled here, false otherwise
        boolean ret = true;
        if (!isVertical()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mValidGravityHandler.sendEmptyMessageDelayed(VALID_GRAVITY, DELAY_VALID_GRAVITY);
        } else {
            ret = false;
        }
        return ret;
    }

    private boolean isVertical()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Forcing portrait schedules the same release as the back key. Forcing landscape cancels any
     * pending release, so the landscape lock holds.
     */
    @Override
    public void onForceSwitchScreen(boolean isToVertical)
    {
        if (isToVertical) {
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
    public void onVerticalReturnButtonClicked()
    {
        finish();
    }

    /**
     * Auto-advance runs only when the playing column still has rows, for example after removals.
     */
    @Override
    public void onCompletion()
    {
        if (mPageAdapters.get(mCurPlayingColumnIndex).getVideoCount() != 0) {
            autoPlayNext();
        }
    }

    /**
     * Plays the next episode when the video has more than one episode across its sites; otherwise
     * it moves to the next row. For example, with 3 episodes and index 1 playing, episode 2 plays.
     * With index 2 playing, 3 is not below 3, so the next row plays.
     */
    private void autoPlayNext()
    {
        if (!isAutoPlayNextOne()) {
            Log.w(LOG_TAG, "not surport auto play next");
            return;
        }

        List<Long> selectedSiteIndexList = new ArrayList<Long>();
        selectedSiteIndexList.addAll(mPlayingVideoInfor.getSiteIndexs());
        List<String> episodeList = mPlayingVideoInfor.getSourceInfors().getVideoEpisodeNames(
                selectedSiteIndexList);

        int episoderNum = episodeList.size();
        int curEpisodeIndex = mSmartVideo.getCurPlayingEpisodeIndex();
        curEpisodeIndex += 1;

        if (episoderNum > 1 && curEpisodeIndex < episoderNum) {
            Log.i(LOG_TAG, "play next episode index: " + curEpisodeIndex);
            toPlaySelectedVideo(mPlayingVideoInfor, curEpisodeIndex, false);
        } else {
            playNextItem();
        }
    }

    /**
     * Moves one row past the playing position and wraps to 0 after the last. For example, with 5
     * rows and position 4, 5 wraps to 0. The choice is posted as a select focus message so it runs
     * through `handleMessage`.
     */
    private void playNextItem()
    {
        int nextVideoPos = mPageAdapters.get(mCurPlayingColumnIndex).getCurPlayingOnePos() + 1;
        if (nextVideoPos == mPageAdapters.get(mCurPlayingColumnIndex).getVideoCount()) {
            nextVideoPos = 0;
        }
        Message msg = new Message();
        msg.what = HANDLE_WHAT_ID_SELECT_FOCUS;
        msg.arg1 = nextVideoPos;
        mBaseHandler.sendMessage(msg);
        Log.i(LOG_TAG, "auto play next video: " + nextVideoPos);
    }

    @Override
    public boolean onError()
    {
        Log.i(LOG_TAG, "onError");
        // The toast gets a flag that is true when the screen is not portrait.
        AndroidTools.ToastShow(this, "该片暂时无法播出", false, !isVertical());
        return true;
    }

    /**
     * Allowing rotation hands orientation to the sensor. Otherwise the pending release is
     * cancelled, and the screen is locked to portrait or landscape as asked.
     */
    @Override
    public void onAllowRotateScreen(boolean isAllowRotate, boolean isRetainPortrait)
    {
        if (isAllowRotate) {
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
     * The page change is handled in `startSwitchView`, as soon as a swipe starts.
     */
    @Override
    public void switchView(int viewIndex)
    {
    }

    /**
     * For a swipe: moves the title focus and marks the new page as showing. Unlike a title tap,
     * pending source ids are kept.
     */
    @Override
    public void startSwitchView(int viewIndex)
    {
        Log.i(LOG_TAG, "startSwitchView: " + viewIndex);
        if (mFocusSubColumnIndex != viewIndex) {
            mFocusSubColumnIndex = viewIndex;
            mSubColumnView.setFocus(viewIndex);
            doSwitchToPage(mFocusSubColumnIndex);
        }
    }

    /**
     * For a title tap: scrolls the workspace, drops pending source ids so their late responses are
     * ignored, and marks the new page as showing.
     */
    private void switchSubColumnFocus(int newFocusIndex)
    {
        if (newFocusIndex != mFocusSubColumnIndex) {
            mFocusSubColumnIndex = newFocusIndex;
            mWorkspace.switchView(mFocusSubColumnIndex);
            mGettingSourceVideoId.clear();
            doSwitchToPage(mFocusSubColumnIndex);
        }
    }

    /**
     * Exactly one adapter is marked showing: all are cleared first, then the page at `pageIndex`
     * is set.
     */
    private void doSwitchToPage(int pageIndex)
    {
        for (VideoListPageAdapter adapter : mPageAdapters) {
            adapter.setShowing(false);
        }

        mPageAdapters.get(pageIndex).setShowing(true);
    }

    /**
     * Created while the activity is constructed, so it runs on that thread's looper. Its only job
     * is to clear the requested orientation.
     */
    private class ValidGravityHandler extends Handler
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == VALID_GRAVITY) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }
}
