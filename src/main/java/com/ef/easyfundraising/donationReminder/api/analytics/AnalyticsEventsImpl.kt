package com.ef.easyfundraising.donationReminder.api.analytics

import android.content.Context
import android.util.Log
import com.ef.easyfundraising.donationReminder.DRUtils
import com.ef.easyfundraising.donationReminder.DrStore
import com.ef.easyfundraising.donationReminder.EVENT_DEFAULT_TOOLBAR_BROWSER
import com.ef.easyfundraising.donationReminder.EVENT_PROPERTY
import com.ef.easyfundraising.donationReminder.EVENT_TOOLBAR_VERSION
import com.ef.easyfundraising.donationReminder.IS_STAGING
import com.ef.easyfundraising.donationReminder.api.ApiService
import com.ef.easyfundraising.donationReminder.api.RetrofitClient
import com.ef.easyfundraising.donationReminder.auth.UserIdManager
import com.ef.easyfundraising.donationReminder.getCurrentDateTime
import com.ef.easyfundraising.donationReminder.toISOString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Posts every event to /analytics/event on an IO scope. Sending is fire-and-forget: a failure is
 * caught and only logged.
 */
class AnalyticsEventsImpl(
    private val context: Context,
    private val userIdManager: UserIdManager,
    private val drStore: DrStore,
    private val apiService: ApiService = RetrofitClient.api,
) : AnalyticsEvents {

    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    private fun post(name: String, send: suspend () -> Unit) {
        coroutineScope.launch {
            try {
                send()
            } catch (e: Exception) {
                Log.e(TAG, "Sending analytics event $name failed", e)
            }
        }
    }

    /**
     * The values every event carries; each method adds its own with copy.
     */
    private suspend fun eventData(toolbarBrowser: String?, browser: String?): AnalyticsEventData {
        val sessionId = SessionIdManager.client.getSessionId()
        SessionIdManager.client.keepAlive()
        return AnalyticsEventData(
            installationId = drStore.getInstallId().first(),
            sessionId = sessionId,
            toolbarBrowser = toolbarBrowser ?: EVENT_DEFAULT_TOOLBAR_BROWSER,
            toolbarVersion = EVENT_TOOLBAR_VERSION,
            userIdOverride = userIdManager.getUserId().first(),
            staging = IS_STAGING,
            device = DRUtils.collectAppMetadata(context).toString(),
            browser = browser,
        )
    }

    private fun send(
        category: Category,
        event: Event,
        level: Level = Level.Info,
        toolbarBrowser: String? = null,
        browser: String? = null,
        values: AnalyticsEventData.() -> AnalyticsEventData = { this },
    ) = post(event.name) {
        apiService.sendEvent(
            AnalyticsEventBody(
                EVENT_PROPERTY, getCurrentDateTime().toISOString(), category, event, level,
                eventData = eventData(toolbarBrowser, browser).values()
            )
        )
    }

    override fun appInstalled() = send(Category.System, Event.AppInstalled)

    override fun appStarted() = send(Category.System, Event.AppStarted)

    override fun appUpgraded(previousVersion: String) =
        send(Category.System, Event.AppUpgraded) { copy(previousVersion = previousVersion) }

    override fun authenticationChange() = send(Category.System, Event.AuthenticationChange)

    override fun clickedAlert(
        alertInteraction: AlertInteraction,
        alertConfiguration: AlertConfiguration?,
        alertId: String?,
        appId: String?,
        browser: String?,
        redirectMethod: RedirectMethod?,
        toolbarBrowser: String,
        retailerId: Long,
    ) = send(Category.DonationAlert, Event.ClickedAlert, toolbarBrowser = toolbarBrowser, browser = browser) {
        copy(
            alertInteraction = alertInteraction, alertConfiguration = alertConfiguration, alertId = alertId,
            appId = appId, redirectMethod = redirectMethod, retailerId = retailerId
        )
    }

    override fun displayAlert(
        alertConfiguration: AlertConfiguration,
        alertId: String,
        retailerId: Long,
        url: String,
        appId: String,
        browser: String,
        redirectMethod: RedirectMethod,
        toolbarBrowser: String,
    ) = send(Category.DonationAlert, Event.DisplayAlert, toolbarBrowser = toolbarBrowser, browser = browser) {
        copy(
            alertConfiguration = alertConfiguration, alertId = alertId, retailerId = retailerId, url = url,
            appId = appId, redirectMethod = redirectMethod
        )
    }

    override fun donationAlertNotParticipating(jsonData: String, browser: String, toolbarBrowser: String) =
        send(Category.DonationAlert, Event.DonationAlertNotParticipating, toolbarBrowser = toolbarBrowser, browser = browser) {
            copy(jsonData = jsonData)
        }

    override fun experimentEvent(
        experimentName: String,
        jsonData: String?,
        level: Level,
        toolbarBrowser: String?,
        flagrData: FlagrEventData?,
    ) = post(experimentName) {
        apiService.sendStringEvent(
            AnalyticsEventBody(
                EVENT_PROPERTY, getCurrentDateTime().toISOString(), Category.Experiment, experimentName, level,
                eventData = eventData(toolbarBrowser, null).copy(jsonData = jsonData, flagrData = flagrData)
            )
        )
    }

    override fun monitoringEvent(
        message: String,
        jsonData: String?,
        level: Level,
        redirectMethod: RedirectMethod?,
        toolbarBrowser: String?,
        browser: String?,
    ) = send(Category.Monitoring, Event.MonitoringEvent, level, toolbarBrowser, browser) {
        copy(message = message, jsonData = jsonData, redirectMethod = redirectMethod)
    }

    override fun openDrSettings() = send(Category.System, Event.OpenDrSettings)

    override fun urlAutoRedirect(url: String, toolbarBrowser: String) =
        send(Category.DonationAlert, Event.urlRedirectAuto, toolbarBrowser = toolbarBrowser) { copy(url = url) }

    override fun urlCaptured(url: String, redirectMethod: RedirectMethod, toolbarBrowser: String) =
        send(Category.DonationAlert, Event.urlCaptured, toolbarBrowser = toolbarBrowser) {
            copy(url = url, redirectMethod = redirectMethod)
        }

    override fun urlManualRedirect(url: String, toolbarBrowser: String) =
        send(Category.DonationAlert, Event.urlRedirectManual, toolbarBrowser = toolbarBrowser) { copy(url = url) }

    companion object {
        const val TAG = "AnalyticsEvents"
    }
}
