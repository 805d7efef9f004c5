/*
 * Keeps two boolean flags, HasUpdate and NeitherShow, in a private preferences file named after
 * the app package. Access goes through a singleton that holds the context given on its first
 * getInstance call.
 */
package com.selnelor.dv.ui.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private SharedPreferencesUtils(){

    }

    /**
     * Only the context passed to the first getInstance call is kept; contexts passed later are
     * ignored.
     */
    private static Context mContext;
    private static SharedPreferencesUtils instance;
    public static SharedPreferencesUtils getInstance(Context context){
        if(instance == null){
            mContext = context;
            instance = new SharedPreferencesUtils();
        }
        return instance;
    }

    public void saveDataHasUpdate(){
        SharedPreferences sharedPreferences= mContext.getSharedPreferences(mContext.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("HasUpdate", true);
        // commit writes synchronously and its boolean result is not checked. This method only ever
        // stores true.
        editor.commit();
    }

    public void saveDataNeitherShow(boolean IsShow){
        SharedPreferences sharedPreferences= mContext.getSharedPreferences(mContext.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("NeitherShow", IsShow);
        editor.commit();
    }


    public boolean getDataHasUpdate(){
        SharedPreferences setPreferences=mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Reads true when the key was never written, so it returns false only if false has been
        // stored under HasUpdate.
        return setPreferences.getBoolean("HasUpdate", true);
    }

    public boolean getDataNeitherShow(){
        SharedPreferences setPreferences=mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // NeitherShow defaults to false instead.
        return setPreferences.getBoolean("NeitherShow", false);
    }
}
