/*
 * Binds the five view fields of FragmentDisConnectCamera and routes clicks on its next and
 * previous buttons to onViewClicked. bind looks up each id as a required view, casts it and
 * assigns it, then gives both buttons a DebouncingOnClickListener that calls the fragment, passing
 * the clicked view. unbind nulls the fields but leaves the listeners on the views.
 */
package com.selnelor.dv.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gku.alex.R;

public class FragmentDisConnectCamera$$ViewBinder<T extends com.selnelor.dv.ui.fragment.FragmentDisConnectCamera> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.pic_top, "field 'picTop'");
      target.picTop = finder.castView(view, R.id.pic_top, "field 'picTop'");
      view = finder.findRequiredView(source, R.id.text_page_title, "field 'textPageTitle'");
      target.textPageTitle = finder.castView(view, R.id.text_page_title, "field 'textPageTitle'");
      view = finder.findRequiredView(source, R.id.text_page_step, "field 'textPageStep'");
      target.textPageStep = finder.castView(view, R.id.text_page_step, "field 'textPageStep'");
      view = finder.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onViewClicked'");
      target.nextBtn = finder.castView(view, R.id.next_btn, "field 'nextBtn'");
      // DebouncingOnClickListener ignores further taps until the first one has been handled, so a
      // quick double tap advances the guide only one step.
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(
            View p0
          ) {
            // The clicked view is passed on, so the single onViewClicked method tells the buttons
            // apart by id.
            target.onViewClicked(p0);
          }
        });
      view = finder.findRequiredView(source, R.id.prevous_btn, "field 'prevousBtn' and method 'onViewClicked'");
      target.prevousBtn = finder.castView(view, R.id.prevous_btn, "field 'prevousBtn'");
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(
            View p0
          ) {
            target.onViewClicked(p0);
          }
        });
    }

    @Override
    public void unbind(T target) {
      target.picTop = null;
      target.textPageTitle = null;
      target.textPageStep = null;
      target.nextBtn = null;
      target.prevousBtn = null;
    }
}
