// Stand-in (stubs/, see README) for the device SDK with the recorder behind it (a device).
package com.hikvision.netsdk;

/**
 * Stand-in for the device SDK's record search condition (a device's), written from the project's
 * callers: the channel and the time window to search.
 */
public class NET_DVR_FILECOND {
    public int dwFileType;
    public int lChannel;
    public int dwIsLocked;
    public int dwUseCardNo;
    public NET_DVR_TIME struStartTime = new NET_DVR_TIME();
    public NET_DVR_TIME struStopTime = new NET_DVR_TIME();
}
