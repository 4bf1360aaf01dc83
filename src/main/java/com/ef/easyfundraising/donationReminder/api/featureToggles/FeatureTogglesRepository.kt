/*
 * Answers whether named feature toggles are on, keeping answers in memory for four hours and
 * fetching from the API otherwise. Each public check goes through isFeatureEnabled, which either
 * reads the cache or calls refreshToggles and then fetchFeatureToggles. Every fetch is reported as
 * a monitoring event, and failures are also sent to Crashlytics.
 */
package com.ef.easyfundraising.donationReminder.api.featureToggles

import com.ef.easyfundraising.donationReminder.toJSONString
import com.ef.easyfundraising.donationReminder.api.ApiService
import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEvents
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.util.concurrent.TimeUnit

class FeatureTogglesRepository(
    private val apiService: ApiService,
    private val analyticsClient: AnalyticsEvents,
) {
    /**
     * Holds only keys that have been asked for, because a refresh stores just the requested flag.
     */
    private var cachedToggles: HashMap<String, Boolean> = hashMapOf()
    /**
     * One timestamp covers all keys, so refreshing any feature renews the window for every cached
     * key.
     */
    private var lastTimeUpdated: Long = 0

    companion object {
        private const val TAG = "TogglesRepository"

        private val TOGGLES_MAX_CACHE_IN_MS = TimeUnit.HOURS.toMillis(4)
    }

    private suspend fun isFeatureEnabled(feature: String): Boolean {
        // A key fetched at T still hits the cache at T+4h, but at T+4h+1ms it is fetched again.
        return if (cachedToggles.containsKey(feature) && System.currentTimeMillis() <= lastTimeUpdated + TOGGLES_MAX_CACHE_IN_MS) {
            cachedToggles[feature] ?: false
        } else {
            refreshToggles(feature)[feature] ?: false
        }
    }

    /**
     * When the fetch fails, this returns the existing cache, so the old value is reused and a key
     * that was never cached reads false.
     */
    private suspend fun refreshToggles(feature: String): Map<String, Boolean> {
        return fetchFeatureToggles()?.let { result ->
            cachedToggles[feature] = result.details.flags[feature] ?: false
            lastTimeUpdated = System.currentTimeMillis()
            result.details.flags
        } ?: cachedToggles
    }

    private suspend fun fetchFeatureToggles(): FeatureTogglesResponse? {
        return try {
            apiService.getFeatureToggles().also {
                // On an unsuccessful response, body() is null, so the caller falls back to the
                // cache.
                if (it.isSuccessful) {
                    analyticsClient.monitoringEvent(
                        message = "downloadedflagr",
                        jsonData = mapOf(
                                "result" to "success",
                            ).toJSONString()
                    )
                } else {
                    // The error body can only be read once
                    val error = it.errorBody()?.string()
                    analyticsClient.monitoringEvent(
                        message = "downloadedflagr",
                        jsonData = mapOf(
                            "result" to "fail",
                            "error" to (error ?: ""),
                        ).toJSONString()
                    )
                    Firebase.crashlytics.recordException(Exception("readFeatureTogglesFromNetwork error: $error"))
                }
            }.body()
        } catch (exception: Exception) {
            // Network and parsing exceptions end here and yield null, the same as a failed
            // response.
            analyticsClient.monitoringEvent(
                message = "downloadedflagr",
                jsonData = mapOf(
                    "result" to "fail",
                    "error" to exception.stackTraceToString()
                ).toJSONString()
            )

            Firebase.crashlytics.recordException(Exception("fetchFeatureToggles error: ${exception.stackTraceToString()}"))
            null
        }
    }

    suspend fun isRetailerManagementV2Enabled(): Boolean = isFeatureEnabled("mobile-app-android-dr-retailer-management-v2")

    suspend fun isNativeDeeplinkingEnabled(): Boolean = isFeatureEnabled("mobile-app-android-dr-native-deeplinking")
}
