/*
 * Shows the online videos of one channel data type as a paged list and fetches each page with a
 * protocol request. The static enter method stores the channel entry, and onCreate reads that
 * entry's first filter to learn the data type, builds the views and asks for the first page. The
 * sub-column title chooses the order: index 0 opens a filter panel, and indexes 1 to 3 sort the
 * list. Scrolling to the end asks for the next page. Responses come in through processProtocolMsg,
 * are posted to mBaseHandler and are handled in handleMessage. Any response whose id differs from
 * the last request sent is dropped.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgOnlineVideoListReq;
import com.rennevik.client.protocol.MsgOnlineVideoListResp;
import com.rennevik.client.protocol.MsgOnlineVideoPlaySourceReq;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.ui.CommomProgressDialog;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.tools.AndroidTools;

import java.util.ArrayList;
import java.util.List;

public class ActivityOnlineChannelAll extends BaseActivity implements View.OnClickListener, 
	AsynVideoListView2.ListViewScrollEndObserver, ViewFilter.IFilterButtonClickListener{

	/**
	 * arg2 values that mark a list response as failed or completed in the message posted by
	 * processProtocolMsg.
	 */
	private static final int HANDLE_ARG2_ID_ERR = -1;
	private static final int HANDLE_ARG2_ID_OK = 0;

	/**
	 * what codes that processProtocolMsg uses to route responses to handleMessage.
	 */
	private static final int HANDLE_WHAT_ID_GOT_VIDEO_LIST = 1;
	private static final int HANDLE_WHAT_ID_SELECT_FOCUS = 2;
	private static final int HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE = 3;

	/**
	 * Set by enter before the activity starts, then read by onCreate and by every loadViewList
	 * call. Because the field is static, a later enter replaces it for an instance that is already
	 * open.
	 */
	private static VideoEntryOnline sVideoEntry;

	private static String LOG_TAG = "ActivityOnlineChannelAll";
	/**
	 * A request whose end passes LOAD_VIDEO_NUM_MAX is refused. Start 540 gives end 600, which is
	 * sent; start 600 gives end 660, which is not sent. So at most 10 pages of 60 are loaded.
	 */
	private static int LOAD_VIDEO_NUM_PER_TIME = 60;
	private static int LOAD_VIDEO_NUM_MAX = 600;

	private Bitmap mDefaultVideoCover = null;		
	
	private ListView mContentListView;
	private ViewMultiTxtStateTitle mSubColumnView;
	private TextView mTextNoContentNotice;



	/**
	 * 0 means the filter panel is in focus; 1, 2 and 3 pick the order_by value through
	 * getOrderByValue.
	 */
	private int mSubColumnFocusIndex = 0;

	private AsynVideoListView2 mListImageAsynLoader;
	private VideoListAdapter mListDataAdapter;
	/**
	 * Id of the latest list request, or -1 until one has been sent. processMsgGotVideoList ignores
	 * responses with any other id.
	 */
	private int mCurProtocolReqId;
	private CommomProgressDialog mprotocolProgress;
	
	/**
	 * Start position of the last page that was added. With the adapter count, it decides whether
	 * the no-content notice shows.
	 */
	private int mListStartPos = 0;
	private ViewFilter mViewFilter;
	private String mContentDataType;

	/**
	 * A null entry returns without starting anything. Otherwise the entry is handed over through
	 * the static field, because the Intent carries no extras.
	 */
	public static void enter(Context context, VideoEntryOnline videoEntry)
	{
		if(null != videoEntry)
		{
			sVideoEntry = videoEntry;
		}else
		{
			return;
		}
		
		Intent intent = new Intent(context, ActivityOnlineChannelAll.class);
		context.startActivity(intent);
	}

	@Override public String GetName() {return LOG_TAG;}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup is skipped while the application is not initialized; the lifecycle methods
		// below check the same flag.
		if(mApp.hasInited()) {

		mCurProtocolReqId = -1;

		if(sVideoEntry.getFilter().size()>0) {
			mContentDataType = ((OnlineVideoFilter)sVideoEntry.getFilter().get(0)).mDataType;
		}
		
		
		// Android requires requestWindowFeature to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v2_a_online_channel_all);
		
		initView();
		// mListStartPos is 0 here, so the first request sends no "start" parameter.
		loadViewList(mListStartPos);
		}
	}

	private void initView() {
		TextView headlineView = (TextView)findViewById(R.id.headline);
		headlineView.setText(getResources().getString(R.string.all)+mApp.getDataCenter().getFrameData().
			getDataTypeDisplayName(mContentDataType));

		Button backBtnView = (Button)findViewById(R.id.btn_back);	
		backBtnView.setOnClickListener(this);


		Button searchBtnView = (Button)findViewById(R.id.btn_search);
		searchBtnView.setOnClickListener(this);

		mTextNoContentNotice=(TextView)findViewById(R.id.no_content_notice);
		mTextNoContentNotice.setVisibility(View.GONE);


		mContentListView = (ListView)findViewById(R.id.content_list);


		// The adapter sends item clicks back to onClick, which tells items apart by view id and by
		// the Integer position stored in the view's tag.
		mListDataAdapter = new VideoListAdapter(this, mContentDataType, mApp.getDataCenter().getFrameData(), false);
		mListDataAdapter.setOnClickListener(this);
		mListDataAdapter.setIsHideEpisodeBtn(true);

		// The loader fills the list through the adapter and reports the end of a scroll to
		// scrollTouchEnd, which loads the next page.
		mListImageAsynLoader = new AsynVideoListView2();
		
		mListImageAsynLoader.init(this, mContentListView, false, false,mListDataAdapter);
		mListImageAsynLoader.setScrollTouchEndObserver(this);

		mSubColumnView = (ViewMultiTxtStateTitle)findViewById(R.id.sub_column);
		final int focusTxtColor = getResources().getColor(R.color.v2_sub_column_text_f);
		final int indicatorBgColor = getResources().getColor(R.color.v2_sub_column_indicator_bg);
		mSubColumnView.init(18, getResources().getColor(R.color.v2_sub_column_text), focusTxtColor,
		indicatorBgColor, focusTxtColor);
		mSubColumnView.setSwitchFocusListener(new ViewMultiTxtStateTitle.OnSwitchListener() {
			@Override
			public void onSwitchFocus(int index) {
				switchToSubColumn(index);
			}
		});

		mSubColumnView.resetTitleTxt(getNormalSubColumnNames());
		// The field is set before setFocus. If setFocus reports the switch, switchToSubColumn sees
		// the same non-zero index and returns without a second request.
		mSubColumnFocusIndex = 1;
		mSubColumnView.setFocus(mSubColumnFocusIndex);
		
		Log.i(LOG_TAG,"content data type: "+mContentDataType);

		mViewFilter = (ViewFilter)findViewById(R.id.view_filter);
		// The filter panel starts hidden; it shows only when sub-column 0 is chosen.
		mViewFilter.init(mApp.getDataCenter().getFrameData().getDataTypeSource(mContentDataType));
		mViewFilter.setOnFilterButtonClickListener(this);
		mViewFilter.setVisibility(View.GONE);
		
	}
	
	@Override
	public void showProgress() {
		if(mprotocolProgress == null){
			mprotocolProgress = new CommomProgressDialog();
		}

		if(mprotocolProgress.isLoading()){
			mprotocolProgress.stopProgressBar();
		}

		mprotocolProgress.showProgressBar(this);
	}


	@Override
	public void stopProgress() {
		if(mprotocolProgress != null && mprotocolProgress.isLoading()){
			mprotocolProgress.stopProgressBar();
		}
	}

	private void switchToSubColumn(int index) {
		// Choosing the index that is already in focus does nothing, except index 0, which reopens
		// the filter panel each time it is chosen.
		if(index != mSubColumnFocusIndex || 0==index){
			mSubColumnFocusIndex = index;
		}else{
			return;
		}
		
		// Index 0 clears the list and shows the filter panel but sends no request; onFilterOkClick
		// sends it. Other indexes hide the panel, clear the list and reload from position 0 with
		// the new order.
		if(0==mSubColumnFocusIndex){
			mListImageAsynLoader.clearData(true);
			mListStartPos=0;
			setLoadingBarVisible(false);
			mViewFilter.setVisibility(View.VISIBLE);
			mViewFilter.qiangdiao();
			mContentListView.setVisibility(View.GONE);
		} else {
			mViewFilter.setVisibility(View.GONE);
			mContentListView.setVisibility(View.VISIBLE);
			ViewMultiTxtStateTitle theTitle = (ViewMultiTxtStateTitle)this.findViewById(R.id.sub_column);
			theTitle.resetTitleTxtForFilter(getNormalSubColumnNames());
			
			mListImageAsynLoader.clearData(true);
			mListStartPos=0;
			setLoadingBarVisible(true);
			loadViewList(0);
		}

	}

	private List<String> getNormalSubColumnNames() {
		String[] subcolumnName = getResources().getStringArray(R.array.channel_all_subcolumn);
		List<String> columnNames = new ArrayList<String>(subcolumnName.length);
		for(String name:subcolumnName) {
			columnNames.add(name);
		}
		
		return columnNames;
	}

	/**
	 * Used after the filter is confirmed, so the first title shows a fixed reselect label instead
	 * of the normal one.
	 */
	private List<String> getFilterSubColumnNames(){
		String[] subcolumnName = getResources().getStringArray(R.array.channel_all_subcolumn);
		subcolumnName[0] = "重选";
		List<String> columnNames = new ArrayList<String>(subcolumnName.length);
		for(String name:subcolumnName) {
			columnNames.add(name);
		}
		
		return columnNames;
	}
	
	
	@Override
	public void onFilterOkClick() {
		Log.i(LOG_TAG,"onFilterOkClick");
		mViewFilter.setVisibility(View.GONE);
		mContentListView.setVisibility(View.VISIBLE);
		ViewMultiTxtStateTitle theTitle = (ViewMultiTxtStateTitle)this.findViewById(R.id.sub_column);
		theTitle.resetTitleTxtForFilter(getFilterSubColumnNames());
		
		mListImageAsynLoader.clearData(true);
		mListStartPos=0;
		setLoadingBarVisible(true);
		loadViewList(0);
	}

	/**
	 * Returns false and sends nothing in three cases: there is no entry or filter, the page would
	 * pass the cap, or sendProtocolMsg returns -1. The request is always built from the entry's
	 * first filter.
	 */
	private  boolean loadViewList(int startNum) {
		Log.i(LOG_TAG,"loadViewList start -- "+startNum);
		
		if(null == sVideoEntry || sVideoEntry.getFilter().isEmpty()) {
			return false;
		}

		int newStartNum = startNum;
		int newEndNum = newStartNum + LOAD_VIDEO_NUM_PER_TIME;

		if(newEndNum > LOAD_VIDEO_NUM_MAX) {
			return false;
		}

		MsgOnlineVideoListReq reqMsg = new MsgOnlineVideoListReq((OnlineVideoFilter)sVideoEntry.getFilter().get(0));
			// "start" is sent only for later pages. processMsgGotVideoList treats a missing
			// "start" as 0 and clears the list before adding.
			if(startNum > 0){
				reqMsg.setParameter("start", Integer.toString(newStartNum));
			}
			reqMsg.setParameter("end", Integer.toString(newEndNum));
			reqMsg.setParameter("order_by", getOrderByValue());		
		
		Log.i(LOG_TAG,"loadViewList cur focus: "+mSubColumnView.getCurFocus());
		
		// Filter values are sent only while the title focus is 0. Each one is left out when it
		// equals FILTER_INDEX_ALL.
		if(mSubColumnView.getCurFocus()==0){ //过滤变化
			
			if(mViewFilter!=null){
				int yearNum = mViewFilter.getYearNumber();
				long styleIndex = mViewFilter.getStyleIndex();
				long regionIndex = mViewFilter.getRegionIndex();
				Log.i(LOG_TAG,"yearNum: "+yearNum+"  styleIndex: "+styleIndex+"  regionIndex: "+regionIndex);
				
				if(yearNum!=ViewFilter.FILTER_INDEX_ALL){
					reqMsg.setParameter("year", Integer.toString(yearNum));
				}

				if(styleIndex!=ViewFilter.FILTER_INDEX_ALL){
					reqMsg.setParameter("style_index", Long.toString(styleIndex));
				}

				if(regionIndex!=ViewFilter.FILTER_INDEX_ALL){
					reqMsg.setParameter("region_index", Long.toString(regionIndex));
					
				}
			}else{
				Log.w(LOG_TAG, "mViewFilter is null or mViewFilter is not changed !");
			}
		}
		
		int id = sendProtocolMsg(reqMsg);
		if(-1 == id){
			Log.w(LOG_TAG, "Failed to toUpdateByOnline by dispatch false result !!!");
			return false;
		}

		// Recorded only after a successful send. From then on, a response to an earlier request is
		// dropped.
		mCurProtocolReqId = id;
		if(startNum == 0)
		{
			setLoadingBarVisible(true);
		}
		return true;
	}

	private void setLoadingBarVisible(boolean isVisible)
	{
		if(mTextNoContentNotice!=null)
		{
			if(isVisible)
			{
				mTextNoContentNotice.setText(getResources().getString(R.string.v2_notice_loading));
				mTextNoContentNotice.setVisibility(View.VISIBLE);
			}
			else
			{
				mTextNoContentNotice.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The next page starts at the number of items the adapter now holds.
	 */
	@Override public void scrollTouchEnd() {
		loadViewList(mListDataAdapter.getCount());
		
	}

	@Override public void onClick(View arg0) {		 
		// For list item views, the tag holds the item's Integer position in the adapter.
		switch (arg0.getId()){
			case R.id.btn_back:{
				finish();
			}break;
			case R.id.btn_search:{
				Intent intent = new Intent(this, ActivitySearch2.class);
				startActivity(intent);
			}break;
			case R.id.based_infor: {
				Integer index = (Integer)arg0.getTag();
				mListDataAdapter.resetExtendedInfoViewVisible(index);
			}break;
			case R.id.video_cover: {
				Integer videoIndex = (Integer)arg0.getTag();
				VideoInfor videoInfor = (VideoInfor)mListDataAdapter.getItem(videoIndex);
				ActivityOnlineVideoDetail.enter(this, videoInfor, false);
			}break;
			case R.id.episode:{
				Log.i(LOG_TAG, "R.id.episode");
				Integer index = (Integer)arg0.getTag();
				VideoInfor clickedVideo = (VideoInfor)mListDataAdapter.getItem(index);
				if(clickedVideo != null){
					// Movies and micro movies open the detail screen with the flag set to true. An
					// mv opens the list of its first actor and does nothing when there are no
					// actors. Other types do nothing.
					if("micromovie".equals(clickedVideo.getDataType()) || "movie".equals(clickedVideo.getDataType())){
						Log.i(LOG_TAG, "is movie or micro movie.");
						Log.i(LOG_TAG, "trailer: "+clickedVideo.getTrailerUrl());
						ActivityOnlineVideoDetail.enter(this, clickedVideo, true);
					}
					else if(clickedVideo.getDataType().equals("mv")) {
						
						if(clickedVideo.getActors().size()  > 0){
							ActivityOnlineContentChannel.enterSingerMvList(this,  (String)clickedVideo.getActors().get(0));
						}
					}
				}	
			}break;
			case R.id.tools_store:
			{
				// The toast shows before the add, and the add itself runs asynchronously.
				AndroidTools.ToastShow(this, R.string.v2_add_video_note, false);
				Integer videoIndex = (Integer)arg0.getTag();
				VideoInfor videoInfor = (VideoInfor)mListDataAdapter.getItem(videoIndex);
				mApp.getDataCenter().getMyChannelVideoMgr().addNewVideoAsyn(mContentDataType, videoInfor.getVideoId());
			}break;
			default:{}break;
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG, "onDestroy");
		if(mApp.hasInited()) {
		}
	 }

	@Override protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "onRestart");
		if(mApp.hasInited()) {
			// The image loader is active between onStart or onRestart and onStop.
			mListImageAsynLoader.activeImageLoader();
		}
	}

	@Override protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "onPause");
		if(mApp.hasInited()) {
		}
	}

	@Override protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");
		if(mApp.hasInited()) {
		}
	}

	@Override protected void onStart() {
		super.onStart();
		if(mApp.hasInited()) {
		Log.i(LOG_TAG, "onStart");
		mListImageAsynLoader.activeImageLoader();
		}
	}

	@Override protected void onStop() {
		Log.i(LOG_TAG, "onStop");
		super.onStop();
		if(mApp.hasInited()) {
			mListImageAsynLoader.unactiveImageLoader();
		}
	}

	

	private Bitmap getDefaultVideoCover() {
		// Decoded on the first call and cached for later calls.
		if(mDefaultVideoCover == null){
			mDefaultVideoCover = BitmapFactory.decodeResource(getResources(), R.drawable.v2_online_video_cover_bg, null);
		}

		return mDefaultVideoCover;
	}
	
	private String getOrderByValue()
	{
		String orderByValue = "";
		// Index 0, and any index outside 1 to 3, falls to rank_time, the order used with the
		// filter.
		switch (mSubColumnFocusIndex) {
		case 1: //最新
			orderByValue="rank_new";
			break;
		case 2: //最热
			orderByValue="rank_hot";
			break;
		case 3: //评分
			orderByValue="rank_score";
			break;
		default: //筛选
			orderByValue="rank_time";
			break;
		}
		
		return orderByValue;
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Process communication message.
	/////////////////////////////////////////////////////////////////////////
	@Override protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) {
		// Only list and source responses are forwarded, with the request itself in obj. A list
		// response gets arg2 ERR unless its process code is DONE.
		if(null == reqMsg) return;

		ProtocolConstant.ReqType reqType = reqMsg.getReqType();
		if(reqType.equals(ProtocolConstant.ReqType.EReq_OnlineVideoList)) {
			//process error.
			if(reqMsg.getProcessCode() != AbstrProtoReqMsg.ProcessCode.DONE) {
				Log.w(LOG_TAG, "Failed to EReq_OnlineVideoList by " + reqMsg.getProcessCode().toString());
				Message handleMsg = new Message();
				handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
				handleMsg.arg2 = HANDLE_ARG2_ID_ERR;
				handleMsg.obj = reqMsg;
				mBaseHandler.sendMessage(handleMsg);
			}
			else{
				Message msg = new Message();
				msg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
				msg.obj = reqMsg;
				msg.arg2 = HANDLE_ARG2_ID_OK;
				mBaseHandler.sendMessage(msg);
			}

		}
		else if(reqType.equals(ProtocolConstant.ReqType.EReq_GetVideoSourceInfor)) {
			Message msg = new Message();
			msg.what = HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE;
			msg.obj = reqMsg;
			mBaseHandler.sendMessage(msg);
		}
	}

	@Override protected boolean handleMessage(Message msg) {
		switch(msg.what) {
		case HANDLE_WHAT_ID_GOT_VIDEO_LIST: {
			processMsgGotVideoList(msg);
		}break;
		case HANDLE_WHAT_ID_GOT_VIDEO_RESOUCE: {
			toProcessGotVideoSourceInfor((MsgOnlineVideoPlaySourceReq)msg.obj);
		}break;
		default: break;
		}

		// Returns true for every message, including what codes it does not handle.
		return true;
	}


	private void processMsgGotVideoList(Message msg) {
		// The loading label is hidden first, even when the response turns out to be stale.
		setLoadingBarVisible(false);
		MsgOnlineVideoListReq req = (MsgOnlineVideoListReq)msg.obj;
		if(null == req) return;

		if(mCurProtocolReqId != req.getId()) {
			Log.e(LOG_TAG, "got req id NOT record id! ");
			return;
		}

		if(msg.arg2 == HANDLE_ARG2_ID_OK) { //ok.
			boolean isRefresh = false;
			MsgOnlineVideoListResp resp = (MsgOnlineVideoListResp)req.getResp();
			if(null != resp){
				List<VideoInfor> newList = resp.mVideoInfors;
				if(newList != null && newList.size() > 0) {
					String startNumStr = req.getParameter("start");
					int start = 0;
					if(startNumStr != null)
					{
						start = Integer.parseInt(startNumStr);
					}
					// Worked case: start "60" appends the items to those already shown and sets
					// mListStartPos to 60. No start means 0, so the list is cleared and then
					// filled.
					if(start == 0)
					{
						mListImageAsynLoader.clearData(isRefresh);
					}
					Log.i(LOG_TAG, "HANDLE_WHAT_ID_GOT_VIDEO_LIST start is "+start+", newListSize = "+newList.size());
					mListImageAsynLoader.addData(newList, isRefresh, true);
					mListStartPos=start;	

					setLoadingBarVisible(false);
					
					newList.clear();
					
					mTextNoContentNotice.setVisibility(View.GONE);
				}else{
					// An empty page shows the no-content notice only when nothing is listed and
					// the last page began at 0. The no-more toast shows in both cases.
					if(mListDataAdapter.getCount()==0 && mListStartPos==0){
						mTextNoContentNotice.setText(getResources().getString(R.string.v2_notice_no_content));
						mTextNoContentNotice.setVisibility(View.VISIBLE);
					}else{
						mTextNoContentNotice.setVisibility(View.GONE);
					}
					AndroidTools.ToastShow(this, R.string.v2_no_more_video_note, false);

					return;
				}
			}
		}else { //error.
			// On failure the notice text is set to no-content but is visible only while the list
			// is empty, so pages already loaded stay on screen.
			mTextNoContentNotice.setText(getResources().getString(R.string.v2_notice_no_content));
			mTextNoContentNotice.setVisibility(mListDataAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			AndroidTools.ToastShow(this, R.string.toast_get_video_list_fail, false);
		}
	}

	private void toProcessGotVideoSourceInfor(MsgOnlineVideoPlaySourceReq reqMsg) {
		// A source response only hides the loading label.
		if(null == reqMsg) return;
		setLoadingBarVisible(false);
	}

}
