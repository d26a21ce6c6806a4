/*
 * Marks every reply as parsed and does not read the body's content.
 */
package com.rennevik.client.protocol;

public class MsgOnlineVideoPlaySourceResp extends AbstrResp{
    private static final String LOG_TAG = "MsgOnlineVideoPlaySourceResp";


    @Override
    protected boolean parseBody(String jsonstr) {
        return true;
    }
}
