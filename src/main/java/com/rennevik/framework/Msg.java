/*
 * Carries one request or response through ResourceMgr. Each instance takes its id from a
 * ConcurCircleNum shared by all messages, and starts as a request with invalid sponsor id,
 * EUndefinedResult and null bodies. ResourceMgr rejects any message whose request body is null
 * with EBadMessage.
 */
package com.rennevik.framework;

import com.rennevik.tools.ConcurCircleNum;

public final class Msg {
	private static final int MSG_ID_INVALID = -1;
	
	private static ConcurCircleNum gCurMsgId = new ConcurCircleNum();
	
	private int mId;
	
	private EMsgState mState;
	
	private int mSponsorMsgId;
	
	private int mTargetType;

	private MsgBody mReqBody;
	  
	private int mAskerId;

	private MsgBody mRespBody;

	private Constants.EDispatchResult mProceResult;
	
	
    /**
     * In ResourceMgr only EStateRequest routes a message to the source for mTargetType; both
     * response states route it to the asker with mAskerId.
     */
    public enum EMsgState {
        EStateRequest ,
        EStateResponseMid ,
        EStateResponseFinal
    }
	
	
	public Msg(int target , int askerId){
		mId = gCurMsgId.getNextNum();
		mState = EMsgState.EStateRequest;
		mSponsorMsgId = MSG_ID_INVALID;
		mProceResult = Constants.EDispatchResult.EUndefinedResult;
		mTargetType = target;
		mAskerId = askerId;
		mReqBody = null;
		mRespBody = null;
	}
	
	public int getId(){
		return mId;
	}
	
	public EMsgState getState(){
		return mState;
	}

    public void setSate(EMsgState state) {
        mState = state;
    }
	
	public int getSponsorMsgId(){
		return mSponsorMsgId;
	}

    public void setSponsorMsgId(int msgId) {
        mSponsorMsgId = msgId;
    }
	
	public int getAskerId(){
		return mAskerId;
	}
	
	public int getTargetSourceType(){
		return mTargetType;
	}
	
    public MsgBody getReqBody() {
        return mReqBody;
    }

    public void setReqBody(MsgBody reqBody) {
        mReqBody = reqBody;
    }

    public MsgBody getRespBody() {
        return mRespBody;
    }

    public void setRespBody(MsgBody respBody) {
        mRespBody = respBody;
    }

	public Constants.EDispatchResult getProcResult(){
		return mProceResult;
	}
	
	public void setProcResult(Constants.EDispatchResult result){
		mProceResult = result;
	}
}
