/*
 * Butter Knife binder for ConnectCameraActivity: bind copies nine views from the layout into the
 * activity's annotated fields, and unbind clears them. ButterKnife.bind(this) in the activity's
 * onCreate reaches this class, so it must run after setContentView.
 */
package com.selnelor.dv.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gku.alex.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ConnectCameraActivity$$ViewBinder<T extends ConnectCameraActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is fetched with findRequiredView, which throws if the id is missing from the source,
   * and then cast to the field's type. The quoted field name is used only in those error messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.camera_name, "field 'cameraName'");
    target.cameraName = finder.castView(view, R.id.camera_name, "field 'cameraName'");
    view = finder.findRequiredView(source, R.id.camera_img_tan, "field 'cameraImgTan'");
    target.cameraImgTan = finder.castView(view, R.id.camera_img_tan, "field 'cameraImgTan'");
    view = finder.findRequiredView(source, R.id.connect_camera_btn, "field 'connectCameraBtn'");
    target.connectCameraBtn = finder.castView(view, R.id.connect_camera_btn, "field 'connectCameraBtn'");
    view = finder.findRequiredView(source, R.id.camera_name_psd, "field 'cameraNamePsd'");
    target.cameraNamePsd = finder.castView(view, R.id.camera_name_psd, "field 'cameraNamePsd'");
    view = finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
    target.icBack = finder.castView(view, R.id.ic_back, "field 'icBack'");
    view = finder.findRequiredView(source, R.id.center_logo, "field 'centerLogo'");
    target.centerLogo = finder.castView(view, R.id.center_logo, "field 'centerLogo'");
    view = finder.findRequiredView(source, R.id.iv_save, "field 'ivSave'");
    target.ivSave = finder.castView(view, R.id.iv_save, "field 'ivSave'");
    view = finder.findRequiredView(source, R.id.camera_img, "field 'cameraImg'");
    target.cameraImg = finder.castView(view, R.id.camera_img, "field 'cameraImg'");
    view = finder.findRequiredView(source, R.id.tips_no_connect, "field 'tipsNoConnect'");
    target.tipsNoConnect = finder.castView(view, R.id.tips_no_connect, "field 'tipsNoConnect'");
  }

  /**
   * Sets every bound field back to null so the activity no longer holds the views; the field list
   * must match the one in bind.
   */
  @Override public void unbind(T target) {
    target.cameraName = null;
    target.cameraImgTan = null;
    target.connectCameraBtn = null;
    target.cameraNamePsd = null;
    target.icBack = null;
    target.centerLogo = null;
    target.ivSave = null;
    target.cameraImg = null;
    target.tipsNoConnect = null;
  }
}
