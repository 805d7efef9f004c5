/*
 * Binds the crop screen's widgets into the activity's fields by resource id, and sends clicks on
 * the cancel and done icons to onViewClicked. The activity's fields can be used only after bind
 * has run, and unbind nulls them so the activity stops holding the views.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gku.alex.R;
import com.yalantis.ucrop.view.UCropView;

public class ImageEditClipActivity$$ViewBinder<T extends ImageEditClipActivity> implements ButterKnife.ViewBinder<T>{
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing from the layout, and the quoted
        // description names the field in that error. castView then checks the view's type against
        // the field it is assigned to.
        view= finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar=finder.castView(view, R.id.toolbar, "field 'mToolbar'");

        view = finder.findRequiredView(source, R.id.ucv_cover, "field 'mUcvCover'");
        target.mUcvCover = finder.castView(view, R.id.ucv_cover, "field 'mUcvCover'");

        view = finder.findRequiredView(source, R.id.tv_size, "field 'mTvSize'");
        target.mTvSize = finder.castView(view, R.id.tv_size, "field 'mTvSize'");

        // This one view fills a field and also carries a click handler, so the description names
        // both for the error message.
        view= finder.findRequiredView(source,R.id.iv_cancel,"field 'mIvCancel' and method 'onViewClicked'");
        target.mIvCancel=finder.castView(view, R.id.iv_cancel, "field 'mIvCancel'");
        // The debouncing listener drops a repeat tap that arrives before the first click has been
        // handled, so done cannot start two crops from one double tap.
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
        // Only the fields are cleared here; the click listeners set in bind stay on the views.
        target.mToolbar = null;
        target.mUcvCover = null;
        target.mTvSize = null;
        target.mIvCancel = null;
        target.mIvDone = null;
    }
}
