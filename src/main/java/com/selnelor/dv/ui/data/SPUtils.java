/*
 * Persists one boolean flag under the key "IsSysnec" in the app's private SharedPreferences file,
 * named after the package, through a lazily created single instance.
 */
package com.selnelor.dv.ui.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static SPUtils  instance;

    public static SPUtils getInstance(){
        if (instance == null){
            instance = new SPUtils();
        }
        return instance;
    }

    private SPUtils(){

    }

    /**
     * commit writes synchronously before returning. putData and getData must keep the same file
     * name and key to see each other's value.
     */
    public void putData(boolean IsSysnec,Context mContext){
        //获取SharedPreferences对象
        Context ctx=mContext;
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), ctx.MODE_PRIVATE);
        //存入数据
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("IsSysnec",IsSysnec);
        editor.commit();
    }

    public boolean getData(Context mContext){
        Context ctx=mContext;
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), ctx.MODE_PRIVATE);
        // Returns true when the flag has never been stored.
        return sp.getBoolean("IsSysnec", true);
    }
}
