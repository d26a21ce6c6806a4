/*
 * Turns a list of VideoInfor records into rows that all use the same item layout, and picks one of
 * three row builders from the content data type: an mv style, a movie style for movie and
 * micromovie, and a tv style for every other type. Each builder first clears the reused row with
 * hideAll. It then fills in the cover, texts, click targets and position tags, and finally opens
 * only the panels whose index field equals the row position. Three index fields control the info
 * panel, the episode panel and the store-and-share panel. The reset...Visible methods switch them,
 * close the other two when one opens, and end with notifyDataSetChanged so getView redraws. The
 * episode panel appears only in tv rows and shows episode names thirty per page; paging, the
 * playing-episode highlight and click mapping all read mCurDivPageIndex.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.MediaDataType;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.ui.AbstrVideoListAdapter;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Most index-based public methods check the index against mVideoInfors, the list inherited from
 * AbstrVideoListAdapter, and ignore indices outside it instead of throwing.
 */
public class VideoListAdapter extends AbstrVideoListAdapter{

    private static  String LOG_TAG = "VideoListAdapter";

    /**
     * One listener shared by every clickable child of every row. A View.OnClickListener receives
     * only the clicked view, so each of those children also carries its row position as an Integer
     * tag.
     */
    private View.OnClickListener mOnClickListener;
    /**
     * Receives episode clicks after the page offset has been added, so episodeNum is an index into
     * the full episode list and not into the visible grid.
     */
    private IClickAdapterEpisodeListener mOnClickAdapterEpisodeListener;

    private String mContentDataType;
    private String mShowingStr;
    /**
     * Used only to look up the MediaDataType that turns region indices into display names.
     */
    private FrameData2  mFrameData;
    private int mFocusBgColor;
    private int mBgColor;
    private int mInforTitleColor;
    private int mInforTitleFocusColor;
    private int mInforNormalTxtColor;
    private int mInforNormalTxtFocusColor;
    private int mInforNormalUpdateToColor;
    /**
     * -1 means no row has focus; the focused row gets the highlighted background and the play-icon
     * overlay on its cover.
     */
    private int mFocuedIndex = -1;
    /**
     * Row whose info panel is open, or -1 for none; the reset methods keep it at a single row at a
     * time.
     */
    private int mExtendedIndex = -1;
    /**
     * When true, movie rows show the publish time followed by mShowingStr.
     */
    private boolean displayShowingDateFlag = false;
    /**
     * Set by setDeleteMode and never cleared in this class; it switches the store and mv add
     * buttons to their delete look and label.
     */
    boolean mIsDeleteItemMode = false;
    /**
     * Drawn on the cover whenever the scroll observer reports the row as not shown.
     */
    private Bitmap mDefaultVideoCoverBitmap;
    private int mImageWide ;
    private int mImageHeight;
    /**
     * Number of grid columns in the episode panel; the constructor computes it once from the data
     * type.
     */
    private int mEpisodeLineNum;
    private int mEpisodeColumnNum;
    /**
     * One dip converted to pixels; used as the left and right margin of both the cover and the
     * main video strip.
     */
    private int mImageVPading;
    private boolean mIsOnlineTheatre;

    /**
     * Last playing episode and video id passed to updatePlayingInfor; the episode grid uses them
     * to pick the cell to highlight.
     */
    private int mCurPlayingEpisodeIndex;
    private String mCurPlayingVideoId;

    /**
     * Row whose episode panel is open, or -1; only tv rows draw this panel.
     */
    private int mEpisodeExtendedIndex = -1;
    /**
     * Zero-based page of the episode grid, thirty names per page. A single value is enough because
     * only one episode panel can be open.
     */
    private int mCurDivPageIndex;

    private boolean mIsSharePage = false;
    

    private ItemInteractiving mCurPlayingItem = new  ItemInteractiving();
    private ItemInteractiving mCurShowingItem = new ItemInteractiving();
    /**
     * Full episode-name list of the open episode panel, replaced on every draw of that panel.
     * getDivEpisoStrings and isInCurEpisoPage read it and fail if it is still null.
     */
    private List<String> mCurEpisodeStrings;
    private VideoListEpisodeGridAdapter mCurEpisodeAdapter;
    /**
     * Only tv rows read this; when true their episode button is hidden.
     */
    private  boolean mIsHideEpisode = false;
    /**
     * Row whose store-and-share panel is open, or -1.
     */
    private int mStoreAndShareExtendedIndex = -1;

    private class ItemInteractiving {
        String mVidioId ;
        int mEpisodeNum;
        int mCurPlayingEpisodeIndex;
        int mExtendIndex;
        int mCurPageIndex;
    };
    /**
     * Takes effect on the next redraw and affects only tv rows.
     */
    public void  setIsHideEpisodeBtn( boolean isHide){
        this.mIsHideEpisode = isHide;
    }

