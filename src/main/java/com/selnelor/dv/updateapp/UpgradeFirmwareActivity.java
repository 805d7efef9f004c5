/*
 * Looks up the firmware matching G.dv.deviceAttr, stores its resource name and version in
 * CameraParmeras, sets a static listener on FirmwareClientThread, then starts a thread that copies
 * the raw resource. When the upload ends, the listener runs on its caller's thread, asks the
 * camera to install through G.dv.upgrade, and passes the outcome to a main-looper handler that
 * updates the screen.
 */
package com.selnelor.dv.updateapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.ui._interface.SendFirmwareListener;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.CopyFileUtils;
import com.selnelor.dv.ui.data.connect.FirmwareClientThread;

import java.util.List;

/**
 * Upgrades the camera with the firmware the app carries for it: copies it out of the raw
 * resources, sends it over the camera socket, then asks the camera to install it.
 */
public class UpgradeFirmwareActivity extends Activity {
    /**
     * The what codes the listener sends to handler.
     */
    private static final int MSG_UPGRADE_OK = 0;
    private static final int MSG_UPGRADE_FAIL = 1;
    private ImageView sendingImage;
    private TextView sendingText;
    private View finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_firm_send);
        sendingImage = (ImageView) findViewById(R.id.sending_image);
        sendingText = (TextView) findViewById(R.id.sending_text);
        finishButton = findViewById(R.id.update_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<UpdateInforJsonMode> matched = UpgradeManager.matched(this, G.dv.deviceAttr);
        // With no match the screen closes before any state is changed or any thread is started.
        if (matched.isEmpty()) {
            ToastManager.displayToast(this, R.string.no_matched_firmware_found);
            finish();
            return;
        }
        sendingImage.setImageResource(R.drawable.icon_update_sending);
        sendingText.setText(R.string.firm_sending);
        // When several entries match, only the first is used.
        CameraParmeras.UpdateFirmSource = matched.get(0).getSourcename();
        CameraParmeras.UpdateFirmVersionName = matched.get(0).getVersion();
        // getIdentifier returns 0 for a missing resource, but matched keeps only entries whose raw
        // resource exists, so id is non-zero here.
        final int id = getResources().getIdentifier(CameraParmeras.UpdateFirmSource, "raw", getPackageName());
        // The listener is set before the copy thread starts, so an upload that ends quickly is
        // still reported.
        FirmwareClientThread.setSendFirmwareListener(new SendFirmwareListener() {
            @Override
            public void sendToCamera(boolean IsFinish) {
                // Because && short-circuits, G.dv.upgrade() runs only after a finished upload, and
                // only a return of 0 counts as success. Both outcomes go through the handler
                // because views may only change on the main thread.
                handler.sendEmptyMessage(IsFinish && G.dv.upgrade() == 0 ? MSG_UPGRADE_OK : MSG_UPGRADE_FAIL);
            }
        });
        new Thread() {
            @Override
            public void run() {
                CopyFileUtils.getInstance().copyFile(id, 0, UpgradeFirmwareActivity.this);
            }
        }.start();
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent the
     * message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPGRADE_OK) {
                sendingImage.setImageResource(R.drawable.icon_update_sent);
                sendingText.setText(R.string.firm_sent);
            } else {
                ToastManager.displayToast(UpgradeFirmwareActivity.this, R.string.operation_failed);
            }
            // The finish button shows after either outcome, so the screen can always be left.
            finishButton.setVisibility(View.VISIBLE);
        }
    };

}
