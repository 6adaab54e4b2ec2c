/*
 * Plays recorded video by sending network playback data into a player handle. It adds seeking,
 * speed steps, pause and resume, and end-of-stream detection on top of Live. startNetSDK sets the
 * display buffer and starts a background loop before calling playbackStart. Every 500 ms that loop
 * pauses or resumes the network stream, based on how many bytes are left in the player's source
 * buffer. A one-second timer, started with each start or seek, reports VODPLAYER_PLAY_END once the
 * engine position reaches 100 and the buffer is empty. setPlayedTime closes and reopens the player
 * around a locate request.
 */
package com.mobile.mediaplayer;

import android.net.Uri;
import android.view.SurfaceView;

import com.mobile.exception.DNetSDKException;
import com.mobile.exception.MediaPlayerException;
import com.mobile.exception.PNetSDKException;
import com.mobile.exception.PlayerException;
import com.mobile.util.CLog;

import java.util.Timer;
import java.util.TimerTask;

class VodPlayer extends Live {
    private static final String TAG = "VodPlayer";
    /**
     * Network stream states, written only by pauseNetStream and resumeNetStream and read by
     * CheckThread.
     */
    private static final int MEDIAPLAYER_NETPAUSE_STATE = 0x01;
    private static final int MEDIAPLAYER_NETRESUME_STATE = 0x02;
    /**
     * Speed counter bounds: each fast or slow call moves it by one, within -3..3.
     */
    private final int NORMAL_SPEED = 0;
    private final int MIN_SPEED = -3;
    private final int MAX_SPEED = 3;
    private final int STREAM_FINISH_POSITION = 100;
    private final int TIMER_PERIOD = 1000;
    protected final int MEDIAPLAYER_PAUSE_STATE = 0x02;

    private Uri mUri = null;
    private int mPlaybackPos = 0;
    private Timer mTimer = null;
    private int mPlayerSpeed = NORMAL_SPEED;
    protected boolean isChecking = true;
    private CheckThread checkThread;
    /**
     * Starts as "resumed", so the first time the buffer reaches 2 MiB the loop issues a network
     * pause.
     */
    private int mNetSDKState = MEDIAPLAYER_NETRESUME_STATE;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, passed to setDisplayBuf in startNetSDK.
     */
    private int displayBufferSize = 5 * 1024 * 1024;

    VodPlayer(Uri uri) throws MediaPlayerException {
        super(uri);
        mUri = uri;
    }

    /**
     * The end-check timer starts only after the base start returns without throwing.
     */
    @Override
    public synchronized void start(SurfaceView surfaceView)
            throws MediaPlayerException, DNetSDKException, PNetSDKException {
        super.start(surfaceView);
        startTimerForCheckPlayerEnd();
    }

    @Override
    public synchronized void start(SurfaceView surfaceView, Uri url)
            throws MediaPlayerException, DNetSDKException, PNetSDKException {
        // mUri is replaced before the base start, so later startNetSDK calls and logging use the
        // new address.
        mUri = url;
        CLog.d(TAG, "start(), mUri:" + mUri.toString());
        super.start(surfaceView);
        startTimerForCheckPlayerEnd();
    }

    @Override
    public synchronized void stop() {
        // The buffer loop is told to stop first, so it stops sending pause and resume calls while
        // the base class tears down. The end-check timer is cancelled last.
        stopCheckThread();
        super.stop();
        stopTimerForCheckPlayerEnd();
    }

    @Override
    protected void startNetSDK() throws DNetSDKException, PNetSDKException,
            MediaPlayerException {
        if (null == mUri) {
            throw new MediaPlayerException("startNetSDK() Uri is null!",
                    MediaPlayerException.ERROR_URI_NULL);
        }

        // The display buffer is sized before playback begins.
        mPlayerHandle.setDisplayBuf(mPlayerPort, displayBufferSize);
        checkNetSDKHandle();
        CLog.d(TAG, "startNetSDK(), mUri:" + mUri.toString());
        // The buffer loop is already running when playbackStart begins delivering data.
        checkBufferSize();
        mNetSDKEngine.playbackStart(mUri);
    }

