package com.selnelor.dv.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.Host;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.setting.AboutCameraActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.PreferDeviceActivityStr;
import com.selnelor.dv.ui.PreferModelActivityStr;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the update area's screens, as the tests take it step by step.
 */
final class Steps {
    private Steps() {
    }

    /** Lets the app's threads and main looper run until done (at most 15 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The screen the given one opened last, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = null;
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            intent = started;
        }
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the preference row with this key in the screen's list. */
    static void tapPreference(Activity activity, String key) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    /** Home's "enter camera", then the live view's settings button; the settings screen it opens. */
    static <T extends Activity> T openCameraSettings(HomeActivity home, Class<T> type) throws Exception {
        home.findViewById(R.id.enter_camera_btn).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        MainActivity live = next(home, MainActivity.class);
        live.findViewById(R.id.ivSettings).performClick();
        return next(live, type);
    }

    /** The new firmware's system settings, its row "Information". */
    static AboutCameraActivity openAboutCamera() throws Exception {
        PreferModelActivityStr modes = openCameraSettings(Host.startApp(), PreferModelActivityStr.class);
        modes.findViewById(R.id.device_set_tv).performClick();
        PreferDeviceActivityStr system = next(modes, PreferDeviceActivityStr.class);
        row(system, R.id.recy_device, "Information").performClick();
        return next(system, AboutCameraActivity.class);
    }

    /** The settings list's row with this title, once it shows. */
    static View row(Activity activity, int list, String title) throws InterruptedException {
        RecyclerView rows = (RecyclerView) activity.findViewById(list);
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.item_title_dv)).getText().toString())) {
                    found[0] = rows.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
