package com.selnelor.dv;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ConfigurationInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.Intent;
import android.os.Looper;

import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.camera.StandInCamera;
import standin.media.MediaStoreProvider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: the phone's Wi-Fi (on, connected to a camera-like network with an
 * address on loopback), the permissions a user grants, and the stand-in camera at the network's
 * .1 address. The network is 127.0.0 unless the system property camera.net names another, so that
 * runs side by side each get their own camera.
 */
public class Host {
    public static final String NET = System.getProperty("camera.net", "127.0.0");
    public static final String CAMERA_IP = NET + ".1";
    public static final String PHONE_IP = NET + ".2";
    public static final String SSID = "ActionCam_4K";
    private static StandInCamera camera;
    private static File cameraFolder;

    /**
     * Sets up the phone's side for the current Robolectric application and returns the running
     * stand-in camera, reset to its first state.
     */
    public static StandInCamera setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the phone's shared storage is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        wifi(app, PHONE_IP);
        phoneParts(app);
        if (camera == null) {
            cameraFolder = Files.createTempDirectory("camera").toFile();
            camera = new StandInCamera();
            camera.start(CAMERA_IP, 80, 8080, cameraFolder);
        }
        camera.reset();
        return camera;
    }

    /**
     * The phone's parts that Robolectric lacks: the media provider (a stand-in that answers from
     * the files on external storage) and a GPU that reports OpenGL ES 2, which GPUImage asks for.
     */
    public static void phoneParts(Context context) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    /**
     * Joins or leaves the camera's Wi-Fi.
     */
    public static void wifi(Context context, boolean connected) throws Exception {
        wifi(context, connected ? PHONE_IP : null);
    }

    /**
     * Joins the camera's Wi-Fi with the phone at phoneIp, or leaves it when phoneIp is null.
     */
    public static void wifi(Context context, String phoneIp) throws Exception {
        boolean connected = phoneIp != null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (connected) {
            shadowOf(info).setInetAddress(InetAddress.getByName(phoneIp));
            shadowOf(info).setSSID("\"" + SSID + "\"");
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        } else {
            shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        }
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(connected ? network : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
    }

    /**
     * Starts the app as the phone's launcher does: the splash screen, then whatever it opens, until
     * HomeActivity is started (at most 20 s); returns HomeActivity, created and resumed.
     */
    public static HomeActivity startApp() throws Exception {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(welcome.get()).getNextStartedActivity();
        }
        if (next == null || !HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the splash did not open HomeActivity: " + next);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Runs what the main looper has queued now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's threads and main looper run until done holds (at most 300 steps of 20 ms). */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
