/*
 * Drives downloading of camera files into G.localUpdateDataPath. The optional quality dialog
 * stores "Big" or "Small" in G.dv.prefer.downloadVideo. The check then rewrites each path between
 * .MP4 and .LRV, looks for local copies, and fills mListPath and mNoExistList. If any copy exists,
 * DownloadExceptionActivity opens with the count; otherwise the download starts at once with
 * RELOAD_OP. downloadFileDialg reads the lists the check left, so the check must run first on the
 * same instance, and the save/restore methods keep those lists across activity recreation.
 */
package com.selnelor.dv.biz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.dlg.DlgForDeleteProcessActivity;
import com.selnelor.dv.dlg.DownloadExceptionActivity;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.File;
import java.util.ArrayList;

public class HiDownloadFile {
    private final String TAG = "HiDownloadFile";
    /**
     * The caller's list itself, not a copy, after the extension rewrite; the rewrite therefore
     * also changes the list the caller passed in.
     */
    private ArrayList<String> mListPath;
    /**
     * Paths whose local copy is missing; cleared at the start of every check so it describes only
     * the last one.
     */
    private ArrayList<String> mNoExistList = new ArrayList<>();

    private ArrayList<HiDefine.PathConnection> mNoExistListPathConnection = new ArrayList<>();
    private ArrayList<HiDefine.PathConnection> mListPathPathConnection = new ArrayList<>();

