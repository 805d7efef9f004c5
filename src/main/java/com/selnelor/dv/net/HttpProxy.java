/*
 * Sends HTTP GET requests to a camera's CGI endpoints and turns the replies into values for the
 * app. doHttpGetForContent is the single transport: it returns an HttpResult holding the status
 * and body, or -1 and the exception text. The other methods build URLs from
 * CameraParmeras.BaseUrl, treat only status 200 as success, and parse bodies through StringParser
 * into a TreeMap. Some return the parsed values; others write shared static state such as
 * CameraParmeras.PhotoModel and VideoModel or G.dv.Strmode, which setModelPamarsStr later reads.
 * setCurrentWorkModel stores a Context in a static field before posting to a main-looper handler
 * that shows a toast with it.
 */
package com.selnelor.dv.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.gku.alex.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.CameraInfors;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class HttpProxy {
    private static final String TAG = "HttpProxy";
    /**
     * One client instance, built in the static block, serves every request made through this
     * class.
     */
    private static HttpClient httpClient = null;

    /**
     * Holds the context from the latest setCurrentWorkModel call; the toast handler reads it when
     * a message arrives.
     */
    private static Context mContext;

    static {
        httpClient = AndroidHttpClient.newInstance("HiCamera");
        // The standard HttpClient parameter names set a 2000 ms connect timeout and a 6000 ms read
        // timeout; exceeding either throws into the catch below.
        httpClient.getParams().setParameter("http.connection.timeout", 2000);
        httpClient.getParams().setParameter("http.socket.timeout", 6000);
    }

    public static HttpResult doHttpGetForContent(String url) {
        // Spaces are deleted here, not encoded, so "a b" becomes "ab"; callers that want %20
        // replace spaces before calling.
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "");
        }
        HttpResult result = new HttpResult();
        HttpGet get = new HttpGet(url);
        try {
            Log.i(TAG, url);
            HttpResponse httpResponse = httpClient.execute(get);

            HttpEntity entity = httpResponse.getEntity();

            // statusCode
            result.statusCode = httpResponse.getStatusLine().getStatusCode();

            // content
            result.content = EntityUtils.toString(entity);
            Log.d("453425421", "doHttpGetForContent:  -------------   " + result.statusCode + "      " + result.content);

            entity.consumeContent();
        } catch (Exception e) {
            // -1 never equals HTTP_OK, so every caller treats a thrown exception as failure, and
            // the body holds the exception text.
            result.statusCode = -1;
            result.content = e.toString();
            e.printStackTrace();
        }

        return result;
    }

    // / 如果返回成功，返回0，否则,返回-1
    public static int doForSuccess(String url) {
        Log.d(TAG, "doForSuccess = " + url);
        HttpResult httpResult = doHttpGetForContent(url);
        // Only status 200 gives 0; a 404 or the -1 set after an exception gives -1.
        if (httpResult.statusCode == HttpURLConnection.HTTP_OK) {
            return 0;
        }
        return -1;
    }

    public static Boolean doForBoolean(String url) {
        // Tri-state result: true for "1", false for "0", and null when the request fails, the key
        // is absent or the value is anything else, such as "2".
        Boolean bool = null;
        String enableStr = HttpProxy.doForStringByKey(url, "enable");
        Log.d("tagying", "doForBoolean:  ---------------------   "+enableStr);
        if (enableStr != null) {
            if (enableStr.equals("1")) {
                bool = true;
            } else if (enableStr.equals("0")) {
                bool = false;
            }
        }
        return bool;
    }

    public static int doForMap(String url, Map<String, String> map) {
        int returnValue = -1;
        HttpResult httpResult = doHttpGetForContent(url);
        Log.d("789789", "doForMap:  -------------------   "+httpResult.content+"    "+httpResult.statusCode);
        if (httpResult.statusCode == HttpURLConnection.HTTP_OK) {
            // Fills the caller's map; success requires status 200 and a positive count returned by
            // the parser.
            int count = StringParser.getKeyValueMap(httpResult.content, map);
            if (count > 0) {
                returnValue = 0;
            }
        }
        return returnValue;
    }

    public static int doForIntByKey(String url, String key) {
        int returnValue = -1;
        String valueStr = doForStringByKey(url, key);
        if (valueStr == null) {
            returnValue = -1;
        } else {
            try {
                // The result is -1 for a failed request, a missing key, a non-numeric value or a
                // negative number; for example "7" gives 7, while "-5" and "abc" both give -1.
                int value = Integer.parseInt(valueStr);
                if (value < 0) {
                    returnValue = -1;
                } else {
                    returnValue = value;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                returnValue = -1;
            }
        }
        return returnValue;
    }

    public static String doForStringByKey(String url, String key) {
        String returnStr = null;
        HttpResult httpResult = doHttpGetForContent(url);
        if (httpResult.statusCode != HttpURLConnection.HTTP_OK) {
            returnStr = null;
        } else {
            // Parsed with getKeyValueMap, while the device-info and work-mode readers use getMap;
            // the result is null for a non-200 reply or an absent key.
            TreeMap<String, String> tempMap = new TreeMap<String, String>();
            StringParser.getKeyValueMap(httpResult.content, tempMap);
            returnStr = tempMap.get(key);
        }
        return returnStr;
    }

    public static CameraInfors doForGetDeviceInfor(final String url) {

        CameraInfors mInfo = null;
        HttpResult httpResult = doHttpGetForContent(url);
        if (httpResult.statusCode != HttpURLConnection.HTTP_OK) {
            Log.d("1231546456", "doForGetDeviceInfor:  ---------------------------   检查 ？？？？   " + httpResult.statusCode + "       " + httpResult.content);
            mInfo = null;
        } else {
            TreeMap<String, String> tempMap = new TreeMap<String, String>();
            StringParser.getMap(httpResult.content, tempMap);
            Log.d("4564132131", "doForGetDeviceInfor:  ---------------  " + tempMap.toString());

            String sName = "";
            int nSerialnum = 0;
            String sType = "";
            int nNetworkstatus = 0;
            String sSoftversion = "";
            String sHardversion = "";
            String sStartdate = "";
            long lRuntimes = 0;
            int nMotionProtect = 0;
            int nTimeOut = 0;

            // Each field keeps its default when its key is absent or empty; a non-numeric value in
            // a numeric field makes parseInt throw NumberFormatException out of this method.
            if (tempMap.containsKey("name") && !(tempMap.get("name").equals(""))) {
                sName = tempMap.get("name");
            }

            if (tempMap.containsKey("serialnum") && !(tempMap.get("serialnum").equals(""))) {
                nSerialnum = Integer.parseInt(tempMap.get("serialnum"));
            }

            if (tempMap.containsKey("type") && !(tempMap.get("type").equals(""))) {
                sType = tempMap.get("type");
            }

            if (tempMap.containsKey("networkstatus") && !(tempMap.get("networkstatus").equals(""))) {
                nNetworkstatus = Integer.parseInt(tempMap.get("networkstatus"));
            }

            if (tempMap.containsKey("softversion") && !(tempMap.get("softversion").equals(""))) {
                sSoftversion = tempMap.get("softversion");
            }

            if (tempMap.containsKey("hardversion") && !(tempMap.get("hardversion").equals(""))) {
                sHardversion = tempMap.get("hardversion");
            }

            if (tempMap.containsKey("startdate") && !(tempMap.get("startdate").equals(""))) {
                sStartdate = tempMap.get("startdate");
            }

            if (tempMap.containsKey("runtimes") && !(tempMap.get("runtimes").equals(""))) {
                lRuntimes = Long.parseLong(tempMap.get("runtimes"));
            }

            // The "model" key fills nMotionProtect, not a text field.
            if (tempMap.containsKey("model") && !(tempMap.get("model").equals(""))) {
                nMotionProtect = Integer.parseInt(tempMap.get("model"));
            }

            if (tempMap.containsKey("timeout") && !(tempMap.get("timeout").equals(""))) {
                nTimeOut = Integer.parseInt(tempMap.get("timeout"));
            }

            mInfo = new CameraInfors(sName, nSerialnum, sType, nNetworkstatus, sSoftversion,
                    sHardversion, sStartdate, lRuntimes, nMotionProtect, nTimeOut);

        }

        return mInfo;
    }


    public static void getAllWorkModelNewAPP() {
        String url = CameraParmeras.BaseUrl + "getallworkmode.cgi";
        HttpResult httpResult = doHttpGetForContent(url);
        // A failed request changes nothing, so the static mode arrays keep their earlier values.
        if (httpResult.statusCode != HttpURLConnection.HTTP_OK) {
        } else {
            TreeMap<String, String> tempMap = new TreeMap<String, String>();
            StringParser.getMap2(httpResult.content, tempMap);
            Log.d("4531231", "getAllWorkModelNewAPP:  ----------------   " + tempMap.toString());
            // Both "photo" and "video" keys are required, since a missing key makes split throw
            // NullPointerException; a value of "a,b,c" yields three entries.
            CameraParmeras.PhotoModel = tempMap.get("photo").split(",");
            Log.d("4531231", "getAllWorkModelNewAPP:  -------------------   " + tempMap.get("video"));
            CameraParmeras.VideoModel = tempMap.get("video").split(",");
        }
    }

    public static String getCurrentWorkModel() {
        String executableModeString = "";

        String url = CameraParmeras.BaseUrl + "getcurworkmode.cgi";
        HttpResult httpResult = doHttpGetForContent(url);
        if (httpResult.statusCode != HttpURLConnection.HTTP_OK) {
            // An empty string means the request failed, while null means a 200 reply had no
            // "workmode" key.
            executableModeString = "";
        } else {
            TreeMap<String, String> tempMap = new TreeMap<String, String>();
            StringParser.getMap(httpResult.content, tempMap);
            executableModeString = tempMap.get("workmode");
        }

        return executableModeString;
    }

    public static boolean setCurrentWorkModel(String SelectModel, Context mcontext) {
        mContext = mcontext;
        String url = CameraParmeras.BaseUrl + "setcurworkmode.cgi?-workmode=" + SelectModel;
        if (url.contains(" ")) {
            // Spaces are encoded before the call, so a mode "a b" is sent as "a%20b" rather than
            // being stripped by doHttpGetForContent.
            url = url.replaceAll(" ", "%20");
        }
        Log.d("456465312", "setCurrentWorkModel:  -----------------  " + url);
        if (doForSuccess(url) == 0) {
            // On success the selected mode becomes G.dv.Strmode, which setModelPamarsStr uses for
            // TYPE 0 requests.
            G.dv.Strmode = SelectModel;
            Log.d("453425421", "onClick:  ------------- 成功");
            // mContext was set at the top of this method because the handler reads it later on the
            // main thread; message 0 shows the success toast and message 1 the failure toast.
            handler.sendEmptyMessage(0);
            return true;
        } else {
            Log.d("453425421", "onClick:  ------------- 失败");
            handler.sendEmptyMessage(1);
            return false;
        }

    }

    /**
     * Bound to the main looper, so toasts display correctly even when setCurrentWorkModel runs on
     * a worker thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                    break;

                case 1:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    public static boolean setModelPamarsStr(String value, String itemName, int TYPE) {
        // TYPE 0 targets the current mode in G.dv.Strmode and any other TYPE targets "System";
        // with mode X, name n and value v the query is "?-workmode=X&-name=n&-value=v".
        String url = CameraParmeras.BaseUrl + "setcurparameter.cgi?-workmode=" + (TYPE == 0 ? G.dv.Strmode : "System") + "&-name=" + itemName + "&-value=" + value;
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "%20");
        }
        Log.d("avbngscvx", "setModelPamarsStr:  ---------11----------------   " + url);
        if (doForSuccess(url) == 0) {
            return true;
        }
        return false;
    }

    public static boolean setDevicePamarsStr(String value, String itemName) {

        // Each of the name and value is percent-encoded only when it contains a space; without one
        // it goes into the query unchanged.
        if (itemName.contains(" ")) {
            itemName = Uri.encode(itemName, "utf-8");
        }
        if (value.contains(" ")) {
            value = Uri.encode(value, "utf-8");
        }
        String url = CameraParmeras.BaseUrl + "setcurparameter.cgi?-workmode=System&-name=" + itemName + "&-value=" + value;
        if (doForSuccess(url) == 0) {
            return true;
        }

        return false;
    }

    public static boolean setDevicePamarsStrNoValue(int type) {
        String cgi = "";
        if (type == 1) {
            // Type 1 sends the phone's current local time as a 14-digit yyyyMMddHHmmss string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            cgi = "setsystime.cgi?-time=" + sdf.format(System.currentTimeMillis());
        } else if (type == 2) {
            cgi = "reset.cgi";
        } else if (type == 3) {
            cgi = "sdcommand.cgi?-format&-partition=1";
        }
        // A type other than 1, 2 or 3 leaves cgi empty, so the request goes to BaseUrl itself.
        String url = CameraParmeras.BaseUrl + cgi;
        if (doForSuccess(url) == 0) {
            return true;
        }

        return false;
    }

    public static boolean setTimePhoto(int time) {
        String url = CameraParmeras.BaseUrl + "settimerinfo.cgi?&-time=" + time;
        HttpResult httpResult = doHttpGetForContent(url);
        // Only the status decides the result; the reply body is not read.
        if (httpResult.statusCode != HttpURLConnection.HTTP_OK) {
            return false;
        } else
            return true;
    }

    public static boolean setTimelapseInfo(int time) {
        String url = CameraParmeras.BaseUrl + "settimelapseinfo.cgi?-time=" + time;
        Log.d("4564513213333", "setModelPamarsStr:  ---------------   " + url);
        HttpResult httpResult = doHttpGetForContent(url);
        if (httpResult.statusCode != HttpURLConnection.HTTP_OK) {
            return false;
        } else
            return true;
    }

    /**
     * The status is not checked: the body is parsed and broadcast either way. With VERSION 2, a
     * numeric mode is mapped through replaceMode; a missing one is broadcast as null.
     */
    public static void getCameraCurrentInfor(Context mContext, int VERSION) {

        String cgi = "";

        // VERSION 1 queries getcurallinfo.cgi, and any other value queries getallinfo.cgi.
        if (VERSION == 1) {
            cgi = "getcurallinfo.cgi";
        } else {
            cgi = "getallinfo.cgi";
        }

        String url = CameraParmeras.BaseUrl + cgi;
        HttpResult httpResult = doHttpGetForContent(url);
        TreeMap<String, String> tempMap = new TreeMap<String, String>();
        StringParser.getMap(httpResult.content, tempMap);

        String mode = tempMap.get("mode");
        String state = tempMap.get("state");
        String event = tempMap.get("event");
        String pasttime = tempMap.get("pasttime");

        if (VERSION == 2 && mode != null) {
            // parseInt throws on a non-numeric mode, and a number that replaceMode does not list
            // becomes "".
            mode = replaceMode(Integer.parseInt(mode));
        }

        String data = syncData(mode, state, event, pasttime);
        // Receivers registered for this action get the formatted string in the "data" extra.
        Intent it = new Intent("com.gku.xtugo.MESSAGE_ACTION");
        it.putExtra("data", data);
        mContext.sendBroadcast(it);

    }

    public static String syncData(String mode, String state, String event, String pasttime) {
        // Fields are joined with semicolons and null becomes the text null; mode "A", state "1",
        // event null and pasttime "5" give {"mode":"A";"state":"1";"event":"null";"pasttime":"5"}.
        return "{\"mode\":" + "\"" + mode + "\"" + ";" + "\"state\":" + "\"" + state + "\"" + ";" + "\"event\":" + "\"" + event + "\"" + ";" + "\"pasttime\":" + "\"" + pasttime + "\"" + "}";
    }

    /**
     * Describe: 替换模式
     */
    public static String replaceMode(int value) {
        String mRettuenMode = "";
        switch (value) {

            // Codes 1 and 11 both map to TimerPhoto, and any code not listed returns an empty
            // string.
            case 0:
                mRettuenMode = CameraParmeras.NormalPhoto;
                break;
            case 1:
                mRettuenMode = CameraParmeras.TimerPhoto;
                break;
            case 10:
                mRettuenMode = CameraParmeras.Burst;
                break;
            case 11:
                mRettuenMode = CameraParmeras.TimerPhoto;
                break;
            case 20:
                mRettuenMode = CameraParmeras.NormalVideo;
                break;
            case 21:
                mRettuenMode = CameraParmeras.CarMode;
                break;
            case 22:
                mRettuenMode = CameraParmeras.VideoLapse;
                break;
            case 23:
                mRettuenMode = CameraParmeras.VideoPhoto;
                break;
            case 24:
                mRettuenMode = CameraParmeras.SlowRec;
                break;

            default:
                break;
        }
        return mRettuenMode;
    }
}
