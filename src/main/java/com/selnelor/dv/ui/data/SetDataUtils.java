/*
 * Builds the camera settings screens from the camera's CGI interface. Each method forms a URL from
 * CameraParmeras.BaseUrl, requests it through HttpProxy.doHttpGetForContent, waits for the
 * HttpResult, and parses the key=value reply into a TreeMap with StringParser.getMap2. Work-mode
 * menus use the current mode in G.dv.Strmode, while device menus use the fixed mode System.
 * getModelSetData and getDeviceSetData split the comma-separated item and cur lists and pass them
 * to getItem or getDeviceItem. Those pair the lists by index into SettingItemModel rows that carry
 * a TextView, a WeChatSwitchButton or no view. On a non-200 status the request methods return
 * null, false or an empty string, resetCamera shows a toast, and getWifiInfor stays silent.
 */
package com.selnelor.dv.ui.data;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gku.alex.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.HttpResult;
import com.selnelor.dv.net.StringParser;
import com.selnelor.dv.ui._interface.GetWifiInforListener;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.SettingItemModel;
import com.selnelor.dv.ui.weight.WeChatSwitchButton;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SetDataUtils {

    private static SetDataUtils instance;

    private SetDataUtils() {

    }

    /**
     * Lazily creates the one shared instance on first call. Its only state is the Wi-Fi listener
     * field, so every caller shares that listener.
     */
    public static SetDataUtils getInstance() {
        if (instance == null) {
            instance = new SetDataUtils();
        }
        return instance;
    }

    /**
     * Loads the primary menu items of the current work mode.
     */
    public ArrayList<SettingItemModel> getModelSetData(Context mContext) {
        // Stays null when the reply has no non-empty item list. A non-200 status also gives null
        // rather than an empty list.
        ArrayList<SettingItemModel> list = null;

        String url = CameraParmeras.BaseUrl + "getprimarymenuitem.cgi?-workmode=" + G.dv.Strmode;
        // The work mode name may contain spaces, which become %20 so the URL stays one token; for
        // example, a mode "A B" is sent as -workmode=A%20B.
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "%20");
        }
        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
        Log.d("tagying", "getModelSetData:  ---------------------   " + httpResult.statusCode + "    " + url + "     " + httpResult.content);
        if (httpResult.statusCode != 200)
            return null;

        TreeMap<String, String> tempMap = new TreeMap<>();
        StringParser.getMap2(httpResult.content, tempMap);

        String itemName = "";
        String currentValue = "";
        // Missing and empty item or cur keys both leave the empty string. An empty item list then
        // yields null, while an empty cur gives the one-element value array [""].
        if (tempMap.containsKey("item")) {
            if (!tempMap.get("item").equals("")) {
                itemName = tempMap.get("item");
            }
        }
        if (tempMap.containsKey("cur")) {
            if (!tempMap.get("cur").equals("")) {
                currentValue = tempMap.get("cur");
            }
        }

        if (!itemName.equals("")) {
            // Items and values are paired by position, so value must have at least as many entries
            // as item. String.split drops trailing empty fields, so "ON,," yields only one value.
            String[] item = itemName.split(",");
            String[] value = currentValue.split(",");
            list = getItem(item, value, mContext);
        }
        return list;
    }

    /**
     * Turns parallel item and value arrays into type 2 rows, each showing the translated value in
     * a new TextView. Each row stores the index i, the raw value and its translated form.
     */
    public ArrayList<SettingItemModel> getItem(String[] item, String[] value, Context mContext) {

        ArrayList<SettingItemModel> list = new ArrayList<>();

        String[] outValue = new String[value.length];
        // Translate the raw values into display text for the current language
        for (int i = 0; i < value.length; i++) {
            String itemOutValue = value[i];
            outValue[i] = FileUtils.getInstance().changeStr(itemOutValue, Locale.getDefault().getLanguage());
        }

        // Starts true and is never reset. Once a Resolution row whose translated text is one of
        // the eight listed values has been seen, every later ImageStabilize row is built
        // non-clickable, while an ImageStabilize row placed before Resolution stays clickable. For
        // example, items Resolution,ImageStabilize with values 1080P120,ON give ImageStabilize
        // enableclick false.
        boolean enableclick = true;
        for (int i = 0; i < item.length; i++) {
            Log.d("4561532323", "getItem:  -----------------  " + item[i]);
            TextView textView = creatTextView(mContext);
            textView.setText(outValue[i]);
            if (item[i].equals("Resolution") && (outValue[i].equals("720P100") || outValue[i].equals("720P200")
                    || outValue[i].equals("1080P100") || outValue[i].equals("1080P200") || outValue[i].equals("720P120")
                    || outValue[i].equals("720P240") || outValue[i].equals("1080P120") || outValue[i].equals("1080P240"))) {
                enableclick = false;
            }
            // Only ImageStabilize takes the flag; every other row is always clickable.
            if (item[i].equals("ImageStabilize")) {
                list.add(new SettingItemModel(2, i, item[i], value[i], item[i], outValue[i], textView, enableclick));
            } else {
                list.add(new SettingItemModel(2, i, item[i], value[i], item[i], outValue[i], textView, true));
            }
        }

        return list;
    }

    /**
     * Makes the value label used by type 2 rows: white text at 16sp with wrap-content LinearLayout
     * parameters.
     */
    public TextView creatTextView(Context mContext) {
        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setTextColor(mContext.getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return textView;
    }

    /**
     * Loads the primary menu items of the device settings (workmode=System).
     */
    public ArrayList<SettingItemModel> getDeviceSetData(Context mContext) {
        // Stays null on a non-200 status or when the reply has no non-empty item list.
        ArrayList<SettingItemModel> list = null;

        String url = CameraParmeras.BaseUrl + "getprimarymenuitem.cgi?-workmode=System";
        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
        Log.d("tagying", "getDeviceSetData:  -----------------   " + httpResult.content);

        if (httpResult.statusCode != 200) {
            return null;
        } else {
            TreeMap<String, String> tempMap = new TreeMap<>();
            StringParser.getMap2(httpResult.content, tempMap);
            Log.d("85423", "getDeviceSetData:  -----------------  " + tempMap.toString());

            String itemName = "";
            String currentValue = "";
            if (tempMap.containsKey("item") && !tempMap.get("item").equals("")) {
                itemName = tempMap.get("item");
            }
            if (tempMap.containsKey("cur") && !tempMap.get("cur").equals("")) {
                currentValue = tempMap.get("cur");

                // Appending a final entry keeps split from dropping trailing empty fields, so
                // items with empty values at the end still get a value. For example, "ON,," splits
                // to one entry, but "ON,,,test" splits to ON, "", "", test. The extra entry has no
                // matching item, so it is translated but never shown.
                currentValue += ",test";
            }
            if (!itemName.equals("")) {
                String[] item = itemName.split(",");
                String[] value = currentValue.split(",");
                list = getDeviceItem(item, value, mContext);
            }
        }

        return list;
    }

    /**
     * Builds the device setting rows: type 1 opens a sub menu, type 2 shows a text value,
     * type 3 shows a switch.
     */
    public ArrayList<SettingItemModel> getDeviceItem(String[] item, String[] value, Context mContext) {

        ArrayList<SettingItemModel> list = new ArrayList<>();

        String[] outValue = new String[value.length];
        // Translate the raw values into display text for the current language
        for (int i = 0; i < value.length; i++) {
            String itemOutValue = value[i];
            outValue[i] = FileUtils.getInstance().changeStr(itemOutValue, Locale.getDefault().getLanguage());
        }

        for (int i = 0; i < item.length; i++) {
            // Requests the supported values of every item, one request per item, before choosing a
            // branch. Only the ON/OFF branch reads the result.
            String[] itemvalue = SetDataUtils.getInstance().getDeviceSupportParms(item[i]);

            Log.d("56621321", "getDeviceItem:  ------------------  " + item[i]);
            // AV Out and Auto Dormant always get a text row, even when their value is ON or OFF,
            // so they never become switches.
            if (item[i].equals("AV Out")) {
                TextView textView = creatTextView(mContext);
                textView.setText(outValue[i]);
                list.add(new SettingItemModel(2, i, item[i], value[i], item[i], outValue[i], textView, true));
            } else if (item[i].equals("Auto Dormant")) {
                TextView textView = creatTextView(mContext);
                textView.setText(outValue[i]);
                list.add(new SettingItemModel(2, i, item[i], value[i], item[i], outValue[i], textView, true));
            } else if (item[i].equals("Time Set") || item[i].equals("Auto Sync Time")) {
                // The state of these items is kept locally
                boolean isSynced = SPUtils.getInstance().getData(mContext);
                // The row's value is ON or OFF from the stored flag, not from the camera's cur
                // entry. outValue[i] is still the camera's translated value.
                String state = "";
                if (isSynced) {
                    state = "ON";
                } else {
                    state = "OFF";
                }
                WeChatSwitchButton weChatSwitchButton = createSwitch(mContext, isSynced);
                list.add(new SettingItemModel(3, i, item[i], state, item[i], outValue[i], weChatSwitchButton, true));

            } else if (!value[i].equals("") && !value[i].equals("ON") && !value[i].equals("OFF") && value[i] != null) {

                // Any other non-empty value that is neither ON nor OFF is shown as text.
                TextView textView = creatTextView(mContext);
                textView.setText(outValue[i]);
                Log.d("85423", "getDeviceItem:  ----------2---aaaaa--  " + item[i] + "    " + value[i]);
                list.add(new SettingItemModel(2, i, item[i], value[i], item[i], outValue[i], textView, true));
            } else if (value[i].equals("ON") || value[i].equals("OFF")) {
                // An item whose supported list is "ON,OFF" has length 2, or that the camera does not
                // list, gets a switch; one with three or more supported values keeps a text row even
                // while its current value is ON or OFF.
                if(itemvalue == null || itemvalue.length <= 2) {
                    WeChatSwitchButton weChatSwitchButton = createSwitch(mContext, value[i].equals("ON") ? true : false);
                    Log.d("85423", "getDeviceItem:  --------3-------  " + item[i] + "    " + value[i] + "       " + (itemvalue == null ? 0 : itemvalue.length));
                    list.add(new SettingItemModel(3, i, item[i], value[i], item[i], outValue[i], weChatSwitchButton, true));
                } else {
                    TextView textView = creatTextView(mContext);
                    textView.setText(outValue[i]);
                    Log.d("85423", "getDeviceItem:  ----------2--bbbbb---  " + item[i] + "    " + value[i] +"       " + itemvalue.length);
                    list.add(new SettingItemModel(2, i, item[i], value[i], item[i], outValue[i], textView, true));
                }
            } else if (value[i].equals("") || value[i] == null) {
                // An empty value gives a type 1 row with no view attached.
                Log.d("85423", "getDeviceItem:  -------1--------  " + item[i] + "    " + value[i]);
                list.add(new SettingItemModel(1, i, item[i], value[i], item[i], outValue[i], null, true));
            }
        }

        return list;
    }

    /**
     * Builds the switch for type 3 rows with the given initial state. The switch is set
     * non-clickable and padded 5 pixels on each side, since setPadding takes pixels.
     */
    public WeChatSwitchButton createSwitch(Context mContext, boolean IsSelect) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WeChatSwitchButton switchButton = new WeChatSwitchButton(mContext, IsSelect);
        switchButton.setLayoutParams(params);
        switchButton.setClickable(false);
        switchButton.setPadding(5, 5, 5, 5);
        return switchButton;
    }

    /**
     * Returns the values supported by a menu item of the current work mode.
     */
    public String[] getModelSupportParms(String ItemName) {
        String[] item = null;
        // A name with spaces is percent-encoded by Uri.encode, so "Burst Number" becomes
        // Burst%20Number. The later %20 replace then only affects spaces in the work mode. The
        // result stays null when the request fails or the reply lacks a non-empty item list.
        if(ItemName.contains(" ")) {
            ItemName = Uri.encode(ItemName, "UTF-8");
        }
        String url = CameraParmeras.BaseUrl + "getsecondmenuitem.cgi?-workmode=" + G.dv.Strmode + "&-name=" + ItemName;
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "%20");
        }
        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
        Log.d("yingxinquan", "getModelSupportParms:  ----------------------    " + httpResult.content);

        if (httpResult.statusCode == 200) {
            TreeMap<String, String> tempMap = new TreeMap<>();
            StringParser.getMap2(httpResult.content, tempMap);
            if (tempMap.containsKey("item") && !tempMap.get("item").equals("")) {
                item = tempMap.get("item").split(",");
                String value = tempMap.get("value");
            }

        }

        return item;
    }

    /**
     * Resets the camera to its default settings.
     */
    public void resetCamera(final Context mContext) {
        // Success is judged only by the status code; the reply body is not read.
        String url = CameraParmeras.BaseUrl + "reset.cgi";
        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
        if (httpResult.statusCode != 200) {
            // Toast needs a thread with a Looper, so it goes to the main one; a successful reset
            // shows nothing.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.reset_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Returns the item name of the current work mode's value.
     */
    public String getCurModeItemValue() {
        // Returned as the empty string on a non-200 status, or when workmode is missing or empty.
        String value = "";
        String url = CameraParmeras.BaseUrl + "getcurworkmode.cgi";
        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
        if (httpResult.statusCode != 200) {
            return value;
        }
        Log.d("5443211", "getCurModeItemValue:  -----------------  " + url);
        TreeMap<String, String> tempMap = new TreeMap<>();
        Map<String, String> map = StringParser.getMap2(httpResult.content, tempMap);

        Log.d("5443211", "getCurModeItemValue:  -----------------  " + map.get("workmode"));

        if (map.containsKey("workmode")) {
            if (!map.get("workmode").equals("")) {
                // Only the first comma-separated work mode is mapped. For example, workmode
                // "Burst" with no value gives "Burst Number", and a mode that exchangeValue does
                // not know gives the empty string.
                String[] item = map.get("workmode").split(",");
                String itemValue = map.get("value");

                // Without a value, derive the item name from the work mode
                if ((itemValue == null || itemValue.equals("")) && item[0] != null) {
                    itemValue = exchangeValue(item[0]);
                }
                value = itemValue;
            }
        }

        return value;
    }

    /**
     * Reports whether the getcurworkmode.cgi reply has a value key at all. Unlike
     * getCurModeItemValue, it counts an empty value as present; a non-200 status gives false.
     */
    public boolean hasValue() {
        boolean IsHave = false;
        String url = CameraParmeras.BaseUrl + "getcurworkmode.cgi";
        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
        if (httpResult.statusCode != 200) {
            Log.d("908908809", "getCurModeItemValue:  -----------------  " + httpResult.statusCode + "     " + url + "    " + httpResult.content);
            return IsHave;
        } else {
            Log.d("908908809", "getCurModeItemValue:  -----------------  " + url);
            TreeMap<String, String> tempMap = new TreeMap<>();
            StringParser.getMap2(httpResult.content, tempMap);

            if (tempMap.containsKey("value")) {
                Log.d("908908809", "hasValue:  ------------------   \u6709");
                IsHave = true;
            } else {
                Log.d("908908809", "hasValue:  ------------------   \u6ca1\u6709");
            }
        }

        return IsHave;
    }

    /**
     * Sends the record command for the current work mode.
     */
    public boolean shortOrSloweContral() {
        // The command is the current mode name itself, with spaces turned into %20. Only the
        // status code decides the result.
        String url = CameraParmeras.BaseUrl + "record.cgi?-cmd=" + G.dv.Strmode;
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "%20");
        }
        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
        return httpResult.statusCode == 200;
    }

    /**
     * Maps a work mode to the item name holding its setting. Both lapse modes share TimeLapse, and
     * any other mode, including an unknown one, gives the empty string.
     */
    private String exchangeValue(String ModeName) {
        String ItemName = "";
        if (ModeName.equals("TimerPhoto")) {
            ItemName = "Self-Timer";
        } else if (ModeName.equals("Burst")) {
            ItemName = "Burst Number";
        } else if (ModeName.equals("PhotoLapse")) {
            ItemName = "TimeLapse";
        } else if (ModeName.equals("VideoLapse")) {
            ItemName = "TimeLapse";
        }

        return ItemName;
    }

    /**
     * Returns the second level menu data of an item in the current work mode.
     */
    public TreeMap<String, String> getCurModeMap(String ItemName) {
        // ItemName is not encoded here; only spaces anywhere in the URL become %20, and other
        // characters go in as they are. Returns null on a non-200 status, otherwise the parsed
        // map, which may be empty.
        String url = CameraParmeras.BaseUrl + "getsecondmenuitem.cgi?-workmode=" + G.dv.Strmode + "&-name=" + ItemName;
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "%20");
        }
        Log.d("12315643513", "getCurModeMap:  --------------------------   " + url);

        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);

        if (httpResult.statusCode != 200) {
            return null;
        } else {
            Log.d("12315643513", "getCurModeMap:  ----------------aaaaaaaa----------   "+httpResult.content);
            TreeMap<String, String> tempMap = new TreeMap<>();
            StringParser.getMap2(httpResult.content, tempMap);
            return tempMap;
        }
    }

    /**
     * Returns the resolution data of the current work mode.
     */
    public TreeMap<String, String> getCurModeResolution() {
        // Makes the same request as getCurModeMap("Resolution"), with the same null and empty-map
        // outcomes.
        String ItemName = "Resolution";
        String url = CameraParmeras.BaseUrl + "getsecondmenuitem.cgi?-workmode=" + G.dv.Strmode + "&-name=" + ItemName;
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "%20");
        }
        Log.d("12315643513", "getCurModeMap:  --------------------------   " + url);

        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);

        if (httpResult.statusCode != 200) {
            return null;
        } else {
            Log.d("12315643513", "getCurModeMap:  --------------------------   " +httpResult.content);
            TreeMap<String, String> tempMap = new TreeMap<>();
            StringParser.getMap2(httpResult.content, tempMap);
            return tempMap;
        }
    }


    /**
     * Returns the values supported by a device setting item.
     * Names containing spaces are encoded so the request keeps the whole name.
     */
    public String[] getDeviceSupportParms(String ItemName) {
        // Null when the request fails or the reply has no non-empty item. getDeviceItem treats
        // null like a list of two or fewer values, so the item may become a switch.
        String[] item = null;
        String url = "";
        if(ItemName.contains(" ")) {
            ItemName = Uri.encode(ItemName, "UTF-8");
        }
        url = CameraParmeras.BaseUrl + "getsecondmenuitem.cgi?-workmode=System&-name=" + ItemName;
        Log.d("45646465", "getSupportParms:  ---------020-----  "+url);

        if (url.contains(" ")) {
            url.replaceAll(" ", "%20");
        }

        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);

        if (httpResult.statusCode == 200) {
            Log.d("45646465", "getSupportParms:  -------11-------  "+httpResult.content);
            TreeMap<String, String> tempMap = new TreeMap<>();
            StringParser.getMap2(httpResult.content, tempMap);
            Log.d("45646465", "getSupportParms:  ------22--------  "+tempMap.toString());
            if (tempMap.containsKey("item") && !tempMap.get("item").equals("")) {
                item = tempMap.get("item").split(",");
                String value = tempMap.get("value");
            }

        }
        return item;
    }

    /**
     * Calls the listener only on success, passing the whole parsed reply; on a non-200 status it
     * just returns, so the caller hears nothing. The listener must be set before this runs,
     * because the success path invokes it directly.
     */
    public void getWifiInfor() {
        String url = CameraParmeras.BaseUrl + "getwifi.cgi";
        if (url.contains(" ")) {
            url.replaceAll(" ", "%20");
        }

        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
        if (httpResult.statusCode != 200) {
            Log.d("45646465", "getWifiInfor:  ----------------  " + httpResult.content + "    " + httpResult.statusCode);
            return;
        } else {
            TreeMap<String, String> tempMap = new TreeMap<>();
            StringParser.getMap2(httpResult.content, tempMap);
            Log.d("45646465", "getSupportParms:  ------22--------  "+tempMap.toString());
            getWifiInforListener.getWifiIsFinish(tempMap);
        }
    }

    /**
     * One listener serves the whole singleton; each setGetWifiInforListener call replaces the
     * previous one.
     */
    public GetWifiInforListener getWifiInforListener;
    public void setGetWifiInforListener(GetWifiInforListener getWifiInforListener) {
        this.getWifiInforListener = getWifiInforListener;
    }
}
