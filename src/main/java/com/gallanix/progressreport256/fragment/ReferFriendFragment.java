/*
 * Sends a referral for a mobile number typed by the user, tagged with the logged-in user's
 * institute id, and closes the host activity once the server accepts it. The add button calls
 * verifyData, which rejects a blank entry and otherwise calls referFriend. A progress dialog that
 * cannot be cancelled covers the screen while the request runs, and every reply path, whether
 * success, error reply or network failure, dismisses it.
 */
package com.gallanix.progressreport256.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.gallanix.progressreport256.R;
import com.gallanix.progressreport256.api.DataAPI;
import com.gallanix.progressreport256.shared.DataShared;
import com.gallanix.progressreport256.shared.UserShared;
import com.gallanix.progressreport256.util.DropdownData;
import com.gallanix.progressreport256.util.ServiceGenerator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferFriendFragment extends Fragment implements View.OnClickListener {
    public static final String Tag = "ReferFriendFragment";
    private Context mcontext;
    private TextView txt_add;
    private EditText edit_mobile_no;
    private UserShared userShared;
    private DataAPI dataAPI;
    private DataShared dataShared;
    private DropdownData dropdownData;
    private Toolbar toolbar;
    /**
     * Built once in initializeview and made non-cancelable, so only the request callbacks or
     * showError close it.
     */
    private ProgressDialog progressdialog;

    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new ReferFriendFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refer_friend, container, false);
        // Needed so the toolbar's home item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        initializeview(view);
        return view;
    }

    public void initializeview(View view) {
        dropdownData = new DropdownData(getActivity());
        progressdialog = new ProgressDialog(getActivity());
        progressdialog.setCancelable(false);
        progressdialog.setMessage("Please Wait....");
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(getActivity());
        dataShared = new DataShared(getActivity());
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        txt_add = view.findViewById(R.id.txt_add);
        edit_mobile_no = view.findViewById(R.id.edit_mobile_no);
        txt_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares the view instance itself, so only the add label found in initializeview
        // triggers the check.
        if (v == txt_add) {
            verifyData();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home triggers back, and the call still falls through to the superclass result.
        if (item.getItemId() == android.R.id.home) {
            ((AppCompatActivity) mcontext).onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void verifyData() {
        String mobileno = edit_mobile_no.getText().toString();
        // Only a blank check is made; a whitespace-only entry is rejected, but any other text is
        // sent exactly as typed, spaces included.
        if (mobileno.trim().equals("")) {
            Toast.makeText(mcontext, "Please Fill All Field", Toast.LENGTH_SHORT).show();
        } else {
            referFriend(mobileno);
        }

    }

    public void referFriend(String mobileno) {
        progressdialog.show();
        JSONObject object = new JSONObject();
        try {
            // The institute id is read from stored user data at send time.
            object.put("institute_id", userShared.getUserData().getUserdata().getInstituteId());
            object.put("mobileno", mobileno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataAPI.referToFreind(object)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {


                        try {
                            // The dialog is closed before the body is read, so a missing "message"
                            // key still leaves it dismissed; the throw then ends in the generic
                            // error below.
                            if (response.code() == 200) {
                                if (progressdialog.isShowing())
                                    progressdialog.dismiss();
                                String message = response.body().get("message").getAsString();
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                // Finishes the whole host activity, not just this fragment, after
                                // a successful referral.
                                getActivity().finish();
                            } else {
                                // An error body that is not JSON throws and is caught, giving the
                                // generic message.
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                if (jsonObject.has("message")) {
                                    showError(getString(R.string.failed), jsonObject.getString("message"));
                                } else {
                                    showError(getString(R.string.oops),
                                            getString(R.string.something_went_wrong_please_try_again));
                                }
                            }
                        } catch (Exception e) {
                            showError(getString(R.string.oops),
                                    getString(R.string.something_went_wrong_please_try_again));
                        }


                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (progressdialog.isShowing())
                            progressdialog.dismiss();
                        Toast.makeText(getActivity(), "Fail", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Closes the dialog only if it is showing, so it is harmless on paths where it was already
     * dismissed.
     */
    private void showError(String failed, String s) {
        if (progressdialog.isShowing())
            progressdialog.dismiss();
        Toast.makeText(getActivity(), failed + ", " + s, Toast.LENGTH_LONG).show();
    }

}
