/*
 * Shows short or long toasts through one shared Toast object, so a new message replaces the text
 * on screen instead of queuing another toast.
 */
package com.selnelor.dv.localimage.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast统一管理类
 */
public final class ToastUtils {
    /**
     * Created on first use and kept for the process; it is built from the application context so
     * that no activity is held.
     */
    private static Toast sToast;

    private static Toast getToast(Context context) {
        if (sToast == null) {
            sToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        return sToast;
    }

    /**
     * 短时间显示Toast
     */
    public static void show(Context context, String message) {
        Toast toast = getToast(context);
        // Prefixing an empty string turns a null message into the text null instead of failing.
        toast.setText("" + message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 短时间显示Toast
     */
    public static void show(Context context, int message) {
        Toast toast = getToast(context);
        // The int is a string resource id, not a number to print.
        toast.setText(message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 长时间显示Toast
     **/
    public static void showLong(Context context, String message) {
        Toast toast = getToast(context);
        toast.setText("" + message);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * 长时间显示Toast
     **/
    public static void showLong(Context context, int message) {
        Toast toast = getToast(context);
        toast.setText(message);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
