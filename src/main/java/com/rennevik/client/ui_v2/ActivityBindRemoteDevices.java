/*
 * Lets the user bind a box by typing its five-digit code into five single-field edits and sending
 * a bind request. onClick joins the fields and calls bind, which sends the request and keeps its
 * message id in mProcessingMsgId. processProtocolMsg accepts only the response whose id matches,
 * then posts a success or failure message to mBaseHandler. handleMessage runs on that handler: on
 * success it records the device and adds a desktop share entry, then closes the screen. Cancel
 * clears the pending id, so a late response is only logged.
 */
package com.rennevik.client.ui_v2;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.data.DeviceInfo;
import com.rennevik.client.data.VideoEntryLocalShare;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgHomeChannelBindRemoteReq;
import com.rennevik.client.protocol.MsgHomeChannelBindRemoteResp;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

/**
 * 功能描述：绑定自己账号下的盒子activity
 * 
 */
public class ActivityBindRemoteDevices extends BaseActivity implements android.view.View.OnClickListener {
	private final static String LOG_TAG = "ActivityBindRemoteDevices2";
	private EditText mEdit1 = null;
	private EditText mEdit2 = null;;
	private EditText mEdit3 = null;
	private EditText mEdit4 = null;
	private EditText mEdit5 = null;

	private ViewCommonButton mButtonBind = null;
	private ViewCommonButton mButtonCanel = null;
	private TextView mText = null;

	private Button mBack = null;

	/**
	 * Id of the bind request still awaited; -1 means none. bind sets it, cancel resets it, and
	 * processProtocolMsg compares incoming responses against it.
	 */
	private int mProcessingMsgId = -1;

