package com.selnelor.dv.settings;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.Host;
import com.selnelor.dv.setting.AboutCameraActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.PreferDeviceActivityStr;
import com.selnelor.dv.ui.PreferModelActivityStr;
import com.selnelor.dv.ui.adapter.PreferDvRecyAdapter;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.suke.widget.SwitchButton;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;

import standin.camera.StandInCamera;

import static com.selnelor.dv.settings.Screens.confirm;
import static com.selnelor.dv.settings.Screens.dialog;
import static com.selnelor.dv.settings.Screens.pick;
import static com.selnelor.dv.settings.Screens.toast;
import static com.selnelor.dv.settings.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The new firmware's settings: the mode list and the system list, from the live view's settings button. */
@RunWith(RobolectricTestRunner.class)
public class PreferStrTest {
    private StandInCamera camera;
    private PreferModelActivityStr modes;

    @Before
    public void setUp() throws Exception {
        // screens of earlier tests would still take the events
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // No hardware version is put in the camera's state here, unlike the old-firmware tests,
        // and the screen opened is cast to the mode list.
        camera = Host.setUp();
        modes = (PreferModelActivityStr) Screens.openSettings();
    }

    /** The row whose title is title, once the list shows it. */
    private static View row(Activity activity, int list, String title) throws InterruptedException {
        // Only children currently laid out are searched, so a row scrolled out of view is not
        // found.
        RecyclerView recycler = (RecyclerView) activity.findViewById(list);
        // A one-element array lets the lambda hand the matching row out, since it cannot assign a
        // local variable.
        View[] found = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View child = recycler.getChildAt(i);
                if (title.equals(((TextView) child.findViewById(R.id.item_title_dv)).getText().toString())) {
                    found[0] = child;
                    return true;
                }
            }
            return false;
        });
        // Holds the row set by the check that succeeded.
        return found[0];
    }

    private static String value(View row) {
        return ((TextView) row.findViewById(R.id.item_value_text_dv)).getText().toString();
    }

    /** Waits until the row titled title shows value. */
    private static void shows(Activity activity, int list, String title, String value) throws InterruptedException {
        // row itself waits, so each check waits for the row and then compares its value; a row
        // rebuilt after a reload is fetched afresh each time.
        waitUntil(() -> {
            try {
                return value.equals(value(row(activity, list, title)));
            } catch (InterruptedException e) {
                return false;
            }
        });
    }

    private PreferDeviceActivityStr system() throws Exception {
        modes.findViewById(R.id.device_set_tv).performClick();
        // The activity the mode list started is the system list.
        return (PreferDeviceActivityStr) Screens.open(modes);
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    @Test
    public void aModeSettingIsChosenFromTheCamerasChoices() throws Exception {
        // The header names the camera's current mode, whose items the list holds.
        assertEquals("Normal Video", ((TextView) modes.findViewById(R.id.mode_set_tv)).getText().toString());
        assertEquals("1080P30", value(row(modes, R.id.recy_model, "Resolution")));
        row(modes, R.id.recy_model, "Resolution").performClick();
        pick("4K30");
        toast("Success");
        shows(modes, R.id.recy_model, "Resolution", "4K30");
        // The camera stores each mode value under "value.<mode>.<title>".
        assertEquals("4K30", camera.state.get("value.Normal Video.Resolution"));
    }

    @Test
    public void rowsStayWhenTheReloadGetsNoList() throws Exception {
        View resolution = row(modes, R.id.recy_model, "Resolution");
        // An empty menu reply for the mode, so the reload after the change gets no items.
        camera.state.put("menu.Normal Video", "");
        resolution.performClick();
        pick("4K30");
        toast("Success");
        Screens.idle(500);
        // Picking again needs the row still shown and its choices dialog opening.
        row(modes, R.id.recy_model, "Resolution").performClick();
        pick("1080P30");
    }

    @Test
    public void highFrameRatesLockTheStabilizer() throws Exception {
        row(modes, R.id.recy_model, "Resolution").performClick();
        pick("720P120");
        toast("Success");
        // the list reloads with the stabilizer dimmed
        waitUntil(() -> {
            try {
                // A dimmed row has alpha below 1.
                return row(modes, R.id.recy_model, "ImageStabilize").getAlpha() < 1f;
            } catch (InterruptedException e) {
                return false;
            }
        });
        // Clears remembered dialogs so only one opened by the next click can count.
        ShadowDialog.reset();
        row(modes, R.id.recy_model, "ImageStabilize").performClick();
        Screens.idle(1000);
        // The dimmed row opens no choices dialog, or none still shown after a second.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wifiNameAndPasswordKeepTheirLengths() throws Exception {
        PreferDeviceActivityStr system = system();
        row(system, R.id.recy_device, "Wi-Fi").performClick();
        // The Wi-Fi dialog, found by its SSID field.
        Dialog wifi = dialog(R.id.etSSID);
        EditText ssid = (EditText) wifi.findViewById(R.id.etSSID);
        EditText password = (EditText) wifi.findViewById(R.id.etPassword);
        assertEquals("ActionCam", ssid.getText().toString());
        assertEquals("12345678", password.getText().toString());
        // "Cam" has 3 characters, short of the 9 the toast asks for.
        ssid.setText("Cam");
        wifi.findViewById(R.id.btnDialogApply).performClick();
        assertEquals("The name must have 9 characters", ShadowToast.getTextOfLatestToast());
        // "MyCamera1" has exactly 9 characters and is accepted.
        ssid.setText("MyCamera1");
        password.setText("87654321");
        wifi.findViewById(R.id.btnDialogApply).performClick();
        // Applying the change starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), Screens.started(system).getComponent().getClassName());
        // The camera gets the name with "_4K" appended.
        assertEquals("MyCamera1_4K", camera.state.get("wifi.wifissid"));
        assertEquals("87654321", camera.state.get("wifi.wifikey"));
    }

    @Test
    public void resetFormatAndInformation() throws Exception {
        PreferDeviceActivityStr system = system();
        // Beep is set off first so the reset can be seen to turn it back on.
        camera.state.put("value.System.Beep", "OFF");
        row(system, R.id.recy_device, "Factory Reset").performClick();
        confirm();
        toast("Success");
        assertEquals("ON", camera.state.get("value.System.Beep"));

        // Cleared so the next toast("Success") waits for the format's own toast.
        ShadowToast.reset();
        row(system, R.id.recy_device, "SD Format").performClick();
        confirm();
        toast("Success");
        // The same format request the old-firmware screen sends.
        assertTrue(camera.requests.contains("sdcommand.cgi?-format&-partition=1"));

        row(system, R.id.recy_device, "Information").performClick();
        assertEquals(AboutCameraActivity.class.getName(), Screens.started(system).getComponent().getClassName());
    }

    @Test
    public void rowsUnderAHeaderOpenTheirOwnItem() throws Exception {
        PreferDeviceActivityStr system = system();
        RecyclerView list = (RecyclerView) system.findViewById(R.id.recy_device);
        // Waits for the list to fill before the header is added.
        row(system, R.id.recy_device, "Information");
        ((PreferDvRecyAdapter) list.getAdapter()).addHeaderView(LayoutInflater.from(system).inflate(R.layout.layout_dv_set_item, null));
        // A header shifts every adapter position by one; the tap must still open this row's own
        // item.
        row(system, R.id.recy_device, "Information").performClick();
        assertEquals(AboutCameraActivity.class.getName(), Screens.started(system).getComponent().getClassName());
    }

    @Test
    public void valueListsAndSwitches() throws Exception {
        PreferDeviceActivityStr system = system();
        // The camera's current value, shown in the row.
        assertEquals("3MIN", value(row(system, R.id.recy_device, "Auto Dormant")));
        row(system, R.id.recy_device, "Auto Dormant").performClick();
        pick("5MIN");
        toast("Success");
        shows(system, R.id.recy_device, "Auto Dormant", "5MIN");
        assertEquals("5MIN", camera.state.get("value.System.Auto Dormant"));

        // The Beep row carries a switch instead of a value text.
        SwitchButton beep = (SwitchButton) row(system, R.id.recy_device, "Beep").findViewById(R.id.item_wechat_switch_dv);
        assertTrue(beep.isChecked());
        beep.toggle();
        // Toggling it off sends OFF to the camera.
        waitUntil(() -> "OFF".equals(camera.state.get("value.System.Beep")));

        // the time sync switch is the phone's own setting; turning it on sets the camera's clock
        SwitchButton time = (SwitchButton) row(system, R.id.recy_device, "Time Set").findViewById(R.id.item_wechat_switch_dv);
        // Cleared so only requests caused by the switch are counted.
        camera.requests.clear();
        // The first toggle turns sync off and must send no time.
        time.toggle();
        Screens.idle(500);
        assertFalse(camera.requests.stream().anyMatch(r -> r.startsWith("setsystime.cgi")));
        // The second toggle turns it on, which sends the phone's time and shows "Time synced".
        time.toggle();
        toast("Time synced");
        assertTrue(camera.requests.stream().anyMatch(r -> r.startsWith("setsystime.cgi?-time=")));
    }

    @Test
    public void systemListWithoutChoicesOrValues() throws Exception {
        // an ON/OFF item whose choices the camera doesn't list
        camera.state.remove("item.System.Beep");
        PreferDeviceActivityStr system = system();
        // With no choices listed the item still shows as a switch, and it is checked.
        assertTrue(((SwitchButton) row(system, R.id.recy_device, "Beep").findViewById(R.id.item_wechat_switch_dv)).isChecked());

        // a camera whose menu reply has no current values and whose choices reply has no items
        HttpServer server = HttpServer.create(new InetSocketAddress(Host.NET + ".9", 8081), 0);
        // A request whose URI contains getprimarymenuitem gets an item named Wi-Fi, any other an
        // empty value, all with status 200.
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().toString().contains("getprimarymenuitem")
                    ? "var item=\"Wi-Fi\";" : "var value=\"\";").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The base URL is static, so it is saved to be put back for later tests.
        String base = CameraParmeras.BaseUrl;
        CameraParmeras.BaseUrl = "http://" + Host.NET + ".9:8081/";
        try {
            // Called directly; the first item must be Wi-Fi even though no value came back.
            assertEquals("Wi-Fi", SetDataUtils.getInstance().getDeviceSetData(system).get(0).getItemName());
        } finally {
            // Restored and the server stopped even when the assertion fails.
            CameraParmeras.BaseUrl = base;
            server.stop(0);
        }
    }
}
