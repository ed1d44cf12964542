package com.gallanix.progressreport256.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gallanix.progressreport256.model.Dashboard;
import com.gallanix.progressreport256.model.NotificationModel;
import com.gallanix.progressreport256.model.SwitchUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Server data kept as JSON strings: the dashboard, the last notification page and the saved
 * accounts. Each getter parses the stored string again.
 */
public class DataShared {
    private SharedPreferences preferences;
    private Gson gson = new Gson();

    public DataShared(Context context) {
        preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    public void setDashboard(JsonObject dashboard) {
        preferences.edit().putString("dashboard", dashboard.toString()).apply();
    }

    public Dashboard getDashboard() {
        return gson.fromJson(preferences.getString("dashboard", null), Dashboard.class);
    }

    public void setNotificationList(JsonArray notifications) {
        preferences.edit().putString("notification", notifications.toString()).apply();
    }

    public List<NotificationModel> getNotificationList() {
        return gson.fromJson(preferences.getString("notification", "[]"), new TypeToken<List<NotificationModel>>() {
        }.getType());
    }

    /**
     * Returns null while no account has been saved.
     */
    public List<SwitchUser> getSwitchUserList() {
        return gson.fromJson(preferences.getString("switch_user", null), new TypeToken<List<SwitchUser>>() {
        }.getType());
    }

    /**
     * Saves an account once: an email that is already saved is left as it is.
     */
    public void addSwitchUser(SwitchUser switchUser) {
        List<SwitchUser> list = getSwitchUserList();
        if (list == null) {
            list = new ArrayList<>();
        }
        for (SwitchUser saved : list) {
            if (saved.getmEmail().equals(switchUser.getmEmail())) {
                return;
            }
        }
        list.add(switchUser);
        preferences.edit().putString("switch_user", gson.toJson(list)).apply();
    }
}
