/*
 * Base activity that closes itself when Wi-Fi is off; otherwise it watches network state and goes
 * back to HomeActivity on a Wi-Fi disconnect. The static ActionCamApp.IsSkip flag, cleared in each
 * onCreate, lets only the first disconnect after that open HomeActivity, so several screens
 * listening at once do not each launch it.
 */
package com.selnelor.dv.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

public class BaseActivity  extends AppCompatActivity {
	/*
	 * 断开网络监听
     */
	public WifiDisconnectReceiver disconnectReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		ActionCamApp.IsSkip = false;
			/*--------------------网络切换监听--------------------*/
		disconnectReceiver = new WifiDisconnectReceiver(this);
		/** 没有打开WiFI则直接退出当前界面**/
		if (!disconnectReceiver.mHiWifiManager.isWifiEnabled()) {
			// Nulled before finish so onDestroy skips unregistering a receiver that was never
			// registered.
			disconnectReceiver = null;
			finish();

		} else {
			IntentFilter wifiFilterDisconnectReceiver = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			// A second, app-defined action delivered to the same receiver.
			wifiFilterDisconnectReceiver.addAction("com.gku.xtugo.DV_ISALIVE_ACTION");
			registerReceiver(disconnectReceiver,wifiFilterDisconnectReceiver );//注册广播
			/*--------------------网络切换监听--------------------*/
			disconnectReceiver.setOnWifilistener( new WifiDisconnectReceiver.setNetworkListener() {
				@Override
				public void onWifiStateChanged(NetworkInfo.DetailedState state) {

					switch (state) {
						// Only DISCONNECTED is handled; every other state is ignored.
						case DISCONNECTED:
							Log.d("tagying", "onWifiStateChanged:  ----------------------   网络断开了");
							if (!ActionCamApp.IsSkip) {
								Log.d("tagying", "onWifiStateChanged:  ----------------------   跳转");
								startActivity(new Intent(getBaseContext(), HomeActivity.class));
								ActionCamApp.IsSkip = true;
							} else {
								Log.d("tagying", "onWifiStateChanged:  ----------------------   不跳转");
							}
							break;
					}
				}
			});
		}
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(disconnectReceiver!=null) {
            disconnectReceiver.release();
            // release runs before the receiver is unregistered, and the field is cleared
            // afterwards.
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
    }
}
