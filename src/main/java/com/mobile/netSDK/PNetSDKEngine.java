/*
 * Wraps the RtspClient SDK to run live streams and time-ranged playback, and to copy the incoming
 * stream into a file. Each start call gets the client, creates an engine registered with this
 * object as its callback, keeps that engine's index in mRtspEngineIndex, and starts either a plain
 * RTSP session or a playback-by-time request. The playback address, times and device credentials
 * are first parsed out of the uri string. The SDK then delivers data to onDataCallBack, which
 * forwards every buffer to the listener, caches the stream head and, while mRecordMark is set,
 * appends stream data to the record file. startRecord only works after a session has started and a
 * head has arrived; stopRecord closes the file. onMessageCallBack records the end of playback and
 * forwards other messages.
 */
package com.mobile.netSDK;

import android.net.Uri;
import android.util.Log;

import com.hik.mcrsdk.rtsp.ABS_TIME;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hik.mcrsdk.rtsp.RtspClientCallback;
import com.mobile.exception.PNetSDKException;
import com.mobile.util.CLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 私有SDK引擎。
 * 
 */
final class PNetSDKEngine implements NetSDKEngine, RtspClientCallback {

    /**
     * 标签。
     */
    private static final String TAG = "PNetSDKEngine";
    /**
     * 错误句柄。
     */
    private final int ERROR_HANDLE = -1;
    /**
     * 开始参数。
     */
    private final String STARTTIME = "starttime";
    /**
     * 结束参数。
     */
    private final String ENDTIME = "endtime";
    /**
     * 设备名参数。
     */
    private final String DEVICE_NAME = "devicename";
    /**
     * 设备密码参数。
     */
    private final String DEVICE_PASSWORD = "devicepassword";
    /**
     * SDK直播启动状态标识。
     */
    private final int NETSDK_LIVE_START_STATE = 1;
    /**
     * SDK直播停止状态标识。
     */
    private final int NETSDK_LIVE_STOP_STATE = 2;
    /**
     * SDK回放启动状态标识。
     */
    private final int NETSDK_PLAYBACK_START_STATE = 3;
    /**
     * SDK回放停止状态标识。
     */
    private final int NETSDK_PLAYBACK_STOP_STATE = 4;
    /**
     * SDK回放结束状态标识。
     */
    private final int NETSDK_PLAYBACK_FINISH = 100;
    /**
     * SDK回放初始位置。
     */
    private final int NETSDK_PLAYBACK_INIT_POSITION = 0;
    /**
     * 开始时间。
     */
    private ABS_TIME mStartTime = null;
    /**
     * 结束时间。
     */
    private ABS_TIME mEndTime = null;
    /**
     * 设备名。
     */
    private String mDeviceName = "";
    /**
     * 设备密码。
     */
    private String mDevicePassword = "";
    /**
     * SDK状态。
     */

    private int mNetSDKState = NETSDK_PLAYBACK_STOP_STATE;

    /**
     * Rtsp引擎索引。
     */

    private int mRtspEngineIndex = ERROR_HANDLE;

    /**
     * 记录标记。
     */

    private boolean mRecordMark = false;

    /**
     * 回放位置，默认回放起始位置。
     */

    private int mPlaybackPos = NETSDK_PLAYBACK_INIT_POSITION;

    /**
     * SDK地址。
     */

    private String mUrl = "";

    /**
     * 录像文件。
     */

    private File mRecordFile = null;

    /**
     * 头数据缓存。
     */

    private ByteBuffer mStreamHeadDataBuffer = null;

    /**
     * 录像文件输出流。
     */
    private FileOutputStream mRecordFileOutputStream = null;

    /**
     * Rtsp客户端。
     */
    private RtspClient mRtspClient = null;

    /**
     * 数据与消息监听者。
     */
    private DataAndMessageCallback mDataAndMessageListener = null;

