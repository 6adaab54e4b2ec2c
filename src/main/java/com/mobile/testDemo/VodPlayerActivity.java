package com.mobile.testDemo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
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
import com.mobile.util.CLog;

import java.util.Random;

public class VodPlayerActivity extends Activity implements  View.OnClickListener,
	SurfaceHolder.Callback,Handler.Callback,MediaPlayerMessageCallback,SeekBar.OnSeekBarChangeListener{	
	private final String TAG = this.getClass().getSimpleName();
	
	
	//from CameraList Activity
	private final String CAMERA_INFO = "CameraInfo";
	//fetch camera
	private final int PLAYER_FETCH_CAMERA = 0;
	//play failed
	private final int FAILED_START_PLAYER = 2;
	//stop palyer
	private final int FINISH_STOP_PLAYER = 4;
	//update playback time
	private final int UPDATE_PLAYED_TIME = 5;
	//playback finished
	private final int PLAYBACK_FINISHED = 6;
	//pause failed
	private final int FAILED_PAUSE_PLAYER = 7;
	//finish pause
	private final int FINISH_PAUSE_PLAYER =8;
	//resume failed
	private final int FAILED_RESUME_PLAYER = 9;
	//finish resume
	private final int FINISH_RESUME_PLAYER = 10;
	
	//play started
	private final int PLAYBACK_STARTED = 1;
	//play stopped
	private final int PLAYBACK_STOPED = 2;
	//play paused
	private final int PLAYBACK_PAUSED = 3;
	
	//player state
	private int mPlayerState = PLAYBACK_STOPED;
	
	
	//play view
	private SurfaceView mLiveView = null;
	//pause/resume
	private SwitchButton mPlayButton = null;
	//snapshot
	private Button mCaptureButton = null;
	//start/stop record
	private Button mRecordButton = null;
	//start/stop audio
	private SwitchButton mAudioButton = null;
	//start camera list activity
	private ImageButton mAddCameraButton = null;
	//start player progress bar
	private ProgressBar mWaittingStartBar = null;
	//play time bar
	private SeekBar mPlayedTimeSeekBar = null;
	//played time
	private TextView mPlayedTimeTxt = null;
	//total play time
	private TextView mEndTimeTxt = null;
	
	//to get random number
	private Random mRandom =null;
	
	//handler to process message: such as start palyer/stop player...
	private Handler mMessageHandler =null;
	
	//start player thread
	private Thread mStartThread = null;
	
	//stop player thread
	private Thread mStopThread = null;

	
	//play uri
	private Uri mUri = null;
	//player
	private MediaPlayer mPlayer = null;
	//timer to update played time
	protected Timer mTimer = null;
	//camera info returned by the camera list activity
	private String mCameraInfo = "";
	//activity name
	public static final String ACTIVITY_NAME = "ActivityName";
	//if camera info is get
	private boolean mIsGetCameraInfo = false;
	
	//audio state: start or stop
	private boolean mAudioState = false;
	//recording state: recording or stop
	private boolean mRecordState = false;
	//random image name
	private int mPictureIndex = 0;
	private int mRecordIndex = 0;
	
	//playback start time
	private long mStartTime = 0;
	//playback end time
	private long mEndTime = 0;
	
	//seekbar begin value
	private int mSeekBarInitValue = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		//get view
		getView();
		
		//init view
		initView();
		
		//init player
		initLive();
	}
	
	//get view
	private void getView(){
		mLiveView = (SurfaceView) findViewById(R.id.live_view);
		mLiveView.getHolder().addCallback(this);
		
		mPlayButton = (SwitchButton) findViewById(R.id.play_stop_Btn);
		mCaptureButton = (Button) findViewById(R.id.capture_Btn);
		mRecordButton = (Button) findViewById(R.id.record_Btn);
		mAudioButton = (SwitchButton) findViewById(R.id.audio_switch);
		mAddCameraButton = (ImageButton) findViewById(R.id.add_device_btn);
		mWaittingStartBar = (ProgressBar) findViewById(R.id.waitting_progressbar);
		mPlayedTimeSeekBar = (SeekBar) findViewById(R.id.play_time_seekbar);
		mPlayedTimeTxt = (TextView) findViewById(R.id.started_time_txt);
		mEndTimeTxt = (TextView) findViewById(R.id.end_time_txt);
		mPlayedTimeSeekBar.setOnSeekBarChangeListener(this);
	}

	//init view
	private void initView() {
		int displayWidth = ScreenInfoUtil.getScreenWidth(this);
		// The view height is three quarters of the screen width (a 4:3 frame), for example 1080
		// wide gives 810 high.
		int displayHeight = (int)(ScreenInfoUtil.getScreenWidth(this) * 3.0 / 4);
		ViewGroup.LayoutParams lParams = mLiveView.getLayoutParams();
		lParams.height = displayHeight;
		lParams.width = displayWidth;
		mLiveView.setLayoutParams(lParams);
	}

	// init random generator and create a handler to process message
	private void initLive() {
		//to get random number, seeded afresh each time so earlier files keep their names
		mRandom =  new Random();
		//handler
		createMessageHandler();
	}
	
	//create a handler to process message
	private void createMessageHandler(){
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread even for
		// messages sent from the start, stop and seek threads.
		mMessageHandler = new Handler(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PLAYER_FETCH_CAMERA:
			if (resultCode == RESULT_CANCELED ) {
				//fetch camera canceled: the add button, hidden when the list opened, comes back
				mAddCameraButton.setVisibility(View.VISIBLE);
				return ;
			} else {
				//show progress bar
				mWaittingStartBar.setVisibility(View.VISIBLE);
				// The progress bar is already shown, so every failure path goes through
				// FAILED_START_PLAYER, which hides it again and shows the add button.
				if (null == data) {
					CLog.e(TAG, "onActivityResult: data is null!");
					sendMessage(FAILED_START_PLAYER);
					return ;
				}
				// get camera info
			
				String cameraInfo = data.getStringExtra(CAMERA_INFO);
				if(cameraInfo == null || cameraInfo.equals("")){
					
					sendMessage(FAILED_START_PLAYER);
					return;
				}
				mStartTime = data.getLongExtra("StartTime", 0);
				mEndTime = data.getLongExtra("EndTime", 0);
				
				
				// Splits the range in milliseconds into hours, minutes and seconds; for example
				// 3,725,000 ms gives 1 h, 2 min and 5 s, shown as "01:02:05".
				int playHour = (int) ((mEndTime-mStartTime)/(3600*1000));
				int playMinite = (int) (((mEndTime-mStartTime)%(3600*1000))/(60*1000));
				int playSec =(int) (mEndTime-mStartTime-playHour*3600*1000- playMinite*1000*60)/1000;
				String endTimeTxt = String.format("%02d:%02d:%02d", playHour,playMinite,playSec);
				
				// The seek bar counts in whole seconds, so 3,725,000 ms gives a maximum of 3725;
				// onStopTrackingTouch multiplies by 1000 to get back to milliseconds.
				mPlayedTimeSeekBar.setMax((int) Math.abs((mEndTime-mStartTime)/1000));
				mEndTimeTxt.setText(endTimeTxt);
				
				// Playback is not started here; surfaceCreated starts it when the surface is
				// created again on return from the camera list, and clears this flag.
				mIsGetCameraInfo = true;
				mCameraInfo = cameraInfo;
			}
			break;

		default:
			break;
		}
	}
	
	// press back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// stop runs on its own thread, so the activity can finish before the player has
			// stopped.
			stop();
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		// Stops the periodic updates so they do not move the thumb while the user drags it.
		if(mTimer != null){
		mTimer.stopTime();
		mTimer = null;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		if(mPlayer == null || seekBar == null){
			return;
		}
		mWaittingStartBar.setVisibility(View.VISIBLE);
		
		// Kept as an offset that updatePlaybackTime adds to the player's played time, so the shown
		// position stays relative to where the user seeked.
		mSeekBarInitValue = seekBar.getProgress();
		disableSeekbar(true);		
		final int progress = seekBar.getProgress();
		// Audio and recording are stopped before the seek is issued on a background thread.
		stopAudio();
		stopRecord();
		mRecordState = false;
		new Thread(new Runnable(){

			@Override
			public void run() {
				setPlayTime(progress*1000);
				
			}
			
		},"LocalTimeThread").start();
		
	}
	
	
	/**
	 * Synchronized so that seeks from several drags run one at a time. A seek that fails has
	 * already closed the stream, so the player is stopped and the screen told.
	 */
	private synchronized void setPlayTime(long millisecond){
		
		try {
			
			if(mPlayer == null){
				return;
			}
			mPlayer.setPlayedTime(millisecond,mUri );
			return;
			
		} catch (MediaPlayerException e) {
			
			e.printStackTrace();
		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (PNetSDKException e) {
			e.printStackTrace();
			
		} catch (DNetSDKException e) {
			
			e.printStackTrace();
		} 
		stop();
		sendMessage(FAILED_START_PLAYER);
	}
	
	/**
	 * Only codes 7 and 29 stop playback; other codes are ignored.
	 */
	private void handleDNetSDKException(int errorCode){
		switch (errorCode) {

		case 7:
			stop();
			Toast.makeText(this, "链接服务器失败", Toast.LENGTH_LONG);
			break;
		case 29:
			stop();
			Toast.makeText(this, "DVR操作失败", Toast.LENGTH_LONG);
			break;
			
		default:
			break;
		}
	}
	
	private void disableSeekbar(final boolean disable){

			 if(mPlayedTimeSeekBar == null){
				  return  ;
			  }
			 
			// With true the listener consumes every touch so the seek bar cannot be dragged; with
			// false touches reach the seek bar again.
			mPlayedTimeSeekBar.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View v,MotionEvent e) {
					if(disable){
						return true ;
					}
					
					return false;
				}
				});
	}

	
	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch (id) {
		case R.id.play_stop_Btn:
			playBtnEvent();
			break;
		case R.id.capture_Btn:
			captureBtnEvent();
			break;
		case R.id.record_Btn:
			recordBtnEvent();
			break;
		case R.id.audio_switch:
			audioBtnEvent();
			break;
		case R.id.add_device_btn:
			fetchCamera();
			break;
		case R.id.slow_RFB:
			slowBtnEvent();
			break;
		case R.id.fast_FFB:
			fastBtnEvent();
			break;
		default:
			break;
		}
	}
	
	// event: when play/pause button is clicked
	private void playBtnEvent() {
		//disable button until the action is done
		mPlayButton.setEnabled(false);
		//show progress bar
		mWaittingStartBar.setVisibility(View.VISIBLE);
		
		//if  player is initial state
		if (mPlayerState == PLAYBACK_STOPED) {
			//statr player
			start();
		}
		//if player is started
		else if(mPlayerState == PLAYBACK_STARTED){
			//pause the player
			boolean ret = pause();
			if (ret) {
				sendMessage(FINISH_PAUSE_PLAYER);
			} else {
				sendMessage(FAILED_PAUSE_PLAYER);
			}
		}
		//if player is pause state
		else if(mPlayerState == PLAYBACK_PAUSED){
			//resume player
			boolean ret = resume();
			//refresh UI
			if (ret) {
				sendMessage(FINISH_RESUME_PLAYER);
			} else {
				sendMessage(FAILED_RESUME_PLAYER);
			}
		}
	}
	
	
	//start play and show UI
	private void start() {
		// The stop thread is read here, on the UI thread, so the two threads never wait for each other.
		final Thread stopThread = mStopThread;
		//start player thread
		mStartThread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					// Waits for any earlier stop to finish, so a new player is never created while
					// the previous one is still being stopped and set to null.
					if( stopThread != null){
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
		
		if(mStartThread!=null){
			mStartThread.start();
		}
	}

	// prepare data, start/open player
	private boolean startPlay() {
		//if the player is stated, ruturn 
		if ((mPlayer != null) && (mPlayer.getState() == 1)) {
			return true;
		}
		// a player that is not running is released before a new one replaces it
		if (mPlayer != null) {
			mPlayer.stop();
		}
		
		boolean ret = true;
		
		try {
			//get play uri
			mUri = Uri.parse(mCameraInfo);
			//get player handler
			mPlayer = MediaPlayerFactory.createMediaPlayer(mUri); 
			mPlayer.setMessageCallback(this);;
			//set player view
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
		CLog.e(TAG, "startPlayer..." );
		return ret;
	}
	
	//stop play
	private void stop(){
		final Thread startThread = mStartThread;
		mStopThread = new Thread(new Runnable(){

			@Override
			public void run() {
				
				try {
					// Waits for a pending start, so stopPlay sees the player that start created
					// rather than a null field.
					if(startThread!= null){
						startThread.join();	
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				stopPlay();
				sendMessage(FINISH_STOP_PLAYER);
				
			}
			
		},"StopPlayThread");
		if(mStopThread != null){
			mStopThread.start();
		}
	}

	//stop play
	private boolean stopPlay() {
		if (null == mPlayer) {
			return false;
		}
		// Audio and recording are stopped before the player itself, and mPlayer is then cleared,
		// so later calls that check for null become no-ops.
		if(mAudioState){
			mPlayer.stopAudio();
			mAudioState = false;
		}
		if(mRecordState){
			stopRecord();
			mRecordState = false;
		}
		mPlayer.stop();
		mPlayer = null;
		CLog.e(TAG, "stopPlayer..." );
		return true;
	}
	
	//resume play
	private boolean resume(){
		
		try {
			if (null == mPlayer) {
				return false;
			}
			mPlayer.resume();
		} catch (PlayerException e) {
			e.printStackTrace();
			return false;
		} catch (PNetSDKException e) {
			e.printStackTrace();
			return false;
		} catch (DNetSDKException e) {
			e.printStackTrace();
			return false;
		} catch (MediaPlayerException e) {

			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	//pause play
	private boolean pause(){
		
		try {
			if (null == mPlayer) {
				return false;
			}
			mPlayer.pause();
		} catch (PlayerException e) {
			e.printStackTrace();
			return false;
		} catch (PNetSDKException e) {
			e.printStackTrace();
			return false;
		} catch (DNetSDKException e) {
			e.printStackTrace();
			return false;
		} catch (MediaPlayerException e) {

			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	//screenshot
	private void captureBtnEvent(){
		if (null == mPlayer) {
			return ;
		}
		try {
			mPictureIndex = mRandom.nextInt();
			mPlayer.capture(FilePathUtil.getPictureDirPath().getAbsolutePath(), "mlh"+mPictureIndex+".jpg");
			AudioPlayUtil.playAudioFile(this, R.raw.screenshot);
		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (MediaPlayerException e) {
			e.printStackTrace();
		}
	}
	
	//event : start/stop recording
	private void recordBtnEvent(){
		// The flag turns on only when a recording has started.
		if(mRecordState){
			stopRecord();
			mRecordState = false;
		}else{
			mRecordState = startRecord();
		}
		
	}
	
	//start recording
	private boolean startRecord(){
		if (null == mPlayer) {
			return false;
		}
		mRecordIndex = mRandom.nextInt();
		try {
			mPlayer.startRecord(FilePathUtil.getVideoDirPath().getAbsolutePath(),"mlhRecord"+mRecordIndex+".mp4");
			return true;
		} catch (MediaPlayerException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//stop recording
	private void stopRecord(){
		if (null == mPlayer) {
			return ;
		}
		mPlayer.stopRecord();
	}
	
	//event: start/stop audio
	private void audioBtnEvent(){
		if(mAudioState){
			stopAudio();
		}else{
			startAudio();
		}
	}
	
	//start audio
	private void startAudio(){
		if (null == mPlayer) {
			return ;
		}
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
	
	//stop audio
	private void stopAudio(){
		if (null == mPlayer) {
			return ;
		}
		mPlayer.stopAudio();
		mAudioButton.setButtonOff();
		mAudioState = false;
	}
	
	//start add camera activity
	private void fetchCamera() {
		Intent intent = new Intent(this, CameraListActivity.class);
		intent.putExtra(ACTIVITY_NAME, 1);
		startActivityForResult(intent, PLAYER_FETCH_CAMERA);
		//hide add device button
		mAddCameraButton.setVisibility(View.INVISIBLE);
	}
	
	//speed up palyback
	private void fastBtnEvent(){
		if (null == mPlayer) {
			return ;
		}
		try {
			mPlayer.fast();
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
	
	//slow down palyback
	private void slowBtnEvent(){
		if (null == mPlayer) {
			return ;
		}
		try {
			mPlayer.slow();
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
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (null == holder) {
			return;
		}
		if (mIsGetCameraInfo) {
			start();
			mIsGetCameraInfo = false;
		} else {
			// Without new camera info, the recreated surface is handed to the existing player, if
			// there is one.
			if (null == mPlayer) {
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

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (null == mPlayer) {
			return;
		}
		// Detaches the player from a surface that is going away; surfaceCreated attaches a new
		// one.
		mPlayer.destroyViewSurface();
	}
	
	//sen a action message to hander to process
	private void sendMessage(int message) {
		Message msg = new Message();
		msg.what = message;
		if (mMessageHandler != null) {
			mMessageHandler.sendMessage(msg);
		}
	}

	// send a action message which have data to hander to process
	private void sendMessage(int message, Bundle data) {
		// A message with null data is dropped rather than sent empty.
		if (null == data) {
			return;
		}
		Message msg = new Message();
		msg.what = message;
		msg.setData(data);
		if (mMessageHandler != null) {
			mMessageHandler.sendMessage(msg);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			//if play started
			case  PLAYBACK_STARTED:
				//set play/pause button to pause state
				mPlayButton.setButtonOn();
				//set current playback state
				mPlayerState = PLAYBACK_STARTED;
				//hide add device button
				mAddCameraButton.setVisibility(View.INVISIBLE);
				//hide progress bar
				mWaittingStartBar.setVisibility(View.INVISIBLE);
				mIsGetCameraInfo =false;
				//comfirm to execute
				mPlayButton.setEnabled(true);
				//start timner and update seekbar progress
				mTimer = new Timer();
				//start timer
				mTimer .startTime(new updatePlaybackTime(), 1000);
				disableSeekbar(false);
				break;
			
			//if play failed
			case FAILED_START_PLAYER:
				//set play/pause button to stop state
				mPlayButton.setButtonOff();
				//set current playback state
				mPlayerState = PLAYBACK_STOPED;
				//hide progress bar
				mWaittingStartBar.setVisibility(View.INVISIBLE);
				//show add device button
				mAddCameraButton.setVisibility(View.VISIBLE);
				//get camera info flag
				mIsGetCameraInfo =false;
				//comfirm to execute
				mPlayButton.setEnabled(true);
				disableSeekbar(false);
				break;
				
				//if player is stopped
			case FINISH_STOP_PLAYER:
				//set play/pause button to stop state
				mPlayButton.setButtonOff();
				//set current playback state
				mPlayerState = PLAYBACK_STOPED;
				//show add device button
				mAddCameraButton.setVisibility(View.VISIBLE);
				//hide progress bar
				mWaittingStartBar.setVisibility(View.INVISIBLE);
				//set audio state
				mAudioButton.setButtonOff();
				//comfirm to execute
				mPlayButton.setEnabled(true);	
				//set played time to 00:00:00
				mPlayedTimeTxt.setText("00:00:00");
				//set progress 0
				mPlayedTimeSeekBar.setProgress(0);
				//set initial progress value
				mSeekBarInitValue = 0;
				//stop update palyback time 
				if(mTimer != null){
					mTimer.stopTime();
					mTimer = null;
				} 
				
				break;
				
				//update played time
			case UPDATE_PLAYED_TIME:
				Bundle data = msg.getData();
				if (data != null) {
					int playedTime = data.getInt("PlaybackPos");
					mPlayedTimeSeekBar.setProgress(playedTime);
					String playedTimeString = getPlayedTimeString(playedTime);
					mPlayedTimeTxt.setText(playedTimeString);
				}
				break;
				//playback finished
			case PLAYBACK_FINISHED:
				//stop play
				stop();
				//stop timer
				if(mTimer != null){
					mTimer.stopTime();
					mTimer = null;
				} 
				break;
				//pause  failed
			case FAILED_PAUSE_PLAYER:
				//resume finished
			case FINISH_RESUME_PLAYER:
				//set play/pause button to play state
				mPlayButton.setButtonOn();
				//set current playback state
				mPlayerState = PLAYBACK_STARTED;
				//hide progress bar
				mWaittingStartBar.setVisibility(View.INVISIBLE);
				//comfirm to execute
				mPlayButton.setEnabled(true);
				disableSeekbar(false);
				break;
				//pause finished
			case FINISH_PAUSE_PLAYER:
				//resume player failed
			case FAILED_RESUME_PLAYER:
				//set play/pause button to stop state
				mPlayButton.setButtonOff();
				//set current playback state
				mPlayerState = PLAYBACK_PAUSED;
				//hide progress bar
				mWaittingStartBar.setVisibility(View.INVISIBLE);
				//comfirm to execute
				mPlayButton.setEnabled(true);
				disableSeekbar(false);
				break;
			default:
				break;
			}	
		// Returning false lets Handler.handleMessage run as well, which does nothing for a plain
		// Handler.
		return false;
	}
	
	
	private String getPlayedTimeString(int playedTime) {
		// Converts seconds to hh:mm:ss; for example 3725 gives "01:02:05".
		int second = playedTime % 60;
		int minite = (playedTime / 60) % 60;
		int hour = playedTime / 3600;
		String playedTimeString = String.format("%02d:%02d:%02d", hour, minite, second);
		return playedTimeString;
	}

	//implement media player call back interface
	@Override
	public void onMessageCallback(int message, int userId, int data) {
		switch (message) {
		// Player message 1 is forwarded as PLAYBACK_STARTED and 101 as PLAYBACK_FINISHED; all
		// others are ignored. The UI is changed only through the handler.
		case MediaPlayer.START_PLAY_SUCCESS:
				sendMessage(PLAYBACK_STARTED);
				break;
		case MediaPlayer.VODPLAYER_PLAY_END:
				sendMessage(PLAYBACK_FINISHED);
				// The timer is stopped here without clearing the field; the handler clears it when
				// it processes PLAYBACK_FINISHED, so the field is read once.
				Timer timer = mTimer;
				if(timer != null){
				timer.stopTime();
				} 
				
				break;
		default:
			break;
		}
	}
	
	
	// update play time 
		private class updatePlaybackTime implements Runnable {

			@Override
			public void run() {
					// Read once: the stop thread may clear the field meanwhile.
					MediaPlayer player = mPlayer;
					try {
						if (player != null) {
							long playedTime = player.getPlayedTime();
							
							Bundle data = new Bundle();
							// The sum is used directly as seek bar progress, whose maximum is in
							// seconds.
							data.putInt("PlaybackPos", (int) playedTime + mSeekBarInitValue);
							sendMessage(UPDATE_PLAYED_TIME, data);
						}
						if (mTimer != null) {
							mTimer.updataTime();
						}
					} catch (MediaPlayerException e) {
						e.printStackTrace();
					} catch (PlayerException e) {
						e.printStackTrace();
					}
				
			}
		}
		
}
