/*
 * Shows a list of episode names as buttons in a GridView inside a focusable PopupWindow placed at
 * fixed coordinates over a parent view. The constructor copies the names and builds the window at
 * once, so show, toDismiss, resetDatas and setFoucsPos can be called any time after it. The
 * adapter and the click listener share mCurrentGridItemSelectPosition: the adapter paints the
 * button at that index in the active color, and a click moves the highlight and notifies
 * EpisodeGridViewListener only when the index changes. Every dismissal is forwarded through
 * onEpisodePopWindowDismiss.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.rennevik.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 显示电视剧的集数
 *
 */
public class WindowEpisodeGridView {

    private static final String LOG_TAG = "WindowEpisodeGridView";
    private PopupWindow mWindow;
    private GridView episodeGridView;
    
    private EpisodeGridViewAdapter mEpisodeGridViewAdapter;
    private Context mContext;
    private View mParents;
    /**
     * Owned here and passed by reference to the adapter, so clearing and refilling it in
     * resetDatas changes what the adapter sees.
     */
    private List<String> mItemNameList = new ArrayList<String>();
    private EpisodeGridViewListener mEpisodeGridViewListener;
    private  int mPositionX = 0; // 显示的x坐标
    private  int mPositionY = 0; // 显示的y坐标
    private  int mWidth = 0;
    private  int mHeight = 0;
    private  int mColume = 0; //总列数

    /**当前焦点在Gridview中的Poistion*/
    private int mCurrentGridItemSelectPosition = -1;

    /**
     * The incoming names are copied into mItemNameList, so later changes to the caller's list
     * reach the grid only through resetDatas.
     */
    public WindowEpisodeGridView(Context context, View parents, List<String> itemNameList,
            int statX, int startY, int width, int height, int colum) {
        mContext = context;
        mParents = parents;
        mItemNameList.addAll(itemNameList);
        mPositionX = statX;
        mPositionY = startY;
        mWidth = width;
        mHeight = height;
        mColume = colum;
        initPopWindow();
    }

    private void initPopWindow() {
        // 获取自定义布局文件 episode_pop_window.xml的视图
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View virtualView = layoutInflater.inflate(R.layout.episode_pop_window,
                null);
        episodeGridView = (GridView) virtualView
                .findViewById(R.id.pop_window_episode_gridview);
        episodeGridView.setNumColumns(mColume);
        mEpisodeGridViewAdapter = new EpisodeGridViewAdapter(mContext,
                mItemNameList);
        episodeGridView.setAdapter(mEpisodeGridViewAdapter);
        mWindow = new PopupWindow(virtualView, mWidth, mHeight);
        //设置为true, 才能获取item的焦点
        mWindow.setFocusable(true);
        // With the background drawable set below, a touch outside the popup dismisses it, and the
        // dismiss listener then reports it.
        mWindow.setOutsideTouchable(true);
        
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            	Log.i(LOG_TAG, "pop window dismiss");
            	if (mEpisodeGridViewListener != null) {
            		mEpisodeGridViewListener.onEpisodePopWindowDismiss();
            	}
            }
        });
       
    }

    public void show() {
        // Gravity.TOP with the stored offsets positions the popup within the window that holds
        // mParents, not within the parent view's own bounds.
        mWindow.showAtLocation(mParents, Gravity.TOP, mPositionX, mPositionY);
    }
    
    public void toDismiss(){
        mWindow.dismiss();
    }
    
    public void resetDatas( List<String> itemNameList ){
        mItemNameList.clear();
        this.mItemNameList.addAll(itemNameList);
        // The same list object is handed back, then the notification rebuilds the visible buttons;
        // the highlighted index is kept even if the new list is shorter.
        mEpisodeGridViewAdapter.resetDatas(mItemNameList);
        mEpisodeGridViewAdapter.notifyDataSetChanged();
    }
    

    public void setGridViewSelectListener(
            EpisodeGridViewListener episodeGridViewListener) {
        this.mEpisodeGridViewListener = episodeGridViewListener;
    }

    public void setFoucsPos(int pos) {
        mCurrentGridItemSelectPosition = pos;
        // Notifying first repaints every button so the old highlight is cleared before the grid
        // scrolls to pos.
        mEpisodeGridViewAdapter.notifyDataSetChanged();
        episodeGridView.setSelection(pos);
    }

    public interface EpisodeGridViewListener {

        public void onSelectGridItem(int selectPosition); //集数

        public void onEpisodePopWindowDismiss();
    }
    
    private class EpisodeGridViewItemClickListener implements
            View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            // The tag is the adapter position that getView stored as an Integer.
            Button selectItemButton = (Button) v;
            int newNumber = (Integer) selectItemButton.getTag();
            // Only visible children exist as views, so only their colors are reset here; items off
            // screen get their color from getView when they scroll in.
            if( mCurrentGridItemSelectPosition != -1 ){
                for( int i = 0 ; i < episodeGridView.getChildCount() ; i++ ){
                    ((Button)episodeGridView.getChildAt(i)).setTextColor(mContext.getResources().getColor(R.color.myttv_video_infor_second));
                }
            }
            //更新UI
            selectItemButton.setTextColor(mContext.getResources().getColor(R.color.active_yellow));

            // Repeated taps on the selected item don't notify; because getView turns the initial
            // -1 into 0, a first tap on item 0 doesn't notify either.
            if( mCurrentGridItemSelectPosition != newNumber && mEpisodeGridViewListener != null ){
                mEpisodeGridViewListener.onSelectGridItem(newNumber);
            }
            
            mCurrentGridItemSelectPosition = newNumber;
            Log.i(LOG_TAG, "episode button on clicked: "
                    + selectItemButton.getTag().toString());

        }

    }

    private class EpisodeGridViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mGridContent ;

        public EpisodeGridViewAdapter(Context context, List<String> itemList) {
            mContext = context;
            mGridContent = itemList;
        }

        @Override
        public int getCount() {

            return mGridContent.size();
        }

        @Override
        public Object getItem(int position) {

            return mGridContent.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        public void resetDatas( List<String> girdContent ){
            mGridContent = girdContent;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Button button = null;
            // Out-of-range positions return null.
            if( position >= 0 && position < mGridContent.size()){
                
                
                if (convertView == null) {
                    LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        button = (Button) layoutInflater.inflate(
                                R.layout.e_episode_pop_window_item, null);
                } else {
                    button = (Button) convertView;
                }
                // The tag, text and listener are set on every bind, since a recycled button
                // arrives with another position's values.
                button.setTag(position);
                //设置文字
                button.setText(mGridContent.get(position));
                button.setOnClickListener(new EpisodeGridViewItemClickListener());
                // The normal color is applied first so a recycled button that was highlighted
                // loses it unless this position is the selected one.
                button.setTextColor(mContext.getResources().getColor(R.color.myttv_video_infor_second));
                // With nothing selected yet, the first item becomes the highlighted one as soon as
                // any button is bound.
                if (mCurrentGridItemSelectPosition < 0) {//当first 进来的时候
                	mCurrentGridItemSelectPosition = 0;
                }
                if( position ==  mCurrentGridItemSelectPosition ){
                    button.setTextColor(mContext.getResources().getColor(R.color.active_yellow));
                }                
            }
            
            return button;

        }

    }



}
