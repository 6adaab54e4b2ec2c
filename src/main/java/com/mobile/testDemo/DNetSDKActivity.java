package com.mobile.testDemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.mobile.netSDK.DataAndMessageCallback;
import com.mobile.netSDK.NetSDKEngine;
import com.mobile.netSDK.NetSDKEngineFactory;

public class DNetSDKActivity extends Activity implements DataAndMessageCallback
{
	private static final String TAG = null;
	private NetSDKEngine mNetSDKEngine;
	private Uri mUri;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initDNetSDK();
	}

	/**
	 * Both callbacks ignore what they receive, so stream data is dropped.
	 */
	@Override
	public void onDataCallback(int dataType, byte[] dataBuffer, int dataLength) {
	}

	@Override
	public void onMessageCallback(int messageType, int messageCode, byte[] messageDescription) {
	}
	
	private void initDNetSDK()
	{
		this.mUri = Uri.parse("hik://203.0.113.10:8000/live/main/ch01?userId=1&channelNo=0&streamType=1");
		if(mUri == null)
		{
			Log.e(TAG, "Uri is null!");
			return;
		}
		// The factory picks the engine from the URI. Registering this activity routes data and
		// message callbacks here.
		mNetSDKEngine = NetSDKEngineFactory.createNetSDKEngine(mUri);
		mNetSDKEngine.setDataAndMessageListener(this);
	}
	
	
	
}
