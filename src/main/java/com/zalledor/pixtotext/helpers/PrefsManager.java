/*
 * Wraps one private SharedPreferences file with typed getters and setters, and every getInstance
 * call builds a new wrapper over that same file through the application context. Each setter
 * writes with apply, so the new value is visible to reads at once while the disk write happens in
 * the background.
 */
package com.zalledor.pixtotext.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The game's saved state in one SharedPreferences file. A string map is kept as a JSON object
 * string; unset sets and maps read as empty.
 */
public class PrefsManager {

    /**
     * All state lives under this file name; changing it leaves earlier saves unread.
     */
    private static final String PREFS_NAME = "catch_words";

    private SharedPreferences prefs;

    private PrefsManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PrefsManager getInstance(Context context) {
        return new PrefsManager(context.getApplicationContext());
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * A copy in a HashSet, since the set that SharedPreferences returns must not be changed.
     */
    public Set<String> getStringSet(String key) {
        return new HashSet<>(prefs.getStringSet(key, new HashSet<String>()));
    }

    public void setStringSet(String key, Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }

    public HashMap<String, String> getStringMap(String key) {
        HashMap<String, String> map = new HashMap<>();
        try {
            // A missing key reads as "{}", giving an empty map; non-string JSON values come back
            // as their string form.
            JSONObject json = new JSONObject(prefs.getString(key, "{}"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                map.put(name, json.getString(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public void setStringMap(String key, HashMap<String, String> value) {
        // A map {a=1} is stored as {"a":"1"}, which getStringMap turns back into the same map.
        prefs.edit().putString(key, new JSONObject(value).toString()).apply();
    }
}
