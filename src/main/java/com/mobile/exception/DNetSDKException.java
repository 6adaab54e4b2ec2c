/*
 * Exception for device-SDK failures. Codes below 1000 are the SDK's own values, which the engine
 * passes on from NET_DVR_GetLastError. Codes from 1000 up come from the engine's local checks. The
 * code is kept in a field apart from the message, so callers can branch on getErrorCode() whatever
 * the text says. The three-argument constructor also adds the code to the message.
 */
package com.mobile.exception;

/*
 * 设备SDK特有异常
 */
public final class DNetSDKException extends Exception {
    private static final long serialVersionUID = 1L;

    /** 无错误 */
    public static final int NET_DVR_NOERROR = 0;
    /** 用户名或密码错误 */
    public static final int NET_DVR_PASSWORD_ERROR = 1;
    /** SDK未初始化 */
    public static final int NET_DVR_NOINIT = 3;
    /** 连接服务器失败 */
    public static final int NET_DVR_NETWORK_FAIL_CONNECT = 7;
    /** 调用次序错误 */
    public static final int NET_DVR_ORDER_ERROR = 12;
    /** 参数错误 */
    public static final int NET_DVR_PARAMETER_ERROR = 17;
    /** DVR操作失败 */
    public static final int NET_DVR_DVROPRATEFAILED = 29;
    /** 用户不存在（未登录） */
    public static final int NET_DVR_USERNOTEXIST = 47;

    /** Codes from 1000 up belong to the engine, as in PNetSDKException. */
    public static final int ERROR_NETSDK_HANDLE_NULL = 1000;

    /**
     * Thrown by DNetSDKEngine.parseUrl when it is given a null Uri.
     */
    public static final int ERROR_NETSDK_URI_NULL = 1001;

    /**
     * Thrown by DNetSDKEngine.parseUrl when a parameter is missing or not a number.
     */
    public static final int ERROR_NETSDK_URI_PARSE_FAIL = 1002;

    /** no running live view or playback */
    public static final int ERROR_NETSDK_INDEX_INVALID = 1003;

    /**
     * Stays 0, equal to NET_DVR_NOERROR, when a constructor without a code is used.
     */
    private int mErrorCode = 0;

    public DNetSDKException() {
        super();
    }

    public DNetSDKException(final String msg) {
        super(msg);
    }

    public DNetSDKException(final String msg, final int code) {
        // The message is built before the code is stored, e.g. ("NET_DVR_RealPlay failed!", 47)
        // gives "NET_DVR_RealPlay failed! ErrorCode: 47".
        super(getExceptionMessage(msg, code));
        mErrorCode = code;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    private static String getExceptionMessage(final String msg, final int code) {
        // A null or empty message gives an empty text with no code in it; getErrorCode() still
        // returns the code.
        if ((msg == null) || msg.equals("")) {
            return "";
        }
        return msg + " ErrorCode: " + code;
    }
}
