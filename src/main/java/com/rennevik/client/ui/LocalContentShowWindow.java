/*
 * Builds a full-width drop-down popup holding a stack of filter bars, whose option labels come
 * from string-array resources, and passes the popup's dismissal on to a listener. The constructor
 * picks which bars to stack from the mode and sizes the popup from how many it added. show() then
 * anchors the popup below the parent view. A listener can be set at any point before the popup
 * closes, because it is read only when the dismissal fires.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.rennevik.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地内容显示属性（分类还是列表）。
 * 
 */
public class LocalContentShowWindow {
    private static String LOG_TAG = "LocalContentShowWindow";

    /**
     * Mode values for the constructor: the catalog mode stacks the show-type and sort bars, while
     * the content-list mode stacks the sort and play-support bars.
     */
    public static final int SHOW_MODE_CATALOG = 0;
    public static final int SHOW_MODE_CONTENT_LIST = 1;

    private PopupWindow mWindow = null;
    private ShowFilterWindowListener mListener = null;

    /**
     * Each bar stays null when the chosen mode does not add it, for example the play-support bar
     * in catalog mode or the show-type bar in content-list mode.
     */
    private ViewLocalContentFilterBar mFilterBarShowType;
    private ViewLocalContentFilterBar mFilterBarSortType;
    private ViewLocalContentFilterBar mFilterBarPlaySupport;

    private Context mContext;
    private View mParents;

    /**
     * 构造方法。
     */
    public LocalContentShowWindow(View parent, Context context, int mode) {
        mContext = context;
        mParents = parent;

        List<String> showTypeStrList = null;
        List<String> sortStrList = null;
        LinearLayout windowView = new LinearLayout(mContext);
        windowView.setOrientation(LinearLayout.VERTICAL);
        // Counts the bars added so the popup height can be a whole multiple of one bar's height;
        // an unknown mode adds none and leaves this at 0, which gives a zero-height popup.
        int count = 0;
        switch (mode) {
        case SHOW_MODE_CATALOG:
            String[] txtsOptionShowType = mContext.getResources().getStringArray(
                    R.array.local_content_show_filterbar_txts_showtype);
            showTypeStrList = new ArrayList<String>();
            for (String showtype : txtsOptionShowType) {
                showTypeStrList.add(showtype);
            }
            mFilterBarShowType = new ViewLocalContentFilterBar(mContext, showTypeStrList);
            windowView.addView(mFilterBarShowType.getView());
            count += 1;

            txtsOptionShowType = mContext.getResources().getStringArray(
                    R.array.local_content_show_filterbar_txts_sorttype);
            sortStrList = new ArrayList<String>();
            for (String showtype : txtsOptionShowType) {
                sortStrList.add(showtype);
            }
            mFilterBarSortType = new ViewLocalContentFilterBar(mContext, sortStrList);
            windowView.addView(mFilterBarSortType.getView());
            count += 1;
            break;
        case SHOW_MODE_CONTENT_LIST:
            String[] txtsOptionSortType = mContext.getResources().getStringArray(
                    R.array.local_content_show_filterbar_txts_sorttype);
            sortStrList = new ArrayList<String>();
            for (String showtype : txtsOptionSortType) {
                sortStrList.add(showtype);
            }
            mFilterBarSortType = new ViewLocalContentFilterBar(mContext, sortStrList);
            windowView.addView(mFilterBarSortType.getView());
            count += 1;

            String[] txtsOptionPlaySupport = mContext.getResources().getStringArray(
                    R.array.local_content_show_filterbar_txts_playsupport);
            sortStrList = new ArrayList<String>();
            for (String showtype : txtsOptionPlaySupport) {
                sortStrList.add(showtype);
            }
            mFilterBarPlaySupport = new ViewLocalContentFilterBar(mContext, sortStrList);
            windowView.addView(mFilterBarPlaySupport.getView());
            count += 1;
            break;
        default:
            break;
        }
        // Width is the default display's full width, so the drop-down spans the screen whatever
        // the anchor's width.
        int W = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
        // Two bars give twice the single-bar height reported by the filter bar class.
        int H = ViewLocalContentFilterBar.getHeight(mContext) * count;
        mWindow = new PopupWindow(windowView, W, H);
        mWindow.setFocusable(true);
        // Focusable plus outside-touchable with a non-null background lets a touch outside the
        // popup close it, and that close then reaches the dismiss listener set in show().
        mWindow.setOutsideTouchable(true);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 显示窗体。
     */
    public void show() {
        mWindow.showAsDropDown(mParents);
        // The dismiss listener is attached after showing and reads mListener only when the
        // dismissal fires, so a listener set after show() still gets the callback.
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
    }

    private void dismiss() {
    }

    public void setListener(ShowFilterWindowListener listener) {
        mListener = listener;
    }

    public interface ShowFilterWindowListener {
        public static final int FILTER_SELECTER_INDEX_ALL = -1;

        public void onChangeFilter();

        public void onDismiss();
    }

}
