/*
 * Wraps an arbitrary URL as a request: the constructor sets it as the direct URL, no parameters
 * are added, and MsgJSParseHttpResp keeps the reply as raw text.
 */
package com.rennevik.client.protocol;

public class MsgJSParseHTTPReq extends AbstrProtoReqMsg {

    public MsgJSParseHTTPReq(String url) {
        super(ProtocolConstant.ReqType.EReq_JSHttpReq, true);
        this.setDirectUrl(url);
    }

    @Override
    public String getReqUri() {
        return "";
    }

    @Override
    protected void prepareParams() {

    }

    @Override
    protected AbstrResp parseResp(String respStr) {
        MsgJSParseHttpResp resp = new MsgJSParseHttpResp();
        resp.parse(respStr);
        return resp;
    }

}
