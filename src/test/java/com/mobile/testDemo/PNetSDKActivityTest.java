/*
 * Tests the device playback screen. Start must show a packet count with 16384-byte packets in the
 * info label. A Headers listener then replaces the activity on the engine and awaits a stream
 * header that carries the location's start time in milliseconds. Stop must end every stream thread
 * at once. So must destroying the screen while playback still runs.
 */
package com.mobile.testDemo;

import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.mobile.R;
import com.mobile.netSDK.Headers;
import com.mobile.netSDK.NetSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class PNetSDKActivityTest {

    @Test
    public void startShowsPacketsLocationRelocatesAndStopEnds() throws Exception {
        ActivityController<PNetSDKActivity> screen = Robolectric.buildActivity(PNetSDKActivity.class)
                .setup();
        PNetSDKActivity activity = screen.get();
        final TextView info = activity.findViewById(R.id.layout_text_view_package_info_label);
        activity.findViewById(R.id.layout_live_portrait_activity_start_btn).performClick();
        // The label's format is matched exactly. Only the packet number varies, and every packet
        // is 16384 bytes.
        Host.waitUntil(() -> info.getText().toString().matches(
                "PackageNo: \n\\d+\nPackageSize: \n16384"), 3000);

        Headers headers = new Headers();
        NetSDKEngine engine = ReflectionHelpers.getField(activity, "mNetSDKEngine");
        // Replacing the listener sends the engine's later data and messages to headers instead of
        // the activity.
        engine.setDataAndMessageListener(headers);
        activity.findViewById(R.id.layout_portrait_player_activity_location_btn).performClick();
        // GregorianCalendar counts months from 0, so 11 is the twelfth month, unlike ABS_TIME,
        // which counts from 1. The time is local, as in RtspClient's toMillis.
        headers.await("from " + new GregorianCalendar(2012, 11, 10, 10, 0).getTimeInMillis() + " to");

        activity.findViewById(R.id.layout_live_portrait_activity_stop_btn).performClick();
        // No wait is used here, so stop must end the stream thread before it returns.
        assertFalse(LivePlayerActivityTest.streamsRunning());

        // Leaving the screen ends a playback that is still running.
        activity.findViewById(R.id.layout_live_portrait_activity_start_btn).performClick();
        screen.pause().stop().destroy();
        assertFalse(LivePlayerActivityTest.streamsRunning());
    }
}
