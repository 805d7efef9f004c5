/*
 * Binds the views of the firmware-sending screen into UpdateSendFirmActivity and wires the finish
 * button to its click method. Most views are looked up by id and cast to their field types. The
 * finish button's listener calls onViewClicked on the target. unbind nulls all eight fields but
 * leaves the click listener on the button.
 */
package com.selnelor.dv.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gku.alex.R;

public class UpdateSendFirmActivity$$ViewBinder<T extends UpdateSendFirmActivity> implements ButterKnife.ViewBinder<T> {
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
    // No cast is needed here because the centerPoint field is declared as a plain View.
    target.centerPoint = view;
    view = finder.findRequiredView(source, R.id.sending_image, "field 'sendingImage'");
    target.sendingImage = finder.castView(view, R.id.sending_image, "field 'sendingImage'");
    view = finder.findRequiredView(source, R.id.sending_text, "field 'sendingText'");
    target.sendingText = finder.castView(view, R.id.sending_text, "field 'sendingText'");
    // The description names both the field and the method, so a missing id reports both in the
    // failure message.
    view = finder.findRequiredView(source, R.id.update_finish, "field 'updateFinish' and method 'onViewClicked'");
    target.updateFinish = finder.castView(view, R.id.update_finish, "field 'updateFinish'");
    // ButterKnife's DebouncingOnClickListener suppresses rapid repeat taps, so one burst of taps
    // starts HomeActivity at most once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  /**
   * Only field references are cleared. The listener set in bind stays attached to the button view.
   */
  @Override public void unbind(T target) {
    target.icBack = null;
    target.centerLogo = null;
    target.ivSave = null;
    target.layoutTitle = null;
    target.centerPoint = null;
    target.sendingImage = null;
    target.sendingText = null;
    target.updateFinish = null;
  }
}
