/*
 * Treats every reply body as parsed and extracts no program data.
 */
package com.rennevik.client.protocol;

public class MsgOnlineTVProgramResp extends AbstrResp {

    private static final String LOG_TAG = "MsgOnlineVideoPlaySourceResp";

    @Override
    protected boolean parseBody(String respStr) {
        return true;
    }
}
