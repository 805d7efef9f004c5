package com.selnelor.dv.ui.weight;

import android.content.Context;

import com.suke.widget.SwitchButton;

/**
 * On/off switch of a settings row, created in code already set to its state.
 */
public class WeChatSwitchButton extends SwitchButton {

    public WeChatSwitchButton(Context context, boolean checked) {
        super(context);
        setChecked(checked);
    }
}
