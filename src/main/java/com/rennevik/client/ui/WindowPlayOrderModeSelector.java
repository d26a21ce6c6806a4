/*
 * Lets the user pick one of four play-order modes from a popup above an anchor view and reports
 * the choice through OrderModeWindowistener. The constructor hides the button for the current
 * mode, registers this object as the click handler for all four buttons, and sizes the window.
 * show places the window so its bottom edge meets the anchor's top, then registers the dismiss
 * callback. A click maps the button id back to a mode, reports it only when it differs from the
 * mode given at construction, and then closes the window.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;

public class WindowPlayOrderModeSelector implements View.OnClickListener {
    
    /**
     * The three mapping methods below share these mode values, and MODE_NUM counts them.
     */
    public static final int ORDER_MODE_SEQUENCE = 1;
    public static final int ORDER_MODE_RANDOM = 2;
    public static final int ORDER_MODE_LOOP = 3;
    public static final int ORDER_MODE_LOOP_LIST = 4;
    
    private static final int MODE_NUM = 4;
    
    private static String LOG_TAG = "WindowPlayOrderModeSelector";
    
    private final int sHPadding;
    
    private PopupWindow mWindow = null; 
    private OrderModeWindowistener mListener = null;
    
    private Context mContext;
    
    private View mParents;
    private int mPopWindowWidth;
    private int mPopWindowHeight;
    
    private int mCurOrderMode;

    public WindowPlayOrderModeSelector(View parent, Context context, int curMode) {
        
        // Padding in dp, which AndroidTools.dip2px converts to pixels before use.
        sHPadding = 10;
        
        mContext = context;
        mParents = parent;
        
        mCurOrderMode = curMode;

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.e_playing_ordermode, null);
        
        // The button of the current mode is hidden
        int curModeId = getBtnIdByOrderMode(curMode);
        // GONE takes the button out of the layout, so the other three close up with no gap.
        Button btn = (Button) view.findViewById(curModeId);
        btn.setVisibility(View.GONE);
        
        // Buttons sit at every second child of the layout
        for (int index = 0; index < MODE_NUM; index++) {
            // Gives indexes 0, 2, 4 and 6 for MODE_NUM 4; every button gets this object as its
            // listener, the hidden one included.
            btn = (Button) view.getChildAt(index * 2);
            btn.setOnClickListener(this);    
        }
        
        int paddingpx = AndroidTools.dip2px(context, sHPadding);
        
        mPopWindowWidth = AndroidTools.getImgResourceWidth(context, R.drawable.v2_local_play_control_repeat_order_n, true);
        mPopWindowHeight = (AndroidTools.getImgResourceHeight(context, 
                R.drawable.v2_local_play_control_repeat_order_n, true) + paddingpx + paddingpx) * 3 - 
                (AndroidTools.getImgResourceHeight(context, R.drawable.v2_local_play_control_repeat_order_n, true) + paddingpx * 2);
        
        // The height used is three 54 dp rows, 162 dp converted to pixels, which matches the three
        // buttons left visible once the current one is hidden.
        mPopWindowHeight = AndroidTools.dip2px(mContext, 54 * 3);
        
        Log.i(LOG_TAG, "image height not with padding: " + AndroidTools.getImgResourceHeight(context, R.drawable.v2_local_play_control_repeat_order_n, true));
        Log.i(LOG_TAG, "popwindow widht: " + mPopWindowWidth + "  height: " + mPopWindowHeight);
        
        
        mWindow = new PopupWindow(view, mPopWindowWidth, mPopWindowHeight);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private int getBtnIdByOrderMode(int curMode) {
        // An unknown mode falls back to the loop-list button, so the hidden button is always one
        // of the four.
        int btnId = R.id.playing_btn_order_loop_list;
        
        switch (curMode) {
        case ORDER_MODE_LOOP:
            btnId = R.id.playing_btn_order_loop;
            break;
            
        case ORDER_MODE_LOOP_LIST:
            btnId = R.id.playing_btn_order_loop_list;
            break;
            
        case ORDER_MODE_RANDOM:
            btnId = R.id.playing_btn_order_random;
            break;
            
        case ORDER_MODE_SEQUENCE:
            btnId = R.id.playing_btn_order_sequ;
            break;
        }
        
        return btnId;
    }
    
    private int getOrderModeById(int btnId) {
        // Any id other than the four buttons maps to ORDER_MODE_SEQUENCE.
        int orderMode = ORDER_MODE_SEQUENCE;
        
        switch (btnId) {
        case R.id.playing_btn_order_loop:
            orderMode = ORDER_MODE_LOOP;
            break;
            
        case R.id.playing_btn_order_loop_list:
            orderMode = ORDER_MODE_LOOP_LIST;
            break;
            
        case R.id.playing_btn_order_random:
            orderMode = ORDER_MODE_RANDOM;
            break;
            
        case R.id.playing_btn_order_sequ:
            orderMode = ORDER_MODE_SEQUENCE;
            break;
        }
        
        return orderMode;
    }
    
    public static int getDrawbleIdByMode(int mode) {
        // Static and independent of any window; an unknown mode gets the same drawable as
        // ORDER_MODE_LOOP_LIST.
        int drawableId = R.drawable.v2_local_play_control_repeat_all_n;
        
        switch (mode) {
        case ORDER_MODE_LOOP:
            drawableId = R.drawable.v2_local_play_control_repeat_one_n;
            break;
            
        case ORDER_MODE_LOOP_LIST:
            drawableId = R.drawable.v2_local_play_control_repeat_all_n;
            break;
            
        case ORDER_MODE_RANDOM:
            drawableId = R.drawable.v2_local_play_control_repeat_shuffle_n;
            break;
            
        case ORDER_MODE_SEQUENCE:
            drawableId = R.drawable.v2_local_play_control_repeat_order_n;
            break;
        }
        
        return drawableId;
    }
    
    public void show() {
        AndroidTools.dip2px(mContext, sHPadding);
        Rect rectParent = new Rect();
        mParents.getGlobalVisibleRect(rectParent);
        // Subtracting the window height from the anchor's top puts the popup directly above the
        // anchor; for example, a top of 1700 and a height of 324 give y = 1376.
        int posY = rectParent.top - mPopWindowHeight;
        
        Log.i(LOG_TAG, "pos y: " + posY);
        
        // With TOP | CENTER_HORIZONTAL, an x of 0 centres the window horizontally and y is
        // measured down from the top edge.
        mWindow.showAtLocation(mParents, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, posY);
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
    }

    public void setListener(OrderModeWindowistener listener) {
        mListener = listener;
    }
    
    public static interface OrderModeWindowistener {
        void onNewSelector(int modeId);
        void onDismiss();
    }

    @Override
    public void onClick(View v) {
        
        int selectMode = getOrderModeById(v.getId());
        // Choosing the current mode again only closes the window; mCurOrderMode is not changed
        // here and keeps the constructor's value.
        if ((selectMode != mCurOrderMode) && (mListener != null)) {
            mListener.onNewSelector(selectMode);
            Log.i(LOG_TAG, "new mode");
        }
        // Every click ends in a dismiss, which fires the onDismiss callback registered in show.
        mWindow.dismiss();
    }
}
