/*
 * Shows a splash screen for the current app type, asks for storage and then coarse-location
 * permission, probes the camera over Wi-Fi and then opens HomeActivity. onCreate starts the
 * permission chain in checkPermissions. A grant reported to onRequestPermissionsResult re-enters
 * the chain. A denial offers the app settings page, and onResume restarts the chain after the user
 * returns. With both permissions held, loadDatas fills the shared camera state in CameraParmeras
 * and DV, either from a background HTTP call or by clearing it, and then posts to homeHandler.
 * homeHandler calls startHomeActivity, which switches screens after a 1500 ms delay.
 */
package com.selnelor.dv.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gku.alex.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.SharedPreferencesUtils;
import com.selnelor.dv.ui.data.UpdateVersionUtils;
import com.selnelor.dv.ui.model.CameraInfors;

import java.util.Locale;

public class WelcomeActivity extends Activity {

    /**
     * Delay handler made by startHomeActivity; it stays null until homeHandler first runs, which
     * is why onDestroy checks it before clearing.
     */
    private Handler handler;
    private ImageView img;
    private RelativeLayout background;
    /**
     * Set when the OK button sends the user to the settings page. onResume clears it and restarts
     * the chain from storage, so returning from settings re-checks what the user changed there.
     */
    boolean IsOut;
    private String permission = "";
    /**
     * Created during construction on the UI thread, so the probe thread's sendEmptyMessage is
     * handled on the main looper, where starting an activity is allowed. Any message, whatever its
     * what value, opens the home screen.
     */
    private Handler homeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startHomeActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        img = findViewById(R.id.background_img);
        background = findViewById(R.id.img);
        // The country matters only for XTU, where "CN" picks the Chinese start image. An app type
        // not listed keeps the layout's own image and background.
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String country = locale.getCountry();
        if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_XTU){
            if(country.equals("CN")){
                img.setImageResource(R.drawable.pic_start_page_zh);
            }else{
                img.setImageResource(R.drawable.pic_start_page);
            }
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            background.setBackgroundColor(getResources().getColor(R.color.xtu_background_color));
        }else if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_YUTU){
            img.setImageResource(R.drawable.pic_start_page_yutu);
            background.setBackgroundColor(getResources().getColor(R.color.yutupro_background_color));
        }else if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_LAMAX){
            img.setImageResource(R.drawable.pic_start_page_lamax);
            background.setBackgroundColor(getResources().getColor(R.color.lamax_background_color));
        }else if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_X9){
            img.setImageResource(R.drawable.pic_start_page_x9);
            background.setBackgroundColor(getResources().getColor(R.color.x9_background_color));
        }else if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_SUPERMO){
            img.setImageResource(R.drawable.pic_start_page_supermo);
            background.setBackgroundColor(getResources().getColor(R.color.supermo_background_color));
        } else if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_CADDX){
            img.setImageResource(R.drawable.pic_start_page_caddx);
            background.setBackgroundColor(getResources().getColor(R.color.lamax_background_color));
        }
        // Storage comes first; the location check only follows once storage is granted.
        checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        System.out.print("测试提交");
    }

    /**
     * Both steps use request code 6. If storage is granted, the method recurses into the location
     * branch, and if location is granted it calls loadDatas. A missing permission triggers a
     * system request instead, and the answer continues in onRequestPermissionsResult. Any string
     * other than coarse location is treated as the first step.
     */
    private void checkPermissions(String permission) {
        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (ContextCompat.checkSelfPermission(WelcomeActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 6);
            } else {
                loadDatas();
            }
        } else {
            if (ContextCompat.checkSelfPermission(WelcomeActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{permission}, 6);
            } else {
                checkPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this flag, every resume, including the one right after onCreate, would start a
        // second permission check.
        if (IsOut) {
            IsOut = false;
            checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is read, because each request here carries a single permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 6) {
            if (permissions.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                loadDatas();
            } else {
                // After a grant, the chain is re-entered at the location step. If location is
                // already held, that call goes straight to loadDatas.
                checkPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        } else {
            // A denial, an interrupted request (no results) or any other request code lands here.
            // OK opens this app's details page in system settings, and Cancel closes the splash
            // screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
            builder.setTitle(getResources().getString(R.string.permisson_tips)).setMessage(getResources().getString(R.string.permisson_content))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            dialog.dismiss();
                            // Set before leaving so that onResume restarts the permission chain on
                            // return from settings.
                            IsOut = true;
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            dialog.dismiss();
                        }
                    })
            ;
            builder.create();
            builder.show();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Each path sends exactly one message to homeHandler, so the home screen opens whether or not the
     * camera answers. loadLocalPreferences runs right after the thread starts and does not wait
     * for the probe.
     */
    private void loadDatas() {
        // Without Wi-Fi, no probe is made: the camera is marked disconnected and home opens after
        // the splash delay.
        if (isWifi(this)) {
            String url = guessDeviceIP();
            CameraParmeras.baseIp = url;
            String baseUrl = "http://" + url + "/cgi-bin/hi3510/";
            url = baseUrl + "getdeviceattr.cgi?";
            final String finalUrl = url;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // This is a blocking network call, so it runs off the UI thread. The globals
                    // written below are set before the message to homeHandler is sent.
                    CameraInfors cameraInfors = HttpProxy.doForGetDeviceInfor(finalUrl);
                    // Only a non-null device record counts as connected. The else branch clears
                    // the same two DV fields, so no record from an earlier run is kept.
                    if (cameraInfors != null) {
                        DV.cameraInfors = cameraInfors;
                        Log.d("1231546456", "run:  --------Welcome----------------    连上相机了");
                        DV.IsConnectCamera = true;
                        CameraParmeras.VersionNo = cameraInfors.getSoftversion();
                        String softversion = cameraInfors.getSoftversion();
                        // MustUpdate is set only for XTU builds, where the two listed soft
                        // versions set it and any other version clears it. Other app types leave
                        // its value as it was.
                        if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_XTU) {
                            if(softversion.equals("30.8.2.16.20180927")||softversion.equals("30.8.2.15.20180914")){
                                CameraParmeras.MustUpdate = true;
                            }else{
                                CameraParmeras.MustUpdate = false;
                            }
                        }
                        // A hard version of exactly "NewAPP" sets IsNewAPP, and getLanguageXml is
                        // then called on this thread before the home message is sent.
                        if (cameraInfors.getHardversion().equals("NewAPP")){
                            CameraParmeras.IsNewAPP=true;
                            FileUtils.getInstance().getLanguageXml(WelcomeActivity.this);
                        }else{
                            CameraParmeras.IsNewAPP=false;
                        }
                        // BaseUrl is set only on success, while baseIp was set before the thread
                        // started.
                        CameraParmeras.BaseUrl = baseUrl;
                        // This code only ever sets CurrentCameraNeedUpdate to true. It does so
                        // when the build is XTU, the neither-show preference is off,
                        // HasUpdateVersion is already true and UpdateVersionUtils reports that an
                        // update is needed.
                        if(CameraParmeras.CURRENT_APP_TYPE==CameraParmeras.APP_XTU&&!SharedPreferencesUtils.getInstance(WelcomeActivity.this).getDataNeitherShow()&&CameraParmeras.HasUpdateVersion) {
                            if(UpdateVersionUtils.getInstance(WelcomeActivity.this).IsNeedUpdateNewVersion()){
                                CameraParmeras.CurrentCameraNeedUpdate = true;
                            }
                        }
                        homeHandler.sendEmptyMessage(0);
                    } else {
                        DV.cameraInfors = null;
                        DV.IsConnectCamera = false;
                        homeHandler.sendEmptyMessage(0);
                    }
                }
            }.start();
        } else {
            DV.cameraInfors = null;
            DV.IsConnectCamera = false;
            homeHandler.sendEmptyMessage(0);
        }
        G.dv.loadLocalPreferences(this);
    }


    /**
     * Runs on the UI thread via homeHandler. The 1500 ms delay keeps the splash visible, and finish()
     * keeps the welcome screen out of the back stack.
     */
    public void startHomeActivity() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed during its delay opens no home screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 将当前 Wi-Fi 网段的 .1 地址视为相机地址
     */
    private String guessDeviceIP() {
        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipAddress = Formatter.formatIpAddress(ip);
        int lastIndex = ipAddress.lastIndexOf('.');
        ipAddress = ipAddress.substring(0, lastIndex) + ".1";
        G.dv.ip = ipAddress;
        G.DEFAULTE_IP = ipAddress;
        return ipAddress;
    }

    /**
     * Returns true only when an active network exists and it is Wi-Fi. No active network, or
     * mobile data, returns false, and loadDatas then skips the probe.
     */
    private static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
}
