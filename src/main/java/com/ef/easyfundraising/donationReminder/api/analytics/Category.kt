/*
 * Analytics categories, which Gson serialises using the lowercase-first string in each annotation.
 */
package com.ef.easyfundraising.donationReminder.api.analytics

import com.google.gson.annotations.SerializedName

enum class Category {
    @SerializedName("system")
    System,
    @SerializedName("donationAlert")
    DonationAlert,
    @SerializedName("monitoring")
    Monitoring,
    @SerializedName("experiment")
    Experiment
}
