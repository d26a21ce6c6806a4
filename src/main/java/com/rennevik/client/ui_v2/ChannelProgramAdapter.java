/*
 * Backs one day column of a channel's program guide list: it pulls that day's programs from a
 * ChannelPrograms source, finds the row currently airing, and colors each row as passed, playing
 * or upcoming. The caller first sets the today index and the single-channel flag, then calls
 * setChannelPrograms. That call turns the column index into a calendar date and runs
 * resetProgramDate, which loads the list, recomputes mPlayingIndex and asks the
 * OnItemFocusListener to scroll to the airing row. In single-channel mode with review allowed,
 * rows also show a prompt and a play icon, and the row chosen through
 * setCurrentPlayingPlayedProgrameIndex gets its own highlight.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ChannelInfor;
import com.rennevik.client.app.ChannelProgramInfor;
import com.rennevik.client.app.ChannelPrograms;
import com.rennevik.tools.AndroidTools;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ChannelProgramAdapter extends BaseAdapter {
	private static final String LOG_TAG = "ChannelProgramAdapter";

	protected Context 				mContext;
	private List<ChannelProgramInfor> programInfors;
	
	/**
	 * Row of the program that isPlaying reports as airing, or -1 when the loaded list has none or
	 * is empty; it is set only by resetPlayingindex.
	 */
	private int						mPlayingIndex = -1;
	/**
	 * Day column this adapter shows; it is compared with mTodayIndex to tell a past day (smaller),
	 * today (equal) and a future day (larger).
	 */
	private int 					mColumnIndex = 0;
	private int mPlayingTxtColor;
	private int mNormalTxtColor;
	private int mPassedTxtColor;

	/**
	 * Views of the row most recently bound in getView; they are reassigned on every getView call
	 * and only used within it.
	 */
	private LinearLayout			mSigleProgramPrompt;
	private TextView				mPlayingText;
	private ImageView				mPlayingImage; 
	private ChannelInfor mChannelInfor;
	
	/**
	 * Row of an earlier program picked for playback in this column, or -1; it is kept only in a
	 * past-day column or for rows before today's airing row.
	 */
	private int 					mPlayingPlayedProgrameIndex = -1;
	/**
	 * Column index that stands for today; it is set by setIsSingleAndToday or
	 * setIsAllAndTodayIndex and is needed before setChannelPrograms picks a date.
	 */
	private int 					mTodayIndex;
	/**
	 * True in single-channel mode, which chooses the date calculation in setChannelPrograms and
	 * the review-style rows in getView.
	 */
	private boolean					mIsSingleTv;
	
	private ChannelPrograms mChannelPrograms;
	
	private OnItemFocusListener	mOnItemFocusListener;
	
	/**
	 * Callbacks asking the host to scroll the list: onPlayingItemFocus for the airing or picked
	 * row, and onPlayedProgramFocus for a picked earlier row or the top row.
	 */
	public interface OnItemFocusListener {
		public void onPlayingItemFocus(int index);
		public void  onPlayedProgramFocus(int index);
	}
	
	/**
	 * Resolves the three row text colors once from resources, so getView only assigns them.
	 */
	public ChannelProgramAdapter(Context context, int columnIndex) {
		mContext = context;
		mPlayingTxtColor = context.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_playing);
		mNormalTxtColor = context.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_next);
		mPassedTxtColor = context.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_pass);
		mColumnIndex = columnIndex;
	}
	
	/**
	 * Must run before setChannelPrograms, since both values decide which date that call loads.
	 */
	public void setIsSingleAndToday(int todayIndex, boolean isSingle) {
	      mTodayIndex = todayIndex;
	      mIsSingleTv = isSingle;
	}
	
	/**
	 * Changes only the today index; mIsSingleTv keeps whatever value it last had, which is false
	 * by default.
	 */
	public void setIsAllAndTodayIndex(int index) {
	    mTodayIndex = index;
	}
	
	/**
	 * Example: in today's column with the airing row at 5, index 2 is kept and index 7 becomes -1;
	 * in a past column any index is kept, and in a future column none is. It compares against
	 * mPlayingIndex, so a prior resetProgramDate must have set that row.
	 */
	public void setCurrentPlayingPlayedProgrameIndex(int index) {
	    if( mColumnIndex < mTodayIndex) {
	        mPlayingPlayedProgrameIndex = index;
	    }else if (mColumnIndex == mTodayIndex ) {
	       if ( index < mPlayingIndex) {
	           mPlayingPlayedProgrameIndex = index;
	       }else {
	          mPlayingPlayedProgrameIndex = -1;
	       }
	    }else {
	        mPlayingPlayedProgrameIndex = -1;
	    }
	    
	    // A kept row is reported through onPlayingItemFocus so the list scrolls to it before the
	    // redraw.
	    if (mPlayingPlayedProgrameIndex != -1 && null != mOnItemFocusListener) {
	        mOnItemFocusListener.onPlayingItemFocus(mPlayingPlayedProgrameIndex);
	    }
	    
	    Log.i(LOG_TAG, "------------------- mPlayingPlayedProgrameIndex : " + mPlayingPlayedProgrameIndex);
	    // Redraw so getView applies the played-program highlight to the new row and drops it from
	    // the old one.
	    notifyDataSetChanged();
	}
	
	
	public void resetPlayingPlayedProgrameIndex() {
	    mPlayingPlayedProgrameIndex = -1;
	    notifyDataSetChanged();
	}
	
	/**
	 * Falls back when nothing is picked: row 0 for a column other than today, or the airing row
	 * for today, which is -1 when nothing is airing.
	 */
	public void setPlayingPlayedProgrameFocus() {
	    if (mPlayingPlayedProgrameIndex != -1 && null != mOnItemFocusListener) {
	        mOnItemFocusListener.onPlayedProgramFocus(mPlayingPlayedProgrameIndex);
	    }
	    
	    if (mPlayingPlayedProgrameIndex == -1 && null != mOnItemFocusListener) {
	        if ( mTodayIndex != mColumnIndex) {
	            mOnItemFocusListener.onPlayedProgramFocus(0);
	        }else {
	           mOnItemFocusListener.onPlayingItemFocus(mPlayingIndex); 
	        }
	    }
	}
	
	/**
	 * Both branches map the column to a date and reload through resetProgramDate; a null source
	 * clears the list there.
	 */
	public void setChannelPrograms(ChannelPrograms channelPrograms) {
		 Log.i(LOG_TAG, "setChannelPrograms==null?: " + (channelPrograms==null) +
		 		" colume index: " + mColumnIndex);
		 mChannelPrograms = channelPrograms;
		 if(mIsSingleTv) {
		   Log.i(LOG_TAG, "++ " + AndroidTools.formatCalender(getTheCalendarByTitleIndex(mColumnIndex)));
           resetProgramDate( getTheCalendarByTitleIndex(mColumnIndex));
		 }else {
		    Log.i(LOG_TAG, "++ " + AndroidTools.formatCalender(getCalendarByTitleIndex(mColumnIndex)));
		    resetProgramDate(getCalendarByTitleIndex(mColumnIndex));
		 }
	}
	
	public void setChannelInfor(ChannelInfor infor) {
	    mChannelInfor = infor;
	}
	
	public void setOnItemFocusListener(OnItemFocusListener listener) {
		mOnItemFocusListener = listener;
	}
	
	/**
	 * Treats column indexes as weekdays with Sunday at 0, counted from the device's current date.
	 * Example: on a Wednesday DAY_OF_WEEK is 4, so todayIndex is 3, and column 1 gives an offset
	 * of -2, which is Monday of this week.
	 */
	private GregorianCalendar getCalendarByTitleIndex(int index) {
		GregorianCalendar today = new GregorianCalendar();
		int todayIndex = today.get(Calendar.DAY_OF_WEEK)-1;
		int offset = index -todayIndex;
		today.add(Calendar.DAY_OF_YEAR, offset);
		return today;
	}
	
	 /**
	  * Counts days from mTodayIndex instead of from the weekday. Example: with mTodayIndex 6,
	  * column 4 gives an offset of -2, two days before today.
	  */
	 private GregorianCalendar getTheCalendarByTitleIndex(int index) {
	        GregorianCalendar today = new GregorianCalendar();
	        int offset = index - mTodayIndex;
	        today.add(Calendar.DAY_OF_YEAR, offset);
	        return today;
	 }
	
	/**
	 * Loads the programs for one date, then recomputes the airing row, redraws, and asks the
	 * listener to scroll.
	 */
	public void resetProgramDate(GregorianCalendar calendar) {
		Log.i(LOG_TAG, "resetProgramDate");
		// Without a date or a source the list is dropped, so getCount returns 0 and the list shows
		// empty.
		if(null == calendar || null == mChannelPrograms) {
			Log.i(LOG_TAG, "calendar == null || mChannelPrograms == null");
			if(null != programInfors) {
				programInfors = null;
			} 
			notifyDataSetInvalidated();
			return ;
		}
		// May give null when the source has no programs for that date; the steps below handle a
		// null list.
		programInfors = mChannelPrograms.getProgramsByDate(calendar);
		if(null != programInfors) {
			Log.i(LOG_TAG, "got program for " + AndroidTools.formatCalender(calendar));
			GregorianCalendar today = new GregorianCalendar();
			// Matches on year, month and day only, so any time on the current date counts as
			// today.
			if(calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && 
					calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) && 
					calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
				Log.i(LOG_TAG, "today");
				mChannelPrograms.getPlayingProgram();
			}
		}
		// The airing row must be recomputed before invalidating, because getView colors every row
		// relative to it.
		resetPlayingindex();
	    notifyDataSetInvalidated();
	    // Scrolls to the airing row, or to row 0 when no row is airing, as on a past or future
	    // day.
	    if(null != programInfors && null != mOnItemFocusListener) {
	    	if(mPlayingIndex == -1) {
	    		mOnItemFocusListener.onPlayingItemFocus(0);
	    	} else {
	    		mOnItemFocusListener.onPlayingItemFocus(mPlayingIndex);
	    	}
	    }
	}
	
	/**
	 * Takes the first non-null entry whose isPlaying is true; null entries are skipped, and the
	 * index stays -1 if none matches.
	 */
	private void resetPlayingindex() {
		mPlayingIndex = -1;
		if(null == programInfors) { 
			return ;
		}
		for (int index = 0; index< programInfors.size(); index++) {
			ChannelProgramInfor info = programInfors.get(index);
			if(null == info) {
				continue;
			}
			if(info.isPlaying()) {
				mPlayingIndex = index;
				break;
			}
		}
	}
	
	public int getPlayingIndex() {
		return mPlayingIndex;
	}
	
	@Override
	public int getCount() {
		return programInfors == null ? 0 : programInfors.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return  programInfors == null ? null : 
			(position < 0 || position >= programInfors.size() ? null : programInfors.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ProgramInforView = null;
		// Returns null for an empty list, an out-of-range position or a null entry, before any
		// view is inflated.
		if(programInfors == null || position < 0 || position >= programInfors.size()){
			return ProgramInforView;
		}
		ChannelProgramInfor programInfor = programInfors.get(position);
		if (programInfor == null) {
			return ProgramInforView;
		}
		
		// Reuses a recycled row when the list supplies one; otherwise it inflates a new row
		// without attaching it, leaving that to the ListView.
		if (convertView == null) {
		    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ProgramInforView = (LinearLayout) inflater.inflate(
					R.layout.v2_e_channel_program_list_item, parent, false);
		} else {
			ProgramInforView = (LinearLayout) convertView;
		}

		TextView timeView = (TextView) ProgramInforView.findViewById(R.id.program_time);
		timeView.setText(programInfor.getProgramTimeStr());
		TextView nameView = (TextView) ProgramInforView.findViewById(R.id.program_name);
		nameView.setText(programInfor.mProgramName);
		TextView playingFlagView = (TextView) ProgramInforView.findViewById(R.id.program_playing_note);
		mSigleProgramPrompt =(LinearLayout) ProgramInforView.findViewById(R.id.single_program_layout);
		mPlayingText = (TextView)ProgramInforView.findViewById(R.id.program_prompt_note);
		mPlayingImage = (ImageView)ProgramInforView.findViewById(R.id.program_play_icon);
	
		// Plain coloring applies to every non-single view, and to a single channel whose info is
		// set and does not support review. A single channel with no info set takes the review
		// branch below.
		if(!mIsSingleTv || (mIsSingleTv && null != mChannelInfor && !mChannelInfor.mIsSupportReview)) {
		  // Rows before the airing row are shown as passed and rows after it as upcoming; with
		  // mPlayingIndex at -1 every row falls to upcoming here.
		  if(mPlayingIndex == position) {
		        playingFlagView.setVisibility(View.VISIBLE);
		        timeView.setTextColor(mPlayingTxtColor);
		        nameView.setTextColor(mPlayingTxtColor);
		        mSigleProgramPrompt.setVisibility(View.GONE);
		    } else if(position < mPlayingIndex) {
		        playingFlagView.setVisibility(View.GONE);
		        timeView.setTextColor(mPassedTxtColor);
		        nameView.setTextColor(mPassedTxtColor);
		        mSigleProgramPrompt.setVisibility(View.GONE);
		    } else {
		        playingFlagView.setVisibility(View.GONE);
		        timeView.setTextColor(mNormalTxtColor);
		        nameView.setTextColor(mNormalTxtColor);
		        mSigleProgramPrompt.setVisibility(View.GONE);
		    }
		    
		    // A past-day column overrides the colors above, so every row appears passed.
		    if( mTodayIndex > mColumnIndex) {
		        timeView.setTextColor(mPassedTxtColor);
		        nameView.setTextColor(mPassedTxtColor);
		    }
		}else{
		  // Past day: every row gets the replay prompt and icon, and the row held in
		  // mPlayingPlayedProgrameIndex gets the played-program color and the focused icon.
		  if(mTodayIndex > mColumnIndex) {
		      playingFlagView.setVisibility(View.GONE);
		      timeView.setTextColor(mPassedTxtColor);
		      nameView.setTextColor(mPassedTxtColor);
		      mSigleProgramPrompt.setVisibility(View.VISIBLE);
		      mPlayingText.setTextColor(mPassedTxtColor);
			  mPlayingText.setText(R.string.programe_prompt_lived);
              mPlayingImage.setBackgroundResource(R.drawable.icon_channel_play);
              if( mPlayingPlayedProgrameIndex != -1 && mPlayingPlayedProgrameIndex == position) {
                 mPlayingText.setTextColor(mContext.getResources().getColor(R.color.v2_txtcolor_channel_play_played_programe));
                 mPlayingImage.setBackgroundResource(R.drawable.icon_channel_play_played_programe_f);
                 timeView.setTextColor(mContext.getResources().getColor(R.color.v2_txtcolor_channel_play_played_programe));
                 nameView.setTextColor(mContext.getResources().getColor(R.color.v2_txtcolor_channel_play_played_programe));
              }
		  }else if(mTodayIndex == mColumnIndex) {
		      // Today: the airing row shows the live prompt, earlier rows show the replay prompt
		      // with the same picked-row highlight as on past days, and later rows show no prompt.
		      if(mPlayingIndex == position) {
		          playingFlagView.setVisibility(View.GONE);
                  timeView.setTextColor(mPlayingTxtColor);
                  nameView.setTextColor(mPlayingTxtColor);
                  mSigleProgramPrompt.setVisibility(View.VISIBLE);
                  mPlayingText.setText(R.string.programe_prompt_living);
                  mPlayingText.setTextColor(mPlayingTxtColor);
                  mPlayingImage.setBackgroundResource(R.drawable.icon_channel_play_f);
		      }else if(position < mPlayingIndex) {
		          playingFlagView.setVisibility(View.GONE);
                  timeView.setTextColor(mPassedTxtColor);
                  nameView.setTextColor(mPassedTxtColor);
                  mPlayingText.setTextColor(mPassedTxtColor);
                  mPlayingText.setText(R.string.programe_prompt_lived);
                  mSigleProgramPrompt.setVisibility(View.VISIBLE);
                  mPlayingImage.setBackgroundResource(R.drawable.icon_channel_play);
                  if(mPlayingPlayedProgrameIndex != -1 && mPlayingPlayedProgrameIndex == position) {
                     mPlayingText.setTextColor(mContext.getResources().getColor(R.color.v2_txtcolor_channel_play_played_programe));
                     mPlayingImage.setBackgroundResource(R.drawable.icon_channel_play_played_programe_f);
                     timeView.setTextColor(mContext.getResources().getColor(R.color.v2_txtcolor_channel_play_played_programe));
                     nameView.setTextColor(mContext.getResources().getColor(R.color.v2_txtcolor_channel_play_played_programe));
                  }
		      }else {
                  playingFlagView.setVisibility(View.GONE);
                  timeView.setTextColor(mNormalTxtColor);
                  nameView.setTextColor(mNormalTxtColor);
                  mSigleProgramPrompt.setVisibility(View.GONE);
              }
		    }else {
		        // Future day: no prompt, and upcoming colors on every row.
		        playingFlagView.setVisibility(View.GONE);
	            timeView.setTextColor(mNormalTxtColor);
	            nameView.setTextColor(mNormalTxtColor);
	            mSigleProgramPrompt.setVisibility(View.GONE);
		    }
		}
		
		return ProgramInforView;
	}
}
