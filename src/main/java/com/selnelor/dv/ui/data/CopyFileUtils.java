/*
 * Copies a firmware zip from an app raw resource to external storage while showing a
 * non-cancelable progress dialog, then hands the copied file to FirmwareConnectUtils for sending
 * to the camera. copyFile does the copy on the calling thread and reports progress by posting
 * messages to a main-looper Handler. Message 2 builds the dialog, message 0 shows copy progress
 * and message 1 shows send progress. When copy progress reaches 100 the handler scans the file and
 * calls sendFileMessage. When send progress reaches 100 it closes the dialog and resets the
 * camera. The single instance keeps the context, dialog views and counters between these steps.
 */
package com.selnelor.dv.ui.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gku.alex.R;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CopyFileUtils {

    /**
     * Created lazily on the first getInstance call, and every later call returns the same object.
     */
    private static CopyFileUtils instance;
    private ExecutorService executorService;

    private int port = 8080;
    /**
     * Taken from InputStream.available() when the copy starts, and also used as the length passed
     * on for sending.
     */
    private Long FileSize = 0l;
    private AlertDialog dialog;
    private int percent;
    private String CopyFilePath;


    private TextView dialogTitle;
    private TextView ProgressText;
    private ProgressBar progressBar;


    private CopyFileUtils() {
        executorService = new ThreadPoolExecutor(3, 3,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(128));

    }

    public static CopyFileUtils getInstance() {
        if (instance == null) {

            instance = new CopyFileUtils();
        }
        return instance;
    }

    private Context mContext;
    private int newstPercent;
    /**
     * Tied to the main looper, so the dialog views are only touched on the UI thread, whatever
     * thread copyFile runs on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dialogTitle.setText(mContext.getResources().getString(R.string.copy_file_dialog_title));
                    ProgressText.setText(msg.arg1 + "%");
                    progressBar.setProgress(msg.arg1);
                    // The counters go back to zero here and at the start of each copy, so a copy
                    // after a failed one also starts counting from 0.
                    if (msg.arg1 == 100) {
                        CurrentCopySize = 0l;
                        percent = 0;
                        newstPercent = 0;
                        //通知系统更新
                        Log.d("4541212444333", "handleMessage:  -----------------------   复制文件完毕  开始传送文件到 相机端");
                        // At 100 percent the media scan runs first, then sendFileMessage closes
                        // this dialog and starts the transfer.
                        notificationSystem();
                        sendFileMessage(CopyFilePath);
                    }
                    break;
                case 1:
                    dialogTitle.setText(mContext.getResources().getString(R.string.copy_send_version));
                    ProgressText.setText(msg.arg1 + "%");
                    progressBar.setProgress(msg.arg1);
                    if (msg.arg1 == 100) {

                        dialog.dismiss();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.copy_finish), Toast.LENGTH_SHORT).show();
                        try {
                            // Waits 3000 ms after the toast before calling
                            // SetDataUtils.resetCamera, and the wait runs on the main thread.
                            Thread.sleep(3000);
                            SetDataUtils.getInstance().resetCamera(mContext);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    showProgressbar(mContext);
                    break;

            }
        }

    };


    private Long CurrentCopySize = 0L;


    public void copyFile(final int resourceId, int position, Context mContext) {
        this.mContext = mContext;
        CurrentCopySize = 0L;
        percent = 0;
        /**
         * 先将升级文件复制到  /sdcard/JKHardVersion/ 目录下
         */
        File file = new File("/sdcard/JKHardVersion/");
        if (!file.exists()) {
            file.mkdir();
        }


        // Posted before any progress message. The handler processes messages in order, so the
        // dialog and its views exist before case 0 writes to them.
        handler.sendEmptyMessage(2);

        //保存升级文件到指定目录
        String filePath = Environment.getExternalStorageDirectory().toString() + "/JKHardVersion/";
        File folder = new File(filePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String fileName = "";
        InputStream ins = null;
        OutputStream ous = null;
        // For example, source "X" and version name "1.0" give "X_1.0.zip" under JKHardVersion.
        fileName = CameraParmeras.UpdateFirmSource + "_" + CameraParmeras.UpdateFirmVersionName + ".zip";

        File f = new File(filePath, fileName);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //打开raw 目录下，需要复制的文件。
            ins = mContext.getResources().openRawResource(resourceId);
            File copy = new File(filePath + fileName);
            CopyFilePath = filePath + fileName;
            // available() is the number of bytes that can be read without blocking, and it is used
            // here as the total size. The copy stops counting once it reaches this size.
            FileSize = Long.valueOf(ins.available());
            Log.d("4541212444333", "copyFile:  -------开始复制文件到本地-----------    " + CopyFilePath + "    " + FileSize);
            //将新建的文件转换为输出流
            ous = new FileOutputStream(copy);
            //创建缓存的字节数组
            byte[] buffer = new byte[1024];
            int length = 0;
            //使用readr读取输入流中的字节信息，如果没有数据可以读取，会返回-1.
            while ((length = ins.read(buffer)) != -1) {
                Log.d("4541212444333", "copyFile:  ---------------------------------  复制进来的    ");
                //将字节数组中的字节信息转录到新建的文件中
                if ((FileSize - CurrentCopySize) < length) {
                    ous.write(buffer, 0, (int) (FileSize - CurrentCopySize));
                    CurrentCopySize = CurrentCopySize + (FileSize - CurrentCopySize);
                } else {
                    ous.write(buffer, 0, length);
                    CurrentCopySize = CurrentCopySize + length;
                }
                // For example, FileSize 2048 after one full 1024-byte read gives 1024/2048 = 0.5,
                // times 100, which casts to 50.
                newstPercent = (int) ((float) (CurrentCopySize * 1.0 / (FileSize * 1.0)) * 100);
                Log.d("4541212444333", "copyFile:  ----------------   " + newstPercent + "    " + CurrentCopySize + "     " + FileSize);
                //最新的百分比和以前的不一样，则更新UI
                if (newstPercent != percent) {
                    percent = newstPercent;
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = percent;
                    handler.sendMessage(message);
                }

            }
        } catch (IOException e) {
            Log.d("4541212444333", "copyFile:  -----------------   " + e);
            // The dialog and the toast are only touched if the dialog is already showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                Toast.makeText(mContext, "Prepare Firmware Failure", Toast.LENGTH_LONG).show();
            }
        } finally {
            //关闭输入流，输出流。
            try {
                // Any failure while closing is only logged, including ins or ous still being null
                // because opening failed.
                Log.d("4541212444333", "copyFile:  -------------------- 关闭复制流");
                ins.close();
                ous.flush();
                ous.close();
            } catch (Exception e) {
                Log.d("4541212444333", "copyFile:  ----------2-------   " + e);
            }


        }

    }

    /**
     * Closes the progress dialog, then passes FileSize narrowed to an int along with the copied
     * file.
     */
    public void sendFileMessage(String fliePath) {

        if (dialog != null) {
            dialog.dismiss();
        }

        Log.d("454121244444", "sendFileMessage:  -----------------   文件已经复制到手机完毕，准备发送给相机    " + FileSize);
        FirmwareConnectUtils.getInstance().connect(mContext, FileSize.intValue(), new File(fliePath));
    }


    /**
     * builder.show() creates and displays its own dialog, and that is the one stored in dialog.
     * Because of setCancelable(false), only code can dismiss it.
     */
    private void showProgressbar(Context mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.copy_file_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);
        builder.create();
        dialog = builder.show();

        // These views are kept in fields so the handler's cases 0 and 1 can update them.
        dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        ProgressText = (TextView) view.findViewById(R.id.copy_progress_text);
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_progress);
    }

    /**
     * Broadcasts a media-scan request for the copied file so the system's media index picks it up.
     */
    private void notificationSystem() {
        File destinationFile = new File(CopyFilePath);
        Log.d("454121244444", "notificationSystem:  --------复制到手机的路径是--------   " + destinationFile.getAbsolutePath());
        // 通知多媒体数据库更新
        Uri localUri = Uri.fromFile(destinationFile);
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
        mContext.sendBroadcast(localIntent);
    }
}
