/*
 * Builds a bar of tappable labels from a list of names and tracks which are selected, either one
 * at a time or several at once. resetDataType inflates one item per name and tags its TextView
 * with its index. onClick and setFocus then flip the selected state of those TextViews, and
 * getCurSelectedDataType reads that state back as a list of indexes. mCurSelectedIndex holds the
 * single-select choice, and mOnClickListener hears only single-select changes made by touch.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennevik.client.R;

import java.util.ArrayList;
import java.util.List;

public class ViewSearchDataTypeBarView extends LinearLayout implements View.OnClickListener {
    
    private static final String LOG_TAG = "ViewSearchDataTypeBarView";
    
    /**
     * Receives the index of a newly chosen item; only onClick calls it, in single-select mode, and
     * setFocus never does.
     */
    private OnClickDataTypeListener mOnClickListener;
    
    private  boolean mMultiSelectMode = false;
    
    /**
     * -1 means nothing is selected; resetDataType sets it back to -1 whenever it rebuilds the
     * items.
     */
    private int mCurSelectedIndex = -1;

    public interface OnClickDataTypeListener {
        void onClick(int pos);
    }
    
    public ViewSearchDataTypeBarView(Context context) {
        super(context);
    }
    
    public ViewSearchDataTypeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setOnClickDataTypeListener(OnClickDataTypeListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }
    
    public void setMultiSelectMode(boolean isMultiSelected) {
        mMultiSelectMode = isMultiSelected;
    }

    @Override
    protected void onFinishInflate() {

    }
    
    /**
     * Selects the item at pos from code without notifying the listener, and ignores an
     * out-of-range pos. In multi-select mode earlier selections stay on.
     */
    public void setFocus(int pos) {
        if (pos < 0 || pos >= getChildCount()) {
            return;
        }
        
        // The clear must run before mCurSelectedIndex is overwritten, because resetItemSelecte
        // acts on the child at mCurSelectedIndex.
        if (!mMultiSelectMode && mCurSelectedIndex >= 0) {
            resetItemSelecte(mCurSelectedIndex, false);
        }
        mCurSelectedIndex = pos;
        resetItemSelecte(mCurSelectedIndex, true);
    }
    
    /**
     * Each child is a LinearLayout whose first child is the label TextView, and the selected flag
     * lives on that TextView.
     */
    private void resetItemSelecte(int pos, boolean isSelected) {
        LinearLayout v = (LinearLayout)this.getChildAt(mCurSelectedIndex);
        v.getChildAt(0).setSelected(isSelected);
    }
    
    private boolean isItemSelecte(int pos) {
        LinearLayout v = (LinearLayout)this.getChildAt(pos);
        return v.getChildAt(0).isSelected();
    }

    /**
     * Returns the selected indexes in ascending order, an empty list if none is selected, or null
     * when the bar has no items; with items 0..3 and items 1 and 3 selected, the result is [1, 3].
     */
    public List<Integer> getCurSelectedDataType() {
        int childCount = this.getChildCount();
        List<Integer> selectedTypeList = null;
        if (childCount == 0) {
            return null;
        } else {
            selectedTypeList = new ArrayList<Integer>(childCount);
        }
        
        for (int i = 0; i < childCount; ++i) {
            if (isItemSelecte(i)) {
                selectedTypeList.add(i);
            }
        }
        return selectedTypeList;
    }
    
    /**
     * A null or empty list leaves the current items untouched. Otherwise every old item is removed
     * and the selection cleared, and each TextView carries its index as a tag for onClick.
     */
    public void resetDataType(List<String> itemNames) {
        if (itemNames == null || itemNames.size() == 0) {
            return;
        }
        
        removeAllViews();
        mCurSelectedIndex = -1;
        LayoutInflater loadLayout = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0;i < itemNames.size(); i++) {
            LinearLayout childLayout = (LinearLayout)loadLayout.inflate(R.layout.v2_e_video_search_category_btn, null);
            TextView textView = (TextView)childLayout.findViewById(R.id.video_search_category_btn);
            textView.setText(itemNames.get(i));
            textView.setTag(i);
            this.addView(childLayout);
            textView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Integer index = (Integer)v.getTag();
        Log.d(LOG_TAG, "new focus index = " + index + " , old index=" + mCurSelectedIndex);
        // Multi-select just toggles the tapped item and does not call the listener.
        if (mMultiSelectMode) {
            v.setSelected(!v.isSelected());
        } else {
            // Tapping the already selected item does nothing. Otherwise the old item is cleared
            // before mCurSelectedIndex moves, and the listener gets the new index.
            if (!v.isSelected()) {
                v.setSelected(true);
                if (mCurSelectedIndex >= 0) {
                    resetItemSelecte(mCurSelectedIndex, false);
                }
                mCurSelectedIndex = index;
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(index);
                }
            }
        }
    }
    
}
