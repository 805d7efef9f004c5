package com.selnelor.dv.biz;

import android.os.Handler;
import android.os.Message;

import com.selnelor.dv.filebrowser.obj.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The file lists of the browser: the camera's files, fetched on a worker thread and handed to the
 * UI through the handler (PREVIEW_GET_FILE_LIST when rows arrive, then the reply code with obj =
 * Boolean), and the phone's downloaded files. Videos are listed by their small .LRV copy (or the
 * .MP4 when the camera has no .LRV), photos by their .JPG or .DNG.
 */
public class FileListManager {

    public interface FileListManagerListener {
        void onRemoveBitmap(int position);

        void onRemoveAllBitmap();
    }

    /**
     * The camera's file count; -1 makes the next fetch ask the camera again.
     */
    public int mFileCount = -1;
    // every file the camera listed
    public List<MediaModel> mstrDVListFile = new ArrayList<MediaModel>();
    // the rows the grid shows; the adapter holds this instance, so it is only refilled
    public ArrayList<HiDefine.PathConnection> mstrDVListFileForUI = new ArrayList<HiDefine.PathConnection>();
    private ArrayList<HiDefine.PathConnection> mPhoneList = new ArrayList<HiDefine.PathConnection>();
    private Handler mHandler;
    private FileListManagerListener mListener;
    private boolean mPhotos = false;
    private int mRequest = 0;
    private int mNextID = 0;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setFileListManagerListen(FileListManagerListener listener) {
        mListener = listener;
    }

    /**
     * Starts filling mstrDVListFileForUI with the camera's photos or videos and returns it. The
     * reply is PREVIEW_GET_REMAINDER_FILE with obj = true when the list was read.
     */
    public ArrayList<HiDefine.PathConnection> getDVImageUrl(boolean photos) {
        mPhotos = photos;
        fetch(HiDefine.PREVIEW_GET_REMAINDER_FILE, false);
        return mstrDVListFileForUI;
    }

    /**
     * Reads the camera's list again and replies with what = replyWhat and obj = whether the rows
     * changed. reason (1 retry, 2 Wi-Fi switch, 3 SD card event) only tells where the call came from.
     */
    public void refresh(int replyWhat, int reason) {
        mFileCount = -1;
        fetch(replyWhat, true);
    }

