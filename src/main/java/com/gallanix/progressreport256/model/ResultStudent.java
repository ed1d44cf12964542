/*
 * Gson model of one student row in ResultActivity, with a local check flag beside the server
 * fields. Because check is transient, Gson neither reads nor writes it, so every parsed row starts
 * unchecked.
 */
package com.gallanix.progressreport256.model;

import com.google.gson.annotations.SerializedName;

public class ResultStudent {

    /**
     * Key under which SelectedResultShared holds the row's mark and SMS flag.
     */
    @SerializedName("exam_result_id")
    private String examResultId;
    @SerializedName("student_name")
    private String studentName;
    @SerializedName("roll_no")
    private String rollNo;
    @SerializedName("mark")
    private String mark;
    // Whether an SMS goes out with this result; set from SelectedResultShared, not from the server.
    private transient boolean check;

    public String getExamResultId() {
        return examResultId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getRollNo() {
        return rollNo;
    }

    public String getMark() {
        return mark;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
