/*
 * Drives the live view end to end under Robolectric against a simulated camera whose state map the
 * tests change and whose request log they read. Every test but the direct state read first calls
 * enter, which starts the app through Host, waits for the connection flag, presses the camera
 * tab's enter button, then builds the started MainActivity and runs each service queued so far.
 * After that, a test changes camera.state or clicks views and waits with settle until the screen,
 * a toast or the request log shows the result. setUp clears statics that outlive a test, and
 * tearDown releases the surface, destroys the activity and services, and waits out the home
 * screen's probe.
 */
package com.selnelor.dv.live;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.Host;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.setting.PreferActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.PreferModelActivityStr;
import com.selnelor.dv.ui.config.CameraParmeras;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.camera.StandInCamera;

import static com.selnelor.dv.live.Phone.idle;
import static com.selnelor.dv.live.Phone.settle;
import static com.selnelor.dv.live.Phone.surface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live view (MainActivity), opened from the home screen's camera tab as a user opens it, on
 * both firmware paths: new ("NewAPP", modes by name) and old (modes by number).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * Simulated camera from Host.setUp; tests put state keys here before enter so the first poll
     * already sees them, and its requests list records each path the app asked for.
     */
    private StandInCamera camera;
    /**
     * Set only by enter; tearDown uses non-null to know an activity must be run down.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity live;
    /**
     * Kept so tearDown can wait until its IsChecking field turns false.
     */
    private HomeActivity home;
    /**
     * Every service the live view started, built and started in enter and destroyed in tearDown
     * after the activity.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * Shadow of every media player created during the test, filled by the create listener in setUp
     * and searched by played.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // a fresh process: the app's statics outlive a test in Robolectric's class loader
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        G.dv = null;
        G.init();
        // Each test gets a new simulated camera, so state put by one test does not reach the next.
        camera = Host.setUp();
        // Every sound source reports a 100 ms duration and no preparation delay, so the players
        // the screen creates can prepare and play inside the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Records each player as it is created; played later matches these by the raw resource
        // they were given.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // The preview surface is reported gone before the lifecycle runs down, the reverse of
            // surface(live, true) in the preview test.
            surface(live, false);
            // Pause, stop and destroy are called in lifecycle order.
            controller.pause().stop().destroy();
        }
        if (home != null) {
            // the home screen's camera probe, started by a Wi-Fi change, ends before the next test
            settle(() -> !(Boolean) ReflectionHelpers.getField(home, "IsChecking"));
        }
        // Services are destroyed only after the activity.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    @Test
    public void enterButtonOpensLiveViewAndPreviewRetriesUntilTheStreamAnswers() throws Exception {
        enter(true);
        // Opening the live view asks the camera for its device attributes.
        assertTrue(camera.requests.contains("getdeviceattr.cgi"));
        // With power at sleep the stream does not answer, so at least two OPTIONS requests on the
        // live stream path prove the preview retries.
        camera.state.put("power.state", "sleep");
        surface(live, true);
        settle(() -> count("rtsp:OPTIONS /livestream/12") >= 2);
        camera.state.put("power.state", "on");
        settle(() -> player() != null && player().isPlaying());
        // All RTSP requests counted once playing; after 3000 ms idle the count must be unchanged,
        // showing the retries stop once the stream answers.
        int asked = count("rtsp:");
        idle(3000);
        assertEquals(asked, count("rtsp:"));
    }

    @Test
    public void statePollShowsCardBatteryAndResolutionOnTheNewPath() throws Exception {
        camera.state.put("sdstate.total", "32000");
        camera.state.put("sdstate.used", "12500");
        camera.state.put("batteryinfo.capacity", "50");
        enter(true);
        // The resolution label is used as the sign that the state poll has arrived; its value
        // comes from the camera's own state, not from this test.
        settle(() -> "1080P30".equals(text(R.id.tvResolution)));
        // With total 32000 and used 12500 the label reads 12.5G/32.0G, each value shown over 1000
        // with one decimal, while the progress bar takes the raw used value 12500.
        assertEquals("12.5G/32.0G", text(R.id.tvStorageAvailable));
        assertEquals(12500, ((ProgressBar) view(R.id.pbStorgeUsageVolume)).getProgress());
        // Battery capacity 50 becomes the battery icon's drawable level 50.
        assertEquals(50, ((ImageView) view(R.id.ivBatteryCapacity)).getDrawable().getLevel());
    }

    @Test
    public void statePollShowsChargingAndModeSettingsOnTheOldPath() throws Exception {
        camera.state.put("batteryinfo.charging", "1");
        enter(false);
        settle(() -> "1080P30".equals(text(R.id.tvResolution)));
        // Charging set to 1 replaces the level icon with an animation.
        assertTrue(((ImageView) view(R.id.ivBatteryCapacity)).getDrawable() instanceof AnimationDrawable);
        // Level 20 on the mode icon comes from the old-path mode in the camera's own state, not
        // set here.
        assertEquals(20, ((ImageView) view(R.id.ivModeMenu)).getDrawable().getLevel());
    }

    @Test
    public void recordButtonStartsCountsAndStopsVideo() throws Exception {
        enter(true);
        View command = view(R.id.ivCommand);
        // Both conditions mean the first poll has arrived and the button accepts a press.
        settle(() -> command.isEnabled() && view(R.id.tvStorageAvailable).getVisibility() == View.VISIBLE);
        command.performClick();
        // the new firmware takes every start as 0 and every stop as 1
        settle(() -> camera.requests.contains("command.cgi?-cmd=0"));
        // The record timer has counted two seconds, proving the start took effect and the counter
        // runs.
        settle(() -> "00:00:02".equals(text(R.id.tvRecordTime)));
        assertEquals(R.drawable.selector_record_stop, drawable(R.id.ivCommand));
        assertTrue(played(R.raw.sound_video_record));
        // The second press waits until the button is enabled again.
        settle(command::isEnabled);
        command.performClick();
        settle(() -> camera.requests.contains("command.cgi?-cmd=1"));
        settle(() -> live.getString(R.string.saved).equals(text(R.id.tvPrompt)));
        // After the stop the timer is hidden and the button shows the start icon again.
        assertEquals(View.INVISIBLE, view(R.id.tvRecordTime).getVisibility());
        assertEquals(R.drawable.selector_record_start, drawable(R.id.ivCommand));
    }

    @Test
    public void timerPhotoCountsDownSavesAndGivesTheSettingsBack() throws Exception {
        // On the new path the mode is a name; Timing Photo shows its self-timer value, 3S, as
        // capture info.
        camera.state.put("curworkmode.workmode", "Timing Photo");
        enter(true);
        View command = view(R.id.ivCommand);
        settle(() -> "3S".equals(text(R.id.tvCaptureInfo)) && view(R.id.ivSettings).getVisibility() == View.VISIBLE);
        command.performClick();
        // The timer photo sends command 6, then the countdown text passes 2 before the save
        // prompt.
        settle(() -> camera.requests.contains("command.cgi?-cmd=6"));
        settle(() -> "2".equals(text(R.id.tvCountDownTime)));
        settle(() -> live.getString(R.string.saved).equals(text(R.id.tvPrompt)));
        // Once saved, the settings button is visible again.
        assertEquals(View.VISIBLE, view(R.id.ivSettings).getVisibility());
        assertTrue(played(R.raw.sound_camera_click));
    }

    @Test
    public void photoAndTimerOnTheOldPathPromptTakingCountDownAndSave() throws Exception {
        // On the old path modes are numbers: 0 is the photo mode whose shutter sends command 2.
        camera.state.put("workmode.workmode", "0");
        enter(false);
        View command = view(R.id.ivCommand);
        settle(() -> command.isEnabled() && view(R.id.tvStorageAvailable).getVisibility() == View.VISIBLE);
        command.performClick();
        // Checked right after the click, with no wait: the taking prompt is shown before the
        // command goes out.
        assertEquals(live.getString(R.string.operation_photo), text(R.id.tvPrompt));
        settle(() -> camera.requests.contains("command.cgi?-cmd=2"));
        settle(() -> live.getString(R.string.saved).equals(text(R.id.tvPrompt)));
        assertTrue(played(R.raw.sound_camera_click));

        // Mode 1 reaches the screen through the next poll as mode icon level 1, and its shutter
        // sends command 6.
        camera.state.put("workmode.workmode", "1");
        settle(() -> ((ImageView) view(R.id.ivModeMenu)).getDrawable().getLevel() == 1 && command.isEnabled());
        command.performClick();
        settle(() -> camera.requests.contains("command.cgi?-cmd=6"));
        settle(() -> "2".equals(text(R.id.tvCountDownTime)) && view(R.id.tvCountDownTime).getVisibility() == View.VISIBLE);
        settle(() -> live.getString(R.string.saved).equals(text(R.id.tvPrompt)));
        // On the old path settings opens PreferActivity, where the new path opens
        // PreferModelActivityStr.
        view(R.id.ivSettings).performClick();
        assertEquals(PreferActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shutterFailuresShowTheirToasts() throws Exception {
        enter(true);
        View command = view(R.id.ivCommand);
        settle(() -> command.isEnabled() && view(R.id.tvStorageAvailable).getVisibility() == View.VISIBLE);
        // the card goes between the last poll and the press: the camera refuses
        camera.state.put("sdstate.sdstate", "2");
        command.performClick();
        settle(() -> live.getString(R.string.error_no_sd).equals(ShadowToast.getTextOfLatestToast()));
        // The next poll sees the missing card and hides the storage label.
        settle(() -> view(R.id.tvStorageAvailable).getVisibility() != View.VISIBLE);
        // Request count taken before the second press; equal counts afterwards show the press is
        // refused on the phone, with its own toast, and nothing is sent.
        int sent = count("command.cgi");
        command.performClick();
        assertEquals(live.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, count("command.cgi"));
    }

    @Test
    public void modeMenuOnTheNewPathSetsTheCameraMode() throws Exception {
        enter(true);
        settle(() -> drawable(R.id.ivModeMenu) == R.drawable.ic_image_normalvideo);
        view(R.id.layoutSetMode).performClick();
        // The popup is a private field, read by reflection.
        PopupWindow menu = ReflectionHelpers.getField(live, "mWindow");
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.tvMasterModePhoto).performClick();
        // Lets the list lay out its rows before they are searched.
        idle(100);
        RecyclerView list = menu.getContentView().findViewById(R.id.item_recycler);
        View row = null;
        // Finds the row titled Normal Photo; if several match the last wins, and if none does row
        // stays null and the click below fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Normal Photo".equals(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.item_linear).performClick();
        settle(() -> !menu.isShowing());
        // The camera state holds the chosen name, and the success toast shows.
        assertEquals("Normal Photo", camera.state.get("curworkmode.workmode"));
        assertEquals(live.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        settle(() -> drawable(R.id.ivModeMenu) == R.drawable.ic_image_normalphoto);
        // A photo mode swaps the command icon to capture, and its press sends command 2 after the
        // taking prompt.
        assertEquals(R.drawable.selector_capture, drawable(R.id.ivCommand));
        view(R.id.ivCommand).performClick();
        assertEquals(live.getString(R.string.operation_photo), text(R.id.tvPrompt));
        settle(() -> camera.requests.contains("command.cgi?-cmd=2"));
        settle(() -> live.getString(R.string.saved).equals(text(R.id.tvPrompt)));
    }

    @Test
    public void modeMenuOnTheOldPathMarksTheModeAndSetsTheCamera() throws Exception {
        // Mode 24 is shown as mode icon level 24, and the menu marks it in the video group.
        camera.state.put("workmode.workmode", "24");
        enter(false);
        settle(() -> ((ImageView) view(R.id.ivModeMenu)).getDrawable().getLevel() == 24);
        view(R.id.layoutSetMode).performClick();
        PopupWindow menu = ReflectionHelpers.getField(live, "mWindow");
        View content = menu.getContentView();
        assertEquals(View.VISIBLE, content.findViewById(R.id.modeGroupVideo).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.ivMarkVideoSlow).getVisibility());
        content.findViewById(R.id.tvMasterModePhoto).performClick();
        content.findViewById(R.id.slaveModePhotoSingle).performClick();
        // Picking the single photo mode closes the menu at once, before the camera answers.
        assertFalse(menu.isShowing());
        // the camera takes the mode, and its sync message brings it back to the screen
        settle(() -> "0".equals(camera.state.get("workmode.workmode")));
        settle(() -> ((ImageView) view(R.id.ivModeMenu)).getDrawable().getLevel() == 0);
    }

    @Test
    public void captureMenuOnTheNewPathSendsAndShowsTheValue() throws Exception {
        camera.state.put("curworkmode.workmode", "Timing Photo");
        enter(true);
        settle(() -> "3S".equals(text(R.id.tvCaptureInfo)) && view(R.id.layoutSetCapture).isEnabled());
        view(R.id.layoutSetCapture).performClick();
        View rows = ((PopupWindow) ReflectionHelpers.getField(live, "mWindow")).getContentView();
        // For Timing Photo the capture popup holds three rows; the third is 10S, which is sent and
        // then shown.
        assertEquals(3, ((ViewGroup) rows).getChildCount());
        ((ViewGroup) rows).getChildAt(2).performClick();
        settle(() -> "10S".equals(text(R.id.tvCaptureInfo)));
        assertEquals("10S", camera.state.get("value.Timing Photo.Self-Timer"));
    }

    @Test
    public void capturePopupsOnTheOldPathSendAndShowTheirValues() throws Exception {
        camera.state.put("workmode.workmode", "1");
        enter(false);
        // Old-path timer mode 1 shows the timer format with 3.
        settle(() -> live.getString(R.string.format_timer, 3).equals(text(R.id.tvCaptureInfo)));
        view(R.id.layoutSetCapture).performClick();
        View content = ((PopupWindow) ReflectionHelpers.getField(live, "mWindow")).getContentView();
        // Rows are waited for because they become visible after the popup opens; the 3 s row
        // carries the selected mark.
        settle(() -> content.findViewById(R.id.layoutRowTime_10).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, content.findViewById(R.id.ivTime3Selected).getVisibility());
        content.findViewById(R.id.layoutRowTime_10).performClick();
        settle(() -> live.getString(R.string.format_timer, 10).equals(text(R.id.tvCaptureInfo)));
        // The camera stores the chosen timer as 10.
        assertEquals("10", camera.state.get("timerinfo.time"));

        // Mode 10 switches the same capture button to burst; choosing the 1_5 row sends a count of
        // 5.
        camera.state.put("workmode.workmode", "10");
        settle(() -> live.getString(R.string.format_burst_rate, 3).equals(text(R.id.tvCaptureInfo)));
        view(R.id.layoutSetCapture).performClick();
        View burst = ((PopupWindow) ReflectionHelpers.getField(live, "mWindow")).getContentView();
        settle(() -> burst.findViewById(R.id.layoutRowBurst_1_5).getVisibility() == View.VISIBLE);
        burst.findViewById(R.id.layoutRowBurst_1_5).performClick();
        settle(() -> live.getString(R.string.format_burst_rate, 5).equals(text(R.id.tvCaptureInfo)));
        assertEquals("5", camera.state.get("burstinfo.count"));

        // Mode 22 shows the record time-lapse value 1; choosing the 5 row sends 5 and shows it.
        camera.state.put("workmode.workmode", "22");
        settle(() -> live.getString(R.string.format_recordtimelapse, "1").equals(text(R.id.tvCaptureInfo)));
        view(R.id.layoutSetCapture).performClick();
        View lapse = ((PopupWindow) ReflectionHelpers.getField(live, "mWindow")).getContentView();
        settle(() -> lapse.findViewById(R.id.layoutRowTimelapse_5).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, lapse.findViewById(R.id.ivTimelapse1Selected).getVisibility());
        lapse.findViewById(R.id.layoutRowTimelapse_5).performClick();
        settle(() -> live.getString(R.string.format_recordtimelapse, "5").equals(text(R.id.tvCaptureInfo)));
        assertEquals("5", camera.state.get("recordtimelapseinfo.value"));
    }

    @Test
    public void quickStoriesAndTimeStretchButtonsSendRecordCommands() throws Exception {
        camera.state.put("curworkmode.workmode", "Quick Stories");
        enter(true);
        View command = view(R.id.ivCommand);
        settle(() -> command.isEnabled() && view(R.id.tvStorageAvailable).getVisibility() == View.VISIBLE);
        command.performClick();
        // After start, the add-time button shows and the remaining time reads 14 S.
        settle(() -> view(R.id.short_video_add_time).getVisibility() == View.VISIBLE
                && text(R.id.short_video_time_text).equals("14 S"));
        // Remaining seconds parsed from text such as 14 S, giving 14.
        int left = Integer.parseInt(text(R.id.short_video_time_text).replace(" S", ""));
        view(R.id.short_video_add_time).performClick();
        settle(() -> view(R.id.short_video_add_time_text).getVisibility() == View.VISIBLE);
        // Add-time sends the Quick Stories record command, and the remaining seconds must rise
        // above the value read before.
        assertTrue(camera.requests.contains("record.cgi?-cmd=Quick Stories"));
        settle(() -> Integer.parseInt(text(R.id.short_video_time_text).replace(" S", "")) > left);
        settle(command::isEnabled);
        // The second press stops, which hides the add-time button.
        command.performClick();
        settle(() -> view(R.id.short_video_add_time).getVisibility() != View.VISIBLE);

        // the mode changed on the camera itself reaches the screen as a sync message
        camera.state.put("curworkmode.workmode", "Time Stretch");
        settle(() -> drawable(R.id.ivModeMenu) == R.drawable.ic_image_timestretch && command.isEnabled());
        command.performClick();
        // In Time Stretch the same button shows a start icon, and pressing it sends the Time
        // Stretch record command and switches it to the stop icon.
        settle(() -> drawable(R.id.short_video_add_time) == R.drawable.time_stretch_rec_start);
        view(R.id.short_video_add_time).performClick();
        settle(() -> drawable(R.id.short_video_add_time) == R.drawable.time_stretch_rec_stop);
        assertTrue(camera.requests.contains("record.cgi?-cmd=Time Stretch"));
    }

    @Test
    public void quickStoriesCountdownHidesWhenItRunsOut() throws Exception {
        camera.state.put("curworkmode.workmode", "Quick Stories");
        enter(true);
        View command = view(R.id.ivCommand);
        settle(() -> command.isEnabled() && view(R.id.tvStorageAvailable).getVisibility() == View.VISIBLE);
        command.performClick();
        // The countdown reaches 0 S, then the text is hidden.
        settle(() -> "0 S".equals(text(R.id.short_video_time_text)));
        settle(() -> view(R.id.short_video_time_text).getVisibility() == View.INVISIBLE, 3000);
    }

    @Test
    public void syncEventsShowToastsAndPlaybackModeLeavesTheLiveView() throws Exception {
        enter(false);
        settle(() -> view(R.id.tvStorageAvailable).getVisibility() == View.VISIBLE);
        // Event 5 in the camera's state shows the no-card toast.
        camera.state.put("allinfo.event", "5");
        settle(() -> live.getString(R.string.event_sdcard_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        // Mode 30 is playback: a toast says there is no live play, and the device manage screen is
        // opened.
        camera.state.put("workmode.workmode", "30");
        settle(() -> live.getString(R.string.playback_mode_no_live_play).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(DeviceManageActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stateReadOfACameraThatDoesNotAnswerSendsNoMode() {
        // The base URL is kept and restored in finally, so later code in this process uses the
        // usual address.
        String base = CameraParmeras.BaseUrl;
        // Points at another host on the same network, where the simulated camera does not answer.
        CameraParmeras.BaseUrl = "http://" + Host.NET + ".3/cgi-bin/hi3510/";
        try {
            HttpProxy.getCameraCurrentInfor(RuntimeEnvironment.getApplication(), 2);
        } finally {
            CameraParmeras.BaseUrl = base;
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast's data extra still carries a mode, as the string null.
        assertTrue(sent.get(sent.size() - 1).getStringExtra("data").startsWith("{\"mode\":\"null\""));
    }

    @Test
    public void settingsAndFilesButtonsOpenTheirScreens() throws Exception {
        enter(true);
        settle(() -> view(R.id.ivSettings).getVisibility() == View.VISIBLE);
        view(R.id.ivSettings).performClick();
        // New-path settings opens PreferModelActivityStr.
        assertEquals(PreferModelActivityStr.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        view(R.id.ivBrowseFile).performClick();
        Intent files = shadowOf(live).getNextStartedActivity();
        assertEquals(PriviewImageActvity.class.getName(), files.getComponent().getClassName());
        // The files screen is opened with browser type 2; the default 0 makes a missing extra
        // fail.
        assertEquals(2, files.getIntExtra("filebrowserType", 0));
    }

    @Test
    public void barsHideAfterFiveSecondsAndRotationRebindsThemHidden() throws Exception {
        enter(true);
        // A touch release starts the five-second hide; 5200 ms idle passes it.
        live.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(5200);
        assertEquals(View.INVISIBLE, view(R.id.layoutCommandBar).getVisibility());
        // Rotation to landscape shows the landscape layout and hides the portrait one; the command
        // bar stays hidden after the rebind.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle(100);
        View land = live.findViewById(R.id.layoutFragLand);
        assertEquals(View.VISIBLE, land.getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.layoutFragPort).getVisibility());
        assertEquals(View.INVISIBLE, land.findViewById(R.id.layoutCommandBar).getVisibility());
        // A touch press shows the bars again; the landscape views are read directly because view
        // searches the portrait layout first.
        live.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, land.findViewById(R.id.layoutCommandBar).getVisibility());
        // The next poll fills the landscape storage label too.
        settle(() -> ((TextView) land.findViewById(R.id.tvStorageAvailable)).getText().toString().endsWith("G"));
    }

    @Test
    public void wifiSignalShowsAndWifiLossGoesHome() throws Exception {
        enter(true);
        // Signal at half gives level 2 once the RSSI broadcast arrives.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        live.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        idle(100);
        // Raised to full after the broadcast, yet the level stays 2, since the icon only updates
        // on a broadcast.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        assertEquals(2, ((ImageView) view(R.id.ivWifiSignal)).getDrawable().getLevel());
        // With Wi-Fi off and a disconnected network state, the screen returns home.
        Host.wifi(live, false);
        Intent lost = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        lost.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        live.sendBroadcast(lost);
        idle(100);
        assertEquals(HomeActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keepAliveReportsACameraThatStopsAnswering() throws Exception {
        enter(true);
        // Without the device attribute keys the camera no longer answers attribute requests, and
        // the keep-alive sends the user home.
        camera.state.keySet().removeIf(key -> key.startsWith("deviceattr."));
        // One-element array lets the lambda hand back the intent it read.
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(live).getNextStartedActivity()) != null, 20000);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /**
     * The user's way in: the app starts, the camera tab's enter button opens the live view. The
     * phone's part follows: the services the screen started run (the preview surface is left to
     * the test that watches the preview).
     */
    private void enter(boolean newFirmware) throws Exception {
        // Old firmware is marked by hardware version V1.0 before the app starts; otherwise the
        // camera's own attributes select the new path.
        if (!newFirmware) {
            camera.state.put("deviceattr.hardversion", "V1.0");
        }
        home = Host.startApp();
        // The enter button is pressed only after the app reports the camera connected.
        settle(() -> DV.IsConnectCamera);
        home.findViewById(R.id.enter_camera_btn).performClick();
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // setup runs the activity through create, start and resume with the intent the home screen
        // sent.
        controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        live = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        // Drains the queue of started services; each is built from its intent's class, created and
        // started with flags 0 and start id 1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            @SuppressWarnings("unchecked")
            Class<Service> type = (Class<Service>) Class.forName(intent.getComponent().getClassName());
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
        }
    }

    private com.selnelor.camplayer.HiCamPlayer player() {
        // Static field of MainActivity, null until the preview creates a player.
        return ReflectionHelpers.getStaticField(MainActivity.class, "player");
    }

    private View view(int id) {
        // Looks in the portrait layout first, falling back to the whole activity for views outside
        // it; the lookup runs twice when found.
        return live.findViewById(R.id.layoutFragPort).findViewById(id) != null
                ? live.findViewById(R.id.layoutFragPort).findViewById(id) : live.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int drawable(int id) {
        ImageView image = (ImageView) view(id);
        // 0 when the view has no drawable, else the resource id the drawable was created from.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * True when any player created in this test was given this raw resource.
     */
    private boolean played(int raw) {
        for (ShadowMediaPlayer sound : sounds) {
            if (sound.getSourceResId() == raw) {
                return true;
            }
        }
        return false;
    }

    private int count(String prefix) {
        int n = 0;
        // Counts over a copy, so a request logged while counting does not disturb the loop.
        for (String request : new ArrayList<>(camera.requests)) {
            n += request.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }
}
