// Stand-in for Umeng feedback's DevReply (com.umeng.fb.model.DevReply): a developer's answer. The stand-in never receives one.
package com.umeng.fb.model;

public class DevReply extends Reply {
	public DevReply(String content, long time) {
		super(content, time, true);
	}
}
