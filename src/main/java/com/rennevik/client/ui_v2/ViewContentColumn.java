/*
 * Shows one collapsible column of video entries as a three-column grid of cover tiles, under a
 * title bar with an icon and an expand/collapse button. setType binds a DataCenter and
 * VideoColumn, loads the column's entries, wraps each in a ContentWindow and hands the list to the
 * inner GridViewDataAdapter; refreshEntry reloads the same column. Tapping the title toggles and
 * persists the column's extended flag, tapping a tile enters its entry, and long-pressing a tile
 * shows a delete overlay that takes the entry off the desktop. Online classification entries with
 * no cover path have their cover downloaded, saved to app storage and recorded through DataCenter.
 * The child views looked up in onFinishInflate must exist before setType runs.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.SimpleAsynImageLoader;
import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.VideoColumn;
import com.rennevik.client.data.VideoEntry;
import com.rennevik.client.data.VideoEntryLocalShare;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the title bar, each tile's delete overlay, and the grid's item
 * clicks and long-clicks, so onClick tells these apart by view id.
 */
public class ViewContentColumn extends LinearLayout implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	private final static String LOG_TAG = "ViewContentColumn";

	private Context mContext;
	private TextView mTitleView;
	private ViewContentWindowGrid mContentView;

	private String mTitleName;

	private ImageButton mShowSwitchBtn;

	private GridViewDataAdapter mDataAdapter;

	/**
	 * Grid layout values, computed once by initImageWidth and applied to the grid in
	 * onFinishInflate.
	 */
	private int mmGridColumnNum;
	private int mGridSpacing;
	private int mGridPaddingH, mGridPaddingV;
	private int mImageWidthpx;

	private VideoColumn mVideoColumnData;

	private DataCenter mDataCenter;

	private ClientApp2 mApp;

	private ImageView mIconView;

	private OnContentClickListener mOnContentClickListener;
	private SimpleAsynImageLoader mSimpleImageLoader;

	/**
	 * The order matters: initImageWidth must run before the adapter is built, because the adapter
	 * copies mImageWidthpx into its final size fields when it is constructed.
	 */
	public ViewContentColumn(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mContext=ctx;
		init();
		initImageWidth();
		mDataAdapter = new GridViewDataAdapter(ctx);
	}

	public ViewContentColumn(Context context) {
		super(context);
		mContext=context;
		init();
		initImageWidth();

		mDataAdapter = new GridViewDataAdapter(context);
	}

	private void init() {
		mApp = (ClientApp2) mContext.getApplicationContext();
		mSimpleImageLoader = new SimpleAsynImageLoader(mContext);
	}

	public void setOnColumnTitleBarClickListener(OnContentClickListener l) {
		mOnContentClickListener = l;
	}

	/**
	 * A null columnData is ignored and leaves the view unchanged. resetVisible and the icon update
	 * use views found in onFinishInflate, so the layout must be inflated first. An empty or null
	 * entry list still resets the adapter to an empty list, which clears tiles left from an
	 * earlier column.
	 */
	public void setType(DataCenter dataCenter, VideoColumn columnData) {
		if (columnData != null) {
			mDataCenter = dataCenter;
			mVideoColumnData = columnData;
			resetVisible(mVideoColumnData.mExtendedFlag);
			setTitleName(mVideoColumnData.mDisplayName);
			mIconView.setImageResource(mVideoColumnData.getColumnIconImageId());

			List<VideoEntry> results = dataCenter.getColumnEntries(columnData, true);
			if (results != null && results.size() != 0) {
				List<ContentWindow> conTentEntrys = new ArrayList<ViewContentColumn.ContentWindow>(results.size());
				List<VideoEntryOnline> needSkiDownLoadImg = new ArrayList<VideoEntryOnline>();
				for (int i = 0; i < results.size(); i++) {
					ContentWindow ces = new ContentWindow(results.get(i));
					conTentEntrys.add(ces);
				}

				sortEntrys(conTentEntrys);

				mDataAdapter.addData(conTentEntrys, true, true);
			}else{
				mDataAdapter.addData(new ArrayList<ViewContentColumn.ContentWindow>(), true, true);
			}
		}
	}

	/**
	 * 把“全部”项加到最后
	 * 
	 * @param conTentEntrys
	 */
	private void sortEntrys(List<ContentWindow> conTentEntrys) {
		ContentWindow all = null;
		for (ContentWindow cw : conTentEntrys) {
			if ("全部".equals(cw.mEntryData.mDisplayName)) {
				all = cw;
			}
		}

		if (all != null) {
			conTentEntrys.remove(all);
			conTentEntrys.add(all);
		}
	}

	private boolean isSuppertCustomChannel(VideoEntry newEntry) {
		if(newEntry instanceof VideoEntryOnline){
			VideoEntryOnline onEntry = (VideoEntryOnline) newEntry;
			String type = onEntry.getFilter().get(0).mDataType;
			if(type.equals("movie")||type.equals("mv")||type.equals("tv")){
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing until setType has stored a DataCenter and column. Otherwise it rebuilds the
	 * tile list exactly as setType does, replacing the adapter's data and notifying the grid.
	 */
	public void refreshEntry() {

		Log.i(LOG_TAG, "refreshEntry");

		if (mDataCenter != null && mVideoColumnData != null) {
			List<VideoEntry> results = mDataCenter.getColumnEntries(mVideoColumnData, true);
			if (results != null && results.size() != 0) {
				List<ContentWindow> conTentEntrys = new ArrayList<ViewContentColumn.ContentWindow>(results.size());
				for (int i = 0; i < results.size(); i++) {
					ContentWindow ces = new ContentWindow(results.get(i));
					conTentEntrys.add(ces);
				}
				
				sortEntrys(conTentEntrys);

				mDataAdapter.addData(conTentEntrys, true, true);
			}else{
				mDataAdapter.addData(new ArrayList<ViewContentColumn.ContentWindow>(), true, true);
			}
		}

	}

	/**
	 * Redraws the current tiles without reloading entries from DataCenter.
	 */
	public void updateView() {
		mDataAdapter.notifyDataSetChanged();
	}

	/**
	 * The width fits three tiles plus padding on both sides and two gaps. For example, with a
	 * 1080px screen and a 12px spacing: (1080 - 12 - 12 - 24) / 3 = 344px wide, and getImageHByW
	 * gives 258px tall.
	 */
	private void initImageWidth() {
		int wScreenpx = AndroidTools.getScreenWidth(getContext());
		mmGridColumnNum = 3;
		mGridSpacing = AndroidTools.dip2px(getContext(), 4.0F);
		mGridPaddingH = mGridPaddingV = mGridSpacing;
		mImageWidthpx = (wScreenpx - mGridPaddingH - mGridPaddingH - (mGridSpacing * 2)) / 3;
	}

	/**
	 * The text view may still be null before inflation, and a null name leaves the current text in
	 * place. mTitleName is kept either way because resetVisible reports it to the listener.
	 */
	private void setTitleName(String name) {
		mTitleName = name;
		if (mTitleView != null) {
			if (mTitleName != null) {
				mTitleView.setText(mTitleName);
			}
		}
	}

	/**
	 * true means expanded: the button shows the "up" drawable and the grid is visible. false hides
	 * the grid with GONE so it takes no space. The listener is told of the new state on every
	 * call, including the one from setType.
	 */
	public void resetVisible(boolean switchStat) {
		if (switchStat) {
			mShowSwitchBtn.setBackgroundResource(R.drawable.v2_selector_column_switch_up);
			if (mContentView != null) {
				mContentView.setVisibility(View.VISIBLE);
			}
		} else {
			mShowSwitchBtn.setBackgroundResource(R.drawable.v2_selector_column_switch_down);
			if (mContentView != null) {
				mContentView.setVisibility(View.GONE);
			}
		}

		if (mOnContentClickListener != null) {
			mOnContentClickListener.onColumnTitleBarClick(mTitleName, switchStat);
		}
	}

	@Override
	protected void onFinishInflate() {
		RelativeLayout titleBarView = (RelativeLayout) findViewById(R.id.title);
		titleBarView.setOnClickListener(this);

		mTitleView = (TextView) findViewById(R.id.name);

		mShowSwitchBtn = (ImageButton) findViewById(R.id.visible_switch);
		mContentView = (ViewContentWindowGrid) findViewById(R.id.grid);
		mIconView = (ImageView) findViewById(R.id.name_icon);

		// mmGridColumnNum and the spacing values are already set here, because the constructor ran
		// initImageWidth before inflation finished.
		mContentView.setNumColumns(mmGridColumnNum);
		mContentView.setVerticalSpacing(mGridSpacing);
		mContentView.setHorizontalSpacing(mGridSpacing);
		mContentView.setPadding(mGridPaddingH, mGridPaddingV, mGridPaddingH, mGridPaddingV);
		mContentView.setAdapter(mDataAdapter);
		mContentView.setOnItemLongClickListener(this);
		mContentView.setOnItemClickListener(this);

		// A transparent selector stops the grid from drawing its default highlight behind the
		// pressed tile.
		Drawable mSelector = new ColorDrawable(Color.TRANSPARENT);  
		mContentView.setSelector(mSelector); 
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		ContentWindow cw = (ContentWindow) mDataAdapter.getItem(arg2);
		if (cw != null) {
			if (cw.mDelLimitFlag) {
				return true;
			} else {
				LinearLayout delWrapView = (LinearLayout) arg1.findViewById(R.id.del_wrap);
				if (delWrapView.getVisibility() == View.VISIBLE) {
					delWrapView.setVisibility(View.INVISIBLE);
				} else {
					delWrapView.setVisibility(View.VISIBLE);
				}
			}
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		ContentWindow cw = (ContentWindow) mDataAdapter.getItem(arg2);
		if (cw != null) {
			ImageView coverImageView = (ImageView) arg1.findViewById(R.id.img);

			coverImageView.setAlpha(125);
			boolean enterHandled = false;
			if (cw.mEntryData != null) {
				enterHandled = cw.mEntryData.enter(getContext());
			}
			if (!enterHandled) {
				coverImageView.setAlpha(255);
			}
			if (mOnContentClickListener != null && cw.mEntryData != null) {
				mOnContentClickListener.onEntryClick(cw.mEntryData.mDBColumnId, arg2);
			}
		}
	}

	private static class ContentWindow {

		public VideoEntry mEntryData;
		public boolean mDelLimitFlag;

		public ContentWindow(VideoEntry ed) {
			mDelLimitFlag = false;
			mEntryData = ed;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title:
			// The toggled flag is persisted through DataCenter before the views are updated, so
			// the expanded state is stored as well as shown.
			mVideoColumnData.mExtendedFlag = !mVideoColumnData.mExtendedFlag;
			mDataCenter.updateColumnExtendedFlag(mVideoColumnData);
			resetVisible(mVideoColumnData.mExtendedFlag);
			break;
		// The tag holds the tile position written by getView. The entry's desktop flag is cleared
		// and persisted before the tile is removed from the adapter, because getItem would no
		// longer find it after removal.
		case R.id.del_wrap:
			arg0.setVisibility(View.INVISIBLE);
			Integer entryIndex = (Integer) arg0.getTag();
			Log.i(LOG_TAG, "click delete, entryIndex : " + entryIndex);
			ContentWindow cw = (ContentWindow) mDataAdapter.getItem(entryIndex);
			if (cw != null) {
				cw.mEntryData.mOnDeskTop = false;
				mDataCenter.updateEntryOnDeskTopFlag(cw.mEntryData);
				mDataAdapter.delOnData(entryIndex);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the column's tiles. Image width and height are fixed when it is constructed, from
	 * mImageWidthpx and its three-quarter height.
	 */
	private class GridViewDataAdapter extends BaseAdapter {

		private List<ContentWindow> mListData;
		private Context mContext;

		private final int ImgWPx;
		private final int ImgHPx;
		private ColorStateList mNameTextColors;

		public GridViewDataAdapter(Context ctx) {
			mContext = ctx;
			mListData = new ArrayList<ViewContentColumn.ContentWindow>();
			ImgWPx = mImageWidthpx;
			ImgHPx = getImageHByW(ImgWPx);
		}

		/**
		 * A null list is ignored. reset clears the current data and always notifies the grid;
		 * without reset, the grid is notified only when fromBegin is true.
		 */
		public void addData(List<ContentWindow> newDatas, boolean fromBegin, boolean reset) {

			if (newDatas != null) {
				boolean notify = fromBegin;
				if (reset) {
					mListData.clear();
					notify = true;
				}
				mListData.addAll(newDatas);

				if (notify) {
					notifyDataSetChanged();
				}
			}

		}

		/**
		 * Out-of-range positions are ignored, so a stale tag from a recycled tile cannot remove a
		 * wrong index beyond the list.
		 */
		public void delOnData(int position) {
			if (position >= 0 && position < mListData.size()) {
				mListData.remove(position);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int arg0) {
			if (arg0 >= 0 && arg0 < mListData.size()) {
				return mListData.get(arg0);
			}
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int index, View conventView, ViewGroup parent) {
			if (index >= 0 && index < mListData.size()) {
				ContentWindow cw = mListData.get(index);
				if (cw != null && cw.mEntryData != null) {
					FrameLayout itemView = null;
					ImageView coverImageView = null;
					// New tiles get the fixed cover size, and the first inflated tile's default
					// name colors are saved. Recycled tiles get their tag updated to the new index
					// and their delete overlay hidden, so an overlay opened on one entry does not
					// carry over to another.
					if (conventView == null) {
						LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						itemView = (FrameLayout) inflater.inflate(R.layout.v2_e_column_window_item, null);
						coverImageView = (ImageView) itemView.findViewById(R.id.img);
						coverImageView.setLayoutParams(new FrameLayout.LayoutParams(ImgWPx, ImgHPx));
						if (mNameTextColors == null) {
							mNameTextColors = ((TextView) itemView.findViewById(R.id.cover_name)).getTextColors();
						}

						LinearLayout delWrapView = (LinearLayout) itemView.findViewById(R.id.del_wrap);
						delWrapView.setTag(index);
						delWrapView.setOnClickListener(ViewContentColumn.this);
					} else {
						itemView = (FrameLayout) conventView;
						LinearLayout delWrapView = (LinearLayout) itemView.findViewById(R.id.del_wrap);
						delWrapView.setTag(index);
						delWrapView.setVisibility(View.INVISIBLE);

						coverImageView = (ImageView) itemView.findViewById(R.id.img);
					}

					coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// The downloading flag keeps repeated getView calls for the same entry from
					// starting more than one cover download at a time.
					if ((cw.mEntryData.getCoverImagePath()==null || "".equals(cw.mEntryData.getCoverImagePath())) 
							&& cw.mEntryData.getType() == VideoEntry.VEType.TOnline_calssification.ordinal()) {
						VideoEntryOnline ol_vEntryData = (VideoEntryOnline) cw.mEntryData;
						if(!ol_vEntryData.getIsDownloadingEntryCover()){
							Log.w(LOG_TAG,"imagepath is null ,display :"+cw.mEntryData.mDisplayName);
							doDownloadAndSaveNewEntryImg(ol_vEntryData);
							mDataCenter.doUpdateEntryCoverPath(cw.mEntryData.getId(), cw.mEntryData.getCoverImagePath(), cw.mEntryData.getCoverImageUri());
						}
					} 

					if (cw.mEntryData.getCoverImagePath() != null) {
						new File(cw.mEntryData.getCoverImagePath());
					}

					boolean isOnlineTvEntry = isOnlineTvEntry(cw.mEntryData);

					// The cover bitmap is set only once the app reports it has finished
					// initializing; until then a recycled tile keeps its previous image.
					if (mApp.hasInited()) {
						coverImageView.setImageBitmap(mApp.getAssetsManagerTargetv().getCoverBitmapByFilePath(cw.mEntryData));
					} 
					coverImageView.setAlpha(255);

					TextView nameTxtView = (TextView) itemView.findViewById(R.id.cover_name);
					LinearLayout nameWrapTxtView = (LinearLayout) itemView.findViewById(R.id.name_wrap);
					TextView nameSubTxtView = (TextView) itemView.findViewById(R.id.cover_name_little);
					// Restores the saved default colors, because the live TV branch below sets its
					// own color and recycled tiles would otherwise keep it.
					nameTxtView.setTextColor(mNameTextColors);

					// The label layout depends on the entry type. Local entries show the plain
					// name. Shared entries show the name plus the subhead in parentheses. Live TV
					// entries show the plain name in their own color. Other entries show the
					// masked name, which is hidden when mHasDisplayName is false.
					if (cw.mEntryData.getType()==VideoEntry.VEType.TLocal.ordinal()) {
						nameTxtView.setVisibility(View.VISIBLE);
						nameWrapTxtView.setVisibility(View.GONE);
						nameSubTxtView.setVisibility(View.GONE);
						nameTxtView.setText(cw.mEntryData.mDisplayName);
					} else {
						if (cw.mEntryData.getType()==VideoEntry.VEType.TMyShare.ordinal()) {
							VideoEntryLocalShare localshareEntry = (VideoEntryLocalShare) cw.mEntryData;
							nameTxtView.setVisibility(View.VISIBLE);
							nameWrapTxtView.setVisibility(View.GONE);
							nameSubTxtView.setVisibility(View.VISIBLE);
							nameTxtView.setText(localshareEntry.mDisplayName);
							nameSubTxtView.setText("(" + localshareEntry.getSubhead() + ")");
						} else {
							boolean needSkip = false;
							if (isOnlineTvEntry) {
								nameTxtView.setVisibility(View.VISIBLE);
								nameWrapTxtView.setVisibility(View.GONE);
								nameTxtView.setText(cw.mEntryData.mDisplayName);
								nameTxtView.setTextColor(mContext.getResources().getColor(R.color.v2_color_entry_online_tv_name_color));
								needSkip = true;
							}

							if (!needSkip) {
								nameTxtView.setVisibility(View.GONE);
								nameWrapTxtView.setVisibility(View.VISIBLE);
								if (!cw.mEntryData.mHasDisplayName) {
									nameWrapTxtView.setVisibility(View.GONE);
								} else {
									nameWrapTxtView.setVisibility(View.VISIBLE);
									TextView nameTextView = (TextView) nameWrapTxtView.findViewById(R.id.mask_name);
									nameTextView.setText(cw.mEntryData.mDisplayName);
								}
							}
						}
					}

					conventView = itemView;
				}
			}
			return conventView;
		}
	}

	/**
	 * Keeps a 4:3 aspect ratio, e.g. 344px wide gives 344 * 3 / 4 = 258px tall.
	 */
	private int getImageHByW(int wPx) {
		return wPx * 3 / 4;
	}

	/**
	 * Only online classification entries can match. The check looks only at the first filter's
	 * data type, and a null or empty filter list gives false.
	 */
	private boolean isOnlineTvEntry(VideoEntry ve) {
		if (ve.getType() == VideoEntry.VEType.TOnline_calssification.ordinal()) {
			VideoEntryOnline onlineEntry = (VideoEntryOnline) ve;
			List<OnlineVideoFilter> filter = onlineEntry.getFilter();
			if (filter != null && filter.size() > 0) {
				if (filter.get(0).mDataType.equals("livetv")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false when the entry has no cover URL, and true once an asynchronous load has
	 * started. The file is named after the URL's file name inside the app's files directory, so
	 * entries that share a URL write to the same file.
	 */
	private boolean doDownloadAndSaveNewEntryImg(final VideoEntryOnline vEntryData) {
		boolean asyn = true;
		String url = vEntryData.getCoverImageUri();
		if (url == null) {
			Log.w("ViewContentColumn", "url is null");
			asyn = false;
		} else {
			Log.w("ViewContentColumn", "url :"+url);
			String imgname = StringUtils.getFileNameFromFileUrl(url);
			final String imgpath = mApp.getApplicationContext().getFilesDir() + "/" + imgname;
			final File f = new File(imgpath);

			vEntryData.setIsDownloadingEntryCover(true);
			mSimpleImageLoader.asynLoadImage(url, new SimpleAsynImageLoader.LoadedCallback() {
				@Override
				public void loaded(Bitmap result, Object dataHolder) {
					Log.w("ViewContentColumn", "got cover");
					// Clearing the downloading flag on a null bitmap or a write error lets a later
					// getView try the download again.
					if(result == null){
						Log.w("ViewContentColumn", "result is null !");
						vEntryData.setIsDownloadingEntryCover(false);
					}else{
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(f);
							result.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
							fos.close();
							Log.w("ViewContentColumn", "已保存");
							// After the PNG is written, the path is stored on the entry and in
							// DataCenter. The grid is then invalidated so the tiles rebind and
							// pick up the new cover.
							if (f.exists()) {
								
								Log.w("ViewContentColumn","fill exists");
								vEntryData.setCoverImagePath(imgpath);
								vEntryData.setIsDownloadingEntryCover(false);
								mDataCenter.doUpdateEntryCoverPath(vEntryData.getId(),vEntryData.getCoverImagePath(),vEntryData.getCoverImageUri());
								mDataAdapter.notifyDataSetInvalidated();
							}
						} catch (IOException e) {
							e.printStackTrace();
							vEntryData.setIsDownloadingEntryCover(false);
						} finally {
							if(fos != null){
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}, null);

		}

		return asyn;
	}

	/**
	 * Receives tile clicks with the entry's database column id and grid position, and title-bar
	 * state changes with the column title and whether the column is now expanded.
	 */
	public interface OnContentClickListener {
		void onEntryClick(int columnId, int contentItemIndex);

		void onColumnTitleBarClick(String gridTitle, boolean inExtendedView);
	}

}
