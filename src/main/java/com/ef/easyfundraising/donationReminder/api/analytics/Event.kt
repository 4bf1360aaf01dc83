/*
 * Analytics event names; Gson reads and writes each annotation's string on the wire, never the
 * Kotlin constant name.
 */
package com.ef.easyfundraising.donationReminder.api.analytics

import com.google.gson.annotations.SerializedName

enum class Event {
    @SerializedName("appStarted")
    AppStarted,
    @SerializedName("authenticationChange")
    AuthenticationChange,
    @SerializedName("appInstalled")
    AppInstalled,
    @SerializedName("appUpgraded")
    AppUpgraded,
    @SerializedName("displayAlert")
    DisplayAlert,
    @SerializedName("clickedAlert")
    ClickedAlert,
    @SerializedName("monitoringEvent")
    MonitoringEvent,
    /**
     * Its wire name contains a hyphen, unlike every other event here.
     */
    @SerializedName("donationAlert-notParticipating")
    DonationAlertNotParticipating,
    /**
     * These three constants start lowercase in Kotlin, but only the annotated strings reach JSON.
     */
    @SerializedName("urlCaptured")
    urlCaptured,
    @SerializedName("urlRedirectAuto")
    urlRedirectAuto,
    @SerializedName("urlRedirectManual")
    urlRedirectManual,
    @SerializedName("openDrSettings")
    OpenDrSettings
}
