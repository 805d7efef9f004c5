/*
 * Builds a settings screen whose values come from G.dv and are written back through G.dv calls.
 * PreferActivity hosts SettingsFragment, creating a new one in each onStart. It also listens for
 * sync broadcasts, which either bring MainActivity back or show an event toast. The fragment first
 * fills its preferences from G.dv, then reloads remote values on a plain thread and fills them
 * again. Each change or confirmed action runs its G.dv call on a background HandlerThread and
 * reports to a main-thread Handler. That Handler updates G.dv fields and widgets, so a change only
 * appears once its result arrives.
 */
package com.selnelor.dv.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.WorkModeConfig;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.dlg.CustomDialog;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.live.SyncMessageManager;
import com.selnelor.dv.live.SyncStateMessage;
import com.selnelor.dv.ui.CustomDialog_Progress;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

/**
 * Hosts the settings fragment under a custom action bar and owns two receivers whose lifetimes
 * follow the activity: the sync-message receiver is registered in onStart, the disconnect receiver
 * in onResume, and both are released in onStop.
 */
public class PreferActivity extends Activity {
    private static final String TAG = "PreferActivity";

    //更新UI
    private static final int MSG_REFRESH_UI = 100;
    /**
     * Handler codes of 100 and above are routed by value in the fragment's handler, while every
     * ID_ constant below stays under MSG_REFRESH_UI so that the same handler sends it to
     * handleSetResult; an ID of 100 or more would end up in the wrong branch.
     */
    private static final int MSG_WORK_MODE_CONFIG = 101;

    //设置项
    private static final int ID_VIDEO_RESOLUTION = 1;

    /**
     * The ID_ values double as Message.what codes: the listeners put them on the result messages
     * and handleSetResult switches on them, so they only need to be distinct and below 100.
     */
    private static final int ID_FRAME_RATE = 2;

    private static final int ID_FIELD_OF_VIEW = 3;

    private static final int ID_VIDEO_MODE = 4;

    private static final int ID_AUDIO_CODEC = 5;

    private static final int ID_PHOTO_RESOLUTION = 7;

    private static final int ID_IMAGE_UPSIDEDOWN = 11;

    private static final int ID_SPOT_METERING = 12;

    private static final int ID_TIME_TAG = 13;

    private static final int ID_DELETE_ALL_FILES = 14;

    private static final int ID_FORMAT_SD_CARD = 15;


    private static final int ID_AUTO_SHUTDOWN = 18;

    private static final int ID_BOOT_ACTION = 19;

    private static final int ID_LED_FLICKER = 20;

    private static final int ID_BUZZER_PROMPT = 21;

    private static final int ID_SET_DATETIME = 22;

    private static final int ID_RESTORE_SETTINGS = 23;


    private static final int ID_SCREEN_AUTO_SLEEP = 28;

    private static final int ID_SCREEN_BRIGHTNESS = 29;

    private static final int ID_POWERON_UI_MODE = 30;


    /**
     * Created anew in each onResume and released, unregistered and cleared in onStop; its filter
     * joins the platform network state change action with a custom alive action.
     */
    private WifiDisconnectReceiver disconnectReceiver;
    /**
     * Replaces the system action bar contents with the setting_actionbar layout so its back
     * control can be found by id, then wires that control to finish the activity. The settings
     * fragment itself is added in onStart, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏系统actionbar,将自定义布局加入actionbar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            View view = LayoutInflater.from(this).inflate(R.layout.setting_actionbar, null);
            actionBar.setCustomView(view, layoutParams);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        LinearLayout actionback = (LinearLayout) findViewById(R.id.actionback);
        actionback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferActivity.this.finish();
            }
        });



    }


    /**
     * WifiManager wraps a UTF-8 SSID in double quotes, so the quotes are stripped before the SSID
     * is stored: a quoted abc becomes abc, and an unquoted SSID is stored unchanged.
     */
    @Override
    protected void onStart() {
        super.onStart();

        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        String ssid = wm.getConnectionInfo().getSSID();
        if (ssid != null) {
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            G.dv.prefer.wifiSSID = ssid;
        }

        // Using replace rather than add means that each restart swaps in a fresh fragment, which
        // rereads its values from G.dv, instead of stacking a second one on top.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

        // Registered on every start and paired with the unregister in onStop, so the receiver only
        // runs while the activity is visible.
        messageReceiver = new MessageReceiver();
        registerReceiver(messageReceiver, new IntentFilter("com.gku.xtugo.MESSAGE_ACTION"));

    }
    /**
     * The disconnect receiver is registered here but released in onStop rather than onPause, so it
     * keeps running while the activity is only paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        disconnectReceiver = new WifiDisconnectReceiver(this);
        IntentFilter wifiFilterDisconnectReceiver = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilterDisconnectReceiver.addAction("com.gku.xtugo.DV_ISALIVE_ACTION");
        registerReceiver(disconnectReceiver, wifiFilterDisconnectReceiver);
    }


    @Override
    protected void onPause() {
        super.onPause();

    }
    /**
     * Unregisters both receivers and nulls the fields, so the null checks skip a receiver that is
     * already gone; the disconnect receiver is released before it is unregistered.
     */
    @Override
    protected void onStop() {

        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
        if (disconnectReceiver != null) {
            disconnectReceiver.release();
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }

        super.onStop();

    }

    /**
     * Set in onStart and cleared in onStop; the null check in onStop relies on this.
     */
    private MessageReceiver messageReceiver = null;

    /**
     * Turns sync broadcasts into UI reactions: the string extra named data is parsed by
     * SyncMessageManager, and only MSG_SYNC_STATE messages are acted on, while a null parse or any
     * other kind is dropped.
     */
    class MessageReceiver extends BroadcastReceiver {

        /**
         * Toast texts are indexed directly by event code, with 19 entries for codes 0 to 18.
         * processMsgSyncState only reads indexes 1 to 18 and skips 16, so the first entry and the
         * one at index 16 are never shown.
         */
        final int[] aEventRes = {
                R.string.event_normal,
                R.string.event_record_space_full,
                R.string.event_record_error,
                R.string.event_snapshot_space_full,
                R.string.event_snapshot_error,
                R.string.event_sdcard_not_exist,
                R.string.event_sdcard_error,
                R.string.event_chip_temperature_high,
                R.string.event_battery_temperature_high,
                R.string.event_low_power,
                R.string.event_usb_connected,
                R.string.event_shutdown,
                R.string.event_usb_disconnected,
                R.string.event_chip_temperature_alarm,
                R.string.event_battery_temperature_alarm,
                R.string.event_low_power_alarm,
                R.string.event_sdcard_mounted,
                R.string.event_ac_on,
                R.string.event_ac_off
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            Message msg = SyncMessageManager.parseSyncMessage(data);
            if (msg != null) {
                switch (msg.what) {
                    case SyncMessageManager.MSG_SYNC_STATE:
                        processMsgSyncState((SyncStateMessage)msg.obj);
                        break;
                }
            }
        }

