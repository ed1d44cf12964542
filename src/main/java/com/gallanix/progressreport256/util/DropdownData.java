/*
 * Stores each dropdown list as a JSON string in its own preferences file under the caller's key,
 * and parses it back into an array when read.
 */
package com.gallanix.progressreport256.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * The dropdown lists loaded by LoadDataService, kept as JSON under the Constant keys.
 */
public class DropdownData {
    private SharedPreferences preferences;

    public DropdownData(Context context) {
        preferences = context.getSharedPreferences("dropdown", Context.MODE_PRIVATE);
    }

    public void setData(String key, JsonArray list) {
        preferences.edit().putString(key, list.toString()).apply();
    }

    public JsonArray getData(String key) {
        // A key that was never set reads as an empty array, because "[]" is the default string.
        return new JsonParser().parse(preferences.getString(key, "[]")).getAsJsonArray();
    }
}
