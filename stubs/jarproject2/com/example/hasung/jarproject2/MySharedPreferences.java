/*
 * Stand-in for MySharedPreferences of the outside jar com.example.hasung.jarproject2, which no
 * registry serves: a thin wrapper over Android's SharedPreferences with the members the app calls.
 */
package com.example.hasung.jarproject2;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences {
    private static MySharedPreferences instance;
    private final SharedPreferences preferences;

    private MySharedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** Opens the named preferences and keeps them as the instance that getPref() hands out. */
    public static MySharedPreferences init(Context context, String name) {
        instance = new MySharedPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
        return instance;
    }

    /** The instance of the last init(), or null before the first one. */
    public static MySharedPreferences getPref() {
        return instance;
    }

    public String getValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getValue(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