	/**
	 * Values for msg.what and msg.arg1 in messages posted to mBaseHandler.
	 * MSG_WHAT_ID_UNBIND_RESULT is not handled in handleMessage.
	 */
	private final int MSG_WHAT_ID_BIND_RESULT = 1;
	private final int MSG_WHAT_ID_UNBIND_RESULT = 2;
	private final int SUCCESS = 0;
	private final int FAILED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v2_bindremotedevices);

		mEdit1 = (EditText) findViewById(R.id.v2_bindremote_edit1);
		mEdit2 = (EditText) findViewById(R.id.v2_bindremote_edit2);
		mEdit3 = (EditText) findViewById(R.id.v2_bindremote_edit3);
		mEdit4 = (EditText) findViewById(R.id.v2_bindremote_edit4);
		mEdit5 = (EditText) findViewById(R.id.v2_bindremote_edit5);

		mButtonBind = (ViewCommonButton) findViewById(R.id.v2_bindremote_bind);
		mButtonCanel = (ViewCommonButton) findViewById(R.id.v2_bindremote_cancel);

		mText = (TextView) findViewById(R.id.v2_bindremote_bind_status_prompt);
		
		mBack = (Button) findViewById(R.id.btn_back);
		
		mButtonBind.setOnClickListener(this);
		mButtonCanel.setOnClickListener(this);
		mBack.setOnClickListener(this);
		// 图片文字更换
		mButtonBind.changeTextString(this.getResources().getString(R.string.v2_bindremote_bind));
		mButtonCanel.changeTextString(this.getResources().getString(R.string.v2_bindremote_cancel));

		mButtonBind.changeTextColor(this.getResources().getColor(R.color.v2_bindremote_bind_n), this.getResources()
				.getColor(R.color.v2_bindremote_bind_h));

		mButtonCanel.changeTextColor(this.getResources().getColor(R.color.v2_bindremote_bind_n), this.getResources()
				.getColor(R.color.v2_bindremote_bind_h));

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.v2_bindremote_bind:
			// The five fields are joined in order, so "1","2","3","4","5" gives "12345". If any
			// field's text is null the result is "" and the empty-id toast shows.
			String id = getEditContent();
			if(null == id || "".equals(id)){
				AndroidTools.ToastShow(this, "请输入要绑定的盒子的id", false);
			}else{
				// Switches to the waiting state before sending. bind puts the bind button back
				// itself if validation or sending fails.
				mButtonBind.setVisibility(View.GONE);
				mButtonCanel.setVisibility(View.VISIBLE);
				mText.setVisibility(View.VISIBLE);
				bind(id);
			}
			break;

		// Restores the idle layout. Clearing the pending id makes processProtocolMsg drop any
		// response that arrives later.
		case R.id.v2_bindremote_cancel:
			mButtonBind.setVisibility(View.VISIBLE);
			mButtonCanel.setVisibility(View.GONE);
			mText.setVisibility(View.GONE);
			cancel();
			break;

		default:
			break;
		}

	}

	@Override
	public String GetName() {
		return LOG_TAG;
	}

	private void bind(String boxCode) {
		Log.i(LOG_TAG, "processBind");
		// The code must have exactly 5 characters and pass StringUtils.isPureNumber. "1234" or
		// "12a45" is rejected here and nothing is sent.
		if (StringUtils.IsEmpty(boxCode) || 5 != boxCode.length() || false == StringUtils.isPureNumber(boxCode)) {
			AndroidTools.ToastShow(ActivityBindRemoteDevices.this, "请输入正确号码", false);
			mButtonBind.setVisibility(View.VISIBLE);
			mButtonCanel.setVisibility(View.GONE);
			mText.setVisibility(View.GONE);
			return;
		}
		MsgHomeChannelBindRemoteReq req = new MsgHomeChannelBindRemoteReq(AndroidTools.getDeviceId(this), boxCode);
		// sendProtocolMsg returns -1 when the request could not be sent. Otherwise the id it
		// returns is what the response is matched against.
		mProcessingMsgId = sendProtocolMsg(req);
		if (-1 == mProcessingMsgId) {
			AndroidTools.ToastShow(ActivityBindRemoteDevices.this, "连接失败", false);
			mButtonBind.setVisibility(View.VISIBLE);
			mButtonCanel.setVisibility(View.GONE);
			mText.setVisibility(View.GONE);
		}
	}

	private void cancel() {
		Log.i(LOG_TAG, "cancel");
		// Only the id is cleared; the sent request is not withdrawn.
		mProcessingMsgId = -1;
	}

	@Override
	protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) {
		// Drops a response when nothing is pending, for example after cancel, or when it belongs
		// to another request.
		if (-1 == mProcessingMsgId) {
			Log.i(LOG_TAG, "req id invalid");
		} else if (mProcessingMsgId != reqMsg.getId()) {
			Log.i(LOG_TAG, "req id not right");
		} else {
			if (reqMsg.getReqType().equals(ProtocolConstant.ReqType.EReq_HomeChannelBindRemote)) {
				Log.d(LOG_TAG, "EReq_HomeChannelBindRemote got resp");
				MsgHomeChannelBindRemoteReq req = (MsgHomeChannelBindRemoteReq) reqMsg;
				// Only a DONE request carries a response. An ok response posts SUCCESS with the
				// box id the server returned.
				if (reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE) {
					MsgHomeChannelBindRemoteResp resp = (MsgHomeChannelBindRemoteResp) reqMsg.getResp();
					if (resp.isOk()) {
						Message msg = new Message();
						msg.what = MSG_WHAT_ID_BIND_RESULT;
						msg.arg1 = SUCCESS;
						msg.obj = resp.getBoxId();
						mBaseHandler.sendMessage(msg);
						return;
					}
					Log.w(LOG_TAG, "resp =" + resp.getRawRespStr());
				} else {
					Log.e(LOG_TAG, "resp str =" + reqMsg.getProcessCode().toString());
				}
				// Reached when the request did not finish or the response was not ok. The failure
				// message carries the code the user typed, not a server id.
				Message msg = new Message();
				msg.what = MSG_WHAT_ID_BIND_RESULT;
				msg.arg1 = FAILED;
				msg.obj = req.getBoxCode();
				mBaseHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * StringBuffer's append accepts each field's Editable, so the fields' characters are copied
	 * straight into the result.
	 */
	private String getEditContent(){
		StringBuffer content = new StringBuffer();
		if(null != mEdit1.getText() && null != mEdit2.getText() && null != mEdit3.getText() && 
				null != mEdit4.getText() && null != mEdit5.getText()){
			content.append(mEdit1.getText()).append(mEdit2.getText()).append(mEdit3.getText()).
				append(mEdit4.getText()).append(mEdit5.getText());
		}
		return content.toString();
	}

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_ID_BIND_RESULT:
			if (msg.arg1 == SUCCESS) {
				String devId = (String) msg.obj;
				Log.i(LOG_TAG, "bind " + devId + "  success");
				// Adds the device only if it is not already in the bound list; otherwise it just
				// tells the user it is already bound.
				if (-1 == mApp.getHomeChannelDevManager().posInBoundList(devId)) {
					// The default name is "***" plus the last six characters of the id, so
					// "AB12345678" becomes "***345678".
					String pos_in_bindable_name = "***";
					pos_in_bindable_name +=  devId.substring(devId.length()-6); 
					// If the device is also in the bindable list, its name there replaces the
					// masked default.
					int pos_in_bindable_list = mApp.getHomeChannelDevManager().posInBindalbeList(devId);
					if (-1 != pos_in_bindable_list) {
						pos_in_bindable_name = mApp.getHomeChannelDevManager().getDevs()
								.get(pos_in_bindable_list).m_Name;
					}
					DeviceInfo dev = new DeviceInfo(pos_in_bindable_name); 
					dev.m_DevId = devId;
					dev.m_IsCanBind = true;
					dev.m_IsHasBind = true;
					// The new entry id is the current entry count plus 100, moved up past ids
					// still in use; with 12 entries it is 112. The same id goes on the device and
					// on its share entry, which links the two.
					int id = mApp.getDataCenter().getAllEntryCount()+100;
					while (mApp.getDataCenter().getEntryById(id) != null) id++;
					dev.m_EntryId = id;
					// The device's m_EntryId must be set before recordBind, because it is the id
					// the share entry below uses.
					mApp.getHomeChannelDevManager().recordBind(dev);

					VideoEntryLocalShare newEntry = new VideoEntryLocalShare(dev.m_DevId);
					newEntry.setId(id);
					newEntry.setSubhead(dev.m_Name);
					// Builds the cover image path inside the app's private files directory, for
					// example "<filesDir>/v2_window_bg_my_share.png".
					String path = mApp.getFilesDir().getPath() + "/";
					String fileName = "v2_window_bg_my_share.png";
					String coverImagePath = path + fileName;
					newEntry.mHasDisplayName = true;
					newEntry.mDisplayName = "我的分享";
					newEntry.mOnDeskTop = true;
					newEntry.setCoverImagePath(coverImagePath);
					newEntry.mDBColumnId = 0;
					mApp.getDataCenter().addNewEntry(newEntry);
					AndroidTools.ToastShow(this, "绑定成功", false);
					// The screen closes only after the device is recorded and its entry added.
					finish();
				} else {
					AndroidTools.ToastShow(this, "此盒子已绑定", false);
				}

			} else {
				String devCode = (String) msg.obj;
				Log.i(LOG_TAG, "bind " + devCode + "  failed");
				AndroidTools.ToastShow(this, "绑定失败", false);
			}
			break;
		}
		// Every message is reported as handled, including ones whose what value matches no case.
		return true;
	}

}
