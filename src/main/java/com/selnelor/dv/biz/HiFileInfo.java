/*
 * Shows a dialog with a file's name, size, time and, when known, video length. A worker thread
 * gathers the facts into a string map, either from the camera through G.dv or from the phone's
 * file system. It then hands the map to show() on the UI thread. The map keys "size", "time" and
 * "duration" are shared by both sources, so show() does not care where the data came from.
 */
package com.selnelor.dv.biz;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.format.Formatter;

import com.gku.alex.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The file information dialog: name, size and time of a camera file (asked of the camera) or of a
 * file on the phone, and a video's length.
 */
public class HiFileInfo {

    public static void fileInfoDialog(final Activity context, final String path) {
        new Thread() {
            @Override
            public void run() {
                // Filled on the worker thread and only read after the hand-off to the UI thread,
                // so it needs no lock.
                final Map<String, String> info = new HashMap<String, String>();
                String downloadPath = G.dv.getDownloadPath();
                // Paths under the camera's download prefix are camera files, and the prefix is cut
                // off to get the camera-relative name. Any other path is read as a local file.
                if (path.startsWith(downloadPath)) {
                    G.dv.getFileInfo(path.substring(downloadPath.length()), info);
                } else {
                    File file = new File(path);
                    // File.length() and lastModified() give 0 for a missing file, so a stale path
                    // shows size 0 and the epoch time rather than failing.
                    info.put("size", String.valueOf(file.length()));
                    info.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(file.lastModified())));
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(context, path, info);
                    }
                });
            }
        }.start();
    }

    private static void show(Activity context, String path, Map<String, String> info) {
        // The camera request can outlast the activity, and building a dialog on a finishing
        // activity would fail.
        if (context.isFinishing()) {
            return;
        }
        StringBuilder text = new StringBuilder(context.getString(R.string.file_info_name, path.substring(path.lastIndexOf('/') + 1)));
        try {
            // Long.parseLong(null) also throws NumberFormatException, so a reply with no "size"
            // just leaves the line out.
            text.append('\n').append(context.getString(R.string.file_info_size, Formatter.formatFileSize(context, Long.parseLong(info.get("size")))));
        } catch (NumberFormatException e) {
            // the camera gave no size
        }
        if (info.get("time") != null) {
            text.append('\n').append(context.getString(R.string.file_info_time, info.get("time")));
        }
        // Only the camera branch can supply "duration", so local files never get a length line.
        if (info.get("duration") != null) {
            int seconds = Integer.parseInt(info.get("duration"));
            text.append('\n').append(context.getString(R.string.file_info_duration, Utility.time2String(seconds)));
        }
        new AlertDialog.Builder(context).setTitle(R.string.file_info_title).setMessage(text)
                .setPositiveButton(R.string.dialog_ok, null).show();
    }
}
