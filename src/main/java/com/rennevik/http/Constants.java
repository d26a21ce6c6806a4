package com.rennevik.http;

public final class Constants {

    /**
     * Never instantiated; the class only holds constants.
     */
    private Constants(){}
    
    /*响应内容的类型*/
    public enum ERespBodyType{
    	EString,
    	EFile,
    	EStream,
    	EFileNormal
    }
    
    /*Http Request返回的结果状态码*/
    public enum EHttpResultState{
    	EOK,//Http请求如愿完成.
    			
    	EBadURL,//URL本身的语法错误。
    	EFailed,//Http请求因其它原因失败
    	EHTTPErr,//HTTP回报给出的Code有问题。
    	EConnFailed,//连接服务器失败。
    	EConnTimeout,//连接超时
    	ESendTimeout,//发送超时
    	EDownloading,//当前还在下载
    	ERespondLenOutofMax;//下载的长度大于预定的最大长度。
    }
    
    /**
     * 200 is the standard HTTP success status.
     */
    public static final int HTTP_RESP_CODE_OK = 200;//HTTP回应OK
    //无效的请求ID。
    public static final int HTTP_REQ_INVALID_ID = -1;
    //发送缓存清理请求时的字符串
    public static final String INVALID_CACHE_FILE_CHECK = "invalid_cache_file_check_broadcast";
    
}
