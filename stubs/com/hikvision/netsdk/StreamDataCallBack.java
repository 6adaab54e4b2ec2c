// Stand-in (stubs/, see README) for the device SDK with the recorder behind it (a device).
package com.hikvision.netsdk;

/**
 * Stand-in for the device SDK's stream callback (a device's): dataType 1 is the stream header, 2
 * stream data, of the live view or playback that handle names.
 */
public interface StreamDataCallBack {
    void onStreamData(int handle, int dataType, byte[] data, int length);
}
