/*
 * Keeps one shared instance that starts a ClientThread and appends every line it receives from the
 * device to a text file. The file is named after CameraParmeras.VersionNo and sits in a fixed
 * folder on external storage. Lines arrive on the main thread through handler. Once connect's
 * listener sees the ClientThread is ready, it posts an empty message to revHandler, which sends
 * the request that makes the device stream its lines. A line containing "</language>" triggers a
 * media scan of the file through the Context stored by connect.
 */
package com.selnelor.dv.ui.data.connect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.File;
import java.io.RandomAccessFile;

public class ConnectDevice {

    private static ConnectDevice instance;

    private ClientThread clientThread;
    private Context mContext;
    /**
     * Runs on the main looper and ignores msg.what, so each Message becomes one appended line; obj
     * must be non-null because toString is called on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            initData(msg.obj.toString().trim());
        }
    };

    public static ConnectDevice getInstance() {
        if (instance == null) {
            instance = new ConnectDevice();
        }
        return instance;
    }

    private ConnectDevice() {
    }

    public void connect(Context context) {
        mContext = context;
        clientThread = new ClientThread(handler);
        clientThread.setOnThreadCreatedListener(new ClientThread.OnThreadCreatedListener() {
            @Override
            public void onThreadCreated(boolean IsCreated) {
                // Called on ClientThread's own thread once revHandler exists; empty message 0
                // triggers the language.xml request.
                clientThread.revHandler.sendEmptyMessage(0);
            }
        });
        new Thread(clientThread).start();

    }

    // 将收到的内容写入以版本号命名的文件
    private void initData(String line) {
        String filePath = "/storage/emulated/0/DCIM/ActionCam/";
        String fileName = CameraParmeras.VersionNo+".txt";
        writeTxtToFile(line,filePath,fileName);
    }

    // 将字符串写入到文本文件中
    public void writeTxtToFile(String strcontent, String filePath, String fileName) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        String strFilePath = filePath+fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Seeking to the current length appends, so repeated lines accumulate; a 10-byte file
            // receives the next line at offset 10.
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            raf.seek(file.length());
            raf.write(strContent.getBytes("utf-8"));
            // The scan broadcast goes out after the closing tag's bytes have been written to the
            // file.
            if (strContent.contains("</language>")){
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                mContext.sendBroadcast(intent);
            }
            raf.close();
        } catch (Exception e) {
        }
    }

    /**
     * 生成文件
     */
    public File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 生成文件夹
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
        }
    }
}
