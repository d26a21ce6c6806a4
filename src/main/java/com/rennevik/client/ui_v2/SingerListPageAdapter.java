/*
 * Drives one column's paged singer list. It builds a SingerListAdapter on the ListView, wires an
 * image loader whose scroll-end callback requests the next page, and opens a singer's MV list on
 * item click. Page requests go out through OnGetSingerListListener with a start and end position.
 * Results come back through addSingers, which clears the loading flag, replaces the rows for start
 * 0 or appends otherwise, and records the total. setShowing(true) requests the first page when the
 * list is empty, and active/unactive toggle image loading.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.data.SingerInfor;
import com.rennevik.tools.AndroidTools;

import java.util.List;

public class SingerListPageAdapter {
    private static final String LOG_TAG = "SingerListPageAdapter";
    /**
     * With 120 per page and a 1200 cap, pages start at 0, 120, …, 1080, so at most 1200 singers
     * are loaded.
     */
    private static int LOAD_SINGER_NUM_PER_TIME = 120;
    private static int LOAD_SINGER_NUM_MAX = 1200;
    private Context mContext;
    private TextView mTxtNotice;
    private ListView mListViewContent;

    /**
     * Stays -1 until the first addSingers. Before then, a scroll-end finds the count of 0 not
     * below -1 and shows the no-more toast instead of loading.
     */
    private int mFoundTotalNum = -1;
    /**
     * Set when a request goes out and cleared only in addSingers; while it is set, scroll-end
     * requests are ignored.
     */
    private boolean mIsLoadingSingers;
    /**
     * Makes the no-more toast appear at most once per instance.
     */
    private boolean mShowNoMoreNoteFlag = true;
    private int mColumnIndex;
    private OnGetSingerListListener mOnGetSingerListListener;
    private SingerListAdapter mListDataAdapter;
    private ClientApp2 mApp;
    private OnClickSingerItemListener mOnClickSingerItemListener;
    private AsynLoadSingerListImageMgr mAsynLoadSingerListMgr;
    private boolean mIsShowing;

    public interface OnGetSingerListListener {
        /**
         * get the special singer list
         * 
         * @param columnIndex
         * @param startPos, start position
         * @param endPos, end position
         */
        void onGetSingerList(int columnIndex, int startPos, int endPos);
    }

    public interface OnClickSingerItemListener
    {
        void onClickItem(int columnIndex, int position);
    }

    public void setOnGetSingerListListener(OnGetSingerListListener listener) {
        mOnGetSingerListListener = listener;
    }

    public void setOnClickSingerItemListener(OnClickSingerItemListener listener)
    {
        mOnClickSingerItemListener = listener;
    }
    
    public SingerListPageAdapter(Context context, int columnIndex, TextView txtNotice, ListView listViewContent) {
        mContext = context;
        mColumnIndex = columnIndex;
        mApp = (ClientApp2) mContext.getApplicationContext();
        mTxtNotice = txtNotice;
        mListViewContent = listViewContent;

        init();
    }
    

    private void init() {
        mListDataAdapter = new SingerListAdapter(mContext, mListViewContent);
        mListViewContent.setAdapter(mListDataAdapter);

        mAsynLoadSingerListMgr = new AsynLoadSingerListImageMgr();
        mAsynLoadSingerListMgr.init(mContext, mListViewContent, mListDataAdapter);

        mAsynLoadSingerListMgr.setListViewScrollEndObserver(new AsynLoadSingerListImageMgr.ListViewScrollEndObserver()
        {
            @Override
            public void scrollTouchEnd()
            {
                toLoadMoreSinger();
            }

        });
        
        mListViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // getItem returns null for positions outside the data.
                SingerInfor infor = (SingerInfor) mListDataAdapter.getItem(position);
                if(infor != null ){
                    ActivityOnlineContentChannel2.enterSingerMvList(mContext, infor.mSingerName);
                }
            }

        });
    }

    private void toLoadMoreSinger()
    {
        if (mIsLoadingSingers) {
            Log.w(LOG_TAG, "is loading videos");
        } else {
            // Example: with 240 rows loaded and a total of 500, 240 < 500 and 360 <= 1200, so the
            // next request starts at 240. With 1200 rows, 1320 exceeds the cap, so the toast is
            // shown instead.
            if (mListDataAdapter.getCount() < mFoundTotalNum
                    && mListDataAdapter.getCount() + LOAD_SINGER_NUM_PER_TIME <= LOAD_SINGER_NUM_MAX) {
                Log.i(LOG_TAG, "to get singer list, cur count: " + mListDataAdapter.getCount());

                loadSingerList(mListDataAdapter.getCount());

            } else if (mShowNoMoreNoteFlag) {
                AndroidTools.ToastShow(mContext, R.string.v2_no_more_video_note, false);
                mShowNoMoreNoteFlag = false;
            }
        }
    }

    private void loadSingerList(int startPos) {
        int needEndPos = startPos + LOAD_SINGER_NUM_PER_TIME;
        // Without a listener, nothing is requested and the loading flag stays unchanged.
        if(needEndPos <= LOAD_SINGER_NUM_MAX && mOnGetSingerListListener != null){
            mIsLoadingSingers = true;
            mOnGetSingerListListener.onGetSingerList(mColumnIndex, startPos, needEndPos);
        }
    }

    public void addSingers(List<SingerInfor> singers, int startPos, int totalNum) {
        // singers.size() is called here, so the caller must pass a non-null list.
        Log.i(LOG_TAG, "add singers count: " + singers.size() + "  startPos: " + startPos + "  totalNum: " + totalNum);

        mIsLoadingSingers = false;
        // A page starting at 0 replaces the rows and invalidates the view; any later page is
        // appended.
        mListDataAdapter.addData(singers, true, startPos == 0);

        mFoundTotalNum = totalNum;

        mTxtNotice.setVisibility(View.GONE);
    }

    public void active(){
        Log.i(LOG_TAG, "column: " + mColumnIndex + " active");
        mAsynLoadSingerListMgr.activeImageLoader();
    }
   
    public void unactive() {
        Log.i(LOG_TAG, "column: " + mColumnIndex + " unactive");
        mAsynLoadSingerListMgr.unactiveImageLoader();
    }
    
    public void setShowing(boolean isShowing) {
        mIsShowing = isShowing;
        // Only an empty list triggers a request, so showing a column that already has data does
        // not reload it.
        if(mIsShowing && mListDataAdapter.getCount() == 0){
            loadSingerList(0);
        }
    }

}
