/*
 * Connects to the camera at CameraParmeras.baseIp on port 8080 and runs two threads over that one
 * socket. A reader thread turns each text line from the device into a what=1 Message for the
 * handler given to the constructor. The thread running run() prepares a Looper, creates revHandler
 * on it and then reports through mOnThreadCreatedListener, so a caller can post to revHandler only
 * after that callback. Each message revHandler handles writes one request frame asking for
 * /mnt/language.xml. If the connection fails, the callback never fires and revHandler stays null.
 */
package com.selnelor.dv.ui.data.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.model.MessageCMD;
import com.selnelor.dv.ui.data.model.RegisterDeviceToServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ClientThread implements Runnable{
    public interface OnThreadCreatedListener{
        void onThreadCreated(boolean IsCreated);
    }

    private static final String TAG ="lzy";
    private Socket socket;
    /**
     * Bound to the Looper of the thread running run(), and null until run() has connected and
     * called Looper.prepare.
     */
    public Handler revHandler;
    private Handler handler;
    private BufferedReader br;
    private OutputStream os;
    public ClientThread.OnThreadCreatedListener mOnThreadCreatedListener;

    public void setOnThreadCreatedListener(ClientThread.OnThreadCreatedListener mOnThreadCreatedLitener){
        mOnThreadCreatedListener = mOnThreadCreatedLitener;
    }

    /**
     * 构造函数
     * @param handler
     *            UI线程传入的handler参数
     */

    public ClientThread(Handler handler){
        this.handler = handler;

    }

    /**
     * 线程run方法，用于连接设备
     */
    @Override
    public void run(){
        // 创建socket连接

        socket = new Socket();
        try {
            // Blocks for up to 10000 ms; a timeout or refusal lands in the outer catch, which
            // skips the listener.
            socket.connect(new InetSocketAddress(CameraParmeras.baseIp,8080),10000);
            Log.d("454121244444", "run:  ------xml--------------  建立了socket连接");

            br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
            os = socket.getOutputStream();

            //启动新线程读取服务器本身在向手机传数据，手机给接受到的数据放到message,handler进行处理。
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("454121244444", "run:  ----------------------   开始读取相机的xml信息");
                        // Ends when readLine returns null at end of stream; after the socket is
                        // closed below, the next read fails and the catch ends this thread.
                        while (true){
                            String msgfromServer = br.readLine();
                            if (msgfromServer == null){
                                break;
                            }

                            msgfromServer.trim();
                            Log.d("454121244444", "run:  -------------------  " + msgfromServer);
                            // Drops any text before the first '<', so "ab<item/>" becomes
                            // "<item/>"; lines without '<' pass through unchanged.
                            if (!msgfromServer.startsWith("<") && msgfromServer.contains("<")) {
                                msgfromServer=msgfromServer.substring(msgfromServer.indexOf("<"),msgfromServer.length());
                            }

                            Message msg = new Message();
                            msg.what =1;
                            msg.obj = msgfromServer;
                            handler.sendMessage(msg);

                            if (msgfromServer.contains("</language>")){
                                os.close();
                                Log.d("454121244444", "run:  -------------------  关闭 socket");
                                socket.close();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            //将手机需要指定的消息放到message里面，以便和服务器交互。 启动handler来把消息发送给服务器
            Looper.prepare();
            // Created after Looper.prepare so it binds to this thread. The message contents are
            // ignored, so every message sends the same request.
            revHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {

                    try {
                        MessageCMD messageCMD = new MessageCMD();
                        messageCMD.CMD = 0;
                        messageCMD.DATA="/mnt/language.xml";
                        messageCMD.DATA_LENTH=messageCMD.DATA.length();
                        RegisterDeviceToServer Devic = new RegisterDeviceToServer(messageCMD.CMD, messageCMD.DATA_LENTH,messageCMD.DATA);
                        os.write(Devic.getBuf());
                        Log.d("454121244444", "handleMessage:  --------xml----------   发送结构体消息");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            // Runs on this background thread after revHandler is assigned, which lets the listener
            // post to it at once.
            if (mOnThreadCreatedListener !=null) {
                Log.d("4541212", "run: -----------------   不是空");
                mOnThreadCreatedListener.onThreadCreated(true);
            }
            // Blocks here, dispatching revHandler messages on this thread.
            Looper.loop();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
