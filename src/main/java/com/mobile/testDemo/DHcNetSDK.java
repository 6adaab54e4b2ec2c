package com.mobile.testDemo;

import com.hikvision.netsdk.HCNetSDK;

public class DHcNetSDK {
    private static HCNetSDK mHcNetSDK = null;
    
    /**
     * Creates the shared instance once. NET_DVR_Init runs on every call and its result is dropped.
     */
    public static HCNetSDK getHCNetSDK()
    {
        if (mHcNetSDK == null)
        {
            mHcNetSDK = new HCNetSDK();
        }
        initialize();
        return mHcNetSDK;
    }
    
    private static boolean initialize() {
        if (mHcNetSDK == null) {
            return false;
        }
        boolean ret = mHcNetSDK.NET_DVR_Init();

        if(ret == false) {
            return false;
        }
        return true;
    }
}
