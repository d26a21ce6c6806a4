/*
 * Backs a singer ListView with a list of singer records and a parallel list of integer ids, so
 * findSingerIndexById can map an id to its row. addData either appends to both lists or replaces
 * them, then optionally notifies the view. getView recycles rows through a ViewHolder that caches
 * the icon and name views and binds the name. When a scroll observer reports a row as not shown,
 * that row gets a shared default icon, decoded once.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.data.SingerInfor;

import java.util.ArrayList;
import java.util.List;

public class SingerListAdapter extends BaseAdapter {
    protected Context mContext;

    private List<SingerInfor> mSingers;
    /**
     * Kept index-aligned with mSingers. Every record's mSingerId must parse as an int.
     */
    private List<Integer> mSingerIds;

    private int mPlayingTxtColor;
    private int mNormalTxtColor;
    private int mPassedTxtColor;
    
    private IListViewScrollMgr mScrollObserver;
    
    /**
     * Static, so one decoded bitmap is shared by all adapters; getDefaultLogoImage decodes it on
     * the first request.
     */
    static Bitmap s_defaultLogo = null;
    private ListView mListView;
    
    public static Bitmap getDefaultLogoImage(Context context){
        if(s_defaultLogo == null){
            s_defaultLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.v2_singer_icon, null);
        }
        return s_defaultLogo;
    }

    public SingerListAdapter(Context context, ListView listView) {
        mContext = context;
        
        mListView = listView;
        
        mPlayingTxtColor = context.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_playing);
        mNormalTxtColor = context.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_next);
        mPassedTxtColor = context.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_pass);

        mSingers = new ArrayList<SingerInfor>();
        mSingerIds = new ArrayList<Integer>();
    }
    
    public void setScrollObserver(IListViewScrollMgr observer)
    {
        mScrollObserver = observer;
    }

    public void clearData() {
        mSingerIds.clear();
        mSingers.clear();
        this.notifyDataSetInvalidated();
    }

    /**
     * newOne clears both lists first, and update=false leaves notifying to the caller. Example:
     * with 120 rows, adding 120 with newOne=false gives 240 rows and notifyDataSetChanged; with
     * newOne=true it gives 120 rows and notifyDataSetInvalidated.
     */
    public void addData(List<SingerInfor> videos, boolean update, boolean newOne){
        if (videos == null) {
            return;
        }
        
        if(newOne){
            mSingers.clear();
            mSingerIds.clear();
        }
        
        mSingers.addAll(videos);

        for(SingerInfor infor : videos){
            mSingerIds.add(Integer.parseInt(infor.mSingerId));
        }
        
        if(update){
            if(newOne){
                this.notifyDataSetInvalidated();
            }else{
                this.notifyDataSetChanged();
            }
        }
    }

    public int findSingerIndexById(Integer id) {
        // Integer.equals drives the lookup, and the result is -1 when the id is absent.
        return mSingerIds.indexOf(id);
    }

    @Override
    public int getCount() {
        return mSingers.size();
    }

    @Override
    public Object getItem(int position) {
        Object item = null;

        // An out-of-range position yields null instead of throwing, which the item-click handler
        // checks for.
        if (mSingers != null && position >= 0 && position < mSingers.size()) {
            item = mSingers.get(position);
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable across data changes.
        return position;
    }  
    
    public int getImageViewId()
    {
        return R.id.singer_icon;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;

        // An out-of-range position or a null record yields a null view.
        if (position >= 0 && position < mSingers.size()) {

            final SingerInfor singerInfor = mSingers.get(position);

            if (singerInfor != null) {
                ViewHolder viewHolder = null;

                View singerListItem = convertView;

                if (singerListItem == null) {
                    // The string is the value of Context.LAYOUT_INFLATER_SERVICE.
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
                    singerListItem = inflater.inflate(R.layout.v2_e_singer_list_item, parent, false);
                    viewHolder = new ViewHolder(singerListItem);
                    singerListItem.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) singerListItem.getTag();
                }

                viewHolder.bind(singerInfor, position);
                // Without an observer, the icon is left as it was, which for a recycled row is
                // whatever image it showed before.
                if(mScrollObserver != null && !mScrollObserver.isShowItem(position))
                {
                    if (viewHolder.mSingerImageView != null)
                    {
                        viewHolder.mSingerImageView.setImageBitmap(getDefaultLogoImage(mContext));
                    }
                }

                v = singerListItem;
            }
        }
        return v;
    }

    /**
     * Caches the row's child views in the row tag, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public ImageView mSingerImageView;
        private TextView mSingerNameView;

        public ViewHolder(View root) {
            if (root != null) {
                mSingerImageView = (ImageView) root.findViewById(R.id.singer_icon);
                mSingerNameView = (TextView) root.findViewById(R.id.singer_name);
            }
        }

        public void bind(SingerInfor singerInfor, int position) {
            if (singerInfor != null) {
                // Only the name is bound here; the icon is set in getView or by the image loader.
                mSingerNameView.setText(singerInfor.mSingerName);
            }
        }
    }
}
