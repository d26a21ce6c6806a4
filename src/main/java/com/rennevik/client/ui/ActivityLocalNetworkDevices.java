/*
 * Lists the media server devices that the app's DLNA client has found on the local network, and
 * opens a content screen for a tapped device. While resumed, the activity is registered with the
 * client, rebuilds its list of names from the client's device list, and rebuilds again when Notify
 * reports a server added or removed. It unregisters on pause. The refresh button starts a rescan,
 * hides the empty-list background, and posts a delayed message that, after six seconds, ends the
 * refresh state and shows the background if no devices are listed.
 */
package com.rennevik.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.ui_v2.BaseActivity;
import com.rennevik.client.ui_v2.ViewRefreshBtn;
import com.rennevik.share.dlna.Constants;
import com.rennevik.share.dlna.IDLNADataUser;
import com.rennevik.share.dlna.InformationCenter;
import com.rennevik.share.dlna.UpnpDeviceInfo;
import com.rennevik.tools.AndroidTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ActivityLocalNetworkDevices extends BaseActivity
        implements View.OnClickListener, IMainFrameActiviry, IDLNADataUser {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Records an analytics event for opening this screen.
        MobclickAgent.onEvent(this, "function", "local_network");
        setContentView(R.layout.a_local_network_devices);
        initView();
        ClientApp2 app = (ClientApp2) getApplication();
        // Set here and read by onResume, onPause, the item click, the refresh path and
        // updateDeviceList; onDestroy clears it.
        this.mDlnaClient = app.getDlnaClient();
    }

    private void initView() {
        this.mNoneDevicesBg = (RelativeLayout) findViewById(R.id.local_content_null_backgroud_layout);
        this.mListView = (ListView) findViewById(R.id.local_network_device_listview);
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bd = new Bundle();
                // The tapped position indexes the client's current list, which lines up with the
                // adapter rows because updateDeviceList copies that list in the same order.
                List<UpnpDeviceInfo> devices = mDlnaClient.getMsDevInfoList();
                bd.putString(ActivityLocalNetworkDeviceContent.INTENT_PARAM_DEVICE_ID, devices.get(position).uuid);
                bd.putString(ActivityLocalNetworkDeviceContent.INTENT_PARAM_DEVICE_NAME, devices.get(position).name);
                Intent i = new Intent(ActivityLocalNetworkDevices.this,
                        ActivityLocalNetworkDeviceContent.class);
                // SINGLE_TOP reuses the content screen when it is already at the top of the stack
                // instead of starting another.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtras(bd);
                startActivity(i);
            }
        });
        findViewById(R.id.layout_back).setOnClickListener(this);

        this.mBtnRefresh = (ViewRefreshBtn) findViewById(R.id.btn_refresh);
        this.mBtnRefresh.setOnRefreshListener(new ViewRefreshBtn.RefreshOnListener() {

            @Override
            public void refreshStateChange(boolean isRefreshing) {
                if (isRefreshing) {
                    Log.i(LOG_TAG, "refresh button clicked.");
                    // The empty background is hidden while a scan runs and is re-evaluated when
                    // the timeout fires.
                    setDevicesBackgroundGone();
                    mApp.getDlnaClient().rescanMs();
                    // After 6000 ms FreshProgressBarTimeoutHandler ends the refresh state; it
                    // ignores the message's what value.
                    mFreshProgressBarTimeoutHandler
                            .sendEmptyMessageDelayed(
                                    0, 6000);
                }
            }
        });
        this.mAdapter = new LocalNetworkDeviceAdapter(getLayoutInflater());
        this.mListView.setAdapter(mAdapter);
    }

    private void resetDevicesBackground() {
        // Zero rows shows the empty background, and one or more rows hides it.
        if (this.mAdapter.getCount() <= 0) {
            this.mNoneDevicesBg.setVisibility(View.VISIBLE);
        } else {
            this.mNoneDevicesBg.setVisibility(View.GONE);
        }
    }

    private void setDevicesBackgroundGone() {
        this.mNoneDevicesBg.setVisibility(View.GONE);
    }

    /**
     * Clears and refills from the client on each call, so devices that went away drop out and
     * every current device gets exactly one row.
     */
    private void updateDeviceList() {
        this.mAdapter.clear();
        List<UpnpDeviceInfo> devices = this.mDlnaClient.getMsDevInfoList();
        for (UpnpDeviceInfo devInfor : devices) {
            this.mAdapter.addItem(devInfor.name);
        }
        // Called after the refill so the view redraws once with the complete list.
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Created by a field initializer when the activity is built, so with the no-argument Handler
     * constructor it runs messages on the thread that built the activity.
     */
    private class FreshProgressBarTimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs when the timeout fires, whether or not the rescan found anything.
            mBtnRefresh.switchRefreshState(false);
            resetDevicesBackground();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(LOG_TAG, "onNewIntent");
    }

    @Override
    protected void onStart() {
        Log.i(LOG_TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(LOG_TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.i(LOG_TAG, "onResume");
        // Registered before the list is rebuilt, so Notify can deliver changes from this point on.
        this.mDlnaClient.RegisterUser(this);
        updateDeviceList();
        resetDevicesBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "onPause");
        MobclickAgent.onPause(this);
        // Unregistered on pause, so Notify rebuilds the list only between onResume and onPause;
        // onResume rebuilds it to pick up changes made in between.
        this.mDlnaClient.UnRegisterUser(this);
    }

    @Override
    protected void onStop() {
        Log.i(LOG_TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy");
        mDlnaClient = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                // Leaving only finishes this activity; onBackKeyClick does the same and returns
                // true.
                gotoBackActivity();
                break;
            case R.id.btn_refresh:
                updateDeviceList();
                AndroidTools.ToastShow(this, R.string.refresh_finish_note, false);
                break;
        }
    }

    @Override
    public boolean onBackKeyClick() {
        gotoBackActivity();
        return true;
    }

    private void gotoBackActivity() {
        finish();
    }

    @Override
    public void Notify(Message message) {

        // arg1 carries the message type and arg2 the change sub type; message types other than
        // DEVICE are ignored.
        final int msgType = message.arg1;
        switch (msgType) {
            case Constants.DLNA_MSG_TYPE.DEVICE:
                // refresh the list only for sub types 1 and 2
                int msgSubType = message.arg2;
                if (msgSubType == Constants.MsMrChange.MS_ADD
                        || msgSubType == Constants.MsMrChange.MS_REMOVE) {
                    updateDeviceList();
                }
                break;
        }
    }

    /**
     * A plain adapter over device name strings, one row per name, filled by updateDeviceList.
     */
    class LocalNetworkDeviceAdapter extends BaseAdapter {

        LocalNetworkDeviceAdapter(LayoutInflater inflater) {
            this.mInflater = inflater;
        }

        LayoutInflater mInflater;
        ArrayList<String> mItems = new ArrayList<String>();

        /**
         * Add a String item to the Adapter
         * 
         * @param item 增加到Adapter中的item
         */
        public void addItem(String item) {
            mItems.add(item);
        }

        /**
         * Add a set of items to the Adapter.
         * 
         * @param items 增加到Adapter中的items
         */
        public void addItems(List<String> items) {
            this.mItems.addAll(items);
        }

        /**
         * Replaces the contents with the given names; the caller must still notify the view.
         */
        public void setItems(List<String> items) {
            this.mItems.clear();
            this.mItems.addAll(items);
        }

        public void updateDisplay() {
            this.notifyDataSetChanged();
        }

        /**
         * clear the adapter
         */
        public void clear() {
            this.mItems.clear();
        }

        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View v;
            // Reuses a recycled row when one is given and inflates a new one only when convertView
            // is null.
            if (convertView == null) {
                v = mInflater.inflate(R.layout.e_local_device_list_item, null);
            } else {
                v = convertView;
            }
            TextView title = (TextView) v.findViewById(R.id.device_name);
            // The position must lie within mItems, which getCount keeps true for the list view.
            title.setText(mItems.get(position));
            return v;
        }
    }

    @Override
    public String GetName() {
        return LOG_TAG;
    }

    private static String LOG_TAG = "ActivityLocalNetworkDevices";
    private LocalNetworkDeviceAdapter mAdapter;
    private InformationCenter mDlnaClient;
    private ListView mListView;
    private RelativeLayout mNoneDevicesBg;
    private ViewRefreshBtn mBtnRefresh;
    private FreshProgressBarTimeoutHandler mFreshProgressBarTimeoutHandler =
            new FreshProgressBarTimeoutHandler();
}
