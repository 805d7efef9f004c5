/*
 * Uploads one firmware file to the camera over TCP and reports the outcome through two listeners.
 * run connects to CameraParmeras.baseIp on port 8080, starts a reader thread with getMessage, then
 * turns its own thread into a Looper thread whose revHandler writes a header frame: command 2,
 * file name, length and MD5. When the server answers with text that starts with the file name, the
 * reader thread calls sendFile, which streams the file and calls the static SendFirmwareListener
 * with true or false. Callers must wait for onFirwareThreadCreated(true) before posting to
 * revHandler, because it is null until then.
 */
package com.selnelor.dv.ui.data.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selnelor.dv.ui._interface.SendFirmwareListener;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.model.MessageCMD;
import com.selnelor.dv.ui.data.model.RegisterDeviceToServer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;

public class FirmwareClientThread implements Runnable {
    /**
     * Bound to the Looper that run prepares on its own thread. Any message posted to it writes the
     * header frame once more; the message's contents are ignored.
     */
    public Handler revHandler;

    private File file;
    private Socket socket;
    private BufferedReader br;
    private OutputStream os;
    private InputStream inputStream;
    /**
     * Byte count that the header announces and the most that sendFile writes; a longer file is
     * sent only up to this count.
     */
    private int FileLength;
    /**
     * Running total of file bytes written by sendFile. It starts at 0 and nothing in this class
     * resets it.
     */
    int CurrentCopySize = 0;
    int newstPercent = 0;
    /**
     * Last percentage that was logged, so that the log line repeats only when the whole-number
     * percentage changes.
     */
    int percent = 0;
    int data;
    int sendLength;
    boolean spliteMessage = false;
    /**
     * Static, so one listener serves every instance, including instances that are already running.
     * It gets true after a complete send and false when connecting or sending fails.
     */
    private static SendFirmwareListener sendFirmwareListener;
    public OnFirewareThreadCreatedListener mOnFirewareThreadCreatedListener;

    public void setOnFirwareThreadCreatedListener(OnFirewareThreadCreatedListener mOnFirewareThreadCreatedListener) {
        this.mOnFirewareThreadCreatedListener = mOnFirewareThreadCreatedListener;
    }


    public FirmwareClientThread(int length, File file) {
        this.FileLength = length;
        this.file = file;
    }

    @Override
    public void run() {
        // Created before the try so the catch can close it.
        socket = new Socket();

        // If connect fails or times out after 10 s, the catch below closes the socket and tells
        // both listeners that nothing was sent; revHandler stays null.
        try {
            /*设置socket的发送缓冲区为20K*/
            socket.setSendBufferSize(20 * 1024);
            /* 连接到的服务器和对应的端口号 */
            socket.connect(new InetSocketAddress(CameraParmeras.baseIp, 8080), 10000);
            Log.d("454121244444", "run:  ----------------------  Socket连接上了");
            /* 从服务器返回的读自己的数据流 */
            br = new BufferedReader(new InputStreamReader(
                    socket.getInputStream(), "utf-8"));
            /*socket获取的输入输出流*/
            inputStream = socket.getInputStream();
            // revHandler writes the header through os on the Looper thread; sendFile later takes
            // its own stream from the same socket on the reader thread.
            os = socket.getOutputStream();
            //读取socket中服务器反馈的信息
            getMessage();
            // Looper.prepare must come before new Handler() below, because the no-argument Handler
            // binds to the current thread's Looper and throws if the thread has none.
            Looper.prepare();
            revHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        //发送文件信息给服务器
                        MessageCMD messageCMD = new MessageCMD();
                        messageCMD.CMD = 2;
                        messageCMD.DATA = file.getName();
                        messageCMD.DATA_LENTH = FileLength;
                        // getFileMD5 returns null if the file can't be read; packing a null md5
                        // then throws NullPointerException, which the IOException catch here does
                        // not handle.
                        messageCMD.MD5 = getFileMD5(file);
                        // The four-argument form builds a 200-byte frame: 2 little-endian at
                        // offset 0, the length at 4, the name bytes at 8 and the 32 MD5 hex digits
                        // at 72 to 103.
                        RegisterDeviceToServer devic = new RegisterDeviceToServer(messageCMD.CMD,
                                messageCMD.DATA_LENTH, messageCMD.DATA, messageCMD.MD5);
                        Log.d("454121244444", "handleMessage:  -----------------------   " + socket.isConnected());
                        os.write(devic.getBuf());
                        os.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            //通知socket创建完成
            if (mOnFirewareThreadCreatedListener != null) {
                // Runs on this thread just before the loop starts, so revHandler is already set
                // when the listener sees true.
                mOnFirewareThreadCreatedListener.onFirwareThreadCreated(true);
            }
            // Blocks this thread while the Looper runs. IOExceptions from header writes are caught
            // inside handleMessage, so they never reach the catch below and no listener hears of
            // them.
            Looper.loop();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (mOnFirewareThreadCreatedListener != null) {
                mOnFirewareThreadCreatedListener.onFirwareThreadCreated(false);
            }
            if (sendFirmwareListener != null) {
                sendFirmwareListener.sendToCamera(false);
            }
        }

    }

