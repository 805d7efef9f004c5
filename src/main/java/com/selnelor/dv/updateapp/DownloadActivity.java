package com.selnelor.dv.updateapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows what the update server said of the new app version (extra "ServerInfo").
 */
public class DownloadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        info.setText(getIntent().getStringExtra("ServerInfo"));
        setContentView(info);
    }
}
