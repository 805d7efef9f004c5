/*
 * Shows the app's own version and a build string, together with a product logo or name. onCreate
 * sets the layout, binds views, fills the version texts from PackageManager and
 * CameraParmeras.VersionNo, and picks the main logo or a fallback name the same way the camera
 * screen does. A Handler reacts to two message codes: success opens DownloadActivity with
 * serverInfo attached, and failure shows a network toast.
 */
package com.selnelor.dv.setting;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gku.alex.R;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.selnelor.dv.updateapp.DownloadActivity;

public class AboutClientActivity extends AppCompatActivity {
    /**
     * Message codes for the handler below; their values only need to be distinct within it.
     */
    private static final int MSG_GET_SERVER_INFO_SUCCESS = 0x1001;
    private static final int MSG_GET_SERVER_INFO_FAILED = 0x1002;

    @Bind(R.id.logo_icon_client)
    ImageView logoIconClient;
    @Bind(R.id.logo_main_client)
    ImageView logoMainClient;
    @Bind(R.id.client_name)
    TextView clientName;
    private TextView textClientVersion;
    private TextView textBuildDate;
    private TextView textCheckUpdate;

    private PackageManager packageManager;
    private PackageInfo packageInfo;
    /**
     * Passed to DownloadActivity as the "ServerInfo" extra; it must be assigned before a success
     * message is handled, otherwise null is sent.
     */
    private String serverInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_client);
        ButterKnife.bind(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        // Must be set before setTextViews, which reads it.
        packageManager = getPackageManager();
        findViews();
        setTextViews();
        textCheckUpdate.setOnClickListener(clickListener);
        logoIconClient.setImageResource(ResultResIDUtils.getInstance().resultID(5, 0));
        int res = ResultResIDUtils.getInstance().resultID(5, 1);

        // -1001 means no logo resource is configured
        if (res != -1001){
            logoMainClient.setImageResource(res);
        }else {
            logoMainClient.setVisibility(View.GONE);
            clientName.setVisibility(View.VISIBLE);
            clientName.setText("Supremo Conquest");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void findViews() {
        textClientVersion = (TextView) findViewById(R.id.textClientVersion);
        textBuildDate = (TextView) findViewById(R.id.textBuildDate);
        textCheckUpdate = (TextView) findViewById(R.id.textCheckUpdate);
    }

    /**
     * Both texts are set only when versionName contains '-' after its first character, e.g.
     * "3.0.1-rc" shows "3.0.1" with VersionNo as the build date; otherwise both keep their layout
     * text.
     */
    private void setTextViews() {
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            String fullVer = packageInfo.versionName;
            int minusPos = fullVer.indexOf('-');
            if (minusPos > 0) {
                String appVer = fullVer.substring(0, minusPos);
                textClientVersion.setText(appVer);
                textBuildDate.setText(CameraParmeras.VersionNo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Created on the main thread together with the activity, so handleMessage runs there and may
     * start activities and show toasts.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_SERVER_INFO_SUCCESS:
                    Intent intent = new Intent(AboutClientActivity.this, DownloadActivity.class);
                    intent.putExtra("ServerInfo", serverInfo);
                    startActivity(intent);
                    break;
                case MSG_GET_SERVER_INFO_FAILED:
                    ToastManager.displayToast(AboutClientActivity.this,
                            R.string.get_server_info_fail_check_network);
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
