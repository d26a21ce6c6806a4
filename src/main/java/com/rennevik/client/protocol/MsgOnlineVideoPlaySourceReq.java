/*
 * Requests "get_source" play sources for one video, optionally narrowed to an episode range and a
 * site index.
 */
package com.rennevik.client.protocol;

public class MsgOnlineVideoPlaySourceReq extends AbstrProtoReqMsg {
    private String mVideoId;
    private int mEpisodeStart;
    private int mEpisodeEnd;
    private long mSiteIndex;
    
    public MsgOnlineVideoPlaySourceReq(String vidoeId,int episodeStart, int episodeEnd, long siteIndex){
        super(ProtocolConstant.ReqType.EReq_GetVideoSourceInfor, true);
        mVideoId = vidoeId;
        mSiteIndex = siteIndex;
        mEpisodeEnd = episodeEnd;
        mEpisodeStart = episodeStart;
    }
    
    /**
     * Returns the id given to the constructor; it is the only field with a getter.
     */
    public String getVideoId(){
        return mVideoId;
    }

    @Override
    public String getReqUri() {
        return "get_source";
    }

    @Override
    protected void prepareParams() {
        // Zero means "not given" for the three numeric fields: for example, (id, 0, 5, 0) sends
        // only video_id and episode_end=5. Negative values are still sent.
        mParams.put("video_id", mVideoId);
        if(mEpisodeStart != 0){
            mParams.put("episode_start", Integer.toString(mEpisodeStart));
        }
        if(mEpisodeEnd != 0){
            mParams.put("episode_end", Integer.toString(mEpisodeEnd));
        }
        if(mSiteIndex != 0){
            mParams.put("site_index", Long.toString(mSiteIndex));
        }
    }

    @Override
    protected AbstrResp parseResp(String respStr) {
        MsgOnlineVideoPlaySourceResp resp = new MsgOnlineVideoPlaySourceResp();
        resp.parse(respStr);
        return resp;
    }

}
