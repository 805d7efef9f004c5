/*
 * Walks the user through a four-step guide, numbered 0 to 3, for joining the camera's Wi-Fi.
 * setView redraws the image, title, step text and buttons for the value in CURRENTSTEP, and
 * onViewClicked moves that value forward or back before calling setView again. Pressing next on
 * the last step opens the system Wi-Fi settings instead. The step is kept only in the instance
 * field, so a new fragment instance starts again at step 0.
 */
package com.selnelor.dv.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gku.alex.R;

import java.util.Locale;

public class FragmentDisConnectCamera extends Fragment {
    @Bind(R.id.pic_top)
    ImageView picTop;
    @Bind(R.id.text_page_title)
    TextView textPageTitle;
    @Bind(R.id.text_page_step)
    TextView textPageStep;
    @Bind(R.id.next_btn)
    Button nextBtn;
    @Bind(R.id.prevous_btn)
    Button prevousBtn;

    public static FragmentDisConnectCamera newInstance() {
        FragmentDisConnectCamera fragment = new FragmentDisConnectCamera();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Kept between 0 and 3 by the bounds checks in onViewClicked; it survives view recreation,
     * because onActivityCreated redraws the stored step.
     */
    private int CURRENTSTEP = 0;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_disconnect_camera_1, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setView();
    }

    private void setView() {
        if (CURRENTSTEP == 0) {
            picTop.setImageResource(R.drawable.picture_camera_nor);
            textPageTitle.setText(R.string.welcome_camera_xtu);
            textPageTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textPageStep.setText(R.string.no_connect_camera);
            textPageStep.setVisibility(View.VISIBLE);
            nextBtn.setText(R.string.connect_camera);
            // Step 0 has no earlier step, so the previous button is hidden.
            prevousBtn.setVisibility(View.GONE);
        } else if (CURRENTSTEP == 1) {
            picTop.setImageResource(R.drawable.picture_camera_b_open_wifi);
            textPageTitle.setText(R.string.open_wifi);
            textPageTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textPageStep.setText(R.string.open_wifi_step);
            textPageStep.setVisibility(View.VISIBLE);
            nextBtn.setText(R.string.next);
            prevousBtn.setVisibility(View.VISIBLE);
        } else if (CURRENTSTEP == 2) {
            int resID;
            // Any locale with country "CN" gets the first image; every other country gets the _en
            // variant.
            if (!isOutChina()) {
                resID = R.drawable.picture_camera_wifi_information;
            } else {
                resID = R.drawable.picture_camera_wifi_information_en;
            }
            picTop.setImageResource(resID);
            textPageTitle.setText(R.string.camera_wifi_infor);
            textPageTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // INVISIBLE rather than GONE keeps the text's space, so the other views do not move on
            // this step.
            textPageStep.setVisibility(View.INVISIBLE);
            nextBtn.setText(R.string.next);
            prevousBtn.setVisibility(View.VISIBLE);
        } else if (CURRENTSTEP == 3) {
            picTop.setImageResource(R.drawable.picture_camera_link_wifi);
            textPageTitle.setText(R.string.select_wifi);
            textPageTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textPageStep.setText(R.string.initial_password);
            textPageStep.setVisibility(View.VISIBLE);
            nextBtn.setText(R.string.connect_camera);
            prevousBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This compares the country code, not the language. Only "CN" returns false.
     */
    private boolean isOutChina() {
        // Example: a zh_TW locale has country "TW", so this returns true and step 2 shows the _en
        // image despite the Chinese language.
        Locale locale = getResources().getConfiguration().locale;
        String country = locale.getCountry();
        if (country.equals("CN")) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.next_btn, R.id.prevous_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                // At step 3 the step is not increased; the Wi-Fi settings open, and step 3 is
                // shown again when the user comes back.
                if (CURRENTSTEP < 3) {
                    CURRENTSTEP++;
                    setView();
                } else {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
            case R.id.prevous_btn:
                // At step 0 nothing happens, though the button is hidden there anyway.
                if (CURRENTSTEP > 0) {
                    CURRENTSTEP--;
                    setView();
                }
                break;
        }
    }
}
