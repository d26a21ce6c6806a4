/*
 * Single-method callback that is handed an AbstrProtoReqMsg through done.
 */
package com.rennevik.client.protocol;

public interface MsgListener {
	void done(AbstrProtoReqMsg req);
}
