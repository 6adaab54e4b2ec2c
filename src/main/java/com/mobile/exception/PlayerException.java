/*
 * Checked exception for player failures that pairs a message with an integer code chosen from the
 * constants below. Only the two-argument constructor records the code, and it also appends the
 * code to the message text; getErrorCode returns it afterwards. The no-argument and message-only
 * constructors keep the code at 0, which equals PLAYER_NOERROR.
 */
package com.mobile.exception;

/*
 * Player 特有异常
 */
public final class PlayerException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Also the default of mErrorCode, so an exception built without a code reports this value.
     */
    public static final int PLAYER_NOERROR = 0;

    /** 参数超出范围 */
    public static final int PLAYER_PARA_OVER = 1;
    /** 调用顺序错误 */
    public static final int PLAYER_ORDER_ERROR = 2;
    /** 定时器错误 */
    public static final int PLAYER_TIMER_ERROR = 3;
    /** 没有合适的视频解码器 */
    public static final int PLAYER_DEC_VIDEO_ERROR = 4;
    /** 没有合适的音频解码器 */
    public static final int PLAYER_DEC_AUDIO_ERROR = 5;
    /** 内存分配失败 */
    public static final int PLAYER_ALLOC_MEMORY_ERROR = 6;
    /** 文件操作错误 */
    public static final int PLAYER_OPEN_FILE_ERROR = 7;
    /** 创建播放对象失败 */
    public static final int PLAYER_PLAYM4_CREATE_OBJ_ERROR = 8;
    /** 指定buffer超过设定的最大值 */
    public static final int PLAYER_BUF_OVER = 11;
    /** 创建音频设备失败 */
    public static final int PLAYER_CREATE_SOUND_ERROR = 12;
    /** 设置音量失败 */
    public static final int PLAYER_SET_VOLUME_ERROR = 13;
    /** 播放方式支持文件播放 */
    public static final int PLAYER_SUPPORT_FILE_ONLY = 14;
    /** 播放方式支持流播放 */
    public static final int PLAYER_SUPPORT_STREAM_ONLY = 15;
    /** 该player库不支持运行平台 */
    public static final int PLAYER_SYS_NOT_SUPPORT = 16;
    /** 无法确定文件头 */
    public static final int PLAYER_FILEHEADER_UNKNOWN = 17;
    /** 库与编码程序 版本不匹配 */
    public static final int PLAYER_VERSION_INCORRECT = 18;
    /** 初始化解码器失败 */
    public static final int PLAYER_INIT_DECODER_ERROR = 19;
    /** 文件太小或编码程序出错 */
    public static final int PLAYER_CHECK_FILE_ERROR = 20;
    /** 多媒体时钟设置失败 */
    public static final int PLAYER_INIT_TIMER_ERROR = 21;
    /** 系统不支持Blt */
    public static final int PLAYER_BLT_ERROR = 22;
    /** 不能打开多个流文件 */
    public static final int PLAYER_OPEN_FILE_ERROR_MULTI = 24;
    /** 不能打开多个视频流 */
    public static final int PLAYER_OPEN_FILE_ERROR_VIDEO = 25;
    /** 压缩JPEG失败 */
    public static final int PLAYER_JPEG_COMPRESS_ERROR = 26;
    /** 不支持该功能的流格式 */
    public static final int PLAYER_EXTRACT_NOT_SUPPORT = 27;
    /** 提取流数据失败 */
    public static final int PLAYER_EXTRACT_DATA_ERROR = 28;
    /** 密钥错误 */
    public static final int PLAYER_SECRET_KEY_ERROR = 29;
    /** 解码关键参考帧错误 */
    public static final int PLAYER_DECODE_KEYFRAME_ERROR = 30;
    /** 需要更多的数据 */
    public static final int PLAYER_NEED_MORE_DATA = 31;
    /** 无效的play port */
    public static final int PLAYER_INVALID_PORT = 32;

    /**
     * Set apart from the 1 to 32 range of the specific codes above.
     */
    public static final int PLAYER_FAIL_UNKNOWN = 99;

    /**
     * Written only by the two-argument constructor and not changed afterwards, since the class has
     * no setter.
     */
    private int mErrorCode = 0;

    public PlayerException() {
        super();
    }

    public PlayerException(final String msg) {
        super(msg);
    }

    /**
     * Any int is accepted as the code; for example ("open", 7) gives the message "open ErrorCode:
     * 7" and getErrorCode returns 7.
     */
    public PlayerException(final String msg, final int code) {
        super(getExceptionMessage(msg, code));
        mErrorCode = code;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns empty text for a null or empty message instead of the code alone, so ("", 32)
     * produces an empty message while the constructor still keeps 32 as the code.
     */
    private static String getExceptionMessage(final String msg, final int code) {
        if ((msg == null) || msg.equals("")) {
            return "";
        }
        return msg + " ErrorCode: " + code;
    }
}
