/*
 * Request body for sending feedback. The constructor fixes the body type to EReq_CommitFeedback,
 * and callers fill in the feedback text and contact string through plain setters.
 */
package com.rennevik.client.app;

public class MsgBodyCommitFeedback extends MsgBodyBase {

	public MsgBodyCommitFeedback() {
		super(EBodyType.EReq_CommitFeedback);
	}

	// for request
	private String mFeedbackContent;
	private String mFeedbackContact;
	
	public String getFeedbackContent(){
		return mFeedbackContent;
	}
	
	public void setFeedbackContent(String content){
		mFeedbackContent = content;
	}

	public String getFeedbackContact(){
		return mFeedbackContact;
	}
	
	public void setFeedbackContact(String contact){
		mFeedbackContact = contact;
	}
	
	
}
