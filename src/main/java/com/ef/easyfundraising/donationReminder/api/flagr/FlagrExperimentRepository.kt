package com.ef.easyfundraising.donationReminder.api.flagr

import com.ef.easyfundraising.donationReminder.api.FlagrService
import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEvents
import com.ef.easyfundraising.donationReminder.api.analytics.FlagrEventData
import com.ef.easyfundraising.donationReminder.api.analytics.Level
import com.ef.easyfundraising.donationReminder.toJSONString
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.util.concurrent.TimeUnit

class FlagrExperimentRepository(
    private val apiService: FlagrService,
    private val analyticsClient: AnalyticsEvents,
) {
    /**
     * The time of each key's last successful fetch; a key absent from the cache forces a fetch.
     */
    private val lastTimeUpdated = HashMap<String, Long>()
    private var cachedExperiments = HashMap<String, FlagrResponse>()

    /**
     * Returns the cached experiment data for a specific key while it is still fresh,
     * otherwise fetches it over the network.
     *
     * @param entityID The unique identifier of the entity.
     * @param flagKey The key of the experiment to fetch data from.
     * @param entityContext The context under which the entity operates, by default it is empty.
     * @return A FlagrResponse object containing the experiment data, or null if an error occurs.
     */
    suspend fun getExperimentData(
        entityID: String,
        flagKey: String,
        entityContext: Map<String, Any> = emptyMap(),
    ): FlagrResponse? {
        // Each key keeps its own timestamp, so refreshing one flag does not extend another's.
        if (!cachedExperiments.containsKey(flagKey) || System.currentTimeMillis() > (lastTimeUpdated[flagKey] ?: 0L) + EXPERIMENTS_MAX_CACHE_IN_MS) {
            return refreshExperiment(entityID, flagKey, entityContext)
        }
        return cachedExperiments[flagKey]
    }

    private suspend fun refreshExperiment(
        entityID: String,
        flagKey: String,
        entityContext: Map<String, Any>
    ): FlagrResponse? {
        val experiment = fetchExperimentData(entityID, flagKey, entityContext)
        if (experiment != null) {
            cachedExperiments[flagKey] = experiment
            // The timestamp moves only on a non-null result; a failed fetch leaves the old entry
            // and time untouched, so the next call retries the network.
            lastTimeUpdated[flagKey] = System.currentTimeMillis()
        }
        return experiment
    }

    /**
     * Fetches experiment data for a specific key over the network.
     *
     * @param entityID The unique identifier of the entity.
     * @param flagKey The key of the experiment to fetch data from.
     * @param entityContext The context under which the entity operates.
     * @return A FlagrResponse object containing the experiment data, or null if an error occurs.
     */
    private suspend fun fetchExperimentData(
        entityID: String,
        flagKey: String,
        entityContext: Map<String, Any>
    ): FlagrResponse? {
        try {
            val response = apiService.fetchExperimentData(
                FlagrBody(entityID, flagKey, entityContext)
            )
            if (response.isSuccessful) {
                analyticsClient.experimentEvent(
                    experimentName = flagKey,
                    flagrData = FlagrEventData(
                        flagID = response.body()?.flagID ?: 0,
                        flagKey = response.body()?.flagKey ?: "",
                        variantKey = response.body()?.variantKey ?: ""
                    )
                )
                return response.body()
            } else {
                analyticsClient.experimentEvent(experimentName = flagKey, jsonData = mapOf(Pair("code", response.code().toString()), Pair("message", response.message())).toJSONString(), level = Level.Error)
                // The error body can be read only once; it is consumed here for the crash report
                // only.
                val errorMessage = "readFlagrExperimentFromNetwork error: " + response.errorBody()?.string()
                Firebase.crashlytics.recordException(Exception(errorMessage))
            }
        } catch (e: Exception) {
            analyticsClient.monitoringEvent(message = "downloadedflagr", jsonData = mapOf(Pair("result", "fail"), Pair("error", e.stackTraceToString())).toJSONString())
            val errorMessage = "readFlagrExperimentFromNetwork error: " + e.stackTraceToString()
            Firebase.crashlytics.recordException(Exception(errorMessage))
        }
        // Reached after a non-success response or any thrown exception, so callers cannot tell the
        // two failures apart.
        return null
    }

    companion object {
        private const val TAG = "FlagrExpRep"
        /**
         * Four hours, or 14,400,000 ms.
         */
        private val EXPERIMENTS_MAX_CACHE_IN_MS = TimeUnit.HOURS.toMillis(4)
    }
}