    /**
     * resetDataType runs before anything else, so the cover size and default bitmap are ready. The
     * episode column count comes from the data type given here only; a later resetDataType leaves
     * it unchanged.
     */
    public VideoListAdapter(Context context,String dataType,FrameData2 frameData,
            boolean isOnlineTheatre) {
        super(context);
        this.mFrameData = frameData;
        this.mIsOnlineTheatre = isOnlineTheatre;
        this.mImageVPading = AndroidTools.dip2px(context, 1);
        resetDataType(dataType);
        Resources  res  = context.getResources();
        this.mShowingStr = res.getString(R.string.v2_showing);

        this.mFocusBgColor =   res.getColor(R.color.v2_sub_column_text_f);
        this.mBgColor = res.getColor(R.color.nullcolor);
        
        this.mInforTitleColor =  res.getColor(R.color.v2_sub_column_infor_txt);
        this.mInforTitleFocusColor = res.getColor(R.color.white);
        this.mInforNormalTxtColor =  res.getColor(R.color.v2_sub_column_infor_normal_txt);
        this.mInforNormalTxtFocusColor = res.getColor(R.color.white);
        this.mInforNormalUpdateToColor = res.getColor( R.color.v2_color_blue_highlight);
        this.mEpisodeLineNum= 3;
        this.mEpisodeColumnNum = getEpisodeViewColumnNum(this.mContentDataType);

    }
    /**
     * Defaults to five columns. Null, empty, "tv", "comic" and any unlisted type keep five,
     * "course" gives one, and "variety" gives three. Because it is static, callers need no adapter
     * instance.
     */
    static public  int  getEpisodeViewColumnNum(String dataType ) {
        int columNum = 5;
        if(!StringUtils.IsEmpty(dataType) && 
                !"tv".equals(dataType) 
                && !"comic".equals(dataType)){
            if("course".equals(dataType)) {
                columNum = 1;
            }else  if("variety".equals(dataType) ){
                columNum = 3 ;
            }
        }
        return  columNum;

    }
    /**
     * The cover shape depends on the data type: portrait types get the portrait size and default
     * cover, all others the other size and default cover. It does not redraw, so a
     * notifyDataSetChanged is still needed afterwards.
     */
    public void resetDataType(String dataType) {
        this.mContentDataType = dataType;
        if ( isPortraitCover(mContentDataType)) {
            mImageWide = (int) mContext.getResources().getDimension(R.dimen.v2_video_list_cover_p_w);
            mImageHeight = (int) mContext.getResources().getDimension(R.dimen.v2_video_list_cover_p_h);
            mDefaultVideoCoverBitmap =  getDefaultVideoCoverP() ;
        }else{
            mImageWide = (int) mContext.getResources().getDimension(R.dimen.v2_video_list_cover_v_w);
            mImageHeight = (int) mContext.getResources().getDimension(R.dimen.v2_video_list_cover_v_h);
            mDefaultVideoCoverBitmap =  getDefaultVideoCover() ;
        }
    }
    /**
     * Redraws so the open episode grid can move its highlight to the new episode; it does not open
     * any panel.
     */
    public  void updatePlayingInfor(String videoId,int episodeIndex) {
        mCurPlayingEpisodeIndex = episodeIndex;
        mCurPlayingVideoId = videoId;
        this.notifyDataSetChanged();
    }


    public void setDeleteMode() {
        this.mIsDeleteItemMode = true;
    }

    /**
     * Expects the wrapper's first child to be the ImageView and picks the delete or add selector
     * from the delete mode.
     */
    private void updateAddBtnBg(LinearLayout addBtnViewWrap) {
        ImageView btnImageView = (ImageView) addBtnViewWrap.getChildAt(0);
        if (mIsDeleteItemMode) {
            btnImageView.setImageResource(R.drawable.v2_selector_btn_del_my);
        } else {
            btnImageView.setImageResource(R.drawable.v2_selector_btn_add);
        }
    }

    public void setOnClickListener(View.OnClickListener l) {
        this.mOnClickListener = l;
    }
    public void setOnClickAdapterEpisodeListener(IClickAdapterEpisodeListener l) {
        this.mOnClickAdapterEpisodeListener = l;
    }

    public int getFocuedIndex() {
        return mFocuedIndex;
    }

    public void setDisplayShowingDate() {
        this.displayShowingDateFlag = true;
    }

    /**
     * Does nothing for the index already focused or for an index outside the list, so -1 cannot be
     * set here. resetSelected clears focus but does not redraw.
     */
    public void setSelected(int index) {
        if (mFocuedIndex == index ||index < 0 || index >= mVideoInfors.size()) {
            return;
        }
        mFocuedIndex = index;
        notifyDataSetChanged();
    }
    public void resetSelected() {
        mFocuedIndex = -1;
    }

    /**
     * Returns null when no row has focus or the stored index is no longer inside the list.
     */
    private VideoInfor getCurFocuedData() {
        if (mFocuedIndex >= 0 && mFocuedIndex < mVideoInfors.size()) {
            return mVideoInfors.get(mFocuedIndex);
        }
        return null;
    }

    /**
     * Toggles the panel. Opening it on a new row also closes the episode and store panels; calling
     * it again with the same row closes only the info panel. Example: calling with 2 sets 2, and
     * calling with 2 again sets -1.
     */
    public void resetExtendedInfoViewVisible(int selectedIndex) {
        if (selectedIndex < 0 || selectedIndex >= mVideoInfors.size()) {
            return;
        }

        if (mExtendedIndex != selectedIndex) {
            mExtendedIndex = selectedIndex;
            mEpisodeExtendedIndex = -1;
            mStoreAndShareExtendedIndex = -1;
        } else {
            mExtendedIndex = -1;
        }
        notifyDataSetChanged();
    }
    /**
     * Closes all three panels without redrawing, so the caller must notify the list.
     */
    public void resetExtendView() {
        mExtendedIndex = -1;
        mEpisodeExtendedIndex = -1;
        mStoreAndShareExtendedIndex = -1;
    }
    /**
     * Toggles the episode panel and closes the other two when it opens.
     */
    public void resetEpisodeExtendedViewVisible(int selectedIndex) {
        if (selectedIndex < 0 || selectedIndex >= mVideoInfors.size()) {
            return;
        }

        if (mEpisodeExtendedIndex != selectedIndex) {
            mExtendedIndex = -1;
            mStoreAndShareExtendedIndex = -1;
            mEpisodeExtendedIndex = selectedIndex;
            // mEpisodeExtendedIndex must be assigned before this check because isCurPlayingItem
            // reads it. Reopening the panel on the playing video keeps the current page; any other
            // video starts at page 0.
            if (!isCurPlayingItem()) {
                mCurDivPageIndex = 0;
            }
        } else {
            mEpisodeExtendedIndex = -1;
        }
        notifyDataSetChanged();
    }
    public void setIsInShare(boolean isInShare){
        mIsSharePage = isInShare;
    }
    public boolean isInShare(){
        return mIsSharePage;
    }
    /**
     * Toggles the store-and-share panel, except on a share page.
     */
    public void resetStoreAndShareExtendedViewVisible(int selectedIndex) {
        Log.i(LOG_TAG, "打开收藏和分享窗口");
        
        if (selectedIndex < 0 || selectedIndex >= mVideoInfors.size()) {
            return;
        }

        // On a share page every call closes all three panels instead of toggling.
        if (mIsSharePage) {
            mExtendedIndex = -1;
            mEpisodeExtendedIndex = -1;
            mStoreAndShareExtendedIndex = -1;
        } else {
            if (mStoreAndShareExtendedIndex != selectedIndex) {
                mExtendedIndex = -1 ;
                mEpisodeExtendedIndex = -1;
                mStoreAndShareExtendedIndex = selectedIndex;
            } else {
                mStoreAndShareExtendedIndex = -1;
            }
        }

        notifyDataSetChanged();
        
    }

