/*
 * Connects the edit screen's four view fields to the views with the matching ids in the given
 * source view. bind looks up each view and casts it to the field's type; findRequiredView fails
 * with an error naming the field if the id is missing. unbind sets the same four fields back to
 * null so the views are no longer held.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.gku.alex.R;
import com.selnelor.dv.localimage.weight.SimpleTabLinearLayout;

import uk.co.senab.photoview.PhotoView;

public class ImageEditActivity$$ViewBinder<T extends ImageEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.tab, "field 'mTab'");
    target.mTab = finder.castView(view, R.id.tab, "field 'mTab'");
    view = finder.findRequiredView(source, R.id.pv_cover, "field 'mPvCover'");
    target.mPvCover = finder.castView(view, R.id.pv_cover, "field 'mPvCover'");
    view = finder.findRequiredView(source, R.id.rlv_action, "field 'mRlvAction'");
    target.mRlvAction = finder.castView(view, R.id.rlv_action, "field 'mRlvAction'");
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mTab = null;
    target.mPvCover = null;
    target.mRlvAction = null;
  }
}
