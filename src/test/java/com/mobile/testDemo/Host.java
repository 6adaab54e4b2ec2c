/*
 * Stands in for what a device would do around the screens under test. It fires surface callbacks,
 * pumps the main looper in real time, and runs CameraListActivity on a screen's request, handing
 * its result back. It also registers a raw sound so Robolectric's media player accepts it and
 * collects the players created. It records through a screen's button and returns the video file's
 * bytes. Tests call createSurface after a pick, and waitUntil after any action whose effect comes
 * from another thread.
 */
package com.mobile.testDemo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the host's part for the screen tests: surfaces, the main looper, results, sounds. */
final class Host {
    static void createSurface(Activity activity, int id) {
        SurfaceView view = activity.findViewById(id);
        // Every callback registered on the fake holder is called, since Robolectric never creates
        // the surface on its own.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    /** Runs the main looper, in step with real time, until the condition holds. */
    static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Each round sleeps for real, so the background stream threads progress. It then advances
        // the main looper by the same 20 ms, so their posted updates run. The final assert fails
        // the test when the deadline passes first, and a wait can overrun by one 20 ms round.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the camera list that the screen started, clicks a button, hands its result back. */
    static Activity pickCamera(Activity screen, int button) throws InterruptedException {
        Intent request = shadowOf(screen).getNextStartedActivity();
        final Activity list = Robolectric.buildActivity(CameraListActivity.class, request).setup().get();
        list.findViewById(button).performClick();
        // Other buttons either finish the list at once or leave it open, so they are not waited
        // on.
        if (button == R.id.btn_camera2 || button == R.id.btn_camera4) {
            // These log in to the device off the UI thread, which stays free meanwhile.
            assertFalse(list.isFinishing());
            waitUntil(list::isFinishing, 3000);
        }
        // Only a finishing list has a result to hand back. A list that stays open is returned
        // without one, and the caller can then cancel it itself.
        if (list.isFinishing()) {
            shadowOf(screen).receiveResult(request, shadowOf(list).getResultCode(),
                    shadowOf(list).getResultIntent());
        }
        return list;
    }

    /** Lets the raw sound play under Robolectric; the list gets each player that started. */
    static List<ShadowMediaPlayer> sounds(Context context, int rawId) {
        // The media info means a 100 ms sound with no preparation delay, registered under the raw
        // resource's android.resource address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + context.getPackageName() + "/" + rawId), new ShadowMediaPlayer.MediaInfo(100, 0));
        final List<ShadowMediaPlayer> started = new ArrayList<>();
        // The create listener is global and replaces any earlier one. The returned list fills only
        // as players are created after this call, so call it before the click that plays the
        // sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> started.add(shadow));
        return started;
    }

    /** Records for 1.5 s with the screen's record button; gives what the video file holds. */
    static String record(View button) throws Exception {
        File videos = FilePathUtil.getVideoDirPath();
        // Emptying the folder first makes the recording the only file, which the [0] below relies
        // on.
        files(videos, true);
        button.performClick();
        Thread.sleep(1500);
        button.performClick();
        // ISO-8859-1 maps each byte to one character, so the string's length equals the file's
        // size in bytes.
        return new String(Files.readAllBytes(files(videos, false)[0].toPath()), "ISO-8859-1");
    }

    /** The files of a folder, emptied first when asked. */
    static File[] files(File dir, boolean empty) {
        if (empty) {
            for (File file : dir.listFiles()) {
                file.delete();
            }
        }
        return dir.listFiles();
    }
}
