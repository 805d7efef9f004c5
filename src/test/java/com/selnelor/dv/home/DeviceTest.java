/*
 * Drives the device list, the camera connect guide, the Wi-Fi rename screen, the television screen
 * and three dialog fragments under Robolectric. Each test builds its screen from an intent, acts
 * on views or broadcasts, then checks views, started intents, toasts and the state and requests
 * that the camera from Host.setUp recorded. setUp clears the static EventBus default instance
 * before Host.setUp, so each test starts with an empty bus; only the connect guide test registers
 * this instance, which lets onEvent fill the events list. Much of the app's work is queued or runs
 * in the background, so tests call idle to run queued main-looper work, or hand settle the
 * condition to wait for, before asserting.
 */
package com.selnelor.dv.home;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.Host;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.dlg.Wifipasswdinputfrag;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.live.TelevisionActivity;
import com.selnelor.dv.localimage.LocalAlbumActivity;
import com.selnelor.dv.setting.PhonePreferActivity;
import com.selnelor.dv.ui.ConnectCameraActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.Internetcheckfrag;
import com.selnelor.dv.ui.ModifyWifiActivity;
import com.selnelor.dv.ui.Verifydvfrag;
import com.selnelor.dv.ui.model.CameraInfor;
import com.selnelor.dv.ui.model.MessageEventModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.camera.StandInCamera;

