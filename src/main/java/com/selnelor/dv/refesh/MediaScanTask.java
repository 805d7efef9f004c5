/*
 * Builds a list of AlbumItemModel entries off the main thread and hands it to a registered
 * CallBack on the main thread. doInBackground picks one of two sources by the task's type: type 5
 * lists a directory's files directly, and any other type queries the system MediaStore for entries
 * whose path starts with the scan directory. The caller sets the callback with setResultCallback
 * before execute and calls release to drop it and cancel the task. A separate static refresh flag
 * is shared by all instances: refresh sets it and isRefresh reads it.
 */
package com.selnelor.dv.refesh;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScanTask extends AsyncTask<Void, Void, List<AlbumItemModel>> {

    private static boolean sIsRefresh;

    /**
     * Every call is counted, whether the flag was set or not, and the second counted call resets
     * both flag and counter. Example: refresh() followed by three reads gives true, true, false;
     * but if one read happened before refresh(), the counter is already 1 and only one true is
     * returned.
     */
    public static boolean isRefresh() {
        boolean isRefresh = sIsRefresh;
        sRefreshCount++;
        // the refresh flag is reset after it has been read twice
        if (sRefreshCount >= 2) {
            sIsRefresh = false;
            sRefreshCount = 0;
        }
        return isRefresh;
    }

    public static void refresh() {
        MediaScanTask.sIsRefresh = true;
    }

    private int mType;
    private Context mContext;
    private String mScanDir;
    private CallBack mCallBack;
    /**
     * Number of isRefresh calls since the last reset; it is 0 or 1 between calls.
     */
    private static int sRefreshCount;

    public MediaScanTask(Context context, String scanDir, int type) {
        mContext = context;
        mScanDir = scanDir;
        mType = type;

    }

    @Override
    protected void onPostExecute(List<AlbumItemModel> albumItemModels) {
        super.onPostExecute(albumItemModels);
        if (mCallBack != null && albumItemModels != null) {
            mCallBack.onScanResultCallback(albumItemModels);
        }
    }

    @Override
    protected List<AlbumItemModel> doInBackground(Void... params) {


        Log.d("45613121", "doInBackground:  -------------------   getData    " + mType);

        List<AlbumItemModel> list = new ArrayList<>();

        if (list.size() != 0) {
            list.clear();
        }
        // Type 5 is the directory scan; every other value goes to the MediaStore query, where 1
        // selects the image table and any other value the video table.
        if (mType == 5) {
            list = getMediaData2(mScanDir);
        } else {
            Log.d("5656362", "doInBackground:  ---------11111-------------------   " + mType);
            list = getMediaData(mContext, mScanDir, mType);
        }

        return list;
    }

    /**
     * 扫描指定路径下的文件
     */
    private List<AlbumItemModel> getMediaData2(String scanDir) {
        // Returns an empty list when the path is missing, is not a directory, cannot be listed or
        // has no entries.
        File file = new File(scanDir);
        // Entries come back in listFiles order, which is unsorted, and subdirectories are included
        // like files; each item carries mType, so 5 here.
        File[] files;
        if (file.exists() && file.isDirectory()) {
            files = file.listFiles();
            if (files != null && files.length > 0) {
                Log.d("45613121", "getMediaData2:  ----------------   aaaa");
                List<AlbumItemModel> list = new ArrayList<>();
                for (File f : files
                        ) {
                    // The stored path is the bare file name with its last four characters cut off,
                    // e.g. "A001.MP4" gives "A001"; a name shorter than four characters gives "".
                    AlbumItemModel itemModel = new AlbumItemModel(f.getName().substring(0, Math.max(0, f.getName().length() - 4)), f.lastModified(), mType);
                    itemModel.setLength(f.length());
                    itemModel.setSelect(false);
                    itemModel.setNeedShowSelect(false);
                    list.add(itemModel);
                }
                return list;
            }
        }

        return new ArrayList<>();
    }


    private boolean isVideo(File f) {
        try {
            String lower = f.getAbsolutePath().toLowerCase();
            if (lower.endsWith("MP4") || lower.endsWith("mp4")) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    private boolean isImage(File f) {
        try {
            String lower = f.getAbsolutePath().toLowerCase();

            if (lower.endsWith("jpg") || lower.endsWith("png") || lower.endsWith("dng")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private boolean isHDVideo(File f) {
        try {
            String lower = f.getAbsolutePath().toLowerCase();

            if (lower.endsWith("s.MP4")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Queries the image or video table for DATA paths under scanDir, newest DATE_ADDED first, and
     * keeps only paths that FileUtils.isFileExist accepts. Any exception returns null, and the
     * cursor is closed in finally in both cases.
     */
    private List<AlbumItemModel> getMediaData(Context context, String scanDir, int type) {
        List<AlbumItemModel> datas = null;
        Cursor cursor = null;
        String PATH = MediaStore.MediaColumns.DATA;
        String DATE_ADDED = MediaStore.MediaColumns.DATE_ADDED;
        Uri uri;
        String[] STORE = new String[]{PATH, DATE_ADDED};
        if (type == AlbumItemModel.TYPE_IMAGE) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        try {
            // LIKE with scanDir + "%" is a prefix match, so files in subfolders of scanDir match
            // too, and any '%' or '_' inside scanDir also acts as a wildcard.
            cursor = context.getContentResolver().query(uri, STORE,
                    PATH + " LIKE ?", new String[]{scanDir + "%"},
                    DATE_ADDED + " desc");
            datas = new ArrayList<>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                AlbumItemModel item = null;
                Log.d("1231546456", "getMediaData:  ---------------------   " + path);
                if (!FileUtils.isFileExist(path)) {
                    continue;
                }
                // Video rows are split by name: type 3 keeps paths that do not end in "s.MP4" and
                // type 2 keeps those that do, e.g. "/x/A001s.MP4" is returned for type 2 only. The
                // check is case-sensitive.
                if (type == AlbumItemModel.TYPE_HD_VIDEO) {
                    if (!path.endsWith("s.MP4")) {
                        long dateAdded = cursor.getLong(1);
                        item = new AlbumItemModel(path, dateAdded, type);
                    }
                } else if (type == AlbumItemModel.TYPE_VIDEO) {
                    if (path.endsWith("s.MP4")) {
                        long dateAdded = cursor.getLong(1);
                        item = new AlbumItemModel(path, dateAdded, type);
                    }
                } else {
                    // Image rows, and rows for any other type, are kept without a name check.
                    long dateAdded = cursor.getLong(1);
                    Log.d("1231546456", "getMediaData:  ---------------------   " + path);
                    item = new AlbumItemModel(path, dateAdded, type);
                }
                if (item != null) {
                    item.setSelect(false);
                    item.setNeedShowSelect(false);
                    datas.add(item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datas;
    }


    /**
     * Clearing the callback first means a result still being posted is not delivered. cancel(true)
     * may interrupt the background thread, and a cancelled AsyncTask skips onPostExecute.
     */
    public void release() {
        mCallBack = null;
        cancel(true);
    }

    public void setResultCallback(CallBack callback) {
        this.mCallBack = callback;
    }

    /**
     * Implemented by the caller to receive the scanned list on the main thread.
     */
    public interface CallBack {
        void onScanResultCallback(List<AlbumItemModel> list);
    }


}
