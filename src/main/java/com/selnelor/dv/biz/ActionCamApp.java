package com.selnelor.dv.biz;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

/**
 * The application: sets up G and holds the lists that screens hand to each other.
 */
public class ActionCamApp extends Application {
    public static boolean IsSkip = false;
    // the sizes of the files chosen for download
    public static ArrayList<Long> lengths = new ArrayList<>();
    private static Context context;
    private ArrayList<String> pathList;
    private ArrayList<Integer> intArray;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        G.init();
        G.loadLibrarys();
    }

    public static Context getContext() {
        return context;
    }

    public ArrayList<String> getPathList() {
        return pathList;
    }

    public void setPathList(ArrayList<String> pathList) {
        this.pathList = pathList;
    }

    public ArrayList<Integer> getIntArray() {
        return intArray;
    }

    public void setIntArray(ArrayList<Integer> intArray) {
        this.intArray = intArray;
    }
}
