/*
 * One dated attendance entry in a student's report, both fields as strings.
 */
package com.gallanix.progressreport256.model;

import com.google.gson.annotations.SerializedName;

public class ReportAttendance {

    /**
     * The "attandance" spelling must match the server's keys.
     */
    @SerializedName("attandance_date")
    private String attandanceDate;
    @SerializedName("attandance_value")
    private String attandanceValue;

    public String getAttandanceDate() {
        return attandanceDate;
    }

    public String getAttandanceValue() {
        return attandanceValue;
    }
}
