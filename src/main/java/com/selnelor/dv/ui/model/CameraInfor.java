/*
 * Holds a camera's name, image resource id and connection flag. writeToParcel and the Parcel
 * constructor move the three fields in the same order, and CREATOR rebuilds instances from that
 * stream.
 */
package com.selnelor.dv.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraInfor implements Parcelable {
    private String CameraName;
    private int CameraImageID;

    /**
     * A boxed Boolean, so it can be null; the no-argument constructor leaves it null.
     */
    private Boolean IsConnect;

    public CameraInfor(String CameraName, int CameraImageID, Boolean IsConnect) {
        this.CameraName = CameraName;
        this.CameraImageID = CameraImageID;
        this.IsConnect = IsConnect;
    }

    public String getCameraName() {
        return CameraName;
    }

    public void setCameraName(String cameraName) {
        CameraName = cameraName;
    }

    public int getCameraImageID() {
        return CameraImageID;
    }

    public void setCameraImageID(int cameraImageID) {
        CameraImageID = cameraImageID;
    }

    public Boolean getConnect() {
        return IsConnect;
    }

    public void setConnect(Boolean connect) {
        IsConnect = connect;
    }

    public static Creator<CameraInfor> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.CameraName);
        dest.writeInt(this.CameraImageID);
        // writeValue keeps a null Boolean, and readValue returns it as null.
        dest.writeValue(this.IsConnect);
    }

    public CameraInfor() {
    }

    /**
     * Reads the name, the image id and then the connection flag; this order must match
     * writeToParcel or values land in the wrong fields.
     */
    protected CameraInfor(Parcel in) {
        this.CameraName = in.readString();
        this.CameraImageID = in.readInt();
        this.IsConnect = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<CameraInfor> CREATOR = new Creator<CameraInfor>() {
        @Override
        public CameraInfor createFromParcel(Parcel source) {
            return new CameraInfor(source);
        }

        @Override
        public CameraInfor[] newArray(int size) {
            return new CameraInfor[size];
        }
    };
}
