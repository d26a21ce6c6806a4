/*
 * Base class for protocol requests. Each instance takes a fresh id from a shared counter and
 * carries its request type, GET flag, parameter map, processing code and parsed response. A sender
 * calls makeParams, which lets the subclass fill mParams in prepareParams, and getReqUri for the
 * endpoint. When a reply string arrives, setResp(String) hands it to the subclass parseResp. The
 * processing code starts at INITIAL and is otherwise set from outside, except that an empty reply
 * sets PARSE_ERR.
 */
package com.rennevik.client.protocol;

import com.rennevik.client.protocol.ProtocolConstant.ReqType;
import com.rennevik.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstrProtoReqMsg {
    public final static int INVALID_ID = -1;
    private static AtomicInteger sIDMaker = new AtomicInteger(0);
    public final static int MAX_ID = (Integer.MAX_VALUE - 10);
    
    
    /**
     * Ids start at 1. When the counter sits at MAX_ID, the compare-and-set resets it to 1 and the
     * increment returns 2, so after the wrap ids run from 2 to MAX_ID and never equal INVALID_ID
     * or 0.
     */
    private static int getNextMsgID() {
        sIDMaker.compareAndSet(MAX_ID, 1);
        return sIDMaker.incrementAndGet();
    }
    
    public static enum ProcessCode {
        INITIAL,
        PARAMET_INVALID,
        NETWORK_INVALID,
        QUEUED_FAILED,
        TOKEN_INVALID,
        PARSE_ERR,
        DONE
    }
    
    public AbstrProtoReqMsg(ReqType type, boolean isGet) {
        mType = type;
        mId = getNextMsgID();
        mProcessCode = ProcessCode.INITIAL;
        mIsGetMethod = isGet;
        mParams = new HashMap<String, String>();
        // default version
        mProtocolVersion = 2;
    }
    
    private ReqType mType;
    private int mId;
    private ProcessCode mProcessCode;
    private AbstrResp mResp;
    private boolean mIsGetMethod;
    protected Map<String, String> mParams;
    // 默认是v2.0版本
    private int mProtocolVersion;
    
    public void setProtocolVersion(int version) {
        this.mProtocolVersion = version;
    }
    
    public int getProtocolVer() {
        return mProtocolVersion;
    }
    
    private String mDirectUrl;//直接使用的url,不用自己拼接通用url头
    
    public void setDirectUrl(String url) {
        mDirectUrl = url;
    }
    
    public String getDirectUrl() {
        return mDirectUrl;
    }
    
    public AbstrResp getResp() {
        return mResp;
    }
    
    /**
     * A null or empty reply only sets PARSE_ERR and leaves any earlier response in place; a
     * non-empty reply replaces the response but leaves the processing code unchanged.
     */
    public void setResp(String respStr) {
        if (StringUtils.IsEmpty(respStr)) {
            this.mProcessCode = ProcessCode.PARSE_ERR;
        } else {
            mResp = parseResp(respStr);
        }
    }
    
    public void setResp(AbstrResp resp) {
        this.mResp = resp;
    }
    
    public ReqType getReqType() {
        return mType;
    }
    
    public void setProcessCode(ProcessCode newCode) {
        mProcessCode = newCode;
    }
    
    public ProcessCode getProcessCode() {
        return mProcessCode;
    }
    
    public int getId() {
        return mId;
    }
    
    public boolean isGetMethod() {
        return mIsGetMethod;
    }
    
    /**
     * Runs prepareParams into the same map on every call, so values added earlier through
     * setParameter stay unless the subclass overwrites them.
     */
    public Map<String, String> makeParams() {
        prepareParams();
        return mParams;
    }
    
    protected abstract void prepareParams();
    protected abstract AbstrResp parseResp(String respStr);
    
    // 根据不同的协议，获得对应端口的 Request URI
    public abstract String getReqUri();
    
    /**
     * A null key or value is dropped silently instead of being stored.
     */
    public void setParameter(String key, String value) {
        if (!(key == null || value == null)) {
            mParams.put(key, value);
        }
    }
    
    public String getParameter(String key) {
        if (key == null || mParams == null) {
            return null;
        }
        return mParams.get(key);
    }
    
    /**
     * Acts only when both keys are present: year and month are removed and joined with a dash into
     * publish_date, so values "A" and "B" become "A-B".
     */
    protected void mergeYearMonthParams() {
        if (mParams != null && mParams.containsKey("year") && mParams.containsKey("month")) {
            String year = mParams.remove("year");
            String month = mParams.remove("month");
            mParams.put("publish_date", (year + "-" + month));
        }
    }
    
}
