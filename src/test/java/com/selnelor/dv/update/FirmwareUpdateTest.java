package com.selnelor.dv.update;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.gku.alex.R;
import com.selnelor.dv.Host;
import com.selnelor.dv.setting.AboutCameraActivity;
import com.selnelor.dv.setting.PhonePreferActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.PreferModelActivityStr;
import com.selnelor.dv.ui.UpdateSendFirmActivity;
import com.selnelor.dv.ui.UpdateVersionReadyActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.selnelor.dv.ui.data.connect.FirmwareClientThread;
import com.selnelor.dv.updateapp.UpgradeFirmwareActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import standin.camera.StandInCamera;

import static com.selnelor.dv.update.Steps.next;
import static com.selnelor.dv.update.Steps.tapPreference;
import static com.selnelor.dv.update.Steps.text;
import static com.selnelor.dv.update.Steps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera firmware update and the camera's language file, both over the camera socket.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * The version the update screen must offer for an "XTU X2" camera reporting
     * 30.8.2.17.20181020. failedUploadDoesNotSaySent also writes it straight into CameraParmeras.
     */
    private static final String NEWER = "30.8.2.18.20181115";
    private StandInCamera camera;

    @Before
    public void setUp() throws Exception {
        // With the default bus cleared, the next EventBus.getDefault() builds a fresh bus, so
        // subscribers registered by an earlier test's activities get no events here.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        camera = Host.setUp();
    }

    @After
    public void tearDown() {
        // Restores the statics that openPhoneSettings or the update screens may change, so the
        // next test starts from the LAMAX app with no pending update.
        CameraParmeras.CURRENT_APP_TYPE = CameraParmeras.APP_LAMAX;
        CameraParmeras.CurrentCameraNeedUpdate = false;
    }

    @Test
    public void firmwareFromPhoneSettingsReachesTheCamera() throws Exception {
        // This model name and a softversion older than NEWER make the update check offer NEWER
        // instead of showing already_last.
        camera.state.put("deviceattr.name", "XTU X2");
        camera.state.put("deviceattr.softversion", "30.8.2.17.20181020");
        PhonePreferActivity settings = PhoneSettingsTest.openPhoneSettings();
        tapPreference(settings, "update_version");
        UpdateVersionReadyActivity ready = next(settings, UpdateVersionReadyActivity.class);
        assertTrue(text(ready, R.id.update_firm_version_text).endsWith(NEWER));

        ready.findViewById(R.id.send_firm).performClick();
        final UpdateSendFirmActivity send = next(ready, UpdateSendFirmActivity.class);
        waitFor(() -> send.findViewById(R.id.update_finish).getVisibility() == View.VISIBLE);
        assertEquals(send.getString(R.string.firm_sent), text(send, R.id.sending_text));
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/xtux_2_dv")), camera.firmware);
        assertEquals("1", camera.state.get("firmware.md5ok"));
    }

    @Test
    public void upgradeFromAboutCamera() throws Exception {
        camera.state.put("deviceattr.name", "XTU X2");
        AboutCameraActivity about = Steps.openAboutCamera();
        about.findViewById(R.id.textUpgradeFirmware).performClick();
        final UpgradeFirmwareActivity upgrade = next(about, UpgradeFirmwareActivity.class);
        waitFor(() -> upgrade.findViewById(R.id.update_finish).getVisibility() == View.VISIBLE);
        assertEquals(upgrade.getString(R.string.firm_sent), text(upgrade, R.id.sending_text));
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/xtux_2_dv")), camera.firmware);
        // Unlike the phone-settings path, this path is confirmed by the upgrade.cgi request
        // reaching the camera.
        assertTrue(camera.requests.contains("upgrade.cgi"));
    }

    @Test
    public void unreachableCameraFailsTheUpgrade() throws Exception {
        camera.state.put("deviceattr.name", "XTU X2");
        AboutCameraActivity about = Steps.openAboutCamera();
        // The about screen is already open from the real camera address, so only the upgrade
        // request goes to the other address.
        CameraParmeras.baseIp = Host.NET + ".9";
        try {
            about.findViewById(R.id.textUpgradeFirmware).performClick();
            final UpgradeFirmwareActivity upgrade = next(about, UpgradeFirmwareActivity.class);
            waitFor(() -> upgrade.findViewById(R.id.update_finish).getVisibility() == View.VISIBLE);
            assertEquals(upgrade.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            CameraParmeras.baseIp = Host.CAMERA_IP;
        }
    }

    @Test
    public void firmwareMd5KeepsLeadingZeros() throws Exception {
        File file = File.createTempFile("firmware", ".zip");
        // The content is chosen so that its digest begins with zero hex digits. A hex conversion
        // that dropped leading zeros would return fewer than 32 characters and fail the
        // comparison.
        Files.write(file.toPath(), "firmware 51".getBytes(StandardCharsets.UTF_8));
        assertEquals("00029b5b339fa2175e96cac5a31e71fd", FirmwareClientThread.getFileMD5(file));
    }

    @Test
    public void failedUploadDoesNotSaySent() throws Exception {
        // These are set directly because the activity is built without going through
        // UpdateVersionReadyActivity, which would otherwise fill them in.
        CameraParmeras.UpdateFirmSource = "xtux_2_dv";
        CameraParmeras.UpdateFirmVersionName = NEWER;
        CameraParmeras.baseIp = Host.NET + ".9";
        // The server binds on the address the app is pointed to, port 8080, with a backlog of one,
        // so it takes the app's single upload connection.
        final ServerSocket server = new ServerSocket(8080, 1, InetAddress.getByName(CameraParmeras.baseIp));
        // a camera that takes the header, then the phone loses the copied file before the upload
        Thread lost = new Thread(() -> {
            try (Socket client = server.accept()) {
                // The header is read as 200 bytes, with the file name in bytes 8 to 72, padded and
                // then trimmed.
                byte[] head = new byte[200];
                new DataInputStream(client.getInputStream()).readFully(head);
                String name = new String(head, 8, 64, StandardCharsets.UTF_8).trim();
                // Deleting the phone's copy under JKHardVersion after the header has gone makes
                // the app's body read fail partway through.
                new File(Environment.getExternalStorageDirectory(), "JKHardVersion/" + name).delete();
                client.getOutputStream().write(name.getBytes(StandardCharsets.UTF_8));
                // Holds the connection open for a second before try-with-resources closes it.
                Thread.sleep(1000);
            } catch (Exception e) {
                // Rethrowing here only ends this thread; JUnit does not see it, so the assert on
                // the screen text is what fails the test.
                throw new AssertionError(e);
            }
        });
        lost.start();
        try {
            final UpdateSendFirmActivity send = Robolectric.buildActivity(UpdateSendFirmActivity.class).setup().get();
            waitFor(() -> !lost.isAlive());
            shadowOf(Looper.getMainLooper()).idle();
            // The screen must still read firm_sending: a lost file must not lead to firm_sent.
            assertEquals(send.getString(R.string.firm_sending), text(send, R.id.sending_text));
        } finally {
            // Closing the server frees port 8080 for later tests even when an assert fails.
            server.close();
            CameraParmeras.baseIp = Host.CAMERA_IP;
        }
    }

    @Test
    public void failedResetFromAWorkerThreadIsShown() throws Exception {
        String base = CameraParmeras.BaseUrl;
        CameraParmeras.BaseUrl = "http://" + Host.NET + ".9/";
        final Throwable[] thrown = {null};
        // resetCamera runs on a plain thread with no Looper. Anything it throws, for example from
        // showing a toast off the main thread, is kept in thrown so the main thread can assert on
        // it.
        Thread worker = new Thread(() -> {
            try {
                SetDataUtils.getInstance().resetCamera(RuntimeEnvironment.getApplication());
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        worker.start();
        worker.join();
        // Restored before the asserts, so a failure cannot leave BaseUrl pointing away.
        CameraParmeras.BaseUrl = base;
        assertNull(thrown[0]);
        // The failure toast reaches the main looper only as a posted task, so the looper must run
        // before the toast can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reset_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageFileFromTheCameraTranslatesSettingNames() throws Exception {
        String version = "1.0.0.20240102";
        camera.state.put("deviceattr.softversion", version);
        File mnt = new File(camera.folder, "mnt");
        mnt.mkdirs();
        Files.write(new File(mnt, "language.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<language>\n"
                + "<lanstr en=\"Resolution\" zh=\"\u5206\u8fa8\u7387\" zh_HK=\"\u89e3\u50cf\u5ea6\"/>\n</language>\n")
                .getBytes(StandardCharsets.UTF_8));
        // The app saves the language file under the camera's softversion. Deleting it first keeps
        // a copy from an earlier run from satisfying the wait.
        final File file = new File("/storage/emulated/0/DCIM/ActionCam/" + version + ".txt");
        file.delete();
        // The default locale is JVM-wide, so the old one is saved here and restored in finally.
        Locale locale = Locale.getDefault();
        try {
            HomeActivity home = Host.startApp();
            // Waiting for the closing tag, not just for the file to exist, makes sure the whole
            // file has been written before it is used.
            waitFor(() -> new String(read(file), StandardCharsets.UTF_8).contains("</language>"));
            // Switched only after the download and before the settings screen builds its rows, so
            // the row titles come out as the zh entries.
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            PreferModelActivityStr modes = Steps.openCameraSettings(home, PreferModelActivityStr.class);
            Steps.row(modes, R.id.recy_model, "\u5206\u8fa8\u7387");
            // The same entry maps back from the zh text to its en value.
            assertEquals("Resolution", FileUtils.getInstance().changeStr2("\u5206\u8fa8\u7387", "en"));
        } finally {
            Locale.setDefault(locale);
            file.delete();
            new File(mnt, "language.xml").delete();
        }
    }

    /**
     * A missing or unreadable file gives an empty array, so waitFor keeps polling instead of
     * failing on an exception.
     */
    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
