/*
 * Shows a donation reminder as an accessibility overlay window above the browser when a retailer
 * page is reported, and moves it through three stages: an offer with an activate button, a loader
 * while the retailer visit runs, and a confirmation. show is the entry point. It runs a chain of
 * stand-down checks, each logged once per retailer and reason, and then inflates or rebinds one
 * reused view. Tapping activate starts the loader timer and the visit job together, and the
 * confirmation appears only when it is pending and the loader's minimum period has passed,
 * whichever comes last. Per-retailer dismiss deadlines, config-driven delays on the main
 * dispatcher and a full reset in getDonationViewReadyForNewRetailer link the stages together.
 */
package com.ef.easyfundraising.donationReminder

import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.ef.easyfundraising.R
import com.ef.easyfundraising.donationReminder.api.analytics.AlertConfiguration
import com.ef.easyfundraising.donationReminder.api.analytics.AlertInteraction
import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEvents
import com.ef.easyfundraising.donationReminder.api.analytics.RedirectMethod
import com.ef.easyfundraising.donationReminder.api.config.BrowserConfig
import com.ef.easyfundraising.donationReminder.api.config.ConfigRepository
import com.ef.easyfundraising.donationReminder.api.config.getBrowserName
import com.ef.easyfundraising.donationReminder.api.config.getField
import com.ef.easyfundraising.donationReminder.api.config.toolbarBrowser
import com.ef.easyfundraising.donationReminder.api.retailers.Retailer
import com.ef.easyfundraising.donationReminder.api.retailers.alternativeDonationMessage
import com.ef.easyfundraising.donationReminder.api.retailers.getDonationMessage
import com.ef.easyfundraising.donationReminder.api.retailers.isExcludedDeeplinkingRetailer
import com.ef.easyfundraising.donationReminder.api.retailers.isNativeDeeplinkSupported
import com.ef.easyfundraising.donationReminder.api.retailers.logoUrl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * All alert state lives in mutable fields that the click listeners and Dispatchers.Main coroutines
 * read and write. One overlay view is added to windowManager once per layout, and after that it is
 * shown and hidden only through its visibility.
 */
