package com.ef.easyfundraising.donationReminder.api.analytics

import com.google.gson.annotations.SerializedName

/**
 * Data class representation of an Analytics Event.
 */
data class AnalyticsEventBody<T> (
    @SerializedName("property") val property: String,
    @SerializedName("eventTime") val eventTime: String,
    @SerializedName("category") val category: Category,
    @SerializedName("event") val event: T, // Specific event name.
    @SerializedName("level") val level: Level, // Severity level.
    @SerializedName("retryCount") val retryCount: Int = 1, // Defaults to 1.
    @SerializedName("eventData") val eventData: AnalyticsEventData // Specific event data.
)
