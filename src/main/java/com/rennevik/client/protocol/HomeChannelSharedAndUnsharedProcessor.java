/*
 * Shares or unshares a video item with another device. share and unshare build a request from
 * AndroidTools.getDeviceId plus the item's mDevId and mVideoId, attach the item, and give the
 * request to the listener's onSendMsg for sending. The caller later passes the finished request to
 * gotResp, which decides success or failure and posts a Message to mHandler. The handler logs the
 * result and calls onDoReult with the item. The listener must be set before share or unshare, or
 * nothing is sent, and before results arrive, or they are only logged.
 */
package com.rennevik.client.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rennevik.client.data.HomeChannelMsgItem;
import com.rennevik.tools.AndroidTools;

/*
 * 该类封装家庭互享中分享和取消分享的操作
 */
public class HomeChannelSharedAndUnsharedProcessor {
    private static final String LOG_TAG = "HomeChannelSharedAndUnsharedProcessor";
    
    /**
     * Implemented by the owner, which both sends the requests and receives the results.
     */
    public interface OnDoListener {
        /**
         * 回调接口
         * @result true操作成功, false 操作失败
         */
        void onDoReult(HomeChannelMsgItem item, boolean result);
        void onSendMsg(AbstrProtoReqMsg req);
    }
    private final int MSG_WHAT_ID_SHARE_RESULT = 1;
    private final int MSG_WHAT_ID_UNSHARE_RESULT = 2;
    
    // share 接口成功的返回码
    private final int SUCCESS = 0;
    // share 接口失败的返回码
    private final int FAILED = 1;
    
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this processor. That thread must have a Looper, and results are delivered there
     * even when gotResp runs on another thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // arg1 holds SUCCESS or FAILED, and obj holds the HomeChannelMsgItem attached to the
            // request.
            switch (msg.what) {
            case MSG_WHAT_ID_SHARE_RESULT:
                HomeChannelMsgItem item = (HomeChannelMsgItem)msg.obj;
                if (msg.arg1 == SUCCESS) {
                    Log.i(LOG_TAG, "share " + item.mVideoName + "  success, on " + item.mDevId);
                } else {
                    Log.i(LOG_TAG, "share " + item.mVideoName + "  failed, on " + item.mDevId);
                }
                if (mOnDoListener != null) {
                    mOnDoListener.onDoReult(item, msg.arg1 == SUCCESS);
                }
                break;
            case MSG_WHAT_ID_UNSHARE_RESULT:
                item = (HomeChannelMsgItem)msg.obj;
                if (msg.arg1 == SUCCESS) {
                    Log.i(LOG_TAG, "unshare " + item.mVideoName + "  success, on " + item.mDevId);
                } else {
                    Log.i(LOG_TAG, "unshare " + item.mVideoName + "  failed, on " + item.mDevId);
                }
                if (mOnDoListener != null) {
                    mOnDoListener.onDoReult(item, msg.arg1 == SUCCESS);
                }  
                break;
            default:
                break;
            }
        }
    };
    
    private Context mContext;
    private OnDoListener mOnDoListener;
    
    public void setOnDoListener(OnDoListener listener) {
        mOnDoListener = listener;
    }
    public HomeChannelSharedAndUnsharedProcessor(Context context) {
        super();
        mContext = context;
    }
    
    /**
     * Builds a share request; nothing is sent when no listener is set.
     */
    public void share(HomeChannelMsgItem item) {
        MsgHomeChannelShareReq req = new MsgHomeChannelShareReq(AndroidTools.getDeviceId(mContext), item.mDevId, item.mVideoId);
        req.setMsgItem(item);
        if (mOnDoListener != null) {
            mOnDoListener.onSendMsg(req);
        }
    }
    
    public void unshare(HomeChannelMsgItem item) {
        MsgHomeChannelUnshareReq req = new MsgHomeChannelUnshareReq(AndroidTools.getDeviceId(mContext), item.mDevId, item.mVideoId);
        req.setMsgItem(item);
        if (mOnDoListener != null) {
            mOnDoListener.onSendMsg(req);
        }
    }
    
    /**
     * Success needs both the processing code DONE and a response reporting isOk. A DONE reply
     * whose response is not OK and any other code, such as a network, token or parse failure, all
     * post FAILED. Requests of other types are ignored, and the response is cast to the response
     * type that matches the request type.
     */
    public void gotResp(AbstrProtoReqMsg req) {
        if (req.getReqType().equals(ProtocolConstant.ReqType.EReq_HomeChannelShare)) {
            Log.d(LOG_TAG, "EReq_HomeChannelShare got resp");
            MsgHomeChannelShareReq subReq = (MsgHomeChannelShareReq)req;
            if (req.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE) {
                
                MsgHomeChannelShareResp resp = (MsgHomeChannelShareResp)req.getResp();
                if (resp.isOk()) {
                    // 分享成功，改变显示
                    Message msg = new Message();
                    msg.what = MSG_WHAT_ID_SHARE_RESULT;
                    msg.arg1 = SUCCESS;
                    msg.obj = subReq.getMsgItem();
                    // Posting the result instead of calling the listener directly moves the
                    // callback onto the handler's thread.
                    mHandler.sendMessage(msg);
                } else {
                    Log.w(LOG_TAG, "resp =" + resp.getRawRespStr());
                   
                    Message msg = new Message();
                    msg.what = MSG_WHAT_ID_SHARE_RESULT;
                    msg.arg1 = FAILED;
                    msg.obj = subReq.getMsgItem();
                    mHandler.sendMessage(msg);
                }
            } else {
                // 分享失败
                Log.e(LOG_TAG, "resp str =" + req.getProcessCode().toString());
               
                Message msg = new Message();
                msg.what = MSG_WHAT_ID_SHARE_RESULT;
                msg.arg1 = FAILED;
                msg.obj = subReq.getMsgItem();
                mHandler.sendMessage(msg);
            }
        }  else if (req.getReqType().equals(ProtocolConstant.ReqType.EReq_HomeChannelUnshare)) {
            Log.d(LOG_TAG, "EReq_HomeChannelUnshare got resp");
            // The unshare branch mirrors the share branch, differing only in the message's what
            // value and the response type.
            MsgHomeChannelUnshareReq subReq = (MsgHomeChannelUnshareReq)req;
            if (req.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE) {
                
                MsgHomeChannelUnshareResp resp = (MsgHomeChannelUnshareResp)req.getResp();
                if (resp.isOk()) {
                    // 取消分享成功，改变显示
                    Message msg = new Message();
                    msg.what = MSG_WHAT_ID_UNSHARE_RESULT;
                    msg.arg1 = SUCCESS;
                    msg.obj = subReq.getMsgItem();
                    mHandler.sendMessage(msg);
                } else {
                    Log.w(LOG_TAG, "resp =" + resp.getRawRespStr());
                   
                    Message msg = new Message();
                    msg.what = MSG_WHAT_ID_UNSHARE_RESULT;
                    msg.arg1 = FAILED;
                    msg.obj = subReq.getMsgItem();
                    mHandler.sendMessage(msg);
                }
            } else {
                // 取消分享失败
                Log.e(LOG_TAG, "resp str =" + req.getProcessCode().toString());
               
                Message msg = new Message();
                msg.what = MSG_WHAT_ID_UNSHARE_RESULT;
                msg.arg1 = FAILED;
                msg.obj = subReq.getMsgItem();
                mHandler.sendMessage(msg);
            }
        }
    }
    
}
