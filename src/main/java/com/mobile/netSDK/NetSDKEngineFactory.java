/*
 * Static factory that gives a fresh engine per Uri; a null Uri or one without a scheme yields
 * null, so callers must check.
 */
package com.mobile.netSDK;

import android.net.Uri;

/**
 * Picks the engine from the Uri's scheme: rtsp gives PNetSDKEngine, hik gives DNetSDKEngine, and
 * any other scheme gives null.
 */
public class NetSDKEngineFactory {
    private static final String RTSP_SCHEME = "rtsp";
    private static final String HIK_SCHEME = "hik";

    public static NetSDKEngine createNetSDKEngine(Uri uri) {
        if (null == uri) {
            return null;
        }
        String scheme = uri.getScheme();
        if (RTSP_SCHEME.equalsIgnoreCase(scheme)) {
            return new PNetSDKEngine();
        }
        if (HIK_SCHEME.equalsIgnoreCase(scheme)) {
            return new DNetSDKEngine();
        }
        return null;
    }
}
