package com.ef.easyfundraising.donationReminder

import android.accessibilityservice.AccessibilityService
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.ef.easyfundraising.R
import com.ef.easyfundraising.donationReminder.api.RetrofitClient
import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEvents
import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEventsImpl
import com.ef.easyfundraising.donationReminder.api.config.ConfigRepository
import com.ef.easyfundraising.donationReminder.api.config.getDeviceConfig
import com.ef.easyfundraising.donationReminder.api.featureToggles.FeatureTogglesRepository
import com.ef.easyfundraising.donationReminder.api.flagr.FlagrExperimentRepository
import com.ef.easyfundraising.donationReminder.api.flagr.FlagrExperimentUseCase
import com.ef.easyfundraising.donationReminder.api.retailers.RASRepository
import com.ef.easyfundraising.donationReminder.api.retailers.RetailersRepository
import com.ef.easyfundraising.donationReminder.auth.UserIdManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * The Donation Reminder: reads the address bar of the configured browsers and hands each URL to
 * UrlHandler, which drives the overlay alert drawn over the browser.
 */
class UrlExtractorService : AccessibilityService() {

    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var analyticsEvents: AnalyticsEvents
    private lateinit var featureTogglesRepository: FeatureTogglesRepository
    private lateinit var notificationCoordinator: DRNotificationCoordinator
    private lateinit var urlHandler: UrlHandler

    override fun onServiceConnected() {
        super.onServiceConnected()
        val userIdManager = UserIdManagerImpl(application)
        val drStore = DrStoreImpl(application)
        analyticsEvents = AnalyticsEventsImpl(this, userIdManager, drStore)
        featureTogglesRepository = FeatureTogglesRepository(RetrofitClient.api, analyticsEvents)
        val retailersUseCase = GetRetailersUseCase(
            RetailersRepository(RetrofitClient.retailersApi, analyticsEvents, featureTogglesRepository),
            featureTogglesRepository,
            analyticsEvents
        )
        val flagrExperimentUseCase =
            FlagrExperimentUseCase(FlagrExperimentRepository(RetrofitClient.flagrApi, analyticsEvents))
        val rasUseCase = RASUseCase(RASRepository(RetrofitClient.retailerActivationApi, analyticsEvents))
        val efrWebsiteTracker = EFRWebsiteTrackerImpl()
        val retailerVisiter = RetailerVisiter(
            application, userIdManager, featureTogglesRepository, analyticsEvents, CoroutineScope(Dispatchers.IO)
        )
        notificationCoordinator = DRNotificationCoordinator(
            this,
            getSystemService(WINDOW_SERVICE) as WindowManager,
            LayoutInflater.from(this),
            retailerVisiter,
            analyticsEvents,
            efrWebsiteTracker
        )
        urlHandler = UrlHandler(
            retailersUseCase, notificationCoordinator, efrWebsiteTracker, flagrExperimentUseCase,
            userIdManager, analyticsEvents, rasUseCase
        )
        urlHandler.init()

        analyticsEvents.appStarted()
        // No stored version means a first run; a different one means an upgrade.
        mainScope.launch {
            val previousVersion = drStore.getAppVersion().first()
            if (previousVersion == null) {
                analyticsEvents.appInstalled()
            } else if (previousVersion != EVENT_TOOLBAR_VERSION) {
                analyticsEvents.appUpgraded(previousVersion)
            }
            drStore.setAppVersion(EVENT_TOOLBAR_VERSION)
        }

        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            HEARTBEAT_WORK,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(HeartbeatWorker::class.java, 1, TimeUnit.DAYS).build()
        )
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        val packageName = event.packageName?.toString() ?: return
        val config = ConfigRepository.config
        val deviceConfig = config.getDeviceConfig(analyticsEvents)
        if (packageName == this.packageName || deviceConfig.ignoreAll?.any { it.packageName == packageName } == true) {
            return
        }

        val browserConfig = config.browsers?.find { it.packageName == packageName }
        if (browserConfig != null) {
            val url = findText(packageName, browserConfig.addressBarId) ?: return
            mainScope.launch {
                urlHandler.handleUrl(url, browserConfig, featureTogglesRepository.isRetailerManagementV2Enabled())
            }
        } else if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // Leaving the browser for another app takes the alert away, even while activating.
            notificationCoordinator.hideNotification(forced = true)
            val settingsApp = deviceConfig.settingsAppConfig
            if (packageName == settingsApp.packageName &&
                findText(packageName, settingsApp.navBarTitleId) == getString(R.string.accessibility_service_title)
            ) {
                analyticsEvents.openDrSettings()
            }
        }
    }

    private fun findText(packageName: String, viewId: String): String? =
        rootInActiveWindow?.findAccessibilityNodeInfosByViewId("$packageName:id/$viewId")
            ?.firstOrNull()?.text?.toString()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        notificationCoordinator.onConfigurationChanged()
    }

    override fun onInterrupt() {
    }

    companion object {
        const val HEARTBEAT_WORK = "heartbeat"
    }
}
