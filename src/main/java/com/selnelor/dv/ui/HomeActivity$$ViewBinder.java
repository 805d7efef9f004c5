/*
 * Binds the views of HomeActivity's layout to its fields. bind finds each required view in the
 * source by resource id, casts it to the field's type and stores it on the target. The four bottom
 * tab items also get a click listener that forwards to target.onViewClicked. unbind nulls the same
 * fourteen fields, so a field added to one method must also be added to the other, and bind must
 * run before any of these fields is read.
 */
package com.selnelor.dv.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gku.alex.R;
import com.selnelor.dv.ui.weight.BottomButtomItem;

/**
 * If any id is missing from the inflated layout, findRequiredView fails, and the description
 * string becomes part of the error so it names the field, and for the tab items the click handler,
 * that needed the view.
 */
public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single view variable is reused for every lookup; each pair of lines finds the view by id
    // and then castView checks that it fits the field's declared type.
    view = finder.findRequiredView(source, R.id.layout_title, "field 'titleLayout'");
    target.titleLayout = finder.castView(view, R.id.layout_title, "field 'titleLayout'");
    view = finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
    target.icBack = finder.castView(view, R.id.ic_back, "field 'icBack'");
    view = finder.findRequiredView(source, R.id.center_logo, "field 'centerLogo'");
    target.centerLogo = finder.castView(view, R.id.center_logo, "field 'centerLogo'");
    // The description names both the field and onViewClicked because this view also gets a click
    // listener just below.
    view = finder.findRequiredView(source, R.id.bottom_camera, "field 'bottomCamera' and method 'onViewClicked'");
    target.bottomCamera = finder.castView(view, R.id.bottom_camera, "field 'bottomCamera'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession after one it has
    // already passed on, so a fast double tap switches tabs only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four tab items forward to the same handler, which tells them apart by the clicked
        // view's id.
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_video, "field 'bottomVideo' and method 'onViewClicked'");
    target.bottomVideo = finder.castView(view, R.id.bottom_video, "field 'bottomVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_photo, "field 'bottomPhoto' and method 'onViewClicked'");
    target.bottomPhoto = finder.castView(view, R.id.bottom_photo, "field 'bottomPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_user, "field 'bottomUser' and method 'onViewClicked'");
    target.bottomUser = finder.castView(view, R.id.bottom_user, "field 'bottomUser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The remaining views are bound as fields only; the delete and select-all buttons get their
    // listeners in HomeActivity.initBottomFileSelect and ivSave in HomeActivity.changeTitle.
    view = finder.findRequiredView(source, R.id.bottom_linear, "field 'bottomLinear'");
    target.bottomLinear = finder.castView(view, R.id.bottom_linear, "field 'bottomLinear'");
    view = finder.findRequiredView(source, R.id.iv_save, "field 'ivSave'");
    target.ivSave = finder.castView(view, R.id.iv_save, "field 'ivSave'");
    view = finder.findRequiredView(source, R.id.framelayout, "field 'framelayout'");
    target.framelayout = finder.castView(view, R.id.framelayout, "field 'framelayout'");
    view = finder.findRequiredView(source, R.id.bottom_rela, "field 'bottomRela'");
    target.bottomRela = finder.castView(view, R.id.bottom_rela, "field 'bottomRela'");
    view = finder.findRequiredView(source, R.id.delete_files, "field 'deleteFiles'");
    target.deleteFiles = finder.castView(view, R.id.delete_files, "field 'deleteFiles'");
    view = finder.findRequiredView(source, R.id.select_all_files, "field 'selectAllFiles'");
    target.selectAllFiles = finder.castView(view, R.id.select_all_files, "field 'selectAllFiles'");
    view = finder.findRequiredView(source, R.id.select_files_layout, "field 'selectFilesLayout'");
    target.selectFilesLayout = finder.castView(view, R.id.select_files_layout, "field 'selectFilesLayout'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared here; the click listeners stay attached to the views themselves.
    target.titleLayout = null;
    target.icBack = null;
    target.centerLogo = null;
    target.bottomCamera = null;
    target.bottomVideo = null;
    target.bottomPhoto = null;
    target.bottomUser = null;
    target.bottomLinear = null;
    target.ivSave = null;
    target.framelayout = null;
    target.bottomRela = null;
    target.deleteFiles = null;
    target.selectAllFiles = null;
    target.selectFilesLayout = null;
  }
}
