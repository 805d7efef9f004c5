/*
 * Runs the app's main screen: a title bar, a bottom tab bar with camera, video, photo and user
 * tabs (the user tab appears only when CURRENT_APP_TYPE is APP_XTU), and one frame to which each
 * tab's fragment is added once and then shown or hidden. It also tracks Wi-Fi: a main-thread
 * handler starts a scan every 2 s, ScanResultReceiver probes the guessed device address over HTTP
 * on every network change, and the result comes back through an "UpdateUI" broadcast that
 * MyReceiver turns into handler message 10001, which swaps the connected and disconnected camera
 * fragments. The first visit to the video or photo tab moves local files into an update folder,
 * and a "sync" flag in the "File" preferences makes this happen only once. State is shared through
 * static fields such as CameraParmeras.IsSelectFiles and DV.IsConnectCamera, and through EventBus
 * MessageFileEvent codes exchanged with the file fragments.
 */
package com.selnelor.dv.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gku.alex.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.dlg.Wifipasswdinputfrag;
import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.localimage.obj.MessageFileEvent;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.FileUtils;
import com.selnelor.dv.refesh.MediaScanTask;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.selnelor.dv.ui.fragment.FragmentConnectedCamera;
import com.selnelor.dv.ui.fragment.FragmentDisConnectCamera;
import com.selnelor.dv.ui.fragment.FragmentPhotos;
import com.selnelor.dv.ui.fragment.FragmentUserCenter;
import com.selnelor.dv.ui.fragment.FragmentVideos;
import com.selnelor.dv.ui.model.CameraInfors;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.weight.BottomButtomItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends FragmentActivity {

    /**
     * Guard for the device probe started in ScanResultReceiver; true while a probe thread is
     * running, false otherwise.
     */
    boolean IsChecking;

    private HiWifiManager mHiWifiManager;

    private ScanResultReceiver scanResultReceiver;

    /**
     * Snapshot of the scan results, refreshed on each network-state change in ScanResultReceiver.
     */
    private List<ScanResult> wifiScanList;

    private FragmentManager supportFragmentManager;

    @Bind(R.id.layout_title)
    RelativeLayout titleLayout;
    @Bind(R.id.center_logo)
    ImageView centerLogo;

    @Bind(R.id.bottom_camera)
    BottomButtomItem bottomCamera;
    @Bind(R.id.bottom_video)
    BottomButtomItem bottomVideo;
    @Bind(R.id.bottom_photo)
    BottomButtomItem bottomPhoto;
    @Bind(R.id.bottom_user)
    BottomButtomItem bottomUser;
    @Bind(R.id.bottom_linear)
    LinearLayout bottomLinear;
    @Bind(R.id.iv_save)
    ImageView ivSave;

    @Bind(R.id.framelayout)
    FrameLayout framelayout;
    @Bind(R.id.select_files_layout)
    LinearLayout selectFilesLayout;
    @Bind(R.id.bottom_rela)
    RelativeLayout bottomRela;
    @Bind(R.id.ic_back)
    ImageView icBack;
    @Bind(R.id.delete_files)
    Button deleteFiles;
    @Bind(R.id.select_all_files)
    Button selectAllFiles;


    // 手动创建
    private FragmentDisConnectCamera fragmentDisConnectCamera;
    /**
     * Each tab fragment is created the first time its tab is shown and then kept; null means it
     * has never been added, which is what hideFragment, the tab handler and message 10001 test
     * before adding or showing it.
     */
    private FragmentConnectedCamera fragmentConnectedCamera;
    private FragmentVideos fragmentVideos;
    private FragmentPhotos fragmentPhotos;
    private FragmentUserCenter fragmentUserCenter;
    private MyReceiver receiver;
    /**
     * Static so the static scanFile can pass a Context to MediaScanTask; onCreate sets it to this
     * activity.
     */
    public static Context mContext;

    /**
     * Handler message codes; the handler also switches on the literals 2 and 10001 in the same
     * place.
     */
    public static final int MSG_SCAN_WIFI = 5000;       //发送扫描wifi消息
    public static final int MSG_CONNECT_TIMEOUT = 5001; //通知连接超时
    public static final int MSG_CONNECT_AP = 5002;      //连接AP

    /**
     * Guards the check-and-clear of bConnecting done by both the MSG_CONNECT_TIMEOUT message and
     * NetworkStateReceiver, so only the first of the two acts on a given attempt.
     */
    public static final Object mConnectLock = new Object();

    private Wifipasswdinputfrag mWifi_passwdInput;
    private CustomDialog_Progress mProgressdlg;
    /**
     * connectingSSID and connectingKey belong to an attempt started by startConnectThread, whose
     * key arrives in handler message 2; the waitforToConnect pair belongs to connectAP, which
     * looks up a saved key. An empty SSID means no such attempt is pending, and
     * NetworkStateReceiver tests for that.
     */
    private String connectingSSID = "";
    private String connectingKey = "";
    private String waitforToConnectSSID = "";
    private String waitforToConnectKey = "";
    /**
     * True from the start of a connect attempt until success is seen or the 13 s timeout fires;
     * whichever of the two finds it true clears it and closes the wait dialog.
     */
    private boolean bConnecting = false;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Last value read from the "sync" preference on a tab click; onRequestPermissionsResult passes
     * it back to synchronizationFile once storage permission is granted.
     */
    boolean isSynchronization;

    ProgressDialog progressDialog;

    private NetworkStateReceiver networkStateReceiver;
    /**
     * Connection result carried by the last "UpdateUI" broadcast; under APP_XTU, message 10001
     * uses it to choose the connected or the disconnected camera fragment.
     */
    private boolean NeedUpdateUI;
    /**
     * When true on resume under APP_XTU, the user tab is opened once and the flag is cleared.
     */
    public static boolean IsOutLink;
    /**
     * Selected tab: 0 camera, 1 video, 2 photo, 3 user. The delayed task in showProgressDialog
     * reads it to decide which tab to reveal after syncing.
     */
    private int CurrentPosition;
    /**
     * Static list that each media scan result replaces in full.
     */
    public static ArrayList<MediaModel> list = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState stops the fragment manager from restoring old
        // fragments, so the fragment fields, which start out null, match what is really in the
        // container.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // Must come before any of the bound views is used by the calls below.
        ButterKnife.bind(this);
        // Starts the media scan; the static list is filled in later by the scan callback.
        scanFile();
        mContext = this;
        supportFragmentManager = getSupportFragmentManager();
        // The order matters: reset the tab bar, set the title, wire the file buttons, then add the
        // first camera fragment, which also highlights the camera tab.
        setDefaultBottom();
        resetTitle();
        initBottomFileSelect();
        setDefault();
        // Sets the device address from the current Wi-Fi address before any probe needs it.
        guessDeviceIP();
        // Must exist before checkWifi, because the first MSG_SCAN_WIFI calls startScan on it.
        mHiWifiManager = new HiWifiManager(this, true);

        // The filter admits both scan-result and network-state broadcasts, but the receiver acts
        // only on network-state changes.
        scanResultReceiver = new ScanResultReceiver();
        //设置intentFilter过滤
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        //添加网络状态变化Action项
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        //注册广播接收者
        registerReceiver(scanResultReceiver, filter);
        // Starts the periodic scan loop.
        checkWifi();
        register();
        // Needed for the two onMessageEvent subscribers below; onDestroy unregisters it.
        EventBus.getDefault().register(this);

    }

    /**
     * Runs MediaScanTask over FileUtils.getMediaPath() with 5 as its last argument. In the
     * callback it replaces the static list with one MediaModel per AlbumItemModel, copying path
     * and length and passing "" and 0 for the other two arguments. An empty result leaves the list
     * empty.
     */
    public static void scanFile() {
        MediaScanTask scanTask = new MediaScanTask(mContext, FileUtils.getMediaPath(), 5);
        scanTask.setResultCallback(new MediaScanTask.CallBack() {
            @Override
            public void onScanResultCallback(List<AlbumItemModel> data) {
                //处理搜索结果集
                if (list.size() != 0) {
                    // Clearing before refilling keeps repeated scans from piling up duplicate
                    // entries.
                    list.clear();
                }
                for (int i = 0; i < data.size(); i++) {
                    list.add(new MediaModel(data.get(i).getPath(), "", 0, data.get(i).getLength()));
                }
            }
        });
        scanTask.execute();
    }

    /**
     * Posts one MSG_SCAN_WIFI at once; the handler then re-posts it every 2000 ms.
     */
    private void checkWifi() {
        // 开始周期性扫描wifi
        handler.sendEmptyMessage(MSG_SCAN_WIFI);
    }

    /**
     * All tab fragments go into the same framelayout container, and switching tabs uses hide and
     * show rather than replace, so each fragment keeps its state.
     */
    private void addViews(Fragment fragment, FragmentTransaction fragmentTransaction) {
        fragmentTransaction.add(R.id.framelayout, fragment);
    }

    /**
     * Adds the first camera fragment. Under APP_XTU it is the connected or the disconnected
     * variant, chosen by DV.IsConnectCamera at this moment; under any other type it is always the
     * connected one. Then the camera tab is drawn as selected.
     */
    private void setDefault() {

        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            if (DV.IsConnectCamera) {
                fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                addViews(fragmentConnectedCamera, fragmentTransaction);
            } else {
                fragmentDisConnectCamera = FragmentDisConnectCamera.newInstance();
                addViews(fragmentDisConnectCamera, fragmentTransaction);
            }
        } else {
            fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
            addViews(fragmentConnectedCamera, fragmentTransaction);
        }
        // A plain commit is fine here because onCreate runs before any instance state is saved.
        fragmentTransaction.commit();
        setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
    }


    private void initTitleBar() {
        icBack.setVisibility(View.INVISIBLE);
        ivSave.setVisibility(View.INVISIBLE);
    }


    /**
     * Both buttons only post a MessageFileEvent, code 0 for delete and 1 for select-all, for
     * EventBus subscribers to act on; this activity does no file work itself.
     */
    private void initBottomFileSelect() {
        deleteFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFileEvent mesageEvent = new MessageFileEvent();
                mesageEvent.setMESSAGE_EVENT(0);
                EventBus.getDefault().post(mesageEvent);
            }
        });
        selectAllFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFileEvent mesageEvent = new MessageFileEvent();
                mesageEvent.setMESSAGE_EVENT(1);
                EventBus.getDefault().post(mesageEvent);
            }
        });
    }

    //显示标题
    private void resetTitle() {
        // Title for the camera and user tabs: back icon and action icon hidden, logo shown, and
        // the background chosen by app type.
        icBack.setVisibility(View.INVISIBLE);
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2_2);
        } else {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2);
        }
        setCenterLogo(true);
        ivSave.setVisibility(View.INVISIBLE);
    }
    //显示logo

    private void setCenterLogo(boolean IsVisiable) {
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            centerLogo.setImageResource(R.drawable.logo_main_xtu);
            if (IsVisiable) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YUTU) {
            centerLogo.setImageResource(R.drawable.logo_main_yutu);
            if (IsVisiable) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_LAMAX) {
            centerLogo.setImageResource(R.drawable.lamax_main_logo_1);
            if (IsVisiable) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_X9) {
            centerLogo.setImageResource(R.drawable.logo_main_x9);
            if (IsVisiable) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_SUPERMO) {
            centerLogo.setVisibility(View.INVISIBLE);
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {
            centerLogo.setImageResource(R.drawable.logo_main_caddx);
            if (IsVisiable) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void changeTitle() {
        // Title for the video and photo tabs: the logo is hidden and ivSave becomes an edit
        // toggle. The listener is set again on every call and replaces the previous one.
        icBack.setVisibility(View.INVISIBLE);
        //显示图标
        ivSave.setVisibility(View.VISIBLE);

        setCenterLogo(false);
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2_2);
        } else {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2_1);
        }
        ivSave.setImageResource(R.drawable.menu_icon_detail);
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断正在编辑  或 编辑完成
                if (CameraParmeras.IsSelectFiles) {
                    // Leaving selection mode: clear the flag, restore the icon, replace the
                    // selection bar with the tab bar and post code 3. The same steps run for an
                    // incoming code 5, except that no code 3 is posted.
                    CameraParmeras.IsSelectFiles = false;
                    ivSave.setImageResource(R.drawable.menu_icon_detail);
                    selectFilesLayout.setVisibility(View.GONE);
                    bottomRela.setVisibility(View.VISIBLE);
                    MessageFileEvent mesageEvent = new MessageFileEvent();
                    mesageEvent.setMESSAGE_EVENT(3);
                    EventBus.getDefault().post(mesageEvent);
                } else {
                    // Entering selection mode: the flag is set before code 2 is posted, so
                    // subscribers already see the mode as on. The tab bar is made INVISIBLE rather
                    // than GONE, so it keeps its space behind the selection bar.
                    CameraParmeras.IsSelectFiles = true;
                    MessageFileEvent mesageEvent = new MessageFileEvent();
                    mesageEvent.setMESSAGE_EVENT(2);
                    EventBus.getDefault().post(mesageEvent);
                    //显示图标
                    ivSave.setImageResource(R.drawable.icon_select_out);
                    selectFilesLayout.setVisibility(View.VISIBLE);
                    bottomRela.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    /**
     * Does nothing while CameraParmeras.IsSelectFiles is set, so tabs cannot change during a
     * selection. Otherwise it hides every fragment in one transaction, then shows or adds the
     * chosen tab's fragment in a second one. For video and photo, while the "sync" preference is
     * still false, no fragment is shown and the tab is not highlighted here; the sync flow does
     * both later. The user tab does anything only under APP_XTU, the only type where it is
     * visible.
     */
    @OnClick({R.id.bottom_camera, R.id.bottom_video, R.id.bottom_photo, R.id.bottom_user})
    public void onViewClicked(View view) {
        if (!CameraParmeras.IsSelectFiles) {
            hideFragment();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            switch (view.getId()) {

                case R.id.bottom_camera:
                    resetTitle();
                    CurrentPosition = 0;
                    setDefaultBottom();
                    setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
                    if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
                        if (DV.IsConnectCamera) {
                            // Reuse the fragment if it was already added; adding the same instance
                            // again would be rejected by the fragment manager.
                            if (fragmentConnectedCamera == null) {
                                fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                                addViews(fragmentConnectedCamera, fragmentTransaction);
                            } else {
                                fragmentTransaction.show(fragmentConnectedCamera);
                            }
                        } else {
                            if (fragmentDisConnectCamera == null) {
                                fragmentDisConnectCamera = FragmentDisConnectCamera.newInstance();
                                addViews(fragmentDisConnectCamera, fragmentTransaction);
                            } else {
                                fragmentTransaction.show(fragmentDisConnectCamera);
                            }
                        }
                    } else {
                        if (fragmentConnectedCamera == null) {
                            fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                            addViews(fragmentConnectedCamera, fragmentTransaction);
                        } else {
                            fragmentTransaction.show(fragmentConnectedCamera);
                        }
                    }
                    break;
                case R.id.bottom_video:
                    // Page marker: 1 for video, and 2 for photo in the next case.
                    CameraParmeras.CURRENT_PAGES = 1;
                    changeTitle();
                    // Must be set before synchronizationFile, because the delayed task after a
                    // successful sync reads it to pick this tab.
                    CurrentPosition = 1;
                    // sp and editor are set here because showProgressDialog later writes the
                    // "sync" flag through this editor.
                    sp = getSharedPreferences("File", MODE_PRIVATE);
                    editor = sp.edit();
                    isSynchronization = sp.getBoolean("sync", false);
                    if (!isSynchronization) {
                        synchronizationFile(isSynchronization);
                    } else {

                        setDefaultBottom();
                        setBottomClick(bottomVideo.getTextView(), bottomVideo.getImage(), ResultResIDUtils.getInstance().resultID(1, 1));
                        // The flag is already true in this branch, so this only re-reads the
                        // preference.
                        checkSync();
                        if (fragmentVideos == null) {
                            fragmentVideos = FragmentVideos.newInstance();
                            addViews(fragmentVideos, fragmentTransaction);
                        } else {
                            fragmentTransaction.show(fragmentVideos);
                        }
                    }
                    break;
                case R.id.bottom_photo:
                    CameraParmeras.CURRENT_PAGES = 2;
                    changeTitle();
                    CurrentPosition = 2;
                    sp = getSharedPreferences("File", MODE_PRIVATE);
                    editor = sp.edit();
                    isSynchronization = sp.getBoolean("sync", false);
                    if (!isSynchronization) {
                        synchronizationFile(isSynchronization);
                    } else {
                        setDefaultBottom();
                        setBottomClick(bottomPhoto.getTextView(), bottomPhoto.getImage(), ResultResIDUtils.getInstance().resultID(2, 1));
                        checkSync();
                        if (fragmentPhotos == null) {
                            fragmentPhotos = FragmentPhotos.newInstance();
                            addViews(fragmentPhotos, fragmentTransaction);
                        } else {
                            fragmentTransaction.show(fragmentPhotos);
                        }
                    }
                    break;
                case R.id.bottom_user:
                    if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
                        resetTitle();
                        CurrentPosition = 3;
                        setDefaultBottom();
                        setBottomClick(bottomUser.getTextView(), bottomUser.getImage(), ResultResIDUtils.getInstance().resultID(3, 1));
                        if (fragmentUserCenter == null) {
                            fragmentUserCenter = FragmentUserCenter.newInstance();
                            addViews(fragmentUserCenter, fragmentTransaction);
                        } else {
                            fragmentTransaction.show(fragmentUserCenter);
                        }
                    }
                    break;
            }
            // Allows the commit even after state has been saved; the change is then lost if the
            // activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    //隐藏所有的碎片
    private void hideFragment() {
        // Hides every fragment created so far in its own committed transaction, so the caller can
        // then show just one. The user-center fragment is hidden only under APP_XTU, the only type
        // that creates it.
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        if (fragmentConnectedCamera != null) {
            fragmentTransaction.hide(fragmentConnectedCamera);
        }
        if (fragmentDisConnectCamera != null) {
            fragmentTransaction.hide(fragmentDisConnectCamera);
        }
        if (fragmentVideos != null) {
            fragmentTransaction.hide(fragmentVideos);
        }
        if (fragmentPhotos != null) {
            fragmentTransaction.hide(fragmentPhotos);
        }
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            if (fragmentUserCenter != null) {
                fragmentTransaction.hide(fragmentUserCenter);
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns the deep color for state 0 and the light color for any other state, from the palette
     * of the current app type as reported by ResultResIDUtils; several types share the black pair.
     * For example, APP_XTU with state 0 gives text_deep_blue. A type not listed gives -1.
     */
    private int resultColorID(int state) {
        int colorID = R.color.lamax_deep_black;
        if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_XTU) {
            if (state == 0) {
                colorID = R.color.text_deep_blue;
            } else {
                colorID = R.color.text_light_blue;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_YUTU) {
            if (state == 0) {
                colorID = R.color.yutu_deep_red;
            } else {
                colorID = R.color.yutu_light_red;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
            if (state == 0) {
                colorID = R.color.lamax_deep_black;
            } else {
                colorID = R.color.lamax_light_black;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_X9) {
            if (state == 0) {
                colorID = R.color.x9_deep_red;
            } else {
                colorID = R.color.x9_light_red;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
            if (state == 0) {
                colorID = R.color.lamax_deep_black;
            } else {
                colorID = R.color.lamax_light_black;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_CADDX) {
            if (state == 0) {
                colorID = R.color.lamax_deep_black;
            } else {
                colorID = R.color.lamax_light_black;
            }
        } else {
            colorID = -1;
        }
        return colorID;
    }

    /**
     * Draws a tab as selected: the label gets a vertical gradient from the deep color at y 0 to
     * the light color at y equal to the text size, clamped beyond that, and the icon changes to
     * imgID. With a 36 px text size the gradient runs from y 0 to y 36. The shader overrides the
     * plain text color until reMoveShard clears it.
     */
    private void setBottomClick(TextView mText, ImageView imageView, int imgID) {
        LinearGradient mLinearGradient = new LinearGradient(0, 0, 0, mText.getPaint().getTextSize(), getResources().getColor(resultColorID(0)), getResources().getColor(resultColorID(1)), Shader.TileMode.CLAMP);
        mText.getPaint().setShader(mLinearGradient);
        imageView.setImageResource(imgID);
    }

    private void setTextNormalColor(TextView mText) {
        mText.setTextColor(getResources().getColor(R.color.gray_text));
    }

    /**
     * With the shader gone, the gray color set by setTextNormalColor shows again.
     */
    private void reMoveShard(TextView mText) {
        mText.getPaint().setShader(null);
    }

    /**
     * Draws a tab as unselected: normal icon, label text, gray color and no gradient.
     */
    private void setBottomButtomItem(BottomButtomItem bottomButtomItem, int resID, int textID) {
        bottomButtomItem.setImage(resID);
        bottomButtomItem.setBtnText(getResources().getString(textID));
        setTextNormalColor(bottomButtomItem.getTextView());
        reMoveShard(bottomButtomItem.getTextView());
    }

    /**
     * Resets every tab to unselected before one tab is highlighted. The calls here pass 0 as the
     * second argument of resultID, while setBottomClick calls pass 1. Under types other than
     * APP_XTU the user tab is set to GONE, so it takes no space.
     */
    private void setDefaultBottom() {
        setBottomButtomItem(bottomCamera, ResultResIDUtils.getInstance().resultID(0, 0), R.string.camera);
        setBottomButtomItem(bottomVideo, ResultResIDUtils.getInstance().resultID(1, 0), R.string.videos);
        setBottomButtomItem(bottomPhoto, ResultResIDUtils.getInstance().resultID(2, 0), R.string.photos);
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            setBottomButtomItem(bottomUser, ResultResIDUtils.getInstance().resultID(3, 0), R.string.usercenter);
        } else {
            bottomUser.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the "sync" flag and starts syncing only if it is still false.
     */
    private void checkSync() {
        sp = getSharedPreferences("File", MODE_PRIVATE);
        editor = sp.edit();
        isSynchronization = sp.getBoolean("sync", false);
        if (!isSynchronization) {
            synchronizationFile(isSynchronization);
        }
    }

    private void synchronizationFile(boolean isSynchronization) {
        // Does nothing once synced. Without write permission it requests it with code 6 and
        // returns, and onRequestPermissionsResult comes back here if it is granted. With
        // permission it runs the sync under a progress dialog.
        if (!isSynchronization) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
            } else {
                showProgressDialog();
            }
        }
    }

    /**
     * moveFile runs on the calling thread while the dialog shows. On success "sync" is stored as
     * true, so later tab clicks skip syncing. After 1.5 s the dialog is dismissed and the fragment
     * for CurrentPosition (1 video, 2 photo) is shown.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.sync_ing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // moveFile returns true as soon as both folders are set and the source can be listed, even
        // if the source is empty, so an empty folder still counts as synced.
        if (moveFile()) {
            // commit writes the flag synchronously, so it is stored before the tab is revealed.
            editor.putBoolean("sync", true);
            editor.commit();
            // The tab is shown 1.5 s later from the handler, so the main thread stays free and
            // the dialog is drawn meanwhile.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    Log.d("456464132", "synchronizationFile: --------同步-----------    同步文件完毕");
                    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                    // For CurrentPosition 0 or 3 neither branch runs, and an empty transaction is
                    // committed.
                    if (CurrentPosition == 1) {
                        setDefaultBottom();
                        setBottomClick(bottomVideo.getTextView(), bottomVideo.getImage(), ResultResIDUtils.getInstance().resultID(1, 1));
                        // "sync" is already true here, so this only refreshes isSynchronization.
                        checkSync();
                        if (fragmentVideos == null) {
                            fragmentVideos = FragmentVideos.newInstance();
                            addViews(fragmentVideos, fragmentTransaction);
                        } else {
                            fragmentTransaction.show(fragmentVideos);
                        }
                    } else if (CurrentPosition == 2) {
                        setDefaultBottom();
                        setBottomClick(bottomPhoto.getTextView(), bottomPhoto.getImage(), ResultResIDUtils.getInstance().resultID(2, 1));
                        checkSync();
                        if (fragmentPhotos == null) {
                            fragmentPhotos = FragmentPhotos.newInstance();
                            addViews(fragmentPhotos, fragmentTransaction);
                        } else {
                            fragmentTransaction.show(fragmentPhotos);
                        }
                    }
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }, 1500);
        } else {
            // On failure the dialog is closed, a toast is shown, and a retry prompt is offered
            // only when G.localDataPath is set.
            progressDialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
            File fileRoot = G.localDataPath;
            if (fileRoot != null) {
                syncTryAgain();
            }
        }
    }

    /**
     * Lists every entry of G.localDataPath and moves each one into G.localUpdateDataPath, with a
     * slash appended to both paths. Returns false when either path is null or the source cannot be
     * listed; in the latter case a toast says there is nothing to sync. The return value reflects
     * only the listing, not the result of each move.
     */
    private boolean moveFile() {
        String strTempPath;
        boolean IsDone = false;
        File fileRoot = G.localDataPath;
        if (fileRoot != null) {
            strTempPath = fileRoot.getAbsolutePath() + "/";
            File NfileRoot = G.localUpdateDataPath;
            if (NfileRoot != null) {
                String NstrTempPath = NfileRoot.getAbsolutePath() + "/";
                Vector<String> paths = GetFileName(strTempPath);
                if (paths != null) {
                    for (int i = 0; i < paths.size(); i++) {
                        move(paths.get(i), NstrTempPath);
                    }
                    IsDone = true;
                } else {
                    Toast.makeText(this, "没有可同步的文件", Toast.LENGTH_SHORT).show();
                }
            }
        }
        return IsDone;
    }

    public void move(String oldPath, String newPath) {
        // Creates the target directory if needed, then renames the file to newPath plus its own
        // name; newPath must end with a separator because the name is appended directly. For
        // example "/a/x.jpg" with "/b/" becomes "/b/x.jpg". If a file of that name already exists
        // there, nothing is moved and the source stays. After a rename, a media scanner broadcast
        // asks the system to index the new path.
        File oldFile = new File(oldPath);
        File fnewpath = new File(newPath);
        if (!fnewpath.exists())
            fnewpath.mkdirs();
        File fnew = new File(newPath + oldFile.getName());
        // 将文件移到新文件里
        if (!fnew.exists()) {
            oldFile.renameTo(fnew);
            Uri uri = Uri.fromFile(fnew);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(intent);
        }
    }

    public Vector<String> GetFileName(String fileAbsolutePath) {
        // Returns the absolute paths of the directory's direct entries, subdirectories included,
        // in listFiles order. Returns null when the path is not a directory or cannot be read, and
        // an empty Vector for an empty directory.
        Vector<String> vecFile = new Vector<String>();
        File file = new File(fileAbsolutePath);
        File[] subFile = file.listFiles();
        // 目录不存在或不可读
        if (subFile == null) {
            return null;
        }
        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            vecFile.add(subFile[iFileLength].getAbsolutePath());
        }
        return vecFile;
    }

    private void syncTryAgain() {
        // Yes runs showProgressDialog again, which shows this prompt again if the sync fails once
        // more; No only closes the prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.sync_again))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 连接AP
     */
    private void startConnectThread() {
        // The worker thread disconnects and then connects to connectingSSID with the key from
        // message 2, both wrapped in double quotes by Utility.doubleQuote. Meanwhile the main
        // thread arms the 13 s timeout, marks the attempt active and shows the wait dialog. The
        // attempt ends through NetworkStateReceiver or the timeout.
        Thread thread = new Thread() {
            public void run() {
                // 断开当前连接
                mHiWifiManager.disconnectWifi();

                //连接wifi
                mHiWifiManager.connectNetwork(Utility.doubleQuote(connectingSSID), Utility.doubleQuote(connectingKey));
                // Registered once, lazily, from the worker thread, and kept until onDestroy.
                if (networkStateReceiver == null) {
                    networkStateReceiver = new NetworkStateReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    registerReceiver(networkStateReceiver, filter);
                }
            }
        };

        thread.start();

        //启动连接超时检查

        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        // The removeMessages call just above drops any timeout left over from an earlier attempt,
        // so it cannot end this one early.
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000); // 最长等待13S
        bConnecting = true;
        showWaitDialog();
    }

    private void saveKey() {
        // Saves the pair only when both strings are non-null; connectAP later reads the saved key
        // back with getDevicePassword.
        if (mHiWifiManager != null && connectingSSID != null && connectingKey != null) {
            mHiWifiManager.saveDeviceInfo(connectingSSID, connectingKey);
        }
    }

    protected void connectAP() {
        // Handles MSG_CONNECT_AP. It resets the device IP to its default, then connects to
        // waitforToConnectSSID with the password HiWifiManager has saved for it. A null SSID or no
        // saved password ends the attempt at once and closes any wait dialog. Otherwise it follows
        // the same worker-thread, 13 s timeout and wait-dialog sequence as startConnectThread.
        G.dv.setIP(G.dv.getDefaultIP());
        if (waitforToConnectSSID == null) {
            bConnecting = false;
            closeWaitDialog();
        } else {
            waitforToConnectKey = mHiWifiManager.getDevicePassword(waitforToConnectSSID);

            if (waitforToConnectKey == null) {
                bConnecting = false;
                closeWaitDialog();
            } else {
                Thread thread = new Thread() {
                    public void run() {
                        mHiWifiManager.disconnectWifi();
                        // 连接wifi
                        mHiWifiManager.connectNetwork(Utility.doubleQuote(waitforToConnectSSID),
                                Utility.doubleQuote(waitforToConnectKey));
                        if (networkStateReceiver == null) {
                            networkStateReceiver = new NetworkStateReceiver();
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                            registerReceiver(networkStateReceiver, filter);
                        }
                    }
                };

                thread.start();

                //启动连接超时检查
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000); //最长等待13S
                bConnecting = true;
                showWaitDialog();
            }
        }
    }


    private void closeWaitDialog() {
        // Skipped while the activity is finishing; setting the field to null makes the next
        // showWaitDialog build a new dialog.
        if (mProgressdlg != null && !isFinishing()) {
            mProgressdlg.dismiss();
            mProgressdlg = null;
        }
    }

    private void showWaitDialog() {
        // The dialog is built once and reused while mProgressdlg is set. It cannot be cancelled by
        // touch or by back directly, but a back key-down goes to onBackPressed, so two presses
        // within 2 s still close the screen.
        if (mProgressdlg == null) {
            CustomDialog_Progress.Builder builder = new CustomDialog_Progress.Builder(this);
            builder.setTitle(getString(R.string.device_connect));
            builder.setMessage(getString(R.string.please_wait));
            mProgressdlg = builder.create();
            mProgressdlg.setCanceledOnTouchOutside(false);
            mProgressdlg.setCancelable(false);
            mProgressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    boolean result = false;


                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                onBackPressed();
                                result = true;
                                break;
                        }
                    }

                    return result;
                }
            });
        }
        mProgressdlg.show();
    }

    /**
     * 注销广播接收者和EventBus
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every handler message first, which stops the repeating scan and any pending
        // timeout. It then unregisters the two receivers registered in onCreate and, if one was
        // created, the receiver from a connect attempt.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
        unregisterReceiver(scanResultReceiver);
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    private void sendInfor(boolean IsConneccted) {
        // Broadcasts "UpdateUI" with the probe result. It is called from the probe's worker
        // thread, and MyReceiver picks it up and posts message 10001, which moves the UI work to
        // the main thread.
        Intent intent = new Intent();
        intent.setAction("UpdateUI");
        intent.putExtra("isConnected", IsConneccted);
        sendBroadcast(intent);

    }

    private String guessDeviceIP() {
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipAddress = Formatter.formatIpAddress(ip);
        int lastDot = ipAddress.lastIndexOf('.');

        String deviceIP = ipAddress.substring(0, lastDot) + ".1";

        G.dv.ip = deviceIP;
        G.DEFAULTE_IP = deviceIP;
        return deviceIP;
    }

    /**
     * Acts only on NETWORK_STATE_CHANGED_ACTION; scan-result broadcasts reach it but do nothing.
     * On each network change it turns Wi-Fi back on if it is disconnected, takes the scan results,
     * rebuilds the device URL from the guessed IP and, unless a probe is already running, probes
     * the device on a worker thread.
     */
    class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.d("1231546456", "onReceive:  ---------------------  网络状态有变化了");
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                    switch (state) {
                        case OBTAINING_IPADDR:
                            break;
                        case CONNECTED:
                            break;
                        case DISCONNECTED:
                            wifiManager.setWifiEnabled(true);
                            break;

                    }
                }

                //当网络状态改变时，此处来获取扫描结果
                wifiScanList = wifiManager.getScanResults();

                WifiInfo info = wifiManager.getConnectionInfo();

                DeviceManageActivity.GridItem item = new DeviceManageActivity.GridItem();
                item.ssid = info.getSSID().replace("\"", "");
                item.bssid = info.getBSSID();

                // Recomputed on every change so that the probe targets host 1 of whatever network
                // is current; the same value is stored in CameraParmeras.baseIp.
                String url = guessDeviceIP();
                CameraParmeras.baseIp = url;
                Log.d("1231546456", "onReceive:  ---------------------  开始验证网络");
                // The probe requests baseUrl plus getdeviceattr.cgi; on success baseUrl is also
                // kept in CameraParmeras.BaseUrl.
                final String baseUrl = "http://" + url + "/cgi-bin/hi3510/";
                url = baseUrl + "getdeviceattr.cgi";
                final String finalUrl = url;
                Log.d("1231546456", "onReceive:  ---------------------  开始验证网络    " + url);
                // IsChecking keeps probes from overlapping. The worker thread clears it after
                // either outcome, so the next state change can probe again. The worker waits 1 s
                // before the probe starts.
                if (!IsChecking) {
                    IsChecking = true;

                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // A non-null CameraInfors means the device answered and counts as
                            // connected; null counts as not connected and clears DV.cameraInfors.
                            CameraInfors cameraInfors = HttpProxy.doForGetDeviceInfor(finalUrl);
                            if (cameraInfors != null) {
                                DV.cameraInfors = cameraInfors;
                                Log.d("1231546456", "run:  --------Home----------------    连上相机了");
                                DV.IsConnectCamera = true;
                                String softversion = cameraInfors.getSoftversion();
                                // Under APP_XTU, two specific softversion strings set MustUpdate
                                // and any other clears it; under other types MustUpdate keeps its
                                // previous value.
                                if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
                                    if (softversion.equals("30.8.2.16.20180927") || softversion.equals("30.8.2.15.20180914")) {
                                        CameraParmeras.MustUpdate = true;
                                    } else {
                                        CameraParmeras.MustUpdate = false;
                                    }
                                }
                                CameraParmeras.VersionNo = cameraInfors.getSoftversion();
                                //检测是否是新版APP
                                if (cameraInfors.getHardversion().equals("NewAPP")) {
                                    CameraParmeras.IsNewAPP = true;
                                    com.selnelor.dv.ui.data.FileUtils.getInstance().getLanguageXml(HomeActivity.this);
                                } else {
                                    CameraParmeras.IsNewAPP = false;
                                }
                                CameraParmeras.BaseUrl = baseUrl;
                                Log.d("1231546456", "run:  ---------------------   检查完了  是链接的对应设备");
                                sendInfor(true);
                            } else {
                                DV.cameraInfors = null;
                                DV.IsConnectCamera = false;
                                Log.d("1231546456", "run:  ---------------------   检查完了  不是链接的对应设备");
                                sendInfor(false);
                            }

                            Log.d("1231546456", "run:  ---------------------   检查完了");
                            IsChecking = false;
                        }
                    }.start();


                }
            }
        }
    }


    /**
     * Registered only after the first connect attempt. On a CONNECTED or OBTAINING_IPADDR state it
     * compares the current SSID with the pending target. The connectAP target is checked first and
     * completes as soon as the SSID matches. The startConnectThread target also needs a non-zero
     * IP and an attempt still marked active; then its key is saved and the device IP is guessed
     * again.
     */
    class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {

            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    String ssid = mHiWifiManager.getConnectWifiName();
                    if (!waitforToConnectSSID.equals("") && ssid.equals(Utility.removeDoubleQuote(waitforToConnectSSID))) {
                        handler.removeMessages(MSG_CONNECT_TIMEOUT);
                        // Clearing the target to empty keeps later broadcasts from matching it
                        // again.
                        waitforToConnectSSID = "";
                        waitforToConnectKey = "";
                        bConnecting = false;
                        closeWaitDialog();
                    } else if (!connectingSSID.equals("") && ssid.equals(Utility.removeDoubleQuote(connectingSSID))) {

                        if (mHiWifiManager.getConnectWifiInfo().getIpAddress() != 0) { //已获取到IP地址
                            synchronized (mConnectLock) {
                                if (bConnecting) {
                                    handler.removeMessages(MSG_CONNECT_TIMEOUT);
                                    bConnecting = false;
                                    closeWaitDialog();
                                    saveKey();
                                    guessDeviceIP();
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Created on the main thread, so all messages run there. MSG_SCAN_WIFI reschedules itself
     * every 2000 ms until the queue is cleared on exit or destroy.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCAN_WIFI:
                    mHiWifiManager.startScan();
                    sendEmptyMessageDelayed(MSG_SCAN_WIFI, 2000);
                    break;
                case MSG_CONNECT_TIMEOUT:
                    synchronized (mConnectLock) {
                        // Acts only if no success has been seen; otherwise the attempt has already
                        // ended and this timeout is ignored.
                        if (bConnecting) {
                            bConnecting = false;
                            closeWaitDialog();
                            ToastManager.displayToast(HomeActivity.this, R.string.connect_timeout);
                        }
                    }
                    break;
                case MSG_CONNECT_AP:
                    connectAP();
                    break;
                // Message 2 carries a key in obj. Only arg1 == 2 starts a connection with it; any
                // other arg1 just stores the key.
                case 2:
                    connectingKey = (String) msg.obj;
                    if (msg.arg1 == 2) {
                        startConnectThread();
                    }
                    break;
                // Posted by MyReceiver after each probe. Under APP_XTU it shows the connected or
                // the disconnected camera fragment according to NeedUpdateUI; under other types it
                // always shows the connected one. In every case the camera tab ends up
                // highlighted, whichever tab was open before.
                case 10001:
                    if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
                        if (NeedUpdateUI) {
                            Log.d("4564641352", "handleMessage:  ------------------   显示已连接");
                            hideFragment();
                            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                            if (fragmentDisConnectCamera != null) {
                                fragmentTransaction.hide(fragmentDisConnectCamera);
                            }
                            setDefaultBottom();
                            if (fragmentConnectedCamera == null) {
                                fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                                addViews(fragmentConnectedCamera, fragmentTransaction);
                            }
                            fragmentTransaction.show(fragmentConnectedCamera);
                            fragmentTransaction.commitAllowingStateLoss();
                            setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
                        } else {
                            Log.d("4564641352", "handleMessage:  ------------------   显示未连接");
                            hideFragment();
                            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                            if (fragmentConnectedCamera != null) {
                                fragmentTransaction.hide(fragmentConnectedCamera);
                            }
                            setDefaultBottom();
                            if (fragmentDisConnectCamera == null) {
                                fragmentDisConnectCamera = FragmentDisConnectCamera.newInstance();
                                addViews(fragmentDisConnectCamera, fragmentTransaction);
                            }
                            fragmentTransaction.show(fragmentDisConnectCamera);
                            fragmentTransaction.commitAllowingStateLoss();
                            setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
                        }

                    } else {
                        Log.d("4564641352", "handleMessage:  ------------------   显示已连接");
                        hideFragment();
                        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                        if (fragmentDisConnectCamera != null) {
                            fragmentTransaction.hide(fragmentDisConnectCamera);
                        }
                        setDefaultBottom();
                        if (fragmentConnectedCamera == null) {
                            fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                            addViews(fragmentConnectedCamera, fragmentTransaction);
                        }
                        fragmentTransaction.show(fragmentConnectedCamera);
                        fragmentTransaction.commitAllowingStateLoss();
                        setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
                    }


                    break;

            }
        }
    };

    private void register() {
        //注册广播接收者
        receiver = new MyReceiver();
        //创建意图过滤器
        IntentFilter filter = new IntentFilter();
        filter.addAction("UpdateUI");
        //注册广播
        registerReceiver(receiver, filter);
    }

    /**
     * Copies the isConnected extra, false when absent, into NeedUpdateUI and posts 10001 so the
     * fragment swap runs in the handler.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean IsConnect = intent.getBooleanExtra("isConnected", false);
            if (IsConnect) {
                NeedUpdateUI = true;
            } else {
                NeedUpdateUI = false;
            }
            handler.sendEmptyMessage(10001);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (IsOutLink) {
            if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
                //                    设置为false,避免重复刷新
                IsOutLink = false;
                hideFragment();
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                setDefaultBottom();
                if (fragmentUserCenter == null) {
                    fragmentUserCenter = FragmentUserCenter.newInstance();
                    addViews(fragmentUserCenter, fragmentTransaction);
                }
                fragmentTransaction.show(fragmentUserCenter);
                fragmentTransaction.commitAllowingStateLoss();
                setBottomClick(bottomUser.getTextView(), bottomUser.getImage(), ResultResIDUtils.getInstance().resultID(3, 1));
            }
        }
    }

    //按两次返回键退出正在运行的app
    private long lastBackPressedTime = 0;

    /**
     * A second press within 2000 ms of the remembered one clears the handler and finishes;
     * otherwise a hint is shown and this press time is remembered. Presses at 10000 and 11500 ms
     * close the screen because the gap is 1500; presses at 10000 and 12500 ms only show the hint
     * again. The first press always shows the hint, since the remembered time starts at 0.
     */
    @Override
    public void onBackPressed() {
        long pressTime = System.currentTimeMillis();
        if (pressTime - lastBackPressedTime < 2000) {
            handler.removeCallbacksAndMessages(null); //清空handler里面的所有消息
            finish();
        } else {
            ToastManager.displayToast(this, R.string.press_again_quit);
            lastBackPressedTime = pressTime;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 回调方法，requestPermissions为异步方法，因此需要判断获取权限的结果来进行下一步操作
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 6) {
            synchronizationFile(isSynchronization);
        } else {
            Toast.makeText(HomeActivity.this, "你还有文件没有同步，请授予文件读写权限", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event) {
        switch (event.getMESSAGE_TYPE()) {
            case 1:
                handler.removeCallbacksAndMessages(null);
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent event) {
        if (event.getMESSAGE_EVENT() == 4) {
            Log.d("4531231032", "main:  ------------------  收到刷新Button    " + CameraParmeras.deleteMap.size());
            String text = getResources().getString(R.string.delete);
            deleteFiles.setText(text + "(" + CameraParmeras.deleteMap.size() + ")");
        } else if (event.getMESSAGE_EVENT() == 5) {
            CameraParmeras.IsSelectFiles = false;
            ivSave.setImageResource(R.drawable.menu_icon_detail);
            selectFilesLayout.setVisibility(View.GONE);
            bottomRela.setVisibility(View.VISIBLE);
            String text = getResources().getString(R.string.delete);
            deleteFiles.setText(text + "(" + CameraParmeras.deleteMap.size() + ")");
        }
    }
}
