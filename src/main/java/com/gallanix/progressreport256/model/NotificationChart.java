/*
 * Used and remaining notification percentages for the dashboard chart; same shape as SmsChart.
 */
package com.gallanix.progressreport256.model;

import com.google.gson.annotations.SerializedName;

public class NotificationChart {

    /**
     * Doubles, so a missing key reads as 0.0.
     */
    @SerializedName("used_percentage")
    private double usedPercentage;
    @SerializedName("remaining_percentage")
    private double remainingPercentage;

    public double getUsedPercentage() {
        return usedPercentage;
    }

    public double getRemainingPercentage() {
        return remainingPercentage;
    }
}
