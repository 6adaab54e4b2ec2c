/*
 * Keeps one shared SDK instance and creates it on the first call of getHCNetSDK, running
 * NET_DVR_Init once. If the init fails the instance is discarded, so a later call creates a new
 * one and tries again.
 */
package com.mobile.testDemo;

import com.hikvision.netsdk.HCNetSDK;

public class DHcNetSDK {
    private static HCNetSDK mHcNetSDK = null;
    
    /**
     * Creates and initializes the shared instance once; null when NET_DVR_Init fails.
     */
    public static HCNetSDK getHCNetSDK()
    {
        if (mHcNetSDK == null)
        {
            mHcNetSDK = new HCNetSDK();
            if (!initialize())
            {
                mHcNetSDK = null;
            }
        }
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
