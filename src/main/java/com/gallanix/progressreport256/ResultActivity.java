/*
 * Loads the students of one exam into an editable list and posts their marks back. Both requests
 * carry the same exam_id body from examObject and go through send, which shows a blocking dialog
 * and, by its flag, either refills the list or shows the server's message. The list is shared with
 * ResultAdapter, while the marks and SMS flags that are posted come from SelectedResultShared.
 */
package com.gallanix.progressreport256;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gallanix.progressreport256.adapter.ResultAdapter;
import com.gallanix.progressreport256.api.DataAPI;
import com.gallanix.progressreport256.model.Exam;
import com.gallanix.progressreport256.model.ResultStudent;
import com.gallanix.progressreport256.shared.SelectedResultShared;
import com.gallanix.progressreport256.util.ServiceGenerator;
import com.gallanix.progressreport256.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Marks entry for the exam passed as extra "data". Save posts every row's mark and SMS flag as
 * SelectedResultShared holds them.
 */
public class ResultActivity extends AppCompatActivity {
    private Exam exam;
    private DataAPI dataAPI;
    private SelectedResultShared resultShared;
    /**
     * Owned here and handed to ResultAdapter, so it is refilled in place rather than replaced.
     */
    private List<ResultStudent> resultStudents = new ArrayList<>();
    private ResultAdapter resultAdapter;
    private ProgressDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The extra must be an Exam; its id drives both requests.
        exam = (Exam) getIntent().getSerializableExtra("data");
        setTitle(exam.getExamName());
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        resultShared = new SelectedResultShared(this);
        progressdialog = new ProgressDialog(this);
        progressdialog.setCancelable(false);
        progressdialog.setMessage("Please Wait....");
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new ResultAdapter(this, resultStudents);
        recyclerView.setAdapter(resultAdapter);
        // The student list is requested as soon as the screen is built.
        getExamStudent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_save) {
            saveResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the {"exam_id": id} body shared by load and save; a new object each time, so
     * saveResult can add to it.
     */
    private JSONObject examObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("exam_id", exam.getExamId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private void getExamStudent() {
        send(dataAPI.getExamStudent(examObject()), false);
    }

    /**
     * Sends one entry per loaded row. Mark and sms are read from SelectedResultShared by
     * exam_result_id, never from the row's mark or check fields; rows with ids "4" and "7" give a
     * result array of two objects in list order. With no rows loaded the array is empty.
     */
    private void saveResult() {
        JSONObject object = examObject();
        JSONArray result = new JSONArray();
        try {
            for (ResultStudent resultStudent : resultStudents) {
                String id = resultStudent.getExamResultId();
                result.put(new JSONObject().put("exam_result_id", id)
                        .put("mark", resultShared.getResult(id))
                        .put("sms", resultShared.isResultSms(id)));
            }
            object.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The true flag makes send treat the answer as a save rather than as rows.
        send(dataAPI.addExamResult(object), true);
    }

    /**
     * A save shows the server's message; a load fills the list from "data".
     */
    private void send(Call<JsonObject> call, final boolean save) {
        // Shown for both calls and dismissed in either callback.
        progressdialog.show();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressdialog.dismiss();
                // Non-200 answers go to Utils.showError and leave the list as it was.
                if (response.code() != 200) {
                    Utils.showError(ResultActivity.this, response);
                } else if (save) {
                    Toast.makeText(ResultActivity.this, response.body().get("message").getAsString(), Toast.LENGTH_SHORT).show();
                } else {
                    // Clearing first keeps a repeated load from doubling the rows.
                    resultStudents.clear();
                    // The TypeToken gives Gson the element type that the generic List would
                    // otherwise lose.
                    resultStudents.addAll(new Gson().<List<ResultStudent>>fromJson(response.body().get("data"),
                            new TypeToken<List<ResultStudent>>() {
                            }.getType()));
                    resultAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressdialog.dismiss();
                Toast.makeText(ResultActivity.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
