/*
 * Lets the user type feedback and an optional contact, then sends them as a user reply through a
 * feedback agent's default conversation. A commit adds the reply, starts a sync and shows
 * progress. Both the sync callback and processProtocolMsg report a result by posting a what code
 * to mBaseHandler. handleMessage turns that code into a success or failure toast and stops the
 * progress.
 */
package com.rennevik.client.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.rennevik.client.R;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.AbstrResp;
import com.rennevik.client.protocol.ProtocolConstant;
import com.rennevik.client.ui_v2.BaseActivity;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

public class ActivityFeedback extends BaseActivity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_feedback);		
		// Records an analytics event for opening the feedback screen.
		MobclickAgent.onEvent(this, "function", "feedback");
		// Runs after setContentView so the view lookups find the layout's views.
		init();
		mFBAgent = new FeedbackAgent(this);
	}
	
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
		Log.i(LOG_TAG, "onPause");
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
		Log.i(LOG_TAG, "onResume");
	}
	
	
	private void init()
	{
		findViewById(R.id.layout_back).setOnClickListener(this);
		
		findViewById(R.id.btn_commit).setOnClickListener(this);
		
		mEditTextContent = (EditText)findViewById(R.id.feedback_content);
		mEditTextContact = (EditText)findViewById(R.id.feedback_contact);
	}

	@Override
	protected void processProtocolMsg(AbstrProtoReqMsg reqMsg) 
	{		
		// Only commit-feedback requests are handled; a finished request whose response parsed
		// counts as success, anything else as failure.
		if(reqMsg == null)	
		{
			Log.e(LOG_TAG, "response msg is null !");
		}
		else if(reqMsg.getReqType() == ProtocolConstant.ReqType.EReq_CommitFeedback)
		{	
			AbstrResp resp = reqMsg.getResp();
			Message msg = new Message();
			if(reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE
					&& resp.isParseOK())
			{			
				msg.what = HANDLE_WHAT_ID_FEEDBACK_OK;		
			}
			else
			{
				msg.what = HANDLE_WHAT_ID_FEEDBACK_FAILED;
			}
			// Posted to the handler instead of acting here, so the toast and progress change
			// happen in handleMessage.
			mBaseHandler.sendMessage(msg);
		}
		
	}

	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_commit:
			Log.i(LOG_TAG, "click btn_commit");
			doCommit();
			break;
		}
	}	
	
	private void doCommit()
	{		
		String contact = mEditTextContact.getText().toString();
		String content = mEditTextContent.getText().toString();
		// Empty content is refused with a toast and nothing is sent; a contact alone is not
		// enough.
		if(StringUtils.IsEmpty(content))
		{
			AndroidTools.ToastShow(this, R.string.feedback_no_content_note, false);
		}
		else
		{
			// The reply must be added before sync so that this sync sends it. A contact given goes
			// on its own line below the content.
			mFBAgent.getDefaultConversation().addUserReply(StringUtils.IsEmpty(contact) ? content : content + "\n" + contact);
			mFBAgent.getDefaultConversation().sync(new Conversation.SyncListener(){

				@Override
				public void onReceiveDevReply(List<DevReply> replies) {
				}

				@Override
				public void onSendUserReply(List<Reply> replies) {
					// Only a sent user reply posts the OK code from this callback.
					Message msg = new Message();
					msg.what = HANDLE_WHAT_ID_FEEDBACK_OK;
					mBaseHandler.sendMessage(msg);
				}
				
			});
			// Progress starts once the sync is started, and handleMessage stops it on either
			// result code.
			showProgress();
		}
	}


	@Override
	protected boolean handleMessage(Message msg) 
	{
		boolean ret = false;
		// Returns true only for the two feedback codes, so any other message is reported as not
		// handled.
		if(msg != null && msg.what == HANDLE_WHAT_ID_FEEDBACK_OK)
		{
			AndroidTools.ToastShow(ActivityFeedback.this, "提交成功！", false);
			stopProgress();
			ret = true;
		}
		else if(msg != null && msg.what == HANDLE_WHAT_ID_FEEDBACK_FAILED)
		{
			AndroidTools.ToastShow(ActivityFeedback.this, "提交失败！", false);
			stopProgress();
			ret = true;
		}
		return ret;
	}	
	
	
	private FeedbackAgent mFBAgent;
	
	private EditText mEditTextContact; 
	private EditText mEditTextContent;
	
	@Override
	public String GetName() 
	{
		return LOG_TAG;
	}	
	
	
	/**
	 * Both codes are offsets from BASE_MSG_WHAT_ID, and handleMessage tells the outcomes apart by
	 * these values.
	 */
	private final static int HANDLE_WHAT_ID_FEEDBACK_FAILED = BASE_MSG_WHAT_ID + 1;
	private final static int HANDLE_WHAT_ID_FEEDBACK_OK = BASE_MSG_WHAT_ID + 2;
	

	
	
	private static String LOG_TAG = "ActivityFeedback";
}
