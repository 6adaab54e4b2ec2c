package com.mobile.netSDK;

import android.net.Uri;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.StreamDataCallBack;
import com.mobile.exception.DNetSDKException;
import com.mobile.testDemo.DHcNetSDK;
import com.mobile.util.CLog;

import java.io.File;
import java.util.Calendar;

/**
 * 设备SDK引擎：经设备SDK直播、回放与录像（hik://地址）。
 */
final class DNetSDKEngine implements NetSDKEngine, StreamDataCallBack {

    /**
     * 标签。
     */
    private static final String TAG = "DNetSDKEngine";
    /**
     * 错误句柄。
     */
    private final int ERROR_HANDLE = -1;
    /**
     * 地址中的参数：登录ID、通道号、码流类型、开始与结束时间（毫秒）。
     */
    private final String USER_ID = "userid";
    private final String CHANNEL_NO = "channelno";
    private final String STREAM_TYPE = "streamtype";
    private final String STARTTIME = "starttime";
    private final String ENDTIME = "endtime";

    private HCNetSDK mHcNetSDK = null;
    /**
     * A login id obtained elsewhere and read from the address; the engine makes no login call of
     * its own.
     */
    private int mUserId = ERROR_HANDLE;
    private int mChannelNo = 0;
    private int mStreamType = 0;
    /**
     * 回放时间段（毫秒）。
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    /**
     * 直播与回放句柄。
     */
    private int mRealPlayHandle = ERROR_HANDLE;
    private int mPlaybackHandle = ERROR_HANDLE;

    /**
     * 数据与消息监听者。
     */
    private DataAndMessageCallback mDataAndMessageListener = null;

    /**
     * Runs at every start, so the SDK reference is fetched again each time; if it is null the
     * start fails with code 1000.
     */
    private void initialize() throws DNetSDKException {
        mHcNetSDK = DHcNetSDK.getHCNetSDK();
        if (null == mHcNetSDK) {
            throw new DNetSDKException("initialize() HCNetSDK is null!",
                    DNetSDKException.ERROR_NETSDK_HANDLE_NULL);
        }
    }

    @Override
    public void setDataAndMessageListener(DataAndMessageCallback dataAndMessageListener) {
        this.mDataAndMessageListener = dataAndMessageListener;
    }

    @Override
    public void liveStart(Uri uri) throws DNetSDKException {
        initialize();
        parseUrl(uri, false);
        // Passing this as the callback routes the stream into onStreamData.
        mRealPlayHandle = mHcNetSDK.NET_DVR_RealPlay(mUserId, mChannelNo, mStreamType, this);
        if (ERROR_HANDLE == mRealPlayHandle) {
            // The code comes from the SDK, e.g. 47 when the test gives the unknown login id 99999.
            throw new DNetSDKException("NET_DVR_RealPlay failed!", mHcNetSDK.NET_DVR_GetLastError());
        }
    }

    @Override
    public void liveStop() {
        // Stopping before any start, or a second time, is a no-op; resetting the handle below
        // keeps it so and lets getRunningHandle fall back to playback.
        if (null == mHcNetSDK || ERROR_HANDLE == mRealPlayHandle) {
            return;
        }
        mHcNetSDK.NET_DVR_StopRealPlay(mRealPlayHandle);
        mRealPlayHandle = ERROR_HANDLE;
    }

    /**
     * The SDK records the running live view or playback: the stream header, then the data.
     */
    @Override
    public boolean startRecord(String filePath, String fileName) {
        // Refuses with false when nothing is running or a path part is null or empty, so no SDK
        // call is made.
        int handle = getRunningHandle();
        if (ERROR_HANDLE == handle || null == filePath || filePath.equals("") || null == fileName
                || fileName.equals("")) {
            return false;
        }
        // The path is joined with the platform separator, e.g. "/tmp" and "a.mp4" give
        // "/tmp/a.mp4".
        return mHcNetSDK.NET_DVR_SaveData(handle, filePath + File.separator + fileName);
    }

    @Override
    public void stopRecord() {
        int handle = getRunningHandle();
        if (ERROR_HANDLE != handle) {
            mHcNetSDK.NET_DVR_StopSaveData(handle);
        }
    }

    private int getRunningHandle() {
        // Live wins when both handles are open; when neither is, the result is -1 and recording is
        // refused.
        return ERROR_HANDLE != mRealPlayHandle ? mRealPlayHandle : mPlaybackHandle;
    }

    @Override
    public void playbackStart(Uri uri) throws DNetSDKException {
        // Parsing fills the playback window, which later locate calls measure their offsets from.
        parseUrl(uri, true);
        startPlayback(mStartTime);
    }

    private void startPlayback(long startTime) throws DNetSDKException {
        initialize();
        CLog.d(TAG, "startPlayback(), userId:" + mUserId + " channel:" + mChannelNo);
        // The end stays mEndTime across every locate; only the start moves.
        mPlaybackHandle = mHcNetSDK.NET_DVR_PlayBackByTime(mUserId, mChannelNo,
                toDvrTime(startTime), toDvrTime(mEndTime), this);
        if (ERROR_HANDLE == mPlaybackHandle) {
            throw new DNetSDKException("NET_DVR_PlayBackByTime failed!",
                    mHcNetSDK.NET_DVR_GetLastError());
        }
    }

