/*
 * Binds four views of PreferDeviceActivityStr by resource id into its package-visible fields and
 * clears them again on unbind. ButterKnife.bind(this) in that activity triggers bind. Each lookup
 * is required, so a layout missing any id fails at bind time with an error naming the field.
 */
package com.selnelor.dv.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gku.alex.R;

public class PreferDeviceActivityStr$$ViewBinder<T extends PreferDeviceActivityStr> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
        target.icBack = finder.castView(view, R.id.ic_back, "field 'icBack'");
        view = finder.findRequiredView(source, R.id.mode_set_tv, "field 'modeSetTv'");
        target.modeSetTv = finder.castView(view, R.id.mode_set_tv, "field 'modeSetTv'");
        view = finder.findRequiredView(source, R.id.device_set_tv, "field 'deviceSetTv'");
        target.deviceSetTv = finder.castView(view, R.id.device_set_tv, "field 'deviceSetTv'");
        view = finder.findRequiredView(source, R.id.recy_device, "field 'recyDevice'");
        target.recyDevice = finder.castView(view, R.id.recy_device, "field 'recyDevice'");

    }

    /**
     * Sets every bound field to null so the views can be released; reading them afterwards gives
     * null.
     */
    @Override
    public void unbind(T target) {
        target.icBack = null;
        target.modeSetTv = null;
        target.deviceSetTv = null;
        target.recyDevice = null;

    }
}
