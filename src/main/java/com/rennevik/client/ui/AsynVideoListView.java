/*
 * Shows video thumbnails in a ListView by loading image files from disk asynchronously. init
 * connects the list, the adapter and the inner ScrollObserver, which tracks the visible range and
 * requests images for the visible rows when that range changes. The AsynImageLoader exists only
 * between activeImageLoader and unactiveImageLoader. Adding or removing data while it is inactive
 * sets mNeedReloadImage, so the next activation reloads. updateVideImageFile records a newly
 * available image file on the matching VideoInfor, and bitmaps are posted to mHander and placed
 * into the row's ImageView when the row is visible.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.rennevik.client.app.AsynImageLoader;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.app.ViewTools;
import com.rennevik.client.ui_v2.IListViewScrollMgr;
import com.rennevik.tools.StringUtils;

import java.io.File;
import java.util.List;

public class AsynVideoListView
{
	private final static String LOG_TAG = "AsynVideoListView";
	private ListView mListView;
	private AbstrVideoListAdapter mVideoListAdapter;
	private Context mContext;
	private AsynImageLoader mImageLoader;
	private ScrollObserver mScrollObserv;
	//添加一个观察者接口用以检测用户滑屏事件
	public interface ListViewScrollObserver
	{
		public void scrollTouchEnd();
	}
	private ListViewScrollObserver mListViewObserver = null;
	private boolean mIsShowScore = false;
	private boolean mIsShowEpisodeInfor = false;
	private boolean mIsMVStyle = false;
	private boolean mNeedReloadImage = false;
	private Handler mHander;
	
	/**
	 * Must be called first. The scroll listener is attached and handed to the adapter before the
	 * adapter is set on the list.
	 */
	public void init(Context context,ListView listView,boolean isMVStyle,boolean showEpisonde,AbstrVideoListAdapter viewListAdapter)
	{
		mContext = context;
		mHander = new Handler();
		mIsMVStyle = isMVStyle;
		mIsShowEpisodeInfor = showEpisonde;
		mListView = listView;		
		mScrollObserv = new ScrollObserver(context);
		mListView.setOnScrollListener(mScrollObserv);	
		mVideoListAdapter = viewListAdapter;
		//将mScrollObserv设置进mVideoListAdapter方便notifyChangeData了通知
		mVideoListAdapter.setScrollObserver(mScrollObserv);
		mListView.setAdapter(mVideoListAdapter);
	}
	
	public void updateMVStyleFlag(boolean isMVStyle)
	{
		mIsMVStyle = isMVStyle;
	}
	
	/**
	 * Creates the loader at most once and runs any reload that was deferred while it was inactive.
	 */
	public void activeImageLoader()
	{
		if(mImageLoader == null)
		{
			mImageLoader = new AsynImageLoader();
		}
		
		if(mNeedReloadImage)
		{
			toReloadImages();
			mNeedReloadImage = false;
		}		
	}
	
	public void unactiveImageLoader()
	{
		if(mImageLoader != null)
		{
			mImageLoader.stop();
			mImageLoader = null;
		}
	}
	
	public void setGridViewObserver(ListViewScrollObserver observer)
	{
		mListViewObserver = observer;
	}
	
	public void setShowScoreFlag(boolean showScoreFlag)
	{
		mIsShowScore = showScoreFlag;		
	}
	
	public int  getViewItemCount()
	{
		return mVideoListAdapter.getCount();
	}
	
	public void setVisibility(int visibility)
	{
		mListView.setVisibility(visibility);
	}

	/**
	 * Clears the adapter's list in place through getDatas; the scroll observer's visible range is
	 * left unchanged.
	 */
	public void clearData(boolean notifyChangeFlag)
	{
		mVideoListAdapter.getDatas().clear();
		
		if(notifyChangeFlag)
		{
			mVideoListAdapter.notifyDataSetInvalidated();
		}		
	}
	
	/**
	 * A null list is ignored entirely. addHead is passed to the adapter, and the reload flag is
	 * set only while the loader is inactive.
	 */
	public void addData(List<VideoInfor> listData,boolean addHead,boolean notifyChangeFlag)
	{
		if(listData != null)
		{
			mVideoListAdapter.addDatas(listData,addHead);
			if(mImageLoader == null)
			{
				mNeedReloadImage = true;
			}
			
			if(notifyChangeFlag)
			{
				mVideoListAdapter.notifyDataSetInvalidated();
			}
		}
	}
	
	/**
	 * Removal does not notify the adapter; only the reload flag is updated.
	 */
	public void removeData(List<VideoInfor> listData)
	{
		if(listData != null)
		{
			mVideoListAdapter.removeDatas(listData);
			if(mImageLoader == null)
			{
				mNeedReloadImage = true;
			}
		}
	}
	
	/**
	 * Both strings must be non-empty and the file must exist on disk. Only the first entry with a
	 * matching id is updated, because the loop breaks after it.
	 */
	public void updateVideImageFile(String videoId,String imageFilePath)
	{
		if(!StringUtils.IsEmpty(videoId) && !StringUtils.IsEmpty(imageFilePath))
		{
			File file = new File(imageFilePath);
			boolean isExist = file.exists();
			if(isExist)
			{
				List<VideoInfor> targetVideos = mVideoListAdapter.getDatas();
				for (int i = 0; i < targetVideos.size(); i++) 
				{			
					VideoInfor videoInfor = targetVideos.get(i);
					if(videoInfor.getVideoId().equals(videoId))
					{
						videoInfor.setHasImageFlag(true);
						videoInfor.setImageFilePath(imageFilePath);
						// A row that is off screen only records the path; its image is requested
						// the next time the scroll range brings it into view.
						if(mScrollObserv.isShowItem(i))
						{
							final int location =  i;
							// Posted so that the load starts on mHander's thread after this call
							// returns.
							mHander.post(new Runnable() 
							{								
								public void run() 
								{
									toLoadImageForvideo(location);									
								}
							});
						}
						
						break;
					}
				}
			}
			else
			{
				Log.w(LOG_TAG,"proceLoadImageResp resp ok but file isn't Exist whose name = " + imageFilePath);
			}
		}
	}	
		
	/**
	 * Entries whose image file is missing are skipped. The loop stops when the loader is null.
	 */
	private void toReloadImages()
	{
		// Unlike toLoadImageForvideo, this loop does not check visibility; loadImageDone later
		// discards bitmaps for rows that are off screen.
		VideoInfor videoInfor = null;
		List<VideoInfor> videoList = mVideoListAdapter.getDatas();
		for (int i = 0; i < videoList.size(); i++) 
		{
			videoInfor = videoList.get(i);
			if(videoInfor != null && videoInfor.isImageFileExist())
			{
				if(mImageLoader == null)
				{
					Log.e(LOG_TAG,"toLoadImageForvideo mImageLoader = null !!!");
					break;
				}				
				
				// 异步显示图片								
				mImageLoader.getBitmap(videoInfor.getImageFilePath(),i,new AsynImageLoader.LoadedCallback() 
				{			
					@Override
					public void run(final Bitmap bm,final int postion,Object dataOwner) 
					{					
						if(bm != null)
						{
							mHander.post(new Runnable() 
							{
								
								public void run() { loadImageDone(bm, postion); }
							});
						}	
					}
				},null);
			}
			else
			{				
				Log.w(LOG_TAG,"toLoadImageForvideo fail by isImageFileExist == false");
				continue;
			}	
		}		
	}
	
	/**
	 * Scroll callbacks can pass positions past the end of the data, so the index is bounds-checked
	 * first. Rows without an image file wait until updateVideImageFile supplies one.
	 */
	private void toLoadImageForvideo(final int index)
	{			
		List<VideoInfor> videoList = mVideoListAdapter.getDatas();
		if(index >= videoList.size() || index < 0)
		{
			Log.w(LOG_TAG,"toLoadImageForvideo fail by index is out of list!");
			return ;
		}
		
		VideoInfor videoInfor = videoList.get(index);
		if(videoInfor == null || !videoInfor.isImageFileExist())
		{
			// unfound image file ,waitting!!!.
			Log.w(LOG_TAG,"toLoadImageForvideo fail by isImageFileExist == false");
			return ;
		}
		
		if(mImageLoader == null)
		{
			Log.e(LOG_TAG,"toLoadImageForvideo mImageLoader = null !!!");
			return ;
		}
		
		// 异步显示图片
		mImageLoader.getBitmap(videoInfor.getImageFilePath(),index,new AsynImageLoader.LoadedCallback() 
		{			
			@Override
			public void run(final Bitmap bm,final int postion,Object dataOwner) 
			{				
				if(bm != null)
				{
					mHander.post(new Runnable() 
					{					
						public void run() { loadImageDone(bm, postion); }
					});
				}
			}
		},null);
	}
	
	private void stopLoadImageForvideo()
	{	
		mImageLoader.clearQueue();
	}
	
	private void loadImageDone(Bitmap bm,int pos)
	{
		if(bm != null)
		{
			View FrameLayout = null;
			// getChildAt counts from the first visible row. With start 4 and end 10, position 7
			// maps to child 3, and position 10 is outside the exclusive end.
			int starPos = mScrollObserv.getVisibleStartPos();
			int endPos = mScrollObserv.getVisibleEndPos();
			// 计算离当前第一个可显示的元素的位置
			if(pos < endPos && pos >= starPos)
			{
				// 获取View
				FrameLayout = mListView.getChildAt(pos-starPos);
				if(FrameLayout == null)
				{
					Log.e(LOG_TAG,"loadImageDone FrameLayout is null for index = " + pos + ", starPos =" + starPos + ", child count = " + mListView.getChildCount());					
				}
				else
				{
					ImageView videoImg = (ImageView)FrameLayout.findViewById(mVideoListAdapter.getImageViewId());
					videoImg.setImageBitmap(bm);
				}
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------------
	//监听滚动状态
	private class ScrollObserver implements AbsListView.OnScrollListener,IListViewScrollMgr
	{
		private Context mContext = null;
		/**
		 * First visible adapter position, as last reported by onScroll.
		 */
		private int mVisibleStarPos = 0;
		/**
		 * Number of visible rows; 0 means no range has been measured yet, which selects the first
		 * branch in onScroll.
		 */
		private int mVisibleNum = 0;
		/**
		 * Set when either the start or the count changes, and cleared after the rows are
		 * refreshed.
		 */
		private boolean mUpdate = false;
		
		public ScrollObserver(Context context)
		{
			mContext = context;
		}
		
		public int getVisibleStartPos()
		{
			return mVisibleStarPos;
		}
		
		public int getVisibleEndPos()
		{
			return mVisibleNum + mVisibleStarPos;
		}
		
		public boolean isShowItem(int pos)
		{
			boolean rtn = false;
			// Visible means start <= pos < start + count, so the end is exclusive.
			if(pos >= mVisibleStarPos && pos < mVisibleNum + mVisibleStarPos)
			{
				rtn = true;
			}
			return rtn;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
			// Example: the first call with first=0 and count=6 records the range, requests rows 0
			// to 5 and returns. A later call with first=3 and count=6 changes only the start, so
			// the refresh below requests rows 3 to 8.
			int endPos = firstVisibleItem + visibleItemCount;
			
			// While mVisibleNum is 0 and rows are visible, this branch records the range,
			// requests those rows and returns.
			if(mVisibleNum == 0 && visibleItemCount != 0)
			{
				mVisibleNum = visibleItemCount;
				mVisibleStarPos = firstVisibleItem;
				for(int pos = firstVisibleItem;pos < endPos;pos++)
				{
					toLoadImageForvideo(pos);
				}
				return ;
			}
						
			// Start and count are compared separately, so a change to either one triggers the
			// refresh.
			if(mVisibleNum != visibleItemCount)
			{
				mVisibleNum   = visibleItemCount;
				mUpdate = true;
			}
			
			if(mVisibleStarPos != firstVisibleItem)
			{
				mVisibleStarPos = firstVisibleItem;
				mUpdate = true;
			}
			
			if(mUpdate)
			{
				int newEndPos = mVisibleNum + mVisibleStarPos;
				// Every adapter row is visited. Visible rows are requested from the loader, and
				// the rest are passed the default background.
				int ItemCount = mVideoListAdapter.getCount();
				for(int pos =0 ;pos <ItemCount;pos++)
				{
					if(pos >= mVisibleStarPos && pos < newEndPos)
					{
						toLoadImageForvideo(pos);
					}
					else
					{
						// 不在显示范围的用默认图片填充
						loadImageDone(ViewTools.getDefaultVideoBg(mContext),pos);
					}
				}
				mUpdate = false;
			}
		}

		/**
		 * Scroll state is ignored; all updates are driven by onScroll.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
		}
	};
}