    /**
     * Saves exactly the two lists downloadFileDialg reads, so an option chosen after recreation
     * still finds them.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putStringArrayList("mListPath", mListPath);
        savedInstanceState.putStringArrayList("mNoExistList", mNoExistList);
    }

    /**
     * Keys must match those used in onSaveInstanceState; both fields are replaced, not merged.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mListPath = savedInstanceState.getStringArrayList("mListPath");
        mNoExistList = savedInstanceState.getStringArrayList("mNoExistList");
    }

    /**
     * Only size 0 shows the quality dialog; any other size skips it and runs the check with state
     * false, which means standard quality regardless of the stored preference.
     */
    public void showSizeDialog(final ArrayList<String> listPath, final String strSSID, final Activity context, int size) {
        if (size == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final View view = View.inflate(context, R.layout.layout_dialog_size, null);
            builder.setView(view);
            builder.setCancelable(true);
            RelativeLayout Heigh = view.findViewById(R.id.high_layout);
            RelativeLayout Standard = view.findViewById(R.id.small_layout);
            TextView Sure = view.findViewById(R.id.tv_sure);
            final RadioButton radioButton1 = view.findViewById((R.id.btn_radio1));
            final RadioButton radioButton2 = view.findViewById((R.id.btn_radio2));

            final AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            // Color 0 is fully transparent, leaving only the inflated layout's own background
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(0));

            // Anything other than exactly "Big" preselects the second button.
            boolean IsHeigh = G.dv.prefer.downloadVideo.equals("Big");
            if (IsHeigh) {
                radioButton1.setChecked(true);
                radioButton2.setChecked(false);
            } else {
                radioButton1.setChecked(false);
                radioButton2.setChecked(true);
            }
            // The two rows stand in for a radio group: each click checks one button and clears the
            // other, so exactly one stays checked.
            Heigh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButton1.setChecked(true);
                    radioButton2.setChecked(false);
                }
            });
            Standard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButton1.setChecked(false);
                    radioButton2.setChecked(true);
                }
            });
            Sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is read at confirm time, so only the last row tapped counts.
                    boolean IsHeigh = radioButton1.isChecked();
                    if (IsHeigh) {
                        G.dv.prefer.downloadVideo = "Big";
                    } else {
                        G.dv.prefer.downloadVideo = "Small";
                    }
                    // The preference is set in memory and handed to DV.setDownloadViewSize before
                    // the check runs.
                    DV.setDownloadViewSize(context, G.dv.prefer.downloadVideo);
                    // IsHeigh here is the selection just read, so true means the MP4 paths are
                    // kept.
                    downloadExceptionDlg(listPath, strSSID, context, IsHeigh);
                    // Cancelling the dialog, which setCancelable allows, leaves out the check and
                    // the download entirely.
                    dialog.dismiss();
                }
            });


            dialog.show();
        } else {
            downloadExceptionDlg(listPath, strSSID, context, false);
        }
    }

    /**
     * Same dialog as showSizeDialog, but both the confirm and the non-zero size path lead to the
     * Update check, passing mLength along.
     */
    public void showSizeDialogUpdate(final ArrayList<String> listPath, final String strSSID, final Activity context, int size, final ArrayList<Long> mLength) {
        if (size == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final View view = View.inflate(context, R.layout.layout_dialog_size, null);
            builder.setView(view);
            builder.setCancelable(true);
            RelativeLayout Heigh = view.findViewById(R.id.high_layout);
            RelativeLayout Standard = view.findViewById(R.id.small_layout);
            TextView Sure = view.findViewById(R.id.tv_sure);
            final RadioButton radioButton1 = view.findViewById((R.id.btn_radio1));
            final RadioButton radioButton2 = view.findViewById((R.id.btn_radio2));

            final AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));

            boolean IsHeigh = G.dv.prefer.downloadVideo.equals("Big");
            if (IsHeigh) {
                radioButton1.setChecked(true);
                radioButton2.setChecked(false);
            } else {
                radioButton1.setChecked(false);
                radioButton2.setChecked(true);
            }
            Heigh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButton1.setChecked(true);
                    radioButton2.setChecked(false);
                }
            });
            Standard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButton1.setChecked(false);
                    radioButton2.setChecked(true);
                }
            });
            Sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean IsHeigh = radioButton1.isChecked();
                    if (IsHeigh) {
                        G.dv.prefer.downloadVideo = "Big";
                    } else {
                        G.dv.prefer.downloadVideo = "Small";
                    }
                    DV.setDownloadViewSize(context, G.dv.prefer.downloadVideo);
                    downloadExceptionDlgUpdate(listPath, strSSID, context, IsHeigh, mLength);
                    dialog.dismiss();
                }
            });


            dialog.show();
        } else {
            // With no dialog, the Update check runs with state false, that is, standard quality.
            downloadExceptionDlgUpdate(listPath, strSSID, context, false, mLength);
        }
    }

    /**
     * state true means high quality. When G.localUpdateDataPath is null nothing happens at all: no
     * list changes and no activity starts.
     */
    public void downloadExceptionDlg(ArrayList<String> listPath, String strSSID, Activity context, boolean state) {
        int n = 0;
        if (G.localUpdateDataPath != null) {
            mNoExistList.clear();

            // The trailing slash lets file names be appended directly, for example the save path
            // plus "A001.MP4".
            String strSavePath = G.localUpdateDataPath.getAbsolutePath() + "/";
            // 新建文件夹
            File file = new File(strSavePath);
            // A failed mkdirs is only logged; the check still runs and then finds every file
            // missing.
            if (!file.exists()) {//判断文件夹是否存在
                if (file.mkdirs()) {//判断文件夹是否创建成功
                    Log.d("5213213", file.getAbsolutePath() + " mkdirs() sucessful");//打印文件夹创建成功的的路径
                } else {
                    Log.d("5213213", file.getAbsolutePath() + " mkdirs() failed");//打印文件夹创建失败的路径
                }
            } else {
                Log.d("5213213", file.getAbsolutePath() + " 文件夹已存在");//打印文件夹已经存在
            }

            for (int a = 0; a < listPath.size(); a++) {
                Log.d("5213213", "listPath: " + " -----------原本地址为 " + "  " + listPath.get(a) + "\n");
            }

            // Standard quality: every path ending in ".MP4" gets ".LRV". String.replace swaps
            // every occurrence, so "/DCIM/A001.MP4" becomes "/DCIM/A001.LRV", and a ".MP4" inside
            // a folder name would change as well.
            if (!state) {
                for (int i = 0; i < listPath.size(); i++) {
                    if (listPath.get(i).endsWith(".MP4")) {
                        listPath.set(i, listPath.get(i).replace(".MP4", ".LRV"));
                        Log.d("5213213", "replace: " + " -----------标清----------" + "   " + "替换地址为" + "   " + listPath.get(i));
                    } else {
                        Log.d("5213213", "replace: " + "--------标清-------" + "   " + "没有" + " " + "替换地址" + "   " + listPath.get(i));
                    }
                }
            } else {
                // High quality runs the reverse rewrite, turning "A001.LRV" back into "A001.MP4";
                // other suffixes pass unchanged either way.
                for (int i = 0; i < listPath.size(); i++) {
                    if (listPath.get(i).endsWith(".LRV")) {
                        listPath.set(i, listPath.get(i).replace(".LRV", ".MP4"));
                        Log.d("5213213", "replace: " + " ---------高清------------" + "   " + "替换地址为" + "   " + listPath.get(i));
                    } else {
                        Log.d("5213213", "replace: " + "---------高清------" + "   " + "没有" + " " + "替换地址" + "   " + listPath.get(i));
                    }
                }
            }


            for (int i = 0; i < listPath.size(); i++) {
                // Only the part after the last slash is used; with no slash, lastIndexOf gives -1
                // and the whole path becomes the name.
                int pos = listPath.get(i).lastIndexOf("/");
                String name = listPath.get(i).substring(pos + 1);
                File imgFile = new File(strSavePath + name);
                File imgExistFile = null;
                // 标清文件检查对应的 s.MP4 文件是否已存在
                if (name.endsWith("LRV")) {
                    // The endsWith test lacks the dot, but the replace needs ".LRV": "A001.LRV" is
                    // looked for as "A001s.MP4" in the save folder.
                    String name1 = name.replace(".LRV", "s.MP4");
                    imgExistFile = new File(strSavePath + name1);
                }
                // Exactly one candidate is checked per path; a hit raises n, and a miss records
                // the rewritten path in mNoExistList.
                if (imgExistFile != null) {
                    if (imgExistFile.exists()) {
                        n++;
                    } else {
                        mNoExistList.add(listPath.get(i));
                    }
                } else {
                    if (imgFile.exists()) {
                        n++;
                    } else {
                        mNoExistList.add(listPath.get(i));
                    }
                }
            }
            // Kept so a later downloadFileDialg call can hand over the rewritten paths.
            mListPath = listPath;

            // Any existing file sends the user to DownloadExceptionActivity with the count.
            // Otherwise the download starts with option RELOAD_OP.
            if (n > 0) {
                Log.d("5213213", "downloadExceptionDlg:  " + "---------------------" + "   " + "进入已存在提醒");
                Intent i = new Intent(context, DownloadExceptionActivity.class);
                // SameFileCount is how many selected files already have local copies.
                i.putExtra("SameFileCount", n);
                context.startActivityForResult(i, 0);
            } else {
                // Example: three paths with one already saved locally give n = 1, so the exception
                // screen opens with SameFileCount 1 and mNoExistList holds the other two; with
                // none saved, all three download here.
                downloadFileDialg(context, strSSID, HiDefine.RELOAD_OP);
            }
        }

    }

    /**
     * Same check as downloadExceptionDlg; it also sets CameraParmeras.IsHeigh first, even when the
     * save path is null and nothing else happens.
     */
    public void downloadExceptionDlgUpdate(ArrayList<String> listPath, String strSSID, Activity context, boolean state, ArrayList<Long> mLength) {
        int n = 0;
        CameraParmeras.IsHeigh = state;
        if (G.localUpdateDataPath != null) {
            mNoExistList.clear();

            String strSavePath = G.localUpdateDataPath.getAbsolutePath() + "/";

            // 新建文件夹代码
            File file = new File(strSavePath);

            if (!file.exists()) {//判断文件夹是否存在
                if (file.mkdirs()) {//判断文件夹是否创建成功
                    Log.d("5213213", file.getAbsolutePath() + " mkdirs() sucessful");//打印文件夹创建成功的的路径
                } else {
                    Log.d("5213213", file.getAbsolutePath() + " mkdirs() failed");//打印文件夹创建失败的路径
                }
            } else {
                Log.d("5213213", file.getAbsolutePath() + " 文件夹已存在");//打印文件夹已经存在
            }

            for (int a = 0; a < listPath.size(); a++) {
                Log.d("5213213", "listPath: " + " -----------原本地址为 " + "  " + listPath.get(a) + "\n");
            }

            // The rewrite and the existence check below match downloadExceptionDlg step for step.
            if (!state) {
                for (int i = 0; i < listPath.size(); i++) {
                    if (listPath.get(i).endsWith(".MP4")) {
                        listPath.set(i, listPath.get(i).replace(".MP4", ".LRV"));
                        Log.d("5213213", "replace: " + " -----------标清----------" + "   " + "替换地址为" + "   " + listPath.get(i));
                    } else {
                        Log.d("5213213", "replace: " + "--------标清-------" + "   " + "没有" + " " + "替换地址" + "   " + listPath.get(i));
                    }
                }
            } else {
                for (int i = 0; i < listPath.size(); i++) {
                    if (listPath.get(i).endsWith(".LRV")) {
                        listPath.set(i, listPath.get(i).replace(".LRV", ".MP4"));
                        Log.d("5213213", "replace: " + " ---------高清------------" + "   " + "替换地址为" + "   " + listPath.get(i));
                    } else {
                        Log.d("5213213", "replace: " + "---------高清------" + "   " + "没有" + " " + "替换地址" + "   " + listPath.get(i));
                    }
                }
            }


            for (int i = 0; i < listPath.size(); i++) {
                int pos = listPath.get(i).lastIndexOf("/");
                String name = listPath.get(i).substring(pos + 1);
                File imgFile = new File(strSavePath + name);
                File imgExistFile = null;
                // 标清文件检查对应的 s.MP4 文件是否已存在
                if (name.endsWith("LRV")) {
                    String name1 = name.replace(".LRV", "s.MP4");
                    imgExistFile = new File(strSavePath + name1);
                }
                if (imgExistFile != null) {
                    if (imgExistFile.exists()) {
                        n++;
                    } else {
                        mNoExistList.add(listPath.get(i));
                    }
                } else {
                    if (imgFile.exists()) {
                        n++;
                    } else {
                        mNoExistList.add(listPath.get(i));
                    }
                }
            }
            mListPath = listPath;

            // Here the immediate download goes through downloadFileDialgUpdate, which passes the
            // quality flag on.
            if (n > 0) {
                Log.d("5213213", "downloadExceptionDlg:  " + "---------------------" + "   " + "进入已存在提醒");
                Intent i = new Intent(context, DownloadExceptionActivity.class);
                i.putExtra("SameFileCount", n);
                context.startActivityForResult(i, 0);
            } else {
                downloadFileDialgUpdate(context, strSSID, HiDefine.RELOAD_OP, mLength, state);
            }
        }

    }

    /**
     * SKIP_OP downloads only the files found missing, and starts nothing when none are missing.
     * Any other option hands over the whole mListPath.
     */
    public void downloadFileDialg(Activity context, String strSSID, int nOption) {
        Log.d("453412311", "downloadFileDialg:  " + "-----------------" + "  " + "hahahahha");
        Intent intent = new Intent(context, DlgForDeleteProcessActivity.class);
        if (nOption == HiDefine.SKIP_OP) {
            if (mNoExistList.size() == 0) {
                Log.d("453412311", "downloadFileDialg: " + " " + "----------------" + "   " + (mNoExistList.size() == 0));
                return;
            }
            Log.d("453412311", "downloadFileDialg: " + " " + "---------1-----------" + "   " + mNoExistList.size());
            // The chosen list is placed on ActionCamApp before the launch, not in the Intent, so
            // it replaces any list held there.
            ActionCamApp application = (ActionCamApp) context.getApplication();
            application.setPathList(mNoExistList);
        } else {
            Log.d("453412311", "downloadFileDialg: " + " " + "----------2----------" + "   " + mListPath.size());
            ActionCamApp application = (ActionCamApp) context.getApplication();
            application.setPathList(mListPath);
        }
        // progressType tells the shared progress activity to download rather than delete; option
        // and SSID travel with it.
        intent.putExtra("progressType", HiDefine.PROGRESS_DOWNLOAD);
        intent.putExtra("option", nOption);
        intent.putExtra("SSID", strSSID);
        // Request code 0, the same one the check and HiDeleteFile use.
        context.startActivityForResult(intent, 0);
    }

    /**
     * Same flow as downloadFileDialg; the extra "IsHeigh" carries the quality chosen in the Update
     * check.
     */
    public void downloadFileDialgUpdate(Activity context, String strSSID, int nOption, ArrayList<Long> mLength, boolean state) {
        Log.d("453412311", "downloadFileDialg:  " + "-----------------" + "  " + "hahahahha");
        Intent intent = new Intent(context, DlgForDeleteProcessActivity.class);
        if (nOption == HiDefine.SKIP_OP) {
            if (mNoExistList.size() == 0) {
                Log.d("453412311", "downloadFileDialg: " + " " + "----------------" + "   " + (mNoExistList.size() == 0));
                return;
            }
            Log.d("453412311", "downloadFileDialg: " + " " + "---------1-----------" + "   " + mNoExistList.size());
            ActionCamApp application = (ActionCamApp) context.getApplication();
            application.setPathList(mNoExistList);
        } else {
            Log.d("453412311", "downloadFileDialg: " + " " + "----------2----------" + "   " + mListPath.size());
            ActionCamApp application = (ActionCamApp) context.getApplication();
            application.setPathList(mListPath);
        }
        intent.putExtra("progressType", HiDefine.PROGRESS_DOWNLOAD);
        intent.putExtra("option", nOption);
        intent.putExtra("SSID", strSSID);
        // state is the same flag that downloadExceptionDlgUpdate stored in CameraParmeras.IsHeigh.
        intent.putExtra("IsHeigh", state);
        context.startActivityForResult(intent, 0);
    }
}
