// Stand-in (stubs/, see README) for the native player/decoder library (a renderer).
package org.MediaPlayer.PlayM4;

/**
 * Stand-in for the callbacks of the native player/decoder library (a renderer), written from the
 * project's callers; see Player.
 */
public class PlayerCallBack {
    /** A file played to its end. */
    public interface PlayerPlayEndCB {
        void onPlayEnd(int port);
    }

    /** A frame was shown. */
    public interface PlayerDisplayCB {
        void onDisplay(int port, byte[] frame, int size, int width, int height, int stamp,
                       int type, int reserved);
    }
}
