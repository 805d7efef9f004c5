/*
 * Screen to read and change a camera's Wi-Fi channel through G.dv. The first read in onCreate and
 * each write from the button run on new background threads. Their results come back as Messages to
 * handler, which updates the views on the main thread. A successful read and a successful write
 * both show the channel number in textWifiChannel.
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

public class WifiChannelActivity extends Activity {
    private TextView textWifiChannel;
    private EditText editWifiChannel;
    private Button btnSetWifiChannel;

    private static final int MSG_GOT_WIFI_CHANNEL = 0;
    private static final int MSG_SET_OK = 1;
    private static final int MSG_SET_FAIL = 2;

    /**
     * Created as a field while the activity is constructed, so it is bound to the main thread's
     * looper and handleMessage may touch views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GOT_WIFI_CHANNEL:
                case MSG_SET_OK:
                    // Turned into a String first because TextView.setText with an int looks up a
                    // string resource.
                    String content = "" + msg.arg1;
                    textWifiChannel.setText(content);
                    break;
                case MSG_SET_FAIL:
                    ToastManager.displayToast(WifiChannelActivity.this, R.string.operation_failed);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_channel);

        textWifiChannel = (TextView) findViewById(R.id.textWifiChannel);
        editWifiChannel = (EditText) findViewById(R.id.editWifiChannel);
        btnSetWifiChannel = (Button) findViewById(R.id.btnSetWifiChannel);

        btnSetWifiChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strChannel = editWifiChannel.getText().toString();
                // Empty input only sets a hint; nothing is sent.
                if ((strChannel == null) || strChannel.isEmpty()) {
                    editWifiChannel.setHint("请输入数字");
                } else {
                    final int channel;
                    try {
                        channel = Integer.parseInt(strChannel);
                    } catch (Exception e) {
                        // Cleared so that the hint shows.
                        editWifiChannel.setText("");
                        editWifiChannel.setHint("输入数字不合法");
                        return;
                    }
                    // Any parsed int, including zero or a negative number, is sent unchanged. A
                    // return of 0 from setWifiChannel counts as success and carries the channel in
                    // arg1; any other value shows a failure toast.
                    new Thread(){
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            if (G.dv.setWifiChannel(channel) == 0) {
                                msg.what = MSG_SET_OK;
                                msg.arg1 = channel;
                                handler.sendMessage(msg);
                            } else {
                                msg.what = MSG_SET_FAIL;
                                handler.sendMessage(msg);
                            }
                        }
                    }.start();
                }
            }
        });

        new Thread(){
            @Override
            public void run() {
                int channel = G.dv.getWifiChannel();
                // Zero or negative results count as no reading and send no message, so the text
                // view keeps what the layout set.
                if (channel > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_GOT_WIFI_CHANNEL;
                    msg.arg1 = channel;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
}
