/*
 * Requests "get_entry_list" with no parameters and parses the reply into MsgOnlineEntryListResp.
 */
package com.rennevik.client.protocol;

public class MsgOnlineEntryListReq extends AbstrProtoReqMsg {

	public MsgOnlineEntryListReq( ) {
		super(ProtocolConstant.ReqType.EReq_OnlineEntryList, true);
	}

	@Override
	public String getReqUri() {
		return "get_entry_list";
	}

	@Override
	protected void prepareParams() {

	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgOnlineEntryListResp resp = new MsgOnlineEntryListResp();
		resp.parse(respStr);
		return resp;
	}

}
