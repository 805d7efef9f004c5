/*
 * Parcelable pair of strings, a version name and a version time, that Android can carry between
 * components in a Parcel. CREATOR rebuilds an instance through the protected Parcel constructor.
 */
package com.selnelor.dv.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HardVersionMode implements Parcelable {
    private String VersionName;
    private String VersionTime;

    public HardVersionMode(String versionName, String versionTime) {
        VersionName = versionName;
        VersionTime = versionTime;
    }

    public String getVersionName() {
        return VersionName;
    }

    public void setVersionName(String versionName) {
        VersionName = versionName;
    }

    public String getVersionTime() {
        return VersionTime;
    }

    public void setVersionTime(String versionTime) {
        VersionTime = versionTime;
    }

    public static Parcelable.Creator<HardVersionMode> getCREATOR() {
        return CREATOR;
    }

    public static final Parcelable.Creator<HardVersionMode> CREATOR =  new Creator<HardVersionMode>() {
        @Override
        public HardVersionMode createFromParcel(Parcel source) {
            return new HardVersionMode(source);
        }

        @Override
        public HardVersionMode[] newArray(int size) {
            return new HardVersionMode[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in HardVersionMode(Parcel): name first, then
        // time. Swapping one side swaps the two values.
        dest.writeString(this.VersionName);
        dest.writeString(this.VersionTime);
    }

    /**
     * Leaves both strings null; writeString and readString carry null through a Parcel.
     */
    public HardVersionMode() {
    }

    protected HardVersionMode(Parcel in) {
        this.VersionName = in.readString();
        this.VersionTime = in.readString();
    }
}
