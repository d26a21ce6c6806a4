/*
 * Shows a list of programs, each a time and a name, in a focusable popup placed below an anchor
 * view. The constructor parses the caller's "time-name" strings into Item rows, inflates the popup
 * layout, and attaches the inner adapter to a ListView. The adapter takes its row count and text
 * from those parsed rows. A row tap is passed to the registered WindowProgramListener as its
 * position, and closing the popup calls the listener's onDismiss. setFoucsPos scrolls to a row and
 * paints it in the highlight colour; both callbacks read mListener when they fire, so the listener
 * may be set before or after show.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ChannelInfor;
import com.rennevik.client.app.ChannelProgramInfor;
import com.rennevik.client.app.ChannelPrograms;
import com.rennevik.tools.AndroidTools;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class WindowLiveProgramList {
    private static String LOG_TAG = "WindowLiveProgramList";
    
    private PopupWindow mProgramWindow = null;
    private WindowProgramListener mListener = null;
    private List<ItemData> mItemsData = new ArrayList<WindowLiveProgramList.ItemData>();
    
    private int mPositionX = 0;
    private int mPositionY = 0;
    private int mHeight;
    private int mWidth;
    
    private int mXPadding;
    
    private View mParents = null;
    private Context mContext = null;
    /**
     * Parsed rows in input order; the adapter reads this list directly for its count, items and
     * row text.
     */
    private List<Item> mItemList = new ArrayList<WindowLiveProgramList.Item>();
    private ListView mProgramListView = null;
    
    private ChannelPrograms mChannelPrograms = null;
    
    private ListDataAdapter mListAdapter;

    private List<Integer> mChannelSerialIds;

    private ChannelInfor mChannelInfor;

    private final class Item {
        public String m_Time;
        public String m_Name;
        
        public Item(String time, String name) {
            m_Time = time;
            m_Name = name;
        }
    }

    private class ItemData {
        public String mUuid;
        public String mDisplayTxt;
    }

    public WindowLiveProgramList(View parents, Context context, 
            List<String> itemList,
            int posX, int posY, int width, int height)
    {
        mParents = parents;
        mContext = context;
        
        // Parsing runs first, so the rows exist before the adapter is attached below.
        parseData(itemList);
        
        mWidth = width;
        mHeight = height;
        mPositionX = posX;
        mPositionY = posY;
        
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's own layout params are not applied; the popup's
        // size comes from mWidth and mHeight, which are pixels passed straight to the PopupWindow.
        LinearLayout rootView = (LinearLayout) layoutInflater.inflate(R.layout.d_program_list_popwindow_view, null);
        mProgramListView = (ListView) rootView.findViewById(R.id.program_list);
        
        // The adapter is given today's date so it can load program data when mChannelPrograms is
        // set; the rows it shows come from mItemList either way.
        mListAdapter = new ListDataAdapter(context, new GregorianCalendar());
        
        mProgramListView.setAdapter(mListAdapter);
        mProgramListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mItemList in the order the strings were given to the
                // constructor.
                if (mListener != null)
                    mListener.onItemClick(position);
            }
        });
        
        mProgramWindow = new PopupWindow(rootView, mWidth, mHeight);
        // Focusable and outside-touchable together with a background drawable let a tap outside
        // the popup or the back key close it.
        mProgramWindow.setFocusable(true);
        mProgramWindow.setOutsideTouchable(true);
        mProgramWindow.setBackgroundDrawable(new BitmapDrawable());
        
    }

    // Each entry is expected as "time-name"
    private void parseData(List<String> itemList) {

        // A null list only logs; mItemList stays empty, getCount returns 0 and the popup shows no
        // rows.
        if (itemList == null) {
            Log.e(LOG_TAG, "itemList is null !!!");
        } else {
            for (String item : itemList) {
                // Split at the first "-" only, so a name holding "-" stays whole: "20:00-News-Late"
                // gives ["20:00", "News-Late"]. An entry with no "-" is skipped.
                String[] timeName = item.split("-", 2);
                if (timeName.length == 2) {
                    mItemList.add(new Item(timeName[0], timeName[1]));
                }
            }
        }
    }

    public void show() {

        // The x offset is two thirds of the screen width, measured from the anchor's left edge and
        // computed in ints with the multiply first: a 1080 px screen gives 1080 * 2 / 3 = 720. A y
        // offset of 0 puts the popup directly under the anchor.
        mProgramWindow.showAsDropDown(mParents, AndroidTools.getScreenWidth(mContext) * 2 / 3, 0);
        // The dismiss listener is set on each show and replaces any earlier one; it fires for
        // toDismiss as well as for an outside tap.
        mProgramWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i(LOG_TAG, "dev pop window dismiss");
                if(mListener != null)
                    mListener.onDismiss();
            }
        });
    }
    
    public void toDismiss() {
        mProgramWindow.dismiss();        
    }
    
    public boolean isShow() {
        return mProgramWindow.isShowing();
    }
    
    public void updateData(int pos) {
        
        // Reloads the adapter's program data for the current date and redraws once new data
        // arrives.
        mListAdapter.resetProgramDate(new GregorianCalendar());
    }

    public void setListener(WindowProgramListener listener) {
        mListener = listener;
    }
    
    public static interface WindowProgramListener {
        void onDismiss();
        void onItemClick(int position);
    }
    
    /**
     * setSelection scrolls the list to pos, and setSelected records it for highlighting; an
     * out-of-range pos highlights nothing, since getView paints only rows that exist.
     */
    public void setFoucsPos(int pos) {
        mProgramListView.setSelection(pos);
        mListAdapter.setSelected(pos);
    }

    private class ListDataAdapter extends BaseAdapter{

        private Context mContext;
        private List<ChannelProgramInfor> programInfors;
        /**
         * -1 means no row is highlighted, because list positions start at 0.
         */
        private int mCurSelected = -1;
        
        public ListDataAdapter(Context context, GregorianCalendar calendar) {
            mContext = context;
            
            if ((calendar != null) && (mChannelPrograms != null)) {
                programInfors = mChannelPrograms.getProgramsByDate(calendar);
                Log.i(LOG_TAG, "program count: " + programInfors.size());
            }
        }
        
        
        /**
         * Replaces the cached program list with the one for calendar and redraws only if a list
         * came back.
         */
        public void resetProgramDate(GregorianCalendar calendar) {
            if ((calendar != null) && (mChannelPrograms != null)) {
                
                programInfors.clear();
                programInfors = mChannelPrograms.getProgramsByDate(calendar);
                if (programInfors != null) {
                    notifyDataSetChanged();
                }
            }
        }
        
        
        public void setSelected(int pos) {
            mCurSelected = pos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            
            return (mItemList == null) ? 0 : mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            
            // Returns the Item for a valid position and null otherwise; for example, position 5
            // with 3 rows gives null.
            return (mItemList != null && position >= 0 
                    && position < mItemList.size()) ? mItemList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout ProgramInforView = null;
            
            if (mItemList != null && position >= 0 && position < mItemList.size()) {
                // A recycled row view is reused instead of inflating a new one; inflating with
                // parent and false applies the ListView's layout params without attaching the
                // view.
                if (convertView == null) {                    
                    LayoutInflater  infalInflater = (LayoutInflater) mContext.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);  
                    ProgramInforView = (LinearLayout)infalInflater.inflate(R.layout.e_program_list_popwindow_item, parent, false);
                } else {
                    ProgramInforView =  (LinearLayout)convertView;
                }
                
                
                TextView time = (TextView)ProgramInforView.findViewById(R.id.program_time);
                time.setText(mItemList.get(position).m_Time);
                
                TextView program = (TextView)ProgramInforView.findViewById(R.id.program_name);
                program.setText(mItemList.get(position).m_Name);
                
                // Both branches set the colour because a recycled view keeps whatever colour it
                // had at its previous position.
                if (mCurSelected == position) {
                    time.setTextColor(mContext.getResources().getColor(R.color.v2_video_view_landscape_btn_focus));
                    program.setTextColor(mContext.getResources().getColor(R.color.v2_video_view_landscape_btn_focus));
                } else {
                    time.setTextColor(mContext.getResources().getColor(R.color.live_channel_program_name));
                    program.setTextColor(mContext.getResources().getColor(R.color.live_channel_program_name));
                }
            }
            
            return ProgramInforView;
        }
    }

}
