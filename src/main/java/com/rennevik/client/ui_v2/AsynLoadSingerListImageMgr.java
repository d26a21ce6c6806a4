/*
 * Loads singer images into the rows of a ListView that are currently shown. init makes an
 * ImageListViewScrollObserver the list's scroll listener and the adapter's scroll observer. The
 * observer calls back with positions, and toLoadImageForSinger passes their URLs to
 * AsynImageLoader2. Bitmaps come back through the Handler, and loadImageDone draws them into the
 * matching child view. While activeImageLoader has not created a loader, or unactiveImageLoader
 * has dropped it, URL requests are logged and dropped; resetLoadImageFlag records a full reload
 * owed on the next activation.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.rennevik.client.app.ViewTools;
import com.rennevik.client.data.SingerInfor;

public class AsynLoadSingerListImageMgr {
	private static final String LOG_TAG    = "AsynLoadSingerListImageMgr";
	
	
	/**
	 * Notified when the scroll observer reports the end of a touch scroll; registered through
	 * setListViewScrollEndObserver.
	 */
	public static interface ListViewScrollEndObserver{
		public void scrollTouchEnd();
	}

	
	private ListViewScrollEndObserver mListScrollTuchEndObserver;

	private AsynImageLoader2 mImageLoader;
	private Context mContext;
	private Handler mHander;
	private ImageListViewScrollObserver mScrollObserv;
	private SingerListAdapter mListAdapter;
	private ListView mListView;
	private boolean mNeedReloadImage = false;
	
	/**
	 * Most other methods use the fields set here, so this must run first. The Handler created here
	 * posts to the Looper of the calling thread, so load results are applied on that thread.
	 */
	public void init(Context ctx, ListView listView,  SingerListAdapter listAdapter){
		mContext    = ctx;
		mHander     = new Handler();
		mListView   = listView;
		mListAdapter = listAdapter;
		mScrollObserv = new ImageListViewScrollObserver(ctx, listAdapter);
		mScrollObserv.setLoadImageListener(new ImageListViewScrollObserver.ListViewScrollLoadImageListener(){
			@Override
			public void toLoadImage(int pos) {
				toLoadImageForSinger(pos);
				
			}

			@Override
			public void toLoadDefaultImage(int vpos) {
				// Positions the observer wants filled without a network load get the default video
				// background bitmap.
				loadImageDone(ViewTools.getDefaultVideoBg(mContext), vpos);
			}
		});
		mScrollObserv.setTouchEndListener(new ImageListViewScrollObserver.ListViewScrollTouchEndListener(){
			@Override
			public void scrollTouchEnd() {
				// The outer observer is optional; with none set, scroll-end events are ignored.
				if(mListScrollTuchEndObserver != null){
					mListScrollTuchEndObserver.scrollTouchEnd();
				}
			}
		});
		
		
		mListView.setOnScrollListener(mScrollObserv);
		listAdapter.setScrollObserver(mScrollObserv);
	}
	
	public void setListViewScrollEndObserver(ListViewScrollEndObserver obServer){
		mListScrollTuchEndObserver = obServer;		
	}
	
	/**
	 * Creates the loader only once. A reload owed from resetLoadImageFlag runs only after the
	 * loader exists, because toLoadImageForSinger drops URL requests while it is null.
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
	 * After this, URL requests are logged and dropped until activeImageLoader runs again.
	 */
	public void unactiveImageLoader(){
		if(mImageLoader != null){
			mImageLoader.stop();
			mImageLoader = null;
		}
	}
	
	/**
	 * Pending image requests are dropped first, then the scroll observer's state, then the
	 * adapter's data.
	 */
	public void clearData(boolean notify){	
		//停止加载图片
		if(mImageLoader != null){
			mImageLoader.clearQueue();
		}
		//拖动滚动条观察器清理
		mScrollObserv.cleanData();
		//ListView控件及数据清理
		mListAdapter.clearData();			
	}
	
	public int getViewItemCount(){
		return mListAdapter.getCount();
	}
	
	public void setVisibility(int visbility){
		mListView.setVisibility(visbility);
	}
	
	
	/**
	 * Sets the flag only while the loader is inactive; with an active loader nothing is reloaded
	 * here.
	 */
	public void resetLoadImageFlag(){
		if(mImageLoader == null){
			mNeedReloadImage = true;
		}
	}
	
	/**
	 * findSingerIndexById gives -1 for an unknown singer. Only a row that is currently shown is
	 * reloaded, and the load is posted to the Handler's thread.
	 */
	public void updateSingerIcon(Integer singerId){
		int location = mListAdapter.findSingerIndexById(singerId);
		if(location != -1){
			if(mScrollObserv.isShowItem(location)){
				mHander.post(new Runnable(){
					@Override
					public void run() {
						toLoadImageForSinger(location);
					}					
				});
			}
		}
	}

	/**
	 * Calls toLoadImageForSinger for every index. That method skips rows that are not shown, so
	 * only visible rows actually request a bitmap.
	 */
	public void toReloadImages(){
		int count = mListAdapter.getCount();
		for(int i=0; i< count; i++){
			toLoadImageForSinger(i);
		}
	}
	
	private void toLoadImageForSinger(int pos) {
		// 只为当前可见的item加载图片
		if (!mScrollObserv.isShowItem(pos)) {
			return;
		}
		// A missing singer or a null URL gets the default logo at once, even while the loader is
		// inactive.
		SingerInfor singer = (SingerInfor)mListAdapter.getItem(pos);
		if(singer == null || singer.mSingerImageUrl == null){
			loadImageDone(SingerListAdapter.getDefaultLogoImage(mContext), pos);
			return;
		}
		
		if (mImageLoader == null) {
			Log.e(LOG_TAG, "toLoadImageForvideo mImageLoader = null !!!");
			return;
		}
		
		// The loader hands back the same position it was given. Non-null bitmaps are posted to the
		// Handler before any view is touched; a null result leaves the row's current image.
		mImageLoader.getBitmap(singer.mSingerImageUrl, pos,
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
				}, null);
	}
	
	
	private void stopLoadImageForvideo(){
		// 停止所有异步加载请求
		mImageLoader.clearQueue();
	}
	
	/**
	 * Maps an adapter position to a child index by subtracting the first visible position. For
	 * example, start 10, end 16 and pos 12 give child 2. Positions outside [start, end) are
	 * ignored because that row is not on screen.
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

				// The ImageView is found in the row by the id the adapter reports.
				ImageView videoImg = (ImageView) targeView
						.findViewById(mListAdapter.getImageViewId());
				videoImg.setImageBitmap(bm);
			}
		}
	}
}
