// Stand-in (stubs/, see README) for the device SDK with the recorder behind it (a device).
package com.hikvision.netsdk;

import com.hik.mcrsdk.rtsp.SimulatedStream;

import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device SDK with the recorder behind it (a device), written from the project's
 * callers. It opens no connection: logins, the record search and the recorder's live view and
 * playback are simulated in process (SimulatedStream). Its state is process-wide, as a native
 * library's is, so every instance sees the same logins. Errors are DNetSDKException's codes.
 */
public class HCNetSDK {
    /** NET_DVR_PlayBackControl commands */
    public static final int PLAY_PAUSE = 1;
    public static final int PLAY_RESUME = 2;
    public static final int PLAY_FAST = 3;
    public static final int PLAY_SLOW = 4;

    private static final int NET_DVR_PASSWORD_ERROR = 1;
    private static final int NET_DVR_NOINIT = 3;
    private static final int NET_DVR_NETWORK_FAIL_CONNECT = 7;
    private static final int NET_DVR_ORDER_ERROR = 12;
    private static final int NET_DVR_PARAMETER_ERROR = 17;
    private static final int NET_DVR_DVROPRATEFAILED = 29;
    private static final int NET_DVR_USERNOTEXIST = 47;
    private static final int NET_DVR_FILE_SUCCESS = 1000;
    private static final int NET_DVR_NOMOREFILE = 1003;
    private static final int SDK_VERSION = 0x04000000;

    private static final HCNetSDK sInstance = new HCNetSDK();
    private static boolean sInitialized = false;
    private static int sLastError = 0;
    private static int sNextHandle = 0;
    private static final Set<Integer> sLogins = new HashSet<Integer>();
    /** find handle to the {channel, start, end} of each record file still to be read */
    private static final Map<Integer, Deque<long[]>> sSearches = new HashMap<Integer, Deque<long[]>>();
    private static final Map<Integer, SimulatedStream> sStreams = new HashMap<Integer, SimulatedStream>();

    public static HCNetSDK getInstance() {
        return sInstance;
    }

    public static synchronized boolean NET_DVR_Init() {
        sInitialized = true;
        return true;
    }

    public static synchronized int NET_DVR_GetSDKVersion() {
        return SDK_VERSION;
    }

    public static synchronized int NET_DVR_GetLastError() {
        return sLastError;
    }

    /** A new login id, or -1. */
    public static synchronized int NET_DVR_Login_V30(String ip, int port, String user,
                                                     String password, NET_DVR_DEVICEINFO_V30 info) {
        if (!sInitialized) {
            return fail(NET_DVR_NOINIT);
        }
        if (ip == null || ip.equals("") || port <= 0) {
            return fail(NET_DVR_NETWORK_FAIL_CONNECT);
        }
        if (user == null || user.equals("") || password == null || password.equals("")) {
            return fail(NET_DVR_PASSWORD_ERROR);
        }
        // The info argument is never filled in here, whereas the library fills it with the
        // device's details on a successful login; likewise any non-empty user and password are
        // accepted without asking a device.
        sLogins.add(sNextHandle);
        return sNextHandle++;
    }

    /** Searches the recordings of the channel in the window: one file per whole hour it spans. */
    public static synchronized int NET_DVR_FindFile_V30(int userId, NET_DVR_FILECOND condition) {
        if (!sLogins.contains(userId)) {
            return fail(NET_DVR_USERNOTEXIST);
        }
        long start = toMillis(condition.struStartTime);
        long stop = toMillis(condition.struStopTime);
        if (condition.lChannel < 0 || start >= stop) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        // The files are made up from the window alone, one per clock hour, whereas the library
        // lists the recordings the recorder actually holds.
        Deque<long[]> files = new ArrayDeque<long[]>();
        Calendar hour = Calendar.getInstance();
        hour.setTimeInMillis(start);
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        for (long from = start; from < stop; from = hour.getTimeInMillis()) {
            hour.add(Calendar.HOUR_OF_DAY, 1);
            files.add(new long[] {condition.lChannel, from, Math.min(hour.getTimeInMillis(), stop)});
        }
        sSearches.put(sNextHandle, files);
        return sNextHandle++;
    }

    /** Fills the next file found: 1000, or 1003 when there are no more. */
    public static synchronized int NET_DVR_FindNextFile_V30(int findHandle, NET_DVR_FINDDATA_V30 data) {
        Deque<long[]> files = sSearches.get(findHandle);
        if (files == null) {
            return fail(NET_DVR_ORDER_ERROR);
        }
        long[] file = files.poll();
        if (file == null) {
            return NET_DVR_NOMOREFILE;
        }
        data.sFileName = String.format("ch%d_%tY%<tm%<td%<tH%<tM%<tS.mp4", file[0], file[1]);
        data.struStartTime = toDvrTime(file[1]);
        data.struStopTime = toDvrTime(file[2]);
        data.dwFileSize = (int) ((file[2] - file[1]) / 1000 * SimulatedStream.BLOCK_SIZE);
        return NET_DVR_FILE_SUCCESS;
    }

