/*
 * Runs a modal progress dialog that either deletes a list of camera file paths or downloads them
 * one at a time, depending on the "progressType" extra. The path list is taken from the
 * application object, which then drops its reference. Deletion runs in one background thread.
 * Downloads are chained: each file's completion listener starts the next index. Background work
 * reaches the UI only through handler messages, which update the text and progress bar, show
 * toasts, post EventBus events and close the activity. The shared bUndoOperate flag, set by Cancel
 * or Back, is checked between files and between download chunks.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.connect.DownLoadFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DlgForDeleteProcessActivity extends Activity {

	private static final String TAG = "DlgForProcessActivity";

	// UI
	private Button btnCancel;
	private TextView tvTitle;
	private TextView tvMessage;
	private ProgressBar mDownloadProcess;


	/**
	 * Callback for the file being downloaded now. downloadFile replaces it before each
	 * downloadImage call, and both the failure paths and renameFile report through it.
	 */
	public OnDownListener mOnDownListenerListener;

	/**
	 * Paths for both modes, indexed the same as mListID. Its size is the total shown in messages,
	 * and it is cleared once the work finishes.
	 */
	private ArrayList<String> mListStrPath;

	private ArrayList<Integer> mListID;

	/**
	 * IDs from mListID whose delete call returned 0. They are handed to the application object in
	 * setReturnForResult.
	 */
	private ArrayList<Integer> mListDeleteID = new ArrayList<Integer>();

	/**
	 * Set only when no ID list was supplied and at least one delete call returned 0.
	 */
	private boolean bDeleteSuccess = false;

	/**
	 * Cancel flag written by the UI thread and read by the worker loops. The loops stop only at
	 * their next check, not immediately.
	 */
	private boolean bUndoOperate = false;

	/**
	 * Must match one of the message codes handled by the handler below. arg1 and arg2 carry counts
	 * or percentages.
	 */
	private int mProgressType;

	private static final int DELETE_PROCESS = 0;

	private static final int DELETE_FINISH = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_CANCEL = 3;
	private static final int DOWNLOAD_TOTAL_PROCESS = 4;
	private static final int DOWNLOAD_PROCESS = 5;
	private String strSSID;
	private int mOption;
	private boolean IsSocket;
	private boolean IsHeigh;
	private ArrayList<Long> lengths = new ArrayList<Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);

		findView();

		// Blocks closing on outside taps, so the dialog only ends by Cancel, Back or a finish
		// message.
		setFinishOnTouchOutside(false);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitPropram();
			}
		});
	}

	/**
	 * Returns true only in download mode, where it posts DOWNLOAD_CANCEL and closes the dialog. In
	 * delete mode it only sets the flag, so the delete loop ends after its current item, and it
	 * returns false.
	 */
	private boolean exitPropram() {
		bUndoOperate = true;
		if (mProgressType == HiDefine.PROGRESS_DOWNLOAD) {
			message = handler.obtainMessage();
			message.what = DOWNLOAD_CANCEL;
			handler.sendMessage(message);
		}
		if (mProgressType == HiDefine.PROGRESS_DOWNLOAD) {
			finish();
			return true;
		}
		return false;
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvMessage = (TextView) findViewById(R.id.tvDialogMessage);
		btnCancel = (Button) findViewById(R.id.btnDialogCancel);
		mDownloadProcess = (ProgressBar) findViewById(R.id.download_progressbar);
		Intent intent = getIntent();
		// The list is owned here from now on. Clearing the application's copy keeps a later dialog
		// from seeing stale paths.
		mListStrPath = ((ActionCamApp) getApplication()).getPathList();
		((ActionCamApp) getApplication()).setPathList(null);
		strSSID = intent.getStringExtra("SSID");
		// A missing extra falls back to delete mode.
		mProgressType = intent.getIntExtra("progressType", HiDefine.PROGRESS_DELETE);
		Log.d("5213213", "findView:  ----------TYPE是---------   " + mProgressType);
		switch (mProgressType) {
			case HiDefine.PROGRESS_DELETE:
				mListID = intent.getIntegerArrayListExtra("nTaskIDArray");
				tvTitle.setText(R.string.deletefile_tip);
				mListDeleteID.clear();
				bDeleteSuccess = false;
				mDownloadProcess.setVisibility(View.GONE);
				findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);
				StartDeleteThread();
				break;
			case HiDefine.PROGRESS_DOWNLOAD:
				IsHeigh = CameraParmeras.IsHeigh;
				findViewById(R.id.pbDialogProgress).setVisibility(View.GONE);
				mOption = intent.getIntExtra("option", HiDefine.RELOAD_OP);
				mDownloadProcess.setVisibility(View.VISIBLE);
				tvTitle.setText(R.string.download_title);
				startDownlaod();
				break;
			default:
				break;
		}
	}


	private void StartDeleteThread() {
		Thread deleteFileHandle = new Thread() {
			@Override
			public void run() {
				// Progress is sent before each item, with a 1-based index for the "n of total"
				// text.
				for (int n = 0; n < mListStrPath.size(); n++) {
					try {

						Message message = handler.obtainMessage();
						message.what = DELETE_PROCESS;
						message.arg1 = (n + 1);
						handler.sendMessage(message);

						String strpathFile = mListStrPath.get(n);
						// Maps an ".LRV" path to the ".MP4" with the same stem, e.g.
						// "/DCIM/A001.LRV" becomes "/DCIM/A001.MP4". Both suffixes are four
						// characters long.
						if (strpathFile.endsWith(".LRV")) {
							strpathFile = strpathFile.substring(0, strpathFile.length() - ".MP4".length()) + ".MP4";
						}
						// When the path contains G.dv.getDownloadPath(), that many leading
						// characters are cut off. This leaves the remaining part when that value
						// is the path's prefix.
						if (strpathFile.contains(G.dv.getDownloadPath())) {
							strpathFile = strpathFile.substring(G.dv.getDownloadPath().length());
						}
						// A return of 0 counts as success. The ID at the same index is recorded,
						// or the flag is set if no ID list exists.
						if (G.dv.deleteFile(strpathFile) == 0) {
							if (mListID != null) {
								mListDeleteID.add(mListID.get(n));
							} else {
								bDeleteSuccess = true;
							}
						}
						// Checked after the current item, so a cancel never interrupts a delete
						// that has already started.
						if (bUndoOperate)
							break;

					} catch (Exception ex) {
						// A failing item is only logged, and the loop goes on to the next one.
						ex.printStackTrace();
					}
				}

				Message message = handler.obtainMessage();
				message.what = DELETE_FINISH;
				// arg1 carries the list size, not the number of successes. Successes are reported
				// through mListDeleteID and bDeleteSuccess.
				message.arg1 = mListStrPath.size();
				handler.sendMessage(message);

				mListStrPath.clear();
			}
		};

		deleteFileHandle.start();
	}

	private void setReturnForResult(int nPathLen) {
		Intent intent = new Intent();
		intent.putExtra("dlgType", HiDefine.DLG_FOR_PROGRESS_PATH_LIST);
		intent.putExtra("imgPathLen", nPathLen);
		((ActionCamApp) getApplication()).setIntArray(mListDeleteID);
		intent.putExtra("bDeleteSuccess", bDeleteSuccess);
		setResult(RESULT_OK, intent);
	}

	public interface OnDownListener {
		public void onListener(boolean sucess);
	}

	public void setOnDownListenerListener(OnDownListener mOnDownListenerLitener) {
		this.mOnDownListenerListener = mOnDownListenerLitener;
	}


	/**
	 * Runs on the download thread. Large files are handed to DownLoadFileUtils, and others are
	 * streamed over HTTP into a ".TMP" file that is renamed only once complete.
	 */
	private void downloadImage(final String imageUrl, String strLocal, final int position) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		// Takes the text after the last slash, e.g. ".../DCIM/A001.JPG" gives "A001.JPG".
		final int lastSlashIndex = imageUrl.lastIndexOf("/");
		String imageName = imageUrl.substring(lastSlashIndex + 1);
		String StartLocalFileName = null;
		if (G.localUpdateDataPath != null) {
			StartLocalFileName = G.localUpdateDataPath.getAbsolutePath() + "/";
		}
		// Without a local folder, failure is reported at once, so the chain moves on to the next
		// file.
		if (StartLocalFileName == null) {
			if (mOnDownListenerListener != null)
				mOnDownListenerListener.onListener(false);
			return;
		}
		File file = new File(StartLocalFileName);
		file.mkdirs();

		StartLocalFileName = StartLocalFileName + imageName;
		final String localFileName;
		// e.g. "A001.LRV" is saved as "A001s.MP4", so it does not clash with the full-size
		// "A001.MP4".
		if (StartLocalFileName.endsWith("LRV")) {
			localFileName = StartLocalFileName.replace(".LRV", "s.MP4");
		} else {
			localFileName = StartLocalFileName;
		}
		HttpURLConnection con = null;

		long nFileLenght = 0, nProcess = 0;
		long nallSize = 2684354560L;


		if (strLocal == null) {
			Message message = handler.obtainMessage();
			message.what = DOWNLOAD_PROCESS;
			message.arg1 = 0;
			handler.sendMessage(message);
		}
		// Used only when ActionCamApp.lengths has an entry at this position larger than nallSize
		// and IsHeigh is set. In this branch completion is reported solely by the progress
		// callback reaching 100, which calls renameFile.
		if (ActionCamApp.lengths != null && ActionCamApp.lengths.get(position) > nallSize && IsHeigh) {

			IsSocket = true;
			DownLoadFileUtils.getInstance(this).createConnection(imageUrl, localFileName);
			DownLoadFileUtils.getInstance(this).setDownloadProgressListener(new DownLoadFileUtils.OnDownloadProgressListener() {
				@Override
				public void onProgress(final int progress, File file) {

					Message message = handler.obtainMessage();
					message.what = DOWNLOAD_PROCESS;
					message.arg1 = progress;
					handler.sendMessage(message);
					if (progress == 100) {

						renameFile(localFileName, strLocal, file);
					}

				}
			});

		} else {
			IsSocket = false;

			try {
				con = (HttpURLConnection) new URL(imageUrl).openConnection();
				con.setConnectTimeout(HiDefine.DOWNLOAD_CONNECT_TIMEOUT);
				con.setReadTimeout(HiDefine.DOWNLOAD_READ_TIMEOUT);
				// Asks for an unencoded body, so the Content-Length value matches the bytes read.
				con.setRequestProperty("Accept-Encoding", "identity");
				con.setDoInput(true);
				con.connect();
				bis = new BufferedInputStream(con.getInputStream());
				// Writes to a side file so that a partial download never appears under the final
				// name.
				String strTempPath = localFileName + ".TMP";
				File tempFile = new File(strTempPath);

				bos = new BufferedOutputStream(new FileOutputStream(tempFile));

				byte[] b = new byte[2048];
				int length = 0;
				nFileLenght = getContentSize(con);


				// Too little free space posts an SD-card-full event and reports failure. The
				// finally block still closes the streams.
				if (Environment.getExternalStorageDirectory().getFreeSpace() < nFileLenght) {
					MesageEvent mesageEvent = new MesageEvent();
					mesageEvent.setSDCardFull(true);
					EventBus.getDefault().post(mesageEvent);
					if (mOnDownListenerListener != null)
						mOnDownListenerListener.onListener(false);
					return;
				}

				int lastProcess = 0;
				while ((length = bis.read(b)) > 0) {
					bos.write(b, 0, length);
					bos.flush();
					nProcess += length;

					if (strLocal == null) {

						// Whole percent of the declared length, e.g. 512000 of 2048000 bytes gives
						// 25.
						int curProcess = (int) ((nProcess * 1f / nFileLenght) * 100f);


						// Sends only when the percent changes, which limits traffic to about one
						// message per percent.
						if (curProcess != lastProcess) {
							Message message = handler.obtainMessage();
							message.what = DOWNLOAD_PROCESS;
							message.arg1 = curProcess;
							handler.sendMessage(message);
							lastProcess = curProcess;
						}
					}


					// Stops at the declared length, or at the next chunk after a cancel.
					if (nProcess >= nFileLenght || bUndoOperate) {
						break;
					}
				}

				if (tempFile == null) {
					if (mOnDownListenerListener != null)
						mOnDownListenerListener.onListener(false);
					return;
				}


				// Only an exact, nonzero byte match counts as complete. A cancelled or short
				// transfer, or a missing Content-Length (size 0), deletes the temp file and
				// reports failure.
				if (nProcess == nFileLenght && nFileLenght != 0) {
					Log.d("41533213", "downloadImage:  -----重命名---------   " + localFileName + "    " + strLocal + "    ");
					renameFile(localFileName, strLocal, tempFile);
				} else {

					if (tempFile.exists()) {
						if (!tempFile.delete()) {
						}
					}
					if (mOnDownListenerListener != null)

						mOnDownListenerListener.onListener(false);

				}


			} catch (IOException e) {
				// Also a malformed URL or a file that can't be opened.
				e.printStackTrace();
				if (mOnDownListenerListener != null)
					mOnDownListenerListener.onListener(false);
			} finally {
				// Runs on every exit path, including the early returns above.
				try {
					if (bis != null)
						bis.close();
					if (bos != null)
						bos.close();
					if (con != null)
						con.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Moves the finished temp file to its final name and then reports success. The default option
	 * overwrites by rename and asks the media scanner to index the file. RENAME_OP keeps existing
	 * files and picks a free numbered name.
	 */
	public void renameFile(String localFileName, String strLocal, File tempFile) {
		File targetFile;
		String strUrlImage = null;

		switch (mOption) {
			default:
				strUrlImage = localFileName;
				targetFile = new File(strUrlImage);
				if (!tempFile.renameTo(targetFile)) {
				}

				Uri uri = Uri.fromFile(targetFile);
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				sendBroadcast(intent);
				HomeActivity.scanFile();

				break;
			case HiDefine.RENAME_OP:
				int lastDotIndex = localFileName.lastIndexOf(".");
				String suffixName = localFileName.substring(lastDotIndex);

				String strUrlRename = localFileName.substring(0, lastDotIndex) + "_";
				strUrlImage = localFileName;
				if (strLocal == null) {
					mRenameCount = 0;
					// If "A001.JPG" exists, the names "A001_1.JPG", "A001_2.JPG" and so on up to
					// "_99" are tried in order. mRenameCount keeps the last number tried, for the
					// listener in downloadFile.
					if (new File(strUrlImage).exists()) {
						for (int n = 1; n < 100; n++) {
							strUrlImage = strUrlRename + n + suffixName;
							mRenameCount = n;
							if (!new File(strUrlImage).exists()) {
								break;
							}
						}

					}
				}
				if (!tempFile.renameTo(new File(strUrlImage))) {
				}
				break;
		}
		Log.d("yingxinquan123456", "renameFile:  -------------------    返回信息");
		if (mOnDownListenerListener != null)


			mOnDownListenerListener.onListener(true);
		else
			Log.d("yingxinquan123456", "renameFile:  -------------------    没有设置监听信息");
	}

	/**
	 * Walks header keys by index from 1 (index 0 is the status line, whose key is null) until a
	 * null key. Returns 0 when no "Content-Length" key matches; the match is case-sensitive.
	 */
	private long getContentSize(HttpURLConnection conn) {
		long nSize = 0;
		String mine = null;
		int i = 1;
		while (true) {
			mine = conn.getHeaderFieldKey(i);
			if (mine == null)
				break;
			if ("Content-Length".equals(mine)) {
				nSize = Long.parseLong(conn.getHeaderField(i));
				break;
			}
			i++;
		}
		return nSize;
	}

	private void startDownlaod() {
		// Network work must stay off the main thread. With an empty list no download starts and no
		// finish message is sent.
		Thread downloadFileHandle = new Thread() {
			@Override
			public void run() {

				if (mListStrPath.size() > 0)
					downloadFile(0);
			}
		};

		downloadFileHandle.start();
	}

	/**
	 * Counters updated by the per-file listener. nDownload counts every reported outcome, and
	 * nSuccess counts only successes.
	 */
	int nSuccess = 0;

	int nDownload = 0;
	Message message = null;

	/**
	 * Created on the main thread, so every UI change from the worker threads runs here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case DOWNLOAD_PROCESS:
					mDownloadProcess.setProgress(msg.arg1);

					break;
				case DOWNLOAD_FINISH:
					// arg2 is the file total. A single file gets a plain success or failure toast,
					// and more files get a formatted "success of total" message.
					if (msg.arg2 == 1) {
						if (msg.arg1 == 1) {

							ToastManager.displayToast(DlgForDeleteProcessActivity.this, R.string.download_finish2);
						} else {
							ToastManager.displayToast(DlgForDeleteProcessActivity.this, R.string.download_finish_failed);
						}
					} else {
						ToastManager.displayToast(
								DlgForDeleteProcessActivity.this,
								String.format(
										getString(R.string.download_finish),
										msg.arg1,
										msg.arg2));
					}

					Log.d("45631321", "handleMessage:  " +
							"----------------------  下载完毕");
					// Tells subscribers the batch is done before the dialog closes.
					MesageEvent me = new MesageEvent();
					me.setDownloadFinish(true);
					EventBus.getDefault().post(me);

					finish();
					break;
				case DELETE_PROCESS:
					String strText = String.format(DlgForDeleteProcessActivity.this.getString(R.string.deletefile_msg2), msg.arg1, mListStrPath.size());
					tvMessage.setText(strText);
					break;
				case DELETE_FINISH:
					setReturnForResult(msg.arg1);
					finish();
					break;
				case DOWNLOAD_CANCEL:
					Log.d("7653432125", "handleMessage:  " +
							"-----------------   取消下载");
					// Only the DownLoadFileUtils transfer needs closing here. The HTTP loop stops
					// on its own when it sees the flag.
					if (IsSocket) {
						DownLoadFileUtils.getInstance(DlgForDeleteProcessActivity.this).disConnect();
					}
					ToastManager.displayToast(DlgForDeleteProcessActivity.this, R.string.download_cancel);
					finish();
					break;
				case DOWNLOAD_TOTAL_PROCESS:
					String str = "";
					// One file shows a fixed message, and several show "n of total".
					if (mListStrPath.size() != 1) {
						str = String.format(
								getString(R.string.download_tip),
								msg.arg1,
								mListStrPath.size());
					} else {
						str = String.format(
								getString(R.string.download_message));
					}
					tvMessage.setText(str);
					break;
			}
		}
	};

	/**
	 * Written by renameFile and read and reset to 0 by the listener for the same file.
	 */
	private int mRenameCount;

	/**
	 * Downloads index n, then lets its listener start n + 1. Files therefore run one after
	 * another, on whichever thread delivers the callback.
	 */
	public void downloadFile(final int n) {
		message = handler.obtainMessage();
		message.what = DOWNLOAD_TOTAL_PROCESS;
		message.arg1 = n + 1;
		handler.sendMessage(message);
		final String strpathFile = mListStrPath.get(n);
		Log.d("yingxinquan123456", "downloadImage: ----------------------   开始下载    ");
		setOnDownListenerListener(new OnDownListener() {
			@Override
			public void onListener(boolean sucess) {
				nDownload += 1;
				if (sucess) {
					nSuccess += 1;
					String localPath = null;
					// Replaces the last four characters with ".THM", e.g. "/DCIM/A001.MP4" gives
					// "A001.THM". With RENAME_OP and a rename count of 2, localPath ends in
					// "cache/A001_2.THM".
					String downImagePath = strpathFile.substring(0, strpathFile.length() - ".THM".length()) + ".THM";
					String imageName = downImagePath.substring(downImagePath.lastIndexOf("/") + 1);
					String strCacheImage = G.localUpdateDataPath.getAbsolutePath() + "/cache/" + strSSID + "/" + imageName.substring(0, imageName.length() - ".THM".length()) + ".THM";
					if (mOption == HiDefine.RENAME_OP) {
						if (mRenameCount == 0) {
							localPath = G.localUpdateDataPath.getAbsolutePath() + "/cache/" + imageName;
						} else {
							localPath = G.localUpdateDataPath.getAbsolutePath() + "/cache/" + imageName.substring(0, imageName.length() - 4) + "_" + mRenameCount + ".THM";
						}
					} else {
						localPath = G.localUpdateDataPath.getAbsolutePath() + "/cache/" + imageName.substring(0, imageName.length() - ".THM".length()) + ".THM";
					}

					Log.d("41533213", "onListener:  ---------------   " + strCacheImage + "    " + localPath);
					mRenameCount = 0;
				}
				// Once every file has reported and no cancel is set, the totals are sent and the
				// list is cleared. Otherwise the next index is started if one remains.
				if (nDownload == mListStrPath.size() && !bUndoOperate) {
					Message message = handler.obtainMessage();
					message.what = DOWNLOAD_FINISH;
					message.arg1 = nSuccess;
					message.arg2 = mListStrPath.size();
					handler.sendMessage(message);
					mListStrPath.clear();
				} else if (n + 1 <= mListStrPath.size() - 1) {
					downloadFile(n + 1);
				}
			}
		});
		downloadImage(strpathFile, null, n);
		if (bUndoOperate) {
			return;
		}

	}


	private boolean copyFile(String oldPath, String newPath) {
		Boolean bret = false;
		int bytesum = 0;
		int byteread = 0;
		File file = new File(oldPath);
		if (file.exists()) { //文件存在时
			bret = true;
			InputStream inStream = null;
			FileOutputStream fs = null;
			try {
				inStream = new FileInputStream(oldPath); //读入原文件
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; //字节数文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
			} catch (Exception e) {
				bret = false;
				e.printStackTrace();
			} finally {

				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bret;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (!exitPropram()) {
					bReturn = false;
					break;
				}
				// falls through to the default handling when the dialog was closed
			default:
				bReturn = super.onKeyDown(keyCode, event);
				break;
		}
		return bReturn;
	}

}
