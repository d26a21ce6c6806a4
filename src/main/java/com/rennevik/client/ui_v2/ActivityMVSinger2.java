/*
 * Shows singer lists as horizontally swipeable pages, one page and one SingerListPageAdapter per
 * filter of the VideoEntryOnline passed to enter(). onCreate builds the title bar, then waits for
 * the first pre-draw pass to size the container and build the workspace pages. Adapters ask for
 * rows through onGetSingerList, which sends a singer-list request. Replies come back in
 * processProtocolMsg, are posted to the base handler, and are added to the adapter whose column
 * index the request carries. The title bar and the workspace share mSubColumnFocusIndex, so a
 * swipe or a title tap keeps both in step and marks only one adapter as showing.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.SingerInfor;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgOnlineSingerListReq;
import com.rennevik.client.protocol.MsgOnlineSingerListResp;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.ui.IScrollViewListener;
import com.rennevik.client.ui.MultiViewWorkspace;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.tools.AndroidTools;

import java.util.ArrayList;
import java.util.List;

public class ActivityMVSinger2 extends BaseActivity implements View.OnClickListener,
		SingerListPageAdapter.OnGetSingerListListener, IScrollViewListener {
	private static String LOG_TAG = "ActivityMVSinger2";
	private static int LOAD_VIDEO_NUM_PER_TIME = 120;
	private static int LOAD_VIDEO_NUM_MAX = 1200;

	private static final int HANDLE_ARG2_ID_OK = 0;
	private static final int HANDLE_ARG2_ID_ERR = -1;

	private static final int HANDLE_WHAT_ID_GOT_VIDEO_LIST = 1;
	private static final int HANDLE_WHAT_ID_SELECT_FOCUS = 2;

	/**
	 * Static so enter() can hand the entry to the instance it starts. initView and
	 * initMutilScreenSpace dereference it, so the activity must be opened through enter() with a
	 * non-null entry.
	 */
	private static VideoEntryOnline mVideoEntry;
	/**
	 * Index i holds the adapter for filter i, which is also page i in the workspace and title i in
	 * the sub-column bar.
	 */
	private List<SingerListPageAdapter> mPageAdapters;

	private ViewMultiTxtStateTitle mSubColumnView;
	/**
	 * Shared focus: it picks the title highlight, the visible page, the showing adapter and the
	 * filter used for new requests.
	 */
	private int mSubColumnFocusIndex = 0;

	private LinearLayout mWorkSpaceContainer;
	/**
	 * Set once the workspace is built so the pre-draw listener, which fires on every frame, lays
	 * things out only once.
	 */
	private boolean mContainerMeasureFlag = false;
	private MultiViewWorkspace mWorkspace;

	/**
	 * A null entry is ignored and nothing is started.
	 */
	public static void enter(Context context, VideoEntryOnline videoEntry) {
		if (videoEntry != null) {
			mVideoEntry = videoEntry;
			Intent intent = new Intent(context, ActivityMVSinger2.class);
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
		// When the app is not initialised no layout is set, and onResume then finishes the
		// activity.
		if (mApp.hasInited()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.v2_a_singer2);
			mPageAdapters = new ArrayList<SingerListPageAdapter>();
			initView();
		}
	}

	private void initView() {
		TextView headlineView = (TextView) findViewById(R.id.headline);
		headlineView.setText(getResources().getString(R.string.v2_singer));

		Button backBtnView = (Button) findViewById(R.id.btn_back);
		backBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mSubColumnView = (ViewMultiTxtStateTitle) findViewById(R.id.sub_column);

		ViewMultiTxtStateTitle.initVideoSubColumnTitle(mSubColumnView);
		mSubColumnView
				.setSwitchFocusListener(new ViewMultiTxtStateTitle.OnSwitchListener() {
					@Override
					public void onSwitchFocus(int focusId) {
						switchSubColumnFocus(focusId);
					}
				});
		mSubColumnView.resetTitleTxt(mVideoEntry
				.getEntrySubColumnDisplayName());
		// Focus starts at the first filter before the workspace exists; initMutilScreenSpace later
		// shows that same page.
		mSubColumnFocusIndex = 0;
		mSubColumnView.setFocus(mSubColumnFocusIndex);

		// Sizing is deferred because the container's position in the window is only known after
		// layout.
		MeasureVideoListHeight();
	}

	private void MeasureVideoListHeight() {
		mWorkSpaceContainer = (LinearLayout) findViewById(R.id.workspace_container);
		ViewTreeObserver vto = mWorkSpaceContainer.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!mContainerMeasureFlag) {
					int[] location = new int[2];
					mWorkSpaceContainer.getLocationInWindow(location);

					int screenH = AndroidTools
							.getScreenHeight(ActivityMVSinger2.this);
					// The container fills the rest of the screen below its top edge, e.g. screen
					// height 1920 and top at 300 give 1620.
					int viewHeight = screenH - location[1];
					Log.i(LOG_TAG,
							"-------- got workspace height ------------: "
									+ viewHeight);

					ViewGroup.LayoutParams lp = mWorkSpaceContainer
							.getLayoutParams();
					lp.height = viewHeight;
					mWorkSpaceContainer.setLayoutParams(lp);

					initMutilScreenSpace(viewHeight);
					mContainerMeasureFlag = true;
				}
				// Returning true lets the current frame draw; the listener stays registered but
				// does nothing after the first pass.
				return true;
			}
		});
	}

	private void initMutilScreenSpace(int viewHeight) {
		LayoutInflater inflater = LayoutInflater.from(this);
		mWorkspace = (MultiViewWorkspace) inflater.inflate(
				R.layout.video_list_page_workspace, null);

		// One page per filter, so three filters give pages and adapters at indices 0, 1 and 2.
		for (int i = 0; i < mVideoEntry.getFilter().size(); i++) {
			LinearLayout page = (LinearLayout) inflater.inflate(
					R.layout.v2_e_singer_list_page, null);
			TextView notice = (TextView) page.findViewById(R.id.notice);
			ListView list = (ListView) page.findViewById(R.id.list);
			SingerListPageAdapter adapter = new SingerListPageAdapter(this, i,
					notice, list);
			adapter.setOnGetSingerListListener(this);
			adapter.active();
			mPageAdapters.add(adapter);
			mWorkspace.addSwitchView(page);
		}

		mWorkspace.setScrollViewListener(this);
		mWorkspace.setWidthHeight(AndroidTools.getScreenWidth(this), viewHeight);
		mWorkspace.setScrollTime(300);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		mWorkSpaceContainer.removeAllViews();
		mWorkSpaceContainer.addView(mWorkspace, lp);

		// The workspace is placed on the focused page, and doSwitchToPage marks only that adapter
		// as showing.
		mWorkspace.defaultSwitchView(mSubColumnFocusIndex);
		doSwitchToPage(mSubColumnFocusIndex);
	}

	@Override
	public void onGetSingerList(int columnIndex, int startPos, int endPos) {
		Log.i(LOG_TAG, "onGetSingerList -- columeIndex: " + columnIndex
				+ " startPos: " + startPos + " endPos: " + endPos);
		loadViewList(startPos, endPos);
	}

	private boolean loadViewList(int start, int end) {
		Log.i(LOG_TAG, "loadViewList start -- " + start);
		boolean sent = false;
		// Returns false without sending when there is no entry or no filter to request with.
		if (mVideoEntry == null || mVideoEntry.getFilter().isEmpty()) {
			return sent;
		}

		MsgOnlineSingerListReq reqMsg = new MsgOnlineSingerListReq(
				(OnlineVideoFilter) mVideoEntry.getFilter().get(
						mSubColumnFocusIndex));
		reqMsg.setStartEnd(start, end);
		// The column goes into the request so the reply is routed to the adapter that was focused
		// when it was sent.
		reqMsg.setColumnIndex(mSubColumnFocusIndex);

		Log.i(LOG_TAG,
				"loadViewList cur focus: " + mSubColumnView.getCurFocus());

		int reqID = sendProtocolMsg(reqMsg);
		// A request id of -1 means dispatch failed, and the method reports false.
		if (-1 == reqID) {
			Log.w(LOG_TAG,
					"Failed to toUpdateByOnline by dispatch false result !!!");
			sent = false;
		} else {
			sent = true;
		}
		return sent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more_add:
			AndroidTools.ToastShow(this, "add one video", false);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG, "onDestroy");
		if (!mApp.hasInited()) {
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "onRestart");
		if (!mApp.hasInited()) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "onPause");
		if (!mApp.hasInited()) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");
		if (!mApp.hasInited()) {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "onStart");
		if (!mApp.hasInited()) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "onStop");
		if (!mApp.hasInited()) {
		}
	}

	@Override
	protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) {
		if (reqMsg != null) {
			ProtocolConstant.ReqType reqType = reqMsg.getReqType();
			if (reqType
					.equals(ProtocolConstant.ReqType.EReq_OnlineSingerList)) {
				// Any process code other than DONE is reported as an error through arg2.
				if (reqMsg.getProcessCode() != AbstrProtoReqMsg.ProcessCode.DONE) {
					Log.w(LOG_TAG,
							"Failed to EReq_OnlineVideoList by "
									+ reqMsg.getProcessCode().toString());

					Message handleMsg = new Message();
					handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
					handleMsg.arg2 = HANDLE_ARG2_ID_ERR;
					handleMsg.obj = reqMsg;
					mBaseHandler.sendMessage(handleMsg);
				} else {
					Message handleMsg = new Message();
					handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
					handleMsg.obj = reqMsg;
					handleMsg.arg2 = HANDLE_ARG2_ID_OK;
					mBaseHandler.sendMessage(handleMsg);
				}
			}
		}
	}

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLE_WHAT_ID_GOT_VIDEO_LIST:
			processMsgGotVideoList(msg);
			break;
		default:
			break;
		}

		return true;
	}

	private void processMsgGotVideoList(Message msg) {
		// The cast holds because only singer-list requests are posted with
		// HANDLE_WHAT_ID_GOT_VIDEO_LIST.
		MsgOnlineSingerListReq req = (MsgOnlineSingerListReq) msg.obj;
		if (req != null) {
			if (msg.arg2 == HANDLE_ARG2_ID_OK) {
				MsgOnlineSingerListResp resp = (MsgOnlineSingerListResp) req
						.getResp();
				// A null response is dropped with no toast.
				if (resp != null) {
					List<SingerInfor> singerInfors = resp.mSingerInfor;
					if (singerInfors != null && singerInfors.size() > 0) {
						// The start position and total count are passed so the adapter can place
						// the rows and know how many remain.
						mPageAdapters.get(req.getColumnIndex()).addSingers(
								singerInfors, req.getStart(),
								resp.mTotalNum);
					} else {
						// An empty or null list shows the no-more-items toast instead of changing
						// the adapter.
						AndroidTools.ToastShow(this,
								R.string.v2_no_more_video_note, false);
					}
				}
			} else {
				AndroidTools.ToastShow(this,
						R.string.toast_get_video_list_fail, false);
			}
		}
	}

	@Override
	public void switchView(int newViewIndex) {
		Log.i(LOG_TAG, "switchView: " + newViewIndex);
	}

	@Override
	public void startSwitchView(int newViewIndex) {
		Log.i(LOG_TAG, "startSwitchView: " + newViewIndex);
		// Swipe path: the title bar follows the workspace. Repeating the same index changes
		// nothing.
		if (mSubColumnFocusIndex != newViewIndex) {
			mSubColumnFocusIndex = newViewIndex;
			mSubColumnView.setFocus(mSubColumnFocusIndex);
			doSwitchToPage(mSubColumnFocusIndex);
		}
	}

	private void switchSubColumnFocus(int newFocusIndex) {
		// Title-tap path: mirrors startSwitchView but moves the workspace to follow the title.
		if (newFocusIndex != mSubColumnFocusIndex) {
			mSubColumnFocusIndex = newFocusIndex;
			mWorkspace.switchView(mSubColumnFocusIndex);
			doSwitchToPage(mSubColumnFocusIndex);
		}
	}

	private void doSwitchToPage(int index) {
		// Every adapter is marked hidden first so exactly one is showing; index must lie within
		// mPageAdapters or get() throws.
		for (SingerListPageAdapter adapter : mPageAdapters) {
			adapter.setShowing(false);
		}
		mPageAdapters.get(index).setShowing(true);
	}
}
