/*
 * Stores and reads string values by key in one private SharedPreferences file, reached through a
 * single lazily created instance.
 */
package com.velvolor.outsidecheckin.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesAdapter {
    private static SharedPreferencesAdapter instance;
    private Context mContext;
    private static SharedPreferences mSharedPreferences;
    private static String SharePrefrences_TAG = "UtilsSharePrefrencesTAG";

    public static SharedPreferencesAdapter getInstance(Context context) {
        // Only the Context from the first call is kept; contexts passed later are ignored.
        if (instance == null) {
            instance = new SharedPreferencesAdapter();
            instance.mContext = context;
        }
        return instance;
    }

    public void saveStringValueToSharePrefrences(String name, String value) {
        // The preferences file is opened on the first read or write, then reused through a static
        // field.
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences(SharePrefrences_TAG, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(name, value);
        // commit() writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    public String getStringValueFormSharePrefrences(String name) {
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences(SharePrefrences_TAG, Context.MODE_PRIVATE);
        }
        // A missing key returns an empty string, the same as a stored empty value.
        return mSharedPreferences.getString(name, "");
    }
}
