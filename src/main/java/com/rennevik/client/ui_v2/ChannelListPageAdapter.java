/*
 * Drives one column's channel list by building a ChannelListAdapter and an asynchronous logo
 * loader over the given ListView, and relays list events to outside listeners tagged with the
 * column index. Loading is requested through OnGetChannelListListener; addChannels later delivers
 * the ids, clears the loading flag and may ask for today's programmes, whose arrival
 * gotAllProgramsToday turns into a redraw. setShowing starts a load only when the column becomes
 * visible with an empty list, and active/unactive switch the logo loader on and off.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.LiveChannleData2;
import com.rennevik.client.ui.AsynLoadLogoChannelListView;
import com.rennevik.client.ui.ChannelListAdapter;

import java.util.List;

public class ChannelListPageAdapter  implements ChannelListAdapter.OnAddChannelToHomeListener,ChannelListAdapter.OnToSingleOnlineTvListener{

    private static final String LOG_TAG = "ChannelListPageAdapter";
    private Context mContext;
    private OnGetChannelListListener mOnGetChannelListListener;
    private OnChannelListItemClickListener mOnChannelListItemClickListener;
    private int mColumnIndex;
    private ClientApp2 mApp;
    private AsynLoadLogoChannelListView mAsynlogoLoader;
    private ChannelListAdapter mListAdapter;
    private boolean mIsShowing;
    /**
     * Set when a channel-list request is sent and cleared only by addChannels; it stops
     * loadChannelList from sending a second request while one is pending.
     */
    private boolean mIsLoadingChannels;
    private TextView mTxtNotice;
    private ListView mListViewContent;
    private LiveChannleData2 mLiveChannelData;
    private boolean mShowNoMoreNoteFlag = true;

    public ChannelListPageAdapter(Context context, int columnIndex, TextView txtNotice, ListView listView, LiveChannleData2 channelData) {
        mContext = context;
        mColumnIndex = columnIndex;
        mApp = (ClientApp2)mContext.getApplicationContext();
        mTxtNotice = txtNotice;
        mListViewContent = listView;
        mLiveChannelData = channelData;

        init();
    }


    /**
     * The adapter is attached to the ListView before the logo loader is initialised with both.
     */
    private void init() {
        mAsynlogoLoader = new AsynLoadLogoChannelListView();
        mListAdapter = new ChannelListAdapter(mContext, mListViewContent, mLiveChannelData,mApp.getDataCenter().getMyChannelVideoMgr());
        mListViewContent.setAdapter(mListAdapter);
        mListAdapter.setOnOnAddChannelToHomeListener(this);
        mListAdapter.setOnToSingleOnlineTvListener(this);
        mAsynlogoLoader.init(mContext, mListViewContent, mListAdapter);
        mListViewContent.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Log.i(LOG_TAG, "onItemClick: " + position);
                if (null != mOnChannelListItemClickListener) {
                    mOnChannelListItemClickListener.onChannelItemClick(mColumnIndex, position);
                }
            }
        });
    }

    public void setOnGetChannelListListener(OnGetChannelListListener l) {
        mOnGetChannelListListener = l;
    }

    public void setOnChannelListItemClickListener(OnChannelListItemClickListener l) {
        mOnChannelListItemClickListener = l;
    }


    /**
     * Sends nothing if a request is already pending or no listener is registered, and in the
     * second case the loading flag stays false.
     */
    private void loadChannelList() {
        if(mIsLoadingChannels){
            Log.i(LOG_TAG,"is loading");
            return;
        }
        if(null!=mOnGetChannelListListener){
            mIsLoadingChannels = true;
            mOnGetChannelListListener.onGetChannelList(mColumnIndex);
        }
    }

    /**
     * Unlike loadChannelList, this sends the request even while an earlier one is still pending.
     */
    public void forceGrepChannels() {
        if (null != mOnGetChannelListListener) {
            mIsLoadingChannels = true;
            mOnGetChannelListListener.onGetChannelList(mColumnIndex);
        }
    }
    
    public void clearAllChannels(){
    	mAsynlogoLoader.clearData(false);
    }

    /**
     * Called with the result of a request: it clears the loading flag so later loads can run,
     * replaces the adapter's channels and hides the notice. Today's programmes are requested only
     * when isGetProgram is true and a listener exists.
     */
    public void addChannels(List<Integer> channelIds, boolean isFavorite, boolean isGetProgram) {
        Log.i(LOG_TAG, "addChannels");
        mIsLoadingChannels = false;
        mListAdapter.resetChannel(channelIds, isFavorite);
        mTxtNotice.setVisibility(View.GONE);
        if(isGetProgram && null!=mOnGetChannelListListener){
            mOnGetChannelListListener.onGetAllChannelProgramToday(mColumnIndex);
        }
    }

    public void gotAllProgramsToday(){
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Converts the absolute list index to a child index of the ListView, because only visible rows
     * exist as children; with first visible position 10, index 12 maps to child 2. Returns null if
     * that row is off screen, has no image view, or shows no drawable.
     */
    public Bitmap getListItemCoverBm(int index) {
        Bitmap bm = null;
        int visibaleIndex = mAsynlogoLoader.getListViewVidibleStartPosition();
        View v = mListViewContent.getChildAt(index - visibaleIndex);
        if (v == null){
            Log.e(LOG_TAG, "getListItemCoverBm can not found targetView, " + mListViewContent.getChildCount());
            return bm;
        }
        ImageView videoImg = (ImageView) v.findViewById(mListAdapter.getImageViewId());
        if (videoImg == null) {
            Log.e(LOG_TAG, "videoImg is null");
            return bm;
        }
        Drawable drawable = videoImg.getDrawable();
        if (drawable != null) {
            // The drawable is treated as a BitmapDrawable; a drawable of another type makes this
            // cast throw.
            BitmapDrawable d = (BitmapDrawable) drawable;
            bm = d.getBitmap();
        }
        return bm;
    }

    public void noticeNotHasChannel(){
        mTxtNotice.setVisibility(View.VISIBLE);
        mTxtNotice.setText("暂无相关节目");
    }

    public void reset() {
        mListAdapter.setPlayingId(-1);
    }

    public void active() {
        Log.i(LOG_TAG, "column: " + mColumnIndex + " active");
        mAsynlogoLoader.activeImageLoader();
    }

    public void unactive() {
        Log.i(LOG_TAG, "column: " + mColumnIndex + " unactive");
        mAsynlogoLoader.unactiveImageLoader();
    }

    /**
     * A load starts only when the column becomes visible and the adapter is still empty, so
     * returning to a column that is already filled sends no request.
     */
    public void setShowing(boolean showing) {
        mIsShowing = showing;
        if(mIsShowing && mListAdapter.getCount() == 0){
            loadChannelList();
        }
    }

    public void setPlayingChannelId(int channelId) {
        mListAdapter.setPlayingId(channelId);
    }


    public interface  OnGetChannelListListener {
        void onGetChannelList(int column);
        void onGetAllChannelProgramToday(int column);
    }

    public interface OnChannelListItemClickListener {
        void onChannelItemClick(int column, int position);
        void onChannelMoreClick(int column, int position);
        void onDoAddChannelToHome(int column, int position);
        void onToSingleOnlineTv(int column,int position);
    }


	/**
	 * Callbacks from ChannelListAdapter carry only a position; they are forwarded with this page's
	 * column index so one listener can serve several columns.
	 */
	@Override
	public void doAddChannel(int position) {
		Log.i(LOG_TAG, "-------doAddChannel------");
		if(null != mOnChannelListItemClickListener ){
			mOnChannelListItemClickListener.onDoAddChannelToHome(mColumnIndex, position);
		}
	}


	@Override
	public void doToSingleOnlineTv(int position) {
		Log.i(LOG_TAG, "---------------doToSingleOnlineTv--------");
			if(null != mOnChannelListItemClickListener ){
				mOnChannelListItemClickListener.onToSingleOnlineTv(mColumnIndex, position);
			}
	}
    
    
}
