package com.dravavel.fleetsafetypro.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file. A missing key reads as "" for text, 0 for numbers and false for
 * flags.
 */
public class StorageHelper {

    private static StorageHelper mInstance;

    private final SharedPreferences mPreferences;

    private StorageHelper(Context context) {
        mPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Called by AppController.onCreate, before anything reads a preference.
     */
    public static void init(Context context) {
        mInstance = new StorageHelper(context);
    }

    public static StorageHelper getInstance() {
        return mInstance;
    }

    public String getPreferences(String key) {
        return getPreferences(key, "");
    }

    public String getPreferences(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void putPreferences(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public long getLongPreferences(String key) {
        return mPreferences.getLong(key, 0);
    }

    public void putLongPreferences(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public int getIntPreferences(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void putIntPreferences(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolPreferences(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void putBoolPreferences(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    /**
     * Stores the key itself as its value, so getPreferences(key) is no longer empty.
     */
    public void addMark(String key) {
        putPreferences(key, key);
    }
}