        /**
         * Logs the state, then picks a reaction from the mode's tens digit. When mode / 10 equals
         * 3, as for mode 31 or 35, MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP. That flag
         * clears the activities above an existing MainActivity, this one included. Any other mode
         * only toasts the event.
         */
        private void processMsgSyncState(SyncStateMessage stateMessage) {
            int mode = stateMessage.mode;
            int event = stateMessage.event;
            int time = stateMessage.pasttime;

            Log.i(TAG, String.format("SyncMsg: {mode:%d, state(cmd):%d, event:%d, time:%d}",
                    mode, stateMessage.state, event, time));

            if (3 == (mode / 10)) {
                Intent intent = new Intent(PreferActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PreferActivity.this.startActivity(intent);
            }else {
                // Accepts events 1 through 18 except 16, which keeps the index inside aEventRes;
                // an event of 0, 16, 19 or more, or a negative one, shows nothing. For example,
                // event 9 shows the tenth entry.
                if (0 < event && 19 > event && 16 != event) {
                    ToastManager.displayToast(PreferActivity.this, aEventRes[event]);
                }
            }
        }
    }


    /**
     * The settings UI proper. onCreate loads the XML, looks up the preferences, tags the work-mode
     * ones and removes items according to bSupportWorkMode and G.dv.deviceAttr. It then fills
     * values from G.dv and attaches listeners, in that order, because each step reads fields set
     * by the one before. Listener work runs on mBackgroundHandler, and results come back through
     * handler on the main thread.
     */
    public static class SettingsFragment extends PreferenceFragment {

        private PreferenceScreen psMasterModeVideo, psMasterModePhoto, psMasterModeMulti;
        private PreferenceCategory pcModeVideoNormal, pcModeVideoLoop, pcModeVideoTimelapse, pcModeVideoPhoto, pcModeVideoSlow;
        private PreferenceCategory pcModePhotoSingle, pcModePhotoTimer, pcModeMultiBurst, pcModeMultiTimelapse;
        private HiListPreference lpVideoNormalResolution, lpVideoLoopResolution, lpVideoLoopType;
        private HiListPreference lpVideoTimelapseResolution, lpVideoTimelapseInterval, lpVideoSlowResolution;
        private HiListPreference lpPhotoSingleResolution, lpPhotoTimerResolution, lpPhotoTimerTime;
        private HiListPreference lpMultiBurstResolution, lpMultiBurstRate, lpMultiTimelapseResolution, lpMultiTimelapseInterval;

        private PreferenceScreen psRecSetting;
        private HiListPreference lpVideoResolution;
        private HiListPreference lpVideoMode;
        private CheckBoxPreference cbpAudioCodec;
        private CheckBoxPreference cbpImageUpsideDown;
        private CheckBoxPreference cbpTimeTag;


        private Preference pDeleteAllFiles;
        private Preference pFormatSdCard;
        private Preference lpSdcardTotal;
        private Preference lpSdcardLeft;



        private HiListPreference lpScreenAutoSleep;


        private HiListPreference lpBootAction;

        private Preference pSetDateTime;
        private Preference pRestoreSettings;

        private Preference pModifyDvName;


        /**
         * Shown by the confirmation OK handler for format and delete-all, and dismissed by handler
         * when any message arrives; an earlier instance is dismissed before a new one replaces it.
         */
        private CustomDialog_Progress progressdlg;
        private HandlerThread mHandlerThread;  //异步回执消息队列，不能在ui线程获取
        /**
         * Each G.dv call from the listeners and the OK handler runs here, one at a time in posting
         * order, so two quick changes reach G.dv in the order the user made them.
         */
        private Handler mBackgroundHandler; //不在ui主线程

        /**
         * Read once in onCreate from G.dv.supportWorkMode(). It decides which resolution
         * preferences are kept: the per-mode screens or the single video_resolution list. It also
         * decides which listener those get and how setPreferValues fills values.
         */
        private boolean bSupportWorkMode;






        /**
         * The preferences must be looked up before tagging, removal, values or listeners touch
         * them, and bSupportWorkMode must be set before removePrefers and setPreferValues read it.
         * The first values shown are what G.dv already holds; the reload thread then triggers a
         * second fill through MSG_REFRESH_UI.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The screen is built from R.xml.preferences and restyled before any lookup;
            // findPreference below also reaches preferences nested inside subscreens and
            // categories.
            addPreferencesFromResource(R.xml.preferences);
            PreferenceScreen root = getPreferenceScreen();
            setLayoutResource(root);

            findPrefers();

            setPreferenceTag();

            bSupportWorkMode = G.dv.supportWorkMode();

            removePrefers();

            setPreferValues();

            setChangeListeners();

            // The reload thread starts here; its MSG_REFRESH_UI goes to handler, a field created
            // with the fragment, not to the background thread set up below.
            new GetPreferenceAndRefreshUI().start();


            //仅用于设置cgi时执行
            mHandlerThread = new HandlerThread("Thread for Setting CGI");
            // The HandlerThread has to be started before getLooper, which waits until the looper
            // exists; mBackgroundHandler then queues work on that thread until onDestroy quits it.
            mHandlerThread.start();
            mBackgroundHandler = new Handler(mHandlerThread.getLooper());
        }

        /**
         * 设置preferenceScreen对话框的背景色；
         * 设置preferenceScreen对话框的actionbar；
         * */
        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
            // Lets the base class open a nested PreferenceScreen first, which creates its dialog;
            // only after that can the dialog get the custom action bar and the gray list
            // background. This method returns false in every case.
            super.onPreferenceTreeClick(preferenceScreen, preference);
            Log.d("454341324444555", "onPreferenceTreeClick:  ----------------  点击1" );
            if (preference instanceof PreferenceScreen) {
                initializeActionBar((PreferenceScreen)preference);
                setBackgroundColor((PreferenceScreen)preference);
            }
            return false;
        }



        /**
         * 设置preferenceScreen对话框的背景色；
         *
         * */
        public void setBackgroundColor(PreferenceScreen preferenceScreen) {
            final Dialog dialog = preferenceScreen.getDialog();
            if (dialog!=null) {
                // Does nothing when the screen has no dialog yet or the dialog has no list view.
                View list = dialog.findViewById(android.R.id.list);
                if (list!=null){
                    list.setBackgroundColor(getResources().getColor(R.color.gray));
                }

            }
        }

