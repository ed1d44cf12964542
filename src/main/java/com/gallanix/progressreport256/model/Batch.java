/*
 * Gson model of a batch's name and time.
 */
package com.gallanix.progressreport256.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable so it can travel as an intent extra, as AttendanceActivity reads it.
 */
public class Batch implements Serializable {

    @SerializedName("batch_name")
    private String batchName;
    @SerializedName("batch_time")
    private String batchTime;

    public String getBatchName() {
        return batchName;
    }

    public String getBatchTime() {
        return batchTime;
    }
}
