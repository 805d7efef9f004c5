package com.selnelor.dv.biz;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Where the browser keeps its copies of camera files: <download folder>/cache/<camera SSID>/<name>,
 * so that two cameras with the same file names keep apart.
 */
public class GetLocalPath {
    private Context mContext;
    private String mStrSSID;

    public GetLocalPath(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The local copy of url: url itself when it is a file on the phone, else its place in the
     * camera's cache folder (created here). Null without storage.
     */
    public String getImagePath(String url) {
        if (url == null || new File(url).exists()) {
            return url;
        }
        if (G.localUpdateDataPath == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File folder = new File(G.localUpdateDataPath, HiDefine.CHACH_PATH + "/" + getStrSSID());
        folder.mkdirs();
        return new File(folder, url.substring(url.lastIndexOf('/') + 1)).getAbsolutePath();
    }

    /**
     * The SSID of the Wi-Fi the phone is on, without quotes; read once until setClearSSID.
     */
    public String getStrSSID() {
        if (mStrSSID == null) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                mStrSSID = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
            }
        }
        return mStrSSID;
    }

    public void setClearSSID() {
        mStrSSID = null;
    }

    /**
     * A camera video's length in seconds, as the camera's file information gives it; 0 when it is
     * not known.
     */
    public static int getFileAttr(String url) {
        String downloadPath = G.dv.getDownloadPath();
        if (url == null || !url.startsWith(downloadPath)) {
            return 0;
        }
        Map<String, String> info = new HashMap<String, String>();
        if (G.dv.getFileInfo(url.substring(downloadPath.length()), info) != 0 || info.get("duration") == null) {
            return 0;
        }
        try {
            return Integer.parseInt(info.get("duration"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
