/*
 * Gson model of one notification row: type, student, device, date, content and delivery status,
 * all strings. DataShared stores the last list of these as JSON and parses it back on each read.
 */
package com.gallanix.progressreport256.model;

import com.google.gson.annotations.SerializedName;

public class NotificationModel {

    @SerializedName("notification_type")
    private String notificationType;
    @SerializedName("student_name")
    private String studentName;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("date")
    private String date;
    @SerializedName("notification_content")
    private String notificationContent;
    /**
     * Left as the server's string; no status values are checked here.
     */
    @SerializedName("delivery_status")
    private String deliveryStatus;

    public String getNotificationType() {
        return notificationType;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDate() {
        return date;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }
}
