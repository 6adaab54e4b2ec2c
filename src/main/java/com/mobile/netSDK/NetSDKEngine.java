/*
 * The contract the players use to pull streams. Set the listener first so that data has somewhere
 * to go. Live and playback each start from a Uri and end with a stop call that throws nothing.
 * Recording and the playback controls act on the stream that is running, and in the shown engine
 * they fail, or return false, when none is.
 */
package com.mobile.netSDK;

import android.net.Uri;

import com.mobile.exception.DNetSDKException;
import com.mobile.exception.PNetSDKException;

/**
 * 拉流引擎：直播、回放与录像。
 */
public interface NetSDKEngine {
    /**
     * Takes effect for data arriving after the call; null drops the data in DNetSDKEngine.
     */
    void setDataAndMessageListener(DataAndMessageCallback dataAndMessageListener);

    void liveStart(Uri uri) throws PNetSDKException, DNetSDKException;

    void liveStop();

    /**
     * False, with nothing written, when no stream is running or a path part is empty.
     */
    boolean startRecord(String filePath, String fileName);

    void stopRecord();

    void playbackStart(Uri uri) throws PNetSDKException, DNetSDKException;

    void playbackStop();

    void playbackPause() throws PNetSDKException, DNetSDKException;

    void playbackResume() throws PNetSDKException, DNetSDKException;

    void playbackFast() throws PNetSDKException, DNetSDKException;

    void playbackSlow() throws PNetSDKException, DNetSDKException;

    /** Restarts the playback at time ms after the start of its window. */
    void playbackLocate(long time) throws PNetSDKException, DNetSDKException;

    /** As playbackLocate(time), in the window of the given playback address. */
    void playbackLocate(long time, Uri uri) throws PNetSDKException, DNetSDKException;

    /** 0 to 100; 100 once the whole window has been received. */
    int getPlaybackPosition() throws PNetSDKException, DNetSDKException;
}
