/*
 * Plays a live camera stream on a surface sized 4:3 to the screen width, with buttons to start and
 * stop playback, capture a picture, record video and toggle audio. A camera address comes back
 * from CameraListActivity through onActivityResult, and playback is then started from
 * surfaceCreated, which checks mIsGetCameraInfo. Starting and stopping run on worker threads, each
 * joining the thread of the other. Both report to the UI thread through mMessageHandler, whose
 * handleMessage updates the buttons, the progress bar and mPlayState. mPlayer is shared by those
 * threads and the UI handlers; stopPlay releases it and sets it back to null.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.mobile.R;
import com.mobile.exception.DNetSDKException;
import com.mobile.exception.MediaPlayerException;
import com.mobile.exception.PNetSDKException;
import com.mobile.exception.PlayerException;
import com.mobile.mediaplayer.MediaPlayer;
import com.mobile.mediaplayer.MediaPlayerFactory;
import com.mobile.mediaplayer.MediaPlayerMessageCallback;
import com.mobile.util.CLog;

import java.util.Random;

public class LivePlayerActivity extends Activity implements View.OnClickListener,
        SurfaceHolder.Callback, Handler.Callback, MediaPlayerMessageCallback {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Message codes for mMessageHandler. The value 1, sent from onMessageCallback, marks a running
     * player, so these codes must stay different from 1 and from each other.
     */
    private final int FAILED_START_PLAYER = 0x02;
    private final int FINISH_STOP_PLAYER = 0x03;
    /**
     * Extra key under which fetchCamera tells CameraListActivity which screen asked.
     */
    public static final String ACTIVITY_NAME = "ActivityName";

    private SurfaceView mLiveView = null;
    private SwitchButton mAudioButton = null;
    private SwitchButton mPlayButton = null;
    private Button mRecordButton = null;
    private Button mCaptureButton = null;
    private ImageButton mAddCameraButton = null;

    /**
     * Toggle flags for the audio, play and record buttons. stopPlay clears audio and record, and
     * only handleMessage ever sets mPlayState.
     */
    private boolean mAudioState = false;
    private boolean mPlayState = false;
    private boolean mRecordState = false;

    private Uri mUri = null;
    /**
     * Random suffixes for capture and record file names. nextInt may be negative, so a name can
     * read like mlh-1234.jpg.
     */
    private int mPictureIndex = 0;
    private int mRecordIndex = 0;
    private Random mRandom = null;
    private MediaPlayer mPlayer = null;

    /**
     * Request code for the camera list, also sent as the ACTIVITY_NAME extra; CAMERA_INFO is the
     * key of the returned address.
     */
    private final int PLAYER_FETCH_CAMERA = 0x00;
    private final String CAMERA_INFO = "CameraInfo";

    /**
     * Set when an address has arrived and playback still has to start; handleMessage clears it
     * once the player runs or fails.
     */
    private boolean mIsGetCameraInfo = false;
    private String mCameraInfo = "";
    private Handler mMessageHandler = null;
    private ProgressBar mWaittingStartBar = null;

    /**
     * Last start and stop threads, kept so that a stop waits for the preceding start and a start
     * waits for the preceding stop.
     */
    private Thread mStartThread = null;
    private Thread mStopThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_player_activity);

        // getView must come first, because initView reads mLiveView's layout params. initLive
        // creates the handler that worker threads post to.
        getView();
        initView();
        initLive();
    }

    private void getView() {
        mLiveView = (SurfaceView) findViewById(R.id.layout_live_player_activity_surfaceview);
        mLiveView.getHolder().addCallback(this);
        mPlayButton = (SwitchButton) findViewById(R.id.layout_live_player_activity_play_btn);
        mCaptureButton = (Button) findViewById(R.id.layout_live_player_activity_capture_btn);
        mRecordButton = (Button) findViewById(R.id.layout_live_player_activity_record_btn);
        mAudioButton = (SwitchButton) findViewById(R.id.layout_live_player_activity_audio_btn);
        mAddCameraButton = (ImageButton) findViewById(R.id.layout_live_player_activity_add_camera_btn);
        mWaittingStartBar = (ProgressBar) findViewById(R.id.layout_live_player_activity_waitting_start_bar);

    }

    private void initView() {
        // The height is three quarters of the screen width; for example, a width of 1080 gives
        // 810.
        int surfaceWidth = ScreenInfoUtil.getScreenWidth(this);
        int surfaceHeight = (int) (ScreenInfoUtil.getScreenWidth(this) * 3.0F / 4.0);
        ViewGroup.LayoutParams lParams = mLiveView.getLayoutParams();
        lParams.height = surfaceHeight;
        lParams.width = surfaceWidth;
        mLiveView.setLayoutParams(lParams);

    }

    private void initLive() {

        // Seeded afresh for every instance, so capture and record file names of an earlier visit
        // are not drawn again.
        mRandom = new Random();
        createMessageHandler();
    }

    private void createMessageHandler() {

        mMessageHandler = new Handler(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(TAG, "requestCode: " + requestCode + "resultCode: " + resultCode);
        switch (requestCode) {
        case PLAYER_FETCH_CAMERA:
            // PLAYER_FETCH_CAMERA is 0, the same value as RESULT_CANCELED. A cancelled pick only
            // gives back the add button that fetchCamera hid.
            if (resultCode == PLAYER_FETCH_CAMERA) {
                mAddCameraButton.setVisibility(View.VISIBLE);
                break;
            } else {
                // Any other result shows the progress bar. A missing intent or an empty address
                // reports a failed start, so handleMessage hides the bar again and shows the add
                // button.
                mWaittingStartBar.setVisibility(View.VISIBLE);
                if (data == null) {
                    Log.e(TAG, "onActivityResult: data is null!");
                    sendMessage(FAILED_START_PLAYER);
                    return;
                }
                String strUri = data.getStringExtra(CAMERA_INFO);
                if (strUri == null || strUri.equals("")) {
                    sendMessage(FAILED_START_PLAYER);
                    return;
                }
                // Nothing starts here; surfaceCreated starts playback when it sees this flag set.
                mIsGetCameraInfo = true;
                mCameraInfo = strUri;
                break;
            }

        default:
            break;
        }

    }

    /**
     * Dispatches by view id; ids not listed are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.layout_live_player_activity_add_camera_btn:

            fetchCamera();
            break;

        case R.id.layout_live_player_activity_play_btn:
            playBtnEvent();
            break;
        case R.id.layout_live_player_activity_capture_btn:
            captureBtnEvent();
            break;

        case R.id.layout_live_player_activity_record_btn:
            recordBtnEvent();
            break;

        case R.id.layout_live_player_activity_audio_btn:
            audioBtnEvent();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // stop only launches the stop thread, so finish proceeds without waiting for the
            // player to be released.
            stop();
            finish();
            break;
        default:
            break;

        }
        // Returning false reports the key as unhandled, and super.onKeyDown is not called.
        return false;
    }

    private void playBtnEvent() {

        // The play button stays disabled until handleMessage gets a running, failed or stopped
        // message, so a second press cannot launch another thread meanwhile.
        mPlayButton.setEnabled(false);
        if (mPlayState) {
            mWaittingStartBar.setVisibility(View.VISIBLE);
            stop();

        } else {

            mAddCameraButton.setVisibility(View.INVISIBLE);
            mWaittingStartBar.setVisibility(View.VISIBLE);
            start();

        }

    }

    private void start() {

        // The stop thread is read here, on the UI thread, so the two threads never wait for each
        // other.
        final Thread stopThread = mStopThread;
        // startPlay runs off the UI thread after any earlier stop thread has finished, so the new
        // player is built after the old one has been released. A failed start is posted as
        // FAILED_START_PLAYER; success is reported through onMessageCallback.
        mStartThread = new Thread(new Runnable() {

            public void run() {

                try {
                    if (stopThread != null) {
                        stopThread.join();
                    }
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

                boolean ret = startPlay();
                if (!ret) {
                    sendMessage(FAILED_START_PLAYER);

                }
            }
        }, "Start Playing Thread");

        if (mStartThread != null) {

            mStartThread.start();
        }

    }

    private void stop() {

        // This mirrors start: the stop thread waits for the last start thread, so stopPlay does
        // not run while startPlay is still building mPlayer.
        final Thread startThread = mStartThread;
        mStopThread = new Thread(new Runnable() {

            public void run() {

                try {
                    if (startThread != null) {
                        startThread.join();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                stopPlay();

                // Posted even when there was no player, so the buttons return to their stopped
                // look either way.
                sendMessage(FINISH_STOP_PLAYER);

            }
        }, "StopPlayThread");

        if (mStopThread != null) {

            mStopThread.start();
        }

    }

    private boolean startPlay() {
        boolean ret = true;
        if (mPlayer != null) {
            // already playing
            if (mPlayer.getState() == 1) {
                return true;
            }
            // a player that is not running is released before a new one replaces it
            mPlayer.stop();
        }

        try {
            // Parses the address stored by onActivityResult. A factory or start failure of any of
            // the four caught exception types makes the method return false.
            mUri = Uri.parse(mCameraInfo);
            // A new player is built from mCameraInfo on every start. The previous one was stopped
            // by stopPlay or above.
            mPlayer = MediaPlayerFactory.createMediaPlayer(mUri);
            // Set before start, so messages from the player reach onMessageCallback, which posts
            // the running state.
            mPlayer.setMessageCallback(this);
            mPlayer.start(mLiveView);

        } catch (MediaPlayerException e) {
            e.printStackTrace();
            ret = false;
        } catch (PlayerException e) {
            e.printStackTrace();
            ret = false;
        } catch (PNetSDKException e) {
            e.printStackTrace();
            ret = false;
        } catch (DNetSDKException e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    private boolean stopPlay() {

        if (mPlayer == null) {

            return false;
        }

        // Audio and recording are closed before the player itself and their flags are cleared. If
        // stopRecord throws, mRecordState stays set, but the player is still stopped.
        if (mAudioState) {

            mPlayer.stopAudio();
            mAudioState = false;
        }

        if (mRecordState) {
            try {

                stopRecord();
                mRecordState = false;

            } catch (MediaPlayerException e) {
                e.printStackTrace();
            }
        }
        mPlayer.stop();
        // Nulling the field makes capture, record and audio calls return early until a new start.
        mPlayer = null;

        return true;
    }

    private boolean captureBtnEvent() {
        if (mPlayer == null) {
            return false;
        }
        try {
            // Each capture draws a new random index; for example, nextInt returning 57 saves
            // mlh57.jpg in the picture directory. The sound plays only when capture did not throw.
            mPictureIndex = mRandom.nextInt();

            mPlayer.capture(FilePathUtil.getPictureDirPath().getAbsolutePath(),
                    "mlh" + mPictureIndex + ".jpg");
            AudioPlayUtil.playAudioFile(this, R.raw.capture_done);
        } catch (PlayerException e) {

            e.printStackTrace();

        } catch (MediaPlayerException e) {

            e.printStackTrace();
        }

        // Every path returns false, and onClick ignores the value.
        return false;
    }

    private void recordBtnEvent() {
        // mRecordState flips only when the player call returns without throwing, so a failed call
        // leaves the flag as it was.
        if (mRecordState) {
            try {

                stopRecord();
                mRecordState = false;

            } catch (MediaPlayerException e) {
                e.printStackTrace();
            }

        } else {
            try {

                startRecord();
                mRecordState = true;

            } catch (MediaPlayerException e) {
                e.printStackTrace();
            }
        }

    }

    private void startRecord() throws MediaPlayerException {

        if (mPlayer == null) {
            return;
        }

        // The file name follows the same random scheme as captures, for example mlhRecord57.mp4 in
        // the video directory.
        mRecordIndex = mRandom.nextInt();
        mPlayer.startRecord(FilePathUtil.getVideoDirPath().getAbsolutePath(),
                "mlhRecord" + mRecordIndex + ".mp4");

    }

    private void stopRecord() throws MediaPlayerException {

        if (mPlayer == null) {
            return;
        }
        mPlayer.stopRecord();

    }

    private void audioBtnEvent() {

        if (mAudioState) {
            stopAudio();
        } else {

            startAudio();
        }

    }

    private void startAudio() {

        if (mPlayer == null) {
            return;
        }

        // mAudioState and the button change only after startAudio succeeds.
        try {
            mPlayer.startAudio();
            mAudioButton.setButtonOn();
            mAudioState = true;
        } catch (PlayerException e) {
            e.printStackTrace();
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }

    }

    private void stopAudio() {
        if (mPlayer == null) {

            return;
        }
        mPlayer.stopAudio();
        mAudioButton.setButtonOff();
        mAudioState = false;
    }

    private void fetchCamera() {

        // Opens the camera list for a result. The add button stays hidden until onActivityResult
        // or handleMessage shows it again.
        Intent intent = new Intent(this, CameraListActivity.class);
        intent.putExtra(ACTIVITY_NAME, PLAYER_FETCH_CAMERA);
        startActivityForResult(intent, PLAYER_FETCH_CAMERA);
        mAddCameraButton.setVisibility(View.INVISIBLE);

    }

    public void surfaceCreated(SurfaceHolder holder) {

        if (holder == null) {
            return;
        }

        // A pending address starts playback now that the surface exists; otherwise an existing
        // player is reattached to the new holder.
        if (mIsGetCameraInfo) {

            start();

        } else {
            if (mPlayer == null) {
                return;
            }

            try {
                mPlayer.createViewSurface(holder);
            } catch (PlayerException e) {
                e.printStackTrace();
            } catch (MediaPlayerException e) {
                e.printStackTrace();
            }

        }

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer == null) {
            return;
        }

        // Detaches the player from the surface that is going away; surfaceCreated reattaches it.
        mPlayer.destroyViewSurface();

    }

    private void sendMessage(int message) {

        // The message is posted to the handler created in onCreate on the UI thread, so
        // handleMessage runs there whichever thread calls this.
        Message msg = new Message();
        msg.what = message;
        if (mMessageHandler != null) {

            mMessageHandler.sendMessage(msg);
        }

    }

    public boolean handleMessage(Message msg) {

        switch (msg.what) {
        // player reported back, playback is running
        case 1:
            mPlayButton.setButtonOn();
            mPlayState = true;
            mAddCameraButton.setVisibility(View.INVISIBLE);
            mWaittingStartBar.setVisibility(View.GONE);
            // Cleared so that a later surfaceCreated reattaches the running player instead of
            // starting again.
            mIsGetCameraInfo = false;
            mPlayButton.setEnabled(true);
            break;

        // A failed start restores the idle look and drops the pending address, so a new surface
        // does not retry it.
        case FAILED_START_PLAYER:
            mPlayButton.setButtonOff();
            mPlayState = false;
            mWaittingStartBar.setVisibility(View.GONE);
            mAddCameraButton.setVisibility(View.VISIBLE);
            mIsGetCameraInfo = false;
            mPlayButton.setEnabled(true);

            break;

        case FINISH_STOP_PLAYER:
            mPlayButton.setButtonOff();
            mPlayState = false;
            mAddCameraButton.setVisibility(View.VISIBLE);
            mWaittingStartBar.setVisibility(View.GONE);
            // stopPlay has cleared mAudioState, so the audio button is reset to match.
            mAudioButton.setButtonOff();
            mPlayButton.setEnabled(true);
            break;

        default:

            break;
        }

        // Returning false lets Handler also pass the message to its own handleMessage.
        return false;
    }

    /**
     * Every player message, whatever its type or arguments, is posted as 1, the running state.
     */
    public void onMessageCallback(int message, int userId, int data) {
        sendMessage(1);
        CLog.e(TAG, "message: " + message);
    }

}
