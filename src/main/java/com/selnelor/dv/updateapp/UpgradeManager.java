package com.selnelor.dv.updateapp;

import android.content.Context;

import com.gku.alex.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnelor.dv.biz.Common;
import com.selnelor.dv.ui.data.UpdateVersionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the firmware the app carries for a camera: the entries of the update list (R.raw.update)
 * made for the camera's name whose raw resource is present.
 */
public class UpgradeManager {

    /**
     * The raw resource names of the matching firmware, empty when there is none.
     */
    public static String[] getMatchedFirmware(Context context, Common.DeviceAttr deviceAttr) {
        List<UpdateInforJsonMode> matched = matched(context, deviceAttr);
        String[] names = new String[matched.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = matched.get(i).getSourcename();
        }
        return names;
    }

    static List<UpdateInforJsonMode> matched(Context context, Common.DeviceAttr deviceAttr) {
        List<UpdateInforJsonMode> matched = new ArrayList<>();
        if (deviceAttr == null || deviceAttr.name == null) {
            return matched;
        }
        List<UpdateInforJsonMode> list = new Gson().fromJson(UpdateVersionUtils.get(context, R.raw.update),
                new TypeToken<List<UpdateInforJsonMode>>() {
                }.getType());
        for (UpdateInforJsonMode entry : list) {
            if (deviceAttr.name.equals(entry.getDevicename()) && context.getResources()
                    .getIdentifier(entry.getSourcename(), "raw", context.getPackageName()) != 0) {
                matched.add(entry);
            }
        }
        return matched;
    }
}
