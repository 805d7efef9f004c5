/*
 * Binds the four views of the mode-settings screen into PreferModelActivityStr and clears them
 * again. bind looks up each id in the given source and casts it to the field's declared type.
 * unbind nulls the same four fields.
 */
package com.selnelor.dv.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gku.alex.R;

public class PreferModelActivityStr$$ViewBinder<T extends PreferModelActivityStr> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the inflated layout. The quoted text names
   * the field in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
    target.icBack = finder.castView(view, R.id.ic_back, "field 'icBack'");
    view = finder.findRequiredView(source, R.id.mode_set_tv, "field 'modeSetTv'");
    target.modeSetTv = finder.castView(view, R.id.mode_set_tv, "field 'modeSetTv'");
    view = finder.findRequiredView(source, R.id.recy_model, "field 'recyModel'");
    target.recyModel = finder.castView(view, R.id.recy_model, "field 'recyModel'");
    view = finder.findRequiredView(source, R.id.device_set_tv, "field 'deviceSetTv'");
    target.deviceSetTv = finder.castView(view, R.id.device_set_tv, "field 'deviceSetTv'");
  }

  /**
   * Only the field references are dropped. The views themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.icBack = null;
    target.modeSetTv = null;
    target.recyModel = null;
    target.deviceSetTv = null;
  }
}
