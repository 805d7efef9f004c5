package com.selnelor.dv.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.Host;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way to the settings screens as a user goes: the app's start, the camera's "enter" button,
 * then the live view's settings button; and the waits and taps the tests share.
 */
class Screens {
    static ActivityController<MainActivity> live;
    private static boolean liveCovered;

    /** Starts the app, enters the camera and taps the settings button; returns the settings screen. */
    static Activity openSettings() throws Exception {
        HomeActivity home = Host.startApp();
        home.findViewById(R.id.enter_camera_btn).performClick();
        Intent intent = started(home);
        live = Robolectric.buildActivity(MainActivity.class, intent).setup();
        if (!CameraParmeras.IsNewAPP) {
            // the old settings screen starts from the values the live view has loaded
            TextView resolution = (TextView) live.get().findViewById(R.id.tvResolution);
            waitUntil(() -> resolution.getText().length() > 0);
        }
        live.get().findViewById(R.id.ivSettings).performClick();
        return open(live.get());
    }

    /** The live view goes to the background, as when the settings cover it. */
    static void coverLive() {
        live.pause().stop();
        liveCovered = true;
    }

    /** Ends the live view, so its polls stop with the test. */
    static void close() {
        if (live == null) {
            return;
        }
        if (!liveCovered) {
            coverLive();
        }
        live.destroy();
        live = null;
        liveCovered = false;
    }

    /** Builds and shows the activity that from last started. */
    static Activity open(Activity from) throws Exception {
        Intent intent = started(from);
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle(100);
        return next;
    }

    /** The next activity that from starts, waiting for it at most 10 s. */
    static Intent started(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until condition holds, at most 10 s. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 200 && !done; i++) {
            idle(50);
            done = condition.getAsBoolean();
        }
        assertTrue(done);
    }

    /** Waits until a toast with text shows. */
    static void toast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a dialog holding the view id, then returns that dialog. */
    static Dialog dialog(int id) throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the item of the shown CustomDialog list whose text is text. */
    static void pick(String text) throws InterruptedException {
        ListView list = (ListView) dialog(R.id.lvCustomDialog).findViewById(R.id.lvCustomDialog);
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(text + " is not offered");
    }

    /** Taps OK on the shown CustomDialog. */
    static void confirm() throws InterruptedException {
        View ok = dialog(R.id.btnCustomDialogPositive).findViewById(R.id.btnCustomDialogPositive);
        ok.performClick();
    }
}
