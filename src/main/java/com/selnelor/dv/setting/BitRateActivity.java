/*
 * Lets the user read and change the camera's bit rate. In onCreate, one background thread asks
 * G.dv for the current value, and the button handler parses the typed number and sends it to G.dv
 * on another thread. Both report back through the handler, which runs on the main thread and shows
 * the value as "N kbps" or a failure toast, keeping device calls off the UI thread.
 */
package com.selnelor.dv.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;

public class BitRateActivity extends Activity {
    private static final int MSG_GOT_BITRATE = 0;
    private static final int MSG_SET_OK = 1;
    private static final int MSG_SET_FAIL = 2;
    private TextView textBitRate;
    private EditText editBitRate;
    private Button btnBitRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bit_rate);

        textBitRate = (TextView) findViewById(R.id.textBitRate);
        editBitRate = (EditText) findViewById(R.id.editBitRate);
        btnBitRate = (Button) findViewById(R.id.btnBitRate);
        // set listener
        btnBitRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strBitRate = editBitRate.getText().toString();
                // Empty input and non-numeric input only change the hint and send nothing to the
                // device.
                if (strBitRate == null || strBitRate.isEmpty()) {
                    editBitRate.setHint("请输入数字");
                    return;
                }

                int temp = 0;
                try {
                    // Values outside int range, such as "99999999999", throw and are rejected;
                    // negative numbers parse and are sent as typed.
                    temp = Integer.parseInt(strBitRate);
                } catch (Exception e) {
                    editBitRate.setHint("输入数字不合法");
                    return;
                }

                final int bitrate = temp;
                // send command
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        // A return of 0 counts as success, and the requested value is then shown
                        // rather than one read back from the device, e.g. 4000 becomes "4000
                        // kbps".
                        if (G.dv.setBitRate(bitrate) == 0) {
                            msg.what = MSG_SET_OK;
                            msg.arg1 = bitrate;
                            handler.sendMessage(msg);
                        } else {
                            msg.what = MSG_SET_FAIL;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        });
        // get current bit rate
        new Thread() {
            @Override
            public void run() {
                int bitrate = G.dv.getBitRate();
                // Zero or negative results post nothing, so the label keeps its layout text.
                if (bitrate > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_GOT_BITRATE;
                    msg.arg1 = bitrate;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both cases carry the rate in arg1 and format it the same way.
                case MSG_GOT_BITRATE:
                case MSG_SET_OK:
                    String s = msg.arg1 + " kbps";
                    textBitRate.setText(s);
                    break;
                case MSG_SET_FAIL:
                    ToastManager.displayToast(BitRateActivity.this, R.string.operation_failed);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
