/*
 * Tests the local-file player against an MP4 that Mp4Files writes at a fixed sdcard path before
 * each test, which also sets its length in milliseconds. open() builds the screen and fires the
 * surface callbacks itself. Each test then clicks the screen's buttons or drives the seek bar
 * through the activity's listener methods, and waits on the main looper for the time labels to
 * change. Together the tests cover playing to the end with a capture, seeking, a surface lost and
 * regained before start, and a missing file.
 */
package com.mobile.testDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobile.mediaplayer.Mp4Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilePlayerActivityTest {
    private static final String FILE = "/mnt/sdcard/player/20121029/no_voice_one.mp4";

    /**
     * Robolectric's fake holder never creates a surface by itself, so every registered callback is
     * told here, as a real surface would do. The screen can only play after this.
     */
    private FilePlayerActivity open() {
        FilePlayerActivity activity = Robolectric.setupActivity(FilePlayerActivity.class);
        SurfaceView view = activity.findViewById(R.id.file_player_imgview);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        return activity;
    }

    /** Runs the main looper until the text shows, or fails after timeoutMs. */
    static void waitForText(TextView view, String text, long timeoutMs) throws InterruptedException {
        Host.waitUntil(() -> text.equals(view.getText().toString()), timeoutMs);
    }

    private String text(FilePlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsCapturesAndEndsTheFile() throws Exception {
        // The file lasts 2500 ms, and the end label shows 00:00:02, so the length is cut to whole
        // seconds, not rounded.
        Mp4Files.write(FILE, 2500);
        FilePlayerActivity activity = open();
        activity.findViewById(R.id.start_playback_imgbtn).performClick();
        assertEquals("00:00:02", text(activity, R.id.file_playback_end_time_txtview));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause_feature_imgbtn).getVisibility());
        waitForText((TextView) activity.findViewById(R.id.file_playback_begin_time_txtview),
                "00:00:01", 3000);

        // The folder is counted before the click, so the assert proves that exactly one picture
        // was added.
        File[] before = FilePathUtil.getPictureDirPath().listFiles();
        activity.findViewById(R.id.capture_imgbtn).performClick();
        assertEquals(before.length + 1, FilePathUtil.getPictureDirPath().listFiles().length);
        assertEquals(activity.getString(R.string.demo3_megawatch_stream_playback_capture_success),
                ShadowToast.getTextOfLatestToast());

        // The end of the file stops the player and resets the screen.
        waitForText((TextView) activity.findViewById(R.id.file_playback_end_time_txtview),
                "00:00:00", 4000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_playback_imgbtn).getVisibility());
    }

    @Test
    public void draggingTheBarMovesPlayback() throws Exception {
        // With 60000 ms the bar's maximum is 60, one step per second. Progress 30 is therefore
        // expected to show as 00:00:30.
        Mp4Files.write(FILE, 60000);
        FilePlayerActivity activity = open();
        activity.findViewById(R.id.start_playback_imgbtn).performClick();
        SeekBar bar = activity.findViewById(R.id.file_playert_playback_time_sbar);
        assertEquals(60, bar.getMax());
        // The start and stop tracking calls bracket setProgress the way a finger drag does, so the
        // activity sees a user seek.
        activity.onStartTrackingTouch(bar);
        bar.setProgress(30);
        activity.onStopTrackingTouch(bar);
        waitForText((TextView) activity.findViewById(R.id.file_playback_begin_time_txtview),
                "00:00:30", 2000);
        // Stopping here ends playback of the minute-long file before the test returns.
        activity.findViewById(R.id.stop_playback_imgbtn).performClick();
    }

    @Test
    public void leavingAndComingBackBeforeStartLeavesItStopped() throws Exception {
        Mp4Files.write(FILE, 2500);
        FilePlayerActivity activity = open();
        SurfaceView view = activity.findViewById(R.id.file_player_imgview);
        // Losing and regaining the surface before any start must not start playback. The start
        // button stays visible and the pause button stays hidden.
        activity.surfaceDestroyed(view.getHolder());
        activity.surfaceCreated(view.getHolder());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_playback_imgbtn).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pause_feature_imgbtn).getVisibility());
    }

    @Test
    public void missingFileFailsStartAndTheScreenStays() throws Exception {
        // The delete result is ignored, since the file may already be absent. Either way, no file
        // exists at the path.
        new File(FILE).delete();
        FilePlayerActivity activity = open();
        activity.findViewById(R.id.start_playback_imgbtn).performClick();
        // A failed start leaves the end label at zero, and the activity stays open.
        assertEquals("00:00:00", text(activity, R.id.file_playback_end_time_txtview));
        assertTrue(!activity.isFinishing());
    }
}
