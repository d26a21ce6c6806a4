/*
 * Drives asynchronous thumbnail loading for a video ListView and routes data changes to its
 * AbstrVideoListAdapter. init makes an ImageListViewScrollObserver the scroll listener and adapter
 * observer, then sets the adapter on the list. The observer requests positions, and
 * toLoadImageForvideo sends their image URLs to AsynImageLoader2. Results return through the
 * Handler to loadImageDone, which draws into the visible row and then notifies an
 * ItemImageLoadedObserver. Data changes made while the loader is inactive set mNeedReloadImage, so
 * the next activeImageLoader requests every item.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.app.ViewTools;
import com.rennevik.client.ui.AbstrVideoListAdapter;
import com.rennevik.tools.StringUtils;

import java.io.File;
import java.util.List;

public class AsynVideoListView2 {
	private static final String LOG_TAG    = "AsynVideoListView2";
	
	/**
	 * Notified when the scroll observer reports that a touch scroll has ended.
	 */
	public static interface ListViewScrollEndObserver{
		public void scrollTouchEnd();
	}
	
	/**
	 * Receives the adapter position and the bitmap, only after that bitmap has been set on a
	 * visible row's ImageView.
	 */
	public static interface ItemImageLoadedObserver{
		public void imageLoaded(int location,  Bitmap loadedImage);
	}
	
	private ListViewScrollEndObserver mListViewObserver = null;
	// 设置image的loaded事件监听
	private ItemImageLoadedObserver   mImageLoadedObserver = null;

	private AsynImageLoader2 mImageLoader;
	private Context mContext;
	private AbstrVideoListAdapter mVideoListAdapter;
	private ListView mListView;
	private Handler mHander;
	private ImageListViewScrollObserver mScrollObserv;
	private boolean mIsShowScore = false;
	private boolean mIsShowEpisodeInfor = false;
	private boolean mIsMVStyle = false;
	
	private boolean mNeedReloadImage = false;
	
	
	/**
	 * Must run before the other methods. It also sets the adapter on the ListView, after the
	 * scroll observer is attached to both. The Handler posts to the calling thread's Looper.
	 */
	public void init(Context ctx, ListView listView, boolean isMVStyle, 
			boolean isShowEpisode, AbstrVideoListAdapter listAdapter){
		mContext    = ctx;
		mHander     = new Handler();
		mIsMVStyle  = isMVStyle;
		mIsShowEpisodeInfor = isShowEpisode;
		mVideoListAdapter = listAdapter;
		mListView   = listView;
		mScrollObserv = new ImageListViewScrollObserver(ctx, listAdapter);
		mScrollObserv.setLoadImageListener(new ImageListViewScrollObserver.ListViewScrollLoadImageListener(){
			@Override
			public void toLoadImage(int pos) {
				toLoadImageForvideo(pos);
			}

			@Override
			public void toLoadDefaultImage(int vpos) {
				loadImageDone(ViewTools.getDefaultVideoBg(mContext),vpos);
			}
		});
		mScrollObserv.setTouchEndListener(new ImageListViewScrollObserver.ListViewScrollTouchEndListener(){

			@Override
			public void scrollTouchEnd() {
				if(mListViewObserver != null){
					mListViewObserver.scrollTouchEnd();
				}
			}
			
		});
		listView.setOnScrollListener(mScrollObserv);
		listAdapter.setScrollObserver(mScrollObserv);
		listView.setAdapter(listAdapter);
	}
	
	public void updateMVStyleFlag(boolean isMVStyle){
		mIsMVStyle = isMVStyle;
	}
	
	/**
	 * Creates the loader once, then runs any full reload recorded while it was inactive. The
	 * reload needs the loader, because toReloadImages stops when it is null.
	 */
	public void activeImageLoader(){
		if(mImageLoader == null){
			mImageLoader = new AsynImageLoader2(mContext);
		}
		if(mNeedReloadImage){
			toReloadImages();
			mNeedReloadImage = false;
		}
	}
	
	/**
	 * After this, image requests are logged and dropped until activeImageLoader runs again.
	 */
	public void unactiveImageLoader(){
		if(mImageLoader != null){
			mImageLoader.stop();
			mImageLoader = null;
		}
	}
	
	public void setScrollTouchEndObserver(ListViewScrollEndObserver listView){
		mListViewObserver = listView;
	}
	
	public void setImageLoadedObserver(ItemImageLoadedObserver observer){
		mImageLoadedObserver = observer;
	}
	
	public void setShowScoreFlag(boolean showFlag){
		mIsShowScore = showFlag;
	}
	
	public int getViewItemCount(){
		return mVideoListAdapter.getCount();
	}
	
	public void setVisibility(int visbility){
		mListView.setVisibility(visbility);
	}
	
	public void resetScrollState(){
		mScrollObserv.cleanData();
	}

	/**
	 * Empties the list returned by getDatas and resets the scroll observer. The adapter is told to
	 * invalidate only when notify is true.
	 */
	public void clearData(boolean notify){
		List<VideoInfor> videos = mVideoListAdapter.getDatas();
		videos.clear();
		mScrollObserv.cleanData();
		if(notify){
			mVideoListAdapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * A null id returns null without asking the adapter.
	 */
	public VideoInfor getVideoInforById(String id){
		if(id != null){
			return mVideoListAdapter.getVideoInforById(id);
		}
		return null;
	}
	
	/**
	 * A null list is ignored, and forwardFlag is passed to addDatas unchanged. While the loader is
	 * inactive, the change records a full reload for the next activeImageLoader. The adapter is
	 * told of the change only when notify is true.
	 */
	public void addData(List<VideoInfor> videos, boolean forwardFlag, boolean notify){
		if(videos == null){
			return;
		}
		
		mVideoListAdapter.addDatas(videos, forwardFlag);
		if(mImageLoader == null){
			mNeedReloadImage = true;
		}
		
		if(notify){
			mVideoListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Like addData, this records a full reload when the loader is inactive. It never notifies the
	 * adapter.
	 */
	public void removeData(List<VideoInfor> videos){
		if(videos != null){
			mVideoListAdapter.removeDatas(videos);
			if(mImageLoader == null){
				mNeedReloadImage = true;
			}
		}
	}
	
	/**
	 * The while(true) body runs once and serves only so that break can jump to the end. position
	 * stays -1 when the id or path is empty, the file does not exist, or no video matches.
	 */
	public void updateVideImageFile(String videoId, String imageFilePath){
		int position = -1;
		while(true){
			// 无效参数
			if(StringUtils.IsEmpty(videoId) || StringUtils.IsEmpty(imageFilePath)){
				break;
			}

			// 文件不存在
			File headFile = new File(imageFilePath);
			if (!headFile.exists()) {
				Log.w(LOG_TAG,"proceLoadImageResp resp ok but file isn't Exist whose name = " + imageFilePath);
				break;
			}
			List<VideoInfor> videos = mVideoListAdapter.getDatas();
			for(int i=0;i< videos.size(); i++){
				VideoInfor vObj = videos.get(i);
				// Only the first video with a matching id is updated.
				if(vObj.getVideoId().equals(videoId)){
					vObj.setHasImageFlag(true);
					vObj.setImageFilePath(imageFilePath);
					position = i;
					break;
				}
			}
			break;
		}
		
		if(position != -1){
			// Only a row that is currently shown is reloaded; the load is posted to the Handler's
			// thread.
			if(mScrollObserv.isShowItem(position)){
				final int location = position;
				mHander.post(new Runnable(){
					@Override
					public void run() {
						toLoadImageForvideo(location);
					}					
				});
			}
		}
	}
	

	/**
	 * Requests every item, not just the visible ones. Null items and items with a null URL are
	 * skipped.
	 */
	private void toReloadImages(){
		// The loop stops at the first item met while the loader is null, so no requests are made
		// then. Bitmaps for rows off screen on delivery are dropped by loadImageDone, so only
		// visible rows change.
		List<VideoInfor> videos = mVideoListAdapter.getDatas();
		for(int i=0; i< videos.size(); i++){
			VideoInfor vObj = videos.get(i);
			if(vObj == null || vObj.getImageUrl() == null){
				Log.w(LOG_TAG, "toLoadImageForvideo fail by isImageFileExist == false");
				continue;
			}
			if (mImageLoader == null) {
				Log.e(LOG_TAG, "to Load image for video mImageLoader = null !!!");
				break;
			}
			
			mImageLoader.getBitmap(vObj.getImageUrl(), i,
					new AsynImageLoader2.LoadedCallback() {
						@Override
						public void run(final Bitmap bit, final int pos, Object object) {
							if (bit != null) {
								mHander.post(new Runnable() {
									public void run() {
										loadImageDone(bit, pos);
									}
								});
							}
						}
					}, true);
		}
	}
	
	private void toLoadImageForvideo(int pos) {
		List<VideoInfor> videos = mVideoListAdapter.getDatas();
		// Positions outside the data list are logged and ignored.
		if (pos >= videos.size() || pos < 0 ) {
			Log.w(LOG_TAG, "toLoadImageForvideo fail by index is out of list!");
			return;
		}
		VideoInfor vObj = videos.get(pos);
		if(vObj == null || vObj.getImageUrl() == null){
			Log.w(LOG_TAG, "toLoadImageForvideo fail by isImageFileExist == false");
			return; 
		}
		
		if (mImageLoader == null) {
			Log.e(LOG_TAG, "toLoadImageForvideo mImageLoader = null !!!");
			return;
		}
		
		// Callbacks post non-null bitmaps to the Handler, carrying the position the loader hands
		// back; null results leave the row unchanged.
		mImageLoader.getBitmap(vObj.getImageUrl(), pos,
				new AsynImageLoader2.LoadedCallback() {
					@Override
					public void run(final Bitmap bit, final int pos, Object object) {
						if (bit != null) {
							mHander.post(new Runnable() {
								public void run() {
									loadImageDone(bit, pos);
								}
							});
						}
					}
				}, true);
	}
	
	
	private void stopLoadImageForvideo(){
		// 停止所有异步加载请求
		mImageLoader.clearQueue();
	}
	
	/**
	 * Same mapping as the row lookup: for start 4, end 9 and pos 6, the bitmap goes to child 2.
	 * Positions outside [start, end) are ignored. The observer hears only about bitmaps actually
	 * set on a row.
	 */
	private void loadImageDone(final Bitmap bm, final int pos) {
		if (bm != null) {
			int start = mScrollObserv.getVisibleStartPos(); 
			int end   = mScrollObserv.getVisibleEndPos(); 
			if (pos < end && pos >= start){
				View targeView = mListView.getChildAt(pos - start);
				if (targeView == null) {
					Log.e(LOG_TAG,
							"loadImageDone FrameLayout is null for index = "
									+ pos + ", starPos =" + start
									+ ", child count = "
									+ mListView.getChildCount());
					return;
				}

				ImageView videoImg = (ImageView) targeView
						.findViewById(mVideoListAdapter.getImageViewId());
				videoImg.setImageBitmap(bm);
				if(mImageLoadedObserver != null){
					mImageLoadedObserver.imageLoaded(pos, bm);
				}
			}
		}
	}

	/**
	 * Gives 0 when the scroll observer has not been created, that is, before init.
	 */
	public int getListViewVidibleStartPosition(){
		int rtn = 0;
		if(mScrollObserv != null){
			rtn = mScrollObserv.getVisibleStartPos();
		}
		return rtn;
	}
	
}
