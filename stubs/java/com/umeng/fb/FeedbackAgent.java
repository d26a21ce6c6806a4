// Stand-in for Umeng's feedback SDK (com.umeng.fb.FeedbackAgent): the conversation stays on the phone and
// the feedback screen is the plain stand-in ConversationActivity.
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private final Context mContext;
	private Conversation mConversation;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public Conversation getDefaultConversation() {
		if (mConversation == null) {
			mConversation = new Conversation(mContext);
		}
		return mConversation;
	}

	public void sync() {
		getDefaultConversation().sync(null);
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent(mContext, ConversationActivity.class);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}
}