import static com.selnelor.dv.Host.idle;
import static com.selnelor.dv.Host.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device list, and the screens and dialogs that only an intent or a host screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Camera from Host.setUp: tests edit its state map (keys starting "deviceattr.", "wifi." and
     * "power."), read its requests list, and call reset to undo their edits.
     */
    private StandInCamera camera;
    /**
     * Message types taken from MessageEventModel events; it stays empty unless a test registers
     * this instance on EventBus.
     */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The static default bus outlives a test in Robolectric's class loader, so without this,
        // subscribers registered by earlier tests would still receive events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        camera = Host.setUp();
    }

    /**
     * EventBus's default thread mode delivers on the posting thread, so events are appended as
     * soon as the app posts them.
     */
    @Subscribe
    public void onEvent(MessageEventModel event) {
        events.add(event.getMESSAGE_TYPE());
    }

    @Test
    public void deviceListShowsTheWifiAndOpensTheLiveView() throws Exception {
        DeviceManageActivity list = devices();
        GridView grid = list.findViewById(R.id.gvDeviceList);
        // The first cell names the connected network; then the connection info gets a quoted SSID,
        // as WifiManager reports it, and after the scan-results broadcast the cell shows the name
        // without quotes.
        assertEquals(Host.SSID, name(grid));
        WifiManager wifiManager = (WifiManager) list.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager.getConnectionInfo()).setSSID("\"ActionCam_Other\"");
        list.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        assertEquals("ActionCam_Other", name(grid));

        // With every "deviceattr." key gone the camera gives no attribute answer, so a tap only
        // toasts do_not_find_devices and starts no activity.
        camera.state.keySet().removeIf(key -> key.startsWith("deviceattr."));
        tapDevice(grid);
        settle(() -> list.getString(R.string.do_not_find_devices).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(list).getNextStartedActivity());

        // After reset the camera answers again, so the same tap opens MainActivity and stores the
        // tapped network's name as dvName.
        camera.reset();
        tapDevice(grid);
        settle(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ActionCam_Other", G.dv.prefer.dvName);
    }

    @Test
    public void albumButtonSyncsOnceAndSettingsButtonOpensPhoneSettings() throws Exception {
        // A file left in the old data folder makes the first album tap run the sync, which moves
        // it to localUpdateDataPath and sets "sync" in the "File" preferences before
        // LocalAlbumActivity opens.
        File old = new File(G.localDataPath, "OLD002.JPG");
        old.createNewFile();
        DeviceManageActivity list = devices();
        list.findViewById(R.id.ibphoto).performClick();
        settle(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(LocalAlbumActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(G.localUpdateDataPath, "OLD002.JPG").exists());
        assertTrue(list.getSharedPreferences("File", Context.MODE_PRIVATE).getBoolean("sync", false));

        // With "sync" already set, the second tap starts the album with no wait, as the assertion
        // right after the click shows.
        list.findViewById(R.id.ibphoto).performClick();
        assertEquals(LocalAlbumActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.findViewById(R.id.ibsetting).performClick();
        assertEquals(PhonePreferActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectGuideStepsToWifiSettingsAndReportsTheConnection() throws Exception {
        // Registering here is what lets onEvent record the event posted when the guide finishes.
        EventBus.getDefault().register(this);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectCameraActivity.class)
                .putExtra("camerainfor", new CameraInfor("XTU X1", R.drawable.icon_xtux1, false));
        ConnectCameraActivity guide = Robolectric.buildActivity(ConnectCameraActivity.class, intent).setup().get();
        // The name from the CameraInfor extra is shown in the camera_name view on the guide's
        // first step.
        assertEquals("XTU X1", text(guide, R.id.camera_name));
        // a volume key is not back
        guide.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(guide.isFinishing());
        // One click moves to the open_wifi step; back then returns to the first step instead of
        // finishing the guide.
        guide.findViewById(R.id.connect_camera_btn).performClick();
        assertEquals(guide.getString(R.string.open_wifi), text(guide, R.id.camera_name));
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("XTU X1", text(guide, R.id.camera_name));
        // Two clicks reach the select_wifi step, which shows the password view; the next click
        // opens the system Wi-Fi settings.
        guide.findViewById(R.id.connect_camera_btn).performClick();
        guide.findViewById(R.id.connect_camera_btn).performClick();
        assertEquals(guide.getString(R.string.select_wifi), text(guide, R.id.camera_name));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.camera_name_psd).getVisibility());
        guide.findViewById(R.id.connect_camera_btn).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());

        // The "UpdateUI" broadcast reports a connection; the screen is then paused and resumed, as
        // after returning from settings, before the tips text is checked.
        guide.sendBroadcast(new Intent("UpdateUI").putExtra("isConnected", true));
        idle();
        resume(guide);
        assertEquals(guide.getString(R.string.connected_camera), text(guide, R.id.tips_no_connect));
        // On the connected step the button finishes the guide, and the first recorded event has
        // type 3.
        guide.findViewById(R.id.connect_camera_btn).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(3, (int) events.get(0));
    }

    @Test
    public void modifyWifiSendsTheNewNameAndPasswordThenReturnsHome() throws Exception {
        // A password saved for the connected network must be gone once the new name and password
        // are applied.
        HiWifiManager wifi = new HiWifiManager(RuntimeEnvironment.getApplication());
        wifi.saveDeviceInfo(Host.SSID, "12345678");
        Host.startApp();
        ModifyWifiActivity modify = Robolectric.buildActivity(ModifyWifiActivity.class).setup().get();
        EditText ssid = modify.findViewById(R.id.etSSID);
        assertEquals(Host.SSID, ssid.getText().toString());
        ((EditText) modify.findViewById(R.id.etPassword)).setText("1234");
        assertFalse(modify.findViewById(R.id.btnDialogApply).isEnabled());

        ssid.setText("MyCam");
        ((EditText) modify.findViewById(R.id.etPassword)).setText("secret99");
        modify.findViewById(R.id.btnDialogApply).performClick();
        // Apply finishes the screen at once; by the time home is started, the camera state holds
        // the new wifissid and wifikey.
        assertTrue(modify.isFinishing());
        settle(() -> shadowOf(modify).peekNextStartedActivity() != null);
        assertEquals("MyCam", camera.state.get("wifi.wifissid"));
        assertEquals("secret99", camera.state.get("wifi.wifikey"));
        Intent home = shadowOf(modify).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(wifi.getDevicePassword(Host.SSID));
    }

    @Test
    public void televisionPlaysSleepsAndWakesTheCamera() throws Exception {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager.getConnectionInfo()).setBSSID("02:00:00:00:00:01");
        Host.startApp();
        ActivityController<TelevisionActivity> screen = Robolectric.buildActivity(TelevisionActivity.class).setup();
        TelevisionActivity tv = screen.get();
        SurfaceView surface = tv.findViewById(R.id.surfaceView);
        // The fake surface holder never creates a surface itself, so each callback gets
        // surfaceCreated by hand; an RTSP OPTIONS request for a /livestream/ path shows the stream
        // was asked for.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(camera.requests.stream().anyMatch(r -> r.startsWith("rtsp:OPTIONS /livestream/")));

        // The power button puts the camera to sleep; settle waits for the camera's power.state to
        // read "sleep".
        tv.findViewById(R.id.imagePower).performClick();
        settle(() -> "sleep".equals(camera.state.get("power.state")));
        // the user switches away and back: the camera still sleeps, and no stream is asked for
        long asked = camera.requests.stream().filter(r -> r.startsWith("rtsp:")).count();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        // Surface destroyed, then pause, stop, restart and resume, then surface created again, is
        // the order of a user leaving and returning.
        screen.pause().stop().restart().resume();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertEquals(asked, camera.requests.stream().filter(r -> r.startsWith("rtsp:")).count());
        assertTrue(G.dv.isSleeping);
        assertEquals(View.VISIBLE, tv.findViewById(R.id.imageCover).getVisibility());

        // A second click wakes the camera: "Waking" is toasted at once, the cover hides once the
        // camera is on, and the last toast starts with "Fast Boot".
        tv.findViewById(R.id.imagePower).performClick();
        assertEquals("Waking", ShadowToast.getTextOfLatestToast());
        settle(() -> tv.findViewById(R.id.imageCover).getVisibility() == View.INVISIBLE);
        assertEquals("on", camera.state.get("power.state"));
        assertFalse(G.dv.isSleeping);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fast Boot"));
    }

    @Test
    public void dialogsShowTheirTextAndHandTheChoiceOn() throws Exception {
        // The device list serves as host activity for all three dialogs.
        Activity host = devices();
        List<Message> sent = new ArrayList<>();
        // Message.obtain copies each message because the looper recycles the original after
        // handleMessage returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(Message.obtain(msg));
            }
        };

        // With argument 2 the dialog shows link_dv; back goes to the key listener and does not
        // close the dialog.
        Internetcheckfrag check = Internetcheckfrag.newInstance(2);
        List<Integer> keys = new ArrayList<>();
        check.setOnkeydownListen((code, event) -> keys.add(code));
        check.show(host.getFragmentManager(), "check");
        idle();
        assertEquals(host.getString(R.string.link_dv), ((TextView) check.getView().findViewById(R.id.dlgFragMsg)).getText());
        check.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(KeyEvent.KEYCODE_BACK, (int) keys.get(0));
        assertTrue(check.getDialog().isShowing());

        // The title shows the SSID given to newInstance, and the verify button sends what 4 to the
        // handler.
        Verifydvfrag verify = Verifydvfrag.newInstance(Host.SSID);
        verify.setHandler(handler);
        verify.show(host.getFragmentManager(), "verify");
        idle();
        assertEquals(Host.SSID, ((TextView) verify.getView().findViewById(R.id.tvDialogTitle)).getText());
        verify.getView().findViewById(R.id.ibverify).performClick();
        idle();
        assertEquals(4, sent.get(0).what);

        // Apply sends what 2 with arg1 2 and the typed password as obj, then removes the dialog.
        Wifipasswdinputfrag password = Wifipasswdinputfrag.newInstance(Host.SSID);
        password.setHandler(handler);
        password.show(host.getFragmentManager(), "password");
        idle();
        ((EditText) password.getView().findViewById(R.id.etPassword)).setText("pass1234");
        password.getView().findViewById(R.id.btnDialogApply).performClick();
        idle();
        assertEquals(2, sent.get(1).what);
        assertEquals(2, sent.get(1).arg1);
        assertEquals("pass1234", sent.get(1).obj);
        assertFalse(password.isAdded());
    }

    // --- helpers

    private static DeviceManageActivity devices() {
        // setup runs create, start and resume; idle then runs work the list queued while starting,
        // so its grid is filled before use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceManageActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        DeviceManageActivity list = Robolectric.buildActivity(DeviceManageActivity.class, intent).setup().get();
        idle();
        return list;
    }

    private static String name(GridView grid) {
        // Asks the adapter for a fresh view of position 0 rather than reading a grid child, so it
        // reflects the adapter's current data.
        View cell = grid.getAdapter().getView(0, null, grid);
        return ((TextView) cell.findViewById(R.id.tvWifiName)).getText().toString();
    }

    private static void tapDevice(GridView grid) {
        // Position 0 and id 0 go to the grid's item click listener as a user tap on the first cell
        // would.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user leaves the screen and comes back. */
    private static void resume(Activity activity) {
        // Activity's private mInstrumentation is read by reflection; pause then resume runs
        // onPause and onResume without a stop in between.
        Instrumentation instrumentation = ReflectionHelpers.getField(activity, "mInstrumentation");
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
    }
}
