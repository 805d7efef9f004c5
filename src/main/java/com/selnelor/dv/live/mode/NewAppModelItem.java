/*
 * Holds one selectable row: a display name, an icon resource id, a selected flag, and two strings,
 * smdStr and TAG, each with a getter and setter. Being Serializable, it can go into a Bundle or
 * Intent extra as a whole.
 */
package com.selnelor.dv.live.mode;

import java.io.Serializable;

public class NewAppModelItem implements Serializable {

    private String ModelName;
    /**
     * Passed directly to ImageView.setImageResource by the adapter, so it must be a valid drawable
     * resource id.
     */
    private int ModelIconId;
    /**
     * Read by the adapter only when it binds a row, so after changing it the row must be rebound
     * before the mark updates.
     */
    private boolean IsSelect;
    private String smdStr;
    private String TAG;

    public NewAppModelItem(String modelName, int modelIconId, boolean isSelect, String smdStr, String TAG) {
        ModelName = modelName;
        ModelIconId = modelIconId;
        IsSelect = isSelect;
        this.smdStr = smdStr;
        this.TAG = TAG;
    }

    public String getSmdStr() {
        return smdStr;
    }

    public void setSmdStr(String smdStr) {
        this.smdStr = smdStr;
    }

    public String getModelName() {
        return ModelName;
    }

    public void setModelName(String modelName) {
        ModelName = modelName;
    }

    public int getModelIconId() {
        return ModelIconId;
    }

    public void setModelIconId(int modelIconId) {
        ModelIconId = modelIconId;
    }

    public boolean isSelect() {
        return IsSelect;
    }

    public void setSelect(boolean select) {
        IsSelect = select;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }
}
