/*
 * Builds the camera's CGI requests for settings, files and power, and turns the replies into Java
 * values through HttpProxy. Every HTTP request is built by url(). Text values pass through enc()
 * first, while numbers are appended as they are. Most settings fit one of two shapes, so a new one
 * needs only a pair of one-line wrappers. On/off switches are read from getX.cgi and written with
 * setX.cgi?-enable=. Integer settings are read from the key "value" and written with
 * setX.cgi?-value=. Readers that build objects, such as battery or SD card, parse the reply map
 * and return null when a needed field is absent or not a number. Wake-on-LAN uses UDP rather than
 * HTTP.
 */
package com.selnelor.dv.biz;

import com.selnelor.dv.net.HttpProxy;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * The camera's settings over its CGI interface, http://ip/cgi-bin/hi3510/name.cgi?-key=value.
 * Setters return 0 on success and -1 on failure; getters return -1 or null on failure.
 */
public class Setting {

    static String url(String ip, String cgi) {
        return "http://" + ip + "/cgi-bin/hi3510/" + cgi;
    }

    /**
     * Percent-encodes a text value, so spaces, '&' and '+' reach the camera unchanged.
     */
    static String enc(String value) {
        try {
            // URLEncoder does form encoding, which turns spaces into '+'. A literal '+' is already
            // escaped as %2B, so this replace only affects spaces. Example: "a b&c" becomes
            // "a%20b%26c".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so the raw fallback is not reached in practice.
            return value;
        }
    }

    private static Boolean getEnable(String ip, String name) {
        return HttpProxy.doForBoolean(url(ip, "get" + name + ".cgi"));
    }

    private static int setEnable(String ip, String name, boolean isOpen) {
        return HttpProxy.doForSuccess(url(ip, "set" + name + ".cgi?-enable=" + (isOpen ? "1" : "0")));
    }

    private static int getValue(String ip, String name) {
        return HttpProxy.doForIntByKey(url(ip, "get" + name + ".cgi"), "value");
    }

    private static int setValue(String ip, String name, Object value) {
        // The value is concatenated as given. String callers pass it through enc() first, and
        // numbers need no escaping.
        return HttpProxy.doForSuccess(url(ip, "set" + name + ".cgi?-value=" + value));
    }

