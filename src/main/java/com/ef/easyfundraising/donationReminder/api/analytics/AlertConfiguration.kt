package com.ef.easyfundraising.donationReminder.api.analytics

import com.google.gson.annotations.SerializedName

/**
 * The type of alert that is being displayed for Donation Reminder.
 */
enum class AlertConfiguration {
    /**
     * Gson writes and reads each constant by its SerializedName string, so renaming a constant
     * leaves the wire value unchanged.
     */
    @SerializedName("alert") Alert, // User is about to leave an online store
    @SerializedName("confirmation") Confirmation, // User has redirected and we are confirming it
    @SerializedName("loader") Loader // A temporary full screen overlay when redirecting in the
    // background.
}
