/*
 * Shows a grid of folders for one media type, built from the local media manager's map of folder
 * paths to file paths. Each cell shows the folder name and file count, and folders are sorted by
 * count, largest first. onStart binds a new adapter, registers the media-change listener and then
 * either starts a scan or rebuilds the list at once; onStop unregisters the listener. Scan events
 * add newly found folders as they arrive, and the end of a scan triggers rebake to bring the list
 * in line with the map. The protected getters near the end choose layout, title, analytics event,
 * media type and map.
 */
package com.rennevik.client.ui.local;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.LocalMediaMgr;
import com.rennevik.client.app.component.MediaScannerFgc;
import com.rennevik.client.local.ImageManager;
import com.rennevik.client.ui.IMainFrameActiviry;
import com.rennevik.client.ui_v2.BaseActivity;
import com.rennevik.client.ui_v2.ViewRefreshBtn;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityMediaCatalog2 extends BaseActivity implements View.OnClickListener,IMainFrameActiviry {

	private static final String LOG_TAG = "ActivityMediaCatalog2";
	
	public static final String INTENT_PARAM_CONTENT_TYPE = "content_type";
    public static final String INTENT_PARAM_CONTENT_TYPE_IMAGE = "content_image";
    public static final String INTENT_PARAM_CONTENT_TYPE_VIDEO = "content_video";
	
	Handler        mHandler = new Handler();
    Thread         mWorkerThread;
    volatile boolean      mAbort = false;

    GridView        mGridView;
    MediaCatalogAdapter mAdapter;
    private View mNoImagesView;
    
    /**
     * Backing list for the grid, read by the adapter by index, so every change must be followed by
     * updateDisplay. Being copy-on-write, it lets loops over it run while listener callbacks add
     * or remove items.
     */
    List<FolderItem2> mFolderItems = new CopyOnWriteArrayList<FolderItem2>();
    
    private ViewRefreshBtn mRightBtnView;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.i(LOG_TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());  
        MobclickAgent.onEvent(this, "function", getEventName());
        
        getIntent();
        LinearLayout back = (LinearLayout)findViewById(R.id.layout_back);
        back.setOnClickListener(this);
        
        TextView title = (TextView)findViewById(R.id.title_headline);
        title.setText(getTitleId());
        mGridView = (GridView) findViewById(R.id.local_content_catalog_albums);
        mGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	launchFolderGallery(position);
            }
        });
        
        ImageManager.ensureOSXCompatibleFolder();

        mRightBtnView = (ViewRefreshBtn)findViewById(R.id.title_btn_right);
        mRightBtnView.setOnRefreshListener(new ViewRefreshBtn.RefreshOnListener() {
			
			@Override
			public void refreshStateChange(boolean refreshState) {
				// True means the user started a refresh. The delayed message turns the spinner off
				// after 4 seconds even if the scan is still running; onScanOver also turns it off.
				if( refreshState){
					Log.i(LOG_TAG, "refresh by user");
					mApp.getLocalMediaMgr().scan();
					mFreshProgressBarTimeoutHandler.sendEmptyMessageDelayed(0, 4 * 1000);
				}
			}
		});
        
    }
    
    private Dialog mMediaScanningDialog;
    /**
     * A true argument shows a cancelable, indeterminate dialog; false cancels the current one and
     * clears the field. A false call with no dialog open does nothing.
     */
    public void updateScanningDialog(boolean scanStart){
    	if( mMediaScanningDialog != null || scanStart){
    		if( !scanStart){
    			mMediaScanningDialog.cancel();
    			mMediaScanningDialog = null;
    		}else{
    			mMediaScanningDialog = ProgressDialog.show(this, null, getResources().getString(R.string.wait), true, true);
    		}	
    	}
    }
    
    /**
     * The empty-state layout is inflated into the root only on the first call; later calls just
     * make the kept view visible.
     */
    private void showNoImagesView() {    	
        if (mNoImagesView == null) {
            ViewGroup root = (ViewGroup) findViewById(R.id.local_content_root);
            getLayoutInflater().inflate(R.layout.gallerypicker_no_images, root);
            mNoImagesView = findViewById(R.id.no_images);
        }
        mNoImagesView.setVisibility(View.VISIBLE);
    }

    private void hideNoImagesView() {
        if (mNoImagesView != null) {
            mNoImagesView.setVisibility(View.GONE);
        }
    }

    protected void launchFolderGallery( int nPosition )
    {
    	// The grid position is used directly as the index into mFolderItems, which matches
    	// getItemId returning the position.
    	String folderPath = mFolderItems.get(nPosition).getFolderPath();
    	mFolderItems.get(nPosition).launch(this, folderPath);
    }

    /**
     * This listener is used to respond to media changes so we can refresh the
     * media list.
     */
    private LocalMediaMgr.OnMediaChangeListener mOnMediaChangeListener = new LocalMediaMgr.OnMediaChangeListener() {

		@Override
		public void onStorageMediumChange(boolean isMounted) {
		}

		@Override
		public void onScanOver() {	
			Log.i(LOG_TAG, "onScanOver");
			// The scan is finished, so the spinner stops and the list is rebuilt from the complete
			// map.
			mRightBtnView.switchRefreshState(false);
			rebake();		
		}

		@Override
		public void onFoundNewForder(MediaScannerFgc.MediaType type, String folderPath) {
			

			// Only folders of getMediaType() are listed. A path already present is not added twice, but the
			// list is still re-sorted and redrawn.
			if(type == getMediaType()){
				if( !isHasExists(folderPath)){
					mFolderItems.add(new FolderItem2(0, folderPath));
				}					
				sort();
				mAdapter.updateDisplay();
			}
		}
    	
    };
    
    class MediaCatalogAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        MediaCatalogAdapter(LayoutInflater inflater) {
        	mInflater = inflater;
        }

        public void updateDisplay() {
            notifyDataSetChanged();
        }              

        public int getCount() {
        	return mFolderItems.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public String baseTitleForPosition(int position) {
            return mFolderItems.get(position).getFolerName();
        }

        /**
         * Reuses convertView when given. The label is name plus live count, e.g. "/sdcard/Music"
         * holding 3 files shows "Music (3)".
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderItem2 item;
            View v;

            if (convertView == null) {
                v = mInflater.inflate(R.layout.e_local_content_catalog_item,
                        null);
            } else {
                v = convertView;
            }

            item = mFolderItems.get(position);
            TextView titleView = (TextView) v.findViewById(R.id.local_category_folder_name);
            String title = new StringBuilder().append(item.getFolerName()).append(" (").append(item.getCount()).append(")").toString();
            titleView.setText(title);
            titleView.requestLayout();
            return v;
        }
    }

    /**
     * Equality is by folder path alone, which is what lets mFolderItems.remove in
     * detectInvalideFolders drop the matching entry. Every item created in this class is given
     * type 0.
     */
    class FolderItem2 implements  Comparable<FolderItem2>{
    	public static final int TYPE_NONE = -1;
    	public static final int TYPE_MUSIC = 0;
    	public static final int TYPE_VIDEO = 1;
    	public static final int TYPE_IMAGE = 2;
    	
    	private final String mFolderPath;
    	private String mFolderName;
    	
    	public final int mType;
    	public FolderItem2(int type,String folderPath){
    		mFolderPath = folderPath;
    		// The name is the text after the last slash, e.g. "/sdcard/DCIM/Camera" gives
    		// "Camera". A path with no slash gives the whole path, since lastIndexOf returns -1
    		// and the substring starts at 0.
    		int lastPos = mFolderPath.lastIndexOf("/");
    		mFolderName = mFolderPath.substring(lastPos + 1);
    		mType = type;
    	}
    	public boolean equals(Object obj){
    		boolean ret = false;
    		if( obj != null 
    				&& obj instanceof FolderItem2){
    			if( obj == this ){
    				ret = true;
    			}else{
    				FolderItem2 item = (FolderItem2) obj;
    				ret =  mFolderPath.equals(item.getFolderPath());
    			}    			
    		}

    		return ret;
    	}
    	
    	public String toString(){
    		return mFolderPath;
    	}
    	
		@Override
		public int compareTo(FolderItem2 another) {
			
			return getCount() - another.getCount();
		}

		public String getFolderPath(){
    		return mFolderPath;
    	}
    	
    	public String getFolerName(){
    		return mFolderName;
    	}
    	
    	public int getCount(){
    		
    		// The count is not cached: each call looks the path up in the current map, and a path
    		// missing from it counts as 0.
    		return getFilePathsByFolder(mFolderPath).size();
    	}
    	
        /**
         * Opens ActivityMediaMusicList2 with the given path under the extra key "folderPath".
         */
        public void launch(Activity activity, String folderPath) {
            Bundle bundle = new Bundle();
            bundle.putString("folderPath", folderPath);
            Log.i(LOG_TAG, "folderPath: " + folderPath);
            Intent intent = new Intent(activity, ActivityMediaMusicList2.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    private boolean hasMedia(){
    	// True when any of the image, audio or video maps is non-empty, regardless of which media
    	// type this screen lists.
    	if(mApp.getLocalMediaMgr().getAllImages().size() == 0 
    			&& mApp.getLocalMediaMgr().getAllAudios().size() == 0
    			&& mApp.getLocalMediaMgr().getAllVideos().size() == 0){
    		return false;
    	}else{
    		return true;
    	}
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	Log.i(LOG_TAG, "onStart");

        mAdapter = new MediaCatalogAdapter(getLayoutInflater());
        mGridView.setAdapter(mAdapter);
        
    	// Registering before any scan starts means onFoundNewForder and onScanOver from that scan
    	// are not missed.
    	mApp.getLocalMediaMgr().registerMediaChangeListener(mOnMediaChangeListener);
    	if(!mApp.getLocalMediaMgr().isHasScaned()){
    		mRightBtnView.switchRefreshState(true);
    		mApp.getLocalMediaMgr().scan();    		
    					
    	}else{
    		if(!mApp.getLocalMediaMgr().isScanning()){ 
    			//只有当像图片未被扫描的时候执行
    			if( hasMedia()){
        			rebake();
        			mRightBtnView.switchRefreshState(false);
        		}else{
        			mRightBtnView.switchRefreshState(true);
        			mApp.getLocalMediaMgr().scan();
        		}
    		}else{
    			if( hasMedia()){
        			rebake();
        		}
    			mRightBtnView.switchRefreshState(true);
    		}
    		
    	}
    	
    }

    @Override
    public void onStop(){
    	super.onStop();
    	Log.i(LOG_TAG, "onStop");
    	mApp.getLocalMediaMgr().unregisterMediaChangeListener(mOnMediaChangeListener);
    }
    
    /**
     * Linear search of mFolderItems comparing paths exactly.
     */
    private boolean isHasExists(String folderPath){
    	boolean ret = false;
    	for(FolderItem2 item:mFolderItems){
    		if(item.getFolderPath().equals(folderPath)){
    			ret = true;
    			break;
    		}
    	}
    	return ret;
    }
    private void rebake(){
    	// Folders that have at least one file and are not yet listed are added first. Listed
    	// folders no longer in the map are then removed, and the list is sorted. For example, a
    	// list {A, B} and a map {B, C} end as {B, C}, ordered by count. An empty map clears the
    	// list and shows the empty view.
    	ConcurrentHashMap<String,CopyOnWriteArrayList<String>> foldersMap = getFoldersMap();
    	if( foldersMap.size() != 0){
    		hideNoImagesView();
    		FolderItem2 item;
    		Set<String> setFolders = foldersMap.keySet();
    		for( String folderPath:setFolders){
    			List<String> files = getFilePathsByFolder(folderPath);
    			if(!isHasExists(folderPath) && files.size() > 0){
    				item = new FolderItem2(0, folderPath);
    				mFolderItems.add(item);
    			}
    		}
    		
    		detectInvalideFolders(setFolders);
    		sort();
    		mAdapter.updateDisplay();
    	}else{
    		mFolderItems.clear();
    		mAdapter.updateDisplay();
    		showNoImagesView();
    	}
    	
    }
    
    /**
     * 按音频数量进行降序排序
     */
    private void sort(){
    	// The copy is sorted and then written back. Between clear and addAll the list is briefly
    	// empty.
    	List<FolderItem2> sortedItems = new ArrayList<FolderItem2>(mFolderItems);
    	Collections.sort(sortedItems, mItemComparator);
    	mFolderItems.clear();
    	mFolderItems.addAll(sortedItems);
    }
    
    Comparator<FolderItem2> mItemComparator = new Comparator<FolderItem2>() {

		@Override
		public int compare(FolderItem2 lhs, FolderItem2 rhs) {
			// Descending by count: with counts 2 and 5, rhs minus lhs gives 3, so the folder with
			// 5 comes first.
			return rhs.getCount() - lhs.getCount();
		}
	};
	
	/**
     * 找到已经不存在的文件夹，并从集合中移除掉
     */
    private void detectInvalideFolders(Set<String> existsSet){
    	// Stale items are collected first and removed afterwards, so the loop does not remove from
    	// the list it is walking.
    	List<FolderItem2> invalideItems = new ArrayList<ActivityMediaCatalog2.FolderItem2>();
    	for(FolderItem2 item:mFolderItems){
    		if( !existsSet.contains(item.getFolderPath()) ){
    			invalideItems.add(item);
    		}
    	}
    	for(FolderItem2 item:invalideItems){
    		Log.i(LOG_TAG, "remove invalide folder: " + item.toString());
    		mFolderItems.remove(item);
    	}
    	
    }
    
    /**
     * Returns the map's own list for the path, or a new empty list when the path is absent, so
     * callers never get null.
     */
    private List<String> getFilePathsByFolder(String folderPath){
    	ConcurrentHashMap<String,CopyOnWriteArrayList<String>> foldersMap = getFoldersMap();
    	List<String> files = foldersMap.get(folderPath);
    	if( files == null){
    		files = new ArrayList<String>();
    	}
    	return files;
    }
    
    private void gotoBackActivity(){
    	finish();
    }
    
	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.layout_back:
			gotoBackActivity();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onBackKeyClick() {

		// The back key closes the screen the same way the header's back button does.
		gotoBackActivity();
		return true;
	}
	
	@Override
	public String GetName() {
		return "ActivityMediaCatalog2";
	}

	/*
	 * 以下方法决定列出哪种媒体的文件夹（此处为音频），ActivityLocalContentCatalog2 覆盖它们列出视频或图片
	 */
	protected int getLayoutId() {
		return R.layout.a_local_music_catalog;
	}

	protected int getTitleId() {
		return R.string.myttv_mymusic;
	}

	protected String getEventName() {
		return "local_music";
	}

	protected MediaScannerFgc.MediaType getMediaType() {
		return MediaScannerFgc.MediaType.AUDIO;
	}

	/**
	 * The map keys are folder paths and the values are the file paths in each folder. rebake,
	 * getFilePathsByFolder and the counts all read from it.
	 */
	protected ConcurrentHashMap<String,CopyOnWriteArrayList<String>> getFoldersMap() {
		return mApp.getLocalMediaMgr().getAllAudios();
	}
	
	/**
	 * Created on the main thread with the activity. Any message it gets turns the refresh spinner
	 * off.
	 */
	private FreshProgressBarTimeoutHandler mFreshProgressBarTimeoutHandler = new FreshProgressBarTimeoutHandler();
	private class FreshProgressBarTimeoutHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			mRightBtnView.switchRefreshState(false);
		}
	}
	
	
}
