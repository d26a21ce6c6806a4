/*
 * GET request to the "is_p2p_update" endpoint with no parameters. The reply goes to
 * MsgCheckP2pLibIsUpdateResp, and the caller reads its parse result and updated flag through
 * getResp.
 */
package com.rennevik.client.protocol;

import com.rennevik.client.protocol.ProtocolConstant.ReqType;

public class MsgCheckP2pLibIsUpdateReq extends AbstrProtoReqMsg {
    private final static String LOG_TAG = "MsgCheckP2pLibIsUpdateReq";
    private final String API = "is_p2p_update";
    
    public MsgCheckP2pLibIsUpdateReq() {
        super(ReqType.EResp_CheckP2pLibIsUpdate, true);
        
    }
    
    @Override
    public String getReqUri() {
        return API;
    }

    @Override
    protected void prepareParams() {
        
    }

    @Override
    protected AbstrResp parseResp(String respStr) {
        MsgCheckP2pLibIsUpdateResp resp = new MsgCheckP2pLibIsUpdateResp();
        resp.parse(respStr);
        return resp;
    }

    
    

}
