/*
 * Shows a grid of file thumbnails, one cell per HiDefine.PathConnection entry, with each cell
 * built in code and marked as photo or video and as selected or not. getView only binds a cell to
 * its entry. Thumbnails load separately through startTask, which runs a LoadImageTask that fetches
 * the ".THM" file to a local path and then asks ImageLoader to decode it into the cell. Most reads
 * of the shared entry list hold HiDefine.mFileListLock, and taskCollection tracks running tasks so
 * setFileList and cancelAllTasks can cancel them before the list is swapped.
 */
package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.filebrowser.obj.MediaModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageAdapter extends ArrayAdapter<HiDefine.PathConnection>{
	private static final String TAG = "ImageAdapter";
	/**
	 * Replaced by setFileList; getView, getItemId, startTask and clearAllBitmap read it while
	 * holding HiDefine.mFileListLock, and getCount reads it without the lock.
	 */
	private List<HiDefine.PathConnection> mPathConList = null;
	private Context                     mContext;
	/**
	 * Replaced in the constructor by the resources' metrics, whose density turns the dp sizes
	 * below into pixels.
	 */
	private DisplayMetrics              mDispalyMetrix = new DisplayMetrics();
	/**
	 * Cell side in dp; at density 2.0 a cell is 170 by 170 px.
	 */
	private static final int            IMAGE_WIDTH_HEIGHT = 85;
	/**
	 * Margins are multiplied by the density truncated to int, so density 1.5 gives a 2 px margin
	 * rather than 3.
	 */
	private static final int            SELECT_X_POS = 2;
	private static final int            SELECT_Y_POS = 2;
	/**
	 * Passed to setTextSize, which reads it as sp.
	 */
	private static final int            TIME_TEXT_SIZE = 7;
	private ImageLoader imgLoader;
	/**
	 * A task adds itself on construction and removes itself in onPostExecute; cancelAllTasks
	 * cancels and clears the rest.
	 */
	private Set<LoadImageTask> taskCollection = null;
	private GetLocalPath mGetLocalPath;
	/**
	 * When true, getView blanks each cell above position 0 and drops its cached bitmap before
	 * rebinding.
	 */
	private boolean  bClearShow = true;
	private class LoadImageTask extends AsyncTask<String, Void, Void> {
		private View mVShowlayout;
		/**
		 * A no-argument Handler binds to the Looper of the thread that constructs the task, so
		 * decoding runs there and not on the background thread.
		 */
		private Handler decodeImghan = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				imgLoader.decodeSampledBitmapFromResource(mContext.getResources(), (RelativeLayout)mVShowlayout);
			}
		};

		/**
		 * Registration happens at construction, before startTask checks the position or calls
		 * execute.
		 */
		public LoadImageTask(View vLayout) {
			taskCollection.add(this);
			mVShowlayout = vLayout;
		}

		@Override
		protected Void doInBackground(String... paths) {
			// Swaps the last four characters for ".THM", so "/DCIM/A.MP4" becomes "/DCIM/A.THM"; a
			// path shorter than four characters makes substring throw.
			downloadImage(paths[0].substring(0,paths[0].length() - ".THM".length()) + ".THM");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so a
			// cancelled task stays in the set until cancelAllTasks clears it.
			taskCollection.remove(this);
		}

		/**
		 * Downloads the thumbnail into a temporary file, renames it to the local path
		 * and posts a decode request; posts the decode request directly if the file exists.
		 * @param imageUrl
		 */
		private void downloadImage(String imageUrl) {
			// With no mounted external storage, the method logs and returns without posting a
			// decode.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				HttpURLConnection con = null;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				File imageFile = null;
				// A null local path means there is nowhere to store the thumbnail, so no decode is
				// posted.
				String localFileName = mGetLocalPath.getImagePath(imageUrl);
				if (localFileName == null) {
					Log.d(TAG, "LocalFileName is null");
					return;
				}
				imageFile = new File(localFileName);
				// A download happens only when the local file is missing and the URL contains the
				// device download path; in every other case the else branch posts a decode without
				// any network access.
				if (!imageFile.exists()
						&& imageUrl.contains(G.dv.getDownloadPath())) {
					try {
						Log.d(TAG, imageUrl);
						URL url = new URL(imageUrl);
						con = (HttpURLConnection) url.openConnection();
						con.setConnectTimeout(HiDefine.DOWNLOAD_CONNECT_TIMEOUT);
						con.setReadTimeout(HiDefine.DOWNLOAD_READ_TIMEOUT);
						con.setDoInput(true);
						con.setDoOutput(true);
						con.setUseCaches(false);
						bis = new BufferedInputStream(con.getInputStream());
						// The bytes go to localFileName + ".TMP" and reach the final name only
						// through the rename below.
						String strTempPath = localFileName + ".TMP";
						imageFile = new File(strTempPath);
						FileOutputStream fos = new FileOutputStream(imageFile);
						bos = new BufferedOutputStream(fos);
						byte[] bRead = new byte[1024];
						// The content length is only logged; the loop below reads until end of
						// stream.
						int nFileLenght = con.getContentLength();
						int nReadLenght = 0;
						Log.d(TAG, "nFileLenght:" + nFileLenght);
						// Each 1024-byte chunk is flushed, and cancellation is checked after every
						// write, so cancel(true) stops the copy within one chunk.
						while ((nReadLenght = bis.read(bRead)) != -1) {
							bos.write(bRead, 0, nReadLenght);
							bos.flush();
							if (true == isCancelled()) {
								Log.d(TAG,"isCancelled");
								break;
							}
						}
					} catch (Exception ex) {
						// If the exception comes before the temp file is created, imageFile still
						// names the missing local file, so the later rename fails and is logged
						// and a decode is still posted.
						ex.printStackTrace();
						// A failed transfer leaves no partial file to be renamed below.
						new File(localFileName + ".TMP").delete();
					} finally {
						// Streams are closed before the connection is disconnected; a close
						// failure is only printed.
						try {
							if (bis != null) {
								bis.close();
							}
							if (bos != null) {
								bos.close();
							}
							if (con != null) {
								con.disconnect();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// A cancelled task deletes its temp file and posts no decode; otherwise the
					// file, if one is left, is renamed to the local path and a decode is posted.
					if (isCancelled()) {
						if (imageFile.exists()) {
							if (!imageFile.delete())
								Log.d(TAG,	imageFile.getAbsolutePath()	+ " delete() failed");
						}
					} else {
						if (!imageFile.renameTo(new File(localFileName))) {
							Log.d(TAG,	imageFile.getAbsolutePath()	+ " renameTo() failed");
						}
						// The message carries the local path in obj and is handled on the
						// Handler's thread.
						Message msg = decodeImghan.obtainMessage();
						msg.obj = localFileName;
						decodeImghan.sendMessage(msg);
					}
				} else {
					{
						Message msg = decodeImghan.obtainMessage();
						msg.obj = localFileName;
						decodeImghan.sendMessage(msg);
					}
					Log.d(TAG, localFileName + " is exists");
				}
			} else {
				Log.d(TAG, "has no sdcard");
			}
		}
	}
	/**
	 * ArrayAdapter and mPathConList start with the same list, but setFileList later replaces only
	 * mPathConList, which getCount and getView use.
	 */
	public ImageAdapter(Context context, int textViewResourceId,
			List<HiDefine.PathConnection> objects) {
		super(context, textViewResourceId, objects);
		mPathConList = objects;
		mDispalyMetrix = context.getResources().getDisplayMetrics();
		mContext = context;
		imgLoader = new ImageLoader();
		mGetLocalPath = new GetLocalPath(context);
		taskCollection = new HashSet<LoadImageTask>();
	}
	/**
	 * Tasks are cancelled first so no download started for the old list still counts as in flight.
	 * The caller must refresh the view itself, because this method does not call
	 * notifyDataSetChanged.
	 */
	public void setFileList(List<HiDefine.PathConnection> objects) {
		cancelAllTasks();
		synchronized(HiDefine.mFileListLock){
			mPathConList = objects;
			for(int t=0;t<mPathConList.size();t++){
				Log.d("453412311111", "setFileList:  ----------------------    "+mPathConList.get(t).strPath);
			}
		}
	}
	/**
	 * Passes the release through to ImageLoader.
	 */
	public void release() {
		imgLoader.release();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MediaModel mediaModel;
		final View cellView;
		if (convertView == null) {
			cellView = addImage();
		} else {
			cellView = convertView;
		}
		HiDefine.PathConnection pathConnect;
		synchronized(HiDefine.mFileListLock){
			if(mPathConList != null && mPathConList.size() > position)
			pathConnect = mPathConList.get(position);
			else
				return cellView;
		    	
		}
		mediaModel = pathConnect.mediaModel;
		TextView        vTimeText = (TextView)cellView.findViewById(HiDefine.VIDEO_TIME_TEXT_ID);
		View            vPlayImg = cellView.findViewById(HiDefine.PLAY_ICON_ID);
		View            vSeletImg = cellView.findViewById(HiDefine.SELECT_STATUS_IMG_ID);
		View            vMaskLayer = cellView.findViewById(HiDefine.SELECT_MASK_LAYER_ID);
		HiImageView       imgView = (HiImageView)cellView.findViewById(HiDefine.SHOW_PICTURE_IMG_ID);
		TextView        stateText = (TextView)cellView.findViewById(HiDefine.PLAY_STATUS_DOWNLOAD);
		String strPath = pathConnect.strPath;
		// Uses the same ".THM" derivation as doInBackground, so this tag equals the local path
		// that downloadImage computes.
		String strThmUrl = strPath.substring(0,strPath.length() - ".THM".length()) + ".THM";
		imgView.setTag(R.string.image_url,mGetLocalPath.getImagePath(strThmUrl));
		if (null != mediaModel) {
			Log.d("6665656566666", "getView:  -----------------   把 media 传输到 imageloader  "+position);
			// The model tag is set only for a non-null mediaModel, so otherwise a recycled cell
			// keeps its earlier tag.
			stateText.setTag(R.string.image_infor, mediaModel);
		}
		if (bClearShow) {
			// The cell at position 0 is never blanked here.
			if(position > 0){
				imgView.setImageBitmap(null);
				// The cache key is the entry's original path, not its ".THM" path.
				imgLoader.removeBitmapMemoryCache(strPath);
				vTimeText.setText("");
				stateText.setText("");
			}
		}
			// Any name not ending in upper-case ".JPG" and not ending in "dng" in any case counts
			// as video, so "a.jpg" shows the play icon and time text.
			if (!strPath.endsWith(".JPG") && !strPath.toLowerCase().endsWith("dng")) {
				vTimeText.setVisibility(View.VISIBLE);
				vPlayImg.setVisibility(View.VISIBLE);
			} else {
				vTimeText.setVisibility(View.GONE);
				vPlayImg.setVisibility(View.GONE);
			}
		// 如果为选中
		if (pathConnect.bSelect) {
			vSeletImg.setVisibility(View.VISIBLE);
			vMaskLayer.setVisibility(View.VISIBLE);
		} else {
			vSeletImg.setVisibility(View.GONE);
			vMaskLayer.setVisibility(View.GONE);
		}
		// The cell tag records which original file the cell shows now.
		cellView.setTag(R.string.origin_file, strPath);
		return cellView;
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		if (null == mPathConList) {
			return 0;
		}
		return mPathConList.size();
	}
	@Override
	public long getItemId(int position) {
		synchronized(HiDefine.mFileListLock){
			// Returns the entry's nPathID, or 0 when the list is null or the position is out of
			// range.
			return mPathConList != null && mPathConList.size() > position ? mPathConList.get(position).nPathID:0;
		}
	}
	/**
	 * Builds an 85 dp square RelativeLayout holding, in add order, the picture, the mask layer, a
	 * top-right select icon, a centred play icon, bottom-right time text and bottom-left state
	 * text. Later children draw over earlier ones, and each child gets the id that getView looks
	 * up.
	 */
	private View addImage(){
		LinearLayout.LayoutParams paramsImgeView =
                new LinearLayout.LayoutParams((int)(IMAGE_WIDTH_HEIGHT*mDispalyMetrix.density),
                        (int)(IMAGE_WIDTH_HEIGHT*mDispalyMetrix.density));

		HiImageView    image = new HiImageView(getContext());
		ImageView    imgMaskLayout = new ImageView(getContext());
		image.setLayoutParams(paramsImgeView);
		imgMaskLayout.setLayoutParams(paramsImgeView);

		image.setBackgroundResource(R.drawable.pic_default_img);
		imgMaskLayout.setBackgroundResource(R.drawable.mask_layer);

		image.setPadding(1, 1, 1, 1);
		// XY是平铺全图满屏显示  CENTER_CROP则是保持长宽固定改变比例填满引起边缘裁切
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout relative = new RelativeLayout(getContext());
		AbsListView.LayoutParams param = new AbsListView.LayoutParams((int)(IMAGE_WIDTH_HEIGHT*mDispalyMetrix.density),
				(int)(IMAGE_WIDTH_HEIGHT*mDispalyMetrix.density));
		relative.setLayoutParams(param);
		image.setId(HiDefine.SHOW_PICTURE_IMG_ID);
		relative.addView(image);
		
		ImageView imgSelect = new ImageView(getContext());
		RelativeLayout.LayoutParams parmSelect = new  RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		parmSelect.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		parmSelect.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		parmSelect.topMargin = SELECT_Y_POS*(int)mDispalyMetrix.density;
		parmSelect.rightMargin = SELECT_X_POS*(int)mDispalyMetrix.density;
		imgSelect.setLayoutParams(parmSelect);
		imgSelect.setBackgroundResource(R.drawable.icon_select);
		
		imgMaskLayout.setId(HiDefine.SELECT_MASK_LAYER_ID);
		relative.addView(imgMaskLayout);
		
		imgSelect.setId(HiDefine.SELECT_STATUS_IMG_ID);
		relative.addView(imgSelect);

		ImageView imgPlay = new ImageView(getContext());
		TextView tvVideoTime = new TextView(getContext());
		TextView tvState = new TextView(getContext());
		imgPlay.setBackgroundResource(R.drawable.selector_play);
		RelativeLayout.LayoutParams parmPlay =  new  RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		parmPlay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		parmPlay.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams parmVideoTime =  new  RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		parmVideoTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		parmVideoTime.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		RelativeLayout.LayoutParams parmState =  new  RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		parmState.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		parmState.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		imgPlay.setLayoutParams(parmPlay);
		tvVideoTime.setTextColor(mContext.getResources().getColor(R.color.button_text_color));
		tvVideoTime.setBackgroundResource(R.drawable.video_time_bg);
		tvVideoTime.setLayoutParams(parmVideoTime);
		tvVideoTime.setTextSize(TIME_TEXT_SIZE);
		tvVideoTime.setGravity(Gravity.CENTER);
		tvVideoTime.setId(HiDefine.VIDEO_TIME_TEXT_ID);
		
		// 转换状态
		tvState.setTextColor(mContext.getResources().getColor(R.color.button_text_color));
		tvState.setBackgroundResource(R.drawable.video_time_bg);
		tvState.setLayoutParams(parmState);
		tvState.setTextSize(TIME_TEXT_SIZE);
		tvState.setGravity(Gravity.CENTER);
		tvState.setId(HiDefine.PLAY_STATUS_DOWNLOAD);

		imgPlay.setId(HiDefine.PLAY_ICON_ID);
		relative.addView(imgPlay);
		relative.addView(tvVideoTime);
		relative.addView(tvState);
		return relative;
	}
	/**
	 * startTask
	 */
	public void startTask(View rLayout,int nPosition) {
		// The layout passed in is the one the decode step fills once the thumbnail is available.
		LoadImageTask task = new LoadImageTask(rLayout);
		try {
			String strLogPath = "";
			synchronized(HiDefine.mFileListLock){
				if(mPathConList != null && mPathConList.size() > nPosition)
					strLogPath = mPathConList.get(nPosition).strPath;
				else
					return;
			}
			// Only the path is read under the lock; execute runs after the lock is released.
			task.execute(strLogPath);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// thrown when the task is already running
			Log.d(TAG, "IllegalStateException");
		}
	}
	/**
	 * Sets the flag and calls notifyDataSetChanged, so getView runs again with the new setting.
	 */
	public void setClearShow(boolean bClearShow) {
		this.bClearShow = bClearShow;
		if(null != mPathConList)
			for(int t=0;t<mPathConList.size();t++){
				Log.d("453412311111", "setClearShow:  ----------------------    "+mPathConList.get(t).strPath);
			}
		notifyDataSetChanged();
	}
	public void updateSSID() {
		// Passes the call through to GetLocalPath.
		mGetLocalPath.setClearSSID();
	}
	/**
	 * Sets the same flag without a refresh, so it takes effect at the next getView.
	 */
	public void setClearShowNotFresh(boolean bClearShow) {
		this.bClearShow = bClearShow;
	}
	public void removeBitmap(List<String> listStrPath) {
		// A null list is ignored; keys are original paths, matching getView.
		if (null != listStrPath) {
			for (int n = 0; n < listStrPath.size(); n++) {
				imgLoader.removeBitmapMemoryCache(listStrPath.get(n));
			}
		}
	}
	/**
	 * @param		nFirstItem
	 * @param		nCountItem
	 */
	public void clearAllBitmap(int nFirstItem, int nCountItem) {
		// With 10 entries, first 8 and count 5, the end is capped at 10, so entries 8 and 9 are
		// cleared; a negative or out-of-range first item, or a count of zero or less, clears
		// nothing.
		synchronized(HiDefine.mFileListLock){
			if(mPathConList == null)
				return;
			if(nFirstItem >= 0 && nFirstItem < mPathConList.size()){
				int nLastItem = nFirstItem+nCountItem;
				if((nFirstItem+nCountItem) > mPathConList.size())
					nLastItem = mPathConList.size();
				for(int t=nFirstItem;t<nLastItem;t++){
					Log.d("453412311111", "clearAllBitmap: ---------bitmap----------------    "+mPathConList.get(t).strPath);
					imgLoader.removeBitmapMemoryCache(mPathConList.get(t).strPath);
				}
			}
		}
	}
	/**
	 * @Title: cancelAllTasks
	 */
	public void cancelAllTasks() {
		if (taskCollection != null) {
			for (LoadImageTask task : taskCollection) {
				// cancel(true) also interrupts the worker thread, which can cut a blocking read
				// short; the set is cleared here because cancelled tasks skip onPostExecute.
				task.cancel(true);
			}
			taskCollection.clear();
		}
		// ImageLoader's pending decode data is cleared after the tasks are cancelled.
		imgLoader.clearDecodeData();
	}
}
