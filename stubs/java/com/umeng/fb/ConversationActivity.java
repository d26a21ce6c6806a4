// Stand-in for Umeng feedback's conversation screen (com.umeng.fb.ConversationActivity): a plain screen built in
// code that lists the earlier replies and sends a new one through the stand-in Conversation.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

public class ConversationActivity extends Activity {
	private Conversation mConversation;
	private TextView mReplies;
	private EditText mInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		mConversation = new FeedbackAgent(this).getDefaultConversation();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		mReplies = new TextView(this);
		scroll.addView(mReplies);
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mInput = new EditText(this);
		mInput.setHint("请输入您的意见");
		root.addView(mInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(v -> send());
		root.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		showReplies();
	}

	private void send() {
		String content = mInput.getText().toString().trim();
		if (content.length() == 0) {
			return;
		}
		mConversation.addUserReply(content);
		mInput.setText("");
		mConversation.sync(new Conversation.SyncListener() {
			// Developer replies are dropped here, unlike Umeng's feedback screen, which shows them
			// in the conversation.
			@Override
			public void onReceiveDevReply(List<DevReply> replies) {
			}

			@Override
			public void onSendUserReply(List<Reply> replies) {
				showReplies();
			}
		});
		showReplies();
	}

	private void showReplies() {
		StringBuilder text = new StringBuilder();
		for (Reply reply : mConversation.getReplyList()) {
			// Each reply is labelled as the user's own, because this screen never shows developer
			// replies.
			text.append("我：").append(reply.content).append('\n');
		}
		mReplies.setText(text);
	}
}
