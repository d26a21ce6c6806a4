/*
 * Shows a popup listing the remote devices that DeviceFinder discovers and reports which one the
 * user taps. Each show starts a fresh scan. DeviceFinder calls foundDevice for each device, which
 * appends it to mItemsData and puts the count in the title, and calls onStop on a scan timeout,
 * which clears the scanning flag and shows a no-device note if nothing was found. The adapter
 * holds the same list object as mItemsData, so whatever is cleared or added there is what the list
 * displays. The refresh button restarts the scan, and closing the popup stops and drops the
 * finder.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.tvremote.DeviceFinder;
import com.google.android.apps.tvremote.RemoteDevice;
import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;

import java.util.ArrayList;
import java.util.List;

public class WindowRemoteDeviceList implements DeviceFinder.DeviceFinderListener {

    /**
     * The minimum number of rows shown and the number of rows the list height is sized for; a
     * shorter list is padded with empty rows.
     */
    private static final int DEFAULT_DISPLAY_ITEM_NUM = 4;
    private static String LOG_TAG = "WindowRemoteDeviceList";

    private PopupWindow mCategoryWindow = null;
    private WindowRemoteDeviceListener mListener = null;
    private List<RemoteDevice> mItemsData = new ArrayList<RemoteDevice>();

    private ListView mDeviceList = null;
    private int mHeight;
    private int mWidth;
    private View mParents = null;
    private Context mContext = null;

    private DeviceFinder mDeviceFinder;
    private DMRListDataAdapter mAdapter;
    private RelativeLayout mRootView;

    /**
     * Guards startFindDevice so a refresh during a scan does not start a second finder; it is set
     * when a scan starts and cleared on timeout or dismiss.
     */
    private boolean mIsFindingDevice = false;

    private ProgressBar mFreshProgress;

    /**
     * The device to highlight in the list, matched with equals.
     */
    private RemoteDevice mPreviouDevice;

    private int mXPadding;

    /**
     * When false, starting a scan leaves the progress bar hidden; onStop hides the bar whatever
     * this flag says.
     */
    private boolean mFreshProgressShowFlag;

    public WindowRemoteDeviceList(View parents, Context context,
            RemoteDevice previouDevice) {
        mParents = parents;
        mContext = context;
        mPreviouDevice = previouDevice;

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        int titleHeight = AndroidTools.getImgResourceHeight(context,
                R.drawable.v2_dmr_pop_list_item_bg, true);
        int itemCountHight = AndroidTools.getImgResourceHeight(context,
                R.drawable.v2_dmr_pop_list_item_bg, true);
        int xPadding = AndroidTools.dip2px(context, 20f);

        // The width leaves a 20 dp margin on each side; for example, a 1080 px display with 20 dp
        // as 40 px gives 1000 px.
        mWidth = windowManager.getDefaultDisplay().getWidth() - xPadding * 2;

        // Title plus a fixed number of items, each with a 2px divider
        mHeight = titleHeight + itemCountHight * 4
                + DEFAULT_DISPLAY_ITEM_NUM * 2
                + AndroidTools.dip2px(context, 2);

        int[] pLocation = new int[2];
        mParents.getLocationInWindow(pLocation);
        // showAsDropDown offsets from the anchor's left edge, so subtracting the anchor's x puts
        // the popup's left edge xPadding from the window's left; an anchor at 300 with a padding
        // of 40 gives an offset of -260.
        mXPadding = -pLocation[0] + xPadding;

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mRootView = (RelativeLayout) layoutInflater.inflate(
                R.layout.d_remote_devices_display, null);
        mDeviceList = (ListView) mRootView.findViewById(R.id.dmr_device_list);

        ViewGroup.LayoutParams aParms = mDeviceList.getLayoutParams();
        // The list gets exactly four rows plus their 2 px dividers, which leaves the rest of
        // mHeight for the title; it is 2 dp narrower than the popup.
        aParms.height = itemCountHight * 4 + DEFAULT_DISPLAY_ITEM_NUM * 2;
        aParms.width = mWidth - AndroidTools.dip2px(context, 2);

        mDeviceList.setLayoutParams(aParms);

        mFreshProgress = (ProgressBar) mRootView
                .findViewById(R.id.fresh_progress_bar);

        Button btnFresh = (Button) mRootView.findViewById(R.id.btn_refresh);
        btnFresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startFindDevice();
            }
        });

        // The adapter shares this list object, so startFindDevice and foundDevice change the
        // displayed rows directly.
        mAdapter = new DMRListDataAdapter(context, mItemsData);
        mDeviceList.setAdapter(mAdapter);
        mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Padding rows sit at or past mItemsData.size() and are ignored; for a real device
                // the popup closes before the listener receives the device.
                if (position < mItemsData.size()) {
                    mCategoryWindow.dismiss();
                    if (mListener != null) {
                        mListener.onItemClick(mItemsData.get(position));
                    }
                }
            }
        });

        mCategoryWindow = new PopupWindow(mRootView, mWidth, mHeight);
        mCategoryWindow.setFocusable(true);
        mCategoryWindow.setOutsideTouchable(true);
        mCategoryWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * This is read only when a scan starts, so it must be set before show or a refresh to take
     * effect.
     */
    public void setFreshProgressVisible(boolean isShow) {
        mFreshProgressShowFlag = isShow;
    }

    public void setPreviouDevice(RemoteDevice previouDevice) {
        mPreviouDevice = previouDevice;
    }

    private class DMRListDataAdapter extends BaseAdapter {
        private List<RemoteDevice> mItemsData = null;
        private Context mContext;

        public DMRListDataAdapter(Context context,
                List<RemoteDevice> itemsData) {
            mItemsData = itemsData;
            mContext = context;
        }

        // Always shows at least DEFAULT_DISPLAY_ITEM_NUM rows, padding with empty ones
        @Override
        public int getCount() {
            // For example, 2 devices still give 4 rows, while 6 devices give 6.
            return (mItemsData.size() >= DEFAULT_DISPLAY_ITEM_NUM) ? mItemsData
                    .size() : DEFAULT_DISPLAY_ITEM_NUM;
        }

        @Override
        public Object getItem(int position) {
            return mItemsData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout DeviceInforView = null;
            // The check admits both real devices and the padding rows below
            // DEFAULT_DISPLAY_ITEM_NUM.
            if (position >= 0
                    && ((position < mItemsData.size()) || (position < DEFAULT_DISPLAY_ITEM_NUM))) {
                if (convertView == null) {

                    LayoutInflater infalInflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    DeviceInforView = (RelativeLayout) infalInflater.inflate(
                            R.layout.e_dmr_device_list_item_s, null);
                } else {
                    DeviceInforView = (RelativeLayout) convertView;
                }

                ImageView playingIcon = (ImageView) DeviceInforView
                        .findViewById(R.id.content_item_playing_icon);

                TextView name = (TextView) DeviceInforView
                        .findViewById(R.id.local_content_file_name);

                ImageView playingImg = (ImageView) DeviceInforView
                        .findViewById(R.id.play_ctrl_entry_img);

                // Hidden on every row, real or padding.
                playingImg.setVisibility(View.GONE);

                if (position < mItemsData.size()) {

                    playingIcon.setVisibility(View.VISIBLE);

                    // The row text is the device name, a space, then its host address.
                    name.setText(mItemsData.get(position).getName() +" "+ mItemsData.get(position)
                            .getAddress().getHostAddress());

                    // The previous device gets the active colour and the filled dot, and other
                    // rows are reset to the normal look; the reset matters because row views are
                    // recycled.
                    if ((mPreviouDevice != null)
                            && (mPreviouDevice.equals(mItemsData.get(position)))) {
                        name.setTextColor(mContext.getResources().getColor(
                                R.color.active_yellow));
                        playingIcon.setImageResource(R.drawable.v2_dmr_pop_list_dot_f);
                    } else {

                        name.setTextColor(mContext.getResources().getColor(
                                R.color.video_fillter_txt_n));
                        playingIcon.setImageResource(R.drawable.v2_dmr_pop_list_dot_n);
                    }

                } else {
                    // Padding rows show no text, and INVISIBLE keeps the icon's space so empty
                    // rows line up with real ones.
                    name.setText("");
                    playingIcon.setVisibility(View.INVISIBLE);
                }
            }

            return DeviceInforView;
        }
    }

    private void updateTitleView(int titleId) {
        TextView titleTV = (TextView) mRootView.findViewById(R.id.title);
        titleTV.setWidth(mWidth);
        titleTV.setHeight(AndroidTools.dip2px(mContext, 32));
        titleTV.setText(mContext.getResources().getString(titleId));
    }

    private void updateTitleViewWithDeviceNum(int currentDeviceCount) {
        TextView titleTV = (TextView) mRootView.findViewById(R.id.title);
        titleTV.setWidth(mWidth);
        titleTV.setHeight(AndroidTools.dip2px(mContext, 32));
        // The title is the device_list string followed by the count in brackets; three devices
        // give a "(3)" suffix.
        titleTV.setText(mContext.getResources().getString(
                R.string.device_list)
                + "(" + currentDeviceCount + ")");
    }

    public void show() {

        // The dismiss listener is registered after showing and replaces any earlier one.
        mCategoryWindow.showAsDropDown(mParents, mXPadding, 0);
        mCategoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                Log.i(LOG_TAG, "dev pop window dismiss");
                // Stopping and dropping the finder and clearing the flag on dismiss let the next
                // show start a new scan.
                mDeviceFinder.stop();
                mDeviceFinder = null;
                mIsFindingDevice = false;
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });

        // Every show begins a fresh scan, which clears the results of any earlier one.
        startFindDevice();
    }

    private void startFindDevice() {
        if (!mIsFindingDevice) {

            if (mFreshProgressShowFlag && (mFreshProgress != null)) {
                mFreshProgress.setVisibility(View.VISIBLE);
            }

            // Old results are cleared first so the list shows only devices from this scan.
            mItemsData.clear();
            mAdapter.notifyDataSetInvalidated();

            // Any finder left from an earlier scan is paused and stopped before a new one replaces
            // it, so only one finder feeds this list.
            if (mDeviceFinder != null) {
                mDeviceFinder.pause();
                mDeviceFinder.stop();
                mDeviceFinder = null;
            }

            mDeviceFinder = new DeviceFinder(mContext);
            // The listener is attached before start and resume, so this finder's callbacks reach
            // foundDevice and onStop.
            mDeviceFinder.setListener(this);

            mDeviceFinder.start();
            mDeviceFinder.resume();

            mIsFindingDevice = true;
            // The title shows the searching text until foundDevice replaces it with the count.
            updateTitleView(R.string.find_device_ing);

            Log.d(LOG_TAG, "startFindDevice ... ");
        }
    }

    public static interface WindowRemoteDeviceListener {
        void onDismiss();

        void onItemClick(RemoteDevice device);
    }

    public void setListener(WindowRemoteDeviceListener listener) {
        mListener = listener;
    }

    @Override
    public void onStop(DeviceFinder.DeviceFinderListener.StopReason reason) {

        // Only a scan timeout ends the scan here; other stop reasons leave the flag and the
        // progress bar as they are.
        if (reason.equals(DeviceFinder.DeviceFinderListener.StopReason.SCAN_TIMEOUT)) {

            Log.d(LOG_TAG, "onStop find device ");

            mIsFindingDevice = false;
            
            if (mFreshProgress != null) {
                mFreshProgress.setVisibility(View.INVISIBLE);
            }
            
            // When devices were found, the title keeps the count that foundDevice set.
            if (mItemsData.size() == 0) {
                updateTitleView(R.string.no_dmr_device_note);
            }
        }
    }

    @Override
    public void foundDevice(RemoteDevice device) {
        Log.d(LOG_TAG, "foundDevice " + device.getName());
        // Devices are appended in the order they are reported, with no duplicate check, so a
        // device reported twice appears twice.
        mItemsData.add(device);
        mAdapter.notifyDataSetChanged();

        updateTitleViewWithDeviceNum(mItemsData.size());
    }
}
