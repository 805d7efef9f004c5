/*
 * Shows a two-column grid of media items of one type, scanned from FileUtils.getMediaPath(), and
 * lets the user preview an item or select items for deletion. refreshAlbum() schedules a
 * MediaScanTask; onScanResultCallback swaps the result into mDatas and redraws the adapter through
 * handler. Selection is held both per item and in the static CameraParmeras.deleteMap shared with
 * the other album page. File-management EventBus events are handled here only while
 * CameraParmeras.CURRENT_PAGES is 1.
 */
package com.selnelor.dv.localimage.weight;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gku.alex.R;
import com.selnelor.dv.localimage.AlbumPreviewActivity;
import com.selnelor.dv.localimage.adapter.AlbumSubAdapter;
import com.selnelor.dv.localimage.adapter.CommonAdapter;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.localimage.obj.MessageFileEvent;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.FileUtils;
import com.selnelor.dv.refesh.MediaScanTask;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumNormalFragment extends Fragment implements MediaScanTask.CallBack, CommonAdapter.CommonClickListener {
    /**
     * Arguments key used by newFragment and onViewCreated.
     */
    private static final String ARG_TYPE = "type";
    /**
     * Media type for scanning and deleting; 0 or less turns refreshAlbum into a no-op, and it
     * stays 0 when the fragment has no arguments.
     */
    private int mType;
    private RecyclerView mRecyclerView;
    /**
     * Items shown by mAdapter; replaced as a whole by each scan result and indexed via
     * mAdapter.getIndexForPosition on clicks.
     */
    private List<AlbumItemModel> mDatas = new ArrayList<>();
    private AlbumSubAdapter mAdapter;
    /**
     * onScanResultCallback sends message 0 here so the adapter is notified as a queued message on
     * this handler's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("456464132", "onMessageEvent:  ------执行UI刷新");
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Keeps the type in the arguments so it survives the framework recreating the fragment.
     */
    public static AlbumNormalFragment newFragment(int type) {
        AlbumNormalFragment f = new AlbumNormalFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Built in code as the whole view; setUserVisibleHint checks it for null to see whether
        // the view exists yet.
        mRecyclerView = new RecyclerView(getContext());
        return mRecyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view can be made again while the fragment lives on; register only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // TYPE_IMAGE is used only when the bundle exists without the key.
            mType = bundle.getInt(ARG_TYPE, AlbumItemModel.TYPE_IMAGE);
        }
        Log.d("4523132", "onViewCreated:  -----------------  查询媒体库   " + mType);
        initView();
    }

    //初始化页面
    public void initView() {

        // The scan is posted with a 500 ms delay, so it starts after mAdapter has been created
        // further down in this method.
        refreshAlbum();

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // Only top, left and right are padded, so rows are one margin apart and columns
                // two.
                int margin = getResources().getDimensionPixelSize(R.dimen.album_margin);
                outRect.top = margin;
                outRect.right = margin;
                outRect.left = margin;
            }
        });
        mAdapter = new AlbumSubAdapter(getContext(), mDatas);
        mAdapter.addCommonClickListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can be reported before onCreateView; without a view no scan is started.
        if (isVisibleToUser) {
            if (null != mRecyclerView) {
                Log.d("4523132", "setUserVisibleHint:  ---------------    chazhao   " + mType);
                refreshAlbum();
            } else {
                Log.d("4523132", "setUserVisibleHint:  ---------------    mRecyclerView  还没初始化   ");
            }
        } else {
            Log.d("4523132", "setUserVisibleHint:  ---------------    不显现   ");
        }
    }

    // 刷新相册
    private void refreshAlbum() {
        // Example: mType 0 schedules nothing and the grid keeps its current items.
        if (mType > 0) {
            Log.d("456464132", "onMessageEvent:  ------开始刷新数据，重新去获取");
            // Every call schedules a separate scan, so overlapping calls lead to several callbacks
            // and the last one decides mDatas.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaScanTask scanTask = new MediaScanTask(getContext(), FileUtils.getMediaPath(), mType);
                    Log.d("456464132", "run:  --------------   " + FileUtils.getMediaPath());
                    scanTask.setResultCallback(AlbumNormalFragment.this);
                    scanTask.execute();
                }
            }, 500);
        }
    }


    // 扫描回调
    @Override
    public void onScanResultCallback(List<AlbumItemModel> data) {
        Log.d("456464132", "onMessageEvent:  ------拿到数据了，刷新一下UI");
        // Clearing first means items removed from disk disappear, and selection flags reset to
        // those of the new models.
        mDatas.clear();
        mDatas.addAll(data);
        Log.d("456464132", "onScanResultCallback:  --------------------       这里的数据长度是  " + mDatas.size());

        handler.sendEmptyMessage(0);

    }

    public void RefeshUI() {

    }

    @Override
    public void onCommonClick(int position) {

        // The shared flag decides between opening the preview and toggling selection.
        if (!CameraParmeras.IsSelectFiles) {
            int i = mAdapter.getIndexForPosition(position);
            AlbumPreviewActivity.open(getContext(), mDatas, i, mType);
        } else {
            int i = mAdapter.getIndexForPosition(position);
            Log.d("4531231032", "onCommonClick:  ------------------  " + i);
            // Flips the item's flag and adds or removes its path in deleteMap; using the path as
            // both key and value keeps at most one entry per file.
            if (mDatas.get(i).isSelect()) {
                mDatas.get(i).setSelect(false);
                Log.d("4531231032", "onCommonClick:  ------------------  false");
                CameraParmeras.deleteMap.remove(mDatas.get(i).getPath());
            } else {
                Log.d("4531231032", "onCommonClick:  ------------------  true");
                mDatas.get(i).setSelect(true);
                CameraParmeras.deleteMap.put(mDatas.get(i).getPath(), mDatas.get(i).getPath());
            }
            mAdapter.notifyDataSetChanged();

            // Posts event 4 after each toggle; the file-event handler below has no branch for 4,
            // so this fragment ignores it.
            MessageFileEvent mesageEvent = new MessageFileEvent();
            mesageEvent.setMESSAGE_EVENT(4);
            EventBus.getDefault().post(mesageEvent);


        }
    }


    /**
     * Deletes every path with this fragment's type, then empties the shared map and rescans; an
     * empty list still clears and rescans.
     */
    private void deleteFiles(ArrayList<String> paths) {
        for (int i = 0; i < paths.size(); i++) {
            FileUtils.delete(paths.get(i), getContext(), mType);
        }

        CameraParmeras.deleteMap.clear();
        refreshAlbum();

    }

    @Override
    public void onStart() {
        super.onStart();
        // A rescan on start happens only when MediaScanTask.isRefresh() is true.
        if (MediaScanTask.isRefresh()) {
            refreshAlbum();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register done once in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent mesageEvent) {

        // Runs on the main thread; rescans only when a download finished or a clip was made.
        if (mesageEvent.isDownloadFinish() || mesageEvent.isClip()) {
            refreshAlbum();
        }
    }


    //文件管理事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent mesageEvent) {
        Log.d("CURRENT_PAGES", "onMessageEvent:  ---------AlbumNormalFragment----------   " + CameraParmeras.CURRENT_PAGES);
        // Both album fragments get every file event; only the one whose page index equals
        // CURRENT_PAGES reacts, here page 1.
        if (CameraParmeras.CURRENT_PAGES == 1) {
            if (mesageEvent.getMESSAGE_EVENT() == 2)//打开删除文件选择模式
            {
                Log.d("4531231032", "onMessageEvent:  --------------------    进入文件删除选择模式");
                // Event 2 turns on the selection marks for all items; deleteMap is left as it is.
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).setNeedShowSelect(true);
                }
                mAdapter.notifyDataSetChanged();
            } else if (mesageEvent.getMESSAGE_EVENT() == 3)//取消打开删除文件选择模式
            {
                Log.d("4531231032", "onMessageEvent:  --------------------    退出文件删除选择模式");
                // Event 3 hides the marks and unselects all items, then empties deleteMap so a
                // later delete finds nothing.
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).setNeedShowSelect(false);
                    mDatas.get(i).setSelect(false);
                }
                CameraParmeras.deleteMap.clear();
                mAdapter.notifyDataSetChanged();

                MessageFileEvent mesageEvent1 = new MessageFileEvent();
                mesageEvent1.setMESSAGE_EVENT(4);
                EventBus.getDefault().post(mesageEvent1);
            } else if (mesageEvent.getMESSAGE_EVENT() == 1) {
                Log.d("4531231032", "onMessageEvent:  ----------1----------    选中所有文件");
                // Event 1 replaces deleteMap with this page's paths only. Example: 5 items give a
                // map of size 5.
                if (CameraParmeras.deleteMap.size() != 0) {
                    CameraParmeras.deleteMap.clear();
                }
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).setSelect(true);
                    CameraParmeras.deleteMap.put(mDatas.get(i).getPath(), mDatas.get(i).getPath());
                }
                Log.d("4531231032", "onMessageEvent:  -----------1---------    选中所有文件   " + CameraParmeras.deleteMap.size());
                mAdapter.notifyDataSetChanged();

                MessageFileEvent mesageEvent1 = new MessageFileEvent();
                mesageEvent1.setMESSAGE_EVENT(4);
                EventBus.getDefault().post(mesageEvent1);
            } else if (mesageEvent.getMESSAGE_EVENT() == 0)//删除文件
            {
                // Event 0 copies the paths out before deleteFiles clears deleteMap; an empty map
                // deletes nothing and posts no event 5.
                ArrayList<String> paths = new ArrayList<>();
                if (CameraParmeras.deleteMap.size() != 0) {

                    Collection<String> values = CameraParmeras.deleteMap.values();
                    Iterator<String> iter = values.iterator();
                    while (iter.hasNext()) {
                        String str = iter.next();
                        paths.add(str);
                    }
                    deleteFiles(paths);

                    MessageFileEvent mesageEvent1 = new MessageFileEvent();
                    mesageEvent1.setMESSAGE_EVENT(5);
                    EventBus.getDefault().post(mesageEvent1);

                }

            } else if (mesageEvent.getMESSAGE_EVENT() == 6) {
                // Event 6 triggers a rescan only.
                refreshAlbum();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before onViewCreated there is no adapter; after that each resume redraws from the
        // current mDatas.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }


}
