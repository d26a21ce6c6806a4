/*
 * Asks "get_related_list" for the videos related to one id and reuses MsgOnlineVideoListResp for
 * the reply.
 */
package com.rennevik.client.protocol;

public class MsgRelatedVideoListReq extends AbstrProtoReqMsg {
    public int mCount;
    public String mVideoId;
	
	public MsgRelatedVideoListReq(String videoId,int count) {
		super(ProtocolConstant.ReqType.EReq_GetRelatedVideo, true);
		// A null id also leaves mCount at 0, so the request goes out with no parameters.
		if(videoId != null){
		    mVideoId = videoId;
		    mCount = count;
		}
	}

	@Override
	public String getReqUri() {
		return "get_related_list";
	}

	@Override
	protected void prepareParams() {
	    if(mVideoId != null){
	        mParams.put("video_id", mVideoId);
	    }
	    // A count of 0 or less is left out.
	    if(mCount > 0){
	        mParams.put("count", Integer.toString(mCount));
	    }
	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgOnlineVideoListResp resp = new MsgOnlineVideoListResp();
		resp.parse(respStr);
		return resp;
	}

}