    private void getMessage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the server ends the stream (read returns -1) before a matching reply, the
                // loop ends and no listener is called.
                try {
                    int n;
                    byte[] buffer = new byte[256];
                    // 一般阻塞在这个地方，除非收到服务器的消息
                    while ((n = inputStream.read(buffer)) != -1) {
                        String strReadedFromServer = new String(buffer, "utf-8");
                        //  把读取到的stream转化为String类型
                        strReadedFromServer = strReadedFromServer.trim();
                        // Prefix match on the trimmed text: for a file fw.bin, a reply "fw.bin OK"
                        // starts the transfer; any other reply is skipped and reading goes on.
                        if (strReadedFromServer.startsWith(file.getName())) {
                            // 服务器回复以文件名开头的字符串时开始传输文件
                            sendFile(file.getAbsolutePath());
                            // Closing a socket's input stream closes the socket too; sendFile has
                            // finished with it by this point.
                            inputStream.close();
                            break;
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Runs on the reader thread. Writes the file name with writeUTF (a 2-byte big-endian length,
     * then modified UTF-8), then the file in 10 KB reads, capped at FileLength bytes in total.
     */
    private void sendFile(final String fliePath) {
        Log.d("4541212444333", "sendFile:  -------------------  " + fliePath);
        try {
            /*套接字连接的输出流，由于需要发送文件则这个输出流也需要传输文件*/
            OutputStream ou = socket.getOutputStream();
            /*需要传输的文件，绑定这个文件*/
            FileInputStream fileInput = new FileInputStream(fliePath);
            /*装饰这个输出流*/
            final DataOutputStream dos = new DataOutputStream(ou);
            /*获取文件名，然后将文件名使用UTF的格式传输*/
            dos.writeUTF(file.getName());
            /*每次读取的缓冲区大小*/
            byte[] bytes = new byte[10 * 1024];
            /*将读取到的文件字节数，因为存在文件最后一段字节长度的问题*/
            int length;
            /*循环读取文件字节，如果没有输入则退出循环*/
            while ((length = fileInput.read(bytes)) > 0) {
                Log.d("4541212444333122112", "sendFile:  --------发送长度---------   " + length);
                /*使用输出流将字节写出，最后一段只写出剩余的字节数*/
                if (FileLength - CurrentCopySize < length) {
                    // Example: FileLength 25000 and a 30720-byte file. After two reads
                    // CurrentCopySize is 20480, the third read writes only 4520 bytes, and any
                    // later reads write 0.
                    dos.write(bytes, 0, FileLength - CurrentCopySize);
                    CurrentCopySize += (FileLength - CurrentCopySize);
                } else {
                    dos.write(bytes, 0, length);
                    CurrentCopySize += length;
                }

                // Example: 10240 of 25000 bytes gives 0.4096, then about 40.96, truncated to 40.
                // With FileLength 0 the division is NaN and the int cast gives 0.
                double level = CurrentCopySize * 1.0 / (FileLength * 1.0);
                float fraction = (float) level;
                double percentValue = fraction * 100.0;
                newstPercent = (int) percentValue;
                Log.d("4541212444333", "copyFile:  -------发送到相机---------   " + Integer.valueOf(newstPercent)
                        + "    " + CurrentCopySize + "     " + FileLength);
                if (newstPercent != (percent)) {
                    percent = newstPercent;
                    Log.d("4541212444333", "sendFile:  --------------------   " + percent + "    " + CurrentCopySize + "     " + FileLength);
                }
            }
            Log.d("4541212444333", "sendFile: ------------------   文件传输完毕    文件大小是 "+
                    "CurrentCopySize======》 "+CurrentCopySize+"       文件总大小是 FileLength =======》"+FileLength);
            // Signals end of stream to the server while the input side stays open; closing dos
            // next closes the socket itself.
            socket.shutdownOutput();
            fileInput.close();
            dos.close();
            // Reached only when every write and close above succeeded.
            if (sendFirmwareListener != null) {
                sendFirmwareListener.sendToCamera(true);
            }
            // Skips the false notice below.
            return;
        } catch (FileNotFoundException e) {
            Log.d("4541212444333", "sendFile:  ----------------   " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("4541212444333", "sendFile:  -------2---------   " + e);
            e.printStackTrace();
        }

        // Reached only after one of the exceptions above.
        if (sendFirmwareListener != null) {
            sendFirmwareListener.sendToCamera(false);
        }
    }

    /**
     * Returns a new array of length bytes copied from b starting at off; System.arraycopy throws
     * if off plus length runs past b.
     */
    public byte[] subByte(byte[] b, int off, int length) {
        byte[] part = new byte[length];
        System.arraycopy(b, off, part, 0, length);
        return part;
    }

    public static void setSendFirmwareListener(SendFirmwareListener sendFirmwareListener) {
        FirmwareClientThread.sendFirmwareListener = sendFirmwareListener;
    }

    /**
     * Returns null for a missing or non-regular file, or if reading fails; otherwise the digest as
     * 32 lowercase hex digits.
     */
    public static String getFileMD5(File file) {
        String value = null;
        if (!file.isFile()) {
            return null;
        } else {
            byte[] buffer = new byte[1024];
            int len = 0;

            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");

                FileInputStream in;
                // The loop body is empty: each pass reads up to 1024 bytes and feeds them to the
                // digest in the update clause, until read returns -1.
                for (in = new FileInputStream(file); (len = in.read(buffer, 0, 1024)) != -1; digest.update(buffer, 0, len)) {
                    ;
                }

                in.close();
                // Signum 1 keeps the value non-negative, and %032x restores the leading zeros that
                // BigInteger drops: a digest that starts 0x00 0x1f prints as "001f...".
                BigInteger bi = new BigInteger(1, digest.digest());
                value = String.format("%032x", bi);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return value;
        }
    }

    /**
     * Called once per run, with true once the connection and revHandler exist, or false if
     * connecting or opening the streams throws IOException.
     */
    public interface OnFirewareThreadCreatedListener {
        void onFirwareThreadCreated(boolean succeedOrNot);
    }
}
