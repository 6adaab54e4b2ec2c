/*
 * Fire-and-forget playback of a raw sound resource.
 */
package com.mobile.testDemo;

import android.content.Context;
import android.media.MediaPlayer;

public class AudioPlayUtil {
    /**
     * Plays a raw sound once. Nothing is played where the platform gives no player.
     */
    public static void playAudioFile(Context context, int rawId) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            return;
        }
        // The player frees itself on completion, because the caller keeps no reference to release
        // it later.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
