/*
 * Gson mapping of the dashboard chart object: SMS and notification usage plus per-subject exam
 * totals.
 */
package com.gallanix.progressreport256.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChartModel {

    @SerializedName("sms_chart")
    private SmsChart smsChart;
    @SerializedName("notification_chart")
    private NotificationChart notificationChart;
    /**
     * A JSON array, one ExamChart per subject.
     */
    @SerializedName("exam_chart")
    private List<ExamChart> examCharts;

    public SmsChart getSmsChart() {
        return smsChart;
    }

    public NotificationChart getNotificationChart() {
        return notificationChart;
    }

    public List<ExamChart> getExamCharts() {
        return examCharts;
    }
}
