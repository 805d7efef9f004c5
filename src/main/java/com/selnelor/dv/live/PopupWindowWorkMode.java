/*
 * Shows a popup menu for choosing a camera work mode, in one of two layouts picked by
 * CameraParmeras.IsNewAPP inside findViews. The int constructor drives the fixed layout: tabs
 * switch between the photo, multi and video groups, a marker in imageMarksNo flags the current
 * mode, and tapping a row sends its integer tag to G.dv. The String constructor drives the list
 * layout: the shared list field is cleared, filled from CameraParmeras.VideoModel or PhotoModel
 * and shown through CameraModelRecAdapter. A list click sends the chosen name with HttpProxy on a
 * worker thread, and on success the main-looper handler refreshes G.dv.modeConfig and then closes
 * the popup.
 */
package com.selnelor.dv.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.adapter.CameraModelRecAdapter;
import com.selnelor.dv.live.mode.NewAppModelItem;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

public class PopupWindowWorkMode extends PopupWindow {

    private static final String TAG = "PopupWindowWorkMode";

    private TextView tvMasterModeVideo, tvMasterModePhoto, tvMasterModeMulti;
    private ImageView ivCircleForVideo, ivCircleForPhoto, ivCircleForMulti;

    private LinearLayout modeGroupVideo, modeGroupPhoto, modeGroupMulti, oldVersionLayout;
    private RelativeLayout circleRela1, circleRela2,circleRela3;

    private LinearLayout slaveModePhotoSingle, slaveModePhotoTimer;
    /**
     * Rows follow the master mode (0 photo, 1 multi, 2 video) and columns the slave index, sized
     * 2, 3 and 4 to match the markers looked up in findViews. Cells are filled only for the fixed
     * layout; with IsNewAPP set they stay null, which is why hideAllMarker skips them.
     */
    private ImageView[][] imageMarksNo = {
            new ImageView[2],
            new ImageView[3],
            new ImageView[4]
    };

    private LinearLayout slaveModeMultiBurst, slaveModeMultiTimelapse, slaveModeMultiContinuous;

    private LinearLayout slaveModeVideoNormal, slaveModeVideoLoop, slaveModeVideoTimelapse, slaveModeVideoSlow;

    /**
     * Kept for drawable lookups by name and handed to HttpProxy when a list entry is sent.
     */
    private Context mContext;

    // 新APP界面
    private RecyclerView itemRecyclerView;
    /**
     * Assigned only by the String overload of setUiByWorkMode; it wraps the list field itself, so
     * edits to list reach the screen through notifyDataSetChanged.
     */
    private CameraModelRecAdapter adapter;


