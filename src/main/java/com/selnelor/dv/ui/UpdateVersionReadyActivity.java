/*
 * Offers to send a new camera firmware version, showing the version text and send and cancel
 * buttons. onCreate builds the message from string resources and
 * CameraParmeras.UpdateFirmVersionName, then queries SD card and battery info on a background
 * thread. Send opens UpdateSendFirmActivity and cancel closes this screen.
 */
package com.selnelor.dv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gku.alex.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.util.Locale;

public class UpdateVersionReadyActivity extends AppCompatActivity {

    @Bind(R.id.ic_back)
    ImageView icBack;
    @Bind(R.id.center_logo)
    ImageView centerLogo;
    @Bind(R.id.iv_save)
    ImageView ivSave;
    @Bind(R.id.layout_title)
    RelativeLayout layoutTitle;
    @Bind(R.id.center_point)
    VideoView centerPoint;
    @Bind(R.id.update_firm_version_text)
    TextView updateFirmVersionText;
    @Bind(R.id.send_firm)
    Button sendFirm;
    @Bind(R.id.send_firm_cancel)
    Button sendFirmCancel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_version_ready_activity);
        ButterKnife.bind(this);
        // For Chinese the version name comes before the version label; otherwise it comes after.
        // Either way the second line reads "<name> <label>" or "<label> <name>", below the
        // check-newest message and separated by "\r\n".
        if(Locale.getDefault().getLanguage().equals("zh")) {
            updateFirmVersionText.setText(getResources().getString(R.string.check_newest_cam_firm) + "\r\n"+ CameraParmeras.UpdateFirmVersionName+" "+getResources().getString(R.string.version_name));
        }else{
            updateFirmVersionText.setText(getResources().getString(R.string.check_newest_cam_firm) + "\r\n" + getResources().getString(R.string.version_name)+" "+ CameraParmeras.UpdateFirmVersionName);
        }
        // These calls run off the UI thread, and any values they return are not used here.
        new Thread() {
            @Override
            public void run() {
                super.run();
                G.dv.getSdCardInfo();//获取sdcard的信息
                G.dv.getBatteryInfo();//获取电量的信息

            }
        }.start();
    }

    /**
     * Send starts the sending screen without finishing this one. Cancel only finishes this screen.
     */
    @OnClick({R.id.send_firm, R.id.send_firm_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.send_firm:
                startActivity(new Intent(UpdateVersionReadyActivity.this, UpdateSendFirmActivity.class));
                break;
            case R.id.send_firm_cancel:
                finish();
                break;
        }
    }
}
