/*
 * Generated Butter Knife binder that fills AboutClientActivity's three @Bind fields. bind fetches
 * each id as a required view through the Finder, casts it and assigns it; unbind sets the fields
 * back to null. A layout missing any of these ids makes bind fail rather than leave a null field.
 */
package com.selnelor.dv.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gku.alex.R;

// Generated code from Butter Knife. Do not modify!
public class AboutClientActivity$$ViewBinder<T extends AboutClientActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.logo_icon_client, "field 'logoIconClient'");
    target.logoIconClient = (ImageView) finder.castView(view, R.id.logo_icon_client, "field 'logoIconClient'");
    view = (View) finder.findRequiredView(source, R.id.logo_main_client, "field 'logoMainClient'");
    target.logoMainClient = (ImageView) finder.castView(view, R.id.logo_main_client, "field 'logoMainClient'");
    view = (View) finder.findRequiredView(source, R.id.client_name, "field 'clientName'");
    target.clientName = (TextView) finder.castView(view, R.id.client_name, "field 'clientName'");
  }

  @Override public void unbind(T target) {
    target.logoIconClient = null;
    target.logoMainClient = null;
    target.clientName = null;
  }
}
