/*
 * Loads app configuration from Firebase Remote Config, where the whole config is one JSON string
 * under a single key that Gson maps to Config. initialiseRemoteConfig sets the minimum fetch
 * interval and starts a fetch. Each read of config starts another fetchAndActivate without waiting
 * and parses the values active at that moment, so fetched values only show on a later read. A
 * parse failure falls back to Config.default.
 */
package com.ef.easyfundraising.donationReminder.api.config

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import java.util.concurrent.TimeUnit

object ConfigRepository {

    const val TAG = "ConfigRepository"
    private const val FIREBASE_REMOTE_CONFIG_JSON_STRING_KEY = "dr_remote_config_json"

    /**
     * 4 hours is 14,400 seconds; Remote Config serves cached values for fetches made sooner.
     */
    internal val MIN_FETCH_INTERVAL_IN_SECONDS = TimeUnit.HOURS.toSeconds(4)

    fun initialiseRemoteConfig(): FirebaseRemoteConfig {
        val remoteConfig = Firebase.remoteConfig
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            minimumFetchIntervalInSeconds = MIN_FETCH_INTERVAL_IN_SECONDS
        })
        remoteConfig.fetchAndActivate()
        return remoteConfig
    }

    val config: Config get() {
        Firebase.remoteConfig.fetchAndActivate()
        return readRemoteConfig() ?: Config.default
    }

    fun onRemotelySynced(listener: OnCompleteListener<Boolean>) {
        // The listener receives a Boolean that is true when fetched values were newly activated.
        Firebase.remoteConfig.fetchAndActivate().addOnCompleteListener(listener)
    }

    private fun readRemoteConfig(): Config? {
        val jsonString = Firebase.remoteConfig.getString(FIREBASE_REMOTE_CONFIG_JSON_STRING_KEY)
        return try {
            Gson().fromJson(jsonString, Config::class.java)
        } catch (e: Exception) {
            Log.e(TAG, "readRemoteConfig: ${e.stackTraceToString()}")
            null
        }
    }
}
