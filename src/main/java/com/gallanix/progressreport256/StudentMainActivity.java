/*
 * Builds one request body from the stored user and sends it to two report endpoints. Each goes
 * through load, which wires a recycler view to its adapter and appends the answer's rows to the
 * list that adapter shows. The two calls run independently, so either list can fill or fail alone.
 * The bell icon opens NotificationActivity.
 */
package com.gallanix.progressreport256;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gallanix.progressreport256.adapter.ReportAttendanceAdapter;
import com.gallanix.progressreport256.adapter.ReportExamAdapter;
import com.gallanix.progressreport256.api.DataAPI;
import com.gallanix.progressreport256.model.ReportAttendance;
import com.gallanix.progressreport256.model.ReportExam;
import com.gallanix.progressreport256.model.User;
import com.gallanix.progressreport256.shared.UserShared;
import com.gallanix.progressreport256.util.ServiceGenerator;
import com.gallanix.progressreport256.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A student's main screen: their attendance and exam report, and the notifications icon.
 */
public class StudentMainActivity extends AppCompatActivity {
    /**
     * Each list is the one its adapter was built on; rows are appended to it, never replaced.
     */
    private List<ReportAttendance> attendances = new ArrayList<>();
    private List<ReportExam> exams = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.img_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StudentMainActivity.this, NotificationActivity.class));
            }
        });
        // Requires the user data LoginActivity stored; the same body, with student and institute
        // ids, goes to both calls.
        User user = new UserShared(this).getUserData();
        JSONObject object = new JSONObject();
        try {
            object.put("student_id", user.getUserid());
            object.put("institute_id", user.getUserdata().getInstituteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataAPI dataAPI = ServiceGenerator.createService(DataAPI.class);
        // The attendance TypeToken is created here, where the element type is still known.
        load(dataAPI.getAttandanceVirtualReport(object), R.id.recycler_attendance,
                new ReportAttendanceAdapter(this, attendances), attendances, new TypeToken<List<ReportAttendance>>() {
                }.getType());
        load(dataAPI.getExamVirtualReport(object), R.id.recycler_exam,
                new ReportExamAdapter(this, exams), exams, new TypeToken<List<ReportExam>>() {
                }.getType());
    }

    /**
     * Shows the answer's "data" rows in the recycler view with the given id.
     */
    private <T> void load(Call<JsonObject> call, int recyclerId, final RecyclerView.Adapter<?> adapter,
                          final List<T> list, final Type type) {
        // The adapter is attached before the request, so the list shows empty until rows arrive.
        RecyclerView recyclerView = findViewById(recyclerId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A non-200 answer goes to Utils.showError and the list stays empty.
                if (response.code() != 200) {
                    Utils.showError(StudentMainActivity.this, response);
                    return;
                }
                // T is erased at runtime, so Gson parses with the passed Type; rows are appended
                // without clearing, and onCreate calls load once per list.
                list.addAll(new Gson().<List<T>>fromJson(response.body().get("data"), type));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed call shows only a toast; nothing retries it.
                Toast.makeText(StudentMainActivity.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
