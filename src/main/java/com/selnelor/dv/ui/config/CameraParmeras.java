/*
 * Holds app-wide settings as public static, non-final fields that any class can read or reassign,
 * so a value set in one place is what later readers see. It covers capture-mode name strings,
 * app-type codes, connection and version values, and firmware-update flags. CopyFileUtils builds
 * its firmware file name from UpdateFirmSource and UpdateFirmVersionName, and FileUtils names its
 * language file after VersionNo.
 */
package com.selnelor.dv.ui.config;

import java.util.HashMap;

public class CameraParmeras {

    /**
     * Not initialised here, so it stays null until some code assigns it.
     */
    public static String BaseUrl;


    //正常拍照 定时拍照 连续拍照 延时摄影 正常录像

    public static String NormalPhoto = "NormalPhoto";//正常拍照
    public static String TimerPhoto = "TimerPhoto";//定时拍照
    public static String Burst = "Burst";//连续拍照
    public static String PhotoLapse = "PhotoLapse";
    public static String NormalVideo = "NormalVideo";//正常录像
    public static String CarMode = "CarMode";//车载模式
    public static String VideoLapse = "VideoLapse";//延时摄影
    public static String VideoPhoto = "VideoPhoto";//录像拍照
    public static String SlowRec = "SlowRec"; //慢动作录像

    /**
     * Display-style mode names with spaces, kept apart from the single-word identifiers above.
     */
    public static String NewNormalPhoto = "Normal Photo";
    public static String NewTimerPhoto = "Timing Photo";
    public static String NewPhotoLapse = "Timelapse Photo";
    public static String NewBurst = "Burst Photo";
    public static String NewNightPhoto = "Night Photo";
    public static String NewNightTimeLapsePhoto = "Night Timelapse Photo";
    public static String NewRawPhoto = "Raw Photo";
    public static String NewNormalVideo = "Normal Video";
    public static String NewTimeLapseVideo = "Timelapse Video";
    public static String NewSlowMotion = "Slow Motion";
    public static String NewCarLooping = "Car Looping";
    public static String NewVideoAndPhoto = "Video and Photo";
    public static String NewQuickStories = "Quick Stories";
    public static String NewUnderWater = "Under Water";
    public static String NewTimeStretch = "Time Stretch";


    public static String[] VideoModel;
    public static String[] PhotoModel;


    /**
     * The value 2 equals APP_LAMAX in the codes below.
     */
    public static int CURRENT_APP_TYPE = 2;


    public static int APP_XTU = 0;
    public static int APP_YUTU = 1;
    public static int APP_LAMAX = 2;
    public static int APP_X9 = 3;
    public static int APP_SUPERMO = 4;
    public static int APP_CADDX = 5;


    /**
     * Must be set before FileUtils looks up strings, because FileUtils reads the file
     * "<VersionNo>.txt".
     */
    public static String VersionNo = "";
    public static String baseIp = "192.168.0.1";


    public static boolean IsNewDevice = false;
    public static boolean IsSelectFiles = false;

    public static int CAMERA_STATE_WORKING_STR = 20;
    public static int CAMERA_STATE_WORKING_END = 21;

    public static int CURRENT_PAGES = -1;


    public static boolean HasUpdateVersion = true;


    /**
     * CopyFileUtils.copyFile joins these two as "<UpdateFirmSource>_<UpdateFirmVersionName>.zip".
     */
    public static String UpdateFirmSource = "";
    public static String UpdateFirmVersionName = "";

    public static boolean IsNewAPP;
    public static boolean MustUpdate;

    public static boolean NeedUpdate;
    public static boolean IsHeigh;
    public static boolean CurrentCameraNeedUpdate; //true. 这台要升级的相机就需要升级

    /**
     * A raw HashMap with no key or value types, so callers must cast whatever they read from it.
     */
    public static HashMap deleteMap = new HashMap();


}