    /**
     * Reads the data at mExtendedIndex, not at the row position. The builders pass true only when
     * the two are equal, so they point to the same item. Showing the panel fills the detail text
     * with a label and the description, hides the mv add icon and gives the episode button the
     * focus text colour.
     */
    private void doResetExtendInfoView(View itemView, boolean isVisible) {

        LinearLayout extendedView = (LinearLayout) itemView.findViewById(R.id.extended_infor);
        Button  episodeNoteView = (Button)     itemView.findViewById(R.id.episode);
        if (isVisible) { 
            extendedView.setVisibility(View.VISIBLE);
            VideoInfor curVideoInfor = mVideoInfors.get(mExtendedIndex);  
            TextView playerView = (TextView) itemView.findViewById(R.id.detail);
            playerView.setVisibility(View.VISIBLE);
            playerView.setText("剧情：  "+ curVideoInfor.getDescrip());
            ImageView mvAdd = (ImageView) extendedView.findViewById(R.id.mv_more_add);
            mvAdd.setVisibility(View.GONE);
            episodeNoteView.setTextColor(this.mInforNormalTxtFocusColor);
        } else {
            extendedView.setVisibility(View.GONE);
            episodeNoteView.setTextColor(this.mInforNormalTxtColor);
        }


    }
    /**
     * Showing the panel also sets up its buttons through doStoreAndShareVideo; hiding it only
     * changes visibility.
     */
    private void  doResetExtendStoreAndShareVideo(View itemView, boolean isVisible) {
        RelativeLayout  extendedShareandStore = (RelativeLayout) itemView.findViewById(R.id.shareandstore);
        if (isVisible) {
            extendedShareandStore.setVisibility(View.VISIBLE);
            doStoreAndShareVideo(itemView);
        } else {
            extendedShareandStore.setVisibility(View.GONE);
        }

    }
    /**
     * Share and more buttons always get fixed selectors. The store button and the mv add icon get
     * delete or add drawables, and the prompt gets a delete or store label, depending on the
     * delete mode.
     */
    private void doStoreAndShareVideo(View itemView) {
        ImageView store = (ImageView)itemView.findViewById(R.id.tools_store);
        LinearLayout  btnMoreAdd  = (LinearLayout)itemView.findViewById(R.id.btn_more_add);
        ImageView  more = (ImageView) btnMoreAdd.getChildAt(0);
        more.setBackgroundResource(R.drawable.v2_selector_btn_more_add_bg);
        ImageView more_mv = (ImageView) itemView.findViewById(R.id.mv_more_add);  
        TextView storeprompt = (TextView )itemView.findViewById(R.id.tools_store_prompt);

        ImageView share =  (ImageView)itemView.findViewById(R.id.tools_share);
        share.setBackgroundResource(R.drawable.v2_selector_btn_share_bg);
        if (mIsDeleteItemMode) {
            storeprompt.setText("删除收藏");
            store.setBackgroundResource(R.drawable.v2_selector_btn_store_del_bg);
            more_mv.setBackgroundResource(R.drawable.v2_selector_btn_store_del_bg);
        }else {
            storeprompt.setText("收藏");
            store.setBackgroundResource(R.drawable.v2_selector_btn_store_add_bg);
            more_mv.setBackgroundResource(R.drawable.v2_selector_btn_store_add_bg);
        }
    }

    /**
     * True only when an episode panel is open on a valid row and that row's video id equals
     * mCurPlayingVideoId; false while nothing is playing.
     */
    private boolean isCurPlayingItem() {
        if (mEpisodeExtendedIndex < 0 || mEpisodeExtendedIndex >= mVideoInfors.size()) {
            return false;
        }
        VideoInfor videoInfo = mVideoInfors.get(mEpisodeExtendedIndex);
        if (mCurPlayingVideoId != null && mCurPlayingVideoId.equals(videoInfo.getVideoId())) {
            return  true;
        }
        return  false;
    }
    private int getCurPageIndex() {
        return mCurDivPageIndex;
    }
    /**
     * Cuts the current page out of the full list. Example: with 45 names, page 0 gives indices 0
     * to 29 and page 1 gives 30 to 44, which is 15 names.
     */
    private List<String> getDivEpisoStrings() {
        Log.i(LOG_TAG, "getDivEpisoStrings");
        List<String > list =  new  ArrayList<String>();
        int start = getCurPageIndex() * 30;

        for (int i = start;i < (getCurPageIndex()+1)*30 && i < mCurEpisodeStrings.size() ;i++) {
            list.add(mCurEpisodeStrings.get(i));
        }

        return  list;
    }

