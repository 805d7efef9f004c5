/*
 * Connects the preview screen's toolbar, pager, delete icon and edit icon to the activity's
 * fields, and routes the two icons to onViewClicked and onImageEditClick. bind finds each view by
 * id and fails with the quoted description when a required view is absent. It then casts the view
 * into the field and adds a debouncing click listener where a method is bound. unbind sets the
 * four fields back to null.
 */
package com.selnelor.dv.localimage;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gku.alex.R;

public class AlbumPreviewActivity$$ViewBinder<T extends AlbumPreviewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.vpager, "field 'mVpager'");
        target.mVpager = finder.castView(view, R.id.vpager, "field 'mVpager'");
        // The description names both the field and the method, so a missing view reports both
        // bindings that depend on it.
        view = finder.findRequiredView(source, R.id.iv_delete, "field 'mIvDelete' and method 'onViewClicked'");
        target.mIvDelete = finder.castView(view, R.id.iv_delete, "field 'mIvDelete'");
        // ButterKnife's debouncing listener drops taps that arrive straight after one already
        // accepted, so a fast double tap opens one delete dialog, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.iv_edit, "field 'mIvEdit' and method 'onImageEditClick'");
        target.mIvEdit = finder.castView(view, R.id.iv_edit, "field 'mIvEdit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onImageEditClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners set in bind stay on the views.
        target.mToolbar = null;
        target.mVpager = null;
        target.mIvDelete = null;
        target.mIvEdit = null;
    }
}
