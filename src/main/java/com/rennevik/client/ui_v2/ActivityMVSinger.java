/*
 * Shows a paged list of singers for one sub-column of a video entry, fetched through protocol
 * requests. enter() stores the entry in a static field before starting the activity. onCreate
 * builds the views and requests the first page. processProtocolMsg posts each singer-list result
 * to the base handler, and handleMessage passes it to processMsgGotVideoList, which adds the rows
 * to the adapter. Scrolling to the list end and switching sub-columns call loadViewList again, and
 * mLastVideoListReqId keeps only the newest request's result. Image loading is turned on in
 * onStart and onRestart and off in onStop.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.SingerInfor;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgOnlineSingerListReq;
import com.rennevik.client.protocol.MsgOnlineSingerListResp;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.ui.ViewMultiTxtStateTitle;
import com.rennevik.tools.AndroidTools;

import java.util.List;

public class ActivityMVSinger extends BaseActivity implements View.OnClickListener{
	private static String LOG_TAG = "ActivityMVSinger";
	private static final int HANDLE_WHAT_ID_GOT_VIDEO_LIST = 0x01;

	private static final int HANDLE_ARG2_ID_OK = 0;
	private static final int HANDLE_ARG2_ID_ERR = -1;
	private static final int HANDLE_WHAT_ID_SELECT_FOCUS = 2;
	/**
	 * Static so that enter() can hand the entry over without intent extras. initView and
	 * loadViewList read it, so it must be set before the activity is created. A later enter() call
	 * replaces it for any instance still alive.
	 */
	private static VideoEntryOnline mVideoEntry=null;
	
	private String mContentDataType;
	private Bitmap mDefaultVideoCover=null;
	private TextView mTextNoContentNotice;
	
	private ListView mContentListView;
	private SingerListAdapter mListDataAdapter;
	private AsynLoadSingerListImageMgr mAsynLoadSingerListMgr;
	private ProgressBar mLoadingBar;

	private ViewMultiTxtStateTitle mSubColumnView;
	private int mSubColumnFocusIndex = 0;

	/**
	 * Start index of the last page received. It is reset to 0 when the sub-column changes.
	 */
	private int mListStartPos = 0;
	/**
	 * Total reported by the server. It stays 0 until the first successful response, and while it
	 * is 0 toLoadMoreSinger requests nothing.
	 */
	private int mFoundTotalNum=0;
	/**
	 * Lets the "no more" toast show once per run of refused load-more attempts. It is re-armed
	 * whenever a further page is requested.
	 */
	private boolean mShowNoMoreNoteFlag = true;
	private static int LOAD_VIDEO_NUM_PER_TIME = 120;
	private static int LOAD_VIDEO_NUM_MAX = 1200;
	/**
	 * Id of the newest request sent. Results carrying any other id are dropped, so a slow answer
	 * for an old sub-column cannot mix into the list.
	 */
	private int mLastVideoListReqId=-1;
	
	/**
	 * A null entry is ignored, so no activity starts and the previous static entry stays.
	 */
	public static void enter(Context ctx,VideoEntryOnline entry){
		if(entry!=null){
			mVideoEntry=entry;
			
			Intent intent=new Intent(ctx,ActivityMVSinger.class);
			ctx.startActivity(intent);
			
		}
	}
	@Override
	public String GetName() {
		
		return LOG_TAG;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Views are built only when the app has initialised. Otherwise onResume finishes the
		// activity, and the lifecycle methods skip the image loader, which would still be null.
		if (mApp.hasInited()){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.v2_a_singer);
	        
	        initView();
	        loadViewList(mListStartPos);
		}
	}
	
	private void initView(){
		TextView title = (TextView)findViewById(R.id.headline);
		title.setText(getResources().getString(R.string.v2_singer));
		
		Button btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener(){  
			@Override  
			public void onClick(View v) { 
				ActivityMVSinger.this.finish();
			}  
		    });

		mTextNoContentNotice = (TextView)findViewById(R.id.no_content_notice);
		// The notice stays visible until a non-empty first page arrives.
		mTextNoContentNotice.setVisibility(View.VISIBLE);
		
		mContentListView = (ListView)findViewById(R.id.channel_list);
		mListDataAdapter = new SingerListAdapter(this,mContentListView);
		mContentListView.setAdapter(mListDataAdapter);
		
		mAsynLoadSingerListMgr = new AsynLoadSingerListImageMgr();
		mAsynLoadSingerListMgr.init(this,mContentListView, mListDataAdapter);
				
		// load the next page once the list is scrolled to its end
		mAsynLoadSingerListMgr.setListViewScrollEndObserver(new AsynLoadSingerListImageMgr.ListViewScrollEndObserver(){
			@Override
			public void scrollTouchEnd() {
				toLoadMoreSinger();
			}
		});
    
		mContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SingerInfor data= (SingerInfor)mListDataAdapter.getItem(position);
				if(data!=null){
					ActivityOnlineContentChannel.enterSingerMvList(ActivityMVSinger.this,data.mSingerName);	
				}
				
			}
		});
		
		mSubColumnView = (ViewMultiTxtStateTitle)findViewById(R.id.sub_column);
		ViewMultiTxtStateTitle.initVideoSubColumnTitle(mSubColumnView);
		mSubColumnView.setSwitchFocusListener(new ViewMultiTxtStateTitle.OnSwitchListener(){
			@Override
			public void onSwitchFocus(int index) {
				switchToSubColumn(index);
			}			
		});
		
		// Focus starts at index 0 to match mSubColumnFocusIndex, which loadViewList uses to pick
		// the filter.
		mSubColumnView.resetTitleTxt(mVideoEntry.getEntrySubColumnDisplayName());
		mSubColumnFocusIndex = 0;
		mSubColumnView.setFocus(mSubColumnFocusIndex);
	}
	
	/**
	 * Re-selecting the focused index does nothing. Old rows are cleared only when the new request
	 * was actually sent, so a failed send leaves the previous list on screen.
	 */
	private void switchToSubColumn(int index){
		if(index != mSubColumnFocusIndex){
			mSubColumnFocusIndex = index;
			mTextNoContentNotice.setText(getResources().getString(R.string.v2_notice_loading));
			mTextNoContentNotice.setVisibility(View.VISIBLE);
			mListStartPos = 0;
			mFoundTotalNum = 0;
			if(loadViewList(mListStartPos)){
				mAsynLoadSingerListMgr.clearData(true);
			}
		}
	}
	
	private void toLoadMoreSinger(){
		// Example: with 240 rows shown and a total of 500, 240+120=360 is at most 1200, so the
		// page from 240 is requested. With 1200 rows shown, 1320 exceeds the cap and the toast
		// path runs instead.
		if(mListDataAdapter.getCount()<mFoundTotalNum&&mFoundTotalNum>0
				&&mListDataAdapter.getCount()+LOAD_VIDEO_NUM_PER_TIME<=LOAD_VIDEO_NUM_MAX){
			loadViewList(mListDataAdapter.getCount());
			mShowNoMoreNoteFlag = true;
		}else{
			if(mShowNoMoreNoteFlag){
				AndroidTools.ToastShow(this, R.string.v2_no_more_video_note,false);
				mShowNoMoreNoteFlag = false;
			}
		}
	}
	
	/**
	 * Returns true only when a request was dispatched. It needs a non-empty filter list, and
	 * mSubColumnFocusIndex must be a valid index into that list.
	 */
	private boolean loadViewList(int pos){
		boolean processRet = false;
		Log.i(LOG_TAG, "loadViewList start -- "+pos);
		if(mVideoEntry!=null&&!mVideoEntry.getFilter().isEmpty()){
			
			int startNo = pos;
			int endNo = startNo + ActivityMVSinger.LOAD_VIDEO_NUM_PER_TIME;
			
			// Caps paging at LOAD_VIDEO_NUM_MAX: with 120 per page the last accepted start is 1080
			// (end 1200), so at most 1200 singers are listed.
			if(endNo> ActivityMVSinger.LOAD_VIDEO_NUM_MAX){
				return false;
			}
			
			MsgOnlineSingerListReq msgReq= new MsgOnlineSingerListReq((OnlineVideoFilter)mVideoEntry.getFilter().get(mSubColumnFocusIndex));
			msgReq.setStartEnd(startNo, endNo);
			Log.i(LOG_TAG, "loadViewList cur focus: "+mSubColumnView.getCurFocus());

			// A result of -1 means dispatch failed; mLastVideoListReqId then keeps its old value.
			int reqId = sendProtocolMsg(msgReq);
			if(-1==reqId){
				Log.w(LOG_TAG, "Failed to toUpdateByOnline by dispatch false result !!!");
			}else{
				mLastVideoListReqId = reqId;
				// The loading bar is shown only for a first page, and setLoadingBarVisible does
				// nothing while mLoadingBar is null.
				if(startNo == 0){
					setLoadingBarVisible(true);
				}
				processRet = true;
			}			
			
		}
		
		return processRet;
		
	}
	
	private void setLoadingBarVisible(boolean visible){
		if(mLoadingBar!=null){
			if(visible){
				mLoadingBar.setVisibility(View.VISIBLE);
			}else{
				mLoadingBar.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
 		case R.id.based_infor:
 			Integer item = (Integer)v.getTag();
 			break;
		case R.id.btn_more_add:
			AndroidTools.ToastShow(this,"add one video",false);			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG, "onDestroy");
		if (!mApp.hasInited()){
	
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "onRestart");

		if (mApp.hasInited()){
			mAsynLoadSingerListMgr.activeImageLoader();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "onPause");

		if (!mApp.hasInited()){
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");
		
		if (!mApp.hasInited()){
			finish();
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "onStart");

		if (mApp.hasInited()){
			mAsynLoadSingerListMgr.activeImageLoader();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "onStop");
		
		if (mApp.hasInited()){
			mAsynLoadSingerListMgr.unactiveImageLoader();
		}
	}

    /**
     * Decoded once on first use and then reused from the field.
     */
    private Bitmap getDefaultVideoCover(){
    	if(mDefaultVideoCover==null){
    		mDefaultVideoCover = BitmapFactory.decodeResource(this.getResources(),R.drawable.v2_online_video_cover_bg,null);
    	}
    	return mDefaultVideoCover;
    }
	
    @Override
	protected void processProtocolMsg(AbstrProtoReqMsg msg){
		if(msg!=null){
			ProtocolConstant.ReqType type = msg.getReqType();
			
			if(type.equals(ProtocolConstant.ReqType.EReq_OnlineSingerList)){
				if(msg.getProcessCode()!=AbstrProtoReqMsg.ProcessCode.DONE){
					Log.w(LOG_TAG, "Failed to EReq_OnlineVideoList by "+ msg.getProcessCode().toString());
					Message handlerMsg = new Message();
					handlerMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
					handlerMsg.arg2 = ActivityMVSinger.HANDLE_ARG2_ID_ERR;
					handlerMsg.obj = msg;
					mBaseHandler.sendMessage(handlerMsg);
				}else{
					Message handlerMsg = new Message();
					handlerMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
					handlerMsg.obj = msg;
					handlerMsg.arg2 = ActivityMVSinger.HANDLE_ARG2_ID_OK;
					mBaseHandler.sendMessage(handlerMsg);	
				}
			}
			
		}
	}
    
    @Override
	protected boolean handleMessage(Message msg){
		switch(msg.what){
			case HANDLE_WHAT_ID_GOT_VIDEO_LIST:{
				processMsgGotVideoList(msg);
				break;
			}			
			default:break;	
		}	
		return true;
	}
	
	private void processMsgGotVideoList(Message msg){
		
		// The bar is hidden before the id check, so a stale response hides it too.
		setLoadingBarVisible(false);
			
		MsgOnlineSingerListReq reqMsg=(MsgOnlineSingerListReq)msg.obj;
		// ignore responses to requests that have been superseded
		if(reqMsg!=null&&mLastVideoListReqId==reqMsg.getId()){
			if(msg.arg2==ActivityMVSinger.HANDLE_ARG2_ID_OK){
				MsgOnlineSingerListResp resp=(MsgOnlineSingerListResp)reqMsg.getResp();
				if(resp!=null){
					mFoundTotalNum=resp.mTotalNum;
					// The page start comes from the request itself. addData is told whether this
					// is the first page, so a page starting at 0 is handled separately from
					// appended pages.
					mListStartPos = reqMsg.getStart();
					List<SingerInfor> videoList = resp.mSingerInfor;
					if(videoList!=null&&videoList.size()>0){
						mListDataAdapter.addData(videoList,true,mListStartPos == 0);
						mTextNoContentNotice.setVisibility(View.GONE);
					}else{
						// An empty page shows the no-content notice only when the list is empty
						// and this was the first page. In every empty case the "no more" toast is
						// shown.
						if(mListDataAdapter.getCount() == 0 && mListStartPos == 0){
							mTextNoContentNotice.setText(getResources().getString(R.string.v2_notice_no_content));
							mTextNoContentNotice.setVisibility(View.VISIBLE);
						}else{
							mTextNoContentNotice.setVisibility(View.GONE);
						}
						AndroidTools.ToastShow(this,R.string.v2_no_more_video_note,false);
					}
				}
			}else{
				// On error the notice text changes, but its visibility is left as it was.
				mTextNoContentNotice.setText(getResources().getString(R.string.v2_notice_no_content));
				AndroidTools.ToastShow(this,R.string.toast_get_video_list_fail,false);
			}
		}
	}
}
