/*
 * Shows a popup asking whether to resume playback from a saved point or start over, and reports
 * the choice once the popup closes. Each button sets mDefault and dismisses the window; the single
 * dismiss listener then passes mDefault to OnClickYesOrNoListener. A close by outside touch or the
 * back key after show reports false, because show resets mDefault. setEpisodeAndPosition fills the
 * notice text shown in the window.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

public class WindowPromptContinuePlay {
    private static final String LOG_TAG = "WindowPromptContinuePlay";

    private Context mContext;
    private PopupWindow mPopWindow;
    private Button mBtnFromPosition;
    private Button mBtnFromHead;
    private TextView mTxtNotice;
    /**
     * True means resume from the saved point; it is what the dismiss listener reports.
     */
    private boolean mDefault = false;

    private OnClickYesOrNoListener mOnClickYesOrNoListener;
    public interface OnClickYesOrNoListener {
        void onClickYesOrNo(boolean isYes);
    }

    public WindowPromptContinuePlay(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        LinearLayout parent = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.p_prompt_continue_play, null);
        mTxtNotice = (TextView) parent.findViewById(R.id.notice);
        mBtnFromPosition = (Button) parent.findViewById(R.id.btn_from_position);
        mBtnFromPosition.setOnClickListener(mOnClickListener);
        mBtnFromHead = (Button) parent.findViewById(R.id.btn_from_head);
        mBtnFromHead.setOnClickListener(mOnClickListener);

        // Width is 320 passed through AndroidTools.dip2px; height wraps the inflated layout.
        mPopWindow = new PopupWindow(parent, AndroidTools.dip2px(mContext, 320.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // The only place the listener is called, so the answer arrives once per close whichever
        // way the window was closed.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i(LOG_TAG, "dismiss.");
                if (mOnClickYesOrNoListener != null) {
                    mOnClickYesOrNoListener.onClickYesOrNo(mDefault);
                }
            }
        });
    }

    public void setOnClickYesOrNoListener(OnClickYesOrNoListener listener) {
        mOnClickYesOrNoListener = listener;
    }

    public void show(View pView, int x, int y) {
        Log.i(LOG_TAG, "show x: " + x + " y: " + y);
        // Reset on every show so an earlier resume answer does not carry into the next prompt.
        mDefault = false;
        Rect parentRect = new Rect();
        pView.getGlobalVisibleRect(parentRect);
        mPopWindow.showAtLocation(pView, Gravity.TOP, x, y);
    }

    public void dismiss() {
        mPopWindow.dismiss();
    }
    
    /**
     * set the continue play hint info
     * @param isMovie
     * @param episode
     * @param position
     */
    public void setEpisodeAndPosition(boolean isMovie, int episode, int position) {
        // episode is printed as episode + 1 and position is multiplied by 1000 before
        // StringUtils.generateTimeString; for example episode 2 and position 90 give the tv hint,
        // 3, the episode hint, then the formatted 90000.
        String movieHint = "上次播放到   ";
        String tvHint = "上次播放到第  ";
        String epHint = " 集   ";
        if (isMovie) {
            mTxtNotice.setText(new StringBuilder()
                    .append(movieHint)
                    .append(StringUtils.generateTimeString(position * 1000))
                    .toString());
        }else {
            mTxtNotice.setText(new StringBuilder()
                    .append(tvHint)
                    .append(episode + 1)
                    .append(epHint)
                    .append(StringUtils.generateTimeString(position * 1000))
                    .toString());
        }
    }

    /**
     * Both buttons only set mDefault and dismiss; the choice reaches the listener through the
     * dismiss listener in init.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_from_position:
                Log.i(LOG_TAG, "click btn_from_position");
                mDefault = true;
                mPopWindow.dismiss();
                break;
            case R.id.btn_from_head:
                Log.i(LOG_TAG, "click btn_from_head");
                mDefault = false;
                mPopWindow.dismiss();
                break;
            default:
                break;
            }
        }
    };

}
