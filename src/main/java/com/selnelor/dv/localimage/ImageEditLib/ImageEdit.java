/*
 * Runs single edits on an image file in the background and writes the result to one of two fixed
 * cache files, one for rotation and one for colour filters. Each public edit tells the progress
 * listener it started, works in an AsyncTask, and in onPostExecute hands the output path, or null
 * on failure, to the caller's callback. Because the output names are fixed, every new edit of a
 * kind overwrites the previous file at the same path. After release the pending callbacks are
 * dropped, since the flag is checked and the listener is cleared.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

public class ImageEdit {

    public interface CallBack {
        public void imageEditResult(String path);
    }

    public interface ImageEditProgressListener {
        void onStartEdit();

        void onFinishEdit();
    }

    /**
     * Set by release; checked in onPostExecute so tasks that finish afterwards do not call back
     * into a released caller.
     */
    private boolean release;

    private String mColorFilterPath;
    private String mRotationPath;

    private ImageEditProgressListener mListener;

    public ImageEdit(Context context, ImageEditProgressListener listener) {
        mRotationPath = ImageEditFactory.getCachePath(context, "rotation.jpg");
        mColorFilterPath = ImageEditFactory.getCachePath(context, "colorFilter.jpg");
        this.mListener = listener;
    }

    /**
     * Set the Image  ColorFilter
     *
     * @param inPath
     *         The Path of ImageFile
     * @param src
     *         ColorFilter
     * @param callBack
     *         CallBack
     */
    public void setColorFilter(final String inPath, final float[] src, final CallBack callBack) {
        // With no filter values the input path is returned at once, on the calling thread, without
        // showing or hiding progress.
        if (src == null || src.length == 0) {
            if (callBack != null) {
                callBack.imageEditResult(inPath);
            }
            return;
        }
        if (mListener != null) {
            mListener.onStartEdit();
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Output always goes to the same colorFilter file, so a new filter replaces the
                // previous filtered image.
                boolean done = ImageEditFactory.setColorFilter(inPath, mColorFilterPath, src);
                return done ? mColorFilterPath : null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The listener below is still notified when the callback is skipped; after release
                // it is null, so neither runs.
                if (callBack != null && !release) {
                    callBack.imageEditResult(s);
                }
                if (mListener != null) {
                    mListener.onFinishEdit();
                }
            }
        }.execute();
    }

    /**
     * Rotation Image
     *
     * @param inPath
     *         ImageFile Path
     * @param angle
     *         Rotation Angle
     * @param callBack
     *         CallBack
     */
    public void rotationImage(final String inPath, final float angle, final CallBack callBack) {
        if (mListener != null) {
            mListener.onStartEdit();
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The angle is applied to the input file as given; callers pass only the turn
                // still needed relative to that file.
                boolean done = rotateToFile(inPath, mRotationPath, angle);
                return done ? mRotationPath : null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (callBack != null && !release) {
                    callBack.imageEditResult(s);
                }
                if (mListener != null) {
                    mListener.onFinishEdit();
                }
            }
        }.execute();
    }

    /**
     * Returns true only when the rotated JPEG exists at outPath; a failed decode makes
     * sourceBitmap null, which surfaces as an exception and a false result.
     */
    private boolean rotateToFile(String inPath, String outPath, float angle) {
        Bitmap sourceBitmap = null;
        Bitmap rotationBitmap = null;
        boolean result = false;
        try {
            sourceBitmap = BitmapFactory.decodeFile(inPath);
            Matrix matrix = new Matrix();
            // Rotating about the center keeps the picture in place; createBitmap then sizes the
            // output to the rotated bounds, so a 90 degree turn of 400x300 gives 300x400.
            matrix.postRotate(angle, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
            rotationBitmap = Bitmap.createBitmap(sourceBitmap,
                    0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            try (FileOutputStream out = new FileOutputStream(outPath)) {
                rotationBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            File f = new File(outPath);
            result = f.exists();
        } catch (OutOfMemoryError error) {
            result = false;
        } catch (Exception e) {
            result = false;
        } finally {
            // Both bitmaps are freed whether or not writing succeeded, since only the file is
            // handed on.
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
            }
            if (rotationBitmap != null) {
                rotationBitmap.recycle();
            }
        }
        return result;
    }

    /**
     * Clears the cache and stops pending edits from reaching callback or listener; call it once
     * the caller is going away.
     */
    public void release(Context context) {
        ImageEditFactory.clearCache(context);
        release = true;
        mListener = null;
    }
}
