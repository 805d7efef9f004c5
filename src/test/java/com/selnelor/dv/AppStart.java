package com.selnelor.dv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelor.dv.biz.DV;
import com.selnelor.dv.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the host's part, the stand-in camera, then the app from its launcher
 * until the home screen shows; prints what that screen shows. Run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.setUp();
        HomeActivity home = Host.startApp();
        System.out.println("== " + home.getClass().getSimpleName() + " (camera connected: " + DV.IsConnectCamera + ")");
        print(home.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = "";
        try {
            name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            // a view id made at run time has no name
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && !name.isEmpty()) {
            ImageView image = (ImageView) view;
            int drawable = image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
            System.out.println(indent + "ImageView " + name + (drawable > 0 ? ": " + view.getResources().getResourceEntryName(drawable) : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
