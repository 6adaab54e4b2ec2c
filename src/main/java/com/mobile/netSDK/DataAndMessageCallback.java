/*
 * Listener that an engine feeds; DNetSDKEngine forwards device stream blocks to onDataCallback
 * unchanged.
 */
package com.mobile.netSDK;

/**
 * Receives what a NetSDKEngine gets: stream data (type 1 header, 2 stream) and messages.
 */
public interface DataAndMessageCallback {
    void onDataCallback(int type, byte[] data, int length);

    void onMessageCallback(int message, int user, byte[] info);
}
