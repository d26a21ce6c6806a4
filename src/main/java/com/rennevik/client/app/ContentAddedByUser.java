/*
 * Holds the URL, name and data type of a video added by the user; toString joins all three for
 * logging and prints null for unset fields.
 */
package com.rennevik.client.app;

public class ContentAddedByUser {
	public String mVideoUrl = null;
	public String mVideoName = null;
	public String mVideoDataType = null;
	
	public ContentAddedByUser(){
		
	}
	
	public ContentAddedByUser(String url,String name,String dataType){
		
		mVideoUrl = url;
		mVideoName = name;
		mVideoDataType = dataType;
	
	}
	
	public String toString(){
		
		return "url: "+mVideoUrl+" name: "+mVideoName + " dataType: "+mVideoDataType;
	}
}
