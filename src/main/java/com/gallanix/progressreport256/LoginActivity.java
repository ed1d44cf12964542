/*
 * Checks the typed credentials and posts them, with a device type and push token, to the login
 * endpoint. On an institute or student answer it stores the session and the account, then routes
 * to that user's main screen. UserShared holds the login flag and user data that later screens and
 * LoadDataService read, so it is written before either is started.
 */
package com.gallanix.progressreport256;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.gallanix.progressreport256.api.Auth;
import com.gallanix.progressreport256.model.SwitchUser;
import com.gallanix.progressreport256.service.LoadDataService;
import com.gallanix.progressreport256.shared.DataShared;
import com.gallanix.progressreport256.shared.UserShared;
import com.gallanix.progressreport256.util.ServiceGenerator;
import com.gallanix.progressreport256.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. Signs in with email and password as SwitchUserDialogFragment.login does, and saves
 * each signed-in account for the switch-user dialog.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Form fields, dialog, preferences and API client; all but userShared stay null when onCreate
     * goes straight to the main screen.
     */
    private EditText edit_email, edit_password;
    private ProgressDialog progressdialog;
    private UserShared userShared;
    private DataShared dataShared;
    private Auth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed before the layout so the stored login can be checked first.
        userShared = new UserShared(this);
        // Started from the launcher with a stored login, the user's main screen opens at once.
        // "Add user" starts this screen without the MAIN action, so it always shows the form.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && userShared.isLogin()) {
            openMain(userShared.getUserData().getUserType());
            return;
        }
        // Everything below runs only when the form is shown; onClick and login rely on these
        // fields.
        setContentView(R.layout.activity_login);
        dataShared = new DataShared(this);
        auth = ServiceGenerator.createService(Auth.class);
        progressdialog = new ProgressDialog(this);
        // Not cancelable, so the form cannot be used again until the call answers.
        progressdialog.setCancelable(false);
        progressdialog.setMessage("Please Wait....");
        edit_email = findViewById(R.id.edit_email);
        edit_password = findViewById(R.id.edit_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the email is trimmed; a password made only of spaces passes the empty check and is
        // sent unchanged.
        String email = edit_email.getText().toString().trim();
        String password = edit_password.getText().toString();
        if (email.equals("") || password.equals("")) {
            Toast.makeText(this, "Please Fill All Field", Toast.LENGTH_SHORT).show();
        } else {
            // The push token saved under "regId" in these preferences goes along as device_token.
            String regId = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", "");
            login(email, password, "01", regId);
        }
    }

    /**
     * Posts the credentials with device type and token; a JSONException while building the body is
     * only printed and the request is still sent.
     */
    public void login(final String email, final String pass, String deviceType, String regId) {
        progressdialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("password", pass);
            jsonObject.put("device_type", deviceType);
            jsonObject.put("device_token", regId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        auth.login(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
                // Any status other than 200 goes to Utils.showError and stores nothing.
                if (response.code() != 200) {
                    Utils.showError(LoginActivity.this, response);
                    return;
                }
                try {
                    // A missing "data", "userid" or "user_type" throws here and falls to the
                    // generic toast below.
                    JsonObject result = response.body().get("data").getAsJsonObject();
                    int userId = result.get("userid").getAsInt();
                    String userType = result.get("user_type").getAsString();
                    // Only institute and student accounts sign in; any other type gets a toast and
                    // nothing is saved.
                    if (userType.equals("institute") || userType.equals("student")) {
                        // Session and user data are stored first because StudentMainActivity and
                        // LoadDataService read them from UserShared when they start.
                        userShared.setLogin(true, userId);
                        userShared.setUserData(result);
                        // addSwitchUser skips an email that is already saved, so a changed
                        // password for that email is not updated.
                        dataShared.addSwitchUser(new SwitchUser(email, pass));
                        if (userType.equals("institute")) {
                            // Dropdown lists are loaded only for institute accounts.
                            startService(new Intent(LoginActivity.this, LoadDataService.class));
                        }
                        openMain(userType);
                    } else {
                        Toast.makeText(LoginActivity.this, "Please Enter Institute Login!!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, getString(R.string.oops) + ", "
                            + getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
                Toast.makeText(LoginActivity.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens MainActivity for "institute" and StudentMainActivity for every other type, clearing
     * the task so back cannot return here, then finishes this screen.
     */
    private void openMain(String userType) {
        Intent intent = new Intent(this, userType.equals("institute") ? MainActivity.class : StudentMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // do not allow to go back
        startActivity(intent);
        finish();
    }
}