    /**
     * Checks whether the playing episode falls in the current page window, with the end limited to
     * the list size. Example: 75 names on page 2 give the window 60 to 74, so index 70 is inside
     * and 80 is not.
     */
    private boolean isInCurEpisoPage() {
        int start = getCurPageIndex() * 30;
        int end = (getCurPageIndex()+1)*30;
        if (mCurEpisodeStrings.size() < end) {
            end = mCurEpisodeStrings.size();
        }
        if (mCurPlayingEpisodeIndex >= start && mCurPlayingEpisodeIndex < end ) {
            return true;
        }
        return   false;
    }
    /**
     * Rebuilds the episode grid on every draw of a tv row that has the panel open: full list to
     * the page indicator, current page to a new grid adapter, and the playing cell highlighted.
     */
    private void doResetExtendEpisodeView(View itemView, boolean isVisible,VideoInfor curVideoInfor,int extededIndex) {
        Log.i(LOG_TAG, "doResetExtendEpisodeView : "+isVisible +"  "+curVideoInfor.getVideoName() +"  "+extededIndex);

        LinearLayout episodeInforView = (LinearLayout) itemView.findViewById(R.id.episode_infor);
        ViewDivPageIndicator divPageIndicator = (ViewDivPageIndicator) itemView.findViewById(R.id.layout_page_indicator);
        // The page listener is attached even when the panel is hidden, so every tv row's indicator
        // sends page changes to the adapter.
        divPageIndicator.setOnIndicatorClickListener(mDivPageListener);
        if (isVisible) {
            episodeInforView.setVisibility(View.VISIBLE);
            String tag = (String) episodeInforView.getTag();

            // With no sources the panel is made visible but the grid is not rebuilt, so it keeps
            // whatever adapter it already had.
            if (curVideoInfor.getSourceInfors() == null || curVideoInfor.getSourceInfors().getVideoSourceCount() == 0) {
                Log.i(LOG_TAG, "resetEpisodeInforView  2");
                return;
            }

            ViewContentWindowGrid gridView = (ViewContentWindowGrid) episodeInforView.findViewById(R.id.episode_grid);
            gridView.setNumColumns(mEpisodeColumnNum);
            // Has to be assigned before getDivEpisoStrings and isInCurEpisoPage run, because both
            // read it.
            mCurEpisodeStrings  =  curVideoInfor.getSourceInfors().getVideoEpisodeNames(curVideoInfor.getSiteIndexs());  
            // The indicator gets the whole list, while the grid adapter gets only the thirty-name
            // slice of the current page.
            divPageIndicator.resetText(mCurEpisodeStrings);
            mCurEpisodeAdapter = new VideoListEpisodeGridAdapter(mContext,getDivEpisoStrings(),extededIndex);
            // The highlight needs the playing video to be both this row's video and the open
            // episode row's video, and the playing episode must be on the current page.
            if (this.mCurPlayingVideoId != null && this.mCurPlayingVideoId.equals(curVideoInfor.getVideoId())) {
                if (isCurPlayingItem() && isInCurEpisoPage()) {
                    // Converts the absolute episode index into a grid cell. Example: episode 70 on
                    // page 2 is cell 70 - 60 = 10.
                    int index = mCurPlayingEpisodeIndex - getCurPageIndex() * 30;
                    mCurEpisodeAdapter.setSelected(index);
                }else {
                    Log.i(LOG_TAG, "not cur playing item or not in cur episode page");
                }

            }else {
                Log.i(LOG_TAG, "resetEpisodeInforView  3");

            }
            gridView.setAdapter(mCurEpisodeAdapter);
            // The grid reports cells relative to the page; this listener adds the page offset
            // before passing the click on.
            if (this.mOnClickEpisodeListener != null) {
                mCurEpisodeAdapter.setGridClickListener(mOnClickEpisodeListener);   
            }

            // Tags the panel with the video id it was last filled for.
            episodeInforView.setTag(curVideoInfor.getVideoId());
            Log.d(LOG_TAG, "episodeInforView.setTag = " + curVideoInfor.getVideoId());
        } else {
            episodeInforView.setVisibility(View.GONE);
        }
    } 




    /**
     * Focusing a page stores it and redraws, so the open tv row rebuilds its grid with that page's
     * slice.
     */
    private ViewDivPageIndicator.OnIndicatorClickListener mDivPageListener  =   new  ViewDivPageIndicator.OnIndicatorClickListener() {

        @Override
        public void onFocus(int index) {
            Log.i(LOG_TAG, "onFocus div page:  "+index);
            mCurDivPageIndex  = index;
            notifyDataSetChanged();
        }

     
        
    };

    /**
     * Maps a cell on the current page back to an absolute episode. Example: cell 4 on page 1
     * becomes 1 * 30 + 4 = 34. Without an adapter listener the click is only logged.
     */
    private VideoListEpisodeGridAdapter.IClickEpisodeListener     mOnClickEpisodeListener  = new VideoListEpisodeGridAdapter.IClickEpisodeListener() {

        @Override
        public void onClickEpisode(int focusedVideoInfoIndex, int episodeNum) {
            Log.i(LOG_TAG, "episodeNum: "+episodeNum);
            if (mOnClickAdapterEpisodeListener != null) {
                int episodeIndex =  getCurPageIndex() * 30 + episodeNum;
                mOnClickAdapterEpisodeListener.onClickEpisode(focusedVideoInfoIndex, episodeIndex);
            }
           
        }
    };
    /**
     * Returns null for a position outside the list. "mv" goes to the mv builder, "movie" and
     * "micromovie" to the movie builder, and every other type, null included, to the tv builder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < 0 || position >= mVideoInfors.size()) {
            return null;
        }
        VideoInfor curVideoInfor = mVideoInfors.get(position);
        if ("mv".equals(mContentDataType)) {
            return getMvItemView(position,convertView,parent,curVideoInfor);
        }else if ("micromovie".equals(mContentDataType) ||
                "movie".equals(mContentDataType)) {
            return getMovieItemView(position,convertView,parent,curVideoInfor);
        }else {
            return getTvItemView(position,convertView,parent,curVideoInfor);
        }
        
       
    }
    /**
     * All three builders inflate the same layout, so a reused row may still hold another row's or
     * another type's state. This clears both info sections, the episode text and background, the
     * base click listener, the info and store panels, and the update line.
     */
    private void hideAll(View view ) {
        view.findViewById(R.id.infor_movie).setVisibility(View.GONE);
        view.findViewById(R.id.infor_mv).setVisibility(View.GONE);
        ((Button) view.findViewById(R.id.episode)).setText("");
        view.findViewById(R.id.episode).setBackgroundColor(mContext.getResources().getColor(R.color.nullcolor));

        
        view.findViewById(R.id.based_infor).setOnClickListener(null);
        LinearLayout extendedView = (LinearLayout) view.findViewById(R.id.extended_infor);
        extendedView.setVisibility(View.GONE);
        RelativeLayout  shareandstore = (RelativeLayout) view.findViewById(R.id.shareandstore);
        shareandstore.setVisibility(View.GONE);

        view.findViewById(R.id.update_infor).setVisibility(View.GONE);


    }
    /**
     * Movie row: cover, optional trailer or preview button with a main video strip, name, region
     * and year, actors, optional publish date, and the info and store panels. It has no episode
     * panel.
     */
    private View getMovieItemView(int position,View convertView,ViewGroup parent,VideoInfor curVideoInfor) {
        boolean focusFlag = false; 
        if (mFocuedIndex >=0 && position == mFocuedIndex) {
            focusFlag = true;
        }
        LinearLayout videoInforView;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            videoInforView = (LinearLayout) layoutInflater.inflate(R.layout.v2_e_online_video_list_item,parent, false);
        } else {
            videoInforView = (LinearLayout)convertView;
            getInforView(videoInforView);
        }
        // Starts from a cleared row, so later steps only switch on what this row needs.
        hideAll(videoInforView);
        // Cover size comes from resetDataType, with the shared one-dip side margins.
        FrameLayout.LayoutParams lpLayoutImage = new FrameLayout.LayoutParams(mImageWide, mImageHeight);
        lpLayoutImage.leftMargin = mImageVPading;
        lpLayoutImage.rightMargin = mImageVPading;
        ImageView videoImgView = (ImageView) videoInforView.findViewById(R.id.video_cover);
        videoImgView.setLayoutParams(lpLayoutImage);
        LinearLayout addBtnWrapView = (LinearLayout) videoInforView.findViewById(R.id.btn_more_add);
        if (mOnClickListener != null) {
            addBtnWrapView.setOnClickListener(mOnClickListener);
        }
        ImageView more = (ImageView) addBtnWrapView.getChildAt(0);
        if (mIsSharePage) {
            more.setBackgroundResource(R.drawable.v2_selector_btn_more_del_bg);
        }else {
            more.setBackgroundResource(R.drawable.v2_selector_btn_more_add_bg);
        }
        Button  episodesButton = (Button) videoInforView.findViewById(R.id.episode);
        if (mOnClickListener != null) {
            episodesButton.setOnClickListener(mOnClickListener);
        }
        episodesButton.setVisibility(View.VISIBLE);
        LinearLayout episodeInforView = (LinearLayout) videoInforView.findViewById(R.id.episode_infor);
        episodeInforView.setVisibility(View.GONE);
        LinearLayout inforWrapView = getInforView(videoInforView);
        LinearLayout basedInforView = (LinearLayout)videoInforView.findViewById(R.id.based_infor);   
        // Base area, episode button, add wrapper, cover, store and share all carry the row
        // position so the shared listener can tell rows apart.
        videoInforView.findViewById(R.id.based_infor).setTag(Integer.valueOf(position));
        if (mOnClickListener != null ) {
            videoInforView.findViewById(R.id.based_infor).setOnClickListener(mOnClickListener);
        }  
        episodesButton.setTag(Integer.valueOf(position));

