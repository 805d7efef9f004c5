/*
 * Generated Butter Knife binder that fills AboutCameraActivity's three @Bind fields. bind looks
 * each id up through the Finder as a required view, casts it to the field's type and assigns it;
 * unbind sets the same fields back to null. Because the views are required, a layout lacking one
 * of these ids makes bind fail instead of leaving a null field.
 */
package com.selnelor.dv.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gku.alex.R;

// Generated code from Butter Knife. Do not modify!
public class AboutCameraActivity$$ViewBinder<T extends AboutCameraActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.logo_icon_camera, "field 'logoIconCamera'");
    target.logoIconCamera = (ImageView) finder.castView(view, R.id.logo_icon_camera, "field 'logoIconCamera'");
    view = (View) finder.findRequiredView(source, R.id.logo_main_camera, "field 'logoMainCamera'");
    target.logoMainCamera = (ImageView) finder.castView(view, R.id.logo_main_camera, "field 'logoMainCamera'");
    view = (View) finder.findRequiredView(source, R.id.about_camera_name, "field 'aboutCameraName'");
    target.aboutCameraName = (TextView) finder.castView(view, R.id.about_camera_name, "field 'aboutCameraName'");
  }

  @Override public void unbind(T target) {
    target.logoIconCamera = null;
    target.logoMainCamera = null;
    target.aboutCameraName = null;
  }
}
