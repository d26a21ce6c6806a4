/*
 * Sends user feedback text and an optional contact to the put_report endpoint, and wraps the reply
 * in a MsgCommitFeedbackResp.
 */
package com.rennevik.client.protocol;

import com.rennevik.tools.StringUtils;

public class MsgCommitFeedbackReq extends AbstrProtoReqMsg {

	private String mFeedback;
	private String mContact;

	public MsgCommitFeedbackReq(String feedbackContent, String contact) {
		super(ProtocolConstant.ReqType.EReq_CommitFeedback, true);
		mFeedback = feedbackContent;
		mContact = contact;
	}

	@Override
	public String getReqUri() {
		return "put_report";
	}

	@Override
	protected void prepareParams() {
		// When StringUtils.IsEmpty reports a field as empty, its key is left out of the parameters
		// rather than sent blank, so either key may be missing.
		if(!StringUtils.IsEmpty(mFeedback)){
			mParams.put("content", mFeedback);
		}
		if(!StringUtils.IsEmpty(mContact)){
			mParams.put("contact", mContact);
		}
	}

	@Override
	protected AbstrResp parseResp(String respStr) {
		MsgCommitFeedbackResp resp = new MsgCommitFeedbackResp();
		resp.parse(respStr);
		return resp;
	}

}
