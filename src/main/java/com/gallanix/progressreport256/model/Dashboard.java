/*
 * Gson model of the institute dashboard: name, counts, social links, logo and last login, with
 * nested lists of exams, batches and gallery files plus chart data. DataShared keeps the raw JSON
 * and parses it into this class on every getDashboard call.
 */
package com.gallanix.progressreport256.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Dashboard {

    @SerializedName("institute_name")
    private String instituteName;
    /**
     * Counts arrive and stay as strings; parse them before doing arithmetic.
     */
    @SerializedName("no_of_student")
    private String mNoOfStudent;
    @SerializedName("no_of_batch")
    private String mNoOfBatch;
    @SerializedName("no_of_exam")
    private String mNoOfExam;
    @SerializedName("no_of_material")
    private String mNoOfMaterial;
    @SerializedName("last_login")
    private String lastLogin;
    @SerializedName("logo")
    private String logo;
    @SerializedName("facebook")
    private String facebook;
    @SerializedName("twitter")
    private String twitter;
    @SerializedName("website")
    private String website;
    /**
     * Any list or the chart is null when its key is missing from the JSON.
     */
    @SerializedName("exam")
    private List<Exam> exam;
    @SerializedName("batch")
    private List<Batch> mBatch;
    @SerializedName("gallery")
    private List<Gallery> gallery;
    /**
     * Chart data under the "chart" key, mapped by ChartModel.
     */
    @SerializedName("chart")
    private ChartModel chartModel;

    public String getInstituteName() {
        return instituteName;
    }

    /**
     * Getter names keep the m prefix of their fields.
     */
    public String getmNoOfStudent() {
        return mNoOfStudent;
    }

    public String getmNoOfBatch() {
        return mNoOfBatch;
    }

    public String getmNoOfExam() {
        return mNoOfExam;
    }

    public String getmNoOfMaterial() {
        return mNoOfMaterial;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public String getLogo() {
        return logo;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getWebsite() {
        return website;
    }

    public List<Exam> getExam() {
        return exam;
    }

    public List<Batch> getmBatch() {
        return mBatch;
    }

    public List<Gallery> getGallery() {
        return gallery;
    }

    public ChartModel getChartModel() {
        return chartModel;
    }
}
