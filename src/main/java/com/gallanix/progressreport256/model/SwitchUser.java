/*
 * Credentials stored per account by DataShared as a Gson list, matched by email alone when adding.
 */
package com.gallanix.progressreport256.model;

import com.google.gson.annotations.SerializedName;

/**
 * A saved account: the credentials that the switch-user dialog signs in with again.
 */
public class SwitchUser {

    @SerializedName("email")
    private String mEmail;
    @SerializedName("password")
    private String mPassword;
    /**
     * Starts false; the constructor sets only email and password.
     */
    @SerializedName("status")
    private boolean mStatus;

    public SwitchUser(String email, String password) {
        this.mEmail = email;
        this.mPassword = password;
    }

    public String getmEmail() {
        return mEmail;
    }

    public String getmPassword() {
        return mPassword;
    }

    /**
     * The only setter; email and password never change after construction.
     */
    public void setmStatus(boolean mStatus) {
        this.mStatus = mStatus;
    }
}
