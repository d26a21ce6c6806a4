/*
 * GET request to "get_entry_list" that sends the given cover ids as one comma-separated "id"
 * parameter; the reply is parsed as an online entry list.
 */
package com.rennevik.client.protocol;

import com.rennevik.client.protocol.ProtocolConstant.ReqType;

import java.util.ArrayList;
import java.util.List;

public class MsgCheckDesktopEntryCoverReq extends AbstrProtoReqMsg {
    private ArrayList<Integer> mCoverIds;
    
    /**
     * The ids are copied, so later changes to the caller's list have no effect; a null or empty
     * list gives an empty "id" value.
     */
    public MsgCheckDesktopEntryCoverReq(List<Integer> coverIds) {
        super(ReqType.EReq_CheckNewDesktopEntryCover, true);
        mCoverIds = new ArrayList<Integer>();
        if (coverIds != null && coverIds.size() > 0) {
            mCoverIds.addAll(coverIds);
        }
    }
    
    @Override
    public String getReqUri() {
        return "get_entry_list";
    }

    @Override
    protected void prepareParams() {
    
        // Ids 3, 7 and 12 build "3,7,12,", and the trim below leaves "3,7,12".
        StringBuffer bs = new StringBuffer();
        for(Integer id: mCoverIds) {
            bs.append(id).append(",");
        }
        // drop the trailing separator
        if (mCoverIds.size() > 0) {
            bs.setLength(bs.length() - 1);
        }
        mParams.put("id", bs.toString());
        
    }

    @Override
    protected AbstrResp parseResp(String respStr) {
        MsgOnlineEntryListResp resp = new MsgOnlineEntryListResp();
        resp.parse(respStr);
        return resp;
    }

}
