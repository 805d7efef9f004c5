/*
 * Step-by-step guide for connecting the phone to a camera's Wi-Fi, driven by CurrentPage. The
 * camera comes from the Parcelable extra camerainfor. The Next button moves from page 0 to 1 to 2
 * and then opens the system Wi-Fi settings, and the back key walks the pages in reverse.
 * MyReceiver stays registered from onCreate to onDestroy, so an UpdateUI broadcast can set
 * NeedUpdate while the settings screen is in front. onResume then switches to a finished state,
 * page -1. Leaving from page 0 or from the finished state posts MessageEventModel(3) on the
 * default EventBus.
 */
package com.selnelor.dv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gku.alex.R;
import com.selnelor.dv.ui.model.CameraInfor;
import com.selnelor.dv.ui.model.MessageEventModel;

import org.greenrobot.eventbus.EventBus;

public class ConnectCameraActivity extends AppCompatActivity {

	/**
	 * 定义WIFI广播接受者
	 */
	private MyReceiver receiver;

	@Bind(R.id.ic_back)
	ImageView icBack;//返回
	@Bind(R.id.center_logo)
	ImageView centerLogo;//logo
	@Bind(R.id.iv_save)
	ImageView ivSave;//用户编辑后的保存
	@Bind(R.id.camera_img)
	ImageView cameraImg;//相机展示图
	@Bind(R.id.camera_name)
	TextView cameraName;
	@Bind(R.id.camera_img_tan)
	ImageView cameraImgTan;//注意图标
	@Bind(R.id.camera_name_psd)
	TextView cameraNamePsd;
	@Bind(R.id.connect_camera_btn)
	Button connectCameraBtn;
	@Bind(R.id.tips_no_connect)
	TextView tipsNoConnect;

	/**
	 * Must be present in the intent, because getData dereferences it at once.
	 */
	private CameraInfor infor;//相机对象

