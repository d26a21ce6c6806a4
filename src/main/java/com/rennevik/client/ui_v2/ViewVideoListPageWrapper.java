/*
 * Wraps an inflated layout and, once its children exist, finds a notice TextView and a ListView by
 * id so callers can reach them through getters. Both getters return null before onFinishInflate
 * has run or when the layout lacks those ids.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;

public class ViewVideoListPageWrapper extends LinearLayout {
    
    private static final String LOG_TAG = "ViewVideoListPageWrapper";

    private Context mContext;
    
    //sub view
    private TextView mTextView;
    private ListView mListView;
    
    public ViewVideoListPageWrapper(Context context) {
        super(context);
        mContext = context;
    }
    
    public ViewVideoListPageWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }
    
    private void init() {
        Log.i(LOG_TAG, "init");
        // findViewById searches the whole subtree, so these views need not be direct children.
        mTextView = (TextView)findViewById(R.id.notice);
        mListView = (ListView)findViewById(R.id.list);
    }
    
    public TextView getTextViewNotice() {
        return mTextView;
    }
    
    public ListView getListView() {
        return mListView;
    }
    
}