    @Override
    public void playbackStop() {
        if (null == mHcNetSDK || ERROR_HANDLE == mPlaybackHandle) {
            return;
        }
        mHcNetSDK.NET_DVR_StopPlayBack(mPlaybackHandle);
        mPlaybackHandle = ERROR_HANDLE;
    }

    @Override
    public void playbackPause() throws DNetSDKException {
        playbackControl(HCNetSDK.PLAY_PAUSE);
    }

    @Override
    public void playbackResume() throws DNetSDKException {
        playbackControl(HCNetSDK.PLAY_RESUME);
    }

    @Override
    public void playbackFast() throws DNetSDKException {
        playbackControl(HCNetSDK.PLAY_FAST);
    }

    @Override
    public void playbackSlow() throws DNetSDKException {
        playbackControl(HCNetSDK.PLAY_SLOW);
    }

    private void playbackControl(int command) throws DNetSDKException {
        checkPlaybackHandle();
        // command is one of the HCNetSDK play constants; a false return becomes an exception with
        // the SDK's last error.
        if (!mHcNetSDK.NET_DVR_PlayBackControl(mPlaybackHandle, command)) {
            throw new DNetSDKException("NET_DVR_PlayBackControl failed!",
                    mHcNetSDK.NET_DVR_GetLastError());
        }
    }

    /**
     * As in PNetSDKEngine, the time is an offset in milliseconds from the window's start.
     */
    @Override
    public void playbackLocate(long time) throws DNetSDKException {
        // Locating reopens the stream rather than seeking, e.g. a window starting at 00:00:00 with
        // time 90000 restarts at 00:01:30 and keeps the old end time.
        playbackStop();
        startPlayback(mStartTime + time);
    }

    @Override
    public void playbackLocate(long time, Uri uri) throws DNetSDKException {
        playbackStop();
        // The new address replaces the login, channel and window before the restart, so the offset
        // counts from the new window's start.
        parseUrl(uri, true);
        startPlayback(mStartTime + time);
    }

    @Override
    public int getPlaybackPosition() throws DNetSDKException {
        checkPlaybackHandle();
        // A negative result is treated as failure; otherwise the value is passed through.
        int position = mHcNetSDK.NET_DVR_GetPlayBackPos(mPlaybackHandle);
        if (position < 0) {
            throw new DNetSDKException("NET_DVR_GetPlayBackPos failed!",
                    mHcNetSDK.NET_DVR_GetLastError());
        }
        return position;
    }

    private void checkPlaybackHandle() throws DNetSDKException {
        if (null == mHcNetSDK || ERROR_HANDLE == mPlaybackHandle) {
            throw new DNetSDKException("no playback!", DNetSDKException.ERROR_NETSDK_INDEX_INVALID);
        }
    }

    /**
     * Reads the login id, channel, stream type and, for playback, the window from the address.
     * The device's own form puts them after a '?', which is cut like the other separators.
     */
    private void parseUrl(Uri uri, boolean isPlayback) throws DNetSDKException {
        if (null == uri) {
            throw new DNetSDKException("parseUrl() uri is null!",
                    DNetSDKException.ERROR_NETSDK_URI_NULL);
        }
        // E.g. "...userid.mp4?userid=5&channelNo=36" becomes
        // "...userid.mp4&userid=5&channelNo=36"; the tests show keys are found in any case, so
        // "channelno" matches "channelNo".
        String url = uri.toString().replace('?', '&');
        try {
            mUserId = Integer.parseInt(PNetSDKEngine.getValue(url, USER_ID));
            mChannelNo = Integer.parseInt(PNetSDKEngine.getValue(url, CHANNEL_NO));
            mStreamType = Integer.parseInt(PNetSDKEngine.getValue(url, STREAM_TYPE));
            // A live parse leaves any earlier playback window untouched.
            if (isPlayback) {
                mStartTime = Long.parseLong(PNetSDKEngine.getValue(url, STARTTIME));
                mEndTime = Long.parseLong(PNetSDKEngine.getValue(url, ENDTIME));
            }
        } catch (NumberFormatException e) {
            throw new DNetSDKException("parseUrl() parse failed!",
                    DNetSDKException.ERROR_NETSDK_URI_PARSE_FAIL);
        }
    }

    private NET_DVR_TIME toDvrTime(long time) {
        // The conversion uses the default time zone and drops milliseconds, e.g. the test's START
        // plus 90000 ms gives dwMonth 11 (Calendar.MONTH 10 plus 1), dwDay 4 and 00:01:30.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        NET_DVR_TIME dvrTime = new NET_DVR_TIME();
        dvrTime.dwYear = calendar.get(Calendar.YEAR);
        dvrTime.dwMonth = calendar.get(Calendar.MONTH) + 1;
        dvrTime.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        dvrTime.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        dvrTime.dwMinute = calendar.get(Calendar.MINUTE);
        dvrTime.dwSecond = calendar.get(Calendar.SECOND);
        return dvrTime;
    }

    /**
     * 设备数据回调：类型1为流头，2为流数据，原样交给监听者。
     */
    @Override
    public void onStreamData(int handle, int dataType, byte[] data, int length) {
        // The handle is ignored, so live and playback data reach the listener untagged; with no
        // listener set, the block is dropped.
        if (null != mDataAndMessageListener) {
            mDataAndMessageListener.onDataCallback(dataType, data, length);
        }
    }
}
