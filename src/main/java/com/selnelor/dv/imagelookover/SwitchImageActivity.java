/*
 * Shows the entries of the application's path list one at a time in a swipeable viewer that keeps
 * three decoded bitmaps: the previous, current and next entry, in slots 0, 1 and 2 of the parallel
 * flag arrays. Page messages from SwitchImageView shift these slots and refill the gap. When the
 * current slot still holds a placeholder, a worker thread fetches the full JPG/dng or the .THM
 * thumbnail over HTTP into a per-SSID cache folder, and a progress handler then decodes the
 * current entry again from that cache. A popup toolbar and menu offer file info, delete, download
 * and share; deletions shrink the list in place and are reported to the caller through the
 * activity result. Lifecycle callbacks register a Wi-Fi disconnect receiver for files under the
 * download path, and save or restore the index, the list and the popup state.
 */
package com.selnelor.dv.imagelookover;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiDeleteFile;
import com.selnelor.dv.biz.HiDownloadFile;
import com.selnelor.dv.biz.HiFileInfo;
import com.selnelor.dv.biz.HiShareFile;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.player.PlayControlThread;
import com.selnelor.dv.player.VideoControlActivity;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SwitchImageActivity extends Activity {
	private final static String TAG = "SwitchImageActivity";

	/**
	 * Minimum display width in dp. Bitmaps narrower than MIN_WIDTH times the density are scaled up
	 * to it, and video frames are extracted at that size; at density 2.0 it is 640 pixels.
	 */
	private static final int MIN_WIDTH = 320;

	/**
	 * Held around each isShowing check on toolbarWindow and the show or dismiss that follows it.
	 */
	private final Object toolbarLock = new Object();

	private SwitchImageView switchImageView = null;
	private PopupWindow preViewMenuWin,toolbarWindow = null;
	private TextView tvProgress;
	private ProgressBar progressBar;
	private DisplayMetrics mDispalyMetrix = null;
	/**
	 * BackBitmap is slot 0, CurBitmap slot 1 and NextBitmap slot 2; a null neighbour slot still
	 * needs decoding. lastDownloadBitmap holds the current bitmap that a finished download
	 * replaced, and is recycled at the next finish or in onDestroy.
	 */
	private Bitmap CurBitmap = null, lastDownloadBitmap = null, NextBitmap = null;
	/**
	 * Per slot, true when the file name ends neither in an uppercase .JPG nor in dng (dng in any
	 * case). The current slot's flag decides whether the play button is offered.
	 */
	private boolean[] bVideoOrJPG = new boolean[3];
	private Bitmap BackBitmap = null;
	private ImageView ivModeMenu = null, imgPlay = null;
	private View vBack = null;
	private ArrayList<String> mAllURIs = null;
	/**
	 * CurFileIndex indexes mAllURIs, and -1 means no entry is left. nPathListlen comes from the
	 * PathNum extra; all wrap-around arithmetic uses this count, and each delete decrements it.
	 */
	private int CurFileIndex = -1,nPathListlen = -1;
	/**
	 * Set once any file has been deleted here; it makes the result carry the deleted paths
	 * gathered in strFileList.
	 */
	private boolean bEditFile = false;
	private ArrayList<String> strFileList = null;
	/**
	 * True while a download for the current entry runs. Paging is refused, and clearing the flag
	 * makes the download loop stop after its next chunk.
	 */
	private boolean bDownload = false;
	/**
	 * Per slot, true when the slot holds its final image (a full JPG or dng, or a video thumbnail)
	 * rather than a placeholder. A false current slot triggers a download in Pagehandler message
	 * 3.
	 */
	private boolean[] bDecodeSuccess = new boolean[3];
	private RelativeLayout relTopTitle = null;
	private HiDownloadFile mDownloadFile = new HiDownloadFile();
	private HiDeleteFile mDeleteFile = new HiDeleteFile();
	private PlayControlThread mHandlerThread = null;
	/* for loading context frame */
	private ProgressDialog mLoadingDialog = null;
	/**
	 * URIs of the bitmaps now in slots 1, 0 and 2; they move together with the bitmaps whenever
	 * pages shift.
	 */
	private String mCurrentURI, preMediaPath, nextMediaPath;
	private WifiDisconnectReceiver mWifiDisReceiver;
	private Handler mPlayControlHandler = null;
	private String mStrSSID;
	private int shareType = 0;

	private static final int NEED_SELECT_DMR = 2;
	/**
	 * what codes for downloadProgress. The worker sends START once, PROGRESS after every chunk,
	 * and FINISH at the end.
	 */
	private static final int DOWNLOAD_START = 0x1;
	private static final int DOWNLOAD_PROGRESS = 0x2;
	private static final int DOWNLOAD_FINISH = 0x3;

	/**
	 * Creates the thread only while none exists, and binds mPlayControlHandler to its looper with
	 * the thread itself as callback, so messages sent there run on that thread.
	 */
	private void startMessageHandler(){
		if (mHandlerThread == null){
			mHandlerThread = new PlayControlThread("dmcImageControlThread",mHandler);
			mHandlerThread.start();
			mPlayControlHandler = new Handler(mHandlerThread.getLooper(), mHandlerThread);
		}
	}

	/**
	 * Needs a running thread; onDestroy checks mHandlerThread for null before calling it.
	 */
	private void stopMessageHandler(){
		mHandlerThread.quit();
		mHandlerThread = null;
	}


	/**
	 * Runs on the main thread with results from PlayControlThread. Play or stop results hide the
	 * loading dialog; the menu icon is hidden while playing and shown again when stopped or when
	 * no media is present.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			switch(message.what){
				case PlayControlThread.IMAGE_PLAY_RESULT:
				case PlayControlThread.VIDEO_STOP_RESULT:
					showLoadingDialog(false);
					break;
				case PlayControlThread.UPDATE_PLAY_STATE_PLAYING:
					ivModeMenu.setVisibility(View.GONE);
					break;

				case PlayControlThread.UPDATE_PLAY_STATE_STOPPED:
				case PlayControlThread.UPDATE_PLAY_STATE_NO_MEDIA_PRESENT:
					ivModeMenu.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
			super.handleMessage(message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The list is shared through the application object. When it is null the activity finishes
		// without inflating a layout, which is why onDestroy checks switchImageView for null.
		mAllURIs = ((ActionCamApp) getApplication()).getPathList();
		if(null == mAllURIs){
			finish();
			Log.d(TAG, "mAllURIs == null");
		}else{
			setContentView(R.layout.image_lookover);
			Log.d("89089879", "onCreate: ----------------------  进入此页面");
			findView();
			startMessageHandler();
			Intent it = getIntent();
			// The start index defaults to 0 and must be a valid index into mAllURIs, because it is
			// read directly below.
			CurFileIndex = it.getIntExtra("CurIndex", 0);
			shareType = it.getIntExtra("ShareType", 0);
			Log.i(TAG, "CurFileIndex="+CurFileIndex);
			nPathListlen = it.getIntExtra("PathNum", 0);
			mStrSSID = it.getStringExtra("wifiSSID");
			// listPathCon must be indexed like mAllURIs, because the download action reads the
			// size of the entry at CurFileIndex from it.
			listPathCon=it.getParcelableArrayListExtra("listPathCon");

			// Neighbours are decoded before the current entry, and each decode writes its own slot
			// of bVideoOrJPG and bDecodeSuccess.
			NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2, getNextPathTHM());
			nextMediaPath = getNextPathName();
			BackBitmap = decodeSampledBitmapFromResource(getBackPathName(), 0, getBackPathTHM());
			preMediaPath = getBackPathName();
			// The thumbnail path replaces the last four characters of the URI with .THM, so
			// .../A001.MP4 gives .../A001.THM.
			CurBitmap = decodeSampledBitmapFromResource(mAllURIs.get(CurFileIndex), 1, mAllURIs.get(CurFileIndex).substring(0,mAllURIs.get(CurFileIndex).length()-".THM".length()) + ".THM");
			mCurrentURI =  mAllURIs.get(CurFileIndex);
			if(!mCurrentURI.startsWith("http")) {
				ivModeMenu.setVisibility(View.VISIBLE);
			}

			switchImageView.setImageBitmap(CurBitmap, NextBitmap,BackBitmap,bVideoOrJPG[1],false);
			ivModeMenu.setVisibility(View.VISIBLE);
			switchImageView.setPageChange(Pagehandler,onClickHandle);

			// Files whose path contains the download path lose the share item; all other files
			// lose the download item.
			if(CurFileIndex != -1){
				if(mAllURIs.get(CurFileIndex).contains(G.dv.getDownloadPath())){//本机文件不需分享
					lineShare.setVisibility(View.GONE);
				}else{
					lineDownload.setVisibility(View.GONE);
					if(mWifiDisReceiver != null){
						mWifiDisReceiver.release();
						unregisterReceiver(mWifiDisReceiver);
						mWifiDisReceiver = null;
					}
				}
			}

			lineFileInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					preViewMenuWin.dismiss();
					HiFileInfo.fileInfoDialog(SwitchImageActivity.this, mAllURIs.get(CurFileIndex));
				}
			});

			lineDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					preViewMenuWin.dismiss();
					mDeleteFile.confirmDeletefile(SwitchImageActivity.this);
				}
			});

			lineDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<String> listPath = new ArrayList<>();
					listPath.add(mAllURIs.get(CurFileIndex));
					// The static lengths list is cleared and refilled with exactly one size,
					// matching the single path passed below, so both lists hold one entry in the
					// same order.
					if (ActionCamApp.lengths.size() != 0) {
						ActionCamApp.lengths.clear();
					}
					ActionCamApp.lengths.add(
							listPathCon.get(CurFileIndex).mediaModel
									.getSize());
					mDownloadFile.downloadExceptionDlg(listPath, mStrSSID,
							SwitchImageActivity.this, true);
					preViewMenuWin.dismiss();
				}
			});

			lineShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The disconnect receiver is released and unregistered before the share flow
					// starts, so it no longer receives broadcasts, and onStop then finds it null.
					if(mWifiDisReceiver != null){
						mWifiDisReceiver.release();
						unregisterReceiver(mWifiDisReceiver);
						mWifiDisReceiver = null;
					}
					ArrayList<String> listpathShare = new ArrayList<>();
					listpathShare.add(mAllURIs.get(CurFileIndex));
					HiShareFile.shareImg(SwitchImageActivity.this, listpathShare, shareType);
					preViewMenuWin.dismiss();
				}
			});
			/* register back button handler */
			vBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The first press only cancels a running download; a second press returns the
					// result and finishes.
					if (!undoDownloadTask()) {
						setReturnForResult();
						finish();
					}
				}
			});

			ivModeMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu();
				}
			});

			imgPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toPlayVideoActivity();
				}
			});
		}
	}

	@Override
	protected void onStart() {
		// The receiver is registered only when the current file's path contains the download path.
		// It listens for network state changes and for the DV_ISALIVE action, and onStop undoes
		// the registration.
		if (CurFileIndex != -1 && mAllURIs.get(CurFileIndex).contains(G.dv.getDownloadPath())) {
			//注册wifi断开广播监听
			mWifiDisReceiver = new WifiDisconnectReceiver(this);
			IntentFilter wifiFilterDisconnectReceiver = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			wifiFilterDisconnectReceiver.addAction("com.gku.xtugo.DV_ISALIVE_ACTION");
			registerReceiver(mWifiDisReceiver, wifiFilterDisconnectReceiver);

		}
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		// Release comes before unregistering. The null reset lets onStart register a fresh
		// receiver next time.
		if (mWifiDisReceiver != null) {
			mWifiDisReceiver.release();
			unregisterReceiver(mWifiDisReceiver);
			mWifiDisReceiver = null;
		}
		super.onStop();
	}
	
	/**
	 * Wraps around: with 4 entries, index 3 gives entry 0. A list of 0 or 1 entries has no
	 * neighbour and yields null, which decodeSampledBitmapFromResource turns into a null bitmap.
	 */
	private String getNextPathName(){
		if(nPathListlen <= 1){
			return null;
		}else{
			if(CurFileIndex >= (nPathListlen - 1) ){
				return mAllURIs.get(0);
			}else{
				return mAllURIs.get(CurFileIndex+1);
			}
		}
	}

	/**
	 * Uses the same wrap-around as getNextPathName, then swaps the last four characters for .THM.
	 * Returns null for lists of at most one entry.
	 */
	private String getNextPathTHM(){
		String strTHMIamge = null;
		if(nPathListlen <= 1){
			return null;
		}else{
			if(CurFileIndex >= (nPathListlen - 1) ){
				strTHMIamge = mAllURIs.get(0);
			}else {
				strTHMIamge = mAllURIs.get(CurFileIndex + 1);
			}
			strTHMIamge = strTHMIamge.substring(0, strTHMIamge.length() - ".THM".length()) + ".THM";
			Log.d(TAG, strTHMIamge);
		}
		return strTHMIamge;
	}

	private void OnLongClick(){

	}

	/**
	 * Toggles the toolbar. If it is showing, the top view is hidden, the popup dismissed and the
	 * view's auto-hide timer stopped; otherwise showToolBar opens the toolbar and starts the
	 * timer.
	 */
	private void OnSingleClick(){
		synchronized (toolbarLock) {
			if (toolbarWindow.isShowing()) {
				vTopView.setVisibility(View.INVISIBLE);
				toolbarWindow.dismiss();
				switchImageView.shutHidetoolbarTime();
				return;
			}
		}
		showToolBar();
	}

	/**
	 * Wraps backwards: index 0 in a 5-entry list gives entry 4.
	 */
	private String getBackPathName(){
		if(nPathListlen <= 1){
			return null;
		}else{	
			if(CurFileIndex == 0){
				return mAllURIs.get(nPathListlen-1);
			}else{
				return mAllURIs.get(CurFileIndex-1);
			}
		}
	}

	/**
	 * Mirror of getNextPathTHM for the previous entry.
	 */
	private String getBackPathTHM(){
		String strImageTHM = null;
		if(nPathListlen <= 1){
			return null;
		}else{
			if(CurFileIndex == 0){
				strImageTHM = mAllURIs.get(nPathListlen-1);
			}else
				strImageTHM = mAllURIs.get(CurFileIndex-1);

			strImageTHM = strImageTHM.substring(0, strImageTHM.length()-".THM".length()) + ".THM";

			return strImageTHM;
		}
	}

	/**
	 * Shifts the window right: the old next bitmap is recycled, current moves to next, back moves
	 * to current, and the back slot stays null until Pagehandler message 3 refills it. Nothing
	 * happens during a download or with a single entry.
	 */
	private void BackPage(){
		if( (bDownload == false) && (nPathListlen != 1) ){
			CurFileIndex --;
			Log.i(TAG, "CurFileIndex="+CurFileIndex);
			// With 5 entries, 0 - 1 wraps to 4.
			if(CurFileIndex < 0){
				CurFileIndex = nPathListlen - 1;
				Log.i(TAG, "CurFileIndex="+CurFileIndex);
			}

			if(NextBitmap != null)
				NextBitmap.recycle();
			NextBitmap = CurBitmap;
			nextMediaPath = mCurrentURI;
			bVideoOrJPG[2] = bVideoOrJPG[1];
			bDecodeSuccess[2] = bDecodeSuccess[1];

			CurBitmap = BackBitmap;
			mCurrentURI = preMediaPath;
			bVideoOrJPG[1] = bVideoOrJPG[0];
			bDecodeSuccess[1] = bDecodeSuccess[0];

			// Only the reference is cleared, not recycled, because the same bitmap object is now
			// CurBitmap.
			BackBitmap = null;
			preMediaPath = null;
			switchImageView.setImageBitmap(CurBitmap, NextBitmap,BackBitmap,bVideoOrJPG[1],true);
		}
	}
	
	/**
	 * Mirror of BackPage: the back bitmap is recycled, current shifts to back, next shifts to
	 * current, and the next slot is left empty.
	 */
	private void NextpPage(){
		if( (bDownload == false) && (nPathListlen != 1) ){
			CurFileIndex ++;
			Log.i(TAG, "CurFileIndex="+CurFileIndex);
			// With 5 entries, 4 + 1 wraps to 0.
			if(CurFileIndex > (nPathListlen - 1)){
				CurFileIndex = 0;
				Log.i(TAG, "CurFileIndex="+CurFileIndex);
			}

			if(BackBitmap != null)
				BackBitmap.recycle();
			BackBitmap = CurBitmap;
			preMediaPath = mCurrentURI;
			bVideoOrJPG[0] = bVideoOrJPG[1];
			bDecodeSuccess[0] = bDecodeSuccess[1];

			CurBitmap = NextBitmap;
			mCurrentURI = nextMediaPath;
			bVideoOrJPG[1] = bVideoOrJPG[2];
			bDecodeSuccess[1] = bDecodeSuccess[2];

			NextBitmap = null;
			nextMediaPath = null;
			switchImageView.setImageBitmap(CurBitmap, NextBitmap,BackBitmap,bVideoOrJPG[1],true);
		}
	}

	/**
	 * Handler given to SwitchImageView through setPageChange. Message 3 refills at most one empty
	 * neighbour slot per message, back before next. It then either starts a download for a current
	 * entry that is still a placeholder, or passes null to updateImageBitmap.
	 */
	private Handler Pagehandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case HiDefine.BACK_PAGE:
					BackPage();
					break;
				case HiDefine.NEXT_PAGE:
					NextpPage();
					break;
				case 3:
					if(BackBitmap == null){
						BackBitmap = decodeSampledBitmapFromResource(getBackPathName(), 0, getBackPathTHM());
						preMediaPath = getBackPathName();
						switchImageView.updateImageBack(BackBitmap);
					}else if(NextBitmap == null){
						NextBitmap= decodeSampledBitmapFromResource(getNextPathName(), 2, getNextPathTHM());
						nextMediaPath = getNextPathName();
						switchImageView.updateImageNext(NextBitmap);
					}
					// The guard skips the download when no valid entry exists. Otherwise bDownload
					// is set before the thread starts, so paging is blocked at once.
					if(bDecodeSuccess[1] == false) {
						Log.d("5432113212222", "handleMessage: ----------------------1111111");
						if(CurFileIndex == -1 || mAllURIs == null || CurFileIndex >= nPathListlen)
						{
							Log.i(TAG, "CurFileIndex="+CurFileIndex);
							Log.d("5432113212222", "handleMessage:  ---------------------   return  回去了");
							break;
						}
						bDownload = true;
						Thread downloadFileHandle = new Thread(){
							@Override
							public void run() {
								String strTemp = mAllURIs.get(CurFileIndex);
								// Full images are fetched as they are; for every other type only
								// the .THM thumbnail is downloaded, because that is what the
								// decoder shows for videos.
								if(!strTemp.endsWith(".JPG") && !strTemp.toLowerCase().endsWith("dng")){
									strTemp = strTemp.substring(0, strTemp.length() - ".THM".length()) + ".THM";
								}
								Log.d("5432113212222", "run:  --------------------------   开始下载");

								// Targets slot 1; downLoadVideo sets bDecodeSuccess[1] once
								// progress reaches 100.
								downLoadVideo(strTemp,1);
							}
						};
						downloadFileHandle.start();
					}else {
						Log.d("45613222222333", "handleMessage: ----------------------2222222");
						switchImageView.updateImageBitmap(null);
					}
					break;
				default:
					break;
			}
			
		}
	};

	/**
	 * Handler for taps from SwitchImageView. HIDE_TOOLBAR closes the toolbar only while the file
	 * menu popup is closed, so the toolbar stays up behind an open menu.
	 */
	private Handler onClickHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case HiDefine.SHORT_CLICK:
					OnSingleClick();
					break;
				case HiDefine.LONG_CLICK:
					OnLongClick();
					break;
				case HiDefine.HIDE_TOOLBAR:
					synchronized (toolbarLock) {
						if(toolbarWindow.isShowing() && !preViewMenuWin.isShowing()){
							vTopView.setVisibility(View.INVISIBLE);
							toolbarWindow.dismiss();
							switchImageView.shutHidetoolbarTime();
						}
					}
					break;
				default:
					break;
			}
		}
	};
	
	/* show animation toolbar */
	Runnable runShowToolbar = new Runnable() {
		
		@Override
		public void run() {
			// Posted with a delay from onRestoreInstanceState so the toolbar reopens after the
			// window is ready.
			showToolBar();
		}
	};

	/* show preview menu */
	Runnable runMenu = new Runnable() {
		
		@Override
		public void run() {
			showMenu();			
		}
	};

	private ArrayList<HiDefine.PathConnection> listPathCon = null;

	private View vTopView;
    /**
     * 下载进度
     */

	private Handler downloadProgress= new Handler(){


		@Override
		public void handleMessage(Message msg) {
			// Handles the worker's messages on the main thread. FINISH restores the play button
			// for video entries, clears bDownload so paging resumes, and decodes the current entry
			// again, which now resolves to the cached file.
			switch (msg.what){
				case DOWNLOAD_START:
					tvProgress.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					break;
				case DOWNLOAD_PROGRESS:
					// arg1 is the percent that downLoadVideo has already computed.
					tvProgress.setText(msg.arg1+"%");
					break;
				case DOWNLOAD_FINISH:

					tvProgress.setText("");
					tvProgress.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					if(bVideoOrJPG[1] == true){
						imgPlay.setVisibility(View.VISIBLE);
					}

					bDownload = false;

					// The replaced current bitmap is kept rather than recycled at once; it is
					// recycled at the next finish or in onDestroy.
					if(lastDownloadBitmap != null)
						lastDownloadBitmap.recycle();
					lastDownloadBitmap = CurBitmap;
					// CurFileIndex can be -1 after the last entry was deleted, and then the
					// current bitmap is left as it is.
					if(CurFileIndex != -1) {
						mCurrentURI = mAllURIs.get(CurFileIndex);
						CurBitmap = decodeSampledBitmapFromResource(mAllURIs.get(CurFileIndex), 1, mAllURIs.get(CurFileIndex).substring(0, mAllURIs.get(CurFileIndex).length() - ".THM".length()) + ".THM");
						switchImageView.updateImageBitmap(CurBitmap);
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Places the menu below vTopView at the offsets from findView. On a screen 1080 pixels wide at
	 * density 3, x = 1080 - 339 = 741 and y = 120.
	 */
	private void showMenu(){
		preViewMenuWin.showAsDropDown(vTopView, mToolbarWidth, mToolbarHeight);
	}

	/**
	 * Any exception from showing the popup is printed and ignored.
	 */
	private void showToolBar(){
		try {
			synchronized (toolbarLock) {
				if (toolbarWindow.isShowing() == false) {
					vTopView.setVisibility(View.VISIBLE);
					toolbarWindow.showAsDropDown(vTopView);
					switchImageView.openHidetoolbarTime();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private int mToolbarHeight = 0;
	private int mToolbarWidth = 0;
	private LinearLayout lineDownload, lineShare, lineDelete, lineFileInfo;

	/**
	 * Must run after setContentView, because it looks up views in the image layout; it also
	 * inflates the menu and toolbar popups. The menu popup is focusable, while the toolbar is not,
	 * so back and menu keys still reach onKeyDown while the toolbar is up.
	 */
	private void findView() {
		switchImageView = (SwitchImageView) findViewById(R.id.switch_image_view);
		imgPlay = (ImageView) findViewById(R.id.playVideo);
		tvProgress = (TextView) findViewById(R.id.ibprogress);
		progressBar = (ProgressBar) findViewById(R.id.ibPBarProgress);
		switchImageView.setPlayBtn(imgPlay);
		View contentView = View.inflate(getApplicationContext(), R.layout.menu_file, null);
		preViewMenuWin = new PopupWindow(contentView,  LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		preViewMenuWin.setBackgroundDrawable(new ColorDrawable(0));

		View toolbarContent = View.inflate(getApplicationContext(), R.layout.image_toolbar, null);
		mDispalyMetrix = getResources().getDisplayMetrics();
		toolbarWindow = new PopupWindow(toolbarContent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		toolbarWindow.setBackgroundDrawable(new ColorDrawable(0));
		vBack = toolbarContent.findViewById(R.id.ibback);
		ivModeMenu = (ImageView)toolbarContent.findViewById(R.id.ibPreviewMenu);

		relTopTitle = (RelativeLayout) toolbarContent.findViewById(R.id.ibtopTitle);
		vTopView = findViewById(R.id.topView);
		// Menu offsets: 40 dp down, and across by the screen width minus 113 dp.
		mToolbarHeight = (int)(40*mDispalyMetrix.density);
		mToolbarWidth = mDispalyMetrix.widthPixels - (int)(113*mDispalyMetrix.density);

		lineDownload = (LinearLayout)contentView.findViewById(R.id.ibdownload);
		lineShare = (LinearLayout)contentView.findViewById(R.id.ibshare);
		lineDelete = (LinearLayout)contentView.findViewById(R.id.ibdelete);
		lineFileInfo = (LinearLayout)contentView.findViewById(R.id.ibfileInfo);
	}

	/**
	 * Decodes the bitmap for one slot (nIdex 0 back, 1 current, 2 next) and sets that slot's type
	 * and success flags; a null path returns null. Tries in order: the full JPG/dng from its local
	 * or cached path; the .THM thumbnail; for videos with no thumbnail, a frame from the file; and
	 * finally a default or failure image. A result narrower than MIN_WIDTH dp is scaled up to it.
	 */
	private Bitmap decodeSampledBitmapFromResource(String strPathFile, int nIdex, String thmImage){
						
	    Bitmap bitmap = null;
	    String strOriginPath = strPathFile;
	    Log.d("456132", "decodeSampledBitmapFromResource:  ---------------  加载图片   " + nIdex);
	    if(strPathFile == null){
			Log.d("456132", "decodeSampledBitmapFromResource:  ---------1------  null");
			return null;
	    }else{
			// Only an uppercase .JPG suffix counts here, while dng matches in any case; everything
			// else is treated as video.
			if(strPathFile.endsWith(".JPG") || strPathFile.toLowerCase().endsWith("dng")){
				bVideoOrJPG[nIdex] = false;
			}else{
				bVideoOrJPG[nIdex] = true;
			}
			// A URI that is not a local file maps to its cache path. Null means no cache root is
			// set, and the slot stays empty.
			strPathFile = getImagePath(strPathFile, 0);
			if(strPathFile== null){
				Log.d("456132", "decodeSampledBitmapFromResource:  ---------2------  null");
				return null;
			}else{
				Log.d(TAG, strPathFile);
			}
	    }

	    if(strPathFile.endsWith(".JPG") || strPathFile.toLowerCase().endsWith("dng")){
	    	try {
		    	File file = new File(strPathFile);
				if(file.exists()){
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
							file));

					BitmapFactory.Options options = new BitmapFactory.Options();
					// Half resolution and 16-bit colour keep memory down: a 4000x3000 photo
					// decodes to 2000x1500 pixels at 2 bytes per pixel.
					options.inSampleSize = 2;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeStream(bis, null , options);
					// Success here means the full image is shown, so this slot needs no download.
					bDecodeSuccess[nIdex] = bitmap != null;
					bis.close();
				}
	    	} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
	    		e.printStackTrace();
	    		bitmap=null;
			}
	    	catch (Exception e) {
				e.printStackTrace();
			}

	    }

	    if(bitmap == null){
			Log.d(TAG, thmImage);
			thmImage = getImagePath(thmImage, 1);
			File file = new File(thmImage);
			// Reset because a thumbnail counts as final only for videos; for JPG or dng the flag
			// stays false, so the full image gets downloaded.
			bDecodeSuccess[nIdex] = false;
			if(file.exists()){
				try {
					bDecodeSuccess[nIdex] = false;
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
					bitmap = BitmapFactory.decodeStream(bis);
					bis.close();
					// An unreadable thumbnail shows the failure image and leaves the slot
					// unsuccessful.
					if(null == bitmap){
						bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.pic_fail_view_img));
					} else if(!strPathFile.endsWith(".JPG") && !strPathFile.toLowerCase().endsWith("dng")){
						bDecodeSuccess[nIdex] = true;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
		    		e.printStackTrace();
		    		bitmap=null;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				// No frame is extracted for images or for files under the download path; other
				// entries take a frame from the resolved path.
				if(strPathFile.endsWith(".JPG")
						|| strPathFile.toLowerCase().endsWith("dng")
						|| strOriginPath.contains(G.dv.getDownloadPath())){//本机文件没有缩略图
					
				}else{
					bitmap = getVideoThumbnail(strPathFile, (int)(MIN_WIDTH*mDispalyMetrix.density), (int)(MIN_WIDTH*mDispalyMetrix.density));
					bDecodeSuccess[nIdex] = bitmap != null;
				}

				// When no other source produced a bitmap, the default image is shown, and the
				// success flag stays as it was set above.
				if(bitmap == null){
					try {
						bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.pic_default_view_img));
					}catch (OutOfMemoryError e) {
						e.printStackTrace();
						bitmap = null;
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		if(bitmap == null){
			Log.d("456132", "decodeSampledBitmapFromResource:  ---------3------  null");
			return null;
		}
	    else if(bitmap.getWidth() < (MIN_WIDTH*mDispalyMetrix.density)){
	    	try {
	    		int nWidth = (int)(MIN_WIDTH * mDispalyMetrix.density);
	    		Bitmap bitmapSource = Bitmap.createBitmap(nWidth, nWidth * bitmap.getHeight() / bitmap.getWidth(), Bitmap.Config.ARGB_8888);
	    		Canvas canvas = new Canvas(bitmapSource);
	    		Matrix matrix = new Matrix();
				matrix.reset();// 重置状态
				matrix.postScale(1.0f * nWidth / bitmap.getWidth(), 1.0f * nWidth / bitmap.getWidth());
	    		canvas.drawBitmap(bitmap, matrix, null);
	    		canvas.save();
	    		canvas.restore();
	    		// The source is recycled after drawing, so only the scaled copy survives; running
	    		// out of memory here returns null for the slot.
	    		bitmap.recycle();
	    		bitmap = bitmapSource;
	    	}catch (OutOfMemoryError e) {
	    		e.printStackTrace();
	    		Log.d("456132", "decodeSampledBitmapFromResource:  ---------4------  null");
	    		return null;
			}
	    }
	    return bitmap;	
	}
	
	/**
	 * Takes the micro-size video frame, then crops and scales it to width by height, recycling the
	 * intermediate frame. Returns null on out-of-memory.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height) { 
		Bitmap bitmap = null; 
		try{
		// 获取视频的缩略图 
			bitmap =ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND); 
			bitmap =ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT); 
		}catch (OutOfMemoryError e) {
    		e.printStackTrace();
    		bitmap=null;
		}
		return bitmap; 
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels a running download and consumes the key, so the activity stays. Otherwise
		// it sets the result and leaves the finish to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (!undoDownloadTask()) {
				setReturnForResult();
			} else {
				return true;
			}
		}
		else if( (keyCode == KeyEvent.KEYCODE_MENU) && (toolbarWindow.isShowing()) ){
			// The menu key opens the file menu only while the toolbar is visible.
			showMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Streams the URL into "<cache path>.tmp" in 1024-byte chunks, then renames it to the cache
	 * path. DOWNLOAD_START and DOWNLOAD_FINISH are sent only when a cache path exists. A transfer
	 * cut short by a break or exception deletes the temp file instead of renaming it.
	 */
	private boolean downLoadVideo(String strURL, int index) {
		Log.d("5432113212222", "downLoadVideo:  ----------    xiazai");
		HttpURLConnection con = null;
		BufferedOutputStream bos = null;
		BufferedInputStream inputStream = null;
		FileOutputStream fos = null;
		File imageFile = null;
		int nByteRead = 0;
		int nByte = 0;
		int nFileLength = 0;
		// Without a cache root nothing is downloaded, and no progress messages are sent.
		String strTempPath = getImagePath(strURL, 2);
		if(strTempPath == null)
		{
			Log.d("5432113212222", "downLoadVideo:  -------------------------   false");
			return false;
		}
		strTempPath += ".tmp";

		Message msg = downloadProgress.obtainMessage();
		msg.what = DOWNLOAD_START;
		downloadProgress.sendMessage(msg);

		try {
			URL url = new URL(strURL);
			con = (HttpURLConnection) url.openConnection();
			//增加超时、读取处理
			con.setConnectTimeout(HiDefine.DOWNLOAD_CONNECT_TIMEOUT);
			con.setReadTimeout(HiDefine.DOWNLOAD_READ_TIMEOUT);
			inputStream = new BufferedInputStream(con.getInputStream());
			imageFile = new File(strTempPath);
			fos = new FileOutputStream(imageFile);
			bos = new BufferedOutputStream(fos);
			byte data[] = new byte[1024];// 缓冲字节
			// When the server sends no length this is -1, so the progress values come out negative
			// and the final length check deletes the file.
			nFileLength = con.getContentLength();
			while ((nByte = inputStream.read(data)) != -1) {
				bos.write(data, 0, nByte);
				bos.flush();
				nByteRead+=nByte;
				msg = downloadProgress.obtainMessage();
				msg.what = DOWNLOAD_PROGRESS;
				// Percent of bytes so far: 512 of 2048 bytes gives 25.
				msg.arg1 = (int)((nByteRead * 1.0f / nFileLength)*100.0f);
				Log.d("5432113212222", "downLoadVideo:  --------------   " + msg.arg1);
				// Reaching 100 marks the slot as final before FINISH triggers the new decode.
				if(msg.arg1 ==100){
					bDecodeSuccess[index] = true;
				}
				Log.d("5432113212222", "downLoadVideo:  ----------    xiazai       " +msg.arg1);
				downloadProgress.sendMessage(msg);
				// undoDownloadTask clears bDownload, and the loop then stops after the chunk just
				// written.
				if(bDownload == false){
					break;
				}
			}
		} catch (Exception e) {
			Log.d("5432113212222", "downLoadVideo:  ------------0----------  " + e );
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (bos != null)
					bos.close();
				if (con != null)
					con.disconnect();
			} catch (IOException e) {
				Log.d("5432113212222", "downLoadVideo:  ------------1----------  " + e );
				e.printStackTrace();
			}
		}

		msg = downloadProgress.obtainMessage();
		msg.what = DOWNLOAD_FINISH;
		// imageFile is still null when the connection or stream failed before the file was
		// created.
		if (imageFile == null) {
			downloadProgress.sendMessage(msg);
			return false;
		} else {
			File cacheFile = new File(getImagePath(strURL, 3));
			// Only a transfer whose byte count equals the reported length is kept, under the name
			// without .tmp; the suffix keeps a partial file from being read as the cached image.
			if (nByteRead != nFileLength) {
				imageFile.delete();
			} else if (!imageFile.renameTo(cacheFile)) {
				Log.d("5432113212222", imageFile.getAbsolutePath() + " renameTo failed");
			}
			downloadProgress.sendMessage(msg);
		}

		return true;
	}
	private String getImagePath(String imageUrl, int souce) {

		Log.d("543211321", "getImagePath:  ---------------   " + imageUrl + "    " + souce);
		File filelocal = new File(imageUrl);
		if (filelocal.exists()) {
			Log.d("543211321", "getImagePath:  --------------  已存在");
		} else {
			// 取路径中最后一个"/"之后的文件名
			int lastSlashIndex = imageUrl.lastIndexOf("/");
			String imageName = imageUrl.substring(lastSlashIndex + 1);
			if (G.localUpdateDataPath == null) {
				Log.d("543211321", "getImagePath:  -----0000---------  localUpdateDataPath =null");
				return null;
			}

			// 文件目录，没有则创建一个
			String filePath = G.localUpdateDataPath.getAbsolutePath() + "/cache/" ;
			File file = new File(filePath);
			if (!file.exists()) {
				Log.d("5432113212222", "getImagePath:  -------------------   不存在的");
				if (!file.mkdirs()) {
					Log.d("5432113212222", file.getAbsolutePath() + " mkdirs() failed");
				}else{
					Log.d("5432113212222", "getImagePath:  ----------------------  创建成功  " + filePath);
				}
			}else{
				Log.d("5432113212222", "getImagePath: ----------  存在的");
			}
			filePath = filePath + mStrSSID + "/";
			filePath = filePath + imageName;
			Log.d("5432113212222", "getImagePath:  -----0000---------  " + filePath);
			return filePath;
		}
		return imageUrl;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// The keys must match those written in onSaveInstanceState exactly, including
		// toorbarIsShowing. The list is read from the bundle, not from the application object.
		mStrSSID = savedInstanceState.getString("SSID");
		bEditFile = savedInstanceState.getBoolean("bEditFile");
		CurFileIndex = savedInstanceState.getInt("CurFileIndex");
        Log.d(TAG, "" + CurFileIndex);
		if(bEditFile){
			strFileList = savedInstanceState.getStringArrayList("strFileList");
		}

		mAllURIs = savedInstanceState.getStringArrayList("strpathList");
		nPathListlen = savedInstanceState.getInt("nPathListlen");

		boolean bMenuShowing = savedInstanceState.getBoolean("menuIsShowing");
		boolean bToolbarShowing = savedInstanceState.getBoolean("toorbarIsShowing");

		// All three slots are decoded again from the restored index.
		NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2, getNextPathTHM());
		nextMediaPath = getNextPathName();
		BackBitmap = decodeSampledBitmapFromResource(getBackPathName(), 0, getBackPathTHM());
		preMediaPath = getBackPathName();
		CurBitmap = decodeSampledBitmapFromResource(mAllURIs.get(CurFileIndex), 1, mAllURIs.get(CurFileIndex).substring(0,mAllURIs.get(CurFileIndex).length()-".THM".length()) + ".THM");
		mCurrentURI =  mAllURIs.get(CurFileIndex);
		if(!mCurrentURI.startsWith("http") && !G.dv.ip.equals(G.DEFAULTE_IP)) {
			ivModeMenu.setVisibility(View.VISIBLE);
		}
		switchImageView.setImageBitmap(CurBitmap, NextBitmap,BackBitmap,bVideoOrJPG[1],false);

		if(CurFileIndex != -1){
			if(mAllURIs.get(CurFileIndex).contains(G.dv.getDownloadPath())){//本机文件不需分享
				lineShare.setVisibility(View.GONE);
			}else{
				lineDownload.setVisibility(View.GONE);
			}
		}
		
		// The popups are posted 10 ms later instead of being shown here. The toolbar is posted
		// first so the bar the menu drops from is visible.
		if(bToolbarShowing){
			Handler hander = new Handler();
			hander.postDelayed(runShowToolbar, 10);
			if(bMenuShowing){
				hander.postDelayed(runMenu, 10);
			}
		}

		ivModeMenu.setVisibility(View.VISIBLE);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Builds the result the caller reads: dlgType identifies this screen, and after deletions the
	 * result carries the deleted paths and their count (0 when the list is null). It also stops
	 * the toolbar timer.
	 */
	private void setReturnForResult() {
		Intent intent = new Intent();
		intent.putExtra("dlgType", HiDefine.DLG_SWITCH_IMAGE);
		if (bEditFile) {
			intent.putExtra("isDeletefile", true);
			if (strFileList != null) {
				intent.putExtra("imgPathLen", strFileList.size());
				intent.putStringArrayListExtra("imgPath", strFileList);
			} else
				intent.putExtra("imgPathLen", 0);
		} else {
			intent.putExtra("isDeletefile", false);
		}
		switchImageView.shutHidetoolbarTime();
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// strFileList is saved even when null; onRestoreInstanceState reads it back only when
		// bEditFile is set.
		outState.putBoolean("bEditFile", bEditFile);
		outState.putInt("CurFileIndex", CurFileIndex);
		outState.putStringArrayList("strFileList", strFileList);
		outState.putStringArrayList("strpathList", mAllURIs);
		outState.putInt("nPathListlen", nPathListlen);

		outState.putBoolean("menuIsShowing", preViewMenuWin.isShowing());
		outState.putBoolean("toorbarIsShowing", toolbarWindow.isShowing());
		outState.putString("SSID",mStrSSID);

		if(mLoadingDialog != null) {
			outState.putBoolean("loadingDialogIsShow", mLoadingDialog.isShowing());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Recycles every slot bitmap and the kept download bitmap. The null guards let this run
		// even when onCreate finished early, and the handler thread is stopped only if it was
		// started.
		super.onDestroy();
		if (CurBitmap != null)
			CurBitmap.recycle();
		if (NextBitmap != null)
			NextBitmap.recycle();
		if (BackBitmap != null)
			BackBitmap.recycle();
		if (lastDownloadBitmap != null)
			lastDownloadBitmap.recycle();
		// 页面未初始化（mAllURIs 为空时直接 finish）时不做这些操作
		if (switchImageView != null)
			switchImageView.shutHidetoolbarTime();
		if(mLoadingDialog!= null){
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		if (mHandlerThread != null) {
			mHandlerThread.unRegisterDeviceListener();
			stopMessageHandler();
		}
	}

	/**
	 * 正在下载时取消下载任务
	 */
	private boolean undoDownloadTask() {
		// Returns true when a download was cancelled, so callers treat the back action as
		// consumed. Clearing bDownload stops the worker loop, whose FINISH message then hides the
		// progress views and decodes the current entry again.
		if (bDownload) {
			if (bVideoOrJPG[1]) {
				imgPlay.setVisibility(View.VISIBLE);
			}
			bDownload = false;
			progressBar.setVisibility(View.GONE);
			tvProgress.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG,"onActivityResult");
		// Results without extras are ignored; dlgType selects the dialog that produced the result.
		if(data == null)
			return;
		Bundle MarsBuddle = data.getExtras();
		if(MarsBuddle == null)
			return;
		int nDlgType = MarsBuddle.getInt("dlgType");
		switch(nDlgType){
			case HiDefine.DLG_FOR_DELETE_CONFIRM:
				processDeleteConfirm(MarsBuddle);
				break;
			case HiDefine.DLG_FOR_PROGRESS_PATH_LIST:
				// Result of the delete dialog that DeleteHandle starts for a file that does not
				// exist locally. On success the entry is removed from the list, just as for a
				// local delete.
				boolean bSuccess = MarsBuddle.getBoolean("bDeleteSuccess");
				if(!bSuccess){
					ToastManager.displayToast(this, R.string.delete_finish_failed);
					break;
				}
				Message msg = StartHandleProcess.obtainMessage();
				StartHandleProcess.sendMessage(msg);
				break;
			case HiDefine.DLG_FOR_DOWNLOAD_EXCEPTION:
				processDownloadOption(MarsBuddle);
				break;

			default:
				break;
		}
	}
	/* process the option messge */
	private void processDownloadOption(Bundle MarsBuddle){
		// Passes the option chosen in the download exception dialog on to the download flow.
		int nDownloadOption = MarsBuddle.getInt("Option");
		mDownloadFile.downloadFileDialg(this,mStrSSID,nDownloadOption);
	}
	
	/* process delete confirm dialog */
	private void processDeleteConfirm(Bundle MarsBuddle){
		// Only a confirmed delete (oprateType true) goes on to DeleteHandle.
		boolean deleteConfirm = MarsBuddle.getBoolean("oprateType", false);
		if (deleteConfirm) {
			Message msg = DeleteHandle.obtainMessage();
			DeleteHandle.sendMessage(msg);
		}
	}
	private Handler DeleteHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Deletes the entry at CurFileIndex. An existing local file is removed together with
			// its .THM sibling, and the list is updated at once. Otherwise the path goes to the
			// delete dialog, whose result comes back through onActivityResult; the refresh event
			// below is then posted before that delete has finished.
			String strTempPath = mAllURIs.get(CurFileIndex);
			File file = new File(strTempPath);
			if(strFileList == null){
				strFileList = new ArrayList<String>();
				if(strFileList == null){			
					return;
				}
			}
			//根据本地还是dmc删除时使用不同的删除方法
			if(file.exists()){
				if (!file.delete()) {
					Log.d(TAG,file.getAbsolutePath() + " delete failed");
				}
				// The thumbnail path swaps the last four characters for .THM, as elsewhere in this
				// class.
				strTempPath = strTempPath.substring(0, strTempPath.length()-".THM".length()) + ".THM";
				File thmFile = new File(strTempPath);
				if(thmFile.exists())
					if (!thmFile.delete()) {
						Log.d(TAG,thmFile.getAbsolutePath() + " delete failed");
					}
				bEditFile = true;
				StartHandleProcess.sendEmptyMessage(0);
			}else{
				ArrayList<String> listPath = new ArrayList<String>();
				listPath.add(strTempPath);
				mDeleteFile.startDeleteDlg(listPath, null, SwitchImageActivity.this);
			}  
			//通知本地预览界面刷新
			MesageEvent RrefershEvent = new MesageEvent();
			RrefershEvent.setRefershPriview(true);
			EventBus.getDefault().post(RrefershEvent);
		}
	};
	private Handler StartHandleProcess = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Removes the current entry and advances: the next bitmap becomes current and a new
			// next is decoded, while the back slot is kept. Past the end the index wraps to 0;
			// deleting entry 2 of 3 leaves 2 entries and index 0, which is what the old next slot
			// held. When no entry is left, the result is returned and the activity finishes.
			if (strFileList != null) {
				Log.d(TAG, mAllURIs.get(CurFileIndex));
				strFileList.add(mAllURIs.get(CurFileIndex));
				mAllURIs.remove(CurFileIndex);
				nPathListlen--;
				if (CurFileIndex > nPathListlen - 1) {
					if(nPathListlen > 0) {
						CurFileIndex = 0;
						Log.i(TAG, "CurFileIndex=" + CurFileIndex);
					}else {
						CurFileIndex = -1;
						Log.i(TAG, "CurFileIndex=" + CurFileIndex);
					}
				}
				if (CurBitmap != null) {
					CurBitmap.recycle();
					CurBitmap = null;
				}
				bEditFile = true;
				if(CurFileIndex >= 0) {
					CurBitmap = NextBitmap;
					mCurrentURI = nextMediaPath;
					bVideoOrJPG[1] = bVideoOrJPG[2];
					bDecodeSuccess[1] = bDecodeSuccess[2];
					NextBitmap = decodeSampledBitmapFromResource(getNextPathName(), 2, getNextPathTHM());
					nextMediaPath = getNextPathName();
					// The view is updated only when a bitmap was shifted in.
					if (CurBitmap != null)
						switchImageView.setImageBitmap(CurBitmap, NextBitmap, BackBitmap, bVideoOrJPG[1],true);
				}else{
					setReturnForResult();
					finish();
				}
				ToastManager.displayToast(SwitchImageActivity.this, R.string.delete_finish2);
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
		// Lays the view out again with the current slots and recomputes the menu offsets. An open
		// menu is dismissed and shown again at the new position.
		switchImageView.setImageBitmap(CurBitmap, NextBitmap,BackBitmap,bVideoOrJPG[1],false);
		
		mToolbarHeight = (int)(40*mDispalyMetrix.density);
		mToolbarWidth = mDispalyMetrix.widthPixels - (int)(113*mDispalyMetrix.density);
		if(preViewMenuWin.isShowing()){
			preViewMenuWin.dismiss();
			preViewMenuWin.showAsDropDown(vTopView,mToolbarWidth,  mToolbarHeight);
		}
	}
	/* for loading context frame */
	private void showLoadingDialog(boolean show) {
		// The dialog is built once and reused. It is shown non-cancelable, and it is dismissed
		// through this method with false.
		if (mLoadingDialog == null){
			mLoadingDialog = new ProgressDialog(this, R.style.ott_process_dialog);
			mLoadingDialog.setView(LayoutInflater.from(this).inflate(R.layout.common_layout_progress_dialog_fullscreen, null));
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.setMessage(getResources().getString(R.string.push_waiting));
			mLoadingDialog.setCanceledOnTouchOutside(true);
			mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
		
		if (show){
			if (!mLoadingDialog.isShowing()){
				mLoadingDialog.setCancelable(false);
				mLoadingDialog.show();
			}
		}else{
			if (mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}
		}
	}

	private void toPlayVideoActivity() {
		ArrayList<String> videoURIs = new ArrayList<String>();

		// Only entries ending exactly in .LRV or .MP4 go to the player. The start index is the
		// current URI's position among them, or -1 when the current entry is not one of them.
		for(int i = 0; i < mAllURIs.size(); i++){
			String uri = mAllURIs.get(i);
			if(uri.endsWith(".LRV") || uri.endsWith(".MP4")){
				videoURIs.add(uri);
			}
		}
		Log.i(TAG, "All URI num:" + videoURIs.size());
		Log.i(TAG, "Current URI:" + mCurrentURI);
		Log.i(TAG, "current URI index:" + videoURIs.indexOf(mCurrentURI));
		Intent intent = new Intent(this, VideoControlActivity.class);
		intent.putExtra("start", videoURIs.indexOf(mCurrentURI));
		intent.putStringArrayListExtra("list", videoURIs);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