    /**
     * Used with an integer mode code such as 22. The inflated menu_work_mode view becomes the
     * content, sized to wrap it, and the final true makes the popup focusable. initView must come
     * before setUiByWorkMode, since the latter reads views that findViews assigns. Field
     * initializers such as list, handler and both listeners have already run at this point, so
     * they are non-null here.
     */
    public PopupWindowWorkMode(Context context, int workMode) {
        super(LayoutInflater.from(context).inflate(R.layout.menu_work_mode, null),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        mContext = context;
        initView();
        setUiByWorkMode(workMode);
    }

    /**
     * Used with a mode name; same window setup, but the list layout is then filled from that name.
     */
    public PopupWindowWorkMode(Context context, String workMode) {
        super(LayoutInflater.from(context).inflate(R.layout.menu_work_mode, null),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        mContext = context;
        initView();
        setUiByWorkMode(workMode);
    }

    private void initView() {
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // A fully transparent drawable keeps the layout's own look while giving the popup a
        // background, which older Android releases need before outside touches close it.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        View content = getContentView();
        findViews(content);

        // Must follow findViews, because the listeners are attached to the views it has just
        // assigned.
        setListener();
    }



    /**
     * change master mode.
     * 0: photo, 1: multi, 2: video
     *
     * @param masterMode
     */
    private void changeGroup(int masterMode) {

        // All three circles are hidden first so only the chosen one ends up visible; a masterMode
        // outside 0 to 2 leaves every circle hidden and the groups as they were.
        ivCircleForPhoto.setVisibility(View.INVISIBLE);
        ivCircleForVideo.setVisibility(View.INVISIBLE);
        ivCircleForMulti.setVisibility(View.INVISIBLE);

        switch (masterMode) {
            case 0:
                modeGroupPhoto.setVisibility(View.VISIBLE);
                ivCircleForPhoto.setVisibility(View.VISIBLE);
                modeGroupMulti.setVisibility(View.GONE);
                modeGroupVideo.setVisibility(View.GONE);
                break;
            case 1:
                modeGroupPhoto.setVisibility(View.GONE);
                modeGroupMulti.setVisibility(View.VISIBLE);
                ivCircleForMulti.setVisibility(View.VISIBLE);
                modeGroupVideo.setVisibility(View.GONE);
                break;
            case 2:
                modeGroupPhoto.setVisibility(View.GONE);
                modeGroupMulti.setVisibility(View.GONE);
                modeGroupVideo.setVisibility(View.VISIBLE);
                ivCircleForVideo.setVisibility(View.VISIBLE);
                break;
        }
    }

    // 新APP切换模式：0 视频，1 拍照
    private void changeGroupStr(int Value) {

        // Codes here differ from changeGroup: 0 is video and 1 is photo. Only the photo and video
        // circles are reset; the multi circle is left as it is.
        ivCircleForPhoto.setVisibility(View.INVISIBLE);
        ivCircleForVideo.setVisibility(View.INVISIBLE);


        switch (Value) {
            case 0:
                modeGroupPhoto.setVisibility(View.GONE);
                ivCircleForPhoto.setVisibility(View.GONE);
                modeGroupVideo.setVisibility(View.VISIBLE);
                ivCircleForVideo.setVisibility(View.VISIBLE);
                removeAllList();
                // The list is emptied and rebuilt from CameraParmeras.VideoModel, with
                // G.dv.Strmode deciding which entry is flagged as current.
                addVideoList(G.dv.Strmode);
                Log.d("12131", "changeGroupStr:  ---------333--------   " + list.size());
                // Needed because the adapter holds this same list object and is not told of the
                // rebuild otherwise.
                adapter.notifyDataSetChanged();
                break;
            case 1:
                modeGroupPhoto.setVisibility(View.VISIBLE);
                ivCircleForPhoto.setVisibility(View.VISIBLE);
                modeGroupVideo.setVisibility(View.GONE);
                ivCircleForVideo.setVisibility(View.GONE);
                removeAllList();
                addPhotoList(G.dv.Strmode);
                Log.d("12131", "changeGroupStr:  ---------444--------   " + list.size());
                adapter.notifyDataSetChanged();
                break;
        }
        // Renames entries for the device language; it also runs when Value is neither 0 nor 1, on
        // whatever the list already holds.
        FileUtils.getInstance().replaceItemName1(list, Locale.getDefault().getLanguage());
    }

    private void setUiByWorkMode(int workMode) {
        // Clears markers left from an earlier state first; in the list layout this does nothing.
        hideAllMarker();

        // Example: 22 gives master 2 (video) and slave 2, so imageMarksNo[2][2] is shown. Slow
        // video (24) is marked at [2][3]; 23 has no row.
        int masterMode = workMode / 10;
        int slaveMode = workMode == 24 ? 3 : workMode == 23 ? 4 : workMode % 10;

        // Both checks guard the ragged array: workMode 31 gives master 3 and shows no marker,
        // while 12 passes both and lights [1][2].
        if (masterMode < imageMarksNo.length) {
            if (slaveMode < (imageMarksNo[masterMode]).length) {
                imageMarksNo[masterMode][slaveMode].setVisibility(View.VISIBLE);
            }
        }

        // Runs even when no marker was shown, so the group for the master mode is still selected.
        changeGroup(masterMode);

    }

    private void setUiByWorkMode(String workMode) {

        // 给RecyclerView加载布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // Without a layout manager the RecyclerView lays out no rows.
        itemRecyclerView.setLayoutManager(layoutManager);
        if(list.size() != 0){
            list.clear();
        }

        // 区分当前是Photo 还是 Video
        int masterMode = -1;
        // 判断模式是否是视频模式
        for (int i = 0; i < CameraParmeras.VideoModel.length; i++) {
            // A name matching any CameraParmeras.VideoModel entry selects the video list (0);
            // anything else, including a name found in neither array, falls through to the photo
            // list (1). These are changeGroupStr codes, not changeGroup codes.
            if (CameraParmeras.VideoModel[i].equals(workMode)) {
                masterMode = 0;
                break;
            }
        }
        if (masterMode != 0) {
            masterMode = 1;
        }


        // Built over the still-empty list; changeGroupStr fills it right after and notifies the
        // adapter.
        adapter = new CameraModelRecAdapter(list);
        Log.d("12131", "setUiByWorkMode:  --------23121332----------   " + list.size());
        itemRecyclerView.setAdapter(adapter);
        changeGroupStr(masterMode);


        // 设置列表点击事件，把选中的模式传给路由
        CameraModelRecAdapter.setOnItemClickListener(new CameraModelRecAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
                Log.d("yingxinqaunak98", "onItemClick:  ------------   点击列表");

                // The name is read on the main thread at click time from the entry's getSmdStr,
                // then captured by the worker threads below.
                String SelectModel = list.get(position).getSmdStr();

                // Both branches send the same request; the branch taken when IsNewAPP is false
                // first checks G.dv.supportWorkMode() and just closes the popup when it reports
                // false.
                if(!CameraParmeras.IsNewAPP){
                    if(!G.dv.supportWorkMode()){
                        dismiss();
                        return;
                    }

                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // The request runs off the main thread; only a true result posts
                            // message 0, so on failure the popup stays open.
                            boolean IsSuccess = HttpProxy.setCurrentWorkModel(SelectModel, mContext);
                            if (IsSuccess)
                                handler.sendEmptyMessage(0);
                        }
                    }.start();

                }else {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            boolean IsSuccess = HttpProxy.setCurrentWorkModel(SelectModel, mContext);
                            Log.d("yingxinqaunak98", "run:  --------------------  设置Model  " + SelectModel);
                            if (IsSuccess)
                                handler.sendEmptyMessage(0);
                        }
                    }.start();
                }
            }
        });

    }



    /**
     * Runs on the worker thread started by handler message 0. Copies the "item" and "value"
     * entries of G.dv.getItemListName() into G.dv.modeConfig, and changes nothing when the map is
     * null or its "item" entry is an empty string.
     */
    private void initCurModeSetItem() {
        TreeMap<String, String> map = G.dv.getItemListName();
        if (map == null || map.get("item").equals(""))
            return;

        Log.d("changemodelog", "initCurModeSetItem:  -------------   重置当前通用值");

        G.dv.modeConfig.GeneralPurposeValuesList = map.get("item");
        G.dv.modeConfig.GeneralPurposeCurrentValue = map.get("value");

    }

    // 根据当前模式，判断拿到的值是否代表当前模式，加载进Item列表
    // 利用replaceItemName1方法，替换Item的Name值
    private void addVideoList(String CurrentModel) {

        // Each entry's drawable name comes from its compact name: "Timelapse Video" maps to
        // "VideoLapse", giving "ic_image_videolapse". Names unknown to exchangeVideoModel map to
        // "", so the lookup is for "ic_image_" alone.
        for(int i = 0 ;i < CameraParmeras.VideoModel.length; i++){
            String imageResourcePath = "ic_image_" + exchangeVideoModel(CameraParmeras.VideoModel[i] ).toLowerCase();

            // 获取R下面的图片资源，解决资源名字用到空格的情况；
            if(imageResourcePath.contains(" "))
                imageResourcePath=imageResourcePath.replaceAll(" ","");

            // Spaces were stripped just above, so "Quick Stories" looks up
            // "ic_image_quickstories"; getIdentifier returns 0 when no drawable has that name. The
            // boolean argument is true only for the entry equal to CurrentModel. Entries are
            // appended, so callers clear list first.
            list.add(new NewAppModelItem(
                    CameraParmeras.VideoModel[i],
                    mContext.getResources().getIdentifier(imageResourcePath, "drawable", mContext.getPackageName()),
                    CurrentModel.equals(CameraParmeras.VideoModel[i]),
                    CameraParmeras.VideoModel[i],
                    "Video"

                    ));
        }

        // add結束後，過濾出當前語言的map，用來替換 Name
        FileUtils.getInstance().replaceItemName1(list, Locale.getDefault().getLanguage());




    }

    private void addPhotoList(String CurrentModel) {
        // Mirrors addVideoList over CameraParmeras.PhotoModel with group "Photo": "Timing Photo"
        // becomes "TimerPhoto" and then "ic_image_timerphoto".
        for(int i = 0; i < CameraParmeras.PhotoModel.length; i++){
            String imageResourcePath = "ic_image_" + exchangePhotoModel(CameraParmeras.PhotoModel[i])
                    .toLowerCase();


            // Names kept with spaces, such as "Night Photo", become "ic_image_nightphoto" here.
            if(imageResourcePath.contains(" ")){
                imageResourcePath = imageResourcePath.replaceAll(" ", "");
            }

            list.add(new NewAppModelItem(
                    CameraParmeras.PhotoModel[i],
                    mContext.getResources().getIdentifier(imageResourcePath, "drawable", mContext.getPackageName()),
                    CurrentModel.equals(CameraParmeras.PhotoModel[i]),
                    CameraParmeras.PhotoModel[i],
                    "Photo"
            ));
        }

        FileUtils.getInstance().replaceItemName1(list, Locale.getDefault().getLanguage());

    }



    // 網頁回調過來的模式名轉換成圖片名；
    private String exchangePhotoModel(String ModelName){
        // Maps either a compact name or its spaced display form onto the compact form used in
        // drawable names; names that exist only in spaced form are returned as they are and lose
        // their spaces in the caller.
        if (ModelName.equals("NormalPhoto") || ModelName.equals("Normal Photo"))
            return "NormalPhoto";
        else if (ModelName.equals("PhotoLapse") ||ModelName.equals("Timelapse Photo"))
            return "PhotoLapse";
        else if (ModelName.equals("TimerPhoto")|| ModelName.equals("Timing Photo"))
             return "TimerPhoto";
        else if (ModelName.equals("Burst")|| ModelName.equals("Burst Photo"))
            return "Burst";
        else if (ModelName.equals("Night Photo") || ModelName.equals("Night Photo") )
            return "Night Photo";
        else if (ModelName.equals("Night Timelapse Photo") ||ModelName.equals("Night Timelapse Photo") )
            return "Night Timelapse Photo";
        else if (ModelName.equals("Raw Photo") || ModelName.equals("Raw Photo") )
            return "Raw Photo";


        // Unknown names give an empty key, so the item's drawable lookup is for "ic_image_".
        return "";

    }
    private String exchangeVideoModel(String ModelName){
        // Same scheme for video names, e.g. "Car Looping" returns "CarMode".
        if( ModelName.equals("NormalVideo") ||  ModelName.equals("Normal Video"))
            return "NormalVideo";
        else if (ModelName.equals("VideoLapse")||ModelName.equals("Timelapse Video"))
            return "VideoLapse";
        else if (ModelName.equals("SlowRec")||ModelName.equals("Slow Motion") )
            return "SlowRec";
        else if (ModelName.equals("CarMode")||ModelName.equals("Car Looping"))
            return "CarMode";
        else if (ModelName.equals("VideoPhoto")||ModelName.equals("Video and Photo"))
            return "VideoPhoto";
        else if (ModelName.equals("Quick Stories")||ModelName.equals("Quick Stories"))
            return "Quick Stories";
        else if (ModelName.equals("Under Water")|| ModelName.equals("Under Water"))
            return "Under Water";
        else if (ModelName.equals("Time Stretch")||ModelName.equals("Time Stretch"))
            return "Time Stretch";

        return "";

    }

    /**
     * Declared late but initialized at declaration, so it already exists when the constructors
     * call setUiByWorkMode. The adapter, both list builders and the click listener all share this
     * one object.
     */
    private ArrayList<NewAppModelItem> list = new ArrayList<>();
    private void removeAllList() {
        list.clear();
    }

    /**
     * Master tabs always get a listener; the slave rows are assigned by findViews only in the
     * fixed layout, so they are wired only when IsNewAPP is false.
     */
    private void setListener() {
        tvMasterModeVideo.setOnClickListener(masterModeListener);
        tvMasterModePhoto.setOnClickListener(masterModeListener);
        tvMasterModeMulti.setOnClickListener(masterModeListener);

        // 新的APP不需要子模式的监听，使用列表选择模式

        if(!CameraParmeras.IsNewAPP){
            slaveModePhotoSingle.setOnClickListener(slaveModeListener);
            slaveModePhotoTimer.setOnClickListener(slaveModeListener);
            slaveModeMultiBurst.setOnClickListener(slaveModeListener);
            slaveModeMultiTimelapse.setOnClickListener(slaveModeListener);
            slaveModeMultiContinuous.setOnClickListener(slaveModeListener);
            slaveModeVideoNormal.setOnClickListener(slaveModeListener);
            slaveModeVideoLoop.setOnClickListener(slaveModeListener);
            slaveModeVideoTimelapse.setOnClickListener(slaveModeListener);
            slaveModeVideoSlow.setOnClickListener(slaveModeListener);
        }

    }

    /**
     * Master Mode  0: Photo, 1: Multi, 2:Video  listener
     */
    private final View.OnClickListener masterModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // List layout: the Video and Photo tabs rebuild the list for that group; the Multi
            // tab, hidden in this layout, matches no case and does nothing.
            if(CameraParmeras.IsNewAPP){
                switch (v.getId()) {
                    case R.id.tvMasterModeVideo:
                        changeGroupStr(0);
                        removeAllList();
                        addVideoList(G.dv.Strmode);
                        Log.d("12131", "setUiByWorkMode:  --------tvMasterModeVideo--------  " + list.size());
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.tvMasterModePhoto:
                        changeGroupStr(1);
                        removeAllList();
                        addPhotoList(G.dv.Strmode);
                        Log.d("12131", "setUiByWorkMode:  --------tvMasterModePhoto--------  " + list.size());
                        adapter.notifyDataSetChanged();
                        break;
                }
            }else {
                // Fixed layout: tab ids map onto changeGroup codes 0 photo, 1 multi and 2 video;
                // the slave marker is not moved.
                switch (v.getId()) {
                    case R.id.tvMasterModePhoto:
                        changeGroup(0);
                        break;
                    case R.id.tvMasterModeMulti:
                        changeGroup(1);
                        break;
                    case R.id.tvMasterModeVideo:
                        changeGroup(2);
                        break;
                }
            }


        }
    };

    /**
     * Slave Mode  0: Single, 1: Timer, 10: Multi, 20: Video,  listener
     */
    private final View.OnClickListener slaveModeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The tag is the integer set in findViews: the master code times ten plus the row
            // position, except slow video, which is 24 (e.g. loop video is 21).
            final int mode = (Integer) v.getTag();

            // With support, G.dv.setWorkMode runs on a thread named "SetWorkMode"; otherwise the
            // code is only stored in G.dv.Nomode and nothing is sent.
            if( G.dv.supportWorkMode()){
                new Thread() {
                    public void run() {
                        setName("SetWorkMode");
                        G.dv.setWorkMode(mode);
                    }
                }.start();
            }else
                G.dv.Nomode = mode;


            // Closes at once in both cases, without waiting for the thread's result.
            dismiss();
        }
    };





    /**
     * Skipped in the list layout because the imageMarksNo cells are null there.
     */
    private void hideAllMarker() {

        if(!CameraParmeras.IsNewAPP){
            for (ImageView[] marks : imageMarksNo) {

                for (ImageView v : marks) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    @SuppressLint("WrongViewCast")
    private void findViews(View content) {

        tvMasterModeVideo = (TextView) content.findViewById(R.id.tvMasterModeVideo);
        tvMasterModePhoto = (TextView) content.findViewById(R.id.tvMasterModePhoto);
        tvMasterModeMulti = (TextView) content.findViewById(R.id.tvMasterModeMulti);

        ivCircleForVideo = (ImageView) content.findViewById(R.id.ivCircleForVideo);
        ivCircleForPhoto = (ImageView) content.findViewById(R.id.ivCircleForPhoto);
        ivCircleForMulti = (ImageView) content.findViewById(R.id.ivCircleForMulti);

        modeGroupVideo = (LinearLayout) content.findViewById(R.id.modeGroupVideo);
        modeGroupPhoto = (LinearLayout) content.findViewById(R.id.modeGroupPhoto);
        modeGroupMulti = (LinearLayout) content.findViewById(R.id.modeGroupMulti);

        circleRela1 = (RelativeLayout) content.findViewById(R.id.layout_1);
        circleRela2 = (RelativeLayout) content.findViewById(R.id.layout_2);
        circleRela3 = (RelativeLayout) content.findViewById(R.id.layout_3);

        itemRecyclerView = (RecyclerView) content.findViewById(R.id.item_recycler);
        oldVersionLayout = (LinearLayout) content.findViewById(R.id.layout_old_layout);


        // 如果是新的APP就不需要这些，使用RecyclerView来装模式的名字就行

        if(!CameraParmeras.IsNewAPP){
            slaveModePhotoSingle = (LinearLayout) content.findViewById(R.id.slaveModePhotoSingle);
            slaveModePhotoTimer = (LinearLayout) content.findViewById(R.id.slaveModePhotoTimer);

            slaveModeMultiBurst = (LinearLayout) content.findViewById(R.id.slaveModeMultiBurst);
            slaveModeMultiTimelapse = (LinearLayout) content.findViewById(R.id.slaveModeMultiTimelapse);
            slaveModeMultiContinuous = (LinearLayout) content.findViewById(R.id.slaveModeMultiContinuous);

            slaveModeVideoNormal = (LinearLayout) content.findViewById(R.id.slaveModeVideoNormal);
            slaveModeVideoLoop = (LinearLayout) content.findViewById(R.id.slaveModeVideoLoop);
            slaveModeVideoTimelapse = (LinearLayout) content.findViewById(R.id.slaveModeVideoTimelapse);
            slaveModeVideoSlow = (LinearLayout) content.findViewById(R.id.slaveModeVideoSlow);

            // Tags give each row its work-mode code: master times ten plus position, with slow
            // video tagged 24 rather than 23; setUiByWorkMode maps 24 back to column 3 so its
            // marker matches.
            slaveModePhotoSingle.setTag(0);
            slaveModePhotoTimer.setTag(1);
            slaveModeMultiBurst.setTag(10);
            slaveModeMultiTimelapse.setTag(11);
            slaveModeMultiContinuous.setTag(12);

            slaveModeVideoNormal.setTag(20);
            slaveModeVideoLoop.setTag(21);
            slaveModeVideoTimelapse.setTag(22);
            slaveModeVideoSlow.setTag(24);


            // Marker positions line up with the tags above, so code 11 marks [1][1].
            imageMarksNo[0][0] = (ImageView) content.findViewById(R.id.ivMarkPhotoSingle);
            imageMarksNo[0][1] = (ImageView) content.findViewById(R.id.ivMarkPhotoTimer);

            imageMarksNo[1][0] = (ImageView) content.findViewById(R.id.ivMarkMultiBurst);
            imageMarksNo[1][1] = (ImageView) content.findViewById(R.id.ivMarkMultiTimelapse);
            imageMarksNo[1][2] = (ImageView) content.findViewById(R.id.ivMarkMultiContinuous);

            imageMarksNo[2][0] = (ImageView) content.findViewById(R.id.ivMarkVideoNormal);
            imageMarksNo[2][1] = (ImageView) content.findViewById(R.id.ivMarkVideoLoop);
            imageMarksNo[2][2] = (ImageView) content.findViewById(R.id.ivMarkVideoTimelapse);
            imageMarksNo[2][3] = (ImageView) content.findViewById(R.id.ivMarkVideoSlow);

        }else{
            // 新的APP隐藏老界面，显示列表
            tvMasterModeMulti.setVisibility(View.GONE);
            // List layout: the multi tab and its circle container go away, and the old row layout
            // is swapped for the RecyclerView; the slave views stay unassigned.
            circleRela3.setVisibility(View.GONE);
            oldVersionLayout.setVisibility(View.GONE);
            itemRecyclerView.setVisibility(View.VISIBLE);

        }



    }

    /**
     * Bound to the main looper, so messages posted from the worker threads are handled on the UI
     * thread, where dismiss can run.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // Message 0 follows a successful mode change: the settings refresh runs on a new
                // thread, which then posts 1 so the popup closes on the main thread after
                // initCurModeSetItem returns.
                case 0:
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            Log.d("changemodelog", "run:  -----------------    模式切换成功");
                            initCurModeSetItem();
                            handler.sendEmptyMessage(1);
                        }
                    }.start();
                    break;

                case 1:

                    dismiss();
                    break;

            }
        }
    };

}
