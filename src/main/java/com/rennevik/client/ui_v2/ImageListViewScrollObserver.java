package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;

/**
 * Tracks the list's visible range so that only rows newly scrolled into view get toLoadImage, and
 * rows outside the range get toLoadDefaultImage.
 */
public class ImageListViewScrollObserver implements OnScrollListener, IListViewScrollMgr {
	
	private final static String LOG_TAG = "ImageListViewScrollObserver";
	
	private int mVisibleStarPos = 0;
	private int mVisibleNum = 0;
	private boolean mUpdate = false;

	private Context mContext;
	private BaseAdapter mAdapter;
	
	private ListViewScrollLoadImageListener  mLoadImgeListener = null;
	private ListViewScrollTouchEndListener mTouchEndListener = null;

	
	
	public ImageListViewScrollObserver( Context context, BaseAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
		cleanData();
		
	}
	
	public void setLoadImageListener( ListViewScrollLoadImageListener listener ){
		mLoadImgeListener = listener;
	}
	
	public void setTouchEndListener( ListViewScrollTouchEndListener listener ){
		mTouchEndListener = listener;
	}
	
	public void cleanData(){
		mVisibleStarPos = 0;
		mVisibleNum = 0;
		mUpdate = false;
	}
	
	public int getVisibleStartPos(){
		return mVisibleStarPos;
	}
	/**
	 * The end is exclusive. A start of 5 with 4 visible rows gives 9, which covers rows 5 to 8.
	 */
	public int getVisibleEndPos(){
		return ( mVisibleNum + mVisibleStarPos );
	}
	
	public boolean isShowItem( int pos ){
		boolean isShow = false;
		if( pos >= mVisibleStarPos && 
		    pos < (mVisibleNum + mVisibleStarPos) ){
			isShow = true;
		}else{
			isShow = false;
		}
		
		return isShow;
	}
		
	
	/**
	 * when listview shows the first screen, load the images of all visible items;
	 * when the listview is scrolling, update the visible range and only load images of the items
	 * which become visible, while the items outside the visible range get the default image
	 */
	@Override
	public void onScroll(AbsListView view,int  firstVisibleItem, int  visibleItemCount, int  totalItemCount_) {
		// load show data list while listview is scolling
		int endVisibleItem = firstVisibleItem + visibleItemCount;
		// Passes that report zero visible rows are skipped, so the previously recorded range stays
		// in place.
		if(visibleItemCount ==0 ){
			return;
		}
		
		// mVisibleNum of 0 means no range has been recorded yet, either after construction or
		// after cleanData, so every visible row is loaded.
		if( mVisibleNum == 0 && (visibleItemCount != 0) ){
			
			mVisibleNum = visibleItemCount;
			mVisibleStarPos = firstVisibleItem;
			Log.w(LOG_TAG, "onScroll to reload toLoadImageForvideo for first ( firstVisibleItem : "+firstVisibleItem + ", endPos : "+endVisibleItem );
			for( int i = firstVisibleItem; i < endVisibleItem; i++ ){
				if( mLoadImgeListener != null ){
					mLoadImgeListener.toLoadImage( i );
				}
			}
			
		}else{
			// The old range is captured before the fields are overwritten. Rows inside it are not
			// asked to load again.
			int oldFirstItem = mVisibleStarPos;
			int oldEndItem = ( oldFirstItem + mVisibleNum );
			if( mVisibleNum != visibleItemCount ){
				mVisibleNum = visibleItemCount;
				mUpdate = true;
			}
			if( mVisibleStarPos != firstVisibleItem ){
				mVisibleStarPos = firstVisibleItem;
				mUpdate = true;
			}
			
			// list is scrolling, to reload list data to get image
			if( mUpdate ){
				
				int totalItemCount = mAdapter.getCount();
				
				// Walks every adapter row on each range change. Every row outside the new range
				// gets toLoadDefaultImage, even if it was already outside before.
				for( int i = 0; i < totalItemCount; i++ ){
					
					if( mLoadImgeListener != null ){
						if( (i >= mVisibleStarPos) && ( i < endVisibleItem ) ){
							// update visible range
							if( i < oldFirstItem || i >= oldEndItem  ){
								// load only the items which were not visible before
								mLoadImgeListener.toLoadImage( i );
							}
						}else{
							// load default image for the items outside the visible range
							mLoadImgeListener.toLoadDefaultImage(i);
						}
					}
				}
				
				mUpdate = false;
			}
		}
		
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:			
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:			
			// scrollTouchEnd fires only when scrolling comes to rest with the adapter's last row
			// visible.
			if( (view.getLastVisiblePosition() == (view.getCount() - 1)) ){				
				if( mTouchEndListener != null ){
					mTouchEndListener.scrollTouchEnd();
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	
	
	public interface ListViewScrollLoadImageListener{
		public void toLoadImage( int pos );
		public void toLoadDefaultImage( int pos );	
	}
	
	public interface ListViewScrollTouchEndListener{
		public void scrollTouchEnd();
	}
 	
	
	
	

	


}
