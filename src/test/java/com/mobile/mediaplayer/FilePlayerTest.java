/*
 * Checks the file player's error codes as its state changes, and its thumbnail, using a generated
 * 60-second MP4 header.
 */
package com.mobile.mediaplayer;

import static com.mobile.mediaplayer.LiveAndFactoryTest.play;

import android.net.Uri;
import android.view.SurfaceView;

import com.mobile.ErrorCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilePlayerTest {

    private static MediaPlayer filePlayer(File file) throws Exception {
        return MediaPlayerFactory.createMediaPlayer(Uri.fromFile(file));
    }

    @Test
    public void callsOutOfStateFailWithTheirCodes() throws Exception {
        File dir = Files.createTempDirectory("file").toFile();
        // Starting this player is expected to fail, because the file is never written.
        final MediaPlayer missing = filePlayer(new File(dir, "missing.mp4"));
        ErrorCodes.expect(3, missing::pause);
        ErrorCodes.expect(7, () -> missing.start(new SurfaceView(RuntimeEnvironment.getApplication())));
        // The same pause now fails with 4 instead of 3, so the failed start changed the player's
        // state.
        ErrorCodes.expect(4, missing::pause);

        // The fixture is a 60000 ms header, so playback reaches the shown-frame state.
        final MediaPlayer player = play(filePlayer(Mp4Files.write(dir + "/a.mp4", 60000)));
        ErrorCodes.expect(16, () -> player.setMessageCallback(null));
        player.pause();
        // A second pause and a capture while paused both fail with 14.
        ErrorCodes.expect(14, player::pause);
        ErrorCodes.expect(14, () -> player.capture(dir.getPath(), "a.jpg"));
        player.resume();
        player.stop();
        // After stop, the played time is refused with 3, as before any start.
        ErrorCodes.expect(3, player::getPlayedTime);
    }

    @Test
    public void thumbnailIs88x72InThumbnails() throws Exception {
        File dir = Files.createTempDirectory("file").toFile();
        MediaPlayer player = play(filePlayer(Mp4Files.write(dir + "/a.mp4", 60000)));
        LiveAndFactoryTest.assertThumbnail(player);
        player.stop();
    }
}
