package com.gallanix.progressreport256.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The mark typed for each exam result id, and whether an SMS goes out with it.
 */
public class SelectedResultShared {
    private SharedPreferences preferences;

    public SelectedResultShared(Context context) {
        preferences = context.getSharedPreferences("selected_result", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when nothing is stored for the id.
     */
    public String getResult(String examResultId) {
        return preferences.getString("result_" + examResultId, "");
    }

    public boolean hasResult(String examResultId) {
        return preferences.contains("result_" + examResultId);
    }

    public void setSelectResult(String examResultId, String result) {
        preferences.edit().putString("result_" + examResultId, result).apply();
    }

    public boolean isResultSms(String examResultId) {
        return preferences.getBoolean("sms_" + examResultId, false);
    }

    public void setSelectResultSms(String examResultId, boolean sms) {
        preferences.edit().putBoolean("sms_" + examResultId, sms).apply();
    }
}
