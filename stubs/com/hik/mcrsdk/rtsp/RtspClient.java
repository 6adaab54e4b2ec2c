// Stand-in (stubs/, see README) for the RTSP client library with the camera or platform behind it (a device).
package com.hik.mcrsdk.rtsp;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Stand-in for the RTSP client library with the camera or platform behind it (a device), written
 * from the project's callers. It opens no connection: the camera's live stream and the platform's
 * recordings are simulated in process (SimulatedStream). Errors are PNetSDKException's
 * RTSPCLIENT_ codes.
 */
public final class RtspClient {
    private static final int RTSPCLIENT_OBJECTINVLID_ERROR = 4;
    private static final int RTSPCLIENT_OVER_MAXLINK = 5;
    private static final int RTSPCLIENT_PARAMETER_ERROR = 6;
    private static final int RTSPCLIENT_ENGINEER_NOPLAYING = 12;
    private static final int RTSPCLIENT_RTSPURL_ERROR = 13;
    private static final int PLAYBACK_FINISHED = 256;

    private static final int ENGINE_COUNT = 8;
    private static final Pattern RTSP_URL = Pattern.compile("^rtsp://[^/:?]+",
            Pattern.CASE_INSENSITIVE);

    private static final RtspClient sInstance = new RtspClient();
    private final RtspClientCallback[] mCallbacks = new RtspClientCallback[ENGINE_COUNT];
    private final SimulatedStream[] mStreams = new SimulatedStream[ENGINE_COUNT];
    private int mLastError = 0;

    public static RtspClient getInstance() {
        return sInstance;
    }

    public synchronized int getLastError() {
        return mLastError;
    }

    /** An engine index from the pool, or -1 when it is full. */
    public synchronized int createRtspClientEngine(RtspClientCallback callback, int transMethod) {
        if (callback == null) {
            fail(RTSPCLIENT_PARAMETER_ERROR);
            return -1;
        }
        for (int i = 0; i < ENGINE_COUNT; i++) {
            if (mCallbacks[i] == null) {
                mCallbacks[i] = callback;
                return i;
            }
        }
        fail(RTSPCLIENT_OVER_MAXLINK);
        return -1;
    }

    public boolean releaseRtspClientEngineer(int index) {
        stopRtspProc(index);
        synchronized (this) {
            if (!isEngine(index)) {
                return fail(RTSPCLIENT_OBJECTINVLID_ERROR);
            }
            mCallbacks[index] = null;
            return true;
        }
    }

    /** Live: the camera at url streams until stopRtspProc. */
    public synchronized boolean startRtspProc(int index, String url) {
        if (url == null || !RTSP_URL.matcher(url).find()) {
            return fail(RTSPCLIENT_RTSPURL_ERROR);
        }
        return startStream(index, "RTSP live " + url, 0, 0);
    }

    /** Playback: the platform streams the recording of url from start to end, then says 256. */
    public synchronized boolean playbackByTime(int index, String url, String user, String password,
                                               ABS_TIME start, ABS_TIME end) {
        if (url == null || !RTSP_URL.matcher(url).find()) {
            return fail(RTSPCLIENT_RTSPURL_ERROR);
        }
        if (user == null || user.equals("") || password == null || password.equals("")
                || start == null || end == null || toMillis(start) >= toMillis(end)) {
            return fail(RTSPCLIENT_PARAMETER_ERROR);
        }
        return startStream(index, "RTSP playback " + url + " from " + toMillis(start) + " to "
                + toMillis(end), toMillis(start), toMillis(end));
    }

    private boolean startStream(final int index, String header, long start, long end) {
        if (!isEngine(index) || mStreams[index] != null) {
            return fail(RTSPCLIENT_OBJECTINVLID_ERROR);
        }
        final RtspClientCallback callback = mCallbacks[index];
        mStreams[index] = new SimulatedStream(header, start, end, new SimulatedStream.Sink() {
            public void onBlock(int type, byte[] data, int length) {
                callback.onDataCallBack(index, type, data, length, 0, 0, 0);
            }

            public void onFinished() {
                callback.onMessageCallBack(index, PLAYBACK_FINISHED, index, 0, 0);
            }
        });
        return true;
    }

    public boolean stopRtspProc(int index) {
        SimulatedStream stream;
        synchronized (this) {
            stream = stream(index);
            if (stream == null) {
                return false;
            }
            mStreams[index] = null;
        }
        stream.stop();
        return true;
    }

    public synchronized boolean pause(int index) {
        SimulatedStream stream = stream(index);
        if (stream != null) {
            stream.setPaused(true);
        }
        return stream != null;
    }

    public synchronized boolean resume(int index) {
        SimulatedStream stream = stream(index);
        if (stream != null) {
            stream.setPaused(false);
        }
        return stream != null;
    }

    public synchronized boolean playbackFast(int index) {
        return changeSpeed(index, 1);
    }

    public synchronized boolean playbackSlow(int index) {
        return changeSpeed(index, -1);
    }

    private boolean changeSpeed(int index, int step) {
        SimulatedStream stream = stream(index);
        if (stream == null) {
            return false;
        }
        return stream.changeSpeed(step) || fail(RTSPCLIENT_PARAMETER_ERROR);
    }

    private boolean isEngine(int index) {
        return index >= 0 && index < ENGINE_COUNT && mCallbacks[index] != null;
    }

    /** The running stream of an engine, or null with the reason as the last error. */
    private SimulatedStream stream(int index) {
        if (!isEngine(index)) {
            fail(RTSPCLIENT_OBJECTINVLID_ERROR);
            return null;
        }
        if (mStreams[index] == null) {
            fail(RTSPCLIENT_ENGINEER_NOPLAYING);
        }
        return mStreams[index];
    }

    private boolean fail(int error) {
        mLastError = error;
        return false;
    }

    private static long toMillis(ABS_TIME time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(time.getYear(), time.getMonth() - 1, time.getDay(), time.getHour(),
                time.getMinute(), time.getSecond());
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
