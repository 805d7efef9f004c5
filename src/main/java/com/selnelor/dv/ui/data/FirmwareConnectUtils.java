/*
 * Starts the firmware transfer by running a FirmwareClientThread on a new thread for a given file
 * and length. The instance keeps the latest thread and context. Only after the thread reports
 * through its listener that its socket exists does it post message 0 to that thread's revHandler.
 */
package com.selnelor.dv.ui.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selnelor.dv.ui.data.connect.FirmwareClientThread;

import java.io.File;

public class FirmwareConnectUtils {


    private Context mContext;
    private FirmwareClientThread firmwareClientThread;


    private static FirmwareConnectUtils instance;

    public static FirmwareConnectUtils getInstance() {

        if (instance == null) {
            instance = new FirmwareConnectUtils();
        }
        return instance;
    }

    private FirmwareConnectUtils() {
    }


    /**
     * Each call builds and starts a new thread and replaces firmwareClientThread, and nothing here
     * stops an earlier one.
     */
    public void connect(Context context, int filelength, File file) {
        Log.d("454121244444", "connect:  ---------------------   开始Socket连接");
        mContext = context;
        // The final local lets the listener post to the thread made by this call, even if a later
        // call replaces the field.
        final FirmwareClientThread thread = new FirmwareClientThread(filelength, file);
        firmwareClientThread = thread;
        firmwareClientThread.setOnFirwareThreadCreatedListener(new FirmwareClientThread.OnFirewareThreadCreatedListener() {
            @Override
            public void onFirwareThreadCreated(boolean IsCreated) {
                Log.d("454121244444", "onFirwareThreadCreated:  -----------------   已经创建socket 了  通知发结构体出去");

                // Message 0 is posted only after the thread reports its socket created, not
                // straight after start(), and to the thread that reported it.
                if (IsCreated) {
                    thread.revHandler.sendEmptyMessage(0);
                }
            }
        });
        // FirmwareClientThread is run as a Runnable inside a plain Thread.
        new Thread(firmwareClientThread).start();

    }


    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }

    };
}
