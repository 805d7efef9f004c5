/*
 * Static helpers for Wi-Fi addresses, locale, time and date formatting, stream and string parsing,
 * URL encoding, the app version, file name rewriting and connectivity checks. None of them keeps
 * state; each works on its arguments or on system services reached through the given Context. Many
 * catch their own failures, print them and return a fallback value instead of throwing, so callers
 * must check for those values.
 */
package com.selnelor.dv.localimage.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SJCamTools {


    /**
     * 获取ip地址字符串
     */
    public static String intIPToIp(int _ipnum) {
        // The lowest byte becomes the first octet, which matches how WifiInfo and DhcpInfo hold
        // addresses; e.g. 0x0101A8C0 gives 192.168.1.1.
        return (_ipnum & 0xFF) + "." + ((_ipnum >> 8) & 0xFF) + "." + ((_ipnum >> 16) & 0xFF)
                + "." + (_ipnum >> 24 & 0xFF);
    }

    /**
     * 获取wifi ip地址，（模拟器， serverip）
     */
    public static String getWifiRemoteIp(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        // A zero server address means DHCP reported none, so the gateway address is used instead.
        String serverIP = intIPToIp(dhcpInfo.serverAddress == 0 ? dhcpInfo.gateway : dhcpInfo.serverAddress);
        return serverIP.trim();
    }

    /**
     * wifi是否已打开
     */
    public static boolean isWifiOpened(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * 返回当前已连接wifi的ip地址
     */
    public static String getIpAddress(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        return intIPToIp(wifiInfo.getIpAddress());
    }

    /**
     * 获取当前的字符串语言描述
     */
    public static String getlanguage() {
        String currlanguage = Locale.getDefault().getLanguage();
        // A null or empty language becomes an empty string; lowercasing and trimming make the
        // later comparison exact.
        currlanguage = TextUtils.isEmpty(currlanguage) ? "" : currlanguage.toLowerCase().trim();
        if (TextUtils.equals("zh", currlanguage)) {
            // Chinese is reported as cn instead of zh; every other code passes through, e.g. en
            // stays en.
            currlanguage = "cn";
        }
        return currlanguage;
    }

    /**
     * 将时间戳转为字符串
     *
     * @param utcTime 秒单位
     */
    public static String toStrDate(long utcTime) {
        String result = "2017-7-13";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Seconds are scaled to milliseconds and formatted in the default time zone, e.g.
            // 86400 becomes 86400000 ms.
            String d = sdf.format(utcTime * 1000);
            result = d.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将流转为utf-8编码的字符串
     */
    public static String inputStreamToString(InputStream in) {
        String content = "";
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(in, "UTF-8");
            char[] buff = new char[1024];
            int size;
            StringBuilder sb = new StringBuilder();
            // Reads up to 1024 chars per pass and stops when read returns -1 at the end of the
            // stream.
            while ((size = reader.read(buff)) > 0) {
                sb.append(new String(buff, 0, size));
            }
            content = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    // Closing the reader also closes the caller's stream.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * 将数据转成00:00:00的格式
     *
     * @param _in 秒
     */
    public static String formatTime(int _in) {
        int h = 0;
        int d = 0;
        int s = 0;
        int temp = _in % 3600;
        if (_in >= 3600) {
            // Hours are not wrapped at 24: 3725 gives h 1, temp 125, d 2, s 5, so 01:02:05, and
            // 90000 gives 25:00:00.
            h = _in / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    d = temp / 60;
                    if (temp % 60 != 0) {
                        s = temp % 60;
                    }
                } else {
                    s = temp;
                }
            }
        } else {
            // Under an hour the input splits straight into minutes and seconds, e.g. 125 gives
            // 00:02:05.
            d = _in / 60;
            if (_in % 60 != 0) {
                s = _in % 60;
            }
        }
        return String.format("%02d:%02d:%02d", h, d, s);
    }


    /**
     * 从一个str 获取中间的数据
     */
    public static String subStr(String _in, String prestr, String aftstr) {
        // Null or empty input gives "". If the start marker is missing, or the end marker is not
        // found after it, "error" is returned.
        if (TextUtils.isEmpty(_in)) {
            return "";
        } else {
            String reStr = null;
            try {
                int h = _in.indexOf(prestr);
                if (h >= 0) {
                    // The search for the end marker starts right after the start marker, so input
                    // a[b]c with markers [ and ] yields b.
                    h += prestr.length();
                    int d = _in.indexOf(aftstr, h);
                    reStr = _in.substring(h, d);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null == reStr ? "error" : reStr;
        }
    }

    /**
     * 字符串转int，异常时返回0
     */
    public static int strToInt(String _in) {
        return strToInt(_in, 0);
    }

    /**
     * 字符串转int，异常时返回设定的值
     */
    public static int strToInt(String _in, int _errorData) {
        int rei = _errorData;
        try {
            // Null, blank, non-numeric or out-of-range text throws here and leaves the fallback,
            // e.g. 12a gives _errorData.
            rei = Integer.parseInt(_in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rei;
    }

    /**
     * 中文字符串，转utf-8
     */
    public static String strToUtf8Str(String str) {
        String xmlUTF8 = "";
        try {
            // Percent-encodes the text as UTF-8 for a URL, with spaces becoming plus signs; null
            // input throws, is caught, and gives an empty string.
            xmlUTF8 = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlUTF8;
    }

    /**
     * 获得app版本信息
     */
    public static String getAPPVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        String vname = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            vname = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vname;
    }

    /**
     * Formats seconds as year/month/day only, in the default time zone; any failure yields an
     * empty string without a trace.
     */
    public static String formatDateForHMS(long _utc) {
        String s = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            s = dateFormat.format(new Date(_utc * 1000));
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * 文件名为mov 则改为mp4
     */
    public static String replaceMOV(String n) {
        // The test ignores case, but a matching name comes back fully lowercased with every .mov
        // replaced, e.g. Clip.MOV gives clip.mp4; other names return unchanged.
        String tmpn = n.toLowerCase();
        if (tmpn.endsWith("mov")) {
            tmpn = tmpn.replace(".mov", ".mp4");
            return tmpn;
        }
        return n;
    }

    public static boolean isNetworkAvailable(Context context) {
        // 得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // Returns true as soon as any listed network of any type reports CONNECTED; a missing
            // service or list gives false.
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
