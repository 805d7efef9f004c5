package com.selnelor.dv.live;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gku.alex.R;

import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part the tests play: its video surface comes and goes, and time passes.
 */
class Phone {

    /** The system makes (or drops) the surface of a screen's R.id.surfaceView. */
    static void surface(Activity activity, boolean created) {
        SurfaceView view = activity.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    /** Lets time pass, on the phone's main thread and for the threads and the camera alike. */
    static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void settle(BooleanSupplier done) throws InterruptedException {
        settle(done, 20000);
    }

    /** Lets time pass until done holds (asked once per step), at most ms. */
    static void settle(BooleanSupplier done, long ms) throws InterruptedException {
        boolean held = done.getAsBoolean();
        for (long t = 0; t < ms && !held; t += 20) {
            idle(20);
            held = done.getAsBoolean();
        }
        assertTrue(held);
    }
}
