/*
 * Opens a retailer's visit page in the browser the user was on. visitRetailer runs on the supplied
 * I/O scope. It reads the user id and the native deeplinking toggle, decides whether a destination
 * deeplink may be added, and passes the built URL to openUrlInBrowser. buildRetailerVisitUrl
 * assembles the tracking URL. openUrlInBrowser starts it in the named browser package, and if that
 * fails, in any app that can view it.
 */
package com.ef.easyfundraising.donationReminder

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEvents
import com.ef.easyfundraising.donationReminder.api.config.BrowserConfig
import com.ef.easyfundraising.donationReminder.api.config.isSamsungBrowser
import com.ef.easyfundraising.donationReminder.api.featureToggles.FeatureTogglesRepository
import com.ef.easyfundraising.donationReminder.api.retailers.isExcludedDeeplinkingRetailer
import com.ef.easyfundraising.donationReminder.api.retailers.isNativeDeeplinkSupported
import com.ef.easyfundraising.donationReminder.auth.UserIdManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class RetailerVisiter(
    val application: Application,
    private val userIdManager: UserIdManager,
    private val featureTogglesRepository: FeatureTogglesRepository,
    private val analyticsEvents: AnalyticsEvents,
    private val ioLifecycleScope: CoroutineScope
) {
    companion object {
        const val TAG = "RetailVisiter"
    }

    /**
     * Returns the launched Job so a caller can wait on or cancel the visit; nothing here blocks
     * the calling thread.
     */
    fun visitRetailer(
        retailerSession: DRNotificationCoordinator.RetailerSession,
        alertId: String
    ): Job {
        return ioLifecycleScope.launch {
            // firstOrNull gives null when the flow completes without a value, and the URL is then
            // built without user_id.
            val userId = userIdManager.getUserId().firstOrNull()
            val isNativeDeeplinkingEnabled = featureTogglesRepository.isNativeDeeplinkingEnabled()

            // The destination deeplink is added only when all four conditions hold: the browser is
            // not Samsung's, the retailer is not excluded, the toggle is on and the retailer
            // supports native deeplinks. If any one fails, the deeplink is dropped.
            val shouldAddDeeplinkParam = !(retailerSession.browserConfig.isSamsungBrowser()
                    || retailerSession.retailer.isExcludedDeeplinkingRetailer(analyticsEvents)
                    || !isNativeDeeplinkingEnabled
                    || !retailerSession.retailer.isNativeDeeplinkSupported)

            val visitUrl = buildRetailerVisitUrl(retailerSession, userId, alertId, shouldAddDeeplinkParam)
            openUrlInBrowser(
                visitUrl = visitUrl,
                browserConfig = retailerSession.browserConfig
            )
        }
    }

    private fun buildRetailerVisitUrl(
        retailerSession: DRNotificationCoordinator.RetailerSession,
        userId: Long?,
        alertId: String,
        shouldAddDeeplinkParam: Boolean
    ): String {
        val uriBuilder = Uri.Builder()
            .scheme("https")
            .authority("www.donations.example")
            .appendPath("retailer")
            .appendPath(retailerSession.retailer.uri)
            .appendPath("visit")
            .appendQueryParameter("origin", "TANMH")
            .appendQueryParameter("alertid", alertId)
        userId?.let { uriBuilder.appendQueryParameter("user_id", userId.toString()) }
        uriBuilder
            .appendQueryParameter("skip_interstitial", "1")
            .appendQueryParameter("termsAgreed", "true")
        if (shouldAddDeeplinkParam) uriBuilder.appendQueryParameter(
            "destination",
            "https://${retailerSession.browserUrl}"
        )
        return uriBuilder.build().toString()
    }

    fun openUrlInBrowser(
        visitUrl: String,
        browserConfig: BrowserConfig,
    ) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(visitUrl)).apply {
                // setPackage limits resolution to that one browser, so ActivityNotFoundException
                // is raised when it is not installed or cannot view the URL.
                setPackage(browserConfig.packageName)
                // This key is the value of Browser.EXTRA_APPLICATION_ID, which browsers use to
                // reuse one tab for the same application id rather than opening a new one each
                // time.
                putExtra("com.android.browser.application_id", browserConfig.packageName)
                addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            }
            // Starting from the Application context needs FLAG_ACTIVITY_NEW_TASK, set above,
            // because there is no calling activity task.
            application.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Fall back to any app able to view the url
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(visitUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // This second start is not wrapped, so if no app can view the URL its exception
            // propagates to the caller.
            application.startActivity(intent)
        }
    }

}
