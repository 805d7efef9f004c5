/*
 * Thumbnails for a grid of file items are loaded one at a time off the main thread. Callers queue
 * an item layout with decodeSampledBitmapFromResource, which starts a Timer on its first call.
 * Every 50 ms the timer task takes the oldest queued layout, but only if the bDecodeFinish gate is
 * open. getImageThumbnail then takes the bitmap from an LRU cache or decodes one, caches it under
 * the layout's origin-file tag and posts a Message to the Handler. The Handler sets the image, the
 * mm:ss duration text and the downloaded/not-downloaded text, then reopens the gate. release stops
 * the timer, and clearDecodeData drops items that have not been taken yet.
 */
package com.selnelor.dv.filebrowser;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.ui.HomeActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ImageLoader
{
    private static final String TAG = "ImageLoader";

    private Timer timer = null;
    /**
     * Static, so every ImageLoader instance shares this lock. It guards listRelative and also
     * wraps the handler's view lookups.
     */
    private static final Object listAbsLock = new Object();
    /**
     * FIFO queue of layouts waiting for a thumbnail. The timer task always takes the item at index
     * 0.
     */
    private ArrayList<RelativeLayout> listRelative = new ArrayList<RelativeLayout>();
    /**
     * Lets only one item be between decode and display at a time. The timer task clears it when it
     * takes an item. The handler sets it again when it finishes, and each early-return path in
     * getImageThumbnail that posts no message sets it too.
     */
    private boolean bDecodeFinish = true;

    /**
     * The key is a layout's origin-file tag, not the thumbnail path that is decoded.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    public ImageLoader()
    {
        // Get the Max available memory
        // Capped at Integer.MAX_VALUE: a heap limit of 2 GB or more would turn negative as an int.
        int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);

        // Measured in bytes because sizeOf returns byte counts. For example, a 256 MB heap limit
        // gives a 32 MB cache.
        int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number of items
                return bitmap.getByteCount();
            }
        };
    }


    /**
     * Keeps the first bitmap stored for a key. A later bitmap for the same key is dropped, so a
     * cached placeholder is not replaced by a real thumbnail unless the entry is removed first.
     */
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {

        if (mMemoryCache.get(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Evicts the entry and recycles its bitmap, so no view should still be drawing that bitmap
     * afterwards.
     */
    public void removeBitmapMemoryCache(String key) {

        if (key == null) {
            return;
        }
        Bitmap bmp = mMemoryCache.get(key);
        if (null != bmp) {
            Log.d(TAG, key);
            mMemoryCache.remove(key);
            bmp.recycle();
        }
    }

    /**
     * A null key is answered here because LruCache.get rejects null keys.
     */
    public Bitmap getBitmapFromMemoryCache(String key) {

        if (key == null) {
            return null;
        }
        return mMemoryCache.get(key);
    }

    /**
     * The layout should carry the origin-file tag, the image view with its image-URL tag and the
     * status text view with its MediaModel tag, because getImageThumbnail reads all of them.
     */
    public void decodeSampledBitmapFromResource(Resources res, RelativeLayout relativeLayout)
    {
        synchronized(listAbsLock) {
            listRelative.add(relativeLayout);
        }

        // One timer serves all requests, so later calls only add to the queue.
        if(timer == null)
        {
            timer = new Timer();
            timer.schedule(new DecodeImageTimer(res), 0, 1000/20);
        }
    }

    /**
     * Only drops layouts not yet taken. An item already being decoded still posts its message and
     * is shown.
     */
    public void clearDecodeData()
    {
        synchronized(listAbsLock) {
            listRelative.clear();
        }
    }

    /**
     * Queued layouts stay in the list and are processed after the next request creates a new
     * timer.
     */
    public void release()
    {
        if(timer != null)
        {
            timer.cancel();
            timer =null;
        }
    }


    /**
     * Runs on the Timer's own thread and handles at most one layout per tick.
     */
    private class DecodeImageTimer extends TimerTask {
        private Resources mRes;
        public DecodeImageTimer(Resources res)
        {
            mRes = res;
        }

        @Override
        public void run() {
            // The previous item has not been displayed yet, so this tick is skipped.
            if(false == bDecodeFinish)
            {
                return;
            }

            RelativeLayout relativeLayout = null;

            synchronized(listAbsLock) {
                if(0 == listRelative.size())
                {
                    return;
                }

                // Closed inside the lock before the item is removed, so the next tick sees the
                // gate closed.
                bDecodeFinish = false;

                relativeLayout = listRelative.get(0);
                listRelative.remove(0);
            }

            // The decode runs outside the lock, so callers adding to the queue do not wait on file
            // I/O.
            getImageThumbnail(mRes, relativeLayout);
        }
    }

    /**
     * Built during construction with the no-argument Handler, so messages run on the constructing
     * thread's Looper. The ImageLoader must therefore be created on the UI thread for these view
     * updates.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            RelativeLayout relative;
            synchronized(listAbsLock)
            {
                relative = (RelativeLayout) msg.obj;
                if(null == relative)
                {
                    bDecodeFinish = true;
                    return;
                }
                HiImageView imgView = (HiImageView) relative.findViewById(HiDefine.SHOW_PICTURE_IMG_ID);
                if(null == imgView)
                {
                    bDecodeFinish = true;

                    return;
                }
            }

            synchronized(HiDefine.mBmpAbsLock)
            {
                // If the entry has been removed since the message was posted, the view keeps its
                // old image and only the gate reopens.
                Bitmap bitmap = getBitmapFromMemoryCache((String)relative.getTag(R.string.origin_file));
                if(null == bitmap)
                {
                    bDecodeFinish = true;
                    return;
                }
                ((HiImageView) relative.findViewById(HiDefine.SHOW_PICTURE_IMG_ID)).setImageBitmap(bitmap);
                TextView tvVideo = (TextView) relative.findViewById(HiDefine.VIDEO_TIME_TEXT_ID);
                TextView tv = (TextView) relative.findViewById(HiDefine.PLAY_STATUS_DOWNLOAD);
                if(null != tvVideo)
                {
                    // arg1 carries the value from GetLocalPath.getFileAttr, split into two-digit
                    // minutes and seconds.
                    String strText = "00";

                    DecimalFormat df = new DecimalFormat();
                    String style = "00";
                    df.applyPattern(style);

                    // For example, arg1 = 125 gives 125 / 60 = 2 and 125 % 60 = 5, formatted as
                    // "02:05".
                    strText = df.format(msg.arg1 / 60) + ":" + df.format(msg.arg1 % 60);
                    tvVideo.setText(strText);
                }

                if(null != tv)
                {
                    MediaModel mediaModel = msg.getData().getParcelable("file");
                    if(null != mediaModel)
                    {
                        // Scans HomeActivity.list for the first entry whose path contains the base
                        // name. That entry sets the status and ends the loop. Each non-matching
                        // entry before it sets "not downloaded", and an empty list leaves the text
                        // unchanged.
                        for (int j = 0; j < HomeActivity.list.size(); j++) {

                        // The base name is the text after the last slash of everything before the
                        // first dot. For example, /a/b/IMG_01.JPG gives IMG_01.
                        String[] arr = mediaModel.getPath().split("\\.")[0].split("/");
                          String baseName =  arr[arr.length-1];
                            Log.d("85423", "handleMessage:  ---------------   " +baseName);
                            if (HomeActivity.list.get(j).getPath().contains(baseName)) {
                                // An entry whose path equals the base name is checked by size:
                                // equal sizes mean downloaded. A path that merely contains the
                                // name counts as downloaded without a size check.
                                if (HomeActivity.list.get(j).getPath().equals(baseName)) {
                                    if (mediaModel.getSize() == HomeActivity.list.get(j).getSize()) {
                                        tv.setText(ActionCamApp.getContext().getResources().getString(R.string.downloaded));
                                    } else {
                                        tv.setText(ActionCamApp.getContext().getResources().getString(R.string.downloaded_no));
                                    }
                                }else {
                                    tv.setText(ActionCamApp.getContext().getResources().getString(R.string.downloaded));
                                }
                                break;
                            } else {
                                tv.setText(ActionCamApp.getContext().getResources().getString(R.string.downloaded_no));
                            }

                        }
                    }
                }

                // Reopened only after the view is updated, so the next tick can take another item.
                bDecodeFinish = true;
            }
        }
    };


    /**
     * Runs on the timer thread. A cache hit posts at once; otherwise the thumbnail is decoded,
     * cached (with a placeholder if decoding fails) and posted. Every path either posts a message,
     * and the handler then reopens the gate, or sets bDecodeFinish itself.
     */
    private void getImageThumbnail(Resources res, RelativeLayout relative)
    {
        if (null == relative)
        {
            bDecodeFinish = true;
            return;
        }

        // 目标URL
        String strOriUrl = (String)relative.getTag(R.string.origin_file);
        if(null == strOriUrl)
        {
            bDecodeFinish = true;
            return;
        }

        TextView textstate = (TextView) relative.findViewById(HiDefine.PLAY_STATUS_DOWNLOAD);
        // The MediaModel travels on the status view's tag and is passed to the handler in the
        // Bundle under "file".
        MediaModel mediaModel = (MediaModel) textstate.getTag(R.string.image_infor);

        // Read before the cache check, so both the hit path and the decode path send it in arg1.
        int nDrution = GetLocalPath.getFileAttr(strOriUrl);

        // 如果内存中有图片缓存，使用缓存即可
        Bitmap bitmap = getBitmapFromMemoryCache(strOriUrl);
        if (bitmap != null)
        {
            // 往主线程发会话，把内存中的图片显示到IvPhoto View上
            Message msg = handler.obtainMessage();
            msg.obj = relative;
            msg.arg1 = nDrution;
            msg.arg2 = 0;
            // 添加MediaModel
            Bundle bundle = new Bundle();
            if(null != mediaModel)
            {
                bundle.putParcelable("file", mediaModel);
            }
            msg.setData(bundle);
            // 发消息给主线程将内存中的图片显示到IvPhoto View上
            handler.sendMessage(msg);
        }
        else
        {
            HiImageView imgView = (HiImageView) relative.findViewById(HiDefine.SHOW_PICTURE_IMG_ID);
            Bitmap decodeBmp = null;

            // The thumbnail path to decode comes from the image view's tag, while the cache key
            // stays strOriUrl.
            String imagePath = (String)imgView.getTag(R.string.image_url);
            Log.d("54645323", "getImageThumbnail: ----------------------   获取缩略图路径-------   " + imagePath);
            if(null == imagePath)
            {
                bDecodeFinish = true;
            }
            else
            {

                String imageDecodeUrl = imagePath;
                // 通过BitmapFactory  解析文件的大小
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                File fileSD = new File(imagePath);

                // If the thumbnail file is missing, the origin-file name picks an extension. The
                // path's last four characters are replaced by it, e.g. a/b.xyz becomes a/b.JPG.
                // DNG is checked before JPG, and LRV before MP4.
                if (false == fileSD.exists())
                {
                    if (strOriUrl.contains(".JPG") || (strOriUrl.toLowerCase().contains("dng")))
                    {
                        if (strOriUrl.toLowerCase().endsWith("dng"))
                        {
                            imageDecodeUrl = imagePath.substring(0, imagePath.length() - ".DNG".length());
                            imageDecodeUrl += ".DNG";
                        }
                        else
                        {
                            imageDecodeUrl = imagePath.substring(0, imagePath.length() - ".JPG".length());
                            imageDecodeUrl += ".JPG";
                        }
                    }
                    else if (strOriUrl.contains(".LRV"))
                    {
                        imageDecodeUrl = imagePath.substring(0, imagePath.length() - ".LRV".length());
                        imageDecodeUrl += ".LRV";
                        Log.d("tagyxq", "getImageThumbnail: -----------0----------   "+imageDecodeUrl);
                        // Video frames are taken directly at 170x170. The still-image decode below
                        // then skips them.
                        bitmap = getVideoThumbnail(imageDecodeUrl, 170, 170);
                    }
                    else if (strOriUrl.contains(".MP4"))
                    {
                        imageDecodeUrl = imagePath.substring(0, imagePath.length() - ".MP4".length());
                        imageDecodeUrl += ".MP4";
                        Log.d("tagyxq", "getImageThumbnail: -----------1----------   "+imageDecodeUrl);
                        bitmap = getVideoThumbnail(imageDecodeUrl, 170, 170);
                    }

                }
                Log.d(TAG, imageDecodeUrl);

                // 不是MP4、LRV视频且文件存在时才解码图片
                if((false == imageDecodeUrl.endsWith(".MP4")) && (false == imageDecodeUrl.endsWith(".LRV"))
                        && new File(imageDecodeUrl).exists()) {
                    // Reached only for existing, non-video paths. A missing path, or a thumbnail
                    // path that itself ends in .MP4, keeps the current bitmap and may fall through
                    // to the placeholder.
                    Log.d("tagyxq", "getImageThumbnail: -----------2----------   "+imageDecodeUrl);
                    // With inJustDecodeBounds set, this only fills outWidth and outHeight and
                    // returns null.
                    bitmap = BitmapFactory.decodeFile(imageDecodeUrl, options);

                    // 压缩图片
                    options.inJustDecodeBounds = false;
                    // 设置大小
                    int nWidth = options.outWidth;
                    int nHeight = options.outHeight;
                    int nZoom = 120;
                    // The width is compared against 160 (120 * 4 / 3) and the height against 120,
                    // and the smaller ratio wins, with a minimum of 1. For example, 1920x1080
                    // gives 12 and 9, so 9; 4000x3000 gives 25 and 25.
                    int nSample = nWidth / (nZoom * 4 / 3);

                    int nSample2 = nHeight / nZoom;

                    if (nSample > nSample2) {
                        nSample = nSample2;
                    }
                    // 设置缩放比例
                    if (nSample <= 0) {
                        nSample = 1;
                    }

                    options.inSampleSize = nSample;

                    try {
                        Log.d("tagyxq", "getImageThumbnail: -----------3----------   "+imageDecodeUrl);
                        // If this throws OutOfMemoryError, bitmap is still null from the bounds
                        // decode, so the placeholder is used.
                        bitmap = BitmapFactory.decodeFile(imageDecodeUrl, options);

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

                if(null != bitmap)
                {
                    decodeBmp = bitmap;
                }
                else
                {
                    Log.d("tagyxq", "getImageThumbnail: -----------4----------   "+imageDecodeUrl);
                    // The placeholder is cached under the file's key, so later requests reuse it
                    // until removeBitmapMemoryCache evicts it.
                    decodeBmp = BitmapFactory.decodeResource(res, R.drawable.pic_fail_img);
                }
                synchronized (HiDefine.mBmpAbsLock) {
                    // Uses the same lock as the handler's cache read.
                    addBitmapToMemoryCache(strOriUrl, decodeBmp);
                }

                // 往主线程发会话，把内存中的图片显示到IvPhoto View上
                Message msg = handler.obtainMessage();
                msg.obj = relative;
                msg.arg1 = nDrution;
                // 添加MediaModel
                Bundle bundle = new Bundle();
                if(null != mediaModel)
                {
                    bundle.putParcelable("file", mediaModel);
                }
                msg.setData(bundle);
                // 发消息给主线程将内存中的图片显示到IvPhoto View上
                handler.sendMessage(msg);
            }
        }
    }


    /**
     * Takes a micro-size frame from the video, then scales and crops it to width x height.
     * OPTIONS_RECYCLE_INPUT recycles the intermediate frame.
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height) {

        // 获取视频的缩略图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        Log.d("54645323", "getVideoThumbnail: ----------------------   获取缩略图路径-------   " + videoPath);
        return bitmap;
    }
}
