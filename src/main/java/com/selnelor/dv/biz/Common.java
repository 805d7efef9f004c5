package com.selnelor.dv.biz;

import com.gku.alex.R;

/**
 * The camera's data types.
 */
public class Common {

    /**
     * The event names, indexed by the event code that the camera reports.
     */
    public static int[] aEventStringRes = {
            R.string.event_normal,
            R.string.event_record_space_full,
            R.string.event_record_error,
            R.string.event_snapshot_space_full,
            R.string.event_snapshot_error,
            R.string.event_sdcard_not_exist,
            R.string.event_sdcard_error,
            R.string.event_chip_temperature_high,
            R.string.event_battery_temperature_high,
            R.string.event_low_power,
            R.string.event_usb_connected,
            R.string.event_shutdown,
            R.string.event_usb_disconnected,
            R.string.event_chip_temperature_alarm,
            R.string.event_battery_temperature_alarm,
            R.string.event_low_power_alarm,
            R.string.event_sdcard_mounted,
            R.string.event_ac_on,
            R.string.event_ac_off
    };

    /**
     * sdState: 0 ready, 1 full, 2 and 3 no card; total and used in MB.
     */
    public static class SdCardInfo {
        public int sdState;
        public int total;
        public int used;
    }

    public static class BatteryInfo {
        public int capactiy;
        public boolean bAC;
        public boolean bCharging;
    }

    public static class DeviceAttr {
        public String name;
        public String serialNum;
        public String softVersion;
        public String hardVersion;
        public String type;
    }

    /**
     * returnCode is 0 on success and -1 on failure, when errorCode tells why.
     */
    public static class Result {
        public int returnCode;
        public int errorCode;
    }
}
