/*
 * Nested user data with the email and the institute id sent in requests.
 */
package com.gallanix.progressreport256.model;

import com.google.gson.annotations.SerializedName;

public class Userdata {

    @SerializedName("email")
    private String email;
    @SerializedName("institute_id")
    private int instituteId;

    public String getEmail() {
        return email;
    }

    public int getInstituteId() {
        return instituteId;
    }
}
