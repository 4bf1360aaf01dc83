/*
 * A WorkManager worker that sends one monitoring event named heartBeat, whose JSON data reports
 * whether DRUtils finds the accessibility service enabled. doWork always returns success after
 * sending. The user-id manager, store and analytics client are created lazily from the application
 * context, so they are only built when doWork first sends the event.
 */
package com.ef.easyfundraising.donationReminder

import android.app.Application
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEvents
import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEventsImpl
import com.ef.easyfundraising.donationReminder.auth.UserIdManagerImpl

class HeartbeatWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    private val userIdManager: UserIdManagerImpl by lazy { UserIdManagerImpl(applicationContext as Application) }
    private val drStore: DrStore by lazy { DrStoreImpl(applicationContext as Application) }
    /**
     * Built from the two lazy fields above, so reaching this first creates those as well.
     */
    private val analyticsClient: AnalyticsEvents by lazy {
        AnalyticsEventsImpl(
            applicationContext,
            userIdManager,
            drStore
        )
    }

    override fun doWork(): Result {
        sendHeartbeatEvent()
        return Result.success()
    }

    private fun sendHeartbeatEvent() {
        // Sent as the string true or false inside the drEnabled field.
        val drEnabled = DRUtils.isAccessibilityServiceEnabled(applicationContext)
        analyticsClient.monitoringEvent(
            message = "heartBeat",
            jsonData = mapOf("drEnabled" to drEnabled.toString()).toJSONString()
        )
    }
}
