/*
 * Response body for image loads. Results are queued as index and error-code pairs in a concurrent
 * queue, so several threads can add them, and are taken out one at a time in arrival order.
 */
package com.rennevik.client.app;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MsgBodyLoadImageResp extends MsgBodyBase {

	public class RespInfor {
		public RespInfor(int index, int errCode){
			mErrCode = errCode;
			mIndex = index;
		}
		
		public int mErrCode;
		public int mIndex;
	}
	
	private ConcurrentLinkedQueue<RespInfor> mRespInforQ = new ConcurrentLinkedQueue<RespInfor>();


	public MsgBodyLoadImageResp(int reqCount) {
		super(EBodyType.EResp_loadImage);
	}
	
	public void addRespResult(int reqIndex, int ErrCode){
		mRespInforQ.add(new RespInfor(reqIndex, ErrCode));	
	}

	/**
	 * Removes and returns the oldest result, or null once the queue is empty.
	 */
	public RespInfor getRespResult(){
		return mRespInforQ.poll();
	}
}
