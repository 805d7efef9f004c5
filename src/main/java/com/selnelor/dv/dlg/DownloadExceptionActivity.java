package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.biz.HiDefine;

/**
 * Tells that "SameFileCount" of the files to download are already on the phone and asks what to
 * do. The result carries dlgType DLG_FOR_DOWNLOAD_EXCEPTION and "Option": RELOAD_OP (overwrite),
 * RENAME_OP (keep both) or SKIP_OP (download only the missing ones). Back answers nothing.
 */
public class DownloadExceptionActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_exception);
        int count = getIntent().getIntExtra("SameFileCount", 0);
        ((TextView) findViewById(R.id.tvSameFileMessage)).setText(getString(R.string.download_same_file, count));
        findViewById(R.id.btnOverwrite).setOnClickListener(this);
        findViewById(R.id.btnRename).setOnClickListener(this);
        findViewById(R.id.btnSkip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int option = HiDefine.SKIP_OP;
        if (v.getId() == R.id.btnOverwrite) {
            option = HiDefine.RELOAD_OP;
        } else if (v.getId() == R.id.btnRename) {
            option = HiDefine.RENAME_OP;
        }
        Intent intent = new Intent();
        intent.putExtra("dlgType", HiDefine.DLG_FOR_DOWNLOAD_EXCEPTION);
        intent.putExtra("Option", option);
        setResult(RESULT_OK, intent);
        finish();
    }
}
