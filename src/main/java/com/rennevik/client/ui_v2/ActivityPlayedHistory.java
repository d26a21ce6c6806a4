/*
 * Shows the played-video history as a list, reloaded on a background task from the data center's
 * played-history manager each time the activity resumes. Tapping a row first checks the network;
 * "livetv" entries open the live TV player at once, while other types send an online-video-list
 * request and show progress, with mIsGetingVideoInfor blocking further requests until the reply is
 * handled. A reply reaches processProtocolMsg, which turns it into a Message for mBaseHandler, so
 * handleMessage and processMsgGotVideoList clear the flag, stop progress and open the detail
 * screen for the first returned video. The title bar's right button confirms in a dialog before
 * clearing both the list and the stored history.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.data.PlayedVideoInfor;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgOnlineVideoListReq;
import com.rennevik.client.protocol.MsgOnlineVideoListResp;
import com.rennevik.client.protocol.ProtocolConstant.ReqType;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.NetworkStateHelper;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class ActivityPlayedHistory extends BaseActivity implements OnClickListener{
	
	/**
	 * Used as the log tag and also returned by GetName as this screen's name.
	 */
	private static String LOG_TAG = "ActivityPlayedHistory";
	
	private ListView mPlayedListView;
	private PlayedVideosAdapter mListAdapter;
	
	/**
	 * Set only after a request is accepted and cleared in processMsgGotVideoList; while true, taps
	 * on non-live entries do nothing.
	 */
	private boolean mIsGetingVideoInfor;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i(LOG_TAG,"onCreate");
		
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.v2_a_played_history);
		
		initViews();
	}
	
	private void initViews(){
		
		RelativeLayout titleBar = (RelativeLayout)this.findViewById(R.id.title_bar);
		LinearLayout back = (LinearLayout)titleBar.findViewById(R.id.layout_back);
		back.setOnClickListener(this);
		
		Button rightBtn = (Button)titleBar.findViewById(R.id.title_btn_right);
		rightBtn.setOnClickListener(this);
		mPlayedListView = (ListView)this.findViewById(R.id.played_video_list);
		mListAdapter = new PlayedVideosAdapter(this);
		mPlayedListView.setAdapter(mListAdapter);
		
		mPlayedListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				
				// getItem returns null for an out-of-range position, and playHistoryVideo ignores
				// null.
				PlayedVideoInfor curVideoInfor = (PlayedVideoInfor)mListAdapter.getItem(pos);

				playHistoryVideo(curVideoInfor);
			}
			
		});
				
				
	}
	
	private void playHistoryVideo(PlayedVideoInfor clickedVideoInfor){
		
		if(clickedVideoInfor != null){
			
			if(!NetworkStateHelper.isNetworkAvailable(this)){
				
				AndroidTools.ToastShow(this, R.string.v2_no_network_note, false);
				return;
			}
			
			if(clickedVideoInfor.mDataType.equals("livetv")){
				
				// The stored id must be a decimal integer string here, since Integer.parseInt
				// throws on anything else.
				ActivityLiveTVPlaying2_2.enterActivityLiveTVPlaying(this,Integer.parseInt(clickedVideoInfor.mVideoId));
				
			}else{
				
				if(!mIsGetingVideoInfor){
					MsgOnlineVideoListReq reqMsg = new MsgOnlineVideoListReq(clickedVideoInfor.mDataType,clickedVideoInfor.mVideoId);
					// A -1 result means the request was not sent, so the flag stays false, no
					// progress is shown and the user can tap again.
					if(-1 == sendProtocolMsg(reqMsg)){
						Log.e(LOG_TAG, "Failed to get videoInfor by return AbstrProtoReqMsg.INVALID_ID!!!");
					}else{
						mIsGetingVideoInfor = true;
						showProgress();
					}
				}
				
			}
			
		}
		
	}
	
	@Override
	protected void onStart(){
		
		super.onStart();
		
		Log.i(LOG_TAG,"onStart");
		
	}
	
	@Override
	protected void onRestart(){
		
		super.onRestart();
		
		Log.i(LOG_TAG,"onRestart");
		
	}
	
	@Override
	protected void onResume(){
		
		super.onResume();
		
		Log.i(LOG_TAG,"onResume");
		
		// Reloads on every resume so entries played on other screens appear on return; the query
		// runs off the UI thread and onPostExecute hands the result to the adapter on the UI
		// thread.
		new AsyncTask<Void, Void, List<PlayedVideoInfor>>(){

			@Override
			protected List<PlayedVideoInfor> doInBackground(Void... voidPara) {
				// Before the app has finished initialising, an empty list is returned, which
				// empties the shown list.
				if(!mApp.hasInited()){
					return new ArrayList<PlayedVideoInfor>();
				}else{
					return mApp.getDataCenter().getPlayedHistoryMgr().getPlayedList(null);
				}
			}
			@Override
			protected void onPostExecute(List<PlayedVideoInfor> playedVideos){
				mListAdapter.resetPlayedList(playedVideos);
			}
			
		}.execute();
	}
	
	@Override
	protected void onPause() {
		
		Log.i(LOG_TAG,"onPause");
		
		super.onPause();
		
	}

	@Override
	protected void onStop(){
		
		Log.i(LOG_TAG,"onStop");
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
		
		Log.i(LOG_TAG,"onDestroy");
		
		super.onDestroy();
	}
	
	
	/**
	 * Caches a row's child views so a recycled row is rebound without repeating findViewById;
	 * getView stores it in the row's tag.
	 */
	private class ListItemViewHolder{
		private FrameData2 mFrameData;
		private TextView mVideoNameView;
		private TextView mDataTypeNameView;
		private TextView mPlayedTimeView;
		private ImageView mDataTypeIconView;
		public ListItemViewHolder(LinearLayout itemView){
			if(itemView != null){
				mVideoNameView     = (TextView)itemView.findViewById(R.id.video_name);
				mDataTypeNameView  = (TextView)itemView.findViewById(R.id.data_type);
				mPlayedTimeView    = (TextView)itemView.findViewById(R.id.played_time);
				mDataTypeIconView  = (ImageView)itemView.findViewById(R.id.data_type_icon);
				// Frame data turns a data type code into the name shown in the row.
				mFrameData = mApp.getDataCenter().getFrameData();
			}
		}
		public void bindData(PlayedVideoInfor videoInfor,String showDate,int dataTypeIconId){
			if(videoInfor != null){
				mVideoNameView.setText(videoInfor.mVideoName);
				mDataTypeNameView.setText(mFrameData.getDataTypeDisplayName(videoInfor.mDataType));
				mPlayedTimeView.setText(showDate);
				mDataTypeIconView.setImageResource(dataTypeIconId);
			}
		}
	}
	
	public class PlayedVideosAdapter extends BaseAdapter {
		
		/**
		 * The adapter keeps its own list, filled only by resetPlayedList and emptied by clearData.
		 */
		private List<PlayedVideoInfor> mPlayedInfors = new ArrayList<PlayedVideoInfor>();
		protected Context mContext;
		
		public PlayedVideosAdapter(Context context)
		{
			this.mContext = context;
		}
		
		@Override
		public int getCount() {
			return mPlayedInfors.size();
		}

		@Override
		public Object getItem(int pos) {
			Object item = null;
			if(pos < mPlayedInfors.size() && pos >= 0)
			{
				item = mPlayedInfors.get(pos);
			}
			return item;
		}

		@Override
		public long getItemId(int pos) {
			// Positions double as ids, so ids are not stable across resets.
			return pos;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LinearLayout itemView = null;
			
			if(position>=0 && position<mPlayedInfors.size()){
				
				PlayedVideoInfor videoInfor = mPlayedInfors.get(position);
				
				if(videoInfor != null){
					
					ListItemViewHolder itemViewHolder;
					// A recycled row already carries its holder in its tag, so only a new row is
					// inflated and given one.
					if(convertView == null)
					{
			        	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        	itemView = (LinearLayout)inflater.inflate(R.layout.v2_e_played_video_list_item,parent, false);
			        	itemViewHolder = new ListItemViewHolder(itemView);
			        	itemView.setTag(itemViewHolder);
					}
					else
					{
						itemView = (LinearLayout) convertView;
						itemViewHolder = (ListItemViewHolder)itemView.getTag();
					}
					
					itemViewHolder.bindData(videoInfor,getShowDateStr(videoInfor.mPlayedTime),getDataTypeIconId(videoInfor.mDataType));
						
				}
				
			}
			
			return itemView;
		}

		public void resetPlayedList(List<PlayedVideoInfor> playedVideos)
		{
			// Copies the entries into the adapter's own list, so later changes to the caller's
			// list do not change what is shown; null leaves the list empty.
			mPlayedInfors.clear();
			if(playedVideos != null)
			{
				Log.w(LOG_TAG,"resetPlayedList got played video number =" +playedVideos.size());
				mPlayedInfors.addAll(playedVideos);	
			}
			// Makes the ListView drop its current rows and rebuild from the new contents.
			notifyDataSetInvalidated();
		}
		
		public void clearData() {
			
			mPlayedInfors.clear();
			
		}
		
		private int getDataTypeIconId(String dataType){
			
			// Any type other than the four matched below keeps this generic icon.
			int iconId = R.drawable.column_icon_more;
			
			if(dataType.equals("movie")){
				
				iconId = R.drawable.column_icon_movie;
			
			}else if(dataType.equals("mv")){

				iconId = R.drawable.column_icon_music;

			}else if(dataType.equals("livetv")){

				iconId = R.drawable.column_icon_livetv;

			}else if(dataType.equals("tv")){
				
				iconId = R.drawable.column_icon_tv;
				
			}
			
			return iconId;
			
		}
		
		/**
		 * secondNum is in seconds since the epoch, hence the multiply by 1000 before setting the
		 * calendar.
		 */
		private String getShowDateStr(long secondNum){
			String dateStr;
			
			GregorianCalendar curCalendar = new GregorianCalendar();
			GregorianCalendar showCalendar = new GregorianCalendar();
			showCalendar.setTimeInMillis(secondNum*1000);
			
			// calculate date delta, in days of the local calendar
			long curDateNum  = (curCalendar.getTimeInMillis() + curCalendar.getTimeZone().getOffset(curCalendar.getTimeInMillis()))/86400000L;
			long showDateNum = (showCalendar.getTimeInMillis() + showCalendar.getTimeZone().getOffset(showCalendar.getTimeInMillis()))/86400000L;
			
			if(curDateNum == showDateNum){
				dateStr = mContext.getResources().getString(R.string.v2_today);
			}else if(curDateNum == (showDateNum+1)){
				dateStr = mContext.getResources().getString(R.string.v2_yesterday);
			}else if(curDateNum == (showDateNum+2)){
				dateStr = mContext.getResources().getString(R.string.v2_db_yesterday);
			}else{
				StringBuffer sb = new StringBuffer();
				// The year is added only when it differs from the current year.
				if(showCalendar.get(GregorianCalendar.YEAR) != curCalendar.get(GregorianCalendar.YEAR)){
					sb.append(showCalendar.get(GregorianCalendar.YEAR)).append("-");
				}
				// Calendar months start at zero, so month index 2 with day 5 gives "3-5".
				sb.append(showCalendar.get(GregorianCalendar.MONTH)+1).append("-");
				sb.append(showCalendar.get(GregorianCalendar.DAY_OF_MONTH));
				dateStr = sb.toString();
			}
			return dateStr;
		}
		
	}
	
	@Override
	protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) {
		
		if(reqMsg==null){
			
			Log.e(LOG_TAG,"response msg is null !");
			return;
			
		}
		
		Log.i(LOG_TAG,"processProtocolMsg");
		
		ReqType reqType = reqMsg.getReqType();
		
		// Only online-video-list requests are handled; other request types are ignored.
		if(reqType.equals(ReqType.EReq_OnlineVideoList)){
			
			if(reqMsg.getProcessCode() != AbstrProtoReqMsg.ProcessCode.DONE){
				
				Log.w(LOG_TAG,"Failed to EReq_OnlineVideoList by "+reqMsg.getProcessCode().toString());
				
				// Failures still post a message, marked with the error code in arg2 and the
				// process code's text in obj, so the handler can clear the flag and stop progress.
				Message handleMsg = new Message();
				handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
				handleMsg.arg2 = HANDLE_ARG2_ID_ERR;
				handleMsg.obj = reqMsg.getProcessCode().toString();
				mBaseHandler.sendMessage(handleMsg);
				
			}else{
				
				MsgOnlineVideoListResp resp = (MsgOnlineVideoListResp)reqMsg.getResp();
				if(resp == null){
					Log.e(LOG_TAG,"resp is null !");
					// With no response object, this returns without posting any message.
					return;
				}
				Log.i(LOG_TAG,"processProtocolMsg got video list");
				
				Message handleMsg = new Message();
				handleMsg.what = HANDLE_WHAT_ID_GOT_VIDEO_LIST;
				// The request itself is sent, not the response; processMsgGotVideoList reads the
				// response back from it.
				handleMsg.obj = reqMsg;
				handleMsg.arg2 = HANDLE_ARG2_ID_OK;
				mBaseHandler.sendMessage(handleMsg);
			}
			
		}
		
	}
	
	@Override
	protected boolean handleMessage(Message msg) {

		// True is returned for every message, including what values not matched below.
		boolean result = true;
		
		switch(msg.what){	
			
		case HANDLE_WHAT_ID_GOT_VIDEO_LIST:{
			
			processMsgGotVideoList(msg);
			
			break;
		}
		
		}
				
		return result;
	}
	
	/**
	 * These codes link processProtocolMsg, which sets what and arg2, to processMsgGotVideoList,
	 * which reads them.
	 */
	private static final int HANDLE_WHAT_ID_GOT_VIDEO_LIST = 1;
	private static final int HANDLE_ARG2_ID_OK  = 0;
	private static final int HANDLE_ARG2_ID_ERR = -1;
	
	private void processMsgGotVideoList(Message msg){
	
		// Cleared before the outcome is checked, so any result, good or failed, allows the next
		// tap to send a request.
		mIsGetingVideoInfor = false;
		stopProgress();
		
		if(msg.arg2 == HANDLE_ARG2_ID_OK){
			
			MsgOnlineVideoListReq req = (MsgOnlineVideoListReq)msg.obj;

			if(req != null){
				
				MsgOnlineVideoListResp resp = (MsgOnlineVideoListResp)req.getResp();
				
				if(resp != null){
					
					List<VideoInfor> videos = resp.mVideoInfors;
					
					// An empty or null list gets a "no more video" toast rather than opening the
					// detail screen.
					if(videos == null || videos.size() <= 0){

						AndroidTools.ToastShow(this, R.string.v2_no_more_video_note, false);

					}else{
						//just return the first video infor
						ActivityOnlineVideoDetail.enter(ActivityPlayedHistory.this, videos.get(0),false);
					}
					
				}
				
			}
			
		}else{
			// Reached when arg2 carries the error code.
			AndroidTools.ToastShow(this, R.string.toast_get_video_list_fail, false);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			// The right title button clears history after confirmation; the back layout closes the
			// screen.
			case R.id.title_btn_right:
				doClearPlayed();
				break;
				
			case R.id.layout_back:
				finish();
				break;
		}
	}
	
	private void clearAllPlayedHistory(){
		// The shown list is emptied at once, before the background delete of stored history has
		// run.
		mListAdapter.resetPlayedList(null);
		
		new AsyncTask<Void, Void, Integer>(){

			@Override
			protected Integer doInBackground(Void... voidPara) {
				
				mApp.getDataCenter().getPlayedHistoryMgr().clearAllPlayedHistory();
				
				return 0;
			}
		}.execute();
	}
	
	private void doClearPlayed()
	{
		// Declared final so both button listeners can dismiss it.
		final DialogWarnning selectDialog = new DialogWarnning(this);
		
		selectDialog.setParameters(new OnClickListener()
        {
  			@Override
  			public void onClick(View v)
    		{
				//delete all of the play records.
				selectDialog.dismiss();
				// Runs only from the dialog's first (confirm) listener; the second listener just
				// dismisses.
				clearAllPlayedHistory();
    		}}, 
    		new OnClickListener()
           {
     			@Override
     			public void onClick(View v)
       		{
     				selectDialog.dismiss();
       		}},
       		getResources().getString(R.string.v2_clear_warnning));
		
		selectDialog.showDialog();
	}

	@Override
	public String GetName() {
		return LOG_TAG;
	}
}
