/*
 * Serializable holder for a command code, a file size and a string payload, with getters and
 * setters. DATA_LENTH is a long here, so it can hold sizes beyond Integer.MAX_VALUE, unlike the
 * int in MessageCMD.
 */
package com.selnelor.dv.ui.data.model;

import java.io.Serializable;

/**
 * 文件信息的model
 *  CMD
 *  DATA_LENTH
 *  DATA
 */
public class MessageFileInfor implements Serializable {

    public int CMD;

    public long DATA_LENTH;

    public String DATA;

    public MessageFileInfor() {
    }

    public int getCMD() {
        return CMD;
    }

    public void setCMD(int CMD) {
        this.CMD = CMD;
    }

    public long getDATA_LENTH() {
        return DATA_LENTH;
    }

    public void setDATA_LENTH(long DATA_LENTH) {
        this.DATA_LENTH = DATA_LENTH;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }
}
