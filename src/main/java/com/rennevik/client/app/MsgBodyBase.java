/*
 * Base message body that records an EBodyType and an error code, which starts at ERR_CODE_INVALID.
 * The type is exposed through its ordinal, and isBodyType compares an enum constant with such an
 * ordinal.
 */
package com.rennevik.client.app;

import com.rennevik.framework.MsgBody;

public class MsgBodyBase implements MsgBody {
	public final static int ERR_CODE_INVALID = 0;
	public final static int ERR_CODE_HTTP_ENGINE_PROC_FAILED	= 1; //引擎处理失败
	public final static int ERR_CODE_HTTP_RESPONSE_ERR			= 2;
	public final static int ERR_CODE_HTTP_RESPONSE_NULL_BODY	= 3;
	public final static int ERR_CODE_HTTP_RESPONSE_BAD_URL		= 4;
	public final static int ERR_CODE_HTTP_RESPONSE_NET_TIMEOUT  = 5; //网络超时
	
	/**
	 * Returns false for a null enum instead of throwing. For example, isBodyType(EReq_LoadBanner,
	 * 2) is true.
	 */
	public static boolean isBodyType(EBodyType uknow, int testType){
		if(uknow != null){
			return uknow.ordinal() == testType;
		}
		return false;
	}
	
	/**
	 * getBodyType returns each constant's ordinal, so inserting or reordering constants shifts
	 * every value after that point. For example, EReq_LoadBanner is 2 and EResp_GetChannelProgram
	 * is 24.
	 */
	public static enum EBodyType{
		ETypeUndefined, // 0
		ETesting,
		EReq_LoadBanner, //2
		EReq_OnlineFrameData,
		EReq_OnlineVideoList,//4
		EReq_loadImage,
		EReq_loadWideBannerImage,
		EReq_GetVideoSourceInfor,
		EReq_GetRelatedVideo, //8
		EReq_SearchVideo,
		EReq_JSHttpReq,
		EReq_CommitFeedback,
		EReq_GetLiveChannelList,//12
		EReq_GetChannelProgram,

		EResp_OnlineFrameData, //14
		EResp_OnlineLoadBanner,
		EResp_OnlineVideoList,
		EResp_loadImage,
		EResp_GetVideoSourceInfor,
		EResp_GetRelatedVideo,
		EResp_SearchVideo,
		EResp_JSHttpReq,
		EResp_CommitFeedback,
		EResp_GetLiveChannelList,//23
		EResp_GetChannelProgram
	}
	
	private EBodyType mType;
	private int mErrCode;
	
	public MsgBodyBase(EBodyType type){
		mType = type;
		mErrCode = ERR_CODE_INVALID;
	}

	@Override
	public int getBodyType() {
		return mType.ordinal();
	}

	public void setErrCode(int errCode){
		mErrCode = errCode;
	}
	
	public int getErrCode(){
		return mErrCode;
	}
	
}
