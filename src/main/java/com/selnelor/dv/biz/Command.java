package com.selnelor.dv.biz;

import com.selnelor.dv.net.HttpProxy;

import java.util.Map;
import java.util.TreeMap;

/**
 * Runs a shutter/record command on the camera: command.cgi?-cmd=id. The camera answers
 * result="0", or result="-1" with the reason in errorcode (e.g. 0xA3018000, no SD card).
 */
public class Command {

    public static Common.Result executeCommand(String ip, int id) {
        Common.Result result = new Common.Result();
        result.returnCode = -1;
        Map<String, String> map = new TreeMap<String, String>();
        if (HttpProxy.doForMap(Setting.url(ip, "command.cgi?-cmd=" + id), map) != 0) {
            return result;
        }
        try {
            result.returnCode = Integer.parseInt(map.get("result"));
            if (map.containsKey("errorcode")) {
                result.errorCode = Long.decode(map.get("errorcode")).intValue();
            }
        } catch (NumberFormatException e) {
            result.returnCode = -1;
        }
        return result;
    }
}
