/*
 * Small helpers: a camera reachability check through Setting.getDeviceAttr, adding and stripping
 * surrounding double quotes, one-shot sound playback whose player releases itself when done, and
 * clock formatting of a second count.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Locale;

public class Utility {

    /**
     * True when the camera answers its device attributes request.
     */
    public static boolean isDeviceAvailable(Context context) {
        if (G.dv == null) {
            return false;
        }
        // Only a zero return counts as available; the map the call fills is dropped unread.
        return Setting.getDeviceAttr(G.dv.ip, new HashMap<String, String>()) == 0;
    }

    public static String doubleQuote(String string) {
        return "\"" + string + "\"";
    }

    public static String removeDoubleQuote(String string) {
        // Both ends must be quotes and the length above one, so "\"ab\"" becomes ab, while a lone
        // quote or unbalanced text comes back unchanged.
        if (string != null && string.length() > 1 && string.startsWith("\"") && string.endsWith("\"")) {
            return string.substring(1, string.length() - 1);
        }
        return string;
    }

    public static void playSound(Context context, int resId) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    /**
     * Seconds as HH:MM:SS.
     */
    public static String time2String(int sec) {
        // For example, 3725 gives 01:02:05; from 100 hours up the hour field simply grows past two
        // digits.
        return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60);
    }
}
