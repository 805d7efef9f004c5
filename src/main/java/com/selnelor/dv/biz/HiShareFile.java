/*
 * Sends one or more files to the system share chooser. Each path becomes a Uri: a path that does
 * not exist on the phone is passed through as parsed text, and a local file becomes a FileProvider
 * content Uri on Android N and later or a file Uri before that. One Uri goes out as ACTION_SEND
 * and several as ACTION_SEND_MULTIPLE, under a MIME type picked by shareType.
 */
package com.selnelor.dv.biz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands files to the phone's share sheet: one file as ACTION_SEND, several as ACTION_SEND_MULTIPLE.
 */
public class HiShareFile {

    /**
     * shareType is 0 for videos and 1 for photos.
     */
    public static void shareImg(Activity context, ArrayList<String> paths, int shareType) {
        // A null or empty list returns without opening the chooser.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : paths) {
            File file = new File(path);
            if (!file.exists()) {
                // A path not found locally, such as a camera URL, is shared as its own text.
                uris.add(Uri.parse(path));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uris.add(FileProvider.getUriForFile(context, "com.gku.alex.fileProvider", file));
            } else {
                uris.add(Uri.fromFile(file));
            }
        }
        Intent shareIntent;
        if (uris.size() == 1) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        shareIntent.setType(shareType == 1 ? "image/*" : "video/*");
        // The receiving app needs this flag to open the content Uris.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, ""));
    }
}
