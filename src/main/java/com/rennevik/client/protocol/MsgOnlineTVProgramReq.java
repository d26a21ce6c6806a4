/*
 * Requests one channel's program list for one date at "/Index/getTvProgramList/", using protocol
 * version 1. The getters expose the channel id and the date the request was built with.
 */
package com.rennevik.client.protocol;

public class MsgOnlineTVProgramReq extends AbstrProtoReqMsg {
    private String mDateStr;
    private String mChannelId;
    
    public MsgOnlineTVProgramReq(String channelId, String currentData) {
        super(ProtocolConstant.ReqType.EReq_GetChannelProgram, true);
        this.setProtocolVersion(1);
        mDateStr = currentData;
        mChannelId = channelId;
    }

    public String getDateStr(){
        return mDateStr;
    }

    public String getChannelId(){
        return mChannelId;
    }

    @Override
    public String getReqUri() {
        return "/Index/getTvProgramList/";
    }

    @Override
    protected void prepareParams() {
        // channel_id is left out when it is null, but date is put even when the constructor
        // received null.
        if(mChannelId != null){
            mParams.put("channel_id", mChannelId);
        }
        mParams.put("date", mDateStr);
    }

    @Override
    protected AbstrResp parseResp(String respStr) {
        MsgOnlineTVProgramResp resp = new MsgOnlineTVProgramResp();
        resp.parse(respStr);
        return resp;
    }

}
