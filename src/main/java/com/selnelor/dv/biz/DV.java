package com.selnelor.dv.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.selnelor.dv.ui.model.CameraInfors;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DV {
    private final static String TAG = "DV";
    /**
     * This is the page size for getAllFileNames, the number of files requested per getFileList
     * call.
     */
    private static final int MAX_GET_FILE_COUNT = 100;
    // stroage local setting parameters
    public Prefer prefer;
    /**
     * This field is volatile so a change made on one thread is seen by readers on other threads.
     */
    public volatile boolean isSleeping;

    public static CameraInfors cameraInfors;

    String CurItemValue = "";

    public static boolean IsConnectCamera = false;

    public int Nomode;

    public int workStateStr;

    public String Strmode;

    // camera's IP
    public String ip;
    public String macAddress;
    private String defaultIP;
    // sd card informations
    public Common.SdCardInfo sdCardInfo;
    // camera's battery informations
    public Common.BatteryInfo batteryInfo;
    // camera's main attributions
    public Common.DeviceAttr deviceAttr;
    // the work state
    public int workState;
    public String capability;
    // The working mode configurations
    public WorkModeConfig modeConfig;

    private boolean IsSouport = false;

    public boolean isDownloadBigVideo() {
        boolean isBigVideo = false;
        // A null or unrecognised value is reset to "Small" in memory only, not in
        // SharedPreferences. Only "Big" returns true.
        if (prefer.downloadVideo == null) {
            prefer.downloadVideo = "Small";
        } else if (prefer.downloadVideo.equals("Big")) {
            isBigVideo =  true;
        } else if (prefer.downloadVideo.equals("Small")) {
            isBigVideo =  false;
        } else {
            prefer.downloadVideo = "Small";
        }
        return isBigVideo;
    }

    public boolean isPreviewBigBitRate() {
        boolean isBigBitrate = false;
        // This follows the same rule as isDownloadBigVideo. Null or unknown values become "Small",
        // and only "Big" returns true.
        if (prefer.previewVideo == null) {
            prefer.previewVideo = "Small";
        } else if (prefer.previewVideo.equals("Big")) {
            isBigBitrate =  true;
        } else if (prefer.previewVideo.equals("Small")) {
            isBigBitrate =  false;
        } else {
            prefer.previewVideo = "Small";
        }
        return  isBigBitrate;
    }

    public DV(String ip) {
        this.setIP(ip);
        macAddress = null;
        // defaultIP keeps the address passed at construction, so getDefaultIP still returns it
        // after setIP changes ip.
        defaultIP = ip;
        Nomode = 0;
        Strmode = "NormalVideo";
        workState = 3;
        sdCardInfo = null;
        batteryInfo = null;
        deviceAttr = new Common.DeviceAttr();
        modeConfig = new WorkModeConfig();
        prefer = new Prefer();
        isSleeping = false;
        capability = "";

    }

    /**
     * Load local preferences in context
     * @param context The application context
     */
    public void loadLocalPreferences(Context context) {
        // The defaults apply when a key has never been stored. The "download_video" key is the one
        // setDownloadViewSize writes.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefer.photoResolution = sharedPreferences.getString("photo_resolution", "1080P");
        this.prefer.downloadVideo = sharedPreferences.getString("download_video", "Small");
        this.prefer.previewVideo = sharedPreferences.getString("preview_video", "Small");
        this.prefer.soundPrompt = sharedPreferences.getBoolean("sound_prompt", true);
    }

    public static void setDownloadViewSize(Context context, String downloadSize) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("download_video", downloadSize);
        // commit writes synchronously. This does not update prefer on any DV instance;
        // loadLocalPreferences must run again to pick up the value.
        editor.commit();
    }

    /**
     * Load working mode config parameters from camera
     */
    public void loadRemoteWorkModeConfig() {
        modeConfig.videoNormalResolutionValues = getCapability(20, 0);
        modeConfig.videoNormalResolution = getParameter(20, 0);
        modeConfig.videoLoopResolutionValues = getCapability(21, 0);
        modeConfig.videoLoopResolution = getParameter(21, 0);
        modeConfig.videoLoopTypeValues = getCapability(21, 7);
        modeConfig.videoLoopType = getParameter(21, 7);
        modeConfig.videoTimelapseResolutionValues = getCapability(22, 0);
        modeConfig.videoTimelapseResolution = getParameter(22, 0);
        modeConfig.videoTimelapseIntervalValues = getCapability(22, 1);
        modeConfig.videoTimelapseInterval = getParameter(22, 1);
        // judge whether camera is 3559 device
        if (deviceAttr.name != null && deviceAttr.name.contains("3559")) {
            modeConfig.videoPhotoModeValues = getCapability(23, 6);
            modeConfig.videoPhotoMode = getParameter(23, 6);
            modeConfig.videoPhotoLapseInteralValues = getCapability(23, 1);
            modeConfig.videoPhotoLapseInteral = getParameter(23, 1);
        } else {
            modeConfig.videoPhotoVideoResolutionValues = getCapability(23, 5);
            modeConfig.videoPhotoVideoResolution = getParameter(23, 5);
            modeConfig.videoPhotoPhotoResolutionValues = getCapability(23, 4);
            modeConfig.videoPhotoPhotoResolution = getParameter(23, 4);
            modeConfig.videoPhotoSnapModeValues = getCapability(23, 2);
            modeConfig.videoPhotoSnapMode = getParameter(23, 2);
            modeConfig.videoPhotoSnapIntervalValues = getCapability(23, 3);
            modeConfig.videoPhotoSnapInterval = getParameter(23, 3);
        }
        modeConfig.videoSlowResolutionValues = getCapability(24, 0);
        modeConfig.videoSlowResolution = getParameter(24, 0);
        modeConfig.photoSingleResolutionValues = getCapability(0, 0);
        modeConfig.photoSingleResolution = getParameter(0, 0);
        modeConfig.photoSingleSceneValues = getCapability(0, 2);
        modeConfig.photoSingleScene = getParameter(0, 2);
        modeConfig.photoTimerResolutionValues = getCapability(1, 0);
        modeConfig.photoTimerResolution = getParameter(1, 0);
        modeConfig.photoTimerSceneValues = getCapability(1, 2);
        modeConfig.photoTimerScene = getParameter(1, 2);
        modeConfig.photoTimerTimeValues = getCapability(1, 1);
        modeConfig.photoTimerTime = getParameter(1, 1);
        modeConfig.photoRawResolutionValues = getCapability(2, 0);
        modeConfig.photoRawResolution = getParameter(2, 0);
        modeConfig.multiBurstResolutionValues = getCapability(10, 0);
        modeConfig.multiBurstResolution = getParameter(10, 0);
        modeConfig.multiBurstRateValues = getCapability(10, 1);
        modeConfig.multiBurstRate = getParameter(10, 1);
        Log.d(TAG, String.format("Burst Values:%s, value:%s", modeConfig.multiBurstRateValues,modeConfig.multiBurstRate));
        // No value was got
        if (modeConfig.multiBurstRateValues == null)
        {
            modeConfig.multiBurstRateValues = "";
        }
        if (modeConfig.multiBurstRate == null)
        {
            modeConfig.multiBurstRate = "";
        }
        // The membership test matches whole entries of the comma-joined list, so a rate of "1"
        // is not present in "3,10".
        if (!modeConfig.multiBurstRateValues.equals("") &&
                (modeConfig.multiBurstRate.equals("") || !("," + modeConfig.multiBurstRateValues + ",").contains("," + modeConfig.multiBurstRate + ","))
                ) {
            // When the camera offers rates but the current one is empty or not found, the first
            // offered value is written back to the camera. For example, values "3,5,10" with rate
            // "" sets "3". The new app skips this write.
            String[] values = modeConfig.multiBurstRateValues.split(",");
            if (values != null && values.length > 0 && !CameraParmeras.IsNewAPP )
            {
                setParameter(10, 1, values[0]);
                modeConfig.multiBurstRate = values[0];
            }
        }

        modeConfig.multiTimelapseResolutionValues = getCapability(11, 0);
        modeConfig.multiTimelapseResolution = getParameter(11, 0);
        modeConfig.multiTimelapseIntervalValues = getCapability(11, 2);
        modeConfig.multiTimelapseInterval = getParameter(11, 2);
        modeConfig.multiContinuousResolutionValues = getCapability(12, 0);
        modeConfig.multiContinuousResolution = getParameter(12, 0);
        modeConfig.multiContinuousRateValues = getCapability(12, 3);
        modeConfig.multiContinuousRate = getParameter(12, 3);
    }

    public void setSomeParmes()
    {

    }

        /**
         * Load preference values from camera
        *
        */
    public void loadRemotePreferences() {
        // Capabilities must be fetched first because supportWorkMode below reads the capability
        // string.
        getDevCapabilities();
        if (CameraParmeras.IsNewAPP)
        {
            getWorkModeNewApp();
        }
        else
        {
            getWorkMode();
        }
        // getting and setting camera's video timelapse recored or not
        int recordTimelapse = getRecordTimelapseInfo();

        // Each value below replaces the stored preference only when the camera returns something
        // usable. On failure or an out-of-range value, the previous preference is kept.
        if (recordTimelapse >= 0) {
            prefer.recordTimelapse = recordTimelapse;
        }
        // getting and setting camera whether led is flicker or not, for new app is true
        Boolean ledFlicker = getLedState();

        if (ledFlicker != null) {
            prefer.ledFlicker = ledFlicker;
        }

        // In the new app, supportWorkMode depends on IsSouport, which only getItemListName sets.
        if (supportWorkMode() && !CameraParmeras.IsNewAPP) {
            loadRemoteWorkModeConfig();
        }
        if (!CameraParmeras.IsNewAPP)
        {
            Map<String, String> infoMap = new TreeMap<String, String>();
            int iRet = getVideoInfo(infoMap);
            // getting and setting camera's video resolution and frame rate
            if (iRet == 0) {
                String resolution = infoMap.get("resolution");
                if (resolution != null) {
                    prefer.videoResolution = resolution;
                }
                String fps = infoMap.get("fps");
                if (fps != null) {
                    prefer.frameRate = fps;
                }
            }

            // getting and setting camera's view field of value
            iRet = getViewField();
            // Only 150 and 170 are accepted as a field of view. Any other result, including an
            // error code, leaves the preference unchanged.
            if (iRet == 170 || iRet == 150) {
                prefer.fieldOfView = Integer.toString(iRet);
            }

            // getting and setting camera's Upside or not
            Boolean imageUpsidedown = getFlip();
            if (imageUpsidedown != null) {
                prefer.imageUpsidedown = imageUpsidedown.booleanValue();
            }

            // getting and setting screen auto sleep time
            iRet = getScreenAutoSleep();
            if (iRet >= 0) {
                prefer.screenAutoSleep = iRet;
            }

            // getting and setting camera's video mode
            String videoMode = getVideoMode();
            if (videoMode != null) {
                prefer.videoMode = videoMode;
            }

            // getting and setting camera's boot action when the user power the camera on
            String bootAction = getBootAction();
            if (bootAction != null) {
                prefer.bootAction = bootAction;

            }

            //getting and setting camera's multi burst mode time and count
            Map<String, Integer> map = new TreeMap<>();
            iRet = getBurstInfo(map);
            if (iRet == 0) {
                Integer time = map.get("time");
                Integer count = map.get("count");
                if (time != null && count != null) {
                    prefer.burstTime = time;
                    prefer.burstCount = count;
                    Log.d(TAG, "loadRemotePreferences: ");
                }
            }

            // getting and setting camera's timelapse interval time

            iRet = getTimelapseInfo();
            if (iRet > 0) {
                prefer.timelapseInterval = iRet;
            }

            // getting and setting camera's timer info
            iRet = getTimerInfo();
            if (iRet > 0) {
                prefer.timerCountDown = iRet;
            }

            // getting and setting camera's auto shut down mode
            iRet = getAutoShutdown();
            if (iRet >= 0) {
                prefer.autoShutdown = Integer.toString(iRet);
            }

            // getting and setting camera's recored audio or not
            Boolean audioMode = getAudioEncode();
            if(audioMode != null)
            {
                prefer.audioCodec = audioMode.booleanValue();
            }

            // getting and setting camera's spot metering or not
            Boolean smeter = getSpotMeter();
            if(smeter != null)
            {
                prefer.spotMetering = smeter.booleanValue();
            }

            // getting and setting camera's photo mode, time tag or not
            Boolean timetg = getTimeOsd();
            if(timetg != null)
            {
                prefer.timeTag = timetg.booleanValue();
            }

            // getting and setting camera's buzzer prompt
            Boolean buzzerPrompt = getBuzzerState();
            if (buzzerPrompt != null) {
                prefer.buzzerPrompt = buzzerPrompt;
            }

            iRet = getScreenBrightness();
            if (iRet > 0) {
                prefer.screenBrightness = iRet;
            }

            iRet = getPowerOnUiMode();
            // The range 0..4 matches the check in setPowerOnUiMode.
            if (iRet >= 0 && iRet <= 4) {
                prefer.powerOnUiMode = iRet;
            }
        }
    }

    private void getWorkModeNewApp()
    {
        // This updates Strmode only; Nomode is left unchanged in the new app mode.
        Strmode = HttpProxy.getCurrentWorkModel();
    }

    public String getVideoRtspURL() {
        StringBuilder rtsp = new StringBuilder();

        rtsp.append("rtsp://");
        rtsp.append(ip);
        rtsp.append(":554/livestream/");

        if (this.isPreviewBigBitRate()) {
            rtsp.append("11");
        } else {
            rtsp.append("12");
        }

        Log.e(TAG, "rtsp url:" + rtsp.toString());
        return rtsp.toString();
    }

    public String getVideoHttpURL() {
        StringBuilder http = new StringBuilder();
        http.append("http://");
        http.append(this.getIP());
        http.append(":80/");
        // This uses the same stream numbers as the RTSP URL, 11 for big and 12 for small, followed
        // by the query string.
        if (this.isPreviewBigBitRate()) {
            http.append("11?");
        } else {
            http.append("12?");
        }
        http.append("trans=tcp&action=play&media=video_data");
        return http.toString();
    }

    public String getDownloadPath() {
        StringBuilder downloadPath = new StringBuilder();
        downloadPath.append("http://");
        downloadPath.append(this.getIP());
        downloadPath.append("/");
        return downloadPath.toString();
    }

  /**
   * Executes a camera command by a ID
   *
   * @param iCommandID The ID of the command to be executed.
   * @return The result of the command
   */
    public Common.Result executeCommand(int iCommandID) {
        // In the new app mode every command ID of 10 or more collapses to 0 when even and 1 when
        // odd, so 10 and 12 become 0 and 11 and 13 become 1. IDs below 10 pass through unchanged.
        if (CameraParmeras.IsNewAPP)
        {
            if (iCommandID >= 10)
            {
                if (iCommandID % 2 == 0)
                {
                    iCommandID = 0;
                }
                else
                {
                    iCommandID = 1;
                }
            }
        }
        return Command.executeCommand(ip, iCommandID);
    }


    /**
     * Gets the video and photos list
     *
     * @param fileStartIndex Start index of the first file to be get
     * @param fileStopIndex  Stop index of the last file to be get
     * @param listFiles        List for storing the files
     * @return The number of parsed files
     */
    public int getFileList(int fileStartIndex, int fileStopIndex, ArrayList<MediaModel> listFiles) {
        return RemoteFileManager.getFileList(ip, fileStartIndex, fileStopIndex, listFiles);
    }


    /**
     * Gets the files or folders count on camera
     *
     * @return -1 if the start executing is failed or, otherwise the files count
     */
    public int getFileCount() {
        return RemoteFileManager.getFileCount(ip);
    }


    /**
     * Gets all the files name and path
     *
     * @param listFiles get files in camrea and save in listFiles.
     * @return count of parsed files, or -1 if the file count can't be got
     */
    public int getAllFileNames(ArrayList<MediaModel> listFiles) {
        int iCount = 0;

        int iSum = RemoteFileManager.getFileCount(ip);

        if (iSum < 0) {
            return -1;
        } else {

            // Indices are 1-based and inclusive, fetched in pages of MAX_GET_FILE_COUNT. For 250
            // files this asks for 1-100, 101-200 and 201-300, so the last page may ask past the
            // count. A count of 0 makes no request and returns 0.
            for (int i = 1; i <= iSum; i += MAX_GET_FILE_COUNT) {
                iCount += RemoteFileManager.getFileList(ip, i, i + MAX_GET_FILE_COUNT - 1, listFiles);
            }
        }

        return iCount;
    }


    /**
     * Gets the media file's information
     *
     * @param filePath   Path of the file on remote camera
     * @param fileInfoMap Map data strut for storing information, Not for null
     * @return The result of the request
     */
    public int getFileInfo(String filePath, Map<String, String> fileInfoMap) {
        return RemoteFileManager.getFileInfo(ip, filePath, fileInfoMap);
    }

    /**
     * Deletes a media file
     *
     * @param filePath Path of the file on remote camera
     * @return 0 if the file is deleted
     */
    public int deleteFile(String filePath) {
        return RemoteFileManager.deleteFile(ip, filePath);
    }


    /**
     * Deletes some files
     *
     * @param filePaths filePaths Path of the files on remote camera
     * @return the number of files that delete successfully
     */
    public int deleteFiles(List<String> filePaths) {
        int iCount = 0;

        for (String path : filePaths) {
            // A failed deletion does not stop the loop. Only results equal to 0 are counted, so
            // the return can be less than filePaths.size().
            int iRet = RemoteFileManager.deleteFile(ip, path);
            if (iRet == 0) {
                iCount++;
            }

        }
        return iCount;
    }

    /**
     * Gets the video resolution and frame rate
     *
     * @param infoMap Map data strut for storing resolution and frame rate.
     *                 Not be null
     *                 Sample: infoMap.get("resolution") returns resolution.
     *                     infoMap.get("fps") returns frame rate
     * @return 0 if the information is got
     */
    public int getVideoInfo(Map<String, String> infoMap) {
        return Setting.getVideoInfo(ip, infoMap);
    }

    /**
     * Sets the video resolution and frame rate
     *
     * @param resolution resolution to be set
     * @param frameRate  frame rate to be set
     * @return The result of the setting
     */
    public int setVideoInfo(String resolution, int frameRate) {
        return Setting.setVideoInfo(ip, resolution, frameRate);
    }

    /**
     * Gets the camera battery information
     *
     * @return -1 if the start executing is failed, otherwise 0.
     */
    public int getBatteryInfo() {
        int iResult = -1;

        Common.BatteryInfo batteryInfor = Setting.getBatteryInfo(ip);

        // A failed query clears any previously stored battery information rather than keeping
        // stale data.
        if (batteryInfor == null) {
            batteryInfo = null;
            iResult = -1;
        } else {
            batteryInfo = batteryInfor;
            Log.d("tagying", "run: -----------------------------  dv.getBatteryInfo()是空的     " + batteryInfo.capactiy);
            iResult = 0;
        }
        return iResult;
    }


    /**
     * Requests the camera work state
     *
     * @return 0
     */
    public int getWorkState() {
        // The result of the request is discarded, so this always returns 0.
        Setting.getWorkState(ip);
        return 0;
    }


    /**
     * Gets the sd card information
     *
     * @return -1 if the start executing is failed, otherwise 0.
     */
    public int getSdCardInfo() {

        int iResult = -1;
        Common.SdCardInfo sdInfor = Setting.getSdState(ip);
        // A failed query clears the previous sdCardInfo.
        if (sdInfor == null) {
            sdCardInfo = null;
            Log.d("789789", "getSdCardInfo:  ------------------  infor  FAILURE");
            iResult = -1;
        } else {
            Log.d("789789", "getSdCardInfo:  -------------   " + sdInfor.sdState);
            sdCardInfo = sdInfor;
            iResult = 0;
        }
        return iResult;
    }


    public String getIP() {
        return ip;
    }


    public void setIP(String ip) {
        this.ip = ip;
    }


    /**
     * Gets the field view of camera
     *
     * @return the field view, such as 150 or 170
     */
    public int getViewField() {
        return Setting.getViewField(ip);
    }


    /**
     * Sets the field view of camera
     *
     * @param viewAngel view value to be set, such as 150 or 170
     * @return The result of the setting
     */
    public int setViewField(int viewAngel) {
        return Setting.setViewField(ip, viewAngel);
    }


    /**
     * Gets the status of loop recording
     *
     * @return the TRUE or FALSE, or null if it can't be got
     */
    public Boolean getLoopRecord() {
        return Setting.getLoopRecord(ip);
    }


    /**
     * Sets the loop recording is on/off
     *
     * @param isOpen true to turn loop recording on
     * @return The result of the setting
     */
    public int setLoopRecord(boolean isOpen) {
        return Setting.setLoopRecord(ip, isOpen);
    }


    /**
     * Gets whether upside the videos or not
     *
     * @return TRUE or FALSE, or null if it can't be got
     */
    public Boolean getFlip() {
        return Setting.getFlip(ip);
    }


    /**
     * Sets the upside recording is on/off
     *
     * @param isUpsideDown to be set
     * @return The result of the setting
     */
    public int setFlip(boolean isUpsideDown) {
        return Setting.setFlip(ip, isUpsideDown);
    }


    /**
     * Gets the parameters of multi-burst mode
     *
     * @param map Map data strut for storing the "time" and "count" parameters
     * @return 0 if the parameters are got
     */
    public int getBurstInfo(Map<String, Integer> map) {
        return Setting.getBurstInfo(ip, map);
    }


    /**
     * Sets the parameters of multi-burst mode, exclude burst rate
     *
     * @param time  to be set
     * @param count to be set
     * @return The result of the setting
     */
    public int setBurstInfo(int time, int count) {
        return Setting.setBurstInfo(ip, time, count);
    }


    /**
     * Gets the timelapse interval
     *
     * @return timelapse interval
     */
    public int getTimelapseInfo() {
        return Setting.getTimelapseInfo(ip);
    }


    /**
     * Sets the timelapse interval
     *
     * @param interval timelapse interval to be set
     * @return The result of the setting
     */
    public int setTimelapseInfo(int interval) {
        return Setting.setTimelapseInfo(ip, interval);
    }


    /**
     * Gets timer in timer photo mode
     *
     * @return Timer in timer photo mode.
     */
    public int getTimerInfo() {
        return Setting.getTimerInfo(ip);
    }


    /**
     * Sets timer in timer photo mode
     *
     * @param time timer to be set
     * @return The result of the setting
     */
    public int setTimerInfo(int time) {
        return Setting.setTimerInfo(ip, time);
    }


    /**
     * Gets the record timelapse setting
     *
     * @return The record timelapse value, negative if it can't be got
     */
    public int getRecordTimelapseInfo() {
        return Setting.getRecordTimelapseInfo(ip);
    }


    /**
     * Sets the record timelapse setting
     *
     * @param mode The record timelapse value
     * @return The result of the setting
     */
    public int setRecordTimelapseInfo(int mode) {
        return Setting.setRecordTimelapseInfo(ip, mode);
    }


    /**
     * Gets a string represents boot device in which mode.
     *
     * @return NULL if the start executing is failed, otherwise a string
     */
    public String getBootAction() {

        return Setting.getBootAction(ip);
    }


    /**
     * Sets a string represents boot device in which mode.
     *
     * @param action A string represents which mode will be enter after system boot.
     * @return The result of the setting
     */
    public int setBootAction(String action) {
        return Setting.setBootAction(ip, action);
    }


    /**
     * Gets whether use an audio codec for video recording
     *
     * @return null if the start executing is failed, otherwise a TRUE of FALSE is returned.
     */
    public Boolean getAudioEncode() {
        return Setting.getAudioEncode(ip);
    }


    /**
     * Sets whether use an audio codec for video recording
     *
     * @param isOpen a TRUE means use audio codec, a FALSE will ignore.
     * @return The result of the setting
     */
    public int setAudioEncode(boolean isOpen) {
        return Setting.setAudioEncode(ip, isOpen);
    }


    /**
     * Gets the current video mode of the camera
     *
     * @return NULL if the mode can't be got, otherwise a string that represents video mode
     */
    public String getVideoMode() {
        return Setting.getVideoMode(ip);
    }


    /**
     * Sets the current video mode of the camera
     *
     * @param mode the video mode to be set
     * @return The result of the setting
     */
    public int setVideoMode(String mode) {
        return Setting.setVideoMode(ip, mode);
    }


    /**
     * Gets the device attribute, such as version, type, name and serial number.
     *
     * @param deviceAttr The strust is store data to
     * @return -1 if the start executing is failed or no name is got, otherwise 0
     */
    public int getDeviceAttr(Common.DeviceAttr deviceAttr) {
        Map<String, String> atributes = new TreeMap<String, String>();
        // The parameter shadows the deviceAttr field, so only the object passed in is filled.
        int iCode = Setting.getDeviceAttr(ip, atributes);

        if (-1 != iCode) {
            String str = atributes.get("name");
            // A missing name fails the whole call with -1. The other attributes are optional, and
            // absent ones keep their previous values.
            if (str != null) {
                deviceAttr.name = str;
            } else
                return -1;

            str = atributes.get("serialnum");
            if (str != null) {
                deviceAttr.serialNum = str;
            }

            str = atributes.get("softversion");
            if (str != null) {
                deviceAttr.softVersion = str;
            }

            str = atributes.get("hardversion");
            if (str != null) {
                deviceAttr.hardVersion = str;
            }

            str = atributes.get("type");
            if (str != null) {
                deviceAttr.type = str;
            }

            iCode = 0;
        }
        return iCode;
    }

    /**
     * Set up time as phone time
     *
     * @return The result of the setting
     */
    public int setPhoneTime2Camera() {
        // A new GregorianCalendar holds the phone's current time in its default time zone.
        GregorianCalendar cal = new GregorianCalendar();
        return Setting.setSystemTime(ip, cal);
    }


    /**
     * Gets whether camera use spot meter
     *
     * @return NULL if the capability have not this function, otherwise TRUE or FALSE
     */
    public Boolean getSpotMeter() {
        return Setting.getSpotMeter(ip);
    }


    /**
     * Sets whether use spot meter
     *
     * @param isOpen A TRUE means using spot meter, otherwise FALSE
     * @return The result of the setting
     */
    public int setSpotMeter(boolean isOpen) {
        return Setting.setSpotMeter(ip, isOpen);
    }


    /**
     * Gets whether use time tag or not
     *
     * @return Return TRUE means use timetag, otherwise FALSE, or NULL if it can't be got
     */
    public Boolean getTimeOsd() {
        return Setting.getTimeOsd(ip);
    }


    /**
     * Sets whether use time tag or not
     *
     * @param isOpen A TRUE means using time tag, otherwise FALSE
     * @return The result of the setting
     */
    public int setTimeOsd(boolean isOpen) {
        return Setting.setTimeOsd(ip, isOpen);
    }

    /**
     * Gets led state
     *
     * @return true if the camera open led, always true for new app
     */
    public Boolean getLedState() {
        Log.d("908908809", "getLedState:  ----------------- IsNewDevice    " + CameraParmeras.IsNewAPP);

        // In the new app mode the camera is not queried and true is always returned. Otherwise the
        // result may be null when it can't be got.
        Boolean result = false;
        if (CameraParmeras.IsNewAPP)
        {
            Log.d("908908809", "getLedState:  ----------------- IsNewDevice   true ");
            result = true;
        }
        else
        {
            result = Setting.getLedState(ip);
        }
        return result;
    }


    /**
     * Sets led state
     *
     * @param isOpen true means camera open led, else the camera close led.
     * @return The result of the setting
     */
    public int setLedState(boolean isOpen) {
        return Setting.setLedState(ip, isOpen);
    }


    /**
     * Gets whether camera is buzzer
     *
     * @return NULL if the capability have not this function, otherwise TRUE or FALSE
     */
    public Boolean getBuzzerState() {
        return Setting.getBuzzerState(ip);
    }


    /**
     * Sets buzzer state
     *
     * @param isOpen A TRUE means open buzzer, otherwise FALSE
     * @return The result of the setting
     */
    public int setBuzzerState(boolean isOpen) {
        return Setting.setBuzzerState(ip, isOpen);
    }

    /**
     * Deletes all files in the system
     *
     * @return The result of the deletion
     */
    public int deleteAllFiles() {
        return RemoteFileManager.deleteAllFiles(ip);
    }


    /**
     * device upgarde
     *
     * @return The result of the upgrade request
     */
    public int upgrade() {
        // The upgrade request goes through RemoteFileManager, not Setting.
        return RemoteFileManager.upgrade(ip);
    }

    /**
     * device format sd card
     *
     * @return 0 if the sd card status is "1" after formatting, otherwise -1
     */
    public int formatSdCard(Map<String, String> infoMap) {
        int iCode = -1;

        // A null map is replaced by a local one, so the caller simply does not see the returned
        // fields.
        if (infoMap == null)
            infoMap = new TreeMap<String, String>();

        // The return value of the format request is ignored. Success is decided only by "sdstatus"
        // being "1" in the reply.
        RemoteFileManager.formatSdCard(ip, infoMap);

        String value = infoMap.get("sdstatus");
        if (value != null && value.equals("1")) {
            iCode = 0;
        } else
            iCode = -1;


        return iCode;
    }

    /**
     * device restore factory settings
     */
    public void restoreFactorySettings() {
        Setting.restoreFactorySettings(ip);
    }


    /**
     * set wifi ssid and password setting
     */
    public void setWifiSsidPassword(String ssid, String password) {
        Setting.setWifi(ip, ssid, password);
    }


    /**
     * @param ssid     The STA's ssid.
     * @param password The STA's password.
     * @return The result of the setting
     */
    public int setWifiToSta(String ssid, String password) {
        return Setting.setWifiToSta(ip, ssid, password);
    }


    /**
     * Set wifi to AP mode.
     *
     * @return The result of the setting
     */
    public int setWifiToAp() {
        return Setting.setWifiToAp(ip);
    }


    /**
     * Get camera auto shutdown time
     *
     * @return the auto shutdown time, negative if it can't be got
     */
    public int getAutoShutdown() {
        return Setting.getAutoShutdown(ip);
    }


    /**
     * Set camera auto shutdown time
     *
     * @return The result of the setting
     */
    public int setAutoShutdown(int time) {
        return Setting.setAutoShutdown(ip, time);
    }


    /**
     * Get screen auto sleep time
     */
    public int getScreenAutoSleep() {
        return Setting.getScreenAutoSleep(ip);
    }


    /**
     * Set screen auto sleep time
     */
    public int setScreenAutoSleep(int time) {
        return Setting.setScreenAutoSleep(ip, time);
    }


    public int getScreenBrightness() {
        return Setting.getScreenBrightness(ip);
    }


    public int setScreenBrightness(int brightness) {
        return Setting.setScreenBrightness(ip, brightness);
    }


    public int getPowerOnUiMode() {
        return Setting.getPowerOnUiMode(ip);
    }


    public int setPowerOnUiMode(int uimode) {
        // Values outside 0..4 are rejected with -1 without contacting the camera.
        if (uimode < 0 || uimode > 4)
            return -1;
        return Setting.setPowerOnUiMode(ip, uimode);
    }


    public String getDefaultIP() {
        return defaultIP;
    }


    public int sleep() {
        return Setting.sleep(ip);
    }


    public int wakeup() {
        int iStatus = -1;

        // A null or unparseable MAC returns -1 without sending anything.
        if (macAddress == null) {
            Log.d("DV", "MAC address is null, wakeup failed");
        } else {
            byte[] macBytes = Setting.macAddres2ByteArray(macAddress);
            if (macBytes == null) {
                Log.d("DV", "MAC address is invalid, wakeup aborted, MAC:" + macAddress);
            } else {
                Log.d("DV", "wake up , MAC:" + macAddress);
                Setting.wakeupDevice(ip, macBytes);
                // A return of 0 means the wake request was sent, not that the device has woken.
                iStatus = 0;
            }
        }
        return iStatus;
    }


    public int setBitRate(int bitrate) {
        return Setting.setBitRate(ip, bitrate);
    }


    public int getBitRate() {
        return Setting.getBitRate(ip);
    }


    public int setWifiChannel(int channel) {
        return Setting.setWifiChannel(ip, channel);
    }


    public int getWifiChannel() {
        return Setting.getWifiChannel(ip);
    }

    public String getDevCapabilities() {
        capability = Setting.getDevCapabilities(ip);
        Log.d("456465312", "getDevCapabilities:  ------------------   " + capability);
        return capability;
    }


    public boolean supportWakeSleep() {
        // Wake/sleep is supported if the capability string mentions "standby" or the device type
        // is exactly "117".
        return (capability != null && capability.contains("standby")) ||
                (deviceAttr != null && "117".equals(deviceAttr.type));
    }


    public boolean supportWorkMode() {
        boolean ret = false;
        if (CameraParmeras.IsNewAPP)
        {
            // IsSouport starts false, is set true only by getItemListName, and is never reset.
            ret = IsSouport;
        }
        else
        {
            ret = (capability != null && capability.contains("workmode"));
        }
        return ret;
    }


    /**
     * Gets the work mode and stores it in Nomode
     *
     * @return 0 if the work mode is got, otherwise -1
     */
    public int getWorkMode() {
        Map<String, String> xmlMap = new TreeMap<String, String>();
        int iResult = -1;

        Setting.getWorkMode(ip, xmlMap);
        Log.d("453425421", "getWorkMode:  ---------------   " + xmlMap.toString());
        // A missing "workmode" key makes parseInt throw NumberFormatException. In that case this
        // returns -1 and Nomode keeps its old value.
        try {
            int iMode = Integer.parseInt(xmlMap.get("workmode"));
            Nomode = iMode;
            iResult = 0;
        } catch (Exception e) {
            e.printStackTrace();
            iResult = -1;
        }

        return iResult;
    }


    public int setWorkMode(int workmode) {
        return Setting.setWorkMode(ip, workmode);
    }


    public String getCapability(int workmode, int type) {
        if (CameraParmeras.IsNewAPP)
        {
            // In the new app mode no request is sent and null is returned, unlike getParameter,
            // which returns "".
            return null;
        }
        else
        {
            return Setting.getCapability(ip, workmode, type);
        }
    }

    public String getNewAppCapability(String ItemName)
    {
        String TempData = "";
        String[] result = SetDataUtils.getInstance().getModelSupportParms(ItemName);
        if (result != null)
        {
            // This joins the supported values with commas, so {"a","b","c"} becomes "a,b,c". A
            // null or empty array yields "".
            for (int i = 0;i < result.length;i++)
            {
                if (i == 0)
                {
                    TempData = TempData + result[i];
                }
                else
                {
                    TempData = TempData + "," + result[i];
                }
            }
        }
        return TempData;
    }

    //获取当前模式下某个Item的当前值
    public String getCurrentItemValue(Context mContext,String ItemName)
    {
        String CurrentValue = "";
        ArrayList<SettingItemModel> list = SetDataUtils.getInstance().getModelSetData(mContext);
        // The first item whose name matches wins. When no item matches, "" is returned.
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).getItemName().equals(ItemName))
            {
                CurrentValue = list.get(i).getCurrentValue();
                break;
            }
        }
        return CurrentValue;
    }

    //查询当前模式是否有对应Item
    public boolean curModeHasItem()
    {
        // The value is kept in CurItemValue because getItemListName reads it right after this
        // call.
        CurItemValue = SetDataUtils.getInstance().getCurModeItemValue();
        Log.d("456465312", "curModeHasItem:  -----------????------  " + CurItemValue);
        return !CurItemValue.equals("");
    }

    public TreeMap<String,String> getItemListName()
    {
        TreeMap<String,String> curModeMap = null;
        {
            TreeMap<String,String> ResolutionMap = SetDataUtils.getInstance().getCurModeResolution();
            if (ResolutionMap != null)
            {
                // The resolution is updated only when an "item" entry exists and is non-empty. The
                // value is taken from the "value" key.
                if (ResolutionMap.containsKey("item"))
                {
                    if (!ResolutionMap.get("item").equals(""))
                    {
                        // This writes to G.dv.modeConfig, not to this instance's modeConfig.
                        G.dv.modeConfig.GeneralPurposeResolution = ResolutionMap.get("value");
                        Log.d("123123123456", "getItemListName:  ----------------   " + G.dv.modeConfig.GeneralPurposeResolution);
                    }
                }
            }
        }

        //查询当前模式下是否有此Item
        boolean IsSet = curModeHasItem();
        // This returns null when the current mode has no such item. In that case IsSouport keeps
        // its previous value.
        if (IsSet)
        {
            IsSouport = true;
            G.dv.modeConfig.GeneralPurposeItemName = CurItemValue;
            Log.d("456465312", "getItemListName:  ----------IsSouport------------   " + IsSouport);
            curModeMap = SetDataUtils.getInstance().getCurModeMap(CurItemValue);
        }

        return curModeMap;
    }

    public void isNewAppDevice()
    {
        // This only ever sets IsNewDevice to true and never clears it.
        if (SetDataUtils.getInstance().hasValue())
        {
            CameraParmeras.IsNewDevice = true;
        }
    }

    public String getParameter(int workMode, int parameter) {
        // In the new app mode no request is sent and "" is returned. setParameter has no such
        // check and always contacts the camera.
        if (CameraParmeras.IsNewAPP)
            return "";
        else
            return Setting.getParameter(ip, workMode, parameter);
    }


    public int setParameter(int workmode, int parameterType, String parameter) {
        return Setting.setParameter(ip, workmode, parameterType, parameter);
    }



    /**
     * The camera's settings as last read or set, and the phone's own preferences.
     */
    public static class Prefer {
        public String photoResolution;
        public String downloadVideo;
        public String previewVideo;
        public String videoResolution;
        public String frameRate;
        public String fieldOfView;
        public String videoMode;
        public String bootAction;
        public String autoShutdown;
        public String dvName;
        public String wifiSSID;
        public boolean soundPrompt;
        public boolean ledFlicker;
        public boolean imageUpsidedown;
        public boolean audioCodec;
        public boolean spotMetering;
        public boolean timeTag;
        public boolean buzzerPrompt;
        public int recordTimelapse;
        public int screenAutoSleep;
        public int burstTime;
        public int burstCount;
        // a divisor: never 0
        public int timelapseInterval = 1;
        public int timerCountDown;
        public int screenBrightness;
        public int powerOnUiMode;
    }
}
