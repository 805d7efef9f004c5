/*
 * Shows the camera's mode settings as a vertical list, with a link to the device settings screen.
 * Rows are loaded on a worker thread and handed to the main-thread handler, which builds a fresh
 * layout manager and adapter. Tapping a row fetches that setting's allowed values in the
 * background and opens a selection dialog. A type-3 EventBus event writes the chosen value back
 * into the row, updates the stabilisation row's clickable state, and reloads the list. Returning
 * from the device screen also reloads. The rows live in a single list field that is shared by the
 * loader threads, the adapter and the event handler.
 */
package com.selnelor.dv.ui;

import android.content.Intent;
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
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.adapter.PreferRecyAdapter;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.SetDataUIUtils;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreferModelActivityStr extends BaseActivity {
    @Bind(R.id.ic_back)
    ImageView icBack;
    @Bind(R.id.mode_set_tv)
    TextView modeSetTv;
    @Bind(R.id.recy_model)
    RecyclerView recyModel;
    @Bind(R.id.device_set_tv)
    TextView deviceSetTv;
    /**
     * Holds the rows shown on screen. Each reload reassigns this reference to a new object instead
     * of copying into it. As a result, the adapter and the activity hold the same list until the
     * next initRecycle.
     */
    private ArrayList<SettingItemModel> list = new ArrayList<>();
    /**
     * Holds the latest result of getModelSetData. A null result leaves list unchanged.
     */
    private ArrayList<SettingItemModel> loadedList = new ArrayList<>();
    private PreferRecyAdapter adapter;
    /**
     * Set only when the device settings screen is opened, so onResume reloads once on return and
     * not on every resume.
     */
    private boolean IsBackFromDeviceSet = false;

    /**
     * ButterKnife.bind must run before initToolBar, because initToolBar dereferences icBack,
     * modeSetTv and deviceSetTv.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefer_str);
        ButterKnife.bind(this);
        initToolBar();
        getList();
        EventBus.getDefault().register(this);
    }

    /**
     * Runs the initial load. When the data is non-null it posts message 0, and the handler then
     * builds the RecyclerView. When it is null, nothing is shown.
     */
    private void getList() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                loadedList = SetDataUtils.getInstance().getModelSetData(PreferModelActivityStr.this);
                if (loadedList != null) {
                    // Empties the old list object before the reference is swapped.
                    list.clear();
                    list = loadedList;
                    Log.d("5656321", "run:  -------替换语言----------  " + loadedList.size());
                    // Replaces row names according to the device language code, for example "en"
                    // or "zh", before the rows are displayed.
                    FileUtils.getInstance().replaceItemName(list,Locale.getDefault().getLanguage());
                    handler.sendEmptyMessage(0);
                } else {
                    Log.d("5656321", "run:  ----------------- loadedList空的 ");
                }

            }
        }.start();
    }


    /**
     * Runs on every load and reload, each time creating a new layout manager and adapter over the
     * current list. The click listener therefore always sees the list instance bound here.
     */
    private void initRecycle() {
        LinearLayoutManager ms = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyModel.setLayoutManager(ms);
        adapter = new PreferRecyAdapter(this, list);
        recyModel.setAdapter(adapter);
        adapter.setOnItemClickListener(new PreferRecyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // The network or data lookup runs off the UI thread. A null result means
                        // the row has no selectable values, and no dialog opens.
                        final String[] itemvalue = SetDataUtils.getInstance().getModelSupportParms(list.get(position).getCMDStr());
                        if (itemvalue != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog receives the row's name, command string, current
                                    // value and index. It is shown on the UI thread.
                                    SetDataUIUtils.getInstance().showSelectItemDialog(PreferModelActivityStr.this, itemvalue, list.get(position).getItemName(), list.get(position).getCMDStr(),
                                            list.get(position).getCurrentValue(), position);
                                }
                            });
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main looper. Message 0 means "first load done" and message 1 means "reload
     * done". Both rebuild the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initRecycle();
                        }
                    });
                    break;
                case 1:

                    // Drops the currently attached row views before the new layout manager and
                    // adapter are attached.
                    recyModel.removeAllViews();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initRecycle();

                        }
                    });
                    break;
            }
        }
    };

    /**
     * onResume also runs right after onCreate. The flag is false at that point, so the first load
     * comes only from getList.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (IsBackFromDeviceSet) {
            UpdateRecy();
            IsBackFromDeviceSet = false;
        }


    }

    /**
     * The back icon closes the screen. The title shows G.dv.Strmode translated for the current
     * language.
     */
    private void initToolBar() {
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        modeSetTv.setText(FileUtils.getInstance().changeStr(G.dv.Strmode,Locale.getDefault().getLanguage()));
        deviceSetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is raised before the device screen starts, so this activity's next
                // onResume triggers UpdateRecy.
                IsBackFromDeviceSet = true;
                startActivity(new Intent(PreferModelActivityStr.this, PreferDeviceActivityStr.class));
            }
        });
    }

    /**
     * Pairs with the register call in onCreate, so a destroyed activity receives no more events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the rows and views can be edited
     * directly. Only message type 3 is handled; any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event) {


        switch (event.getMESSAGE_TYPE()) {
            case 3:
                int position = event.getPosition();
                String value = event.getSelectValue();
                Log.d("debuguser4321", "onMessageEvent:  --------------   " + position + "     " + value);
                // Stores the raw value, its localised display text, and a new TextView showing
                // that text as the row's view.
                list.get(position).setCurrentValue(value);
                list.get(position).setOutValue(FileUtils.getInstance().changeStr(value,Locale.getDefault().getLanguage()));
                TextView textView = SetDataUtils.getInstance().creatTextView(this);
                textView.setText(list.get(position).getOutValue());
                list.get(position).setView(textView);
                boolean enable;
                // The setting name is compared in its English form, so the check works in every UI
                // language. Only a Resolution value at 100, 120, 200 or 240 in 720P or 1080P sets
                // enable to false. For example, picking "1080P120" disables stabilisation. Any
                // change to a different row sets enable to true, which re-enables stabilisation.
                if (FileUtils.getInstance().changeStr2(list.get(position).getItemName(),"en").equals("Resolution") && (list.get(position).getCurrentValue().equals("720P100") ||
                        list.get(position).getCurrentValue().equals("720P200") ||
                        list.get(position).getCurrentValue().equals("1080P100") ||
                        list.get(position).getCurrentValue().equals("1080P200") ||
                        list.get(position).getCurrentValue().equals("720P120") ||
                        list.get(position).getCurrentValue().equals("720P240") ||
                        list.get(position).getCurrentValue().equals("1080P120") ||
                        list.get(position).getCurrentValue().equals("1080P240"))) {
                    enable = false;
                } else {
                    enable = true;
                }
                // Stops at the first row whose English name is "ImageStabilize". If there is no
                // such row, nothing changes.
                for (int i = 0; i < list.size(); i++) {
                    Log.d("45615323233333", "onMessageEvent:  -----------------   "+FileUtils.getInstance().changeStr2(list.get(i).getItemName(),"en"));
                    if (FileUtils.getInstance().changeStr2(list.get(i).getItemName(),"en").equals("ImageStabilize")) {
                        list.get(i).setEnableClick(enable);
                        break;
                    }
                }

                // Reloads the rows from SetDataUtils. On success the list reference is replaced by
                // the reloaded rows.
                UpdateRecy();
                break;

        }
    }

    /**
     * Rereads the rows off the UI thread and posts message 1 to rebuild the adapter. As in
     * getList, on null the old rows stay.
     */
    private void UpdateRecy() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                loadedList = SetDataUtils.getInstance().getModelSetData(PreferModelActivityStr.this);
                if (loadedList != null) {
                    // The old list object is not cleared here, unlike in getList. The adapter
                    // built on it keeps its rows until message 1 installs a new adapter.
                    list = loadedList;
                    FileUtils.getInstance().replaceItemName(list,Locale.getDefault().getLanguage());
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }
}
