package com.selnelor.dv.biz;

import android.os.Environment;

import java.io.File;

/**
 * The app's globals: the one camera and the local folders.
 */
public class G {
    public static DV dv;
    public static String DEFAULTE_IP = "192.168.0.1";
    // the folder that older versions downloaded into; its files move to localUpdateDataPath on the first sync
    public static File localDataPath;
    // the download folder that the album reads
    public static File localUpdateDataPath;

    /**
     * Creates the camera object and the local folders.
     */
    public static void init() {
        if (dv == null) {
            dv = new DV(DEFAULTE_IP);
        }
        File root = Environment.getExternalStorageDirectory();
        localDataPath = new File(root, "ActionCam");
        localUpdateDataPath = new File(root, "DCIM/ActionCam/download");
        localDataPath.mkdirs();
        localUpdateDataPath.mkdirs();
    }

    public static void loadLibrarys() {
        // the player stand-in needs no native libraries
    }
}
