/*
 * Serializable holder for the header fields of a command to the device: a command code, a file
 * size, a payload string and an MD5 string. FirmwareClientThread sets CMD to 2, DATA to the file
 * name, DATA_LENTH to the length and MD5 to 32 hex digits, then copies them into
 * RegisterDeviceToServer.
 */
package com.selnelor.dv.ui.data.model;

import java.io.Serializable;

/**
 * 主动给设备发送信息的model
 *  CMD
 *  DATA_LENTH
 *  DATA
 *  MD5
 */
public class MessageCMD implements Serializable {

    public int CMD;

    /**
     * 文件大小
     */
    public int DATA_LENTH;

    public String DATA;

    /**
     * md5 fingerprint
     */
    public String MD5;

    public MessageCMD() {
    }

    public int getCMD() {
        return CMD;
    }

    public void setCMD(int CMD) {
        this.CMD = CMD;
    }

    public int getDATA_LENTH() {
        return DATA_LENTH;
    }

    public void setDATA_LENTH(int DATA_LENTH) {
        this.DATA_LENTH = DATA_LENTH;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }
}
