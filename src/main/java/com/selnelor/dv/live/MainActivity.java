/*
 * Runs the live-view screen for a connected camera. It plays the camera's video stream on a
 * SurfaceView, shows battery, storage, Wi-Fi and recording state in overlay bars, and turns each
 * press of the command button into a numbered camera command. Commands run one at a time on a
 * background HandlerThread, and each result returns to the main thread as MSG_COMMAND_RESULT
 * through MsgHandler, which also carries work from timers, receivers and worker threads back to
 * the UI. Shared state lives in the global G.dv object and is read in two ways, chosen by
 * CameraParmeras.IsNewAPP: the numeric path uses Nomode and workState, and the string path uses
 * Strmode and workStateStr. A repeating timer polls the camera every three seconds, a broadcast
 * receiver applies state pushed by the camera, and popup windows change mode settings and report
 * back through MSG_SETTING_CHANGED.
 */
package com.selnelor.dv.live;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gku.alex.R;
import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.KeepAliveService;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.setting.PreferActivity;
import com.selnelor.dv.ui.BaseActivity;
import com.selnelor.dv.ui.PreferModelActivityStr;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.selnelor.dv.ui.data.SPUtils;
import com.selnelor.dv.ui.data.SetDataUIUtils;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.weight.GeneralPopupWindow;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The order of lifecycle calls matters. onCreate builds the views and the command thread, onStart
 * begins polling only while the camera is awake, and onStop and onPause undo that work. doSleep
 * and onWakeupSuccess call these lifecycle methods directly, outside the framework's own calls, so
 * every teardown step checks its receiver or timer for null and clears it afterwards. That way the
 * step can run twice without unregistering anything twice.
 */
