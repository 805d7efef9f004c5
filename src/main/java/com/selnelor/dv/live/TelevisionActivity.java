/*
 * Shows a live RTSP stream from the camera held in G.dv, lets the user put that camera to sleep or
 * wake it, and opens four fixed local videos in an external player. The surface callbacks drive
 * the player: startPlayer runs only while the surface exists and the camera is awake, and it
 * retries through the handler until playback starts. Waking posts MSG_CHECK_WAKEUP, which repeats
 * every 100 ms and each time starts a thread that pings the camera and polls its LED state. On
 * success that thread posts MSG_WAKE_SUCCESSS to update the UI and MSG_START_PLAYER. A Wi-Fi
 * receiver, registered from onStart to onStop, keeps G.dv.macAddress set to the current access
 * point BSSID.
 */
package com.selnelor.dv.live;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gku.alex.R;
import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class TelevisionActivity extends Activity {
	final private static String TAG = "TelevisionActivity";

	private ImageView imageCover;
	private ImageView imageLogo;
	private ImageView imagePower;
	private ProgressBar pbWakingProgress;
	private SurfaceView surfaceView;
	/**
	 * Four thumbnails; ThumbClickListener maps each view id to a fixed local file.
	 */
	private ImageView[] thumbs;

	/**
	 * Created and cleared only inside the synchronized startPlayer and destroyPlayer; null means
	 * no player exists.
	 */
	private volatile HiCamPlayer player;

	/**
	 * Set by the surface callbacks and read by startPlayer and the wake check, so both stop once
	 * the surface is gone.
	 */
	private volatile boolean bSurfaceOK;
	private WifiBroadcastReceiver wifiReceiver;

	/**
	 * -1 means no wake is in progress; MSG_WAKE_SUCCESSS acts only when this is 0 or more.
	 */
	private long timeWakeStart = -1;
	/**
	 * Written on the wake-check worker thread and read on the UI thread, hence volatile.
	 */
	private volatile long timeWakeSuccess = -1;
	private long timePlaySuccess = -1;

	private static final int MSG_START_PLAYER = 4096;
	private static final int MSG_CHECK_WAKEUP = 4097;
	private static final int MSG_WAKE_SUCCESSS = 4098;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_television);

		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.hide();
		}

		// Takes the BSSID at creation; WifiBroadcastReceiver updates it on later reconnects.
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		if (info != null) {
			G.dv.macAddress = info.getBSSID();
		}

		// Treat the camera as awake on entry, so startPlayer can run as soon as the surface
		// exists.
		G.dv.isSleeping = false;

		thumbs = new ImageView[4];
		thumbs[0] = (ImageView) findViewById(R.id.imageView1);
		thumbs[1] = (ImageView) findViewById(R.id.imageView2);
		thumbs[2] = (ImageView) findViewById(R.id.imageView3);
		thumbs[3] = (ImageView) findViewById(R.id.imageView4);
		ThumbClickListener tcl = new ThumbClickListener();
		for (int i = 0; i < thumbs.length; i++) {
			thumbs[i].setOnClickListener(tcl);
		}

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		imagePower = (ImageView) findViewById(R.id.imagePower);
		imageCover = (ImageView) findViewById(R.id.imageCover);
		imageLogo = (ImageView) findViewById(R.id.imageLogo);
		pbWakingProgress = (ProgressBar) findViewById(R.id.pbWakingProgress);

		// SurfaceHolder callback
		surfaceView.getHolder().addCallback(new SurfaceHolderCallback());

		// power button clicked
		imagePower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (G.dv.isSleeping) {
					// wake up
					ToastManager.displayToast(TelevisionActivity.this, "Waking");
					pbWakingProgress.setVisibility(View.VISIBLE);
					// check thread
					handler.sendEmptyMessageDelayed(MSG_CHECK_WAKEUP, 1000);
					// record time
					timeWakeStart = System.currentTimeMillis();
					// wake thread
					new Thread() {
						public void run() {
							G.dv.wakeup();
							Log.d(TAG, "Wake up Start");
						}
					}.start();
				} else {
					// camera goes to sleep
					destroyPlayer();
					new Thread() {
						public void run() {
							G.dv.sleep();
						}
					}.start();
					// Set on the UI thread right away, without waiting for the sleep thread to
					// finish.
					G.dv.isSleeping = true;
					imageCover.setVisibility(View.VISIBLE);
					imageLogo.setVisibility(View.VISIBLE);
					ToastManager.displayToast(TelevisionActivity.this, "Sleeping");
				}
			}
		});
	}

	// thumbs click
	class ThumbClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Stays empty if the clicked id matches no case.
			String strURL = "";
			switch (id) {
			case R.id.imageView1:
				strURL = "file:///storage/emulated/0/DCIM/ActionCam/download/a_aba.mp4";
				break;
			case R.id.imageView2:
				strURL = "file:///storage/emulated/0/DCIM/ActionCam/download/b_longji.mp4";
				break;
			case R.id.imageView3:
				strURL = "file:///storage/emulated/0/DCIM/ActionCam/download/c_mabuer.mp4";
				break;
			case R.id.imageView4:
				strURL = "file:///storage/emulated/0/DCIM/ActionCam/download/d_dive.mp4";
				break;
			}
			// start videoplayer
			Intent intentToVideoPlayer = new Intent("android.intent.action.VIEW");
			// Targets an explicit activity in another package; FLAG_ACTIVITY_NEW_TASK puts it in
			// its own task.
			intentToVideoPlayer.setClassName("com.selnelor.android.videoplayer", "com.selnelor.android.videoplayer.activity.VideoActivity");
			intentToVideoPlayer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentToVideoPlayer.setDataAndType(Uri.parse(strURL), "video/*");
			startActivity(intentToVideoPlayer);
		}
	}

	class WifiBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				Log.d(TAG, "networkInfo.getDetailedState:" + info.getDetailedState());
				// Only a CONNECTED state refreshes the MAC; other states are just logged.
				if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
					// WIFI connected
					WifiInfo wifiInfo = wm.getConnectionInfo();
					if (wifiInfo != null) {
						// device connected
						G.dv.macAddress = wifiInfo.getBSSID();
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifiReceiver = new WifiBroadcastReceiver();
		// Unregistered in onStop; the field is nulled there so a second onStop skips the
		// unregister.
		registerReceiver(wifiReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}

	class SurfaceHolderCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "surfaceCreated");
			// The flag must be set before startPlayer, which returns early without it.
			bSurfaceOK = true;
			startPlayer();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "surfaceDestroyed");
			// The flag is cleared first so queued MSG_START_PLAYER retries return early instead of
			// recreating a player.
			bSurfaceOK = false;
			destroyPlayer();
		}
	}

	class AhPlayerListener implements HiCamPlayer.HiCamPlayerStateListener {
		@Override
		public void onStateChange(HiCamPlayer ip, HiCamPlayer.HiCamPlayerState state) {
		}

		@Override
		public void onFinish(HiCamPlayer ip) {
		}

		@Override
		public void onError(HiCamPlayer ip, String s, int w) {
			Log.e(TAG, "player onError " + s);
			// Retries after 200 ms; startPlayer then releases the player that is not playing and
			// builds a new one.
			handler.sendEmptyMessageDelayed(MSG_START_PLAYER, 200);
		}

		@Override
		public void onASRChange(HiCamPlayer ip) {
		}

		@Override
		public void onBufferingUpdate(HiCamPlayer ip, int per) {
		}
	}

	/**
	 * Synchronized with startPlayer so a release never interleaves with a player being created.
	 */
	private synchronized void destroyPlayer() {
		if (player != null) {
			Log.d(TAG, "Destroy Player ---");
			player.stop();
			player.release();
			player = null;
		}
	}

	private synchronized void startPlayer() {
		// Without a surface there is nothing to render to. surfaceCreated calls this again later;
		// a sleeping camera streams nothing, and its wake check starts the player.
		if (bSurfaceOK == false || G.dv.isSleeping) {
			return;
		}

		if (player != null) {
			// A player that is already running is kept; one that has stopped or failed is replaced
			// below.
			if (player.isPlaying()) {
				return;
			}
			player.stop();
			player.release();
		}

		try {
			Log.d(TAG, "Create Player +++++++++");
			player = new HiCamPlayer();
			player.setHiCamPlayerListener(new AhPlayerListener());
			player.setDataSource(G.dv.getVideoRtspURL());
			player.setDisplay(surfaceView.getHolder());
			player.prepare();
			player.start();
			timePlaySuccess = System.currentTimeMillis();
			Log.d(TAG, "Player Started");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		} finally {
			// retry until the player is running
			if (player == null || player.isPlaying() == false) {
				// Retries every 300 ms until playing. It stops only when the surface goes away or
				// the camera sleeps, because then the early return skips this block.
				handler.sendEmptyMessageDelayed(MSG_START_PLAYER, 300);
			}
		}
	}

	/**
	 * Built while the activity is constructed, so its messages run on the UI thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_START_PLAYER: {
				// Drops queued duplicates so overlapping retry requests collapse into one attempt.
				removeMessages(MSG_START_PLAYER);
				startPlayer();
			}
				break;
			case MSG_CHECK_WAKEUP: {
				// Check Wake Up
				if (G.dv.isSleeping && bSurfaceOK) {
					// reset
					handler.sendEmptyMessageDelayed(MSG_CHECK_WAKEUP, 100);

					// new thread for checking wake up
					new Thread() {
						public void run() {
							Log.d(TAG, "Thread Check Wake Up " + Thread.currentThread().getId());

							// send a UDP packet to the camera on port 10005
							DatagramSocket outSock = null;
							try {
								// Fixed four-byte payload sent to G.dv.ip; send failures are only
								// printed, and the LED poll below still runs.
								byte[] b = { (byte) 10, (byte) 11, (byte) 12, (byte) 13 };
								DatagramPacket pack = new DatagramPacket(b, b.length, new InetSocketAddress(G.dv.ip, 10005));
								outSock = new DatagramSocket();
								outSock.send(pack);
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								if (outSock != null) {
									outSock.close();
								}
							}

							// Get LED State
							if (G.dv.getLedState() != null && G.dv.isSleeping) {
								// Wake Up OK
								Log.d(TAG, "Wake Up Success");

								// Cleared here on the worker thread so the next MSG_CHECK_WAKEUP
								// tick stops rescheduling.
								G.dv.isSleeping = false;

								timeWakeSuccess = System.currentTimeMillis();
								handler.removeMessages(MSG_CHECK_WAKEUP);
								// These resolve to the enclosing Handler's methods, so both
								// messages are handled on the UI thread.
								sendEmptyMessage(MSG_WAKE_SUCCESSS);
								sendEmptyMessage(MSG_START_PLAYER);
							}
						}
					}.start();
				}
			}
				break;
			case MSG_WAKE_SUCCESSS: {
				// timeWakeStart is reset below, so only the first success after each wake click
				// updates the UI.
				if (timeWakeStart >= 0) {
					G.dv.isSleeping = false;
					imageCover.setVisibility(View.INVISIBLE);
					imageLogo.setVisibility(View.INVISIBLE);
					pbWakingProgress.setVisibility(View.INVISIBLE);

					// For example, a start at 1000 and a success at 3500 give a connect time of
					// 2500 ms.
					long connectTime = timeWakeSuccess - timeWakeStart;
					String str = "Fast Boot: 680ms\n\nConnect Time: " + connectTime + "ms";
					ToastManager.displayToast(TelevisionActivity.this, str);

					timeWakeSuccess = -1;
					timeWakeStart = -1;
					timePlaySuccess = -1;

					// Clears any tick or success message still queued from overlapping checker
					// threads.
					removeMessages(MSG_CHECK_WAKEUP);
					removeMessages(MSG_WAKE_SUCCESSS);
				}
			}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// No extra teardown; the player is released in surfaceDestroyed.
		super.onDestroy();
	}

}
