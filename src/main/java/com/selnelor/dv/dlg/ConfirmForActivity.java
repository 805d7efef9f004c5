package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gku.alex.R;
import com.selnelor.dv.biz.HiDefine;

/**
 * Asks whether to delete the chosen files. The result carries dlgType DLG_FOR_DELETE_CONFIRM and
 * the boolean "oprateType": true for delete, false for cancel or back.
 */
public class ConfirmForActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        setReturn(false);
        findViewById(R.id.btnConfirmOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReturn(true);
                finish();
            }
        });
        findViewById(R.id.btnConfirmCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setReturn(boolean confirm) {
        Intent intent = new Intent();
        intent.putExtra("dlgType", HiDefine.DLG_FOR_DELETE_CONFIRM);
        intent.putExtra("oprateType", confirm);
        setResult(RESULT_OK, intent);
    }
}