    private static Integer parseInt(String value) {
        try {
            // Integer.valueOf(null) also throws NumberFormatException, so a missing key returns
            // null just like bad text.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static int getDeviceAttr(String ip, Map<String, String> map) {
        return HttpProxy.doForMap(url(ip, "getdeviceattr.cgi"), map);
    }

    public static int getVideoInfo(String ip, Map<String, String> map) {
        return HttpProxy.doForMap(url(ip, "getvideoinfo.cgi"), map);
    }

    public static int setVideoInfo(String ip, String resolution, int frameRate) {
        return HttpProxy.doForSuccess(url(ip, "setvideoinfo.cgi?-resolution=" + enc(resolution) + "&-fps=" + frameRate));
    }

    public static Common.BatteryInfo getBatteryInfo(String ip) {
        Map<String, String> map = new TreeMap<String, String>();
        if (HttpProxy.doForMap(url(ip, "getbatteryinfo.cgi"), map) != 0) {
            return null;
        }
        Integer capacity = parseInt(map.get("capacity"));
        // Capacity is the only field that must be present. A missing "ac" or "charging" reads as
        // false, because only the text "1" counts as true.
        if (capacity == null) {
            return null;
        }
        Common.BatteryInfo info = new Common.BatteryInfo();
        info.capactiy = capacity;
        info.bAC = "1".equals(map.get("ac"));
        info.bCharging = "1".equals(map.get("charging"));
        return info;
    }

    public static Common.SdCardInfo getSdState(String ip) {
        Map<String, String> map = new TreeMap<String, String>();
        if (HttpProxy.doForMap(url(ip, "getsdstate.cgi"), map) != 0) {
            return null;
        }
        Integer state = parseInt(map.get("sdstate"));
        Integer total = parseInt(map.get("total"));
        Integer used = parseInt(map.get("used"));
        // All three numbers must parse, or no partial SdCardInfo is returned.
        if (state == null || total == null || used == null) {
            return null;
        }
        Common.SdCardInfo info = new Common.SdCardInfo();
        info.sdState = state;
        info.total = total;
        info.used = used;
        return info;
    }

    /**
     * Returns the work state (0 recording, 1 timelapse photo, 2 timer, 3 idle, 4 loop, 5
     * timelapse video), or -1.
     */
    public static int getWorkState(String ip) {
        return HttpProxy.doForIntByKey(url(ip, "getworkstate.cgi"), "workstate");
    }

    public static int getWorkMode(String ip, Map<String, String> map) {
        return HttpProxy.doForMap(url(ip, "getworkmode.cgi"), map);
    }

    public static int setWorkMode(String ip, int workmode) {
        return HttpProxy.doForSuccess(url(ip, "setworkmode.cgi?-workmode=" + workmode));
    }

    /**
     * The choices of one parameter of a work mode, as a comma list.
     */
    public static String getCapability(String ip, int workmode, int type) {
        // Uses the same CGI as getParameter and reads the "item" key (the choices) from the reply
        // rather than "value" (the current choice).
        return HttpProxy.doForStringByKey(url(ip, "getsecondmenuitem.cgi?-workmode=" + workmode + "&-name=" + type), "item");
    }

    public static String getParameter(String ip, int workmode, int type) {
        return HttpProxy.doForStringByKey(url(ip, "getsecondmenuitem.cgi?-workmode=" + workmode + "&-name=" + type), "value");
    }

    public static int setParameter(String ip, int workmode, int type, String value) {
        return HttpProxy.doForSuccess(url(ip, "setcurparameter.cgi?-workmode=" + workmode + "&-name=" + type + "&-value=" + enc(value)));
    }

    public static int getBurstInfo(String ip, Map<String, Integer> map) {
        Map<String, String> values = new TreeMap<String, String>();
        if (HttpProxy.doForMap(url(ip, "getburstinfo.cgi"), values) != 0) {
            return -1;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Entries whose value is not an integer are skipped. The result is still 0 when the
            // camera replied, even if nothing was copied into map.
            Integer value = parseInt(entry.getValue());
            if (value != null) {
                map.put(entry.getKey(), value);
            }
        }
        return 0;
    }

    public static int setBurstInfo(String ip, int time, int count) {
        return HttpProxy.doForSuccess(url(ip, "setburstinfo.cgi?-time=" + time + "&-count=" + count));
    }

    public static int getTimelapseInfo(String ip) {
        return HttpProxy.doForIntByKey(url(ip, "gettimelapseinfo.cgi"), "time");
    }

    public static int setTimelapseInfo(String ip, int interval) {
        return HttpProxy.doForSuccess(url(ip, "settimelapseinfo.cgi?-time=" + interval));
    }

    public static int getTimerInfo(String ip) {
        return HttpProxy.doForIntByKey(url(ip, "gettimerinfo.cgi"), "time");
    }

    public static int setTimerInfo(String ip, int time) {
        return HttpProxy.doForSuccess(url(ip, "settimerinfo.cgi?-time=" + time));
    }

    public static int getRecordTimelapseInfo(String ip) {
        return getValue(ip, "recordtimelapseinfo");
    }

    public static int setRecordTimelapseInfo(String ip, int mode) {
        return setValue(ip, "recordtimelapseinfo", mode);
    }

    public static String getBootAction(String ip) {
        return HttpProxy.doForStringByKey(url(ip, "getbootaction.cgi"), "value");
    }

    public static int setBootAction(String ip, String action) {
        return setValue(ip, "bootaction", enc(action));
    }

    public static String getVideoMode(String ip) {
        return HttpProxy.doForStringByKey(url(ip, "getvideomode.cgi"), "value");
    }

    public static int setVideoMode(String ip, String mode) {
        return setValue(ip, "videomode", enc(mode));
    }

    public static int setSystemTime(String ip, GregorianCalendar cal) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The time is written in the calendar's own time zone, as 14 digits from year down to
        // second, so the camera receives that zone's wall-clock time.
        format.setTimeZone(cal.getTimeZone());
        return HttpProxy.doForSuccess(url(ip, "setsystime.cgi?-time=" + format.format(cal.getTime())));
    }

    public static String getDevCapabilities(String ip) {
        return HttpProxy.doForStringByKey(url(ip, "getdevcapabilities.cgi"), "capabilities");
    }

    public static int setWifi(String ip, String ssid, String password) {
        // The SSID and key are escaped so that '&' or spaces in a password do not split the query.
        return HttpProxy.doForSuccess(url(ip, "setwifi.cgi?-wifissid=" + enc(ssid) + "&-wifikey=" + enc(password)));
    }

    public static int setWifiToSta(String ip, String ssid, String password) {
        // sta mode makes the camera join the given network as a client. setWifiToAp switches it
        // back to hosting its own network.
        return HttpProxy.doForSuccess(url(ip, "setwifimode.cgi?-mode=sta&-wifissid=" + enc(ssid) + "&-wifikey=" + enc(password)));
    }

    public static int setWifiToAp(String ip) {
        return HttpProxy.doForSuccess(url(ip, "setwifimode.cgi?-mode=ap"));
    }

    public static int restoreFactorySettings(String ip) {
        return HttpProxy.doForSuccess(url(ip, "reset.cgi"));
    }

    public static int sleep(String ip) {
        return HttpProxy.doForSuccess(url(ip, "sleep.cgi"));
    }

