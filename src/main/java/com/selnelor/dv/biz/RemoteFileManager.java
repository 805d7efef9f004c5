package com.selnelor.dv.biz;

import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.net.HttpProxy;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The files on the camera's SD card. A path is relative to the camera's web root, so
 * "http://ip/" + path downloads the file.
 */
public class RemoteFileManager {

    /**
     * Adds files start..stop (1-based, inclusive) to list. The camera answers path_n and size_n
     * for each n it has. Returns how many were added, or -1.
     */
    public static int getFileList(String ip, int start, int stop, ArrayList<MediaModel> list) {
        Map<String, String> map = new TreeMap<String, String>();
        if (HttpProxy.doForMap(Setting.url(ip, "getfilelist.cgi?-start=" + start + "&-end=" + stop), map) != 0) {
            return -1;
        }
        int count = 0;
        for (int i = start; i <= stop; i++) {
            String path = map.get("path_" + i);
            if (path == null) {
                continue;
            }
            long size = 0;
            try {
                size = Long.parseLong(map.get("size_" + i));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            String upper = path.toUpperCase();
            // type: 1 for a photo, 0 for a video
            int type = upper.endsWith(".JPG") || upper.endsWith(".DNG") ? 1 : 0;
            list.add(new MediaModel(path, path.substring(path.lastIndexOf('/') + 1), type, size));
            count++;
        }
        return count;
    }

    /**
     * Returns the number of files on the camera, or -1.
     */
    public static int getFileCount(String ip) {
        return HttpProxy.doForIntByKey(Setting.url(ip, "getfilecount.cgi"), "count");
    }

    /**
     * Fills map with the file's name, size (bytes) and time (yyyy-MM-dd HH:mm:ss).
     */
    public static int getFileInfo(String ip, String path, Map<String, String> map) {
        return HttpProxy.doForMap(Setting.url(ip, "getfileinfo.cgi?-name=" + Setting.enc(path)), map);
    }

    /**
     * Deletes the file and its thumbnail and proxy files; 0 on success.
     */
    public static int deleteFile(String ip, String path) {
        return HttpProxy.doForSuccess(Setting.url(ip, "deletefile.cgi?-name=" + Setting.enc(path)));
    }

    public static int deleteAllFiles(String ip) {
        return HttpProxy.doForSuccess(Setting.url(ip, "deleteallfiles.cgi"));
    }

    /**
     * Asks the camera to install the firmware it last received.
     */
    public static int upgrade(String ip) {
        return HttpProxy.doForSuccess(Setting.url(ip, "upgrade.cgi"));
    }

    /**
     * Formats the SD card; the camera answers sdstatus="1" when the card is ready again.
     */
    public static int formatSdCard(String ip, Map<String, String> map) {
        return HttpProxy.doForMap(Setting.url(ip, "sdcommand.cgi?-format&-partition=1"), map);
    }
}
