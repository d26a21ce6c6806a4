/*
 * Drives one column's video list page: it builds a VideoListAdapter and an AsynVideoListView2
 * loader on the given ListView and asks the OnGetVideoListListener for pages of 60 rows, first
 * when the page is shown empty and then each time a scroll reaches the end. Results come back
 * through addVideos, which clears the loading flag and records the total count that gates further
 * requests. Row clicks and episode clicks are translated into OnVideoListItemClickListener calls
 * tagged with this column's index. setOnGetVideoListener must be called before setShowing(true),
 * or the first page is never requested.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.util.List;

public class VideoListPageAdapter implements View.OnClickListener,VideoListAdapter.IClickAdapterEpisodeListener
{
	private static final String LOG_TAG = "VideoListPageAdapter";
	
	/**
	 * Page size; every request spans start to start plus this value.
	 */
	public static final int LOAD_VIDEO_NUM_PER_TIME = 60;
	/**
	 * 10 pages, 600 rows. Requests stop once start plus 60 exceeds this.
	 */
	private static int LOAD_VIDEO_NUM_MAX = 10 * LOAD_VIDEO_NUM_PER_TIME;
	
	private Context mContext;
	private ClientApp2 mApp;
	
	private TextView 	mTxtNotice;
	private ListView 	mListViewContent;
	
	private OnGetVideoListListener			mOnGetVideoListener;
	private OnVideoListItemClickListener	mOnVideoListItemClickListener;
	private VideoListAdapter 		mListDataAdapter;
	private AsynVideoListView2 		mListImageAsynLoader;
	
	private String 					mVideoType;
	private boolean 				mIsShowing;
	/**
	 * Stays -1 until the first addVideos; because a count of 0 is not below -1, a scroll end
	 * before then takes the no-more branch.
	 */
	private int						mFoundTotalNum = -1;
	/**
	 * Set just before a request is sent and cleared only in addVideos, so scroll ends in between
	 * start no second request.
	 */
	private boolean					mIsLoadingVideos;
	private boolean 				mIsOnlineTheatre = false;
	private int						mColumnIndex; 
	/**
	 * Makes the no-more toast appear at most once for this instance.
	 */
	private boolean					mShowNoMoreNoteFlag = true;
	/**
	 * Cleared by noticeHasNotVideos so that showing the page again does not re-request an empty
	 * list.
	 */
	private boolean 				mIsHasVideos = true;
	private boolean 				mIsSharePage = false;
	
	public interface OnVideoListItemClickListener
	{
		void onClickVideoListCover(int columnIndex,int listIndex);
		void onClickVideoListTrailer(int columnIndex,int listIndex);
		void onClickVideoListBtnShare(int columnIndex,int listIndex);
		void onClickVideoListSingerName(int columnIndex,int listIndex);
		void onClickVideoListEpisode(int columnIndex,int listIndex, int episodeIndex);
		void onClickVideoListAddOrRemoveBtn(int columnIndex,int listIndex);
		void onLoadedCoverBitmap(int columnIndex,int listIndex, Bitmap bm);
	}
	
	public interface OnGetVideoListListener
	{
		void onGetVideoList(int columnIndex,int startPos, int endPos);
		void onGetVideoSource(int columnIndex,int videoIndex);
	}

	/**
	 * init runs last because it reads the video type and theatre flag assigned above; both
	 * listeners are still null at that point.
	 */
	public VideoListPageAdapter(Context context, int column_index, TextView txtview_notice, ListView listView, String video_type, boolean is_online_theatre)
	{
		this.mContext = context;
		this.mColumnIndex = column_index;
		this.mApp = (ClientApp2)mContext.getApplicationContext();
		
		this.mTxtNotice = txtview_notice;
		this.mListViewContent = listView;
		this.mVideoType = video_type;
		this.mIsOnlineTheatre = is_online_theatre;
		init();
	}
	
	public void setOnVideoListItemClickListener(OnVideoListItemClickListener listener)
	{
		mOnVideoListItemClickListener = listener;
	}
	
	public void setOnGetVideoListener(OnGetVideoListListener listener)
	{
		mOnGetVideoListener = listener;
	}
	
	private void init()
	{
		mListDataAdapter = new VideoListAdapter(mContext, mVideoType, mApp.getDataCenter().getFrameData(), mIsOnlineTheatre);
		mListDataAdapter.setOnClickListener(this);
		mListDataAdapter.setOnClickAdapterEpisodeListener(this);
		if(mIsOnlineTheatre)
		{
			mListDataAdapter.setDisplayShowingDate();
		}
		mListImageAsynLoader = new AsynVideoListView2();
		// The loader receives the ListView and the adapter; later list data goes through the
		// loader's addData and clearData, not the adapter.
		mListImageAsynLoader.init(mContext, mListViewContent,false, false,mListDataAdapter);
		mListImageAsynLoader.setScrollTouchEndObserver(new AsynVideoListView2.ListViewScrollEndObserver(){
			@Override
			public void scrollTouchEnd()
			{
				Log.i(LOG_TAG, "scrollTouchEnd");
				if(mIsLoadingVideos)
				{
					Log.w(LOG_TAG, "is loading videos");
					return;
				}
				// Example: 60 rows loaded and a total of 150 gives a request for 60 to 120; with
				// 150 loaded the toast branch runs instead.
				if(mListDataAdapter.getCount() < mFoundTotalNum)
				{
					Log.i(LOG_TAG, "to get video list, cur count: "+mListImageAsynLoader.getViewItemCount());
					// The start position is taken from the loader's item count, not the adapter
					// count.
					loadViewList(mListImageAsynLoader.getViewItemCount());
				}
				else
				{
					if(mShowNoMoreNoteFlag)
					{
						AndroidTools.ToastShow(mContext,R.string.v2_no_more_video_note,false);
						mShowNoMoreNoteFlag = false;
					}
				}
			}
		});
		mListImageAsynLoader.setImageLoadedObserver(new AsynVideoListView2.ItemImageLoadedObserver(){
			@Override
			public void imageLoaded(int listIndex, Bitmap bp)
			{
		    	if(mOnVideoListItemClickListener != null)
		    	{
		    		// Cover bitmaps are forwarded as they finish loading, tagged with this column.
		    		mOnVideoListItemClickListener.onLoadedCoverBitmap(mColumnIndex, listIndex,bp);
		    	}
			}
		});
	}
	
	public void setShowing(boolean is_show)
	{
		// Hiding only records the flag; showing loads the first page when the list is empty and no
		// earlier no-videos notice was given.
		mIsShowing = is_show;
		if(mIsShowing)
		{
			if(mListDataAdapter.getCount() == 0 && mIsHasVideos)
			{
				loadViewList(0);
			}
		}
	}
	
	public void setIsHideEpisodeBtn(boolean is_hide)
	{
		Log.i(LOG_TAG, "setIsHideEpisodeBtn: "+is_hide);
		mListDataAdapter.setIsHideEpisodeBtn(is_hide);
	}
	
	public void setDeleteMode()
	{
		mListDataAdapter.setDeleteMode();
	}
	
	public void clearAllVideos()
	{
		mListImageAsynLoader.clearData(true);
	}
	
	
	public void active()
	{
		Log.i(LOG_TAG, "column: "+mColumnIndex+" active");
		mListImageAsynLoader.activeImageLoader();
	}
	
	public void unactive()
	{
		Log.i(LOG_TAG, "column: "+mColumnIndex+" unactive");
		mListImageAsynLoader.unactiveImageLoader();
	}
	
	public void reset()
	{
		mListDataAdapter.resetSelected();
		mListDataAdapter.resetExtendView();
		mListDataAdapter.notifyDataSetChanged();
	}
	
	public void removeVideo(int index)
	{
		mListDataAdapter.removeVideo(index);
		mListImageAsynLoader.resetScrollState();
		mListDataAdapter.notifyDataSetInvalidated();
	}
	
	public void focusCurPlayingPos(int listIndex)
	{
		Log.i(LOG_TAG, "focusCurPlayingPos");
		// When the target row is the last visible one it moves back a row, e.g. index 7 with last
		// visible 7 selects 6; index 0 is never decremented.
		int end_position = mListViewContent.getLastVisiblePosition();
		if(listIndex == end_position)
		{
			if(listIndex > 0)
			{
				listIndex--;
			}
		}
		Log.i(LOG_TAG, "focus to : "+listIndex);
		mListDataAdapter.setSelected(listIndex);
		mListViewContent.setSelection(listIndex);
		
		// The cover is read from the row the adapter now reports as focused and pushed only if
		// that row is on screen with an image.
		Bitmap bm = this.getCurFocusVideoCover();
		if(bm != null)
		{
			if(mOnVideoListItemClickListener != null)
			{
				mOnVideoListItemClickListener.onLoadedCoverBitmap(mColumnIndex, listIndex, bm);
			}
		}
	}
	
	public int getCurPlayingOnePos()
	{
		return mListDataAdapter.getFocuedIndex();
	}
	
	public int getVideoCount()
	{
		return mListDataAdapter.getCount();
	}
	
	/**
	 * With start 540 the end position is 600, which equals the cap, so the last page is still
	 * requested.
	 */
	private void loadViewList(int view_index)
	{
		int start_pos = view_index ;
		int endPos = view_index + LOAD_VIDEO_NUM_PER_TIME;
		// Example: start 560 gives 620, above the 600 cap, so nothing is sent and the loading flag
		// stays false.
		if (endPos <= LOAD_VIDEO_NUM_MAX)
		{
			if(mOnGetVideoListener != null)
			{
				// A request is sent and the flag raised only when a list listener is registered.
				mIsLoadingVideos = true;
				mOnGetVideoListener.onGetVideoList(mColumnIndex, start_pos, endPos);
			}
		}
	}
	
	public void addVideos(List<VideoInfor> videos,int start_pos, int total_num)
	{
		// videos must be non-null; start_pos is only logged, and the rows are appended through the
		// loader.
		Log.i(LOG_TAG, "addVideos count: "+videos.size()+"  startPos: "+start_pos+"  totalNum: "+total_num);
		mIsLoadingVideos = false;
		mListImageAsynLoader.addData(videos,false,true);
		// The total from the latest page replaces the previous one and bounds further scroll
		// requests.
		mFoundTotalNum = total_num;
		mTxtNotice.setVisibility(View.GONE);
	}
	
	public void noticeHasNotVideos()
	{
		// Besides showing the notice, this blocks the automatic first-page request in setShowing.
		mIsHasVideos = false;
		mTxtNotice.setText("暂无节目");
		mTxtNotice.setVisibility(View.VISIBLE);
	}
	
	public void gotEpisodeSource(VideoInfor video_infor)
	{
		Log.i(LOG_TAG, "gotEpisodeSource video id: "+video_infor.getVideoId());
		// Completes the source request sent from the episode branch of onClick.
		mListDataAdapter.updateEpisodeView(video_infor);
	}
	
	@Override
	public void onClickEpisode(int video_list_index, int episode_num)
	{
		if(mOnVideoListItemClickListener != null)
		{
			// The outer listener is told first, then the row with that list index is marked as
			// playing the chosen episode.
			mOnVideoListItemClickListener.onClickVideoListEpisode(mColumnIndex, video_list_index, episode_num);
		}
		VideoInfor vinfor = (VideoInfor)mListDataAdapter.getItem(video_list_index);
		mListDataAdapter.updatePlayingInfor(vinfor.getVideoId(),episode_num);
	}
	
	public void updateCurPlayVideoAndEpisode(String video_id, int episode_num)
	{
		Log.i(LOG_TAG, "updateCurPlayVideoAndEpisode : "+video_id+"  "+episode_num);
		// An empty id leaves the playing marker unchanged.
		if(!StringUtils.IsEmpty(video_id))
		{
			mListDataAdapter.updatePlayingInfor(video_id,episode_num);
		}
	}
	
	public Bitmap getCurFocusVideoCover()
	{
		Bitmap bp = null;
		int focused_index = mListDataAdapter.getFocuedIndex();
		int visible_index =  mListImageAsynLoader.getListViewVidibleStartPosition();
		// Maps the focused adapter index to a ListView child by subtracting the first visible
		// position, e.g. focused 12 with 10 visible first gives child 2.
		View child_view = mListViewContent.getChildAt(focused_index - visible_index);
		Log.i(LOG_TAG, "focused: "+focused_index + " visible position: "+visible_index);
		if(child_view != null)
		{
			ImageView img_cover = (ImageView)child_view.findViewById(mListDataAdapter.getImageViewId());
			if(img_cover != null)
			{
				Drawable d = img_cover.getDrawable();
				if(d!= null)
				{
					// The cover drawable is taken to be a BitmapDrawable; a row without a drawable
					// yields null.
					bp = ((BitmapDrawable)d).getBitmap();
				}
			}
		}
		else
		{
			Log.e(LOG_TAG, "not find child view");
		}
		return bp;
	}
	
	public void setIsSharePage(boolean value)
	{
		mListDataAdapter.setIsInShare(value);
	}

	@Override
	public void onClick(View v)
	{
		// Every view routed here carries its row index as an Integer tag.
		int videoListIndex = (Integer)v.getTag();
		VideoInfor vinfor = (VideoInfor)mListDataAdapter.getItem(videoListIndex);
		Log.i(LOG_TAG, "in the OnClick method");

		switch(v.getId())
		{
			case R.id.based_infor:
				Log.i(LOG_TAG, "based_infor");
				mListDataAdapter.resetExtendedInfoViewVisible(videoListIndex);
				break;
			// Cover and name clicks act alike: select the row, mark episode 0 as playing and
			// report a cover click.
			case R.id.video_cover:
				Log.i(LOG_TAG, "video_cover");
				mListDataAdapter.setSelected(videoListIndex);
				mListDataAdapter.updatePlayingInfor(vinfor.getVideoId(),0);
				if(mOnVideoListItemClickListener != null)
				{
					mOnVideoListItemClickListener.onClickVideoListCover(mColumnIndex, videoListIndex);
				}
				break;
				//--------this part is for select the mv_list--------------------------------------
			case R.id.mv_name:
				Log.w(LOG_TAG, "mv_name");
				mListDataAdapter.setSelected(videoListIndex);
				mListDataAdapter.updatePlayingInfor(vinfor.getVideoId(),0);
				if(mOnVideoListItemClickListener != null)
				{
					mOnVideoListItemClickListener.onClickVideoListCover(mColumnIndex, videoListIndex);
				}
				break;
			case R.id.player:
				Log.i(LOG_TAG, "player");
				if(mOnVideoListItemClickListener != null)
				{
					mOnVideoListItemClickListener.onClickVideoListSingerName(mColumnIndex, videoListIndex);
				}
				break;
				// The share callback fires only in share mode, but the store and share panel is
				// toggled either way.
				case R.id.btn_more_add:
					Log.i(LOG_TAG, "btn_add");
					if(mOnVideoListItemClickListener != null)
					{
						if(mListDataAdapter.isInShare())
						{
							mOnVideoListItemClickListener.onClickVideoListBtnShare(mColumnIndex, videoListIndex);
						}
					}
					mListDataAdapter.resetStoreAndShareExtendedViewVisible(videoListIndex);
					break;
					
			case R.id.episode:
				Log.i(LOG_TAG, "episode");
				// Movies and micro movies open the trailer, mv rows with at least one actor open
				// the singer, and all other types toggle the episode panel.
				if("micromovie".equals(vinfor.getDataType())
						|| "movie".equals(vinfor.getDataType()))
				{
					Log.i(LOG_TAG, "is movie or micro movie.");
					if(mOnVideoListItemClickListener != null)
					{
						mOnVideoListItemClickListener.onClickVideoListTrailer(mColumnIndex, videoListIndex);
					}
				}
				else if(vinfor.getDataType().equals("mv") && vinfor.getActors().size()>0)
				{
					Log.i(LOG_TAG, "is mv");
					if(mOnVideoListItemClickListener != null)
					{
						mOnVideoListItemClickListener.onClickVideoListSingerName(mColumnIndex, videoListIndex);
					}
				}
				else
				{
					Log.i(LOG_TAG, "is tv");
					mListDataAdapter.resetEpisodeExtendedViewVisible(videoListIndex);
					
					// Sources are requested only when none are known; the answer returns through
					// gotEpisodeSource.
					if(vinfor != null && vinfor.getSourceInfors().getVideoSourceCount() == 0)
					{
						Log.i(LOG_TAG, "click episode_switch: not has source info, to get it !");
						if(mOnGetVideoListener != null)
						{
							mOnGetVideoListener.onGetVideoSource(mColumnIndex, videoListIndex);
						}
					}
				}
				break;
			case R.id.layout_store:
				Log.i(LOG_TAG, "layout_store");
				if(mOnVideoListItemClickListener != null)
				{
					mOnVideoListItemClickListener.onClickVideoListAddOrRemoveBtn(mColumnIndex, videoListIndex);
				}
				break;
			case R.id.layout_share:
				Log.i(LOG_TAG, "layout_share");
				if(mOnVideoListItemClickListener != null)
				{
					mOnVideoListItemClickListener.onClickVideoListBtnShare(mColumnIndex, videoListIndex);
				}
				break;
		}
	}
}
