/*
 * Shows a grid of thumbnails for media either on the phone or on a connected camera, picked by the
 * "filebrowserType" intent extra, with a segment control that switches between a video list and a
 * photo list. The shown list lives in listPathCon, which is handed to an ImageAdapter; in camera
 * mode it is FileListManager's mstrDVListFileForUI, and thumbnail work follows the scroll
 * callbacks, which cancel tasks while a finger drags and then clear and restart them when
 * scrolling settles. A mode value, operType, turns taps from opening a viewer or player into
 * toggling selections, and the confirm button then deletes, shares or downloads what was picked.
 * Dialog and viewer results return through onActivityResult, asynchronous list results come back
 * to the priViewHan handler, and EventBus events plus Wi-Fi and camera broadcasts start reloads.
 * Receivers live from onStart to onStop, and the EventBus registration lives from onCreate to
 * onDestroy.
 */
package com.selnelor.dv.filebrowser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gku.alex.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiDeleteFile;
import com.selnelor.dv.biz.HiDownloadFile;
import com.selnelor.dv.biz.HiFileInfo;
import com.selnelor.dv.biz.HiShareFile;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.dlg.PopupWinforPreviewActivity;
import com.selnelor.dv.imagelookover.SwitchImageActivity;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.player.VideoControlActivity;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PriviewImageActvity extends Activity
{
    private final static String TAG = "PriviewImageActvity";
    private View vLeftMargin;
    private View vRightMargin;
    private HiGridView hiGridView;
    /**
     * Number of adapter positions, counted from the first visible item, whose bitmaps are cleared
     * when FileListManager reports that all bitmaps were removed; it is a fixed window rather than
     * the grid's real visible count.
     */
    private final int MAX_VISIBLE_COUNT = 50;
    /**
     * The list the grid shows. Loads replace the object rather than refill it, and each
     * replacement in this class is followed by mImgAdapter.setFileList so the adapter works on the
     * same list; in camera mode it is the manager's mstrDVListFileForUI object.
     */
    private ArrayList<HiDefine.PathConnection> listPathCon = new ArrayList<HiDefine.PathConnection>();
    private ImageAdapter mImgAdapter;
    private FileListManager mFilelistManager = new FileListManager();
    private int mFirstVisibleItem;// 第一个可见的item的位置
    private int mVisibleItemCount;// 当前可见的item个数
    /**
     * Visible item count saved when a touch scroll begins; with mLastFirstVisibleItem it marks the
     * range whose bitmaps are freed once scrolling stops.
     */
    private int mLastVisibleItemCount;
    private int mLastFirstVisibleItem;// 第一个可见的item的上一个位置

    /**
     * HiDefine.FILEBROESER_TYPE_PHONE or FILEBROESER_TYPE_DV, defaulting to phone; it decides
     * which lists load, which menu entries show, and whether pull-to-refresh and the Wi-Fi and
     * camera-event handling act.
     */
    private int mFilebrowserType = 0;
    private int operType = 0;  //0:预览  1:删除 2：分享 3：下载

    /**
     * Select-all toggle state for tvSelectAll; every mode change sets it back to false.
     */
    private boolean bSelectAll = false;
    private ImageView ivModeMenu;
    private LinearLayout lineDownload;
    private LinearLayout lineShare;
    private LinearLayout lineDelete;
    private LinearLayout lineFileInfo;
    private PopupWindow preViewWindow; // 设置模式弹出菜单

    private HiDeleteFile mDeleteFile = new HiDeleteFile();
    private HiDownloadFile mDownloadFile = new HiDownloadFile();
    /**
     * Count of selected items: taps move it by one, select-all sets it from setSelectStatusAll's
     * return, and updateConfirmText disables the confirm button when it is zero.
     */
    private int nSelectCount = 0;
    private TextView tvSelectAll;
    private TextView tvTitle;
    private Button btnConfirm;
    private Button btnUndo;
    /**
     * SSID remembered at the last Wi-Fi disconnect. It stays null until a disconnect is seen, so a
     * connect before that never starts a reload.
     */
    private String mStrSSID = null;
    private GetLocalPath mGetLocalPath;
    /**
     * Grid position of the item whose long-press menu produced the current action, or -1 when the
     * action comes from multi-select mode; the result handlers branch on it and set it back to -1
     * once the item has been used.
     */
    private int mLongPressPos = -1;
    private View layoutBack;
    private WifiDisconnectReceiver mWifiDisReceiver;
    private RefreshHeadView refreshHeadView;
    /**
     * When true, the next onScroll starts a thumbnail task for every visible child; most list and
     * mode changes set it, and onScroll clears it once the grid reports a nonzero visible count.
     */
    private boolean isRefresh = true;
    /**
     * Guards a one-time check in onScroll after isRefresh has dropped; handler messages reset it
     * so the check runs again after a new list arrives.
     */
    private boolean bLoadOnce = false;
    /**
     * Cleared while the pull-to-refresh header is taking a touch, so a pull gesture does not also
     * count as an item tap or long press.
     */
    private boolean isGridClickEnable = true;
    /**
     * Selected segment: 0 for the video list, 1 for the photo list. It is also passed to the share
     * and download helpers and picks which list is reloaded after deletes and refresh events.
     */
    private int shareType=0;
    private SegmentControl mSegmentHorzontal;
    private SdcardReceiver mSdcardReceiver;
    /**
     * Last event number parsed by SdcardReceiver, -1 until one of its handled events arrives; the
     * PREVIEW_GET_SD_STATE branch of priViewHan switches on it.
     */
    private int mEvent = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_browser_gridview);
        // Registered here and unregistered in onDestroy, so onMessageEvent can fire even while the
        // activity is stopped.
        EventBus.getDefault().register(this);
        Intent intent = this.getIntent();
        mFilebrowserType = intent.getIntExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_PHONE);
        // findView must run first: it creates mImgAdapter, the popup entries and the views that
        // setTitile, photoOrDVswitch and setAdapter use next.
        findView();
        setTitile();
        photoOrDVswitch();
        hiGridView.setAdapter(mImgAdapter);

        DisplayMetrics DispalyMetrix = getResources().getDisplayMetrics();
        // In portrait the side margin views are removed so the grid spans the full width; in
        // landscape they keep their layout size.
        if (DispalyMetrix.heightPixels > DispalyMetrix.widthPixels)//竖屏
        {
            vLeftMargin.setVisibility(View.GONE);
            vRightMargin.setVisibility(View.GONE);
        }
        // Label order fixes the indexes: 0 is the video segment and 1 the photo segment.
        mSegmentHorzontal.setText(getString(R.string.file_video_normal),getString(R.string.file_photo_single));
        mSegmentHorzontal.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {

            @Override
            public void onSegmentControlClick(int index) {
                // Index 0 loads videos and 1 photos. Phone lists come straight from
                // FileListManager; camera reloads set mFileCount to -1 first, as at startup and
                // after deletes, and then take mstrDVListFileForUI rather than a return value.
                // UndoOperate then leaves any selection mode, so selections made in one list never
                // carry into the other.
                switch (index) {
                    case 0:
                        shareType=0;
                        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                            listPathCon.clear();
                            listPathCon = mFilelistManager.getPhoneVideoUrl();
                            mImgAdapter.setFileList(listPathCon);
                            mImgAdapter.setClearShow(true);
                        } else {
                            mFilelistManager.mFileCount = -1;
                            mFilelistManager.getDVImageUrl(false);
                            listPathCon = mFilelistManager.mstrDVListFileForUI;
                            mImgAdapter.setFileList(listPathCon);
                            mImgAdapter.setClearShow(true);
                        }
                        UndoOperate();
                        break;
                    case 1:
                        shareType=1;
                        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                            listPathCon.clear();
                            listPathCon = mFilelistManager.getPhoneImageUrl();
                            mImgAdapter.setFileList(listPathCon);
                            mImgAdapter.setClearShow(true);
                        } else {
                            mFilelistManager.mFileCount = -1;
                            mFilelistManager.getDVImageUrl(true);
                            listPathCon = mFilelistManager.mstrDVListFileForUI;
                            mImgAdapter.setFileList(listPathCon);
                            mImgAdapter.setClearShow(true);
                        }
                        UndoOperate();
                        break;
                    default:
                        break;
                }
            }
        });

        // 定义删除成功回调
        mFilelistManager.setFileListManagerListen(new FileListManager.FileListManagerListener()
        {

            // The manager reports a single removal by position, so only that one bitmap is freed.
            @Override
            public void onRemoveBitmap(int position)
            {
                Log.d("453412311111", "onRemoveBitmap:--------------------------------      单张删除");
                mImgAdapter.clearAllBitmap(position, 1);
            }

            @Override
            public void onRemoveAllBitmap()
            {

                // Frees a fixed window from the first visible item; for example, with item 120
                // first on screen, positions 120 through 169 are cleared.
                mImgAdapter.clearAllBitmap(mFirstVisibleItem, MAX_VISIBLE_COUNT);

            }
        });

        // In preview mode a tap opens the item; in a selection mode it flips the item's bSelect
        // flag, shows or hides the check image and mask found by the fixed HiDefine view ids
        // inside the cell, moves nSelectCount by one, and relabels the confirm button.
        hiGridView.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Ignored while the pull-to-refresh header owns the touch.
                if (isGridClickEnable)
                {
                    if (operType == 0)
                    {
                        startImageDetail(listPathCon.get(position).strPath, position);
                    } else
                    {
                        View vSeletImg = view.findViewById(HiDefine.SELECT_STATUS_IMG_ID);
                        View vMaskLayer = view.findViewById(HiDefine.SELECT_MASK_LAYER_ID);
                        if (listPathCon.get(position).bSelect)
                        {
                            Log.d("7894654222777", "onItemClick:  -------------------   11");
                            listPathCon.get(position).bSelect = false;
                            vSeletImg.setVisibility(View.GONE);
                            vMaskLayer.setVisibility(View.GONE);
                            nSelectCount--;
                        } else
                        {
                            Log.d("7894654222777", "onItemClick:  -------------------   12");
                            listPathCon.get(position).bSelect = true;
                            vSeletImg.setVisibility(View.VISIBLE);
                            vMaskLayer.setVisibility(View.VISIBLE);
                            nSelectCount++;
                        }
                        updateConfirmText();
                    }
                }
            }

        });
        hiGridView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int nScrollState)
            {
                switch (nScrollState)
                {
                    // When scrolling stops, bitmaps of positions visible when the drag began but
                    // now off screen are freed, then tasks restart for the children on screen now.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        boolean bSlideDirectUp = false;
                        int nFirstVisibleItem,nVisibleCount;
                        // Moved down: clear from the old first position, counting the smaller of
                        // the jump and the old visible count. Example: old first 10, old count 12,
                        // new first 16 clears 6 positions (10 to 15); new first 40 is a jump of
                        // 30, so 12 positions (10 to 21) are cleared.
                        if (mLastFirstVisibleItem < mFirstVisibleItem)
                        {
                            if (mFirstVisibleItem - mLastFirstVisibleItem > mLastVisibleItemCount)
                            {
                                nVisibleCount = mLastVisibleItemCount;
                            } else
                            {
                                nVisibleCount = mFirstVisibleItem - mLastFirstVisibleItem;
                            }
                            mImgAdapter.clearAllBitmap(mLastFirstVisibleItem, nVisibleCount);

                        } else
                        // 上滑的
                        {
                            // Moved up (or not at all): clear from just past the new range's end,
                            // but never before the old first, up to the old range's end. Example:
                            // old range 30 to 41 (first 30, count 12), new range 24 to 35 gives
                            // start 36 and count 12 + 30 − 36 = 6. If the new range ends at or
                            // before 30, the whole old range of 12 is cleared; an unchanged range
                            // clears nothing.
                            bSlideDirectUp = true;
                            if (mFirstVisibleItem + mVisibleItemCount > mLastFirstVisibleItem)
                            {
                                nFirstVisibleItem = mFirstVisibleItem + mVisibleItemCount;
                            } else
                            {
                                nFirstVisibleItem = mLastFirstVisibleItem;
                            }
                            if (mFirstVisibleItem + mVisibleItemCount < mLastFirstVisibleItem)
                            {
                                nVisibleCount = mLastVisibleItemCount;
                            } else
                            {
                                nVisibleCount = mLastVisibleItemCount + mLastFirstVisibleItem
                                        - (mFirstVisibleItem + mVisibleItemCount);
                            }

                            mImgAdapter.clearAllBitmap(nFirstVisibleItem, nVisibleCount);

                        }
                        // Child n of the grid is position mFirstVisibleItem + n. After an upward
                        // move the children are walked from last to first, so tasks start at the
                        // bottom row; otherwise top to bottom.
                        for (int n = 0; n < mVisibleItemCount; n++)
                        {
                            if (!bSlideDirectUp)
                            {
                                mImgAdapter.startTask(view.getChildAt(n), mFirstVisibleItem + n);
                            } else
                            {
                                mImgAdapter.startTask(view.getChildAt(mVisibleItemCount - n - 1), mVisibleItemCount - n - 1
                                        + mFirstVisibleItem);
                            }

                        }
                        mImgAdapter.setClearShow(false);

                        break;
                    // A drag cancels pending thumbnail tasks and records the range on screen,
                    // which the idle case compares against. A fling has no case, so the range
                    // recorded at the drag stays in force.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mImgAdapter.cancelAllTasks();
                        mImgAdapter.setClearShowNotFresh(true);
                        mLastFirstVisibleItem = mFirstVisibleItem;
                        mLastVisibleItemCount = mVisibleItemCount;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                mFirstVisibleItem = firstVisibleItem;
                // One-time check after a load: on the first onScroll after isRefresh has dropped,
                // if the grid now shows more items than last time (say 9 before and 12 now),
                // loading is forced again for the larger set.
                if (!bLoadOnce)
                {
                    if (!isRefresh)
                    {
                        if (mVisibleItemCount < visibleItemCount)
                        {
                            isRefresh = true;
                        }
                        bLoadOnce = true;
                    }
                }
                mVisibleItemCount = visibleItemCount;

                // isRefresh is cleared only after a nonzero visible count, so calls made while the
                // grid is still empty keep retrying on later scroll callbacks.
                if (isRefresh)
                {
                    if (mVisibleItemCount != 0)
                    {
                        isRefresh = false;
                    }
                    for (int n = 0; n < mVisibleItemCount; n++)
                    {
                        mImgAdapter.startTask(view.getChildAt(n), mFirstVisibleItem+n);
                    }
                }

            }
        });
        // 长按监听
        hiGridView.setOnItemLongClickListener(new OnItemLongClickListener()
        {

            // Long press works only in preview mode. It opens PopupWinforPreviewActivity for the
            // item, turning on download and push with share off for camera files and turning push
            // off for phone files, and it stores the position for the result handlers.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (isGridClickEnable&&operType==0)
                {
                        Intent intent = new Intent(PriviewImageActvity.this, PopupWinforPreviewActivity.class);
                        Log.d("785453", "onItemLongClick: ----------------   "+listPathCon.get(position).strPath);
                        intent.putExtra("OriFileName", listPathCon.get(position).strPath);

                        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
                        {
                            intent.putExtra("bDownloadVisiable", true);
                            intent.putExtra("bShareVisiable", false);
                            intent.putExtra("bPushVisiable", true);
                        } else
                        {
                            intent.putExtra("bPushVisiable", false);
                        }

                        startActivityForResult(intent, 0);
                        mLongPressPos = position;
                }
                // Returns true in every case, so a long press never also delivers a click.
                return true;
            }
        });
        //下拉刷新
        refreshHeadView.setOnRefreshListener(new RefreshHeadView.PullToRefreshListener() {
            // The reload's outcome reaches priViewHan as PREVIEW_PULL_TO_REFRESH; the header is
            // closed as soon as refresh returns, without waiting for that message.
            @Override
            public void onRefresh() {
                mFilelistManager.refresh(HiDefine.PREVIEW_PULL_TO_REFRESH, 1);
                refreshHeadView.finishRefreshing();
            }
        });
        // Pull-to-refresh exists only in camera preview mode; while the header takes the event,
        // grid clicks are turned off and the hook returns true, otherwise clicks are turned back
        // on and it returns false.
        hiGridView.setOnToulisten(new HiGridView.OnTouchEventListen() {
            @Override
            public boolean OnTouchEvent(MotionEvent event) {
                boolean touchEvent = false;
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV && operType == 0) {
                    if(refreshHeadView.onTouch(event)){
                        mImgAdapter.setClearShowNotFresh(false);
                        isGridClickEnable = false;
                        touchEvent = true;
                    } else {
                        isGridClickEnable = true;
                        touchEvent = false;
                    }
                } else {
                    isGridClickEnable = true;
                    touchEvent = false;
                }
                return touchEvent;
            }
        });
        ivModeMenu.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showMenu();
            }
        });
        // Picking the entry for the mode already active only closes the popup, keeping the current
        // selection; the delete and download entries below follow the same rule.
        lineShare.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (operType == 2)
                {
                    preViewWindow.dismiss();
                } else
                {
                    menuShare();
                }

            }
        });
        lineDelete.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (operType == 1)
                {
                    preViewWindow.dismiss();
                } else
                {
                    Log.d("78798787867876", "onClick:  -------------------   " + mFilelistManager.mstrDVListFile.size());
                    menuDelete();
                    Log.d("78798787867876", "onClick:  ------111111-------------   " + mFilelistManager.mstrDVListFile.size());
                }

            }
        });
        lineDownload.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (operType == 3)
                {
                    preViewWindow.dismiss();
                } else
                {
                    menuDownload();
                }
            }
        });
        // The confirm button is enabled only while something is selected, except right after
        // select-all.
        btnConfirm.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                doOperate();
            }
        });
        btnUndo.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                UndoOperate();
            }
        });

        // In preview mode this stops the manager, cancels tasks, frees the visible bitmaps and
        // finishes; in a selection mode it only returns to preview. The hardware back key in
        // onKeyDown does the same except for mFilelistManager.exit, which onStop runs.
        layoutBack.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (operType == 0)
                {
                    mFilelistManager.exit();
                    mImgAdapter.cancelAllTasks();
                    mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                    finish();
                } else
                {
                    UndoOperate();
                }
            }
        });
        // Tapping the title acts as the back control.
        tvTitle.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                layoutBack.performClick();
            }
        });
        // Selecting all takes nSelectCount from setSelectStatusAll's return; clearing sets it to
        // zero. isRefresh is set so the next onScroll restarts tasks for the visible cells.
        tvSelectAll.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                nSelectCount = 0;
                if (!bSelectAll)
                {
                    nSelectCount = mFilelistManager.setSelectStatusAll(mFilebrowserType, true);

                    // Enabled directly before updateConfirmText, which disables the button again
                    // if the returned count is zero.
                    btnConfirm.setEnabled(true);
                    bSelectAll = true;
                } else
                {
                    mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
                    nSelectCount = 0;
                    bSelectAll = false;

                }
                updateConfirmText();
                isRefresh = true;
                mImgAdapter.setClearShow(false);
            }
        });

        // Startup always loads the camera video list, whatever mFilebrowserType is; in phone mode
        // onResume then swaps in the phone video list, since shareType starts at 0.
        mFilelistManager.mFileCount = -1;
        mFilelistManager.getDVImageUrl(false);
        listPathCon = mFilelistManager.mstrDVListFileForUI;
        mImgAdapter.setFileList(listPathCon);
        mImgAdapter.setClearShow(true);
        UndoOperate();
    }

    /**
     * Labels the confirm button for operType: with nothing selected it shows the plain action text
     * and is disabled; otherwise it fills the mode's format string with the count (3 items in
     * delete mode gives delete_format with 3) and is enabled. In preview mode (0) the label is
     * left unchanged.
     */
    private void updateConfirmText()
    {

        if (nSelectCount == 0)
        {
            Log.d("7894654222777", "onClick:  ---------------------------    7");
            switch (operType)
            {
                case 1:
                    Log.d("7894654222777", "onClick:  ---------------------------    9");
                    btnConfirm.setText(String.format(getString(R.string.action_delete)));
                    break;
                case 2:
                    Log.d("7894654222777", "onClick:  ---------------------------    10");
                    btnConfirm.setText(String.format(getString(R.string.action_share)));
                    break;
                case 3:
                    Log.d("7894654222777", "onClick:  ---------------------------    8");
                    btnConfirm.setText(String.format(getString(R.string.action_download)));
                    break;
            }

            btnConfirm.setEnabled(false);
        } else
        {
            Log.d("7894654222777", "onClick:  ---------------------------    3");
            switch (operType)
            {
                case 1:
                    Log.d("7894654222777", "onClick:  ---------------------------    5");
                    btnConfirm.setText(String.format(getString(R.string.delete_format), nSelectCount));
                    break;
                case 2:
                    Log.d("7894654222777", "onClick:  ---------------------------    6");
                    btnConfirm.setText(String.format(getString(R.string.share_format), nSelectCount));
                    break;
                case 3:
                    Log.d("7894654222777", "onClick:  ---------------------------    4");
                    btnConfirm.setText(String.format(getString(R.string.download_format), nSelectCount));
                    break;
            }

            btnConfirm.setEnabled(true);
        }
    }

    /**
     * Built during field initialisation, so it runs on the activity's main thread; findView hands
     * it to FileListManager, whose results arrive here, and doOperate also posts to it.
     */
    private Handler priViewHan = new Handler()
    {
        // Limit on automatic SD-state retries; mFreshCount counts them and is set back to 0
        // whenever the branch stops retrying.
        private static final int MAX_FRESH_COUNT = 3;
        private int mFreshCount = 0;

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HiDefine.PREVIEW_GET_REMAINDER_FILE:
                case HiDefine.PREVIEW_PULL_TO_REFRESH:

                    // msg.obj must be a Boolean for this branch and the SD-state and Wi-Fi
                    // branches; true re-arms the onScroll one-time check, and both outcomes
                    // restart thumbnail loading.
                    if (((Boolean) msg.obj).booleanValue())
                    {
                        bLoadOnce = false;
                    }
                    isRefresh = true;
                    mImgAdapter.setClearShow(false);
                    break;
                // A true result reloads the view and, for event 5, clears the download cache for
                // the current SSID and shows event_sdcard_not_exist, or for event 6 shows
                // event_sdcard_error.
                case HiDefine.PREVIEW_GET_SD_STATE:
                    if (((Boolean) msg.obj).booleanValue())
                    {
                        isRefresh = true;
                        mImgAdapter.setClearShow(false);
                        switch (mEvent)
                        {
                            case 5:
                                mFilelistManager.clearDownloadCache(mGetLocalPath.getStrSSID());
                                ToastManager.displayToast(PriviewImageActvity.this, R.string.event_sdcard_not_exist);
                                mFreshCount = 0;
                                break;
                            case 6:
                                ToastManager.displayToast(PriviewImageActvity.this, R.string.event_sdcard_error);
                                mFreshCount = 0;
                                break;
                        }
                    } else
                    {
                        // A false result with event 16 and an empty list schedules another
                        // SD-state refresh 2000 ms later. The count rises inside each delayed run,
                        // so from 0 there are three retries (counts 1, 2, 3); the next false
                        // result finds 3 not below 3 and resets it to 0.
                        if (16 == mEvent)
                        {
                            if (listPathCon.size() == 0 && mFreshCount < MAX_FRESH_COUNT)
                            {
                                priViewHan.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFilelistManager.refresh(HiDefine.PREVIEW_GET_SD_STATE, 1);
                                        mFreshCount++;
                                    }
                                }, 2000);

                            } else
                            {
                                mFreshCount = 0;
                            }
                        } else
                        {
                            mFreshCount = 0;
                        }
                    }


                    break;
                // The manager has changed the list in place, so the adapter only needs notifying.
                case HiDefine.PREVIEW_GET_FILE_LIST:
                    mImgAdapter.notifyDataSetChanged();
                    break;
                // A true result means the manager reloaded for a new network: the adapter picks up
                // the SSID and loading restarts.
                case HiDefine.PREVIEW_SWITCH_TO_WIFI:
                    if (((Boolean) msg.obj).booleanValue())
                    {
                        isRefresh = true;
                        bLoadOnce = false;
                        mImgAdapter.updateSSID();
                        mImgAdapter.setClearShow(false);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onStart()
    {
        starListenWifi();

        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
        {
            if (listPathCon != null)
            {
            }
        }
         // onStop cancelled all tasks, so returning to the screen forces a fresh start for the
         // visible cells.
         isRefresh = true;
        mImgAdapter.setClearShow(false);
        mSdcardReceiver = new SdcardReceiver();
        // Broadcasts with this action carry the camera event that SdcardReceiver parses; onStop
        // unregisters it.
        registerReceiver(mSdcardReceiver, new IntentFilter("com.gku.xtugo.MESSAGE_ACTION"));
        super.onStart();

    }

    /**
     * Runs only while the video segment is active. Phone mode reloads the phone video list; camera
     * mode keeps its list because listPathCon is not null, and either way UndoOperate then leaves
     * any selection mode. With the photo segment active nothing is reloaded or reset.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if(mFilelistManager!=null){
            Log.d("7894654222777", "startImageDetail:  ----------返回来的时候列表个数是---------   " + mFilelistManager.mstrDVListFile.size());
        }
        if (shareType != 1) {
            if (listPathCon == null || mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                if (listPathCon != null) {
                    listPathCon.clear();
                }
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {

                    listPathCon = mFilelistManager.getPhoneVideoUrl();

                } else {
                    mFilelistManager.getDVImageUrl(false);
                    listPathCon = mFilelistManager.mstrDVListFileForUI;
                }
                mImgAdapter.setFileList(listPathCon);
                mImgAdapter.setClearShow(true);
            }
            UndoOperate();
            if (mFilelistManager != null) {
                Log.d("7894654222777", "startImageDetail:  --------22222--返回来的时候列表个数是---------   " + mFilelistManager.mstrDVListFile.size());
            }
        }
    }

    /**
     * Undoes onStart: drops both receivers, stops the manager and cancels thumbnail tasks.
     * mSdcardReceiver is nulled so each registration is unregistered once.
     */
    @Override
    protected void onStop()
    {
        stopLislenWifi();
        mFilelistManager.exit();
        mImgAdapter.cancelAllTasks();
        if (mSdcardReceiver != null) {
            unregisterReceiver(mSdcardReceiver);
            mSdcardReceiver = null;
        }
        super.onStop();
    }

    /**
     * The grid is not a layout lookup but the scroll view owned by refreshHeadView, so
     * pull-to-refresh and grid share one widget. The adapter is created around the still-empty
     * listPathCon, and the popup entries are found in the separately inflated menu view, not in
     * the activity layout.
     */
    private void findView()
    {
        refreshHeadView = (RefreshHeadView)findViewById(R.id.refresh_header_view);
        hiGridView = refreshHeadView.getScrollView();
        ivModeMenu = (ImageView) findViewById(R.id.ibPreviewMenu);
        tvSelectAll = (TextView) findViewById(R.id.ibSelectAll);
        tvTitle = (TextView) findViewById(R.id.ibtvTitle);
        btnConfirm = (Button) findViewById(R.id.ibConfirm);
        btnUndo = (Button) findViewById(R.id.ibUndo);
        layoutBack = findViewById(R.id.ibback);
        vLeftMargin = findViewById(R.id.left_margin);
        vRightMargin = findViewById(R.id.right_margin);
        mFilelistManager.setHandler(priViewHan);
        mImgAdapter = new ImageAdapter(this, R.id.ibImgGridView, listPathCon);
        mSegmentHorzontal = (SegmentControl) findViewById(R.id.segment_control);
        View contentView = View.inflate(getApplicationContext(), R.layout.menu_file, null);
        lineDownload = (LinearLayout) contentView.findViewById(R.id.ibdownload);
        lineShare = (LinearLayout) contentView.findViewById(R.id.ibshare);
        lineDelete = (LinearLayout) contentView.findViewById(R.id.ibdelete);
        lineFileInfo = (LinearLayout) contentView.findViewById(R.id.ibfileInfo);

        preViewWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        preViewWindow.setBackgroundDrawable(new ColorDrawable(0));
        mGetLocalPath = new GetLocalPath(this);
    }
    /**
     * The activity sees only touches that no view consumed; in camera preview mode those are also
     * fed to the refresh header.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV && operType == 0) {
            refreshHeadView.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Back in a selection mode returns to preview and consumes the key; in preview mode it frees
     * the visible bitmaps and lets the default handling close the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:

                if (operType != 0)
                {
                    UndoOperate();
                } else
                {
                    mImgAdapter.cancelAllTasks();
                    mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                    return super.onKeyDown(keyCode, event);
                }

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Frees the visible bitmaps and the adapter's resources, and ends the EventBus registration
     * made in onCreate.
     */
    @Override
    protected void onDestroy()
    {
        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
        mImgAdapter.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The long-press menu and image viewer are both started with request code 0, so results are
     * told apart by the dlgType extra rather than requestCode; a result with no data or no extras
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
        {
            int nDlgType;
            Bundle MarsBuddle = data.getExtras();
            if (MarsBuddle != null)
            {
                nDlgType = MarsBuddle.getInt("dlgType");
                switch (nDlgType)
                {
                    case HiDefine.DLG_POPUP_FOR_WINDOW:
                        processPopupForWin(MarsBuddle);
                        break;
                    case HiDefine.DLG_SWITCH_IMAGE:
                        processSwitchImage(MarsBuddle);
                        break;
                    case HiDefine.DLG_FOR_DELETE_CONFIRM:
                        Log.d("453412311", "onActivityResult:  ----------1111111-------------  删除  ");
                        processDeleteConfirm(MarsBuddle);
                        break;
                    case HiDefine.DLG_FOR_PROGRESS_PATH_LIST:
                        Log.d("453412311", "onActivityResult:  -----------------------    收到返回参数啦  删除文件完毕");
                        processDeleteFresh(MarsBuddle);

                        break;
                    case HiDefine.DLG_FOR_DOWNLOAD_EXCEPTION:
                        Log.d("453412311", "onActivityResult:  -----------  下载111111？");
                        processDownloadOption(MarsBuddle);
                        break;
                    default:
                        break;
                }

            }

        }
    }

    /**
     * When the image viewer reports deletions (isDeletefile with a nonzero imgPathLen), drops
     * those bitmaps and removes each path from the manager's camera or phone list. The shared path
     * list stored by startImageDetail is cleared in every case.
     */
    private void processSwitchImage(Bundle MarsBuddle)
    {
        int n;
        //要删除的图片路径
        if (MarsBuddle.getBoolean("isDeletefile"))
        {
            int nPathLen = MarsBuddle.getInt("imgPathLen");
            if (nPathLen != 0)
            {
                ArrayList<String> listString = MarsBuddle.getStringArrayList("imgPath");
                mImgAdapter.removeBitmap(listString);
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
                {
                    for (n = 0; n < listString.size(); n++)
                    {
                        mFilelistManager.deleteDVFileList(listString.get(n));
                    }
                } else
                {

                    for (n = 0; n < listString.size(); n++)
                    {
                        mFilelistManager.deletePhotoFileList(listString.get(n));
                    }

                }
            }
        }
        ((ActionCamApp) getApplication()).setPathList(null);
    }

    /**
     * Acts on the long-press menu choice for the item at mLongPressPos. Delete only opens the
     * confirm dialog, so the position is left for processDeleteConfirm; share, download and file
     * info use it and reset it to -1.
     */
    private void processPopupForWin(Bundle MarsBuddle)
    {
        int oprateType = MarsBuddle.getInt("oprateType");
        ArrayList<String> listPath = new ArrayList<String>();
        switch (oprateType)
        {
            case HiDefine.TYPE_DELETE:
                mDeleteFile.confirmDeletefile(PriviewImageActvity.this);
                break;
            case HiDefine.TYPE_SHARE:
                // Wi-Fi listening stops before sharing; onStart registers it again.
                stopLislenWifi();
                ArrayList<String> listpathShare = new ArrayList<String>();
                listpathShare.add(listPathCon.get(mLongPressPos).strPath);
                HiShareFile.shareImg(this, listpathShare,shareType);
                mLongPressPos = -1;
                break;
            case HiDefine.TYPE_DOWNLOAD:
                listPath.add(listPathCon.get(mLongPressPos).strPath);
                //获取下载大小
                if (ActionCamApp.lengths.size() != 0) {
                    ActionCamApp.lengths.clear();
                }
                ActionCamApp.lengths.add(listPathCon.get(mLongPressPos).mediaModel.getSize());
                mDownloadFile.showSizeDialogUpdate(listPath, mGetLocalPath.getStrSSID(), this,shareType,ActionCamApp.lengths);
                mLongPressPos = -1;
                break;
            case HiDefine.TYPE_FILEINFO:
                HiFileInfo.fileInfoDialog(this, listPathCon.get(mLongPressPos).strPath);
                mLongPressPos = -1;
                break;
            default:
                break;

        }
    }

    /**
     * Each ID from ActionCamApp.getIntArray is removed from the manager's camera list; a nonempty
     * list shows the success toast and an empty one the failure toast. The active segment's list
     * is then reloaded the same way the segment control does.
     */
    private void processDeleteFresh(Bundle MarsBuddle)
    {
        ArrayList<Integer> listArrayListID = ((ActionCamApp) getApplication()).getIntArray();
        int n;
        for (n = 0; n < listArrayListID.size(); n++)
        {
            Log.d("453412311", "processDeleteFresh:   -----------   删除缩略图？？？");
            mFilelistManager.deleteDVFileList(listArrayListID.get(n).intValue());
        }
        if (listArrayListID.size() > 0)
        {
            Log.d("453412311", "processDeleteFresh:  ---------------   删除成功了？？");
            ToastManager.displayToast(PriviewImageActvity.this, R.string.deletefile_success);
        } else
        {
            Log.d("453412311", "processDeleteFresh:  ---------------   删除失败了？？");
            ToastManager.displayToast(PriviewImageActvity.this, R.string.delete_finish_failed);
        }
        isRefresh = true;
        Log.d("453412311", "processDeleteFresh:  --------------------  " + listPathCon.size());
        if (shareType == 0) {
            if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                if (listPathCon != null) {
                    listPathCon.clear();
                }
                listPathCon = mFilelistManager.getPhoneVideoUrl();
                mImgAdapter.setFileList(listPathCon);
                mImgAdapter.setClearShow(true);
            } else {
                mFilelistManager.mFileCount = -1;
                mFilelistManager.getDVImageUrl(false);
                listPathCon = mFilelistManager.mstrDVListFileForUI;
                mImgAdapter.setFileList(listPathCon);
                mImgAdapter.setClearShow(true);
            }
        } else {
            if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                if (listPathCon != null) {
                    listPathCon.clear();
                }
                listPathCon = mFilelistManager.getPhoneImageUrl();
                mImgAdapter.setFileList(listPathCon);
                mImgAdapter.setClearShow(true);
            } else {
                mFilelistManager.mFileCount = -1;
                mFilelistManager.getDVImageUrl(true);
                listPathCon = mFilelistManager.mstrDVListFileForUI;
                mImgAdapter.setFileList(listPathCon);
                mImgAdapter.setClearShow(true);
            }
        }
    }

    /**
     * Passes the option chosen in the download exception dialog back to the download helper with
     * the current SSID.
     */
    private void processDownloadOption(Bundle MarsBuddle)
    {
        int nDownloadOption = MarsBuddle.getInt("Option");
        mDownloadFile.downloadFileDialg(this, mGetLocalPath.getStrSSID(), nDownloadOption);
    }

    /**
     * The confirm dialog returns its answer as a boolean under the oprateType key; false or
     * missing does nothing except reset mLongPressPos. A multi-select delete (position -1) first
     * returns the screen to preview mode.
     */
    private void processDeleteConfirm(Bundle MarsBuddle)
    {
        boolean bConfirm = MarsBuddle.getBoolean("oprateType", false);
        if (bConfirm)
        {
            if (mLongPressPos == -1)
            {
                operType = 0;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
            }
            // Camera files go through HiDeleteFile's dialog: a multi-select delete takes the
            // selected paths from the manager, with arrayListID passed alongside, and a long-press
            // delete uses the one item's path and nPathID.
            if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
            {
                Log.d("453412311", "processDeleteConfirm:  --------------------------  DV 相机内的删除");
                ArrayList<String> listStrPath;
                ArrayList<Integer> arrayListID = new ArrayList<Integer>();
                if (mLongPressPos == -1)
                {
                    Log.d("453412311", "processDeleteConfirm:  ------FILEBROESER_TYPE_DV--------   非长按删除");
                    listStrPath = mFilelistManager.getSelectPath(mFilebrowserType, false, arrayListID);

                } else
                {
                    Log.d("453412311", "processDeleteConfirm:  -------FILEBROESER_TYPE_DV-------   长按删除");
                    listStrPath = new ArrayList<String>();
                    listStrPath.add(listPathCon.get(mLongPressPos).strPath);
                    arrayListID.add(listPathCon.get(mLongPressPos).nPathID);
                }
                Log.d("453412311", "processDeleteConfirm:  -------------------   准备开始删除照片");
                mDeleteFile.startDeleteDlg(listStrPath, arrayListID, this);

            } else
            {
                // Phone files are deleted here; the success toast is shown whatever the delete
                // calls returned.
                isRefresh = true;
                if (mLongPressPos == -1)
                {
                    Log.d("85265211111", "processDeleteConfirm:  --------------   非长按删除");
                    mFilelistManager.deleteSelectFile(mFilebrowserType);
                } else
                {
                    Log.d("85265211111", "processDeleteConfirm:  --------------   长按删除");
                    String pathname = listPathCon.get(mLongPressPos).strPath;
                    File fileDelete = new File(pathname);
                    if (fileDelete.exists())
                    {
                        if (fileDelete.delete())
                        {

                        } else
                        {
                            Log.d(TAG, fileDelete.getAbsolutePath() + " delete failed");
                        }
                    }
                    // The companion file name replaces the last four characters with ".THM", e.g.
                    // "CLIP.MP4" becomes "CLIP.THM", so the path must end in a dot and
                    // three-letter extension; its delete result is not checked.
                    pathname = pathname.substring(0, pathname.length() - 4) + ".THM";
                    File thmFile = new File(pathname);
                    thmFile.delete();

                    // The bitmap is freed by position before the entry is removed, since the
                    // removal shifts every later position down by one.
                    mImgAdapter.clearAllBitmap(mLongPressPos, 1);
                    listPathCon.remove(mLongPressPos);
                }
                mImgAdapter.setClearShow(false);
                ToastManager.displayToast(PriviewImageActvity.this, R.string.deletefile_success);
            }
        }
        // Reset on every path, including a declined confirm.
        mLongPressPos = -1;
    }

    /**
     * Camera mode only, and only when no receiver is registered yet. A disconnect remembers the
     * SSID and clears it in GetLocalPath; a connect to a different SSID than the remembered one
     * asks for a reload that returns as PREVIEW_SWITCH_TO_WIFI. An app-defined action is added to
     * the same filter.
     */
    private void starListenWifi()
    {
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
        {
            if (mWifiDisReceiver == null)
            {
                mWifiDisReceiver = new WifiDisconnectReceiver(this);
                mWifiDisReceiver.setOnWifilistener(new WifiDisconnectReceiver.setNetworkListener() {
                    @Override
                    public void onWifiStateChanged(NetworkInfo.DetailedState detailedState) {
                        Log.d(TAG, "detailedState" + detailedState);
                        switch (detailedState) {
                            case DISCONNECTED:
                                mStrSSID = mGetLocalPath.getStrSSID();
                                mGetLocalPath.setClearSSID();
                                break;
                            case CONNECTED:

                                if (mStrSSID != null && !mStrSSID.equals(mGetLocalPath.getStrSSID())) {
                                    mFilelistManager.refresh(HiDefine.PREVIEW_SWITCH_TO_WIFI, 2);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                IntentFilter wifiFilterDisconnectReceiver = new IntentFilter("android.net.wifi.STATE_CHANGE");
                wifiFilterDisconnectReceiver.addAction("com.gku.xtugo.DV_ISALIVE_ACTION");
                registerReceiver(mWifiDisReceiver, wifiFilterDisconnectReceiver);
            }
        }
    }

    /**
     * Released before unregistering, then nulled so starListenWifi can register a new receiver.
     */
    private void stopLislenWifi()
    {
        if (mWifiDisReceiver != null)
        {
            mWifiDisReceiver.release();
            this.unregisterReceiver(mWifiDisReceiver);
            mWifiDisReceiver = null;
        }
    }

    /**
     * The file-info entry is hidden in this menu; it appears only as a long-press action.
     */
    private void showMenu()
    {
        lineFileInfo.setVisibility(View.GONE);
        while (preViewWindow.getWidth() == 0) {
            Log.d(TAG, "showMenu");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        DisplayMetrics dispalyMetrix = getResources().getDisplayMetrics();
        // Offsets are 74 dp left and 13 dp down turned into pixels; at density 3.0 that is −222 px
        // and 39 px.
        preViewWindow.showAsDropDown(ivModeMenu, -(int) (74 * dispalyMetrix.density), (int) (13 * dispalyMetrix.density));
    }

    /**
     * Phone files offer share but not download; camera files offer download but not share. Delete
     * is offered in both.
     */
    private void photoOrDVswitch()
    {
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE)
        {
            lineDownload.setVisibility(View.GONE);
            lineShare.setVisibility(View.VISIBLE);
        } else
        {
            lineDownload.setVisibility(View.VISIBLE);
            lineShare.setVisibility(View.GONE);
        }
    }

    /**
     * Enters delete mode: shows the bottom toolbar with a disabled confirm button, clears every
     * selection in the manager and restarts cell drawing. menuShare and menuDownload do the same
     * with their own operType and label.
     */
    private void menuDelete()
    {
        tvTitle.setText(R.string.file_browser);
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_delete);
        operType = 1;
        tvSelectAll.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }

    /**
     * Share mode hides select-all, so items are picked one by one.
     */
    private void menuShare()
    {
        tvTitle.setText(R.string.file_browser);
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_share);
        operType = 2;
        tvSelectAll.setVisibility(View.GONE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }

    /**
     * Download mode shows select-all, like delete mode.
     */
    private void menuDownload()
    {
        tvTitle.setText(R.string.file_browser);
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_download);
        operType = 3;
        tvSelectAll.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }

    /**
     * Returns to preview mode and clears every selection in the manager; the segment switch,
     * onResume, the back controls and the download-finished event all go through here.
     */
    private void UndoOperate()
    {
        operType = 0;
        findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
        tvSelectAll.setVisibility(View.GONE);
        setTitile();
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
        isRefresh = true;
        mImgAdapter.setClearShow(false);
        bSelectAll = false;
        nSelectCount = 0;
    }

    /**
     * Delete only opens the confirmation, whose answer comes back through processDeleteConfirm
     * with mLongPressPos at -1; share and download take the selected paths from the manager and
     * then return the screen to preview mode themselves.
     */
    private void doOperate()
    {

        Log.d("45631321", "doOperate:  -----------------   xiazai   type " + operType);
        switch (operType)
        {
            case 1:
                mDeleteFile.confirmDeletefile(PriviewImageActvity.this);
                break;
            case 2:
                // Wi-Fi listening stops before sharing, as for a long-press share.
                stopLislenWifi();
                ArrayList<String> listpathShare = mFilelistManager.getSelectPath(mFilebrowserType, false, null);

                HiShareFile.shareImg(this, listpathShare,shareType);
                operType = 0;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                nSelectCount = 0;
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
                break;
            case 3:
                Log.d("453412311", "doOperate:  -----------------  xiazai   "+shareType);
                ArrayList<String> listpath = mFilelistManager.getSelectPath(mFilebrowserType, false, null);
                mDownloadFile.showSizeDialogUpdate(listpath, mGetLocalPath.getStrSSID(), this,shareType,ActionCamApp.lengths);

                Message message = priViewHan.obtainMessage();
                message.what = 0;
                message.arg1 = 0;
                priViewHan.sendMessage(message);
                operType = 0;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                nSelectCount = 0;
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
                mImgAdapter.notifyDataSetChanged();

                break;
            default:
                break;
        }
    }

    /**
     * Opens the item by its path suffix: ".JPG" (exact case) or "dng" in any case goes to
     * SwitchImageActivity with the whole list; a path ending in "MP4" goes to an outside viewer
     * through ACTION_VIEW with the MIME type taken from the extension; anything else plays in
     * VideoControlActivity. For example "clip.mp4" does not end in "MP4", so it plays in
     * VideoControlActivity. A null path does nothing.
     */
    private void startImageDetail(String strUrl, int position)
    {
        Log.d("7894654222777", "startImageDetail: ---------------------   播放");
        if (strUrl != null)
        {
            // Visible bitmaps are freed before another activity takes the screen.
            mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
            if (strUrl.endsWith(".JPG") || strUrl.toLowerCase().endsWith("dng"))
            {
                Intent intent = new Intent(PriviewImageActvity.this, SwitchImageActivity.class);
                intent.putExtra("CurIndex", position);
                intent.putExtra("PathNum", listPathCon.size());
                intent.putExtra("ShareType",1);
                // The viewer receives the list both as parcelables and, through
                // ActionCamApp.setPathList, as plain paths; processSwitchImage clears the shared
                // copy when the viewer returns.
                intent.putParcelableArrayListExtra("listPathCon", listPathCon);
                ArrayList<String> ListImage = new ArrayList<String>();
                int n;
                for (n = 0; n < listPathCon.size(); n++)
                {
                    ListImage.add(listPathCon.get(n).strPath);
                }
                intent.putExtra("wifiSSID",mGetLocalPath.getStrSSID());
                ((ActionCamApp) getApplication()).setPathList(ListImage);

                startActivityForResult(intent, 0);

                mImgAdapter.setClearShowNotFresh(true);
            } else
            {
                Log.d("7894654222777", "onCreate:  ----------------  传送播放地址  " + strUrl);
                if (strUrl.endsWith("MP4")) {
                    Log.d("7894654222777", "startImageDetail: ----------------------   MP4");
                    String extension = MimeTypeMap.getFileExtensionFromUrl(strUrl);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                    mediaIntent.setDataAndType(Uri.parse(strUrl), mimeType);
                    startActivity(mediaIntent);
                } else {
                    Log.d("7894654222777", "startImageDetail:  ----------11111---------   " + mFilelistManager.mstrDVListFile.size());
                    Log.d("7894654222777", "onCreate:  ----------跳转----LRV-------  播放视频");

                    // The player list comes from getImageUrl with type 2, and playback starts at
                    // this path's index in it; indexOf gives -1 if the path is not in that list.
                    ArrayList<String> videoUrlList = mFilelistManager
                            .getImageUrl(mFilebrowserType, listPathCon, 2);
                    Log.d("7894654222777",
                            "startImageDetail:  ----------11111---------   " + mFilelistManager.mstrDVListFile.size());
                    Intent intent = new Intent(this, VideoControlActivity.class);
                    intent.putExtra("start", videoUrlList.indexOf(strUrl));
                    intent.putStringArrayListExtra("list", videoUrlList);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    mImgAdapter.setClearShowNotFresh(false);
                }
            }

        }

    }

    /**
     * The title names the camera or phone gallery and is restored whenever a selection mode ends.
     */
    private void setTitile()
    {
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
        {
            tvTitle.setText(R.string.camera_gallery);
        }
        else
        {
            tvTitle.setText(R.string.phone_gallery);
        }
    }

    /**
     * EventBus delivers on the main thread. Each flag of one event is checked on its own: a
     * finished download leaves selection mode and repaints, a refresh request in camera mode
     * reloads the active segment from getDVImageUrl's return value without resetting mFileCount,
     * and a full SD card shows a long toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent mesageEvent) {
        if (mesageEvent != null && mesageEvent.isDownloadFinish()) {
            Log.d("66656565655665", "onMessageEvent:  ----------PIA-----------   刷新");
            UndoOperate();
            mImgAdapter.notifyDataSetChanged();
        }

        if (mesageEvent.isRefershPriview() && mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
            Log.d("45453435132", "onMessageEvent:  --------------------   收到刷新页面消息     " + shareType);
            // A refresh reloads the active segment of the camera browser: photos when shareType
            // is 1, videos otherwise.
            if (shareType == 0) {
                listPathCon = mFilelistManager.getDVImageUrl(false);
                mImgAdapter.setFileList(listPathCon);
                mImgAdapter.setClearShow(true);
            } else {
                listPathCon = mFilelistManager.getDVImageUrl(true);
                mImgAdapter.setFileList(listPathCon);
                mImgAdapter.setClearShow(true);
            }
            mImgAdapter.notifyDataSetChanged();
        }

        if (mesageEvent.isSDCardFull()) {
            Log.d("avbngscvx", "downloadImage:  --------------  收到发送SD卡满消息");
            Toast.makeText(this, getResources().getString(R.string.download_tips), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registered in onStart. For events 5, 6 and 16 in camera mode it frees the visible bitmaps
     * and asks for an SD-state reload answered as PREVIEW_GET_SD_STATE; the event is stored in
     * mEvent in both modes. Any other event is ignored.
     */
    class SdcardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender puts the camera's state as the String extra "data", e.g.
            // {"mode":"..";"state":"..";"event":"16";"pasttime":".."}; the event is read from it.
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\"event\":\"(-?\\d+)\"").matcher(String.valueOf(intent.getStringExtra("data")));
            // A missing extra becomes the text "null" through String.valueOf, finds no match and
            // yields -1, which the switch ignores.
            int event = matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
            Log.d(TAG, "event:" + event);
            switch (event) {
                case 5:
                case 6:
                case 16:
                    if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
                        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                        mFilelistManager.refresh(HiDefine.PREVIEW_GET_SD_STATE, 3);
                    }
                    mEvent = event;
                    break;
                default:
                    break;
            }

        }
    }
}
