package com.gallanix.progressreport256.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.gallanix.progressreport256.R;

import org.json.JSONObject;

import retrofit2.Response;

public class Utils {

    /**
     * Checks the given item of the activity's bottom navigation; an activity without one is left
     * as it is.
     */
    public static void setBottomNavigationPosition(AppCompatActivity activity, int itemId) {
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        if (navigation != null) {
            navigation.getMenu().findItem(itemId).setChecked(true);
        }
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Shows a non-200 answer as the other screens do: "Failed, message" when its error body has a
     * message, else the generic text.
     */
    public static void showError(Context context, Response<?> response) {
        String text;
        try {
            JSONObject jsonObject = new JSONObject(response.errorBody().string());
            text = context.getString(R.string.failed) + ", " + jsonObject.getString("message");
        } catch (Exception e) {
            text = context.getString(R.string.oops) + ", " + context.getString(R.string.something_went_wrong_please_try_again);
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
