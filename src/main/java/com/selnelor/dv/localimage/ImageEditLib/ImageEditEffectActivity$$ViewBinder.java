/*
 * Binds the effect screen's widgets (toolbar, GPUImageView, seek bar and the two icons) into the
 * activity's fields, and sends clicks on cancel and done to onViewClicked. The activity uses these
 * fields only after bind, and unbind nulls them.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gku.alex.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ImageEditEffectActivity$$ViewBinder<T extends ImageEditEffectActivity> implements ButterKnife.ViewBinder<T>{
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each lookup fails with the quoted field description if the id is not in the layout.
        // castView then checks the view's type against the field.
        view= finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar=finder.castView(view, R.id.toolbar, "field 'mToolbar'");

        view = finder.findRequiredView(source, R.id.iv_cover, "field 'mIvCover'");
        target.mIvCover = finder.castView(view, R.id.iv_cover, "field 'mIvCover'");

        // The seek bar is only stored here; the activity attaches its own change listener in init.
        view = finder.findRequiredView(source, R.id.sb_seekbar, "field 'mSbSeekbar'");
        target.mSbSeekbar = finder.castView(view, R.id.sb_seekbar, "field 'mSbSeekbar'");

        view= finder.findRequiredView(source,R.id.iv_cancel,"field 'mIvCancel' and method 'onViewClicked'");
        target.mIvCancel=finder.castView(view, R.id.iv_cancel, "field 'mIvCancel'");
        // The debouncing listener ignores a second tap that lands before the first click is
        // handled, so done cannot queue two saves at once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });

        view= finder.findRequiredView(source,R.id.iv_done,"field 'mIvDone' and method 'onViewClicked'");
        target.mIvDone=finder.castView(view, R.id.iv_done, "field 'mIvDone'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the listeners set in bind stay on the views.
        target.mToolbar = null;
        target.mIvCover = null;
        target.mSbSeekbar = null;
        target.mIvCancel = null;
        target.mIvDone = null;
    }
}
