/*
 * Shows one media type as a two-column grid of scanned album items and keeps that grid in step
 * with EventBus messages. A refresh posts to scanHandler, which runs a MediaScanTask for mType.
 * The task's callback refills mDatas in place and asks handler to redraw the adapter. A click
 * either opens the preview or, when CameraParmeras.IsSelectFiles is set, toggles the item in the
 * shared CameraParmeras.deleteMap. MessageFileEvent codes drive show-select, cancel, select all,
 * refresh and delete; delete launches a dialog activity with the selected paths.
 */
package com.selnelor.dv.localimage.weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.gku.alex.R;
import com.selnelor.dv.biz.ActionCamApp;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AlbumFragment#newFragment(int)} factory method to
 * create an instance of this fragment.
 */
public class AlbumFragment extends Fragment implements MediaScanTask.CallBack, CommonAdapter.CommonClickListener {
    /**
     * Bundle key for the media type passed to newFragment.
     */
    private static final String ARG_TYPE = "type";

    private RecyclerView mRecyclerView;
    private AlbumSubAdapter mAdapter;

    /**
     * This is the same list object the adapter holds, so it is only cleared and refilled, never
     * replaced.
     */
    private List<AlbumItemModel> mDatas = new ArrayList<>();
    /**
     * Stays 0 when no arguments are set, and refreshAlbum skips the scan unless it is above 0.
     */
    private int mType;

    public AlbumFragment() {
    }

