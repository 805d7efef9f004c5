/*
 * Builds small filtered preview images for a list of filter entries, off the main thread, one JPEG
 * file per entry. The constructor prepares a cache folder and empties it if it already exists, so
 * each new task wipes the previews of an earlier one. doInBackground decodes one downsampled
 * 100x100 sample, applies each entry's filter to it in list order and publishes each file path.
 * onProgressUpdate then runs on the main thread and hands each path to the callback with a running
 * index that matches the entry's place in the list.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

public class ColorFilterPreviewTask extends AsyncTask<List<ImageEditObj>, String, Void> {

    public interface Callback {
        public void onPreviewImageCallback(int position, String previewImagePath);
    }

    private final String mCacheDir;
    private String mImagePath;
    private Callback mCallback;
    /**
     * Counts published previews, so it is the list index of the preview being delivered; a fresh
     * task starts again at 0.
     */
    private int count;

    public ColorFilterPreviewTask(Context context, String imagePath, Callback callback) {
        this.mImagePath = imagePath;
        this.mCallback = callback;
        File cacheDir = new File(context.getExternalCacheDir(), ImageEditFactory.DIR);
        // An existing folder is cleared rather than reused, so paths handed out by an earlier task
        // stop pointing at files.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        } else {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
        mCacheDir = cacheDir.getAbsolutePath();
    }

    @Override
    protected Void doInBackground(List<ImageEditObj>... params) {
        if (params.length == 0) {
            return null;
        }
        Bitmap sampleBitmap = getSampleBitmap(mImagePath);
        if (sampleBitmap == null) {
            return null;
        }
        String previewImage;
        List<ImageEditObj> editObjs = params[0];
        for (ImageEditObj obj : editObjs) {
            previewImage = getColorFilterPreviewImage(sampleBitmap, obj.getFilter());
            // Published even when the path is null, so the running index in onProgressUpdate stays
            // aligned with the list.
            publishProgress(previewImage);
        }
        // Recycled only after the loop, because entries without a filter compress this same bitmap
        // directly.
        sampleBitmap.recycle();
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (mCallback != null) {
            mCallback.onPreviewImageCallback(count++, values[0]);
        }
    }

    private Bitmap getSampleBitmap(String imagePath) {
        Bitmap sourceBitmap = null;
        Bitmap actualImage = null;
        try {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            // Halves width and height while decoding, e.g. a 4000x3000 photo decodes as 2000x1500,
            // before it is center-cropped to 100x100.
            ops.inSampleSize = 2;
            sourceBitmap = BitmapFactory.decodeFile(imagePath, ops);
            actualImage = ThumbnailUtils.extractThumbnail(sourceBitmap, 100, 100);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            // The full decoded bitmap is only needed to cut the thumbnail, so it is freed on every
            // path, including failures.
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
            }
        }
        return actualImage;
    }

    private String getColorFilterPreviewImage(Bitmap bitmap, float[] filter) {
        Bitmap result = null;
        try {
            if (filter != null){
                result = ImageEditFactory.setColorFilter(bitmap, filter);
            } else {
                result = bitmap;
            }
            if (result == null) {
                return null;
            }
            // A random UUID without dashes gives each preview a unique name in the shared folder.
            String previewImagePath = mCacheDir + File.separator + UUID.randomUUID().toString().replace("-", "") + ".j";
            try (FileOutputStream out = new FileOutputStream(previewImagePath)) {
                result.compress(Bitmap.CompressFormat.JPEG, 70, out);
            }
            return previewImagePath;
        } catch (Exception e) {
            // Any failure, including running out of memory, yields a null path instead of ending
            // the task.
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
