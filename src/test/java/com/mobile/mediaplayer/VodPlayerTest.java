/*
 * Tests the playback player over RTSP: pause and speed steps, the end-of-window message 101, and
 * buffer-driven pausing of the network stream. Every message the player reports is collected in
 * mMessages.
 */
package com.mobile.mediaplayer;

import static com.mobile.mediaplayer.LiveAndFactoryTest.play;
import static com.mobile.mediaplayer.LiveAndFactoryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.mobile.ErrorCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {
    /**
     * Copy-on-write because messages arrive from player threads while the test reads.
     */
    private final List<Integer> mMessages = new CopyOnWriteArrayList<>();

    /** A VodPlayer over RTSP on a recording window of the given seconds, playing. */
    private VodPlayer vodPlayer(int seconds) throws Exception {
        // Whole seconds one hour back, e.g. now 7200500 gives 7200000 - 3600000 = 3600000; the end
        // adds seconds * 1000L.
        long start = System.currentTimeMillis() / 1000 * 1000 - 3600 * 1000;
        VodPlayer player = (VodPlayer) MediaPlayerFactory.createMediaPlayer(Uri.parse(
                "rtsp://127.0.0.1:554/pcnvr://session=1|&startTime=" + start + "&endTime="
                        + (start + seconds * 1000L) + "&deviceName=admin&devicePassword=12345"));
        player.setMessageCallback((message, user, data) -> mMessages.add(message));
        return play(player);
    }

    @Test
    public void pauseResumeAndSpeedSteps() throws Exception {
        final VodPlayer player = vodPlayer(600);
        // Resuming while already playing is accepted without an error.
        player.resume();
        player.pause();
        ErrorCodes.expect(14, player::fast);
        ErrorCodes.expect(14, () -> player.capture("/tmp", "a.jpg"));
        player.resume();
        // Three steps each way reach the engine; a step past -3..3 is dropped before it.
        for (int i = 0; i < 4; i++) {
            player.fast();
        }
        for (int i = 0; i < 7; i++) {
            player.slow();
        }
        player.stop();
        // After stop, the speed controls fail with 14.
        ErrorCodes.expect(14, player::fast);
    }

    @Test
    public void endsOnlyOnceTheWindowIsSentAndTheBufferDrained() throws Exception {
        VodPlayer player = vodPlayer(2);
        // Pausing with a 2-second window lets the whole window arrive while nothing is shown.
        player.pause();
        Thread.sleep(2500);
        assertEquals(100, player.mNetSDKEngine.getPlaybackPosition());
        // Position 100 alone must not end playback; 101 waits for the buffer to drain.
        assertTrue(mMessages.indexOf(101) < 0);
        player.resume();
        // After resume, the remaining buffer plays and 101 must come within 4 s.
        waitFor(() -> mMessages.contains(101), 4000);
        player.stop();
    }

    @Test
    public void netStreamPausesAt2MiBBufferedAndResumesWhenDrained() throws Exception {
        final VodPlayer player = vodPlayer(600);
        player.pause();
        byte[] block = new byte[1024 * 1024];
        // Two 1 MiB stream blocks are fed straight in while paused, making the 2 MiB named in the
        // test; the state is read by reflection.
        player.onDataCallback(2, block, block.length);
        player.onDataCallback(2, block, block.length);
        waitFor(() -> (int) ReflectionHelpers.getField(player, "mNetSDKState") == 1, 4000);
        player.resume();
        waitFor(() -> (int) ReflectionHelpers.getField(player, "mNetSDKState") == 2, 4000);
        player.stop();
    }
}
