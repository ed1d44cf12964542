package com.gallanix.progressreport256;

import android.os.Bundle;

import com.gallanix.progressreport256.model.Batch;

/**
 * Titled with the batch passed as extra "data".
 */
public class AttendanceActivity extends PlainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(((Batch) getIntent().getSerializableExtra("data")).getBatchName());
    }
}