    /**
     * 初始化。
     * 
     * @throws PNetSDKException 私有异常
     */
    private void initialize() throws PNetSDKException {

        // Whatever the SDK returns is kept in mRtspClient; a null result aborts the start with
        // ERROR_NETSDK_HANDLE_NULL before any engine is created.
        mRtspClient = RtspClient.getInstance();
        if (null == mRtspClient) {

            throw new PNetSDKException("initialize() RtspClinet is null!",
                    PNetSDKException.ERROR_NETSDK_HANDLE_NULL);
        }
    }

    /**
     * 设置数据与消息的回调接口。
     * 
     * @param dataAndMessageListener 数据与消息的回调接口
     */
    @Override
    public void setDataAndMessageListener(DataAndMessageCallback dataAndMessageListener) {

        // A null listener is allowed: both callbacks check for null before forwarding, so clearing
        // it only stops forwarding.
        this.mDataAndMessageListener = dataAndMessageListener;
    }

    /**
     * 启动直播。
     * 
     * @param uri 地址
     * @throws PNetSDKException 私有异常
     */

    @Override
    public void liveStart(Uri uri) throws PNetSDKException {

        CLog.d(TAG, "liveStart(), uri:" + uri.toString());

        // initialize must run before the engine start, because startRtspEngineForLive throws
        // ERROR_NETSDK_HANDLE_NULL while mRtspClient is null.
        initialize();
        startRtspEngineForLive(uri);
    }

