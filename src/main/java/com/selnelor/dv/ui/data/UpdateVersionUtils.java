/*
 * Decides whether a firmware update applies by comparing the connected camera's name and version,
 * taken from DV.cameraInfors, with a JSON update list bundled as the raw resource update. The
 * static read helpers load the list as text and Gson parses it. A newer entry for the same device
 * name stores its source name and version in CameraParmeras static fields. The singleton keeps the
 * context from its first getInstance call for resource access.
 */
package com.selnelor.dv.ui.data;

import android.content.Context;
import android.util.Log;

import com.gku.alex.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.updateapp.UpdateInforJsonMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class UpdateVersionUtils {
    /**
     * Only the context passed to the first getInstance call is kept; later ones are ignored.
     */
    private static Context mContext;
    private static UpdateVersionUtils instance;

    private UpdateVersionUtils() {

    }

    public static UpdateVersionUtils getInstance(Context context) {
        if (instance == null) {
            mContext = context;
            instance = new UpdateVersionUtils();
        }
        return instance;
    }

    /**
     * Returns true if the bundled update list holds a newer firmware for the connected device.
     */
    public boolean IsNeedUpdateNewVersion() {
        boolean NeedUpdate = false;
        // Without a known version or device name, no update is reported and the list is not read.
        if(DV.cameraInfors.getSoftversion()==null || DV.cameraInfors.getName()==null)
            return NeedUpdate;

        // Version parts must be integers, since each is passed to Integer.parseInt; "1.2.3" gives
        // 1, 2 and 3.
        String[] versioninfor = DV.cameraInfors.getSoftversion().split("\\.");
        String currentDeviceName = DV.cameraInfors.getName();
        Log.d("546456456", "IsNeedUpdateNewVersion:  --------aaa---------   " + currentDeviceName);

        // The update list is stored as JSON in the raw resources
        String jsonInfor = get(mContext, R.raw.update);
        ArrayList<UpdateInforJsonMode> list = parseJSONWithGSON(jsonInfor);
        // Every entry is checked. If several match the device name, the last newer one sets the
        // CameraParmeras fields, and NeedUpdate stays true once set.
        for (int i = 0; i < list.size(); i++) {
            Log.d("546456456", "IsNeedUpdateNewVersion:  ------------------   " + list.get(i).getDevicename());
            if (list.get(i).getDevicename().equals(currentDeviceName)) {
                Log.d("546456456", "IsNeedUpdateNewVersion:  ------------------   \u6709\u540c\u6b3e\u673a\u5668\u66f4\u65b0\u5305   " + list.get(i).getVersion());

                String[] updateVersions = list.get(i).getVersion().split("\\.");
                // Versions compare part by part as integers, left to right, a part that one of
                // them lacks counting as 0: 1.2.10 against 1.2.9 needs an update (10 > 9), 1.1.9
                // against 1.2.0 stops at 1 < 2, 1.2.1 against 1.2 needs one, and 1.2 against 1.2.0
                // or an equal version needs none.
                for (int j = 0; j < Math.max(updateVersions.length, versioninfor.length); j++) {
                    int updatePart = j < updateVersions.length ? Integer.parseInt(updateVersions[j]) : 0;
                    int currentPart = j < versioninfor.length ? Integer.parseInt(versioninfor[j]) : 0;
                    Log.d("546456456", "IsNeedUpdateNewVersion:  --------------  \u65b0\u7684  " + updatePart + "  \u8001\u7684  " + currentPart);
                    if (updatePart > currentPart) {
                        // These fields are written only when an update is found; otherwise they
                        // keep whatever an earlier call set.
                        CameraParmeras.UpdateFirmSource = list.get(i).getSourcename();
                        CameraParmeras.UpdateFirmVersionName = list.get(i).getVersion();
                        Log.d("546456456", "IsNeedUpdateNewVersion:  ----111----------------   \u9700\u8981\u5347\u7ea7\u7684\u56fa\u4ef6 \u5728raw\u4e2d\u7684\u540d\u5b57\u662f   "+CameraParmeras.UpdateFirmSource+"    \u7248\u672c\u53f7\u662f\uff1a  "+CameraParmeras.UpdateFirmVersionName);
                        NeedUpdate = true;
                        break;
                    } else if (updatePart < currentPart) {
                        // An older part ends the comparison for this entry with no update.
                        break;
                    }
                }
            }
        }

        Log.d("546456456", "IsNeedUpdateNewVersion:  --------bbb-----------   " + NeedUpdate);
        return NeedUpdate;
    }

    /**
     * Expects a JSON array of objects matching UpdateInforJsonMode and copies them into an
     * ArrayList.
     */
    private ArrayList<UpdateInforJsonMode> parseJSONWithGSON(String jsonData) {
        ArrayList<UpdateInforJsonMode> list = new ArrayList<>();
        Gson gson = new Gson();
        List<UpdateInforJsonMode> modelList = gson.fromJson(jsonData, new TypeToken<List<UpdateInforJsonMode>>() {
        }.getType());

        list.addAll(modelList);

        return list;
    }


    /**
     * Reads a raw resource as text.
     */
    public static String get(Context context, int id) {
        // Opens the resource and decodes it as UTF-8 through read.
        InputStream in = context.getResources().openRawResource(id);
        return read(in);
    }

    public static String read(InputStream in) {
        return read(in, "utf-8");
    }

    /**
     * Reads the stream with the given encoding; returns an empty string on failure.
     */
    public static String read(InputStream in, String encode) {
        // A null stream also returns an empty string. Each line gets a "\n" after it, so line
        // endings become \n and the text always ends with one; for example, "a\r\nb" reads as
        // "a\nb\n".
        if (in != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, encode));
                StringBuilder builder = new StringBuilder();
                String res;
                while ((res = reader.readLine()) != null) {
                    builder.append(res + "\n");
                }
                in.close();
                return builder.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