    /**
     * isChecking is set to true even when a thread already exists. A new thread is created only
     * when the field is null, which is the state stopCheckThread leaves behind.
     */
    private void checkBufferSize() {
        isChecking = true;
        if (checkThread == null) {
            checkThread = new CheckThread();
            checkThread.start();
        }
    }

    /**
     * Keeps the source buffer between two thresholds. At or below 1,048,576 bytes while paused, it
     * resumes; at or above 2,097,152 bytes while resumed, it pauses. Between the two it does
     * nothing. Example: 3 MB left and resumed leads to a pause; later 900 KB left leads to a
     * resume. The loop ends only when isChecking turns false.
     */
    private class CheckThread extends Thread {
        @Override
        public void run() {
            while (isChecking) {
                int leftBufferBytes = mPlayerHandle
                        .getSourceBufferRemain(mPlayerPort);
                CLog.e(TAG, "leftBufferBytes::" + leftBufferBytes);
                if (leftBufferBytes <= 1 * 1024 * 1024
                        && mNetSDKState == MEDIAPLAYER_NETPAUSE_STATE) {
                    resumeNetStream();
                }
                if (leftBufferBytes >= 2 * 1024 * 1024
                        && mNetSDKState == MEDIAPLAYER_NETRESUME_STATE) {
                    pauseNetStream();
                }
                // An interrupt is printed and the loop goes on. Only isChecking ends it.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * mNetSDKState changes only after playbackPause returns normally. On an exception the state
     * stays "resumed", so the next tick tries again. resumeNetStream follows the same rule.
     */
    protected void pauseNetStream() {
        try {
            if (mNetSDKEngine == null) {
                return;
            }
            mNetSDKEngine.playbackPause();
            CLog.e(TAG, "----------------------pause-----------------");
            mNetSDKState = MEDIAPLAYER_NETPAUSE_STATE;
        } catch (DNetSDKException e) {
            e.printStackTrace();
        } catch (PNetSDKException e) {
            e.printStackTrace();
        }
    }

    protected void resumeNetStream() {
        try {
            if (mNetSDKEngine == null) {
                return;
            }
            mNetSDKEngine.playbackResume();
            CLog.e(TAG, "---------------------resume");
            mNetSDKState = MEDIAPLAYER_NETRESUME_STATE;
        } catch (DNetSDKException e) {
            e.printStackTrace();
        } catch (PNetSDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the buffer loop before playbackStop. If checkNetSDKHandle throws, playbackStop is
     * skipped and the error is only printed.
     */
    @Override
    protected void stopNetSDK() {
        stopCheckThread();
        try {
            checkNetSDKHandle();
            mNetSDKEngine.playbackStop();
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopCheckThread() {
        // The running loop exits after its current sleep. Nulling the field lets the next
        // checkBufferSize start a fresh thread.
        isChecking = false;
        if (checkThread != null) {
            checkThread = null;
        }
    }

    /**
     * Pauses only the local player (pause flag 1). The network stream keeps flowing under
     * CheckThread's control. Outside the start state the call returns silently. The state changes
     * only when the handle reports success; on failure it throws with the handle's last error.
     */
    @Override
    public void pause() throws PlayerException, DNetSDKException,
            PNetSDKException, MediaPlayerException {
        if (!checkIsStartState()) {
            CLog.e(this.getClass().getSimpleName(),
                    "pause() Isnot on Start State!");
            return;
        }
        checkPlayerHandle();
        checkNetSDKHandle();
        boolean ret = mPlayerHandle.pause(mPlayerPort, 1);
        if (!ret) {
            throw new PlayerException("VodPlayer pause failed!",
                    mPlayerHandle.getLastError(mPlayerPort));
        }
        mMediaPlayerState = MEDIAPLAYER_PAUSE_STATE;
    }

    @Override
    public void resume() throws DNetSDKException, PNetSDKException,
            PlayerException, MediaPlayerException {
        if (!checkIsPauseState()) {
            return;
        }
        checkPlayerHandle();
        checkNetSDKHandle();
        // Flag 0 undoes the pause set in pause(). The call has no effect unless the player is in
        // the pause state.
        boolean ret = mPlayerHandle.pause(mPlayerPort, 0);
        if (!ret) {
            throw new PlayerException("VodPlayer resume failed!",
                    mPlayerHandle.getLastError(mPlayerPort));
        }
        mMediaPlayerState = MEDIAPLAYER_STATE_STATE;
    }

    protected boolean checkIsPauseState() {
        if (mMediaPlayerState == MEDIAPLAYER_PAUSE_STATE) {
            return true;
        }
        return false;
    }

    @Override
    protected void checkIsOnPlay() throws MediaPlayerException {
        // Passes only while playing and not paused, so fast and slow are refused during a pause.
        if (mMediaPlayerState != MEDIAPLAYER_PAUSE_STATE && mIsOnPlay) {
            return;
        }
        throw new MediaPlayerException("MediaPlayer is not on Play.",
                MediaPlayerException.ERROR_MEDIAPLAYER_NOT_NO_PLAYING);
    }

    @Override
    public void fast() throws DNetSDKException, PNetSDKException,
            MediaPlayerException {
        checkIsOnPlay();
        checkPlayerHandle();
        checkNetSDKHandle();
        // The counter moves before the bound check. Example: from 0, three calls reach 3 and each
        // calls playbackFast and fast; a fourth call stays at 3 and changes nothing.
        mPlayerSpeed++;
        if (mPlayerSpeed > MAX_SPEED) {
            mPlayerSpeed = MAX_SPEED;
            return;
        }
        mNetSDKEngine.playbackFast();
        mPlayerHandle.fast(mPlayerPort);
    }

    @Override
    public void slow() throws DNetSDKException, PNetSDKException,
            MediaPlayerException {
        checkIsOnPlay();
        checkPlayerHandle();
        checkNetSDKHandle();
        // Same as fast, but downward: past -3 the counter is clamped and no engine or player call
        // is made.
        mPlayerSpeed--;
        if (mPlayerSpeed < MIN_SPEED) {
            mPlayerSpeed = MIN_SPEED;
            return;
        }
        mNetSDKEngine.playbackSlow();
        mPlayerHandle.slow(mPlayerPort);
    }

    @Override
    public synchronized long getPlayedTime() throws PlayerException,
            MediaPlayerException {
        checkPlayerHandle();
        return mPlayerHandle.getPlayedTime(mPlayerPort);
    }

    @Override
    public synchronized void setPlayedTime(long time)
            throws DNetSDKException, PNetSDKException, MediaPlayerException,
            PlayerException {
        // A negative time is rejected after the log line. Zero is accepted.
        CLog.d(TAG, "setPlayedTime(), mUri:" + mUri.toString());
        if (time < 0) {
            throw new MediaPlayerException(
                    "setPlayedTime() failed and time is null!");
        }
        stopTimerForCheckPlayerEnd();
        stopRecord();
        stopAudio();
        mIsOnPlay = false;

        // The listener is detached while closePlayer runs, so no stream data reaches the closed
        // player. It is reattached before the locate request so the new data is received.
        mNetSDKEngine.setDataAndMessageListener(null);
        closePlayer();
        mNetSDKEngine.setDataAndMessageListener(this);
        checkNetSDKHandle();

        mNetSDKEngine.playbackLocate(time);
        startTimerForCheckPlayerEnd();
        // The end-check timer restarts for the new position before the player is marked as
        // started.
        setStartState();
    }

    @Override
    public synchronized void setPlayedTime(long time, Uri uri)
            throws DNetSDKException, PNetSDKException, MediaPlayerException,
            PlayerException {
        // This logs the previous address, because mUri is replaced on the next line.
        CLog.d(TAG, "setPlayedTime(), mUri:" + mUri.toString());
        mUri = uri;
        if (time < 0) {
            throw new MediaPlayerException(
                    "setPlayedTime() failed and time is null!");
        }
        stopTimerForCheckPlayerEnd();
        stopRecord();
        stopAudio();
        mIsOnPlay = false;

        mNetSDKEngine.setDataAndMessageListener(null);
        closePlayer();
        mNetSDKEngine.setDataAndMessageListener(this);
        checkNetSDKHandle();

        mNetSDKEngine.playbackLocate(time, uri);
        startTimerForCheckPlayerEnd();
        setStartState();
    }

    @Override
    protected float getPlayPosition() throws DNetSDKException,
            MediaPlayerException {
        // Always returns 0.
        return 0;
    }

    @Override
    protected boolean processStreamHeader(byte[] dataBuffer, int dataLength) {
        // A header may arrive while a player is open, for example after a seek. The old one is
        // closed before opening a new one with the header bytes.
        if (ERROR_HANDLE != mPlayerPort) {
            closePlayer();
        }
        boolean ret = openPlayer(dataBuffer, dataLength, 1);
        if (!ret) {
            return false;
        }
        // Cleared so the first frame of the new stream is treated as a first frame again.
        mIsFirstFrameDraw = false;
        return ret;
    }

    @Override
    protected void processStreamData(byte[] dataBuffer, int dataLength) {
        // Null or zero-length data is dropped with a log.
        if (null == dataBuffer || 0 == dataLength) {
            CLog.e(this.getClass().getSimpleName(),
                    "processStreamData() Stream data error");
            return;
        }
        // Blocks the caller until inputData accepts the data, sleeping WAITTING_TIME between
        // tries. It gives up when processing is stopped or the player handle check fails.
        while (true) {
            if (mIsProcessStop) {
                break;
            }
            try {
                checkPlayerHandle();
            } catch (MediaPlayerException e) {
                break;
            }
            boolean ret = mPlayerHandle.inputData(mPlayerPort, dataBuffer,
                    dataLength);
            if (ret) {
                break;
            }
            sleep(WAITTING_TIME);
        }
    }

    private void startTimerForCheckPlayerEnd() {
        try {
            mTimer = new Timer();
            // The first check runs immediately and then every 1000 ms. Each call creates a new
            // Timer.
            mTimer.schedule(new checkPlayEnd(), 0, TIMER_PERIOD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopTimerForCheckPlayerEnd() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Exceptions are printed and the task stays scheduled, so polling goes on at the next period.
     */
    private class checkPlayEnd extends TimerTask {

        @Override
        public void run() {
            try {
                if (!isPlayedEnd()) {
                    return;
                }

                // Message 101 is sent once, then this check is cancelled; a seek meanwhile keeps the
                // check it started. With no callback set, polling continues.
                if (null != mMessageCallback) {
                    mMessageCallback.onMessageCallback(VODPLAYER_PLAY_END, 0, 0);
                    cancel();
                }
            } catch (MediaPlayerException e) {
                e.printStackTrace();
            } catch (DNetSDKException e) {
                e.printStackTrace();
            } catch (PNetSDKException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false while the engine, the handle or the port is missing. End means the engine
     * position equals 100 and no bytes are left in the source buffer. Example: position 100 with
     * 4096 bytes left gives false; a later tick with 0 left gives true.
     */
    private boolean isPlayedEnd() throws MediaPlayerException, DNetSDKException, PNetSDKException {
        if (null == mNetSDKEngine || null == mPlayerHandle || ERROR_HANDLE == mPlayerPort) {
            return false;
        }

        mPlaybackPos = mNetSDKEngine.getPlaybackPosition();

        if (STREAM_FINISH_POSITION == mPlaybackPos) {
            int leftBytes = mPlayerHandle.getSourceBufferRemain(mPlayerPort);
            if (leftBytes == 0) {
                return true;
            }
        }
        return false;
    }
}
