/*
 * Sends seven requests for the institute's lists, six with an institute_id body and one without,
 * and stores each successful "data" array in DropdownData under its key. A counter of unanswered
 * calls lets the service stop itself after the last answer, whether it succeeded or failed.
 */
package com.gallanix.progressreport256.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.gallanix.progressreport256.api.DataAPI;
import com.gallanix.progressreport256.constant.Constant;
import com.gallanix.progressreport256.shared.UserShared;
import com.gallanix.progressreport256.util.DropdownData;
import com.gallanix.progressreport256.util.ServiceGenerator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the signed-in institute's dropdown lists into DropdownData under the Constant keys, then
 * stops itself once every call has answered.
 */
public class LoadDataService extends Service {
    private DropdownData dropdownData;
    /**
     * Calls sent but not yet answered; raised before each enqueue, lowered by every callback.
     */
    private int pending = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dropdownData = new DropdownData(this);
        DataAPI dataAPI = ServiceGenerator.createService(DataAPI.class);
        JSONObject object = new JSONObject();
        try {
            // Needs the user data LoginActivity saved before starting this service.
            object.put("institute_id", new UserShared(this).getUserData().getUserdata().getInstituteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        load(Constant.BATCH, dataAPI.getBatch(object));
        load(Constant.BOARD, dataAPI.getBoard(object));
        load(Constant.STREAM, dataAPI.getStream(object));
        load(Constant.MEDIUM, dataAPI.getMedium(object));
        load(Constant.STANDARD, dataAPI.getStandard(object));
        load(Constant.SUBJECT, dataAPI.getSubject(object));
        load(Constant.SMSTEMPLATE, dataAPI.bulkSMSTemplates());
        // If the process is killed, the system does not restart the service.
        return START_NOT_STICKY;
    }

    private void load(final String key, Call<JsonObject> call) {
        pending++;
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only a 200 answer writes the key; any other answer leaves that key unwritten.
                if (response.code() == 200) {
                    dropdownData.setData(key, response.body().get("data").getAsJsonArray());
                }
                done();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                done();
            }
        });
    }

    /**
     * At zero every call has answered; with seven calls, the seventh answer stops the service.
     */
    private void done() {
        pending--;
        if (pending == 0) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
