/*
 * Fills a ViewHolder's three view fields from its row layout, and unbind sets them back to null.
 * ButterKnife.bind in the holder's constructor runs bind with the row view as source.
 * findRequiredView throws, naming the field, when an id is missing from the layout.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gku.alex.R;

public class ImageEditObjAdapter$ViewHolder$$ViewBinder<T extends ImageEditObjAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_bg, "field 'iv_bg'");
    target.iv_bg = finder.castView(view, R.id.iv_bg, "field 'iv_bg'");
    view = finder.findRequiredView(source, R.id.v_select_rect, "field 'v_select_rect'");
    target.v_select_rect = view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
  }

  @Override public void unbind(T target) {
    target.iv_bg = null;
    target.v_select_rect = null;
    target.tv_title = null;
  }
}
