package com.ef.easyfundraising.donationReminder.api.analytics

import com.google.gson.annotations.SerializedName

/**
 * Defines if the user has performed an interaction with the alert overlay.
 */
enum class AlertInteraction {
    /**
     * The serialized strings are the values sent in eventData's "interaction" field.
     */
    @SerializedName("clicked activate") ClickedActivate, // User clicked the activate button
    @SerializedName("clicked dismiss") ClickedDismiss, // User clicked the no thanks button to
    // dismiss the alert overlay
    @SerializedName("timeout dismiss") TimeoutDismiss, // Alert overlay has dismissed after timeout
    /**
     * This wire value starts with a capital letter while the others are all lower case, so the
     * receiving side must match it exactly as written.
     */
    @SerializedName("Navigate away dismiss") NavigateAwayDismiss // User has navigated back or
    // closed without interacting with the alert overlay.
}
