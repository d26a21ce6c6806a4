/*
 * Shows a screen where the user picks which video entries appear on the desktop, with entries
 * grouped into columns. The left list shows the columns from the data center, and the right list
 * shows the entries of the focused column. Tapping an entry's status area toggles its on-desktop
 * flag, and tapping the delete area removes a custom entry. Once local data is ready, either at
 * once in onCreate or later through the data-center listener, init fills columnEntrys and sends an
 * online entry list request. The reply is posted to the base handler, and handleGotOnlineEntrys
 * merges new online entries into columns whose display name matches, stores them, and downloads
 * their covers in the background into the app files directory.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.SimpleAsynImageLoader;
import com.rennevik.client.app.SimpleAsynImageLoader.LoadedCallback;
import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.VideoColumn;
import com.rennevik.client.data.VideoEntry;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.AbstrProtoReqMsg.ProcessCode;
import com.rennevik.client.protocol.MsgOnlineEntryListReq;
import com.rennevik.client.protocol.MsgOnlineEntryListResp;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.protocol.ProtocolConstant.ReqType;
import com.rennevik.client.ui_v2.DataCenter.OnDataCenterLoadListener;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityMainContentMgr extends BaseActivity implements OnClickListener{
	/**
	 * arg2 values that mark an online-entry message as failed or completed; on failure obj holds
	 * the process-code text, and on success it holds the request itself.
	 */
	private static final int HANDLE_ARG2_ID_ERR = -1;
	private static final int HANDLE_ARG2_ID_OK = 0;
	private static String LOG_TAG = "ActivityMainContentMgr";
	/**
	 * Offset from the base activity's message id range so it does not collide with ids the base
	 * class uses.
	 */
	private static final int HANDLE_MSG_GOT_ONLINE_ENTRYS = BASE_MSG_WHAT_ID+1;
	private ListView mColumnList;
	private ListView mWindowsList;
	private ColumnAdapter mColumnAdapter;
	private WindowInforAdapter mWindowsInforAdapter;
	private List<VideoColumn> mColumns ;
	/**
	 * Keyed by position in mColumns. The window adapter keeps the very list stored here, so adding
	 * to or removing from it changes that column's contents, and the adapter shows the change once
	 * notified.
	 */
	private SparseArray<List<VideoEntry> > columnEntrys;/**  用于ListView上对应的ColumnList index映射到对应的 检索到的视频序列
														 *   Column的index为Key**/
	private int mFocusColumnIndex;/**<  标示显示为焦点状态的Column索引**/
	/**
	 * Stays null until onCreate takes the data center from the application.
	 */
	private DataCenter mData = null;
	private SimpleAsynImageLoader mSimpleImageLoader;

	public ActivityMainContentMgr(){
		super();
		columnEntrys = new SparseArray<List<VideoEntry>>();
		mData = null;
	}

	@Override
	public String GetName() {
		return LOG_TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v2_a_main_content_mgr);
        // Must be set before registerListener and before init, which both use mData.
        mData = mApp.getDataCenter();
        mSimpleImageLoader = new SimpleAsynImageLoader(this.mApp.getApplicationContext());
		LinearLayout backLayout = (LinearLayout)findViewById(R.id.layout_back);
		backLayout.setOnClickListener(this);
		// Registration comes before the readiness check, so if data is not ready yet, init still
		// runs later from onLoadedAllDataFromDb.
		mData.registerListener(this.mOnDataCenterLoadListener);
        if(mData.isDataReady()==false){
        	Log.w(LOG_TAG,"data not ready !");
        }else{
        	init();
        }
	}

    /**
     * Touches views, so it runs on the UI thread, either from onCreate or through runOnUiThread in
     * the listener. Columns and their entries are loaded first, because the window adapter is
     * seeded with columnEntrys.get(0). The online request goes out last, so mColumns and both
     * adapters exist by the time the reply is handled.
     */
    private void init(){
        Log.i(LOG_TAG, "init");// 初始化分栏
    	mColumns = mApp.getDataCenter().getDesktopColumn();
    	Log.i(LOG_TAG,"mColumns size: " + mColumns.size());
    	for(int i=0;i<mColumns.size();++i){
    		Log.i(LOG_TAG,mColumns.get(i).toString());
    		List<VideoEntry> entries = mApp.getDataCenter().getColumnEntries(mColumns.get(i), false);
    		Log.i(LOG_TAG,"entries size: " + entries.size());
    		// Index i here is the same position the column ListView reports on click and that
    		// handleGotOnlineEntrys uses to look up a column's list.
    		columnEntrys.append(i, entries);

    	}

    	/** 分栏的添加架构**/
		mColumnAdapter = new ColumnAdapter(mColumns,this);
		mColumnList = (ListView)findViewById(R.id.column_list);
		mColumnList.setAdapter(mColumnAdapter);
		mColumnList.setOnItemClickListener(new OnItemClickListener(){// 对分栏的焦点处理
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// setFocus returns false when the already focused row is tapped again, so the
				// window list is only rebuilt on a real change.
				if(mColumnAdapter.setFocus(position)){//if focus changed ,change the WindowList display.
					switchColumnWindowList(position);
				}
			}
		});
		// Starts at 0 to match ColumnAdapter's initial focusIndex, so the highlighted column and
		// the shown entries agree.
		mFocusColumnIndex = 0;
		/** 每个分栏对应脚下的窗口的添加**/
		mWindowsInforAdapter = new WindowInforAdapter(this);// 对当前视频数据源的适配器
		mWindowsList = (ListView)findViewById(R.id.windows_list);
		mWindowsList.setAdapter(mWindowsInforAdapter);
		mWindowsInforAdapter.resetWindowsName(columnEntrys.get(mFocusColumnIndex));
		//监听窗口列表每项点击事件
		mWindowsList.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index,
					long id) {
				Log.i(LOG_TAG,"mWindowsList item onclick !! index = " + index);
			}});
		//开始获取在线的数据
		MsgOnlineEntryListReq msg = new MsgOnlineEntryListReq();
		// The reply comes back through processProtocolMsg, not as a return value.
		sendProtocolMsg(msg);
    }
    
    /**
     * Swaps the right-hand list to the new column's entries only when the index differs. For
     * example, with focus 0, tapping row 2 sets the focus to 2 and shows columnEntrys.get(2).
     */
    private void switchColumnWindowList(int newFocusIndex){
    	if(mFocusColumnIndex!=newFocusIndex){
    		mFocusColumnIndex = newFocusIndex;
			Log.d(LOG_TAG,"new focus index = " + mFocusColumnIndex);
    		mWindowsInforAdapter.resetWindowsName(columnEntrys.get(mFocusColumnIndex));
    	}
    }

	@Override
	public void onClick(View v) {
		
		
		// Only the back layout registers this activity as its listener; any other id is ignored.
		switch(v.getId()){
		case R.id.layout_back:
			 this.finish();
			 break;
		}
	}

 	/**==========================================================================================*/
	
	/**  针对窗口ListView的选中的事件, 对当前分类的窗口添加**/
	private class WindowInforAdapter extends BaseAdapter implements OnClickListener{
		/**
		 * Starts as an empty list so getCount is 0 before the first reset; afterwards it is the
		 * column's list from columnEntrys, not a copy.
		 */
		private List<VideoEntry> mWindowNames;
		private Context mContext;
		
		public WindowInforAdapter(Context context){
			super();
			mContext = context;
			mWindowNames = new ArrayList<VideoEntry>();
		}
		
		public void resetWindowsName(List<VideoEntry> names){// 通知更新list
			// Keeps the reference as given, so later edits to the column list show up after a
			// notify call.
			mWindowNames = names;
			this.notifyDataSetInvalidated();
		}
		
		/**
		 * Toggles the tapped entry's on-desktop flag, persists it through the data center, and
		 * redraws that row's status icon; a null view or an out-of-range position changes nothing.
		 */
		public void switchSelected(View itemView,int poditon){
			 if(itemView == null){
				 Log.w(LOG_TAG, "switchSelected itemView is null !!");
				 return;
			 }
			 if(poditon<0 || poditon >= mWindowNames.size()){
	        	 return;
	         }
			 VideoEntry entry = mWindowNames.get(poditon);
			 if(entry!=null){
				 entry.mOnDeskTop = !entry.mOnDeskTop;
				 mApp.getDataCenter().updateEntryOnDeskTopFlag(entry);
				 ImageView statusImageView = (ImageView)itemView.findViewById(R.id.status_img);
				 updateSelectdView(statusImageView,entry.mOnDeskTop);
			 }
		}
		
		@Override
		public int getCount() {
			return mWindowNames.size();
		}

		@Override
		public Object getItem(int position) {
			return mWindowNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Positions outside the list yield null instead of throwing.
			if(position<0 || position>=mWindowNames.size()){
				return null;
			}
			VideoEntry videoEntry = mWindowNames.get(position);// 分类里面的当前窗口
			RelativeLayout contentView = null;
            // Only a newly inflated row needs the status image set unclickable; a recycled row
            // already has it.
            if (convertView == null) {
                LayoutInflater layoutInflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                contentView = (RelativeLayout) layoutInflate.inflate(R.layout.v2_e_add_window_item, parent, false);
                ImageView statusImageView = (ImageView)contentView.findViewById(R.id.status_img);
                statusImageView.setClickable(false);// to active list item onclick
            } else {
            	 contentView = (RelativeLayout) convertView;
            }
            // 窗口的封面图片, 没有封面时显示占位图
            ClientApp2 app = (ClientApp2)(mContext.getApplicationContext());
            ImageView img = (ImageView)contentView.findViewById(R.id.img);
            // With no stored cover bitmap a placeholder is shown; otherwise the bitmap is fetched
            // again and set.
            if(app.getAssetsManagerTargetv().getCoverBitmapByFilePath(videoEntry)==null){
                img.setImageResource(R.drawable.subscrip_entry_cover_bg);
            }else{
            	img.setImageBitmap(app.getAssetsManagerTargetv().getCoverBitmapByFilePath(videoEntry));
            }
            
            LinearLayout wrapStatusImage = (LinearLayout)contentView.findViewById(R.id.lay_status_wrap);
            ImageView selectStatueView = (ImageView)contentView.findViewById(R.id.status_img);
            // The row position goes into the tag so the single onClick can find the entry;
            // rebinding a recycled row overwrites the old tag.
            wrapStatusImage.setTag(new Integer(position));
            wrapStatusImage.setOnClickListener(this);// 对被选中的窗口解析并显示状态(selectStatueView)
       		updateSelectdView(selectStatueView, videoEntry.mOnDeskTop);

            LinearLayout wrapDelImageWrapLinear = (LinearLayout)contentView.findViewById(R.id.lay_del_wrap);
            ImageView delImageView = (ImageView)contentView.findViewById(R.id.img_del);
            // Only ids above CUSTOM_CHANNEL_ID_BASE get the delete control. The else branch hides
            // it again on recycled rows that showed it before.
            if(videoEntry.getId()>mApp.getCustomChannelMgr().CUSTOM_CHANNEL_ID_BASE){// 自定义频道的窗口显示可以删除的功能
            	delImageView.setVisibility(ImageView.VISIBLE);
            	wrapDelImageWrapLinear.setVisibility(ImageView.VISIBLE);
            	wrapDelImageWrapLinear.setTag(new Integer(position));
            	wrapDelImageWrapLinear.setOnClickListener(this);
            }else{
            	delImageView.setVisibility(ImageView.GONE);
            	wrapDelImageWrapLinear.setVisibility(ImageView.GONE);
            }
            // 针对窗口的名称
            TextView windowNameView = (TextView)contentView.findViewById(R.id.name);
            windowNameView.setText(videoEntry.mDisplayName);
            // 订阅人数
            TextView takeNumView = (TextView)contentView.findViewById(R.id.taked_number);
            // A count of 0 hides the label; a count of 12 shows "12人订阅".
            if(videoEntry.mUserCount==0){
            	takeNumView.setVisibility(TextView.GONE);
            }else{
            	takeNumView.setVisibility(TextView.VISIBLE);
                takeNumView.setText(Integer.toString(videoEntry.mUserCount)+"人订阅");
            }
			return contentView;
		}
		
		/**
		 * 对窗口显示状态的处理
		 * @param view
		 * @param selected
		 */
		private void updateSelectdView(ImageView view, boolean selected){
        		if(selected){
        			view.setImageResource(R.drawable.v2_add_window_taked);
        		}else{
        			view.setImageResource(R.drawable.v2_add_folder);
        		}
		}

		@Override
		public void onClick(View v) {
			// One listener serves both tap areas and tells them apart by view id; the tag gives
			// the row position.
			if(v.getId()==R.id.lay_status_wrap){
	            Integer index = (Integer)v.getTag();
	            Log.i(LOG_TAG,"click lay_status_wrap " + index);
	            // Ignores a tag that no longer fits the list, for example after the list shrank.
	            if(index<0 || index >= mWindowNames.size()){
	            	return;
	            }
	            // 获取当前的视频项目
	            VideoEntry entry = mWindowNames.get(index);
	            if(entry!=null){
	            	// Flips the flag in memory first, so the persisted value and the redrawn icon
	            	// both use the new state.
	            	entry.mOnDeskTop = !entry.mOnDeskTop;
	            	// 更改此时的内容资源库里面的映射。。。记录进数据库
	            	mApp.getDataCenter().updateEntryOnDeskTopFlag(entry);
	            	LinearLayout wrapStatusImage = (LinearLayout)v;
	            	ImageView statusImageView = (ImageView)wrapStatusImage.findViewById(R.id.status_img);
	            	updateSelectdView(statusImageView, entry.mOnDeskTop);
	            	
	            }
			}else if(v.getId()==R.id.lay_del_wrap){
	            Integer index = (Integer)v.getTag();
	            Log.i(LOG_TAG,"click lay_del_wrap " + index);
	            if(index<0 || index >= mWindowNames.size()){
	            	return;
	            }
	            VideoEntry entry = mWindowNames.get(index);
	            if(entry!=null){
		            Log.i(LOG_TAG,"del entry: "+ entry.mDisplayName  + " id: " + entry.getId());
	            	// The entry leaves the shown list only when the data center reports success.
	            	// Because that list is also the column's list in columnEntrys, the entry stays
	            	// gone after switching columns and back.
	            	boolean ret =  mApp.getDataCenter().removeEntry(entry.getId());
		            if(ret){
		            	AndroidTools.ToastShow(ActivityMainContentMgr.this, "删除成功", false);
		            	mWindowNames.remove(entry);
		            	this.notifyDataSetChanged();
		            }else{
		            	AndroidTools.ToastShow(ActivityMainContentMgr.this, "删除失败", false);
		            }
	            }
			}
			
		}
	}

    /**=======================================================================================*/
    /** 实现的分栏的接口定义*/

	private class ColumnAdapter extends BaseAdapter{
		/**
		 * Holds the same list as the activity's mColumns.
		 */
		private List<VideoColumn> mColumns;
		private Context mContext;
		
		private int focusIndex;// 当前焦点分栏的index
		// text
		private int mTextSize ;
		private int mTextColor ;
		private int mTextColorSelected ;
		private int mTextViewHeight ;
		private int mTextViewWidth ;
		private int mTextBgColor ;
		private int mTextBgColorSelected ;
    	
		/**
		 * The selected and unselected text colors come from the same resource, so focus shows only
		 * through the background color. Rows are 80 dip tall and 70 dip wide after dip2px
		 * conversion.
		 */
		public ColumnAdapter(List<VideoColumn> columnStrings,Context context){
			super();
			this.mContext = context;
			this.mColumns = columnStrings;
			mTextBgColor = context.getResources().getColor(R.color.white);
			mTextBgColorSelected = context.getResources().getColor(R.color.v2_add_column_txt_bg);
			mTextColor = context.getResources().getColor(R.color.v2_color_blue_highlight);
			mTextColorSelected = context.getResources().getColor(R.color.v2_color_blue_highlight);
			mTextSize = 14;
			mTextViewHeight = AndroidTools.dip2px(context, 80);
			mTextViewWidth =  AndroidTools.dip2px(context, 70);
			focusIndex = 0;

		}

		@Override
		public int getCount() {
			return mColumns.size();
		}

		@Override
		public Object getItem(int position) {
			return mColumns.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Returns true only when the focus actually moved, and redraws so the highlight background
		 * follows the new index.
		 */
		public boolean setFocus(int index){
			if(focusIndex==index){// 已经是焦点了
				return false;
			}else{
				focusIndex = index;
			}
			this.notifyDataSetChanged();
			return true;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			TextView textView = null;
			// Out-of-range positions return null.
			if(index<0||index>=mColumns.size()){
				return textView;
			}
			// Size, text size and gravity are set only on new views; recycled ones keep them.
			if(convertView==null){
				textView = new TextView(this.mContext);
				textView.setHeight(mTextViewHeight);
				textView.setWidth(mTextViewWidth);
				textView.setTextSize(mTextSize);
				textView.setGravity(Gravity.CENTER);
			}else{
				textView = (TextView)convertView;
			}
			textView.setText(mColumns.get(index).mDisplayName);
			// Both branches set the colors because a recycled view may carry the other state.
			if(focusIndex==index){
				textView.setTextColor(mTextColorSelected);
				textView.setBackgroundColor(mTextBgColorSelected);
			}else{
				textView.setTextColor(mTextColor);
				textView.setBackgroundColor(mTextBgColor);
			}
			return textView;
		}
	}
	
	/** ======================================================================
	 *  异步操作响应接口定义																 */
	@Override
	protected boolean handleMessage(Message msg) {

		// Returns false only for a null message; any other message counts as handled, including
		// ids other than the one checked here.
		boolean ret = false;
		if(msg==null){
			return ret;
		}
		if(msg.what == ActivityMainContentMgr.HANDLE_MSG_GOT_ONLINE_ENTRYS){
			handleGotOnlineEntrys(msg);
		}
		ret = true;
		
		return ret;
	}

	private void handleGotOnlineEntrys(Message msg){
		// On the error path obj holds the process-code string set in processProtocolMsg.
		if(msg==null || msg.arg2==ActivityMainContentMgr.HANDLE_ARG2_ID_ERR){
			Log.w(LOG_TAG,"handle got online entry by " +(String) msg.obj );
			return;
		}
		// 获取的结果在msg的object里面  req->getResp
		MsgOnlineEntryListReq req = (MsgOnlineEntryListReq)msg.obj;
		MsgOnlineEntryListResp resp = (MsgOnlineEntryListResp) req.getResp();
		List<VideoEntryOnline> onlineEntrys = resp.mEntryInfors;
		
		boolean mRefreshListViewFlag = false;
		
		for(VideoEntryOnline entry:onlineEntrys){
			// The target column comes from the first filter's data type mapped to a display name.
			// For example, "micromovie" maps to "电影", and the entry goes to every column with that
			// exact name.
			String columnName = getColumnNameByDataType(entry.getFilter().get(0).mDataType);
			for(int column_index = 0; column_index<mColumns.size(); column_index++){
				VideoColumn col = mColumns.get(column_index);
				if(col.mDisplayName.equals(columnName)==false){ // 此视频序列的名称不对应该Column
					continue;
				}
				// 此视频序列放入对应的 分栏: entrys 栏目下面
				List<VideoEntry> entryList = columnEntrys.get(column_index);
				// Entries the data center does not yet know are added to the column list, get a
				// cover download, take the column's database id, and are stored.
				if(!isAllreadyIn(entry)){// 如果在数据库里面没有此项的记录
					if(entryList.add(entry)){// 更新起本地的items列表
						Log.d(LOG_TAG,"got online entry: " + entry.mDisplayName + " for " + col.mDisplayName);
					}
                    // A redraw is needed only when the focused column gained an entry; other
                    // columns are read fresh when switched to.
                    if(this.mFocusColumnIndex == column_index){
                    	mRefreshListViewFlag = true;//if it is the focused, must to update the column item
                    	
                    }
                    // 获取封面图片 --- 处理下载情况
                    doDownloadAndSaveNewEntryImg(entry);

					Log.w(LOG_TAG, "entrypath: " + entry.getCoverImagePath());
					// 栏目id取该分栏的数据库id
					entry.mDBColumnId = col.mDBId;
					//add the onlneitem to localdb
					if(!addNewEntries(entry)){
						Log.i(LOG_TAG,"add the new entry failed");
					}
				}else{// 检查一下封面图片是否存在, 如果不存在, 则下载
					if(getEntryCoverPathInMainV2(entry)==null ||
							getEntryCoverPathInMainV2(entry).equals("")){
						doDownloadAndSaveNewEntryImg(entry);
					}
				}
			}
		}
		// Resets with the same list object so the adapter redraws the new rows.
		if(mRefreshListViewFlag){
			mWindowsInforAdapter.resetWindowsName(columnEntrys.get(mFocusColumnIndex));
		}
	}
	
	/**
	 * Returns false only when there is no cover URL; true means the load was requested, not that
	 * it finished. The file is named by StringUtils.getFileNameFromFileUrl and placed in the app
	 * files directory.
	 */
	private boolean doDownloadAndSaveNewEntryImg(final VideoEntryOnline entry){
		Log.w(LOG_TAG, "in the doDownloadAndSaveNewEntryImg");
		String url = entry.getCoverImageUri();
		if(null==url){
			Log.w(LOG_TAG, "url is null");
			return false;
		}
		Log.w(LOG_TAG, "url :"+ url);
		String imgname = StringUtils.getFileNameFromFileUrl(url);
		final   String imgpath = mApp.getApplicationContext().getFilesDir() + "/" + imgname;
		final File imageFile = new File(imgpath);
		mSimpleImageLoader.asynLoadImage(url, new LoadedCallback() {
    		// A null bitmap clears the entry's downloading flag. Otherwise the bitmap is written
    		// as PNG at quality 100, and if the file exists, the path is stored on the entry and
    		// in the database, and the window list is invalidated so rows reload their covers.
    		public void loaded(final Bitmap result, Object dataOwner) {
    			Log.w(LOG_TAG, "got cover");
    			if (result == null) {// 下载失败
    				Log.w(LOG_TAG, "result is null !");
					entry.setIsDownloadingEntryCover(false);
    			} else {
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(imageFile);
						result.compress(CompressFormat.PNG, 100,out);
						out.flush();  
				        out.close();
						Log.w(LOG_TAG, "已保存");
						if(imageFile.exists()){
							Log.w(LOG_TAG, "fill exists");
							entry.setCoverImagePath(imgpath);
							//update the retrive entry item to updatedb
							mData.doUpdateEntryCoverPath(entry.getId(),entry.getCoverImagePath(), entry.getCoverImageUri());
							mWindowsInforAdapter.notifyDataSetInvalidated();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if(out != null){
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
    			}
    		}
    	}, null);
		return true;
	}
	
	private boolean isAllreadyIn(VideoEntryOnline entry){
		   return mData.isAllreadyInAllentries(entry);
	}
	
	private String getEntryCoverPathInMainV2(VideoEntryOnline entry){
		return mData.getEntryCoverPathInMainV2(entry);
	}
	
	// 按第一个过滤条件设置栏目id后插入数据库
	private boolean addNewEntries(VideoEntryOnline entry){

		// Only the first filter is examined. movie sets column id 2, tv sets 4 and mv sets 3;
		// micromovie, documentary, variety and any other type keep the id set by the caller. For
		// example, a first filter of "tv" ends with id 4 whichever column matched.
		List<OnlineVideoFilter> filter = entry.getFilter();
		Iterator<OnlineVideoFilter> iterator = filter.iterator();
		if(iterator.hasNext()){
			OnlineVideoFilter filterItem = iterator.next();
			if(filterItem.mDataType.equals("movie")){
				entry.mDBColumnId = 2;
			}
			else if(filterItem.mDataType.equals("tv")){
				entry.mDBColumnId = 4;
			}
			else if(filterItem.mDataType.equals("mv")){
				entry.mDBColumnId = 3;
			}
			else if(filterItem.mDataType.equals("micromovie") ||
					filterItem.mDataType.equals("documentary")){
				// 栏目id已按所在分栏设置
			}
			else if(filterItem.mDataType.equals("variety")){///综艺, 栏目id已按所在分栏设置
			}
		}
		return mData.addNewEntry(entry);
		
	}
	
	/**
	 * Maps a data type to a column display name. Null returns null, which matches no column;
	 * unknown types such as "documentary" fall back to "更多".
	 */
	private String getColumnNameByDataType(String columnKey){
		if(columnKey==null){
			return null;
		}
		String ret = "更多";
		if(columnKey.equals("mv")){
			ret = "音乐";
		}else if(columnKey.equals("tv")){
			ret = "电视剧";
		}else if(columnKey.equals("movie") ||
				columnKey.equals("micromovie")){
			ret = "电影";
		}else if(columnKey.equals("livetv")){
			ret = "直播";		
		}
		
		return ret;
	}
	
	/**
	 * Returns the first column whose display name equals the key, or null when none does or the
	 * key is null.
	 */
	private VideoColumn getColumnByName(String columnKey){
		if(columnKey==null){
			return null;
		}
		VideoColumn ret = null;
		for(VideoColumn col:mColumns){
			if(col.mDisplayName.equals(columnKey)){
				ret = col;
				break;
			}
		}
		return ret;
	}
	
	@Override
	protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) {
		if(reqMsg==null){
			return;
		}
		ReqType reqType = reqMsg.getReqType();
		// Only the online entry list reply is handled; other request types are dropped.
		if(reqType.equals(ProtocolConstant.ReqType.EReq_OnlineEntryList)){
			Log.d(LOG_TAG, "got EReq_OnlineEntryList resp ... ");
			/** 用于响应异步操作
			 *  做一层中间层, 可以适应不同 ProcessCode 异步响应, 让其他的handle函数接此一处
			 * **/
			Message handleMsg = new Message();
			handleMsg.what = HANDLE_MSG_GOT_ONLINE_ENTRYS;
			// Any process code other than DONE counts as failure, and its text is carried in obj
			// for logging.
			if(reqMsg.getProcessCode()!=ProcessCode.DONE){
				handleMsg.arg2 = HANDLE_ARG2_ID_ERR;
				handleMsg.obj = reqMsg.getProcessCode().toString();
			}else{
				handleMsg.obj = reqMsg;
				handleMsg.arg2 = HANDLE_ARG2_ID_OK;
			}
			this.mBaseHandler.sendMessage(handleMsg);
		}
	}

    /**
     * When the local database finishes loading, init runs on the UI thread, then both lists are
     * made visible and redrawn. The first-run event is only logged.
     */
    private OnDataCenterLoadListener mOnDataCenterLoadListener = new OnDataCenterLoadListener(){
    	@Override
		public void onLoadedAllDataFromDb() {//加载本地数据库信息
    		Log.i(LOG_TAG, "onLoadedAllDataFromDb");
    		runOnUiThread(new Runnable(){
				@Override
				public void run() {
					init();
					mColumnList.setVisibility(View.VISIBLE);
					mColumnAdapter.notifyDataSetInvalidated();
					mWindowsList.setVisibility(View.VISIBLE);
					mWindowsInforAdapter.notifyDataSetInvalidated();
					
				}});  		  
		}

		@Override
		public void onFirstRunInitOver() {
			Log.i(LOG_TAG, "onFirstRunInitOver");
		}
    };	

    @Override
    protected void onDestroy() {
        super.onDestroy(); 
        Log.i(LOG_TAG,"onDestroy");
        // Pairs with the registration in onCreate so the data center stops calling back into this
        // finished activity.
        mData.unRegisterListener(mOnDataCenterLoadListener);
        
    };

    @Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG,"onRestart");
	}
    
     @Override
	protected void onPause() {
			super.onPause();
			// MobclickAgent pause and resume calls are paired per activity so the analytics
			// session is tracked.
			MobclickAgent.onPause(this);
			Log.i(LOG_TAG,"onPause");
	}

     @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.i(LOG_TAG,"onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG,"onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG,"onStop");
	}

}