public class MainActivity extends BaseActivity
{
    private static final String TAG = "MainActivity";
    /**
     * Monitor held by the player-start thread, so only one thread at a time resets, creates or
     * starts the shared player. It is static to match the static player it guards.
     */
    private static final Object lock = new Object();
    /**
     * Static, so one player is shared by every instance of this activity. Volatile because the
     * player-start thread writes it while the main thread reads it in resizeSurfaceView, the
     * surface callbacks and the post-start check.
     */
    private static volatile HiCamPlayer player = null;
    /**
     * Landscape and portrait overlay containers from the same layout. Only one is visible at a
     * time, and findIncludedViews binds every bar field to the visible one.
     */
    private RelativeLayout layoutFragLand = null;
    private RelativeLayout layoutFragPort = null;
    private SurfaceView surface;
    /**
     * Holder of the video surface. initAndStartPlayer hands it to the player with setDisplay, so
     * the player renders straight into this SurfaceView.
     */
    private SurfaceHolder holder;
    /**
     * Set true in surfaceCreated and false in surfaceDestroyed. The player thread, player error
     * callbacks and setSurfaceBlack all check it, so nothing renders or draws while no surface
     * exists.
     */
    private volatile boolean bSurfaceOK = false;
    private TextView tvPrompt;
    private ImageView ivSavedSign, ivCountDownBackground;
    private TextView tvCountDownTime;
    /**
     * Message codes dispatched by MsgHandler. The numbers only have to stay distinct, because
     * removeMessages and the switch in handleMessage match on them.
     */
    private static final int MSG_COMMAND_RESULT = 0;
    private static final int MSG_STATE_INFO = 1;
    private static final int MSG_HIDE_SAVED = 2;
    private static final int MSG_PLAYER_CONNECT = 3;
    private static final int MSG_SETTING_CHANGED = 4;
    private static final int MSG_STOP_TIMER = 5;
    private static final int MSG_PREFERENCE_LOADED = 7;
    private static final int MSG_CONFIGURATION_CHANGED = 8;
    private static final int MSG_SLEEP = 9;
    private static final int MSG_CHECK_WAKEUP = 10;
    private static final int MSG_WAKEUP_SUCCESS = 11;
    private static final int MSG_WAKEUP_FAILED = 12;
    private static final int MSG_ENABLE_BUTTONS = 13;
    private static final int MSG_DESTROY_PLAYER = 14;
    private static final int MSG_BLACK_SURFACE = 15;
    private static final int MSG_DV_IS_SLEEPING = 16;
    /**
     * A handler built on a static class that holds this activity through a weak reference, so
     * delayed retries and timers do not keep a finished activity in memory.
     */
    private final MsgHandler handler = new MsgHandler(this);
    private LinearLayout layoutInfoBar;
    private RelativeLayout layoutSettingBar, layoutCommandBar, layoutSetCapture, layoutSetMode;
    private ImageView ivRecordSign;
    private ImageView ivLoopRecording;
    private TextView tvRecordTime, tvStorageAvailable, tvResolution, tvCaptureInfo;
    private View grayArea;
    private ProgressBar pbStorgeUsageVolume;
    private ImageView ivBatteryCapacity, ivWifiSignal;
    private ImageView ivModeMenu, ivCaptureType, ivSettings, ivBrowseFile, ivCommand;
    private ImageView mainTopLogo;
    private View coverOnPowerOff;
    private ImageView ivPower;
    /** Time Stretch 当前状态 0:显示开始图标 1:显示停止图标 */
    private int CurrentTimeStretchState = 0;
    /** Quick Stories 倒计时当前秒数 */
    private int CurrentSecond = 15;
    /**
     * Main-thread handler for the Quick Stories countdown timer and the Time Stretch/Quick Stories
     * worker threads. what 0 shows CurrentSecond, what 1 shows the add-time hint, what 2 flips the
     * Time Stretch icon, what 3 stops the countdown.
     */
    private Handler shortVideoHandler = new Handler(Looper.getMainLooper())
    {
        
        // Runs on the main looper, so posts from the timer thread and the button worker threads
        // can safely change views here.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Posted once a second by quickStoriesTask while CurrentSecond is still 0 or
                // above.
                case 0:
                    ShortVideoCountdown.setText(CurrentSecond + " S");
                    break;
                
                case 1:
                    // Posted only after the camera has accepted an add-time request. The hint is
                    // hidden again by a separate 2 s delayed post from the button's worker thread.
                    ShortVideoAddTime.setVisibility(View.VISIBLE);
                    break;
                
                // The timer task asks the main thread to stop the countdown instead of stopping it
                // itself, because stopCountDown clears and hides a TextView.
                case 3:
                    stopCountDown();
                    break;
                
                // Sent only after the camera accepts the pause/resume toggle, so the icon follows
                // the camera. CurrentTimeStretchState is also read by updateShortVideoState, which
                // redraws the same icon after a full UI refresh.
                case 2:
                    if (CurrentTimeStretchState == 1)
                    {
                        Log.d("45623131", "handleMessage:  -------------------------   aaaaaa");
                        CurrentTimeStretchState = 0;
                        StartSlowStartStopRec.setImageResource(R.drawable.time_stretch_rec_start);
                    }
                    else
                    {
                        Log.d("45623131", "handleMessage:  -------------------------   bbbbbbb");
                        CurrentTimeStretchState = 1;
                        StartSlowStartStopRec.setImageResource(R.drawable.time_stretch_rec_stop);
                    }
                    
                    break;
                
                default:
                    break;
            }
        }
        
    };
    
    /** 是否显示浮层 */
    private boolean isShowOverlay = true;
    /**
     * Becomes true once getDeviceAttr returns 0 in UpdateStateTask. Nothing resets it, so the
     * attributes load once per activity instance.
     */
    private boolean deviceAttrLoaded = false;
    /**
     * Cleared in onStart and set by UpdateStateTask after its first successful poll, so
     * preferences load once per visible period. While it is false, updateInfoBar leaves the
     * resolution text empty.
     */
    private boolean remotePreferLoaded = false;
    /**
     * Runnable that hides the overlay bars. It is posted 5 s after a touch is lifted or a popup
     * closes, and removed on touch-down, when a popup opens, and in onStop.
     */
    private FullScreenTask fullScreenTask = null;
    private HomeKeyReceiver homeKeyReceiver;
    /** Quick Stories 倒计时文本 */
    private TextView ShortVideoCountdown;
    /** Quick Stories 补充时间提示文本 */
    private TextView ShortVideoAddTime;
    /** Time Stretch 开始/暂停 及 Quick Stories 加时按钮 */
    private ImageView StartSlowStartStopRec;
    /**
     * Registered in onResume and unregistered in onPause, then set to null. doSleep calls onPause
     * directly, and the null check then stops the framework's later onPause from unregistering it
     * a second time.
     */
    private WifiBroadcastReceiver wifiReceiver;
    /**
     * The first SSID seen as connected since the last onStop. A later connect event for a
     * different SSID makes WifiBroadcastReceiver return early without updating the MAC address.
     */
    private String mStrSSID;
    /** Timer to update DV state(battery, sd card, and so on) */
    private Timer timer;
    /**
     * Receiver for messages the camera pushes. It is registered in onStart only while the camera
     * is awake and is released in onStop.
     */
    private MessageReceiver messageReceiver;
    /**
     * One background thread whose looper runs camera commands and the sleep call in the order they
     * were posted. A stop command therefore cannot reach the camera before the start command that
     * came before it.
     */
    private HandlerThread mHandlerThread;
    private Handler mBackgroundHandler;
    /**
     * Display metrics taken the first time a portrait resize runs. Later portrait resizes reuse
     * them, so they keep the width and height measured in portrait.
     */
    private DisplayMetrics mPortraitDM;
    /**
     * The one popup currently shown: the mode picker or a capture-setting picker. hidePopwinMenu
     * dismisses it before a state change or before another popup replaces it.
     */
    private PopupWindow mWindow = null;
    
    /**
     * True for the 1 s after a single-photo press. A second press in that time only shows the
     * taking-photo toast, and no second command is sent.
     */
    private boolean isPhonging = false;
    /**
     * True from a burst start until the matching burst end. Only a burst this screen saw start
     * leads to the saved prompt and re-enabled buttons.
     */
    private boolean isBursting = false;
    /**
     * The thread most recently started by initAndStartPlayer. Each new attempt replaces it, and
     * the shared lock keeps their work apart.
     */
    private volatile Thread initPlayerThread = null;
    
    /**
     * Builds views, services and the command thread through initView. On the string path it then
     * fetches all work modes and refreshes the whole UI after a 1 s delay, which gives the fetch
     * thread time to fill G.dv first. The activity joins EventBus here and leaves it in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Log.d("MainActivity", "onCreate");
        initView();
        // 判断使用的是否是新版的APP
        if (CameraParmeras.IsNewAPP)
        {
            /* 获取所有模式值(新) */
            getWorkModelNewAPP();
            // 延迟更新界面显示
            new Handler().postDelayed(new Runnable()
            {
                
                @Override
                public void run()
                {
                    Log.d("12315643513", "switchWorkState:  ------------2------------   更新左上角的显示设置参数");
                    updateUIByModeAndWorkState();
                }
            }, 1000);
            
        }
        // Registration must be paired with the unregister call in onDestroy. onMessageEvent then
        // receives MessageEventModel posts on the main thread.
        EventBus.getDefault().register(this);
        // 判断是否要同步设置参数
        boolean IsSynec = SPUtils.getInstance().getData(MainActivity.this);
        Log.d("4561532323", "onCreate:  -----------------------   " + IsSynec);
        // A flag read from SPUtils decides whether SetDataUIUtils runs its start-up pass with
        // argument 1.
        if (IsSynec)
        {
            SetDataUIUtils.getInstance().setNoValueDevice(1, MainActivity.this);
        }
        
    }
    
    /**
     * Order matters here. Local views are found before the per-orientation views, listeners are
     * bound only after both sets exist, and the surface is sized before its callback is added.
     * surfaceCreated only posts MSG_PLAYER_CONNECT, and that message is handled after initView
     * returns, when the holder and handler are ready.
     */
    private void initView()
    {
        // 判断是否是新的APP包
        if (CameraParmeras.IsNewAPP)
        {
            Log.d("908908809", "initView:  ------------------  是NewApp");
            new Thread()
            {
                
                @Override
                public void run()
                {
                    // The device check runs on its own thread so the main thread is not held while
                    // G.dv.isNewAppDevice works.
                    super.run();
                    // 判断是否是NewAPP 设备
                    G.dv.isNewAppDevice();
                }
            }.start();
        }
        else
        {
            Log.d("908908809", "initView:  ------------------  不是NewApp");
        }
        // 查找组件
        findLocalViews();
        // 查找包含组件
        findIncludedViews();
        // Binds listeners to the views of the orientation that findIncludedViews just chose.
        // processMsgConfigurationChanged must do this again after rotation, because the other
        // fragment's views get no listeners here.
        setButtonListeners();
        // resize surface view
        resizeSurfaceView(null);
        
        // resizeSurfaceView(null) has just sized the surface from the current configuration. The
        // holder is taken afterwards so the player and the black-fill code draw into the surface
        // at its final size.
        holder = surface.getHolder();
        holder.addCallback(new MainActivity.SurfaceHolderCallback());
        
        fullScreenTask = new FullScreenTask();
        
        // MessageService and KeepAliveService start with the screen. doSleep stops them and
        // onWakeupSuccess starts them again, so they follow the camera's awake state.
        startService(new Intent(this, MessageService.class));
        startService(new Intent(this, KeepAliveService.class));
        
        // Started before any button can be pressed, because executeCommandAndSendResult and
        // doSleep post to its looper. onDestroy quits it.
        mHandlerThread = new HandlerThread("Thread for PHOTO/RECORD CGI");
        mHandlerThread.start();
        mBackgroundHandler = new Handler(mHandlerThread.getLooper());
        
        // Default device type until getDeviceAttr fills in the real one. pressCommandButton
        // compares this string with "34220" to choose between recording commands 0/1 and 10/11.
        G.dv.deviceAttr.type = "117";
        // A new activity starts with the camera treated as awake, so onStart will begin polling
        // and listening for pushed messages.
        G.dv.isSleeping = false;
        
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS and is unregistered in onDestroy, not in onStop.
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
        // 获取Mac地址
        WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
        // The BSSID of the current access point is kept as G.dv.macAddress. WifiBroadcastReceiver
        // refreshes it when the same network reconnects.
        WifiInfo wifiInfo = manager.getConnectionInfo();
        if (wifiInfo != null)
        {
            G.dv.macAddress = wifiInfo.getBSSID();
        }
    }
    
    /**
     * [获取所有模式值(新)]
     */
    private void getWorkModelNewAPP()
    {
        // Fetches every work mode for the string path on a separate thread and does not wait for
        // it. That is why onCreate refreshes the UI on a 1 s delay instead of right after this
        // call.
        new Thread()
        {
            
            @Override
            public void run()
            {
                super.run();
                HttpProxy.getAllWorkModelNewAPP();
            }
        }.start();
    }
    
    /**
     * Starts state polling and the push receiver only while the camera is awake, so a sleeping
     * camera is never polled. onWakeupSuccess calls onStart again after clearing isSleeping, which
     * is how polling resumes after a wake-up.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d("MainActivity", "onStart");
        
        if (!G.dv.isSleeping)
        {
            // Makes UpdateStateTask load remote preferences again during this visible period.
            remotePreferLoaded = false;
            // A daemon timer, so this background thread never keeps the process alive. onStop
            // cancels it and sets it to null.
            timer = new Timer("updateStateTimer", true);
            // The first run starts right away, because the start time is new Date(), and then
            // repeats every 3000 ms. Each run posts MSG_STATE_INFO so the info bar redraws on the
            // main thread.
            timer.schedule(new MainActivity.UpdateStateTask(), new Date(), 3000);
            messageReceiver = new MainActivity.MessageReceiver();
            // Pushed camera messages arrive as broadcasts with this action. The receiver is
            // unregistered and set to null in onStop.
            registerReceiver(messageReceiver, new IntentFilter("com.gku.xtugo.MESSAGE_ACTION"));
        }
        if (!CameraParmeras.IsNewAPP)
        {
            // 更新显示
            Log.d("12315643513", "switchWorkState:  ------------3------------   更新左上角的显示设置参数");
            // On the numeric path every start redraws all bars from the current G.dv state. The
            // string path refreshes through onCreate's delayed task and through sync messages
            // instead.
            updateUIByModeAndWorkState();
        }
    }
    
    /**
     * [设置当前模式的值(新)]
     */
    private void initCurModeSetItem(int souce)
    {
        // Copies the current mode's option list and selected value from G.dv.getItemListName into
        // modeConfig. updateSettingBarStr and CaptureSettingListener read these two fields.
        // Callers run this off the main thread, or after a delay, and then refresh the UI.
        Log.d("jikjhnbm", "initCurModeSetItem:  -----------------  " + souce);
        TreeMap<String, String> map = G.dv.getItemListName();
        // When the item string is empty, the previously stored list and value are kept, so a
        // momentary empty reply does not wipe the bar.
        if (map != null && !map.get("item").equals(""))
        {
            G.dv.modeConfig.GeneralPurposeValuesList = map.get("item");
            G.dv.modeConfig.GeneralPurposeCurrentValue = map.get("value");
            
        }
    }
    
    /**
     * Registers for Wi-Fi updates, drops cached download lists and asks the camera for its current
     * state on a worker thread. The result comes back outside this method, through HttpProxy, and
     * not as a return value.
     */
    @Override
    protected void onResume()
    {
        Log.d("MainActivity", "onResume");
        super.onResume();
        
        // RSSI changes update the Wi-Fi signal icon, and network-state changes track the SSID and
        // MAC address. Both stop in onPause.
        IntentFilter wifiFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiBroadcastReceiver();
        registerReceiver(wifiReceiver, wifiFilter);
        
        FileListManager.clearDownloadCache();
        new Thread()
        {
            
            @Override
            public void run()
            {
                super.run();
                int TYPE = 0;
                // 判断使用的是否是新版的APP
                if (CameraParmeras.IsNewAPP)
                {
                    // TYPE is 0 on the numeric path and 1 on the string path. It becomes 2 only
                    // when CameraParmeras.VersionNo equals this one exact string, so any other
                    // version string gives 1.
                    if (CameraParmeras.VersionNo.equals("30.8.2.17b.20181026"))
                    {
                        TYPE = 2;
                    }
                    else
                    {
                        TYPE = 1;
                    }
                }
                HttpProxy.getCameraCurrentInfor(MainActivity.this, TYPE);
            }
        }.start();
        
    }
    
    /**
     * Tears down what onStart set up, together with the record timer and the pending auto-hide.
     * doSleep also calls this method directly, so each step tolerates having already run.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d("MainActivity", "onStop");
        
        // Hides the record time and sign and drops the running SecondTimer. The next
        // startSecondTimer call then starts from its own value.
        stopSecondTimer(0);
        
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (messageReceiver != null)
        {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
        
        // A pending auto-hide would otherwise fire while the screen is stopped. onTouchEvent and
        // resetFullScreenTask schedule it again later.
        handler.removeCallbacks(fullScreenTask);
        // 3 is the value the numeric path treats as idle: settings, the file browser and the mode
        // button show only at 3. Setting it here makes the screen come back showing a stopped
        // command button.
        G.dv.workState = 3;
        
        // Clearing the SSID lets the next connect broadcast record the network again, so a network
        // change made while the screen was stopped is accepted.
        mStrSSID = null;
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d("MainActivity", "onPause");
        // The null check lets both the direct call from doSleep and the framework's own onPause
        // run without a second unregister.
        if (wifiReceiver != null)
        {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }
    
    /**
     * Stops KeepAliveService, leaves EventBus and clears everything queued on the main handler
     * before it quits the command thread. No result, retry or wake-up message can then reach this
     * activity after it is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        Log.d("MainActivity", "onDestroy");
        stopService(new Intent(this, KeepAliveService.class));
        // 移除
        EventBus.getDefault().unregister(this);
        // Remove the callback and messages
        handler.removeCallbacksAndMessages(null);
        // quit stops the looper from handling anything still queued. Removing callbacks on
        // mBackgroundHandler afterwards drops the queued runnables themselves.
        mHandlerThread.quit();
        mBackgroundHandler.removeCallbacksAndMessages(null);
        
        // The home-key receiver is registered once in initView, so it is released only here and
        // not in onStop.
        if (homeKeyReceiver != null)
        {
            unregisterReceiver(homeKeyReceiver);
        }
        super.onDestroy();
    }
    
    /**
     * The activity handles rotation itself. The surface is resized at once, and the view rebinding
     * is deferred to MSG_CONFIGURATION_CHANGED.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        Log.d("MainActivity", "onConfigurationChanged");
        
        resizeSurfaceView(newConfig);
        // Removing before sending merges quick repeated rotations into a single rebind on the main
        // handler.
        handler.removeMessages(MSG_CONFIGURATION_CHANGED);
        handler.sendEmptyMessage(MSG_CONFIGURATION_CHANGED);
    }
    
    /**
     * [处理配置更改消息]
     */
    private void processMsgConfigurationChanged()
    {
        // After rotation, every bar field must point into the newly visible fragment. So views are
        // found again and listeners bound again before anything is redrawn.
        findIncludedViews();
        setButtonListeners();
        
        // A running record timer writes its current time into the new views right away, instead of
        // waiting for its next tick.
        if (secondTimer != null)
        {
            secondTimer.refreshUi();
        }
        
        // The overlay keeps the shown or hidden state it had before rotation, which isShowOverlay
        // holds.
        if (!isShowOverlay)
        {
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutSettingBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
        }
        else
        {
            layoutInfoBar.setVisibility(View.VISIBLE);
            layoutSettingBar.setVisibility(View.VISIBLE);
            layoutCommandBar.setVisibility(View.VISIBLE);
        }
        // 更新显示
        Log.d("12315643513", "switchWorkState:  ------------4------------   更新左上角的显示设置参数");
        updateUIByModeAndWorkState();
        
        // An open popup was anchored to a view in the fragment that is now hidden, so it is
        // closed. Buttons are then enabled, even if a command was in progress before the rotation.
        hidePopwinMenu(0);
        
        // 启用命令按钮
        setCmdMsgEnable(true);
    }
    
    /**
     * [处理同步状态消息]
     * 
     * @param stateMessage
     */
    private void processMsgSyncState(SyncStateMessage stateMessage)
    {
        // Applies a message pushed by the camera on the numeric path. The camera's state codes are
        // mapped to the local workState values used everywhere else: 0→4, 1→0, 2→1, 3→2 and 8→5,
        // with any other code giving 3. Codes 9 and 10 mark the start and end of a burst, and 11
        // asks for a preference reload; all three leave the local state at 3.
        int mode = stateMessage.mode;
        int event = stateMessage.event;
        int time = stateMessage.pasttime;
        
        Log.i(TAG, String.format("SyncMsg: {mode:%d, state(cmd):%d, event:%d, time:%d}", mode,
                stateMessage.state, event, time));
        
        // Integer division picks out modes 30 to 39; for example, mode 31 gives 3. In such a mode
        // no live view is shown, and DeviceManageActivity opens instead. FLAG_ACTIVITY_CLEAR_TOP
        // reuses an existing instance of it and closes the activities above it.
        if (3 == mode / 10)
        {
            ToastManager.displayToast(this, R.string.playback_mode_no_live_play);
            Intent intent = new Intent(this, DeviceManageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else
        {
            // Starts at 3, so any camera state not listed below, and the burst and reload codes,
            // leave the local state idle.
            int state = 3;
            
            switch (stateMessage.state)
            {
                case 0:
                    state = 4;
                    break;
                
                case 1:
                    state = 0;
                    break;
                
                case 2:
                    state = 1;
                    break;
                
                case 3:
                    state = 2;
                    break;
                
                case 8:
                    state = 5;
                    break;
                
                case 9:
                    // Burst start: buttons are disabled and the taking-photo prompt covers the
                    // video until code 10 arrives.
                    setCmdMsgEnable(false);
                    // 开启连拍标识
                    isBursting = true;
                    
                    grayArea.setVisibility(View.VISIBLE);
                    promptTaking(0);
                    break;
                
                case 10:
                    
                    // Acts only when this screen saw the burst start, so a stray end message shows
                    // no saved prompt and does not enable buttons that another path disabled.
                    if (isBursting)
                    { // 连拍状态中
                        
                        // 关闭连拍标识
                        isBursting = false;
                        
                        handler.sendEmptyMessage(MSG_HIDE_SAVED);
                        promptSaved();
                        // 启用命令按钮
                        setCmdMsgEnable(true);
                        
                        grayArea.setVisibility(View.GONE);
                    }
                    
                    break;
                
                case 11:
                    // The reload runs on a worker thread so the main thread is not held while
                    // preferences or mode items load. The bar refresh that reads the results is
                    // then posted back to the UI thread.
                    new Thread()
                    {
                        
                        @Override
                        public void run()
                        {
                            // 判断使用的是否是新版的APP
                            if (CameraParmeras.IsNewAPP)
                            {
                                // 设置当前模式所有相对应的值(新)
                                initCurModeSetItem(0);
                            }
                            else
                            {
                                // 获取远程设备偏好设置
                                G.dv.loadRemotePreferences();
                            }
                            runOnUiThread(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    // 判断使用的是否是新版的APP
                                    if (CameraParmeras.IsNewAPP)
                                    {
                                        // 更新顶部设置栏数据(新)
                                        updateSettingBarStr(0);
                                    }
                                    else
                                    {
                                        // 更新设置栏的数据
                                        updateSettingBar();
                                    }
                                    
                                }
                            });
                        }
                    }.start();
                    break;
                
                default:
                    state = 3;
                    break;
            }
            
            // In mode 22 a camera state that maps to 0 becomes 5, and in mode 21 it becomes 4.
            // This keeps timelapse recording and loop recording apart from plain recording.
            // Example: mode 21 with camera state 1 gives 0 from the switch, then 4 here.
            if (22 == stateMessage.mode && state == 0)
            {
                state = 5;
            }
            
            if (21 == stateMessage.mode && state == 0)
            {
                state = 4;
            }
            // state is never below 0 after the switch, so only a negative pasttime skips
            // hidePopwinMenu and switchWorkState.
            if ((state >= 0) && (time >= 0))
            {
                hidePopwinMenu(1);
                switchWorkState(mode, state, time);
            }
            
            // Only events 1 to 18, except 16, show a toast from Common.aEventStringRes. The lookup
            // relies on these bounds staying within that array.
            if (event > 0 && event < 19 && event != 16)
            {
                ToastManager.displayToast(this, Common.aEventStringRes[event]);
            }
            switch (event)
            {
                // Events 5 and 6 drop the cached SD information. updateInfoBar then hides the
                // storage bar until a poll fills G.dv.sdCardInfo again.
                case 5:
                case 6:
                    G.dv.sdCardInfo = null;
                    updateInfoBar();
                    break;
                // Events 17 and 18 set and clear the AC and charging flags directly, so the
                // battery icon changes before the next three-second poll. Nothing changes when no
                // battery info has been read yet.
                case 17:
                    if (G.dv.batteryInfo != null)
                    {
                        G.dv.batteryInfo.bAC = true;
                        G.dv.batteryInfo.bCharging = true;
                        updateInfoBar();
                    }
                    break;
                case 18:
                    if (G.dv.batteryInfo != null)
                    {
                        G.dv.batteryInfo.bAC = false;
                        G.dv.batteryInfo.bCharging = false;
                        updateInfoBar();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 处理状态同步消息(NewAPP)
     * 
     * @param stateMessage
     */
    private void processMsgSyncStateStr(SyncStateMessageStr stateMessage)
    {
        // String-path counterpart of processMsgSyncState. The state already arrives in
        // CameraParmeras terms and the mode as a name, so no mapping table is needed. The popup is
        // closed, the state is switched, the short-video controls are updated, and event toasts
        // and SD and battery flags are handled just as on the numeric path.
        Log.d("changemodelog", "processMsgSyncStateStr:  --------------  处理状态同步消息     ");
        String mode = stateMessage.mode;
        int event = stateMessage.event;
        int time = stateMessage.pasttime;
        int state = stateMessage.state;
        // Burst is told apart by the literal name "Burst". A working state starts the burst
        // prompt, and any other state ends it, but only if this screen saw it begin.
        if (state == CameraParmeras.CAMERA_STATE_WORKING_STR)
        {
            if (mode.equals("Burst"))
            {
                setCmdMsgEnable(false);
                // 开启连拍标识
                isBursting = true;
                grayArea.setVisibility(View.VISIBLE);
                promptTaking(1);
            }
            
        }
        else
        {
            if (mode.equals("Burst"))
            { // 连拍状态中
                if (isBursting)
                {// 关闭连拍标识
                    isBursting = false;
                    
                    handler.sendEmptyMessage(MSG_HIDE_SAVED);
                    Log.d("544555", "processMsgSyncStateStr:  -----------------  已保存");
                    promptSaved();
                    // 启用命令按钮
                    setCmdMsgEnable(true);
                    
                    grayArea.setVisibility(View.GONE);
                }
            }
        }
        hidePopwinMenu(2);
        switchWorkStateStr(mode, state, time);
        // 判断是否是新版APP
        if (CameraParmeras.IsNewAPP)
        {
            // Runs right after the state switch, so the Quick Stories countdown starts and stops
            // together with the camera, and the Time Stretch button appears only while the camera
            // works.
            updateShortVideoState();
        }
        if (event > 0 && event < 19 && event != 16)
        {
            ToastManager.displayToast(this, Common.aEventStringRes[event]);
        }
        switch (event)
        {
            case 5:
            case 6:
                G.dv.sdCardInfo = null;
                updateInfoBar();
                break;
            case 17:
                if (G.dv.batteryInfo != null)
                {
                    G.dv.batteryInfo.bAC = true;
                    G.dv.batteryInfo.bCharging = true;
                    updateInfoBar();
                }
                break;
            case 18:
                if (G.dv.batteryInfo != null)
                {
                    G.dv.batteryInfo.bAC = false;
                    G.dv.batteryInfo.bCharging = false;
                    updateInfoBar();
                }
                break;
            default:
                break;
        }
    }
    
    private void resetFullScreenTask()
    {
        // Shows the bars and restarts the 5 s auto-hide. Removing the runnable first keeps only
        // one hide pending, so the bars stay up for a full 5 s from this call.
        Log.d(TAG, "reset FullScreenTask");
        
        handler.removeCallbacks(fullScreenTask);
        handler.postDelayed(fullScreenTask, 5 * 1000);
        
        layoutInfoBar.setVisibility(View.VISIBLE);
        layoutSettingBar.setVisibility(View.VISIBLE);
        layoutCommandBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * Applies a new mode and state on the numeric path. State 5 releases the player and shows the
     * recording_timelapse prompt over the gray area instead of video. Any other state cancels a
     * pending teardown. The record timer starts for working states 0, 1, 2, 4 and 5 from the given
     * elapsed time and stops for every other state.
     */
    private void switchWorkState(int newWorkMode, int newWorkState, int time)
    {
        Log.d("changemodelog3333333", "switchWorkState: --------OLDAPP-----------    change    "
                + newWorkMode + "    " + newWorkState);
        Log.i(TAG, String.format("switchWorkState,{mode:%d, local_state:%d, time:%d}", newWorkMode,
                newWorkState, time));
        
        if (newWorkState == 5)
        {
            // A queued reconnect is dropped first, or it would bring the player back after
            // MSG_DESTROY_PLAYER releases it.
            handler.removeMessages(MSG_PLAYER_CONNECT);
            handler.sendEmptyMessage(MSG_DESTROY_PLAYER);
            tvPrompt.setText(R.string.recording_timelapse);
            grayArea.setVisibility(View.VISIBLE);
        }
        else
        {
            handler.removeMessages(MSG_DESTROY_PLAYER);
            
            // Leaving state 5 while in mode 22 reconnects the player 300 ms later, so live view
            // returns after timelapse recording.
            if (newWorkMode == 22 && newWorkState != 5)
            {
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 300);
            }
            
            // The saved prompt is left for MSG_HIDE_SAVED to clear, and mode 10 keeps its burst
            // prompt. In every other case the gray cover and its text are removed at once.
            if (!getString(R.string.saved).equals(tvPrompt.getText().toString())
                    && newWorkMode != 10)
            {
                grayArea.setVisibility(View.GONE);
                tvPrompt.setText("");
            }
        }
        
        // Stored before the switch so that SecondTimer ticks and the UI refresh below read the new
        // state.
        G.dv.workState = newWorkState;
        
        // Each working state also gives Nomode a fallback mode, which the check below replaces
        // whenever newWorkMode is 0 or more. Example: state 4 with mode -1 leaves Nomode at 21.
        // startSecondTimer keeps an already running timer, so time only seeds a new one.
        switch (newWorkState)
        {
            case 0:
                startSecondTimer(time);
                G.dv.Nomode = 20;
                break;
            case 1:
                startSecondTimer(time);
                G.dv.Nomode = 11;
                break;
            case 2:
                startSecondTimer(time);
                G.dv.Nomode = 1;
                break;
            case 4:
                startSecondTimer(time);
                G.dv.Nomode = 21;
                break;
            case 5:
                startSecondTimer(time);
                G.dv.Nomode = 22;
                break;
            
            default:
                stopSecondTimer(1);
                break;
        }
        if (newWorkMode >= 0)
        {
            G.dv.Nomode = newWorkMode;
        }
        Log.d("12315643513", "switchWorkState:  ------------0------------   更新左上角的显示设置参数");
        // Redraws every bar from the new Nomode and workState.
        updateUIByModeAndWorkState();
    }
    
    /**
     * 切换工作模式的状态(新版)
     */
    private void switchWorkStateStr(String newWorkMode, int newWorkState, int time)
    {
        // String-path counterpart of switchWorkState. A working video timelapse releases the
        // player and shows its progress layout. The record timer runs only for the video and
        // interval modes listed below while the camera works. A worker then reloads the mode's
        // option list after 1 s, and a full UI refresh follows 500 ms later.
        G.dv.Strmode = newWorkMode;
        Log.d("yingxinqaunak98", "switchWorkState: --------NewAPP-----------    change    "
                + newWorkMode + "    " + newWorkState);
        // 延时视频模式正在工作时
        if (newWorkState == CameraParmeras.CAMERA_STATE_WORKING_STR
                && (newWorkMode.equals(CameraParmeras.VideoLapse) || newWorkMode
                        .equals(CameraParmeras.NewTimeLapseVideo)))
        {
            Log.d("yingxinqaunak98", "switchWorkStateStr:  ---------    aaaaaa");
            // A pending reconnect is dropped before the player is released, for the same reason as
            // on the numeric path.
            handler.removeMessages(MSG_PLAYER_CONNECT);
            handler.sendEmptyMessage(MSG_DESTROY_PLAYER);
            tvPrompt.setText(R.string.recording_timelapse);
            RecordTimeLapseLayout.setVisibility(View.VISIBLE);
            tvPrompt.setVisibility(View.VISIBLE);
            grayArea.setVisibility(View.VISIBLE);
        }
        else
        {
            handler.removeMessages(MSG_DESTROY_PLAYER);
            Log.d("yingxinqaunak98", "switchWorkStateStr:  ---------------------   ooooo  ");
            if (newWorkState == CameraParmeras.CAMERA_STATE_WORKING_END
                    && newWorkMode.equals(CameraParmeras.VideoLapse)
                    || newWorkMode.equals(CameraParmeras.NewTimeLapseVideo))
            {
                Log.d("yingxinqaunak98", "switchWorkStateStr:  ----------NewTimeLapseVideo-------------   进来");
                // 隐藏延时视频的进度条
                RecordTimeLapseLayout.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 300);
            }
            
            // The saved prompt is never cleared here. For a working burst the text stays up
            // another 3 s so it can still be read; any other case clears the cover and text at
            // once.
            if (!getString(R.string.saved).equals(tvPrompt.getText().toString()))
            {
                // 当为连拍模式，并且状态为工作状态的时候
                if ((newWorkMode.equals(CameraParmeras.Burst) || newWorkMode
                        .equals(CameraParmeras.NewBurst))
                        && newWorkState == CameraParmeras.CAMERA_STATE_WORKING_STR)
                {
                    grayArea.setVisibility(View.GONE);
                    // 延时清除文字
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            tvPrompt.setText("");
                            
                        }
                    }, 3000);
                }
                else
                {
                    grayArea.setVisibility(View.GONE);
                    tvPrompt.setText("");
                }
            }
        }
        
        // Stored before the timer decision below and before the delayed UI refresh reads it.
        G.dv.workStateStr = newWorkState;
        
        // Modes missing from this list stop the timer even while the camera works; Burst and
        // NewUnderWater are examples. startSecondTimer again ignores the call if a timer is
        // already running.
        if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
        {
            if (G.dv.Strmode.equals(CameraParmeras.NormalVideo)
                    || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo)
                    || G.dv.Strmode.equals(CameraParmeras.CarMode)
                    || G.dv.Strmode.equals(CameraParmeras.NewCarLooping)
                    || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)
                    || G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.SlowRec)
                    || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion)
                    || G.dv.Strmode.equals(CameraParmeras.VideoPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewQuickStories)
                    || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimeStretch))
            {
                startSecondTimer(time);
            }
            else
            {
                stopSecondTimer(2);
            }
        }
        else
        {
            stopSecondTimer(3);
        }
        // 更新界面显示数据
        Log.d("12315643513", "switchWorkState:  ------------1------------   更新左上角的显示设置参数");
        // The mode's option list can change with the mode, so it is reloaded on a worker thread 1
        // s after the switch. The UI is refreshed on the main looper 500 ms after that, once
        // modeConfig has the new values.
        new Thread()
        {
            
            @Override
            public void run()
            {
                super.run();
                try
                {
                    Thread.sleep(1000);
                    // 当切换模式的时候获取设置的数据
                    initCurModeSetItem(2);
                    Log.d("12315643513", "switchWorkStateStr:  -----------------------  "
                            + G.dv.modeConfig.GeneralPurposeCurrentValue + "     "
                            + G.dv.modeConfig.GeneralPurposeValuesList);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            updateUIByModeAndWorkState();
                            
                        }
                    }, 500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                
            }
        }.start();
    }
    
    /**
     * Binds the overlay buttons in whichever fragment findIncludedViews chose. After rotation the
     * newly visible views need their own listeners, so this is called again from
     * processMsgConfigurationChanged.
     */
    private void setButtonListeners()
    {
        // The capture-setting area opens a picker for the current mode's value; see
        // CaptureSettingListener.
        layoutSetCapture.setOnClickListener(new MainActivity.CaptureSettingListener());
        
        ivBrowseFile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, PriviewImageActvity.class);
                intent.putExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_DV);
                startActivity(intent);
            }
        });
        
        // Changing mode is refused while the camera works. On both paths this check reads
        // workStateStr.
        layoutSetMode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (G.dv.workStateStr != CameraParmeras.CAMERA_STATE_WORKING_STR)
                {
                    // Cancels the auto-hide so the bars stay up while the popup is open.
                    // ModeWindowDismissListener restarts it when the popup closes.
                    handler.removeCallbacks(fullScreenTask);
                    hidePopwinMenu(4);
                    // 判断是否是新版的APP或者老的APP
                    if (CameraParmeras.IsNewAPP)
                    {
                        // The string path builds the mode picker from Strmode, and the numeric
                        // path from Nomode. The same popup type takes either.
                        mWindow = new PopupWindowWorkMode(MainActivity.this, G.dv.Strmode);
                        
                    }
                    else
                    {
                        mWindow = new PopupWindowWorkMode(MainActivity.this, G.dv.Nomode);
                    }
                    mWindow.setOnDismissListener(new MainActivity.ModeWindowDismissListener());
                    
                    // 判断屏幕横竖屏来显示窗口
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        // Landscape anchors the popup to the bottom-right, using the button's
                        // right edge as the x offset and 32 px from the bottom. Portrait uses 32
                        // px from the right and the button's bottom edge as the y offset.
                        mWindow.showAtLocation(layoutSetMode, Gravity.BOTTOM | Gravity.RIGHT,
                                (int) layoutSetMode.getX() + layoutSetMode.getWidth(), 32);
                    }
                    else
                    {
                        mWindow.showAtLocation(layoutSetMode, Gravity.BOTTOM | Gravity.RIGHT, 32,
                                (int) layoutSetMode.getY() + layoutSetMode.getHeight());
                    }
                }
                else
                {
                    Toast.makeText(
                            MainActivity.this,
                            MainActivity.this.getResources().getString(R.string.pls_waite_finish),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The command button sends the command for the current mode and state, with guards for the
        // SD card and for repeated single-photo presses.
        ivCommand.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // A command needs SD information whose state is neither 2 nor 3; otherwise the
                // no-SD toast is shown. State 1 while idle (workState 3) shows the SD-full toast
                // instead, but a camera that is working can still be stopped.
                if (G.dv.sdCardInfo != null && 2 != G.dv.sdCardInfo.sdState
                        && 3 != G.dv.sdCardInfo.sdState)
                {
                    if (1 == G.dv.sdCardInfo.sdState && 3 == G.dv.workState)
                    {
                        ToastManager.displayToast(MainActivity.this, R.string.sd_full);
                    }
                    else
                    {
                        // 禁用命令按钮
                        setCmdMsgEnable(false);
                        
                        // Buttons stay disabled from here until a command result,
                        // MSG_ENABLE_BUTTONS or the 1 s photo timer enables them again.
                        if (CameraParmeras.IsNewAPP)
                        {
                            // 普通照片、夜拍、RAW 照片模式防止重复点击拍照
                            if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto)
                                    || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto)
                                    || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto)
                                    || G.dv.Strmode.endsWith(CameraParmeras.NewRawPhoto))
                            {
                                // For single-photo modes, the saved prompt and the re-enabled
                                // buttons come from a fixed 1 s timer after the press, not from
                                // the command result. isPhonging blocks a second press during that
                                // second.
                                if (!isPhonging)
                                {
                                    // 设置拍照标识
                                    isPhonging = true;
                                    
                                    pressCommandButton();
                                    promptTaking(2);
                                    
                                    handler.postDelayed(new Runnable()
                                    {
                                        
                                        @Override
                                        public void run()
                                        {
                                            Log.d("544555", "run:  ------------------------   弹 已保存");
                                            // 清除拍照标识
                                            isPhonging = false;
                                            
                                            // Clears any pending hide first. promptSaved then
                                            // schedules its own 1.5 s hide, so the saved text
                                            // stays up for its full time.
                                            handler.sendEmptyMessage(MSG_HIDE_SAVED);
                                            promptSaved();
                                            // 启用命令按钮
                                            setCmdMsgEnable(true);
                                        }
                                    }, 1000);
                                }
                                else
                                {
                                    Log.d("544555", "run:  ------------------------   弹 正在拍照");
                                    ToastManager.displayToast(MainActivity.this,
                                            getString(R.string.operation_photo));
                                    
                                }
                            }
                            else
                            {
                                Log.d("kjnkkjklkjlyj", "onClick:  --------------------------2222");
                                // Every other string-path mode sends its command at once. The
                                // buttons are re-enabled later, through processMsgCommand.
                                pressCommandButton();
                            }
                        }
                        else
                        {
                            // 此模式为0的时候为普通拍照模式
                            if (G.dv.Nomode == 0)
                            {
                                // On the numeric path only mode 0 gets the 1 s single-photo guard;
                                // every other mode sends its command straight away.
                                if (!isPhonging)
                                {
                                    // 设置拍照标识
                                    isPhonging = true;
                                    
                                    pressCommandButton();
                                    promptTaking(3);
                                    
                                    handler.postDelayed(new Runnable()
                                    {
                                        
                                        @Override
                                        public void run()
                                        {
                                            // 清除拍照标识
                                            isPhonging = false;
                                            handler.sendEmptyMessage(MSG_HIDE_SAVED);
                                            promptSaved();
                                            // 启用命令按钮
                                            setCmdMsgEnable(true);
                                            
                                        }
                                    }, 1000);
                                }
                                else
                                {
                                    ToastManager.displayToast(MainActivity.this,
                                            getString(R.string.operation_photo));
                                }
                            }
                            else
                            {
                                pressCommandButton();
                            }
                        }
                        
                    }
                    
                }
                else
                {
                    // Shown both when no SD information has been read yet and when the SD state is
                    // 2 or 3.
                    ToastManager.displayToast(MainActivity.this, R.string.no_sd_card);
                }
                
            }
        });
        // The string path opens PreferModelActivityStr and the numeric path opens PreferActivity.
        // The bars pick up changes through onMessageEvent or on the next refresh.
        ivSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 进入参数设置
                if (CameraParmeras.IsNewAPP)
                {
                    startActivity(new Intent(MainActivity.this, PreferModelActivityStr.class));
                }
                else
                {
                    startActivity(new Intent(MainActivity.this, PreferActivity.class));
                }
                
            }
        });
        
        // 调整界面的显示
        layoutSetMode.setOnTouchListener(new MainActivity.setTouchListener());
        // Each control also forwards its touches to onTouchEvent, so touching it shows the bars
        // and restarts the auto-hide.
        ivCommand.setOnTouchListener(new MainActivity.setTouchListener());
        ivBrowseFile.setOnTouchListener(new MainActivity.setTouchListener());
        layoutSetCapture.setOnTouchListener(new MainActivity.setTouchListener());
        ivSettings.setOnTouchListener(new MainActivity.setTouchListener());
        
        coverOnPowerOff.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Returning true consumes every touch, so nothing under the power-off cover reacts
                // while it is shown.
                return true;
            }
        });
        
        // The power button toggles by G.dv.isSleeping: a sleeping camera is woken, and an awake
        // one is sent to sleep.
        ivPower.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (G.dv.isSleeping) // Wake up DV
                {
                    tryWakeup();
                }
                else
                // Send DV sleep command
                {
                    doSleep();
                }
            }
        });
    }
    
    /**
     * Puts the camera to sleep and winds the screen down. The sleep call is queued on the command
     * thread, the player is released, and onStop and onPause are called directly to cancel polling
     * and unregister receivers. The power button is locked for 3 s, so a quick second tap cannot
     * start a wake-up while the sleep is still being sent.
     */
    private void doSleep()
    {
        mBackgroundHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                G.dv.sleep();
            }
        });
        
        // Set before the lifecycle calls, so that onStart, the reconnect paths and the player
        // error callbacks all see the camera as asleep.
        G.dv.isSleeping = true;
        destroyPlayer();
        onStop();
        onPause();
        
        // Both services stop while the camera sleeps. onWakeupSuccess starts them again.
        stopService(new Intent(this, MessageService.class));
        stopService(new Intent(this, KeepAliveService.class));
        
        // 判断是否是新版APP设备
        if (CameraParmeras.IsNewAPP)
        {
            updateSettingBarStr(1);
        }
        else
        {
            updateSettingBar();
        }
        // The click listener is the only way to wake the camera, so re-enabling it after 3000 ms
        // ends the lockout.
        ivPower.setClickable(false);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ivPower.setClickable(true);
            }
        }, 3000);
        
        ToastManager.displayToast(this, R.string.camera_off);
    }
    
    private void tryWakeup()
    {
        // Removes any earlier wake-up checks first, so two polling chains never run side by side.
        handler.removeMessages(MSG_CHECK_WAKEUP);
        
        new Thread()
        {
            @Override
            public void run()
            {
                // The wake call runs on a new thread. The first check is queued with count 1 only
                // after the call returns, and it runs 3 s later.
                G.dv.wakeup();
                Log.d(TAG, "Wake up Start");
                Message msg = handler.obtainMessage();
                msg.what = MSG_CHECK_WAKEUP;
                msg.arg1 = 1;
                handler.sendMessageDelayed(msg, 3000);// 3秒后开始检测唤醒状态
            }
        }.start();
        
        ToastManager.displayToast(this, R.string.camera_on);
    }
    
    private void processMsgCheckWakeup(Message msg)
    {
        // Each check queues the next one, 500 ms later, before it tests the camera. A success must
        // therefore remove the check that is already queued.
        int count = msg.arg1;
        // Counts 1 to 19 each run one check. The message with count 20 arrives about 12.5 s after
        // tryWakeup (3 s + 19 × 0.5 s) and reports failure instead of checking.
        if (count < 20)// 检测DV状态的最大次数
        {
            Message msgAgain = handler.obtainMessage();
            msgAgain.what = MSG_CHECK_WAKEUP;
            msgAgain.arg1 = count + 1;
            handler.sendMessageDelayed(msgAgain, 500); // 之后每隔500毫秒检测唤醒DV的状态
            
            // The LED query runs on its own thread so the main thread is not held. Several queries
            // can be running at once, and each of them may post a success.
            new Thread()
            {
                @Override
                public void run()
                {
                    // LED state available means DV is awake
                    if (G.dv.getLedState() != null)
                    {
                        handler.sendEmptyMessage(MSG_WAKEUP_SUCCESS);
                        handler.removeMessages(MSG_CHECK_WAKEUP);
                    }
                }
            }.start();
        }
        else
        {
            // After the last attempt the failure toast is shown; isSleeping stays true, so a later
            // tap tries again.
            handler.sendEmptyMessage(MSG_WAKEUP_FAILED);
        }
    }
    
    /**
     * synchronized and guarded by isSleeping, so repeated success messages from parallel checks
     * restart things only once.
     */
    private synchronized void onWakeupSuccess()
    {
        if (G.dv.isSleeping)
        {
            // Cleared before onStart, so onStart sees an awake camera and starts polling and the
            // message receiver again.
            G.dv.isSleeping = false;
            // Live view is reconnected through the normal message path, which removes any
            // duplicate connect request first.
            handler.sendEmptyMessage(MSG_PLAYER_CONNECT);
            
            startService(new Intent(this, MessageService.class));
            startService(new Intent(this, KeepAliveService.class));
            
            onStart();
            onResume();
            
            // The cover that blocked touches while the camera slept is removed.
            coverOnPowerOff.setVisibility(View.GONE);
        }
    }
    
    /**
     * [显示已保存提示]
     */
    private void promptSaved()
    {
        // A hide queued by an earlier prompt is removed first, so this prompt gets its full 1.5 s.
        handler.removeMessages(MSG_HIDE_SAVED);
        tvPrompt.setText(R.string.saved);
        tvPrompt.setVisibility(View.VISIBLE);
        ivSavedSign.setVisibility(View.VISIBLE);
        grayArea.setVisibility(View.VISIBLE);
        
        // MSG_HIDE_SAVED clears the text and the saved sign and hides the gray cover.
        handler.sendEmptyMessageDelayed(MSG_HIDE_SAVED, 1500);
    }
    
    /**
     * [显示正在拍照提示]
     */
    private void promptTaking(int souce)
    {
        // Shows the taking-photo text without the saved sign. Because the pending hide is removed
        // and no new one is scheduled, this text stays until promptSaved or MSG_HIDE_SAVED
        // replaces it.
        Log.d("544555", "promptTaking:  -------------------- 正在拍照      " + souce);
        handler.removeMessages(MSG_HIDE_SAVED);
        tvPrompt.setText(R.string.operation_photo);
        tvPrompt.setVisibility(View.VISIBLE);
        ivSavedSign.setVisibility(View.GONE);
        grayArea.setVisibility(View.VISIBLE);
        
    }
    
    /**
     * [处理设置更改消息]
     * 
     * @param msg
     */
    private void processMsgSettingChanged(Message msg)
    {
        // arg1 is the result a popup's worker thread reported. 0 redraws the setting bar with the
        // new value; any other value shows the failure toast and leaves the bar as it was.
        if (msg.arg1 == 0)
        {
            // 判断是否是新版APP 设备
            if (CameraParmeras.IsNewAPP)
            {
                Log.d("kjnkkjklkjlyj", "processMsgSettingChanged:  ---------------------   更新设置");
                updateSettingBarStr(2);
            }
            else
            {
                updateSettingBar();
            }
        }
        else
        {
            Log.d("908908809121", "processMsgSettingChanged:  ------------------失败了");
            ToastManager.displayToast(this, R.string.operation_failed);
        }
    }
    
    /**
     * Turns a camera error code into a message to show the user. The eleven consecutive codes from
     * -1560182784 to -1560182774, plus one more code, each map to a string. Two of these codes
     * share error_record_no_space. Any other code falls back to operation_failed.
     */
    private String commandError2String(int errorCode)
    {
        int errorRes = R.string.operation_failed;
        switch (errorCode)
        {
            case -1560182784:
                errorRes = R.string.error_no_sd;
                break;
            case -1560182783:
                errorRes = R.string.error_sd_full;
                break;
            case -1560182782:
                errorRes = R.string.error_sd_error;
                break;
            case -1560182781:
                errorRes = R.string.error_record_no_space;
                break;
            case -1560182780:
                errorRes = R.string.error_loop_no_space;
                break;
            case -1560182779:
                errorRes = R.string.error_snapshot_no_space;
                break;
            case -1560182778:
                errorRes = R.string.error_get_channel_state_fail;
                break;
            case -1560182777:
                errorRes = R.string.error_channel_busy;
                break;
            case -1560182776:
                errorRes = R.string.error_start_channel_fail;
                break;
            case -1560182775:
                errorRes = R.string.error_stop_channel_fail;
                break;
            case -1560182774:
                errorRes = R.string.error_snapshot_param_error;
                break;
            
            case -1610579967:
                errorRes = R.string.error_record_no_space;
                break;
            
            default:
                Log.d("908908809121",
                        "commandError2String:  --------------aaa----------  操作失败了");
                break;
        }
        return getString(errorRes);
    }
    
    /**
     * [设置命令按钮是否启用]
     */
    private void setCmdMsgEnable(boolean bEnable)
    {
        // Enables or disables the five overlay controls together. Callers pair every disable with
        // a later enable from a command result, MSG_ENABLE_BUTTONS or a timer.
        ivCommand.setEnabled(bEnable);
        ivSettings.setEnabled(bEnable);
        ivBrowseFile.setEnabled(bEnable);
        layoutSetCapture.setEnabled(bEnable);
        layoutSetMode.setEnabled(bEnable);
    }
    
    /**
     * 处理指令消息
     * 
     * @param msg
     */
    private void processMsgCommand(Message msg)
    {
        // Handles a result posted by executeCommandAndSendResult; arg1 holds the command number
        // that pressCommandButton chose. A returnCode of -1 shows the mapped error, refreshes the
        // UI and enables the buttons, without changing the state. Otherwise the local working
        // state is set before the camera's next sync message arrives, the record timer is started
        // or stopped, and the UI is refreshed.
        Log.d("908908809121", "onClick:  --------------------------9999");
        Common.Result result = (Common.Result) msg.obj;
        if (result.returnCode == -1)
        {
            ToastManager.displayToast(this, commandError2String(result.errorCode));
            // 更新显示
            Log.d("12315643513", "switchWorkState:  ------------8------------   更新左上角的显示设置参数");
            updateUIByModeAndWorkState();
            // 启用命令按钮
            setCmdMsgEnable(true);
        }
        else
        {
            // Sounds play only when the soundPrompt preference is on. Start and stop commands for
            // recording share one recording sound.
            if (G.dv.prefer.soundPrompt)
            {
                Log.d("908908809121", "processMsgCommand:  ----------------9808987886");
                switch (msg.arg1)
                {
                    case 0:
                    case 1:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        
                        Log.d("908908809121",
                                "processMsgCommand:  ----------------SOUND_VIDEO_RECORD");
                        Utility.playSound(this, R.raw.sound_video_record);
                        break;
                    
                    // No break here, so a photo result falls into the burst case and plays the
                    // same shutter sound.
                    case 2:
                        Log.d("908908809121", "processMsgCommand:  ----------------ACTION_PHOTO");
                        
                    case 3:
                        Log.d("908908809121", "processMsgCommand:  ----------------ACTION_BURST");
                        Utility.playSound(this, R.raw.sound_camera_click);
                        break;
                    
                    default:
                        break;
                }
            }
            // Used only by command 5, which reads the elapsed seconds from the running timer
            // before stopping it.
            int time = 0;
            Log.d("544555", "processMsgCommand:  ---------1111-----------------   命令是  "
                    + msg.arg1);
            switch (msg.arg1)
            {
                case 0:
                case 10:
                case 12:
                case 16:
                case 18:
                    
                    if (CameraParmeras.IsNewAPP)
                    {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                    }
                    else
                    {
                        G.dv.workState = 0;
                    }
                    // Command 12 starts loop recording, which the numeric path stores as state 4
                    // instead of 0. This matches the loop-recording state that processMsgSyncState
                    // produces.
                    if (12 == msg.arg1)
                    {
                        if (CameraParmeras.IsNewAPP)
                        {
                            G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                        }
                        else
                        {
                            G.dv.workState = 4;
                        }
                    }
                    Log.d("544555", "processMsgCommand:  ---------------------   开始计时");
                    // Starts from 0 because the camera has only just started recording. A timer
                    // that is already running keeps its own count.
                    startSecondTimer(0);
                    
                    // Recording commands enable the buttons again 1 s later rather than straight
                    // away.
                    handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                    
                    break;
                
                // Every stop command clears the timer, marks the camera idle on both paths and
                // shows the saved prompt.
                case 1:
                case 11:
                case 13:
                case 17:
                case 19:
                    Log.d("544555", "processMsgCommand:  --------------   停止计时");
                    stopSecondTimer(8);
                    if (CameraParmeras.IsNewAPP)
                    {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                    }
                    else
                    {
                        G.dv.workState = 3;
                    }
                    
                    promptSaved();
                    handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                    break;
                
                case 2:
                    Log.d("544555", "onClick:  -------------ACTION_PHOTO-------------363636");
                    // 启用命令按钮
                    setCmdMsgEnable(true);
                    break;
                
                case 3: // 连拍拍照
                    Log.d("544555", "processMsgCommand:  --------------------     连拍状态");
                    // MSG_ENABLE_BUTTONS is queued to arrive 1.5 s later, and only then are the
                    // buttons disabled. So they come back on after 1.5 s even if the burst-end
                    // message never arrives.
                    handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1500);
                    
                    // 禁用命令按钮
                    setCmdMsgEnable(false);
                    
                    // 开启连拍标识
                    isBursting = true;
                    
                    grayArea.setVisibility(View.VISIBLE);
                    promptTaking(4);
                    break;
                
                case 4:
                    // 开始延时拍照
                    if (CameraParmeras.IsNewAPP)
                    {
                        Log.d("544555888", "processMsgCommand:  --------6666----------   延时拍照");
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                    }
                    else
                    {
                        G.dv.workState = 1;
                    }
                    startSecondTimer(0);
                    // 启用命令按钮
                    setCmdMsgEnable(true);
                    
                    break;
                
                // Stopping interval photos on the numeric path shows the saved prompt only if at
                // least one interval has passed. For example, 12 s at a 5 s interval gives 2 and
                // shows it, while 3 s gives 0 and does not. The string path always shows it.
                case 5:
                    Log.d("564651321", "processMsgCommand:  ----------------   停止延时拍照");
                    if (secondTimer != null)
                    {
                        time = secondTimer.time;
                    }
                    
                    if (!CameraParmeras.IsNewAPP)
                    {
                        int count = time / G.dv.prefer.timelapseInterval;
                        if (count > 0)
                        {
                            promptSaved();
                        }
                    }
                    else
                    {
                        promptSaved();
                    }
                    stopSecondTimer(4);
                    
                    if (CameraParmeras.IsNewAPP)
                    {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                    }
                    else
                    {
                        G.dv.workState = 3;
                    }
                    
                    // 启用命令按钮
                    setCmdMsgEnable(true);
                    
                    break;
                
                case 6:
                    // 开始定时拍照
                    if (CameraParmeras.IsNewAPP)
                    {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                    }
                    else
                    {
                        G.dv.workState = 2;
                        
                    }
                    // The countdown starts from the digits of the current value on the new path;
                    // for example, "10S" gives 10. A value without digits makes parseInt throw.
                    // The old path keeps its timer in prefer.timerCountDown.
                    int nTime = CameraParmeras.IsNewAPP ? Integer.parseInt(getInter(G.dv.modeConfig.GeneralPurposeCurrentValue)) : G.dv.prefer.timerCountDown;
                    
                    // Timer photo counts down from nTime. SecondTimer decrements it each second
                    // and ends the countdown at 0.
                    startSecondTimer(nTime);
                    // 启用命令按钮
                    setCmdMsgEnable(true);
                    break;
                case 7:
                    stopSecondTimer(5);
                    if (CameraParmeras.IsNewAPP)
                    {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                    }
                    else
                    {
                        G.dv.workState = 3;
                    }
                    // 启用命令按钮
                    setCmdMsgEnable(true);
                    
                    break;
                
                // Command 14 starts video timelapse. The numeric path stores state 5, which also
                // keeps the player disconnected.
                case 14:
                    if (CameraParmeras.IsNewAPP)
                    {
                        Log.d("544555", "pressCommandButton:  -----------   延时拍照   ACTION_VIDEO_TIMELAPSE_START");
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                    }
                    else
                    {
                        G.dv.workState = 5;
                    }
                    Log.d("544555", "switchWorkStateStr:  ------------------  计时J");
                    startSecondTimer(0);
                    handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                    break;
                
                // Command 15 stops video timelapse. The player reconnects when a later state
                // switch leaves state 5.
                case 15:
                    stopSecondTimer(6);
                    if (CameraParmeras.IsNewAPP)
                    {
                        Log.d("544555", "pressCommandButton:  -----------   延时拍照   ACTION_VIDEO_TIMELAPSE_STOP");
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                    }
                    else
                    {
                        G.dv.workState = 3;
                    }
                    promptSaved();
                    handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                    break;
                
                default:
                    // 启用命令按钮
                    setCmdMsgEnable(true);
                    
                    break;
            }
            Log.d("544555",
                    "switchWorkState:  ------------9------------   更新左上角的显示设置参数");
            updateUIByModeAndWorkState();
        }
    }
    
    /**
     * 去掉字符串中的非数字字符
     */
    public String getInter(String content)
    {
        // Keeps only the characters 0 to 9: for example, "10S" becomes "10" and "1 MIN" becomes
        // "1". A string with no digits becomes empty.
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher matcher = pattern.matcher(content);
        return matcher.replaceAll("");
    }
    
    /**
     * Landscape fills the parent. Portrait uses the full width and a height that keeps the video's
     * aspect ratio once the player reports its size, and 208 dp before that. Example: width 1080
     * with a 1920×1080 video gives 1080 × 1080 / 1920 = 607 px; before the size is known, density
     * 3.0 gives 624 px.
     */
    private void resizeSurfaceView(Configuration newConfig)
    {
        Configuration config = (newConfig == null) ? getResources().getConfiguration() : newConfig;
        
        ViewGroup.LayoutParams params = surface.getLayoutParams();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            
            surface.setLayoutParams(params);
        }
        else
        {
            // The metrics are taken the first time this runs in portrait and are reused
            // afterwards, so later portrait sizing keeps the portrait width.
            if (mPortraitDM == null)
            {
                mPortraitDM = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(mPortraitDM);
            }
            int screenWidth = mPortraitDM.widthPixels;
            int screenHeight = mPortraitDM.heightPixels;
            
            params.width = screenWidth;
            params.height = (int) (mPortraitDM.density * 208.0f);
            
            if (player != null)
            {
                int videoHeight = player.getVideoHeight();
                int videoWidth = player.getVideoWidth();
                
                if (videoWidth > 0 && videoHeight > 0)
                {
                    // The multiplication by 1.0f makes the division floating-point, so small sizes
                    // do not round to 0 first. The result is truncated to whole pixels.
                    params.height = (int) (screenWidth * videoHeight * 1.0f / videoWidth);
                    Log.d(TAG, String.format(
                            "Screen:[%d,%d], Video:[%d,%d], Set Surface:[%d,%d]", screenWidth,
                            screenHeight, videoWidth, videoHeight, screenWidth, params.height));
                }
            }
            surface.setLayoutParams(params);
        }
    }
    
    /**
     * Connects live view on a worker thread, because prepare and the 1 s wait would block the UI.
     * Nothing happens while there is no surface or while the numeric state is 5. Under the static
     * lock the checks are repeated, an existing player that is not playing is reset, or a new one
     * is created, and it is pointed at the camera's video URL and the surface.
     */
    private void initAndStartPlayer()
    {
        if (bSurfaceOK && G.dv.workState != 5)
        {
            // Use Thread to avoid block UI Thread
            initPlayerThread = new Thread("initPlayerThread")
            {
                @Override
                public void run()
                {
                    synchronized (lock)
                    {
                        // Checked again inside the lock. The surface may be gone by now, or
                        // another attempt may already have started playback, and in both cases
                        // this thread does nothing.
                        if (bSurfaceOK && (player == null || !player.isPlaying()))
                        {
                            try
                            {
                                if (player != null)
                                {
                                    Log.d(TAG, "Reset Player");
                                    player.reset();
                                }
                                else
                                {
                                    Log.d(TAG, "Create Player");
                                    player = new HiCamPlayer();
                                }
                                // A new listener is attached on every attempt, so errors and state
                                // changes from this attempt schedule the reconnects.
                                player.setHiCamPlayerListener(new AhPlayerListener());
                                player.setDataSource(G.dv.getVideoRtspURL());
                                
                                player.setDisplay(holder);
                                player.prepare();
                                Thread.sleep(1000);
                                player.start();
                                // A connect request queued by a callback during startup is dropped
                                // once playback has begun.
                                handler.removeMessages(MSG_PLAYER_CONNECT);
                                Log.d(TAG, "Player Started");
                                
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                Log.e(TAG, "Start Player Exception");
                            }
                            finally
                            {
                                // The outcome is checked on the main thread. A player that is not
                                // playing schedules another MSG_PLAYER_CONNECT in 1 s unless the
                                // camera sleeps or records timelapse; a playing player resizes the
                                // surface to the video size it now knows.
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (player == null || !player.isPlaying())
                                        {
                                            Log.d(TAG, "start player failed, reconnect later");
                                            // reconnect after 1 second if player not playing
                                            if (!G.dv.isSleeping && G.dv.workState != 5)
                                            {
                                                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT,
                                                        1000);
                                            }
                                        }
                                        else
                                        {
                                            resizeSurfaceView(null);
                                        }
                                    }
                                });
                            }
                            Log.d(TAG, "initAndStartPlayer Thread END, tid: "
                                    + Thread.currentThread().getId());
                        }
                    }
                }
            };
            initPlayerThread.start();
        }
    }
    
    private void destroyPlayer()
    {
        // Releases the shared player on the calling thread, without the start lock, and sets it to
        // null. Queued reconnects are dropped, so live view comes back only when
        // MSG_PLAYER_CONNECT is sent again.
        if (player != null)
        {
            Log.d(TAG, "Destroy Player ---");
            player.release();
            player = null;
            
            Log.d(TAG, "Destroy Player FINISH");
            handler.removeMessages(MSG_PLAYER_CONNECT);
        }
    }
    
    /**
     * Finds views that appear only once in the layout, outside the two orientation fragments, so
     * they are looked up only at creation. The top logo comes from ResultResIDUtils and is hidden
     * when the lookup returns -1.
     */
    private void findLocalViews()
    {
        grayArea = findViewById(R.id.grayArea);
        surface = (SurfaceView) findViewById(R.id.surfaceView);
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        tvCountDownTime = (TextView) findViewById(R.id.tvCountDownTime);
        ivSavedSign = (ImageView) findViewById(R.id.ivSavedSign);
        ivCountDownBackground = (ImageView) findViewById(R.id.ivCountDownBackground);
        layoutFragLand = (RelativeLayout) findViewById(R.id.layoutFragLand);
        layoutFragPort = (RelativeLayout) findViewById(R.id.layoutFragPort);
        // 延时视频模式进度条
        RecordTimeLapseLayout = findViewById(R.id.view_space_layout);
        mainTopLogo = (ImageView) findViewById(R.id.main_top_logo);
        int mainTopLogoID = ResultResIDUtils.getInstance().resultID(4, 0);
        if (mainTopLogoID != -1)
        {
            mainTopLogo.setImageResource(mainTopLogoID);
        }
        else
        {
            mainTopLogo.setVisibility(View.INVISIBLE);
        }
        
        // Quick Stories / Time Stretch 控件
        ShortVideoCountdown = (TextView) findViewById(R.id.short_video_time_text);
        ShortVideoAddTime = (TextView) findViewById(R.id.short_video_add_time_text);
        StartSlowStartStopRec = (ImageView) findViewById(R.id.short_video_add_time);
        // 按键按钮监听
        StartSlowStartStopRec.setOnClickListener(new View.OnClickListener()
        {
            // One button serves two modes. In Time Stretch it toggles pause and resume and flips
            // the icon; in Quick Stories it adds 5 s to the countdown and shows the hint for 2 s.
            // Both send the same control request on a worker thread and change the UI only after
            // the camera accepts it.
            @Override
            public void onClick(View v)
            {
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();
                        if (G.dv.Strmode.equals(CameraParmeras.NewTimeStretch))
                        {
                            // 发送切换指令开始或者暂停
                            boolean IsScuess = SetDataUtils.getInstance().shortOrSloweContral();
                            // The icon flips only on success, through shortVideoHandler, because
                            // this code runs on a worker thread.
                            if (IsScuess)
                            {
                                // 切换开始/停止图标
                                shortVideoHandler.sendEmptyMessage(2);
                            }
                        }
                        else if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories))
                        {
                            // 发送加时指令
                            boolean IsScuess = SetDataUtils.getInstance().shortOrSloweContral();
                            if (IsScuess)
                            {
                                // 倒计时增加5秒
                                CurrentSecond = CurrentSecond + 5;
                                // CurrentSecond was raised by 5 just above on this worker thread.
                                // The timer task counts down from the new value on its next tick.
                                shortVideoHandler.sendEmptyMessage(1);
                                // 延时隐藏加时提示
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                                {
                                    
                                    @Override
                                    public void run()
                                    {
                                        // Runs on the main looper 2 s after the hint is shown, so
                                        // each accepted press shows it for about two seconds.
                                        ShortVideoAddTime.setVisibility(View.INVISIBLE);
                                        
                                    }
                                }, 2000);
                                
                            }
                        }
                    }
                    
                }.start();
                
            }
        });
    }
    
    /**
     * Both fragments use the same view IDs, so these fields point into whichever fragment is
     * passed in. Every bar update therefore works only on the visible orientation.
     */
    private void findViewsFromFrag(RelativeLayout frag)
    {
        tvResolution = (TextView) frag.findViewById(R.id.tvResolution);
        tvCaptureInfo = (TextView) frag.findViewById(R.id.tvCaptureInfo);
        tvStorageAvailable = (TextView) frag.findViewById(R.id.tvStorageAvailable);
        tvRecordTime = (TextView) frag.findViewById(R.id.tvRecordTime);
        ivLoopRecording = (ImageView) frag.findViewById(R.id.ivLoopRecording);
        // 非轮播录像模式不显示轮播录像的 ICON
        if (G.dv.Nomode != 21)
        {
            // The loop-recording icon starts hidden unless Nomode is 21. updateVideoArea decides
            // later whether it shows.
            ivLoopRecording.setVisibility(View.INVISIBLE);
        }
        ivRecordSign = (ImageView) frag.findViewById(R.id.ivRecordSign);
        ivBatteryCapacity = (ImageView) frag.findViewById(R.id.ivBatteryCapacity);
        ivModeMenu = (ImageView) frag.findViewById(R.id.ivModeMenu);
        ivCaptureType = (ImageView) frag.findViewById(R.id.ivCaptureType);
        ivWifiSignal = (ImageView) frag.findViewById(R.id.ivWifiSignal);
        ivSettings = (ImageView) frag.findViewById(R.id.ivSettings);
        ivBrowseFile = (ImageView) frag.findViewById(R.id.ivBrowseFile);
        ivCommand = (ImageView) frag.findViewById(R.id.ivCommand);
        
        layoutSetCapture = (RelativeLayout) frag.findViewById(R.id.layoutSetCapture);
        layoutSetMode = (RelativeLayout) frag.findViewById(R.id.layoutSetMode);
        
        layoutInfoBar = (LinearLayout) frag.findViewById(R.id.layoutInfoBar);
        layoutSettingBar = (RelativeLayout) frag.findViewById(R.id.layoutSettingBar);
        layoutCommandBar = (RelativeLayout) frag.findViewById(R.id.layoutCommandBar);
        
        pbStorgeUsageVolume = (ProgressBar) frag.findViewById(R.id.pbStorgeUsageVolume);
        
        // The power-off cover and power button are looked up per fragment, like the bars, so each
        // orientation has its own.
        coverOnPowerOff = frag.findViewById(R.id.viewCoverOnPowerOff);
        ivPower = (ImageView) frag.findViewById(R.id.ivPower);
    }
    
    /**
     * The running record or countdown timer, or null. At most one exists, because startSecondTimer
     * does nothing while this is set.
     */
    private SecondTimer secondTimer;
    /**
     * Progress layout shown while a video timelapse works on the string path and hidden when it
     * ends.
     */
    private View RecordTimeLapseLayout;
    
    /**
     * time seeds only a new timer. A call while one is running keeps the current count, so the
     * elapsed time in a later sync message does not reset the display.
     */
    private void startSecondTimer(int time)
    {
        if (secondTimer == null)
        {
            Log.d("45646546", "updateVideoArea:  -----------------   显示0");
            tvRecordTime.setVisibility(View.VISIBLE);
            ivRecordSign.setVisibility(View.VISIBLE);
            secondTimer = new SecondTimer(time);
            secondTimer.start();
        }
    }
    
    private void stopSecondTimer(int type)
    {
        if (secondTimer != null)
        {
            // CountDownTimer.cancel stops any further ticks. Setting the field to null lets the
            // next start create a fresh timer.
            secondTimer.cancel();
            secondTimer = null;
            Log.d("45646546", "updateVideoArea:  -----------------   隐藏1");
            tvRecordTime.setVisibility(View.INVISIBLE);
            ivRecordSign.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 根据当前模式和状态发送对应的指令
     */
    private void pressCommandButton()
    {
        // Picks the command number from the current mode and state. Even numbers start an action
        // and the next odd number stops it: 10/11 recording, 12/13 loop recording, 14/15 video
        // timelapse, 16/17 video and photo, 18/19 slow motion, 4/5 interval photo, 6/7 timer
        // photo. Single photo is 2 and burst is 3.
        int cmd = -1;
        // 判断是否是新版APP
        if (CameraParmeras.IsNewAPP)
        {
            Log.d("kjnkkjklkjlyj", "onClick:  --------------------------3333    " + G.dv.Strmode);
            // 普通录像、Quick Stories、水下、Time Stretch 模式的开始和停止录像
            if (G.dv.Strmode.equals(CameraParmeras.NormalVideo)
                    || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo)
                    || G.dv.Strmode.equals(CameraParmeras.NewQuickStories)
                    || G.dv.Strmode.equals(CameraParmeras.NewUnderWater)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimeStretch))
            {
                // Device type "34220" uses commands 0/1 to start and stop recording, instead of
                // 10/11.
                if (G.dv.deviceAttr.type.equals("34220"))
                {
                    // 判断是否正在录像
                    if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
                    { // 状态切换到停止录像
                        cmd = 1;
                    }
                    else
                    { // 状态切换到开始录像
                        cmd = 0;
                    }
                }
                else
                {
                    Log.d("kjnkkjklkjlyj", "onClick:  --------------------------4444");
                    // 判断是否正在录像
                    if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
                    { // 状态切换到停止录像
                        cmd = 11;
                    }
                    else
                    { // 状态切换到开始录像
                        Log.d("kjnkkjklkjlyj", "onClick:  --------------------------555");
                        cmd = 10;
                    }
                }
            }
            else if (G.dv.Strmode.equals(CameraParmeras.CarMode)
                    || G.dv.Strmode.equals(CameraParmeras.NewCarLooping))
            { // 汽车模式
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
                { // 状态切换到停止录像
                    cmd = 13;
                }
                else
                { // 状态切换到开始录像
                    cmd = 12;
                }
                
            }
            else if (G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo))
            {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
                { // 状态切换到停止录像
                    Log.d("87879789", "pressCommandButton:  -----------   延时拍照   stop");
                    cmd = 15;
                }
                else
                { // 状态切换到开始录像
                    Log.d("87879789", "pressCommandButton:  -----------   延时拍照   start");
                    cmd = 14;
                }
                
            }
            else if (G.dv.Strmode.equals(CameraParmeras.VideoPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto))
            {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
                { // 状态切换到停止录像
                    cmd = 17;
                }
                else
                { // 状态切换到开始录像
                    cmd = 16;
                }
            }
            else if (G.dv.Strmode.equals(CameraParmeras.SlowRec)
                    || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion))
            {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
                { // 状态切换到停止录像
                    
                    cmd = 19;
                }
                else
                { // 状态切换到开始录像
                    cmd = 18;
                }
            }
            else if ((G.dv.Strmode.equals(CameraParmeras.NormalPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto) || G.dv.Strmode
                        .equals(CameraParmeras.NewRawPhoto)))
            {
                // 拍照
                Log.d("tagyingxinqan", "pressCommandButton:  -----------------------   拍照");
                // Photo modes show the taking-photo prompt before the command is even queued.
                promptTaking(5);
                cmd = 2;
            }
            else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto))
            {
                // 判断是否开始定时拍照
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
                { // 状态切换到停止拍摄
                    // Stopping a timer photo shows the saved prompt at once. Starting one shows
                    // the taking-photo prompt, and SecondTimer shows the countdown.
                    promptSaved();
                    cmd = 7;
                    
                }
                else
                { // 状态切换到开始拍摄
                    promptTaking(6);
                    cmd = 6;
                }
            }
            else if (G.dv.Strmode.equals(CameraParmeras.Burst)
                    || G.dv.Strmode.equals(CameraParmeras.NewBurst))
            {
                Log.d("kjnkkjklkjlyj", "pressCommandButton:  -------NewBurst-----------  ?????");
                promptTaking(7);
                // 连拍拍照
                cmd = 3;
            }
            else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto))
            {
                // 判断是否开始延时拍照
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
                {
                    // 状态切换到停止延时拍照
                    cmd = 5;
                }
                else
                {
                    // 状态切换到开始延时拍照
                    cmd = 4;
                }
                
            }
            
        }
        else
        {
            // The numeric path chooses by Nomode and the numeric workState. The start/stop pairs
            // are the same as on the string path.
            switch (G.dv.Nomode)
            {
                case 0: // 普通拍照
                    cmd = 2;
                    
                    break;
                
                case 1: // 定时拍照
                    if (G.dv.workState == 2)
                    { // 状态切换到停止拍摄
                        cmd = 7;
                        
                    }
                    else
                    { // 状态切换到开始拍摄
                        cmd = 6;
                    }
                    
                    break;
                
                case 10: // 连拍
                    cmd = 3;
                    
                    break;
                
                case 11: // 延时拍照
                    if (G.dv.workState == 1)
                    { // 状态切换到停止延时拍照
                        cmd = 5;
                    }
                    else
                    { // 状态切换到开始延时拍照
                        cmd = 4;
                    }
                    
                    break;
                
                case 20: // 视频录像
                    if (G.dv.deviceAttr.type.equals("34220"))
                    {
                        if (G.dv.workState == 0)
                        { // 状态切换到停止录像
                            cmd = 1;
                        }
                        else
                        { // 状态切换到开始录像
                            cmd = 0;
                        }
                    }
                    else
                    {
                        if (G.dv.workState == 0)
                        { // 状态切换到停止录像
                            cmd = 11;
                        }
                        else
                        { // 状态切换到开始录像
                            cmd = 10;
                        }
                    }
                    
                    break;
                
                case 21: // 轮播录像
                    // Loop recording is stopped when the state is 4 or 0 and started otherwise.
                    // Mode 22 below does the same with states 5 or 0.
                    if (G.dv.workState != 4 && G.dv.workState != 0)
                    {
                        cmd = 12;
                    }
                    else
                    {
                        cmd = 13;
                    }
                    
                    break;
                
                case 22: // 延时录像
                    if (G.dv.workState != 5 && G.dv.workState != 0)
                    {
                        cmd = 14;
                    }
                    else
                    {
                        cmd = 15;
                    }
                    
                    break;
                
                case 23:
                    if (G.dv.workState == 0)
                    {
                        cmd = 17;
                    }
                    else
                    {
                        cmd = 16;
                    }
                    
                    break;
                
                case 24: // 慢速录像
                    if (G.dv.workState == 0)
                    {
                        cmd = 19;
                    }
                    else
                    {
                        cmd = 18;
                    }
                    
                    break;
                
                default:
                    break;
            }
        }
        // cmd stays -1 when no branch matches, and that value is still passed on.
        executeCommandAndSendResult(cmd);
    }
    
    /**
     * [执行命令并发送结果]
     * 
     * @param cmd
     */
    private void executeCommandAndSendResult(final int cmd)
    {
        // Runs the command on the command thread, so commands reach the camera one at a time in
        // the order they were pressed. A non-null result returns to the main thread as
        // MSG_COMMAND_RESULT, with the command number in arg1; a null result posts nothing.
        mBackgroundHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Common.Result result = G.dv.executeCommand(cmd);
                Log.d("544555", "run:  ------------cmd指令是-----------   " + cmd + "    "
                        + (result != null ? result.returnCode : "null") + "   ");
                if (result != null)
                {
                    Message msg = MainActivity.this.handler.obtainMessage();
                    msg.what = MainActivity.MSG_COMMAND_RESULT;
                    msg.arg1 = cmd;
                    msg.obj = result;
                    MainActivity.this.handler.sendMessage(msg);
                }
                else
                {
                    Log.d("544555", "onClick:  --------------------------77777");
                }
            }
        });
    }
    
    /**
     * [更新信息栏]
     */
    private void updateInfoBar()
    {
        // Redraws the top bar from G.dv: the resolution text, the battery icon and storage use. It
        // runs from the 3 s poll through MSG_STATE_INFO and from every full UI refresh.
        String resolution = G.dv.prefer.videoResolution;
        Log.d("123123123456",
                "updateInfoBar:  -------------------------   更新上方信息栏 ");
        // The resolution stays empty until UpdateStateTask has loaded the remote preferences in
        // this visible period.
        if (remotePreferLoaded)
        {
            Log.d("123123123456",
                    "updateInfoBar:  --------------2-----------   更新上方信息栏 ");
            String res = "";
            // With work-mode support, the resolution comes from modeConfig: one shared field on
            // the string path, one field per Nomode on the numeric path. A Nomode without a field
            // gives an empty string.
            if (G.dv.supportWorkMode())
            {
                // 判断是否是新版的APP
                if (CameraParmeras.IsNewAPP)
                {
                    res = G.dv.modeConfig.GeneralPurposeResolution;
                }
                else
                {
                    switch (G.dv.Nomode)
                    {
                        case 0:
                            res = G.dv.modeConfig.photoSingleResolution;
                            break;
                        
                        case 1:
                            res = G.dv.modeConfig.photoTimerResolution;
                            break;
                        
                        case 2:
                            res = G.dv.modeConfig.photoRawResolution;
                            break;
                        
                        case 10:
                            res = G.dv.modeConfig.multiBurstResolution;
                            break;
                        
                        case 11:
                            res = G.dv.modeConfig.multiTimelapseResolution;
                            break;
                        
                        case 12:
                            res = G.dv.modeConfig.multiContinuousResolution;
                            break;
                        
                        case 20:
                            res = G.dv.modeConfig.videoNormalResolution;
                            break;
                        
                        case 21:
                            res = G.dv.modeConfig.videoLoopResolution;
                            break;
                        
                        case 22:
                            res = G.dv.modeConfig.videoTimelapseResolution;
                            break;
                        
                        case 23:
                            res = G.dv.modeConfig.videoPhotoVideoResolution;
                            break;
                        
                        case 24:
                            res = G.dv.modeConfig.videoSlowResolution;
                            break;
                        
                        default:
                            break;
                        
                    }
                }
                
                Log.d("123123123456", "updateInfoBar:  ------------------   " + res);
                tvResolution.setText(res);
            }
            else
            {
                // 判断是否是新版的APP
                if (CameraParmeras.IsNewAPP)
                {
                    // Without work-mode support, the string path shows the shared resolution only
                    // for the video and photo mode groups listed here; other modes keep the
                    // previous text.
                    res = G.dv.modeConfig.GeneralPurposeResolution;
                    if (G.dv.Strmode.equals(CameraParmeras.NormalVideo)
                            || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo)
                            || G.dv.Strmode.equals(CameraParmeras.CarMode)
                            || G.dv.Strmode.equals(CameraParmeras.NewCarLooping)
                            || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                            || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo))
                    {
                        tvResolution.setText(res);
                    }
                    else if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto)
                            || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto)
                            || G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                            || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)
                            || G.dv.Strmode.equals(CameraParmeras.Burst)
                            || G.dv.Strmode.equals(CameraParmeras.NewBurst)
                            || G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                            || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse))
                    {
                        tvResolution.setText(res);
                    }
                    
                }
                else
                {
                    // The numeric path builds the text from preferences: field of view with a
                    // degree sign for photo modes, and frame rate for video modes 20 to 22.
                    switch (G.dv.Nomode)
                    {
                        case 0:
                        case 1:
                        case 10:
                        case 11:
                            tvResolution.setText(String.format("%s/%s°", resolution,
                                    G.dv.prefer.fieldOfView));
                            break;
                        
                        case 20:
                        case 21:
                        case 22:
                            tvResolution.setText(String.format("%s/%s", resolution,
                                    G.dv.prefer.frameRate));
                            break;
                        
                        default:
                            break;
                    }
                }
            }
        }
        else
        {
            tvResolution.setText("");
        }
        
        // When no battery information has been read yet, the icon is cleared rather than showing a
        // stale level.
        if (G.dv.batteryInfo == null)
        {
            ivBatteryCapacity.setImageBitmap(null);
        }
        else
        {
            // Charging wins over AC power. An animation runs while charging, the full icon shows
            // on AC alone, and otherwise a level-list drawable picks the icon from capactiy
            // through setImageLevel.
            if (G.dv.batteryInfo.bCharging)
            {
                ivBatteryCapacity.setImageResource(R.drawable.animation_charging);
                
                AnimationDrawable animation = (AnimationDrawable) ivBatteryCapacity.getDrawable();
                animation.start();
            }
            else
            {
                if (G.dv.batteryInfo.bAC)
                {
                    ivBatteryCapacity.setImageResource(R.drawable.top_icon_battery_5);
                }
                else
                {
                    ivBatteryCapacity.setImageResource(R.drawable.level_battery);
                    ivBatteryCapacity.setImageLevel(G.dv.batteryInfo.capactiy);
                }
            }
        }
        
        // Storage shows only for SD states 0 and 1, with a positive total and a used value of 0 or
        // more. Values are divided by 1000 and labelled G, so used 3500 and total 16000 show
        // "3.5G/16.0G". The progress bar uses the raw numbers.
        if (null != G.dv.sdCardInfo
                && (G.dv.sdCardInfo.sdState == 0 || G.dv.sdCardInfo.sdState == 1)
                && G.dv.sdCardInfo.total > 0 && G.dv.sdCardInfo.used >= 0)
        {
            pbStorgeUsageVolume.setVisibility(View.VISIBLE);
            tvStorageAvailable.setVisibility(View.VISIBLE);
            pbStorgeUsageVolume.setMax(G.dv.sdCardInfo.total);
            pbStorgeUsageVolume.setProgress(G.dv.sdCardInfo.used);
            tvStorageAvailable.setText(String.format("%.1fG/%.1fG", G.dv.sdCardInfo.used / 1000f,
                    G.dv.sdCardInfo.total / 1000f));
        }
        else
        {
            pbStorgeUsageVolume.setVisibility(View.INVISIBLE);
            tvStorageAvailable.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * [更新设置栏]
     */
    @SuppressLint("StringFormatMatches")
    private void updateSettingBar()
    {
        // Settings are available only while idle (state 3). Disabling layoutSetCapture keeps a
        // value picker from opening while the camera works.
        if (G.dv.workState == 3)
        {
            ivSettings.setVisibility(View.VISIBLE);
            
            layoutSetCapture.setEnabled(true);
        }
        else
        {
            ivSettings.setVisibility(View.INVISIBLE);
            layoutSetCapture.setEnabled(false);
        }
        
        // Every branch keeps ivPower hidden. Only coverOnPowerOff changes: it shows while a camera
        // that supports wake and sleep is asleep.
        if (G.dv.supportWakeSleep())
        {
            if (G.dv.isSleeping)
            {
                ivPower.setVisibility(View.INVISIBLE);
                coverOnPowerOff.setVisibility(View.VISIBLE);
            }
            else
            {
                if (isShowOverlay && G.dv.workState == 3)
                {
                    ivPower.setVisibility(View.INVISIBLE);
                    coverOnPowerOff.setVisibility(View.INVISIBLE);
                }
                else
                {
                    ivPower.setVisibility(View.INVISIBLE);
                    coverOnPowerOff.setVisibility(View.INVISIBLE);
                }
            }
        }
        else
        {
            ivPower.setVisibility(View.INVISIBLE);
            coverOnPowerOff.setVisibility(View.INVISIBLE);
        }
        
        Log.e("updateInfoBar", "mode=" + G.dv.Nomode);
        
        // The capture-setting area shows the timer, burst or interval value for modes 1, 10, 11
        // and 22. The level set on ivCaptureType equals the mode number, which picks the matching
        // icon.
        switch (G.dv.Nomode)
        {
            case 0: // 普通拍照
                
                layoutSetCapture.setVisibility(View.GONE);
                
                break;
            
            case 1: // 定时拍照
                
                layoutSetCapture.setVisibility(View.VISIBLE);
                // The string path shows modeConfig's current value, translated for the device
                // language. The numeric path formats the matching preference.
                ivCaptureType.setImageLevel(1);
                
                // 判断是否是新版的APP设备
                if (CameraParmeras.IsNewAPP)
                {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(
                            G.dv.modeConfig.GeneralPurposeCurrentValue,
                            Locale.getDefault().getLanguage()));
                }
                else
                {
                    tvCaptureInfo.setText(getString(R.string.format_timer,
                            G.dv.prefer.timerCountDown));
                }
                
                break;
            
            case 10: // 连拍
                
                layoutSetCapture.setVisibility(View.VISIBLE);
                ivCaptureType.setImageLevel(10);
                
                // 判断是否是新版的APP设备
                if (CameraParmeras.IsNewAPP)
                {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(
                            G.dv.modeConfig.GeneralPurposeCurrentValue,
                            Locale.getDefault().getLanguage()));
                }
                else
                {
                    tvCaptureInfo.setText(getString(R.string.format_burst_rate,
                            G.dv.prefer.burstCount));
                }
                
                break;
            
            case 11: // 延时拍照
                
                layoutSetCapture.setVisibility(View.VISIBLE);
                ivCaptureType.setImageLevel(11);
                
                // 判断是否是新版的APP设备
                if (CameraParmeras.IsNewAPP)
                {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(
                            G.dv.modeConfig.GeneralPurposeCurrentValue,
                            Locale.getDefault().getLanguage()));
                }
                else
                {
                    tvCaptureInfo.setText(getString(R.string.format_timelpase,
                            G.dv.prefer.timelapseInterval));
                }
                
                break;
            
            case 20: // 普通录像
                
                layoutSetCapture.setVisibility(View.GONE);
                
                break;
            
            case 21: // 轮播录像
                
                layoutSetCapture.setVisibility(View.GONE);
                
                break;
            
            case 22: // 延时录像
            {
                layoutSetCapture.setVisibility(View.VISIBLE);
                ivCaptureType.setImageLevel(22);
                
                // A recordTimelapse of 0 or less shows 0.5, because the timelapse picker stores
                // the 0.5 s choice as 0.
                String value = "0.5";
                if (G.dv.prefer.recordTimelapse > 0)
                {
                    value = Integer.toString(G.dv.prefer.recordTimelapse);
                }
                
                // 判断是否是新版的APP设备
                if (CameraParmeras.IsNewAPP)
                {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(
                            G.dv.modeConfig.GeneralPurposeCurrentValue,
                            Locale.getDefault().getLanguage()));
                    
                }
                else
                {
                    tvCaptureInfo.setText(getString(R.string.format_recordtimelapse, value));
                    
                }
                
                break;
            }
            
            case 23:
                
                layoutSetCapture.setVisibility(View.GONE);
                
                break;
            
            case 24: // 慢速录像
                
                layoutSetCapture.setVisibility(View.GONE);
                
                break;
            
            default:
                break;
        }
    }
    
    /**
     * 更新顶部设置栏(新版)
     */
    @SuppressLint("StringFormatMatches")
    private void updateSettingBarStr(int source)
    {
        // String-path setting bar. Settings show only when workStateStr is the working-end state.
        // Modes without an adjustable value hide the capture-setting area. The four adjustable
        // groups show an icon named after the mode and the current value, formatted by FileUtils
        // for the device language.
        Log.d("12315643513", "updateSettingBarStr:  -----------------  " + source);
        
        // The settings icon and picker are enabled only at the working-end state, so no value can
        // change while the camera works.
        if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END)
        {
            ivSettings.setVisibility(View.VISIBLE);
            
            layoutSetCapture.setEnabled(true);
        }
        else
        {
            ivSettings.setVisibility(View.INVISIBLE);
            layoutSetCapture.setEnabled(false);
        }
        
        // As on the numeric path, ivPower stays hidden in every branch. Only the power-off cover
        // follows the sleep state.
        if (G.dv.supportWakeSleep())
        {
            if (G.dv.isSleeping)
            {
                ivPower.setVisibility(View.INVISIBLE);
                coverOnPowerOff.setVisibility(View.VISIBLE);
            }
            else
            {
                if (isShowOverlay && G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END)
                {
                    ivPower.setVisibility(View.INVISIBLE);
                    coverOnPowerOff.setVisibility(View.INVISIBLE);
                }
                else
                {
                    ivPower.setVisibility(View.INVISIBLE);
                    coverOnPowerOff.setVisibility(View.INVISIBLE);
                    
                }
            }
        }
        else
        {
            ivPower.setVisibility(View.INVISIBLE);
            coverOnPowerOff.setVisibility(View.INVISIBLE);
        }
        
        // 无可设置项的模式隐藏设置栏
        if (!(G.dv.Strmode.equals(CameraParmeras.NormalVideo)
                || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo)
                || G.dv.Strmode.equals(CameraParmeras.CarMode)
                || G.dv.Strmode.equals(CameraParmeras.NewCarLooping)
                || G.dv.Strmode.equals(CameraParmeras.VideoPhoto)
                || G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto)
                || G.dv.Strmode.equals(CameraParmeras.SlowRec)
                || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion)
                || G.dv.Strmode.equals(CameraParmeras.NormalPhoto)
                || G.dv.Strmode.equals(CameraParmeras.NewUnderWater)
                || G.dv.Strmode.equals(CameraParmeras.NewQuickStories)
                || G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)
                || G.dv.Strmode.equals(CameraParmeras.NewRawPhoto)
                || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto) || G.dv.Strmode
                    .equals(CameraParmeras.NewNormalPhoto)))
        {
            if (G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo))
            {
                layoutSetCapture.setVisibility(View.VISIBLE);
                // The icon is looked up by name. For example, "Timelapse Video" becomes
                // "VideoLapse", then "videolapse", and finally drawable ic_image_videolapse. The
                // same steps repeat in each branch below.
                String echangeMode = modelExchage(G.dv.Strmode);
                String sMode = echangeMode.toLowerCase();
                if (sMode.contains(" "))
                {
                    sMode = sMode.replaceAll(" ", "");
                }
                Log.d("12315643513", "updateSettingBarStr:  --------------1-----------------   "
                        + sMode);
                // getIdentifier returns 0 when no drawable has that name.
                ivCaptureType.setImageResource(getResources().getIdentifier(
                        "ic_image_" + sMode, "drawable", getPackageName()));
                String value = "0.5";
                if (G.dv.prefer.recordTimelapse > 0)
                {
                    value = Integer.toString(G.dv.prefer.recordTimelapse);
                }
                // 判断是否是新版的APP设备
                if (CameraParmeras.IsNewAPP)
                {
                    
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(
                            G.dv.modeConfig.GeneralPurposeCurrentValue,
                            Locale.getDefault().getLanguage()));
                }
                else
                {
                    tvCaptureInfo.setText(getString(R.string.format_recordtimelapse, value));
                }
                
            }
            else if (G.dv.Strmode.equals(CameraParmeras.Burst)
                    || G.dv.Strmode.equals(CameraParmeras.NewBurst))
            {
                layoutSetCapture.setVisibility(View.VISIBLE);
                String echangeMode = modelExchage(G.dv.Strmode);
                String sMode = echangeMode.toLowerCase();
                if (sMode.contains(" "))
                {
                    sMode = sMode.replaceAll(" ", "");
                }
                Log.d("12315643513", "updateSettingBarStr:  --------------2-----------------   "
                        + sMode);
                ivCaptureType.setImageResource(getResources().getIdentifier(
                        "ic_image_" + sMode, "drawable", getPackageName()));
                
                // 判断是否是新版的APP设备
                if (CameraParmeras.IsNewAPP)
                {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(
                            G.dv.modeConfig.GeneralPurposeCurrentValue,
                            Locale.getDefault().getLanguage()));
                }
                else
                {
                    tvCaptureInfo.setText(getString(R.string.format_burst_rate,
                            G.dv.prefer.burstCount));
                }
                
            }
            else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto))
            {
                layoutSetCapture.setVisibility(View.VISIBLE);
                String echangeMode = modelExchage(G.dv.Strmode);
                String sMode = echangeMode.toLowerCase();
                if (sMode.contains(" "))
                {
                    sMode = sMode.replaceAll(" ", "");
                }
                Log.d("12315643513", "updateSettingBarStr:  --------------3-----------------   "
                        + sMode);
                ivCaptureType.setImageResource(getResources().getIdentifier(
                        "ic_image_" + sMode, "drawable", getPackageName()));
                
                // 判断是否是新版的APP设备
                if (CameraParmeras.IsNewAPP)
                {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(
                            G.dv.modeConfig.GeneralPurposeCurrentValue,
                            Locale.getDefault().getLanguage()));
                }
                else
                {
                    tvCaptureInfo.setText(getString(R.string.format_timelpase,
                            G.dv.prefer.timelapseInterval));
                }
                
            }
            else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto))
            {
                layoutSetCapture.setVisibility(View.VISIBLE);
                String echangeMode = modelExchage(G.dv.Strmode);
                String sMode = echangeMode.toLowerCase();
                if (sMode.contains(" "))
                {
                    sMode = sMode.replaceAll(" ", "");
                }
                Log.d("451212", "updateSettingBarStr:  --------------4-----------------   "
                        + G.dv.prefer.timerCountDown);
                ivCaptureType.setImageResource(getResources().getIdentifier(
                        "ic_image_" + sMode, "drawable", getPackageName()));
                
                // 判断是否是新版的APP设备
                if (CameraParmeras.IsNewAPP)
                {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(
                            G.dv.modeConfig.GeneralPurposeCurrentValue,
                            Locale.getDefault().getLanguage()));
                }
                else
                {
                    tvCaptureInfo.setText(getString(R.string.format_timer,
                            G.dv.prefer.timerCountDown));
                    
                }
            }
            
        }
        else
        {
            // Modes on the no-setting list, and modes matched by no branch, leave the area either
            // hidden or as it was; only the listed ones reach this GONE.
            layoutSetCapture.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * 更新底部命令栏
     */
    private void updateCommandBar()
    {
        Log.d("hahahahahaha", "updateCommandBar:  -------------------------  更新底部命令栏");
        // On the numeric path the file browser and mode button show only while idle, so neither
        // can be used during a recording.
        if (G.dv.workState == 3)
        {
            ivBrowseFile.setVisibility(View.VISIBLE);
            layoutSetMode.setVisibility(View.VISIBLE);
        }
        else
        {
            ivBrowseFile.setVisibility(View.INVISIBLE);
            layoutSetMode.setVisibility(View.INVISIBLE);
        }
        
        // The mode icon is a level-list picked by the Nomode number.
        ivModeMenu.setImageLevel(G.dv.Nomode);
        
        switch (G.dv.Nomode)
        {
            case 0: // 普通拍照
                ivCommand.setImageResource(R.drawable.selector_capture);
                
                break;
            
            case 1: // 定时拍照
                // 是否作业
                if (G.dv.workState == 2)
                {
                    ivCommand.setImageResource(R.drawable.selector_capture_stop);
                }
                else
                {
                    ivCommand.setImageResource(R.drawable.selector_capture);
                }
                
                break;
            
            case 10: // 连拍
                ivCommand.setImageResource(R.drawable.selector_capture);
                
                break;
            
            case 11: // 延时拍照
                // 是否作业
                if (G.dv.workState == 1)
                {
                    ivCommand.setImageResource(R.drawable.selector_capture_stop);
                }
                else
                {
                    ivCommand.setImageResource(R.drawable.selector_capture);
                }
                
                break;
            
            case 12:
                ivCommand.setImageResource(R.drawable.selector_capture);
                
                break;
            
            // Recording modes 20 to 24 show the stop icon in working states 0, 4 and 5, and the
            // start icon in every other state.
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                // 统一处理录像的模式
                if (G.dv.workState != 0 && G.dv.workState != 5 && G.dv.workState != 4)
                { // 非作业状态显示开始
                    ivCommand.setImageResource(R.drawable.selector_record_start);
                }
                else
                { // 作业状态显示停止
                    ivCommand.setImageResource(R.drawable.selector_record_stop);
                }
                break;
            
            default:
                break;
        }
        
    }
    
    /**
     * 更新底部命令栏(新)
     */
    private void updateCommandBarStr()
    {
        Log.d("hahahahahaha",
                "updateCommandBarStr:  ----------------------------  更新底部命令栏(新版) ");
        // On the string path these two buttons always show. Mode changes are refused at click time
        // instead, by the workStateStr check in the mode listener.
        ivBrowseFile.setVisibility(View.VISIBLE);
        layoutSetMode.setVisibility(View.VISIBLE);
        String imageResourcePath = null;
        if (G.dv.Strmode.equals(CameraParmeras.NormalVideo)
                || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo)
                || G.dv.Strmode.equals(CameraParmeras.CarMode)
                || G.dv.Strmode.equals(CameraParmeras.NewCarLooping)
                || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)
                || G.dv.Strmode.equals(CameraParmeras.VideoPhoto)
                || G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto)
                || G.dv.Strmode.equals(CameraParmeras.SlowRec)
                || G.dv.Strmode.equals(CameraParmeras.NewUnderWater)
                || G.dv.Strmode.equals(CameraParmeras.NewQuickStories)
                || G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)
                || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion))
        
        {
            // The mode icon comes from the same name-based lookup as in updateSettingBarStr, so
            // every mode needs an ic_image_ drawable with the stripped, lowercased name.
            imageResourcePath = "ic_image_" + modelExchage(G.dv.Strmode).toLowerCase();
            if (imageResourcePath.contains(" "))
            {
                imageResourcePath = imageResourcePath.replaceAll(" ", "");
            }
            
            ivModeMenu.setImageResource(getResources().getIdentifier(imageResourcePath,
                    "drawable", getPackageName()));
            
            // Video modes choose between the record start and stop icons by the working state
            // alone.
            if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
            {
                ivCommand.setImageResource(R.drawable.selector_record_stop);
            }
            else
            {
                ivCommand.setImageResource(R.drawable.selector_record_start);
            }
        }
        else
        {
            // Timer and interval photo switch between the capture and capture-stop icons. Single
            // photo, burst, night photo and raw photo always show the capture icon.
            if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto))
            { // 普通照相
                ivCommand.setImageResource(R.drawable.selector_capture);
            }
            else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto))
            { // 定时照相
            
                // 是否作业
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
                {
                    ivCommand.setImageResource(R.drawable.selector_capture_stop);
                }
                else
                {
                    ivCommand.setImageResource(R.drawable.selector_capture);
                }
            }
            else if (G.dv.Strmode.equals(CameraParmeras.Burst)
                    || G.dv.Strmode.equals(CameraParmeras.NewBurst))
            { // 连拍照相
                ivCommand.setImageResource(R.drawable.selector_capture);
                
            }
            else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto))
            { // 延时照相
              // 是否作业
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
                {
                    ivCommand.setImageResource(R.drawable.selector_capture_stop);
                }
                else
                {
                    ivCommand.setImageResource(R.drawable.selector_capture);
                }
                
            }
            else
            {
                if (G.dv.Strmode.equals(CameraParmeras.NewRawPhoto)
                        || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto))
                {
                    ivCommand.setImageResource(R.drawable.selector_capture);
                    
                }
            }
            imageResourcePath = "ic_image_" + modelExchage(G.dv.Strmode).toLowerCase();
            if (imageResourcePath.contains(" "))
            {
                imageResourcePath = imageResourcePath.replaceAll(" ", "");
            }
            ivModeMenu.setImageResource(getResources().getIdentifier(imageResourcePath,
                    "drawable", getPackageName()));
        }
        
    }
    
    /**
     * 将模式名转换为图片资源名所用的名字
     * 
     * @param ModelName
     * @return
     */
    private String modelExchage(String ModelName)
    {
        // Maps both the short and the spaced form of a mode name to one key used for icon names.
        // Quick Stories, Under Water, Time Stretch and the night and raw photo modes keep their
        // spaced names, which callers then lowercase and strip of spaces; "Time Stretch" becomes
        // "timestretch", for example. A name not listed gives an empty string, so the icon name is
        // just "ic_image_".
        String ModelNameResult = "";
        if (ModelName.equals("NormalVideo")
                || ModelName.equals("Normal Video"))
        {
            ModelNameResult = "NormalVideo";
            
        }
        else if (ModelName.equals("VideoLapse")
                || ModelName.equals("Timelapse Video"))
        {
            ModelNameResult = "VideoLapse";
        }
        else if (ModelName.equals("SlowRec")
                || ModelName.equals("Slow Motion"))
        {
            ModelNameResult = "SlowRec";
            
        }
        else if (ModelName.equals("CarMode")
                || ModelName.equals("Car Looping"))
        {
            ModelNameResult = "CarMode";
            
        }
        else if (ModelName.equals("VideoPhoto")
                || ModelName.equals("Video and Photo"))
        {
            ModelNameResult = "VideoPhoto";
            
        }
        else if (ModelName.equals("Quick Stories"))
        {
            ModelNameResult = "Quick Stories";
            
        }
        else if (ModelName.equals("Under Water"))
        {
            ModelNameResult = "Under Water";
            
        }
        else if (ModelName.equals("Time Stretch"))
        {
            ModelNameResult = "Time Stretch";
            
        }
        else if (ModelName.equals("NormalPhoto")
                || ModelName.equals("Normal Photo"))
        {
            ModelNameResult = "NormalPhoto";
            
        }
        else if (ModelName.equals("PhotoLapse")
                || ModelName.equals("Timelapse Photo"))
        {
            ModelNameResult = "PhotoLapse";
            
        }
        else if (ModelName.equals("TimerPhoto")
                || ModelName.equals("Timing Photo"))
        {
            ModelNameResult = "TimerPhoto";
            
        }
        else if (ModelName.equals("Burst")
                || ModelName.equals("Burst Photo"))
        {
            ModelNameResult = "Burst";
            
        }
        else if (ModelName.equals("Night Photo"))
        {
            ModelNameResult = "Night Photo";
            
        }
        else if (ModelName.equals("Night Timelapse Photo"))
        {
            ModelNameResult = "Night Timelapse Photo";
        }
        else if (ModelName.equals("Raw Photo"))
        {
            ModelNameResult = "Raw Photo";
        }
        
        return ModelNameResult;
    }
    
    /**
     * 更新视频区域的录像标识和时间
     */
    private void updateVideoArea()
    {
        // 判断是否是NewApp
        if (CameraParmeras.IsNewAPP)
        {
            // Shows or hides the markers drawn on the video: record sign, elapsed time, loop icon
            // and countdown. On the string path, working video modes show the record sign and
            // time, and video timelapse also shows the loop icon; working photo modes show only
            // the time. The working-end state hides every marker.
            if (G.dv.Strmode.equals(CameraParmeras.NormalVideo)
                    || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo)
                    || G.dv.Strmode.equals(CameraParmeras.CarMode)
                    || G.dv.Strmode.equals(CameraParmeras.NewCarLooping)
                    || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)
                    || G.dv.Strmode.equals(CameraParmeras.VideoPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.SlowRec)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)
                    || G.dv.Strmode.equals(CameraParmeras.NewQuickStories)
                    || G.dv.Strmode.equals(CameraParmeras.NewUnderWater)
                    || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion))
            {
                Log.d("908908809121", "updateVideoArea:  ----------------------   更新视频区域UI界面");
                // The countdown area belongs to timer photo on the numeric path, so it stays
                // hidden in every string-path video mode.
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END)
                { // 非作业状态隐藏
                    hideAllVideoOSD();
                }
                else
                {
                    // 隐藏倒计时区域
                    tvCountDownTime.setVisibility(View.INVISIBLE);
                    ivCountDownBackground.setVisibility(View.INVISIBLE);
                    Log.d("45646546", "updateVideoArea:  -----------------   显示1");
                    ivRecordSign.setVisibility(View.VISIBLE);
                    tvRecordTime.setVisibility(View.VISIBLE);
                    if (G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                            || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo))
                    { // 延时视频
                        ivLoopRecording.setVisibility(View.VISIBLE);
                    }
                    if (G.dv.Strmode.equals(CameraParmeras.Burst)
                            || G.dv.Strmode.equals(CameraParmeras.NewBurst))
                    {// 连拍
                        Log.d("45646546", "updateVideoArea:  -----------------   隐藏2");
                        tvRecordTime.setVisibility(View.INVISIBLE);
                    }
                }
                
            }
            else if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.Burst)
                    || G.dv.Strmode.equals(CameraParmeras.NewBurst)
                    || G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse))
            {
                // Photo modes never show the record sign or the loop icon. A working burst hides
                // the time as well, because burst starts no timer.
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END)
                { // 非作业状态隐藏
                    hideAllVideoOSD();
                }
                else
                {
                    // 隐藏倒计时区域
                    tvCountDownTime.setVisibility(View.INVISIBLE);
                    ivCountDownBackground.setVisibility(View.INVISIBLE);
                    // 隐藏录像标志和循环录像标志
                    ivRecordSign.setVisibility(View.GONE);
                    ivLoopRecording.setVisibility(View.GONE);
                    if (G.dv.Strmode.equals(CameraParmeras.Burst)
                            || G.dv.Strmode.equals(CameraParmeras.NewBurst))
                    {
                        Log.d("45646546", "updateVideoArea:  -----------------   隐藏3");
                        tvRecordTime.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        Log.d("45646546", "updateVideoArea:  -----------------   显示2");
                        tvRecordTime.setVisibility(View.VISIBLE);
                    }
                }
                
            }
            
        }
        else
        {
            // On the numeric path, timer photo (state 2) shows the countdown, interval photo
            // (state 1) shows the elapsed time, and recording modes show the sign and time in
            // states 0, 4 and 5. Modes 0, 10 and 12 always hide every marker.
            switch (G.dv.Nomode)
            {
                case 0: // 普通拍照
                case 10: // 连拍
                    hideAllVideoOSD();
                    break;
                
                case 1: // 定时拍照
                    if (G.dv.workState == 2)
                    {
                        tvCountDownTime.setVisibility(View.VISIBLE);
                        ivCountDownBackground.setVisibility(View.VISIBLE);
                        // 隐藏录像标志和循环录像标志
                        ivLoopRecording.setVisibility(View.GONE);
                        ivRecordSign.setVisibility(View.INVISIBLE);
                        Log.d("45646546", "updateVideoArea:  -----------------   隐藏3");
                        tvRecordTime.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        hideAllVideoOSD();
                    }
                    
                    break;
                
                case 11: // 延时拍照
                    if (G.dv.workState == 1)
                    {
                        tvCountDownTime.setVisibility(View.INVISIBLE);
                        ivCountDownBackground.setVisibility(View.INVISIBLE);
                        ivRecordSign.setVisibility(View.GONE);
                        ivLoopRecording.setVisibility(View.GONE);
                        Log.d("45646546", "updateVideoArea:  -----------------   显示4");
                        tvRecordTime.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        hideAllVideoOSD();
                    }
                    
                    break;
                
                case 12:
                    hideAllVideoOSD();
                    break;
                
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    if (G.dv.workState != 0 && G.dv.workState != 5 && G.dv.workState != 4)
                    {
                        hideAllVideoOSD();
                    }
                    else
                    {
                        // 隐藏倒计时区域
                        tvCountDownTime.setVisibility(View.INVISIBLE);
                        ivCountDownBackground.setVisibility(View.INVISIBLE);
                        
                        // 显示录像标志
                        ivRecordSign.setVisibility(View.VISIBLE);
                        Log.d("45646546", "updateVideoArea:  -----------------   显示3");
                        tvRecordTime.setVisibility(View.VISIBLE);
                        
                        // 显示循环录像标志
                        if (G.dv.Nomode == 21)
                        {
                            // The loop icon shows only for mode 21, loop recording.
                            ivLoopRecording.setVisibility(View.VISIBLE);
                        }
                    }
                    
                    break;
                
                default:
                    break;
            }
        }
    }
    
    /**
     * [查找包含组件]
     */
    private void findIncludedViews()
    {
        // Shows the fragment for the current orientation, hides the other and points all bar
        // fields at the visible one. setButtonListeners must follow, because the listeners belong
        // to view objects.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutFragPort.setVisibility(View.GONE);
            layoutFragLand.setVisibility(View.VISIBLE);
            findViewsFromFrag(layoutFragLand);
        }
        else
        {
            layoutFragLand.setVisibility(View.GONE);
            layoutFragPort.setVisibility(View.VISIBLE);
            findViewsFromFrag(layoutFragPort);
        }
    }
    
    /**
     * [更新界面显示]
     */
    private void updateUIByModeAndWorkState()
    {
        // Full refresh in a fixed order: info bar, command bar, setting bar, video markers and, on
        // the string path, the short-video controls. Each step reads G.dv directly, so the refresh
        // must run on the main thread after G.dv holds the new state.
        updateInfoBar();
        // 判断是否是新版APP设备
        if (CameraParmeras.IsNewAPP)
        {
            Log.d("908908809121", "updateUIByModeAndWorkState:  ----------   更新按钮");
            updateCommandBarStr();
        }
        else
        {
            updateCommandBar();
        }
        // 判断是否是新版APP设备
        if (CameraParmeras.IsNewAPP)
        {
            updateSettingBarStr(3);
        }
        else
        {
            updateSettingBar();
        }
        updateVideoArea();
        // 判断是否是新版APP设备
        if (CameraParmeras.IsNewAPP)
        {
            updateShortVideoState();
        }
    }
    
    /**
     * 更新 Time Stretch / Quick Stories 的UI界面
     */
    private void updateShortVideoState()
    {
        // Time Stretch shows only the pause/resume button while working, with its icon chosen by
        // CurrentTimeStretchState. Quick Stories shows the countdown and the add-time button while
        // working and starts the countdown, which does nothing if it is already running. Leaving
        // the working state stops and resets the countdown. Every other mode hides both controls.
        if (G.dv.Strmode.equals(CameraParmeras.NewTimeStretch))
        {
            ShortVideoCountdown.setVisibility(View.INVISIBLE);
            // 作业中才显示
            if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
            {
                StartSlowStartStopRec.setVisibility(View.VISIBLE);
                // 更改图标
                if (CurrentTimeStretchState == 0)
                {
                    StartSlowStartStopRec.setImageResource(R.drawable.time_stretch_rec_start);
                }
                else
                {
                    StartSlowStartStopRec.setImageResource(R.drawable.time_stretch_rec_stop);
                }
            }
            else
            {
                StartSlowStartStopRec.setVisibility(View.INVISIBLE);
            }
            
        }
        else if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories))
        {
            // 作业中才显示
            if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR)
            {
                // 显示倒计时
                ShortVideoCountdown.setVisibility(View.VISIBLE);
                // 显示增加时间
                StartSlowStartStopRec.setVisibility(View.VISIBLE);
                StartSlowStartStopRec
                        .setImageResource(R.drawable.short_video_add_time_draw);
                // 开始倒计时
                startCountDown();
                
            }
            else
            {
                ShortVideoCountdown.setVisibility(View.INVISIBLE);
                StartSlowStartStopRec.setVisibility(View.INVISIBLE);
                // 停止计时器。
                stopCountDown();
            }
            
        }
        else
        {
            ShortVideoCountdown.setVisibility(View.INVISIBLE);
            StartSlowStartStopRec.setVisibility(View.INVISIBLE);
        }
        
    }
    
    private void setSurfaceBlack()
    {
        // Paints the surface opaque black only while it exists. lockCanvas returns null when the
        // surface cannot be locked, and then nothing is drawn.
        if (bSurfaceOK)
        {
            SurfaceHolder holder = surface.getHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas != null)
            {
                canvas.drawARGB(0xFF, 0, 0, 0);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
    
    private void hideAllVideoOSD()
    {
        // The loop icon uses GONE and the others use INVISIBLE, so only the loop icon gives up its
        // space in the layout.
        ivRecordSign.setVisibility(View.INVISIBLE);
        Log.d("45646546", "updateVideoArea:  -----------------   隐藏4");
        tvRecordTime.setVisibility(View.INVISIBLE);
        ivLoopRecording.setVisibility(View.GONE);
        ivCountDownBackground.setVisibility(View.INVISIBLE);
        tvCountDownTime.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 隐藏弹出的窗口
     * 
     * @param source 来源
     */
    private void hidePopwinMenu(int source)
    {
        // Dismissing the popup fires its dismiss listener, which refreshes the UI or restarts the
        // auto-hide.
        Log.d("12131", "hidePopwinMenu:  ---------------------   dimiss   " + source);
        // 判断窗口是否显示
        if (mWindow != null && mWindow.isShowing())
        {
            mWindow.dismiss();
        }
    }
    
    /**
     * Registered in initView for ACTION_CLOSE_SYSTEM_DIALOGS and unregistered in onDestroy.
     */
    private class HomeKeyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            // 处理home键事件
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                // The reason extra may be missing, which is why it is checked for null before the
                // comparison.
                String reason = intent.getStringExtra("reason");
                if (reason != null)
                {
                    if (reason.equals("homekey"))
                    {
                        
                    }
                }
                
            }
            
        }
    }
    
    /**
     * Back finishes the activity. The event is still passed to the default handling afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 处理后退键
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.d(TAG, "KeyEvent.KEYCODE_BACK4");
            this.finish();
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Turns player callbacks into delayed MSG_PLAYER_CONNECT messages. The handler removes pending
     * connects before each attempt, so a burst of callbacks leads to a single reconnect.
     */
    class AhPlayerListener implements HiCamPlayer.HiCamPlayerStateListener
    {
        
        @Override
        public void onASRChange(HiCamPlayer player)
        {
        }
        
        @Override
        public void onError(HiCamPlayer player, String msg, int extra)
        {
            Log.e(TAG, "player onError " + msg);
            // No reconnect happens during numeric state 5, without a surface or while the camera
            // sleeps, because those are the states that release the player.
            if (G.dv.workState != 5 && bSurfaceOK && !G.dv.isSleeping)
            {
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 500);
            }
        }
        
        @Override
        public void onFinish(HiCamPlayer player)
        {
            // A finished stream reconnects 250 ms later, with none of the checks that onError
            // makes.
            handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 250);
        }
        
        @Override
        public void onBufferingUpdate(HiCamPlayer player, int percent)
        {
        }
        
        @Override
        public void onStateChange(HiCamPlayer player, HiCamPlayer.HiCamPlayerState state)
        {
            // Any state change that leaves the player not playing retries in 250 ms, including the
            // changes that occur while it is still starting.
            if (!player.isPlaying())
            {
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 250);
            }
        }
        
    }
    
    /**
     * Parses the broadcast's "data" text with the parser for the current path and applies state
     * messages. A receiver registered this way runs onReceive on the main thread, so the handlers
     * may change views directly.
     */
    class MessageReceiver extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String msg = intent.getStringExtra("data");
            
            Log.d("yingxinqaunak98", "onReceive:  -------------------------  接收到来自DV主动发过来的消息  " + msg);
            Message message = null;
            // 判断是否是新版APP设备
            if (CameraParmeras.IsNewAPP)
            {
                // The string-path parser yields SyncStateMessageStr and the numeric one yields
                // SyncStateMessage. The casts below rely on the same IsNewAPP check matching the
                // parser used here.
                message = SyncMessageManager.parseSyncMessageStr(msg);
            }
            else
            {
                message = SyncMessageManager.parseSyncMessage(msg);
            }
            
            // A message that does not parse, or has any other kind, is ignored.
            if (message != null)
            {
                switch (message.what)
                {
                    case SyncMessageManager.MSG_SYNC_STATE:
                        Log.d("yingxinqaunak98", "onReceive: -----------------   收到消息 开始同步");
                        // 处理状态同步消息
                        if (CameraParmeras.IsNewAPP)
                        {
                            processMsgSyncStateStr((SyncStateMessageStr) message.obj);
                        }
                        else
                        {
                            processMsgSyncState((SyncStateMessage) message.obj);
                        }
                        break;
                    
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * Follows Wi-Fi signal strength and connections while the screen is resumed.
     */
    class WifiBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            
            String action = intent.getAction();
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            Log.d("1657982131651", "onReceive:  -------------------------------   " + action);
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION))
            {
                // signal strength changed
                WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                // calculateSignalLevel with 5 levels gives 0 to 4, which picks the Wi-Fi icon from
                // its level list.
                int level = WifiManager.calculateSignalLevel(wifiinfo.getRssi(), 5);
                
                ivWifiSignal.setImageLevel(level);
            }
            else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                // wifi connected or disconnected
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.d(TAG, "networkInfo.getDetailedState:" + networkInfo.getDetailedState());
                // On a connect, the first SSID since onStop is remembered. A later connect to a
                // different SSID returns early and leaves the MAC address as it was; the same SSID
                // refreshes it.
                if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
                {
                    String strSSID = disconnectReceiver.mHiWifiManager.getConnectWifiName();
                    if (mStrSSID == null || mStrSSID.equals(""))
                    {
                        mStrSSID = strSSID;
                    }
                    else if (strSSID != null && !mStrSSID.equals(strSSID))
                    {
                        // switched to another network
                        Log.d(TAG, "startWifiSet");
                        return;
                    }
                    
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null)
                    {
                        G.dv.macAddress = wifiInfo.getBSSID();
                    }
                    
                }
                
            }
        }
    }
    
    /**
     * Runs on the Timer thread every 3 s. A null LED state means the camera did not answer, and
     * that round is skipped. Otherwise the task refreshes SD and battery information, loads device
     * attributes once, loads preferences once per start, and posts MSG_STATE_INFO so the info bar
     * redraws on the main thread.
     */
    class UpdateStateTask extends TimerTask
    {
        
        @Override
        public void run()
        {
            if (G.dv.getLedState() == null)
            {
                Log.d("908908807", "run: -----------------------------  dv.getLedState()是空的 ");
            }
            else
            {
                G.dv.getSdCardInfo();
                G.dv.getBatteryInfo();
                if (!deviceAttrLoaded)
                {
                    // Only a return of 0 counts as loaded. Any other result is tried again on the
                    // next round.
                    if (G.dv.getDeviceAttr(G.dv.deviceAttr) == 0)
                    {
                        deviceAttrLoaded = true;
                    }
                }
                
                if (!remotePreferLoaded)
                {
                    Log.d("456465312", "onStart:  ---------------------bbbbb");
                    if (CameraParmeras.IsNewAPP)
                    {
                        Log.d("456465312", "onStart:  ---------------------ccccc");
                        // The string path posts the mode-item reload to the main looper after 1 s.
                        // remotePreferLoaded is set at once below, so later rounds queue no second
                        // reload.
                        new Handler(getMainLooper()).postDelayed(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                // 设置当前模式所有相对应的值(新)
                                initCurModeSetItem(1);
                                
                            }
                        }, 1000);
                        
                    }
                    else
                    {
                        Log.d("456465312", "onStart:  ---------------------ddddd");
                        G.dv.loadRemotePreferences();
                        // On the numeric path the preferences are loaded on this timer thread. The
                        // full UI refresh that reads them is then handed to the main thread.
                        handler.sendEmptyMessage(MSG_PREFERENCE_LOADED);
                    }
                    remotePreferLoaded = true;
                }
                // Sent every round that the camera answered, so battery and storage redraw every
                // three seconds.
                handler.sendEmptyMessage(MSG_STATE_INFO);
            }
            
        }
        
    }
    
    /**
     * Timer and task for the Quick Stories countdown. stopCountDown drops both, because a
     * cancelled Timer cannot schedule again and a TimerTask can be scheduled only once.
     */
    private Timer quickStoriesTimer;
    private TimerTask quickStoriesTask;
    
    /**
     * Quick Stories 开启倒计时
     */
    private void startCountDown()
    {
        // 判断倒计时是否开启
        if (!IsCountNow)
        {
            // 设置状态为开启
            IsCountNow = true;
            // Starts the 1 s countdown unless IsCountNow shows one is running. The first tick
            // comes after 500 ms. With CurrentSecond at 15, the ticks show 15 down to 0 over 16 s,
            // and the next tick finds -1 and asks the main thread to stop and reset. Each accepted
            // add-time press makes this 5 s longer.
            Log.d("453431231", "startCountDown:  ------------------------  START");
            // 判断计时器是否为空
            if (quickStoriesTimer == null)
            {
                quickStoriesTimer = new Timer();
            }
            // 判断定时任务是否为空
            if (quickStoriesTask == null)
            {
                quickStoriesTask = new TimerTask()
                {
                    
                    @Override
                    public void run()
                    {
                        // The value is posted for display first and then decremented, so 0 is
                        // still shown before the stop.
                        if (CurrentSecond >= 0)
                        {
                            // 更新倒计时文本
                            shortVideoHandler.sendEmptyMessage(0);
                            CurrentSecond--;
                        }
                        else
                        {
                            // 关闭定时器 (on the main thread, since it hides the countdown)
                            shortVideoHandler.sendEmptyMessage(3);
                            
                        }
                        
                    }
                };
            }
            // Delay 500 ms, then every 1000 ms. This runs on the Timer's own thread, so all view
            // changes go through shortVideoHandler.
            quickStoriesTimer.schedule(quickStoriesTask, 500, 1000);
            // 显示
            ShortVideoCountdown.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * True from startCountDown until stopCountDown. It keeps repeated UI refreshes from scheduling
     * a second task.
     */
    private boolean IsCountNow;
    
    /**
     * 停止倒计时。
     */
    private void stopCountDown()
    {
        // Resets to 15 s and clears the text, so the next start counts from the full length. Views
        // change here, so this must run on the main thread, which is why the timer task posts case
        // 3 instead of calling it.
        if (quickStoriesTimer != null)
        {
            quickStoriesTimer.cancel();
            quickStoriesTimer = null;
        }
        if (quickStoriesTask != null)
        {
            quickStoriesTask.cancel();
            quickStoriesTask = null;
        }
        // 当前没在工作
        IsCountNow = false;
        // 重置秒数
        CurrentSecond = 15;
        ShortVideoCountdown.setText("");
        ShortVideoCountdown.setVisibility(View.INVISIBLE);
        
    }
    
    /**
     * A press shows the bars, refreshes them and cancels the auto-hide; lifting the finger
     * schedules the hide 5 s later.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // 显示出隐藏的布局
                isShowOverlay = true;
                // 移除全屏显示任务
                handler.removeCallbacks(fullScreenTask);
                
                layoutInfoBar.setVisibility(View.VISIBLE);
                layoutSettingBar.setVisibility(View.VISIBLE);
                layoutCommandBar.setVisibility(View.VISIBLE);
                
                // 判断是否是新版APP设备
                if (CameraParmeras.IsNewAPP)
                {
                    // 更新顶部设置栏数据(新)
                    updateSettingBarStr(4);
                }
                else
                {
                    // 更新设置栏的数据
                    updateSettingBar();
                }
                // 判断是否是新版APP设备
                if (CameraParmeras.IsNewAPP)
                {
                    updateCommandBarStr();
                }
                else
                {
                    updateCommandBar();
                }
                updateInfoBar();
                break;
            
            case MotionEvent.ACTION_UP:
                handler.postDelayed(fullScreenTask, 5 * 1000);
                break;
            
            default:
                break;
        }
        // Returning true claims the gesture, so the matching ACTION_UP is delivered here and the
        // auto-hide gets scheduled.
        return true;
    }
    
    /**
     * EventBus delivers these on the main thread. Type 0 asks for a full refresh. Type 1 is
     * treated as a successful setting change and goes through MSG_SETTING_CHANGED with result 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event)
    {
        switch (event.getMESSAGE_TYPE())
        {
            case 0:
                // 更新界面显示
                Log.d("12315643513",
                        "switchWorkState:  ------------11------------   更新左上角的显示设置参数");
                updateUIByModeAndWorkState();
                break;
            
            case 1:
                Log.d("avbngscvx", "onMessageEvent:  -------------  更新UI");
                Message msg = handler.obtainMessage();
                msg.what = MSG_SETTING_CHANGED;
                msg.arg1 = 0;
                handler.sendMessage(msg);
                
                break;
            default:
                break;
        }
        
    }
    
    // 模式选择窗口关闭监听
    class ModeWindowDismissListener implements PopupWindow.OnDismissListener
    {
        /**
         * After the mode popup closes, the UI is refreshed for whatever mode is now set, and the
         * auto-hide is restarted, because the click that opened the popup cancelled it.
         */
        @Override
        public void onDismiss()
        {
            Log.d(TAG, "Mode Window onDismiss()");
            
            Log.d("12315643513",
                    "switchWorkState:  ------------7------------   更新左上角的显示设置参数");
            updateUIByModeAndWorkState();
            
            updateInfoBar();
            resetFullScreenTask();
            
        }
        
    }
    
    /**
     * [全屏显示任务]只隐藏浮层布局，并非真正全屏
     */
    class FullScreenTask implements Runnable
    {
        /**
         * isShowOverlay records the hidden state, so processMsgConfigurationChanged keeps the bars
         * hidden after rotation and updateSettingBar sees it.
         */
        @Override
        public void run()
        {
            
            Log.d(TAG, "Set FullScreen");
            isShowOverlay = false;
            
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutSettingBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
            
            ivPower.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 将按钮的触摸事件转给界面的触摸处理
     */
    class setTouchListener implements View.OnTouchListener
    {
        
        /**
         * Forwards button touches to onTouchEvent, so touching a button also shows the bars and
         * restarts the auto-hide. Returning false lets the button still handle its own click.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            MainActivity.this.onTouchEvent(event);
            return false;
        }
        
    }
    
    /**
     * Opens the value picker for the current mode. The string path uses a GeneralPopupWindow with
     * the comma-separated option list for the four adjustable mode groups; the numeric path uses
     * the time, burst or record-timelapse popup, chosen by Nomode. The auto-hide is cancelled
     * while the picker is open and restarted when it closes.
     */
    class CaptureSettingListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            handler.removeCallbacks(fullScreenTask);
            hidePopwinMenu(3);
            
            if (CameraParmeras.IsNewAPP)
            {
                
                // Nothing opens on the string path until initCurModeSetItem has filled the option
                // list.
                if (G.dv.modeConfig.GeneralPurposeValuesList != null)
                {
                    
                    // 判断当前模式
                    if (G.dv.Strmode.equals(CameraParmeras.Burst)
                            || G.dv.Strmode.equals(CameraParmeras.NewBurst))
                    {
                        // 连拍
                        Log.d("12315643513", "onClick:  -------------2-----------   Burst");
                        mWindow = new GeneralPopupWindow(MainActivity.this,
                                G.dv.modeConfig.GeneralPurposeValuesList.split(","),
                                G.dv.modeConfig.GeneralPurposeCurrentValue);
                        
                    }
                    else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                            || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                            || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto))
                    {
                        // 延时拍照
                        Log.d("12315643513", "onClick:  ------------3------------   PhotoLapse");
                        
                        mWindow = new GeneralPopupWindow(MainActivity.this,
                                G.dv.modeConfig.GeneralPurposeValuesList.split(","),
                                G.dv.modeConfig.GeneralPurposeCurrentValue);
                        
                    }
                    else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                            || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto))
                    {
                        // 定时拍照
                        Log.d("12315643513", "onClick:  -----------4-------------   TimerPhoto");
                        mWindow = new GeneralPopupWindow(MainActivity.this,
                                G.dv.modeConfig.GeneralPurposeValuesList.split(","),
                                G.dv.modeConfig.GeneralPurposeCurrentValue);
                        
                    }
                    else if (G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                            || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo))
                    {
                        // 延时录像
                        Log.d("12315643513", "onClick:  -------------5-----------   VideoLapse");
                        
                        mWindow = new GeneralPopupWindow(MainActivity.this,
                                G.dv.modeConfig.GeneralPurposeValuesList.split(","),
                                G.dv.modeConfig.GeneralPurposeCurrentValue);
                        
                    }
                }
            }
            else
            {
                switch (G.dv.Nomode)
                {
                    case 1: // 定时拍照
                        
                        mWindow = new PopupWindowTime(MainActivity.this,
                                G.dv.prefer.timerCountDown);
                        break;
                    
                    case 10: // 连拍
                        
                        mWindow = new PopupWindowBurst(MainActivity.this,
                                G.dv.prefer.burstTime,
                                G.dv.prefer.burstCount);
                        break;
                    
                    case 11: // 延时拍照
                        
                        mWindow = new PopupWindowTime(MainActivity.this,
                                G.dv.prefer.timelapseInterval);
                        break;
                    
                    case 22: // 延时录像
                        
                        mWindow = new PopupWindowRecordTimelapse(MainActivity.this,
                                G.dv.prefer.recordTimelapse);
                        break;
                    
                    default:
                        // 没有对应模式的处理事件
                        break;
                }
            }
            
            // Landscape places the picker at the bottom-left, offset by the anchor's width and 32
            // px from the bottom. Portrait drops it below the capture-setting area.
            if (mWindow != null)
            {
                mWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        Log.d(TAG, "PopupWindow onDismiss()");
                        
                        resetFullScreenTask();
                    }
                });
                
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    mWindow.showAtLocation(layoutSetCapture, Gravity.BOTTOM | Gravity.LEFT,
                            layoutSetCapture.getWidth(), 32);
                    Log.d("12315643513", "onClick:  -------------1--------   show");
                }
                else
                {
                    Log.d("12315643513", "onClick:  -------------2--------   show");
                    mWindow.showAsDropDown(layoutSetCapture, 0, 0);
                }
            }
        }
        
    }
    
    /**
     * [选择连拍频率窗口]
     */
    class PopupWindowBurst extends PopupWindow
    {
        /**
         * A picker for the number of burst shots, with eight rows for 2, 3, 5, 10, 15, 20, 25 and
         * 30 shots, each row tagged with its count. A worker thread shows the rows whose count is
         * in the camera's list. The row for the current setting is marked. A click sends the new
         * value, stores it in the preferences on success and reports the result through
         * MSG_SETTING_CHANGED, while the popup closes at once.
         */
        private LinearLayout[] layoutBurstRows;
        private ImageView[] ivSelectedMarks;
        private String[] values;
        
        public PopupWindowBurst(Context context, int burstTime, final int burstCount)
        {
            // The last argument makes the popup focusable. Together with setOutsideTouchable and
            // the background drawable set below, a touch outside the popup closes it.
            super(LayoutInflater.from(context).inflate(R.layout.menu_burst, null),
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    true);
            
            View content = getContentView();
            layoutBurstRows = new LinearLayout[8];
            ivSelectedMarks = new ImageView[8];
            
            layoutBurstRows[0] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_2);
            layoutBurstRows[1] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_3);
            layoutBurstRows[2] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_5);
            layoutBurstRows[3] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_10);
            layoutBurstRows[4] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_15);
            layoutBurstRows[5] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_20);
            layoutBurstRows[6] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_25);
            layoutBurstRows[7] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_30);
            
            // Each row's tag is its shot count as an Integer, which the visibility pass compares
            // with the parsed list entries.
            layoutBurstRows[0].setTag(2);
            layoutBurstRows[1].setTag(3);
            layoutBurstRows[2].setTag(5);
            layoutBurstRows[3].setTag(10);
            layoutBurstRows[4].setTag(15);
            layoutBurstRows[5].setTag(20);
            layoutBurstRows[6].setTag(25);
            layoutBurstRows[7].setTag(30);
            
            layoutBurstRows[1] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_3);
            layoutBurstRows[2] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_5);
            layoutBurstRows[3] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_10);
            layoutBurstRows[4] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_15);
            layoutBurstRows[5] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_20);
            layoutBurstRows[6] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_25);
            layoutBurstRows[7] = (LinearLayout) content.findViewById(R.id.layoutRowBurst_1_30);
            
            ivSelectedMarks[0] = (ImageView) content.findViewById(R.id.ivBurst12Selected);
            ivSelectedMarks[1] = (ImageView) content.findViewById(R.id.ivBurst13Selected);
            ivSelectedMarks[2] = (ImageView) content.findViewById(R.id.ivBurst15Selected);
            ivSelectedMarks[3] = (ImageView) content.findViewById(R.id.ivBurst110Selected);
            ivSelectedMarks[4] = (ImageView) content.findViewById(R.id.ivBurst115Selected);
            ivSelectedMarks[5] = (ImageView) content.findViewById(R.id.ivBurst120Selected);
            ivSelectedMarks[6] = (ImageView) content.findViewById(R.id.ivBurst125Selected);
            ivSelectedMarks[7] = (ImageView) content.findViewById(R.id.ivBurst130Selected);
            
            new Thread()
            {
                @Override
                public void run()
                {
                    String v;
                    if (!CameraParmeras.IsNewAPP)
                    {
                        v = G.dv.modeConfig.multiBurstRateValues;
                    }
                    else
                    {
                        v = G.dv.modeConfig.GeneralPurposeValuesList;
                    }
                    // Entries such as "10 Photos" become 10 once "Photos" and the spaces are
                    // removed, and the row tagged 10 is then shown.
                    if (v != null)
                    {
                        values = v.split(",");
                        
                        // 只显示设备支持的连拍张数
                        for (String value : values)
                        {
                            for (LinearLayout layout : layoutBurstRows)
                            {
                                if (!value.equals(""))
                                {
                                    value = value.replace("Photos", "");
                                    if (value.contains(" "))
                                    {
                                        value = value.replaceAll(" ", "");
                                    }
                                    Integer IntValue = Integer.valueOf(value);
                                    if (IntValue == (Integer) layout.getTag())
                                    {
                                        layout.setVisibility(View.VISIBLE);
                                        
                                        break;
                                    }
                                }
                                
                            }
                            
                        }
                    }
                }
                
            }.start();
            
            // 设置可以外部点击事件
            setOutsideTouchable(true);
            // 可以点击内容的区域
            setTouchable(true);
            
            // 设置背景透明
            setBackgroundDrawable(new ColorDrawable(0));
            
            // 当前选中的行
            int row = 0;
            // Only burstTime 1 selects a row: burstCount 10 marks row 3, for example. A pair that
            // matches no row leaves row 0 marked.
            if (burstTime == 1 && burstCount == 2)
            {
                row = 0;
            }
            
            if (burstTime == 1 && burstCount == 3)
            {
                row = 1;
            }
            else if (burstTime == 1 && burstCount == 5)
            {
                row = 2;
            }
            else if (burstTime == 1 && burstCount == 10)
            {
                row = 3;
            }
            else if (burstTime == 1 && burstCount == 15)
            {
                row = 4;
            }
            else if (burstTime == 1 && burstCount == 20)
            {
                row = 5;
            }
            else if (burstTime == 1 && burstCount == 25)
            {
                row = 6;
            }
            else if (burstTime == 1 && burstCount == 30)
            {
                row = 7;
            }
            
            ivSelectedMarks[row].setVisibility(View.VISIBLE);
            
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    int time, count;
                    
                    // The row's ID gives the chosen time and count. Any other view falls back to
                    // the stored preferences, which the numeric path then treats as unchanged.
                    switch (view.getId())
                    {
                        case R.id.layoutRowBurst_1_2:
                            time = 1;
                            count = 2;
                            break;
                        
                        case R.id.layoutRowBurst_1_3:
                            time = 1;
                            count = 3;
                            break;
                        
                        case R.id.layoutRowBurst_1_5:
                            time = 1;
                            count = 5;
                            break;
                        
                        case R.id.layoutRowBurst_1_10:
                            time = 1;
                            count = 10;
                            break;
                        
                        case R.id.layoutRowBurst_1_15:
                            time = 1;
                            count = 15;
                            break;
                        
                        case R.id.layoutRowBurst_1_20:
                            time = 1;
                            count = 20;
                            break;
                        
                        case R.id.layoutRowBurst_1_25:
                            time = 1;
                            count = 25;
                            break;
                        
                        case R.id.layoutRowBurst_1_30:
                            time = 1;
                            count = 30;
                            break;
                        
                        default:
                            time = G.dv.prefer.burstTime;
                            count = G.dv.prefer.burstCount;
                            break;
                    }
                    // 旧版设备选择未变时直接关闭
                    if (!CameraParmeras.IsNewAPP)
                    {
                        if (time == G.dv.prefer.burstTime && count == G.dv.prefer.burstCount)
                        {
                            dismiss();
                            
                            return;
                        }
                    }
                    
                    final int selectedTime = time, selectedCount = count;
                    
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            int result = -1;
                            // 判断是否是新版设备
                            if (CameraParmeras.IsNewAPP)
                            {
                                // On the string path the value sent is the first list entry whose
                                // text contains the row's tag.
                                String selectStrValue = "";
                                for (int i = 0; i < values.length; i++)
                                {
                                    if (values[i].contains("" + view.getTag()))
                                    {
                                        selectStrValue = values[i];
                                        break;
                                    }
                                    
                                }
                                
                                Log.d("453432134", "run:  --------------------------   "
                                        + selectStrValue + "   "
                                        + G.dv.modeConfig.GeneralPurposeItemName);
                                boolean isSucess = HttpProxy.setModelPamarsStr(selectStrValue,
                                        G.dv.modeConfig.GeneralPurposeItemName,
                                        0);
                                Log.d("453432134", "run:  --------------------------   "
                                        + selectStrValue + "   "
                                        + G.dv.modeConfig.GeneralPurposeItemName + "   "
                                        + isSucess);
                                
                                if (isSucess)
                                {
                                    result = 0;
                                }
                            }
                            else
                            {
                                result = G.dv.setBurstInfo(selectedTime, selectedCount);
                            }
                            
                            // The preferences change only after the camera accepts the value, so
                            // the setting bar never shows a value that was not applied.
                            if (result == 0)
                            {
                                G.dv.prefer.burstTime = selectedTime;
                                G.dv.prefer.burstCount = selectedCount;
                                
                            }
                            
                            Log.d("451212", "run:  -----------3----------------   " + result);
                            Message msg = MainActivity.this.handler.obtainMessage();
                            msg.what = MSG_SETTING_CHANGED;
                            msg.arg1 = result;
                            MainActivity.this.handler.sendMessage(msg);
                        }
                        
                    }.start();
                    
                    // Closes without waiting for the result. A failure toast, if any, arrives
                    // later through MSG_SETTING_CHANGED.
                    dismiss();
                }
            };
            
            for (int i = 0; i < layoutBurstRows.length; ++i)
            {
                layoutBurstRows[i].setOnClickListener(listener);
            }
        }
    }
    
    /**
     * 延时录像间隔选择窗口
     */
    class PopupWindowRecordTimelapse extends PopupWindow
    {
        /**
         * Interval picker for timelapse recording, with ten rows from 0.5 to 60 s. Tags are
         * strings on the string path, so "0.5" can be matched, and Integers on the numeric path,
         * where the first row is 0. A worker thread shows the supported rows, the current row is
         * marked, and a click sends the value and reports through MSG_SETTING_CHANGED.
         */
        private LinearLayout[] layoutTimeRows;
        private ImageView[] ivSelectedMarks;
        private String[] values;
        
        public PopupWindowRecordTimelapse(Context context, final int time)
        {
            super(LayoutInflater.from(context).inflate(R.layout.menu_timelapse, null),
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    true);
            
            View content = getContentView();
            layoutTimeRows = new LinearLayout[10];
            ivSelectedMarks = new ImageView[10];
            
            layoutTimeRows[0] = (LinearLayout) content.findViewById(R.id.layoutRowTimelapse_0);
            layoutTimeRows[1] = (LinearLayout) content.findViewById(R.id.layoutRowTimelapse_1);
            layoutTimeRows[2] = (LinearLayout) content.findViewById(R.id.layoutRowTimelapse_2);
            layoutTimeRows[3] = (LinearLayout) content.findViewById(R.id.layoutRowTimelapse_3);
            layoutTimeRows[4] = (LinearLayout) content.findViewById(R.id.layoutRowTimelapse_5);
            layoutTimeRows[5] = (LinearLayout) content.findViewById(R.id.layoutRowTimelapse_10);
            layoutTimeRows[6] = (LinearLayout) content.findViewById(R.id.layoutRowTimelapse_15);
            layoutTimeRows[7] = (LinearLayout) content.findViewById(R.id.layoutRowTimelapse_30);
            layoutTimeRows[8] = (LinearLayout) content.findViewById(R.id.layoutRowTimelapse_45);
            layoutTimeRows[9] = (LinearLayout) content.findViewById(R.id.layoutRowTimelapse_60);
            if (CameraParmeras.IsNewAPP)
            {
                layoutTimeRows[0].setTag("0.5");
                layoutTimeRows[1].setTag("1");
                layoutTimeRows[2].setTag("2");
                layoutTimeRows[3].setTag("3");
                layoutTimeRows[4].setTag("5");
                layoutTimeRows[5].setTag("10");
                layoutTimeRows[6].setTag("15");
                layoutTimeRows[7].setTag("30");
                layoutTimeRows[8].setTag("45");
                layoutTimeRows[9].setTag("60");
            }
            else
            {
                layoutTimeRows[0].setTag(0);
                layoutTimeRows[1].setTag(1);
                layoutTimeRows[2].setTag(2);
                layoutTimeRows[3].setTag(3);
                layoutTimeRows[4].setTag(5);
                layoutTimeRows[5].setTag(10);
                layoutTimeRows[6].setTag(15);
                layoutTimeRows[7].setTag(30);
                layoutTimeRows[8].setTag(45);
                layoutTimeRows[9].setTag(60);
            }
            ivSelectedMarks[0] = (ImageView) content.findViewById(R.id.ivTimelapse0Selected);
            ivSelectedMarks[1] = (ImageView) content.findViewById(R.id.ivTimelapse1Selected);
            ivSelectedMarks[2] = (ImageView) content.findViewById(R.id.ivTimelapse2Selected);
            ivSelectedMarks[3] = (ImageView) content.findViewById(R.id.ivTimelapse3Selected);
            ivSelectedMarks[4] = (ImageView) content.findViewById(R.id.ivTimelapse5Selected);
            ivSelectedMarks[5] = (ImageView) content.findViewById(R.id.ivTimelapse10Selected);
            ivSelectedMarks[6] = (ImageView) content.findViewById(R.id.ivTimelapse15Selected);
            ivSelectedMarks[7] = (ImageView) content.findViewById(R.id.ivTimelapse30Selected);
            ivSelectedMarks[8] = (ImageView) content.findViewById(R.id.ivTimelapse45Selected);
            ivSelectedMarks[9] = (ImageView) content.findViewById(R.id.ivTimelapse60Selected);
            
            new Thread()
            {
                @Override
                public void run()
                {
                    String v;
                    // 判断是否是新版设备
                    if (!CameraParmeras.IsNewAPP)
                    {
                        v = G.dv.modeConfig.videoTimelapseIntervalValues;
                    }
                    else
                    {
                        v = G.dv.modeConfig.GeneralPurposeValuesList;
                    }
                    Log.d("12315643513", "run:  ---------------------  " + v);
                    if (v != null)
                    {
                        values = v.split(",");
                        
                        // Spaces and "S" are removed before the comparison, so "10 S" becomes
                        // "10". The numeric path then parses the result as an int.
                        for (String value : values)
                        {
                            for (LinearLayout layout : layoutTimeRows)
                            {
                                if (value.contains(" "))
                                {
                                    value = value.replaceAll(" ", "");
                                }
                                value = value.replaceAll("S", "");
                                if (CameraParmeras.IsNewAPP)
                                {
                                    if (value.replace("S", "").equals(layout.getTag()))
                                    {
                                        layout.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                                else
                                {
                                    if (Integer.parseInt(value) == (Integer) layout.getTag())
                                    {
                                        layout.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                                
                            }
                            
                        }
                    }
                }
                
            }.start();
            
            // 设置可以外部点击事件
            setOutsideTouchable(true);
            // 可以点击内容的区域
            setTouchable(true);
            
            // 设置背景透明
            setBackgroundDrawable(new ColorDrawable(0));
            
            // The mark goes on the first row whose tag text equals time, so 10 marks row 5. When
            // no row matches, none is marked.
            String timeStr = time + "";
            int i;
            for (i = 0; i < ivSelectedMarks.length; i++)
            {
                if (timeStr.equals(layoutTimeRows[i].getTag().toString()))
                {
                    ivSelectedMarks[i].setVisibility(View.VISIBLE);
                    break;
                }
            }
            
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    // 判断是否是新版的APP设备
                    if (!CameraParmeras.IsNewAPP)
                    {
                        // On the numeric path, choosing the current interval while in mode 22 just
                        // closes the popup.
                        int newTime = (Integer) view.getTag();
                        if (G.dv.Nomode == 22
                                && newTime == G.dv.prefer.recordTimelapse)
                        {
                            dismiss();
                            return;
                        }
                        
                        final int newTime1 = newTime;
                        new Thread()
                        {
                            @Override
                            public void run()
                            {
                                int result = G.dv.setRecordTimelapseInfo(newTime1);
                                if (result == 0)
                                {
                                    G.dv.prefer.recordTimelapse = newTime1;
                                }
                                
                                Message msg = MainActivity.this.handler.obtainMessage();
                                msg.what = MSG_SETTING_CHANGED;
                                msg.arg1 = result;
                                MainActivity.this.handler.sendMessage(msg);
                            }
                            
                        }.start();
                    }
                    else
                    {
                        new Thread()
                        {
                            @Override
                            public void run()
                            {
                                int result = -1;
                                String selectStrValue = "";
                                for (int i = 0; i < values.length; i++)
                                {
                                    // The entry sent is the first whose text equals the row's tag
                                    // once spaces and "S" are removed.
                                    if (values[i].replace(" ", "").replace("S", "").equals("" + view.getTag()))
                                    {
                                        selectStrValue = values[i];
                                        break;
                                    }
                                }
                                boolean IsSucess = HttpProxy.setModelPamarsStr(selectStrValue,
                                        G.dv.modeConfig.GeneralPurposeItemName,
                                        0);
                                if (IsSucess)
                                {
                                    result = 0;
                                    // 0.5 记为0
                                    int currentValue = 0;
                                    // The preference is an int, so 0.5 is stored as 0.
                                    // updateSettingBar shows 0 and below as 0.5, which closes the
                                    // loop.
                                    if (!view.getTag().toString().equals("0.5"))
                                    {
                                        currentValue = Integer.parseInt((String) view.getTag());
                                    }
                                    
                                    G.dv.prefer.recordTimelapse = currentValue;
                                    
                                }
                                
                                Message msg = MainActivity.this.handler.obtainMessage();
                                msg.what = MSG_SETTING_CHANGED;
                                msg.arg1 = result;
                                MainActivity.this.handler.sendMessage(msg);
                            }
                        }.start();
                    }
                    
                    dismiss();
                }
            };
            
            for (i = 0; i < layoutTimeRows.length; ++i)
            {
                layoutTimeRows[i].setOnClickListener(listener);
            }
        }
    }
    
    /**
     * [定时拍照/延时拍照的时间选择窗口]
     */
    class PopupWindowTime extends PopupWindow
    {
        /**
         * A seconds picker shared by timer photo and interval photo, with rows for 1, 3, 5, 10,
         * 15, 30, 45 and 60 s. map turns the current time into its row index for the selection
         * mark. A worker thread shows the rows the camera supports. A click stores timerCountDown
         * or timelapseInterval, depending on the mode, once the camera accepts it.
         */
        private LinearLayout[] layoutTimeRows;
        private ImageView[] ivSelectedMarks;
        private TreeMap<String, Integer> map;
        private String v;
        private String[] values;
        
        public PopupWindowTime(Context context, final int time)
        {
            super(LayoutInflater.from(context).inflate(R.layout.menu_time, null),
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    true);
            
            View content = getContentView();
            layoutTimeRows = new LinearLayout[8];
            ivSelectedMarks = new ImageView[8];
            
            // Keys are the row values as text and values are row indexes: "10" maps to 3, for
            // example.
            map = new TreeMap<String, Integer>();
            map.put("1", 0);
            map.put("3", 1);
            map.put("5", 2);
            map.put("10", 3);
            map.put("15", 4);
            map.put("30", 5);
            map.put("45", 6);
            map.put("60", 7);
            
            layoutTimeRows[0] = (LinearLayout) content.findViewById(R.id.layoutRowTime_1);
            layoutTimeRows[1] = (LinearLayout) content.findViewById(R.id.layoutRowTime_3);
            layoutTimeRows[2] = (LinearLayout) content.findViewById(R.id.layoutRowTime_5);
            layoutTimeRows[3] = (LinearLayout) content.findViewById(R.id.layoutRowTime_10);
            layoutTimeRows[4] = (LinearLayout) content.findViewById(R.id.layoutRowTime_15);
            layoutTimeRows[5] = (LinearLayout) content.findViewById(R.id.layoutRowTime_30);
            layoutTimeRows[6] = (LinearLayout) content.findViewById(R.id.layoutRowTime_45);
            layoutTimeRows[7] = (LinearLayout) content.findViewById(R.id.layoutRowTime_60);
            
            // 判断是否是新版的APP
            if (CameraParmeras.IsNewAPP)
            {
                layoutTimeRows[0].setTag("1");
                layoutTimeRows[1].setTag("3");
                layoutTimeRows[2].setTag("5");
                layoutTimeRows[3].setTag("10");
                layoutTimeRows[4].setTag("15");
                layoutTimeRows[5].setTag("30");
                layoutTimeRows[6].setTag("45");
                layoutTimeRows[7].setTag("60");
            }
            else
            {
                layoutTimeRows[0].setTag(1);
                layoutTimeRows[1].setTag(3);
                layoutTimeRows[2].setTag(5);
                layoutTimeRows[3].setTag(10);
                layoutTimeRows[4].setTag(15);
                layoutTimeRows[5].setTag(30);
                layoutTimeRows[6].setTag(45);
                layoutTimeRows[7].setTag(60);
            }
            
            ivSelectedMarks[0] = (ImageView) content.findViewById(R.id.ivTime1Selected);
            ivSelectedMarks[1] = (ImageView) content.findViewById(R.id.ivTime3Selected);
            ivSelectedMarks[2] = (ImageView) content.findViewById(R.id.ivTime5Selected);
            ivSelectedMarks[3] = (ImageView) content.findViewById(R.id.ivTime10Selected);
            ivSelectedMarks[4] = (ImageView) content.findViewById(R.id.ivTime15Selected);
            ivSelectedMarks[5] = (ImageView) content.findViewById(R.id.ivTime30Selected);
            ivSelectedMarks[6] = (ImageView) content.findViewById(R.id.ivTime45Selected);
            ivSelectedMarks[7] = (ImageView) content.findViewById(R.id.ivTime60Selected);
            
            new Thread()
            {
                
                @Override
                public void run()
                {
                    // 判断是否是新版的APP
                    if (CameraParmeras.IsNewAPP)
                    {
                        v = G.dv.modeConfig.GeneralPurposeValuesList;
                        
                    }
                    else
                    {
                        // On the numeric path, Nomode 11 (interval photo) reads the interval list,
                        // and every other mode reads the timer list.
                        if (G.dv.Nomode == 11)
                        {
                            v = G.dv.modeConfig.multiTimelapseIntervalValues;
                        }
                        else
                        {
                            v = G.dv.modeConfig.photoTimerTimeValues;
                        }
                    }
                    if (v != null)
                    {
                        values = v.split(",");
                        
                        for (String value : values)
                        {
                            for (LinearLayout layout : layoutTimeRows)
                            {
                                // 去掉秒单位，1MIN 转为 60
                                value = value.replace("S", "").replace("1MIN", "60");
                                if (value.contains(" "))
                                {
                                    value = value.replaceAll(" ", "");
                                }
                                // 判断是否是新版APP设备
                                if (CameraParmeras.IsNewAPP)
                                {
                                    if (value.equals(layout.getTag()))
                                    {
                                        layout.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                                else
                                {
                                    if (Integer.parseInt(value) == (Integer) layout.getTag())
                                    {
                                        layout.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                                
                            }
                            
                        }
                    }
                }
                
            }.start();
            
            // 设置可以外部点击事件
            setOutsideTouchable(true);
            // 可以点击内容的区域
            setTouchable(true);
            
            // 设置背景透明
            setBackgroundDrawable(new ColorDrawable(0));
            
            // time must be one of the eight keys, because the row index comes from map.get and is
            // unboxed to an int.
            ivSelectedMarks[map.get(Integer.toString(time))].setVisibility(View.VISIBLE);
            
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    int newTime;
                    
                    switch (view.getId())
                    {
                        case R.id.layoutRowTime_1:
                            newTime = 1;
                            break;
                        
                        case R.id.layoutRowTime_3:
                            newTime = 3;
                            break;
                        
                        case R.id.layoutRowTime_5:
                            newTime = 5;
                            break;
                        
                        case R.id.layoutRowTime_10:
                            newTime = 10;
                            break;
                        
                        case R.id.layoutRowTime_15:
                            newTime = 15;
                            break;
                        
                        case R.id.layoutRowTime_30:
                            newTime = 30;
                            break;
                        
                        case R.id.layoutRowTime_45:
                            newTime = 45;
                            break;
                        
                        case R.id.layoutRowTime_60:
                            newTime = 60;
                            break;
                        
                        default:
                            if (G.dv.Nomode == 1)
                            {
                                newTime = G.dv.prefer.timerCountDown;
                            }
                            else
                            {
                                newTime = G.dv.prefer.timelapseInterval;
                            }
                            break;
                    }
                    // 旧版设备选择未变时直接关闭
                    if (!CameraParmeras.IsNewAPP)
                    {
                        // On the numeric path the popup closes without sending anything when the
                        // value for the current mode has not changed.
                        if (G.dv.Nomode == 11
                                && newTime == G.dv.prefer.timelapseInterval
                                || G.dv.Nomode == 1
                                && newTime == G.dv.prefer.timerCountDown)
                        {
                            dismiss();
                            return;
                        }
                    }
                    
                    final int newTime1 = newTime;
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            int result = -1;
                            // 新版APP设备按字符串值设置参数
                            if (CameraParmeras.IsNewAPP)
                            {
                                String selectStrValue = "";
                                for (int i = 0; i < values.length; i++)
                                {
                                    if (values[i].replace(" ", "").replace("S", "").equals("" + view.getTag()))
                                    {
                                        selectStrValue = values[i];
                                        break;
                                    }
                                }
                                
                                // 判断是否是定时拍照
                                if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                                        || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto))
                                {
                                    // The string path sends the first matching list entry and, on
                                    // success, parses the row's String tag into the stored int.
                                    // Only timer photo and the photo timelapse modes are handled,
                                    // so for any other mode the result stays -1.
                                    boolean ISSUCCESS = HttpProxy
                                            .setModelPamarsStr(selectStrValue,
                                                    G.dv.modeConfig.GeneralPurposeItemName, 0);
                                    if (ISSUCCESS)
                                    {
                                        result = 0;
                                        G.dv.prefer.timerCountDown = Integer.parseInt((String) view
                                                .getTag());
                                        Log.d("451212",
                                                "run:  ---------------ijkjkl------------   "
                                                        + G.dv.prefer.timelapseInterval);
                                    }
                                    
                                }
                                // 判断是否是延时拍照
                                else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                                        || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse))
                                {
                                    boolean ISSUCCESS = HttpProxy
                                            .setModelPamarsStr(selectStrValue,
                                                    G.dv.modeConfig.GeneralPurposeItemName, 0);
                                    if (ISSUCCESS)
                                    {
                                        result = 0;
                                        G.dv.prefer.timelapseInterval = Integer
                                                .parseInt((String) view.getTag());
                                        Log.d("451212",
                                                "run:  ---------------ddddd------------   "
                                                        + G.dv.prefer.timerCountDown);
                                    }
                                }
                            }
                            else
                            {
                                // 判断是否是延时拍照
                                if (G.dv.Nomode == 11)
                                {
                                    // The numeric path sends the new seconds to the camera with
                                    // the call for the current mode and stores them only when the
                                    // result is 0.
                                    result = G.dv.setTimelapseInfo(newTime1);
                                    
                                    if (result == 0)
                                    {
                                        G.dv.prefer.timelapseInterval = newTime1;
                                    }
                                    
                                }
                                else if (G.dv.Nomode == 1)
                                {
                                    result = G.dv.setTimerInfo(newTime1);
                                    if (result == 0)
                                    {
                                        G.dv.prefer.timerCountDown = newTime1;
                                    }
                                }
                                
                            }
                            
                            Log.d("451212", "run:  -------------2--------------   " + result);
                            Message msg = MainActivity.this.handler.obtainMessage();
                            msg.what = MSG_SETTING_CHANGED;
                            msg.arg1 = result;
                            MainActivity.this.handler.sendMessage(msg);
                            
                        }
                        
                    }.start();
                    
                    dismiss();
                }
            };
            
            for (int i = 0; i < layoutTimeRows.length; ++i)
            {
                layoutTimeRows[i].setOnClickListener(listener);
            }
        }
    }
    
    /**
     * Ties the player to the life of the surface. Creation sets bSurfaceOK and connects if nothing
     * is playing. Destruction clears the flag and releases the player, which has nothing to draw
     * on without a surface.
     */
    class SurfaceHolderCallback implements SurfaceHolder.Callback
    {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            Log.d(TAG, String.format("surfaceChanged:%d,%d", width, height));
        }
        
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            Log.d(TAG, "surfaceCreated");
            bSurfaceOK = true;
            if (player == null || !player.isPlaying())
            {
                handler.sendEmptyMessage(MSG_PLAYER_CONNECT);
            }
        }
        
        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            Log.d(TAG, "surfaceDestroyed");
            bSurfaceOK = false;
            destroyPlayer();
        }
    }
    
    /**
     * [用于处理界面更新消息]
     */
    private static class MsgHandler extends Handler
    {
        /**
         * Main-thread dispatcher for every MSG_ code. It holds the activity weakly and drops a
         * message once the activity is gone, so delayed retries never touch a destroyed screen.
         */
        private WeakReference<MainActivity> activity = null;
        
        public MsgHandler(MainActivity anActivity)
        {
            this.activity = new WeakReference<MainActivity>(anActivity);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            MainActivity outer = activity.get();
            if (null == outer)
            {
                Log.d(TAG,
                        "MsgHandler: weakReference is NULL, gave up handle message");
                return;
            }
            
            Log.d("kjnkkjklkjlyj",
                    "onClick:  --------------------------88888     " + msg.what);
            switch (msg.what)
            {
                case MSG_COMMAND_RESULT:
                    Log.d("908908809121",
                            "onClick:  --------------------------88888------ MSG_COMMAND_RESULT");
                    outer.processMsgCommand(msg);
                    break;
                
                case MSG_STATE_INFO:
                    outer.updateInfoBar();
                    break;
                
                // Clears the prompt and the saved sign and hides the gray cover. It is sent 1.5 s
                // after promptSaved.
                case MSG_HIDE_SAVED:
                    outer.tvPrompt.setText("");
                    outer.ivSavedSign.setVisibility(View.GONE);
                    outer.grayArea.setVisibility(View.INVISIBLE);
                    break;
                
                case MSG_PLAYER_CONNECT:
                    Log.i(TAG, "MSG_PLAYER_CONNECT");
                    // Duplicates are dropped first, so several queued connect requests lead to a
                    // single attempt.
                    removeMessages(MSG_PLAYER_CONNECT);
                    outer.initAndStartPlayer();
                    break;
                
                case MSG_SETTING_CHANGED:
                    outer.processMsgSettingChanged(msg);
                    break;
                
                case MSG_STOP_TIMER:
                    // The timer is stopped here, on the main thread, because stopSecondTimer hides
                    // views.
                    outer.stopSecondTimer(7);
                    break;
                case MSG_PREFERENCE_LOADED:
                    Log.d("12315643513",
                            "switchWorkState:  ------------10------------   更新左上角的显示设置参数");
                    outer.updateUIByModeAndWorkState();
                    break;
                
                case MSG_CONFIGURATION_CHANGED:
                    outer.processMsgConfigurationChanged();
                    break;
                
                case MSG_SLEEP:
                    outer.doSleep();
                    break;
                
                case MSG_CHECK_WAKEUP:
                    outer.processMsgCheckWakeup(msg);
                    break;
                
                case MSG_WAKEUP_SUCCESS:
                    outer.onWakeupSuccess();
                    // Wake-up checks still queued are dropped once the camera has answered.
                    removeMessages(MSG_CHECK_WAKEUP);
                    break;
                
                case MSG_WAKEUP_FAILED:
                    ToastManager.displayToast(outer, R.string.wakeup_failed);
                    break;
                
                case MSG_ENABLE_BUTTONS:
                    outer.setCmdMsgEnable(true);
                    
                    break;
                
                case MSG_DESTROY_PLAYER:
                    
                    outer.destroyPlayer();
                    
                    break;
                case MSG_BLACK_SURFACE:
                    outer.setSurfaceBlack();
                    break;
                
                // Handled in the same way as MSG_SLEEP.
                case MSG_DV_IS_SLEEPING:
                    outer.doSleep();
                    break;
                
                default:
                    break;
            }
            
            super.handleMessage(msg);
        }
    }
    
    /**
     * 录像/拍照计时器，每秒刷新一次时间显示
     */
    class SecondTimer extends CountDownTimer
    {
        /**
         * A CountDownTimer of practically unlimited length, used as a 1 s ticker. time counts up
         * for recording and interval modes and down for the timer-photo countdown. When the
         * countdown runs out, or when the numeric state is not a working one, the tick posts
         * MSG_STOP_TIMER so stopSecondTimer cancels it.
         */
        int time; // 定时器的时间，单位s
        
        public SecondTimer(int sec)
        {
            // Long.MAX_VALUE milliseconds never runs out in practice, so onFinish has nothing to
            // do.
            super(Long.MAX_VALUE, 1000); // 倒计时时间设置为无限大
            
            time = sec;
        }
        
        @Override
        public void onTick(long millisUntilFinished)
        {
            boolean bCacelTime = false;
            // 判断是否是新APP设备
            if (CameraParmeras.IsNewAPP)
            {
                // A working mode outside the timer and interval modes shows the elapsed time and
                // then counts up.
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR
                        && !G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                        && !G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)
                        && !G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                        && !G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                        && !G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                        && !G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo))
                { // 录像
                    tvRecordTime.setText(Utility.time2String(time));
                    
                    time++;
                    
                }
                else if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR
                        && G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                        || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                        || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                        || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo))
                { // 延时拍照/延时录像
                    tvRecordTime.setText(String.format("%s",
                            Utility.time2String(time)));
                    
                    time++;
                    
                }
                else if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR
                        && G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                        || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto))
                { // 定时拍照
                    // When the countdown ends, the camera is marked idle, the UI refreshes, the
                    // shutter sound plays if enabled, the saved prompt shows, and the timer is
                    // cancelled through MSG_STOP_TIMER.
                    if (time <= 0)
                    {// 时间用完
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                        tvCountDownTime.setText("");
                        Log.d("12315643513",
                                "switchWorkState:  ------------5------------   更新左上角的显示设置参数");
                        updateUIByModeAndWorkState();
                        if (G.dv.prefer.soundPrompt)
                        {
                            Utility.playSound(MainActivity.this, R.raw.sound_camera_click);
                        }
                        promptSaved();
                        bCacelTime = true;
                    }
                    
                    tvCountDownTime.setText(Integer.toString(time));
                    tvRecordTime.setText(Utility.time2String(time));
                    time--;
                    
                }
            }
            else
            {
                // On the numeric path the ticker follows workState. States 0, 4 and 5 count up as
                // recording, 1 counts up with a photo number, 2 counts down, and any other state
                // stops the ticker.
                switch (G.dv.workState)
                {
                    case 0:
                    case 4:
                    case 5:
                        tvRecordTime.setText(Utility.time2String(time));
                        
                        time++;
                        
                        break;
                    
                    case 1: // 延时拍照
                        // Shows the elapsed time and the photo number: 12 s at a 5 s interval
                        // gives 12 / 5 + 1 = 3.
                        tvRecordTime.setText(String.format("%s/%dP",
                                Utility.time2String(time),
                                time / G.dv.prefer.timelapseInterval + 1));
                        
                        time++;
                        
                        break;
                    
                    case 2: // 定时拍照
                        // The countdown reaches this branch once time is 0 or less, so the stop
                        // runs on the tick after 1 is shown.
                        if (time <= 0)
                        {// 定时拍照时间用完
                            G.dv.workState = 3;
                            tvCountDownTime.setText("");
                            Log.d("12315643513",
                                    "switchWorkState:  ------------6------------   更新左上角的显示设置参数");
                            updateUIByModeAndWorkState();
                            if (G.dv.prefer.soundPrompt)
                            {
                                Utility.playSound(MainActivity.this, R.raw.sound_camera_click);
                            }
                            promptSaved();
                            bCacelTime = true;
                        }
                        
                        tvCountDownTime.setText(Integer.toString(time));
                        time--;
                        
                        break;
                    
                    default:
                        bCacelTime = true;
                        break;
                }
            }
            
            if (bCacelTime)
            {
                // The cancel is posted instead of being done here, so stopSecondTimer runs as a
                // separate handler step after this tick returns.
                handler.sendEmptyMessage(MSG_STOP_TIMER);
            }
            
        }
        
        /**
         * Redraws the current value into freshly bound views after rotation, without changing
         * time. The interval-photo count here is time / interval, so 12 s at a 5 s interval shows
         * 2.
         */
        public void refreshUi()
        {
            // 判断是否是新版本设备
            if (CameraParmeras.IsNewAPP)
            {
                if (G.dv.Strmode.equals(CameraParmeras.NormalVideo)
                        || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo)
                        || G.dv.Strmode.equals(CameraParmeras.CarMode)
                        || G.dv.Strmode.equals(CameraParmeras.NewCarLooping)
                        || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                        || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)
                        || G.dv.Strmode.equals(CameraParmeras.NewUnderWater))
                { // 录像
                    tvRecordTime.setText(Utility.time2String(time));
                    
                }
                else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                        || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                        || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto))
                {
                    tvRecordTime.setText(String.format("%s/%dP",
                            Utility.time2String(time),
                            time / G.dv.prefer.timelapseInterval));
                    
                }
                else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                        || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto))
                {
                    tvCountDownTime.setText(Integer.toString(time));
                    
                }
                
            }
            else
            {
                switch (G.dv.workState)
                {
                    case 0:
                    case 4:
                    case 5:
                        tvRecordTime.setText(Utility.time2String(time));
                        
                        break;
                    
                    case 1: // 延时拍照
                        tvRecordTime.setText(String.format("%s/%dP",
                                Utility.time2String(time),
                                time / G.dv.prefer.timelapseInterval));
                        
                        break;
                    
                    case 2: // 定时拍照
                        tvCountDownTime.setText(Integer.toString(time));
                        
                        break;
                    
                    default:
                        break;
                }
                
            }
        }
        
        @Override
        public void onFinish()
        {
            
        }
        
    }
}