        addBtnWrapView.setTag(Integer.valueOf(position));
        videoImgView.setTag(Integer.valueOf(position));
        if (mOnClickListener != null) {
            videoImgView.setOnClickListener(mOnClickListener);
        }
        // Only rows the scroll observer reports as not shown are reset to the default cover; other
        // rows keep their current image.
        if (!getScrollObserver().isShowItem(position)) {
            videoImgView.setImageBitmap(mDefaultVideoCoverBitmap);
        }
        LinearLayout storelayout = (LinearLayout)videoInforView.findViewById(R.id.layout_store);
        storelayout.setTag(Integer.valueOf(position));
        LinearLayout sharelayout = (LinearLayout)videoInforView.findViewById(R.id.layout_share);
        sharelayout.setTag(Integer.valueOf(position));

        if (mOnClickListener != null) {
            storelayout.setOnClickListener(mOnClickListener);
            sharelayout.setOnClickListener(mOnClickListener);
        }
        LinearLayout mainvideolayout = (LinearLayout)videoInforView.findViewById(R.id.v2_onlinetheare_main_video_layout);

        // The main video strip is as wide as the cover, uses its own dimension for height, and
        // sits at the bottom of the frame.
        int positiveph = (int) mContext.getResources().getDimension(R.dimen.v2_onlinetheatre_main_video_p_h);
        FrameLayout.LayoutParams layoutp = new FrameLayout.LayoutParams(mImageWide, positiveph);
        layoutp.gravity =Gravity.BOTTOM;
        layoutp.leftMargin = mImageVPading;
        layoutp.rightMargin = mImageVPading;
        mainvideolayout.setLayoutParams(layoutp);
        episodesButton.setText(null);
        String trailer = curVideoInfor.getTrailerUrl();
        // Passes only when the item has a trailer and a non-empty trailer URL. Online theatre then
        // shows the preview button and shows the strip only when there is a main video; otherwise
        // the trailers button is shown and the strip hidden. Without a trailer the button has no
        // background.
        if(!(!curVideoInfor.hasTrailer() || StringUtils.IsEmpty(trailer))){ 
            if(mIsOnlineTheatre)
            {
                episodesButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.v2_selector_btn_video_list_preview_bg));
                if(curVideoInfor.hasMainVideo()){
                    mainvideolayout.setVisibility(View.VISIBLE);
                }else{
                    mainvideolayout.setVisibility(View.GONE);
                }
            }else{
                episodesButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.v2_selector_btn_video_list_trailers_bg));
                mainvideolayout.setVisibility(View.GONE);
            }
        } else{
            episodesButton.setBackgroundDrawable(null);
            mainvideolayout.setVisibility(View.GONE);
        }


        TextView videoNameView = ((TextView) inforWrapView.findViewById(R.id.video_name));
        videoNameView.setText(curVideoInfor.getVideoName());

        TextView regionAndYearView = ((TextView) inforWrapView.findViewById(R.id.region_year));
        regionAndYearView.setText(getRegionAndYearStr(curVideoInfor));

        TextView actorsView = ((TextView) inforWrapView.findViewById(R.id.actors));
        actorsView.setText(getActorsStr(curVideoInfor));

        TextView videoOutTime =(TextView) inforWrapView.findViewById(R.id.update_infor);
        // The date line appears only when setDisplayShowingDate was called and the publish time is
        // not null.
        if(curVideoInfor.getPublishTime() != null && this.displayShowingDateFlag) {
            videoOutTime.setTextColor(this.mInforNormalUpdateToColor);
            videoOutTime.setText(new StringBuilder(String.valueOf(curVideoInfor.getPublishTime())).append(this.mShowingStr).toString());
            videoOutTime.setVisibility(View.VISIBLE);
        }else{
            videoOutTime.setVisibility(View.GONE);
        }

        
        // Colours are set on every draw because the row may be reused from a focused or mv row.
        videoNameView.setTextColor(mInforTitleColor);
        regionAndYearView.setTextColor(mInforNormalTxtColor);
        actorsView.setTextColor(mInforNormalTxtColor);
        if (focusFlag) {
            basedInforView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.v2_video_list_item_bg_f));
        }else {
            basedInforView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.v2_video_list_item_bg_n));
        }
        
        ImageView  coverOverlayMv = (ImageView)basedInforView.findViewById(R.id.video_cover_play_icon_mv);
        if (focusFlag) {
            coverOverlayMv.setVisibility(View.VISIBLE);
        }else {
            coverOverlayMv.setVisibility(View.GONE);
        }
        // Each panel opens only on the row whose index matches; every other row hides it
        // explicitly, since reused rows may still show it.
        if (mExtendedIndex >=0 && mExtendedIndex == position) {
            doResetExtendInfoView(videoInforView, true);
        }else {
            doResetExtendInfoView(videoInforView, false);
        }
        if (mStoreAndShareExtendedIndex >=0 && mStoreAndShareExtendedIndex == position) {
            doResetExtendStoreAndShareVideo(videoInforView, true);
        }else {
            doResetExtendStoreAndShareVideo(videoInforView, false);
        }
         

        return videoInforView;
    }
    /**
     * Tv row: same base as the movie row, plus an episode button, an "updated to" line and the
     * episode panel.
     */
    private View getTvItemView(int position,View convertView,ViewGroup parent,VideoInfor curVideoInfor) {
        boolean focusFlag = false; 
        if (mFocuedIndex >=0 && position == mFocuedIndex) {
            focusFlag = true;
        }
        LinearLayout videoInforView;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            videoInforView = (LinearLayout) layoutInflater.inflate(R.layout.v2_e_online_video_list_item,parent, false);
        } else {
            videoInforView = (LinearLayout)convertView;
        }
        hideAll(videoInforView);
        FrameLayout.LayoutParams lpLayoutImage = new FrameLayout.LayoutParams(mImageWide, mImageHeight);
        lpLayoutImage.leftMargin = mImageVPading;
        lpLayoutImage.rightMargin = mImageVPading;
        ImageView videoImgView = (ImageView) videoInforView.findViewById(R.id.video_cover);
        videoImgView.setLayoutParams(lpLayoutImage);
        LinearLayout addBtnWrapView = ((LinearLayout) videoInforView.findViewById(R.id.btn_more_add));
        if (mOnClickListener != null) {
            addBtnWrapView.setOnClickListener(mOnClickListener);
        }
        ImageView more = (ImageView) addBtnWrapView.getChildAt(0);
        if (mIsSharePage) {
            more.setBackgroundResource(R.drawable.v2_selector_btn_more_del_bg);
        }
        else {
            more.setBackgroundResource(R.drawable.v2_selector_btn_more_add_bg);
        }

        LinearLayout storelayout = (LinearLayout)videoInforView.findViewById(R.id.layout_store);
        storelayout.setTag(Integer.valueOf(position));
        LinearLayout sharelayout = (LinearLayout)videoInforView.findViewById(R.id.layout_share);
        sharelayout.setTag(Integer.valueOf(position));

        if (mOnClickListener != null) {
            storelayout.setOnClickListener(mOnClickListener);
            sharelayout.setOnClickListener(mOnClickListener);
        }
        Button episoduButton = (Button) videoInforView.findViewById(R.id.episode);
        if (mOnClickListener != null) {
            episoduButton.setOnClickListener(mOnClickListener);
        }
        LinearLayout episodeInforView = (LinearLayout) videoInforView.findViewById(R.id.episode_infor);
        episodeInforView.setVisibility(View.GONE);
        LinearLayout inforWrapView = getInforView(videoInforView);
        LinearLayout basedInforView = ((LinearLayout)videoInforView.findViewById(R.id.based_infor));   
        videoInforView.findViewById(R.id.based_infor).setTag(Integer.valueOf(position));
        if (mOnClickListener != null) {
            videoInforView.findViewById(R.id.based_infor).setOnClickListener(mOnClickListener);
        }
        // The episode button always gets the episode selector here; setIsHideEpisodeBtn hides it
        // entirely.
        episoduButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.v2_selector_btn_video_view_episode_bg));
        episoduButton.setTag(Integer.valueOf(position));
        if (mIsHideEpisode) {
            episoduButton.setVisibility(View.GONE);
        }
        addBtnWrapView.setTag(Integer.valueOf(position));
        videoImgView.setTag(Integer.valueOf(position));
        if (mOnClickListener != null) {
            videoImgView.setOnClickListener(mOnClickListener);
        }
        if (!getScrollObserver().isShowItem(position)) {
            videoImgView.setImageBitmap(mDefaultVideoCoverBitmap);
        }
        TextView videoNameView = ((TextView) inforWrapView.findViewById(R.id.video_name));
        videoNameView.setText(curVideoInfor.getVideoName());

        TextView regionAndYearView = ((TextView) inforWrapView.findViewById(R.id.region_year));
        regionAndYearView.setText(getRegionAndYearStr(curVideoInfor));

        TextView actorsView = ((TextView) inforWrapView.findViewById(R.id.actors));
        actorsView.setText(getActorsStr(curVideoInfor));

        TextView videoUpdateTo =(TextView) inforWrapView.findViewById(R.id.update_infor);
        videoUpdateTo.setVisibility(View.VISIBLE);
        String episodeTo = this.mContext.getResources().getString(R.string.episode_to);
        String episodeTotal = this.mContext.getResources().getString(R.string.episode_total);
        String episodeNum = this.mContext.getResources().getString(R.string.episode_num);
        // Finished series use the total-string form and unfinished ones the "to" form. Example:
        // last 40 of 40 gives episodeTotal + 40 + episodeNum, and last 12 of 40 gives episodeTo +
        // 12 + episodeNum.
        if(curVideoInfor.getEpisodeTotal() ==  curVideoInfor.getEpisodeLast())
        {  
            videoUpdateTo.setText(new StringBuilder(episodeTotal).append(curVideoInfor.getEpisodeLast()).append(episodeNum).toString());
        }else{
            videoUpdateTo.setText(new StringBuilder(episodeTo).append(curVideoInfor.getEpisodeLast()).append(episodeNum).toString());
        }


        videoNameView.setTextColor(mInforTitleColor);
        regionAndYearView.setTextColor(mInforNormalTxtColor);
        actorsView.setTextColor(mInforNormalTxtColor);
        videoUpdateTo.setTextColor(mInforNormalTxtColor);
        ImageView  coverOverlayMv = (ImageView)basedInforView.findViewById(R.id.video_cover_play_icon_mv);
        if (focusFlag) {
            coverOverlayMv.setVisibility(View.VISIBLE);
        }else {
            coverOverlayMv.setVisibility(View.GONE);
        }
        if (focusFlag) {
            basedInforView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.v2_video_list_item_bg_f));
        }else {
            basedInforView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.v2_video_list_item_bg_n));
        }
        if (mExtendedIndex >=0 && mExtendedIndex == position) {
            doResetExtendInfoView(videoInforView, true);
        }else {
            doResetExtendInfoView(videoInforView, false);
        }
        // Only tv rows draw the episode panel, so the episode index has no effect on movie or mv
        // rows.
        if (mEpisodeExtendedIndex >=0 && mEpisodeExtendedIndex == position) {
            doResetExtendEpisodeView(videoInforView, true,curVideoInfor,position);
        }else {
            doResetExtendEpisodeView(videoInforView, false,curVideoInfor,position);
        }
        if (mStoreAndShareExtendedIndex >=0 && mStoreAndShareExtendedIndex == position) {
            doResetExtendStoreAndShareVideo(videoInforView, true);
        }else {
            doResetExtendStoreAndShareVideo(videoInforView, false);
        }

        return videoInforView;
    }
    /**
     * Mv row: right-aligned add button, episode switch area, singer button, name and player text,
     * underline, and an info panel with an add icon instead of the detail text.
     */
    private View getMvItemView(int position,View convertView,ViewGroup parent,VideoInfor curVideoInfor) {
                   
            boolean focusFlag = false; 
            if (mFocuedIndex >=0 && position == mFocuedIndex) {
                focusFlag = true;
            }
            LinearLayout videoInforView;
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                videoInforView = (LinearLayout) layoutInflater.inflate(R.layout.v2_e_online_video_list_item,parent, false);
            } else {
                videoInforView = (LinearLayout)convertView;
            }
            hideAll(videoInforView);
            FrameLayout.LayoutParams lpLayoutImage = new FrameLayout.LayoutParams(mImageWide, mImageHeight);
            lpLayoutImage.leftMargin = mImageVPading;
            lpLayoutImage.rightMargin = mImageVPading;
            ImageView videoImgView = (ImageView) videoInforView.findViewById(R.id.video_cover);
            videoImgView.setLayoutParams(lpLayoutImage);
            
            LinearLayout layoutRigthRegion = (LinearLayout) videoInforView.findViewById(R.id.right_region);
            // Right and centre gravity, with six-dip padding on the add wrapper and switch area,
            // set the mv look on the shared layout.
            layoutRigthRegion.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            LinearLayout addBtnWrapView = (LinearLayout) videoInforView.findViewById(R.id.btn_more_add);
            LinearLayout.LayoutParams  lpLayoutBtnAdd  = (LinearLayout.LayoutParams)addBtnWrapView.getLayoutParams();
            lpLayoutBtnAdd.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            addBtnWrapView.setLayoutParams(lpLayoutBtnAdd);
            int padding = AndroidTools.dip2px(mContext,6);
            addBtnWrapView.setPadding(padding, padding, padding, padding);
            addBtnWrapView.setVisibility(View.VISIBLE);
            // Set without a null check, so a null listener clears any listener the reused row had.
            addBtnWrapView.setOnClickListener(mOnClickListener);
            ImageView more = (ImageView) addBtnWrapView.getChildAt(0);

            if (mIsSharePage) {
                more.setBackgroundResource(R.drawable.v2_selector_btn_more_del_bg);
            }
            else {
                more.setBackgroundResource(R.drawable.v2_selector_btn_more_add_bg);
            }
            LinearLayout storelayout = (LinearLayout)videoInforView.findViewById(R.id.layout_store);
            storelayout.setTag(Integer.valueOf(position));
            LinearLayout sharelayout = (LinearLayout)videoInforView.findViewById(R.id.layout_share);
            sharelayout.setTag(Integer.valueOf(position));

            if (mOnClickListener != null) {
                storelayout.setOnClickListener(mOnClickListener);
                sharelayout.setOnClickListener(mOnClickListener);
            }

            LinearLayout layoutEpisodeSwitch = (LinearLayout) videoInforView.findViewById(R.id.episode_switch);
            layoutEpisodeSwitch.setVisibility(View.VISIBLE);
            layoutEpisodeSwitch.setPadding(padding, padding, padding, padding);
            // The episode button serves as the singer label and shows the same actors string as
            // the player text.
            Button singerView = (Button) videoInforView.findViewById(R.id.episode);
            singerView.setTextColor(mContext.getResources().getColor(R.color.v2_bindremote_bind_h));
            singerView.setVisibility(View.VISIBLE);
            if (mOnClickListener != null) {
                singerView.setOnClickListener(mOnClickListener);
            }
            LinearLayout inforWrapView = getInforView(videoInforView);
            
            ImageView underline = (ImageView) videoInforView.findViewById(R.id.underline);
            underline.setVisibility(View.VISIBLE);
            
            LinearLayout basedInforView = ((LinearLayout)videoInforView.findViewById(R.id.based_infor));   
            basedInforView.setTag(Integer.valueOf(position));

            addBtnWrapView.setTag(Integer.valueOf(position));

            singerView.setTag(Integer.valueOf(position));
            videoImgView.setTag(Integer.valueOf(position));
            if (mOnClickListener != null) {
                videoImgView.setOnClickListener(mOnClickListener);
            }


            if (!getScrollObserver().isShowItem(position)) {
                videoImgView.setImageBitmap(mDefaultVideoCoverBitmap);
            }
           
            TextView mvNameView = ((TextView) inforWrapView.findViewById(R.id.mv_name));
            mvNameView.setText(curVideoInfor.getVideoName());
            mvNameView.setTag(Integer.valueOf(position));
            if (mOnClickListener != null) {
                mvNameView.setOnClickListener(mOnClickListener);
            }

            
            TextView playerView = ((TextView) inforWrapView.findViewById(R.id.player));
            playerView.setText(getActorsStr(curVideoInfor));
            
            singerView.setText(getActorsStr(curVideoInfor));   
            // The mv info panel is filled here, with detail hidden and the add icon shown and
            // tagged, so resetMvExtendedView only switches visibility.
            LinearLayout  extendedView = (LinearLayout) videoInforView.findViewById(R.id.extended_infor);
            extendedView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.v2_video_list_item_extend_mv_bg));
            TextView detail = (TextView)  extendedView.findViewById(R.id.detail);
            detail.setVisibility(View.GONE);
            ImageView mvAdd =(ImageView) extendedView.findViewById(R.id.mv_more_add);
            mvAdd.setVisibility(View.VISIBLE);
            mvAdd.setTag(Integer.valueOf(position));
            if (mOnClickListener != null) {
                mvAdd.setOnClickListener(mOnClickListener);
            }


            
            mvNameView.setTextColor(mInforTitleColor);
            playerView.setTextColor(mInforNormalTxtColor);
            LinearLayout basedInforView1 = (LinearLayout)videoInforView.findViewById(R.id.based_infor);
            ImageView  coverOverlayMv = (ImageView)basedInforView1.findViewById(R.id.video_cover_play_icon_mv);
            if (focusFlag) {
                coverOverlayMv.setVisibility(View.VISIBLE);
            }else {
                coverOverlayMv.setVisibility(View.GONE);
            }
            
            // Mv rows use their own focused and normal backgrounds instead of the ones used by tv
            // and movie rows.
            if (focusFlag) {
                basedInforView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.v2_video_list_item_bg__mv_h));
            }else {
                basedInforView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.v2_video_list_item_bg__mv_n));
            }
            if (mExtendedIndex >=0 && mExtendedIndex == position) {
                resetMvExtendedView(videoInforView, true);
            }else {
                resetMvExtendedView(videoInforView, false);
            }
            if (mStoreAndShareExtendedIndex >=0 && mStoreAndShareExtendedIndex == position) {
                doResetExtendStoreAndShareVideo(videoInforView, true);
            }else {
                doResetExtendStoreAndShareVideo(videoInforView, false);
            }


            return videoInforView;
    }
    /**
     * Only changes visibility; getMvItemView has already set the panel's content.
     */
    private void resetMvExtendedView(View itemView,boolean isVisible) {
        LinearLayout  extendedView = (LinearLayout) itemView.findViewById(R.id.extended_infor);
        if (isVisible) {
            extendedView.setVisibility(View.VISIBLE);
        }else {
            extendedView.setVisibility(View.GONE);
        }
    }

    /**
     * Portrait types and every non-mv type use infor_movie; mv uses infor_mv. The chosen section
     * is made visible. Returns null when the parent is null.
     */
    private LinearLayout getInforView(View parentView) {
        if (parentView == null) {
            return null;
        }
        LinearLayout inforWrapView = null;
        if (isPortraitCover(mContentDataType) ) {
            inforWrapView = (LinearLayout) parentView.findViewById(R.id.infor_movie);
        }
        else {
            if ("mv".equals(mContentDataType)) {
                inforWrapView = (LinearLayout) parentView.findViewById(R.id.infor_mv);
            }else {
                inforWrapView = (LinearLayout) parentView.findViewById(R.id.infor_movie);
            }
        }
        if (  inforWrapView != null) {
            inforWrapView.setVisibility(View.VISIBLE);
        }
        return inforWrapView;
    }


    /**
     * Joins the regions that have display names with commas and then adds "/" and the year.
     * Example: regions named A and B give "A,B/" + year. Regions without a name are skipped
     * without an extra comma. A missing MediaDataType or an empty region list gives just "/" +
     * year.
     */
    private String getRegionAndYearStr(VideoInfor infor) {
        if (infor == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        String dataType = infor.getDataType();
        MediaDataType mediaDataType = mFrameData.getDataTypeSource(dataType);
        if (mediaDataType == null) {
            Log.e(LOG_TAG, "Cann't got MediaDataType for datatype =" + dataType);
            sb.append("/").append(infor.getYear());
            return sb.toString();
        }
        List<Long> regionIndexs = infor.getRegions();
        if(regionIndexs == null || regionIndexs.size() <=0){
            sb.append("/").append(infor.getYear());
            return sb.toString();
        }
        String  regionShowName;
        boolean  hasSpaceFlag = false;
        for (int i = 0; i < regionIndexs.size(); i++) {
            Long  regionIndex = regionIndexs.get(i);
            regionShowName = mediaDataType.getRegionDisplayName(regionIndex.intValue());
            if (regionShowName != null) {
                if (hasSpaceFlag) {
                    sb.append(",");
                }
                sb.append(regionShowName);
                hasSpaceFlag = true;
            }
        }
        sb.append("/").append(infor.getYear());
        return sb.toString();      
    }

    /**
     * Joins actor names with commas and then removes the trailing comma. Example: [x, y] gives
     * "x,y". A null item, null list or empty list gives an empty string.
     */
    private String getActorsStr(VideoInfor infor) {
        if (infor == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        List<String> actorList = infor.getActors();
        if (actorList == null  || actorList.size() == 0) {
            return "";
        }
        for (String actorName : actorList) {
            sb.append(actorName).append(",");
        }
        sb.setLength(sb.length() - 1);
        return sb.toString();

    }


	/**
	 * The same cover id the row builders size and fill with the default bitmap.
	 */
	@Override
	public int getImageViewId() {
		return R.id.video_cover;
	}
    
    /**
     * episodeNum is the absolute episode index, with the page offset already added.
     */
    public static  interface IClickAdapterEpisodeListener {
        public  void  onClickEpisode(int focusIndex,int episodeNum);
    }

    /**
     * Redraws only when the episode panel is open on an item with the same video id, so updates
     * for other videos do not rebuild the grid.
     */
    public void  updateEpisodeView(VideoInfor videoInfor){
    	if (videoInfor == null)
    		return;
    	
    	Log.d(LOG_TAG, "updateEpisodeView for videoId =" + videoInfor.getVideoId());
    	
    	if (mEpisodeExtendedIndex != -1)
    	{
    		VideoInfor showedEpisodeVideoInfor = (VideoInfor) getItem(mEpisodeExtendedIndex);
    		if (showedEpisodeVideoInfor != null && showedEpisodeVideoInfor.getVideoId().equals(videoInfor.getVideoId()))
    		{
    			this.notifyDataSetChanged();
    		}
    	}
    }
    
    /**
     * Removes the item and shifts focus down when a row above it was removed. Example: focus 5 and
     * deleting 2 gives 4. If focus then equals the new size, it goes back to 0. Panel indices are
     * not adjusted and nothing is redrawn here.
     */
    public VideoInfor  removeVideo(int deletedIndex) {
    	if (deletedIndex < 0 || deletedIndex >= this.mVideoInfors.size())
    		return null;
    	
    	VideoInfor  deletedVideo = this.mVideoInfors.remove(deletedIndex);
    	
    	if (deletedIndex < this.mFocuedIndex)
		{
			mFocuedIndex --;
		}
    	if (this.mFocuedIndex == this.mVideoInfors.size())
		{
			mFocuedIndex  = 0;
		}
    	
    	return deletedVideo;
    }


}
