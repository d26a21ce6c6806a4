package com.rennevik.framework;

public interface Asker {
	/**
	 * response the request of msg
	 * @param msg
	 */
    void doResp(Msg msg);
    
    /**
     * Ask the Msg whether allow responding asynchronously. 
     * If true, the response is handed to doResp directly by the caller of dispatch.
     * If false, the work for the msg will work in inner thread of dispatcher.
     * @return
     */
    boolean isDoRespAsynchro();

}
