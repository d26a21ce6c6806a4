/*
 * Builds the "get_info_list" request, putting all parameters into mParams in the constructor, so
 * prepareParams has nothing to add. One constructor sends a fixed video_id_list. The other derives
 * the parameters from an OnlineVideoFilter according to its filter type.
 */
package com.rennevik.client.protocol;

import com.rennevik.client.data.OnlineVideoFilter;

public class MsgOnlineVideoListReq  extends AbstrProtoReqMsg {
	public int mColumnIndex;
	
	public MsgOnlineVideoListReq(String dataType,String videoId) {
		super(ProtocolConstant.ReqType.EReq_OnlineVideoList, true);
		mParams.put("video_id_list", videoId);
	}
	/**
	 * A null filter, or a type other than the four checked below, yields a request with no
	 * parameters.
	 */
	public MsgOnlineVideoListReq(OnlineVideoFilter filter) {
		super(ProtocolConstant.ReqType.EReq_OnlineVideoList, true);
		if(filter != null){
		    // For ONE and ONE_BY_ONE the filter string is sent unchanged as video_id_list.
		    if(OnlineVideoFilter.FilterType.ONE.ordinal() == filter.getFilterType() ||
				OnlineVideoFilter.FilterType.ONE_BY_ONE.ordinal() == filter.getFilterType()	){
			    mParams.put("video_id_list", filter.getFilterStr());
		    }else if(OnlineVideoFilter.FilterType.ALL.ordinal() == filter.getFilterType() ||
		        OnlineVideoFilter.FilterType.CONDITIONAL.ordinal() == filter.getFilterType()){
		        
		        // The offset is reset here and read back after the loop; replaceMarkStr runs on
		        // the year and month values in between.
		        filter.resetProtocalYearOffset();
		        
		        String [] parameters = filter.getFilterStr().split(";");
		        for(String s : parameters){
		            String [] keyvalue = s.split("=");
		            if(keyvalue.length == 2){
		                boolean needReplace = false;
		                boolean needYearOffset = false;
		                // Year and month values go through replaceMarkStr, and every other key is
		                // copied as given.
		                if(keyvalue[0].equals("year")){
		                    needYearOffset = true;
		                    needReplace = true;
		                }else if(keyvalue[0].equals("month")){
		                    needReplace = true;
		                }
		                
		                if(needYearOffset || needReplace){
		                    mParams.put(keyvalue[0], filter.replaceMarkStr(keyvalue[1]));
		                }else{
		                    mParams.put(keyvalue[0], keyvalue[1]);
		                }
		            }
		        }
		        //年偏移转换
		        int yearNumOffset = filter.getProtocalYearOffset();
		        // With a non-zero offset, an existing year is shifted numerically; for example,
		        // year "10" with offset 5 becomes "15".
		        if(yearNumOffset != 0){
		            if(mParams.containsKey("year")){
		                String yearStr = mParams.remove("year");
		                int yearNum = Integer.parseInt(yearStr);
		                yearNum += yearNumOffset;
		                mParams.put("year", Integer.toString(yearNum));
		            }
		        }
		        //年月合并
		        this.mergeYearMonthParams();
		    }
		}
	}
	
	
	
	@Override
	public String getReqUri() {
		return "get_info_list";
	}

	@Override
	protected void prepareParams() {

	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgOnlineVideoListResp resp = new MsgOnlineVideoListResp();
		resp.parse(respStr);
		return resp;
	}

}
