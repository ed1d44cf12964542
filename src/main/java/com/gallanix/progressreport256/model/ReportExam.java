/*
 * One exam entry of a student's report: date, name and mark.
 */
package com.gallanix.progressreport256.model;

import com.google.gson.annotations.SerializedName;

public class ReportExam {

    @SerializedName("exam_date")
    private String examDate;
    @SerializedName("exam_name")
    private String examName;
    /**
     * Mark is kept as the string the server sent.
     */
    @SerializedName("mark")
    private String mark;

    public String getExamDate() {
        return examDate;
    }

    public String getExamName() {
        return examName;
    }

    public String getMark() {
        return mark;
    }
}
