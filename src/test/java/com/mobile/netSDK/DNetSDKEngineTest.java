package com.mobile.netSDK;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.mobile.ErrorCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DNetSDKEngineTest {
    /** 2014-11-04 00:00:00, local time */
    private static final long START = new java.util.GregorianCalendar(2014, 10, 4).getTimeInMillis();

    private static int login() {
        HCNetSDK sdk = HCNetSDK.getInstance();
        // The SDK must be initialised before login; the returned login id goes into the address.
        sdk.NET_DVR_Init();
        return sdk.NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "12345",
                new NET_DVR_DEVICEINFO_V30());
    }

    @Test
    public void readsBothLiveAddressForms() throws Exception {
        int user = login();
        Headers headers = new Headers();
        DNetSDKEngine engine = new DNetSDKEngine();
        engine.setDataAndMessageListener(headers);
        engine.liveStart(Uri.parse("hik://127.0.0.1:8000/live/userid=" + user
                + "&channelNo=36&streamType=1"));
        headers.await("live user " + user + " channel 36 stream 1");
        engine.liveStop();
        // The second form puts the parameters after '?' and spells the key userId, so both the
        // separator and key case are tested.
        engine.liveStart(Uri.parse("hik://127.0.0.1:8000/live/main/ch01?userId=" + user
                + "&channelNo=2&streamType=0"));
        headers.await("live user " + user + " channel 2 stream 0");
        engine.liveStop();
    }

    @Test
    public void failuresCarryTheirCodes() {
        final DNetSDKEngine engine = new DNetSDKEngine();
        ErrorCodes.expect(1001, () -> engine.liveStart(null));
        // Missing userid and streamType give 1002.
        ErrorCodes.expect(1002, () -> engine.liveStart(Uri.parse("hik://127.0.0.1:8000/live/channelNo=1")));
        ErrorCodes.expect(47, () -> engine.liveStart(Uri.parse(
                "hik://127.0.0.1:8000/live/userid=99999&channelNo=1&streamType=1")));
        // No playback has been started, so pause fails with 1003.
        ErrorCodes.expect(1003, engine::playbackPause);
    }

    @Test
    public void locateIsAnOffsetFromTheWindowAndRecordingGoesToTheFile() throws Exception {
        int user = login();
        Headers headers = new Headers();
        DNetSDKEngine engine = new DNetSDKEngine();
        engine.setDataAndMessageListener(headers);
        File dir = Files.createTempDirectory("record").toFile();
        // Recording is refused before any stream is open.
        assertFalse(engine.startRecord(dir.getPath(), "a.mp4"));
        engine.playbackStart(Uri.parse("hik://127.0.0.1:8000/vodbytime/userid.mp4?userid=" + user
                + "&channelNo=36&streamType=1&startTime=" + START + "&endTime=" + (START + 3600000)));
        // The offset is from the window start, so 90000 ms gives 00:01:30.
        engine.playbackLocate(90000);
        headers.await("from 2014-11-04 00:01:30");
        assertTrue(engine.startRecord(dir.getPath(), "a.mp4"));
        Thread.sleep(1200);
        engine.stopRecord();
        engine.playbackStop();
        String file = new String(Files.readAllBytes(new File(dir, "a.mp4").toPath()), "ISO-8859-1");
        assertTrue(file.startsWith("DEVICE playback user " + user + " channel 36 from 2014-11-04 00:01:30"));
        // After 1.2 s of recording, the file holds the header followed by more than 16 KiB of
        // data.
        assertTrue(file.length() > 16 * 1024);
    }
}
