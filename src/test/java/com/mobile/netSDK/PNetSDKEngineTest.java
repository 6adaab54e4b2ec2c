/*
 * Tests the RTSP engine: the checks on playback addresses, that engines are released on stop, and
 * that recordings start with the stream header.
 */
package com.mobile.netSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.mobile.ErrorCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PNetSDKEngineTest {
    private static final long START = 1355133600000L;
    /**
     * A playback address whose window ends 600000 ms (ten minutes) after START, with no
     * credentials; tests add them as needed.
     */
    private static final String PLAYBACK = "rtsp://127.0.0.1:554/pcnvr://session=1|&startTime="
            + START + "&endTime=" + (START + 600000);

    @Test
    public void playbackAddressNeedsItsTimesAndCredentials() {
        final PNetSDKEngine engine = new PNetSDKEngine();
        // Without devicePassword the address fails with 1002, and so does a non-numeric startTime.
        ErrorCodes.expect(1002, () -> engine.playbackStart(Uri.parse(PLAYBACK + "&deviceName=admin")));
        ErrorCodes.expect(1002, () -> engine.playbackStart(Uri.parse(
                "rtsp://127.0.0.1:554/pcnvr://s|&startTime=x&endTime=1&deviceName=a&devicePassword=b")));
        // Pause before any playback fails with 1003.
        ErrorCodes.expect(1003, engine::playbackPause);
        // Keys match in any case; the values keep theirs.
        assertEquals("Admin", PNetSDKEngine.getValue(PLAYBACK + "&DeviceName=Admin", "devicename"));
        assertEquals("Pass12", PNetSDKEngine.getValue(PLAYBACK + "&devicePassword=Pass12",
                "devicepassword"));
    }

    @Test
    public void stopReleasesTheEngine() throws Exception {
        PNetSDKEngine engine = new PNetSDKEngine();
        Uri uri = Uri.parse(PLAYBACK + "&deviceName=admin&devicePassword=12345");
        // More runs than the RTSP client has engines: each stop gives its engine back.
        for (int i = 0; i < 10; i++) {
            engine.playbackStart(uri);
            engine.playbackStop();
        }
        // The loop ends with a stop, so no playback is left and resume fails with 1003.
        ErrorCodes.expect(1003, engine::playbackResume);
    }

    @Test
    public void recordingIsRefusedBeforeStartAndHoldsHeaderThenData() throws Exception {
        Headers headers = new Headers();
        PNetSDKEngine engine = new PNetSDKEngine();
        engine.setDataAndMessageListener(headers);
        File dir = Files.createTempDirectory("record").toFile();
        assertFalse(engine.startRecord(dir.getPath(), "a.mp4"));
        engine.liveStart(Uri.parse("rtsp://127.0.0.1:554/live"));
        headers.await("RTSP live");
        assertTrue(engine.startRecord(dir.getPath(), "a.mp4"));
        Thread.sleep(1200);
        engine.stopRecord();
        engine.liveStop();
        byte[] file = Files.readAllBytes(new File(dir, "a.mp4").toPath());
        // The file must begin with the first header the listener received and go on past it.
        assertTrue(new String(file, "ISO-8859-1").startsWith(headers.received.get(0)));
        assertTrue(file.length > headers.received.get(0).length());
    }
}