    /**
     * "aa:bb:cc:dd:ee:ff" (or with '-') to six bytes; null if it is not a MAC address.
     */
    public static byte[] macAddres2ByteArray(String mac) {
        // Splits on either separator. Mixed separators are accepted too, as long as there are six
        // parts.
        String[] parts = mac.split("[:-]");
        if (parts.length != 6) {
            return null;
        }
        byte[] bytes = new byte[6];
        try {
            for (int i = 0; i < 6; i++) {
                // parseInt with radix 16 accepts a sign, so "-1" parses. The range check rejects
                // it, along with values over 0xff such as "100" (256). "0a" gives 10.
                int value = Integer.parseInt(parts[i], 16);
                if (value < 0 || value > 0xff) {
                    return null;
                }
                // The cast keeps the low eight bits, so 0xff is stored as byte -1 with the same
                // bit pattern.
                bytes[i] = (byte) value;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return bytes;
    }

    /**
     * Sends a Wake-on-LAN magic packet (6 x 0xFF, then the MAC 16 times) to ip, UDP port 9.
     */
    public static int wakeupDevice(String ip, byte[] mac) {
        // For a six-byte MAC this is 6 + 96 = 102 bytes.
        byte[] packet = new byte[6 + 16 * mac.length];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xff;
        }
        // Starts just after the six 0xff bytes and steps one MAC length at a time, filling the 16
        // copies back to back.
        for (int i = 6; i < packet.length; i += mac.length) {
            System.arraycopy(mac, 0, packet, i, mac.length);
        }
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Name lookup failures and send errors both land in the catch and return -1. Returning
            // 0 only means the datagram was handed to the network, since UDP gives no delivery
            // confirmation.
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(ip), 9));
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (socket != null) {
                // The socket is closed on both the success and the failure path.
                socket.close();
            }
        }
    }

    public static Boolean getLoopRecord(String ip) {
        // Returns null when the request fails, as for every getEnable-based reader below.
        return getEnable(ip, "looprecord");
    }

    public static int setLoopRecord(String ip, boolean isOpen) {
        return setEnable(ip, "looprecord", isOpen);
    }

    public static Boolean getFlip(String ip) {
        return getEnable(ip, "flip");
    }

    public static int setFlip(String ip, boolean isOpen) {
        return setEnable(ip, "flip", isOpen);
    }

    public static Boolean getAudioEncode(String ip) {
        return getEnable(ip, "audioencode");
    }

    public static int setAudioEncode(String ip, boolean isOpen) {
        return setEnable(ip, "audioencode", isOpen);
    }

    public static Boolean getSpotMeter(String ip) {
        return getEnable(ip, "spotmeter");
    }

    public static int setSpotMeter(String ip, boolean isOpen) {
        return setEnable(ip, "spotmeter", isOpen);
    }

    public static Boolean getTimeOsd(String ip) {
        return getEnable(ip, "timeosd");
    }

    public static int setTimeOsd(String ip, boolean isOpen) {
        return setEnable(ip, "timeosd", isOpen);
    }

    public static Boolean getLedState(String ip) {
        return getEnable(ip, "ledstate");
    }

    public static int setLedState(String ip, boolean isOpen) {
        return setEnable(ip, "ledstate", isOpen);
    }

    public static Boolean getBuzzerState(String ip) {
        return getEnable(ip, "buzzerstate");
    }

    public static int setBuzzerState(String ip, boolean isOpen) {
        return setEnable(ip, "buzzerstate", isOpen);
    }

    public static int getViewField(String ip) {
        // Returns -1 on failure, as for every getValue-based reader. Callers cannot tell that
        // apart from a setting whose real value is -1.
        return getValue(ip, "viewfield");
    }

    public static int setViewField(String ip, int value) {
        return setValue(ip, "viewfield", value);
    }

    public static int getAutoShutdown(String ip) {
        return getValue(ip, "autoshutdown");
    }

    public static int setAutoShutdown(String ip, int value) {
        return setValue(ip, "autoshutdown", value);
    }

    public static int getScreenAutoSleep(String ip) {
        return getValue(ip, "screenautosleep");
    }

    public static int setScreenAutoSleep(String ip, int value) {
        return setValue(ip, "screenautosleep", value);
    }

    public static int getScreenBrightness(String ip) {
        return getValue(ip, "screenbrightness");
    }

    public static int setScreenBrightness(String ip, int value) {
        return setValue(ip, "screenbrightness", value);
    }

    public static int getPowerOnUiMode(String ip) {
        return getValue(ip, "poweronuimode");
    }

    public static int setPowerOnUiMode(String ip, int value) {
        return setValue(ip, "poweronuimode", value);
    }

    public static int getBitRate(String ip) {
        return getValue(ip, "bitrate");
    }

    public static int setBitRate(String ip, int value) {
        return setValue(ip, "bitrate", value);
    }

    public static int getWifiChannel(String ip) {
        return getValue(ip, "wifichannel");
    }

    public static int setWifiChannel(String ip, int value) {
        // Like the other setters, returns 0 on success and -1 on failure.
        return setValue(ip, "wifichannel", value);
    }
}
