package com.selnelor.dv.updateapp;

import com.selnelor.dv.biz.Common;

/**
 * What the about screen tells of the camera, taken from the attributes it reports:
 * the hardware version names chip, sensor, OS and features joined by '_' (a single word, such as
 * "NewAPP", is a feature only); the software version ends in its build date, e.g.
 * "30.8.2.16.20180927" is firmware 30.8.2.16 built 2018-09-27.
 */
public class FirmwareInfo {
    public String chip = "";
    public String sensor = "";
    public String OS = "";
    public String hardwareFeature = "";
    public String firmwareVersion = "";
    public String buildDate = "";

    /**
     * Null while the camera's attributes have not been read.
     */
    public static FirmwareInfo getInstanceFromDeviceAttr(Common.DeviceAttr deviceAttr) {
        if (deviceAttr == null || deviceAttr.softVersion == null) {
            return null;
        }
        FirmwareInfo info = new FirmwareInfo();
        info.firmwareVersion = deviceAttr.softVersion;
        int dot = deviceAttr.softVersion.lastIndexOf('.');
        String date = deviceAttr.softVersion.substring(dot + 1);
        if (dot > 0 && date.matches("\\d{8}")) {
            info.firmwareVersion = deviceAttr.softVersion.substring(0, dot);
            info.buildDate = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
        }
        if (deviceAttr.hardVersion != null) {
            String[] parts = deviceAttr.hardVersion.split("_", 4);
            if (parts.length == 1) {
                info.hardwareFeature = parts[0];
            } else {
                info.chip = parts[0];
                info.sensor = parts[1];
                info.OS = parts.length > 2 ? parts[2] : "";
                info.hardwareFeature = parts.length > 3 ? parts[3].replace('_', ' ') : "";
            }
        }
        return info;
    }
}
