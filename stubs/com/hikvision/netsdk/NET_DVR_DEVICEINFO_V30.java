// Stand-in (stubs/, see README) for the device SDK with the recorder behind it (a device).
package com.hikvision.netsdk;

/**
 * Stand-in for the device SDK's device information that a login fills (a device's); the project
 * reads none of it.
 */
public class NET_DVR_DEVICEINFO_V30 {
}
