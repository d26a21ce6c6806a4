/*
 * Backs a ListView of user-added channels, each a name and an optional URL, with a delete button
 * on each row. getView builds rows through a reused ViewHolder, and bind picks the logo, the
 * colours and whether the delete view shows from the row's URL and from whether that URL equals
 * the one last passed to setPlaying. A click on a row's delete view reads the row position stored
 * in its tag, reports the URL to the delete listener and then drops the item. Row clicks on the
 * ListView itself are forwarded as positions to the item-click listener that init installs.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ContentAddedByUser;
import com.rennevik.tools.AndroidTools;

import java.util.ArrayList;
import java.util.List;

public class ChannelAddByUserAdapter extends BaseAdapter {

	/**
	 * Kept in display order; addChannel inserts at index 0, so the latest addition appears at the
	 * top.
	 */
	private List<Item> mItems = new ArrayList<Item>();
	protected Context mContext; // 上下文对象应用程序环境对象
	private ContentAddedByUser mContentAddedByUser;
	private IListViewScrollMgr mScrollObserver;
	private int mLogoWrapwidth;
	/**
	 * Static caches shared by every adapter instance, decoded once on first request by getAddIcon
	 * and getDefaultLogoImage.
	 */
	static Bitmap s_addLogo;
	static Bitmap s_defaultLogo;
	/**
	 * URL of the playing channel, kept non-null because setPlaying turns null into an empty
	 * string, so getView can call equals on it directly.
	 */
	private String mCurrentUrl = "";
	private String LOG = "ChannelAddByUserAdapter";
	private ListView mListView;
	private OnUserChannelListDeleteItemClickListener mListener;
	private OnUserChannelListItemClickListener mOnChannelListItemClickListener;
	
	/**
	 * Decodes the default logo only on the first call and returns the cached bitmap afterwards, so
	 * the context matters only for that first decode.
	 */
	public static Bitmap getDefaultLogoImage(Context context) {
		if (s_defaultLogo == null) {
			s_defaultLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.channel_icon_user_add_default, null);
		}
		return s_defaultLogo;
	}
	
	public static Bitmap getAddIcon(Context context) {
		if (s_addLogo == null) {
			s_addLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.channel_icon_user_add, null);
		}
		return s_addLogo;
	}

	/**
	 * mListView must be assigned before init runs, since init attaches the row-click listener to
	 * it. The logo wrapper's side length comes from the width of the channel_logo_bg drawable, and
	 * getView uses it to make the wrapper square.
	 */
	public ChannelAddByUserAdapter(Context context,ListView listView) {
		mContext = context;
		mListView = listView;
		mLogoWrapwidth = AndroidTools.getImgResourceWidth(context, R.drawable.channel_logo_bg, false);
		init();
	}
	
	/**
	 * Returns null for any position outside 0..size-1 instead of throwing.
	 */
	public String getNameByPosition(int position) {
		if (position >= 0 && position < mItems.size()) {
			return mItems.get(position).mName;
		} else {
			return null;
		}
	}

	public String getUrlByPosition(int position) {
		if (position >= 0 && position < mItems.size()) {
			return mItems.get(position).mUrl;
		} else {
			return null;
		}
	}
	
	/**
	 * Handles clicks on each row's delete view; the view's tag carries the row position that bind
	 * stored, so this one listener serves every row.
	 */
	private View.OnClickListener mChannelFavoriteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if ( v == null || mListView == null) {
				return ;
			}
			switch (v.getId())
			{
				case R.id.more:
					{
						Integer pos = (Integer)v.getTag();
						// The URL is read before deleteItem changes the list, so the listener gets
						// the URL of the row that was clicked.
						String url = getUrlByPosition(pos);
						if(mListener != null && url != null) {
							mListener.OnUserChannelDelete(url);
						}
						deleteItem(pos);
					}
					break;
					
				default:{
						
				}
				break;
			}
		}
	};
	
	
	/**
	 * Ignores out-of-range positions and entries with a null URL, which act as the add entry and
	 * show no delete view; any other entry is removed and the list redraws.
	 */
	private void deleteItem(int pos)
	{
		if (pos < 0 || pos >= mItems.size()) {
			return;
		}
		if(mItems.get(pos).mUrl == null) {
			return;
		}
		mItems.remove(pos);
		notifyDataSetChanged();
	}
    
	public void setOnUserChannelListDeleteItemClickLister(OnUserChannelListDeleteItemClickListener l)
	{
		mListener = l;
	}
	
	private void init(){
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(null!=mOnChannelListItemClickListener){
					mOnChannelListItemClickListener.onUserChannelItemClick(position);
				}
			}
		});
	}
	
	public void setOnUserChannelListItemClickListener(
			OnUserChannelListItemClickListener lis) {
		mOnChannelListItemClickListener = lis;
	}
	
	/**
	 * Items with a null name are dropped; a null URL is accepted and makes the row render as the
	 * add entry.
	 */
	public void addChannel(String name, String url) {
		if (name != null) {
			Item item = new Item(name, url);
			mItems.add(0, item);
			notifyDataSetChanged();
		}
	}
	
	public void deleteChannel(int index){
		mItems.remove(index);
		notifyDataSetChanged();
	}

	/**
	 * Redraws only when the URL actually changes, and null counts the same as the empty string, so
	 * setPlaying(null) after setPlaying("") does nothing.
	 */
	public void setPlaying(String url) {
		if (url == null) {
			url = "";
		}
		if (!url.equals(mCurrentUrl)) {
			mCurrentUrl = url;
			notifyDataSetChanged();
		}
	}

	public void setScrollObserver(IListViewScrollMgr obser) {
		mScrollObserver = obser;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		Object obj = null;
		if (arg0 >= 0 && arg0 < mItems.size()) {
			Log.i(LOG, "getItem   arg0: " + arg0);
			obj = mItems.get(arg0);

		}
		return obj;
	}

	/**
	 * The position doubles as the id, so ids shift when items are inserted or removed.
	 */
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		LinearLayout channelInforView = null;
		Log.i(LOG, "mItems.size: " + mItems.size() + "position: " + arg0);
		if (arg0 >= 0 && arg0 < mItems.size()) {
			ViewHolder viewHolder;
			// A fresh row is inflated only when no recycled view is passed in; its logo wrapper is
			// forced to a mLogoWrapwidth square and its ViewHolder is stored as the row tag for
			// later reuse.
			if (arg1 == null) {
				// arg1为空，转换一个视图对象以便填入数据
				LayoutInflater inflater = (LayoutInflater) mContext.
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				channelInforView = (LinearLayout) inflater.inflate(
						R.layout.v2_e_channel_list_item, arg2, false);
				LinearLayout logoWrapView = (LinearLayout) channelInforView
						.findViewById(R.id.channel_logo_wrap);
				logoWrapView.setLayoutParams(new LinearLayout.LayoutParams(mLogoWrapwidth,
						mLogoWrapwidth));
				viewHolder = new ViewHolder(channelInforView, mContext);
				channelInforView.setTag(viewHolder);
			} else {
				channelInforView = (LinearLayout) arg1;
				viewHolder = (ViewHolder) arg1.getTag();
			}
			// The playing-program text and the playing-icon layout are hidden on every call, for
			// new and recycled rows alike.
			TextView playingprogram = (TextView) channelInforView.findViewById(R.id.playing_program);
			playingprogram.setVisibility(View.GONE);
			LinearLayout playinglayout = (LinearLayout) channelInforView
			 						.findViewById(R.id.playing_icon_layout);
			playinglayout.setVisibility(View.GONE);

			LinearLayout allinfo = (LinearLayout) channelInforView.findViewById(R.id.channel_info_layout);
			allinfo.setGravity(Gravity.CENTER_VERTICAL); 
			
			viewHolder.getMoreView().setOnClickListener(this.mChannelFavoriteClickListener);
			// Playing state is decided by exact URL equality with mCurrentUrl; after
			// setPlaying("a"), only rows whose URL is "a" get the focus colour.
			viewHolder.bind(mItems.get(arg0).mName, mItems.get(arg0).mUrl,
					mCurrentUrl.equals(mItems.get(arg0).mUrl), arg0, mScrollObserver);
		}
		return channelInforView;
	}

	/**
	 * Caches the row's child views and three text colours, looked up once per inflated row rather
	 * than on every bind.
	 */
	public static class ViewHolder {
		private Context mContext;
		private TextView mNameTxtView2;
		private TextView mProgramTxtView;
		public ImageView mPlayingNoteView;
		public ImageView mLogoView;
		private LinearLayout mMoreView;
		private int mFocusNameTxtColor;
		private int mTxtNameColor;
		private int mTxtProgramColor;
		
		public ViewHolder(View baseView, Context context) {
			if (baseView != null) {
				mContext = context;
				mFocusNameTxtColor = mContext.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_playing);
				mTxtNameColor = mContext.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_next);
				mTxtProgramColor = mContext.getResources().getColor(R.color.v2_live_tv_program_item_txt_color_pass);
				
				mLogoView = (ImageView) baseView.findViewById(R.id.channel_icon);
				mNameTxtView2 = (TextView) baseView.findViewById(R.id.channel_name2);
				mPlayingNoteView = (ImageView) baseView.findViewById(R.id.playing_icon);
				mProgramTxtView = (TextView) baseView.findViewById(R.id.playing_program);
				mProgramTxtView.setVisibility(View.GONE);
				mMoreView = (LinearLayout) baseView.findViewById(R.id.more);		
				
				ImageView img = (ImageView) baseView.findViewById(R.id.img_more);
				img.setBackgroundResource(R.drawable.icon_channel_delete);
			}
		}

		/**
		 * A null URL marks the add entry, which gets the add icon, a hidden delete view and its
		 * own name colour, and leaves the playing icon as it was. Any other row shows the default
		 * logo, and its colours and playing-icon selection follow the playing flag. The position
		 * is stored on the delete view for mChannelFavoriteClickListener to read.
		 */
		public void bind(String name, String url, boolean playing, int pos, IListViewScrollMgr listener) {
			mNameTxtView2.setText(name);
			if (url != null) {
				mLogoView.setImageBitmap(getDefaultLogoImage(mContext));
				mMoreView.setVisibility(View.VISIBLE);
			} else {
				mLogoView.setImageBitmap(getAddIcon(mContext));
				mMoreView.setVisibility(View.GONE);
			}
			mMoreView.setTag(pos);
			if (url == null) {
				mNameTxtView2.setTextColor(mContext.getResources().getColor(R.color.v2_sub_column_indicator_bg));
			} else if (playing) {
				mNameTxtView2.setTextColor(mFocusNameTxtColor);
				mProgramTxtView.setTextColor(mFocusNameTxtColor);
				mPlayingNoteView.setSelected(true);
			} else {
				mNameTxtView2.setTextColor(mTxtNameColor);
				mProgramTxtView.setTextColor(mTxtProgramColor);
				mPlayingNoteView.setSelected(false);
			}
		}

	public View getMoreView() {
			return mMoreView;
		}
	}
	
	public class Item {

		public String mName;
		public String mUrl;

		public Item(String name, String url) {
			mName = name;
			mUrl = url;
		}
	}
	
	public interface OnUserChannelListDeleteItemClickListener {
		void OnUserChannelDelete(String url);
	}
	
	public interface OnUserChannelListItemClickListener {
		void onUserChannelItemClick(int position);
		void onChannelMoreClick(int position);
	}
	

}
