/*
 * Runs a background thread for the life of the service that polls the camera once a second and
 * broadcasts only changes. onCreate starts the thread, and onDestroy clears the volatile flag it
 * loops on. Each pass fetches the CGI reply, parses its var lines with StringParser and compares
 * mode, state and event with the last values broadcast.
 */
package com.selnelor.dv.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selnelor.dv.ui.config.CameraParmeras;

import java.net.HttpURLConnection;
import java.util.TreeMap;

/**
 * The camera's sync messages: asks the camera for its mode, state and event every second and
 * broadcasts MESSAGE_ACTION when one of them changed, with "data" in the text form that
 * HttpProxy.syncData builds and SyncMessageManager reads.
 */
public class MessageService extends Service {
    private static final String TAG = "MessageService";
    public static final String MESSAGE_ACTION = "com.gku.xtugo.MESSAGE_ACTION";
    private static final int TICK_TIME = 1000;

    /**
     * Volatile so the poll thread sees the false written by onDestroy without other
     * synchronization.
     */
    private volatile boolean bRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bRunning = true;
        new Thread("MessageThread") {
            @Override
            public void run() {
                String last = null;
                while (bRunning) {
                    // Built again on every pass, so a change to BaseUrl or IsNewAPP takes effect
                    // on the next tick.
                    String url = CameraParmeras.BaseUrl + (CameraParmeras.IsNewAPP ? "getcurallinfo.cgi" : "getallinfo.cgi");
                    HttpResult result = HttpProxy.doHttpGetForContent(url);
                    TreeMap<String, String> map = new TreeMap<String, String>();
                    if (result.statusCode == HttpURLConnection.HTTP_OK
                            && StringParser.getMap(result.content, map) > 0) {
                        // pasttime is left out of the key, so a change in running time alone never
                        // triggers a broadcast; a missing key appears as "null" in the string.
                        String key = map.get("mode") + "/" + map.get("state") + "/" + map.get("event");
                        // Checked again after the slow request so that a reply arriving after
                        // onDestroy is not broadcast.
                        if (bRunning && !key.equals(last)) {
                            last = key;
                            send(map);
                        }
                    }
                    // Also sleeps after a failed request, so a lost camera is retried once a
                    // second.
                    try {
                        Thread.sleep(TICK_TIME);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread.
                        return;
                    }
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        bRunning = false;
        super.onDestroy();
    }

    private void send(TreeMap<String, String> map) {
        String data = HttpProxy.syncData(map.get("mode"), map.get("state"), map.get("event"), map.get("pasttime"));
        Log.d(TAG, data);
        Intent intent = new Intent(MESSAGE_ACTION);
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }
}
