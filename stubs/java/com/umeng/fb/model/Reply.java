// Stand-in for Umeng feedback's Reply (com.umeng.fb.model.Reply): one message of a conversation, kept on the phone.
package com.umeng.fb.model;

public class Reply {
	public final String content;
	public final long time;
	boolean sent;

	public Reply(String content, long time, boolean sent) {
		this.content = content;
		this.time = time;
		this.sent = sent;
	}
}
