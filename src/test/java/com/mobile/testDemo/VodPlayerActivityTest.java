/*
 * Tests the playback screen over RTSP recordings. The main test picks camera 3, which gives a
 * ten-minute window, and plays it. It pauses and resumes, changes speed, captures and records,
 * then drags near the end and waits for the stream's end to reset the screen. The second test
 * covers play with nothing picked, a cancelled pick, and a drag to the very end. It also checks
 * that each visit draws its own random, read by reflection.
 */
package com.mobile.testDemo;

import static com.mobile.testDemo.LivePlayerActivityTest.isOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerActivityTest {

    private static String text(VodPlayerActivity vod, int id) {
        return ((TextView) vod.findViewById(id)).getText().toString();
    }

    @Test
    public void playbackOverRtspFromPickToEnd() throws Exception {
        final VodPlayerActivity vod = Robolectric.setupActivity(VodPlayerActivity.class);
        vod.findViewById(R.id.add_device_btn).performClick();
        Host.pickCamera(vod, R.id.btn_camera3);
        // The ten-minute window gives a bar maximum of 600, one step per second.
        assertEquals("00:10:00", text(vod, R.id.end_time_txt));
        final SeekBar bar = vod.findViewById(R.id.play_time_seekbar);
        assertEquals(600, bar.getMax());

        Host.createSurface(vod, R.id.live_view);
        final View play = vod.findViewById(R.id.play_stop_Btn);
        Host.waitUntil(() -> isOn(play, R.drawable.switch_play_on), 3000);
        Host.waitUntil(() -> text(vod, R.id.started_time_txt).equals("00:00:01"), 3000);
        // One second of play moves the bar to 1, so the bar follows the played time as well as
        // setting it.
        assertEquals(1, bar.getProgress());

        play.performClick();
        Host.waitUntil(() -> !isOn(play, R.drawable.switch_play_on), 1000);
        play.performClick();
        Host.waitUntil(() -> isOn(play, R.drawable.switch_play_on), 1000);
        // Fast then slow returns to the starting speed. Only the clicks are exercised here.
        vod.findViewById(R.id.fast_FFB).performClick();
        vod.findViewById(R.id.slow_RFB).performClick();

        File pictures = FilePathUtil.getPictureDirPath();
        Host.files(pictures, true);
        List<ShadowMediaPlayer> sounds = Host.sounds(vod, R.raw.screenshot);
        vod.findViewById(R.id.capture_Btn).performClick();
        assertEquals(1, Host.files(pictures, false).length);
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());

        String recording = Host.record(vod.findViewById(R.id.record_Btn));
        assertTrue(recording.startsWith("RTSP playback rtsp://10.64.49.34:6454/pcnvr://"));
        assertTrue(recording.length() > 16 * 1024);

        // Dragging near the end: the stream restarts there, and its end stops the player.
        vod.onStartTrackingTouch(bar);
        // Step 596 of 600 is 00:09:56, hence the 00:09:5 prefix. Four seconds later the recording
        // ends, and the screen resets without a user stop.
        bar.setProgress(596);
        vod.onStopTrackingTouch(bar);
        Host.waitUntil(() -> text(vod, R.id.started_time_txt).startsWith("00:09:5"), 3000);
        Host.waitUntil(() -> vod.findViewById(R.id.add_device_btn).getVisibility() == View.VISIBLE,
                5000);
        assertEquals("00:00:00", text(vod, R.id.started_time_txt));
        assertFalse(isOn(play, R.drawable.switch_play_on));
    }

    @Test
    public void playBeforeAnyRecordingFailsThenAPickPlays() throws Exception {
        VodPlayerActivity vod = Robolectric.setupActivity(VodPlayerActivity.class);
        final View add = vod.findViewById(R.id.add_device_btn);
        final View play = vod.findViewById(R.id.play_stop_Btn);
        // With no recording picked, play fails and the add button returns.
        play.performClick();
        Host.waitUntil(() -> add.getVisibility() == View.VISIBLE, 3000);
        // Backing out of the list gives the add button back.
        add.performClick();
        shadowOf(vod).receiveResult(shadowOf(vod).getNextStartedActivity(), Activity.RESULT_CANCELED,
                null);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Host.pickCamera(vod, R.id.btn_camera3);
        Host.createSurface(vod, R.id.live_view);
        Host.waitUntil(() -> isOn(play, R.drawable.switch_play_on), 3000);

        // A drag to the very end can't be played from: the player stops and the screen is free.
        SeekBar bar = vod.findViewById(R.id.play_time_seekbar);
        vod.onStartTrackingTouch(bar);
        // The bar's maximum puts the start at the window's end. The screen must give up and hide
        // its waiting bar again.
        bar.setProgress(bar.getMax());
        vod.onStopTrackingTouch(bar);
        Host.waitUntil(() -> add.getVisibility() == View.VISIBLE, 3000);
        assertEquals(View.INVISIBLE, vod.findViewById(R.id.waitting_progressbar).getVisibility());
        vod.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);

        // Each visit names its pictures and recordings afresh.
        VodPlayerActivity next = Robolectric.setupActivity(VodPlayerActivity.class);
        assertNotEquals(random(vod).nextInt(), random(next).nextInt());
    }

    static Random random(Activity screen) {
        // mRandom is read by name, so renaming the field breaks both screens' tests at run time.
        return ReflectionHelpers.getField(screen, "mRandom");
    }
}
