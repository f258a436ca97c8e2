/*
 * Caches one wrapper per preferences file name, each holding that file's SharedPreferences and a
 * single Editor reused for every write. getInstance creates the wrapper the first time a name is
 * requested and returns the same one afterwards; each put commits at once.
 */
package com.cyvenor.insta360player.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SharedPreferencesTools {

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Keyed by file name, and created lazily by getInstance under the class lock.
     */
    private static HashMap<String, SharedPreferencesTools> sInstances;
    private static final String DEFAULT_SETTING = "default_setting";

    public static synchronized SharedPreferencesTools getInstance(Context context, String name) {
        if (sInstances == null) {
            sInstances = new HashMap<String, SharedPreferencesTools>();
        }
        // Only the Context of the first request for a name is used; later callers get the cached
        // wrapper whatever Context they pass.
        if (sInstances.get(name) == null) {
            sInstances.put(name, new SharedPreferencesTools(context, name));
        }
        return sInstances.get(name);
    }

    public static synchronized SharedPreferencesTools getInstance(Context context) {
        return getInstance(context, DEFAULT_SETTING);
    }

    private SharedPreferencesTools(Context context, String name) {
        mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    /**
     * 取得数据
     * @param keyName  键
     * @param defaultValue 找不到匹配的键值对时返回的默认值
     * @return 数据
     */
    public String getString(String keyName, String defaultValue) {
        return mSharedPreferences.getString(keyName, defaultValue);
    }

    public String getString(String keyName) {
        return mSharedPreferences.getString(keyName, null);
    }

    /**
     * 保存数据
     * @param keyName 键
     * @param value 值
     */
    public void putString(String keyName, String value) {
        mEditor.putString(keyName, value);
        // commit writes synchronously, and its success result is ignored.
        mEditor.commit();
    }

    /**
     * 取得数据
     * @param keyName 键
     * @param defaultValue 找不到匹配的键值对时返回的默认值
     * @return 数据
     */
    public float getFloat(String keyName, float defaultValue) {
        return mSharedPreferences.getFloat(keyName, defaultValue);
    }

    public float getFloat(String keyName) {
        return mSharedPreferences.getFloat(keyName, 0);
    }


    /**
     * 保存数据
     * @param keyName 键
     * @param value 值
     */
    public void putFloat(String keyName, float value) {
        mEditor.putFloat(keyName, value);
        // Same single-Editor commit path as putString.
        mEditor.commit();
    }
}
