// Stand-in (stubs/, see README) for the device SDK with the recorder behind it (a device).
package com.hikvision.netsdk;

/**
 * Stand-in for the device SDK's found record file (a device's), written from the project's
 * callers.
 */
public class NET_DVR_FINDDATA_V30 {
    public String sFileName = "";
    public byte byFileType;
    public byte byLocked;
    public int dwFileSize;
    public NET_DVR_TIME struStartTime = new NET_DVR_TIME();
    public NET_DVR_TIME struStopTime = new NET_DVR_TIME();
    public byte byRes;
    public String sCardNum = "";
}
