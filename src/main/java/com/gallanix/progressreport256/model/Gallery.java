/*
 * Gson model of one gallery entry, holding only its file value.
 */
package com.gallanix.progressreport256.model;

import com.google.gson.annotations.SerializedName;

public class Gallery {

    @SerializedName("file")
    private String file;

    public String getFile() {
        return file;
    }
}
