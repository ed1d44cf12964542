/*
 * Shows a full-width, untitled dialog listing saved accounts from DataShared and logs into
 * whichever one is tapped. onCreateView builds the progress dialog, the shared-preference
 * wrappers, the Auth service and the adapter, so it must run before any tap reaches login. A tap
 * reads the stored push token, posts the saved credentials to auth/login, and on a 200 reply
 * stores the login in UserShared and restarts into the institute or student main screen, clearing
 * the task. Error replies and exceptions go through showError, and network failures through a
 * short toast. The add button opens LoginActivity instead.
 */
package com.gallanix.progressreport256.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.gallanix.progressreport256.LoginActivity;
import com.gallanix.progressreport256.MainActivity;
import com.gallanix.progressreport256.R;
import com.gallanix.progressreport256.StudentMainActivity;
import com.gallanix.progressreport256.adapter.SingleRecyclerViewAdapter;
import com.gallanix.progressreport256.api.Auth;
import com.gallanix.progressreport256.model.SwitchUser;
import com.gallanix.progressreport256.service.LoadDataService;
import com.gallanix.progressreport256.shared.DataShared;
import com.gallanix.progressreport256.shared.UserShared;
import com.gallanix.progressreport256.util.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SwitchUserDialogFragment extends DialogFragment implements SingleRecyclerViewAdapter.SingleClickListener, View.OnClickListener {
    private Button add_user;
    private RecyclerView recyclerView;
    private SingleRecyclerViewAdapter mAdapter;
    /**
     * DataShared supplies the saved accounts; UserShared receives the login after a successful
     * switch.
     */
    private DataShared dataShared;
    private UserShared userShared;
    /**
     * Passed to the adapter itself, and onItemClickListener indexes it by adapter position, so
     * both must hold the same entries in the same order.
     */
    private List<SwitchUser> list = new ArrayList<>();
    /**
     * Created in onCreateView; login and showError call it without a null check.
     */
    private ProgressDialog progressdialog;
    private Auth auth;

    public SwitchUserDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /*
     * Build the default dialog without a title bar
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before the dialog's content is set, which happens later when
        // the fragment attaches the view from onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is embedded rather than shown as a dialog, hence the
        // check.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to full width and sizes its height to the list, replacing the
            // default dialog size.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /*
     * If you want to have OnClickListener on DialogFragment
     * use a custom layout for DialogFragment
     */
    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflate.inflate(R.layout.fragment_my_custom_dialog, container, false);

        // The dialog cannot be cancelled, so it stays up until a response, a failure or
        // showError dismisses it.
        progressdialog = new ProgressDialog(getActivity());
        progressdialog.setCancelable(false); // set cancelable to false
        progressdialog.setMessage("Please Wait...."); // setting message


        dataShared = new DataShared(getActivity());
        userShared = new UserShared(getActivity());

        add_user = rootView.findViewById(R.id.add_user);
        add_user.setOnClickListener(this);

        auth = ServiceGenerator.createService(Auth.class);

        recyclerView = rootView.findViewById(R.id.single_fragment_recycler_view);
        // When nothing is saved the list stays empty and the dialog shows no rows, only the add
        // button.
        if (dataShared.getSwitchUserList() != null) {
            list.addAll(dataShared.getSwitchUserList());
        }
        mAdapter = new SingleRecyclerViewAdapter(getActivity(), list);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        mAdapter.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClickListener(int position, View view) {
        SwitchUser switchUser = list.get(position);
        // The push token is read from the "ah_firebase" preferences and falls back to the default
        // string when no regId is stored.
        String regId = getActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", "");
        login(switchUser.getmEmail(), switchUser.getmPassword(),"01",regId);
        mAdapter.selectedItem();

    }

    public void login(String email, String pass, String deviceType, String regId) {
        // Every callback path dismisses this again: directly on 200 and on failure, and through
        // showError otherwise.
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

        // The whole object travels in the single webdata form field.
        Call<JsonObject> call = auth.login(jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // Only code 200 takes the success path; any other code is treated as an error
                    // reply.
                    if (response.code() == 200) {
                        if (progressdialog.isShowing()) {
                            progressdialog.dismiss();
                        }
                        JsonObject mainresult = response.body();
                        // Expects data.userid as an int and data.user_type as a string; a missing
                        // or mistyped field throws and ends in the generic error toast via the
                        // catch.
                        JsonObject result = mainresult.get("data").getAsJsonObject();
                        int userId = result.get("userid").getAsInt();
                        String userType = result.get("user_type").getAsString();
                        // For example, "institute" stores the login, starts LoadDataService and
                        // opens MainActivity. "student" stores it and opens StudentMainActivity
                        // without the service. Any other type stores nothing and only shows a
                        // toast.
                        if (userType.equals("institute")) {
                            userShared.setLogin(true, userId);
                            userShared.setUserData(result);
                            getActivity().startService(new Intent(getActivity(), LoadDataService.class));
                            // CLEAR_TASK removes existing activities in the task, and finish()
                            // then also ends the activity hosting this dialog.
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // do not allow to go back
                            startActivity(intent);
                            getActivity().finish();

                        }else if(userType.equals("student")){
                            userShared.setLogin(true, userId);
                            userShared.setUserData(result);
                            Intent intent = new Intent(getActivity(), StudentMainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // do not allow to go back
                            startActivity(intent);
                            getActivity().finish();
                        }
                        else {
                            Toast.makeText(getActivity(),"Please Enter Institute Login!!",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Error replies are parsed as JSON. A server "message" is shown as it is,
                        // otherwise a generic message. A body that is not JSON throws and reaches
                        // the catch's generic message.
                        JSONObject result1 = new JSONObject(response.errorBody().string());
                        if (result1.has("message")) {
                            showError(getString(R.string.failed), result1.getString("message"));
                        } else {
                            showError(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }
                    }
                } catch (Exception e) {
                    showError(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressdialog.isShowing()) {
                    progressdialog.dismiss();
                }
                Toast.makeText(getActivity(),"Fail" , Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows a long toast. It dismisses the progress dialog first, so no error
     * path leaves it showing.
     */
    private void showError(String title, String message) {
        if (progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
        // Title and message are joined with ", ", so title "T" and message "M" display as "T, M".
        Toast.makeText(getActivity(), title + ", " + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // Only the add button registers this listener; it opens LoginActivity and closes this
        // dialog.
        int id = v.getId();
        if (id == R.id.add_user) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            dismiss();
        }
    }
}