	/**
	 * 接受传递过来的当前相机名称
	 */
	private String CameraName;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_camera);
		// Binding comes first because initTitleBar and initView use the bound views, and getData
		// must precede initView, which reads CameraName.
		ButterKnife.bind(this);
		initTitleBar();
		getData();
		initView();
		register();
	}

	private void getData() {
		infor = getIntent().getParcelableExtra("camerainfor");
		CameraName = infor.getCameraName();
	}

	private void initTitleBar() {
		icBack.setVisibility(View.VISIBLE);
		icBack.setImageResource(R.drawable.icon_back);
		icBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same exit as the back key on page 0: close and post event 3.
				finish();
				Log.d("45643213213", "onKeyDown:  --------------------   发消息");
				EventBus.getDefault().post(new MessageEventModel(3));
			}
		});
		ivSave.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets up page 0. The camera picture is picked by substring, tested in the order X1, X2, S1,
	 * so a name with both X1 and S1 gets the X1 picture; a name with none of them keeps the
	 * layout's picture.
	 */
	private void initView() {

		/**
		 * 渲染基础界面
		 */
		if(CameraName.contains("X1")){
			cameraImg.setImageResource(R.drawable.icon_xtux1);
		}else if (CameraName.contains("X2")){
			cameraImg.setImageResource(R.drawable.icon_xtux2);
		} else if (CameraName.contains("S1")){
			cameraImg.setImageResource(R.drawable.s1_shuoming1);
		}
		cameraName.setText(infor.getCameraName());
		connectCameraBtn.setText(R.string.next);
		tipsNoConnect.setText(R.string.no_connect_camera);
		cameraNamePsd.setVisibility(View.GONE);
		cameraImgTan.setVisibility(View.VISIBLE);

		connectCameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				/**
				 * 点击下一步渲染界面
				 * X1和X2界面更新
				 */
				if (CurrentPage==0) {
					// Page 0 to 1: the picture again depends on X1, X2 or S1, and the warning icon
					// and tip stay visible.
					CurrentPage = 1;
					cameraImgTan.setVisibility(View.VISIBLE);
					tipsNoConnect.setVisibility(View.VISIBLE);
					cameraName.setText(R.string.open_wifi);
					if(CameraName.contains("X1"))
						cameraImg.setImageResource(R.drawable.picture_camera_b_open_wifi_x1);
					else if(CameraName.contains("X2"))
						cameraImg.setImageResource(R.drawable.picture_camera_b_open_wifi);
					else if (CameraName.contains("S1")){
						cameraImg.setImageResource(R.drawable.s1_shuoming2);
					}
					connectCameraBtn.setText(R.string.next);
					cameraNamePsd.setVisibility(View.GONE);
				} else if (CurrentPage == 1) {
					// Page 1 to 2: one Wi-Fi link picture for every model, the tip and icon
					// hidden, and the password hint shown.
					CurrentPage = 2;
					tipsNoConnect.setVisibility(View.INVISIBLE);
					cameraImgTan.setVisibility(View.INVISIBLE);
					cameraName.setText(R.string.select_wifi);
					cameraImg.setImageResource(R.drawable.picture_camera_link_wifi);
					connectCameraBtn.setText(R.string.connect_camera);
					cameraNamePsd.setVisibility(View.VISIBLE);
					cameraNamePsd.setText(R.string.exp_psd);
				} else {
					/*进入WIFI界面
					*/
					OpenWIFI();
				}
			}
		});

	}





	/**
	 * 进入WIFI界面
	 */
	private void OpenWIFI() {
		// Opens the system Wi-Fi settings; this activity is paused, not finished, so onResume runs
		// when the user returns.
		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	/*-------------------------------------------------------------------------------------*/
	private int CurrentPage = 0;
	/*
	*
	* 按下back键
	* */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back steps through the pages; other keys, such as volume, keep their usual action.
		// On page -1 no branch matches and back does nothing.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (CurrentPage==0) {
			CurrentPage = 0;
			finish();
			Log.d("45643213213", "onKeyDown:  --------------------   发消息");
			EventBus.getDefault().post(new MessageEventModel(3));
		} else if(CurrentPage == 1){
			CurrentPage = 0;
			cameraImgTan.setVisibility(View.VISIBLE);
			cameraName.setText(infor.getCameraName());
			tipsNoConnect.setVisibility(View.VISIBLE);
			if(CameraName.contains("X1"))
				cameraImg.setImageResource(R.drawable.icon_xtux1);
			else if(CameraName.contains("X2"))
				cameraImg.setImageResource(R.drawable.icon_xtux2);
			else if (CameraName.contains("S1")){
				cameraImg.setImageResource(R.drawable.s1_shuoming1);
			}
			connectCameraBtn.setText(R.string.next);
			cameraNamePsd.setVisibility(View.GONE);
		} else if (CurrentPage == 2) {

			// Restores page 1 as the Next button draws it.
			CurrentPage = 1;
			cameraName.setText(R.string.open_wifi);
			tipsNoConnect.setVisibility(View.VISIBLE);
			cameraImgTan.setVisibility(View.VISIBLE);
			if(CameraName.contains("X1"))
				cameraImg.setImageResource(R.drawable.picture_camera_b_open_wifi_x1);
			else if(CameraName.contains("X2"))
				cameraImg.setImageResource(R.drawable.picture_camera_b_open_wifi);
			else if (CameraName.contains("S1")){
				cameraImg.setImageResource(R.drawable.s1_shuoming2);
			}
			connectCameraBtn.setText(R.string.next);
			cameraNamePsd.setVisibility(View.GONE);
		}
		// The back key is always consumed here, so the activity never closes through default back
		// handling.
		return true;
	}

	/*-------------------------------------------------BroadcastReceiver----------------------------------------------------*/
	private void register() {
		//1.实例化广播接收者
		receiver = new MyReceiver();
		//2.创建IntentFilter
		IntentFilter filter = new IntentFilter();
		//3.为IntentFilter添加动作
		filter.addAction("UpdateUI");
		//4.注册广播接受者 并传入IntentFilter
		registerReceiver(receiver, filter);
	}
	//在Activity销毁后，一定要释放BroadcastReceiver。
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here rather than in onPause keeps the receiver alive while the Wi-Fi
		// settings screen covers this one.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// NeedUpdate is read only here, so a broadcast that arrives while this screen is in front
		// takes effect at the next resume.
		if (NeedUpdate) {
			// Page -1 matches no branch in onKeyDown, the back icon is hidden and the Next
			// listener is replaced below, so the Finish button is the way out.
			CurrentPage = -1;
			icBack.setVisibility(View.INVISIBLE);
			cameraImg.setImageResource(infor.getCameraImageID());
			cameraName.setText(infor.getCameraName());
			connectCameraBtn.setText(R.string.finish);
			tipsNoConnect.setVisibility(View.VISIBLE);
			cameraImgTan.setVisibility(View.VISIBLE);
			cameraImgTan.setImageResource(R.drawable.icon_tick);
			tipsNoConnect.setText(R.string.connected_camera);
			connectCameraBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					Log.d("45643213213", "onKeyDown:  --------------------   发消息");
					EventBus.getDefault().post(new MessageEventModel(3));
				}
			});
		}
	}

	/**
	 * Written by MyReceiver and read in onResume, both on the main thread.
	 */
	private boolean NeedUpdate;//是否需要更新界面

	/**
	 * 继承BroadcastReceiver
	 */
	public class MyReceiver extends BroadcastReceiver {
		/**
		 * 得到广播后，该方法会回调
		 *
		 * @param context 上下文
		 * @param intent  包含所有描述信息的intent
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as false, so any UpdateUI broadcast without isConnected
			// clears the flag.
			if (intent.getBooleanExtra("isConnected", false)) {
				NeedUpdate = true;
			}else {
				NeedUpdate = false;
			}
		}
	}
	/*-------------------------------------------------BroadcastReceiver----------------------------------------------------*/
}
