/*
 * A Serializable event payload whose message type is fixed at construction, plus an optional
 * selected value and item position set afterwards. Until they are set, selectValue is null and
 * position is 0.
 */
package com.selnelor.dv.ui.model;

import java.io.Serializable;

public class MessageEventModel implements Serializable {
    private int MESSAGE_TYPE;
    private String selectValue;//选中的Item 值
    private int position;//item 位置

    public MessageEventModel(int MESSAGE_TYPE){
        this.MESSAGE_TYPE=MESSAGE_TYPE;
    }

    public int getMESSAGE_TYPE() {
        return MESSAGE_TYPE;
    }

    public void setMESSAGE_TYPE(int MESSAGE_TYPE) {
        this.MESSAGE_TYPE = MESSAGE_TYPE;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
