// Stand-in (stubs/, see README) for the RTSP client library with the camera or platform behind it (a device).
package com.hik.mcrsdk.rtsp;

/**
 * Stand-in for the RTSP client library's callback (a device's), written from the project's
 * callers: key 1 a stream header, key 2 stream data; message key 256 playback finished.
 */
public interface RtspClientCallback {
    void onDataCallBack(int engineIndex, int key, byte[] buffer, int bufferLength, int param,
                        int streamID, int userData);

    void onMessageCallBack(int engineIndex, int key, int sessionHandle, int message, int userData);
}
