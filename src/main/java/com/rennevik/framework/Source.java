package com.rennevik.framework;

public interface Source {
	/**
	 * if return ture means the msg has been disposed by the source and
	 * the Asker should take caution of dispose the body data
	 * @param msg
	 * @return   whether the request has been done , if the result is false , the dispatcher will call the asker's doResp to discard the req msg. 
	 */
	public boolean doReq(Msg msg);
	
	/**
	 * Called by ResourceMgr.stop for every registered source.
	 */
	public void stop();
}
