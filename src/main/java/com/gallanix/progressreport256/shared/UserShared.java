package com.gallanix.progressreport256.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gallanix.progressreport256.model.User;

/**
 * The signed-in account: the login flag and the login answer's "data" object, kept as JSON.
 */
public class UserShared {
    private SharedPreferences preferences;

    public UserShared(Context context) {
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public void setLogin(boolean login, int userId) {
        preferences.edit().putBoolean("login", login).putInt("userid", userId).apply();
    }

    public boolean isLogin() {
        return preferences.getBoolean("login", false);
    }

    public void setUserData(JsonObject user) {
        preferences.edit().putString("user", user.toString()).apply();
    }

    /**
     * Returns null when no account has signed in.
     */
    public User getUserData() {
        return new Gson().fromJson(preferences.getString("user", null), User.class);
    }
}
