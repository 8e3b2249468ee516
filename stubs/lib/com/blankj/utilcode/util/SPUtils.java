// Stand-in for blankj AndroidUtilCode's SPUtils, on the app's SharedPreferences.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SPUtils {
    private static SPUtils defaultInstance;
    private final Context context;
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        this.context = context;
        this.sp = context.getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }

    /** The app's "spUtils" preferences. */
    public static synchronized SPUtils getInstance() {
        Context app = Utils.getApp();
        if (defaultInstance == null || defaultInstance.context != app) defaultInstance = new SPUtils(app);
        return defaultInstance;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    /** false when absent */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    /** -1 when absent */
    public long getLong(String key) {
        return getLong(key, -1L);
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    /** put(key, long) under its obfuscated name: the one call left so is the ad-free time's end (XsApp.setFreeTime), which stays as given. */
    public void a(String key, long value) {
        put(key, value);
    }
}
