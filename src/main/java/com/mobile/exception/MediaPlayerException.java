package com.mobile.exception;

/*
 * MediaPlayer封装特有的异常
 */
public final class MediaPlayerException extends Exception {
    /**
     * Fixed so serialized instances stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    public static final int NO_ERROR = 0;

    /** 参数异常 */
    public static final int ERROR_PARAM_EXCEPTION = 1;

    /** 不支持的操作 */
    public static final int ERROR_NOT_SUPPORT_OPERATION = 2;

    /** Decordec handle is null */
    public static final int ERROR_PLAYER_HANDLE_NULL = 3;

    /** play port max */
    public static final int ERROR_PLAYER_PORT = 4;

    /** netsdk handle is null */
    public static final int ERROR_NETSDK_HANDLE_NULL = 5;

    /** uri is null */
    public static final int ERROR_URI_NULL = 6;

    /** uri resolve error */
    public static final int ERROR_URI_PARSE = 7;

    /** record failed */
    public static final int ERROR_RECORD_FAILED = 8;

    /** capture file create failed */
    public static final int ERROR_CAPTURE_FILE_CREATE_FAILED = 9;

    /** capture file write failed */
    public static final int ERROR_CAPTURE_FILE_WRITE_FAILED = 10;

    /** capture thumbnail picture file create failed */
    public static final int ERROR_CAPTURE_THUMBAIL_PIC_CREATE_FAILED = 11;

    /** capture thumbnail picture file write failed */
    public static final int ERROR_CAPTURE_THUMBAIL_PIC_WRITE_FAILED = 12;

    /** capture picture file wrong data */
    public static final int ERROR_CAPTURE_PIC_DATA_ERROR = 13;

    /** the state of MediaPlayer is not playing yet */
    public static final int ERROR_MEDIAPLAYER_NOT_NO_PLAYING = 14;

    /** no surface parameter */
    public static final int ERROR_MEDIAPLAYER_SURFACE_NULL = 15;

    /** no SurfaceMessageCallback parameter */
    public static final int ERROR_MEDIAPLAYER_MESSAGE_CALLBACK_NULL = 16;

    /** the state of MediaPlayer is start yet */
    public static final int ERROR_MEDIAPLAYER_IS_START_STATE = 17;

    /** the state of MediaPlayer is stop yet */
    public static final int ERROR_MEDIAPLAYER_IS_STOP_STATE = 18;

    /** the channel is not opening video */
    public static final int ERROR_MEDIAPLAYER_NOT_OPEN = 19;

    /** out of memory */
    public static final int ERROR_MEDIAPLAYER_OUT_OF_MEMORY = 20;

    /**
     * Stays 0, the same as NO_ERROR, when a constructor without a code is used, so 0 cannot tell
     * "no code given" from NO_ERROR.
     */
    private int mErrorCode = 0;

    public MediaPlayerException() {
        super();
    }

    public MediaPlayerException(final String msg) {
        super(msg);
    }

    public MediaPlayerException(final String msg, final int code) {
        // The message is built in a static helper because super() must run first. The field is set
        // only after that.
        super(getExceptionMessage(msg, code));
        mErrorCode = code;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * For ("open failed", 19) this yields "open failed ErrorCode: 19".
     */
    private static String getExceptionMessage(final String msg, final int code) {
        // A null or empty msg gives an empty message with no code in it. The code is then readable
        // only through getErrorCode().
        if ((msg == null) || msg.equals("")) {
            return "";
        }
        return msg + " ErrorCode: " + code;
    }
}
