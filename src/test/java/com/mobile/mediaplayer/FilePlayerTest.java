package com.mobile.mediaplayer;

import static com.mobile.mediaplayer.LiveAndFactoryTest.play;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
        final MediaPlayer missing = filePlayer(new File(dir, "missing.mp4"));
        ErrorCodes.expect(3, missing::pause);
        ErrorCodes.expect(7, () -> missing.start(new SurfaceView(RuntimeEnvironment.getApplication())));
        ErrorCodes.expect(4, missing::pause);

        final MediaPlayer player = play(filePlayer(Mp4Files.write(dir + "/a.mp4", 60000)));
        ErrorCodes.expect(16, () -> player.setMessageCallback(null));
        player.pause();
        ErrorCodes.expect(14, player::pause);
        ErrorCodes.expect(14, () -> player.capture(dir.getPath(), "a.jpg"));
        player.resume();
        player.stop();
        ErrorCodes.expect(3, player::getPlayedTime);
    }

    @Test
    public void thumbnailIs88x72InThumbnails() throws Exception {
        File dir = Files.createTempDirectory("file").toFile();
        MediaPlayer player = play(filePlayer(Mp4Files.write(dir + "/a.mp4", 60000)));
        File thumbnail = player.captureThumbnailPicture(dir.getPath(), "cam1.jpg");
        assertEquals(new File(dir, "thumbnails/cam1.jpg"), thumbnail);
        Bitmap bitmap = BitmapFactory.decodeFile(thumbnail.getPath());
        assertEquals(88, bitmap.getWidth());
        assertEquals(72, bitmap.getHeight());
        player.stop();
    }
}
