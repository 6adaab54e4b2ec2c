/*
 * Listener through which a player reports numbered events, each with a user id and one int of
 * data.
 */
package com.mobile.mediaplayer;

/**
 * Messages from a MediaPlayer to its screen: 1 first frame shown (or, from FilePlayer, file
 * finished), 2 stream header failed, 101 playback finished.
 */
public interface MediaPlayerMessageCallback {
    void onMessageCallback(int message, int userId, int data);
}
