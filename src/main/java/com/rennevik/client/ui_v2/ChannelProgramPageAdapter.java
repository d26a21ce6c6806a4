/*
 * Drives one day column of the program guide: it owns a ChannelProgramAdapter bound to the given
 * ListView and shows a notice TextView while the column has no programs. Showing an empty page
 * sends one load request through OnGetProgramListListener. Later requests are ignored until
 * gotPrograms delivers a date, which hides the notice and reloads the adapter. Focus callbacks
 * from the adapter become list selections a few rows above the target, and item clicks are passed
 * on with this page's column index.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.app.ChannelInfor;
import com.rennevik.client.app.ChannelPrograms;
import com.rennevik.client.app.ClientApp2;

import java.util.GregorianCalendar;

public class ChannelProgramPageAdapter implements ChannelProgramAdapter.OnItemFocusListener,
                             ListView.OnItemClickListener {
	private static final String LOG_TAG = "ChannelListPageAdapter";

	private Context 				mContext;
	private int 					mColumnIndex;
	private boolean 				mIsShowing;
	/**
	 * Starts true and only noticeNotHasPrograms clears it; no method sets it back, so after that
	 * setShowing never requests a load again.
	 */
	private boolean					mIsHasPrograms = true;
	/**
	 * Set when a load request is sent and cleared only in gotPrograms, so a request that gets no
	 * reply blocks all later ones.
	 */
	private boolean					mIsLoadingPrograms;
	
	private ClientApp2				mApp;
	private TextView				mTxtNotice;
	private ListView 				mListViewContent;
	private ChannelProgramAdapter	mProgramAdpter;
	private OnClickItemListener     mOnClickItemListener;
	
	public interface OnClickItemListener {
	    public void onClickItem(int todayIndex, int selectedIndex);
	}
	
	public interface OnGetProgramListListener {
		public void onGetProgramList(int columnIndex);
	}
	private OnGetProgramListListener mOnGetProgramListListener;
	
	public ChannelProgramPageAdapter(Context context, int columnindex, 
			TextView noticeTxt, ListView listViewContent) {
		mContext = context;
		mColumnIndex = columnindex;
		mApp = (ClientApp2) mContext.getApplicationContext();
		
		mTxtNotice = noticeTxt;
		mListViewContent = listViewContent;
		init();
	}
	
	public void setOnClickItemListener(OnClickItemListener listener) {
	     mOnClickItemListener = listener;  
	}
	
	/**
	 * Registers this page as the adapter's focus listener before attaching the adapter, so the
	 * adapter's scroll requests reach updateListViewFocus.
	 */
	private void init() {
		
		mProgramAdpter = new ChannelProgramAdapter(mContext, mColumnIndex);
		mProgramAdpter.setOnItemFocusListener(this);	
		mListViewContent.setAdapter(mProgramAdpter);
		mListViewContent.setOnItemClickListener(this);
	}
	
	public void setIsSingleAndToday(int todayIndex, boolean isSingle) {
	    mProgramAdpter.setIsSingleAndToday(todayIndex, isSingle);
	}
	
	public void setIsAllAndTodayIndex(int todayIndex) {
	    mProgramAdpter.setIsAllAndTodayIndex(todayIndex);
	}
	
	public void setChannelPrograms(ChannelPrograms channelPrograms) {
		mProgramAdpter.setChannelPrograms(channelPrograms);
	}
	
	public void setChannelInfor(ChannelInfor infor) {
	    mProgramAdpter.setChannelInfor(infor);
	}
	
	public void onPlayingItemFocus(int index) {
		Log.i(LOG_TAG, "focus playing item: " + index);
		updateListViewFocus(index);
	}
	
	/**
	 * Selects the row three above the target so some earlier rows stay visible, clamped at 0.
	 * Example: index 5 selects row 2 and index 1 selects row 0; negative indexes such as -1 are
	 * ignored.
	 */
	private void updateListViewFocus(int playingIndex) {
		if(playingIndex >= 0) {
			int position = playingIndex - 3;
			if(position < 0) {
				position = 0;
			}
			mListViewContent.setSelection(position);
		}
	}
	
	/**
	 * Uses the same positioning as updateListViewFocus, but can be called from outside the page.
	 */
	public void updatePlayedProgramListViewFocus(int playingIndex) {
	    if(playingIndex >= 0) {
            int position = playingIndex - 3;
            if(position < 0) {
                position = 0;
            }
            mListViewContent.setSelection(position);
        }
	}
	
	public void setOnGetProgramListListener(OnGetProgramListListener listener) {
		mOnGetProgramListListener = listener;  
	}

	private void loadProgramList() {
		Log.i(LOG_TAG, "loadProgramList");
		if(mIsLoadingPrograms) {
			Log.i(LOG_TAG, "is loading");
			return ;
		}
		// The flag is set only when a listener exists, so with none set a later call can still try
		// again.
		if(mOnGetProgramListListener != null) {
			mIsLoadingPrograms = true;
			mOnGetProgramListListener.onGetProgramList(mColumnIndex);
		}
	}

	public void gotPrograms(GregorianCalendar canlendar) {
		Log.i(LOG_TAG, "gotPrograms");
		mIsLoadingPrograms = false;
		mTxtNotice.setVisibility(View.GONE);
		// Reloads the adapter for the given date; a null date clears the list.
		mProgramAdpter.resetProgramDate(canlendar);
		
	}

	public void noticeNotHasPrograms() {
		mTxtNotice.setVisibility(View.VISIBLE);
		// Fixed notice text; the page stays empty after this.
		mTxtNotice.setText("更多节目表即将提供");
		mIsHasPrograms = false;
	}
	
	public void setShowing(boolean isShowing) {
		mIsShowing = isShowing;
		if(mIsShowing) {
			
			// An empty adapter means the programs are not loaded yet, so one load is requested;
			// otherwise the notice is hidden.
			if(mProgramAdpter.getCount() == 0) {
				Log.i(LOG_TAG,"to load programs");
				if(mIsHasPrograms) {
					loadProgramList();
				} else {
					Log.w(LOG_TAG,"not has programs");
				}
			} else {
				Log.i(LOG_TAG,"has got programs");
				mTxtNotice.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(LOG_TAG, "--------------------mColumnIndex: " + mColumnIndex
		        + "------------------position: " + position);
		if (null != mOnClickItemListener) {
		    // Reports the column together with the row so the host can tell which day's program
		    // was clicked.
		    mOnClickItemListener.onClickItem(mColumnIndex, position);
		}
	}
	
	public void setCurrentPlayingPlayedProgrameIndex(int position) {
	     mProgramAdpter.setCurrentPlayingPlayedProgrameIndex(position);
	}
	
	public void resetPlayingPlayedProgrameIndex() {
	    mProgramAdpter.resetPlayingPlayedProgrameIndex();
	}
	
    public void setPlayingPlayedProgramFocus() {
        mProgramAdpter.setPlayingPlayedProgrameFocus();
    }

    /**
     * Both focus callbacks use the same selection rule.
     */
    @Override
    public void onPlayedProgramFocus(int index) {
        updateListViewFocus(index);
    }
}