    private void fetch(final int replyWhat, final boolean replyChanged) {
        final int request = ++mRequest;
        final boolean photos = mPhotos;
        final boolean recount = mFileCount == -1;
        new Thread() {
            @Override
            public void run() {
                final ArrayList<MediaModel> files = new ArrayList<MediaModel>();
                boolean read = true;
                if (recount) {
                    int count = G.dv.getAllFileNames(files);
                    read = count >= 0;
                } else {
                    synchronized (HiDefine.mFileListLock) {
                        files.addAll(mstrDVListFile);
                    }
                }
                final ArrayList<HiDefine.PathConnection> rows = toRows(files, photos);
                final boolean success = read;
                Handler handler = mHandler;
                if (handler == null || request != mRequest) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (request != mRequest) {
                            return;
                        }
                        boolean changed;
                        synchronized (HiDefine.mFileListLock) {
                            changed = !samePaths(rows, mstrDVListFileForUI);
                            if (recount) {
                                mstrDVListFile.clear();
                                mstrDVListFile.addAll(files);
                                mFileCount = success ? files.size() : -1;
                            }
                            mstrDVListFileForUI.clear();
                            mstrDVListFileForUI.addAll(rows);
                        }
                        if (changed && mListener != null) {
                            mListener.onRemoveAllBitmap();
                        }
                        mHandler.sendEmptyMessage(HiDefine.PREVIEW_GET_FILE_LIST);
                        Message msg = mHandler.obtainMessage(replyWhat);
                        msg.obj = Boolean.valueOf(replyChanged ? changed : success);
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }.start();
    }

    private ArrayList<HiDefine.PathConnection> toRows(List<MediaModel> files, boolean photos) {
        ArrayList<HiDefine.PathConnection> rows = new ArrayList<HiDefine.PathConnection>();
        ArrayList<String> names = new ArrayList<String>();
        for (MediaModel model : files) {
            names.add(model.getPath().toUpperCase());
        }
        for (MediaModel model : files) {
            String path = model.getPath();
            String upper = path.toUpperCase();
            boolean photo = upper.endsWith(".JPG") || upper.endsWith(".DNG");
            boolean video = upper.endsWith(".LRV") || (upper.endsWith(".MP4")
                    && !names.contains(upper.substring(0, upper.length() - 4) + ".LRV"));
            if (photos ? photo : video) {
                rows.add(row(G.dv.getDownloadPath() + path, model));
            }
        }
        return rows;
    }

    private HiDefine.PathConnection row(String path, MediaModel model) {
        HiDefine.PathConnection row = new HiDefine.PathConnection();
        row.strPath = path;
        row.nPathID = ++mNextID;
        row.mediaModel = model;
        row.length = model.getSize();
        return row;
    }

    private static boolean samePaths(List<HiDefine.PathConnection> a, List<HiDefine.PathConnection> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).strPath.equals(b.get(i).strPath)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops delivering the replies of fetches still running.
     */
    public void exit() {
        mRequest++;
    }

    public ArrayList<HiDefine.PathConnection> getPhoneVideoUrl() {
        return phoneFiles(".MP4");
    }

    public ArrayList<HiDefine.PathConnection> getPhoneImageUrl() {
        return phoneFiles(".JPG");
    }

    private ArrayList<HiDefine.PathConnection> phoneFiles(String suffix) {
        mPhoneList = new ArrayList<HiDefine.PathConnection>();
        File[] files = G.localUpdateDataPath == null ? null : G.localUpdateDataPath.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toUpperCase().endsWith(suffix)) {
                    mPhoneList.add(row(file.getAbsolutePath(),
                            new MediaModel(file.getAbsolutePath(), file.getName(), 0, file.length())));
                }
            }
        }
        return mPhoneList;
    }

    private ArrayList<HiDefine.PathConnection> list(int browserType) {
        return browserType == HiDefine.FILEBROESER_TYPE_DV ? mstrDVListFileForUI : mPhoneList;
    }

    /**
     * Selects or clears every row; returns how many are selected.
     */
    public int setSelectStatusAll(int browserType, boolean select) {
        synchronized (HiDefine.mFileListLock) {
            for (HiDefine.PathConnection row : list(browserType)) {
                row.bSelect = select;
            }
            return select ? list(browserType).size() : 0;
        }
    }

    /**
     * The selected rows' paths; their IDs go into listID when given, and their sizes into
     * ActionCamApp.lengths in the same order.
     */
    public ArrayList<String> getSelectPath(int browserType, boolean all, ArrayList<Integer> listID) {
        ArrayList<String> paths = new ArrayList<String>();
        ActionCamApp.lengths.clear();
        synchronized (HiDefine.mFileListLock) {
            for (HiDefine.PathConnection row : list(browserType)) {
                if (row.bSelect || all) {
                    paths.add(row.strPath);
                    ActionCamApp.lengths.add(row.length);
                    if (listID != null) {
                        listID.add(row.nPathID);
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Deletes the selected phone files with their .THM and takes them out of the list.
     */
    public void deleteSelectFile(int browserType) {
        for (String path : getSelectPath(browserType, false, null)) {
            new File(path).delete();
            new File(path.substring(0, path.length() - 4) + ".THM").delete();
            deletePhotoFileList(path);
        }
    }

    public void deleteDVFileList(String path) {
        remove(mstrDVListFileForUI, indexOf(mstrDVListFileForUI, path, 0));
    }

    public void deleteDVFileList(int pathID) {
        remove(mstrDVListFileForUI, indexOf(mstrDVListFileForUI, null, pathID));
    }

    public void deletePhotoFileList(String path) {
        remove(mPhoneList, indexOf(mPhoneList, path, 0));
    }

    private int indexOf(List<HiDefine.PathConnection> rows, String path, int pathID) {
        synchronized (HiDefine.mFileListLock) {
            for (int i = 0; i < rows.size(); i++) {
                if (path != null ? rows.get(i).strPath.equals(path) : rows.get(i).nPathID == pathID) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Takes the row out, and for a camera row also the camera files of the same clip (.MP4, .LRV,
     * .THM), which the camera deletes together.
     */
    private void remove(List<HiDefine.PathConnection> rows, int position) {
        if (position < 0) {
            return;
        }
        if (mListener != null) {
            mListener.onRemoveBitmap(position);
        }
        synchronized (HiDefine.mFileListLock) {
            MediaModel model = rows.remove(position).mediaModel;
            if (rows == mstrDVListFileForUI && model != null) {
                String base = model.getPath().substring(0, model.getPath().length() - 4);
                for (int i = mstrDVListFile.size() - 1; i >= 0; i--) {
                    String other = mstrDVListFile.get(i).getPath();
                    if (other.length() == base.length() + 4 && other.startsWith(base)) {
                        mstrDVListFile.remove(i);
                    }
                }
                mFileCount = mstrDVListFile.size();
            }
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(HiDefine.PREVIEW_GET_FILE_LIST);
        }
    }

    /**
     * The video rows' paths (kind 2) or the photo rows' paths (any other kind) of list.
     */
    public ArrayList<String> getImageUrl(int browserType, ArrayList<HiDefine.PathConnection> list, int kind) {
        ArrayList<String> paths = new ArrayList<String>();
        synchronized (HiDefine.mFileListLock) {
            for (HiDefine.PathConnection row : list) {
                String upper = row.strPath.toUpperCase();
                boolean video = upper.endsWith(".LRV") || upper.endsWith(".MP4");
                if (video == (kind == 2)) {
                    paths.add(row.strPath);
                }
            }
        }
        return paths;
    }

    /**
     * Deletes the thumbnails and images cached for the camera on the network ssid.
     */
    public void clearDownloadCache(String ssid) {
        if (G.localUpdateDataPath != null && ssid != null) {
            deleteFiles(new File(G.localUpdateDataPath, HiDefine.CHACH_PATH + "/" + ssid));
        }
    }

    /**
     * Deletes the thumbnails and images cached for every camera.
     */
    public static void clearDownloadCache() {
        File[] folders = G.localUpdateDataPath == null ? null
                : new File(G.localUpdateDataPath, HiDefine.CHACH_PATH).listFiles();
        if (folders != null) {
            for (File folder : folders) {
                deleteFiles(folder);
            }
        }
    }

    private static void deleteFiles(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
