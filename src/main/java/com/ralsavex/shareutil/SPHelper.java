package com.ralsavex.shareutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps values in the app's default SharedPreferences file, where the app reads them back.
 */
public class SPHelper {

    private final SharedPreferences sp;

    private SPHelper(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SPHelper make(Context context) {
        return new SPHelper(context);
    }

    public void setIntData(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

}
