/*
 * Loads channel logos into a ListView asynchronously, only for rows that are on screen. init
 * attaches an ImageListViewScrollObserver to the list and the adapter, and the observer calls back
 * with positions to load or to fill with the default logo. Bitmaps come from an AsynImageLoader2
 * that exists only between activeImageLoader and unactiveImageLoader. Results are posted to
 * mHander and written into the row's ImageView if that row is still visible.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.rennevik.client.app.ChannelInfor;
import com.rennevik.client.ui_v2.AsynImageLoader2;
import com.rennevik.client.ui_v2.ImageListViewScrollObserver;

public class AsynLoadLogoChannelListView
{
	private final static String LOG_TAG = "AsynLoadLogoChannelListView";
	private ListView mListView;
	private ChannelListAdapter mListAdapter;
	private Context mContext;
	private AsynImageLoader2 mImageLoader;
	private ImageListViewScrollObserver mScrollObserv;
	private Handler mHander;
	private boolean mNeedReloadImage = false;
	
	/**
	 * Must run before any other method, because the others dereference the list, adapter and
	 * observer it stores. mHander is bound to the calling thread's looper, and loaded bitmaps are
	 * posted to it.
	 */
	public void init(Context context,ListView listView,ChannelListAdapter listAdapter)
	{
		mContext = context;
		mHander = new Handler();
		mListView = listView;
		mListAdapter  = listAdapter;
		mScrollObserv = new ImageListViewScrollObserver(context,mListAdapter);
		mScrollObserv.setLoadImageListener(new ImageListViewScrollObserver.ListViewScrollLoadImageListener() 
		{			
			@Override
			public void toLoadImage(int pos) 
			{
				toLoadImageForvideo(pos);
			}

			@Override
			public void toLoadDefaultImage(int pos) 
			{
				// load default Image
				loadImageDone(ChannelListAdapter.getDefaultLogoImage(mContext), pos);
			}
		});
		
		mScrollObserv.setTouchEndListener(new ImageListViewScrollObserver.ListViewScrollTouchEndListener() 
		{			
			@Override
			public void scrollTouchEnd() 
			{
			}
		});
		
		mListView.setOnScrollListener(mScrollObserv);
		//将mScrollObserv设置进mListViewAdapter方便notifyChangeData了通知
		mListAdapter.setScrollObserver(mScrollObserv);
	}
	
	/**
	 * Returns 0 if init has not run yet.
	 */
	public int getListViewVidibleStartPosition()
	{
		int rtn = 0;
		if(mScrollObserv != null)
		{
			rtn = mScrollObserv.getVisibleStartPos();
		}
		return rtn;
	}
	
	/**
	 * Empties both the adapter and the observer's state; notifyDataSetInvalidated is sent only
	 * when asked, so callers can batch changes.
	 */
	public void clearData(boolean notifyChangeFlag)
	{
		mListAdapter.clear();		
		mScrollObserv.cleanData();
		
		if(notifyChangeFlag)
		{
			mListAdapter.notifyDataSetInvalidated();
		}		
	}
	
	/**
	 * Creates the loader at most once. A reload requested through resetLoadImageFlag happens here,
	 * after the loader exists, because toLoadImageForvideo drops requests while the loader is
	 * null.
	 */
	public void activeImageLoader()
	{
		if(mImageLoader == null)
		{
			mImageLoader = new AsynImageLoader2(mContext);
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
	
	public int  getViewItemCount()
	{
		return mListAdapter.getCount();
	}
	
	public void setVisibility(int visibility)
	{
		mListView.setVisibility(visibility);
	}
	
	/**
	 * Takes effect only while the loader is inactive; the next activeImageLoader then reloads.
	 */
	public void resetLoadImageFlag()
	{
		if(mImageLoader == null)
		{
			mNeedReloadImage = true;
		}
	}
	
	public void updateChannelLogo(Integer channelId)
	{
		// findChannelIndex returns -1 when the channel is not in the adapter.
		int pos = mListAdapter.findChannelIndex(channelId);
		if(pos != -1 && mScrollObserv.isShowItem(pos))
		{
			final int location =  pos;
			// The reload is posted rather than run inline, so it happens on mHander's thread.
			mHander.post(new Runnable() 
			{				
				public void run() 
				{
					toLoadImageForvideo(location);					
				}
			});
		}
	}
	
	/**
	 * Walks every row, but toLoadImageForvideo drops rows that are not visible. With 50 rows and
	 * rows 10 to 17 on screen, only those 8 reach the loader or get the default logo.
	 */
	public void toReloadImages()
	{		
		int count = mListAdapter.getCount();
		for(int i = 0;i < count;i++)
		{
			toLoadImageForvideo(i);
		}		
	}
	
	private void toLoadImageForvideo(final int index)
	{			
		if(!mScrollObserv.isShowItem(index))
		{
			// 不在显示范围内则不处理
			return;
		}

		ChannelInfor channelInfor = mListAdapter.getItemData(index);
		// A missing entry or logo URL gets the default logo right away, without using the loader.
		if(channelInfor == null || channelInfor.mLogoUrl == null)
		{
			// load default image
			loadImageDone(ChannelListAdapter.getDefaultLogoImage(mContext), index);
			return ;
		}
		
		if(mImageLoader == null)
		{
			Log.e(LOG_TAG,"toLoadImageForvideo mImageLoader = null !!!");
			return ;
		}
		
		// 异步显示图片
		mImageLoader.getBitmap(channelInfor.mLogoUrl,index,new AsynImageLoader2.LoadedCallback() 
		{			
			@Override
			public void run(final Bitmap bm, final int postion,Object dataOwner) 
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
			// getChildAt counts from the first visible row. With start 10 and end 18, position 12
			// maps to child 2, and position 18 is skipped because the end is exclusive.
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
					// The ImageView is found by the id the adapter reports for its row layout.
					ImageView videoImg = (ImageView)FrameLayout.findViewById(mListAdapter.getImageViewId());
					videoImg.setImageBitmap(bm);
				}
			}
		}
	}
}
