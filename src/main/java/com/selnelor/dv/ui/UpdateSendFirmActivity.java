/*
 * Shows a "sending" state while copying a firmware file from the app's raw resources, then
 * switches to a "sent" state. onCreate starts the copy on a background thread and registers a
 * static listener on FirmwareClientThread. When that listener reports completion, it posts message
 * 0 to a main-looper handler, which swaps the icon and text and reveals the finish button. The
 * finish button opens HomeActivity. While this screen is in front, key presses are not passed to
 * the default Activity handling.
 */
package com.selnelor.dv.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gku.alex.R;
import com.selnelor.dv.ui._interface.SendFirmwareListener;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.CopyFileUtils;
import com.selnelor.dv.ui.data.connect.FirmwareClientThread;

public class UpdateSendFirmActivity extends AppCompatActivity {
    @Bind(R.id.ic_back)
    ImageView icBack;
    @Bind(R.id.center_logo)
    ImageView centerLogo;
    @Bind(R.id.iv_save)
    ImageView ivSave;
    @Bind(R.id.layout_title)
    RelativeLayout layoutTitle;
    @Bind(R.id.center_point)
    View centerPoint;
    @Bind(R.id.sending_image)
    ImageView sendingImage;
    @Bind(R.id.sending_text)
    TextView sendingText;
    @Bind(R.id.update_finish)
    Button updateFinish;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_firm_send);
        ButterKnife.bind(this);
        sendingImage.setImageResource(R.drawable.icon_update_sending);
        sendingText.setText(R.string.firm_sending);
        // The outer thread only starts an inner thread. The resource lookup and the copy both run
        // on that inner thread, never on the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        int id = getResId(CameraParmeras.UpdateFirmSource);
                        // Copies the raw resource named by CameraParmeras.UpdateFirmSource. The id
                        // passed is 0 when no raw resource has that name.
                        CopyFileUtils.getInstance().copyFile(id, 0, UpdateSendFirmActivity.this);
                    }
                }.start();
            }
        }.start();
        // The listener is stored statically on FirmwareClientThread. A false completion flag is
        // ignored, so the screen stays in the sending state.
        FirmwareClientThread.setSendFirmwareListener(new SendFirmwareListener() {
            @Override
            public void sendToCamera(boolean IsFinish) {
                if (IsFinish) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    @OnClick(R.id.update_finish)
    public void onViewClicked() {
        startActivity(new Intent(UpdateSendFirmActivity.this, HomeActivity.class));
    }

    /**
     * Returns false for every key without calling super. The default Activity key handling,
     * including back, is skipped on this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Bound to the main looper, so the view updates run on the UI thread whichever thread calls
     * sendToCamera.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    sendingImage.setImageResource(R.drawable.icon_update_sent);
                    sendingText.setText(R.string.firm_sent);
                    updateFinish.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * res 和raw 下的资源id 由资源名称获得
     */
    public int getResId(String ResName) {
        Resources r = getResources();
        // getIdentifier looks only in the "raw" type of this app's package and returns 0 when the
        // name is not found.
        return r.getIdentifier(ResName, "raw", this.getPackageName());
    }
}
