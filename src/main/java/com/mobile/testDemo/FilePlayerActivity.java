/*
 * Plays one local video file in a full-width 4:3 surface, driven by on-screen buttons, the back
 * key and a seek bar. Clicks go through onClick to private helpers that call the media player,
 * swap the start and pause buttons, and record the screen-side status in mCurrentPlaybackStatus.
 * While playing, a daemon Timer polls the played time once a second on its own thread and posts it
 * through MyHandler, which updates the time label and seek bar on the main thread. The player's
 * finish callback takes the same handler route into stop(). Surface callbacks pause a playing file
 * when the surface is destroyed and resume a paused one when it is recreated.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.exception.DNetSDKException;
import com.mobile.exception.MediaPlayerException;
import com.mobile.exception.PNetSDKException;
import com.mobile.exception.PlayerException;
import com.mobile.mediaplayer.MediaPlayer;
import com.mobile.mediaplayer.MediaPlayerFactory;
import com.mobile.mediaplayer.MediaPlayerMessageCallback;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class FilePlayerActivity extends Activity implements
		View.OnClickListener, SurfaceHolder.Callback,
		MediaPlayerMessageCallback, SeekBar.OnSeekBarChangeListener {

	private final String TAG = "FilePlayerActivity";
	
	private final String PLAYING_BEGIN_TIME = "00:00:00";	
	
	/**
	 * Values of msg.what for MyHandler; an UPDATE_PLAYING_TIME message carries the played time in
	 * arg1.
	 */
	private final int FILE_FINISHED			= 1;
	private final int UPDATE_PLAYING_TIME	= 0;
		
	/**
	 * play() switches on mMediaPlayer.getState() using these constants, so they are read as the
	 * player's own state codes.
	 */
	private final int STATUS_STOP	 		= 0;
	private final int STATUS_PLAYING		= 1;
	private final int STATUS_PAUSE 			= 2;
	
	/**
	 * Timer period in milliseconds; SLEEP_TIME is the pause in milliseconds after a seek before
	 * polling restarts.
	 */
	private final int TIMEER_TIME			= 1000;
	private final int SLEEP_TIME			= 500;

	/**
	 * Screen-side status: play() reloads it from the player, while start(), pause(), resume() and
	 * stop() set it directly.
	 */
	private int mCurrentPlaybackStatus		= STATUS_STOP;
	
	/**
	 * File length from getFileLengthOfTime(), also used as the seek bar maximum;
	 * changeTimeFormat() reads it as seconds, and a seek multiplies it by 1000.
	 */
	private long mTotalTime 				= 0;
	
	private float mScreenDensity	 		= 0.0f;
	private int mScreenWidth 				= 0;
	private int mScreenHeight 				= 0;
	
	private SurfaceView	mFilePlayerSurfaceView			= null;
	private ImageButton mStartPlaybackBtn				= null;
	private ImageButton mAudioImageButton				= null;
	private ImageButton mCaputerImageButton				= null;
	private ImageButton mFastImageButton				= null;	
	private ImageButton mSlowImageButton				= null;	
	private ImageButton mStopImageButton				= null;
	private ImageButton mPauseImageButton				= null;
	private TextView mPlaybackBeginTimeTxt				= null;
	private TextView mPlaybackEndTimeTxt				= null;
	private RelativeLayout 	mSurfaceViewLayout			= null;
	private RelativeLayout mCenterLayout				= null;
	private SeekBar mPlaybackTimeBar					= null;

	/**
	 * Created with the activity, so it is bound to the main looper; the timer thread and player
	 * callbacks post here so views are touched only on the main thread.
	 */
	private Handler mMessageHandler						= new MyHandler();
	private Toast  mToast								= null;
	/**
	 * Static, so it is shared by every instance of this activity; stopTimer() cancels it and
	 * clears it.
	 */
	private static Timer mTimer							= null;
	private TimerTask mTimerTask						= null;
	
	private MediaPlayer mMediaPlayer 					= null;
	private boolean mAudioIsOpen						= false;
	
	/**
	 * Gates only the error logs below.
	 */
	private boolean DEBUG								= true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_playback_layout);
		
		// getScreenInformation() must run before setUpView(), which sizes the video layout from
		// mScreenWidth; the player is created before the surface callback is registered, so
		// surfaceCreated() can find it.
		removeSystemTitleBar();
		getScreenInformation();
		initFilePlayer();
		setUpView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				pressKeyBack();
				break;

			default:
				break;
		}
		// Returns false for every key, so the system's default handling still runs after
		// pressKeyBack().
		return false;
	}

	/**
	 * The start button acts as a toggle through play(); the pause button pauses directly.
	 */
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.start_playback_imgbtn:
				play();
				break;
				
			case R.id.pause_feature_imgbtn:
				pause();
				break;
				
			case R.id.audio_imgbtn:
				audio();
				break;
				
			case R.id.capture_imgbtn:
				capture();
				break;

			case R.id.stop_playback_imgbtn:
				stop();
				break;

			case R.id.fast_imgbtn:
				fast();
				break;
				
			case R.id.slow_imgbtn:
				slow();
				break;
				
			default:
				break;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if(holder == null)
		{
			if(DEBUG)
			{
				Log.e(TAG, "surfaceCreated fail, holder is null !");
			}
			return;
		}
		
		if(mMediaPlayer == null)
		{
			if(DEBUG)
			{
				Log.e(TAG, "surfaceCreated fail, mMediaPlayer is null !");
			}
			return;
		}
		
		// A file paused when the surface was destroyed is resumed, which also restarts the
		// progress timer, before the new surface is attached.
		if(STATUS_PAUSE == mCurrentPlaybackStatus)
		{
			resume();
		}
		
		try {
			// Attaches the new holder to the player; failures are only printed.
			mMediaPlayer.createViewSurface(holder);
		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (MediaPlayerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Size changes are ignored; the layout size is fixed in setUpView().
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mMediaPlayer != null)
		{
			// Pausing first also stops the progress timer before the surface goes away. Only a
			// playing file is paused, so surfaceCreated() resumes only what was playing.
			if(STATUS_PLAYING == mCurrentPlaybackStatus)
			{
				pause();
			}
			mMediaPlayer.destroyViewSurface();
		}
	}

	private void removeSystemTitleBar()
	{
		// Adds the fullscreen flag and clears the flag that forces non-fullscreen, so the window
		// covers the status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
	
	private void getScreenInformation()
	{
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the display size in pixels; only the width is used later, to size the video area.
		getWindowManager().getDefaultDisplay().getMetrics(dm);		
		mScreenDensity = dm.density;
	    mScreenHeight = dm.heightPixels;
	    mScreenWidth = dm.widthPixels;
	    
	    System.out.println(mScreenWidth);
	    System.out.println(mScreenHeight);
	    System.out.println(mScreenDensity);
	}
	
	private void initFilePlayer()
	{
		String filePath = "/mnt/sdcard/player/20121029/no_voice_one.mp4";
		Uri uri = Uri.parse("file://" + filePath);
		try {
			mMediaPlayer = MediaPlayerFactory.createMediaPlayer(uri);
			Log.e(TAG, "mMediaPlayer is " + mMediaPlayer);
		} catch (MediaPlayerException e) {
			e.printStackTrace();
		}
	}
	
	private void setUpView()
	{
		mFilePlayerSurfaceView = (SurfaceView) findViewById(R.id.file_player_imgview);
		mFilePlayerSurfaceView.getHolder().addCallback(this);
		
		mStartPlaybackBtn = (ImageButton)findViewById(R.id.start_playback_imgbtn);
		mPauseImageButton = (ImageButton) findViewById(R.id.pause_feature_imgbtn);
		// The pause button starts hidden; the start and pause buttons swap visibility as playback
		// starts, pauses and resumes.
		mPauseImageButton.setVisibility(View.INVISIBLE);
		
		mPauseImageButton.setOnClickListener(this);
		mStartPlaybackBtn.setOnClickListener(this);
			
		mAudioImageButton = (ImageButton)findViewById(R.id.audio_imgbtn);
		mAudioImageButton.setOnClickListener(this);
		
		mCaputerImageButton = (ImageButton)findViewById(R.id.capture_imgbtn);
		mCaputerImageButton.setOnClickListener(this);
		
		mFastImageButton = (ImageButton)findViewById(R.id.fast_imgbtn);
		mFastImageButton.setOnClickListener(this);
		
		mSlowImageButton = (ImageButton)findViewById(R.id.slow_imgbtn);
		mSlowImageButton.setOnClickListener(this);
		
		mStopImageButton = (ImageButton)findViewById(R.id.stop_playback_imgbtn);
		mStopImageButton.setOnClickListener(this);
		
		mPlaybackEndTimeTxt = (TextView) findViewById(R.id.file_playback_end_time_txtview);
		mPlaybackBeginTimeTxt = (TextView) findViewById(R.id.file_playback_begin_time_txtview);
		mPlaybackTimeBar = (SeekBar) findViewById(R.id.file_playert_playback_time_sbar);
		mPlaybackTimeBar.setOnSeekBarChangeListener(this);
				
		// For a 480-pixel-wide screen the video layout set below is 480 by 360 pixels, the height
		// rounded down by integer division.
		mSurfaceViewLayout = (RelativeLayout) findViewById(R.id.file_player_surfeceview_layout);
		mCenterLayout = (RelativeLayout) findViewById(R.id.file_player_center_layout);
		// video area uses the full screen width with a 4:3 aspect ratio
		mSurfaceViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth, 
																	3 * mScreenWidth / 4));
		
		mCenterLayout.setGravity(Gravity.CENTER);
		// Both time labels show zero until start() reads the file length.
		mPlaybackEndTimeTxt.setText(PLAYING_BEGIN_TIME);
		mPlaybackBeginTimeTxt.setText(PLAYING_BEGIN_TIME);
	}
	
	private void pressKeyBack()
	{
		// Stops the player and resets the views before the activity finishes.
		if(mMediaPlayer != null)
		{
			mMediaPlayer.stop();
		}
		exitPlayback();
		finish();
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		// Polling stops while the user drags, so timer updates don't move the thumb under the
		// finger.
		stopTimer();
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		int currentProgress = mPlaybackTimeBar.getProgress();
		int maxProgress = mPlaybackTimeBar.getMax();
		// The thumb position becomes a time as progress/max times mTotalTime; since start() sets
		// max to mTotalTime, progress 30 with max and total 120 gives 30, sent as 30000. With max
		// 0 the ratio is NaN and the cast yields 0.
		float tempProgress = (float)currentProgress / maxProgress;
		
		long currentPlayTime = (long) (mTotalTime * tempProgress);
		if((mMediaPlayer != null) && (seekBar != null))
		{			
			// A paused file is resumed before seeking, which also restarts the timer.
			if(STATUS_PAUSE == mMediaPlayer.getState())
			{
				resume();
			}
			
			try {
				mMediaPlayer.setPlayedTime(currentPlayTime * 1000);
			} catch (MediaPlayerException e) {
				e.printStackTrace();
			} catch (PlayerException e) {
				e.printStackTrace();
			} catch (PNetSDKException e) {
				e.printStackTrace();
			} catch (DNetSDKException e) {
				e.printStackTrace();
			}
			// Blocks the calling thread for SLEEP_TIME milliseconds, then restarts the timer,
			// whose first poll runs at once.
			SystemClock.sleep(SLEEP_TIME);
			updatePlayingTime();
		}
	}
	
	private void play()
	{
		if(mMediaPlayer == null)
		{
			return;
		}
		
		// Status is refreshed from the player first, so the toggle follows the player's state; any
		// other value does nothing.
		mCurrentPlaybackStatus = mMediaPlayer.getState();
		
		switch (mCurrentPlaybackStatus)
		{
			case STATUS_STOP:
				start();
				break;
				
			case STATUS_PLAYING:
				pause();
				break;
				
			case STATUS_PAUSE:
				resume();
				break;
	
			default:
				break;
		}
	}
	
	private void start()
	{
		if(mFilePlayerSurfaceView == null)
		{
			return;
		}
		
		// A start that fails leaves the screen stopped.
		try {
			mMediaPlayer.start(mFilePlayerSurfaceView);
		} catch (MediaPlayerException e) {
			e.printStackTrace();
			return;
		} catch (PlayerException e) {
			e.printStackTrace();
			return;
		} catch (PNetSDKException e) {
			e.printStackTrace();
			return;
		} catch (DNetSDKException e) {
			e.printStackTrace();
			return;
		}
		
		mStartPlaybackBtn.setVisibility(View.INVISIBLE);
		mPauseImageButton.setVisibility(View.VISIBLE);
		
		try {
			// The callback is registered so the player's finish message reaches
			// onMessageCallback(); if the length call throws, mTotalTime keeps its previous value,
			// 0 at first.
			mMediaPlayer.setMessageCallback(this);
			mTotalTime = mMediaPlayer.getFileLengthOfTime();
		} catch (PlayerException e1) {
			e1.printStackTrace();
		} catch (MediaPlayerException e) {
			e.printStackTrace();
		}
		
		// The length is cast to int and formatted, e.g. 3725 becomes "01:02:05".
		String tempTotalTime = changeTimeFormat((int)mTotalTime);
		mPlaybackEndTimeTxt.setText(tempTotalTime);
		
		// Seek bar units match the played time posted by the timer, so progress can be set
		// straight from arg1.
		mPlaybackTimeBar.setMax((int)mTotalTime);		
		updatePlayingTime();
		
		mCurrentPlaybackStatus = STATUS_PLAYING;
	}
	
	/**
	 * Assumes mMediaPlayer is not null; each caller checks it. The view and status change even if
	 * the player call throws.
	 */
	private void pause()
	{	
		try {
			mMediaPlayer.pause();
		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (PNetSDKException e) {
			e.printStackTrace();
		} catch (DNetSDKException e) {
			e.printStackTrace();
		} catch (MediaPlayerException e) {
			e.printStackTrace();
		}
		
		stopTimer();
		
		// The start button now shows the resume icon; exitPlayback() restores the play icon.
		mStartPlaybackBtn.setBackgroundResource(R.drawable.demo3_megawatch_file_playback_resume_selector);
		mStartPlaybackBtn.setVisibility(View.VISIBLE);
		mPauseImageButton.setVisibility(View.INVISIBLE);
		
		mCurrentPlaybackStatus = STATUS_PAUSE;
	}
	
	/**
	 * Assumes mMediaPlayer is not null, as in pause(); restarts the progress timer before swapping
	 * buttons.
	 */
	private void resume()
	{
		try {
			mMediaPlayer.resume();
		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (PNetSDKException e) {
			e.printStackTrace();
		} catch (DNetSDKException e) {
			e.printStackTrace();
		} catch (MediaPlayerException e) {
			e.printStackTrace();
		}
				
		updatePlayingTime();
		
		mStartPlaybackBtn.setVisibility(View.INVISIBLE);
		mPauseImageButton.setVisibility(View.VISIBLE);
		mCurrentPlaybackStatus = STATUS_PLAYING;
	}

	private void audio()
	{
		if(mMediaPlayer == null)
		{
			return;
		}
		
		// Audio can be toggled only while the player reports playing.
		if(STATUS_PLAYING != mMediaPlayer.getState())
		{
			return;
		}
		
		if(mAudioIsOpen)
		{	
			mMediaPlayer.stopAudio();
			mAudioImageButton.setBackgroundResource(R.drawable.demo3_megawatch_file_opensound_selector);
			mAudioIsOpen = false;
		}
		else
		{
			try {
				// The flag and icon flip even if startAudio() throws.
				mMediaPlayer.startAudio();
			} catch (PlayerException e) {
				e.printStackTrace();
			} catch (MediaPlayerException e) {
				e.printStackTrace();
			}
			mAudioImageButton.setBackgroundResource(R.drawable.demo3_megawatch_file_closesound_selector);
			mAudioIsOpen = true;
		}
	}
	
	private void capture()
	{				
		if(mMediaPlayer == null)
		{
			return;
		}
		
		// The name is built from the current time, so captures taken in separate milliseconds get
		// separate files.
		String pictureName = getPictureName();
		if(pictureName == null)
		{
			return;
		}
		
		try {
			mMediaPlayer.capture(FilePathUtil.getPictureDirPath().getAbsolutePath(), pictureName);
			// The sound and toast follow only when capture() returns without an exception.
			AudioPlayUtil.playAudioFile(this, R.raw.demo3_ship_scanner);
			myToast(R.string.demo3_megawatch_stream_playback_capture_success);
		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (MediaPlayerException e) {
			e.printStackTrace();
		}
	}
	
	private void stop()
	{
		if(mMediaPlayer == null)
		{
			if(DEBUG)
				Log.e(TAG, "handleStop() fail, mMediaPlayer is null !");
			return;
		}
		
		// The poller is cancelled first, so no further polls are scheduled once the views are
		// reset.
		stopTimer();
		
		mMediaPlayer.stop();
		mCurrentPlaybackStatus = STATUS_STOP;
		exitPlayback();
	}
	
	private void fast()
	{
		// Speed changes apply only while playing and leave the views unchanged.
		if(mMediaPlayer == null || mMediaPlayer.getState() != STATUS_PLAYING)
			return;
		
		try {
			mMediaPlayer.fast();
		} catch (MediaPlayerException e) {
			e.printStackTrace();
		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (PNetSDKException e) {
			e.printStackTrace();
		} catch (DNetSDKException e) {
			e.printStackTrace();
		}
	}
	
	private void slow()
	{
		if(mMediaPlayer == null || mMediaPlayer.getState() != STATUS_PLAYING)
			return;
		
		try {
			mMediaPlayer.slow();
		} catch (MediaPlayerException e) {
			e.printStackTrace();
		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (PNetSDKException e) {
			e.printStackTrace();
		} catch (DNetSDKException e) {
			e.printStackTrace();
		}
	}
	
	private void handleUpdatePlayingTime(Message msg)
	{
		// Runs on the main thread; arg1 holds the played time truncated to int, in the same units
		// as the seek bar maximum.
		String playTime = changeTimeFormat(msg.arg1);
		mPlaybackBeginTimeTxt.setText(playTime);
		mPlaybackTimeBar.setProgress(msg.arg1);
	}
	
	private void handlePlaybackFinished()
	{
		// The player's finish signal ends up here through the handler, so stop() runs on the main
		// thread.
		stop();
	}
	
	/**
	 * Resets the views and the audio flag; the player itself is left as it is.
	 */
	private void exitPlayback()
	{
		mPlaybackTimeBar.setProgress(0);
		mPlaybackBeginTimeTxt.setText(PLAYING_BEGIN_TIME);
		mPlaybackEndTimeTxt.setText(PLAYING_BEGIN_TIME);
		mAudioImageButton.setBackgroundResource(R.drawable.demo3_megawatch_file_opensound_selector);
		mAudioIsOpen = false;
		// Restores the play icon that pause() replaced with the resume icon.
		mStartPlaybackBtn.setBackgroundResource(R.drawable.demo3_megawatch_file_play_selector);
		mStartPlaybackBtn.setVisibility(View.VISIBLE);
		mPauseImageButton.setVisibility(View.INVISIBLE);
	}
	
	private void stopTimer()
	{
		// Cancels both the timer and its task; with nothing scheduled it does nothing.
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		
		if(mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	private void updatePlayingTime()
	{	
		// Any running poller is cancelled first, so only one timer is active at a time.
		stopTimer();
		mTimer = new Timer(true);
		mTimerTask = new TimerTask()
		{
			@Override
            public void run()
            {
            	if(mMediaPlayer != null)
            	{
            		long tempPlayTime = 0;
					try {
						// Runs on the timer thread and only posts a message; if getPlayedTime()
						// throws, 0 is posted.
						tempPlayTime = mMediaPlayer.getPlayedTime();
					} catch (MediaPlayerException e) {
						e.printStackTrace();
					} catch (PlayerException e) {
						e.printStackTrace();
					}
            		sendMessage(UPDATE_PLAYING_TIME, tempPlayTime);
            	}
            }
		};
		
		if(mTimerTask == null)
		{
			if(DEBUG)
			{
				Log.e(TAG, "mTimerTask is " + mTimerTask);
			}
			return;
			
		}
		
		// First run at once, then every TIMEER_TIME milliseconds.
		mTimer.schedule(mTimerTask, 0, TIMEER_TIME);
	}
	
	private String changeTimeFormat(int time)
	{
		// Treats time as seconds: 3725 gives 1 hour, 125 seconds left become 2 minutes, and 5
		// seconds remain; hours over 99 print with more digits.
		int hour = time / 3600;
		int minute = (time - hour * 3600) / 60;
		int second = ((time - hour * 3600 - minute * 60) % 60);
		
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}
	
	private String getPictureName()
	{
		Calendar calendar = Calendar.getInstance();
		if(calendar == null)
		{
			Log.e(TAG,"getPictureName, calendar is null");
			return null;
		}
		
		// Calendar months count from 0, hence the +1; the result is year, month, day, hour,
		// minute, second and milliseconds with fixed widths.
		String fileName = String.format("%04d%02d%02d%02d%02d%02d%03d", calendar.get(Calendar.YEAR), 
																		 calendar.get(Calendar.MONTH) + 1, 
																		 calendar.get(Calendar.DAY_OF_MONTH),
																		 calendar.get(Calendar.HOUR_OF_DAY), 
																		 calendar.get(Calendar.MINUTE), 
																		 calendar.get(Calendar.SECOND), 
																		 calendar.get(Calendar.MILLISECOND));
		
		// A fixed suffix and the .jpg extension follow the timestamp.
		return fileName + "笨笨007.jpg";
	}
	
	private void myToast(int id)
	{
		// One Toast is reused, so repeated captures update its text instead of stacking new
		// toasts.
		if(mToast == null)
		{
			mToast = Toast.makeText(this, getString(id), Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		else
		{
			mToast.setText(id);
		}
		
		mToast.show();
	}
	
	@Override
	public void onMessageCallback(int message, int useId, int useData) {
		// Only message code 1 is handled, forwarded as FILE_FINISHED so stop() runs through the
		// main-thread handler; other codes are ignored.
		switch (message)
		{
			// player reports that the file has finished playing
			case 1:
				sendMessage(FILE_FINISHED, 0);
				break;
	
			default:
				break;
		}
	}
	
	private void sendMessage(int message, long time)
	{
		Message msg = new Message();
		msg.what = message;
		// The long time is cast to int to fit arg1; values above Integer.MAX_VALUE wrap.
		msg.arg1 = (int) time;
		
		if(mMessageHandler != null)
		{
			mMessageHandler.sendMessage(msg);
		}
		
	}

    /**
     * Inner class, so it reaches the activity's handlers directly; dispatches on msg.what and
     * ignores unknown codes.
     */
    class MyHandler extends Handler
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case UPDATE_PLAYING_TIME:
                	FilePlayerActivity.this.handleUpdatePlayingTime(msg);
                    break;

                case FILE_FINISHED:
                	FilePlayerActivity.this.handlePlaybackFinished();
                    break;

                default:
                    break;
            }
        }
    }
}
