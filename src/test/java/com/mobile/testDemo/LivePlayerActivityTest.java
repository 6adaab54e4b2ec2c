/*
 * Tests the live screen, mostly over an RTSP camera. The main test picks camera 1, creates the
 * surface and waits for play. It then captures a picture, records and toggles audio, stops and
 * restarts play, and backs out while waiting for the stream threads to end. The second test covers
 * the add button after a cancelled pick or an empty address, a play with no camera, and a fresh
 * random per visit. isOn and streamsRunning are shared with the other screen tests.
 */
package com.mobile.testDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {

    /**
     * A switch counts as on only when its background was created from that drawable resource id. A
     * background set any other way reads as off.
     */
    static boolean isOn(View switchButton, int onDrawable) {
        return shadowOf(switchButton.getBackground()).getCreatedFromResId() == onDrawable;
    }

    /**
     * Threads are matched by the name SimulatedStream, so any live stream thread counts, including
     * one left over from an earlier test in the same process.
     */
    static boolean streamsRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("SimulatedStream") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void liveViewOverRtsp() throws Exception {
        LivePlayerActivity live = Robolectric.setupActivity(LivePlayerActivity.class);
        live.findViewById(R.id.layout_live_player_activity_add_camera_btn).performClick();
        Host.pickCamera(live, R.id.btn_camera1);
        Host.createSurface(live, R.id.layout_live_player_activity_surfaceview);
        final View play = live.findViewById(R.id.layout_live_player_activity_play_btn);
        Host.waitUntil(() -> isOn(play, R.drawable.switch_play_on), 3000);
        assertEquals(View.GONE,
                live.findViewById(R.id.layout_live_player_activity_waitting_start_bar).getVisibility());

        File pictures = FilePathUtil.getPictureDirPath();
        Host.files(pictures, true);
        // The sound listener is set before the capture click, so the click's player is the first
        // one in the list.
        List<ShadowMediaPlayer> sounds = Host.sounds(live, R.raw.capture_done);
        live.findViewById(R.id.layout_live_player_activity_capture_btn).performClick();
        byte[] picture = Files.readAllBytes(Host.files(pictures, false)[0].toPath());
        // FF D8 are the first two bytes of a JPEG, so the capture is written as a JPEG image.
        assertEquals((byte) 0xFF, picture[0]);
        assertEquals((byte) 0xD8, picture[1]);
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());

        String recording = Host.record(live.findViewById(R.id.layout_live_player_activity_record_btn));
        assertTrue(recording.startsWith("RTSP live rtsp://10.64.49.35:554/"));
        assertTrue(recording.length() > 16 * 1024);

        View audio = live.findViewById(R.id.layout_live_player_activity_audio_btn);
        // Each click flips the audio switch, so two clicks leave it off again.
        audio.performClick();
        assertTrue(isOn(audio, R.drawable.switch_audio_on));
        audio.performClick();
        assertFalse(isOn(audio, R.drawable.switch_audio_on));

        // Play again stops; another play builds a new player that plays.
        final View add = live.findViewById(R.id.layout_live_player_activity_add_camera_btn);
        play.performClick();
        // The add button coming back marks the stop. Then the play switch must have left its on
        // drawable.
        Host.waitUntil(() -> add.getVisibility() == View.VISIBLE, 3000);
        assertFalse(isOn(play, R.drawable.switch_play_on));
        play.performClick();
        Host.waitUntil(() -> isOn(play, R.drawable.switch_play_on), 3000);

        // Back finishes the screen at once. The stream threads are waited on separately, because
        // they end after the finish.
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(live.isFinishing());
        Host.waitUntil(() -> !streamsRunning(), 3000);
    }

    @Test
    public void playBeforeAnyCameraFailsAndAWrongModeButtonDoesNothing() throws Exception {
        LivePlayerActivity live = Robolectric.setupActivity(LivePlayerActivity.class);
        final View add = live.findViewById(R.id.layout_live_player_activity_add_camera_btn);
        add.performClick();
        // Camera 3 leaves the list open when it is picked from the live screen, so pickCamera
        // hands no result back.
        Activity list = Host.pickCamera(live, R.id.btn_camera3);
        assertFalse(list.isFinishing());
        // Backing out of the list gives the add button back.
        shadowOf(live).receiveResult(list.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, add.getVisibility());
        // So does a pick that gives no address, as when the device login fails.
        add.performClick();
        // An empty CameraInfo is a successful pick with no address.
        shadowOf(live).receiveResult(shadowOf(live).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("CameraInfo", ""));
        Host.waitUntil(() -> add.getVisibility() == View.VISIBLE, 1000);

        // Play with no camera hides the add button at once, then fails and shows it again within 3
        // s.
        live.findViewById(R.id.layout_live_player_activity_play_btn).performClick();
        assertEquals(View.INVISIBLE, add.getVisibility());
        Host.waitUntil(() -> add.getVisibility() == View.VISIBLE, 3000);

        // Each visit names its pictures and recordings afresh.
        LivePlayerActivity next = Robolectric.setupActivity(LivePlayerActivity.class);
        // Each screen's mRandom comes from its own instance, and the two first draws are expected
        // to differ.
        assertNotEquals(VodPlayerActivityTest.random(live).nextInt(),
                VodPlayerActivityTest.random(next).nextInt());
    }
}
