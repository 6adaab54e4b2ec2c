// Stand-in (stubs/, see README) for the device SDK with the recorder behind it (a device).
package com.hikvision.netsdk;

/**
 * Stand-in for the device SDK's time structure (a device's), written from the project's callers:
 * a local date and time to the second, months counted from 1.
 */
public class NET_DVR_TIME {
    public int dwYear, dwMonth, dwDay, dwHour, dwMinute, dwSecond;

    public String ToString() {
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", dwYear, dwMonth, dwDay, dwHour,
                dwMinute, dwSecond);
    }
}
