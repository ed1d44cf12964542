/*
 * One subject's total mark for the dashboard exam chart, both fields as strings.
 */
package com.gallanix.progressreport256.model;

import com.google.gson.annotations.SerializedName;

public class ExamChart {

    @SerializedName("subject_name")
    private String subjectName;
    @SerializedName("total_mark")
    private String totalMark;

    public String getSubjectName() {
        return subjectName;
    }

    public String getTotalMark() {
        return totalMark;
    }
}
