/*
 * Plays a list of video URIs passed in the launch intent on a SurfaceView, steps through the list,
 * and maps touch gestures to overlay, volume and brightness changes. Commands go to a
 * PlayControlThread through mPlayControlHandler, so they run on that thread. Results come back to
 * PlayStateChangedHandler on the main thread and update the play state, progress and dialogs.
 * EventHandler runs the timed UI work: hiding the overlay after 8 s, polling progress every 500 ms
 * while playing, and hiding the level panels. onCreate starts the control thread before it wires
 * any callback, and playback begins once the surface exists. onStart and onStop pair up the Wi-Fi
 * receiver and the switch out of and back into automatic brightness.
 */
package com.selnelor.dv.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gku.alex.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoControlActivity extends Activity {

    /**
     * Intent extra key for the ArrayList<String> of URIs to play; INTENT_FLAG_START_INDEX names
     * the int extra that holds the first entry to show.
     */
    public final static String INTENT_FLAG_LIST = "list";
    public final static String INTENT_FLAG_START_INDEX = "start";

    /**
     * What values for mEventHandler; each is handled in EventHandler.handleMessage.
     */
    private static final int MSG_REFRESH_PROGRESS = 1;
    private static final int MSG_SHOW_OVERLAY = 2;
    private static final int MSG_HIDE_OVERLAY = 3;
    private static final int MSG_HIDE_VOLUME = 4;
    private static final int MSG_HIDE_BRIGHTNESS = 5;

    /**
     * Gesture kinds chosen once per touch by guessTouchAction and kept in touchAction until the
     * next ACTION_DOWN.
     */
    private static final int TOUCH_ACTION_NULL = 0;
    private static final int TOUCH_ACTION_SEEK = 1;
    private static final int TOUCH_ACTION_VOLUME = 2;
    private static final int TOUCH_ACTION_BRIGHTNESS = 3;

    /**
     * Pixels a finger must move on either axis before a gesture kind is chosen.
     */
    private static final int MIN_MOVE_DISTANCE = 20;

    private static final int OVERLAY_TIME_AUTO_HIDE = 3000;

    private static final String TAG = "VideoControlActivity";

    private ImageView ivBack = null;
    private ImageView ivPlay = null;
    private ImageView ivNext = null;
    private ImageView ivPrev = null;

    private RelativeLayout layoutOverlay = null;
    private LinearLayout layoutBrightness = null;
    private LinearLayout layoutVolume = null;

    private TextView tvCurrentPosition = null;
    private TextView tvDuration = null;
    private TextView tvTitle = null;
    private TextView tvBrightnessLevel = null;
    private TextView tvVolumeLevel = null;

    private View viewBrightnessLevel = null;
    private View viewVolumeLevel = null;
    private View viewBrightnessMax = null;
    private View viewVolumeMax = null;

    private SeekBar seekBar = null;

    private SurfaceView surface = null;

    /**
     * Stays TOUCH_ACTION_NULL until a move passes MIN_MOVE_DISTANCE, so each later ACTION_MOVE of
     * the same gesture follows one kind.
     */
    private int touchAction = TOUCH_ACTION_NULL;

    /**
     * True while the user drags the seek bar; refreshProgress and the MSG_REFRESH_PROGRESS loop
     * skip updates so they do not fight the drag.
     */
    private boolean bSeeking = false;

    /**
     * Whether the system brightness mode was automatic when onStart ran.
     */
    private boolean bAutoBrightness = false;

    /**
     * Set only when openSettings switched the system to manual brightness, so onStop restores
     * automatic mode only in that case.
     */
    private boolean isSettBrightness = false;

    /**
     * Last portrait surface height worked out from the video size, reused when the control thread
     * reports no size yet.
     */
    private int srcVideoHeight = 0;

    private int screenWidth, screenHeight;

    private float density;

    /**
     * Default step count until the first volume gesture reads the real STREAM_MUSIC maximum from
     * AudioManager.
     */
    private int maxAudioVolume = 15;
    private AudioManager audioManager = null;

    private ArrayList<String> mAllURIs = null;

    /**
     * Index into mAllURIs of the clip shown and pushed; the prev and next buttons keep it within
     * 0..size-1.
     */
    private int playingIndex = 0;

    /**
     * Set in onDestroy; showLoadingDialog, refreshProgress and the refresh loop check it so they
     * stop touching views once the activity is gone.
     */
    private boolean isDestory = false;
    private boolean isPause = false;

    private boolean isPlaying = true;

    /**
     * Whether a URI push is already issued for the current clip; while false, a play tap pushes
     * the URI again instead of sending VIDEO_PLAY.
     */
    private boolean isClickPlay = false;

    /**
     * Starts true, so the first tap hides the overlay; EventHandler keeps it in step with
     * layoutOverlay's visibility.
     */
    private boolean isShowOverlay = true;

    private Dialog mLoadingDialog;

    /**
     * Clip length in seconds; 0 means unknown, and the seek listener and refreshProgress then do
     * nothing.
     */
    private int mDuration = 0;

    private int mCurrentPosition;
    
    /**
     * Volume step (0..15 scale) from the last gesture or UPDATE_VOLUME; sent to the control thread
     * when a volume gesture ends.
     */
    private int mCurrentVolume;
    private Handler mPlayControlHandler;
    private PlayControlThread mPlayControlThread = null;
    
    /**
     * Created when the activity is built on the main thread, so its messages are handled on the UI
     * thread.
     */
    private Handler mPlayStateChangedHandler = new PlayStateChangedHandler();

    private Handler mEventHandler = new EventHandler(this);
    
    static {
		// Runs once when the class is loaded, before any instance is created.
		G.loadLibrarys();
	}

    /**
     * Restarts the control thread only when none is running. The Handler is built on that thread's
     * looper with the thread as its callback, so messages sent through mPlayControlHandler are
     * handled there and not on the UI thread.
     */
    private void startPlayControlHandler() {
        if (mPlayControlThread == null || !mPlayControlThread.isAlive()) {
            mPlayControlThread = new PlayControlThread("PlayControlThread", mPlayStateChangedHandler, this);
            mPlayControlThread.start();
            mPlayControlHandler = new Handler(mPlayControlThread.getLooper(),
                    mPlayControlThread);
        }
    }

    /**
     * Quits the control thread's looper; onDestroy clears the pending messages first.
     */
    private void stopMessageHandler() {
        mPlayControlThread.quit();
    }

    /**
     * Shows the wait dialog and asks the control thread to open the current clip with VIDEO_PULL.
     * The reply comes back as LOCAL_PLAY_SET_URI_RESULT, and isClickPlay is set so later play taps
     * resume instead of pushing again.
     */
    private void videoPushDmr(View v) {
        showLoadingDialog(true);

        if (mPlayControlThread != null) {
            Log.d("575421546", "videoPushDmr:  ---------------------   23333");
            Message pushMessage = mPlayControlHandler.obtainMessage();
            pushMessage.what = PlayControlThread.VIDEO_PULL;
            pushMessage.obj = mAllURIs.get(playingIndex);
            Log.d("575421546", "videoPushDmr:  ---------------------   2444444");
            mPlayControlHandler.sendMessage(pushMessage);
        }
        isClickPlay = true;
        Log.d("575421546", "videoPushDmr:  ---------------------   66666");
    }

    /**
     * Views are found first because updateScreenWidthHeight and setCallbacks use them. The control
     * thread starts before setCallbacks, because the surface callback calls startPlayer on it. The
     * overlay is then set to hide after 8 s.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmc_video_control);
        Log.d(TAG, "onCreate");
        findAllViews();
        updateScreenWidthHeight();

        Intent intent = getIntent();
        if (intent != null) {
            mAllURIs = intent.getStringArrayListExtra(INTENT_FLAG_LIST);
            if (mAllURIs != null) {
                playingIndex = intent.getIntExtra(INTENT_FLAG_START_INDEX, 0);
                // An index outside the list (callers pass -1 for a file not in it) falls back to
                // the first entry.
                if (playingIndex < 0 || playingIndex >= mAllURIs.size()) {
                    playingIndex = 0;
                }
            }
            isDestory = false;
        } else {
            finish();
        }

        startPlayControlHandler();
        setCallbacks();
        refreshViewStatus();
        refreshTitleBar();
        mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000);
    }

    /**
     * Resets duration, position, seek bar and play button to the stopped look; it is used on a new
     * clip, on stop and on errors.
     */
    private void refreshViewStatus() {
        mDuration = 0;
        mCurrentPosition = 0;
        seekBar.setProgress(0);
        isPlaying = false;
        ivPlay.setImageResource(R.drawable.selector_button_play);
        tvDuration.setText("00:00:00");
        tvCurrentPosition.setText("00:00:00");
        surface.setVisibility(View.VISIBLE);
    }

    /**
     * Counts redirects to the write-settings screen for this activity instance; see onStart.
     */
    int count = 0;

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        bAutoBrightness = isAutoBrightness();
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23, writing system brightness needs the WRITE_SETTINGS grant. count limits
            // the redirect to the settings screen to once per activity instance, so returning from
            // it does not loop.
            if (!Settings.System.canWrite(this) && count < 1) {
                Toast.makeText(this, "请在设置页面打开系统设置权限", Toast.LENGTH_SHORT).show();
                Uri selfPackageUri = Uri.parse("package:" + this.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, selfPackageUri);
                this.startActivity(intent);
                count++;
            }
        }
        openSettings();

        super.onStart();
    }

    /**
     * When brightness was automatic and writing is allowed, switches the system to manual mode and
     * sets the window to half brightness, so swipe changes take effect. The Wi-Fi receiver is
     * created and registered here on every start and released and unregistered in onStop.
     */
    private void openSettings() {
        // 亮度调节设置
        if (bAutoBrightness && (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(this))) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = 0.5f;
            getWindow().setAttributes(lp);
            isSettBrightness = true;
        }
        disconnectReceiver = new WifiDisconnectReceiver(this);
        IntentFilter wifiFilterDisconnectReceiver = new IntentFilter(
                WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilterDisconnectReceiver
                .addAction("com.gku.xtugo.DV_ISALIVE_ACTION");
        registerReceiver(disconnectReceiver,
                wifiFilterDisconnectReceiver);
    }

    @Override
    protected void onResume() {
        Log.d("4564654654654654654", "onResume");
        isPause = false;
        // imageLine is shown only while G.dv.ip differs from G.DEFAULTE_IP.
        if (!G.dv.ip.equals(G.DEFAULTE_IP)) {
            imageLine.setVisibility(View.VISIBLE);
        } else {
            imageLine.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Undoes onStart: brightness mode goes back to automatic only if openSettings changed it, and
     * the receiver is released before it is unregistered.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        if (bAutoBrightness && isSettBrightness) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            isSettBrightness = false;
        }
        if (disconnectReceiver != null) {
            disconnectReceiver.release();
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
        super.onStop();
    }

    /**
     * isDestory is set first so handlers already queued skip UI work. Pending messages on both
     * handlers are removed before the control thread's looper quits.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        isDestory = true;
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        mEventHandler.removeCallbacksAndMessages(null);
        mPlayControlHandler.removeCallbacksAndMessages(null);
        stopMessageHandler();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged()");
        // Recomputes the surface size for the new orientation.
        resizeSurfaceView(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A tap toggles the overlay; a vertical swipe changes brightness on the left half or volume on
     * the right half. Returning super's result leaves the usual Activity handling in place.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the offsets stay right when the overlay changes the
                // layout.
                savedX = (int) event.getRawX();
                savedY = (int) event.getRawY();
                touchAction = TOUCH_ACTION_NULL;
                Log.d(TAG, "ACTION_DOWN MSG_REFRESH_PROGRESS");

                // Keeps the overlay shown during the touch. runOnclick checks after 350 ms whether
                // the finger is already up and only then treats the touch as a tap.
                mEventHandler.removeMessages(MSG_HIDE_OVERLAY);
                mTouchHandUp = false;
                mEventHandler.postDelayed(runOnclick, 350);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchAction == TOUCH_ACTION_NULL) {
                    touchAction = guessTouchAction(event);
                }
                // TOUCH_ACTION_SEEK has no case here; once chosen, it only stops this gesture from
                // changing volume or brightness.
                switch (touchAction) {
                    case TOUCH_ACTION_VOLUME:
                        doTouchVolume(event);
                        break;

                    case TOUCH_ACTION_BRIGHTNESS:
                        doTouchBrightness(event);
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                mTouchHandUp = true;
                mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000);
                // The local stream volume changed during the drag; on release the final step is
                // sent to the control thread, and its SET_VOLUME_RESULT hides the panel after 2 s.
                if (touchAction == TOUCH_ACTION_VOLUME) {
                    Message volumeMsg = mPlayControlHandler.obtainMessage();
                    volumeMsg.what = PlayControlThread.SET_VOLUME;
                    volumeMsg.obj = mCurrentVolume;
                    mPlayControlHandler.sendMessage(volumeMsg);
                } else if (touchAction == TOUCH_ACTION_BRIGHTNESS) {
                    mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_BRIGHTNESS, 1000);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each screen-height / maxAudioVolume pixels of vertical travel is one step, and moving up
     * raises the volume. With a 1920 px screen and 15 steps, a step is 128 px, so a 300 px upward
     * move adds 300/128 = 2.
     */
    private void doTouchVolume(MotionEvent event) {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            maxAudioVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        int level = (screenHeight / maxAudioVolume);

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // Positive when the finger moved up, because screen y grows downward.
        int yOffset = savedY - y;
        // Small moves pile up: the saved point moves only after a full step, so slow drags still
        // add up to a change.
        if (Math.abs(yOffset) >= level) {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int newVolume = volume + (yOffset / level);
            newVolume = Math.min(maxAudioVolume, newVolume);
            newVolume = Math.max(0, newVolume);
            // mCurrentVolume is updated only on a real change; at the limits the clamped value
            // equals the old one.
            if (volume != newVolume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                mCurrentVolume = newVolume;
            }

            mEventHandler.removeMessages(MSG_HIDE_VOLUME);

            ViewGroup.LayoutParams params = viewVolumeLevel.getLayoutParams();
            // Bar height is the panel height times the volume fraction, e.g. 9 of 15 on a 300 px
            // panel gives 180 px.
            params.height = (int) (viewVolumeMax.getHeight() * (newVolume * 1f / maxAudioVolume));
            viewVolumeLevel.setLayoutParams(params);
            tvVolumeLevel.setText(Integer.toString(newVolume));
            layoutVolume.setVisibility(View.VISIBLE);
            savedX = x;
            savedY = y;
        }
    }

    /**
     * Works like doTouchVolume on a 1..255 scale: a 1920 px screen gives a step of 1920/255 = 7
     * px, so a 70 px upward move adds 10 to the brightness.
     */
    private void doTouchBrightness(MotionEvent event) {
        int level = (screenHeight / 255);

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        int yOffset = savedY - y;
        if (Math.abs(yOffset) >= level) {
            int bright;
            try {
                bright = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // Falls back to mid-scale when the setting cannot be read.
                bright = 128;
            }

            int newBright = bright + (yOffset / level);
            newBright = Math.min(255, newBright);
            // The lower bound is 1, not 0, so the window never turns fully dark.
            newBright = Math.max(1, newBright);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The window brightness takes effect at once. The system setting written below, where
            // the user allows it, keeps the value for other screens, and notifyChange tells
            // observers of that setting.
            lp.screenBrightness = newBright / 255f;
            getWindow().setAttributes(lp);

            Uri uri = android.provider.Settings.System
                    .getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS);
            if (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(this)) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, newBright);
                getContentResolver().notifyChange(uri, null);
            }

            ViewGroup.LayoutParams params = viewBrightnessLevel.getLayoutParams();
            params.height = (int) (viewBrightnessMax.getHeight() * (newBright / 255f));
            viewBrightnessLevel.setLayoutParams(params);

            // Shows the level on the same 0..15 scale as volume: 128 gives 128*15/255 = 7.
            tvBrightnessLevel.setText(Integer.toString(newBright * 15 / 255));
            layoutBrightness.setVisibility(View.VISIBLE);
            savedX = x;
            savedY = y;
        }
    }

    /**
     * Both offsets under MIN_MOVE_DISTANCE return NULL, so the next move tries again. A mostly
     * horizontal move gives SEEK. A mostly vertical one gives brightness when the finger started
     * and stays in the left half, and volume in the right half. Crossing the middle returns NULL.
     */
    private int guessTouchAction(MotionEvent event) {
        int action = TOUCH_ACTION_NULL;
        int halfScreenWidth = screenWidth / 2;
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        int xShift = Math.abs(savedX - x);
        int yShift = Math.abs(savedY - y);
        if (xShift < MIN_MOVE_DISTANCE && yShift < MIN_MOVE_DISTANCE) { // static
            action = TOUCH_ACTION_NULL;
        } else {
            if (xShift > yShift) {
                action = TOUCH_ACTION_SEEK;
            } else {
                if (yShift > MIN_MOVE_DISTANCE) {
                    if (savedX < halfScreenWidth && x < halfScreenWidth) {
                        action = TOUCH_ACTION_BRIGHTNESS;
                    } else if (savedX > halfScreenWidth && x > halfScreenWidth) {
                        action = TOUCH_ACTION_VOLUME;
                    }
                }
            }
        }

        return action;
    }

    /**
     * False from ACTION_DOWN until ACTION_UP; runOnclick reads it to tell a tap from a held touch.
     */
    private boolean mTouchHandUp = true;

    /**
     * Posted 350 ms after each ACTION_DOWN. It toggles the overlay only if the finger has lifted
     * by then, so a touch held longer, such as a slow swipe, leaves the overlay as it is.
     */
    Runnable runOnclick = new Runnable() {
        @Override
        public void run() {
            if (mTouchHandUp) {
                if (isShowOverlay) {
                    mEventHandler.sendEmptyMessage(MSG_HIDE_OVERLAY);
                } else {
                    mEventHandler.sendEmptyMessage(MSG_SHOW_OVERLAY);
                }
            }
        }
    };

    /**
     * Raw x and y of the last reference point; ACTION_DOWN sets them, and the gesture helpers move
     * them after each applied step.
     */
    private int savedX = 0;

    private int savedY = 0;

    /**
     * The surface callback starts the player and does the first push; the other listeners send
     * commands to the control thread.
     */
    private void setCallbacks() {
        surface.getHolder().addCallback(new SurfaceHolderCallback());

        seekBar.setOnSeekBarChangeListener(new SeekListener());

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause and resume both show the wait dialog. It closes when VIDEO_PAUSE_RESULT or
                // VIDEO_PLAY_RESULT returns, and only a success result flips isPlaying.
                if (isPlaying) {
                    showLoadingDialog(true);
                    Log.i(TAG, "Pause");
                    mPlayControlHandler.sendEmptyMessage(PlayControlThread.VIDEO_PAUSE);
                } else {
                    if (!isClickPlay) {
                        Log.d("575421546", "onClick:  -------------------   1");
                        // play
                        videoPushDmr(v);
                    } else {
                        showLoadingDialog(true);
                        Log.i(TAG, "Play");
                        mPlayControlHandler.sendEmptyMessage(PlayControlThread.VIDEO_PLAY);
                    }
                }
            }
        });

        View.OnClickListener listenerNextPrev = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At either end of the list the tap returns early, so nothing is pushed and the
                // title does not change.
                if (mAllURIs != null && mAllURIs.size() > 0) {
                    if (v == ivPrev && playingIndex > 0) {
                        playingIndex--;
                        Log.d("VideoControlActivity", "Prev");
                    } else if (v == ivNext && playingIndex < mAllURIs.size() - 1) {
                        playingIndex++;
                        Log.d("VideoControlActivity", "Next");
                    } else {
                        return;
                    }
                    Log.d("575421546", "onClick: ------------------------2");
                    // The new clip is pushed before the view resets; refreshViewStatus clears
                    // isPlaying until LOCAL_PLAY_SET_URI_RESULT sets it again.
                    videoPushDmr(null);
                    refreshTitleBar();
                    refreshViewStatus();
                }
            }
        };
        ivPrev.setOnClickListener(listenerNextPrev);
        ivNext.setOnClickListener(listenerNextPrev);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the part after the last '/' and the 1-based position, e.g. "/dv/clip.mp4" at index 1
     * of 3 gives "clip.mp4 (2/3)".
     */
    private void refreshTitleBar() {
        if (mAllURIs != null) {
            String index = String.format(" (%d/%d)", playingIndex + 1, mAllURIs.size());
            String fileName = mAllURIs.get(playingIndex);
            Log.d("45615312", "refreshTitleBar:  ------------------   " + fileName);
            int lastSlash = fileName.lastIndexOf('/');
            tvTitle.setText(fileName.substring(lastSlash + 1) + index);
        }
    }

    /**
     * Attached to the play, prev, next and seek controls. It holds back auto-hide while they are
     * pressed and restarts the 8 s hide on release. It returns false so their own click and seek
     * handling still runs.
     */
    private class setOntouchListen implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mEventHandler.removeMessages(MSG_HIDE_OVERLAY);
                    break;
                case MotionEvent.ACTION_UP:
                    mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000);
                    break;
            }
            return false;
        }
    }

    /**
     * The surface exists only between these callbacks. The player is given the holder before the
     * push, so playback starts on its own whenever a surface is created, including after returning
     * to the activity.
     */
    private class SurfaceHolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d("575421546", "surfaceCreated()");
            mPlayControlThread.startPlayer(holder);
            Log.d("575421546", "surfaceCreated:  ------------------- 3");
            videoPushDmr(null);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG, String.format("surfaceChanged(), [%d,%d], format:%d", width, height, format));
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "surfaceDestroyed()");
            // Commands still queued would act on a player that is being stopped, so they are
            // dropped first.
            mPlayControlHandler.removeCallbacksAndMessages(null);
            if (mPlayControlThread != null) {
                mPlayControlThread.stopPlayer();
            }
        }
    }

    /**
     * While the user drags, the position label shows the target time. With mDuration 600 s and
     * progress 25 of max 100, it shows 600*25/100 = 150, or "00:02:30".
     */
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mDuration != 0) {
                bSeeking = true;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mDuration != 0) {
                tvCurrentPosition.setText(seconds2String(mDuration * seekBar.getProgress() / seekBar.getMax()));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // With no known duration, a drag snaps back to 0 and no seek is sent.
            if (mDuration == 0) {
                seekBar.setProgress(0);
            } else {
                bSeeking = false;
                showLoadingDialog(true);

                Message sbMsg = mPlayControlHandler.obtainMessage();
                sbMsg.what = PlayControlThread.VIDEO_SEEK;
                // The message carries mDuration * progress, e.g. 600 * 25 = 15000; the reply
                // VIDEO_SEEK_RESULT restarts progress polling.
                sbMsg.obj = mDuration * seekBar.getProgress();
                Log.d(TAG, "setSeekP=" + mDuration * seekBar.getProgress() / seekBar.getMax());
                mPlayControlHandler.sendMessage(sbMsg);
            }
        }
    }

    /**
     * Reads the position in milliseconds from the control thread, while mDuration is in seconds.
     * The percentage is position*100/mDuration/1000: 150000 ms in a 600 s clip gives 25.
     */
    private void refreshProgress() {
        if (!isDestory && mDuration != 0 && !bSeeking) {
            tvDuration.setText(seconds2String(mDuration));
            int position = mPlayControlThread.getCurrentPosition();
            mCurrentPosition = position / 1000;

            Log.d(TAG, "position=" + position + " mDuration=" + mDuration);
            int progress = (position * 100) / mDuration / 1000;
            seekBar.setProgress(progress);
            tvCurrentPosition.setText(seconds2String(mCurrentPosition));
        }
    }

    /**
     * An unreadable setting counts as manual mode.
     */
    private boolean isAutoBrightness() {
        boolean bMode = false;
        try {
            if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                bMode = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return bMode;
    }

    /**
     * Screen size in pixels for the current orientation; it is refreshed on each resize because
     * width and height swap on rotation.
     */
    private void updateScreenWidthHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    private void findAllViews() {
        surface = (SurfaceView) findViewById(R.id.surfaceView);
        layoutOverlay = (RelativeLayout) findViewById(R.id.layoutOverlay);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        ivNext = (ImageView) findViewById(R.id.ivNext);
        ivPrev = (ImageView) findViewById(R.id.ivPrev);
        tvCurrentPosition = (TextView) findViewById(R.id.tvCurrentPosition);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        seekBar = (SeekBar) findViewById(R.id.sbProgress);
        layoutBrightness = (LinearLayout) findViewById(R.id.layoutBrightness);
        layoutVolume = (LinearLayout) findViewById(R.id.layoutVolume);
        viewBrightnessLevel = findViewById(R.id.viewBrightnessLevel);
        viewVolumeLevel = findViewById(R.id.viewVolumeLevel);
        tvBrightnessLevel = (TextView) findViewById(R.id.tvBrightnessLevel);
        tvVolumeLevel = (TextView) findViewById(R.id.tvVolumeLevel);
        viewBrightnessMax = findViewById(R.id.viewBrightnessMax);
        viewVolumeMax = findViewById(R.id.viewVolumeMax);
        layoutVolume.setVisibility(View.INVISIBLE);
        layoutBrightness.setVisibility(View.INVISIBLE);
        // The dialog content is inflated once here and reused by showLoadingDialog, which also
        // changes txtDialog.
        imageLine = (ImageView) findViewById(R.id.imageLine);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        vDialog = inflater.inflate(R.layout.dmc_control_loading_dialog, null, true);
        txtDialog = (TextView) vDialog.findViewById(R.id.txtDialog);

        ivPlay.setOnTouchListener(new setOntouchListen());
        ivNext.setOnTouchListener(new setOntouchListen());
        ivPrev.setOnTouchListener(new setOntouchListen());
        seekBar.setOnTouchListener(new setOntouchListen());

    }

    private ImageView imageLine;
    private TextView txtDialog;
    private View vDialog;
    private WifiDisconnectReceiver disconnectReceiver;

    /**
     * Does nothing after onPause or onDestroy, so no window is shown for an activity that is not
     * in front. The dialog is built once. Touching outside does not close it, but cancelling it,
     * e.g. with Back, finishes the activity. Each show puts back the waiting text, because
     * SEEK_BUFFERRING_LOAD replaces it with a percentage.
     */
    private void showLoadingDialog(boolean show) {
        if (!isDestory && !isPause) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new Dialog(this, R.style.ott_process_dialog);
                mLoadingDialog.setContentView(vDialog);
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            if (show) {
                if (!mLoadingDialog.isShowing()) {
                    mLoadingDialog.setCanceledOnTouchOutside(false);
                    txtDialog.setText(R.string.push_waiting);
                    mLoadingDialog.show();
                }
            } else {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        }else {
            Log.d("575421546", "showLoadingDialog:  --------------  复位直接结束？");
        }
    }

    /**
     * Static and holding only a weak reference, so queued delayed messages do not keep the
     * activity alive; messages that arrive after it is collected are logged and dropped.
     */
    private static class EventHandler extends Handler {
        private WeakReference<VideoControlActivity> activity = null;

        public EventHandler(VideoControlActivity anActivity) {
            activity = new WeakReference<VideoControlActivity>(anActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControlActivity outer = activity.get();
            if (outer == null) {
                Log.d(TAG, "WeakReference Outer Activity is NULL");
            } else {
                switch (msg.what) {
                    // Refreshes and schedules itself every 500 ms only while playing, not seeking
                    // and not destroyed. Once any condition fails the loop ends, and
                    // PlayStateChangedHandler sends MSG_REFRESH_PROGRESS again when playing
                    // resumes.
                    case MSG_REFRESH_PROGRESS:
                        Log.d(TAG, "isDestory=" + outer.isDestory + " bSeeking=" + outer.bSeeking);
                        if ((!outer.isDestory) && (!outer.bSeeking) && (outer.isPlaying)) {
                            outer.refreshProgress();
                            sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 500);
                        }
                        break;
                    case MSG_SHOW_OVERLAY:
                        Log.d(TAG, "MSG_SHOW_OVERLAY");
                        // Showing the overlay replaces any pending hide with a new 8 s timer.
                        if (!outer.isShowOverlay) {
                            outer.isShowOverlay = true;
                            outer.layoutOverlay.setVisibility(View.VISIBLE);
                            removeMessages(MSG_HIDE_OVERLAY);
                            sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000);
                        }
                        break;
                    case MSG_HIDE_OVERLAY:
                        Log.d(TAG, "MSG_HIDE_OVERLAY");
                        if (outer.isShowOverlay) {
                            outer.isShowOverlay = false;
                            outer.layoutOverlay.setVisibility(View.GONE);
                            // The level panels are hidden with the overlay so none stays on screen
                            // alone.
                            outer.layoutBrightness.setVisibility(View.GONE);
                            outer.layoutVolume.setVisibility(View.GONE);
                        }
                        break;
                    case MSG_HIDE_VOLUME:
                        outer.layoutVolume.setVisibility(View.INVISIBLE);
                        break;
                    case MSG_HIDE_BRIGHTNESS:
                        outer.layoutBrightness.setVisibility(View.INVISIBLE);
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, e.g. 3725 gives "01:02:05"; hours are
     * not capped at 24.
     */
    private String seconds2String(int time) {
        int hour = time / 3600;
        int i = time % 3600;
        int min = i / 60;
        int second = i % 60;
        return String.format("%02d:%02d:%02d", hour, min, second);
    }

    /**
     * Landscape fills the screen. Portrait uses the full width and a height from the video's
     * aspect ratio: a 1080 px wide screen and a 1920x1080 video give 1080*1080/1920 = 607 px.
     * Without a video size, the last computed height is used, or else the default dimension scaled
     * by density.
     */
    private void resizeSurfaceView(Configuration newConfig) {
        updateScreenWidthHeight();
        Configuration configuration = newConfig == null ? getResources().getConfiguration() : newConfig;
        ViewGroup.LayoutParams params = surface.getLayoutParams();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = screenWidth;
            params.height = screenHeight;
            surface.setLayoutParams(params);
        } else {
            params.width = screenWidth;
            params.height = (int) (getResources().getDimension(R.dimen.video_default_height) * density);
            int videoHeight = mPlayControlThread.getVideoHeight();
            int videoWidth = mPlayControlThread.getVideoWidth();
            if (videoWidth > 0 && videoHeight > 0) {
                params.height = (int) (screenWidth * videoHeight * 1f / videoWidth);
                srcVideoHeight = params.height;

                Log.d(TAG, String.format("Screen:[%d,%d], Video:[%d,%d], Set Surface:[%d,%d]", screenWidth, screenHeight, videoWidth, videoHeight, screenWidth, params.height));
            }
            else if (srcVideoHeight > 0) {
                params.height = srcVideoHeight;
            }
            surface.setLayoutParams(params);
        }
    }

    /**
     * Handles replies and state reports from the control thread. Most cases close the wait dialog
     * first, because the command that opened it has finished.
     */
    private class PlayStateChangedHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what = " + msg.what);
            switch (msg.what) {
                case PlayControlThread.VIDEO_PAUSE_RESULT:
                    showLoadingDialog(false);
                    if (msg.arg1 == PlayControlThread.CONTROL_SUCCESS) {
                        isPlaying = false;
                        ivPlay.setImageResource(R.drawable.selector_button_play);
                    }
                    break;
                case PlayControlThread.VIDEO_PLAY_RESULT:
                    showLoadingDialog(false);
                    if (msg.arg1 == PlayControlThread.CONTROL_SUCCESS) {
                        isPlaying = true;
                        ivPlay.setImageResource(R.drawable.selector_button_pause);
                    }
                    break;
                case PlayControlThread.VIDEO_SEEK_RESULT:
                    showLoadingDialog(false);
                    bSeeking = false;
                    mEventHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
                    break;
                case PlayControlThread.SET_VOLUME_RESULT:
                    showLoadingDialog(false);
                    mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, 2000);
                    break;
                // On success, playback is marked started, polling begins, the surface resizes to
                // the now known video size and the duration is stored in seconds. On failure,
                // isClickPlay is cleared so the next play tap pushes the URI again.
                case PlayControlThread.LOCAL_PLAY_SET_URI_RESULT:
                    showLoadingDialog(false);
                    if (msg.arg1 == PlayControlThread.CONTROL_SUCCESS) {
                        isPlaying = true;
                        mEventHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
                        resizeSurfaceView(getResources().getConfiguration());
                        ivPlay.setImageResource(R.drawable.selector_button_pause);
                        mDuration = mPlayControlThread.getDuration() / 1000;
                    } else {
                        isClickPlay = false;
                        ToastManager.displayToast(VideoControlActivity.this, R.string.video_play_fail);
                    }
                    break;
                case PlayControlThread.VIDEO_STOP_RESULT:     // 复位状态
                    Log.d("575421546", "handleMessage:  --------------  播放停止   复位页面");
                    showLoadingDialog(false);
                    // refreshViewStatus zeroes mDuration, so the old length is kept and shown
                    // again after the reset.
                    int nDuration = mDuration;
                    refreshViewStatus();
                    if (nDuration > 0) {
                        tvDuration.setText(seconds2String(nDuration));
                    }
                    Log.d("575421546", "handleMessage:  -------------------------  播放 stop");
                    break;
                case PlayControlThread.UPDATE_POSITION: // arg1: duration, arg2: current position (seconds)
                    showLoadingDialog(false);
                    mDuration = msg.arg1;
                    if (mDuration > 0) {
                        tvDuration.setText(seconds2String(mDuration));
                    }
                    // A position past the duration is ignored. Otherwise progress is a percentage,
                    // e.g. 150 s of 600 s gives 25.
                    if (msg.arg2 <= msg.arg1) {
                        mCurrentPosition = msg.arg2;
                        tvCurrentPosition.setText(seconds2String(mCurrentPosition));
                        int progress = 0;
                        if (mDuration > 0)
                            progress = (mCurrentPosition * 100 / mDuration);
                        seekBar.setProgress(progress);
                    }
                    Log.i(TAG, "duration=" + mDuration);
                    Log.i(TAG, "current position=" + mCurrentPosition);
                    break;
                case PlayControlThread.UPDATE_VOLUME: // arg1: volume in percent
                    // Turns a percentage into the 0..15 steps used by the gestures, e.g. 60 gives
                    // 9.
                    mCurrentVolume = msg.arg1 * 15 / 100;
                    ViewGroup.LayoutParams params = viewVolumeLevel.getLayoutParams();
                    params.height = (int) (viewVolumeMax.getHeight() * (mCurrentVolume / 15.0));
                    viewVolumeLevel.setLayoutParams(params);
                    tvVolumeLevel.setText(Integer.toString(mCurrentVolume));
                    layoutVolume.setVisibility(View.VISIBLE);
                    mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, 3000);
                    break;
                // Falls through on purpose: end of buffering also means playing again, so the
                // dialog closes and the playing state is applied.
                case PlayControlThread.SEEK_BUFFERRING_END:
                    showLoadingDialog(false);
                case PlayControlThread.UPDATE_PLAY_STATE_PLAYING:
                    ivPlay.setImageResource(R.drawable.selector_button_pause);
                    isPlaying = true;
                    mEventHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);  //进入播放状态，UI刷新进度条等
                    break;
                // Falls through: buffering shows the dialog and then takes on the paused state
                // until SEEK_BUFFERRING_END arrives.
                case PlayControlThread.SEEK_BUFFERRING_START:
                    showLoadingDialog(true);
                case PlayControlThread.UPDATE_PLAY_STATE_PAUSED:
                    isPlaying = false;
                    ivPlay.setImageResource(R.drawable.selector_button_play);
                    break;
                case PlayControlThread.UPDATE_PLAY_STATE_STOPPED:
                // The control thread is told to VIDEO_STOP, and its VIDEO_STOP_RESULT resets the
                // view. isClickPlay is cleared so the next play tap pushes the URI again.
                case PlayControlThread.UPDATE_PLAY_STATE_NO_MEDIA_PRESENT:
                    showLoadingDialog(false);
                    isClickPlay = false;
                    isPlaying = false;
                    mPlayControlHandler.sendEmptyMessage(PlayControlThread.VIDEO_STOP);
                    break;
                case PlayControlThread.SEEK_BUFFERRING_LOAD: // arg1: progress in percent
                    txtDialog.setText(msg.arg1 + "%");
                    break;
                // Resets the view and clears isClickPlay, so the next play tap starts a fresh
                // push.
                case PlayControlThread.PLAY_ERROR:
                    showLoadingDialog(false);
                    isClickPlay = false;
                    refreshViewStatus();
                    break;
                default:
                    showLoadingDialog(false);
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * isPause stops showLoadingDialog from touching the dialog while the activity is in the
     * background.
     */
    @Override
    protected void onPause() {
        isPause = true;
        super.onPause();
    }
}
