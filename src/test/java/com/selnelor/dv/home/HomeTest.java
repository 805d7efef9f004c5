/*
 * Starts the app through Host.startApp and checks the home screen: bottom tabs and icons, the
 * first sync of old files, selection mode, back to quit, entering the live view, re-probing the
 * camera on Wi-Fi changes, and the pages shown only under the XTU app type. setUp resets the app
 * statics tests change, and tearDown puts the app type back to LAMAX after tests that switch it.
 * Each test stores the started screen in home, which the helpers read; tap, row and wifiChanged
 * run queued main-looper work after acting, and assertShown waits for the wanted fragment and then
 * checks that no other fragment is visible.
 */
package com.selnelor.dv.home;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.Host;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.setting.PhonePreferActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.fragment.FragmentConnectedCamera;
import com.selnelor.dv.ui.fragment.FragmentDisConnectCamera;
import com.selnelor.dv.ui.fragment.FragmentPhotos;
import com.selnelor.dv.ui.fragment.FragmentUserCenter;
import com.selnelor.dv.ui.fragment.FragmentVideos;
import com.selnelor.dv.ui.weight.BottomButtomItem;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import standin.camera.StandInCamera;

import static com.selnelor.dv.Host.idle;
import static com.selnelor.dv.Host.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen, from the app's start: tabs, camera re-probe, first sync, selection mode, exit,
 * entering the camera, and the XTU-only pages.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Camera from Host.setUp; tests remove "deviceattr." keys to make it stop answering and reset
     * it to answer again.
     */
    private StandInCamera camera;
    /**
     * Screen from Host.startApp, set by each test before any helper that reads it.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // the app's statics outlive a test in Robolectric's class loader
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Selection mode, the delete map and the outside-link flag are static, so a test that left
        // them set would change how the next one's taps behave.
        CameraParmeras.IsSelectFiles = false;
        CameraParmeras.deleteMap.clear();
        HomeActivity.IsOutLink = false;
        camera = Host.setUp();
    }

    @After
    public void tearDown() {
        // Several tests switch to APP_XTU; without this, later tests would see XTU icons and
        // pages.
        CameraParmeras.CURRENT_APP_TYPE = CameraParmeras.APP_LAMAX;
    }

    @Test
    public void tabsShowTheirPagesWithTheSelectedIcon() throws Exception {
        // Marking the sync done first keeps the tab taps from starting the first-sync dialog.
        synced();
        home = Host.startApp();
        assertShown(FragmentConnectedCamera.class);
        assertEquals(R.drawable.icon_camara_ing_lamax, icon(R.id.bottom_camera));
        // Under the default app type the user tab is hidden, and the selected camera tab uses the
        // _lamax icon.
        assertEquals(View.GONE, home.findViewById(R.id.bottom_user).getVisibility());

        tap(R.id.bottom_photo);
        assertShown(FragmentPhotos.class);
        assertEquals(R.drawable.icon_picture_ing_lamax, icon(R.id.bottom_photo));
        assertEquals(R.drawable.icon_camara_normal_lamax, icon(R.id.bottom_camera));
        // The title's iv_save button shows on the file tabs and is hidden again on the camera tab.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_save).getVisibility());

        tap(R.id.bottom_video);
        assertShown(FragmentVideos.class);
        // Opening the videos tab sets CURRENT_PAGES to 1.
        assertEquals(1, CameraParmeras.CURRENT_PAGES);
        assertEquals(R.drawable.icon_video_ing_lamax, icon(R.id.bottom_video));

        tap(R.id.bottom_camera);
        assertShown(FragmentConnectedCamera.class);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_save).getVisibility());
    }

    @Test
    public void firstSyncMovesOldFilesThenShowsTheTab() throws Exception {
        // No synced call here, so the first tab tap runs the sync; its dialog is up right after
        // the tap and is gone once the tab shows.
        File old = new File(G.localDataPath, "OLD001.MP4");
        old.createNewFile();
        home = Host.startApp();
        tap(R.id.bottom_video);
        // the sync dialog stays up while the main thread is free
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertShown(FragmentVideos.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(old.exists());
        assertTrue(new File(G.localUpdateDataPath, "OLD001.MP4").exists());
        assertTrue(home.getSharedPreferences("File", Context.MODE_PRIVATE).getBoolean("sync", false));
        // After moving the file the app asks the media scanner to scan it, with a path ending in
        // the moved file's name.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertTrue(scan.getData().getPath().endsWith("/OLD001.MP4"));
    }

    @Test
    public void syncThatCannotReadTheOldFolderOffersARetry() throws Exception {
        // Pointing localDataPath at a folder that does not exist makes the sync fail; the finally
        // block restores the static even if an assertion fails.
        File folder = G.localDataPath;
        home = Host.startApp();
        G.localDataPath = new File(folder, "missing");
        try {
            tap(R.id.bottom_photo);
            // A failed sync toasts sync_failed, leaves "sync" false and offers an AlertDialog
            // whose positive button retries with the restored folder.
            assertEquals(home.getString(R.string.sync_failed), ShadowToast.getTextOfLatestToast());
            android.app.AlertDialog retry = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(home.getString(R.string.sync_again), shadowOf(retry).getMessage().toString());
            assertFalse(home.getSharedPreferences("File", Context.MODE_PRIVATE).getBoolean("sync", false));
            G.localDataPath = folder;
            retry.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            assertShown(FragmentPhotos.class);
        } finally {
            G.localDataPath = folder;
        }
    }

    @Test
    public void wifiChangeReprobesAndSwapsTheCameraPages() throws Exception {
        // Under XTU, a camera name of "XTU4K-0001" shows the welcome text on the connected page.
        CameraParmeras.CURRENT_APP_TYPE = CameraParmeras.APP_XTU;
        camera.state.put("deviceattr.name", "XTU4K-0001");
        home = Host.startApp();
        assertShown(FragmentConnectedCamera.class);
        assertEquals("Welcome to the 4K action camera", text(R.id.camera_name));

        camera.state.keySet().removeIf(key -> key.startsWith("deviceattr."));
        // The broadcast and idle must return within a second while the camera no longer answers,
        // so the re-probe cannot run on the main thread.
        long start = System.currentTimeMillis();
        wifiChanged(NetworkInfo.DetailedState.DISCONNECTED);
        assertTrue("the main thread waited for the probe", System.currentTimeMillis() - start < 1000);
        settle(() -> shown(FragmentDisConnectCamera.class));
        assertFalse(DV.IsConnectCamera);
        assertFalse(shown(FragmentConnectedCamera.class));
        // Without a camera the disconnected page replaces the connected one, and the camera tab
        // takes the icon without the _lamax suffix.
        assertEquals(R.drawable.icon_camara_ing, icon(R.id.bottom_camera));

        camera.reset();
        wifiChanged(NetworkInfo.DetailedState.CONNECTED);
        settle(() -> shown(FragmentConnectedCamera.class));
        assertTrue(DV.IsConnectCamera);
        assertFalse(shown(FragmentDisConnectCamera.class));
    }

    @Test
    public void cameraPageKeepsWorkingWhenItsViewIsRebuilt() throws Exception {
        home = Host.startApp();
        // The camera page is detached, so its view is gone, while the connection broadcast
        // arrives; after reattaching, the rebuilt view still shows connected_camera_1.
        Fragment page = home.getSupportFragmentManager().getFragments().get(0);
        home.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        home.sendBroadcast(new Intent("UpdateUI").putExtra("isConnected", true));
        idle();
        home.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        idle();
        assertEquals(home.getString(R.string.connected_camera_1), text(R.id.connect_state));
    }

    @Test
    public void reprobeAsksForTheLanguageFileOfNewFirmwareOnly() throws Exception {
        // Only the hardware version changes between the two probes; the language file for this
        // software version is deleted first so its absence cannot hide a request.
        camera.state.put("deviceattr.softversion", "1.0.0.home");
        camera.state.put("deviceattr.hardversion", "OldAPP");
        File file = new File("/storage/emulated/0/DCIM/ActionCam/1.0.0.home.txt");
        file.delete();
        try {
            home = Host.startApp();
            wifiChanged(NetworkInfo.DetailedState.CONNECTED);
            // IsChecking is read by reflection to wait for the probe's end; the extra half second
            // lets any late request for the language file appear.
            settle(() -> !(Boolean) ReflectionHelpers.getField(home, "IsChecking"));
            Thread.sleep(500);
            assertFalse(CameraParmeras.IsNewAPP);
            assertEquals(0, languageRequests());

            // With hardversion "NewAPP" the probe sets IsNewAPP and asks the camera once for
            // /mnt/language.xml.
            camera.state.put("deviceattr.hardversion", "NewAPP");
            wifiChanged(NetworkInfo.DetailedState.CONNECTED);
            settle(() -> languageRequests() == 1);
            assertTrue(CameraParmeras.IsNewAPP);
        } finally {
            file.delete();
        }
    }

    @Test
    public void titleButtonEntersAndLeavesSelectionMode() throws Exception {
        synced();
        home = Host.startApp();
        tap(R.id.bottom_video);
        // In selection mode the bottom bar is hidden, and a tap on another tab leaves the videos
        // page shown.
        tap(R.id.iv_save);
        assertTrue(CameraParmeras.IsSelectFiles);
        assertEquals(View.VISIBLE, home.findViewById(R.id.select_files_layout).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.bottom_rela).getVisibility());
        // tabs do not change while files are being selected
        tap(R.id.bottom_photo);
        assertShown(FragmentVideos.class);

        tap(R.id.iv_save);
        assertFalse(CameraParmeras.IsSelectFiles);
        assertEquals(View.GONE, home.findViewById(R.id.select_files_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottom_rela).getVisibility());
    }

    @Test
    public void secondBackPressWithinTwoSecondsQuits() throws Exception {
        home = Host.startApp();
        // The first back only toasts press_again_quit; a second press right after finishes the
        // screen.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.press_again_quit), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeDestroyedWithoutBackStopsScanning() throws Exception {
        home = Host.startApp();
        // Starting home queues MSG_SCAN_WIFI on its private handler; destroying it without back
        // must remove those messages.
        Handler handler = ReflectionHelpers.getField(home, "handler");
        assertTrue(handler.hasMessages(HomeActivity.MSG_SCAN_WIFI));
        Instrumentation instrumentation = ReflectionHelpers.getField(home, "mInstrumentation");
        instrumentation.callActivityOnDestroy(home);
        assertFalse(handler.hasMessages(HomeActivity.MSG_SCAN_WIFI));
    }

    @Test
    public void enterButtonOpensTheLiveViewOrTellsNoCameraAnswers() throws Exception {
        home = Host.startApp();
        // The enter button probes the camera first; with no answer it toasts do_not_find_devices
        // and starts nothing.
        camera.state.keySet().removeIf(key -> key.startsWith("deviceattr."));
        tap(R.id.enter_camera_btn);
        settle(() -> home.getString(R.string.do_not_find_devices).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());

        // After reset the probe succeeds, MainActivity starts and the default network name is
        // stored as dvName.
        camera.reset();
        tap(R.id.enter_camera_btn);
        settle(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ActionCam", G.dv.prefer.dvName);
    }

    @Test
    public void leavingWhileTheCameraIsAskedStillTellsTheAnswer() throws Exception {
        home = Host.startApp();
        // a camera that answers only once home is gone
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName(Host.CAMERA_IP))) {
            G.dv.ip = Host.CAMERA_IP + ":" + silent.getLocalPort();
            tap(R.id.enter_camera_btn);
            ReflectionHelpers.<Instrumentation>getField(home, "mInstrumentation").callActivityOnDestroy(home);
        }
        settle(() -> home.getString(R.string.do_not_find_devices).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cameraLostInTheLiveViewReturnsHomeOnce() throws Exception {
        home = Host.startApp();
        tap(R.id.enter_camera_btn);
        settle(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The live view is built from the intent home started; the first lost-camera broadcast
        // sends it home, and a second one starts nothing.
        MainActivity live = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Intent lost = new Intent("com.gku.xtugo.DV_ISALIVE_ACTION").putExtra("networkpast", false);
        live.sendBroadcast(lost);
        idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        live.sendBroadcast(lost);
        idle();
        assertNull(shadowOf(live).getNextStartedActivity());
    }

    @Test
    public void xtuWithoutCameraWalksTheWifiGuide() throws Exception {
        CameraParmeras.CURRENT_APP_TYPE = CameraParmeras.APP_XTU;
        camera.state.keySet().removeIf(key -> key.startsWith("deviceattr."));
        home = Host.startApp();
        // Without a camera under XTU the disconnected page runs the Wi-Fi guide: previous is
        // hidden on the first step, next steps forward, previous steps back, and the last next
        // opens Wi-Fi settings.
        assertShown(FragmentDisConnectCamera.class);
        assertEquals(View.GONE, home.findViewById(R.id.prevous_btn).getVisibility());
        tap(R.id.next_btn);
        assertEquals(home.getString(R.string.open_wifi), text(R.id.text_page_title));
        tap(R.id.next_btn);
        tap(R.id.next_btn);
        assertEquals(home.getString(R.string.select_wifi), text(R.id.text_page_title));
        tap(R.id.prevous_btn);
        assertEquals(home.getString(R.string.camera_wifi_infor), text(R.id.text_page_title));
        tap(R.id.next_btn);
        tap(R.id.next_btn);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void xtuUserCentreOpensLinksWechatAndSettings() throws Exception {
        CameraParmeras.CURRENT_APP_TYPE = CameraParmeras.APP_XTU;
        // The zh-rCN qualifier gives the user centre eleven rows.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        home = Host.startApp();
        tap(R.id.bottom_user);
        assertShown(FragmentUserCenter.class);
        assertEquals(R.drawable.icon_personal_ing, icon(R.id.bottom_user));
        RecyclerView rows = home.findViewById(R.id.recycler_user);
        assertEquals(11, rows.getAdapter().getItemCount());

        // Row 5 opens an ACTION_VIEW link and sets IsOutLink; after the camera tab, pause and
        // resume, the user centre shows again and the flag is cleared.
        row(rows, 5);
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://social.example/p/1", link.getDataString());
        assertTrue(HomeActivity.IsOutLink);
        tap(R.id.bottom_camera);
        Instrumentation instrumentation = ReflectionHelpers.getField(home, "mInstrumentation");
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        idle();
        assertShown(FragmentUserCenter.class);
        assertFalse(HomeActivity.IsOutLink);

        // Row 6 opens a dialog whose sure button shows the not-installed toast and closes the
        // dialog.
        row(rows, 6);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.sure);
        dialog.performClick();
        assertEquals("你还没有安装微信APP", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Row 10 opens PhonePreferActivity.
        row(rows, 10);
        assertEquals(PhonePreferActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // --- helpers

    private void synced() {
        // commit rather than apply, so the flag is on disk before the app reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("File", Context.MODE_PRIVATE).edit().putBoolean("sync", true).commit();
    }

    private int languageRequests() {
        // Holds the list's lock while counting, as requests may be added from the probe's own
        // thread.
        synchronized (camera.requests) {
            return (int) camera.requests.stream().filter(r -> r.equals("socket:0:/mnt/language.xml")).count();
        }
    }

    private void wifiChanged(NetworkInfo.DetailedState state) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Host.wifi sets the Wi-Fi connection to match, then a NETWORK_STATE_CHANGED_ACTION
        // broadcast carries a Wi-Fi NetworkInfo with the same state, which makes home re-probe.
        Host.wifi(app, state == NetworkInfo.DetailedState.CONNECTED);
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        idle();
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    private static void row(RecyclerView rows, int position) {
        // Scrolling first lays the row out; findViewHolderForAdapterPosition returns null for a
        // position that is not laid out.
        idle();
        rows.scrollToPosition(position);
        idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Robolectric's shadow gives the resource id the tab image's drawable was created from, so
        // icons compare by id.
        return shadowOf(((BottomButtomItem) home.findViewById(id)).getImage().getDrawable()).getCreatedFromResId();
    }

    private boolean shown(Class<? extends Fragment> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // isVisible holds only for a fragment that is added, not hidden and whose view is
            // attached and visible.
            if (type.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    private void assertShown(Class<? extends Fragment> type) throws Exception {
        // Waits until the wanted type is shown, then requires every fragment's visibility to match
        // whether it is that type, naming the failing fragment's class.
        settle(() -> shown(type));
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            assertEquals(f.getClass().getSimpleName(), type.isInstance(f), f.isVisible());
        }
    }
}
