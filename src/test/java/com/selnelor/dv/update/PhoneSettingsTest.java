package com.selnelor.dv.update;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.gku.alex.R;
import com.selnelor.dv.Host;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.setting.AboutCameraActivity;
import com.selnelor.dv.setting.AboutClientActivity;
import com.selnelor.dv.setting.BitRateActivity;
import com.selnelor.dv.setting.PhonePreferActivity;
import com.selnelor.dv.setting.PreferActivity;
import com.selnelor.dv.setting.WifiChannelActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.camera.StandInCamera;

import static com.selnelor.dv.update.Steps.next;
import static com.selnelor.dv.update.Steps.openCameraSettings;
import static com.selnelor.dv.update.Steps.tapPreference;
import static com.selnelor.dv.update.Steps.text;
import static com.selnelor.dv.update.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone settings, the about screens, the camera's bit rate and Wi-Fi channel.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSettingsTest {
    private StandInCamera camera;

    @Before
    public void setUp() throws Exception {
        // the app's statics outlive a test in Robolectric's class loader
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        camera = Host.setUp();
    }

    @After
    public void tearDown() {
        // openPhoneSettings switches the app type to XTU, and the static would otherwise carry
        // into the next test.
        CameraParmeras.CURRENT_APP_TYPE = CameraParmeras.APP_LAMAX;
    }

    /** The XTU app's user centre, its last row (settings). */
    static PhonePreferActivity openPhoneSettings() throws Exception {
        // Set before Host.startApp, because this walk relies on the XTU home screen's bottom_user
        // button and recycler_user list.
        CameraParmeras.CURRENT_APP_TYPE = CameraParmeras.APP_XTU;
        HomeActivity home = Host.startApp();
        home.findViewById(R.id.bottom_user).performClick();
        // Runs the click's posted work so the user list exists and has its adapter before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = (RecyclerView) home.findViewById(R.id.recycler_user);
        // The settings row is the adapter's last item; with six rows, last is 5.
        int last = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(last);
        // Robolectric does not lay out views by itself, and findViewHolderForAdapterPosition gives
        // null for rows that were never laid out. An exact 480 by 4000 measure and layout, after
        // scrolling to the last position, makes the last row's holder exist.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        rows.findViewHolderForAdapterPosition(last).itemView.performClick();
        return next(home, PhonePreferActivity.class);
    }

    /** The old firmware's camera settings and a row there. */
    private <T extends android.app.Activity> T openFromCameraSettings(String key, Class<T> type) throws Exception {
        // With this hardware version, the settings button must open PreferActivity; next asserts
        // that class.
        camera.state.put("deviceattr.hardversion", "Hi3559V100_IMX377_LiteOS_EIS");
        PreferActivity settings = openCameraSettings(Host.startApp(), PreferActivity.class);
        tapPreference(settings, key);
        return next(settings, type);
    }

    @Test
    public void phoneSettingsKeepSoundPromptAndFindNoNewerFirmware() throws Exception {
        PhonePreferActivity settings = openPhoneSettings();
        tapPreference(settings, "sound_prompt");
        // The tap turns the prompt off. Reloading local preferences and checking again shows the
        // value was persisted, not just held in memory.
        assertFalse(G.dv.prefer.soundPrompt);
        G.dv.loadLocalPreferences(settings);
        assertFalse(G.dv.prefer.soundPrompt);

        tapPreference(settings, "update_version");
        assertEquals(settings.getString(R.string.already_last), ShadowToast.getTextOfLatestToast());
        // Without a newer firmware, only the toast appears and no screen is started.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void aNewerFirmwareWithFewerPartsNeedsNoUpdate() throws Exception {
        camera.state.put("deviceattr.name", "XTU X2");
        camera.state.put("deviceattr.softversion", "30.8.3.1");
        PhonePreferActivity settings = openPhoneSettings();
        tapPreference(settings, "update_version");
        assertEquals(settings.getString(R.string.already_last), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutClientShowsAppVersionAndCameraVersion() throws Exception {
        PhonePreferActivity settings = openPhoneSettings();
        tapPreference(settings, "about_client");
        AboutClientActivity about = next(settings, AboutClientActivity.class);
        assertEquals("1.0", text(about, R.id.textClientVersion));
        // The build-date field on this screen shows the camera's softversion, not a date.
        assertEquals(camera.state.get("deviceattr.softversion"), text(about, R.id.textBuildDate));
    }

    @Test
    public void aboutCameraShowsTheCamerasFirmware() throws Exception {
        // No deviceattr.name is set here, so the upgrade tap at the end finds no firmware for the
        // model.
        AboutCameraActivity about = Steps.openAboutCamera();
        assertEquals("1.0.0", text(about, R.id.textFirmwareVersion));
        assertEquals("2024-01-01", text(about, R.id.textBuildDate));
        assertEquals("NewAPP", text(about, R.id.textHardwareFeature));
        assertEquals("1.0", text(about, R.id.textAppVer));
        about.findViewById(R.id.textUpgradeFirmware).performClick();
        assertEquals(about.getString(R.string.no_matched_firmware_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bitRateIsReadAndSet() throws Exception {
        final BitRateActivity screen = openFromCameraSettings("bit_rate", BitRateActivity.class);
        waitFor(() -> text(screen, R.id.textBitRate).equals("8000 kbps"));
        ((EditText) screen.findViewById(R.id.editBitRate)).setText("4000");
        screen.findViewById(R.id.btnBitRate).performClick();
        waitFor(() -> text(screen, R.id.textBitRate).equals("4000 kbps"));
        // The new value must have reached the camera, not just the text view.
        assertEquals("4000", camera.state.get("bitrate.value"));

        // a camera that refuses the setting
        camera.state.remove("bitrate.value");
        ((EditText) screen.findViewById(R.id.editBitRate)).setText("2000");
        screen.findViewById(R.id.btnBitRate).performClick();
        // The failure arrives as a toast after the request, so the test waits for it.
        waitFor(() -> screen.getString(R.string.operation_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The displayed rate stays at the last value the camera accepted.
        assertEquals("4000 kbps", text(screen, R.id.textBitRate));
    }

    @Test
    public void wifiChannelIsReadAndSet() throws Exception {
        final WifiChannelActivity screen = openFromCameraSettings("wifi_channel", WifiChannelActivity.class);
        waitFor(() -> text(screen, R.id.textWifiChannel).equals("6"));
        ((EditText) screen.findViewById(R.id.editWifiChannel)).setText("11");
        screen.findViewById(R.id.btnSetWifiChannel).performClick();
        waitFor(() -> text(screen, R.id.textWifiChannel).equals("11"));
        // The channel set in the screen must be stored by the camera as well as displayed.
        assertEquals("11", camera.state.get("wifichannel.value"));
    }
}
