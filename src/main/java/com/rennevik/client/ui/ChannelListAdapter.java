/*
 * Turns an ordered list of channel serial ids into ListView rows. Each row's channel details and
 * current program are looked up in the shared LiveChannleData2 at bind time rather than stored.
 * resetChannel and addChannel fill the id list, while setPlayingId and the expanded-tools position
 * change how rows look; each of these calls notifyDataSetChanged so that getView rebinds. getView
 * inflates or reuses a row, sets its tools panel visibility and passes the data to
 * ViewHolder.bind, which writes the row position into the tags of the clickable views. One shared
 * click listener reads that tag back to route a tap to the detail screen, a registered listener,
 * the video manager or the tools toggle.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ChannelInfor;
import com.rennevik.client.app.ChannelProgramInfor;
import com.rennevik.client.app.ChannelPrograms;
import com.rennevik.client.app.LiveChannleData2;
import com.rennevik.client.app.MyChannelVideoMgr;
import com.rennevik.client.ui_v2.ActivityLiveTVProgram2;
import com.rennevik.client.ui_v2.IListViewScrollMgr;
import com.rennevik.tools.AndroidTools;

import java.util.ArrayList;
import java.util.List;

    public class ChannelListAdapter extends BaseAdapter {
        private static String LOG_TAG = "ChannelListAdapter";

        /**
         * Callback for the add-to-home tool; it receives the row position, not the channel serial
         * id, so getItemData is needed to resolve the channel.
         */
        public static interface OnAddChannelToHomeListener {
            public abstract void doAddChannel(int pos);
        }

        /**
         * Callback for the played-live tool, which is only visible on rows whose channel supports
         * review; it also receives a row position.
         */
        public static interface OnToSingleOnlineTvListener {
            public abstract void doToSingleOnlineTv(int pos);
        }

        protected Context mContext;

        /**
         * Serial ids in display order; positions from getView, getItem and the click tags all
         * index into this list, so changing it without notifying leaves tags pointing at the wrong
         * channels.
         */
        private List<Integer> mChannelSerialIds;

        /**
         * Serial id of the highlighted channel; it starts at -1, so no row is highlighted until
         * setPlayingId is called, unless a serial id is itself -1.
         */
        private int mCurPlayingChannelId = -1;
        private LiveChannleData2 mLiveChannelData;
        private boolean mIsFavorite; // 收藏频道列表

        private IListViewScrollMgr mScrollObserver;

        /**
         * Side in pixels of the square logo wrapper, measured once from the channel_logo_bg
         * drawable so every row's logo area matches that image.
         */
        private int mLogoWrapwidth;

        private MyChannelVideoMgr mMyVideoMgr;
        private OnAddChannelToHomeListener mAddChannelToHomeListener;
        private OnToSingleOnlineTvListener mToSingleOnlineTvListener;

        /**
         * Position whose tools panel is open, or -1 for none, so at most one row is expanded at a
         * time; resetChannel closes it.
         */
        private int mExtendedTools = -1;
        private ListView mListView;

        /**
         * One listener serves every row; the clicked view's id selects the action and the Integer
         * tag written by ViewHolder.bind selects the row.
         */
        private View.OnClickListener mChannelFavoriteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View sourceView) {
                if (sourceView == null || mListView == null) {
                    return;
                }
                // The tag holds the row position and is only written by bind when the row has
                // channel data, which is also the only case in which the more button is visible.
                Integer pos = (Integer) sourceView.getTag();

                switch (sourceView.getId()) {
                    case R.id.more:
                        // Toggles the panel: it opens on this row, or closes if this row already
                        // had it open.
                        resetEpisodeExtendedViewVisible(pos);

                        break;
                    case R.id.layout_infor:
                        Log.i(LOG_TAG, "------layout_infor-----");
                        ChannelInfor information = getItemData(pos);
                        if (information != null) {
                            ActivityLiveTVProgram2.enterActivityLiveTVProgram(mContext, information.mSerialId);
                        }
                        break;
                    case R.id.layout_add_to_home:
                        Log.i(LOG_TAG, "------layout_add_to_home-----");
                        // This listener is called without a null check, so
                        // setOnOnAddChannelToHomeListener must be called before rows can be
                        // tapped.
                        mAddChannelToHomeListener.doAddChannel(pos);

                        break;
                    case R.id.layout_to_played_live:
                        Log.i(LOG_TAG, "------layout_to_played_live-----");
                        if (mToSingleOnlineTvListener != null) {
                            mToSingleOnlineTvListener.doToSingleOnlineTv(pos);
                        }
                        break;
                    case R.id.btn_more_add:

                        ChannelInfor infor = getItemData(pos);
                        if (infor != null) {
                            // Queues the channel in the user's video list asynchronously, as type
                            // "livetv" keyed by the serial id in decimal, and shows the toast at
                            // once without waiting for the result.
                            mMyVideoMgr.addNewVideoAsyn("livetv", Integer.toString(infor.mSerialId));
                            AndroidTools.ToastShow(mContext, R.string.v2_add_video_note, false);
                        }

                        break;
                    default:
                        break;
                }

            }

        };

        /**
         * Default logo shared by all adapter instances; it is decoded on first use and reused
         * afterwards.
         */
        static Bitmap s_defaultLogo = null;

        /**
         * Decodes the channel_icon drawable only while the cache is empty; later calls ignore the
         * context and return the cached bitmap.
         */
        public static Bitmap getDefaultLogoImage(Context context) {
            if (s_defaultLogo == null) {
                s_defaultLogo =
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.channel_icon, null);
            }
            return s_defaultLogo;
        }

        /**
         * Starts with an empty id list, so no rows show until resetChannel or addChannel is
         * called.
         */
        public ChannelListAdapter(Context context, ListView liseview,
                LiveChannleData2 channelData, MyChannelVideoMgr myVideoMgr) {
            this.mChannelSerialIds = new ArrayList<Integer>();
            mContext = context;
            mLiveChannelData = channelData;
            this.mMyVideoMgr = myVideoMgr;
            this.mListView = liseview;
            mLogoWrapwidth =
                    AndroidTools.getImgResourceWidth(context, R.drawable.channel_logo_bg, false);
        }

        public void setOnOnAddChannelToHomeListener(OnAddChannelToHomeListener listener) {
            mAddChannelToHomeListener = listener;
        }

        public void setOnToSingleOnlineTvListener(OnToSingleOnlineTvListener listener) {
            mToSingleOnlineTvListener = listener;
        }

        /**
         * Replaces the whole list and closes any open panel, since the old expanded position may
         * now hold another channel; a null list is ignored, which also leaves the favourite flag
         * unchanged.
         */
        public void resetChannel(List<Integer> serialIds, boolean isFavorite) {
            if (serialIds != null) {
                this.mIsFavorite = isFavorite;
                this.mExtendedTools = -1;
                this.mChannelSerialIds.clear();
                this.mChannelSerialIds.addAll(serialIds);
                this.notifyDataSetChanged();
            }
        }

        /**
         * Rebinds only when the id really changes, so repeated calls for the same channel cost
         * nothing.
         */
        public void setPlayingId(int channelId) {
            if (mCurPlayingChannelId != channelId) {
                mCurPlayingChannelId = channelId;
                this.notifyDataSetChanged();
            }
        }

        public void setScrollObserver(IListViewScrollMgr observer) {
            mScrollObserver = observer;
        }

        /**
         * Ignores out-of-range positions. Example: with row 2 open, a tap on row 2 sets -1 and
         * closes it, while a tap on row 5 moves the panel there and row 2 closes on the redraw.
         */
        private void resetEpisodeExtendedViewVisible(int posotition) {
            Log.i(LOG_TAG, "------- in resetEpisodeExtendedViewVisible ------------: "
                    + posotition);
            if (posotition >= 0 && posotition < mChannelSerialIds.size()) {
                if (mExtendedTools != posotition) {
                    mExtendedTools = posotition;
                } else {
                    mExtendedTools = -1;
                }
                notifyDataSetChanged();
            }
        }

        private void resetTextColor(TextView txt) {
            txt.setTextColor(mContext.getResources().getColor(
                                 R.color.v2_live_tv_program_item_txt_color_next));
        }

        /**
         * Empties the list without notifyDataSetChanged and without resetting the open panel, so
         * the ListView keeps its old rows until a later call notifies it.
         */
        public void clear() {
            mChannelSerialIds.clear();
        }

        /**
         * Appends after the current ids, so existing positions and the open panel stay valid; a
         * null list is ignored.
         */
        public void addChannel(List<Integer> serialIds) {
            if (serialIds != null) {
                this.mChannelSerialIds.addAll(serialIds);
                this.notifyDataSetChanged();
            }
        }

        public int getImageViewId() {
            return R.id.channel_icon;
        }

        public int getCount() {
            return mChannelSerialIds.size();
        }

        /**
         * Returns the serial id as an Integer, or null outside the list.
         */
        public Object getItem(int position) {
            if (position >= 0 && position < mChannelSerialIds.size()) {
                return mChannelSerialIds.get(position);
            }
            return null;
        }

        /**
         * The row id is just the position, so ids do not follow a channel across resetChannel.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the first matching position, so with duplicate ids the earliest row wins;
         * returns -1 for null or an absent id.
         */
        public int findChannelIndex(Integer channelSerialId) {
            if (channelSerialId == null)
                return -1;
            return mChannelSerialIds.indexOf(channelSerialId);
        }

        /**
         * Returns null for an out-of-range position or when the data source has no entry for that
         * serial id.
         */
        public ChannelInfor getItemData(int pos) {
            ChannelInfor ci = null;
            if (pos >= 0 && pos < mChannelSerialIds.size()) {
                Integer serialId = mChannelSerialIds.get(pos);
                ci = mLiveChannelData.getChannelInfor(serialId);
            }
            return ci;
        }

        /**
         * Returns null for an out-of-range position or missing channel data. A missing channel
         * entry gives a row with empty text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout itemView = null;

            if (position < 0 || position >= mChannelSerialIds.size())
                return null;
            if (mLiveChannelData == null)
                return null;
            Integer serialId = mChannelSerialIds.get(position);
            // A missing entry is only logged; the row is still built and bind blanks its text.
            ChannelInfor channelInfor = mLiveChannelData.getChannelInfor(serialId);
            if (channelInfor == null) {
                Log.w(LOG_TAG, "ChanneloListAdapter getView Cann't Found channelInfor for serial id = " + serialId
                        + " , for pos = " + position);
            }

            ViewHolder holder = null;
            // For a new row, the logo wrapper is forced to a square of mLogoWrapwidth and a holder
            // is created; a reused row keeps both through its view tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                                          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView =
                        (LinearLayout) inflater.inflate(R.layout.v2_e_channel_list_item, parent,
                                      false);

                LinearLayout logo_parent =
                        (LinearLayout) itemView.findViewById(R.id.channel_logo_wrap);

                LinearLayout.LayoutParams wrap_params =
                        new LinearLayout.LayoutParams(mLogoWrapwidth, mLogoWrapwidth);
                logo_parent.setLayoutParams(wrap_params);

                RelativeLayout moretoolslayout =
                        (RelativeLayout) itemView.findViewById(R.id.layout_tools_more);

                if (mExtendedTools != -1 && mExtendedTools == position) {
                    moretoolslayout.setVisibility(View.VISIBLE);
                    Log.i(LOG_TAG, "------visible-------");
                } else {
                    moretoolslayout.setVisibility(View.GONE);
                    Log.i(LOG_TAG, "------Gone-------");
                }

                holder = new ViewHolder(itemView, mContext);
                itemView.setTag(holder);
            } else {
                itemView = (LinearLayout) convertView;
                holder = (ViewHolder) convertView.getTag();

                RelativeLayout moretoolslayout =
                        (RelativeLayout) itemView.findViewById(R.id.layout_tools_more);

                // The same check must run for reused rows, because a recycled view may come from
                // the expanded position and would otherwise show its panel on another row.
                if (mExtendedTools != -1 && mExtendedTools == position) {
                    moretoolslayout.setVisibility(View.VISIBLE);
                    Log.i(LOG_TAG, "------visible-------");
                } else {
                    moretoolslayout.setVisibility(View.GONE);
                    Log.i(LOG_TAG, "------Gone-------");
                }
            }

            String programNameStr = null;
            // The program name comes from the program guide, not from ChannelInfor; a missing
            // guide or a missing current program leaves it null, which bind shows as empty text.
            ChannelPrograms programInfo = mLiveChannelData.getChannelProgram(serialId);
            if (programInfo != null) {
                ChannelProgramInfor pinfor = programInfo.getPlayingProgram();
                if (pinfor != null) {
                    programNameStr = pinfor.mProgramName;
                }
            }
            LinearLayout inforlayout = (LinearLayout) itemView.findViewById(R.id.layout_infor);
            LinearLayout addtohomelayout =
                    (LinearLayout) itemView.findViewById(R.id.layout_add_to_home);

            LinearLayout toplayedlivelayout =
                    (LinearLayout) itemView.findViewById(R.id.layout_to_played_live);

            // Listeners are reattached on every bind, but they carry no position; only the tags
            // written by bind tell rows apart.
            inforlayout.setOnClickListener(mChannelFavoriteClickListener);

            addtohomelayout.setOnClickListener(mChannelFavoriteClickListener);

            toplayedlivelayout.setOnClickListener(mChannelFavoriteClickListener);

            // The played-live entry shows only for channels that support review; a row without
            // channel data hides it.
            if (channelInfor != null && channelInfor.mIsSupportReview) {
                toplayedlivelayout.setVisibility(View.VISIBLE);
            } else {
                toplayedlivelayout.setVisibility(View.GONE);
            }

            holder.getMoreView().setOnClickListener(mChannelFavoriteClickListener);
            // The highlight compares serial ids, so it follows the playing channel when rows move.
            holder.bind(channelInfor, serialId.intValue() == mCurPlayingChannelId,
                        position, mScrollObserver, programNameStr);

            return itemView;
        }

        /**
         * Caches a row's child views and three text colours resolved once per row, so rebinding a
         * recycled row needs no view lookups or resource reads.
         */
        public static class ViewHolder {
            public ImageView mLogoView;
            private TextView mNameTxtView2;
            public ImageView mPlayingNoteView;
            private TextView mProgramTxtView;
            private int mTxtNameColor;
            private int mTxtProgramColor;
            private int mFocusNameTxtColor;
            private LinearLayout mMoreView;
            private LinearLayout mAddToHome;
            private LinearLayout mChannnelInfor;
            private LinearLayout mToPlayedLive;
            private Context mContext;

            public ViewHolder(View root, Context context) {
                if (root != null) {
                    mContext = context;
                    // Colours: a playing row uses the playing colour for both texts, while other
                    // rows use the next colour for the name and the pass colour for the program.
                    mFocusNameTxtColor =
                            mContext.getResources().getColor(
                                      R.color.v2_live_tv_program_item_txt_color_playing);
                    mTxtNameColor =
                            mContext.getResources().getColor(
                                      R.color.v2_live_tv_program_item_txt_color_next);
                    mTxtProgramColor =
                            mContext.getResources().getColor(
                                      R.color.v2_live_tv_program_item_txt_color_pass);

                    mLogoView = (ImageView) root.findViewById(R.id.channel_icon);
                    mNameTxtView2 = (TextView) root.findViewById(R.id.channel_name2);

                    mPlayingNoteView = (ImageView) root.findViewById(R.id.playing_icon);
                    mProgramTxtView = (TextView) root.findViewById(R.id.playing_program);

                    mMoreView = (LinearLayout) root.findViewById(R.id.more);
                    mAddToHome = (LinearLayout) root.findViewById(R.id.layout_add_to_home);
                    mChannnelInfor = (LinearLayout) root.findViewById(R.id.layout_infor);
                    mToPlayedLive = (LinearLayout) root.findViewById(R.id.layout_to_played_live);

                    ImageView img = (ImageView) root.findViewById(R.id.img_more);
                    img.setBackgroundResource(R.drawable.icon_channel_more);

                }
            }

            /**
             * Fills the row; pos is written into the four clickable views' tags so the shared
             * listener can find the row.
             */
            public void bind(ChannelInfor info, boolean playing, int pos,
                    IListViewScrollMgr scrollObserver, String programString) {

                // A row without channel data offers no tools: its tags would be unset or stale.
                mMoreView.setVisibility(info != null ? View.VISIBLE : View.INVISIBLE);
                if (info != null) {
                    mNameTxtView2.setText(info.mChannelName);

                    /* 滚动过程中不加载图片 */
                    if (scrollObserver != null && !scrollObserver.isShowItem(pos)) {
                        // A row the observer reports as not shown gets the default logo; otherwise
                        // the logo is left as it was.
                        mLogoView.setImageBitmap(getDefaultLogoImage(mContext));
                    }

                    mMoreView.setTag(pos);
                    mAddToHome.setTag(pos);
                    mChannnelInfor.setTag(pos);
                    mToPlayedLive.setTag(pos);

                    if (programString != null) {
                        mProgramTxtView.setText(programString);
                    } else {
                        mProgramTxtView.setText("");
                    }
                    // Both branches set colours and the icon's selected state, so a recycled row
                    // that was playing loses its highlight.
                    if (playing) {
                        mNameTxtView2.setTextColor(mFocusNameTxtColor);
                        mProgramTxtView.setTextColor(mFocusNameTxtColor);
                        mPlayingNoteView.setSelected(true);
                    } else {
                        mNameTxtView2.setTextColor(mTxtNameColor);
                        mProgramTxtView.setTextColor(mTxtProgramColor);
                        mPlayingNoteView.setSelected(false);
                    }
                } else {
                    // Without data only the texts are cleared; the logo, colours, icon state and
                    // tags keep what the recycled view last had.
                    mNameTxtView2.setText("");
                    mProgramTxtView.setText("");
                }
            }

            public View getMoreView() {
                return mMoreView;
            }
        }
    }
