/*
 * Wraps the system WifiManager for joining, scanning and naming networks. It also keeps camera
 * Wi-Fi keys in the private "device_info" preferences. That store maps each SSID to its key, plus
 * one LAST_DEVICE entry holding the SSID saved most recently. saveDeviceInfo writes both together.
 * clearConfigure removes the stored key and the system's saved network profile. Both objects are
 * taken from the application context, so the manager does not keep an activity alive.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi, and the camera networks' saved passwords.
 */
public class HiWifiManager {
    private static final String PREFS = "device_info";
    private static final String LAST_DEVICE = "last_device";
    /**
     * Any activity context passed in is swapped for the application context.
     */
    private final WifiManager wifiManager;
    private final SharedPreferences devices;

    public HiWifiManager(Context context) {
        this(context, false);
    }

    /**
     * With enable set, Wi-Fi is switched on when it is off.
     */
    public HiWifiManager(Context context, boolean enable) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        devices = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (enable && !wifiManager.isWifiEnabled()) {
            // setWifiEnabled only asks for Wi-Fi to be switched on. The radio may still be off
            // when the constructor returns.
            wifiManager.setWifiEnabled(true);
        }
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public void disconnectWifi() {
        wifiManager.disconnect();
    }

    /**
     * Joins the network; ssid and key come quoted.
     */
    public boolean connectNetwork(String ssid, String key) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = key;
        // addNetwork returns -1 when the system rejects the profile. enableNetwork with true also
        // disables the other networks, so the phone moves to this one.
        int id = wifiManager.addNetwork(config);
        return id != -1 && wifiManager.enableNetwork(id, true);
    }

    public WifiInfo getConnectWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * The SSID of the current network without quotes, or null.
     */
    public String getConnectWifiName() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        return Utility.removeDoubleQuote(info.getSSID());
    }

    public String getDevicePassword(String ssid) {
        return devices.getString(ssid, null);
    }

    public void saveDeviceInfo(String ssid, String key) {
        // Both keys are written in one commit, so the last-device entry always names an SSID that
        // has a stored key at the time of saving.
        devices.edit().putString(ssid, key).putString(LAST_DEVICE, ssid).apply();
    }

    public void removeDeviceInfo(String ssid) {
        // LAST_DEVICE is left untouched here, so getLastConnectDeviceInfo can still return an SSID
        // whose key is gone.
        devices.edit().remove(ssid).apply();
    }

    /**
     * The SSID of the camera network last saved, or the current one.
     */
    public String getLastConnectDeviceInfo() {
        String ssid = devices.getString(LAST_DEVICE, null);
        // With nothing saved yet, it falls back to the network the phone is on now, which can be
        // null.
        return ssid != null ? ssid : getConnectWifiName();
    }

    /**
     * Forgets the network and its saved key.
     */
    public void clearConfigure(String ssid) {
        if (ssid == null) {
            return;
        }
        removeDeviceInfo(ssid);
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            // Configured SSIDs are stored with quotes for text names, so both the quoted and bare
            // forms are matched. For example, "Cam1" matches a profile saved as "\"Cam1\"".
            if (Utility.doubleQuote(ssid).equals(config.SSID) || ssid.equals(config.SSID)) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
        // Persists the removals in the system's saved network list.
        wifiManager.saveConfiguration();
    }
}
