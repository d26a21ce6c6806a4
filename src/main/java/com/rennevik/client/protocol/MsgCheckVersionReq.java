/*
 * Builds the request that asks an upgrade server whether a newer app build exists. The full
 * address is set in the constructor, and the reply is turned into a MsgCheckVersionResp.
 */
package com.rennevik.client.protocol;

public class MsgCheckVersionReq extends AbstrProtoReqMsg {
	
	/**
	 * Sent as the value of both product_type and product_sn, because this request has no real
	 * values for them.
	 */
	public static final String UNDEFIND = "undefind";
	public static final String OS_ANDROID = "android";
	
	private String mSoftwareId;
	private String mAppVer;
	private String mOsVer;
	
	public MsgCheckVersionReq(String osVer, String appVer, String softwareId) {
		super(ProtocolConstant.ReqType.EReq_CheckNewVersion, true);
		// getReqUri returns an empty string, so the address given here is the complete request
		// target.
		setDirectUrl("http://upgrade.example/update.php");
		
		mOsVer = osVer;
		mAppVer = appVer;
		mSoftwareId = softwareId;
		
	}

	@Override
	public String getReqUri() {
		return "";
	}

	@Override
	protected void prepareParams() {
		mParams.put("software_id", mSoftwareId);
		mParams.put("cur_ver", mAppVer);
		mParams.put("os_ver", mOsVer); 
		// The OS type is fixed. Only the three constructor arguments change from one request to
		// the next.
		mParams.put("os_type", OS_ANDROID);
		mParams.put("product_type", UNDEFIND);
		mParams.put("product_sn", UNDEFIND);
	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgCheckVersionResp resp = new MsgCheckVersionResp();
		resp.parse(respStr);
		return resp;
	}

}
