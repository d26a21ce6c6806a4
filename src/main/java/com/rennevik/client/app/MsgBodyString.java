/*
 * Generic request body carrying one string, with the body type chosen by the caller.
 */
package com.rennevik.client.app;

import com.rennevik.tools.StringUtils;

public class MsgBodyString extends MsgBodyBase {

	public MsgBodyString(EBodyType bodyType, String strMember) {
		super(bodyType);
		mStr = strMember;
	}

	private String mStr;
	
	public String getStrMem(){
		return mStr;
	}
	
	/**
	 * An empty string is ignored and the previous value is kept.
	 */
	public void setStrMem( String strMem ){
		if(StringUtils.IsEmpty(strMem)){
			return;
		}
		mStr = strMem;
	}
}
