/*
 * Shows the camera-settings dialogs: option lists, confirmation prompts, a Wi-Fi name and password
 * editor, and update prompts. It sends the chosen values to the device through HttpProxy, or
 * through G.dv for Wi-Fi, on short-lived background threads. Each result comes back as a code on
 * one shared Handler. That handler shows a success, failure or time-sync toast, or, after a Wi-Fi
 * change, forgets the last device network and returns to HomeActivity. All callers share the
 * single instance, so its Handler and the mContext field are shared too. Each sending method must
 * store its context before starting its thread, because the handler reads that field later to get
 * strings and start activities.
 */
package com.selnelor.dv.ui.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.gku.alex.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.dlg.CustomDialog;
import com.selnelor.dv.dlg.CustomDialogStr;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.setting.AboutCameraActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui._interface.GetWifiInforListener;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class SetDataUIUtils {


    /**
     * Created on the first getInstance call and then reused, so every screen shares the same
     * handler and the same stored context.
     */
    private static SetDataUIUtils instance;
    /**
     * The context from the most recent send or update-dialog call. The handler reads it when the
     * message arrives, not when the request was made.
     */
    private Context mContext;
    /**
     * Static and public. Only the private setDeviceData overload calls it, after a successful
     * send, and it runs on that worker thread.
     */
    public static OnSetFinishListener mOnSetFinishListener;

    public static  SetDataUIUtils getInstance(){
        if (instance == null){
            instance = new SetDataUIUtils();
        }
        return  instance;
    }

    private SetDataUIUtils(){

    }

    /**
     *
     * @param CurrentValue 当前选中的值
     * @param position 所在点击的位置
     */
    public  void showSelectItemDialog(final  Context mContext, final String[] itemValue, String title, final String cdmStr, final String CurrentValue, final int position) {
        // The list marks CurrentValue as selected. Values from this dialog go through setModelData
        // with TYPE 0, so a successful change posts an event with code 3 carrying this position.
        CustomDialogStr.Builder builder=new CustomDialogStr.Builder(mContext);
        builder.setTitle(title);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCurSelected(CurrentValue);
        builder.setEntres(itemValue, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which,
                                    long id) {
                // Tapping the value already in effect sends nothing; any other value is sent to
                // the device.
                if (!itemValue[which].equals(CurrentValue)){
                    setModelData(cdmStr,     itemValue[which],mContext,0,position);
                }
            }
        });

        builder.create().show();

    }
    /**
     * Works like showSelectItemDialog, but the change goes through the device-parameter call and
     * is reported to the static listener instead of posting an event.
     */
    public  void showDeviceSelectItemDialog(final  Context mContext, final String[] itemValue, String title, final String cmdStr, final String CurrentValue) {

        CustomDialogStr.Builder builder=new CustomDialogStr.Builder(mContext);

        builder.setTitle(title);
        builder.setNegativeButton(R.string.cancel,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCurSelected(CurrentValue);
        builder.setEntres(itemValue, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which,
                                    long id) {
                if (!itemValue[which].equals(CurrentValue)){
                    setDeviceData(cmdStr,  itemValue[which],mContext);
                }
            }
        });

        builder.create().show();

    }


    /**
     * The no-argument Handler binds to the looper of the thread that first builds the singleton.
     * The codes are: 0 success toast, 1 failure toast, 2 Wi-Fi changed, 3 time synced.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0 :
                    Log.d("yingxinquanabc", "handleMessage:  -------------   ????");
                    // The toast is shown on the application context, but its text is read through
                    // mContext, so a send method must have set mContext first.
                    Toast.makeText(ActionCamApp.getContext(), mContext.getResources().getString(R.string.success),Toast.LENGTH_SHORT).show();
                    break;
                case  1:
                    Toast.makeText(ActionCamApp.getContext(),mContext.getResources().getString(R.string.fail),Toast.LENGTH_SHORT).show();
                    break;
                case  2 :
                    // After new Wi-Fi credentials are sent, the phone's saved configuration and
                    // stored info for the last connected device SSID are removed.
                    // FLAG_ACTIVITY_CLEAR_TOP then finishes any activities above an existing
                    // HomeActivity.
                    HiWifiManager hiWifimanager  = new  HiWifiManager(mContext);
                    String strSSID  = hiWifimanager.getLastConnectDeviceInfo();
                    hiWifimanager.clearConfigure(strSSID);
                    hiWifimanager.removeDeviceInfo(strSSID);
                    Intent switchIntentAct = new Intent(mContext, HomeActivity.class);
                    switchIntentAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(switchIntentAct);

                    break;
                case  3 :
                    Toast.makeText(ActionCamApp.getContext(),mContext.getResources().getString(R.string.synec_time),Toast.LENGTH_SHORT).show();

                    break;
           }
        }
    };
    /**
     * TYPE 0 comes from the selection dialog and 1 from setDeviceSwtichData. On success the event
     * code is 3 for TYPE 0 and 4 otherwise. For example, TYPE 1 with position 5 and value "on"
     * posts code 4, position 5, selectValue "on", then a success toast.
     */
    private  void setModelData(final String itemName, final String value, final Context mContext, final int TYPE, final int position){
        // Stored before the thread starts, because the handler needs it to build the toast when
        // the result arrives.
        this.mContext  = mContext;
        new Thread(){
            @Override
            public void run() {
                super.run();

                boolean done  = HttpProxy.setModelPamarsStr(value,itemName,TYPE);
                Log.d("4543513213", "run:  ----------------------   设置   "+itemName+"       " + value);
                if (done){

                    MessageEventModel messageEventModel = new MessageEventModel(TYPE == 0 ? 3 : 4);

                    Log.d("4543513213", "run:  ----------------------   设置成功   "+itemName+"       " + value);
                    messageEventModel.setPosition(position);
                    messageEventModel.setSelectValue(value);
                    // The event is posted from the worker thread, so subscribers run on it unless
                    // their subscription specifies another thread mode.
                    EventBus.getDefault().post(messageEventModel);
                    handler.sendEmptyMessage(0);
                }else {
                    Log.d("4543513213", "run:  ----------------------   设置失败   "+itemName+"       " + value);
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Callback used by the list-based device-parameter path, receiving the value that was applied.
     */
    public interface OnSetFinishListener{
        void onSetFinish(String value);
    }

    /**
     * Only one listener is held; a new registration replaces the previous one.
     */
    public static void setOnSetFinishListener(OnSetFinishListener mOnSetFinishListeners){
        mOnSetFinishListener = mOnSetFinishListeners;
    }

    /**
     * On success the toast message is queued first and then the listener is called directly on
     * this worker thread with the sent value. On failure only the failure toast is queued.
     */
    private  void setDeviceData(final String itemName, final String value, final Context mContext){
        this.mContext  = mContext;
        new Thread(){
            @Override
            public void run() {
                super.run();
                boolean done  = HttpProxy.setDevicePamarsStr(value,itemName);
                if (done ){
                    handler.sendEmptyMessage(0);
                    if (mOnSetFinishListener!=null){
                        mOnSetFinishListener.onSetFinish(value);
                    }
                }else {
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();

    }

    /**
     * Routes a tapped settings row by its type. Type 1 rows are actions picked by command string;
     * any other string does nothing. Type 2 rows fetch their allowed values from the device in the
     * background, then show a selection list. Other types do nothing.
     */
    public  void setDeviceData(final Context mContext , final SettingItemModel itemMode ,  final Activity activity){
        this.mContext  = mContext;
        if( itemMode.getType()  ==  1 ){
            Log.d("45413212222", "setDeviceData:  ----------------   "+itemMode.getCMDStr());
            if ( itemMode.getCMDStr().equals("Wi-Fi")){
                Thread wifiQuery = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        // The Wi-Fi query runs off the UI thread, and its result arrives through
                        // the listener registered below before the thread starts.
                        SetDataUtils.getInstance().getWifiInfor();
                    }
                };

                SetDataUtils.getInstance().setGetWifiInforListener(new GetWifiInforListener() {
                    @Override
                    public void getWifiIsFinish(final TreeMap<String, String> tempMap) {

                        // The editor opens only when the reply has both the SSID and the key. It
                        // is posted to the main looper of mContext 500 ms later because this
                        // callback may arrive on the query thread.
                        if (tempMap.containsKey("wifissid") && tempMap.containsKey("wifikey")) {
                            Handler mHandler = new Handler(mContext.getMainLooper());
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the text before the first underscore is editable. For
                                    // example, "CAM_12AB" with key "12345678" gives title "CAM"
                                    // and required lengths 3 and 8.
                                    String[] arr=tempMap.get("wifissid").split("_");
                                    String SSID_TITLE="";
                                    String psd=tempMap.get("wifikey");
                                    if (arr!=null){
                                        SSID_TITLE=arr[0];
                                    }
                                    showWifiSetDialog(mContext, SSID_TITLE.length(), tempMap.get("wifikey").length(), SSID_TITLE ,psd,tempMap.get("wifissid"));
                                }
                            }, 500);
                        }

                    }
                });
                wifiQuery.start();
            }else if (itemMode.getCMDStr().equals("Time Set")){
                // Type 1 asks to sync the date and time, type 2 asks to restore, and type 3 asks
                // to format. Each is sent only after the user confirms.
                showDeviceDialog(1,itemMode.getItemName(),mContext);
            }else if (itemMode.getCMDStr().equals("Factory Reset")){
                showDeviceDialog(2,itemMode.getItemName(),mContext);
            }else if (itemMode.getCMDStr().equals("SD Format")){
                showDeviceDialog(3,itemMode.getItemName(),mContext);
            }else if (itemMode.getCMDStr().equals("Information")){
                // The Information row opens the about screen directly, without contacting the
                // device here.
                mContext.startActivity(new Intent(mContext, AboutCameraActivity.class));
            }

        }else if (itemMode.getType()  ==  2 ){

            new Thread(){
                @Override
                public void run() {
                    super.run();
                    // This network query runs on the worker thread. A null result means no list is
                    // shown and the tap has no visible effect.
                    final String[] itemvalue =  SetDataUtils.getInstance().getDeviceSupportParms(itemMode.getCMDStr());
                    if ( itemvalue != null){

                        // The dialog has to be built on the UI thread, so it is posted through the
                        // activity.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDeviceSelectItemDialog(mContext,itemvalue,itemMode.getItemName(),itemMode.getCMDStr(), itemMode.getCurrentValue());
                            }
                        });
                    }
                }
            }.start();
        }
    }

    public  void getWifiInformation(){
    }


    /**
     * SSID_title is the editable prefix and SSID is the full network name. Both lengths are the
     * original lengths, and the edited values must match them exactly.
     */
    private void showWifiSetDialog(final Context mContext, final int SSID_TITLE_Length, final int PSW_Lenth, final String SSID_title, String psd, final String SSID) {
        final Dialog mDialog = new Dialog(mContext);
        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_modify_wifi, null);
        mDialog.setContentView(dialogView);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = mDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.show();
        window.setAttributes(lp);
        // Because the dialog is not cancelable, the back key and outside touches leave it open;
        // only the two buttons close it.
        mDialog.setCancelable(false);

        final Button bt_confirm = (Button) dialogView.findViewById(R.id.btnDialogApply);
        final Button bt_cancel = (Button)dialogView.findViewById(R.id.btnDialogCancel);
        final EditText SSIDED = (EditText) dialogView.findViewById(R.id.etSSID);
        final EditText PSWED = (EditText)dialogView.findViewById(R.id.etPassword);
        SSIDED.setText(SSID_title);
        PSWED.setText(psd);
        bt_confirm.setEnabled(true);
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either field is empty, only a log line is written and the dialog stays open.
                // Otherwise the name is checked before the password, and the toast places the
                // required count between its two string parts.
                if (!SSIDED.getText().toString().equals("") && !PSWED.getText().toString().equals("")){
                    if (SSIDED.getText().length()!=SSID_TITLE_Length){
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.wifi_ssid_tips_1)+SSID_TITLE_Length+mContext.getResources().getString(R.string.wifi_ssid_tips_2), Toast.LENGTH_SHORT).show();
                    }else if (PSWED.getText().length()!=PSW_Lenth){
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.wifi_psd_tips_1)+PSW_Lenth+mContext.getResources().getString(R.string.wifi_psd_tips_2), Toast.LENGTH_SHORT).show();
                    }else {
                        final String newTitle = SSIDED.getText().toString();
                        final String PSW  = PSWED.getText().toString();
                        //修改后的SSID
                        final String newSSID = SSID.replace(SSID_title, newTitle);

                        // The send runs in the background and the dialog closes at once, without
                        // waiting for the device to answer.
                        setDeviceWiFi(newSSID,PSW);
                        mDialog.dismiss();
                    }

                }else {
                    Log.d("78524210", "onClick:-------------   空的 ");
                }

            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });



    }

    /**
     * Switch rows use TYPE 1, so a successful change posts event code 4 with the given position.
     */
    public  void setDeviceSwtichData(SettingItemModel itemMode, final String value, Context mContext, final int position){
        setModelData(itemMode.getCMDStr(), value, mContext,1, position);
    }



    /**
     * Only types 1, 2 and 3 have a message; any other type shows an empty message. Confirming
     * passes the same type to setNoValueDevice.
     */
    public void showDeviceDialog(final int type, final String strTitle, final  Context mContext){
        CustomDialog.Builder builder=new CustomDialog.Builder(mContext);
        String tips="";
        if (type==1){
            tips=mContext.getString(R.string.set_datetime);
        }else if (type==2){
            tips=mContext.getString(R.string.restore_tip);
        }else if (type==3){
            tips=mContext.getString(R.string.format_tip);
        }
        builder.setMessage(tips);
        builder.setTitle(strTitle);

        builder.setPositiveButton(mContext.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setNoValueDevice(type,mContext);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Sends a command that carries no value, chosen by type. On success, type 1 queues the
     * time-sync toast (code 3) and other types queue the plain success toast. On failure, code 1
     * is queued.
     */
    public  void setNoValueDevice(final  int type,Context context){
        this.mContext  = context;
        new Thread(){
            @Override
            public void run() {
                super.run();

                boolean done = HttpProxy.setDevicePamarsStrNoValue(type);
                if (done){
                    if (type==1){
                        Log.d("4543513213   ", "run: 同步时间成功    -           - ------ - -- -     " +type);
                        handler.sendEmptyMessage(3);
                    }else {
                        handler.sendEmptyMessage(0);
                    }
                }else {
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * This method does not set mContext. Code 2 relies on the context stored by the setDeviceData
     * call that opened the Wi-Fi editor.
     */
    private void setDeviceWiFi(final String SSID, final String PSW) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                Log.d("78524210", "run:  ---------------------  设置wifi");
                G.dv.setWifiSsidPassword(SSID,PSW);
                // Code 2 is queued 1000 ms after setWifiSsidPassword returns; no result from that
                // call is read here.
                handler.sendEmptyMessageDelayed(2,1000*1);

            }
        }.start();
    }

    /**
     * Confirming posts event code 1 for subscribers to act on. Because the dialog is not
     * cancelable, only its two buttons close it.
     */
    public void showUpdateDialog(Context mContext, boolean IsMustUpdate) {
        this.mContext  = mContext;
        AlertDialog.Builder builder = new  AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.update_dialog_remind))
                .setMessage(mContext.getResources().getString(R.string.update_dialog_message))
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {   // 设置确定按钮
                    public void onClick(DialogInterface dialog, int id) {
                        EventBus.getDefault().post(new MessageEventModel(1));
                    }
                }).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {   // 设置取消按钮
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }


    /**
     * Cancel records the "don't show again" choice if the box is ticked, then opens HomeActivity
     * for Type 0 or MainActivity for Type 1. Any other Type just closes the dialog.
     */
    public void showNormalUpdateDialog(Context mContext, int Type) {
        this.mContext  = mContext;
        AlertDialog.Builder builder = new  AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.update_dialog_layout, null);
        builder.setView(view);
        builder.setCancelable(false);
        builder.create();
        // The dialog returned by show is kept, because the layout's own buttons do not dismiss it;
        // each click handler does.
        AlertDialog dialog = builder.show();
        Button Cancel =  (Button) view.findViewById(R.id.cancel);
        Button Confirm =  (Button)view.findViewById(R.id.ok);
        CheckBox  checkBox = (CheckBox)  view.findViewById(R.id.dialog_check);


        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read only when Cancel is pressed, so ticking it and then
                // confirming stores nothing.
                if (checkBox.isChecked()){
                    SharedPreferencesUtils.getInstance(mContext).saveDataNeitherShow(true);
                }
                dialog.dismiss();
                if(Type  ==  0){
                   Intent  intent   =  new  Intent();
                   intent.setClass(mContext,HomeActivity.class);
                   mContext.startActivity(intent);
                }else if (Type  ==   1){
                   Intent intent    = new Intent();
                   intent.setClass(mContext, MainActivity.class);
                   mContext.startActivity(intent);
               }

            }
        });

        Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNormalUpdateProgress(mContext);
            }
        });


    }

    /**
     * 升级 内部的升级
     */
    public void showNormalUpdateProgress(final Context mContext) {
        // The copy runs on a new thread and this method returns immediately; nothing here shows
        // progress or reports when the copy ends.
        new Thread(){
            @Override
            public void run() {
                super.run();
                CopyFileUtils.getInstance().copyFile(R.raw.xtux_2_dv,0,mContext);

            }
        }.start();

    }
}
