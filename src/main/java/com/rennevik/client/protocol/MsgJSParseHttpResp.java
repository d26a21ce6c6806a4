/*
 * Holds an HTTP reply body as plain text for getHttpResp.
 */
package com.rennevik.client.protocol;

public class MsgJSParseHttpResp extends AbstrResp {

    private final static String LOG_TAG = "MsgJSParseHttpResp";
    
    private String mHttpRespStr;

    @Override
    protected boolean parseBody(String respStr) {
        return true;
    }

    /**
     * Overrides parse itself, so this path never reaches parseBody; any text, including null, is
     * stored and reported as success.
     */
    @Override
    public boolean parse(String respStr) {
        // keep the raw response, no parsing
        mHttpRespStr = respStr;
        return true;
    }
    
    public String getHttpResp(){
        return mHttpRespStr;
    }
}
