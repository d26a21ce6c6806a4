/*
 * Asks for the live channel list at "/Index/getChannelList/". It always sends ver_firm "2.0" and
 * adds md5 only when one was given.
 */
package com.rennevik.client.protocol;

public class MsgOnlineTVChannelListReq extends AbstrProtoReqMsg {
    
    private String mMd5;
    
    public MsgOnlineTVChannelListReq(String md5) {
        super(ProtocolConstant.ReqType.EReq_GetLiveChannelList, true);
        //注意 这个接口需要自己设置版本号
        this.setProtocolVersion(1);
        mMd5 = md5;
    }

    @Override
    public String getReqUri() {
        return "/Index/getChannelList/";
    }

    @Override
    protected void prepareParams() {
        // A null md5 leaves the key out entirely instead of sending an empty value.
        if(mMd5 != null){
            mParams.put("md5", this.mMd5);
        }
        mParams.put("ver_firm", "2.0");
    }

    @Override
    protected AbstrResp parseResp(String respStr) {
        MsgOnlineTVChannelListResp resp = new MsgOnlineTVChannelListResp();
        resp.parse(respStr);
        return resp;
    }
}
