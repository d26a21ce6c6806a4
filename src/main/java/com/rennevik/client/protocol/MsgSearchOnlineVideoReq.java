/*
 * Builds the online video search request. The constructor fixes the request type as
 * EReq_SearchVideo and stores the search inputs. prepareParams turns those inputs into query
 * parameters for the "search_unicode" endpoint. parseResp hands the reply text to a new
 * MsgSearchOnlineVideoResp.
 */
package com.rennevik.client.protocol;

import java.util.List;

public class MsgSearchOnlineVideoReq extends AbstrProtoReqMsg{
	private int mStart = 0;
	private int mEnd = 0;
	private List<String> mDataTypes = null;
	private String mScopeType = null;
	private String mKey;
	
	/**
	 * Passing null for the key, scope or type list, or 0 for start or end, leaves that parameter
	 * out of the query entirely.
	 */
	public MsgSearchOnlineVideoReq(String searchKey, int start, int end, List<String> dataTyps, String scopeType) {
		super(ProtocolConstant.ReqType.EReq_SearchVideo, true);
		mKey = searchKey;
		mStart = start;
		mEnd = end;
		mDataTypes = dataTyps;
		mScopeType = scopeType;
	}

	@Override
	public String getReqUri() {
		return "search_unicode";
	}

	@Override
	protected void prepareParams() {
		if(mKey != null)
			mParams.put(ProtocolConstant.PROTOCOL_PARA_SEARCH_UK, mKey);
		if(mStart != 0)
			mParams.put(ProtocolConstant.PROTOCOL_START, Integer.toString(mStart));
		if(mEnd != 0)
			mParams.put(ProtocolConstant.PROTOCOL_END, Integer.toString(mEnd));
		if(mScopeType != null)
			mParams.put(ProtocolConstant.PROTOCOL_PARA_SEARCH_SCOPE_TYPE, mScopeType);
		// Appends each data type followed by ";", so ["movie", "tv"] is sent as "movie;tv;" with a
		// trailing separator. A null or empty list sends no data_type at all.
		if(mDataTypes != null && mDataTypes.size() > 0){
			StringBuffer dataTypeBuff = new StringBuffer();
			for(String dt: mDataTypes){
				dataTypeBuff.append(dt);
				dataTypeBuff.append(ProtocolConstant.API_FILTER_PARA_SEPA);
			}
			dataTypeBuff.setLength(dataTypeBuff.length());
			mParams.put(ProtocolConstant.PROTOCOL_PARA_DATATYPE, dataTypeBuff.toString());
		}
		// ver_api is added on every call, whatever the other inputs are.
		mParams.put("ver_api", ProtocolConstant.API_PARAM_VER);
	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		final MsgSearchOnlineVideoResp resp = new MsgSearchOnlineVideoResp();
		resp.parse(respStr);
		return resp;
	}

}
