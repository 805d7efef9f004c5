/*
 * Runs as a dialog-styled activity that deletes a list of local files on a background thread and
 * shows progress while it works. The paths come from the application object, and the intent
 * supplies the progress type and the TYPE value passed to FileUtils.delete. For progress type 1,
 * findView starts the worker thread. The worker posts DELETE_PROCESS messages with a position and
 * a total, which the main-thread handler writes into the message text. When the loop ends the
 * worker posts DELETE_FINISH, and the handler closes the activity and posts a MesageEvent with
 * deleteFinish set on EventBus.
 */
package com.selnelor.dv.localimage.weight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.FileUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Describe: 删除本地文件的过程
 */
public class DlgForDeleteLocalProcessActivity extends Activity {

    private static final String TAG = "DlgForProcessActivity";
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnCancel;
    private ArrayList<Integer> mListID ;
    private ArrayList<String> mListStrPath ;
    /**
     * IDs handed back through the application object by setReturnForResult; emptied when a delete
     * run starts.
     */
    private ArrayList<Integer> mListDeleteID = new ArrayList<Integer>();

    private boolean bDeleteSuccess = false;
    private boolean bUndoOperate = false;

    private static final int DELETE_PROCESS = 0;
    private static final int DELETE_FINISH = 1;
    Message message = null; 
    private ProgressBar mDownloadProcess;
    private String strSSID;
    private int mProgressType;
    private int TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        
        // Read before findView because findView starts the worker thread, and that thread passes
        // TYPE to every FileUtils.delete call; it defaults to the image type when the extra is
        // absent.
        TYPE = getIntent().getIntExtra("TYPE", AlbumItemModel.TYPE_IMAGE);
        findView();

        // With touches outside ignored and the cancel button hidden, the back key handled in
        // onKeyDown is the only user exit.
        setFinishOnTouchOutside(false);
        btnCancel.setVisibility(View.GONE);
    }

    private boolean exitPropram() {
        bUndoOperate = true;
        // Only progress type 2 sends a cancel message and finishes; for the delete type 1 this
        // returns false, so onKeyDown swallows the back key while deletion runs.
        if(mProgressType == 2) {
            //TODO 取消下载操作
            message = handler.obtainMessage();
            message.what = DOWNLOAD_CANCEL;
            handler.sendMessage(message);
        }

        if(mProgressType == 2) {

            finish();
            return true;
        }
        return false;
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tvDialogTitle);
        tvMessage = (TextView) findViewById(R.id.tvDialogMessage);
        btnCancel = (Button) findViewById(R.id.btnDialogCancel);
        mDownloadProcess = (ProgressBar) findViewById(R.id.download_progressbar);

        Intent intent = getIntent();
        // The path list is taken from the application object, and the application's reference is
        // then set to null so the application no longer holds it.
        mListStrPath = ((ActionCamApp)getApplication()).getPathList();
        ((ActionCamApp)getApplication()).setPathList(null);
        strSSID = intent.getStringExtra("SSID");
        // A missing extra defaults to 1, which is the delete case that starts the worker.
        mProgressType = intent.getIntExtra("progressType", 1);

        switch(mProgressType) {
            case 1:
                //TODO 更新删除对话框
                mListID = intent.getIntegerArrayListExtra("nTaskIDArray");
                tvTitle.setText(R.string.deletefile_tip);
                mListDeleteID.clear();
                bDeleteSuccess = false;
                mDownloadProcess.setVisibility(View.GONE);
                findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);
                // Started last, after every view lookup, because the worker's progress messages
                // are written into tvMessage by the handler.
                StartDeleteThread();
                break;
            default:
                break;
        }
    }


    private void StartDeleteThread() {

        Thread deleteFileHandle = new Thread() {
            @Override
            public void run() {
                Message message;
                // Progress is posted before each deletion, so the text names the file being
                // removed; for 3 paths arg1 runs 1, 2, 3 while arg2 stays 3.
                for (int n = 0; n < mListStrPath.size(); ++n) {
                    //TODO 删除全部操作
                    try {
                        message = handler.obtainMessage();
                        message.what = DELETE_PROCESS;
                        message.arg1 = n+1;
                        message.arg2 = mListStrPath.size();
                        handler.sendMessage(message);
                        String strpathFile = mListStrPath.get(n);
                        FileUtils.delete(strpathFile, DlgForDeleteLocalProcessActivity.this, TYPE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                message = handler.obtainMessage();
                message.what = DELETE_FINISH;
                // The count is read before clear() empties the list, so DELETE_FINISH carries the
                // number of paths processed.
                message.arg1 = mListStrPath.size();
                handler.sendMessage(message);
                mListStrPath.clear();
            }
            
        };
        deleteFileHandle.start();
    }

    /**
     * Builds the result intent with dlgType 4, the given path count and the success flag, while
     * the deleted-ID list travels through the application object instead of an extra.
     */
    private void setReturnForResult(int nPathLen) {
        Intent intent = new Intent();
        intent.putExtra("dlgType", 4);
        intent.putExtra("imgPathLen", nPathLen);
        ((ActionCamApp)getApplication()).setIntArray(mListDeleteID);
        intent.putExtra("bDeleteSuccess", bDeleteSuccess);
        setResult(RESULT_OK, intent);
    }
    private static final int DOWNLOAD_PROCESS = 5;
    private static final int DOWNLOAD_TOTAL_PROCESS = 4;
    private static final int DOWNLOAD_CANCEL = 3;
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * Created during construction on the main thread, so messages sent from the worker thread are
     * handled on the UI thread, where the views may be changed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case DELETE_PROCESS:
                    //TODO 删除过程
                    String strText = String.format(getString(R.string.deletefile_msg2),msg.arg1, msg.arg2);
                    tvMessage.setText(strText);
                    break;
                case DELETE_FINISH:
                    // The activity is finished first, and then a MesageEvent with deleteFinish set
                    // is posted so that EventBus subscribers learn that deletion is complete.
                    finish();
                    MesageEvent me = new MesageEvent();
                    me.setDeleteFinish(true);
                    EventBus.getDefault().post(me);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // With no break, a true result from exitPropram falls through to default and then reaches
        // super.onKeyDown; a false result returns early and the key is dropped.
        case KeyEvent.KEYCODE_BACK:
            if (!exitPropram()) {
                return false;
            }
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
