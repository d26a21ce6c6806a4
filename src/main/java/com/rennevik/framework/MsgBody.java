package com.rennevik.framework;

/**
 * ResourceMgr refuses a Msg whose request body is null.
 */
public interface MsgBody {
	/**
	 * the body type of msg , should be uniq in current source
	 * @return
	 */
	public int getBodyType(); 
}
