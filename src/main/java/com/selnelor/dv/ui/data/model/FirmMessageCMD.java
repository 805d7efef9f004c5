/*
 * Serializable holder with public fields and getters and setters for a command code, a file size,
 * a payload string and an MD5 string, the same fields that MessageCMD has.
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
public class FirmMessageCMD implements Serializable {

    public int CMD;

    /**
     * 文件大小
     */
    public int DATA_LENTH;

    public String DATA;

    /**
     * MD5校验
     */
    public String MD5;

    /**
     * Leaves CMD and DATA_LENTH at 0 and both strings null until they are set.
     */
    public FirmMessageCMD() {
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
