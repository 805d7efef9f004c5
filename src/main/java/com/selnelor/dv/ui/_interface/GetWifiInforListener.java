package com.selnelor.dv.ui._interface;

import java.util.TreeMap;

/**
 * Receives the camera's Wi-Fi reply (keys "wifissid" and "wifikey") once SetDataUtils.getWifiInfor
 * has read it.
 */
public interface GetWifiInforListener {
    void getWifiIsFinish(TreeMap<String, String> tempMap);
}