    public static synchronized boolean NET_DVR_FindClose_V30(int findHandle) {
        return sSearches.remove(findHandle) != null || failed(NET_DVR_ORDER_ERROR);
    }

    /** Starts the live view of a logged-in user's channel: a play handle, or -1. */
    public static synchronized int NET_DVR_RealPlay(int userId, int channel, int streamType,
                                                    StreamDataCallBack callback) {
        if (!sLogins.contains(userId)) {
            return fail(NET_DVR_USERNOTEXIST);
        }
        if (channel < 0 || callback == null) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        // The header is a line of readable text and the data blocks hold only a sequence number
        // and a time, not video the library's player could decode.
        return startStream("DEVICE live user " + userId + " channel " + channel + " stream "
                + streamType, 0, 0, callback);
    }

    /** Starts the playback of a logged-in user's channel from start to stop: a handle, or -1. */
    public static synchronized int NET_DVR_PlayBackByTime(int userId, int channel,
                                                          NET_DVR_TIME start, NET_DVR_TIME stop,
                                                          StreamDataCallBack callback) {
        if (!sLogins.contains(userId)) {
            return fail(NET_DVR_USERNOTEXIST);
        }
        if (channel < 0 || callback == null || toMillis(start) >= toMillis(stop)) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        return startStream("DEVICE playback user " + userId + " channel " + channel + " from "
                + start.ToString() + " to " + stop.ToString(), toMillis(start), toMillis(stop),
                callback);
    }

    private static int startStream(String header, long start, long end,
                                   final StreamDataCallBack callback) {
        final int handle = sNextHandle++;
        sStreams.put(handle, new SimulatedStream(header, start, end, new SimulatedStream.Sink() {
            public void onBlock(int type, byte[] data, int length) {
                callback.onStreamData(handle, type, data, length);
            }

            public void onFinished() {
            }
        }));
        return handle;
    }

    public static boolean NET_DVR_StopRealPlay(int handle) {
        return stopStream(handle);
    }

    public static boolean NET_DVR_StopPlayBack(int handle) {
        return stopStream(handle);
    }

    private static boolean stopStream(int handle) {
        SimulatedStream stream;
        synchronized (HCNetSDK.class) {
            stream = stream(handle);
            if (stream == null) {
                return false;
            }
            sStreams.remove(handle);
        }
        // Outside the lock: its thread may be delivering a block.
        stream.stop();
        return true;
    }

    public static synchronized boolean NET_DVR_PlayBackControl(int handle, int command) {
        SimulatedStream stream = stream(handle);
        if (stream == null) {
            return false;
        }
        // Only pause, resume, fast and slow are handled; any other command fails with a parameter
        // error here.
        switch (command) {
            case PLAY_PAUSE:
            case PLAY_RESUME:
                stream.setPaused(command == PLAY_PAUSE);
                return true;
            case PLAY_FAST:
            case PLAY_SLOW:
                return stream.changeSpeed(command == PLAY_FAST ? 1 : -1)
                        || failed(NET_DVR_PARAMETER_ERROR);
            default:
                return failed(NET_DVR_PARAMETER_ERROR);
        }
    }

    /** 0 to 100 of the playback window sent, or -1. */
    public static synchronized int NET_DVR_GetPlayBackPos(int handle) {
        SimulatedStream stream = stream(handle);
        return stream == null ? -1 : stream.getPosition();
    }

    /** Records the running view or playback: its header, then the data that follow. */
    public static synchronized boolean NET_DVR_SaveData(int handle, String fileName) {
        SimulatedStream stream = stream(handle);
        if (stream == null) {
            return false;
        }
        return stream.save(fileName) || failed(NET_DVR_DVROPRATEFAILED);
    }

    public static synchronized boolean NET_DVR_StopSaveData(int handle) {
        SimulatedStream stream = stream(handle);
        if (stream != null) {
            stream.stopSaving();
        }
        return stream != null;
    }

    private static SimulatedStream stream(int handle) {
        SimulatedStream stream = sStreams.get(handle);
        if (stream == null) {
            failed(NET_DVR_ORDER_ERROR);
        }
        return stream;
    }

    private static int fail(int error) {
        sLastError = error;
        return -1;
    }

    private static boolean failed(int error) {
        sLastError = error;
        return false;
    }

    private static long toMillis(NET_DVR_TIME time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(time.dwYear, time.dwMonth - 1, time.dwDay, time.dwHour, time.dwMinute,
                time.dwSecond);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static NET_DVR_TIME toDvrTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        NET_DVR_TIME time = new NET_DVR_TIME();
        time.dwYear = calendar.get(Calendar.YEAR);
        time.dwMonth = calendar.get(Calendar.MONTH) + 1;
        time.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        time.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        time.dwMinute = calendar.get(Calendar.MINUTE);
        time.dwSecond = calendar.get(Calendar.SECOND);
        return time;
    }
}
