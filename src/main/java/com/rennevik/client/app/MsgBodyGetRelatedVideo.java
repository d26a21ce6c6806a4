/*
 * Request body asking for videos related to one video, carrying that video's id and how many
 * results to request.
 */
package com.rennevik.client.app;

public class MsgBodyGetRelatedVideo extends MsgBodyBase {

	private String mVideoId;
	private int mCount;
		
	public MsgBodyGetRelatedVideo(String videoId, int vc) {
		super(MsgBodyBase.EBodyType.EReq_GetRelatedVideo);
		// A negative count is clamped here, so -5 becomes 0. setCount stores whatever it is given.
		if( vc < 0 ){
			mCount = 0;
		} else {
			mCount = vc;
		}
		mVideoId = videoId;
	}

	public String getVideoId(){
		return mVideoId;
	}

	public void setVideoId(String vid){
		mVideoId = vid;
	}

	public int getCount(){
		return mCount;
	}

	public void setCount(int vc){
		mCount = vc;
	}

}