    /**
     * 启动直播Rtsp引擎。
     * 
     * @param uri 地址
     * @throws PNetSDKException 私有异常
     */
    private void startRtspEngineForLive(Uri uri) throws PNetSDKException {

        if (null == uri) {

            throw new PNetSDKException("PNetSDKEngine start failed!",
                    PNetSDKException.ERROR_NETSDK_URI_NULL);
        }

        if (null == mRtspClient) {

            throw new PNetSDKException("startRtspEngine() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_HANDLE_NULL);
        }
        // Passing this registers both callbacks, so data and messages for the new engine arrive in
        // onDataCallBack and onMessageCallBack.
        mRtspEngineIndex = mRtspClient.createRtspClientEngine(this, 3);

        if (ERROR_HANDLE == mRtspEngineIndex) {

            // The index stays ERROR_HANDLE here, so the later stop, pause, resume, fast and slow
            // calls reject with ERROR_NETSDK_INDEX_INVALID.
            throw new PNetSDKException("RtspClient createRtspClientEngine failed!", mRtspClient.getLastError());
        }

        boolean ret = mRtspClient.startRtspProc(mRtspEngineIndex, uri.toString());
        if (!ret) {

            // The error code is read before the engine is released, so the exception carries the
            // code from startRtspProc.
            int errorCode = mRtspClient.getLastError();
            mRtspClient.releaseRtspClientEngineer(mRtspEngineIndex);
            throw new PNetSDKException("RtspClient startRtspProc failed!", errorCode);
        }

        // The live started state is one of the two states in which startRecord will open a record
        // file.
        mNetSDKState = NETSDK_LIVE_START_STATE;
    }

    /**
     * 停止直播。
     */

    @Override
    public void liveStop() {
        try {
            // Failures are only printed, so liveStop never throws; a second call finds the index
            // reset and prints an ERROR_NETSDK_INDEX_INVALID exception.
            stopRtspEngine();
        } catch (PNetSDKException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 停止Rtsp引擎。
     * 
     * @throws PNetSDKException 私有异常
     */

    private void stopRtspEngine() throws PNetSDKException {

        if (null == mRtspClient) {
            throw new PNetSDKException("stopRtspEngine() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_HANDLE_NULL);
        }

        if (ERROR_HANDLE == mRtspEngineIndex) {
            throw new PNetSDKException("stopRtspEngine() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_INDEX_INVALID);
        }

        // Stop comes before release. Resetting the index afterwards makes any later control call
        // fail with INDEX_INVALID instead of acting on a released engine.
        mRtspClient.stopRtspProc(mRtspEngineIndex);
        mRtspClient.releaseRtspClientEngineer(mRtspEngineIndex);
        mRtspEngineIndex = ERROR_HANDLE;

        // Recording is not touched here: mRecordMark and the open file stay as they are until
        // stopRecord is called.
        mNetSDKState = NETSDK_LIVE_STOP_STATE;
    }

    /**
     * 启动录像。
     * 
     * @param filePath 文件路径
     * @param fileName 文件名称
     * @return 结果
     */

    @Override
    public boolean startRecord(String filePath, String fileName) {

        // Only a started live or playback session may record. In either stop state this returns
        // false before any file is created.
        if (mNetSDKState != NETSDK_LIVE_START_STATE && mNetSDKState != NETSDK_PLAYBACK_START_STATE) {
            return false;
        }

        // createRecordFile sets mRecordFile. writeStreamHead then needs mStreamHeadDataBuffer,
        // which is filled only by a key 1 data callback, so recording fails until a head has
        // arrived.
        boolean ret = createRecordFile(filePath, fileName);
        if (!ret) {
            return false;
        }

        ret = writeStreamHead(mRecordFile);
        if (!ret) {
            // removeRecordFile deletes the file at that path, whether or not createRecordFile made
            // it, and clears mRecordFile.
            removeRecordFile();
            return false;
        }

        // The mark is set only after the head is written, so key 2 stream data is appended behind
        // the head in the file.
        mRecordMark = true;
        return true;
    }

    /**
     * 停止录像。
     */

    @Override
    public synchronized void stopRecord() {

        // Calling stopRecord again does nothing once the mark is cleared.
        if (!mRecordMark) {
            return;
        }
        // Clearing the flag first stops processRecordData from passing further buffers on. Both
        // this method and writeStreamData are synchronized, so a write already in progress
        // finishes before the stream closes.
        mRecordMark = false;
        stopWriteStreamData();
    }

    /**
     * 停止写流数据。
     */
    private void stopWriteStreamData() {

        if (null == mRecordFileOutputStream) {
            return;
        }

        // Flush, then close. The finally block clears both fields even when close throws, so the
        // next startRecord opens a fresh stream.
        try {
            mRecordFileOutputStream.flush();
            mRecordFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mRecordFileOutputStream = null;
            mRecordFile = null;
        }
    }

    /**
     * 创建录像文件。
     * 
     * @param filePath 文件路径
     * @param fileName 文件名称
     * @return 是否创建成功
     */

    private boolean createRecordFile(String filePath, String fileName) {

        // A null or empty path or name returns false and leaves mRecordFile unchanged.
        if (null == filePath || filePath.equals("")) {

            return false;
        }

        if (null == fileName || fileName.equals("")) {

            return false;
        }
        try {
            // The path is joined with the platform separator, e.g. "/sdcard/rec" and "a.mp4" give
            // "/sdcard/rec/a.mp4". An existing file is reused, and a missing parent directory
            // makes createNewFile throw IOException.
            mRecordFile = new File(filePath + File.separator + fileName);
            if (null != mRecordFile) {

                if (!mRecordFile.exists()) {

                    mRecordFile.createNewFile();
                }
            }
        } catch (IOException e) {

            e.printStackTrace();
            // With mRecordFile cleared, writeStreamData refuses to write.
            mRecordFile = null;
            return false;
        }

        return true;
    }

    /**
     * 写流的头数据。
     * 
     * @param recordFile 文件
     * @return 是否写成功
     */

    private boolean writeStreamHead(File recordFile) {

        // A null head buffer means no key 1 header has arrived since the last failure, so
        // recording cannot start.
        if (null == recordFile || null == mStreamHeadDataBuffer) {

            return false;
        }

        // The buffer was allocated with exactly the header length, so array() holds the whole head
        // regardless of the buffer position.
        byte[] headerBytes = mStreamHeadDataBuffer.array();
        if (null == headerBytes) {

            mStreamHeadDataBuffer = null;
            return false;
        }

        try {

            if (null == mRecordFileOutputStream) {

                // FileOutputStream(File) opens without append, so an existing file at this path is
                // truncated and then starts with the head.
                mRecordFileOutputStream = new FileOutputStream(recordFile);
            }

            // Later stream data goes through this same stream, so it follows the head in order.
            mRecordFileOutputStream.write(headerBytes, 0, headerBytes.length);
            return true;
        } catch (Exception e) {

            e.printStackTrace();
            if (null != mRecordFileOutputStream) {
                try {
                    mRecordFileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Dropping the cached head makes later startRecord calls fail until a new key 1 header
            // arrives.
            mRecordFileOutputStream = null;
            mStreamHeadDataBuffer = null;
            return false;
        }
    }

    /**
     * 移除录像文件。
     */

    private void removeRecordFile() {

        try {

            if (null == mRecordFile) {

                return;
            }
            // The result of delete is ignored; the field is cleared either way.
            mRecordFile.delete();
            mRecordFile = null;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 启动回放。
     * 
     * @param uri 地址
     * @throws PNetSDKException 私有异常
     */

    @Override
    public void playbackStart(Uri uri) throws PNetSDKException {

        // The null check comes first because the log line below calls uri.toString().
        if (null == uri) {
            throw new PNetSDKException("PNetSDKEngine start failed!",
                    PNetSDKException.ERROR_NETSDK_URI_NULL);
        }

        CLog.d(TAG, "playbackStart(), uri:" + uri.toString());

        initialize();

        // The parse fills mUrl, mStartTime, mEndTime, mDeviceName and mDevicePassword, which the
        // engine start reads.
        boolean ret = parsePlaybackUrl(uri.toString());
        if (!ret) {
            throw new PNetSDKException("initialize(url) parse failed!",
                    PNetSDKException.ERROR_NETSDK_URI_PARSE_FAIL);
        }

        // Missing times or credentials are not caught by the parse; startRtspEngineForPlayback
        // rejects them with ERROR_NETSDK_URI_PARSE_FAIL.
        startRtspEngineForPlayback(mStartTime, mEndTime);
    }

    /**
     * 解析回放地址（uri）。
     * 
     * @param uriString 地址字符串
     * @return boolean
     */

    private boolean parsePlaybackUrl(String uriString) {

        if (null == uriString || uriString.equals("")) {
            return false;
        }
        try {
            String[] urlParts = uriString.split("\\|&");
            if (urlParts == null || urlParts.length == 0 || urlParts[0].equals("")) {
                return false;
            }
            mUrl = urlParts[0];

            // The keys are searched across the whole string, not only after the separator. A
            // missing time becomes null here instead of failing the parse.
            mStartTime = getTime(uriString, STARTTIME);

            mEndTime = getTime(uriString, ENDTIME);

            mDeviceName = getValue(uriString, DEVICE_NAME);

            mDevicePassword = getValue(uriString, DEVICE_PASSWORD);

            return true;
        } catch (Exception e) {
            // A non-numeric time makes Long.valueOf throw NumberFormatException, which ends up
            // here and fails the parse.
            e.printStackTrace();

            return false;
        }
    }

    private ABS_TIME getTime(String uriString, String key) {

        // getValue returns "" for a missing key; that maps to 0 and then to a null ABS_TIME.
        String timeText = getValue(uriString, key);
        long time;
        if (timeText.equals("")) {
            time = 0L;
        } else {
            // The value is read as epoch milliseconds, because transformToAbs_TIME passes it to
            // Calendar.setTimeInMillis.
            time = Long.valueOf(timeText);
        }
        return transformToAbs_TIME(time);
    }
    
    private ABS_TIME transformToAbs_TIME(long time) {

        // Zero or a negative value counts as absent.
        if (time <= 0) {
            return null;
        }

        // Fields are taken in the device default time zone and milliseconds are dropped. One is
        // added to the month because Calendar months start at zero, so index 0 is stored as 1.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        ABS_TIME absTime = new ABS_TIME();
        absTime.setYear(calendar.get(Calendar.YEAR));
        absTime.setMonth(calendar.get(Calendar.MONTH) + 1);
        absTime.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        absTime.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        absTime.setMinute(calendar.get(Calendar.MINUTE));
        absTime.setSecond(calendar.get(Calendar.SECOND));

        return absTime;
    }

    /**
     * 获取地址中的值。
     * 
     * @param srcUrl 地址
     * @param key 选择字符串
     * @return 地址中的值
     */

    static String getValue(String srcUrl, String key) {

        // This never returns null, so callers can call equals on the result without a check.
        if (null == srcUrl || null == key) {
            return "";
        }
        if (srcUrl.length() == 0 || key.length() == 0) {
            return "";
        }
        String value = "";
        // Keys match in any case and values keep theirs: "DeviceName=Admin" yields "Admin".
        String compactUrl = srcUrl.replaceAll("\\s+", "");
        // Any of &, ;, / or | ends a segment, so a value cannot contain those characters. For
        // example "a|&devicename=u" splits into "a", "", "devicename=u".
        String[] segments = compactUrl.split("[&;/|]");
        for (String segment : segments) {
            StringBuilder builder = new StringBuilder();
            builder.append("^");
            // The key is placed into the regex unescaped. The ^ anchor stops "xdevicename=u" from
            // matching, and ".+" means "devicename=" with nothing after it yields no value.
            builder.append(key).append("=.+");
            Pattern pattern = Pattern.compile(builder.toString(),
                    Pattern.DOTALL + Pattern.MULTILINE + Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(segment);
            // The loop does not stop at the first match, so when a key appears in several segments
            // the last one wins.
            if (matcher.find()) {
                String matcherString = matcher.group();
                // Skips the key and the "=": for "devicename=u" that is 10 + 1 = 11 characters,
                // leaving "u".
                value = matcher.group().substring(key.length() + 1, matcherString.length());
            }
        }
        return value;
    }

    /**
     * 启动回放Rtsp引擎。
     * 
     * @param startTime 回放开始时间
     * @param endTime 回放结束时间
     * @throws PNetSDKException 私有异常
     */

    private void startRtspEngineForPlayback(ABS_TIME startTime, ABS_TIME endTime) throws PNetSDKException {

        // Every field is required. An empty password or a missing start or end time fails here
        // before any engine is created.
        if (null == mUrl || mUrl.equals("") || null == mDeviceName || mDeviceName.equals("")
                || null == mDevicePassword || mDevicePassword.equals("") || null == startTime || null == endTime) {

            throw new PNetSDKException("startNetSDKPlayback() failed!",
                    PNetSDKException.ERROR_NETSDK_URI_PARSE_FAIL);
        }

        if (null == mRtspClient) {
            throw new PNetSDKException("startRtspEnginePlayback() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_HANDLE_NULL);
        }
        // A new engine is created on every call, which is why playbackLocate stops the running
        // engine first.
        mRtspEngineIndex = mRtspClient.createRtspClientEngine(this, 3);

        if (ERROR_HANDLE == mRtspEngineIndex) {

            // Unlike the live path, this failure reports the fixed INDEX_INVALID code rather than
            // getLastError.
            throw new PNetSDKException("startRtspEnginePlayback() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_INDEX_INVALID);
        }

        CLog.d(TAG, "startRtspEngineForPlayback(), mUrl:" + mUrl);
        CLog.d(TAG, "startRtspEngineForPlayback(), mDeviceName:" + mDeviceName);
        // The password is masked in the log; only the address and device name appear.
        CLog.d(TAG, "startRtspEngineForPlayback(), mDevicePassword:******");
        boolean ret = mRtspClient.playbackByTime(mRtspEngineIndex, mUrl, mDeviceName, mDevicePassword, startTime,
                endTime);
        if (!ret) {

            int errorCode = mRtspClient.getLastError();
            // As in the live path, the error code is read before the release so the exception
            // keeps the playbackByTime failure code.
            mRtspClient.releaseRtspClientEngineer(mRtspEngineIndex);
            throw new PNetSDKException("RtspClient startRtspEnginePlayback failed!", errorCode);
        }

        mNetSDKState = NETSDK_PLAYBACK_START_STATE;
    }

    /**
     * 停止回放。
     */

    @Override
    public void playbackStop() {
        try {
            // Failures are only printed, so playbackStop never throws.
            stopRtspEngineForPlayback();
        } catch (PNetSDKException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 停止回放Rtsp引擎。
     * 
     * @throws PNetSDKException 私有异常
     */

    private void stopRtspEngineForPlayback() throws PNetSDKException {

        if (null == mRtspClient) {
            throw new PNetSDKException("playbackStop() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_HANDLE_NULL);
        }

        if (ERROR_HANDLE == mRtspEngineIndex) {
            throw new PNetSDKException("playbackStop() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_INDEX_INVALID);
        }

        mRtspClient.stopRtspProc(mRtspEngineIndex);
        mRtspClient.releaseRtspClientEngineer(mRtspEngineIndex);
        mRtspEngineIndex = ERROR_HANDLE;
        // The position goes back to 0, so after a stop getPlaybackPosition no longer reports the
        // finish value of 100.
        mPlaybackPos = NETSDK_PLAYBACK_INIT_POSITION;

        mNetSDKState = NETSDK_PLAYBACK_STOP_STATE;
    }

    /**
     * 回放Resume。
     * 
     * @throws PNetSDKException 私有异常
     */

    @Override
    public void playbackResume() throws PNetSDKException {

        // Resume, pause, fast and slow act on the current engine only and leave mNetSDKState
        // unchanged.
        if (null == mRtspClient) {
            throw new PNetSDKException("playbackResume() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_HANDLE_NULL);
        }

        if (ERROR_HANDLE == mRtspEngineIndex) {

            throw new PNetSDKException("playbackResume() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_INDEX_INVALID);
        }

        boolean ret = mRtspClient.resume(mRtspEngineIndex);
        if (!ret) {

            throw new PNetSDKException("RtspClient resume failed!", mRtspClient.getLastError());
        }
    }

    /**
     * 回放Pause。
     * 
     * @throws PNetSDKException 私有异常
     */

    @Override
    public void playbackPause() throws PNetSDKException {

        if (null == mRtspClient) {
            throw new PNetSDKException("playbackPause() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_HANDLE_NULL);
        }

        if (ERROR_HANDLE == mRtspEngineIndex) {
            throw new PNetSDKException("playbackPause() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_INDEX_INVALID);
        }

        // A false result becomes an exception carrying the SDK's last error code.
        boolean ret = mRtspClient.pause(mRtspEngineIndex);
        if (!ret) {
            throw new PNetSDKException("RtspClient pause failed!", mRtspClient.getLastError());
        }
    }

    /**
     * 回放Fast。
     * 
     * @throws PNetSDKException 私有异常
     */

    @Override
    public void playbackFast() throws PNetSDKException {

        if (null == mRtspClient) {
            throw new PNetSDKException("playbackFast() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_HANDLE_NULL);
        }

        if (ERROR_HANDLE == mRtspEngineIndex) {
            throw new PNetSDKException("playbackFast() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_INDEX_INVALID);
        }

        // As with pause, a failed call is turned into an exception with getLastError.
        boolean ret = mRtspClient.playbackFast(mRtspEngineIndex);
        if (!ret) {

            throw new PNetSDKException("RtspClient playbackFast failed!", mRtspClient.getLastError());
        }
    }

    /**
     * 回放Slow。
     * 
     * @throws PNetSDKException 私有异常
     */

    @Override
    public void playbackSlow() throws PNetSDKException {

        if (null == mRtspClient) {
            throw new PNetSDKException("playbackSlow() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_HANDLE_NULL);
        }

        if (ERROR_HANDLE == mRtspEngineIndex) {
            throw new PNetSDKException("playbackSlow() RtspClient is null!",
                    PNetSDKException.ERROR_NETSDK_INDEX_INVALID);
        }
        // Same pattern as playbackFast: the two checks first, then the SDK call.
        boolean ret = mRtspClient.playbackSlow(mRtspEngineIndex);
        if (!ret) {
            throw new PNetSDKException("RtspClient playbackSlow failed!", mRtspClient.getLastError());
        }
    }

    /**
     * 回放Locate。
     * 
     * @param time 时间戳
     * @throws PNetSDKException 私有异常
     */

    @Override
    public void playbackLocate(long time) throws PNetSDKException {
        CLog.d(TAG ,"playbackLocate()");
        // A running playback engine is stopped first, so only one engine index is held. In other
        // states a new engine is started without a stop.
        if (mNetSDKState == NETSDK_PLAYBACK_START_STATE) {
            
            CLog.d(TAG ,"playbackLocate() mNetSDKState == NETSDK_PLAYBACK_START_STATE");
            stopRtspEngineForPlayback();
        }

        // The new start is the parsed mStartTime plus the offset, and the end time is unchanged.
        // mStartTime must already be set by an earlier playbackStart, since getLocationTime reads
        // it directly.
        startRtspEngineForPlayback(getLocationTime(time), mEndTime);
        mNetSDKState = NETSDK_PLAYBACK_START_STATE;
    }

    @Override
    public void playbackLocate(long time, Uri uri) throws PNetSDKException {
        CLog.d(TAG ,"playbackLocate()");
        // The stop also resets mPlaybackPos to 0 before the engine is replaced.
        if (mNetSDKState == NETSDK_PLAYBACK_START_STATE) {
            /*
             * 停止回放。
             */
            CLog.d(TAG ,"playbackLocate() mNetSDKState == NETSDK_PLAYBACK_START_STATE");
            stopRtspEngineForPlayback();
        }

        /*
         * 解析新的回放地址。
         */
        boolean ret = parsePlaybackUrl(uri.toString());
        // The new uri replaces the address, times and credentials, so the offset is measured from
        // the new start time. initialize is not called here, so mRtspClient must already be set.
        if (!ret) {
            throw new PNetSDKException("initialize(url) parse failed!",
                    PNetSDKException.ERROR_NETSDK_URI_PARSE_FAIL);
        }
        startRtspEngineForPlayback(getLocationTime(time), mEndTime);
        mNetSDKState = NETSDK_PLAYBACK_START_STATE;
        
    }

    /**
     * 获取位置时间。
     * 
     * @param time 时间毫秒
     * @return 绝对时间
     */
    private ABS_TIME getLocationTime(long time) {

        // Rebuilds the parsed start time as a Calendar in the default time zone, turning the
        // stored 1-based month back into Calendar's 0-based month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mStartTime.getYear());
        calendar.set(Calendar.MONTH, mStartTime.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, mStartTime.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, mStartTime.getHour());
        calendar.set(Calendar.MINUTE, mStartTime.getMinute());
        calendar.set(Calendar.SECOND, mStartTime.getSecond());

        // The offset is in milliseconds: a start of 10:00:00 plus 90000 gives 10:01:30.
        long tmpTime = calendar.getTimeInMillis() + time;

        return transformToAbs_TIME(tmpTime);
    }

    /**
     * 获取回放位置。
     * 
     * @return 回放位置
     * @throws PNetSDKException 私有异常
     */

    @Override
    public int getPlaybackPosition() throws PNetSDKException {

        // The value stays 0 until a key 256 message sets 100, and stopRtspEngineForPlayback resets
        // it to 0.
        return mPlaybackPos;
    }

    /**
     * Rtsp反馈数据回调。
     * 
     * @param userID 用户ID
     * @param key 标识
     * @param buffer 缓存区
     * @param bufferLength 缓存区长度
     * @param param 参数
     * @param streamID 流ID
     * @param userData 用户数据
     * @see com.hik.mcrsdk.rtsp.RtspClientCallback#onDataCallBack(int, int, byte[], int, int, int, int)
     */

    @Override
    public void onDataCallBack(int userID, int key, byte[] buffer, int bufferLength, int param, int streamID,
            int userData) {

        // The listener receives every buffer, headers included, before any recording step runs.
        if (null != mDataAndMessageListener) {
            mDataAndMessageListener.onDataCallback(key, buffer, bufferLength);
        }

        processRecordData(key, buffer, bufferLength);
    }

    /**
     * 处理录像数据。
     * 
     * @param key 标识
     * @param buffer 缓存区
     * @param bufferLength 缓存区长度
     */

    private void processRecordData(int key, byte[] buffer, int bufferLength) {

        // Null or empty buffers are neither cached nor recorded, though the listener above has
        // already received them.
        if (null == buffer || 0 == bufferLength) {

            return;
        }

        switch (key) {

        // 流头数据
        case 1:
            // Each header replaces the cached one. The buffer is sized to exactly bufferLength, so
            // its array holds only this header.
            mStreamHeadDataBuffer = ByteBuffer.allocate(bufferLength);
            for (int i = 0; i < bufferLength; i++) {
                mStreamHeadDataBuffer.put(buffer[i]);
            }
            break;
        // 流数据
        case 2:
            // Stream data is dropped unless recording is on; data that arrives before startRecord
            // is not kept.
            if (mRecordMark) {
                writeStreamData(buffer, bufferLength);
            }
            break;

        default:
            break;
        }

    }

    /**
     * 处理录像数据。
     * 
     * @param recordData 录像数据
     * @param length 长度
     * @return true or false
     */

    private synchronized boolean writeStreamData(byte[] recordData, int length) {

        if (null == recordData || length <= 0) {

            return false;
        }

        // mRecordFile is null when no recording has been set up or after stopRecord, so late
        // buffers are ignored.
        if (null == mRecordFile) {

            return false;
        }

        try {

            // Normally writeStreamHead has already opened the stream; this opens it only if it is
            // still missing.
            if (null == mRecordFileOutputStream) {

                mRecordFileOutputStream = new FileOutputStream(mRecordFile);
            }

            mRecordFileOutputStream.write(recordData, 0, length);
        } catch (Exception e) {

            // processRecordData ignores the result, so a failed write loses only that buffer and
            // recording continues.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Rtsp消息回调。
     * 
     * @param userID 用户ID
     * @param key 关键字
     * @param sessionHandle 会话句柄
     * @param message 消息
     * @param userData 用户数据
     * @see com.hik.mcrsdk.rtsp.RtspClientCallback#onMessageCallBack(int, int, int, int, int)
     */

    @Override
    public void onMessageCallBack(int userID, int key, int sessionHandle, int message, int userData) {

        // Key 256 is kept here and not forwarded. Key 258 and every other key go to the listener
        // with a null third argument.
        switch (key) {
        // 回放结束
        case 256:
            // getPlaybackPosition reports this finish value until a playback stop resets it to 0.
            mPlaybackPos = NETSDK_PLAYBACK_FINISH;
            Log.e(getClass().getSimpleName()," PLAYBACK_FINISH! " + mPlaybackPos);
            break;
        // 连接异常
        case 258:
            if (null != mDataAndMessageListener) {
                mDataAndMessageListener.onMessageCallback(key, sessionHandle, null);
            }
            
            Log.e(getClass().getSimpleName()," RTSPCLIENT_MSG_CONNECTION_EXCEPTION "+key);
            break;
        default:
            if (null != mDataAndMessageListener) {
                mDataAndMessageListener.onMessageCallback(key, sessionHandle, null);
            }
            
            Log.e(getClass().getSimpleName()," PLAYBACK_FINISH! " + mPlaybackPos);
            break;
        }
    }
}
