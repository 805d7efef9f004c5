/*
 * Lists the Wi-Fi network the phone is on as a one-item grid, connects to it on tap, and moves
 * locally stored files into a second folder before opening the local album. onStart registers
 * ScanResultReceiver and starts a Wi-Fi scan loop on the handler; onPause unregisters the
 * receivers and clears every handler message. A connect attempt sets bConnecting, shows the wait
 * dialog and arms a 13-second MSG_CONNECT_TIMEOUT. NetworkStateReceiver, an authentication error
 * or the timeout then ends the attempt, with bConnecting checked under mConnectLock so that only
 * one of them acts. The photo button moves files once, records that in shared preferences, and
 * afterwards opens the album directly.
 */
package com.selnelor.dv.devicemanage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gku.alex.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.dlg.Wifipasswdinputfrag;
import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.localimage.LocalAlbumActivity;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.FileUtils;
import com.selnelor.dv.refesh.MediaScanTask;
import com.selnelor.dv.setting.PhonePreferActivity;
import com.selnelor.dv.ui.CustomDialog_Progress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DeviceManageActivity extends Activity implements AdapterView.OnItemClickListener {

    public static final String TAG = "DeviceManageActivity";

    private GridView gvDeviceList;
    private DeviceAdapter adapter = new DeviceAdapter();

    private ImageView imgRefresh;

    private CustomDialog_Progress mProgressdlg;

    private Wifipasswdinputfrag mWifi_passwdInput;

    public static final int MSG_SCAN_WIFI = 5000;
    public static final int MSG_CONNECT_TIMEOUT = 5001;
    public static final int MSG_CONNECT_AP = 5002;

    /**
     * Refreshed from WifiManager.getScanResults() each time ScanResultReceiver sees a scan-result
     * or network-state broadcast.
     */
    private List<ScanResult> wifiScanList;
    private HiWifiManager mHiWifiManager;
    private ScanResultReceiver scanResultReceiver;
    private NetworkStateReceiver networkStateReceiver;

    /**
     * True from the start of a connect attempt until the timeout, a matching network-state
     * broadcast, an authentication error or onPause ends it; the timeout and NetworkStateReceiver
     * read and clear it inside mConnectLock.
     */
    private boolean bConnecting = false;

    /**
     * SSID and stored key for a tap on the grid; saveKey and cleanKey persist or remove this pair,
     * and NetworkStateReceiver compares the connected SSID against it.
     */
    private String connectingSSID = "";
    private String connectingKey = "";

    /**
     * Target of connectAP; an empty string means nothing is waiting, and loadData posts
     * MSG_CONNECT_AP only when this equals the currently connected SSID.
     */
    private String waitforToConnectSSID = "";
    private String waitforToConnectKey = "";

    private View imgPhoto;
    private View imgSetting;

    /**
     * Set in onCreate so that the static scanFile can build its MediaScanTask without an instance.
     */
    public static Context mContext;

    /**
     * Filled by scanFile's callback with one MediaModel per scanned album item; each callback
     * replaces the earlier contents.
     */
    public static ArrayList<MediaModel> list = new ArrayList<>();

    /**
     * Guards the check-and-clear of bConnecting so that the timeout and a successful connection
     * cannot both finish the same attempt.
     */
    public static final Object mConnectLock = new Object();
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Value of the "sync" preference read on the last photo-button tap; false means files have not
     * yet been moved.
     */
    boolean isSynchronization;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_manage);
        mContext = this;
        gvDeviceList = (GridView) findViewById(R.id.gvDeviceList);
        imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
        imgPhoto = findViewById(R.id.ibphoto);
        imgSetting = findViewById(R.id.ibsetting);

        gvDeviceList.setSelector(new ColorDrawable(0)); // make grid item with no any drawable when focused.

        // Used for scanning, connecting, and for saving, reading and removing the key stored for
        // each SSID.
        mHiWifiManager = new HiWifiManager(this, true);

        gvDeviceList.setOnItemClickListener(this);

        // Returning true consumes the long press, so no regular click follows it.
        gvDeviceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 长按不需要删除功能。
                return true;
            }
        });
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // editor is created only here, and showProgressDialog writes through it, so the
                // file move must start from this button.
                sp = getSharedPreferences("File", MODE_PRIVATE);
                editor = sp.edit();
                isSynchronization = sp.getBoolean("sync", false);
                // The move runs only while "sync" is still false; once a move succeeds, later taps
                // go straight to LocalAlbumActivity.
                if (!isSynchronization) {
                    synchronizationFile(isSynchronization);
                } else {
                    Intent intent = new Intent(DeviceManageActivity.this, LocalAlbumActivity.class);
                    startActivity(intent);
                }
            }
        });
        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到设置界面。
                Intent intent = new Intent(DeviceManageActivity.this, PhonePreferActivity.class);
                startActivity(intent);
            }
        });
        // Runs once at creation so that G.dv.ip holds the ".1" address of the current subnet
        // before any tap.
        guessDeviceIP();
    }

    /**
     * Scans FileUtils.getMediaPath() in a MediaScanTask and, when the callback arrives, rebuilds
     * the static list with path, an empty string, 0 and each item's length; onResume calls this
     * every time the screen returns.
     */
    public static void scanFile() {
        MediaScanTask scanTask = new MediaScanTask(mContext, FileUtils.getMediaPath(), 5);
        scanTask.setResultCallback(new MediaScanTask.CallBack() {
            @Override
            public void onScanResultCallback(List<AlbumItemModel> data) {
                // Clearing first means the list mirrors only the newest scan result; a scan that
                // returns nothing leaves it empty.
                if (list.size() != 0) {
                    list.clear();
                }
                for (int i = 0; i < data.size(); i++) {
                    list.add(new MediaModel(data.get(i).getPath(), "", 0, data.get(i).getLength()));
                    Log.d("66656565655665", "onScanResultCallback:  ------------------" + "  " + data.get(i).getPath() + "               " + data.get(i).getLength());
                }
            }
        });
        scanTask.execute();
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with request code 6 if it is missing; otherwise starts the
     * move at once. onRequestPermissionsResult calls back in with the same flag once the user
     * answers.
     */
    private void synchronizationFile(boolean isSynchronization) {
        if (!isSynchronization) {
            if (ContextCompat.checkSelfPermission(DeviceManageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(DeviceManageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
            } else {
                showProgressDialog();

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Retries only when code 6 came back granted; a denial, an empty result from a cancelled
        // request, or any other code shows the reminder toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 6) {
            synchronizationFile(isSynchronization);
        } else {
            Toast.makeText(DeviceManageActivity.this, "你还有文件没有同步，请授予文件读写权限", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showSynchDialog() {
        Log.d("786452132131321", "onCreate: ----------4-------------  ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.sync_file)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
            }
        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a non-cancelable progress dialog, then calls moveFile on the same thread, so the
     * dialog is dismissed as soon as moveFile returns. Success stores "sync"=true and posts
     * message 1000 to open the album; failure shows a toast and offers a retry.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.sync_ing));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // moveFile returns true once the source folder could be listed, even if that folder holds
        // no entries, so an empty folder still marks the sync as done.
        if (moveFile()) {
            progressDialog.dismiss();
            editor.putBoolean("sync", true);
            editor.commit();
            handler.sendEmptyMessage(1000);
        } else {
            progressDialog.dismiss();
            Toast.makeText(DeviceManageActivity.this, getResources().getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
            // Choosing yes in this dialog calls showProgressDialog again, so the user can retry
            // any number of times.
            syncTryAgain();
        }
    }

    private void syncTryAgain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.sync_again)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                showProgressDialog();
            }
        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Log.d("786452132131321", "showProgressDialog: -------------------------6");
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Runs on the thread that created the activity, so connectAP, the dialog calls and
     * startActivity from these cases happen there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Self-rescheduling scan loop: each run requests a scan and queues the next one 2
                // s later, until onPause or a double back press removes all messages.
                case MSG_SCAN_WIFI:
                    mHiWifiManager.startScan();
                    sendEmptyMessageDelayed(MSG_SCAN_WIFI, 2 * 1000);
                    break;
                case MSG_CONNECT_TIMEOUT: {
                    // If bConnecting is already false, a success, an authentication error or
                    // onPause has ended this attempt, so the timeout does nothing.
                    synchronized (mConnectLock) {
                        if (!bConnecting) {
                            break;
                        }
                        bConnecting = false;
                        closeWaitDialog();
                        ToastManager.displayToast(DeviceManageActivity.this, R.string.connect_timeout);
                    }
                }
                break;

                case MSG_CONNECT_AP: {
                    connectAP();
                }
                break;
                // Sent by showProgressDialog after a successful move.
                case 1000:
                    // 文件同步完成，打开本地相册
                    try {
                        // Blocks this handler's thread for 1.5 s before the album opens.
                        Thread.sleep(1500);
                        Intent intent = new Intent(DeviceManageActivity.this, LocalAlbumActivity.class);
                        startActivity(intent);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                // msg.obj must be a String, the key to use; a connect thread starts only when arg1
                // is 2, and other values just store the key.
                case 2:
                    connectingKey = (String) msg.obj;
                    Log.d("DeviceManageActivity", "msg.arg1:" + msg.arg1);
                    if (msg.arg1 == 2) {
                        startConnectThread();
                    }
                    break;
            }
        }
    };


    /**
     * Moves every entry directly under G.localDataPath into G.localUpdateDataPath. Returns false
     * with no toast if either folder is null, and false with a toast if the source cannot be
     * listed.
     */
    private boolean moveFile() {
        boolean isMoved = false;
        File fileRoot = G.localDataPath;
        if (fileRoot != null) {
            String strTempPath = fileRoot.getAbsolutePath() + "/";
            File NfileRoot = G.localUpdateDataPath;
            if (NfileRoot != null) {
                String NstrTempPath = NfileRoot.getAbsolutePath() + "/";
                // Paths are absolute and not recursive; a subfolder is moved as one entry by
                // renameTo.
                Vector<String> paths = GetFileName(strTempPath);
                if (paths != null) {
                    for (int i = 0; i < paths.size(); i++) {
                        move(paths.get(i), NstrTempPath);
                    }
                    // Set once the loop finishes; the outcome of each single move does not affect
                    // it.
                    isMoved = true;
                } else {
                    Toast.makeText(this, "没有可同步的文件", Toast.LENGTH_SHORT).show();
                }
            }
        }
        return isMoved;
    }

    /**
     * 移动
     *
     * @param oldPath
     * @param newPath
     */
    public void move(String oldPath, String newPath) {
        // newPath must end with "/" because the target is built by plain concatenation; moveFile
        // supplies that. For example, "/a/x.jpg" moved into "/b/" becomes "/b/x.jpg".
        File oldFile = new File(oldPath);
        File fnewpath = new File(newPath);
        //创建目标目录
        if (!fnewpath.exists()) {
            fnewpath.mkdirs();
        }
        File fnew = new File(newPath + oldFile.getName());
        // If a file of the same name already exists in the target, nothing happens and the source
        // stays where it was.
        if (!fnew.exists()) {
            //直接重命名文件名要移动的地方，实现移动
            oldFile.renameTo(fnew);
            // After the rename, the media scanner indexes the new path, and
            // ACTION_MEDIA_SCANNER_SCAN_FILE is broadcast with the URI it returns.
            MediaScannerConnection.scanFile(this, new String[]{fnew.getAbsolutePath()}, new String[]{"application/octet-stream"}, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * 获得该目录下所有文件
     *
     * @param fileAbsolutePath 文件所在路径
     * @return 文件路径列表，目录无法读取时为null
     */
    public Vector<String> GetFileName(String fileAbsolutePath) {
        // listFiles returns null when the path is not a directory or cannot be read; that null is
        // passed on, so the caller can tell it apart from an empty folder, which gives an empty
        // Vector.
        Vector<String> vecFile = new Vector<String>();
        File file = new File(fileAbsolutePath);
        File[] subFile = file.listFiles();
        if (subFile == null) {
            return null;
        }
        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            String filename = subFile[iFileLength].getAbsolutePath();
            vecFile.add(filename);
        }
        return vecFile;
    }

    /**
     * Resets any connect state left over, reloads the one-item grid, registers ScanResultReceiver
     * for scan-result, supplicant-state and network-state broadcasts, and starts the scan loop.
     * onPause undoes the registration and the loop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        bConnecting = false;
        closeWaitDialog();
        connectingSSID = "";
        connectingKey = "";
        adapter.loadData();
        gvDeviceList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        scanResultReceiver = new ScanResultReceiver();
        // SUPPLICANT_STATE_CHANGED_ACTION is included so that authentication errors can end a
        // connect attempt early.
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(scanResultReceiver, filter);

        handler.sendEmptyMessage(MSG_SCAN_WIFI);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        adapter.loadData();
        adapter.notifyDataSetChanged();
        scanFile();
    }

    /**
     * Unregisters both receivers and nulls them, so the null checks here, and the one in the
     * connect threads, register each receiver at most once per cycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }

        if (scanResultReceiver != null) {
            unregisterReceiver(scanResultReceiver);
            scanResultReceiver = null;
        }

        // A null token removes every pending message, which stops the scan loop and cancels any
        // pending connect timeout.
        handler.removeCallbacksAndMessages(null);

        bConnecting = false;
        closeWaitDialog();

        // The password dialog is dismissed only when the activity is not finishing.
        if (mWifi_passwdInput != null && !isFinishing()) {
            mWifi_passwdInput.dismiss();
            mWifi_passwdInput = null;
        }
    }

    private void guessDeviceIP() {
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipAddress = Formatter.formatIpAddress(ip);
        int lastDot = ipAddress.lastIndexOf('.');
        // substring keeps everything before the last dot, so only the last octet is replaced.
        String deviceIP = ipAddress.substring(0, lastDot) + ".1";
        G.dv.ip = deviceIP;
        G.DEFAULTE_IP = deviceIP;
    }

    /**
     * Consumes every touch that no child view handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Connects to waitforToConnectSSID using the key stored for it. If the SSID or its stored key
     * is null, it clears bConnecting and the wait dialog and stops without connecting.
     */
    protected void connectAP() {
        G.dv.setIP(G.dv.getDefaultIP());

        // Only null is rejected here; an empty string gets through to getDevicePassword.
        if (waitforToConnectSSID == null) {
            Log.d(TAG, "connectAP waitforToConnectSSID is null");
            bConnecting = false;
            closeWaitDialog();
            return;
        }

        // The key comes only from mHiWifiManager's stored key for this SSID; no password is asked
        // for here.
        waitforToConnectKey = mHiWifiManager.getDevicePassword(waitforToConnectSSID);
        if (waitforToConnectKey == null) {
            Log.d(TAG, "connectAP waitforToConnectKey is null");
            bConnecting = false;
            closeWaitDialog();
            return;
        }

        // Disconnecting and reconnecting run off the handler thread; the network-state receiver is
        // registered afterwards, from that thread.
        new Thread() {
            @Override
            public void run() {
                mHiWifiManager.disconnectWifi();
                mHiWifiManager.connectNetwork(Utility.doubleQuote(waitforToConnectSSID)
                        , Utility.doubleQuote(waitforToConnectKey));

                if (networkStateReceiver == null) {
                    networkStateReceiver = new NetworkStateReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.net.wifi.STATE_CHANGE");
                    registerReceiver(networkStateReceiver, filter);
                }
            }
        }.start();
        // in case connecting to DV is too slow. (fail to launch main event)
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        // Removing any earlier timeout first leaves only one 13-second deadline per attempt.
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13 * 1000);
        // Set after the thread starts, but a state broadcast reaches NetworkStateReceiver through
        // the main thread, which is busy until this method returns, so the flag is already true
        // when the receiver checks it.
        bConnecting = true;
        showWaitDialog();
    }

    /**
     * Stores connectingKey for connectingSSID after a successful connection; any null field skips
     * the save.
     */
    private void saveKey() {
        if ((mHiWifiManager == null) || (connectingSSID == null) || (connectingKey == null)) {
            return;
        }
        mHiWifiManager.saveDeviceInfo(connectingSSID, connectingKey);
    }

    /**
     * Forgets the key stored for connectingSSID after an authentication error, so the next attempt
     * does not reuse a wrong password.
     */
    private void cleanKey() {
        if ((mHiWifiManager == null) || (connectingSSID == null) || (connectingKey == null)) {
            return;
        }
        mHiWifiManager.removeDeviceInfo(connectingSSID);
    }


    /**
     * Time of the last back press that showed the exit toast; zero at first, so the first press
     * always shows it.
     */
    private long lastBackPressedTime = 0;

    @Override
    public void onBackPressed() {
        // Two presses less than 2000 ms apart exit. Presses at t=0 and t=1500 finish the activity;
        // a second press at t=2500 only shows the toast again and restarts the window from 2500.
        long pressTime = System.currentTimeMillis();
        if (pressTime - lastBackPressedTime < 2000) {
            handler.removeCallbacksAndMessages(null);
            finish();
        } else {
            ToastManager.displayToast(DeviceManageActivity.this, R.string.press_again_quit);
            lastBackPressedTime = pressTime;
        }
    }

    /**
     * Records the tapped SSID and its stored key, then on a background thread calls
     * G.dv.getDeviceAttr. If that returns -1, a toast is shown; if the phone is already on this
     * SSID with an IP, MainActivity opens. In any other case nothing further happens here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        final GridItem item = adapter.data.get(position);

        guessDeviceIP();
        Log.i(TAG, "modify dv, IP:" + item.ipaddr);

        // Set before the thread starts so that NetworkStateReceiver, saveKey and cleanKey see this
        // SSID.
        connectingSSID = item.ssid;
        connectingKey = mHiWifiManager.getDevicePassword(connectingSSID);

        // 如果连上了，就直接进入预览界面。
        final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // The connection info and detailed state are captured now, on the UI thread, and the
        // background thread checks this snapshot rather than a fresh reading.
        final WifiInfo currentInfo = wifiManager.getConnectionInfo();
        final NetworkInfo.DetailedState detailState = WifiInfo
                .getDetailedStateOf(currentInfo.getSupplicantState());
        Log.d(TAG, "detailState=" + detailState.toString());

        Log.d("45644645", "onItemClick:  ---------------   " + connectingSSID + "    ");
        new Thread() {
            public void run() {
                // The toast needs the UI thread, so it is posted through runOnUiThread before the
                // thread returns.
                if (G.dv.getDeviceAttr(G.dv.deviceAttr) == -1) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ToastManager.displayToast(DeviceManageActivity.this, R.string.do_not_find_devices);
                        }
                    });
                    return;
                }

                // getSSID wraps names in double quotes, which are stripped before comparing with
                // the stored item SSID. OBTAINING_IPADDR counts as connected only together with
                // the non-zero IP test.
                if ((currentInfo != null) && (currentInfo.getSSID() != null)
                        && (currentInfo.getSSID().replace("\"", "").equals(item.ssid))
                        && ((detailState == NetworkInfo.DetailedState.CONNECTED)
                        || (detailState == NetworkInfo.DetailedState.OBTAINING_IPADDR))
                        && (currentInfo.getIpAddress() != 0)) {
                    Log.i(TAG, "already connected to DV:" + currentInfo.getSSID());
                    Log.i(TAG, "currentInfo.getSupplicantState():" + currentInfo.getSupplicantState());
                    Log.i(TAG, "wifiManager.getWifiState():" + wifiManager.getWifiState());

                    // Stores the SSID in G.dv.prefer.dvName before MainActivity starts.
                    G.dv.prefer.dvName = item.ssid;

                    Intent intent = new Intent(DeviceManageActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        }.start();
    }

    /**
     * Same sequence as connectAP but using connectingSSID and connectingKey, and it does not check
     * them for null first. Handler message 2 calls this after putting the key in connectingKey.
     */
    private void startConnectThread() {
        new Thread() {
            @Override
            public void run() {
                mHiWifiManager.disconnectWifi();

                mHiWifiManager.connectNetwork(Utility.doubleQuote(connectingSSID)
                        , Utility.doubleQuote(connectingKey));

                if (networkStateReceiver == null) {
                    networkStateReceiver = new NetworkStateReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.net.wifi.STATE_CHANGE");
                    registerReceiver(networkStateReceiver, filter);
                }
            }
        }.start();
        // in case connecting to DV is too slow. (fail to launch main event)
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13 * 1000);
        bConnecting = true;
        showWaitDialog();
    }

    /**
     * Registered only by the connect threads. It ends an attempt once the phone reports CONNECTED
     * or OBTAINING_IPADDR on the awaited SSID.
     */
    class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                Log.d(TAG, "NetworkInfo.DetailedState=" + state.toString());

                // A state broadcast can arrive before an IP is assigned; for connectingSSID the IP
                // is checked again below.
                if ((state == NetworkInfo.DetailedState.CONNECTED)
                        || (state == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                    String ssid = mHiWifiManager.getConnectWifiName();
                    if ((adapter.data == null) || (ssid == null)) {
                        return;
                    }

                    // A match with waitforToConnectSSID only cancels the timeout and clears the
                    // waiting state; it does not open MainActivity.
                    if ((!waitforToConnectSSID.equals("")) && (ssid.equals(Utility.removeDoubleQuote(waitforToConnectSSID)))) {
                        handler.removeMessages(MSG_CONNECT_TIMEOUT);
                        waitforToConnectSSID = "";
                        waitforToConnectKey = "";
                        bConnecting = false;
                        closeWaitDialog();
                        return;
                    }

                    // SSIDs are compared with quotes removed, because connect calls pass them
                    // wrapped in double quotes.
                    if ((!connectingSSID.equals("")) && (ssid.equals(Utility.removeDoubleQuote(connectingSSID)))) {
                        // wait until an IP address has been assigned
                        if (mHiWifiManager.getConnectWifiInfo().getIpAddress() != 0) {
                            // Rechecking bConnecting under the lock means that, if the timeout
                            // already fired, this late success is ignored instead of opening
                            // MainActivity.
                            synchronized (mConnectLock) {
                                if (!bConnecting) {
                                    return;
                                }
                                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                                bConnecting = false;
                                closeWaitDialog();
                                Log.d(TAG, "startActivity MainActivity." + state.toString());
                                saveKey();
                                guessDeviceIP();
                                startActivity(new Intent(DeviceManageActivity.this, MainActivity.class));
                            }
                        }
                    }
                }
            } else {
                Log.d(TAG, "NetworkStateReceiver:" + action);
            }
        }
    }

    /**
     * Reuses the dialog if it still exists; closeWaitDialog nulls it, so the next call builds a
     * new one.
     */
    private void showWaitDialog() {
        if (mProgressdlg == null) {
            CustomDialog_Progress.Builder builder = new CustomDialog_Progress.Builder(
                    this);
            builder.setTitle(getString(R.string.device_connect));
            builder.setMessage(getString(R.string.please_wait));
            mProgressdlg = builder.create();
            mProgressdlg.setCanceledOnTouchOutside(false);
            mProgressdlg.setCancelable(false);
            // Back is the only way to react while the dialog blocks input; routing it to
            // onBackPressed keeps the double-press exit working.
            mProgressdlg
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN
                                    && keyCode == KeyEvent.KEYCODE_BACK) {
                                Log.d(TAG, "KeyEvent.KEYCODE_BACK4");
                                onBackPressed();
                                return true;
                            }
                            return false;
                        }
                    });
        }
        mProgressdlg.show();
    }

    private void closeWaitDialog() {
        // When the activity is finishing the dialog is left alone and mProgressdlg keeps its
        // value.
        if (mProgressdlg != null && !isFinishing()) {
            mProgressdlg.dismiss();
            mProgressdlg = null;
        }
    }

    /**
     * Keeps Wi-Fi switched on and the grid current, and ends a connect attempt when the supplicant
     * reports an authentication error.
     */
    class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    || action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    NetworkInfo.DetailedState detailState = info.getDetailedState();
                    Log.d(TAG, "info.state = " + detailState);
                    // Any DISCONNECTED state turns Wi-Fi back on, so scanning can continue.
                    switch (detailState) {
                        case DISCONNECTED:
                            manager.setWifiEnabled(true);
                            break;
                        default:
                            break;
                    }
                }
                // Runs for both actions, so a plain state change also reloads the grid from the
                // current connection.
                wifiScanList = manager.getScanResults();
                adapter.loadData();
                adapter.notifyDataSetChanged();
            } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                // Only ERROR_AUTHENTICATING is handled; a broadcast without the extra reads the
                // default -1 and is ignored.
                if (errorCode == WifiManager.ERROR_AUTHENTICATING) {
                    ToastManager.displayToast(DeviceManageActivity.this,
                            R.string.password_error);
                    handler.removeMessages(MSG_CONNECT_TIMEOUT);
                    bConnecting = false;
                    closeWaitDialog();
                    cleanKey();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One grid cell; loadData fills ssid and bssid, and capabilities is not set anywhere here.
     */
    public static class GridItem {
        public String bssid;
        public String ssid;
        /**
         * Initialised when the item is built, so it holds whatever default IP exists at that
         * moment, not a later value from guessDeviceIP.
         */
        public String ipaddr = G.dv.getDefaultIP();
        public String capabilities;
    }

    /**
     * Adapter over data, which loadData rebuilds; callers must call notifyDataSetChanged
     * afterwards.
     */
    class DeviceAdapter extends BaseAdapter {

        public List<GridItem> data = new ArrayList<GridItem>();

        /**
         * Synchronized because it runs from lifecycle methods and from ScanResultReceiver. After
         * each call data has exactly one entry, built from the current connection.
         */
        public synchronized void loadData() {
            data.clear();
            GridItem dv;

            // the currently connected network is listed as the device
            WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = manager.getConnectionInfo();

            dv = new GridItem();
            // Quotes are stripped, so "\"Cam01\"" becomes Cam01, the form that onItemClick and the
            // comparison below expect.
            dv.ssid = wifiInfo.getSSID().replace("\"", "");
            dv.bssid = wifiInfo.getBSSID();
            data.add(dv);

            // A pending target that is now the connected network triggers MSG_CONNECT_AP through
            // the handler rather than a direct call.
            if (!waitforToConnectSSID.equals("") && waitforToConnectSSID.equals(dv.ssid)) {
                handler.sendEmptyMessage(MSG_CONNECT_AP);
            }
        }

        @Override
        public boolean isEmpty() {
            return data.size() == 0;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        /**
         * Inflates a row only when no recycled view is passed in; recycled rows reuse the
         * ViewHolder stored in their tag.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.device_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tvWifiName = (TextView) view.findViewById(R.id.tvWifiName);
                viewHolder.ivCameraIcon = (ImageView) view.findViewById(R.id.ivCameraIcon);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();// 否则，就得靠tag把Holder拿出来。
            }

            GridItem config = data.get(i);
            String ssid = data.get(i).ssid;

            viewHolder.tvWifiName.setText(ssid);
            // Every row gets the same selector icon whatever its SSID.
            viewHolder.ivCameraIcon.setImageResource(R.drawable.selector_device_wifi);

            return view;
        }
    }

    /**
     * Holds the two child views of a row so that findViewById runs once per inflated row.
     */
    static class ViewHolder {
        TextView tvWifiName;
        ImageView ivCameraIcon;
    }
}
