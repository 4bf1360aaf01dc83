package com.ef.easyfundraising.donationReminder.api.analytics

import com.google.gson.annotations.SerializedName

/**
 * Data class representation of the eventData portion of an analytics event
 */
data class AnalyticsEventData (
    @SerializedName("alertConfiguration") val alertConfiguration: AlertConfiguration? = null,
    @SerializedName("alertId") val alertId: String? = null,
    @SerializedName("installationId") val installationId: String,
    @SerializedName("interaction") val alertInteraction: AlertInteraction? = null,
    @SerializedName("previousVersion") val previousVersion: String? = null, // This should only have
    // a value when a client has upgraded.
    @SerializedName("retailerId") val retailerId: Long? = null,
    @SerializedName("sessionId") val sessionId: String,
    @SerializedName("appId") val appId: String? = null,
    @SerializedName("toolbarBrowser") val toolbarBrowser: String,
    @SerializedName("toolbarVersion") val toolbarVersion: String,
    @SerializedName("trackingTag") val trackingTag: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("userIdOverride") val userIdOverride: Long,
    @SerializedName("message") val message: String? = null,
    @SerializedName("jsonData") val jsonData: String? = null,
    @SerializedName("staging") val staging: Boolean? = null,
    @SerializedName("device") val device: String,
    @SerializedName("browser") val browser: String?,
    @SerializedName("redirectMethod") val redirectMethod: RedirectMethod? = null,
    @SerializedName("flagr") val flagrData: FlagrEventData? = null,
)
