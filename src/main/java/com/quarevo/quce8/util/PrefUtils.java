/*
 * Reads and writes string and boolean entries in one private SharedPreferences file named after
 * the package. Overloads without a Context use MyApplication.getInstance(), so that instance must
 * exist. Each write uses commit(), which blocks until the value is stored and returns whether it
 * succeeded.
 */
package com.quarevo.quce8.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarevo.quce8.MyApplication;

/**
 *  <b>Func:</b> 偏好设置工具 <br/>
 */

public class PrefUtils {

    /**
     * The Context and no-Context overloads reach the same file, since its name comes from
     * getPackageName().
     */
    private static SharedPreferences getPref(Context context){
        return context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
    }

    public static boolean save(String key,String value){
        SharedPreferences pref = getPref(MyApplication.getInstance());
        return pref.edit().putString(key,value).commit();
    }

    public static String get(String key, String defValue){
        SharedPreferences pref = getPref(MyApplication.getInstance());
        return pref.getString(key, defValue);
    }

    public static String get(Context context, String key, String defValue){
        SharedPreferences pref = getPref(context);
        return pref.getString(key, defValue);
    }

    public static boolean get(String key,boolean defValue){
        SharedPreferences pref = getPref(MyApplication.getInstance());
        // Reading a key that was stored as a string through this boolean getter throws
        // ClassCastException.
        return pref.getBoolean(key,defValue);
    }

    public static boolean save(String key,boolean value){
        SharedPreferences pref = getPref(MyApplication.getInstance());
        return pref.edit().putBoolean(key,value).commit();
    }

    public static boolean remove(Context context, String key){
        SharedPreferences pref = getPref(context);
        return pref.edit().remove(key).commit();
    }

    public static boolean contains(Context context, String key){
        SharedPreferences pref = getPref(context);
        return pref.contains(key);
    }

    public static String get(Context context, String key){
        SharedPreferences pref = getPref(context);
        // A missing key yields an empty string rather than null.
        return pref.getString(key,"");
    }
}
