/*
 * Picks the player class for a media address: a scheme of "file" (in any letter case) gets a
 * FilePlayer. Any other scheme goes to a path check, where a known playback keyword among the path
 * segments gets a VodPlayer and anything else gets a Live player. A null address or one with no
 * scheme fails with an exception code before any player is built.
 */
package com.mobile.mediaplayer;

import android.net.Uri;

import com.mobile.exception.MediaPlayerException;

public class MediaPlayerFactory {
    // Playback
    private static final String NCG_PLAYBACK = "ncg_playback:";
    private static final String PLAYBACK_FILED_ONE = "vodbyname";
    private static final String PLAYBACK_FILED_TWO = "vodbytime";
    private static final String PLAYBACK_FILED_THREE = "vod";
    private static final String PLAYBACK_FILED_FOUR = "pcnvr:";
    private static final String PLAYBACK_FILED_FIVE = "vrm:";
    private static final String LOCALFILE_FILED = "file";

    /**
     * The scheme is compared in lower case, so "FILE" and "file" both give a FilePlayer; "rtsp"
     * falls through to the path check.
     */
    public static MediaPlayer createMediaPlayer(Uri uri)
            throws MediaPlayerException {
        if (null == uri) {
            throw new MediaPlayerException("Uri is null!", MediaPlayerException.ERROR_URI_NULL);
        }

        String scheme = uri.getScheme();
        if (null == scheme || scheme.equals("")) {
            throw new MediaPlayerException("Parse Uri failed!",
                    MediaPlayerException.ERROR_URI_PARSE);
        }
        String lowerScheme = scheme.toLowerCase();
        if (lowerScheme.equals(LOCALFILE_FILED)) {
            return new FilePlayer(uri);
        } else {
            return createLiveorVodPlayer(uri);
        }
    }

    /**
     * Example: path "/live/vodbytime/1" splits into "", "live", "vodbytime", "1", and the
     * "vodbytime" segment returns a VodPlayer. A path that matches no keyword returns Live.
     */
    private static MediaPlayer createLiveorVodPlayer(Uri uri)
            throws MediaPlayerException {
        if (null == uri) {
            throw new MediaPlayerException("Uri is null!", MediaPlayerException.ERROR_URI_NULL);
        }
        String path = uri.getPath();
        String[] split = createSplitFields(path);
        // An empty or null path gives an empty array and lands here. So does the path "/", because
        // String.split drops trailing empty strings.
        if (split.length == 0) {
            throw new MediaPlayerException("parse Uri failed!",
                    MediaPlayerException.ERROR_URI_PARSE);
        }
        // The first matching segment wins. Its position in the path doesn't matter.
        for (String segment : split) {
            if (segment.equals(PLAYBACK_FILED_ONE) || segment.equals(PLAYBACK_FILED_TWO)
                    || segment.equals(PLAYBACK_FILED_THREE)
                    || segment.equals(PLAYBACK_FILED_FOUR)
                    || segment.equals(PLAYBACK_FILED_FIVE)
                    || segment.equals(LOCALFILE_FILED.toLowerCase())
                    || segment.equals(NCG_PLAYBACK)) {// 回放,下载
                return new VodPlayer(uri);
            }
        }
        return new Live(uri); // Default Live
    }

    /**
     * Lower-cases the path before splitting, so keyword matching ignores case. A leading "/" makes
     * the first element an empty string.
     */
    private static String[] createSplitFields(String path) {
        if (path == null || path.equals("")) {
            return new String[] {};
        }
        path = path.toLowerCase();
        String[] split = path.split("/");
        if (split == null) {
            return new String[] {};
        }
        return split;
    }
}
