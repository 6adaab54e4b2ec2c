/*
 * Drives the live and playback screens through CameraListActivity's device buttons, using Host to
 * pick a camera, fire the surface callbacks and pump the main looper until the play switch shows
 * its on drawable. The live test checks the day's search logged during login, records, then backs
 * out and waits for the simulated stream threads to end. The playback test drags to the end of a
 * whole-day window and waits for the screen to reset. A third test hands the screen an address
 * directly and expects it to fail back to the add button. The last test checks the engine wiring
 * by reflection.
 */
package com.mobile.testDemo;

import static com.mobile.testDemo.LivePlayerActivityTest.isOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The screens over the device SDK: hik:// addresses from CameraListActivity's buttons 2 and 4. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSdkScreensTest {

    @Test
    public void liveViewFromTheDevice() throws Exception {
        LivePlayerActivity live = Robolectric.setupActivity(LivePlayerActivity.class);
        live.findViewById(com.mobile.R.id.layout_live_player_activity_add_camera_btn).performClick();
        Host.pickCamera(live, R.id.btn_camera2);
        // The login walked the day's recordings of channel 36: one a hour.
        int found = 0;
        // The count takes every log line under this tag that ends with the search message. The
        // assert relies on pickCamera having waited for the list to finish, so the search is
        // complete by now.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CameraListActivity")) {
            found += item.msg.endsWith(" find file success, file info") ? 1 : 0;
        }
        assertEquals(24, found);
        // The surface is created only after the camera is picked. waitUntil then runs the main
        // looper until playing shows.
        Host.createSurface(live, R.id.layout_live_player_activity_surfaceview);
        final View play = live.findViewById(R.id.layout_live_player_activity_play_btn);
        Host.waitUntil(() -> isOn(play, R.drawable.switch_play_on), 3000);

        // Record empties the video folder first, so the text is this recording's file alone, read
        // one character per byte.
        String recording = Host.record(live.findViewById(R.id.layout_live_player_activity_record_btn));
        assertTrue(recording.startsWith("DEVICE live user "));
        assertTrue(recording.contains("channel 36 stream 1"));
        assertTrue(recording.length() > 16 * 1024);

        // A null event is passed on purpose, so the screen must handle back from the key code
        // alone. The stream threads may take up to 3 s to die after the key.
        live.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Host.waitUntil(() -> !LivePlayerActivityTest.streamsRunning(), 3000);
    }

    @Test
    public void playbackFromTheDeviceToItsEnd() throws Exception {
        final VodPlayerActivity vod = Robolectric.setupActivity(VodPlayerActivity.class);
        vod.findViewById(R.id.add_device_btn).performClick();
        Host.pickCamera(vod, R.id.btn_camera4);
        final TextView shown = vod.findViewById(R.id.started_time_txt);
        // The end label reads 23:59:59 before any surface exists, so the pick alone sets a
        // whole-day window.
        assertEquals("23:59:59", ((TextView) vod.findViewById(R.id.end_time_txt)).getText());
        Host.createSurface(vod, R.id.live_view);
        final View play = vod.findViewById(R.id.play_stop_Btn);
        Host.waitUntil(() -> isOn(play, R.drawable.switch_play_on), 3000);
        Host.waitUntil(() -> shown.getText().toString().equals("00:00:01"), 3000);

        SeekBar bar = vod.findViewById(R.id.play_time_seekbar);
        vod.onStartTrackingTouch(bar);
        // Three steps short of the end. The shown time then begins 23:59:5, which means one bar
        // step is one second here.
        bar.setProgress(bar.getMax() - 3);
        vod.onStopTrackingTouch(bar);
        Host.waitUntil(() -> shown.getText().toString().startsWith("23:59:5"), 3000);
        // The stream's own end, not a user stop, brings the add button back and resets the time
        // label to 00:00:00.
        Host.waitUntil(() -> vod.findViewById(R.id.add_device_btn).getVisibility() == View.VISIBLE,
                5000);
        assertEquals("00:00:00", shown.getText().toString());
    }

    @Test
    public void anAddressNotLoggedInFailsToStart() throws Exception {
        VodPlayerActivity vod = Robolectric.setupActivity(VodPlayerActivity.class);
        final View add = vod.findViewById(R.id.add_device_btn);
        add.performClick();
        Intent request = shadowOf(vod).getNextStartedActivity();
        // The result is handed back without running the list activity, so no login ever produced
        // user id 9999. Starting on this address is expected to fail.
        shadowOf(vod).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("CameraInfo",
                "hik://127.0.0.1:8000/vodbytime/userid.mp4?userid=9999&channelNo=36"
                        + "&streamType=1&startTime=1000000&endTime=2000000"));
        Host.createSurface(vod, R.id.live_view);
        // Failure shows as the add button coming back within 3 s of the surface being created.
        Host.waitUntil(() -> add.getVisibility() == View.VISIBLE, 3000);
    }

    @Test
    public void deviceScreenRegistersForItsEngine() {
        DNetSDKActivity activity = Robolectric.setupActivity(DNetSDKActivity.class);
        // Both fields are read by name through reflection. Renaming either one in the activity or
        // engine breaks this test at run time, not at compile time.
        Object engine = ReflectionHelpers.getField(activity, "mNetSDKEngine");
        assertEquals("DNetSDKEngine", engine.getClass().getSimpleName());
        assertSame(activity, ReflectionHelpers.getField(engine, "mDataAndMessageListener"));
    }
}
