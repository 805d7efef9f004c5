package com.selnelor.dv.refesh;

import android.content.Context;
import android.provider.MediaStore;

import com.selnelor.dv.biz.G;

import java.io.File;

/**
 * The local album's folder and its file removal.
 */
public class FileUtils {

    /**
     * The download folder that the album shows.
     */
    public static String getMediaPath() {
        // the crop screen writes into its cache folder
        new File(G.localUpdateDataPath, "cache").mkdirs();
        return G.localUpdateDataPath.getAbsolutePath();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * Deletes the file and its media store entry; type 1 is a photo, any other type a video.
     */
    public static boolean delete(String path, Context context, int type) {
        File file = new File(path);
        boolean deleted = file.delete();
        if (type == AlbumItemModel.TYPE_IMAGE) {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{path});
        } else {
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?", new String[]{path});
        }
        MediaScanTask.refresh();
        return deleted;
    }
}
