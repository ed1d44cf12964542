/*
 * Gson model of an exam row: id, name, date and batch name.
 */
package com.gallanix.progressreport256.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable so ResultActivity can receive it as the "data" extra.
 */
public class Exam implements Serializable {

    /**
     * Sent back as exam_id when results are loaded and saved.
     */
    @SerializedName("exam_id")
    private int examId;
    @SerializedName("exam_name")
    private String examName;
    @SerializedName("exam_date")
    private String examDate;
    @SerializedName("batch_name")
    private String batchName;

    public int getExamId() {
        return examId;
    }

    public String getExamName() {
        return examName;
    }

    public String getExamDate() {
        return examDate;
    }

    public String getBatchName() {
        return batchName;
    }
}
