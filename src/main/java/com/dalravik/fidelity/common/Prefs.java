/*
 * Wraps one named preferences file with string get and put and a key check.
 */
package com.dalravik.fidelity.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores small string values in SharedPreferences.
 */

public class Prefs {
    private SharedPreferences preferences;

    public Prefs(Context context) {
        preferences = context.getSharedPreferences("com.dalravik.fidelity.prefs", Context.MODE_MULTI_PROCESS
                | Context.MODE_PRIVATE);
    }

    public String getValue(String key) {
        // Returns null for a key never stored.
        return preferences.getString(key, null);
    }

    public void putValue(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public Boolean hasKey(String key) {
        return preferences.contains(key);
    }
}
