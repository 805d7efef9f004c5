/*
 * Downloads one file from the device over a raw socket on port 8080 into a local path and reports
 * progress in whole percents. createConnection strips the download path prefix from the requested
 * path. It then starts a new thread that connects, writes one request frame, reads a fixed 72-byte
 * reply header with getDataFromSer and streams the body with downloadFile, which appends each
 * chunk through saveData. The socket, its streams, the output file and the keepDownloading flag
 * are shared fields of one instance, so disConnect called from another thread stops the loop after
 * its current chunk. releaseSocket runs in a finally block each time the download thread finishes.
 */
package com.selnelor.dv.ui.data.connect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.data.model.MessageCMD;
import com.selnelor.dv.ui.data.model.MessageFileInfor;
import com.selnelor.dv.ui.data.model.RegisterDeviceToServer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class DownLoadFileUtils {
    private int port =8080;
    private BufferedReader br;
    private static DownLoadFileUtils instance;

    private Socket socket;
    private File file;
    private OutputStream socketWriter;
    private InputStream socketReader;
    private String savePath;
    /**
     * Static and replaced by each getInstance call, so broadcasts use the most recent caller's
     * Context.
     */
    private static Context mContext;
    /**
     * Set true by the constructor and by each createConnection, and cleared only by disConnect.
     */
    private boolean keepDownloading;
    private DownLoadFileUtils(){
        keepDownloading = true;
    }
    public static DownLoadFileUtils getInstance( Context context) {
        if (instance == null) {
            instance = new DownLoadFileUtils();
        }
        mContext = context;
        return instance;
    }

    public interface OnDownloadProgressListener{
        void onProgress(int progress, File savePath);
    }
    public DownLoadFileUtils.OnDownloadProgressListener mOnDownloadProgressListener;

    public void setDownloadProgressListener(DownLoadFileUtils.OnDownloadProgressListener  mOnDownloadProgressLitener){
        mOnDownloadProgressListener=mOnDownloadProgressLitener;
    }

    public void createConnection(String httpPath,String savePath) {

        Log.d("yingxinquan123456", "run:  -----------------  连接 " );
        this.savePath = savePath;
        // Resets any earlier cancel so a new download can run.
        keepDownloading = true;
        httpPath = httpPath.replace(G.dv.getDownloadPath(), "");
        final String requestPath = httpPath;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    socket = new Socket(G.dv.ip,port);
                    socketWriter = socket.getOutputStream();
                    br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));

                    socket.setReceiveBufferSize(20480);

                    MessageCMD messageCMD = new MessageCMD();
                    messageCMD.CMD = 0;
                    messageCMD.DATA=requestPath;
                    messageCMD.DATA_LENTH=messageCMD.DATA.length();

                    RegisterDeviceToServer Devic = new RegisterDeviceToServer(messageCMD.CMD, messageCMD.DATA_LENTH,messageCMD.DATA);
                    socketWriter.write(Devic.getBuf());
                    // Must run after the request is written: the device answers with the header,
                    // and the body follows on the same stream.
                    MessageFileInfor messageFileInfor =getDataFromSer();

                    if (messageFileInfor !=null){
                        downloadFile(messageFileInfor,this);
                    }
                } catch (IOException e) {
                    Log.d("yingxinquan123456", "run:  --------2---------   "+e);
                    e.printStackTrace();
                }finally {
                    releaseSocket();
                }
            }
        }.start();
    }

    /**
     * Closes the writer and the socket; closing the socket also ends the input stream that
     * downloadFile reads.
     */
    public void releaseSocket() {
        try {
            if (socketWriter != null) {
                socketWriter.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears keepDownloading only when a connected socket exists. downloadFile checks the flag
     * after each saved chunk.
     */
    public void disConnect(){
        Log.d("7653432125", "disConnect:  --------------  中断" );
        if ((socket !=null)&&(socket.isConnected())){
            keepDownloading=false;
        }
    }
    /**
     * Reads the body from socketReader in chunks of up to 10240 bytes until sum reaches the length
     * from the header.
     */
    private void downloadFile(MessageFileInfor messageFileInfor,Thread thread) {
        long sum = 0L;
        byte[] data = new byte[1024 * 10  ];
        int len = 0;//记录每次读取的长度
        // The loop stops at the header length, at end of stream, on an IOException, when a chunk
        // can't be saved, or on cancel. With total 0 the body never runs.
        long total = messageFileInfor.DATA_LENTH;
        int ltPercent = 0;
        Log.d("yingxinquan123456", "run:  ------10-----------   进入线程"  );
        while (sum < total) {
            try {
                len = socketReader.read(data);
                if (len < 0) {
                    break;
                }
                File file = saveData(data, savePath, len);
                if (file == null) {
                    break;
                }
                sum += len;
                // With sum 5120 of total 10240 this gives 50.0, cast to 50. The listener fires
                // only when that integer changes, so repeated values go unreported, and since
                // ltPercent starts at 0, 0% is never reported.
                float percent = (float) (sum * 1.0 / (total * 1.0) * 100);
                Log.d("yingxinquan123456846546", "downloadFile:  ---------------------    "+sum+"           "+total);
                int percentInt = (int) percent;
                if (percentInt != ltPercent) {
                    ltPercent = percentInt;
                    Log.d("yingxinquan123456", "downloadFile:  -----------------------   正在下载"+"  进度为" + ltPercent + "%");
                    if (mOnDownloadProgressListener != null) {
                        Log.d("yingxinquan123456789", "downloadFile:  ----------有整数变化-------------   正在下载        进度为" + ltPercent + "%");
                        mOnDownloadProgressListener.onProgress(percentInt,file);
                    }
                }
                socketWriter.flush();
                // Checked only after a chunk is saved, so a cancel takes effect after at most one
                // more read. The listener gets -1 and a null file to mark the cancellation.
                if (!keepDownloading){
                    if (mOnDownloadProgressListener != null) {
                        Log.d("yingxinquan123456789", "downloadFile:  ----------有整数变化-------------"+ "  取消下载了");
                        mOnDownloadProgressListener.onProgress(-1,null);
                    }
                    break;
                }

            } catch (IOException e) {
                Log.d("yingxinquan123456", "run:  ------7-----------   进入线程   "+e );
                e.printStackTrace();
                break;
            }
        }
        Log.d("yingxinquan123456", "run:  ------9-----------   进入线程"  );
        // Reads the field set by the last saveData call, not the loop's local variable. A failed
        // final write (null) or a cancel skips the media scan, while end of stream and read errors
        // still reach it when the last write succeeded.
        if (keepDownloading && file != null) {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            mContext.sendBroadcast(intent);
            Log.d("41541321333333", "downloadFile:  ------------------------------     下载完成啦  存储的路径是   "+savePath);
        }
    }


    private MessageFileInfor getDataFromSer() {
        MessageFileInfor messageFileInfor = new MessageFileInfor();
        int datalength;
        byte[] cmod;
        byte[] datalenth;
        byte[] filename;

        Log.d("yingxinquan123456", "run:  ------a-----------   进入线程"  );
        try {
            socketReader = socket.getInputStream();
            // DataInputStream adds no buffering of its own, so reading the header consumes exactly
            // 72 bytes and leaves the body in socketReader for downloadFile.
            DataInputStream header = new DataInputStream(socketReader);
            cmod = new byte[4];
            // The header holds a 4-byte command, a 4-byte length and a 64-byte name, with both
            // integers little-endian; readFully throws EOFException if the stream ends early.
            header.readFully(cmod,0,4);

            datalenth = new byte[4];
            header.readFully(datalenth,0,4);

            filename = new byte[64];
            header.readFully(filename,0,64);

            Log.d("yingxinquan123456", "run:  ------b-----------   进入线程"  );
            try {


                datalength = bytesToInt(datalenth,0);
                Log.d("yingxinquan123456", "run:  ------d-----------   进入线程"  );
                // 长度为负时按无符号32位数处理
                long unsignedLength = 0;
                // Rebuilds the unsigned 32-bit value without overflow. Bytes FF FF FF FF give -1;
                // -1 >>> 1 is 2147483647, which shifted left as a long gives 4294967294, and the
                // odd remainder adds 1 for 4294967295.
                if (datalength < 0) {
                    unsignedLength = ((long) (datalength >>> 1)) << 1;
                    if (datalength % 2 != 0) {
                        unsignedLength++;
                    }
                }
                long fileLength = datalength >= 0 ? datalength : unsignedLength;

                String fname = byteArrayToStr(filename);
                int mcmod = bytesToInt(cmod,0);


                messageFileInfor.setCMD(mcmod);
                messageFileInfor.setDATA_LENTH(fileLength);
                messageFileInfor.setDATA(fname);
                Log.d("yingxinquan123456", "run:  ------c-----------   进入线程"  );
            } catch (Exception e) {
                Log.d("yingxinquan123456", "getDataFromSer:  ------------444------------   "+e);
                e.printStackTrace();
            }
        } catch (IOException e) {
            Log.d("yingxinquan123456", "getDataFromSer:  -----------5555-------------   "+e);
            e.printStackTrace();
        }
        // Returned even when reading fails, so callers get a non-null object whose fields were set
        // only if the whole header parsed.
        return messageFileInfor;
    }

    public static String byteArrayToStr(byte[] byteArray) {

        if (byteArray == null) {
            return null;
        }

        // Decodes with the platform default charset. trim removes the NUL padding of the 64-byte
        // field along with spaces, so a name followed by zero bytes comes back as just the name.
        String str = new String(byteArray);
        return str.trim();
    }

    public int bytesToInt(byte[] src, int offset) {
        int value;
        // Little-endian: bytes 10 27 00 00 give 0x2710, which is 10000. A set top bit in
        // src[offset+3] makes the result negative, and src must hold four bytes from offset.
        value = (src[offset] & 0xFF)
                | ((src[offset+1] & 0xFF)<<8)
                | ((src[offset+2] & 0xFF)<<16)
                | ((src[offset+3] & 0xFF)<<24) ;
        return value;
    }

    /**
     * Opens in append mode for every chunk, so a file already at savePath is extended rather than
     * replaced. Returns null when the chunk can't be written.
     */
    public File saveData(byte[] data, String savePath, int length){
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        // Updates the shared file field on every call; downloadFile reads it after its loop.
        file = new File(savePath);
        try {
            //如果文件不存在
            if (!file.exists()) {
                file.createNewFile();//创建文件
            }
            fos = new FileOutputStream(file, true);//是否追加
            bos = new BufferedOutputStream(fos);
            bos.write(data, 0, length);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Null tells downloadFile to stop the loop.
            file = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
