package com.selnelor.dv.updateapp;

/**
 * One entry of the update list in R.raw.update, read by Gson: the camera it is for (the name the
 * camera reports), the firmware version (dotted integers) and the raw resource holding it.
 */
public class UpdateInforJsonMode {
    private String devicename;
    private String version;
    private String sourcename;

    public UpdateInforJsonMode() {
    }

    public String getDevicename() {
        return devicename;
    }

    public String getVersion() {
        return version;
    }

    public String getSourcename() {
        return sourcename;
    }
}
