/*
 * Collects constants used across the app: folder names, two lock objects, integer codes for item
 * actions, view ids, messages, Wi-Fi states, dialogs, progress types and download options, plus
 * uppercase file suffixes and network timeouts. PathConnection is a Parcelable record of one path
 * with its selection flag, id, length and media model, so it can travel in Intents and Bundles.
 * Codes are only distinct inside their own group: NOT_CONNECT and DV_DEVICE_LINK are both 0x02,
 * for example, so a value must be read against the group it came from.
 */
package com.selnelor.dv.biz;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnelor.dv.filebrowser.obj.MediaModel;

public class HiDefine {
	public static final String DOWNLOAD_PATH = "download";
	public static final String CHACH_PATH="cache";
	/**
	 * Plain monitor objects; because they are static, code anywhere in the process that
	 * synchronizes on the same one of them is serialized against every other holder of it.
	 */
	public static final Object mBmpAbsLock = new Object();
	public static final Object mFileListLock = new Object();
	/**
	 * Unlike the codes below, these two are not final, so any code can reassign them at runtime.
	 */
	public static int FILEBROESER_TYPE_PHONE = 0x01;
	public static int FILEBROESER_TYPE_DV = 0x02;
	public static final int TYPE_NO_NULL = 0;
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_SHARE = 2;
    public static final int TYPE_DOWNLOAD = 3;
    public static final int TYPE_FILEINFO = 4;
    public static final int TYPE_DLNA_PUSH = 5;
    public static final int TYPE_EDIT = 6;
    public static final int VIDEO_TIME_TEXT_ID = 0x01;
    public static final int SELECT_STATUS_IMG_ID = 0x02;
    public static final int SHOW_PICTURE_IMG_ID = 0x03;
    public static final int SELECT_MASK_LAYER_ID = 0x04;
    public static final int PLAY_ICON_ID = 0x05;
    public static final int PLAY_STATUS_DOWNLOAD = 0x06;
    public static final int OPERATE_WIFI_DISCONNECT = 0x01;
    public static final int OPERATE_WIFI_CONNECT = 0x02;
    public static final int PREVIEW_GET_REMAINDER_FILE = 0x05;
    public static final int PREVIEW_PULL_TO_REFRESH = 0x06;
    public static final int PREVIEW_GET_FILE_LIST = 0x07;
    public static final int PREVIEW_GET_SD_STATE = 0x08;
    public static final int PREVIEW_SWITCH_TO_WIFI = 0x0A;
    /**
     * Wi-Fi result codes: the failures are negative and WIFI_NO_ERROR is zero, so a less-than-zero
     * check catches every failure listed here.
     */
    public static final int WIFI_NO_CONFIG = -1;
    public static final int WIFI_NO_SCAN = -2;
    public static final int WIFI_NO_SSID = -3;
    public static final int WIFI_NO_ERROR = 0;
    public static final int WIFI_UNDO = 0x01;
    public static final int WIFI_CONNECT = 0x02;
    public static final int WIFI_FORGET = 0x03;
    public static final int WIFI_REVERIFY = 0x04;
    public static final int NEXT_PAGE = 0x02;
    public static final int BACK_PAGE = 0x01;
    public static final int MENU_SHOW_TIME = 10;
    public static final int ERROR_TOUCH_MOVE = 10;
    public static final int NOT_DV = 0x01;
    public static final int NOT_CONNECT = 0x02;
    public static final int DV_DEVICE_LINK = 0x02;
    public static final int INTERNET_LINK = 0x01;
    public static final String DV_NETWORK_PREFIX = "3516A";
    public static final String DV_NETWORK_PREFIX2 = "himc";
    
    public static final String DV_NETWORK_PREFIX3 = "YUTU";
    public static final int DLG_POPUP_FOR_WINDOW = 0x01;
    public static final int DLG_SWITCH_IMAGE = 0x02;
    public static final int DLG_FOR_DELETE_CONFIRM = 0x03;
    public static final int DLG_FOR_DOWNLOAD_EXCEPTION = 0x05;
    public static final int DLG_FOR_PROGRESS_PATH_LIST = 0x04;
    public static final int POPUP_MENU = 0x01;
    public static final int BROWSER_MENU = 0x00;
    /**
     * HiDownloadFile.downloadFileDialg treats SKIP_OP specially by downloading only files with no
     * local copy; RELOAD_OP and any other value, RENAME_OP included, hand over the whole path
     * list.
     */
    public static final int SKIP_OP = 0x03;
    public static final int RELOAD_OP = 0x01;
    public static final int RENAME_OP = 0x02;
    /**
     * Suffixes are uppercase; HiDownloadFile matches ".MP4" and ".LRV" with case-sensitive String
     * methods, so lowercase names are left unchanged there.
     */
    public static final String FILE_SUFIX_MP4=".MP4";
    public static final String FILE_SUFIX_JPG=".JPG";
    public static final String FILE_SUFIX_LRV=".LRV";
    public static final String FILE_SUFFIX_THM=".THM";
    public static final String DOWNLOAD_APK_PATH="apk";
    /**
     * Sent as the "progressType" extra to DlgForDeleteProcessActivity: HiDeleteFile uses
     * PROGRESS_DELETE and HiDownloadFile uses PROGRESS_DOWNLOAD.
     */
    public static final int PROGRESS_DELETE = 0x01;
    public static final int PROGRESS_DOWNLOAD = 0x02;
    public static final int HIDE_TOOLBAR = 0x03;

    public static final int REFRESH_HEAD = 0x02;
    public static final int DOWNLOAD = 0x03;
    public static final int LONG_CLICK = 0x02;
    public static final int SHORT_CLICK = 0x01;
    public static final int DOUBLE_CLICK_TIME = 350;
    public static final int DOWNLOAD_CONNECT_TIMEOUT = 5000;
    public static final int DOWNLOAD_READ_TIMEOUT = 6000;
    
    public static class PathConnection implements Parcelable {
		public String  strPath;
		public boolean bSelect = false;
		public int     nPathID;
		public long    length;
		public MediaModel  mediaModel;

		public PathConnection() {

		}

		/**
		 * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
		 * field means changing both methods together.
		 */
		protected PathConnection(Parcel in) {
			strPath = in.readString();
			bSelect = in.readByte() != 0;
			nPathID = in.readInt();
			length = in.readLong();
			// MediaModel's class loader is needed so the nested Parcelable can be recreated.
			mediaModel = in.readParcelable(MediaModel.class.getClassLoader());
		}

		/**
		 * Android finds a Parcelable's factory through this public static field named CREATOR.
		 */
		public static final Creator<PathConnection> CREATOR = new Creator<PathConnection>() {
			@Override
			public PathConnection createFromParcel(Parcel in) {
				return new PathConnection(in);
			}

			@Override
			public PathConnection[] newArray(int size) {
				return new PathConnection[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(strPath);
			dest.writeByte((byte) (bSelect ? 1 : 0));
			dest.writeInt(nPathID);
			dest.writeLong(length);
			dest.writeParcelable(mediaModel, flags);
		}
	}
}
