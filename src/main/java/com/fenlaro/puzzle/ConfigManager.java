/*
 * Wraps the default shared preferences with one editor made at construction: the put methods only
 * stage values on it, and nothing is saved, nor seen by the get methods, until commit is called.
 */
package com.fenlaro.puzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// the game's settings and saved board, in the store that the settings screen writes
public class ConfigManager {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public ConfigManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * The get methods return defValue when the key was never committed.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void commit() {
        // commit writes on the calling thread and saves every put made since the last commit.
        editor.commit();
    }
}
