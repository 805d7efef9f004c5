/*
 * A record of a camera device's details: name, serial number, type, network status, software and
 * hardware versions, start date, run time, model and timeout. Values come in through the full
 * constructor or the setters and leave through the getters, toString and writeToParcel. CREATOR
 * rebuilds a copy by reading the parcel in the same field order.
 */
package com.selnelor.dv.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraInfors implements Parcelable {

    private String name;//name 相机
    private int serialnum;//serialnum 设备标识
    private String type;//设备类型
    private int networkstatus;//相机网络状态
    private String softversion;//softversion 版本号

    private String hardversion;//hardversion硬件版本号
    private String startdate;// 设备开始运行的日期
    private long runtimes;// 设备开机已运行的时间
    private int model;
    private int timeout;

    /**
     * Takes all ten fields in their declared order; the two ints after runtimes are model then
     * timeout, which are easy to swap by position.
     */
    public CameraInfors(String name, int serialnum, String type, int networkstatus, String softversion, String hardversion, String startdate, long runtimes, int model, int timeout) {
        this.name = name;
        this.serialnum = serialnum;
        this.type = type;
        this.networkstatus = networkstatus;
        this.softversion = softversion;
        this.hardversion = hardversion;
        this.startdate = startdate;
        this.runtimes = runtimes;
        this.model = model;
        this.timeout = timeout;
    }

    /**
     * Example: name "A", serialnum 7 and type "T" begin the text as CameraInfors{name='A',
     * serialnum=7, type='T', and a null string field prints as 'null' inside its quotes.
     */
    @Override
    public String toString() {
        return "CameraInfors{" +
                "name='" + name + '\'' +
                ", serialnum=" + serialnum +
                ", type='" + type + '\'' +
                ", networkstatus=" + networkstatus +
                ", softversion='" + softversion + '\'' +
                ", hardversion='" + hardversion + '\'' +
                ", startdate='" + startdate + '\'' +
                ", runtimes=" + runtimes +
                ", model=" + model +
                ", timeout=" + timeout +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSerialnum() {
        return serialnum;
    }

    public void setSerialnum(int serialnum) {
        this.serialnum = serialnum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNetworkstatus() {
        return networkstatus;
    }

    public void setNetworkstatus(int networkstatus) {
        this.networkstatus = networkstatus;
    }

    public String getSoftversion() {
        return softversion;
    }

    public void setSoftversion(String softversion) {
        this.softversion = softversion;
    }

    public String getHardversion() {
        return hardversion;
    }

    public void setHardversion(String hardversion) {
        this.hardversion = hardversion;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public long getRuntimes() {
        return runtimes;
    }

    public void setRuntimes(long runtimes) {
        this.runtimes = runtimes;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public static Creator<CameraInfors> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ten fields in declaration order; only runtimes uses writeLong, so it keeps its
     * full 64-bit range.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.serialnum);
        dest.writeString(this.type);
        dest.writeInt(this.networkstatus);
        dest.writeString(this.softversion);
        dest.writeString(this.hardversion);
        dest.writeString(this.startdate);
        dest.writeLong(this.runtimes);
        dest.writeInt(this.model);
        dest.writeInt(this.timeout);
    }

    /**
     * Leaves every string null and every number 0 until a setter runs.
     */
    public CameraInfors() {
    }

    /**
     * Must read in exactly the writeToParcel order, with readLong at the same slot as writeLong;
     * inserting or reordering a field on only one side shifts every later value.
     */
    protected CameraInfors(Parcel in) {
        this.name = in.readString();
        this.serialnum = in.readInt();
        this.type = in.readString();
        this.networkstatus = in.readInt();
        this.softversion = in.readString();
        this.hardversion = in.readString();
        this.startdate = in.readString();
        this.runtimes = in.readLong();
        this.model = in.readInt();
        this.timeout = in.readInt();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the requested size.
     */
    public static final Creator<CameraInfors> CREATOR = new Creator<CameraInfors>() {
        @Override
        public CameraInfors createFromParcel(Parcel source) {
            return new CameraInfors(source);
        }

        @Override
        public CameraInfors[] newArray(int size) {
            return new CameraInfors[size];
        }
    };
}
