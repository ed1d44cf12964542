/*
 * Gson model of the logged-in user kept by UserShared: id, type and nested data.
 */
package com.gallanix.progressreport256.model;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("userid")
    private int userid;
    @SerializedName("user_type")
    private String userType;
    /**
     * Holds the institute id that requests send.
     */
    @SerializedName("userdata")
    private Userdata userdata;

    public int getUserid() {
        return userid;
    }

    public String getUserType() {
        return userType;
    }

    public Userdata getUserdata() {
        return userdata;
    }
}
