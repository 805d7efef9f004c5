/*
 * Runs a progress dialog that deletes or downloads a list of media entries passed in the launching
 * Intent; the "progressType" extra picks the mode. Each mode runs on one background thread, which
 * posts Messages to the main-thread handler to update the text and progress bar and to close the
 * dialog. Deletion hands the removed IDs back through the application object and setResult.
 * Download streams each file over HTTP into a .TMP file, renames it into place, then copies or
 * fetches a matching .THM thumbnail and posts an EventBus event when it finishes or when storage
 * runs short. Cancelling sets bUndoOperate, which both worker loops poll between files and between
 * chunks.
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DlgForProcessActivity extends Activity {

	private TextView tvTitle;
	private TextView tvMessage;
	private Button btnCancel;

	/**
	 * Task IDs matched to mListStrPathPathConnection by index; read only in delete mode and may be
	 * null.
	 */
	private ArrayList<Integer> mListID;
	/**
	 * Entries to process; each worker reads them by index and clears the list when its loop ends.
	 */
	private ArrayList<HiDefine.PathConnection> mListStrPathPathConnection;
	/**
	 * IDs of entries whose delete call returned 0; setReturnForResult hands them to the
	 * application object.
	 */
	private ArrayList<Integer> mListDeleteID = new ArrayList<Integer>();
	/**
	 * Cancel flag set by exitPropram on the main thread and polled by the worker threads.
	 */
	private boolean bUndoOperate = false;
	private ProgressBar mDownloadProcess;
	private boolean IsHeigh;
	private int mProgressType;
	private String strSSID;
	/**
	 * RENAME_OP makes downloads pick a free "_n" name; any other value overwrites the target and
	 * triggers a media scan.
	 */
	private int mOption;
	/**
	 * Suffix number chosen by the last rename search; startDownlaod reads it to name the
	 * thumbnail, then resets it to 0.
	 */
	private int mRenameCount;

	private static final String TAG = "DlgForProcessActivity";
	/**
	 * Values for Message.what, sent by the worker threads and handled in handler.
	 */
	private static final int DELETE_PROCESS = 0;
	private static final int DELETE_FINISH = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_CANCEL = 3;
	private static final int DOWNLOAD_TOTAL_PROCESS = 4;
	private static final int DOWNLOAD_PROCESS = 5;
	/**
	 * Set only when mListID is null and at least one delete call returns 0.
	 */
	private boolean bDeleteSuccess = false;
	
	/**
	 * 2 * 1024^3 = 2147483648 bytes; the long cast comes first, because that product overflows
	 * int.
	 */
	long MaxSize = (long)2 * 1024 * 1024 * 1024;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);

		// findView also reads the Intent and starts the worker thread, so it must run after
		// setContentView has inflated the views.
		findView();
		// Touching outside does not dismiss the dialog; only the cancel button or the back key can
		// cancel.
		setFinishOnTouchOutside(false);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitPropram();
			}
		});
	}

	/**
	 * Sets the cancel flag in both modes but closes the activity only for downloads. In delete
	 * mode it returns false and the delete worker ends the activity through DELETE_FINISH after
	 * finishing its current file.
	 */
	private boolean exitPropram() {
		boolean bret = true;
		bUndoOperate = true;
		if (mProgressType == HiDefine.PROGRESS_DOWNLOAD) {
			finish();
		} else {
			bret = false;
		}
		return bret;
	}

	private void findView() {

		tvTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvMessage = (TextView) findViewById(R.id.tvDialogMessage);
		btnCancel = (Button) findViewById(R.id.btnDialogCancel);
		mDownloadProcess = (ProgressBar) findViewById(R.id.download_progressbar);

		Intent intent = getIntent();

		// The Intent extra holds the list to work on; the copy held by the application object is
		// then reset to null.
		mListStrPathPathConnection = intent
				.getParcelableArrayListExtra("selectList");
		
		((ActionCamApp) getApplication()).setPathList(null);
		
		strSSID = intent.getStringExtra("SSID");

		// Without a "progressType" extra the dialog runs in delete mode.
		mProgressType = intent.getIntExtra("progressType", HiDefine.PROGRESS_DELETE);
		Log.d("453412311", "findView:  ----------TYPE是---------   " + mProgressType);
		switch (mProgressType) {
		case HiDefine.PROGRESS_DELETE:
			mListID = intent.getIntegerArrayListExtra("nTaskIDArray");
			tvTitle.setText(R.string.deletefile_tip);
			// Resets the delete results before the worker starts filling them.
			mListDeleteID.clear();
			bDeleteSuccess = false;
			
			//隐藏process
			mDownloadProcess.setVisibility(View.GONE);
			//显示旋转progress
			findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);
			
			StartDeleteThread();

			break;
		case HiDefine.PROGRESS_DOWNLOAD:
			//隐藏旋转progress
			findViewById(R.id.pbDialogProgress).setVisibility(View.GONE);
			// Without an "option" extra, downloads use RELOAD_OP, the overwrite-and-scan branch.
			mOption = intent.getIntExtra("option", HiDefine.RELOAD_OP);
			//显示Process
			mDownloadProcess.setVisibility(View.VISIBLE);
			tvTitle.setText(R.string.download_title);
			startDownlaod();
			break;
		}

	}

	/**
	 * Made with the no-argument constructor while the activity is built on the main thread, so it
	 * runs on the main looper and the workers can reach views only through it.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			String strText = "";

			switch (msg.what) {

			case DELETE_PROCESS:
				// arg1 is the 1-based index of the file being deleted, shown against the list
				// size.
				strText = String.format(getString(R.string.deletefile_msg2),
						msg.arg1, mListStrPathPathConnection.size());
				tvMessage.setText(strText);
				break;
			case DELETE_FINISH:
				
				// arg1 carries the list size taken just before the worker cleared the list.
				setReturnForResult(msg.arg1);
				finish();
				break;
			case DOWNLOAD_PROCESS:

				// arg1 is a whole percentage from 0 to 100 for the current file.
				mDownloadProcess.setProgress(msg.arg1);
				break;
			case DOWNLOAD_TOTAL_PROCESS:
				// With several files the text shows "n of total"; a single file shows a plain
				// message.
				if (mListStrPathPathConnection.size() != 1) {
					strText = String.format(getString(R.string.download_tip),
							msg.arg1, mListStrPathPathConnection.size());
				} else {
					strText = String.format(getString(R.string.download_message));
				}
				tvMessage.setText(strText);
				break;
			case DOWNLOAD_CANCEL:
				ToastManager.displayToast(DlgForProcessActivity.this,
						R.string.download_cancel);
				finish();
				break;
			case DOWNLOAD_FINISH:
				// arg1 is the success count and arg2 the list size. One file gives a success or
				// failure toast; for example 3 successes out of 5 files gives the formatted "3, 5"
				// message.
				if (msg.arg2 == 1) {
					if (msg.arg1 == 1) {
						ToastManager.displayToast(DlgForProcessActivity.this,
								R.string.download_finish2);
					} else {
						ToastManager.displayToast(DlgForProcessActivity.this,
								R.string.download_finish_failed);
					}
				} else {
				ToastManager.displayToast(DlgForProcessActivity.this,
						String.format(getString(R.string.download_finish), msg.arg1, msg.arg2));
				}
				
				Log.d("45631321", "handleMessage:  ----------------------  下载完毕");
				
				// Subscribers are told through EventBus that the batch download has ended.
				MesageEvent me = new MesageEvent();
		        me.setDownloadFinish(true);
		        EventBus.getDefault().post(me);
				
				finish();
				break;
			}
		}
	};

	private void StartDeleteThread() {
		Thread deleteFileHandle = new Thread() {
			public void run() {
				Message message;
				String strpathFile;
				for (int n = 0; n < mListStrPathPathConnection.size(); n++) {
					try {

						// The index is posted before the delete call, so the text shows the file
						// being worked on.
						message = handler.obtainMessage();
						message.what = DELETE_PROCESS;
						message.arg1 = n + 1;
						handler.sendMessage(message);

						strpathFile = mListStrPathPathConnection.get(n).mediaModel.getPath();
						// An .LRV entry is mapped to the .MP4 with the same base name; both
						// extensions are 4 characters, so "/DCIM/A001.LRV" becomes
						// "/DCIM/A001.MP4".
						if (strpathFile.endsWith(".LRV"))
						{
							strpathFile = strpathFile.substring(0, strpathFile.length() - ".MP4".length()) + ".MP4";
						}

						// When the path contains the download path, its first
						// getDownloadPath().length() characters are cut off.
						if (strpathFile.contains(G.dv.getDownloadPath()))
						{
							strpathFile = strpathFile.substring(G.dv.getDownloadPath().length());
						}
						// A return of 0 counts as deleted. With IDs, the ID at the same index is
						// recorded; without them, only the flag is set.
						if (0 == G.dv.deleteFile(strpathFile))
						{
							if (mListID != null) {
								mListDeleteID.add(mListID.get(n));
							} else {
								bDeleteSuccess = true;
							}
						}

						// The flag is checked after each file, so the file in progress is always
						// attempted before cancelling.
						if (bUndoOperate) {
							break;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// The finish message is sent whether or not the loop was cancelled, so the dialog
				// always closes.
				message = handler.obtainMessage();
				message.what = DELETE_FINISH;
				message.arg1 = mListStrPathPathConnection.size();
				handler.sendMessage(message);

				mListStrPathPathConnection.clear();
			}
		};
		deleteFileHandle.start();
	}

	/**
	 * The deleted IDs travel through the application object and not through the result Intent;
	 * nPathLen becomes "imgPathLen".
	 */
	private void setReturnForResult(int nPathLen){
		
		Intent intent = new Intent();
		intent.putExtra("dlgType", HiDefine.DLG_FOR_PROGRESS_PATH_LIST);
		intent.putExtra("imgPathLen", nPathLen);
		((ActionCamApp) getApplication()).setIntArray(mListDeleteID);
		intent.putExtra("bDeleteSuccess", bDeleteSuccess);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Downloads one entry into a .TMP file and checks the received byte count against
	 * Content-Length. Returns true only when the full length arrived and the rename step was
	 * reached. A null strLocal marks a main file, which turns on progress messages and the rename
	 * search.
	 */
	private boolean downloadImagePathConnection(HiDefine.PathConnection pathConnection, String strLocal) 
	{
		boolean bRet = false;
		String strImagePath = "";
		int nLen = pathConnection.mediaModel.getPath().lastIndexOf("/");
		// The local file name is the text after the last '/' of the remote path.
		String imageName = pathConnection.mediaModel.getPath().substring(nLen + 1);

		String StartLocalFileName = null;
		if (G.localUpdateDataPath != null){
			StartLocalFileName = G.localUpdateDataPath.getAbsolutePath() + "/";
		}

		// Without a local base directory nothing is downloaded and the entry counts as failed.
		if (StartLocalFileName == null) {
			return bRet;
		}
		 		
		// 目录不存在，创建之
		File imageDirectory = new File(StartLocalFileName);
		imageDirectory.mkdirs();
				
		StartLocalFileName += imageName;

		strImagePath = StartLocalFileName;

		// An .LRV file is saved as "<base>s.MP4", so A001.LRV becomes A001s.MP4.
		if (StartLocalFileName.endsWith("LRV")) {
			strImagePath = StartLocalFileName.replace(".LRV", "s.MP4");
		}

		// Files of MaxSize or larger are skipped and counted as failed
		if (pathConnection.mediaModel.getSize() >= MaxSize) {
			return bRet;
		}
		 		
		// Data goes to "<target>.TMP" first, so a partial file never carries the final name.
		String strTempPath = strImagePath + ".TMP";
	 		
		int BUFFER_SIZE = 1024 * 2;	
	
		HttpURLConnection connection = null;
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		File file = null;
	 		
		long nFileLenght = 0;
		long nProcess = 0;
		int nLastProcess = 0;
		int nLeng = 0;
	 		
		Log.d("453412311", "downloadImage:  ---------------   555");
		// Resets the bar to 0 before each main file.
		if (strLocal == null)
		{
			Message message = handler.obtainMessage();
			message.what = DOWNLOAD_PROCESS;
			message.arg1 = 0;
			handler.sendMessage(message);
		}
		Log.d("453412311", "downloadImage:  ---------------   666");
	 		
		try {   
			URL url = new URL(pathConnection.mediaModel.getPath());
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(HiDefine.DOWNLOAD_CONNECT_TIMEOUT);
			connection.setReadTimeout(HiDefine.DOWNLOAD_READ_TIMEOUT);
			// Asks for an unencoded body, so the byte count can match Content-Length.
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.setDoInput(true);
			connection.setDoOutput(true); 
			connection.connect();     
			input = new BufferedInputStream(connection.getInputStream());

			Log.d("453412311", "downloadImage:  ----------111---------  " + strImagePath);
			Log.d("453412311", "downloadImage:  ----------222---------  " + strTempPath);
			file = new File(strTempPath);
			output = new BufferedOutputStream(new FileOutputStream(file));   
			byte[] buf = new byte[BUFFER_SIZE];
			
			//获取文件大小
			nFileLenght = getContentSize(connection);
			
			//获取SD卡剩余空间
			long s = Environment.getExternalStorageDirectory().getFreeSpace();
			
			Log.d("453412311", "downloadImage:  ----------------   " + s + "    " + nFileLenght);
			// When free space on external storage is below the announced length, an SD-full event
			// is posted and false is returned; the finally block still closes the streams and the
			// connection.
			if (s < nFileLenght) {
				//SD卡空间不足,通知UI
				
				Log.d("453412311", "downloadImage:  --------------  发送SD卡满消息");
				
				MesageEvent me = new MesageEvent();
				me.setSDCardFull(true);
				EventBus.getDefault().post(me);
				
				return bRet;
			}
			
			int count;
			while((count = input.read(buf)) > 0) {
			    output.write(buf, 0, count);
			    output.flush();
			    nProcess += count;
	 		
			    //通知进度
			    if (strLocal == null)
			    {
				   // Percentage of the announced length; for example 1048576 of 4194304 bytes
				   // gives 25. A message goes out only when the whole percentage changes, so there
				   // are at most about 101 updates per file.
				   nLeng = (int)((nProcess*1.0f)/nFileLenght*100);
				   if (nLeng != nLastProcess)
				   {
					   Message message = handler.obtainMessage();
					   message.what = DOWNLOAD_PROCESS;
					   message.arg1 = (int)((nProcess*1.0f)/nFileLenght*100);
					   handler.sendMessage(message);
					   nLastProcess = nLeng;
				   }
			    }
	 		
			    // Reading stops once the announced length is reached or cancel is set.
			    if ((nProcess >= nFileLenght) || bUndoOperate) {
					break;
			    }
			}   
		} 
		catch (MalformedURLException e) {   
			Log.d("avbngscvx", "downloadImage:  ---------------   777 " + e);
			e.printStackTrace();
		} 
		catch (FileNotFoundException e){
			Log.d("avbngscvx", "downloadImage:  ---------------   888 " + e);
			e.printStackTrace();
		}
		catch (IOException e) {   
			Log.d("avbngscvx", "downloadImage:  ---------------   999 " + e);
			e.printStackTrace();
		} finally {   
			try {
				if (input != null) {
				    input.close();
				}
				if (output != null) {
			    	output.close();
				}
				if (connection != null) {
			    	connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// file is null when the failure came before the temp file was opened.
		if (file == null) {
			return bRet;
		}
		
		// A short, cancelled or length-less download has its temp file removed and counts as
		// failed.
		if ((nProcess != nFileLenght) || (nFileLenght == 0)) {
			if (file.exists()) {
				if (!file.delete()) {
				}
			}
			return bRet;
		}

		File imageFile;
		
		// Rename mode tries "<name>_1<ext>" up to "_99" until a name is free. If A001.MP4 and
		// A001_1.MP4 exist, it uses A001_2.MP4 and mRenameCount becomes 2. If every name is taken,
		// the loop ends on "_99".
		switch (mOption) {
		case HiDefine.RENAME_OP:
			int n = strImagePath.lastIndexOf(".");
			String suffixName = strImagePath.substring(n);
		    String strUrlRename = strImagePath.substring(0, n) + "_";
		    String strUrlImage = strImagePath;
		    int i;
		    // With an explicit strLocal the search is skipped and mRenameCount is left alone, so
		    // the thumbnail keeps the count of its main file.
		    if (strLocal == null)
		    {
		    	mRenameCount = 0;
		    	if (new File(strUrlImage).exists()) {
		    		for (i = 1; i < 100; i++) {
		    			strUrlImage = strUrlRename + i + suffixName;
		    			mRenameCount = i;
		    			if (!new File(strUrlImage).exists()) {
		    				break;
		    			}
		    		}
		    	}
		    }
			imageFile = new File(strUrlImage);
			
			file.renameTo(imageFile);
			bRet = true;
		break;
			
		// Other options overwrite the target name, then announce the file to the media scanner and
		// call HomeActivity.scanFile.
		default:
			imageFile = new File(strImagePath);
			file.renameTo(imageFile);

			Uri uri = Uri.fromFile(imageFile);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			sendBroadcast(intent);

			HomeActivity.scanFile();
			bRet = true;
			break;
		}
		
		return bRet;
	}

	 /**
	  * Same download flow as downloadImagePathConnection, but from a plain URL and without the
	  * size limit. A non-null strLocal is the target path and turns off progress reports and
	  * renaming; without it the target path is built from the URL's file name.
	  */
	 private boolean downloadImage(String imageUrl, String strLocal) {
	 		boolean bRet = false;
	 		
	 		Log.d("avbngscvx", "downloadImage:  ---------------   111");
	 		String strImagePath = "";
	 		int n = imageUrl.lastIndexOf("/");
	 		String imageName = imageUrl.substring(n + 1);
	 		
	 		String StartLocalFileName = null;
	 		if (G.localUpdateDataPath != null){
	 			StartLocalFileName = G.localUpdateDataPath.getAbsolutePath() + "/";
	 		}
	 		
	 		Log.d("avbngscvx", "downloadImage:  ---------------   444");
	 		if (StartLocalFileName == null) {
	 			Log.d("downloader098", "downloadImage:  -------------- StartLocalFileName==null  ");
	 			return bRet;
	 		}
	 		
		 	// 目录不存在，创建之
		 	File imageDirectory = new File(StartLocalFileName);
		 	imageDirectory.mkdirs();
		 		
	 		StartLocalFileName += imageName;
	 			
	 		strImagePath = StartLocalFileName;
	 		
	 		if (StartLocalFileName.endsWith("LRV")) {
	 			strImagePath = StartLocalFileName.replace(".LRV", "s.MP4");
	 		}
	 		// An explicit target path replaces both the URL-derived name and the .LRV mapping.
	 		if (strLocal != null) {
	 			strImagePath = strLocal;
	 		}

	 		Log.d("avbngscvx", "downloadImage:  ---------------   333");
	 		
	 		String strTempPath = strImagePath + ".TMP";
	 		
	    	final int BUFFER_SIZE = 1024 * 2;
		    // The connect timeout is 5000 ms here, not the HiDefine value used for main files.
		    final long connectTime = 5000;  
		   
		        HttpURLConnection connection = null;
		        BufferedInputStream input = null;
		        BufferedOutputStream output = null;
	 			File file = null;
	 		
	 			long nFileLenght = 0;
	 			long nProcess = 0;
	 			int nLastProcess = 0;
	 			int nLeng = 0;
	 		
	 			Log.d("avbngscvx", "downloadImage:  ---------------   555");
	 			if (strLocal == null)
	 			{
			        Message message = handler.obtainMessage();
			        message.what = DOWNLOAD_PROCESS;
			        message.arg1 = 0;
			        handler.sendMessage(message);
	 			}
	 			Log.d("avbngscvx", "downloadImage:  ---------------   666");
	 		
		       try {   
		           URL url = new URL(imageUrl);   
		           connection = (HttpURLConnection)url.openConnection();   
		           connection.setConnectTimeout((int)connectTime);  
		           connection.setReadTimeout(HiDefine.DOWNLOAD_READ_TIMEOUT);
				   connection.setRequestProperty("Accept-Encoding", "identity");
		           connection.setDoInput(true);   
		           connection.setDoOutput(true);   
		           connection.connect();   
			            
		           input = new BufferedInputStream(connection.getInputStream());
			       
		           Log.d("downloader098", "downloadImage:  ----------111---------  " + strImagePath);
		           Log.d("downloader098", "downloadImage:  ----------222---------  " + strTempPath);
		           file = new File(strTempPath);
		           output = new BufferedOutputStream(new FileOutputStream(file));
			            
		           byte[] buf = new byte[BUFFER_SIZE];
			            
		           //获取文件大小
	 			nFileLenght = getContentSize(connection);
	 			
	 			//获取SD卡剩余空间
	 			long s = Environment.getExternalStorageDirectory().getFreeSpace();
	 			
	 			Log.d("avbngscvx", "downloadImage:  ----------------   " + s + "    " + nFileLenght);
	 			// The same free-space check as for main files applies to thumbnails.
	 			if (s < nFileLenght) {
	 				//SD卡空间不足,通知UI
	 				
	 				Log.d("avbngscvx", "downloadImage:  --------------  发送SD卡满消息");
	 				
	 				MesageEvent me = new MesageEvent();
	 		        me.setSDCardFull(true);
	 		        EventBus.getDefault().post(me);
	 				
	 				return bRet;
	 			}
			            
		           int count;
		           while((count = input.read(buf)) > 0) {   
		               output.write(buf, 0, count);
		               output.flush();
		               nProcess += count;
				   
		              //通知进度
				      if (strLocal == null)
				      {
				      	  nLeng = (int)((nProcess*1.0f)/nFileLenght*100);
				          if (nLeng != nLastProcess)
				          {
				        	  Message message = handler.obtainMessage();
				              message.what = DOWNLOAD_PROCESS;
				              message.arg1 = (int)((nProcess*1.0f)/nFileLenght*100);
				              handler.sendMessage(message);
				              nLastProcess = nLeng;
				          }
				      }
		              
				      if ((nProcess >= nFileLenght) || bUndoOperate) {
					      break;
				      }
		           }
		       } catch (MalformedURLException e) {   
		           Log.d("avbngscvx", "downloadImage:  ---------------   777 " + e);
		           e.printStackTrace();
		       } catch (FileNotFoundException e){
		    	   Log.d("avbngscvx", "downloadImage:  ---------------   888 " + e);
		    	   e.printStackTrace();
		       }catch (IOException e) {   
		           Log.d("avbngscvx", "downloadImage:  ---------------   999 " + e);
		           e.printStackTrace();
		       } finally {   
		           try {
		        	   if (input != null) {
				    	   input.close();
		        	   }
		        	   if (output != null) {
				    	   output.close();
				       }
		        	   if (connection != null) {
				    	   connection.disconnect();
				       }
		           } catch (IOException e) {
		        	   e.printStackTrace();
		           }
		       }
		       
		       if (file == null) {
		    	   return bRet;
		       }
			            
		       // The same completeness rule applies: a mismatch or zero length deletes the temp
		       // file and returns false.
		       if ((nProcess != nFileLenght) || (nFileLenght == 0)) {
		    	   if (file.exists()) {
				       if (!file.delete()) {
				       }
		    	   }
		    	   return bRet;
		       }
			   
			   File imageFile;
			   switch (mOption) {
			   case HiDefine.RENAME_OP:
				   int n1 = strImagePath.lastIndexOf(".");
				   String suffixName = strImagePath.substring(n1);
				   String strUrlRename = strImagePath.substring(0, n1) + "_";
				   String strUrlImage = strImagePath;
				   int i1;
				   // Thumbnail calls pass strLocal, so no search runs and the caller's
				   // mRenameCount stays intact.
				   if (strLocal == null)
				   {
				   mRenameCount = 0;
				   if (new File(strUrlImage).exists()) {
					   for (i1 = 1; i1 < 100; i1++) {
						   strUrlImage = strUrlRename + i1 + suffixName;
					       mRenameCount = i1;
					       if (!new File(strUrlImage).exists()) {
						       break;
					       }
				       }
				   }
				   }
				   imageFile = new File(strUrlImage);
				   
				   file.renameTo(imageFile);
				   bRet = true;
				   break;
				   
			   default:
					   
					// Overwrite mode also broadcasts a media scan for the thumbnail.
					imageFile = new File(strImagePath);
					   
				   file.renameTo(imageFile);
				   
					   Uri uri = Uri.fromFile(imageFile);
					   Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
					   sendBroadcast(intent);
					   
					   HomeActivity.scanFile();
					   
				  bRet = true;
				   break;
			   }
		 
		   return bRet;
		}
	 
		/**
		 * Scans header keys by index from 1 (index 0 is the status line, whose key is null) until
		 * one is null. The match on "Content-Length" is case-sensitive, and 0 is returned if it is
		 * absent.
		 */
		private long getContentSize(HttpURLConnection conn) {
			long nRet = 0;
			String mine = "";
			for (int i = 1; ; i++) {
				mine = conn.getHeaderFieldKey(i);
				if (mine == null)
					break;
				if (mine.equals("Content-Length")) {
					nRet = Long.parseLong(conn.getHeaderField(i));
					break;
				}
			} 
			return nRet;
		}
		
	 /**
	  * Downloads each entry in order on a worker thread; after each success it places a .THM
	  * thumbnail next to it, taken from the SSID cache if there is one, or else from the camera.
	  */
	 private void startDownlaod(){
		 
		 Thread downloadFileHandle = new Thread() {
			 
			 public void run() {
				 
				 boolean bSuccess = true;
				 int nSuccess = 0;
				 int nDownload = 0;
				 Message message;
				 String imagePath = "";
				 String localImagePath = "";
				 for (int n = 0; n < mListStrPathPathConnection.size(); n++) {
					 // Posts the 1-based index of the file before it starts.
					 message = handler.obtainMessage();
					 message.what = DOWNLOAD_TOTAL_PROCESS;
					 message.arg1 = n + 1;
					 handler.sendMessage(message);
					
					 HiDefine.PathConnection filePath = mListStrPathPathConnection.get(n);
					 Log.d("453412311", "run:  ------------------    22222");
					 bSuccess = downloadImagePathConnection(filePath, null);
					 
					 // nDownload counts attempts, not successes, so the end check can tell a
					 // completed loop from a cancelled one.
					 nDownload += 1;
					 if (bSuccess) {
						 nSuccess += 1;
						 
						 // The thumbnail URL swaps the last 4 characters for ".THM", so
						 // ".../A001.MP4" becomes ".../A001.THM".
						 imagePath = filePath.mediaModel.getPath().substring(0, filePath.mediaModel.getPath().length() - ".THM".length()) + ".THM";
						
						 int nIndex = imagePath.lastIndexOf("/");
				 		 String imageName = imagePath.substring(nIndex + 1);
				 		 
				 		 // Possible cached thumbnail under "cache/<SSID>/" of the local base
				 		 // directory.
				 		 String strCacheImage = G.localUpdateDataPath.getAbsolutePath() + "/cache/" + strSSID + "/" + imageName.substring(0, imageName.length() - ".THM".length()) + ".THM";
				 		 // The local thumbnail follows the rename suffix: mRenameCount 2 gives
				 		 // "A001_2.THM", and 0 keeps "A001.THM".
				 		 if (mOption == HiDefine.RENAME_OP) {
				 			 if (mRenameCount == 0) {
				 				 localImagePath = G.localUpdateDataPath.getAbsolutePath() + "/cache/" + imageName;
				 			 } else {
				 				 localImagePath = G.localUpdateDataPath.getAbsolutePath() + "/cache/" + imageName.substring(0, imageName.length() - 4) + "_" + mRenameCount + ".THM";
				 			 }
				 		 } else {
				 			 localImagePath = G.localUpdateDataPath.getAbsolutePath() + "/cache/" + imageName.substring(0, imageName.length() - ".THM".length()) + ".THM";
				 		 }

				 		 // When the cache copy is missing or fails, the thumbnail is downloaded to
				 		 // the same local path.
				 		 if (!copyFile(strCacheImage, localImagePath)) {
				 			 downloadImage(imagePath, localImagePath);
				 		 }
				 		 
				 		 // Reset so the next file's thumbnail starts without a suffix.
				 		 mRenameCount = 0;
					 }
					 
					 if (bUndoOperate) {
						 break;
					 }
				 }

				 // The finish message is posted only when every entry was tried and cancel was not
				 // set; exitPropram has already closed the activity on cancel.
				 if ((nDownload == mListStrPathPathConnection.size()) && (!bUndoOperate)) {
					 message = handler.obtainMessage();
					 message.what = DOWNLOAD_FINISH;
					 message.arg1 = nSuccess;
					 message.arg2 = mListStrPathPathConnection.size();
					 handler.sendMessage(message);
				 }
				 mListStrPathPathConnection.clear();
			 }
		 };
		 downloadFileHandle.start();
	 }
	 
	    //复制文件
	    private boolean copyFile(String oldPath, String newPath) {
	    	// Returns true only when the source exists and copying ends without an exception; a
	    	// missing source gives false without touching newPath.
	    	boolean bRet = false;
	    	File oldfile = new File(oldPath);
	    	if (oldfile.exists()) {
	    		bRet = true;
	    		InputStream inStream = null;
	    		FileOutputStream fs = null;
	    		try {    
	    			int bytesum = 0;    
	    			int byteread = 0; 
	    			inStream = new FileInputStream(oldPath); //读入原文件    
	    			fs = new FileOutputStream(newPath);
	    			byte[] buffer = new byte[1024];
	    			   
	    			while ( (byteread = inStream.read(buffer)) != -1) {   
	    				bytesum += byteread; //字节数  文件大小   
	    				// Prints the running byte total after each 1024-byte read.
	    				System.out.println(bytesum);
	    				fs.write(buffer, 0, byteread); 
	    			}  
	    		}   
	    		catch (Exception e) { 
	    		    bRet = false;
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
	    	
	    	return bRet;
	    }
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
 		
	     // Only the back key is handled specially; every other key goes to the default handling.
	     boolean bRet = true;
		 switch (keyCode) {
		 case KeyEvent.KEYCODE_BACK:
			 // In delete mode super is skipped and false returned, so only the flag set by
			 // exitPropram stops the delete loop.
			 if (!exitPropram()) {
				 bRet = false;
			 } else {
		         bRet = super.onKeyDown(keyCode, event);
			 }
			 break;
           
		 default:
		    bRet = super.onKeyDown(keyCode, event);
		    break;
		 }
		
		 return bRet;
	 }
}
