/*
 * Binds the seven view fields of FragmentConnectedCamera to views looked up by id in the given
 * source, and clears them again. bind finds each id as a required view, casts it to the field's
 * type and assigns it to the target; unbind sets the same fields back to null. The fragment
 * triggers these two steps through ButterKnife.bind in onCreateView and ButterKnife.unbind in
 * onDestroyView.
 */
package com.selnelor.dv.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gku.alex.R;

public class FragmentConnectedCamera$$ViewBinder<T extends com.selnelor.dv.ui.fragment.FragmentConnectedCamera> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      // The description string names the field in the error ButterKnife raises when the layout
      // lacks this id, so binding fails at once rather than leaving a null field.
      view = finder.findRequiredView(source, R.id.camera_name, "field 'cameraName'");
      target.cameraName = finder.castView(view, R.id.camera_name, "field 'cameraName'");
      view = finder.findRequiredView(source, R.id.camera_connected_state, "field 'cameraConnectedState'");
      target.cameraConnectedState = finder.castView(view, R.id.camera_connected_state, "field 'cameraConnectedState'");
      view = finder.findRequiredView(source, R.id.camera_img_state, "field 'cameraImgState'");
      target.cameraImgState = finder.castView(view, R.id.camera_img_state, "field 'cameraImgState'");
      view = finder.findRequiredView(source, R.id.enter_camera_btn, "field 'enterCameraBtn'");
      target.enterCameraBtn = finder.castView(view, R.id.enter_camera_btn, "field 'enterCameraBtn'");
      view = finder.findRequiredView(source, R.id.camera_image, "field 'cameraImage'");
      target.cameraImage = finder.castView(view, R.id.camera_image, "field 'cameraImage'");
      view = finder.findRequiredView(source, R.id.connected_update_version_tips, "field 'UpdateTips'");
      target.UpdateTips = finder.castView(view, R.id.connected_update_version_tips, "field 'UpdateTips'");
      view = finder.findRequiredView(source, R.id.connect_state, "field 'ConnectState'");
      target.ConnectState = finder.castView(view, R.id.connect_state, "field 'ConnectState'");
    }

    @Override
    public void unbind(T target) {
      // After unbind the fragment holds no views, which is why its handler checks cameraImgState
      // for null before it redraws the status.
      target.cameraName = null;
      target.cameraConnectedState = null;
      target.cameraImgState = null;
      target.enterCameraBtn = null;
      target.cameraImage = null;
      target.UpdateTips = null;
      target.ConnectState = null;
    }
}
