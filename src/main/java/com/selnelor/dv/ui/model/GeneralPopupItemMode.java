/*
 * Holds an item name and a selection flag and carries both through a Parcel, with the name first
 * and then the flag.
 */
package com.selnelor.dv.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 多功能弹窗 Item
 */

public class GeneralPopupItemMode implements Parcelable {

    private String ItemName;
    private boolean IsSelect;

    public GeneralPopupItemMode(String itemName, boolean isSelect) {
        this.ItemName = itemName;
        this.IsSelect = isSelect;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public boolean isSelect() {
        return IsSelect;
    }

    public void setSelect(boolean select) {
        IsSelect = select;
    }

    public static Creator<GeneralPopupItemMode> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ItemName);
        // The boolean is stored as byte 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(IsSelect ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves the name null and IsSelect false.
     */
    public GeneralPopupItemMode() {
    }

    /**
     * Reads the name and then the flag byte, the order in which writeToParcel wrote them.
     */
    protected GeneralPopupItemMode(Parcel in) {
        this.ItemName = in.readString();
        this.IsSelect = in.readByte() != 0;
    }

    public static final Creator<GeneralPopupItemMode> CREATOR = new Creator<GeneralPopupItemMode>() {
        @Override
        public GeneralPopupItemMode createFromParcel(Parcel source) {
            return new GeneralPopupItemMode(source);
        }

        @Override
        public GeneralPopupItemMode[] newArray(int size) {
            return new GeneralPopupItemMode[size];
        }
    };
}
