/*
 * Drives a network SDK engine to play back recorded video and shows the packets it delivers.
 * initLive builds the engine from a fixed address and registers this activity for data. start asks
 * the engine to play back a time window built by getPlatfromPlayback, stop ends playback, and
 * location seeks within it. Packets arrive at onDataCallback, which counts them and shows the
 * count and the last size through runOnUiThread.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mobile.R;
import com.mobile.exception.DNetSDKException;
import com.mobile.exception.PNetSDKException;
import com.mobile.netSDK.DataAndMessageCallback;
import com.mobile.netSDK.NetSDKEngine;
import com.mobile.netSDK.NetSDKEngineFactory;
import com.mobile.util.CLog;

import java.util.Calendar;

public class PNetSDKActivity extends Activity implements DataAndMessageCallback,
        View.OnClickListener {

    private final String TAG = this.getClass().toString();

    private TextView mPackageInfoTextView = null;
    private long mPackageIndex = 0;
    private Uri mUri = null;
    private NetSDKEngine mNetSDKEngine = null;
    /**
     * Counts playback starts that did not throw; it is passed to getPlatfromPlayback.
     */
    private int mClickNum = 0;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_netsdk_activity);
        getView();
        initLive();

    }

    /**
     * Leaving the screen ends a playback that is still running.
     */
    @Override
    protected void onDestroy() {
        stop();
        super.onDestroy();
    }

    private void initLive() {

        // The engine is built once from this address. start and stop return early when the engine
        // or mUri is missing.
        mUri = Uri
                .parse("rtsp://10.64.49.35:554/hc8://10.99.101.79:8000:0:1:admin:YOUR_PASSWORD?1:1:1:1");
        if (mUri == null) {
            Log.e(TAG, "Uri is null!");
            return;
        }

        mNetSDKEngine = NetSDKEngineFactory.createNetSDKEngine(mUri);
        mNetSDKEngine.setDataAndMessageListener(this);

    }

    private void getView() {

        mPackageInfoTextView = (TextView) findViewById(R.id.layout_text_view_package_info_label);

    }

    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.layout_live_portrait_activity_start_btn:
            start();
            break;

        case R.id.layout_live_portrait_activity_stop_btn:
            stop();
            break;
        case R.id.layout_portrait_player_activity_location_btn:
            location();

            break;

        default:
            break;
        }

    }

    private void start() {
        if (mNetSDKEngine == null || mUri == null) {
            return;
        }

        try {

            // The field mUri was only used to build the engine; each start plays its own address.
            Uri playbackUri = getPlatfromPlayback(mClickNum);
            if (playbackUri == null) {
                CLog.e(this.getClass().getSimpleName(), "mUri is null!");
                return;
            }
            mNetSDKEngine.playbackStart(playbackUri);
            // Counted only when playbackStart did not throw.
            mClickNum++;
        } catch (PNetSDKException e) {
            e.printStackTrace();
        } catch (DNetSDKException e) {
            e.printStackTrace();
        }

    }

    private void stop() {
        if (mNetSDKEngine == null || mUri == null) {
            return;
        }

        // Uses the same guard as start, so stop does nothing when initLive built no engine.
        mNetSDKEngine.playbackStop();

    }

    private void location() {
        if (mNetSDKEngine == null) {
            return;
        }

        Calendar date;

        try {

            date = Calendar.getInstance();
            date.set(2012, 11, 10, 10, 0, 0);
            // The engine takes an offset from the start of the playback window (11:00, as in
            // getPlatfromPlayback); both come from one Calendar, so it is whole seconds.
            Calendar windowStart = (Calendar) date.clone();
            windowStart.set(2012, 11, 10, 11, 0, 0);
            mNetSDKEngine.playbackLocate(date.getTimeInMillis() - windowStart.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        } 

    }

    private Uri getPlatfromPlayback(int clickNumber) {

        String source = "rtsp://10.64.49.34:6454/pcnvr://pcnvrAddr=127.0.0.1&pcnvrPort=6402&readSessionID=YOUR_SESSION_ID&playMode=0";

        // Both bounds are epoch milliseconds in the device's time zone, spanning 11:00:00 to
        // 23:59:59 of one day, and are appended after a '|' together with the device credentials.
        long startTime = 0;
        long endTime = 0;

        Calendar date;

        date = Calendar.getInstance();
        date.set(2012, 11, 10, 11, 0, 0);
        startTime = date.getTimeInMillis();
        CLog.e(this.getClass().getSimpleName(), "long millis time: " + startTime);

        // The same Calendar is reused, so only the time of day differs between the two bounds.
        date.set(2012, 11, 10, 23, 59, 59);
        endTime = date.getTimeInMillis();

        source = source + "|&startTime=" + startTime
                + "&endTime=" + endTime
                + "&deviceName=admin"
                + "&devicePassword=YOUR_PASSWORD";

        return Uri.parse(source);

    }

    public void onDataCallback(final int dataType, final byte[] dataBuffer,
            final int dataLength) {

        // Counted on the SDK callback thread; the UI thread shows this packet's own number.
        final long packageIndex = ++mPackageIndex;

        runOnUiThread(new Runnable() {

            public void run() {
                // Only the packet number and length are shown; the buffer and data type are not
                // read.
                if (mPackageInfoTextView != null) {
                    mPackageInfoTextView.setText("PackageNo: \n"
                            + packageIndex + '\n' + "PackageSize: " + '\n'
                            + dataLength);

                }

            }
        });

    }

    /**
     * Messages from the engine are ignored.
     */
    public void onMessageCallback(int messageType, int receiver,
            byte[] messageData) {

    }

}
