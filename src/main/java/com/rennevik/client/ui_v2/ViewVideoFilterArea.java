/*
 * Builds a titled five-column grid of text items in which at most one item is selected, and hands
 * out the inflated view through getView. ItemAdapter creates the item TextViews, each tagged with
 * an ItemTag. A click goes through changeSelectItemState, which clears the old TextView, marks the
 * new one and records its position. mCurItemView and mSelectedPosition are shared by the adapter,
 * the click listener and the handler. The first item is selected shortly after it is first
 * inflated, by a message to MyHandler, and qiangdiao re-applies the current selection the same
 * way.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennevik.client.R;

import java.util.List;

public class ViewVideoFilterArea {
    private static final String LOG_TAG = "ViewVideoFilterArea";
    
    /**
     * Labels in grid order; positions in ItemTag and mSelectedPosition index into this list.
     */
    private List<String> mItems;
    private GridView mGridView;
    
    private LinearLayout mFilterAreaView;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * TextView currently drawn as selected; null until the first selection runs.
     */
    private TextView mCurItemView;
    /**
     * -1 until an item has been selected.
     */
    private int mSelectedPosition = -1;
    
    /**
     * Created along with the object, so the no-argument Handler constructor binds it to the Looper
     * of the constructing thread, which must have one.
     */
    private MyHandler mMyHandler = new MyHandler();
    /**
     * Each message carries the TextView to select in obj, and handling it makes the same selection
     * change as a click.
     */
    private class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            TextView t = (TextView) msg.obj;
            changeSelectItemState(t);
        }
    }
    
    private View mView;
    
    /**
     * The adapter reads items directly for its count and labels.
     */
    public ViewVideoFilterArea(Context context, String title, List<String> items) {
        this.mContext = context;
        
        mItems = items;

        mFilterAreaView = (LinearLayout) ((LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.v2_e_filter_area, null);
        
        mGridView = (GridView)mFilterAreaView.findViewById(R.id.grid);
        mGridView.setNumColumns(5);

        ItemAdapter adapter = new ItemAdapter(mContext);
        mGridView.setAdapter(adapter);
        
        TextView tv = (TextView)mFilterAreaView.findViewById(R.id.title);
        tv.setText(title);
    }
    
    public View getView() {
        return mFilterAreaView;
    }
    
    /**
     * Re-selects mCurItemView after 50 ms through MyHandler, and does nothing if nothing is
     * selected yet.
     */
    public void qiangdiao() {
        if (mCurItemView != null) {
            Log.i(LOG_TAG, "qiangdiao");
            Message msg = new Message();
            msg.obj = mCurItemView;
            mMyHandler.sendMessageDelayed(msg, 50);
        }
    }
    
    /**
     * A null view is ignored. The old view is deselected and gets the normal text color before the
     * new view takes its place, gets white text and sets mSelectedPosition from its tag. Passing
     * the current view clears it and then sets it again, so it stays selected.
     */
    private void changeSelectItemState(TextView newSelectedView) {
        if (newSelectedView != null) {
            if (mCurItemView != null) {    
                ItemTag t =(ItemTag) mCurItemView.getTag();
                t.isSelected = false;
                
                mCurItemView.setSelected(false);
                mCurItemView.setTextColor(mContext.getResources().getColor(R.color.v2_filter_item_txt_color));
                Log.i(LOG_TAG, "old textview : " + mCurItemView.getText().toString());
            }
            mCurItemView = newSelectedView;
            ItemTag t =(ItemTag) mCurItemView.getTag();
            t.isSelected = true;
            mSelectedPosition = t.position;
            
            mCurItemView.setSelected(true);
            mCurItemView.setTextColor(mContext.getResources().getColor(R.color.white));
            Log.i(LOG_TAG, "select : " + mCurItemView.getText().toString());
        }
    }
    
    /**
     * Returns 0 both when nothing is selected and when the tag is missing, the same value as a
     * real selection of item 0.
     */
    public int getSelectedIndex() {
        if (mCurItemView != null) {
            ItemTag t = (ItemTag)mCurItemView.getTag();
            if (t == null) {
                Log.e(LOG_TAG, "tag is null !");
                return 0;
            }
            return mSelectedPosition;
        }
        
        return 0;
    }
    
    /**
     * Returns null when nothing is selected, otherwise the label at mSelectedPosition.
     */
    public String getSelectedValueStr() {
        if (mCurItemView == null) {
            return null;
        }
        
        return mItems.get(mSelectedPosition);
    }
    
    private class OnItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView view = (TextView) v;
            ItemTag tag = (ItemTag)view.getTag();

            Log.i(LOG_TAG, "click position: " + tag.position + "  is selected: " + tag.isSelected);
            changeSelectItemState(view);
        }
        
    }
    
    /**
     * position is the adapter position the view was last bound to.
     */
    private class ItemTag {
        public ItemTag(int pos, boolean isSelec) {
            position = pos;
            isSelected = isSelec;
        }
        
        public int position;
        public boolean isSelected;
    }

    private class ItemAdapter extends BaseAdapter {
        private Context mContext;
        public ItemAdapter(Context _context) {
            mContext = _context;
        }
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v = null;
            
            // An out-of-range position yields null instead of a view.
            if (position < 0 || position >= mItems.size()) {
                return v;
            }
            
            String itemTxt = mItems.get(position);

            // Tag and click listener are created only on newly inflated views. A recycled
            // convertView gets the new text, position and selection state.
            if (convertView == null) {//no need to reuse
                v = (TextView) LayoutInflater.from(mContext).inflate(
                        R.layout.v2_e_video_filter_item, null);
                
                v.setText(itemTxt);
                v.setTag(new ItemTag(position, false));
                
                v.setOnClickListener(new OnItemClickListener());
                Log.i(LOG_TAG, "position: " + position);
                // Selects the first item 20 ms after it is inflated, which gives the grid its
                // initial selection.
                if (position == 0) {
                    Log.i(LOG_TAG, "position == 0");
                    Message msg = new Message();
                    msg.obj = v;
                    mMyHandler.sendMessageDelayed(msg, 20);
                }
            } else {
                v = (TextView) convertView;
                ItemTag tag = (ItemTag) v.getTag();
                v.setText(itemTxt);
                tag.position = position;
                // A recycled view may have shown another item, so selection is recomputed from
                // mSelectedPosition. With mSelectedPosition 2, reusing a view for position 2 turns
                // it white and makes it mCurItemView, while any other position is shown
                // deselected.
                tag.isSelected = (position == mSelectedPosition);
                v.setSelected(tag.isSelected);
                v.setTextColor(mContext.getResources().getColor(
                        tag.isSelected ? R.color.white : R.color.v2_filter_item_txt_color));
                if (tag.isSelected) {
                    mCurItemView = v;
                }
                Log.i(LOG_TAG,"pos : " + position + "  " +((ItemTag) v.getTag()).isSelected );
            }
            
            return v;
        }
    }
}
