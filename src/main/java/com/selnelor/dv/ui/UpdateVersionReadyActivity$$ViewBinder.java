/*
 * Binds the views of the firmware-ready screen into UpdateVersionReadyActivity and hooks both
 * buttons to a single click method. Each view is looked up by id and cast to its field's declared
 * type. Both button listeners pass the clicked view, so the shared method can branch on its id.
 * unbind nulls all eight fields.
 */
package com.selnelor.dv.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gku.alex.R;

public class UpdateVersionReadyActivity$$ViewBinder<T extends UpdateVersionReadyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
    target.icBack = finder.castView(view, R.id.ic_back, "field 'icBack'");
    view = finder.findRequiredView(source, R.id.center_logo, "field 'centerLogo'");
    target.centerLogo = finder.castView(view, R.id.center_logo, "field 'centerLogo'");
    view = finder.findRequiredView(source, R.id.iv_save, "field 'ivSave'");
    target.ivSave = finder.castView(view, R.id.iv_save, "field 'ivSave'");
    view = finder.findRequiredView(source, R.id.layout_title, "field 'layoutTitle'");
    target.layoutTitle = finder.castView(view, R.id.layout_title, "field 'layoutTitle'");
    view = finder.findRequiredView(source, R.id.center_point, "field 'centerPoint'");
    // Here centerPoint is cast to VideoView, because that is its declared type in
    // UpdateVersionReadyActivity.
    target.centerPoint = finder.castView(view, R.id.center_point, "field 'centerPoint'");
    view = finder.findRequiredView(source, R.id.update_firm_version_text, "field 'updateFirmVersionText'");
    target.updateFirmVersionText = finder.castView(view, R.id.update_firm_version_text, "field 'updateFirmVersionText'");
    // The send button and the cancel button share the same target method.
    view = finder.findRequiredView(source, R.id.send_firm, "field 'sendFirm' and method 'onViewClicked'");
    target.sendFirm = finder.castView(view, R.id.send_firm, "field 'sendFirm'");
    // The clicked view p0 is forwarded so onViewClicked can tell the send button from the cancel
    // button. The debouncing listener drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.send_firm_cancel, "field 'sendFirmCancel' and method 'onViewClicked'");
    target.sendFirmCancel = finder.castView(view, R.id.send_firm_cancel, "field 'sendFirmCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears field references only. The button listeners stay attached.
   */
  @Override public void unbind(T target) {
    target.icBack = null;
    target.centerLogo = null;
    target.ivSave = null;
    target.layoutTitle = null;
    target.centerPoint = null;
    target.updateFirmVersionText = null;
    target.sendFirm = null;
    target.sendFirmCancel = null;
  }
}
