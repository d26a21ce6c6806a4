/*
 * Shows every online video of one content type across four swipeable pages: page 0 holds a filter
 * panel above a list, and pages 1 to 3 are lists that the server sorts by a different order_by
 * value. The entry to show is handed over through a static field set by enter() before the
 * activity starts. The workspace is built only after the first pre-draw has measured the free
 * screen height, and the page adapter list, the per-column video lists and the tab strip share one
 * index per column. Adapters ask for ranges through onGetVideoList; each request carries the
 * focused column, and each reply is routed through mBaseHandler into that column's list and
 * adapter. The add-to-home button turns the current filter or sort order into a new conditional
 * online entry, unless an entry of the same type and name is already on the desktop.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.MediaDataType;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.data.HomeChannelMsgItem;
import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.VideoColumn;
import com.rennevik.client.data.VideoEntry;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.HomeChannelSharedAndUnsharedProcessor;
import com.rennevik.client.protocol.MsgOnlineVideoListReq;
import com.rennevik.client.protocol.MsgOnlineVideoListResp;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.ui.IScrollViewListener;
import com.rennevik.client.ui.MultiViewWorkspace;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.tools.AndroidTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityOnlineChannelAll2 extends BaseActivity implements OnClickListener,
		ViewFilter.IFilterButtonClickListener,
		VideoListPageAdapter.OnVideoListItemClickListener,
		VideoListPageAdapter.OnGetVideoListListener, IScrollViewListener {
	/**
	 * Also returned by GetName, so the activity's name and its log tag are the same string.
	 */
	private static String LOG_TAG = "ActivityOnlineChannelAll2";

	/**
	 * Static hand-off from enter() to onCreate; it is shared by all instances, so each call to
	 * enter() replaces the entry that any open instance reads in loadViewList and addToDesktop.
	 */
	private static VideoEntryOnline sVideoEntry = null;

	private static int LOAD_VIDEO_NUM_PER_TIME = 60;
	private static int LOAD_VIDEO_NUM_MAX = 600;

	/**
	 * Carried in Message.arg2 by processProtocolMsg so that processMsgGotVideoList can tell a
	 * failed list request from a completed one.
	 */
	private static final int HANDLE_ARG2_ID_ERR = -1;
	private static final int HANDLE_ARG2_ID_OK = 0;

	/**
	 * Message.what for video list replies; handleMessage acts on this code.
	 */
	private static final int HANDLE_WHAT_ID_GOT_VIDEO_LIST = 1;

	private static final int HANDLE_WHAT_ID_SELECT_FOCUS = 2;

	private static final int HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE = 3;

	/**
	 * A null entry is ignored and nothing starts; otherwise the entry must be stored before
	 * startActivity, because onCreate dereferences sVideoEntry without a null check.
	 */
	public static void enter(Context context, VideoEntryOnline videoEntry) {
		if (videoEntry != null) {
			sVideoEntry = videoEntry;
			Intent intent = new Intent(context, ActivityOnlineChannelAll2.class);
			context.startActivity(intent);
		}
	}

	@Override
	public String GetName() {
		return LOG_TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaves before any field is built when the app is not initialised; onStart and onStop
		// test the same flag before touching mPageAdapters.
		if (!mApp.hasInited()) {
			return;
		}

		// The content type comes from the first filter only; with an empty filter list
		// mContentDataType stays null and is still passed to the headline, the filter view and the
		// adapters.
		if (sVideoEntry.getFilter().size() > 0) {
			mContentDataType = ((OnlineVideoFilter) sVideoEntry.getFilter()
					.get(0)).mDataType;
		}
		MobclickAgent.onEvent(this, "function", "online_video");

		mMapVideos = new HashMap<Integer, List<VideoInfor>>();

		// One list per column 0 to 3, matching the four pages built in initMutilScreenSpace; a map
		// key, an adapter position and a tab index all name the same column.
		for (int i = 0; i <= 3; ++i) {
			mMapVideos.put(new Integer(i), new ArrayList<VideoInfor>());
		}

		mPageAdapters = new ArrayList<VideoListPageAdapter>();
		mHomeChannelSharedAndUnsharedProcessor = new HomeChannelSharedAndUnsharedProcessor(
				this);
		mHomeChannelSharedAndUnsharedProcessor.setOnDoListener(mOnDoListener);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v2_a_online_channel_all2);
		initView();

	}

	private void initView() {
		TextView headLine = (TextView) findViewById(R.id.headline);
		headLine.setText(getResources().getString(R.string.all)
				+ mApp.getDataCenter().getFrameData()
						.getDataTypeDisplayName(mContentDataType));
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		Button btnAddToHome = (Button) findViewById(R.id.btn_add_to_home);
		btnAddToHome.setOnClickListener(this);

		mSubColumnView = (ViewMultiTxtStateTitle) findViewById(R.id.sub_column);

		int focusTxtColor = getResources().getColor(R.color.v2_sub_column_text_f);
		int bgColor = getResources().getColor(R.color.v2_sub_column_indicator_bg);
		mSubColumnView.init(18,
				getResources().getColor(R.color.v2_sub_column_text),
				focusTxtColor, bgColor, focusTxtColor);
		mSubColumnView
				.setSwitchFocusListener(new ViewMultiTxtStateTitle.OnSwitchListener() {

					@Override
					public void onSwitchFocus(int index) {
						switchToSubColumn(index);
					}
				});
		// Starts on column 1 (order rank_new in getOrderByValue) rather than on the filter page;
		// the workspace later opens at this same index.
		mSubColumnView.resetTitleTxt(getNormalSubColumnNames());
		mSubColumnFocusIndex = 1;
		mSubColumnView.setFocus(mSubColumnFocusIndex);
		
		// Only registers a measuring listener; the pages and adapters are created later, on the
		// first pre-draw.
		MeasureVideoListHeight();

		Log.i(LOG_TAG, "content data type: " + mContentDataType);
	}

	/**
	 * Lets the pre-draw body run once; the listener stays registered for later frames, but after
	 * the first one it only returns true.
	 */
	private boolean mContainerMeasureFlag = false;

	private void MeasureVideoListHeight() {
		mWorkSpaceContainer = (LinearLayout) findViewById(R.id.workspace_container);

		ViewTreeObserver vto = mWorkSpaceContainer.getViewTreeObserver();
		vto.addOnPreDrawListener(new OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (mContainerMeasureFlag == false) {
					int[] location = new int[2];
					mWorkSpaceContainer.getLocationInWindow(location);
					int screenH = AndroidTools
							.getScreenHeight(ActivityOnlineChannelAll2.this);
					// Free height is screen height minus the container's top in the window; for
					// example a 1920 px screen with the container at y = 300 gives 1620, and this
					// becomes both the container height and the page height.
					int vh = screenH - location[1];
					Log.i(LOG_TAG,
							"-------- got workspace height ------------: " + vh);
					ViewGroup.LayoutParams layoutParams = mWorkSpaceContainer
							.getLayoutParams();
					layoutParams.height = vh;
					mWorkSpaceContainer.setLayoutParams(layoutParams);
					initMutilScreenSpace(vh);
					mContainerMeasureFlag = true;

				}
				// Returning true lets each frame draw normally, including the one that triggered
				// the resize.
				return true;
			}
		});
	}

	/**
	 * Inflates page 0 with the filter panel and list, then pages 1 to 3 with a list only; each
	 * adapter gets its page index and is appended in the same order, so mPageAdapters.get(i) is
	 * page i. Then the workspace is sized to the screen width and the measured height, placed into
	 * the container, and opened on the focused column.
	 */
	private void initMutilScreenSpace(int viewHeight) {

		LayoutInflater mInflater = LayoutInflater
				.from(ActivityOnlineChannelAll2.this);

		mWorkspace = (MultiViewWorkspace) mInflater.inflate(
				R.layout.video_list_page_workspace, null);

		// 此项为自定义内容
		ViewVideoListPageWrapper firstPageView = (ViewVideoListPageWrapper) mInflater
				.inflate(R.layout.e_video_list_and_filter_page, null);
		// mViewFilter is set only here, on the first pre-draw; doSwitchToPage and onFilterOkClick
		// call it without a null check, so they depend on this having run.
		mViewFilter = (ViewFilter) firstPageView.findViewById(R.id.filter);
		mViewFilter.init(mApp.getDataCenter().getFrameData()
				.getDataTypeSource(mContentDataType));
		mViewFilter.setOnFilterButtonClickListener(this);
		VideoListPageAdapter pageFilter = new VideoListPageAdapter(
				ActivityOnlineChannelAll2.this, 0,
				firstPageView.getTextViewNotice(),
				firstPageView.getListView(), mContentDataType, false);

		// The activity listens to every page, so all data requests and clicks come back with the
		// page's column index.
		pageFilter.setOnGetVideoListener(this);
		pageFilter.setOnVideoListItemClickListener(this);
		pageFilter.active();
		pageFilter.setIsHideEpisodeBtn(true);
		mPageAdapters.add(pageFilter);
		mWorkspace.addSwitchView(firstPageView);
		// 这里为多少页
		for (int i = 1; i <= 3; ++i) {
			ViewVideoListPageWrapper pageView = (ViewVideoListPageWrapper) mInflater
					.inflate(R.layout.e_video_list_page, null);
			VideoListPageAdapter page = new VideoListPageAdapter(
					ActivityOnlineChannelAll2.this, i,
					pageView.getTextViewNotice(), pageView.getListView(),
					mContentDataType, false);

			page.setOnGetVideoListener(this);
			page.setOnVideoListItemClickListener(this);
			page.active();
			page.setIsHideEpisodeBtn(true);

			mPageAdapters.add(page);
			mWorkspace.addSwitchView(pageView);
		}

		// The workspace reports scrolls through startSwitchView, which keeps the tab strip in step
		// with swipes.
		mWorkspace.setScrollViewListener(this);
		mWorkspace.setWidthHeight(
				AndroidTools.getScreenWidth(ActivityOnlineChannelAll2.this),
				viewHeight);
		mWorkspace.setScrollTime(300);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// Clears whatever the layout put in the container so the workspace becomes its only child.
		mWorkSpaceContainer.removeAllViews();
		mWorkSpaceContainer.addView(mWorkspace, layoutParams);
		// doSwitchToPage needs mViewFilter and all four adapters, which are created above, so
		// these calls must come last.
		mWorkspace.defaultSwitchView(mSubColumnFocusIndex);
		doSwitchToPage(mSubColumnFocusIndex);
	}

	@Override
	public void onGetVideoList(int columeIndex, int startPos, int endPos) {
		Log.i(LOG_TAG, "onGetVideoList -- columeIndex: " + columeIndex
				+ " startPos: " + startPos + " endPos: " + endPos);
		// columeIndex is only logged; loadViewList tags the request with the focused column, so
		// the reply is stored under whatever column had focus when the request was sent.
		loadViewList(startPos, endPos);
	}

	@Override
	public void onGetVideoSource(int columeIndex, int posInList) {
		Log.i(LOG_TAG, "onGetVideoSource -- columeIndex: " + columeIndex
				+ " posInList: " + posInList);
	}

	/**
	 * Resets the adapter of the previously used column when a cover or trailer is tapped in
	 * another column; mCurPlayingColumnIndex starts at 0, so the first tap outside column 0 resets
	 * page 0.
	 */
	private void setCurPlayingColumnIndex(int columnIndex) {
		if (mCurPlayingColumnIndex != columnIndex) {
			VideoListPageAdapter last = mPageAdapters
					.get(mCurPlayingColumnIndex);
			last.reset();

			mCurPlayingColumnIndex = columnIndex;
		}
	}

	@Override
	public void onClickVideoListCover(int columeIndex, int posInList) {
		Log.i(LOG_TAG, "onClickVideoListCover -- columeIndex: " + columeIndex
				+ " posInList: " + posInList);
		setCurPlayingColumnIndex(columeIndex);
		// posInList indexes this column's list in mMapVideos, which processMsgGotVideoList fills
		// in step with the same column's adapter.
		List<VideoInfor> videos = mMapVideos.get(columeIndex);
		VideoInfor video = videos.get(posInList);
		if (video == null) {
			Log.e(LOG_TAG, "onClickVideoListCover videoInfor is null !");
			return;
		}
		// Opens the detail screen with false here; the trailer click below opens it with true.
		ActivityOnlineVideoDetail.enter(this, video, false);
	}

	@Override
	public void onClickVideoListEpisode(int columeIndex, int posInList,
			int episodeIndex) {
		Log.i(LOG_TAG, "onClickVideoListEpisode -- columeIndex: " + columeIndex);
	}

	@Override
	public void onClickVideoListSingerName(int columeIndex, int posInList) {
		Log.i(LOG_TAG, "onClickVideoListSingerName -- columeIndex: "
				+ columeIndex + " posInList: " + posInList);
		List<VideoInfor> videos = mMapVideos.get(columeIndex);
		VideoInfor video = videos.get(posInList);
		if (video == null) {
			Log.e(LOG_TAG, "onClickVideoListSingerName videoInfor is null !");
			return;
		}
		// The first actor of the video is passed on as the singer whose MV list is opened.
		ActivityOnlineContentChannel2.enterSingerMvList(this,
				(String) video.getActors().get(0));
	}

	@Override
	public void onClickVideoListAddOrRemoveBtn(int columeIndex, int posInList) {
		Log.i(LOG_TAG, "onClickVideoListAddOrRemoveBtn -- columeIndex: "
				+ columeIndex + " posInList: " + posInList);
		// The note is shown before the video is looked up, so it still appears when the entry
		// turns out to be null.
		AndroidTools.ToastShow(ActivityOnlineChannelAll2.this,
				R.string.v2_add_video_note, false);
		List<VideoInfor> videos = mMapVideos.get(columeIndex);
		VideoInfor video = videos.get(posInList);
		if (video == null) {
			Log.e(LOG_TAG,
					"onClickVideoListAddOrRemoveBtn videoInfor is null !");
			return;
		}
		mApp.getDataCenter().getMyChannelVideoMgr()
				.addNewVideoAsyn(video.getDataType(), video.getVideoId());
	}

	@Override
	public void onClickVideoListTrailer(int columeIndex, int posInList) {
		Log.i(LOG_TAG, "onClickVideoListTrailer -- columeIndex: " + columeIndex
				+ " posInList: " + posInList);
		setCurPlayingColumnIndex(columeIndex);
		List<VideoInfor> videos = mMapVideos.get(columeIndex);
		VideoInfor video = videos.get(posInList);
		if (video == null) {
			Log.e(LOG_TAG, "onClickVideoListTrailer videoInfor is null !");
			return;
		}
		ActivityOnlineVideoDetail.enter(this, video, true);
	}

	@Override
	public void onLoadedCoverBitmap(int columeIndex, int posInList, Bitmap bm) {
	}

	@Override
	public void onClickVideoListBtnShare(int columnIndex, int posInList) {
		Log.i(LOG_TAG, "onClickVideoListBtnShare   columnIndex: " + columnIndex
				+ "  posInList: " + posInList);
		popShareDevWindow(columnIndex, posInList);
	}

	/**
	 * Callbacks for the share processor: it hands back protocol messages for the activity to send,
	 * and reports each share result, which on success is also recorded in the home channel device
	 * manager.
	 */
	private HomeChannelSharedAndUnsharedProcessor.OnDoListener mOnDoListener = new HomeChannelSharedAndUnsharedProcessor.OnDoListener() {

		@Override
		public void onSendMsg(AbstrProtoReqMsg protocolMsg) {
			int reqId = sendProtocolMsg(protocolMsg);
			// sendProtocolMsg returns -1 when the message could not be dispatched; the user then
			// gets a failure toast and no result callback is triggered here.
			if (-1 == reqId) {
				AndroidTools.ToastShow(ActivityOnlineChannelAll2.this,
						"连接失败", false);
			}

		}

		@Override
		public void onDoReult(HomeChannelMsgItem item, boolean rlt) {
			if (rlt) {
				Log.i(LOG_TAG, "share " + item.mVideoName + "  success, on "
						+ item.mDevId);
				mApp.getHomeChannelDevManager().addSharedVideo(item.mDevId,
						item.mVideoId, item.mVideoType, item.mVideoName);
				AndroidTools.ToastShow(ActivityOnlineChannelAll2.this,
						item.mVideoName + " 分享成功", false);
			} else {
				Log.i(LOG_TAG, "share " + item.mVideoName + "  failed, on "
						+ item.mDevId);
				AndroidTools.ToastShow(ActivityOnlineChannelAll2.this,
						item.mVideoName + " 分享失败", false);
			}
		}
	};

	/**
	 * Lists the bound devices in a dialog anchored to the tab strip; picking one builds a share
	 * item from the video at shareIndex in the given column and passes it to the share processor,
	 * whose reply later reaches gotResp through processProtocolMsg.
	 */
	private void popShareDevWindow(final int columnIndex, final int shareIndex) {
		WindowHomeChannelDeviceListLikeDialog window = new WindowHomeChannelDeviceListLikeDialog(
				mSubColumnView, this);
		WindowHomeChannelDeviceListLikeDialog.WindowDMRListListener listener = new WindowHomeChannelDeviceListLikeDialog.WindowDMRListListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onItemClick(String devId) {
				Log.i(LOG_TAG, "click : " + devId);
				List<VideoInfor> videos = mMapVideos.get(columnIndex);
				VideoInfor video = videos.get(shareIndex);
				if (video != null) {
					HomeChannelMsgItem item = new HomeChannelMsgItem(devId,
							video.getVideoId(), video.getDataType(),
							video.getVideoName());
					mHomeChannelSharedAndUnsharedProcessor.share(item);
				} else {
					Log.e(LOG_TAG, "video is null");
				}
			}

			@Override
			public void onDismiss() {
			}

		};
		window.setListener(listener);
		window.updateDatas(mApp.getHomeChannelDevManager().getBoundDevs());
		window.show();

	}

	/**
	 * Builds a list request from the first filter of the entry and sends it; it returns false when
	 * there is no entry or filter, or when dispatch returns -1. For example startPos 0 and endPos
	 * 60 send only end=60 and order_by, and processMsgGotVideoList then treats the missing start
	 * as 0.
	 */
	private boolean loadViewList(int startPos, int endPos) {
		Log.i(LOG_TAG, "loadViewList start -- " + startPos);
		if (null == sVideoEntry || sVideoEntry.getFilter().isEmpty()) {
			return false;
		}

		MsgOnlineVideoListReq protocolMsg = new MsgOnlineVideoListReq(
				(OnlineVideoFilter) sVideoEntry.getFilter().get(0));
		// The reply handler uses this index to pick the list and adapter, so it must be the column
		// the data is meant for.
		protocolMsg.mColumnIndex = mSubColumnFocusIndex;

		if (0 < startPos) {
			protocolMsg.setParameter("start", Integer.toString(startPos));
		}

		protocolMsg.setParameter("end", Integer.toString(endPos));

		// order_by is always sent; on the filter page focus 0 maps to rank_time.
		protocolMsg.setParameter("order_by", getOrderByValue());

		// 这里是加入分类字段
		Log.i(LOG_TAG,
				"loadViewList cur focus: " + mSubColumnView.getCurFocus());

		// Filter criteria are added only while the tab strip focus is 0; a criterion set to
		// FILTER_INDEX_ALL is left out rather than sent.
		if (mSubColumnView.getCurFocus() == 0) {
			if (null != mViewFilter) {
				int yearNum = mViewFilter.getYearNumber();
				long styleIndex = mViewFilter.getStyleIndex();
				long regionIndex = mViewFilter.getRegionIndex();
				Log.i(LOG_TAG, "yearNum: " + yearNum + "  styleIndex: "
						+ styleIndex + "  regionIndex: " + regionIndex);
				if (yearNum != ViewFilter.FILTER_INDEX_ALL) {
					protocolMsg
							.setParameter("year", Integer.toString(yearNum));
				}
				if (styleIndex != ViewFilter.FILTER_INDEX_ALL) {
					protocolMsg.setParameter("style_index",
							Long.toString(styleIndex));
				}
				if (regionIndex != ViewFilter.FILTER_INDEX_ALL) {
					protocolMsg.setParameter("region_index",
							Long.toString(regionIndex));
				}
			} else {
				Log.w(LOG_TAG,
						"mViewFilter is null or mViewFilter is not changed !");
			}
		}

		boolean rlt = false;
		int reqId = sendProtocolMsg(protocolMsg);
		if (-1 == reqId) {
			Log.w(LOG_TAG,
					"Failed to toUpdateByOnline by dispatch false result !!!");
		} else {
			rlt = true;
		}
		return rlt;

	}

	private String mContentDataType;
	/**
	 * Column whose adapter is reset by setCurPlayingColumnIndex when a tap comes from another
	 * column.
	 */
	private int mCurPlayingColumnIndex;
	/**
	 * Position i holds the adapter of page i, so it is indexed directly by column.
	 */
	private List<VideoListPageAdapter> mPageAdapters;
	/**
	 * Videos received so far per column, used to turn a tapped list position into a VideoInfor.
	 */
	private Map<Integer, List<VideoInfor>> mMapVideos;
	private Bitmap mDefaultVideoCover = null;

	private ViewFilter mViewFilter;
	private HomeChannelSharedAndUnsharedProcessor mHomeChannelSharedAndUnsharedProcessor;
	private MultiViewWorkspace mWorkspace;
	private LinearLayout mWorkSpaceContainer;
	private ViewMultiTxtStateTitle mSubColumnView;

	// 点击最新，最热，高分，重选时，这里是用的这个来判断的的。 最新 1，最热 2，高分 3，重选 0
	private int mSubColumnFocusIndex = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add_to_home:
			// Adding goes through a confirmation dialog; only its OK button calls doAddToHome.
			initDialogToAddToHome();
			break;
		}
	}
	
	private void doAddToHome() {
		Log.i(LOG_TAG, "---------doAddToHome-------");
		addToDesktop();
	}

	private void initDialogToAddToHome() {
		final DialogWarnning dialog = new DialogWarnning(this, false);
		OnClickListener btnOkListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAddToHome();
				dialog.cancel();
			}
		};

		OnClickListener btnCancleListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		};
		// The prompt shows the name from getDesktopName, which must stay in step with the name
		// that addToDesktop builds and stores.
		String strWarn = "将   \"" + getDesktopName() + "\" 添加为桌面入口?";
		dialog.setParameters(btnOkListener, btnCancleListener, strWarn);
		dialog.showDialog();
		dialog.resetIcon();
	}
	
	/**
	 * Joins the chosen style, region and year labels with "/" in that order on the filter page, or
	 * uses the focused tab's name on other pages; the trailing "/" is cut off, and with nothing
	 * chosen the data type's display name is used. For example style S and year 2012 give
	 * "S/2012".
	 */
	private String getDesktopName() {
		MediaDataType dataType = mApp.getDataCenter().getFrameData()
				.getDataTypeSource(mContentDataType);
		StringBuilder displayNKeys = new StringBuilder();
		if (mSubColumnView.getCurFocus() == 0) {
			if (null != mViewFilter) {
				int yearNum = mViewFilter.getYearNumber();
				long styleIndex = mViewFilter.getStyleIndex();
				long regionIndex = mViewFilter.getRegionIndex();
				Log.i(LOG_TAG, "yearNum: " + yearNum + "  styleIndex: "
						+ styleIndex + "  regionIndex: " + regionIndex);
				if (styleIndex != ViewFilter.FILTER_INDEX_ALL) {
					displayNKeys.append(dataType.getCategoryDisplayName((int) styleIndex
							) + "/");
				}
				if (regionIndex != ViewFilter.FILTER_INDEX_ALL) {
					displayNKeys.append(dataType.getRegionDisplayName((int) regionIndex
							 )+ "/");
				}
				if (yearNum != ViewFilter.FILTER_INDEX_ALL) {
					displayNKeys.append(Integer.toString(yearNum) + "/");
				}
			}
		} else {
			// Tab names come from the same array as the tab strip, so the focus index picks the
			// label the user sees.
			String subColumnName = getNormalSubColumnNames().get(mSubColumnFocusIndex);
			displayNKeys.append(subColumnName + "/");
		}
		if (displayNKeys.length() == 0) {
			displayNKeys.append( dataType.getDataTypeDisplayName());
		} else {
			displayNKeys.setLength( displayNKeys.length() - 1);
		}
		return displayNKeys.toString();
	}
	
	/**
	 * Repeats the naming logic of getDesktopName while collecting the filter values, so the two
	 * must change together, or the dialog text and the saved name will differ.
	 */
	private void addToDesktop() {
		Log.i(LOG_TAG, "addToDesktop");
		if (null == sVideoEntry || sVideoEntry.getFilter().isEmpty()) {
			return;
		}

		MediaDataType dataType = mApp.getDataCenter().getFrameData()
				.getDataTypeSource(mContentDataType);
		
		Map<String, String> filterValues = new HashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		
		if (mSubColumnView.getCurFocus() == 0) {
			if (null != mViewFilter) {
				int yearNum = mViewFilter.getYearNumber();
				long styleIndex = mViewFilter.getStyleIndex();
				long regionIndex = mViewFilter.getRegionIndex();
				Log.i(LOG_TAG, "yearNum: " + yearNum + "  styleIndex: "
						+ styleIndex + "  regionIndex: " + regionIndex);
				if (styleIndex != ViewFilter.FILTER_INDEX_ALL) {
					filterValues.put("style_index", Long.toString(styleIndex));
					sb.append(dataType.getCategoryDisplayName((int) styleIndex) + "/");
				}
				if (regionIndex != ViewFilter.FILTER_INDEX_ALL) {
					filterValues
							.put("region_index", Long.toString(regionIndex));
					sb.append(dataType.getRegionDisplayName((int) regionIndex) + "/");
				}
				if (yearNum != ViewFilter.FILTER_INDEX_ALL) {
					filterValues.put("year", Integer.toString(yearNum));
					sb.append(Integer.toString(yearNum) + "/");
				}
			}
		} else {
			// On a sorted page only order_by is kept, which encodes the current tab.
			filterValues.put("order_by", getOrderByValue());
			String subColumnName = getNormalSubColumnNames().get(mSubColumnFocusIndex );
			sb.append(subColumnName + "/");
		}
		
		if (sb.length() == 0) {
			sb = sb.append( dataType.getDataTypeDisplayName());
		} else {
			sb.setLength(sb.length() - 1);
		}
		String desktopName = sb.toString();
		// Any online entry in any desktop column with the same data type and the same display name
		// counts as a duplicate; if such an entry is not on the desktop, the user is told to add
		// it from the subscription list instead.
		boolean isHasOnDesktop = false;
		boolean isHide = false;
		List<VideoColumn> systemColumns = mApp.getDataCenter()
				.getDesktopColumn();
		for (int i = 0; i < systemColumns.size(); i++) {
			List<VideoEntry> entrys = mApp.getDataCenter()
					.getColumnEntries(systemColumns.get(i), false);

			for (VideoEntry entry : entrys) {
				if (entry instanceof VideoEntryOnline) {
					VideoEntryOnline entryOnline = (VideoEntryOnline) entry;
					// Reads the first filter of each online entry, so every stored online entry is
					// expected to have at least one filter.
					String filterType = ((OnlineVideoFilter) entryOnline
							.getFilter().get(0)).mDataType;

					if (mContentDataType.equals(filterType)
							&& desktopName.equals(entry.mDisplayName)) {
						isHasOnDesktop = true;
						if (!entry.mOnDeskTop) {
							isHide = true;
						}
					}

				}
			}

		}
		if (isHasOnDesktop) {
			if (isHide) {
				AndroidTools
						.ToastShow(ActivityOnlineChannelAll2.this,
								"请到 \"订阅\" 里添加", false);
			} else {
				AndroidTools.ToastShow(ActivityOnlineChannelAll2.this,
						"您已经添加过了", false);
			}
			return;
		}
		// Cover file in the app's files directory; "tv" and "mv" pick their own image, and any
		// other type keeps the movie image.
		String defaultCoverPath = mApp.getFilesDir().getPath() + "/";
		String BgName = "v2_window_bg_default_movie.png";
		if ("movie".equals(mContentDataType)) {
			BgName = "v2_window_bg_default_movie.png";
		}
		if ("tv".equals(mContentDataType)) {
			BgName = "v2_window_bg_default_tv.png";
		}
		if ("mv".equals(mContentDataType)) {
			BgName = "v2_window_bg_default_mv.png";
		}

		defaultCoverPath = defaultCoverPath + BgName;

		VideoEntryOnline entry = new VideoEntryOnline();
		entry.mHasDisplayName = true;
		entry.mDisplayName = desktopName;
		entry.setId(mApp.getCustomChannelMgr().getNextId());
		entry.mOnDeskTop = true;
		entry.setCoverImagePath(defaultCoverPath);
		// The new entry takes its column id from the entry this screen was opened with.
		entry.mDBColumnId = sVideoEntry.mDBColumnId;
		OnlineVideoFilter filter = new OnlineVideoFilter(
				OnlineVideoFilter.FilterType.CONDITIONAL);
		filter.mDataType = mContentDataType;
		// data_type is always present, so the map is never empty and cutting the last ";" below
		// always removes a separator. The pairs appear in HashMap iteration order, for example
		// "year=2012;data_type=movie".
		filterValues.put("data_type", mContentDataType);
		StringBuilder FilterStr = new StringBuilder();
		for (String key : filterValues.keySet()) {
			FilterStr.append(key);
			FilterStr.append("=");
			FilterStr.append(filterValues.get(key));
			FilterStr.append(";");
		}
		FilterStr.setLength(FilterStr.length() - 1);
		Log.i(LOG_TAG,
				new StringBuilder().append("the filter is: ").append(FilterStr)
						.toString());
		filter.setFilterStr(FilterStr.toString());
		entry.addFilter(filter);
		// The entry is stored through the data center; the success toast and analytics event
		// follow regardless of what addNewEntry does.
		mApp.getDataCenter().addNewEntry(entry);
		Log.i(LOG_TAG, entry.toString());
		AndroidTools.ToastShow(ActivityOnlineChannelAll2.this, "添加成功", false);
		MobclickAgent.onEvent(this, "function", "custom_channel");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG, "onDestroy");
		if (!mApp.hasInited()) {
			return;
		}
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
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(LOG_TAG, "onResume");
		if (!mApp.hasInited()) {
			return;
		}
		

	}

	@Override
	protected void onStart() {

		super.onStart();

		Log.i(LOG_TAG, "onStart");
		if (!mApp.hasInited()) {
			return;
		}
		// Re-activates every adapter when the screen becomes visible again; before the first
		// measurement the list is empty and the loop does nothing.
		for (VideoListPageAdapter page : mPageAdapters) {
			page.active();
		}

	}

	@Override
	protected void onStop() {
		Log.i(LOG_TAG, "onStop");
		super.onStop();
		if (mApp.hasInited()) {
			// Pairs with onStart so that adapters are inactive while the screen is stopped.
			for (VideoListPageAdapter page : mPageAdapters) {
				page.unactive();
			}
		}
	}

	/**
	 * Maps the focused tab to the server sort key: 1 to rank_new, 2 to rank_hot, 3 to rank_score,
	 * and 0 or any other value to rank_time.
	 */
	private String getOrderByValue() {
		String orderBy;
		switch (mSubColumnFocusIndex) {
		case 1:
			orderBy = "rank_new";
			break;
		case 2:
			orderBy = "rank_hot";
			break;
		case 3:
			orderBy = "rank_score";
			break;
		default:
			orderBy = "rank_time";
			break;
		}
		return orderBy;
	}

	/**
	 * List and video source replies are wrapped in Messages and posted to mBaseHandler, so they
	 * are handled in handleMessage; any other reply goes to the share processor. A list reply
	 * carries its status in arg2 and its request in obj.
	 */
	@Override
	protected void processProtocolMsg(AbstrProtoReqMsg protocolMsg) {
		if (protocolMsg != null) {
			ProtocolConstant.ReqType protocoltype = protocolMsg.getReqType();
			if (protocoltype.equals(ProtocolConstant.ReqType.EReq_OnlineVideoList)) {
				if (protocolMsg.getProcessCode() != AbstrProtoReqMsg.ProcessCode.DONE) {
					Log.w(LOG_TAG,
							"Failed to EReq_OnlineVideoList by "
									+ protocolMsg.getProcessCode().toString());
					Message msg = new Message();
					msg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
					msg.arg2 = HANDLE_ARG2_ID_ERR;
					msg.obj = protocolMsg;
					mBaseHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
					msg.obj = protocolMsg;
					msg.arg2 = HANDLE_ARG2_ID_OK;
					mBaseHandler.sendMessage(msg);
				}
			} else if (protocoltype.equals(ProtocolConstant.ReqType.EReq_GetVideoSourceInfor)) {
				Message msg = new Message();
				msg.what = HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE;
				msg.obj = protocolMsg;
				mBaseHandler.sendMessage(msg);
			} else {
				mHomeChannelSharedAndUnsharedProcessor.gotResp(protocolMsg);
			}
		}
	}

	@Override
	protected boolean handleMessage(Message msg) {
		// Only list replies are acted on; every other code is dropped but still reported as
		// handled by returning true.
		switch (msg.what) {
		case HANDLE_WHAT_ID_GOT_VIDEO_LIST:
			processMsgGotVideoList(msg);
			break;
		}
		return true;
	}

	/**
	 * On success, appends the received videos to the list and the adapter of the request's column,
	 * passing the start offset and the server's total count; an empty or missing list shows a "no
	 * more videos" toast, and a failed request shows a fetch-failure toast.
	 */
	private void processMsgGotVideoList(Message msg) {
		MsgOnlineVideoListReq req = (MsgOnlineVideoListReq) msg.obj;
		if (req != null) {
			if (msg.arg2 == HANDLE_ARG2_ID_OK) {
				MsgOnlineVideoListResp resp = (MsgOnlineVideoListResp) req
						.getResp();
				if (resp != null) {
					List<VideoInfor> newVideoInfors = resp.mVideoInfors;
					if (newVideoInfors != null && newVideoInfors.size() > 0) {
						int startPos = 0;
						String startNum = req.getParameter("start");
						if (startNum != null) {
							// A missing start means 0, because loadViewList leaves the parameter
							// out for position 0.
							startPos = Integer.parseInt(startNum);
						}
						Log.w(LOG_TAG, "HANDLE_WHAT_ID_GOT_VIDEO_LIST start is " + startPos
								 + ", newListSize = " + newVideoInfors.size());
						Log.i(LOG_TAG, "got list for column: "
								+ req.mColumnIndex);
						// req.mColumnIndex is the focus at the time the request was sent, so a
						// reply that arrives after a tab switch still lands in its original
						// column.
						mMapVideos.get(req.mColumnIndex).addAll(newVideoInfors);
						mPageAdapters.get(req.mColumnIndex).addVideos(
								newVideoInfors, startPos,
								resp.mTotalNum);
						
						// The reply's list is emptied only after the map has copied its items and
						// the adapter has been called with it.
						newVideoInfors.clear();
					} else {
						AndroidTools.ToastShow(
								ActivityOnlineChannelAll2.this,
								R.string.v2_no_more_video_note, false);
					}
				}
			} else {
				AndroidTools.ToastShow(ActivityOnlineChannelAll2.this,
						R.string.toast_get_video_list_fail, false);
			}
		}
	}

	@Override
	public void switchView(int viewPosition) {
		Log.i(LOG_TAG, "switchView: " + viewPosition);
	}

	@Override
	public void startSwitchView(int viewPosition) {
		Log.i(LOG_TAG, "startSwitchView: " + viewPosition);
		// Runs only when a swipe reaches a different page, and moves the tab focus and page state
		// to that page without asking the workspace to scroll again.
		if (mSubColumnFocusIndex != viewPosition) {
			mSubColumnFocusIndex = viewPosition;
			mSubColumnView.setFocus(viewPosition);
			doSwitchToPage(mSubColumnFocusIndex);
		}
	}

	// 改变值
	private void switchToSubColumn(int column) {
		// Tab taps move the workspace; tapping tab 0 again still runs the switch, which shows the
		// filter panel again and clears the filter results.
		Log.i(LOG_TAG, "switchToSubColumn : " + column);
		if (column != mSubColumnFocusIndex || column == 0) {
			mSubColumnFocusIndex = column;
			mWorkspace.switchView(column);
			doSwitchToPage(mSubColumnFocusIndex);
		}
	}

	/**
	 * Every switch shows the filter panel and drops all page 0 videos from both its adapter and
	 * its list. For columns 1 to 3 it restores the normal tab names and marks only that column's
	 * adapter as showing; for column 0 it stops there, and page 0 is marked showing only in
	 * onFilterOkClick.
	 */
	private void doSwitchToPage(int column) {
		mViewFilter.setVisibility(View.VISIBLE);
		mViewFilter.qiangdiao();
		mPageAdapters.get(0).clearAllVideos();
		mMapVideos.get(0).clear();
		if (mSubColumnFocusIndex != 0) {
			ViewMultiTxtStateTitle subFilter = (ViewMultiTxtStateTitle) findViewById(R.id.sub_column);
			subFilter.resetTitleTxtForFilter(getNormalSubColumnNames());
			for (VideoListPageAdapter page : mPageAdapters) {
				page.setShowing(false);
			}
			mPageAdapters.get(column).setShowing(true);
			return;
		}

	}

	@Override
	public void onFilterOkClick() {
		Log.i(LOG_TAG, "onFilterOkClick");
		mViewFilter.setVisibility(View.GONE);
		ViewMultiTxtStateTitle subFilter = (ViewMultiTxtStateTitle) findViewById(R.id.sub_column);
		subFilter.resetTitleTxtForFilter(getFilterSubColumnNames());
		mPageAdapters.get(0).clearAllVideos();
		mMapVideos.get(0).clear();
		mPageAdapters.get(0).setShowing(true);
	}

	/**
	 * Copies the channel_all_subcolumn array into a list whose positions match the column indexes.
	 */
	private List<String> getNormalSubColumnNames() {
		String[] subcolumnName = getResources().getStringArray(
				R.array.channel_all_subcolumn);
		List<String> rlt = new ArrayList<String>(subcolumnName.length);
		for (String s : subcolumnName) {
			rlt.add(s);
		}
		return rlt;
	}

	private List<String> getFilterSubColumnNames() {
		String[] subcolumnName = getResources().getStringArray(
				R.array.channel_all_subcolumn);
		// Only the local array is changed; the first label becomes the reselect text that
		// onFilterOkClick shows on tab 0.
		subcolumnName[0] = "重选";
		List<String> rlt = new ArrayList<String>(subcolumnName.length);
		for (String s : subcolumnName) {
			rlt.add(s);
		}
		return rlt;
	}

}
