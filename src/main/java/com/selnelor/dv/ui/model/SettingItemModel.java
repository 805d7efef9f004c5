/*
 * A row model for a settings list: a type and type id, a display name, a current value, a command
 * string, an output value, an optional View and an enabled flag. The constructor or setters fill
 * it, and writeToParcel with the Parcel constructor carries the numbers and strings in matching
 * order.
 */
package com.selnelor.dv.ui.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class SettingItemModel implements Parcelable {

    private int Type;
    private int TypeID;
    private String ItemName;//Item 名称
    private String CurrentValue;//当前值
    private String CMDStr;
    private String OutValue;

    /**
     * Held by reference only; getView returns the same object that was passed in.
     */
    private View view;
    /**
     * Neither written by writeToParcel nor read back, so an item rebuilt from a parcel has
     * enableClick false.
     */
    private boolean enableClick;//判断是否禁用

    /**
     * Arguments follow field order, with view and enableClick last.
     */
    public SettingItemModel(int type, int typeID, String itemName, String currentValue, String CMDStr, String outValue, View view, boolean enableClick) {
        this.Type = type;
        this.TypeID = typeID;
        this.ItemName = itemName;
        this.CurrentValue = currentValue;
        this.CMDStr = CMDStr;
        this.OutValue = outValue;
        this.view = view;
        this.enableClick = enableClick;
    }

    public boolean isEnableClick() {
        return enableClick;
    }

    public void setEnableClick(boolean enableClick) {
        this.enableClick = enableClick;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getTypeID() {
        return TypeID;
    }

    public void setTypeID(int typeID) {
        TypeID = typeID;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public String getCurrentValue() {
        return CurrentValue;
    }

    public void setCurrentValue(String currentValue) {
        CurrentValue = currentValue;
    }

    public String getCMDStr() {
        return CMDStr;
    }

    public void setCMDStr(String CMDStr) {
        this.CMDStr = CMDStr;
    }

    public String getOutValue() {
        return OutValue;
    }

    public void setOutValue(String outValue) {
        OutValue = outValue;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }


    public static Creator<SettingItemModel> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel order is Type, TypeID, the four strings, then view. The Parcel constructor reads
     * in the same order. A View cannot be parcelled, so null takes its place and a rebuilt item
     * has no view.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Type);
        dest.writeInt(this.TypeID);
        dest.writeString(this.ItemName);
        dest.writeString(this.CurrentValue);
        dest.writeString(this.CMDStr);
        dest.writeString(this.OutValue);
        dest.writeParcelable(null, flags);
    }

    /**
     * Leaves the strings and view null, the numbers 0 and enableClick false.
     */
    public SettingItemModel() {
    }

    /**
     * Mirrors writeToParcel slot by slot; adding a field means adding it at the same position on
     * both sides.
     */
    protected SettingItemModel(Parcel in) {
        this.Type = in.readInt();
        this.TypeID = in.readInt();
        this.ItemName = in.readString();
        this.CurrentValue = in.readString();
        this.CMDStr = in.readString();
        this.OutValue = in.readString();
        this.view = (View) in.readParcelable(View.class.getClassLoader());
    }

    /**
     * createFromParcel delegates to the Parcel constructor, so the read order is kept in one
     * place.
     */
    public static final Creator<SettingItemModel> CREATOR = new Creator<SettingItemModel>() {
        @Override
        public SettingItemModel createFromParcel(Parcel source) {
            return new SettingItemModel(source);
        }

        @Override
        public SettingItemModel[] newArray(int size) {
            return new SettingItemModel[size];
        }
    };
}
