/*
 * Supplies the option lists for a photo editor's tool, filter and effect strips, and does the
 * image work those options need. buildImageEditObjs turns a Mode code into ImageEditObj items
 * whose effect code comes from Tools or Effect, and filter items carry one of the FilterEffect
 * colour matrices. setColorFilter then draws an image through such a matrix, either file to file
 * or bitmap to bitmap. The other static helpers work in a scratch folder under the app's external
 * cache dir: getCachePath and copyToCachePath create it on demand and place files there, and
 * clearCache empties it. No state is kept between calls apart from files on disk.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.gku.alex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageEditFactory {

    public static final String DIR = "filterPreviewImages";
    /**
     * getCachePath, copyToCachePath and clearCache all build their folder from this name under
     * getExternalCacheDir(), so changing it moves the scratch files for all three together.
     */
    public static final String CACHE_DIR = "filterPreviewImages_cache";

    /**
     * Builds a fresh list on each call, and the item order is the position later passed to
     * ImageEditObjAdapter's listener, so reordering changes which option a position means. A mode
     * outside Mode's three codes matches no case and yields an empty list.
     */
    public static List<ImageEditObj> buildImageEditObjs(Context context, int mode) {
        List<ImageEditObj> datas = new ArrayList<>();
        switch (mode) {
            // Nine tool items, each with a localized title, an icon resource and a Tools code.
            case Mode.TOOLS:
                datas.add(new ImageEditObj(context.getResources().getString(R.string.editor_tools_rotation_left), R.mipmap.photo_edit_tools_rotation_left, Tools.LEFT_ROTATE));
                datas.add(new ImageEditObj(context.getResources().getString(R.string.editor_tools_rotation_right), R.mipmap.photo_edit_tools_rotation_right, Tools.RIGHT_ROTATE));
                datas.add(new ImageEditObj(context.getResources().getString(R.string.editor_tools_crop), R.mipmap.photo_edit_tools_crop, Tools.CLIP));
                datas.add(new ImageEditObj(context.getResources().getString(R.string.editor_tools_brightness), R.mipmap.photo_edit_tools_brightness, Tools.BRIGHTNESS));
                datas.add(new ImageEditObj(context.getResources().getString(R.string.editor_tools_contrast), R.mipmap.photo_edit_tools_contrast, Tools.CONTRAST));
                datas.add(new ImageEditObj(context.getResources().getString(R.string.editor_tools_saturation), R.mipmap.photo_edit_tools_saturation, Tools.SATURABILITY));
                datas.add(new ImageEditObj(context.getResources().getString(R.string.editor_tools_sharpness), R.mipmap.photo_edit_tools_sharpness, Tools.ACUTANCE));
                datas.add(new ImageEditObj(context.getResources().getString(R.string.editor_tools_exposure), R.mipmap.photo_edit_tools_exposure, Tools.EXPOSURE));
                datas.add(new ImageEditObj(context.getResources().getString(R.string.editor_tools_hue), R.mipmap.photo_edit_tools_hue, Tools.CHROMA));
                break;
            // Fourteen filter items with no title or icon, so the adapter hides their caption. The
            // first has a null matrix, which makes the Bitmap overload of setColorFilter return
            // null and the file overload return false.
            case Mode.FILTER:
                datas.add(new ImageEditObj(Effect.FILTER, null));
                datas.add(new ImageEditObj(Effect.FILTER, FilterEffect.color_lomo));
                datas.add(new ImageEditObj(Effect.FILTER, FilterEffect.color_heibai));
                datas.add(new ImageEditObj(Effect.FILTER, FilterEffect.color_fugu));
                datas.add(new ImageEditObj(Effect.FILTER, FilterEffect.color_gete));
                datas.add(new ImageEditObj(Effect.FILTER, FilterEffect.color_ruihua));
                datas.add(new ImageEditObj(Effect.FILTER, FilterEffect.color_danya));
                datas.add(new ImageEditObj(Effect.FILTER, FilterEffect.color_jiuhong));
                datas.add(new ImageEditObj(Effect.FILTER, FilterEffect.color_qingning));
                datas.add(new ImageEditObj(Effect.FILTER, FilterEffect.color_langman));
                datas.add(new ImageEditObj(Effect.FILTER, FilterEffect.color_guangyun));
                datas.add(new ImageEditObj(Effect.FILTER, FilterEffect.color_landiao));
                datas.add(new ImageEditObj(Effect.FILTER, FilterEffect.color_menghuan));
                datas.add(new ImageEditObj(Effect.FILTER, FilterEffect.color_yese));
                break;
            case Mode.EFFECT:
                datas.add(new ImageEditObj(context.getResources().getString(R.string.spec_effect_blur), R.mipmap.photo_spec_effect_xuhua, Effect.BLUR));
                datas.add(new ImageEditObj(context.getResources().getString(R.string.spec_effect_toon), R.mipmap.photo_spec_effect_katong, Effect.CARTOON));
                datas.add(new ImageEditObj(context.getResources().getString(R.string.spec_effect_emboss), R.mipmap.photo_spec_seffect_fudiao, Effect.RELIEF));
                datas.add(new ImageEditObj(context.getResources().getString(R.string.spec_effect_white_balance), R.mipmap.photo_spec_effect_white_balance, Effect.WHITE_BALANCE));
                datas.add(new ImageEditObj(context.getResources().getString(R.string.spec_effect_sketch), R.mipmap.photo_spec_effect_sumiao, Effect.THE_SKETCH));
                break;
        }
        return datas;
    }

    public static void getColorFilterPreviewImages(List<ImageEditObj> datas) {
        new AsyncTask<List<ImageEditObj>, String, Void>() {

            @Override
            protected Void doInBackground(List<ImageEditObj>... params) {
                if (params.length != 0) {
                    List<ImageEditObj> objs = params[0];
                    for (ImageEditObj obj : objs) {

                    }
                    publishProgress();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute(datas);
    }

    /**
     * Decodes the source file, draws it through the colour matrix onto a new bitmap and writes
     * that as JPEG at quality 90 to targetImagePath. It returns true only if the target file
     * exists afterwards. Any exception or OutOfMemoryError gives false, including a null src and a
     * source BitmapFactory cannot decode, whose null bitmap fails on getWidth.
     */
    public static boolean setColorFilter(String srcImagePath, String targetImagePath, float[] src) {
        Bitmap decodeImage = null;
        Bitmap resultBitmap = null;
        ColorMatrix matrix = null;
        try {
            decodeImage = BitmapFactory.decodeFile(srcImagePath);
            int width = decodeImage.getWidth();
            int height = decodeImage.getHeight();
            // RGB_565 has no alpha channel, so any transparency in the source is lost in the
            // result.
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint();
            // The matrix is applied only when the array has more than one entry, so an empty or
            // one-element array copies the image unfiltered. ColorMatrixColorFilter reads the
            // array as a 4x5 row-major matrix.
            if (src.length > 1) {
                matrix = new ColorMatrix();
                matrix.set(src);
                ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(src);
                paint.setColorFilter(cmcf);
            }
            canvas.drawBitmap(decodeImage, 0, 0, paint);
            // try-with-resources closes the stream before the existence check below, so the JPEG
            // is fully written when true is returned.
            try (FileOutputStream out = new FileOutputStream(targetImagePath)) {
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return new File(targetImagePath).exists();
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError o) {
            return false;
        } finally {
            if (decodeImage != null) {
                decodeImage.recycle();
            }
            if (resultBitmap != null) {
                resultBitmap.recycle();
            }
        }
    }

    /**
     * Does the same drawing as the file overload but returns the filtered RGB_565 bitmap, which
     * the caller then owns. The input bitmap is only read and is not recycled. A null bitmap, a
     * null matrix, or any exception or OutOfMemoryError while drawing yields null.
     */
    public static Bitmap setColorFilter(Bitmap decodeImage, float[] src) {
        Bitmap resultBitmap = null;
        ColorMatrix matrix;
        try {
            if (decodeImage == null || src == null) {
                return null;
            }
            int width = decodeImage.getWidth();
            int height = decodeImage.getHeight();
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint();
            if (src.length > 1) {
                matrix = new ColorMatrix();
                matrix.set(src);
                ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(src);
                paint.setColorFilter(cmcf);
            }
            if (decodeImage != null) {
                canvas.drawBitmap(decodeImage, 0, 0, paint);
            }
        } catch (Exception | OutOfMemoryError e) {
            resultBitmap = null;
        }
        return resultBitmap;
    }

    public interface Mode {
        int TOOLS = 1;
        int FILTER = 2;
        int EFFECT = 3;
    }

    /**
     * Codes stored as the effect of tool items; ImageEditObj's effect field also holds Effect
     * codes, so the two sets must stay distinct.
     */
    public interface Tools {
        int LEFT_ROTATE = 1;
        int RIGHT_ROTATE = 2;
        int CLIP = 3;
        int BRIGHTNESS = 4;
        int CONTRAST = 5;
        int SATURABILITY = 6;
        int ACUTANCE = 7;
        int EXPOSURE = 8;
        int CHROMA = 9;
    }

    /**
     * Kept apart from Tools' 1 to 9: FILTER is 0x111 (273) and the rest run from 0x11 to 0x16 (17
     * to 22).
     */
    public interface Effect {
        int FILTER = 0x111;
        int BEAUTY = 0x11;
        int BLUR = 0X12;
        int CARTOON = 0x13;
        int RELIEF = 0x14;
        int WHITE_BALANCE = 0x15;
        int THE_SKETCH = 0x16;
    }


    /**
     * Colour matrices in ColorMatrix's 4x5 row-major layout. Each group of five entries gives one
     * output channel as weights on R, G, B and A plus a constant on the 0 to 255 scale, and
     * results are clamped to that range. Every array ends with 0, 0, 0, 1, 0, so alpha passes
     * through. For example, color_jiuhong maps a pixel (100, 100, 100) to (120, 90, 80).
     */
    public interface FilterEffect {
        float[] color_lomo = new float[]{1.7F, 0.1F, 0.1F, 0, -73.1F, 0F, 1.7F, 0.1F, 0, -73.1F, 0F, 0.1F, 1.6F, 0, -73.1F, 0, 0, 0, 1, 0};
        float[] color_heibai = new float[]{0.8F, 1.6F, 0.2F, 0, -163.9F, 0.8F, 1.6F, 0.2F, 0, -163.9F, 0.8F, 1.6F, 0.2F, 0, -163.9F, 0, 0, 0, 1, 0};
        float[] color_fugu = new float[]{0.2F, 0.5F, 0.1F, 0, 40.8F, 0.2F, 0.5F, 0.1F, 0, 40.8F, 0.2F, 0.5F, 0.1F, 0, 40.8F, 0, 0, 0, 1, 0};
        float[] color_gete = new float[]{1.9F, -0.3F, -0.2F, 0, -87F, -0.2F, 1.7F, -0.1F, 0, -87F, -0.1F, -0.6F, 2F, 0, -87F, 0, 0, 0, 1, 0};
        float[] color_ruihua = new float[]{4.8F, -1F, -0.1F, 0, -388.4F, -0.5F, 4.4F, -0.1F, 0, -388.4F, -0.5F, -1F, 5.2F, 0, -388.4F, 0, 0, 0, 1, 0};
        float[] color_danya = new float[]{0.6F, 0.3F, 0.1F, 0, 73.3F, 0.2F, 0.7F, 0.1F, 0, 73.3F, 0.2F, 0.3F, 0.4F, 0, 73.3F, 0, 0, 0, 1, 0};
        float[] color_jiuhong = new float[]{1.2F, 0F, 0F, 0, 0F, 0F, 0.9F, 0F, 0, 0F, 0F, 0F, 0.8F, 0, 0F, 0, 0, 0, 1, 0};
        float[] color_qingning = new float[]{0.9F, 0F, 0F, 0, 0F, 0F, 1.1F, 0F, 0, 0F, 0F, 0F, 0.9F, 0, 0F, 0, 0, 0, 1, 0};
        float[] color_langman = new float[]{0.9F, 0F, 0F, 0, 63F, 0F, 0.9F, 0F, 0, 63F, 0F, 0F, 0.9F, 0, 63F, 0, 0, 0, 1, 0};
        float[] color_guangyun = new float[]{0.9F, 0F, 0F, 0, 64.9F, 0F, 0.9F, 0F, 0, 64.9F, 0F, 0F, 0.9F, 0, 64.9F, 0, 0, 0, 1, 0};
        float[] color_landiao = new float[]{2.1F, -1.4F, 0.6F, 0, -31F, -0.3F, 2F, -0.3F, 0, -31F, -1.1F, -0.2F, 2.6F, 0, -31F, 0, 0, 0, 1, 0};
        float[] color_menghuan = new float[]{0.8F, 0.3F, 0.1F, 0, 46.5F, 0.1F, 0.9F, 0F, 0, 46.5F, 0.1F, 0.3F, 0.7F, 0, 46.5F, 0, 0, 0, 1, 0};
        float[] color_yese = new float[]{1.0F, 0F, 0F, 0, -66.6F, 0F, 1.1F, 0F, 0, -66.6F, 0F, 0F, 1.0F, 0, -66.6F, 0, 0, 0, 1, 0};
    }

    /**
     * Creates the scratch folder if needed and returns a path inside it; it only builds the name
     * and does not create or check the file itself. The mkdirs result is ignored, so a folder that
     * could not be made shows up only when the caller writes to the path.
     */
    public static String getCachePath(Context context, String fileName) {
        File dir = new File(context.getExternalCacheDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * Deletes only the direct children of the scratch folder and ignores each delete result; the
     * folder itself stays. A missing folder or a null listing does nothing.
     */
    public static void clearCache(Context context) {
        File dir = new File(context.getExternalCacheDir(), CACHE_DIR);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Returns everything from the last dot on, so "photos/pic.jpg" gives ".jpg". With no dot,
     * lastIndexOf yields -1 and substring(-1) throws; a null path throws too. Both land in the
     * catch.
     */
    public static String getFileSuff(String path) {
        String suff = "";
        try {
            int i = path.lastIndexOf(".");
            suff = path.substring(i);
        } catch (Exception e) {
            // no suffix: keep the empty string
        }
        return suff;
    }

    /**
     * Copies the file into the scratch folder under a name made of "hei_", the current time in
     * milliseconds and the original suffix, and returns the new path. Here a path without a dot
     * throws on substring, so such a file is not copied. That case and any read or write failure
     * return null.
     */
    public static String copyToCachePath(Context context, String path) {
        File dir = new File(context.getExternalCacheDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        FileInputStream in = null;
        String newPath = "";
        try {
            int i = path.lastIndexOf(".");
            String suff = path.substring(i);
            newPath = dir.getAbsolutePath() + File.separator + "hei_" + System.currentTimeMillis() + suff;
            in = new FileInputStream(path);
            out = new FileOutputStream(newPath);
            byte[] buff = new byte[1024];
            int size = 0;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
            // bytes is written and flushed before the next read.
            while ((size = in.read(buff)) > 0) {
                out.write(buff, 0, size);
                out.flush();
            }
            return newPath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failing close of the input still lets the
            // output close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    public static void rotationImage(final String inputImagePath, final String outputImagePath, final float rotation) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return null;
            }
        };
    }

    /**
     * Decodes inputImagePath, rotates it by rotation degrees with a filtered Matrix transform and
     * writes the result as JPEG at quality 70 to outputImagePath. The return value is
     * inputImagePath whatever happens; the rotated image, if written, is at outputImagePath.
     */
    public static String rotateImageFile(String inputImagePath, String outputImagePath, float rotation) {
        Bitmap decodeImage = null;
        Bitmap rotationBitmap = null;
        try {
            decodeImage = BitmapFactory.decodeFile(inputImagePath);
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // createBitmap sizes the result to the rotated bounds, so turning a 400x300 image by
            // 90 degrees gives 300x400.
            rotationBitmap = Bitmap.createBitmap(decodeImage, 0, 0, decodeImage.getWidth(), decodeImage.getHeight(), matrix, true);
            try (FileOutputStream out = new FileOutputStream(outputImagePath)) {
                rotationBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            }
        } catch (OutOfMemoryError e) {
            // on failure the input path is returned unchanged
        } catch (Exception e) {
            // on failure the input path is returned unchanged
        } finally {
            if (decodeImage != null) {
                decodeImage.recycle();
            }
            if (rotationBitmap != null) {
                rotationBitmap.recycle();
            }
        }
        return inputImagePath;
    }

}
