/*
 * Shows whether a camera is connected and starts the live-view screen. When the activity is
 * created, initView draws the camera name, image and status from the app-type constant and the
 * DV.IsConnectCamera flag, and wires the enter button. A click goes through ConnectCamera, which
 * either asks the handler to show a mandatory update dialog or lets connect query the device on a
 * worker thread and launch MainActivity. An "UpdateUI" broadcast makes the handler redraw the
 * status, and EventBus messages of type 2 and 3 trigger a connect or an update check. Both
 * listeners stay registered from onActivityCreated until onDestroy.
 */
package com.selnelor.dv.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gku.alex.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.SetDataUIUtils;
import com.selnelor.dv.ui.data.SharedPreferencesUtils;
import com.selnelor.dv.ui.data.UpdateVersionUtils;
import com.selnelor.dv.ui.model.MessageEventModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentConnectedCamera extends Fragment {
    @Bind(R.id.camera_name)
    TextView cameraName;
    @Bind(R.id.camera_connected_state)
    TextView cameraConnectedState;
    @Bind(R.id.camera_img_state)
    ImageView cameraImgState;
    @Bind(R.id.enter_camera_btn)
    Button enterCameraBtn;
    @Bind(R.id.camera_image)
    ImageView cameraImage;
    /**
     * Created by register and unregistered in onDestroy; it stays null until onActivityCreated has
     * run.
     */
    private MyReceiver receiver;

    /**
     * The argument bundle carries no keys.
     */
    public static FragmentConnectedCamera newInstance() {
        FragmentConnectedCamera fragment = new FragmentConnectedCamera();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_connected_camera, container, false);
        // Fills the @Bind fields; this must happen before onActivityCreated, because initView
        // dereferences them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Both registrations are undone in onDestroy, not in onDestroyView, so they live as long
        // as the fragment instance and are made once even when the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            register();
        }
    }

    private void initView() {
        // In the XTU app nothing is drawn or wired unless a camera is connected at this moment;
        // otherwise the layout's own state and a button without a listener remain.
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            if (DV.IsConnectCamera) {
                if (DV.cameraInfors.getName().contains("XTU")) {
                    // Example: for the name "XTU123-ABC" the part before the first '-' is
                    // "XTU123", so substring(3, 6) gives "123" and the text reads the welcome
                    // string, "123", a space and the action string.
                    String NameBegin = DV.cameraInfors.getName().split("-")[0];
                    String mode = DV.cameraInfors.getName().substring(3, NameBegin.length());
                    cameraName.setText(getResources().getString(R.string.camera_welcome) + mode + " " + getResources().getString(R.string.camera_action));
                    cameraImage.setImageResource(R.drawable.picture_camera_select);
                    cameraConnectedState.setVisibility(View.INVISIBLE);
                } else if (DV.cameraInfors.getName().contains("View1")) {
                    cameraName.setText(getResources().getString(R.string.camera_s1));
                    cameraImage.setImageResource(R.drawable.picture_camera_select);
                    cameraConnectedState.setVisibility(View.INVISIBLE);
                } else if (DV.cameraInfors.getName().contains("X1")) {
                    cameraName.setText(getResources().getString(R.string.camera_xu1));
                    cameraImage.setImageResource(R.drawable.picture_camera_select);
                    cameraConnectedState.setVisibility(View.INVISIBLE);
                } else {
                    cameraImage.setImageResource(R.drawable.picture_camera_nor);
                    cameraName.setText(getResources().getString(R.string.camera_xtu));
                    cameraConnectedState.setVisibility(View.VISIBLE);
                    cameraConnectedState.setText(getResources().getString(R.string.no_connected_camera_xtu));
                }
                // The status icon and text are hidden in the XTU app, which is why MyReceiver
                // skips redraw requests for it.
                cameraImgState.setVisibility(View.GONE);
                ConnectState.setVisibility(View.GONE);
                enterCameraBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This listener is only set while connected, so the click goes straight to
                        // ConnectCamera with no Wi-Fi settings fallback.
                        ConnectCamera();
                    }
                });
            }
        } else {
            // An app type not listed here keeps the image from the layout.
            if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YUTU) {
                cameraImage.setImageResource(R.drawable.yutupro_main_camera);
            } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_LAMAX) {
                cameraImage.setImageResource(R.drawable.lamax_main_camera);
            } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_X9) {
                cameraImage.setImageResource(R.drawable.yutupro_main_camera);
            } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_SUPERMO) {
                cameraImage.setImageResource(R.drawable.supermo_main_camera);
            } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {
                cameraImage.setImageResource(R.drawable.yutupro_main_camera);
            }
            enterCameraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read at click time, not when the view was drawn, so the action
                    // follows the current connection.
                    if (DV.IsConnectCamera) {
                        ConnectCamera();
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }
            });
            cameraName.setVisibility(View.GONE);
            enterCameraBtn.setBackgroundResource(R.drawable.button_normal);
            enterCameraBtn.setTextColor(getResources().getColor(R.color.gray_text));
            // The same three-way state drawing is repeated in handler case 1; a change to one
            // should be mirrored in the other.
            if (DV.IsConnectCamera) {
                cameraImgState.setImageResource(R.drawable.icon_tick);
                ConnectState.setText(R.string.connected_camera_1);
                enterCameraBtn.setText(R.string.enter_camera);
            } else {
                cameraImgState.setImageResource(R.drawable.icon_tan);
                ConnectState.setText(R.string.no_connected);
                enterCameraBtn.setText(R.string.connect_camera);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * When an update is mandatory the connection is never attempted; message 0 makes the handler
     * show the update dialog instead.
     */
    private void ConnectCamera() {
        if (CameraParmeras.MustUpdate) {
            handler.sendEmptyMessage(0);
        } else {
            connect();
        }
    }

    /**
     * The Wi-Fi snapshot and the activity are taken on the calling thread before the worker starts.
     * The device query then runs on the worker, and only the toast is posted back to the UI thread.
     */
    private void connect() {
        //连接相机
        HomeActivity.scanFile();
        final Activity activity = getActivity();
        // The Wi-Fi state is read once, before the worker starts, so changes during the device
        // query are not seen.
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo currentInfo = wifiManager.getConnectionInfo();
        // Converts the supplicant state into a NetworkInfo.DetailedState so it can be compared
        // with CONNECTED and OBTAINING_IPADDR below.
        final NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(currentInfo.getSupplicantState());

        new Thread() {
            public void run() {
                // A return of -1 is taken as no device found and only produces a toast; any other
                // value goes on to the launch checks.
                if (G.dv.getDeviceAttr(G.dv.deviceAttr) == -1) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            ToastManager.displayToast(activity, R.string.do_not_find_devices);
                        }
                    });
                } else {
                    if (DV.cameraInfors != null && DV.cameraInfors.getName() != null) {
                        // MainActivity starts only if the snapshot shows CONNECTED or
                        // OBTAINING_IPADDR and a nonzero IP, and the fragment is still in its
                        // activity. WifiInfo reports 0 when no address is known. If any check
                        // fails, nothing happens and no message is shown.
                        if ((
                                detailState == NetworkInfo.DetailedState.CONNECTED
                                        || detailState == NetworkInfo.DetailedState.OBTAINING_IPADDR)
                                && currentInfo.getIpAddress() != 0 && isAdded()) {
                            // The camera name is stored in the shared preferences object before
                            // MainActivity starts.
                            G.dv.prefer.dvName = DV.cameraInfors.getName();

                            Log.d("4534132131", "run:  ---------------------------   " + CameraParmeras.IsNewAPP);
                            Intent intent = new Intent(activity, MainActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Created without an explicit Looper, so it uses the looper of the thread that constructs the
     * fragment, and every message below is handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    SetDataUIUtils.getInstance().showUpdateDialog(getContext(), CameraParmeras.MustUpdate);
                    break;
                case 1:
                    // Without a view (after onDestroyView) there is nothing to redraw; initView
                    // draws the state when the view is created again.
                    if (cameraImgState == null) {
                        break;
                    }
                    if (DV.IsConnectCamera) {
                        cameraImgState.setImageResource(R.drawable.icon_tick);
                        ConnectState.setText(R.string.connected_camera_1);
                        enterCameraBtn.setText(R.string.enter_camera);
                    } else {
                        cameraImgState.setImageResource(R.drawable.icon_tan);
                        ConnectState.setText(R.string.no_connected);
                        enterCameraBtn.setText(R.string.connect_camera);
                    }
                    break;
            }
        }
    };

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the one-second sleep in case 3 holds
     * the main thread before checkUpdate runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event) {
        switch (event.getMESSAGE_TYPE()) {
            case 2:
                // Type 2 calls connect directly and so skips the MustUpdate check that
                // ConnectCamera makes.
                connect();
                break;
            case 3:
                try {
                    Thread.sleep(1000);
                    Log.d("45643213213", "onMessageEvent:  ---------------------   收到消息了");
                    checkUpdate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * All three conditions must hold before the version comparison runs: a camera is connected,
     * the stored "neither show" choice is false, and an update version is known. The flag is only
     * ever set to true here; onResume reads it the next time the fragment resumes.
     */
    private void checkUpdate() {
        if (DV.IsConnectCamera && !SharedPreferencesUtils.getInstance(getContext()).getDataNeitherShow() && CameraParmeras.HasUpdateVersion) {
            if (UpdateVersionUtils.getInstance(getContext()).IsNeedUpdateNewVersion()) {
                Log.d("45643213213", "setUserVisibleHint:  ------------------   检测到需要升级");
                CameraParmeras.CurrentCameraNeedUpdate = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made once in onActivityCreated.
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (CameraParmeras.CurrentCameraNeedUpdate) {
            Log.d("5656321111", "onResume:  --------------  需要更新");
            // This method only makes the tip visible and never hides it again.
            UpdateTips.setVisibility(View.VISIBLE);
        } else {
            Log.d("5656321111", "onResume:  --------------  不需要更新");
        }
    }

    /**
     * These fields are bound like the ones at the top of the class; their position in the file
     * makes no difference to ButterKnife.
     */
    @Bind(R.id.connected_update_version_tips)
    TextView UpdateTips;
    @Bind(R.id.connect_state)
    TextView ConnectState;

    private void register() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with the action "UpdateUI" reach the receiver; it is registered on the
        // activity, not the application.
        filter.addAction("UpdateUI");
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * A receiver registered this way runs onReceive on the main thread; it only forwards message 1
     * so the handler redraws the connection status, and does nothing in the XTU app, where those
     * views are hidden.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (CameraParmeras.CURRENT_APP_TYPE != CameraParmeras.APP_XTU) {
                handler.sendEmptyMessage(1);
            }
        }
    }
}
