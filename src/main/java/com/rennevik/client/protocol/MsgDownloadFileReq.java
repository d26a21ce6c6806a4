/*
 * Describes a file download. The file's URL becomes the direct address, and the local save path
 * travels with the request. resetFilePath can replace that path.
 */
package com.rennevik.client.protocol;

public class MsgDownloadFileReq extends AbstrProtoReqMsg{
	
	public String mUserDataStr;
	private String mFileFullPath;

	public MsgDownloadFileReq(String fileUrl, String saveFilePath) {
		super(ProtocolConstant.ReqType.EReq_DownloadFile, true);
		setDirectUrl(fileUrl);
		mFileFullPath = saveFilePath;
	}

	@Override
	public String getReqUri() {
		return "";
	}

	/**
	 * No parameters are added. The download URL is used exactly as given.
	 */
	@Override
	protected void prepareParams() {
	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgDownloadFileResp resp = new MsgDownloadFileResp();
		resp.parse(respStr);
		return resp;
	}
	
	public String getFilePath(){
		return mFileFullPath;
	}
	
	public void resetFilePath(String saveFilePath){
		mFileFullPath = saveFilePath;
	}

}
