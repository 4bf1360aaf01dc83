package com.ef.easyfundraising.donationReminder.api.analytics

/**
 * Defines all Analytics Events handled by the `donationreminder-android` SDK.
 */
interface AnalyticsEvents {
    /**
     * Called when the application is installed.
     */
    fun appInstalled()

    /**
     * Basic monitoring for application lifecycle.
     */
    fun appStarted()

    /**
     * Called when the application has been upgraded from [previousVersion].
     */
    fun appUpgraded(previousVersion: String)

    /**
     * Called when the users changes their log in.
     */
    fun authenticationChange()

    /**
     * Called when the user clicks on an alert.
     */
    fun clickedAlert(
        alertInteraction: AlertInteraction,
        alertConfiguration: AlertConfiguration? = null,
        alertId: String?,
        appId: String?,
        browser: String?,
        redirectMethod: RedirectMethod?,
        toolbarBrowser: String, // I.e. moz / chrome
        retailerId: Long,
    )

    /**
     * Called when the lightbox alert is displayed.
     */
    fun displayAlert(
        alertConfiguration: AlertConfiguration,
        alertId: String,
        retailerId: Long,
        url: String,
        appId: String,
        browser: String, // I.e. firefox
        redirectMethod: RedirectMethod,
        toolbarBrowser: String, // I.e. moz / chrome
    )

    /**
     * Used when donation reminder is not participating. Data is sent via the
     * JSONData parameter.
     */
    fun donationAlertNotParticipating(jsonData: String, browser: String, toolbarBrowser: String)

    /**
     * Present to allow for any type of analytics event that doesn't match other event types to
     * be reported as required.
     */
    fun experimentEvent(
        experimentName: String,
        jsonData: String? = null,
        level: Level = Level.Info,
        toolbarBrowser: String? = null,
        flagrData: FlagrEventData? = null,
    )

    /**
     * Just an event to log. This is considered a "monitoring event".
     */
    fun monitoringEvent(
        message: String,
        jsonData: String? = null,
        level: Level = Level.Info,
        redirectMethod: RedirectMethod? = null,
        toolbarBrowser: String? = null,
        browser: String? = null,
    )

    /**
     * Used when donation reminder settings is opened.
     */
    fun openDrSettings()

    /**
     * Reports a URL that was redirected without the user choosing to; it has only the URL and
     * toolbar browser, with no alert, retailer or redirect method attached.
     */
    fun urlAutoRedirect(
        url: String,
        toolbarBrowser: String, // I.e. moz / chrome
    )

    /**
     * Called when the url has been captured.
     */
    fun urlCaptured(
        url: String,
        redirectMethod: RedirectMethod,
        toolbarBrowser: String, // I.e. moz / chrome
    )

    /**
     * The manual counterpart of urlAutoRedirect, taking the same two values, so the two can be
     * compared on the URL and toolbar browser alone.
     */
    fun urlManualRedirect(
        url: String,
        toolbarBrowser: String, // I.e. moz / chrome
    )
}
