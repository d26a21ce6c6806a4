/*
 * Holds a mutable list of VideoInfor items behind a list view and leaves row views and
 * getImageViewId to subclasses. Callers replace, prepend, append or remove items, and each change
 * that alters the list notifies the attached view so it rebuilds from mVideoInfors. Subclasses
 * also get default cover bitmaps, chosen by content type, decoded on first use and cached for the
 * adapter's life.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.BaseAdapter;

import com.rennevik.client.R;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.ui_v2.IListViewScrollMgr;
import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstrVideoListAdapter extends BaseAdapter 
{	
	
	public AbstrVideoListAdapter(Context context)
	{
		mContext = context;
		mVideoInfors = new ArrayList<VideoInfor>();
		
	}
	
	private IListViewScrollMgr mScrollObserv;	
	public void setScrollObserver(IListViewScrollMgr observer)
	{
		mScrollObserv = observer;
	}
	
	public IListViewScrollMgr getScrollObserver()
	{
		return mScrollObserv;
	}	
	
		
	public void resetDatas(List<VideoInfor> videos)
	{
		// A non-empty list is kept by reference, so later changes the caller makes to it show up
		// here; a null or empty argument clears the current list instead.
		if(videos != null && videos.size() > 0)
		{
			mVideoInfors = videos;
		}
		else
		{
			mVideoInfors.clear();
		}
		// Invalidated rather than changed, so the view treats the old rows as no longer valid.
		notifyDataSetInvalidated();
	}
	
	public void removeDatas(List<VideoInfor> videos)
	{
		if(videos == null || videos.isEmpty())
		{
			return;
		}
		// removeAll matches by equals, so every occurrence of each given item is dropped.
		mVideoInfors.removeAll(videos);
		notifyDataSetInvalidated();		
	}
	
	
	/**
	 * Linear scan that returns the first item whose id equals videoId; a null id or no match gives
	 * null.
	 */
	public VideoInfor getVideoInforById(String videoId)
	{
		if(videoId != null)
		{
			for(VideoInfor infor : mVideoInfors)
			{
				if(infor.getVideoId().equals(videoId))
				{
					return infor;
				}
			}
		}
		return null;
	}
	
	public void addDatas(List<VideoInfor> videos, boolean atHeader)
	{
		if(videos == null || videos.isEmpty())
		{
			return;
		}
		if(atHeader)
		{
			// Prepending keeps the given order: adding [a, b] to [c] gives [a, b, c].
			mVideoInfors.addAll(0, videos);
		}
		else
		{
			mVideoInfors.addAll(videos);
		}		
		notifyDataSetChanged();	
	}
	
	public void updateVideoImage(int postion)
	{
		if(postion >= 0 && postion < mVideoInfors.size())
		{
			VideoInfor infor = mVideoInfors.get(postion);
			String imagPath =infor.getImageFilePath();
			if(!StringUtils.IsEmpty(imagPath))
			{
				mVideoInfors.get(postion).setImageFilePath(imagPath);
				notifyDataSetChanged();
			}
		}
	}	
	
	public List<VideoInfor> getDatas()
	{
		return mVideoInfors;
	}
	

	@Override
	public int getCount() 
	{
		return mVideoInfors.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Out-of-range positions return null rather than throwing.
		if(position >= 0 && position < mVideoInfors.size())
		{
			return mVideoInfors.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}		
	

	
	/**
	 * Only these seven type strings count as portrait; null or any other value gives false.
	 */
	protected boolean isPortraitCover(String contentDataType)
	{
		if("movie".equals(contentDataType) 
			|| "micromovie".equals(contentDataType)
			|| "tv".equals(contentDataType)
			|| "documentary".equals(contentDataType)
			|| "comic".equals(contentDataType)
			|| "course".equals(contentDataType)
			|| "variety".equals(contentDataType)
			)
		{
			return true;
		}
		else
		{
			return false;
		}
	}	
	
	protected Bitmap getDefaultVideoCoverByDataType(String contentDataType)
	{	
		
		// Only the exact string "mv" gets getDefaultVideoCover; every other value, including null
		// or empty, gets the P variant.
		if(!StringUtils.IsEmpty(contentDataType) 
					&& contentDataType.equals("mv"))
		{
			return getDefaultVideoCover();
		}
		else
		{
			return getDefaultVideoCoverP();
		}	
	}
	
	protected Bitmap getDefaultVideoCover()
	{
		// Decoded once with mContext from the constructor, then the same bitmap is returned on
		// every later call.
		if(mDefaultVideoCover == null)
		{
			mDefaultVideoCover = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.v2_online_video_cover_bg, null);
		}
		return mDefaultVideoCover;
	}
	
	protected Bitmap getDefaultVideoCoverP()
	{
		if(mDefaultVideoCoverP == null)
		{
			mDefaultVideoCoverP = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.v2_online_video_cover_p_bg, null);
		}
		return mDefaultVideoCoverP;
	}
	
	
	protected Context mContext;
	protected List<VideoInfor> mVideoInfors;
	private Bitmap mDefaultVideoCover;
	private Bitmap mDefaultVideoCoverP;
	
	public abstract int getImageViewId();
}
