package com.rennevik.client.protocol;

public class MsgHifiGetInterfaceStatusReq extends AbstrProtoReqMsg {

	public MsgHifiGetInterfaceStatusReq() {
		super(ProtocolConstant.ReqType.EReq_HIFICONNStatusReq, true);
		setDirectUrl("http://10.10.10.1/api/linkinfo");
	}

	@Override
	public String getReqUri() {
		return "";
	}

	@Override
	protected void prepareParams() {
		mParams.put("interface", "wireless");
	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgHiFiInterfaceStatusResp resp = new MsgHiFiInterfaceStatusResp();
		resp.parse(respStr);
		return resp;
	}

}
