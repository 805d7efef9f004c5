/*
 * Shows the device settings list and sends changes to the device. onCreate binds the views, loads
 * the settings on a worker thread and localizes item names, then posts message 0 so the handler
 * builds the RecyclerView. Taps on value items go to SetDataUIUtils, whose finish callback updates
 * the item and posts message 2 to redraw that row. Switch toggles send ON or OFF, except for the
 * two time items, which only store a flag. EventBus events of type 4 update a row's value and
 * switch.
 */
package com.selnelor.dv.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gku.alex.R;
import com.selnelor.dv.ui.adapter.PreferDvRecyAdapter;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.SPUtils;
import com.selnelor.dv.ui.data.SetDataUIUtils;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.model.SettingItemModel;
import com.selnelor.dv.ui.weight.WeChatSwitchButton;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreferDeviceActivityStr extends BaseActivity{

    @Bind(R.id.ic_back)
    ImageView icBack;
    @Bind(R.id.mode_set_tv)
    TextView modeSetTv;
    @Bind(R.id.device_set_tv)
    TextView deviceSetTv;
    @Bind(R.id.recy_device)
    RecyclerView recyDevice;
    private PreferDvRecyAdapter adapter;
    /**
     * This backing list is shared with the adapter. The loader threads replace the reference, so
     * initRecycle must build a new adapter for it to see new data.
     */
    private ArrayList<SettingItemModel> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_str);
        // Binding must come after setContentView so the binder can find the ids, and initToolBar
        // depends on the bound fields.
        ButterKnife.bind(this);
        initToolBar();
        new Thread(){
            @Override
            public void run() {
                super.run();
                // This runs off the main thread. If the loader returns null, list stays empty and
                // no message is posted, so initRecycle is not reached from here.
                ArrayList<SettingItemModel> deviceList = SetDataUtils.getInstance().getDeviceSetData(PreferDeviceActivityStr.this);
                if (deviceList != null) {
                    list.clear();
                    list = deviceList;
                    FileUtils.getInstance().replaceItemName(list, Locale.getDefault().getLanguage());
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
        // Registration is paired with unregister in onDestroy, and onMessageEvent receives its
        // events on the main thread.
        EventBus.getDefault().register(this);

    }

    private void initToolBar() {
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        modeSetTv.setText(getResources().getString(R.string.device_setting));
        deviceSetTv.setVisibility(View.INVISIBLE);
    }

    /**
     * Message codes: 0 builds the list after the first load, 1 clears the RecyclerView's children
     * and rebuilds it, and 2 redraws the single row whose index is in the bundle under "position".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0 :
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initRecycle();
                        }
                    });
                    break;
                case 1 :
                    recyDevice.removeAllViews();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initRecycle();
                        }
                    });
                    break;
                case 2 : {
                    // The index comes from onSetFinish below, so a change to item 3 redraws only
                    // row 3.
                    int position = (Integer) msg.getData().get("position");
                    adapter.notifyItemChanged(position);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Each call creates a new adapter, so calling it after a reload binds the current list object
     * and registers fresh click and switch listeners.
     */
    private void initRecycle() {
        LinearLayoutManager ms = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyDevice.setLayoutManager(ms);
        adapter = new PreferDvRecyAdapter(this,list);
        recyDevice.setAdapter(adapter);
        adapter.setOnItemClickListener(new PreferDvRecyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // position indexes list directly, so the adapter and list must keep the same
                // order.
                SettingItemModel itemModel = list.get(position);
                Log.d("4561532323", "onItemClick:  ----------????-------   "+itemModel.getType());
                SetDataUIUtils.getInstance().setDeviceData(PreferDeviceActivityStr.this, itemModel, PreferDeviceActivityStr.this);
                // The finish listener is set through a static method after the setting UI has
                // started, and each tap replaces it, so it always answers the latest tap.
                SetDataUIUtils.setOnSetFinishListener(new SetDataUIUtils.OnSetFinishListener() {
                    @Override
                    public void onSetFinish(String value) {
                        // Stores the raw value, its localized display form and a new TextView that
                        // the adapter shows for this row, then asks the handler to redraw only
                        // that row.
                        list.get(position).setCurrentValue(value);
                        list.get(position).setOutValue(FileUtils.getInstance().changeStr(value,Locale.getDefault().getLanguage()));
                        TextView textView = SetDataUtils.getInstance().creatTextView(PreferDeviceActivityStr.this);
                        textView.setText(list.get(position).getOutValue());
                        list.get(position).setView(textView);
                        Message message = new Message();
                        message.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position",position);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }
        });
        adapter.setOnItemSwitchChangeListener(new PreferDvRecyAdapter.OnItemSwitchChangeListener() {
            @Override
            public void onItemClick(final int position, boolean b) {
                Log.d("4561532323", "onItemClick:  -------------------   " + position + "     " + b);
                if (b) {
                    Log.d("4561532323", "onItemClick:  ------true----------  "+list.get(position).getCMDStr());
                    // The two time items bypass setDeviceSwtichData. Their switch state is saved
                    // with SPUtils, and when turned on, setNoValueDevice is called with 1.
                    if (list.get(position).getCMDStr().equals("Time Set") || list.get(position).getCMDStr().equals("Auto Sync Time")) {
                        SPUtils.getInstance().putData(true,PreferDeviceActivityStr.this);
                        SetDataUIUtils.getInstance().setNoValueDevice(1,PreferDeviceActivityStr.this);
                    } else {
                        // Every other switch sends ON or OFF together with this row's position.
                        SetDataUIUtils.getInstance().setDeviceSwtichData(list.get(position), "ON", PreferDeviceActivityStr.this, position);
                    }
                } else {
                    Log.d("4561532323", "onItemClick:  ------false----------  "+list.get(position).getCMDStr());
                    if (list.get(position).getCMDStr().equals("Time Set") || list.get(position).getCMDStr().equals("Auto Sync Time")) {
                        SPUtils.getInstance().putData(false,PreferDeviceActivityStr.this);
                    } else {
                        SetDataUIUtils.getInstance().setDeviceSwtichData(list.get(position), "OFF", PreferDeviceActivityStr.this, position);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only type 4 is handled and other types are ignored. The value is stored on the item, and
     * unless the item type is 3 its view becomes a new switch that is on for any value except OFF.
     * For example, ON turns it on and OFF turns it off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event) {
        switch (event.getMESSAGE_TYPE()) {
            case 4 :

                final int position = event.getPosition();
                String value = event.getSelectValue();
                Log.d("yingxinquan4321", "onMessageEvent:  --------------   " + position + "     " +value+ "     "+ list.get(position).getType());
                list.get(position).setCurrentValue(value);
                if (list.get(position).getType() != 3) {
                    WeChatSwitchButton weChatSwitchButton = SetDataUtils.getInstance().createSwitch(this, !value.equals("OFF"));
                    list.get(position).setView(weChatSwitchButton);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemChanged(position);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Reloads and localizes the settings on a worker thread, then posts message 1 so the handler
     * clears and rebuilds the list.
     */
    private void UpdateRecy() {

        new Thread(){
            @Override
            public void run() {
                super.run();
                list = SetDataUtils.getInstance().getDeviceSetData(PreferDeviceActivityStr.this);
                FileUtils.getInstance().replaceItemName(list, Locale.getDefault().getLanguage());
                handler.sendEmptyMessage(1);
            }
        }.start();


    }
}
