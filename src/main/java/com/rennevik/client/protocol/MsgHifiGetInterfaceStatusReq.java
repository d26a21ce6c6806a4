package com.rennevik.client.protocol;

public class MsgHifiGetInterfaceStatusReq extends AbstrProtoReqMsg {

	public MsgHifiGetInterfaceStatusReq() {
		super(ProtocolConstant.ReqType.EReq_HIFICONNStatusReq, true);
		// the box on its own access point; the setting hifi.box.host points a run elsewhere
		setDirectUrl("http://" + System.getProperty("hifi.box.host", "10.10.10.1") + "/api/linkinfo");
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
