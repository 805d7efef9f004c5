package com.selnelor.dv.settings;

import android.app.Dialog;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gku.alex.R;
import com.selnelor.dv.Host;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.setting.PreferActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import standin.camera.StandInCamera;

import static com.selnelor.dv.settings.Screens.confirm;
import static com.selnelor.dv.settings.Screens.pick;
import static com.selnelor.dv.settings.Screens.toast;
import static com.selnelor.dv.settings.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old firmware's camera settings (PreferActivity), from the live view's settings button. */
@RunWith(RobolectricTestRunner.class)
public class PreferActivityTest {
    private StandInCamera camera;
    private PreferActivity activity;
    private PreferenceFragment fragment;

    @Before
    public void setUp() throws Exception {
        camera = Host.setUp();
        // Set before openSettings, whose result is cast to PreferActivity.
        camera.state.put("deviceattr.hardversion", "V1");
        activity = (PreferActivity) Screens.openSettings();
        // The preferences sit in a fragment placed in the activity's content view.
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // the values have come from the camera
        waitUntil(() -> "Loop 5 min".equals(String.valueOf(find("key_mode_video_loop_type").getSummary())));
    }

    private Preference find(String key) {
        // findPreference searches nested screens too, so a row shown only inside a nested dialog
        // is still found here.
        return fragment.findPreference(key);
    }

    /** Taps the row of key in the list (the screen's own, or a nested screen's dialog). */
    private void tap(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        // Only the rows this list's adapter holds are searched, so a key inside a nested screen is
        // found only in that screen's own list.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The click goes by position; no view is needed.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(key + " is not shown");
    }

    private ListView nested(String key) throws Exception {
        tap(fragment.getListView(), key);
        // Tapping a PreferenceScreen row shows its contents in a dialog, whose list carries
        // android.R.id.list.
        Dialog dialog = ((PreferenceScreen) find(key)).getDialog();
        assertTrue(dialog.isShowing());
        return (ListView) dialog.findViewById(android.R.id.list);
    }

    @After
    public void tearDown() {
        Screens.close();
    }

    @Test
    public void eachChangeIsSentAndItsSummaryShows() throws Exception {
        assertEquals("1 min", find("screen_auto_sleep").getSummary());
        tap(fragment.getListView(), "screen_auto_sleep");
        pick("3 min");
        waitUntil(() -> "3 min".equals(find("screen_auto_sleep").getSummary()));
        // The camera keeps the sleep time as "180" for the "3 min" label.
        assertEquals("180", camera.state.get("screenautosleep.value"));

        // a work mode list: the camera's loop lengths under their labels
        tap(nested("key_master_mode_video_group"), "key_mode_video_loop_type");
        pick("Loop 25 min");
        waitUntil(() -> "Loop 25 min".equals(find("key_mode_video_loop_type").getSummary()));
        // The label "Loop 25 min" is stored as "25MIN_5" under this key.
        assertEquals("25MIN_5", camera.state.get("value.21.7"));

        CheckBoxPreference audio = (CheckBoxPreference) find("audio_codec");
        assertTrue(audio.isChecked());
        tap(nested("rec_setting"), "audio_codec");
        // Tapping a checkbox row toggles it; the unchecked box reaches the camera as "0".
        waitUntil(() -> !audio.isChecked());
        assertEquals("0", camera.state.get("audioencode.enable"));
    }

    @Test
    public void aRefusedChangeKeepsTheValueAndTellsSo() throws Exception {
        // Without this key in the camera's state the change is refused; the test expects the
        // failure toast and the old summary.
        camera.state.remove("bootaction.value");
        tap(fragment.getListView(), "boot_action");
        pick("Photos");
        toast("Operation failed");
        assertEquals("Videos", find("boot_action").getSummary());
    }

    @Test
    public void settingsOpenWhenTheCardStateCannotBeRead() throws Exception {
        // the camera's card answer lacks its sizes, so the live view's poll keeps no card state
        camera.state.remove("sdstate.total");
        // Waits for the live view's poll to clear the card state before the settings button is
        // pressed.
        waitUntil(() -> G.dv.sdCardInfo == null);
        Screens.live.get().findViewById(R.id.ivSettings).performClick();
        // Screens.open returns the screen the live view started, which must not finish straight
        // away.
        assertFalse(Screens.open(Screens.live.get()).isFinishing());
    }

    @Test
    public void deleteFormatTimeAndRestoreConfirmThenAct() throws Exception {
        // A clip on the card shows that deleting all files reaches the camera's folder.
        File clip = new File(camera.folder, "DCIM/100MEDIA/CLIP0001.MP4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[100]);
        // Each row key with the request prefix its confirmed action must send.
        String[][] actions = {
                {"delete_all_files", "deleteallfiles.cgi"},
                {"format_sd_card", "sdcommand.cgi?-format&-partition=1"},
                {"set_datetime", "setsystime.cgi?-time="},
        };
        for (String[] action : actions) {
            // Cleared per action so the check below sees only this action's requests.
            camera.requests.clear();
            tap(fragment.getListView(), action[0]);
            confirm();
            toast("Done");
            assertTrue(action[0], camera.requests.stream().anyMatch(r -> r.startsWith(action[1])));
            // Lets the action's remaining work run, then clears the toasts so the next
            // toast("Done") waits for a new one instead of matching this one.
            Screens.idle(100);
            ShadowToast.reset();
        }
        assertFalse(clip.exists());

        camera.state.put("screenautosleep.value", "30");
        // The value is changed first so the restore can be seen to reset it to "60".
        tap(fragment.getListView(), "restore_settings");
        confirm();
        assertEquals(DeviceManageActivity.class.getName(), Screens.started(activity).getComponent().getClassName());
        assertEquals("60", camera.state.get("screenautosleep.value"));
    }

    @Test
    public void aConfirmedActionStaysTheOneDoneWhenAnotherIsCancelledBeforeItRuns() throws Exception {
        // the settings' worker is still busy when the user confirms
        Handler worker = ReflectionHelpers.getField(fragment, "mBackgroundHandler");
        // Pausing the worker's looper keeps both actions' work queued without running it.
        shadowOf(worker.getLooper()).pause();
        tap(fragment.getListView(), "set_datetime");
        confirm();
        tap(fragment.getListView(), "restore_settings");
        // The restore confirmation is cancelled while the date action is still queued.
        Screens.dialog(R.id.btnCustomDialogNegative).findViewById(R.id.btnCustomDialogNegative).performClick();
        // Unpausing runs the queue; only the confirmed date action may reach the camera.
        shadowOf(worker.getLooper()).unPause();
        toast("Done");
        assertTrue(camera.requests.stream().anyMatch(r -> r.startsWith("setsystime.cgi")));
        assertFalse(camera.requests.contains("reset.cgi"));
    }

    @Test
    public void cameraEventsShowTheirToasts() throws Exception {
        // the live view covered by the settings, its message service running
        Screens.coverLive();
        // The service is built from the intent the live view started, so it runs as the app
        // launched it.
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class,
                shadowOf(Screens.live.get()).getNextStartedService()).create();
        // Setting the camera's event field is what the running service is expected to turn into a
        // toast.
        camera.state.put("allinfo.event", "9");
        toast("Battery low");
        // Destroyed so it does not keep running into the next test.
        service.destroy();
    }
}
