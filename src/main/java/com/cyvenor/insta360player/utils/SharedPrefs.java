/*
 * Caches one wrapper per preferences file name in a static map, exposing only the
 * "default_setting" file through getInstance. Each wrapper holds its SharedPreferences and a
 * single Editor that every put method reuses and commits right away, so each write is saved
 * synchronously before the put returns.
 */
package com.cyvenor.insta360player.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * sp配置工具类
 */

public final class SharedPrefs {
    private static HashMap<String, SharedPrefs> instances = null;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    /**
     * Synchronized so concurrent first calls still create one instance per name; the context from
     * the first call opens the file, and contexts passed later are ignored.
     */
    private static synchronized SharedPrefs getInstanceByName(Context context, String name) {
        if (instances == null)
            instances = new HashMap<String, SharedPrefs>();
        if (instances.get(name) == null)
            instances.put(name, new SharedPrefs(context, name));

        return instances.get(name);
    }

    public static synchronized SharedPrefs getInstance(Context context) {
        return getInstanceByName(context, "default_setting");
    }

    private SharedPrefs(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // One editor serves every put; since each put commits at once, no pending edit carries
        // over to the next.
        this.editor = this.preferences.edit();
    }

    public final String getString(String key) {
        // A missing key gives null here, while getFloat gives 0.0 for one.
        return this.preferences.getString(key, null);
    }

    public final void putString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    public final void putInt(String key, int value) {
        this.editor.putInt(key, value);
        this.editor.commit();
    }

    public final int getInt(String key, int defaultValue) {
        return this.preferences.getInt(key, defaultValue);
    }

    public final void putBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value);
        this.editor.commit();
    }

    public final float getFloat(String key) {
        return this.preferences.getFloat(key, 0.0F);
    }

    public final void putFloat(String key, float value) {
        this.editor.putFloat(key, value);
        this.editor.commit();
    }

}