        /**
         * 设置preferenceScreen对话框的actionbar；
         *
         * */
        public static void initializeActionBar(PreferenceScreen preferenceScreen) {
            final Dialog dialog = preferenceScreen.getDialog();
            if (dialog != null) {

                ActionBar mActionBar = dialog.getActionBar();
                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                View view = LayoutInflater.from(dialog.getContext()).inflate(R.layout.setting_actionbar, null);
                mActionBar.setCustomView(view, layoutParams);
                mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                mActionBar.setDisplayShowCustomEnabled(true);
                // The title view and back control are looked up after the custom view is set,
                // because they live in the inflated setting_actionbar layout; back dismisses only
                // this nested dialog, not the activity.
                TextView text = (TextView) dialog.findViewById(R.id.tv);
                CharSequence title = preferenceScreen.getTitle();
                Log.d("454341324444555", "initializeActionBar:  -------------------  "+title );
                text.setText(title);
                LinearLayout action_back = (LinearLayout) dialog.findViewById(R.id.actionback);
                action_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            } else {
                Log.d("454341324444555", "initializeActionBar:  -------------------   dialog==null  " );
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Quits the background looper and clears its queue, so posted jobs that have not
            // started never run.
            mHandlerThread.quit();
            mBackgroundHandler.removeCallbacksAndMessages(null); //将所有消息对象全部清空
        }

        /**
         * Walks the tree depth first. Screens get preference_screen and categories get
         * preference_category, and both then recurse into their children. Every other preference
         * gets R.layout.preference. This replaces layouts set in the XML. For example, root
         * screen, then a category, then a list preference get the three layouts in that order.
         */
        private void setLayoutResource(Preference p) {
            if(p instanceof android.preference.PreferenceScreen) {
                PreferenceScreen ps = (android.preference.PreferenceScreen) p;
                /**
                 *xml文件中PreferenceCategory的layout是自定义的，
                 *此处会覆盖跟设定的layout,所以此处要set为你自定义的android:layout
                 */
                ps.setLayoutResource(R.layout.preference_screen);

                int cnt = ps.getPreferenceCount();
                Log.w("preference_screen", Integer.toString(cnt));

                for(int i=0; i<cnt; i++) {
                    Preference p2 = ps.getPreference(i);
                    setLayoutResource(p2);
                }
            }else if(p instanceof android.preference.PreferenceCategory) {
                PreferenceCategory pc = (android.preference.PreferenceCategory) p;
                /**
                 *xml文件中PreferenceCategory的layout是自定义的，
                 *此处会覆盖跟设定的layout,所以此处要set为你自定义的android:layout
                 */
                pc.setLayoutResource(R.layout.preference_category);

                int cnt = pc.getPreferenceCount();
                Log.w("PreferenceCategory", Integer.toString(cnt));

                for(int i=0; i<cnt; i++) {
                    Preference p2 = pc.getPreference(i);
                    setLayoutResource(p2);
                }
            }else {
                p.setLayoutResource(R.layout.preference);
            }
        }


        /**
         * Attaches one shared WorkModeConfigListener to all thirteen per-mode lists; the listener
         * tells them apart only by the workmode and configid extras set in setPreferenceTag, so a
         * list added here also needs a bindWorkModeConfig call.
         */
        private void setWorkModeConfigListeners() {
            WorkModeConfigListener modeConfigListener = new WorkModeConfigListener();
            lpVideoNormalResolution.setOnPreferenceChangeListener(modeConfigListener);
            lpVideoLoopResolution.setOnPreferenceChangeListener(modeConfigListener);
            lpVideoLoopType.setOnPreferenceChangeListener(modeConfigListener);
            lpVideoTimelapseResolution.setOnPreferenceChangeListener(modeConfigListener);
            lpVideoTimelapseInterval.setOnPreferenceChangeListener(modeConfigListener);

            if (G.dv.deviceAttr.name != null && G.dv.deviceAttr.name.contains("3559")) {
            }

            lpVideoSlowResolution.setOnPreferenceChangeListener(modeConfigListener);

            lpPhotoSingleResolution.setOnPreferenceChangeListener(modeConfigListener);
            lpPhotoTimerResolution.setOnPreferenceChangeListener(modeConfigListener);
            lpPhotoTimerTime.setOnPreferenceChangeListener(modeConfigListener);

            lpMultiBurstResolution.setOnPreferenceChangeListener(modeConfigListener);
            lpMultiBurstRate.setOnPreferenceChangeListener(modeConfigListener);
            lpMultiTimelapseResolution.setOnPreferenceChangeListener(modeConfigListener);
            lpMultiTimelapseInterval.setOnPreferenceChangeListener(modeConfigListener);
        }

        /**
         * Without work-mode support only the single video_resolution list gets ChangeListener;
         * with it the per-mode lists get WorkModeConfigListener instead, matching what
         * removePrefers keeps. The other lists and check boxes go to ChangeListener, and the four
         * action items to ClickListener.
         */
        private void setChangeListeners() {
            ChangeListener changeListener = new ChangeListener();
            ClickListener clickListener = new ClickListener();


            Log.d("454341324444555", "run:  -----------------------------7777" );
            if (bSupportWorkMode) {
                setWorkModeConfigListeners();
            } else {
                lpVideoResolution.setOnPreferenceChangeListener(changeListener);
            }
            lpVideoMode.setOnPreferenceChangeListener(changeListener);
            cbpAudioCodec.setOnPreferenceChangeListener(changeListener);
            cbpImageUpsideDown.setOnPreferenceChangeListener(changeListener);

            cbpTimeTag.setOnPreferenceChangeListener(changeListener);

            pDeleteAllFiles.setOnPreferenceClickListener(clickListener);
            pFormatSdCard.setOnPreferenceClickListener(clickListener);


            lpScreenAutoSleep.setOnPreferenceChangeListener(changeListener);



            lpBootAction.setOnPreferenceChangeListener(changeListener);

            pSetDateTime.setOnPreferenceClickListener(clickListener);
            pRestoreSettings.setOnPreferenceClickListener(clickListener);
        }

        /**
         * Stores the pair in the preference's extras Bundle, which WorkModeConfigListener reads
         * back with getInt; a preference never bound reads 0 for both.
         */
        private void bindWorkModeConfig(Preference p, int workMode, int configID) {
            Bundle b = p.getExtras();
            b.putInt("workmode", workMode);
            b.putInt("configid", configID);
        }

        /**
         * Pairs each per-mode list with the workmode and configid that WorkModeConfigListener
         * passes to G.dv.setParameter; handlerWorkModeConfigResult maps the same pairs back to
         * G.dv.modeConfig fields, so both tables must change together.
         */
        private void setPreferenceTag() {
            bindWorkModeConfig(lpVideoNormalResolution, 20, 0);
            bindWorkModeConfig(lpVideoLoopResolution, 21, 0);
            bindWorkModeConfig(lpVideoLoopType, 21, 7);

            bindWorkModeConfig(lpVideoTimelapseResolution, 22, 0);
            bindWorkModeConfig(lpVideoTimelapseInterval, 22, 1);

            bindWorkModeConfig(lpVideoSlowResolution, 24, 0);

            bindWorkModeConfig(lpPhotoSingleResolution, 0, 0);

            bindWorkModeConfig(lpPhotoTimerResolution, 1, 0);
            bindWorkModeConfig(lpPhotoTimerTime, 1, 1);


            bindWorkModeConfig(lpMultiBurstResolution, 10, 0);
            bindWorkModeConfig(lpMultiBurstRate, 10, 1);
            bindWorkModeConfig(lpMultiTimelapseResolution, 11, 0);
            bindWorkModeConfig(lpMultiTimelapseInterval, 11, 2);
        }

        /**
         * Looks each preference up by key, with casts that must match the element types in
         * R.xml.preferences. It also removes two items from their parents. modify_dv_name is
         * removed unless G.dv.ip equals G.DEFAULTE_IP. video_mode is removed from rec_setting when
         * G.dv.deviceAttr.name contains 3559.
         */
        private void findPrefers() {
            psMasterModeVideo = (PreferenceScreen) findPreference("key_master_mode_video_group");
            psMasterModePhoto = (PreferenceScreen) findPreference("key_master_mode_photo_group");
            psMasterModeMulti = (PreferenceScreen) findPreference("key_master_mode_multi_group");
            pcModeVideoNormal = (PreferenceCategory) findPreference("key_mode_video_normal_group");
            pcModeVideoLoop = (PreferenceCategory) findPreference("key_mode_video_loop_group");
            pcModeVideoTimelapse = (PreferenceCategory) findPreference("key_mode_video_timelapse_group");
            pcModeVideoPhoto = (PreferenceCategory) findPreference("key_mode_video_photo_group");
            pcModeVideoSlow = (PreferenceCategory) findPreference("key_mode_video_slow_group");
            pcModePhotoSingle = (PreferenceCategory) findPreference("key_mode_photo_single_group");
            pcModePhotoTimer = (PreferenceCategory) findPreference("key_mode_photo_timer_group");
            pcModeMultiBurst = (PreferenceCategory) findPreference("key_mode_multi_burst_group");
            pcModeMultiTimelapse = (PreferenceCategory) findPreference("key_mode_multi_timelapse_group");

            lpVideoNormalResolution = (HiListPreference) findPreference("key_mode_video_normal_resolution");
            lpVideoLoopResolution = (HiListPreference) findPreference("key_mode_video_loop_resolution");
            lpVideoLoopType = (HiListPreference) findPreference("key_mode_video_loop_type");
            lpVideoTimelapseResolution = (HiListPreference) findPreference("key_mode_video_timelapse_resolution");
            lpVideoTimelapseInterval = (HiListPreference) findPreference("key_mode_video_timelapse_interval");
            lpVideoSlowResolution = (HiListPreference) findPreference("key_mode_video_slow_resolution");
            lpPhotoSingleResolution = (HiListPreference) findPreference("key_mode_photo_single_resolution");
            lpPhotoTimerResolution = (HiListPreference) findPreference("key_mode_photo_timer_resolution");
            lpPhotoTimerTime = (HiListPreference) findPreference("key_mode_photo_timer_time");
            lpMultiBurstResolution = (HiListPreference) findPreference("key_mode_multi_burst_resolution");
            lpMultiBurstRate = (HiListPreference) findPreference("key_mode_multi_burst_rate");
            lpMultiTimelapseResolution = (HiListPreference) findPreference("key_mode_multi_timelapse_resolution");
            lpMultiTimelapseInterval = (HiListPreference) findPreference("key_mode_multi_timelapse_interval");

            psRecSetting = (PreferenceScreen) findPreference("rec_setting");
            lpVideoResolution = (HiListPreference) findPreference("video_resolution");

            lpVideoMode = (HiListPreference) findPreference("video_mode");
            cbpAudioCodec = (CheckBoxPreference) findPreference("audio_codec");
            cbpImageUpsideDown = (CheckBoxPreference) findPreference("image_upsidedown");

            cbpTimeTag = (CheckBoxPreference) findPreference("time_tag");

            pDeleteAllFiles = findPreference("delete_all_files");
            pFormatSdCard = findPreference("format_sd_card");
            lpSdcardTotal = findPreference("sdcard_total");
            lpSdcardLeft = findPreference("sdcard_left");

            lpScreenAutoSleep = (HiListPreference) findPreference("screen_auto_sleep");


            lpBootAction = (HiListPreference) findPreference("boot_action");

            pSetDateTime = findPreference("set_datetime");
            pRestoreSettings = findPreference("restore_settings");
            pModifyDvName = findPreference("modify_dv_name");
            if (!G.dv.ip.equals(G.DEFAULTE_IP)) {
                getPreferenceScreen().removePreference(pModifyDvName);
            }

            if (G.dv.deviceAttr.name.contains("3559")) {
                psRecSetting.removePreference(lpVideoMode);
            }


        }

        /**
         * Keeps one way of choosing video resolution: with work-mode support the single
         * video_resolution list leaves rec_setting, otherwise the three master-mode screens leave
         * the root. Removed preferences keep their fields, so later code still sets their values
         * without showing them.
         */
        private void removePrefers() {
            if (bSupportWorkMode) {
                psRecSetting.removePreference(lpVideoResolution);
            } else {
                PreferenceScreen ps = getPreferenceScreen();
                ps.removePreference(psMasterModePhoto);
                ps.removePreference(psMasterModeMulti);
                ps.removePreference(psMasterModeVideo);
            }

            PreferenceCategory pCategory = (PreferenceCategory) findPreference("key_mode_video_photo_group");


            if (G.dv.deviceAttr.name != null && G.dv.deviceAttr.name.contains("3559")) {
            }

        }

        /**
         * Fills a list from a comma-separated string, using the same strings as labels and stored
         * values, then selects current. For example, values 720P,1080P with current 1080P give two
         * entries with the second one selected. If either argument is null the list keeps what it
         * had.
         */
        private void setupListPreference(ListPreference p, String values, String current) {
            //log
            if (lpMultiBurstResolution == p){
                Log.e("setupListPreference",values+"."+current);
            }

            if (values != null && current != null) {
                String[] items = values.split(",");
                p.setEntries(items);
                p.setEntryValues(items);
                p.setValue(current);
            }
        }

        /**
         * Copies each work-mode pair (choices, current choice) into its list. It returns early
         * once the fragment is no longer attached, because getString below needs the attached
         * activity's resources.
         */
        private void setWorkModePreferValues(WorkModeConfig config) {
            if (!isAdded()) {
                return;
            }

            setupListPreference(
                    lpVideoNormalResolution,
                    config.videoNormalResolutionValues,
                    config.videoNormalResolution);

            setupListPreference(
                    lpVideoLoopResolution,
                    config.videoLoopResolutionValues,
                    config.videoLoopResolution);

            // Loop type codes become localized labels in both the choices and the current value,
            // while a null field stays null so the list is skipped. 25MIN_5 must be replaced
            // before 5MIN_5, which is its substring. The other order would turn 25MIN_5 into a 2
            // followed by the looptype_1 label. WorkModeConfigListener maps the labels back before
            // sending.
            setupListPreference(
                    lpVideoLoopType,
                    config.videoLoopTypeValues == null ? null : config.videoLoopTypeValues
                            .replace("25MIN_5", getString(R.string.looptype_5))
                            .replace("5MIN_5", getString(R.string.looptype_1))
                            .replace("10MIN_5", getString(R.string.looptype_3)),
                    config.videoLoopType == null ? null : config.videoLoopType.replace("25MIN_5", getString(R.string.looptype_5))
                            .replace("5MIN_5", getString(R.string.looptype_1))
                            .replace("10MIN_5", getString(R.string.looptype_3)));

            setupListPreference(
                    lpVideoTimelapseResolution,
                    config.videoTimelapseResolutionValues,
                    config.videoTimelapseResolution);

            setupListPreference(
                    lpVideoTimelapseInterval,
                    config.videoTimelapseIntervalValues,
                    config.videoTimelapseInterval);

            if (G.dv.deviceAttr.name != null && G.dv.deviceAttr.name.contains("3559")) {

            }

            setupListPreference(
                    lpVideoSlowResolution,
                    config.videoSlowResolutionValues,
                    config.videoSlowResolution);

            setupListPreference(
                    lpPhotoSingleResolution,
                    config.photoSingleResolutionValues,
                    config.photoSingleResolution);

            setupListPreference(
                    lpPhotoTimerResolution,
                    config.photoTimerResolutionValues,
                    config.photoTimerResolution);

            setupListPreference(
                    lpPhotoTimerTime,
                    config.photoTimerTimeValues,
                    config.photoTimerTime);

            setupListPreference(
                    lpMultiBurstResolution,
                    config.multiBurstResolutionValues,
                    config.multiBurstResolution);

            setupListPreference(
                    lpMultiBurstRate,
                    config.multiBurstRateValues,
                    config.multiBurstRate);

            setupListPreference(
                    lpMultiTimelapseResolution,
                    config.multiTimelapseResolutionValues,
                    config.multiTimelapseResolution);

            setupListPreference(
                    lpMultiTimelapseInterval,
                    config.multiTimelapseIntervalValues,
                    config.multiTimelapseInterval);
        }

        /**
         * Pushes G.dv state into the widgets. It runs in onCreate, on MSG_REFRESH_UI and after
         * each successful work-mode change. Without work-mode support the resolution list is first
         * reloaded for the video mode, which may rewrite G.dv.prefer.frameRate. The selection is
         * then rebuilt as resolution_framerate, so 1080P and 30 give 1080P_30.
         */
        private void setPreferValues() {
            if (bSupportWorkMode) {
                setWorkModePreferValues(G.dv.modeConfig);
            } else {
                updateVideoResolutionDataSource(G.dv.prefer.videoMode);
                lpVideoResolution.setValue(G.dv.prefer.videoResolution + "_" + G.dv.prefer.frameRate);
            }
            lpVideoMode.setValue(G.dv.prefer.videoMode);

            // Sizes are divided by 1000 and shown with one decimal. For example, a total of 31900
            // shows as "31.9G". The free space is total minus used. Without card state (a failed
            // read) the sizes are left as they are.
            if (G.dv.sdCardInfo != null) {
                lpSdcardTotal.setSummary(String.format("%.1fG", G.dv.sdCardInfo.total / 1000f));
                lpSdcardLeft.setSummary(String.format("%.1fG", (G.dv.sdCardInfo.total - G.dv.sdCardInfo.used) / 1000f));
            }
            cbpAudioCodec.setChecked(G.dv.prefer.audioCodec);
            cbpImageUpsideDown.setChecked(G.dv.prefer.imageUpsidedown);

            cbpTimeTag.setChecked(G.dv.prefer.timeTag);


            lpScreenAutoSleep.setValue(Integer.toString(G.dv.prefer.screenAutoSleep));



            lpBootAction.setValue(G.dv.prefer.bootAction);


        }

        /**
         * Handles MSG_WORK_MODE_CONFIG. A nonzero arg1 shows a failure toast and leaves
         * G.dv.modeConfig alone. On success, arg2 is split back into the workmode and configid
         * that WorkModeConfigListener packed. The string in obj is stored in the matching
         * modeConfig field before every preference is refilled.
         */
        private void handlerWorkModeConfigResult(Message msg) {
            int result = msg.arg1;
            if (result != 0) {
                ToastManager.displayToast(getActivity(), R.string.operation_failed);
            } else {
                // Reverses workMode * 100 + configID: 2107 gives workMode 21 and configID 7, which
                // stores videoLoopType. This needs config IDs below 100; an unmatched pair stores
                // nothing but still triggers the refresh.
                int workMode = msg.arg2 / 100;
                int configID = msg.arg2 % 100;
                String value = msg.obj.toString();
                switch (workMode) {
                    case 20:
                        switch (configID) {
                            case 0:
                                G.dv.modeConfig.videoNormalResolution = value;
                                break;
                        }
                        break;
                    case 21:
                        switch (configID) {
                            case 0:
                                G.dv.modeConfig.videoLoopResolution = value;
                                break;
                            case 7:
                                G.dv.modeConfig.videoLoopType = value;
                                break;
                        }
                        break;
                    case 22:
                        switch (configID) {
                            case 0:
                                G.dv.modeConfig.videoTimelapseResolution = value;
                                break;
                            case 1:
                                G.dv.modeConfig.videoTimelapseInterval = value;
                                break;
                        }
                        break;
                    case 24:
                        switch (configID) {
                            case 0:
                                G.dv.modeConfig.videoSlowResolution = value;
                                break;
                        }
                        break;
                    case 23:
                        switch (configID) {
                            case 1:
                                G.dv.modeConfig.videoPhotoLapseInteral = value;
                                break;
                            case 2:
                                G.dv.modeConfig.videoPhotoSnapMode = value;
                                break;
                            case 3:
                                G.dv.modeConfig.videoPhotoSnapInterval = value;
                                break;
                            case 4:
                                G.dv.modeConfig.videoPhotoPhotoResolution = value;
                                break;
                            case 5:
                                G.dv.modeConfig.videoPhotoVideoResolution = value;
                                break;
                            case 6:
                                G.dv.modeConfig.videoPhotoMode = value;
                                break;
                        }
                        break;
                    case 0:
                        switch (configID) {
                            case 0:
                                G.dv.modeConfig.photoSingleResolution = value;
                                break;
                            case 2:
                                G.dv.modeConfig.photoSingleScene = value;
                                break;
                        }
                        break;
                    case 2:
                        switch (configID) {
                            case 0:
                                G.dv.modeConfig.photoRawResolution = value;
                                break;
                        }
                        break;
                    case 1:
                        switch (configID) {
                            case 0:
                                G.dv.modeConfig.photoTimerResolution = value;
                                break;
                            case 1:
                                G.dv.modeConfig.photoTimerTime = value;
                                break;
                            case 2:
                                G.dv.modeConfig.photoTimerScene = value;
                                break;
                        }
                        break;
                    case 11:
                        switch (configID) {
                            case 0:
                                G.dv.modeConfig.multiTimelapseResolution = value;
                                break;
                            case 2:
                                G.dv.modeConfig.multiTimelapseInterval = value;
                                break;
                        }
                        break;
                    case 10:
                        switch (configID) {
                            case 0:
                                Log.e("获取连拍参数", G.dv.modeConfig.photoSingleResolution);
                                G.dv.modeConfig.multiBurstResolution = value;

                                break;
                            case 1:
                                G.dv.modeConfig.multiBurstRate = value;
                                break;
                        }
                        break;
                    case 12:
                        switch (configID) {
                            case 0:
                                G.dv.modeConfig.multiContinuousResolution = value;
                                break;
                            case 3:
                                G.dv.modeConfig.multiContinuousRate = value;
                                break;
                        }
                        break;
                }



                // Refilling from G.dv is how the changed list shows its new value, since the
                // listener returned false and the preference did not store it itself.
                setPreferValues();
            }
        }

        /**
         * Handles replies from ChangeListener and ClickListener, keyed by msg.what. A nonzero arg1
         * only shows a toast, so the widget stays on its old value. On success the widget and the
         * matching G.dv.prefer field are both set from msg.obj. Action items toast success, and
         * restore moves to DeviceManageActivity.
         */
        private void handleSetResult(Message msg) {
            if (msg.arg1 != 0) {
                ToastManager.displayToast(getActivity(), R.string.operation_failed);
            } else {
                switch (msg.what) {
                    case ID_VIDEO_RESOLUTION:
                        String str = msg.obj.toString();
                        // Splits at the last underscore so a resolution that itself holds
                        // underscores stays whole: 4K_UHD_30 gives resolution 4K_UHD and frame
                        // rate 30.
                        int mid = str.lastIndexOf("_");
                        String subR = str.substring(0, mid);
                        String subF = str.substring(mid + 1);
                        G.dv.prefer.videoResolution = subR;
                        G.dv.prefer.frameRate = subF;
                        lpVideoResolution.setValue(msg.obj.toString());
                        break;
                    case ID_VIDEO_MODE:
                        String mode = msg.obj.toString();
                        lpVideoMode.setValue(mode);
                        G.dv.prefer.videoMode = mode;
                        // A mode change swaps the resolution list between the NTSC and PAL arrays
                        // and may convert the stored frame rate, so the selection is rebuilt from
                        // G.dv.prefer afterward.
                        updateVideoResolutionDataSource(mode);
                        lpVideoResolution.setValue(G.dv.prefer.videoResolution + "_" + G.dv.prefer.frameRate);
                        break;
                    case ID_AUDIO_CODEC:
                        cbpAudioCodec.setChecked((boolean) msg.obj);
                        G.dv.prefer.audioCodec = (boolean) msg.obj;
                        break;
                    case ID_IMAGE_UPSIDEDOWN:
                        cbpImageUpsideDown.setChecked((boolean) msg.obj);
                        G.dv.prefer.imageUpsidedown = (boolean) msg.obj;
                        break;
                    case ID_TIME_TAG:
                        cbpTimeTag.setChecked((boolean) msg.obj);
                        G.dv.prefer.timeTag = (boolean) msg.obj;
                        break;



                    case ID_SCREEN_AUTO_SLEEP:
                        lpScreenAutoSleep.setValue((String)msg.obj);
                        G.dv.prefer.screenAutoSleep = Integer.parseInt((String)msg.obj);
                        break;



                    case ID_BOOT_ACTION:
                        lpBootAction.setValue(msg.obj.toString());
                        G.dv.prefer.bootAction = msg.obj.toString();
                        break;


                    case ID_DELETE_ALL_FILES:
                    case ID_FORMAT_SD_CARD:
                    case ID_SET_DATETIME:
                        ToastManager.displayToast(getActivity(), R.string.operation_success);
                        break;
                    case ID_RESTORE_SETTINGS:


                        // prepare switch to DeviceManageActivity
                        Intent switchIntentAct = new Intent(getActivity(), DeviceManageActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing
                        // DeviceManageActivity, this settings screen included. The OK handler
                        // sends this reply with arg1 set to 0, one second after
                        // restoreFactorySettings returns.
                        switchIntentAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        getActivity().startActivity(switchIntentAct);

                }


            }
        }

    /**
     * Handles the four action items: format, delete all, set date and time, and restore. A click
     * checks preconditions, records the action in msgID and opens a confirmation dialog. Only OK
     * posts the G.dv call to the background thread. Its reply reaches handler with what set to the
     * action ID.
     */
    class ClickListener implements Preference.OnPreferenceClickListener {
        /**
         * Records which action the open confirmation dialog is for. onPreferenceClick sets it just
         * before calling confirmTips; the OK handler reads it and hands it to the posted job.
         */
        int msgID = 0;

        /**
         * Builds the confirmation dialog; format, delete-all and restore show a longer warning
         * text than their own string, while any other tip ID is shown as is. strTips also titles
         * the progress dialog.
         */
        public void confirmTips(final int strTips, final int strTitle) {
            String strWholeTips;

            if (strTips == R.string.restore_settings) {
                strWholeTips = SettingsFragment.this.getString(R.string.restore_tip);
            } else if (strTips == R.string.format_sd_card) {
                strWholeTips = SettingsFragment.this.getString(R.string.format_tip);
            } else if (strTips == R.string.delete_all_files) {
                strWholeTips = SettingsFragment.this.getString(R.string.delall_tip);
            } else {
                strWholeTips = SettingsFragment.this.getString(strTips);
            }
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setMessage(strWholeTips);  //warnning
            builder.setTitle(getString(strTitle));  //hint
            builder.setPositiveButton(getString(R.string.ok),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The job ID is copied when OK is pressed, so the posted runnable acts
                            // on the action this dialog was opened for even if msgID changes
                            // before it runs.
                            final int jobID = msgID;
                            //需要根据类型触发不同的弹窗，并根据类型决定弹窗到期后调用哪个函数
                            if (ID_FORMAT_SD_CARD == msgID || ID_DELETE_ALL_FILES == msgID) {
                                // Only format and delete-all show a progress dialog, closed by
                                // handler once the reply arrives; a previous one is closed first
                                // so only one stays on screen.
                                if (progressdlg != null) {
                                    progressdlg.dismiss();
                                }
                                CustomDialog_Progress.Builder p_builder = new CustomDialog_Progress.Builder(getActivity());

                                p_builder.setTitle(strTips);
                                p_builder.setMessage(getString(R.string.please_wait));
                                progressdlg = p_builder.create();
                                progressdlg.show();
                            }
                            // Runs the chosen G.dv call off the main thread and sends its int
                            // result as arg1, where 0 is what handleSetResult treats as success; a
                            // job ID without a case returns without sending anything.
                            mBackgroundHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = handler.obtainMessage();
                                    msg.arg1 = -1;
                                    switch (jobID) {
                                        case ID_FORMAT_SD_CARD:
                                            msg.arg1 = G.dv.formatSdCard(null);
                                            break;
                                        case ID_DELETE_ALL_FILES:
                                            msg.arg1 = G.dv.deleteAllFiles();
                                            break;
                                        case ID_SET_DATETIME:
                                            msg.arg1 = G.dv.setPhoneTime2Camera();
                                            break;
                                        // Restore sets arg1 to 0 without a result from the call
                                        // and sends with a one second delay; it returns early so
                                        // the shared send at the end is skipped.
                                        case ID_RESTORE_SETTINGS:
                                            G.dv.restoreFactorySettings();
                                            msg.arg1 = 0;
                                            msg.what = jobID;
                                            handler.sendMessageDelayed(msg, 1000);

                                            return;
                                        default:
                                            return;
                                    }
                                    msg.what = jobID;
                                    handler.sendMessage(msg);
                                }
                            });
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

        /**
         * Format and delete-all need card info whose sdState is not 2; otherwise a no-card toast
         * appears and no dialog opens. For these two the download cache is cleared on click,
         * before the user confirms. Restore and set date-time go straight to confirmation, and
         * other keys do nothing. Returning false lets normal click handling continue.
         */
        @Override
        public boolean onPreferenceClick(final Preference p) {
            String key = p.getKey();
            int strTip = 0;
            if (key.equals("format_sd_card") || key.equals("delete_all_files")) {
                if ((G.dv.sdCardInfo == null) || (G.dv.sdCardInfo.sdState == 2)) {
                    ToastManager.displayToast(getActivity(), R.string.no_sd_card);
                } else {
                    if (key.equals("format_sd_card")) {
                        msgID = ID_FORMAT_SD_CARD;
                        strTip = R.string.format_sd_card;
                        FileListManager.clearDownloadCache();
                    } else if (key.equals("delete_all_files")) {
                        strTip = R.string.delete_all_files;
                        msgID = ID_DELETE_ALL_FILES;
                        FileListManager.clearDownloadCache();
                    }
                    confirmTips(strTip, R.string.warning);
                }

            }else if (key.equals("restore_settings")) {
                strTip = R.string.restore_settings;
                msgID = ID_RESTORE_SETTINGS;
                confirmTips(strTip, R.string.warning);
            } else if (key.equals("set_datetime")) {
                strTip = R.string.set_datetime;
                msgID = ID_SET_DATETIME;
                confirmTips(strTip, R.string.warning);
            }

            return false;
        }
    }

        /**
         * Sends one setting change to G.dv on the background thread: the key picks the setter and
         * the ID_ code, arg1 carries the result and obj the new value. Returning false keeps the
         * preference from storing the value itself, so the widget changes only when
         * handleSetResult sees success.
         */
        class ChangeListener implements Preference.OnPreferenceChangeListener {

            @Override
            public boolean onPreferenceChange(final Preference p, final Object newValue) {
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        msg.obj = newValue;
                        String value = newValue.toString();
                        String key = p.getKey();
                        int mid;
                        String subR;
                        String subF;
                        // arg1 starts at -1, which handleSetResult treats as failure unless a
                        // setter below replaces it.
                        msg.arg1 = -1;
                        Log.d("454341324444555", "run:  -----------------------------555555" );
                        // Resolution values have the form resolution_framerate, so 1080P_30 sends
                        // 1080P with frame rate 30; a value without an underscore makes
                        // lastIndexOf return -1 and substring throw.
                        if (key.equals("video_resolution")) {
                            Log.d("454341324444555", "run:  -----------------------------33333" );
                            mid = value.lastIndexOf("_");
                            subR = value.substring(0, mid);
                            subF = value.substring(mid + 1);
                            msg.arg1 = G.dv.setVideoInfo(subR, Integer.parseInt(subF));
                            msg.what = ID_VIDEO_RESOLUTION;
                        } else if (key.equals("frame_rate")) {
                            msg.arg1 = G.dv.setVideoInfo(G.dv.prefer.videoResolution, Integer.parseInt(value));
                            msg.what = ID_FRAME_RATE;
                        } else if (key.equals("field_of_view")) {
                            msg.arg1 = G.dv.setViewField(Integer.parseInt(value));
                            msg.what = ID_FIELD_OF_VIEW;
                        } else if (key.equals("video_mode")) {
                            msg.arg1 = G.dv.setVideoMode(value);
                            msg.what = ID_VIDEO_MODE;
                        } else if (key.equals("audio_codec")) {
                            msg.arg1 = G.dv.setAudioEncode((Boolean) newValue);
                            msg.what = ID_AUDIO_CODEC;
                        } else if (key.equals("photo_resolution")) {
                            msg.what = ID_PHOTO_RESOLUTION;
                        } else if (key.equals("image_upsidedown")) {
                            msg.arg1 = G.dv.setFlip((Boolean) newValue);
                            msg.what = ID_IMAGE_UPSIDEDOWN;
                        } else if (key.equals("spot_metering")) {
                            msg.arg1 = G.dv.setSpotMeter((Boolean) newValue);
                            msg.what = ID_SPOT_METERING;
                        } else if (key.equals("time_tag")) {
                            msg.arg1 = G.dv.setTimeOsd((Boolean) newValue);
                            msg.what = ID_TIME_TAG;
                        } else if (key.equals("auto_shutdown")) {
                            msg.arg1 = G.dv.setAutoShutdown(Integer.parseInt(value));
                            msg.what = ID_AUTO_SHUTDOWN;
                        } else if (key.equals("boot_action")) {
                            msg.arg1 = G.dv.setBootAction(value);
                            msg.what = ID_BOOT_ACTION;
                        } else if (key.equals("screen_auto_sleep")) {
                            msg.arg1 = G.dv.setScreenAutoSleep(Integer.parseInt(value));
                            msg.what = ID_SCREEN_AUTO_SLEEP;
                        } else if (key.equals("screen_brightness")) {
                            msg.arg1 = G.dv.setScreenBrightness(Integer.parseInt(value));
                            msg.what = ID_SCREEN_BRIGHTNESS;
                        } else if (key.equals("poweron_ui_mode")) {
                            msg.arg1 = G.dv.setPowerOnUiMode(Integer.parseInt(value));
                            msg.what = ID_POWERON_UI_MODE;
                        } else if (key.equals("led_flicker")) {
                            msg.arg1 = G.dv.setLedState((Boolean) newValue);
                            msg.what = ID_LED_FLICKER;
                        } else if (key.equals("buzzer_prompt")) {
                            msg.arg1 = G.dv.setBuzzerState((Boolean) newValue);
                            msg.what = ID_BUZZER_PROMPT;
                        }
                        // Sent for every key, so the progress dialog is closed and the result is
                        // handled even when no setter matched.
                        handler.sendMessage(msg);
                    }
                });
                return false;
            }
        }

        /**
         * Sends one work-mode parameter to G.dv on the background thread, using the workmode and
         * configid stored in the preference's extras. It reports as MSG_WORK_MODE_CONFIG with the
         * pair packed into arg2. It returns false, so the list changes only after
         * handlerWorkModeConfigResult refreshes it.
         */
        class WorkModeConfigListener implements Preference.OnPreferenceChangeListener {

            @Override
            public boolean onPreferenceChange(final Preference p, final Object newValue) {
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("454341324444555", "run:  -----------------------------66666" );
                        int workMode = p.getExtras().getInt("workmode");
                        int configID = p.getExtras().getInt("configid");

                        // map localized loop type labels back to device values
                        String value = newValue.toString()
                                .replace(getString(R.string.looptype_5), ("25MIN_5"))
                                .replace(getString(R.string.looptype_1), ("5MIN_5"))
                                .replace(getString(R.string.looptype_3), ("10MIN_5"));

                        // Only this first setParameter result decides success; the burst-rate
                        // adjustment below does not change arg1.
                        int result = G.dv.setParameter(workMode, configID, value);

                        //新拍(多拍)-分辨率修改后，更改连拍支持分辨率，否则并未联动操作
                        if ((10 == workMode) && (configID == 0)){
                            // After a change to workmode 10, configid 0, the allowed values for
                            // configid 1 are fetched again with getCapability(10, 1). Null results
                            // become empty strings so the checks below never see null. An empty
                            // capability list leaves the rate alone.
                            Log.e("获取连拍分辨率", " WorkModeConfigListener");
                            G.dv.modeConfig.multiBurstRateValues = G.dv.getCapability(10, 1);
                            if (  G.dv.modeConfig.multiBurstRateValues==null ){
                                G.dv.modeConfig.multiBurstRateValues="";
                            }
                            if (  G.dv.modeConfig.multiBurstRate==null ){
                                G.dv.modeConfig.multiBurstRate="";
                            }
                            // Wrapping both sides in commas makes the test match whole items: with
                            // values 1,10 and rate 0, ,1,10, does not contain ,0, while a plain
                            // contains check would match inside 10. When the rate is empty or not
                            // listed, the first allowed value is sent and stored.
                            if ( !"".equals(G.dv.modeConfig.multiBurstRateValues) ) {
                                //支持的连拍间隔与模式中连拍间隔不一致，需要将模式中连拍间隔修改为支持的值；缺省按照最小间隔设置
                                if ( "".equals(G.dv.modeConfig.multiBurstRate) || !("," + G.dv.modeConfig.multiBurstRateValues + ",").contains("," + G.dv.modeConfig.multiBurstRate + ",") ){
                                    String [] mMultiBurstRateValues = G.dv.modeConfig.multiBurstRateValues.split(",");
                                    if ( mMultiBurstRateValues!=null && mMultiBurstRateValues.length>0 ) {
                                        G.dv.setParameter(10, 1, mMultiBurstRateValues[0]);
                                        G.dv.modeConfig.multiBurstRate =  mMultiBurstRateValues[0];
                                    }
                                }
                            }
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = MSG_WORK_MODE_CONFIG;
                        msg.obj = value;
                        msg.arg1 = result;
                        // Packs both IDs into one int: workmode 10 with configid 1 gives 1001,
                        // split back in handlerWorkModeConfigResult by / 100 and % 100.
                        msg.arg2 = workMode * 100 + configID;
                        handler.sendMessage(msg);
                    }
                });
                return false;
            }
        }

        /**
         * Created when the fragment is constructed, so it uses that thread's looper, the main
         * thread here, and every G.dv result is applied to widgets from there. Each message first
         * closes the progress dialog.
         */
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (progressdlg != null) {
                    progressdlg.dismiss();
                }

                // Codes under MSG_REFRESH_UI are the ID_ replies; the two higher codes go to their
                // own methods, and any other code of 100 or more is ignored.
                if (msg.what < MSG_REFRESH_UI) {
                    handleSetResult(msg);
                } else {
                    switch (msg.what) {
                        case MSG_REFRESH_UI:
                            setPreferValues();
                            break;
                        case MSG_WORK_MODE_CONFIG:
                            handlerWorkModeConfigResult(msg);
                            break;
                    }
                }

                super.handleMessage(msg);
            }
        };

        /**
         * Reloads remote values through G.dv.loadRemotePreferences on its own thread, then asks
         * handler to refill the widgets; when G.dv is null nothing is loaded and no refresh is
         * sent.
         */
        class GetPreferenceAndRefreshUI extends Thread {

            public GetPreferenceAndRefreshUI() {
                super("getPreferenceThread");
            }

            @Override
            public void run() {
                if (G.dv != null) {
                    G.dv.loadRemotePreferences();
                    handler.sendEmptyMessage(MSG_REFRESH_UI);
                }
            }

        }
        /**
         * Points the resolution list at the NTSC arrays when mode is exactly NTSC and at the PAL
         * arrays for any other mode, then converts G.dv.prefer.frameRate so that the stored rate
         * follows the mode.
         */
        private void updateVideoResolutionDataSource(String mode) {
            if (mode.equals("NTSC")) {
                lpVideoResolution.setEntries(R.array.video_resolution_entries_ntsc);
                lpVideoResolution.setEntryValues(R.array.video_resolution_values_ntsc);
            } else {
                lpVideoResolution.setEntries(R.array.video_resolution_entries_pal);
                lpVideoResolution.setEntryValues(R.array.video_resolution_values_pal);
            }

            G.dv.prefer.frameRate = updateFrameRateByMode(G.dv.prefer.frameRate, mode);
        }

        /**
         * Maps frame rates between the two families: for PAL, 30 becomes 25 and 60 becomes 50; for
         * any other mode, 25 becomes 30 and 50 becomes 60. Other rates pass through, so 24 stays
         * 24 either way.
         */
        private String updateFrameRateByMode(String oldFrameRate, String newMode) {
            String newFrameRate = oldFrameRate;

            if (newMode.equals("PAL")) {
                if (oldFrameRate.equals("30")) {
                    newFrameRate = "25";
                } else if (oldFrameRate.equals("60")) {
                    newFrameRate = "50";
                }
            } else {
                if (oldFrameRate.equals("25")) {
                    newFrameRate = "30";
                } else if (oldFrameRate.equals("50")) {
                    newFrameRate = "60";
                }
            }

            return newFrameRate;
        }
    }
}
