/*
 * Translates UI strings by looking them up in an XML file of lanstr elements stored at
 * /storage/emulated/0/DCIM/ActionCam/<VersionNo>.txt, where each element's attributes hold one
 * string per language code. The list and string methods adjust the language code for Hong Kong
 * locales and pass each name to getReplaceValue. getReplaceValue parses the whole file on every
 * call and returns the first matching translation. When the file is missing, unreadable or has no
 * match, the original text comes back unchanged. getLanguageXml only checks for that file, and
 * when it is absent and write permission is granted it calls ConnectDevice.connect.
 */
package com.selnelor.dv.ui.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.selnelor.dv.live.mode.NewAppModelItem;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.connect.ConnectDevice;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FileUtils {

    /**
     * Created lazily on the first getInstance call and shared after that.
     */
    private static FileUtils instance;


    public static FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }


    private FileUtils() {

    }

    /**
     * 检查该版本的xml文件是否存在
     */
    public void getLanguageXml(Context mContext) {
        String filepath = "/storage/emulated/0/DCIM/ActionCam/";
        String fileName = CameraParmeras.VersionNo + ".txt";
        Log.d("45643532", "getLanguageXml:  ------------------  " + fileName);
        File xmlFile = new File(filepath, fileName);
        // Nothing happens when the file already exists.
        if (!xmlFile.exists()) {

            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Without storage write permission this only shows a toast, and no connection is
                // attempted.
                Toast.makeText(mContext, "你还没有给予文件写读权限", Toast.LENGTH_SHORT).show();
            } else {
                ConnectDevice.getInstance().connect(mContext);
            }

        }


    }


    public void replaceItemName(ArrayList<SettingItemModel> itemModels, String syslanguage) {
        // In an HK locale any language gets the "_HK" suffix, so "en" becomes "en_HK". The file
        // must have an attribute with that name, or the names stay unchanged.
        if (Locale.getDefault().getCountry().equals("HK")) {
            syslanguage = syslanguage + "_" + "HK";
        }
        // Rewrites each model's name in place, and names with no translation keep their current
        // value.
        for (int i = 0; i < itemModels.size(); i++) {
            String itemName = itemModels.get(i).getItemName();
            itemName = getReplaceValue(itemName, syslanguage);
            itemModels.get(i).setItemName(itemName);
        }

    }


    /**
     * Works the same way as replaceItemName, but for NewAppModelItem mode names.
     */
    public void replaceItemName1(ArrayList<NewAppModelItem> itemModels, String syslanguage) {
        Log.d("5656321", "replaceItemName: -----------------------   " + syslanguage);
        if (Locale.getDefault().getCountry().equals("HK")) {
            syslanguage = syslanguage + "_" + "HK";
        }
        for (int i = 0; i < itemModels.size(); i++) {
            String itemName = itemModels.get(i).getModelName();
            itemName = getReplaceValue(itemName, syslanguage);
            itemModels.get(i).setModelName(itemName);
        }

    }


    /**
     * Single-string form of replaceItemName, with the same HK suffix rule.
     */
    public String changeStr(String itemName, String syslanguage) {
        Log.d("5656321", "changeStr:  -----------------   " + syslanguage);
        if (Locale.getDefault().getCountry().equals("HK")) {
            syslanguage = syslanguage + "_" + "HK";
        }
        return getReplaceValue(itemName, syslanguage);
    }

    public String changeStr2(String itemName, String syslanguage) {
        // Unlike the syslanguage parameter, this is the device language, and "zh" becomes
        // "zh_HK" only in an HK locale, as in changeStr.
        String sysLanguage = Locale.getDefault().getLanguage();
        if (sysLanguage.equals("zh") && Locale.getDefault().getCountry().equals("HK")) {
            sysLanguage = sysLanguage + "_" + "HK";
        }
        // For example, device language "de" and syslanguage "en" find the first lanstr whose de
        // attribute equals itemName and return its en attribute.
        return getReplaceValue(itemName, syslanguage, sysLanguage);
    }

    /**
     * The first argument is the text to find, textLanguage is the attribute it must appear in, and
     * language is the attribute returned. Only the first matching element in document order
     * counts.
     */
    public String getReplaceValue(String text, String language, String textLanguage) {
        Log.d("5656321", "getReplaceValue:  ---------------   传值  " + text);
        String filepath = "/storage/emulated/0/DCIM/ActionCam/";
        String fileName = CameraParmeras.VersionNo + ".txt";
        // Built by plain concatenation, which works because filepath ends in a slash.
        File xmlFile = new File(filepath + fileName);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE，防止外部实体注入（不支持该特性的解析器则忽略）
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            //得到xml文档的Document对象：
            Document document = db.parse(xmlFile);
            // getElementsByTagName returns every lanstr element at any depth, in document order.
            NodeList es = document.getElementsByTagName("lanstr");
            for (int i = 0; i < es.getLength(); i++) {
                Node item = es.item(i);
                NamedNodeMap attributes = item.getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    Node attribute = attributes.item(j);
                    // Both the attribute name and its value must match exactly, with no trimming
                    // or case folding.
                    if (attribute.getNodeName().equals(textLanguage) && attribute.getNodeValue().equals(text)) {
                        Log.d("5656321", "getReplaceValue:  ----------2222222--------   进来了");
                        // If the matching element has no attribute named language, the loops go on
                        // to later elements instead of returning.
                        for (int k = 0; k < attributes.getLength(); k++) {
                            Node target = attributes.item(k);
                            if (target.getNodeName().equals(language)) {
                                Log.d("5656321", "getReplaceValue:  ----------3333333--------   进来了");
                                String nodeValue = target.getNodeValue();
                                Log.d("5656321", "getReplaceValue:  ------找到了--------    " + nodeValue);
                                return nodeValue;
                            }
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            // Each caught failure is logged and falls through to return the text unchanged.
            Log.d("852412221", "getReplaceValue:  ----------ParserConfigurationException-------------       " + e);
            e.printStackTrace();
        } catch (SAXException e) {
            Log.d("852412221", "getReplaceValue:  ----------SAXException-------------       " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("852412221", "getReplaceValue:  ----------IOException-------------       " + e);
            e.printStackTrace();
        }
        // Reached when no element matched or a caught failure occurred, and the input is returned
        // as it was given.
        return text;
    }

    /**
     * Matches the text against the "en" attribute and returns the attribute named language, e.g.
     * en="Burst Photo" with language "zh_HK" returns that element's zh_HK value.
     */
    public String getReplaceValue(String text, String language) {

        Log.d("5656321", "getReplaceValue:  ---------------   传值  " + text);
        String filepath = "/storage/emulated/0/DCIM/ActionCam/";
        String fileName = CameraParmeras.VersionNo + ".txt";
        // The file is parsed again on every call, so translating a list of N names parses it N
        // times.
        File xmlFile = new File(filepath + fileName);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE，防止外部实体注入（不支持该特性的解析器则忽略）
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            //得到xml文档的Document对象：
            Document document = db.parse(xmlFile);
            NodeList es = document.getElementsByTagName("lanstr");
            for (int i = 0; i < es.getLength(); i++) {
                Node item = es.item(i);
                NamedNodeMap attributes = item.getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    Node attribute = attributes.item(j);
                    // The lookup key is fixed to the "en" attribute here. Otherwise this is the
                    // same search as the three-argument overload.
                    if (attribute.getNodeName().equals("en") && attribute.getNodeValue().equals(text)) {
                        Log.d("5656321", "getReplaceValue:  ----------2222222--------   进来了");
                        for (int k = 0; k < attributes.getLength(); k++) {
                            Node target = attributes.item(k);
                            if (target.getNodeName().equals(language)) {
                                Log.d("5656321", "getReplaceValue:  ----------3333333--------   进来了");
                                String nodeValue = target.getNodeValue();
                                Log.d("5656321", "getReplaceValue:  ------找到了--------    " + nodeValue);

                                return nodeValue;
                            }

                        }
                    }

                }
            }
        } catch (ParserConfigurationException e) {
            Log.d("852412221", "getReplaceValue:  ----------ParserConfigurationException-------------       " + e);
            e.printStackTrace();
        } catch (SAXException e) {
            Log.d("852412221", "getReplaceValue:  ----------SAXException-------------       " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("852412221", "getReplaceValue:  ----------IOException-------------       " + e);
            e.printStackTrace();
        }

        // Reached when nothing matched or parsing failed, so the caller keeps its original text.
        return text;
    }


}
