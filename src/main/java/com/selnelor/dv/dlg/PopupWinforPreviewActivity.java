/*
 * A menu screen that returns which file action was tapped: extras set which entries are shown,
 * every button shares one click handler, and that handler sets the result and closes the screen.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gku.alex.R;
import com.selnelor.dv.biz.HiDefine;

/**
 * The long-press menu of a file: delete, share, download and file info. "bDownloadVisiable" and
 * "bShareVisiable" show those two entries. The result carries dlgType DLG_POPUP_FOR_WINDOW and
 * "oprateType", one of the TYPE_* values.
 */
public class PopupWinforPreviewActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_file);
        Intent intent = getIntent();
        // Without the extra the download entry is hidden.
        findViewById(R.id.ibdownload).setVisibility(intent.getBooleanExtra("bDownloadVisiable", false) ? View.VISIBLE : View.GONE);
        // Without the extra the share entry is shown.
        findViewById(R.id.ibshare).setVisibility(intent.getBooleanExtra("bShareVisiable", true) ? View.VISIBLE : View.GONE);
        findViewById(R.id.ibdownload).setOnClickListener(this);
        findViewById(R.id.ibshare).setOnClickListener(this);
        findViewById(R.id.ibdelete).setOnClickListener(this);
        findViewById(R.id.ibfileInfo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click that matches none of the three checks below, which here means the file info
        // button, reports TYPE_FILEINFO.
        int type = HiDefine.TYPE_FILEINFO;
        if (v.getId() == R.id.ibdownload) {
            type = HiDefine.TYPE_DOWNLOAD;
        } else if (v.getId() == R.id.ibshare) {
            type = HiDefine.TYPE_SHARE;
        } else if (v.getId() == R.id.ibdelete) {
            type = HiDefine.TYPE_DELETE;
        }
        Intent intent = new Intent();
        intent.putExtra("dlgType", HiDefine.DLG_POPUP_FOR_WINDOW);
        intent.putExtra("oprateType", type);
        setResult(RESULT_OK, intent);
        // No result is set before a tap, so leaving with back returns RESULT_CANCELED with no
        // data.
        finish();
    }
}
