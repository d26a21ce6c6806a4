/*
 * Builds the "get_singer_list" request from an OnlineVideoFilter plus a start/end range.
 */
package com.rennevik.client.protocol;

import com.rennevik.client.data.OnlineVideoFilter;

public class MsgOnlineSingerListReq  extends AbstrProtoReqMsg {
	
	private int mStart;
	private int mEnd;
	private int mColumnIndex;
	
	
	public MsgOnlineSingerListReq(OnlineVideoFilter filter) {
		super(ProtocolConstant.ReqType.EReq_OnlineSingerList, true);
		if(filter != null){
			// The filter string is a semicolon-separated list of key=value pairs. For
			// "area=1;x;a=b=c" only area=1 is added, because pieces that do not split into exactly
			// two parts are skipped.
			String [] parameters = filter.getFilterStr().split(";");
			for(String s : parameters){
				String [] keyvalue = s.split("=");
				if(keyvalue.length == 2){
					mParams.put(keyvalue[0], keyvalue[1]);
				}
			}
		}
	}
	
	public void setColumnIndex(int index){
		mColumnIndex = index;
	}

	public int getColumnIndex(){
		return mColumnIndex;
	}

	@Override
	public String getReqUri() {
		return "get_singer_list";
	}
	
	/**
	 * Both values stay 0 if this is never called; prepareParams sends them as decimal strings
	 * after the filter pairs.
	 */
	public void setStartEnd(int start, int end){
		this.mStart = start;
		this.mEnd = end;
	}

	public int getStart(){
	    return mStart;
	}
	
	@Override
	protected void prepareParams() {
		mParams.put("start", Integer.valueOf(mStart).toString());
		mParams.put("end", Integer.valueOf(mEnd).toString());
	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgOnlineSingerListResp resp = new MsgOnlineSingerListResp();
		resp.parse(respStr);
		return resp;
	}

}
