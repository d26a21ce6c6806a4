/*
 * Backs a grid of episode buttons, one per name in the adapter's own copy of the name list, and
 * tracks one selected grid position. getView binds each button with its position as tag and this
 * adapter as click handler. A click turns that position into the selection, redraws the grid and
 * reports the fixed video list index and the position to the registered listener. No button gets a
 * highlight or normal background until a selection exists.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;

import java.util.ArrayList;
import java.util.List;

public class VideoListEpisodeGridAdapter extends BaseAdapter implements View.OnClickListener
{
	private static String LOG_TAG = "VideoListEpisodeGridAdapter";

	public static interface IClickEpisodeListener 
	{
		void onClickEpisode(int videoListIndex, int episodePos);
	};
	
	/**
	 * Filled by addAll, so later changes to the caller's list do not reach the grid.
	 */
	private List<String> mEpisodeNames = new ArrayList<String>();
	private int mVideoListIndex;
	private Context mContext;
	/**
	 * Holds a grid position, not a label; -1 means nothing selected and makes getView leave button
	 * backgrounds as inflated.
	 */
	private int mCurrentSelectEpisodeNumber = -1;
	
	private IClickEpisodeListener	mClickListener;
	
	/**
	 * A null name list leaves the grid empty; video_index is passed back unchanged in every click
	 * callback.
	 */
	public VideoListEpisodeGridAdapter(Context context, List<String> episode_names, int video_index)
	{
		if(episode_names != null)
		{
			mEpisodeNames.addAll(episode_names);
		}
		mVideoListIndex = video_index;
		mContext = context;
	}
	
	/**
	 * Null is ignored and triggers no redraw; the selection is kept, so an old position beyond the
	 * new size highlights nothing.
	 */
	public void resetData(List<String> episode_names)
	{
		if(episode_names != null)
		{
			mEpisodeNames.clear();
			mEpisodeNames.addAll(episode_names);
			notifyDataSetChanged();
		}
	}
	
	public void setGridClickListener(IClickEpisodeListener listener)
	{
		mClickListener = listener;
	}

	@Override
	public int getCount()
	{
		return mEpisodeNames.size();
	}

	@Override
	public Object getItem(int position)
	{
		if(position < 0 || position >= mEpisodeNames.size())return null;
		return mEpisodeNames.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Triggers no redraw; the new selection shows on the next getView pass.
	 */
	public void setSelected(int episode_num)
	{
		mCurrentSelectEpisodeNumber = episode_num;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout episode_root = null;
		// Positions outside the list yield no view.
		if(position < 0 || position >= mEpisodeNames.size())return null;
		
		if(convertView == null)
		{
			LayoutInflater linflate = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			episode_root =(LinearLayout) linflate.inflate(R.layout.e_video_detail_episode_name_btn, null);
		}
		else
		{
			episode_root = (LinearLayout)convertView;
		}
		// Row height is a fixed 30 dip converted to pixels, reapplied to recycled rows too.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroidTools.dip2px(mContext, 30));
		episode_root.setLayoutParams(param);
		
		Button episodeBtn = (Button)episode_root.findViewById(R.id.video_detail_episode_name_btn);
		// Rebound on every call because recycled rows still carry the tag of their previous
		// position; onClick reads it back.
		episodeBtn.setTag(position);
		episodeBtn.setText(mEpisodeNames.get(position));
		episodeBtn.setOnClickListener(this);
		
		// Normal text color is set first so a recycled, previously selected row does not keep
		// white text.
		episodeBtn.setTextColor(mContext.getResources().getColor(R.color.v2_sub_column_infor_normal_txt));
		
		if(mCurrentSelectEpisodeNumber != -1)
		{
			if(position == mCurrentSelectEpisodeNumber)
			{
				Log.i(LOG_TAG, "+++: position: "+position);
				episodeBtn.setBackgroundColor(mContext.getResources().getColor(R.color.v2_color_blue_highlight));
				episodeBtn.setTextColor(mContext.getResources().getColor(R.color.white));
			}
			else
			{
				episodeBtn.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				episodeBtn.setTextColor(mContext.getResources().getColor(R.color.v2_sub_column_infor_normal_txt));
			}
		}
		return episode_root;
	}

	@Override
	public void onClick(View v)
	{
		Integer position = (Integer)v.getTag();
		// Clicking the selected position again does nothing and sends no callback.
		if(position == mCurrentSelectEpisodeNumber)return;
		mCurrentSelectEpisodeNumber = position;
		Log.i(LOG_TAG, "click episode position: "+mCurrentSelectEpisodeNumber);
		// The grid is redrawn before the listener runs, so the listener sees the new highlight
		// already requested.
		notifyDataSetChanged();
		if(mClickListener != null)
		{
			mClickListener.onClickEpisode(mVideoListIndex,mCurrentSelectEpisodeNumber);
		}
	}
}
