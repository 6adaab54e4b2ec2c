/*
 * Checked exception that carries an integer error code alongside its message, with int constants
 * naming the codes a caller may pass. The two-argument constructor stores the code and builds the
 * message from the given text with the code appended. The other constructors leave the code at 0.
 * Callers read the code back through getErrorCode to decide how to react.
 */
package com.mobile.exception;

/*
 * NetClient特有异常
 */
public final class PNetSDKException extends Exception {
    private static final long serialVersionUID = 1L;

    /** 无错误 */  
    public static final int RTSPCLIENT_NOERROR = 0;
    /** 用于初始化库的HPR_Init调用失败（本地库初始化失败，无法进行媒体库调用）*/
    public static final int RTSPCLIENT_HPRINIT_FAIL = 1;
    /** 库没有初始化 */
    public static final int RTSPCLIENT_NOINIT = 2;
    /** 内存不足 */
    public static final int RTSPCLIENT_MALLOC_FAIL = 3;
    /** SDK对象索引无效（超出SDK合法的索引范围或者是无效索引） */
    public static final int RTSPCLIENT_OBJECTINVLID_ERROR = 4;
    /** 超过允许的最大视频连接数 */
    public static final int RTSPCLIENT_OVER_MAXLINK = 5;
    /** 函数参数错误 */
    public static final int RTSPCLIENT_PARAMETER_ERROR = 6;
    /** 该协议不支持 */
    public static final int RTSPCLIENT_PROTOCOL_NOTSUPPORT = 10;
    
    /** 引擎未初始化  */
    public static final int RTSPCLIENT_ENGINEER_NOINIT = 11;
    /** 引擎没有创建视频播放 */
    public static final int RTSPCLIENT_ENGINEER_NOPLAYING = 12;
    /** url错误 */
    public static final int RTSPCLIENT_RTSPURL_ERROR = 13;
    /** URL解析失败 */
    public static final int 	RTSPCLIENT_PARSEURL_FAIL = 14;
    /** 连接服务器失败 */
    public static final int 	RTSPCLIENT_CONNECTSERV_FAIL = 15;
    /** DESCRIBE失败 （没有找到视频）*/
    public static final int 	RTSPCLIENT_DESCRIBE_FAIL = 16;
    /** SETUP失败（双方协商视频参数失败） */
    public static final int 	RTSPCLIENT_SETUP_FAIL = 17;
    /** PLAY失败 （播放失败）*/
    public static final int 	RTSPCLIENT_PLAY_FAIL = 18;
    /** 初始化实例 失败*/
    public static final int RTSPCLIEMT_INIT_FAIL = 19;
    
    /**
     * These codes start at 1000, well above the 0 to 19 range of the constants above, so the two
     * groups cannot share a value.
     */
    public static final int ERROR_NETSDK_HANDLE_NULL = 1000;
    
    public static final int ERROR_NETSDK_URI_NULL = 1001;
    
    public static final int ERROR_NETSDK_URI_PARSE_FAIL = 1002;
    
    /** index is invalid */
    public static final int ERROR_NETSDK_INDEX_INVALID = 1003;
    
    /**
     * Stays 0, the same value as RTSPCLIENT_NOERROR, unless the two-argument constructor sets it.
     */
    private int mErrorCode = 0;
    
    public PNetSDKException() {
        super();
    }

    public PNetSDKException(final String msg) {
        super(msg);
    }

    /**
     * The code is not checked against the constants, so any int is stored; for example ("connect",
     * 15) gives the message "connect ErrorCode: 15" and getErrorCode returns 15.
     */
    public PNetSDKException(final String msg, final int code) {
        super(getExceptionMessage(msg, code));
        mErrorCode = code;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * A null or empty message yields an empty message rather than one holding only the code, so
     * (null, 13) leaves getMessage empty while getErrorCode still returns 13.
     */
    private static String getExceptionMessage(final String msg, final int code) {
        if ((msg == null) || msg.equals("")) {
            return "";
        }
        return msg + " ErrorCode: " + code;
    }
}
