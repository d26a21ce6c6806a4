/*
 * GET request to "get_splash_screen" that sends no parameters and parses the reply with
 * MsgCheckStartupCoverResp.
 */
package com.rennevik.client.protocol;

import com.rennevik.client.protocol.ProtocolConstant.ReqType;

public class MsgCheckStartupCoverReq extends AbstrProtoReqMsg {
    public MsgCheckStartupCoverReq() {
        super(ReqType.EReq_CheckNewStartupCover, true);
    }

    @Override
    public String getReqUri() {
        return "get_splash_screen";
    }

    @Override
    protected void prepareParams() {
        // NOP
    }

    @Override
    protected AbstrResp parseResp(String respStr) {
        MsgCheckStartupCoverResp resp = new MsgCheckStartupCoverResp();
        resp.parse(respStr);
        return resp;
    }

}
