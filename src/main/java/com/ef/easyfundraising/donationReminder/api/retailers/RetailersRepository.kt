/*
 * Fetches the retailer list and the not-participating retailer list through the Retrofit service,
 * turning every outcome into either a parsed body or null. Both public calls delegate to private
 * readers that share one pattern: call the endpoint, send a monitoring event tagged success or
 * fail, and on failure also record an exception to Crashlytics. The retailer reader consults the
 * feature toggle repository on each call to choose between two endpoints, while the other reader
 * has a single endpoint. Nothing is cached, so every call goes to the network.
 */
package com.ef.easyfundraising.donationReminder.api.retailers

import com.ef.easyfundraising.donationReminder.api.RetailersService
import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEvents
import com.ef.easyfundraising.donationReminder.api.featureToggles.FeatureTogglesRepository
import com.ef.easyfundraising.donationReminder.toJSONString
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import retrofit2.Response

class RetailersRepository(
    private val retailersService: RetailersService,
    private val analyticsClient: AnalyticsEvents,
    private val featureTogglesRepository: FeatureTogglesRepository
) {

    suspend fun getRetailers(): Retailers? {
        return readRetailersFromNetwork()
    }

    suspend fun getNotParticipatingRetailers(): NotParticipatingRetailers? {
        return readNotParticipatingRetailersFromNetwork()
    }

    private suspend fun readRetailersFromNetwork(): Retailers? {
        try {
            // The toggle is read per call, so flipping it switches endpoints on the next fetch;
            // both endpoints must yield the same Retailers shape.
            val response: Response<Retailers> =
                if (featureTogglesRepository.isRetailerManagementV2Enabled())
                    retailersService.getRetailersV2()
                else
                    retailersService.getRetailers()
            return if (response.isSuccessful) {
                analyticsClient.monitoringEvent(
                    "downloadedRetailerJson",
                    mapOf("result" to "success").toJSONString()
                )

                // A successful response can still carry a null body, so callers get null both for
                // failures and for an empty success.
                response.body()

            } else {
                // The error body can be read only once, so it is kept for both reports.
                val errorBody = response.errorBody()?.string()
                analyticsClient.monitoringEvent(
                    "downloadedRetailerJson",
                    mapOf("result" to "fail", "error" to (errorBody ?: ""))
                        .toJSONString()
                )
                // When errorBody is null the event gets an empty string, but this message ends in
                // the text null, since string concatenation renders null that way.
                Firebase.crashlytics.recordException(Exception("readRetailersFromNetwork error: " + errorBody))
                null
            }
        } catch (exception: Exception) {
            // Any Exception thrown by the call or by parsing lands here and is reported with its
            // full stack trace instead of propagating.
            analyticsClient.monitoringEvent(
                "downloadedRetailerJson",
                mapOf("result" to "fail", "error" to exception.stackTraceToString()).toJSONString()
            )
            Firebase.crashlytics.recordException(Exception("readRetailersFromNetwork error: " + exception.stackTraceToString()))
            return null
        }
    }

    /**
     * Mirrors readRetailersFromNetwork with its own event name and no toggle, so changes to the
     * reporting pattern must be made in both.
     */
    private suspend fun readNotParticipatingRetailersFromNetwork(): NotParticipatingRetailers? {
        try {
            val response: Response<NotParticipatingRetailers> =
                retailersService.getNotParticipatingRetailers()
            return if (response.isSuccessful) {
                analyticsClient.monitoringEvent(
                    "downloadedNotParticipatingRetailerJson",
                    mapOf("result" to "success").toJSONString()
                )

                response.body()

            } else {
                // The error body can be read only once, so it is kept for both reports.
                val errorBody = response.errorBody()?.string()
                analyticsClient.monitoringEvent(
                    "downloadedNotParticipatingRetailerJson",
                    mapOf("result" to "fail", "error" to (errorBody ?: ""))
                        .toJSONString()
                )
                Firebase.crashlytics.recordException(Exception("readNotParticipatingRetailersFromNetwork error: " + errorBody))
                null
            }
        } catch (exception: Exception) {
            analyticsClient.monitoringEvent(
                "downloadedNotParticipatingRetailerJson",
                mapOf("result" to "fail", "error" to exception.stackTraceToString()).toJSONString()
            )
            Firebase.crashlytics.recordException(Exception("readNotParticipatingRetailersFromNetwork error: " + exception.stackTraceToString()))
            return null
        }
    }

    companion object {
        private const val TAG = "RetailersRepository"
    }
}