    /**
     * @return A new instance of fragment AlbumFragment.
     */
    public static AlbumFragment newFragment(int type) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The grid is the whole view; initView configures it after onViewCreated.
        mRecyclerView = new RecyclerView(getContext());
        return mRecyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once and unregistered in onDestroy; the view can be made again meanwhile.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to TYPE_IMAGE if the key is missing.
            mType = bundle.getInt(ARG_TYPE, AlbumItemModel.TYPE_IMAGE);
        }
        initView();
    }

    public void initView() {
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // Each cell gets this margin on the top, left and right, but none at the bottom.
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
        // Visibility can change before onCreateView runs, and without the view there is nothing to
        // refresh yet.
        if (isVisibleToUser && mRecyclerView != null) {
            refreshAlbum();
        }
    }

    /**
     * Bound to the looper of the thread that builds the fragment, so a refresh called from the
     * onStart worker still starts the scan on that thread.
     */
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A new task is made for each refresh; its results arrive in onScanResultCallback.
            MediaScanTask scanTask = new MediaScanTask(getContext(), FileUtils.getMediaPath(), mType);
            scanTask.setResultCallback(AlbumFragment.this);
            scanTask.execute();
        }
    };

    private void refreshAlbum() {
        Log.d("45353432123", "refreshAlbum:  ------------------------  刷新新图片    " + mType);
        if (mType > 0) {
            scanHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onScanResultCallback(List<AlbumItemModel> data) {
        // Clearing and refilling in place keeps the adapter's reference valid; the redraw is
        // posted to handler so it runs on that handler's looper.
        mDatas.clear();
        Log.d("454153132", "onScanResultCallback:  --------------   " + mDatas.size());
        mDatas.addAll(data);
        Log.d("454153132", "onScanResultCallback:  -------2-------   " + mDatas.size());
        handler.sendEmptyMessage(0);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 相册的点击事件
     *
     * @param position 位置
     */
    @Override
    public void onCommonClick(int position) {
        if (!CameraParmeras.IsSelectFiles) {
            // The adapter position goes through getIndexForPosition before it indexes mDatas.
            int indexForPosition = mAdapter.getIndexForPosition(position);
            // Outside selection mode a click opens the preview at that item with the full list.
            AlbumPreviewActivity.open(getContext(), mDatas, indexForPosition, mType);
        } else {
            int indexForPosition = mAdapter.getIndexForPosition(position);
            if (mDatas.get(indexForPosition).isSelect()) {
                mDatas.get(indexForPosition).setSelect(false);
                // deleteMap uses each path as both key and value, so toggling an item adds or
                // removes exactly its path.
                CameraParmeras.deleteMap.remove(mDatas.get(indexForPosition).getPath());
            } else {
                mDatas.get(indexForPosition).setSelect(true);
                CameraParmeras.deleteMap.put(mDatas.get(indexForPosition).getPath(), mDatas.get(indexForPosition).getPath());
            }
            mAdapter.notifyDataSetChanged();
            MessageFileEvent mesageEvent = new MessageFileEvent();
            // Code 4 follows every change to the selection made in this class.
            mesageEvent.setMESSAGE_EVENT(4);
            EventBus.getDefault().post(mesageEvent);
        }
    }

    private void deleteFiles(ArrayList<String> paths, Context mContext) {
        // Deletion always goes through the dialog activity with no task ids and this fragment's
        // type.
        startDeleteDlg(paths, null, getActivity(), mType);
    }

    public void startDeleteDlg(ArrayList<String> listPath, ArrayList<Integer> listID, Activity context, int mType) {
        Intent intent = new Intent(context, DlgForDeleteLocalProcessActivity.class);
        intent.putExtra("progressType", 1);
        intent.putExtra("TYPE", mType);
        ((ActionCamApp) context.getApplication()).setPathList(listPath);
        if (listID != null) {
            intent.putIntegerArrayListExtra("nTaskIDArray", listID);
        }
        // Started from the activity with request code 0, so the result goes to the activity.
        context.startActivityForResult(intent, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Clearing is synchronous, so the refresh below starts only once the disk cache is
                // empty.
                Glide.get(getContext()).clearDiskCache();//理论上不能在UI线程中调用
                Looper.prepare();
                refreshAlbum();
            }
        }.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent mesageEvent) {
        // A finished download or clip triggers a rescan.
        if (mesageEvent.isDownloadFinish() || mesageEvent.isClip()) {
            refreshAlbum();
        }

        if (mesageEvent.isDeleteFinish()) {
            CameraParmeras.deleteMap.clear();//清空被删除的map
            Log.d("shuaxin", "onMessageEvent:  -----------------  刷新");
            refreshAlbum();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent mesageEvent) {
        // Every code is ignored unless CameraParmeras.CURRENT_PAGES is 2.
        if (CameraParmeras.CURRENT_PAGES == 2) {
            // Code 2 enters selection mode by showing the select mark on every item without
            // selecting any.
            if (mesageEvent.getMESSAGE_EVENT() == 2) {
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).setNeedShowSelect(true);
                }
                mAdapter.notifyDataSetChanged();
            } else if (mesageEvent.getMESSAGE_EVENT() == 3) {//点击取消按钮
                // Cancel leaves selection mode, unselects everything and then empties the shared
                // map to match.
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).setNeedShowSelect(false);
                    mDatas.get(i).setSelect(false);
                }
                CameraParmeras.deleteMap.clear();
                mAdapter.notifyDataSetChanged();
                MessageFileEvent mesageEvent1 = new MessageFileEvent();
                mesageEvent1.setMESSAGE_EVENT(4);
                EventBus.getDefault().post(mesageEvent1);

            } else if (mesageEvent.getMESSAGE_EVENT() == 1) {//全选
                // The map is rebuilt from the current list, so it ends up holding exactly these
                // paths, and duplicate paths collapse to one entry.
                if (CameraParmeras.deleteMap.size() != 0) {
                    CameraParmeras.deleteMap.clear();
                }
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).setSelect(true);
                    CameraParmeras.deleteMap.put(mDatas.get(i).getPath(), mDatas.get(i).getPath());
                }
                mAdapter.notifyDataSetChanged();
                MessageFileEvent mesageEvent1 = new MessageFileEvent();
                mesageEvent1.setMESSAGE_EVENT(4);
                EventBus.getDefault().post(mesageEvent1);
            } else if (mesageEvent.getMESSAGE_EVENT() == 0) {//删除
                ArrayList<String> paths = new ArrayList<>();
                // Delete does nothing when nothing is selected; otherwise the map's paths are
                // copied, the dialog is started and code 5 is posted.
                if (CameraParmeras.deleteMap.size() != 0) {
                    Collection<String> values = CameraParmeras.deleteMap.values();
                    Iterator<String> iter = values.iterator();
                    while (iter.hasNext()) {
                        String str = iter.next();
                        paths.add(str);
                    }
                    deleteFiles(paths, getContext());
                    MessageFileEvent mesageEvent1 = new MessageFileEvent();
                    mesageEvent1.setMESSAGE_EVENT(5);
                    EventBus.getDefault().post(mesageEvent1);
                }
            } else if (mesageEvent.getMESSAGE_EVENT() == 6) {
                // Code 6 only rescans.
                refreshAlbum();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Null until initView runs; otherwise the grid is redrawn from the current list.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
