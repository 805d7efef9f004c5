/*
 * Lets the user enter a new SSID and password and sends them with setWifiSsidPassword. onCreate
 * fills the SSID from the phone's current Wi-Fi connection, and the watcher keeps Apply disabled
 * until the password has at least 8 characters. Apply copies the fields into ssid and pwd, starts
 * the background thread and closes the screen. One second after sending, the handler clears the
 * saved configuration for the last connected device and returns to HomeActivity.
 */
package com.selnelor.dv.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;

public class ModifyWifiActivity extends Activity {
	private static final String TAG = "ModifyWifiActivity";


	private TextView txtWifiStart;
	private EditText etSSID;
	private EditText etPassword;
	private Button btnApply;
	private Button btnCancel;
	private String ssid;
	private String pwd;
	
	private static final int MSG_MODIFY_RESULT = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modify_wifi);

		txtWifiStart = (TextView) findViewById(R.id.txtWifiStart);
		etSSID = (EditText) findViewById(R.id.etSSID);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnApply = (Button) findViewById(R.id.btnDialogApply);
		btnCancel = (Button) findViewById(R.id.btnDialogCancel);

		Log.d("78524210", "onCreate:  -------------------    启动此页面");

		WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);//获取当前连接信息
		WifiInfo wifiInfo = manager.getConnectionInfo();

		// getSSID reports the name wrapped in double quotes when it is UTF-8, so the quotes are
		// removed before display.
		etSSID.setText(wifiInfo.getSSID().replace("\"", ""));

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		

		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The values are copied into members before the thread starts, because run reads
				// ssid and pwd, not the views.
				ssid = etSSID.getText().toString().trim();
				pwd = etPassword.getText().toString();
				// This repeats the watcher's minimum, so a password shorter than 8 characters is
				// never sent.
				if (pwd.length()>=8){
					// A Thread object can be started only once, and isAlive skips the start while
					// it is running. finish() follows at once, and the delayed handler message is
					// still delivered after the screen closes.
					if (!threadModifyWifi.isAlive()){
						threadModifyWifi.start();
					}
					finish();
				}
			}
		});

		etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Apply is enabled only at 8 or more characters: 7 characters disable it and 8
				// enable it.
				if (s.length()>=0 && s.length()<8){
					btnApply.setEnabled(false);
				}else{
					btnApply.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private Thread threadModifyWifi = new Thread(){
		@Override
		public void run() {
			G.dv.setWifiSsidPassword(ssid, pwd);
			handler.sendEmptyMessageDelayed(MSG_MODIFY_RESULT, 1000);

		}
	};
	
	/**
	 * The handler is created on the main thread, so it runs there. It removes both the network
	 * configuration and the stored record for the last connected SSID. It then brings HomeActivity
	 * forward with CLEAR_TOP, which closes any activities above it.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_MODIFY_RESULT:
				
				HiWifiManager hiWifimanager = new HiWifiManager(ModifyWifiActivity.this);
				String strSSID = hiWifimanager.getLastConnectDeviceInfo();
				hiWifimanager.clearConfigure(strSSID);
				hiWifimanager.removeDeviceInfo(strSSID);

				Log.d(TAG, "strSSID:" +strSSID);
				
				Intent switchIntentAct = new Intent(
						ModifyWifiActivity.this, HomeActivity.class);
				switchIntentAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(switchIntentAct);
				
				break;
			default:
				break;

			}	
		}

	};
}
