package com.mobile.testDemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;
import com.mobile.util.CLog;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraListActivity extends Activity implements View.OnClickListener
{
    private Button  mGetCameraInfoBtn = null;
    private final static String TAG = "CameraListActivity";
    private final String CAMERA_INFO = "CameraInfo";
    private final String ACTIVITY_NAME = "ActivityName";
    /**
     * Set only by init; it decides which pair of buttons responds.
     */
    private boolean isPlayBack = false;
    /**
     * Holds the login id that loginDevice stores; it stays -1 until a login has been attempted.
     */
    private int mLoginId = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_list);
        getView();
        
        init();
    }
    
    private void getView()
    {
        mGetCameraInfoBtn = (Button)this.findViewById(R.id.btn_camera1);
        mGetCameraInfoBtn.setOnClickListener(this);
    }
    
    private void init()
    {
        Intent aIntent = this.getIntent();
        // Without the extra this reads 0, so the list opens in live mode; any value other than 0
        // or 1 leaves isPlayBack at its false default.
        int playType = aIntent.getIntExtra(ACTIVITY_NAME, 0);
        if (1 == playType)
        {
            isPlayBack = true;
        }
        else if (0 == playType)
        {
            isPlayBack = false;
        }
        
    }
    
	public void onClick(View v)
	{
	    // Live mode answers only buttons 1 and 2, and playback mode only buttons 3 and 4; a tap on
	    // any other button does nothing.
	    switch (v.getId()) {
            case R.id.btn_camera1:
                if (!isPlayBack)
                {
                    getCameraInfo();
                }
                break;
            case R.id.btn_camera2:
                if (!isPlayBack)
                {
                    // Buttons 2 and 4 log in to the device, which can be slow, so they run off the
                    // UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            getDLiveCameraInfo();
                        }
                    }, TAG).start();
                }
                break;
            case R.id.btn_camera3:
                if (isPlayBack)
                {
                    getPlatfromPlayback();
                }
                break;
            case R.id.btn_camera4:
                if (isPlayBack)
                {
                    new Thread(new Runnable() {
                        public void run() {
                            getPlaybackCameraInfo();
                        }
                    }, TAG).start();
                }
                break;
            default:
                break;
        }     
	}
	
	/**
	 * 返回设备3.0的直播地址
	 */
	private void getCameraInfo()
	{
	    Intent aResultIntent = new Intent();
	    // The address ends with the device user and password from string resources, joined by ":"
	    // and followed by "?".
	    aResultIntent.putExtra(CAMERA_INFO, "rtsp://10.64.49.35:554/hc8://10.99.101.79:8000:0:1:"
	            + getString(R.string.device_user) + ":" + getString(R.string.device_password) + "?");
	    this.setResult(Activity.RESULT_OK, aResultIntent);
	    this.finish();
	}
	
	/**
	 * 返回点播地址
	 */
	private void getPlatfromPlayback()
    {
        Intent aResultIntent = new Intent();
        aResultIntent.putExtra(CAMERA_INFO, "");
        String recordFileName = "rtsp://10.64.49.34:6454/pcnvr://pcnvrAddr=127.0.0.1&pcnvrPort=6402&readSessionID=87944b73223e44428e9bd4d339067cc9&playMode=0";
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, and set leaves the milliseconds field at the current
        // time's value, so these millis are not whole seconds.
        calendar.set(2012, 11, 12, 15, 10, 0);
        long startTimeLong = calendar.getTimeInMillis();
        CLog.e(this.getClass().getSimpleName(), "long millis time: " + startTimeLong);
        calendar.set(2012, 11, 12, 15, 20, 0);
        long endTimeLong = calendar.getTimeInMillis();
        // The "|" before "&startTime" lets the split below separate the time parameters from the
        // address.
        recordFileName += "|&startTime=" + startTimeLong + "&endTime=" + endTimeLong;
        // Splitting on &, ;, / or | yields one token per parameter; for example
        // "playMode=0|&startTime=5" gives "playMode=0", an empty token and "startTime=5".
        String[] tempStrings = recordFileName.split("[&;/|]");
        for (String string : tempStrings)
        {
            CLog.e(this.getClass().getSimpleName(), "tempString: " + string);
        }
        String str = "startTime";
        String[] tempStrings1 = recordFileName.split("[&;/|]");
        Pattern pattern;

        // The anchored pattern matches only a token that begins with "startTime=", so the loop
        // logs just the start-time parameter.
        String regEx = "^" + str + "=.+";
        int FLAGS = Pattern.MULTILINE | Pattern.DOTALL;
        for (String string : tempStrings1)
        {
            CLog.e(this.getClass().getSimpleName(), "tempString1: " + string);
            pattern = Pattern.compile(regEx, FLAGS);
            Matcher matcher = pattern.matcher(string);
            if (matcher.find())
            {
                CLog.e(this.getClass().getSimpleName(), "tempString2: " + matcher.group());
            }
                
        }
        // The account is added only after the logging above, so it never reaches the log.
        recordFileName += "&deviceName=" + getString(R.string.device_user)
                + "&devicePassword=" + getString(R.string.device_password);
        setResult(Activity.RESULT_OK, aResultIntent);
        aResultIntent.putExtra("StartTime", startTimeLong);
        aResultIntent.putExtra("EndTime", endTimeLong);
        aResultIntent.putExtra(CAMERA_INFO, recordFileName);
        this.finish();
    }
	
    
    /**
     * 返回互联网直播地址
     */
    private void getDLiveCameraInfo()
    {
        Intent aResultIntent = new Intent();
        // createLiveUrl blocks until the login and file search finish, and it returns an empty
        // string when the login id is -1.
        aResultIntent.putExtra(CAMERA_INFO, createLiveUrl());
        this.setResult(Activity.RESULT_OK, aResultIntent);
        finishOnUiThread();
    }
	
	/**
     * 返回互联网点播地址
     */
	private void getPlaybackCameraInfo()
	{
	    Intent aResultIntent = new Intent();
        // createPlaybackUrl builds its window with the same Calendar calls, so StartTime and
        // EndTime here match the times inside the URL.
        aResultIntent.putExtra(CAMERA_INFO, createPlaybackUrl());
        Calendar calendar = Calendar.getInstance();
        // Month 10 is the same month as dwMonth 11 in loginDevice, because Calendar months count
        // from 0. This window starts at 00:00, as the URL's startTime does.
        calendar.set(2014, 10, 4, 0, 0, 0);
        long startTimeLong = calendar.getTimeInMillis();
        aResultIntent.putExtra("StartTime", startTimeLong);
        calendar.set(2014, 10, 4, 23, 59, 59);
        long endTimeLong = calendar.getTimeInMillis();
        aResultIntent.putExtra("EndTime", endTimeLong);
        this.setResult(Activity.RESULT_OK, aResultIntent);
        finishOnUiThread();
	}

    /**
     * Buttons 2 and 4 run on their own thread; the list closes on the UI thread.
     */
    private void finishOnUiThread()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                finish();
            }
        });
    }
	
	/**
	 * 登录设备，并查询录像文件
	 * @return 登录ID
	 */
	private int loginDevice()
	{
	    HCNetSDK hcNetSDK = HCNetSDK.getInstance();
	    // The SDK is initialised again on every login, because each call of loginDevice goes
	    // through this method from the start.
	    hcNetSDK.NET_DVR_Init();
	    NET_DVR_DEVICEINFO_V30 deviceInfo = new NET_DVR_DEVICEINFO_V30();
	    int netsdkVersion = hcNetSDK.NET_DVR_GetSDKVersion();
	    CLog.e(this.getClass().getSimpleName(), "NetSDKVersion: netsdkVersion" + netsdkVersion);
	    String ip = "10.20.53.67";
	    int port = 8000;
	    String user = getString(R.string.device_user);
	    String password = getString(R.string.device_password);
	    // A negative id is only logged here; the callers decide what to do from the id this method
	    // returns.
	    mLoginId = hcNetSDK.NET_DVR_Login_V30(ip, port, user, password, deviceInfo);
	    if (mLoginId < 0)
	    {
	        CLog.e(this.getClass().getSimpleName(), "loginDevice loginId < 0 And LastError: " + hcNetSDK.NET_DVR_GetLastError());
	    }
	    
	    NET_DVR_FILECOND struFileCond = new NET_DVR_FILECOND();
	    struFileCond.dwFileType = 0xff;
	    // Channel 36 is the same value as devChan in createPlaybackUrl and createLiveUrl.
	    struFileCond.lChannel = 36;
	    struFileCond.dwIsLocked = 0xff;
	    struFileCond.dwUseCardNo = 0;
	    struFileCond.struStartTime.dwYear = 2014;
	    struFileCond.struStartTime.dwMonth = 11;
	    struFileCond.struStartTime.dwDay = 4;
	    struFileCond.struStartTime.dwHour = 0;
	    struFileCond.struStartTime.dwMinute = 0;
	    struFileCond.struStartTime.dwSecond = 0;
	    struFileCond.struStopTime.dwYear = 2014;
	    struFileCond.struStopTime.dwMonth = 11;
	    struFileCond.struStopTime.dwDay = 4;
	    struFileCond.struStopTime.dwHour = 23;
	    struFileCond.struStopTime.dwMinute = 59;
	    struFileCond.struStopTime.dwSecond = 59;
	    // A negative handle means the search could not start; the error is logged, and the handle
	    // is closed below only when it is valid.
	    int fileHandle = hcNetSDK.NET_DVR_FindFile_V30(mLoginId, struFileCond);
	    if (fileHandle < 0)
	    {
	        CLog.e(this.getClass().getSimpleName(), "loginDevice NET_DVR_FindFile_V30 fail LastError: " + hcNetSDK.NET_DVR_GetLastError());
	    }
	    else
	    {
	        CLog.e(this.getClass().getSimpleName(), "loginDevice fileHandle: " + fileHandle);
	    }
	    
	    NET_DVR_FINDDATA_V30 struFileData = new NET_DVR_FINDDATA_V30();
	    int findFileLong = -1;
	    int count = 0;
	    // 1000: 找到文件, 1002: 正在查找, 1001/1003: 无文件或无更多文件
	    while(true)
	    {
	        findFileLong = hcNetSDK.NET_DVR_FindNextFile_V30(fileHandle, struFileData);
	        if(findFileLong == 1002)
	        {
	            CLog.i(TAG, "loginDevice find file NET_DVR_ISFINDING");
	        }
	        else if(findFileLong == 1000)
	        {
	            CLog.i(TAG, "loginDevice"+count+" find file success, file info");
	            CLog.i(TAG, "loginDevice"+count+" file sFileName"+struFileData.sFileName);
	            CLog.i(TAG, "loginDevice"+count+" file byFileType"+struFileData.byFileType);
	            CLog.i(TAG, "loginDevice"+count+" file byLocked"+struFileData.byLocked);
	            CLog.i(TAG, "loginDevice"+count+" file dwFileSize"+struFileData.dwFileSize);
	            CLog.i(TAG, "loginDevice"+count+" file struStartTime"+struFileData.struStartTime.ToString());
	            CLog.i(TAG, "loginDevice"+count+" file struStopTime"+struFileData.struStopTime.ToString());
	            CLog.i(TAG, "loginDevice"+count+" file byRes"+struFileData.byRes);
	            CLog.i(TAG, "loginDevice"+count+" file sCardNum"+struFileData.sCardNum);
	            count++;
	            continue;
	        }
	        else if(findFileLong == 1001 || findFileLong == 1003)
	        {
	            CLog.i(TAG, "loginDevice no file or no more file");
	            break;
	        }
	        else
	        {
	            CLog.i(TAG, "loginDevice find file fail for illegal get file state");
	            break;
	        }
	    }
	    
	    if(fileHandle >= 0)
	    {
	        hcNetSDK.NET_DVR_FindClose_V30(fileHandle);
	    }
	    
	    CLog.i(TAG, "loginDevice success");
	    // The login id is returned whatever the file search found.
	    return mLoginId;
	}
	
	
	/**
	 * @return 返回可直接播放的设备点播地址，登录失败时返回空串
	 */
	private String createPlaybackUrl()
	{
	    int logonId = loginDevice();
	    // Only -1 counts as a failed login here, and the empty string it returns becomes the
	    // CameraInfo extra.
	    if(-1 == logonId)
	    {
	        return "";
	    }
	    Calendar calendar = Calendar.getInstance();
        calendar.set(2014, 10, 4, 0, 0, 0);
        long startTimeLong = calendar.getTimeInMillis();
        CLog.e(this.getClass().getSimpleName(), "long millis time: " + startTimeLong);
        calendar.set(2014, 10, 4, 23, 59, 59);
        long endTimeLong = calendar.getTimeInMillis();
        CLog.e(this.getClass().getSimpleName(), "long millis time: " + endTimeLong);
	    int devChan = 36;
	    int streamType = 1;
	    String playbackUrl = "hik://" + "10.20.53.67" + ":" + 8000;
	    playbackUrl += "/vodbytime/userid.mp4?userid=" + logonId;
	    playbackUrl += "&channelNo=" + devChan + "&streamType=" + streamType;
	    playbackUrl += "&startTime=" + startTimeLong + "&endTime=" + endTimeLong;
	    return playbackUrl;
	}
	
	/**
     * @return 返回可直接播放的设备直播地址，登录失败时返回空串
     */
	private String createLiveUrl()
	{
	    int logonId = loginDevice();
	    if(-1 == logonId)
	    {
	        return "";
	    }
	    int devChan = 36;
	    int streamType = 1;
	    String liveUrl = "hik://" + "10.20.53.67" + ":" + 8000;
	    // Unlike the playback address, this path has no "?" before userid; with login id 0 it ends
	    // "/live/userid=0&channelNo=36&streamType=1".
	    liveUrl += "/live/userid=" + logonId;
	    liveUrl += "&channelNo=" + devChan + "&streamType=" + streamType;
	    return liveUrl;
	}
	
	private long getPlayEndTime()
	{
	    return 0;
	}
}
