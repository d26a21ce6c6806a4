/*
 * Builds the request that tells the box to join a Wi-Fi network by SSID, using DHCP on its
 * wireless interface, and parses the answer with MsgHiFiSettingResp.
 */
package com.rennevik.client.protocol;

public class MsgHifiSettingReq extends AbstrProtoReqMsg {

	private String mSSID;
	private String mPw;
	private String mCapability;
	private boolean mIsOpen;

	public MsgHifiSettingReq(String ssid, String pw, String capability, boolean isOpen) {
		// The base constructor gets false here, while the other requests shown pass true.
		super(ProtocolConstant.ReqType.EReq_HIFICONFIGReq, false);
		// the box on its own access point; the setting hifi.box.host points a run elsewhere
		setDirectUrl("http://" + System.getProperty("hifi.box.host", "10.10.10.1") + "/api/network");

		mSSID = ssid;
		mPw = pw;
		mCapability = capability;
		mIsOpen = isOpen;
	}

	@Override
	public String getReqUri() {
		return "";
	}

	@Override
	protected void prepareParams() {
		mParams.put("op", "start");
		mParams.put("interface", "wireless");
		mParams.put("conntype", "dhcp");
		mParams.put("ssid", mSSID);
		// For an open network the password key is left out. The enc capability string is sent in
		// both cases.
		if (!mIsOpen) {
			mParams.put("pw", mPw);
		}
		mParams.put("enc", mCapability);
	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgHiFiSettingResp resp = new MsgHiFiSettingResp();
		resp.parse(respStr);
		return resp;
	}

}