class DRNotificationCoordinator(
    private val applicationContext: Context,
    private val windowManager: WindowManager,
    private val layoutInflater: LayoutInflater,
    private val retailerVisiter: RetailerVisiter,
    private val analyticsEvents: AnalyticsEvents,
    private val efrWebsiteTracker: EFRWebsiteTracker,
) {

    /**
     * Stays true until the loader's minimum period ends. While it is true, showCompletedPending
     * only marks the confirmation as due, and scheduleLoaderDismiss shows it later, so the
     * confirmation does not replace the loader before loaderMinPeriodInMs.
     */
    private var loaderInTheMinPeriod = true
    /**
     * Set when the user taps the call to action. Once it is true, show no longer treats the same
     * retailer as an offer already on screen, and bindView stops binding offers.
     */
    private var retailerActivated = false
    /**
     * Activation state passed in by the caller of show. It only counts when useRASApi is also
     * true; see isRetailerActivatedByApi.
     */
    private var retailerActivatedRAS = false
    private var useRASApi = false
    /**
     * Set as soon as the confirmation is due, so it can be true while the loader minimum is still
     * running and before the confirmation is visible.
     */
    private var confirmationDisplayed = false
    /**
     * True from the activate tap until the confirmation, a dismissal or the loader timeout. While
     * true, it turns off the EFR-visit check and makes hideNotification ignore hides that are not
     * forced.
     */
    private var activatingRetailer = false
    private var alertExperimentActive = false
    private var manualRedirectExperimentActive = false
    /**
     * Together with previousAlertExperimentActive, this records which experiment flags the current
     * view was inflated with, so show can tell when the layout must be inflated again.
     */
    private var prevManualRedirectExperimentActive = false
    private var autoRedirectExperimentActive = false
    private var previousAlertExperimentActive = false
    /**
     * The retailer the view is currently bound to, or null between alerts. When the same retailer
     * is reported again, its browserUrl is updated in place.
     */
    private var retailerSession: RetailerSession? = null
    /**
     * The alert stage that analytics events report: Alert for the offer, Confirmation after
     * showCompleted, and null after a reset.
     */
    private var currentConfiguration: AlertConfiguration? = null
    private var notificationView: ConstraintLayout? = null

    /**
     * Maps a retailer id to a wall-clock deadline in milliseconds. show stands down for that
     * retailer until System.currentTimeMillis() passes the deadline, and a newer deadline
     * overwrites the old one.
     */
    private val dismissTimeouts = HashMap<Long, Long>()
    /**
     * Maps a retailer id to the stand-down reasons already reported for it. Each reason is sent
     * once per retailer until clearStoodDownMap runs after a call passes every check in show.
     */
    private val stoodDownEventsMap = HashMap<Long, Map<String, Boolean>>()
    private var autoDismissJob: Job? = null
    private var loaderDismissJob: Job? = null
    private var confirmationDismissJob: Job? = null
    private var activateRetailerJob: Job? = null
    private var cardRootView: CardView? = null

    /**
     * Maps a retailer id to the alert id sent with every analytics event for that alert. The entry
     * is removed on reset, so the next alert for the same retailer gets a new id.
     */
    private val alertIds = HashMap<Long, String>()

    /**
     * Target url captured at activation, for retailers in a redirect experiment that have no
     * native deeplink and are not excluded. When it is null, the redirect handlers fall back to
     * the session's browserUrl.
     */
    private var redirectUrl: String? = null

    /**
     * browserUrl is a var so show can refresh it while the same retailer is on screen.
     * scheduleAutoDismiss compares sessions with data-class equality to check that its session is
     * still current.
     */
    data class RetailerSession(val retailer: Retailer, var browserUrl: String, val browserConfig: BrowserConfig)

    /**
     * Only View.VISIBLE counts. Hidden alerts are set INVISIBLE rather than removed, so a view
     * that was never inflated and a hidden view both read false.
     */
    private val isDisplayed: Boolean get() = (notificationView?.visibility == View.VISIBLE)

    /**
     * Returns the stored id for the current retailer, or on first use stores and returns a fresh
     * one from generateUUID. With no session it returns an empty string and stores nothing. For
     * example, the first call for retailer 42 stores a new id, and later calls return that same id
     * until getDonationViewReadyForNewRetailer removes key 42.
     */
    private val alertId: String
        get() {
            return retailerSession?.retailer?.let {
                alertIds[it.id]
            } ?: retailerSession?.retailer?.let {
                val newAlertId = generateUUID()
                alertIds[it.id] = newAlertId
                alertIds[it.id]
            } ?: ""
        }

    /**
     * Each of the four cancel helpers cancels its job if there is one and then clears the
     * reference, so later cancel calls and isActive checks see null.
     */
    private fun cancelAutoDismissJob() {
        autoDismissJob?.cancel()
        autoDismissJob = null
    }

    private fun cancelLoaderDismissJob() {
        loaderDismissJob?.cancel()
        loaderDismissJob = null
    }

    private fun cancelConfirmationDismissJob() {
        confirmationDismissJob?.cancel()
        confirmationDismissJob = null
    }

    private fun cancelActivateRetailerJob() {
        activateRetailerJob?.cancel()
        activateRetailerJob = null
    }

    /**
     * True when either redirect experiment is on. show has already switched both off for retailers
     * with native deeplink support.
     */
    private val isInDeeplinkingExperiment: Boolean
        get() = (autoRedirectExperimentActive || manualRedirectExperimentActive)

    private fun handleAutoRedirect(retailerSession: RetailerSession) {
        val redirectUrl = redirectUrl ?: retailerSession.browserUrl

        if (redirectUrl != "") {
            // getField returns an untyped value, and the Kotlin cast throws if the config does not
            // hold a Long for this key.
            val delay = (ConfigRepository.config.getField(
                "autoRedirectDelayInMs",
                analyticsEvents
            )) as Long

            CoroutineScope(Dispatchers.Main).launch {
                delay(delay)
                analyticsEvents.urlAutoRedirect(redirectUrl, retailerSession.browserConfig.toolbarBrowser)
                retailerVisiter.openUrlInBrowser("https://$redirectUrl", retailerSession.browserConfig)
            }
        }
    }

    /**
     * Click handler for the continue shopping button. It opens the captured url, or else the
     * session url, in the session's browser, then ends the confirmation early with the activated
     * dismiss deadline. With no url or no session, it only dismisses.
     */
    private fun handleManualRedirect() {
        val redirectUrl = redirectUrl ?: (retailerSession?.browserUrl ?: "")
        val retailerSession = retailerSession

        if (redirectUrl != "" && retailerSession != null) {
            analyticsEvents.urlManualRedirect(redirectUrl, retailerSession.browserConfig.toolbarBrowser)
            retailerVisiter.openUrlInBrowser("https://$redirectUrl", retailerSession.browserConfig)
        }

        cancelConfirmationDismissJob()
        dismissActivatedRetailer()
    }

    /**
     * Checks run in priority order: native deeplink support beats both experiments, and auto
     * redirect beats manual. For example, a native-deeplink retailer reports Affiliate even if an
     * experiment flag is set, and a null session goes straight to the experiment flags.
     */
    private fun getRedirectMethod(retailerSession: RetailerSession?) =
        if (retailerSession?.retailer?.isNativeDeeplinkSupported == true) {
            RedirectMethod.Affiliate
        } else if (autoRedirectExperimentActive) {
            RedirectMethod.AutoRedirect
        } else if (manualRedirectExperimentActive) {
            RedirectMethod.ManualRedirect
        } else {
            RedirectMethod.None
        }


    /**
     * Sends the alertNotdisplayed monitoring event at most once per retailer and reason. For
     * example, three show calls for dismissed retailer 7 log "Retailer was dismissed" once. A
     * different reason for retailer 7 is still logged, because reasons build up in that retailer's
     * map.
     */
    private fun recordStoodDownEvent(reason: String, retailerSession: RetailerSession) {
        val eventRecorded = stoodDownEventsMap[retailerSession.retailer.id]?.get(reason) ?: false

        if (!eventRecorded) {
            val retailerId = retailerSession.retailer.id.toString()
            val map = mapOf(
                "reason" to reason,
                "retailerId" to retailerId,
                "url" to retailerSession.browserUrl,
                "alertConfiguration" to (currentConfiguration?.name ?: "")
            )
            analyticsEvents.monitoringEvent(
                "alertNotdisplayed",
                map.toJSONString(),
                redirectMethod = getRedirectMethod(retailerSession),
                toolbarBrowser = retailerSession.browserConfig.toolbarBrowser,
                browser = retailerSession.browserConfig.getBrowserName()
            )

            val existingMap = stoodDownEventsMap[retailerSession.retailer.id]
            if (existingMap == null) {
                stoodDownEventsMap[retailerSession.retailer.id] = mapOf(reason to true)
            } else {
                // The stored maps are read-only, so the map is replaced by a copy that includes
                // the new reason.
                stoodDownEventsMap[retailerSession.retailer.id] = existingMap + (reason to true)
            }
        }
    }

    /**
     * Called after a show call passes every stand-down check, so the same reasons can be reported
     * again after a real display.
     */
    private fun clearStoodDownMap(retailerId: Long) {
        if (stoodDownEventsMap[retailerId] != null) {
            stoodDownEventsMap.remove(retailerId)
        }
    }

    /**
     * The width follows the orientation through widthOfAlertView, and the window is centred
     * vertically on screen.
     */
    private fun setUpLayoutParams(): WindowManager.LayoutParams {
        val layoutParams = WindowManager.LayoutParams(
            widthOfAlertView(), // PortraitWidth = match_parent, LandscapeWidth = 456dp
            WindowManager.LayoutParams.WRAP_CONTENT, // Height = wrap_content
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, // Accessibility overlay so it's displayed above other apps
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // Flag not focusable so user can still use the action bar when notification is displayed
            PixelFormat.TRANSLUCENT // Pixel format transparent to allow the rounded corners to display the background
        )
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        return layoutParams
    }

    /**
     * Inflates the alternative layout when the alert experiment is on, sets the background for the
     * current orientation and wires the buttons. In the manual redirect experiment, the
     * confirmation shows continue shopping in place of the dismiss link and uses the redirect
     * description. Each view is looked up with safe calls, so a layout without one of these ids
     * simply skips that wiring.
     */
    private fun initViews(isInAlertExperiment: Boolean, isInRedirectExperiment: Boolean) {
        val notificationLayout =
            if (isInAlertExperiment) R.layout.alternative_donation_notification else R.layout.donation_notification
        notificationView = layoutInflater.inflate(notificationLayout, null) as ConstraintLayout
        cardRootView = notificationView?.findViewById(R.id.cardRootView)

        notificationView?.setBackgroundResource(backgroundOfAlertView())

        notificationView?.also { view ->
            view.findViewById<CardView>(R.id.ctaButton)?.setOnClickListener {
                // Disabling the button stops repeated taps from activating twice.
                // getDonationViewReadyForNewRetailer enables it again.
                it.isEnabled = false
                activateRetailer()
            }

            view.findViewById<TextView>(R.id.completedDismiss)?.let {
                it.visibility = if (isInRedirectExperiment) View.GONE else View.VISIBLE
                if (!isInRedirectExperiment) {
                    it.setOnClickListener { manuallyDismissActivatedRetailer() }
                }
            }

            view.findViewById<TextView>(R.id.closeText)?.setOnClickListener { manuallyDismissRetailer() }

            view.findViewById<CardView>(R.id.continueShoppingButton)?.let {
                it.visibility = if (isInRedirectExperiment) View.VISIBLE else View.GONE
                it.setOnClickListener { handleManualRedirect() }
            }

            view.findViewById<TextView>(R.id.completedDescription)?.let {
                it.text =
                    it.context.getString(if (isInRedirectExperiment) R.string.complete_purchase_redirect else R.string.complete_purchase)
            }
        }
    }

    /**
     * Entry point for every retailer page report. The caller's flags are stored first because the
     * checks below read them. It then stands down, in this order, if the API says the retailer is
     * activated, if a dismiss deadline is running, if the retailer is already on screen as an
     * offer or a confirmation, or if EFR was visited recently. Only when every check passes is the
     * stand-down log cleared and the view bound and shown.
     */
    fun show(
        retailerSession: RetailerSession,
        isInAlertExperiment: Boolean = false,
        isInManualRedirectExperiment: Boolean = false,
        isInAutoRedirectExperiment: Boolean = false,
        useRASApi: Boolean = false,
        isRetailerActivated: Boolean = false
    ) {
        this.useRASApi = useRASApi
        this.retailerActivatedRAS = isRetailerActivated
        alertExperimentActive = isInAlertExperiment
        // Redirect experiments never apply to retailers with native deeplink support. For example,
        // a true manual flag with isNativeDeeplinkSupported true gives false, so the view keeps
        // the normal dismiss link.
        manualRedirectExperimentActive =
            isInManualRedirectExperiment && !retailerSession.retailer.isNativeDeeplinkSupported
        autoRedirectExperimentActive =
            isInAutoRedirectExperiment && !retailerSession.retailer.isNativeDeeplinkSupported

        // Skipped once the user has activated in this alert, so the API result does not hide a
        // running loader or confirmation.
        if (isRetailerActivatedByApi() && !retailerActivated) {
            hideNotificationInternal(false)
            recordStoodDownEvent("Retailer is already activated, API check", retailerSession)
            return
        }

        // Skipped while a confirmation is pending or shown, because showCompleted sets the
        // activated dismiss deadline for this retailer while its confirmation is still on screen.
        // The confirmation check below handles that case.
        if (isRetailerDismissed(retailerSession) && !confirmationDisplayed) {
            if (isDisplayed) {
                hideNotificationInternal(false)
            }
            recordStoodDownEvent("Retailer was dismissed", retailerSession)
            return
        }

        if (areWeCurrentlyHandlingThisRetailer(retailerSession)) {
            // Only the url is refreshed. The existing alert, its id and its auto-dismiss job are
            // left as they are.
            this.retailerSession?.browserUrl = retailerSession.browserUrl
            recordStoodDownEvent("Retailer is already being handled", retailerSession)
            return
        }

        if (areWeCurrentlyHandlingThisConfirmation(retailerSession)) {
            recordStoodDownEvent("Retailer confirmation is already being handled", retailerSession)
            return
        }

        // The EFR suppression is skipped when the RAS API is used. The check also starts the
        // normal dismiss deadline, so later calls for this retailer stand down as dismissed until
        // dismissPeriodInSeconds has passed.
        if (!this.useRASApi && areWeCurrentlyComingFromEFR(retailerSession)) {
            recordStoodDownEvent("Retailer is being suppressed due to recent EFR visit", retailerSession)
            return
        } else {
            clearStoodDownMap(retailerSession.retailer.id)
        }

        val layoutParams = setUpLayoutParams()

        // The view is inflated again when the alert or manual redirect experiment changes, because
        // the layout and button visibility are fixed in initViews. The old view is removed from the
        // window manager first.
        if (notificationView == null ||
            previousAlertExperimentActive != alertExperimentActive ||
            prevManualRedirectExperimentActive != manualRedirectExperimentActive
        ) {
            notificationView?.let { windowManager.removeView(it) }
            initViews(alertExperimentActive, manualRedirectExperimentActive)
            bindView(retailerSession)
            windowManager.addView(notificationView, layoutParams)
            previousAlertExperimentActive = alertExperimentActive
            prevManualRedirectExperimentActive = manualRedirectExperimentActive
        } else {
            // The layout is unchanged, so the existing window view is rebound and made visible
            // again instead of being added a second time.
            bindView(retailerSession)
            notificationView?.visibility = View.VISIBLE
        }
    }

    /**
     * Chooses what the view shows. It shows the confirmation when the API reports activation, or
     * when this same retailer was activated without the RAS API. Otherwise, if nothing is
     * activated, it binds the offer and starts the appear animation and the auto-dismiss timer. If
     * a different retailer is activated, nothing is rebound.
     */
    private fun bindView(retailerSession: RetailerSession) {
        if (isRetailerActivatedByApi()) {
            showCompletedPending(retailerSession)
        } else if (retailerActivated && !useRASApi && retailerSession.retailer.id == this.retailerSession?.retailer?.id) {
            showCompletedPending(retailerSession)
        } else if (!retailerActivated) {
            // This is the only place a session is assigned, so retailerSession stays on the
            // activated retailer while activation runs.
            this.retailerSession = retailerSession
            if (alertExperimentActive) {
                val url = retailerSession.retailer.logoUrl()
                notificationView?.findViewById<ImageView>(R.id.retailerLogo)?.let { logo ->
                    Glide.with(applicationContext).load(url).placeholder(R.drawable.retailer_placeholder).into(logo)
                }
                notificationView?.findViewById<ImageView>(R.id.completedRetailerLogo)?.let { logo ->
                    Glide.with(applicationContext).load(url)
                        .placeholder(R.drawable.retailer_placeholder).into(logo)
                }
                notificationView?.findViewById<TextView>(R.id.retailerName)?.text = retailerSession.retailer.name
                notificationView?.findViewById<TextView>(R.id.completedRetailerName)?.text =
                    retailerSession.retailer.name
                notificationView?.findViewById<TextView>(R.id.donationAmount)?.text =
                    retailerSession.retailer.alternativeDonationMessage()
            } else {
                notificationView?.findViewById<TextView>(R.id.description)?.text =
                    retailerSession.retailer.getDonationMessage(applicationContext)
            }
            currentConfiguration = AlertConfiguration.Alert
            trackAlertDisplayed(retailerSession)
            animateCardViewAppearance()
            autoDismissJob = scheduleAutoDismiss(retailerSession)
        }
    }

    /**
     * Both display trackers send the alert id, retailer and browser of the session passed in, but
     * take the redirect method from the stored session.
     */
    private fun trackAlertDisplayed(retailerSession: RetailerSession) {
        analyticsEvents.displayAlert(
            AlertConfiguration.Alert,
            alertId,
            retailerSession.retailer.id,
            retailerSession.browserUrl,
            retailerSession.browserConfig.packageName,
            retailerSession.browserConfig.getBrowserName(),
            getRedirectMethod(this.retailerSession),
            retailerSession.browserConfig.toolbarBrowser
        )
    }

    private fun trackCompletedAlertDisplayed(retailerSession: RetailerSession) {
        analyticsEvents.displayAlert(
            AlertConfiguration.Confirmation,
            alertId,
            retailerSession.retailer.id,
            retailerSession.browserUrl,
            retailerSession.browserConfig.packageName,
            retailerSession.browserConfig.getBrowserName(),
            getRedirectMethod(this.retailerSession),
            retailerSession.browserConfig.toolbarBrowser
        )
    }

    /**
     * Places the card transparent and 216f.toDp below its layout position, then fades it in over
     * 300 ms while sliding it up by the same amount, so it ends where the layout puts it.
     */
    private fun animateCardViewAppearance() {
        cardRootView?.let { cardView ->
            cardView.alpha = 0f
            cardView.translationY = 216f.toDp
            cardView.visibility = View.VISIBLE

            cardView.animate()
                .alpha(1f)
                .setDuration(300)
                .translationYBy(-216f.toDp)
                .start()
        }
    }

    /**
     * After autoDismissPeriodInSeconds × 1000 ms, dismisses the offer as a timeout, but only if it
     * is still displayed for the same session. For example, a period of 10 gives a 10000 ms delay.
     * activateRetailer cancels this job, so an activated alert is not timed out here.
     */
    private fun scheduleAutoDismiss(retailerSession: RetailerSession): Job {
        return CoroutineScope(Dispatchers.Main).launch {
            val duration = (ConfigRepository.config.getField(
                "autoDismissPeriodInSeconds",
                analyticsEvents
            ) as Long) * 1000
            delay(duration)
            if (isDisplayed && retailerSession == this@DRNotificationCoordinator.retailerSession) {
                analyticsEvents.clickedAlert(
                    AlertInteraction.TimeoutDismiss,
                    currentConfiguration,
                    alertId, retailerSession.browserConfig.packageName,
                    retailerSession.browserConfig.getBrowserName(),
                    getRedirectMethod(retailerSession),
                    retailerSession.browserConfig.toolbarBrowser,
                    retailerSession.retailer.id
                )
                // dismissRetailer sets the normal dismiss deadline, so show then stands down for
                // this retailer.
                dismissRetailer()
            }
        }
    }

    /**
     * Runs the loader in two phases. After loaderMinPeriodInMs it clears loaderInTheMinPeriod and
     * shows the confirmation if one is already due. Otherwise it waits for the rest of
     * loaderMaxTimeoutPeriodInMs. If the visit job is still running at that point, it hides the
     * alert. If the visit finished without the RAS API and no confirmation came, it shows the
     * confirmation anyway. For example, a minimum of 1000 ms and a maximum of 5000 ms give a
     * second wait of 4000 ms.
     */
    private fun scheduleLoaderDismiss(retailerSession: RetailerSession): Job {
        return CoroutineScope(Dispatchers.Main).launch {
            val loaderMinPeriod = (ConfigRepository.config.getField(
                "loaderMinPeriodInMs",
                analyticsEvents
            )) as Long
            delay(loaderMinPeriod)
            loaderInTheMinPeriod = false
            if (confirmationDisplayed) {
                showCompleted(retailerSession)
                // showCompleted has already cancelled this job through cancelLoaderDismissJob. The
                // coroutine stops at the next suspension point, which is the delay below.
                cancel()
            }

            val loaderTimeout = (ConfigRepository.config.getField(
                "loaderMaxTimeoutPeriodInMs",
                analyticsEvents
            )) as Long
            delay(loaderTimeout - loaderMinPeriod)

            if (activateRetailerJob?.isActive == true) {
                cancelActivateRetailerJob()
                activatingRetailer = false
                hideNotificationInternal()
                cancel()
            } else if (!useRASApi && !confirmationDisplayed) {
                showCompletedPending(retailerSession)
                cancel()
            }
        }
    }

    /**
     * Public hide used when the user navigates away. While activation runs, only a forced call
     * acts. If EFR was visited recently, it ends the alert as activated. Otherwise it logs a
     * navigate-away dismiss and hides at once. Outside activation, the alert is logged if visible
     * and hidden without animation, and no dismiss deadline is set.
     */
    fun hideNotification(forced: Boolean = false) {
        if (activatingRetailer && efrWebsiteTracker.hasEFRBeenVisitedRecently() && forced) {
            dismissActivatedRetailer()
            return
        }

        //Only react to the forced hide when clicking retailer
        if (activatingRetailer && !forced) {
            return
        }

        if (isDisplayed) {
            retailerSession?.let { retailerSession ->
                analyticsEvents.clickedAlert(
                    AlertInteraction.NavigateAwayDismiss,
                    currentConfiguration,
                    alertId,
                    retailerSession.browserConfig.packageName,
                    retailerSession.browserConfig.getBrowserName(),
                    getRedirectMethod(retailerSession),
                    retailerSession.browserConfig.toolbarBrowser,
                    retailerSession.retailer.id
                )
            }
        }

        hideNotificationInternal(false)
    }

    /**
     * Hides through visibility and resets all state. The animated path fades the card over 300 ms
     * and resets in the end action, so the state stays set during the fade.
     */
    fun hideNotificationInternal(animate: Boolean = true) {
        if (animate) {
            cardRootView?.animate()
                ?.alpha(0f)
                ?.setDuration(300)
                ?.withEndAction {
                    notificationView?.visibility = View.INVISIBLE
                    getDonationViewReadyForNewRetailer()
                }?.start()
        } else {
            notificationView?.visibility = View.INVISIBLE
            getDonationViewReadyForNewRetailer()
        }
    }

    /**
     * Returns every flag to its pre-alert value, cancels the old alert's pending dismiss and loader
     * jobs, and restores the call-to-action and donation panel, so the reused view can show the
     * next retailer.
     */
    private fun getDonationViewReadyForNewRetailer() {
        cancelAutoDismissJob()
        cancelLoaderDismissJob()
        cancelConfirmationDismissJob()
        // The alert id is removed before the session is cleared, because alertId looks it up
        // through the session's retailer.
        retailerSession?.retailer?.id?.let {
            alertIds.remove(it)
        }
        retailerSession = null
        retailerActivated = false
        retailerActivatedRAS = false
        confirmationDisplayed = false
        loaderInTheMinPeriod = true
        currentConfiguration = null
        activatingRetailer = false
        redirectUrl = null
        // Restores the offer panel and hides the confirmation panel that showCompleted had swapped
        // in.
        notificationView?.findViewById<ConstraintLayout>(R.id.donationRootView)?.visibility = View.VISIBLE
        notificationView?.findViewById<ConstraintLayout>(R.id.completedRootView)?.visibility = View.INVISIBLE
        notificationView?.findViewById<CardView>(R.id.ctaButton)?.let {
            it.isEnabled = true
            it.visibility = View.VISIBLE
        }
        notificationView?.findViewById<TextView>(R.id.ctaText)?.visibility = View.VISIBLE
        notificationView?.findViewById<JumpingDotsView>(R.id.ctaLoadingView)?.visibility = View.INVISIBLE
        notificationView?.findViewById<View>(R.id.bottomBar)?.setBackgroundResource(R.color.yellow)
        cardRootView?.alpha = 1f
    }

    /**
     * Swaps the call-to-action text for the jumping dots. getDonationViewReadyForNewRetailer swaps
     * them back.
     */
    private fun showLoader() {
        notificationView?.findViewById<TextView>(R.id.ctaText)?.visibility = View.INVISIBLE
        notificationView?.findViewById<JumpingDotsView>(R.id.ctaLoadingView)?.visibility = View.VISIBLE
    }

    /**
     * Switches the card to the confirmation. It cancels the loader job, hides the offer panel,
     * sets the bottom bar to the success colour and slides the confirmation views up 120f.toDp
     * into place: the icon first, then the text and button after 220 ms. It then records the
     * Confirmation stage and sets the activated dismiss deadline so later pages for this retailer
     * stand down. Finally it schedules the confirmation's own hide and, in the auto redirect
     * experiment, starts the redirect.
     */
    private fun showCompleted(retailerSession: RetailerSession) {
        cancelLoaderDismissJob()
        activatingRetailer = false

        notificationView?.findViewById<ConstraintLayout>(R.id.donationRootView)?.visibility = View.INVISIBLE
        notificationView?.findViewById<View>(R.id.bottomBar)?.setBackgroundResource(R.color.success)
        notificationView?.findViewById<ConstraintLayout>(R.id.completedRootView)?.visibility = View.VISIBLE

        //Animate views onto completed alert
        notificationView?.findViewById<AppCompatImageView>(R.id.completedIcon)?.let {
            it.translationY = 120f.toDp
            it.visibility = View.VISIBLE
            it.animate()
                .translationYBy(-120f.toDp)
                .setDuration(200)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        }

        notificationView?.findViewById<TextView>(R.id.completedTitle)?.let {
            it.translationY = 120f.toDp
            it.visibility = View.VISIBLE
            it.animate()
                .translationYBy(-120f.toDp)
                .setDuration(400)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setStartDelay(220)
                .start()
        }

        notificationView?.findViewById<TextView>(R.id.completedDescription)?.let {
            it.translationY = 120f.toDp
            it.visibility = View.VISIBLE
            it.animate()
                .translationYBy(-120f.toDp)
                .setDuration(400)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setStartDelay(220)
                .start()
        }

        // The manual redirect layout shows continue shopping in place of the dismiss link,
        // matching the visibility that initViews set.
        if (!manualRedirectExperimentActive) {
            notificationView?.findViewById<TextView>(R.id.completedDismiss)?.let {
                it.translationY = 120f.toDp
                it.visibility = View.VISIBLE
                it.animate()
                    .translationYBy((-120f).toDp)
                    .setDuration(400)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setStartDelay(220)
                    .start()
            }
        } else {
            notificationView?.findViewById<CardView>(R.id.continueShoppingButton)?.let {
                it.translationY = 120f.toDp
                it.visibility = View.VISIBLE
                it.animate()
                    .translationYBy((-120f).toDp)
                    .setDuration(400)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setStartDelay(220)
                    .start()
            }
        }

        currentConfiguration = AlertConfiguration.Confirmation

        trackCompletedAlertDisplayed(retailerSession)
        setActivatedDismissTimeout(retailerSession)
        confirmationDismissJob = scheduleCompleteDismiss()

        if (autoRedirectExperimentActive) {
            handleAutoRedirect(retailerSession)
        }
    }

    /**
     * Marks the confirmation as due and shows it now only if the loader minimum has passed.
     * Otherwise scheduleLoaderDismiss shows it when the minimum ends.
     */
    private fun showCompletedPending(retailerSession: RetailerSession) {
        confirmationDisplayed = true
        if (!loaderInTheMinPeriod) {
            showCompleted(retailerSession)
        }
    }

    /**
     * Hides the confirmation after completeDismissPeriodInSeconds × 1000 ms; for example, 5 gives
     * a 5000 ms delay. Manual dismiss and continue shopping cancel this job first.
     */
    private fun scheduleCompleteDismiss(): Job {
        return CoroutineScope(Dispatchers.Main).launch {
            val dismissPeriod = (ConfigRepository.config.getField(
                "completeDismissPeriodInSeconds",
                analyticsEvents
            )) as Long * 1000
            delay(dismissPeriod)
            hideNotificationInternal()
        }
    }

    /**
     * True while the stored deadline is still in the future. A retailer with no entry counts as
     * not dismissed.
     */
    private fun isRetailerDismissed(retailerSession: RetailerSession): Boolean {
        return dismissTimeouts[retailerSession.retailer.id]?.let { it > System.currentTimeMillis() } ?: false
    }

    private fun isRetailerActivatedByApi(): Boolean {
        return useRASApi && retailerActivatedRAS
    }

    /**
     * True while an offer for this retailer is bound and not yet activated. After activation, the
     * confirmation check below applies instead.
     */
    private fun areWeCurrentlyHandlingThisRetailer(retailerSession: RetailerSession): Boolean {
        return (retailerActivated.not() && retailerSession.retailer.id == this.retailerSession?.retailer?.id)
    }

    private fun areWeCurrentlyHandlingThisConfirmation(retailerSession: RetailerSession): Boolean {
        return (retailerSession.retailer.id == this.retailerSession?.retailer?.id) && confirmationDisplayed
    }

    /**
     * Ignored while activation runs. As a side effect of a positive check, a recent visit also
     * sets the normal dismiss deadline for this retailer.
     */
    private fun areWeCurrentlyComingFromEFR(retailerSession: RetailerSession): Boolean {
        if (activatingRetailer.not() && efrWebsiteTracker.hasEFRBeenVisitedRecently()) {
            setDismissTimeout(retailerSession)
            return true
        }
        return false
    }

    /**
     * Close link on the offer. It logs ClickedDismiss, using empty or default fields when no
     * session is bound, then sets the normal dismiss deadline and hides.
     */
    private fun manuallyDismissRetailer() {
        analyticsEvents.clickedAlert(
            AlertInteraction.ClickedDismiss,
            currentConfiguration,
            alertId,
            retailerSession?.browserConfig?.packageName ?: "",
            retailerSession?.browserConfig?.getBrowserName() ?: "",
            getRedirectMethod(retailerSession),
            retailerSession?.browserConfig?.toolbarBrowser ?: EVENT_DEFAULT_TOOLBAR_BROWSER,
            retailerSession?.retailer?.id ?: 0
        )

        dismissRetailer()
    }

    /**
     * Dismiss link on the confirmation. It sends the same event, but cancels the pending
     * confirmation hide and uses the activated dismiss deadline.
     */
    private fun manuallyDismissActivatedRetailer() {
        analyticsEvents.clickedAlert(
            AlertInteraction.ClickedDismiss,
            currentConfiguration,
            alertId,
            retailerSession?.browserConfig?.packageName ?: "",
            retailerSession?.browserConfig?.getBrowserName() ?: "",
            getRedirectMethod(retailerSession),
            retailerSession?.browserConfig?.toolbarBrowser ?: EVENT_DEFAULT_TOOLBAR_BROWSER,
            retailerSession?.retailer?.id ?: 0
        )

        cancelConfirmationDismissJob()
        dismissActivatedRetailer()
    }

    private fun dismissRetailer() {
        retailerSession?.let { setDismissTimeout(it) }
        activatingRetailer = false
        hideNotificationInternal()
    }

    private fun dismissActivatedRetailer() {
        retailerSession?.let { setActivatedDismissTimeout(it) }
        activatingRetailer = false
        confirmationDisplayed = false
        hideNotificationInternal()
    }

    /**
     * The deadline is now plus dismissPeriodInSeconds × 1000. For example, a time of 1000000 and a
     * period of 60 give 1060000, and any later call overwrites the earlier deadline.
     */
    private fun setDismissTimeout(retailerSession: RetailerSession) {
        dismissTimeouts[retailerSession.retailer.id] = System.currentTimeMillis() + ConfigRepository.config.getField(
            "dismissPeriodInSeconds",
            analyticsEvents
        ) as Long * 1000
    }

    /**
     * Same calculation as setDismissTimeout but uses dismissActivatedPeriodInSeconds. It shares
     * the same map, so whichever was set last decides when this retailer can show again.
     */
    private fun setActivatedDismissTimeout(retailerSession: RetailerSession) {
        dismissTimeouts[retailerSession.retailer.id] =
            System.currentTimeMillis() + (ConfigRepository.config.getField(
                "dismissActivatedPeriodInSeconds",
                analyticsEvents
            ) as Long * 1000)
    }

    /**
     * Click handler for the call to action, and a no-op when no session is bound. It stops the
     * offer's timeout, marks activation, starts the loader and its timer, then starts the retailer
     * visit and logs the url capture and the click.
     */
    private fun activateRetailer() {
        val retailerSession = retailerSession ?: return

        cancelAutoDismissJob()
        activatingRetailer = true
        retailerActivated = true
        showLoader()
        loaderDismissJob = scheduleLoaderDismiss(retailerSession)
        // takeIf returns null only when the retailer neither deeplinks natively nor is excluded.
        // Only then, and only inside a redirect experiment, is the url kept for the redirect.
        if (retailerSession.retailer.takeIf {
                it.isNativeDeeplinkSupported || it.isExcludedDeeplinkingRetailer(
                    analyticsEvents
                )
            } == null &&
            isInDeeplinkingExperiment
        ) {
            redirectUrl = retailerSession.browserUrl
        }
        // scheduleLoaderDismiss checks this returned job at the maximum timeout to tell a visit
        // that is still running from one that has finished.
        activateRetailerJob = retailerVisiter.visitRetailer(retailerSession, alertId)
        analyticsEvents.urlCaptured(
            retailerSession.browserUrl,
            getRedirectMethod(retailerSession),
            retailerSession.browserConfig.toolbarBrowser
        )

        analyticsEvents.clickedAlert(
            AlertInteraction.ClickedActivate,
            currentConfiguration,
            alertId,
            retailerSession.browserConfig.packageName,
            retailerSession.browserConfig.getBrowserName(),
            getRedirectMethod(retailerSession),
            retailerSession.browserConfig.toolbarBrowser,
            retailerSession.retailer.id
        )
    }

    /**
     * Call on device rotation. It reapplies the orientation background and width to the live
     * window and returns the view, or null if none has been inflated yet.
     */
    fun onConfigurationChanged(): ConstraintLayout? {
        notificationView?.let {
            it.setBackgroundResource(backgroundOfAlertView())
            // The cast holds because show added this view to the window with
            // WindowManager.LayoutParams.
            val params = it.layoutParams as WindowManager.LayoutParams
            params.width = widthOfAlertView()
            windowManager.updateViewLayout(it, params)
            notificationView?.layoutParams = params
        }
        return notificationView
    }

    /**
     * Landscape gets its own gradient; portrait and any other orientation value use the portrait
     * one.
     */
    @DrawableRes
    private fun backgroundOfAlertView(): Int {
        return when (applicationContext.resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> R.drawable.dr_alert_gradient_landscape
            else -> R.drawable.dr_alert_gradient_portrait
        }
    }

    /**
     * Landscape uses the fixed ALERT_LANDSCAPE_WIDTH_DP converted with toPx, and every other
     * orientation fills the full width.
     */
    private fun widthOfAlertView(): Int {
        return when (applicationContext.resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> ALERT_LANDSCAPE_WIDTH_DP.toPx
            else -> WindowManager.LayoutParams.MATCH_PARENT
        }
    }

    companion object {
        const val TAG = "DRNotCoordinator"
        /**
         * Landscape alert width in dp, before conversion with toPx.
         */
        const val ALERT_LANDSCAPE_WIDTH_DP = 456
    }

}
