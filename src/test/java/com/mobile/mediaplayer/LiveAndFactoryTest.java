/*
 * Shared helpers and tests for player choice and live playback. play() starts a player and waits
 * for state 1. waitFor() polls a condition, and assertThumbnail() checks the thumbnail's place and
 * size. The other player tests import these helpers.
 */
package com.mobile.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.SurfaceView;

import com.mobile.ErrorCodes;
import com.mobile.exception.MediaPlayerException;
import com.mobile.netSDK.NetSDKEngineFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveAndFactoryTest {

    static String kind(String uri) throws MediaPlayerException {
        // A null string reaches the factory as a null Uri, so its error code can be checked.
        return MediaPlayerFactory.createMediaPlayer(uri == null ? null : Uri.parse(uri))
                .getClass().getSimpleName();
    }

    /** A playing player, once its first frame is shown. */
    static <T extends MediaPlayer> T play(T player) throws Exception {
        player.start(new SurfaceView(RuntimeEnvironment.getApplication()));
        // Gives the first frame up to 3000 ms.
        waitFor(() -> player.getState() == 1, 3000);
        return player;
    }

    /** Waits until the condition holds, or fails after timeoutMs. */
    static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Polls every 20 ms.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The condition is tested once more, so one that turns true right at the deadline still
        // passes.
        assertTrue(condition.getAsBoolean());
    }

    /** captureThumbnailPicture writes an 88x72 JPEG into the folder's thumbnails. */
    static void assertThumbnail(MediaPlayer player) throws Exception {
        File dir = Files.createTempDirectory("thumbnail").toFile();
        File thumbnail = player.captureThumbnailPicture(dir.getPath(), "cam1.jpg");
        // The thumbnail goes into a thumbnails subfolder, e.g. <dir>/thumbnails/cam1.jpg.
        assertEquals(new File(dir, "thumbnails/cam1.jpg"), thumbnail);
        Bitmap bitmap = BitmapFactory.decodeFile(thumbnail.getPath());
        assertEquals(88, bitmap.getWidth());
        assertEquals(72, bitmap.getHeight());
    }

    @Test
    public void factoriesPickByTheUri() throws Exception {
        assertEquals("FilePlayer", kind("file:///mnt/sdcard/a.mp4"));
        // A hik address with vodbytime gives the playback player; a hik live address gives Live.
        assertEquals("VodPlayer", kind("hik://127.0.0.1:8000/vodbytime/userid.mp4?userid=0"));
        assertEquals("VodPlayer", kind("rtsp://127.0.0.1:554/VOD/1"));
        // "VOD" gives the playback player but "vodx" gives Live, so a change to the matching must
        // keep both.
        assertEquals("Live", kind("rtsp://127.0.0.1:554/vodx/1"));
        assertEquals("Live", kind("hik://127.0.0.1:8000/live/userid=0&channelNo=1"));
        // A null Uri fails with 6 and a Uri without a scheme with 7.
        ErrorCodes.expect(6, () -> kind(null));
        ErrorCodes.expect(7, () -> kind("127.0.0.1/live"));
        assertEquals("PNetSDKEngine", NetSDKEngineFactory.createNetSDKEngine(
                Uri.parse("rtsp://127.0.0.1:554/live")).getClass().getSimpleName());
        // The engine factory returns null for a scheme it does not know, here http.
        assertNull(NetSDKEngineFactory.createNetSDKEngine(Uri.parse("http://127.0.0.1/live")));
    }

    @Test
    public void liveGivesTheShownFrameTimeAndAThumbnail() throws Exception {
        MediaPlayer live = MediaPlayerFactory.createMediaPlayer(
                Uri.parse("rtsp://127.0.0.1:554/live"));
        // Before start, recording fails with 19 and pause with 2.
        ErrorCodes.expect(19, () -> live.startRecord("/tmp", "a.mp4"));
        ErrorCodes.expect(2, live::pause);
        long before = System.currentTimeMillis();
        play(live);
        Calendar shown = live.getOSDTime();
        // The shown time must fall between one second before the start and now.
        assertTrue(shown.getTimeInMillis() >= before - 1000
                && shown.getTimeInMillis() <= System.currentTimeMillis());

        assertThumbnail(live);
        live.stop();
        // After stop, the OSD time is refused with 19.
        ErrorCodes.expect(19, live::getOSDTime);
        // The same player starts again after a stop.
        play(live).stop();
    }
}
