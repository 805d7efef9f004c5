/*
 * Runs a background thread for as long as the service is alive, checking Utility.isDeviceAvailable
 * every 5 seconds while it reports true and every 2 seconds while it reports false. onCreate sets
 * the volatile run flag and starts the thread, and onDestroy clears it, so the loop ends after its
 * current sleep. Results go out as MESSAGE_DV_ISALIVE_ACTION broadcasts whose boolean extra is
 * false after a run of failed checks and true on the first success after one.
 */
package com.selnelor.dv.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selnelor.dv.biz.Utility;

public class KeepAliveService extends Service {
	private static final String TAG = "KeepAliveService";
	public static final String MESSAGE_STRING_NETWORK_PAST = "networkpast"; // 是否异常
	public static final String MESSAGE_DV_ISALIVE_ACTION = "com.gku.xtugo.DV_ISALIVE_ACTION";
	
	/**
	 * Volatile because onDestroy writes it on the main thread while the polling thread reads it on
	 * each loop pass.
	 */
	private volatile boolean bRuning = false;
	/**
	 * Written and read only on the polling thread; it starts true, so a broadcast goes out only
	 * after a failure has been reported.
	 */
	private boolean bNetworkPast = true;
	
	// 轮训时间
	private static final int FAST_CHECK_TICK_TIME = 2000;
	private static final int SLOW_CHECK_TICK_TIME = 5000;
	
	// 最大心跳为5
	private static final int MAX_TICK_COUNT = 5;
	// 心跳次数
	private int mTickCount = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		bRuning = true;
		startThread();
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		bRuning = false;
		super.onDestroy();
	}
	

	private void startThread() {
		
		new Thread("KeepAliveThread") {

			@Override
			public void run() {
				
				while(bRuning) {					
					
					boolean isDeviceAvailable = Utility.isDeviceAvailable(KeepAliveService.this);
					if(!isDeviceAvailable) {
						mTickCount++;
						Log.d("tagying", "run: ---------------------   "+mTickCount);
						Log.d(TAG, "isDeviceAvailable:false");
						// Because the test is "greater than", the false broadcast goes out on the
						// 6th failed check in a row, about 12 seconds of 2-second sleeps. The
						// count then restarts at 0, so a device that stays down gets another false
						// broadcast every 6 checks.
						if(mTickCount > MAX_TICK_COUNT) {
							mTickCount = 0;
							bNetworkPast = false;
							Log.d(TAG, "bNetworkPast:" + bNetworkPast);
							Intent intent = new Intent(MESSAGE_DV_ISALIVE_ACTION);
							intent.putExtra(MESSAGE_STRING_NETWORK_PAST, bNetworkPast);
							KeepAliveService.this.sendBroadcast(intent);
						}
						try {
							Thread.sleep(FAST_CHECK_TICK_TIME);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					
					// 重设初始值
					mTickCount = 0;
					Log.d(TAG, "isDeviceAvailable:true");
					// 之前判定为异常时，通知已恢复
					if(!bNetworkPast) {
						
						bNetworkPast = true;
						Log.d(TAG, "bNetworkPast:" + bNetworkPast);
						Intent intent = new Intent(MESSAGE_DV_ISALIVE_ACTION);
						intent.putExtra(MESSAGE_STRING_NETWORK_PAST, bNetworkPast);
						KeepAliveService.this.sendBroadcast(intent);
					}
					
					try {
						Thread.sleep(SLOW_CHECK_TICK_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
		}.start();
	}

}
