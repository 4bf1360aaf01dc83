// Stand-in for Firebase Remote Config's FirebaseRemoteConfig, which no registry here serves: only
// the members this app calls. It is a client with no server: it fetches and activates nothing,
// so it holds no values and every key reads as "".
package com.google.firebase.remoteconfig

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {

    /** The settings last given to [setConfigSettingsAsync], or null before that. */
    @Volatile
    var configSettings: FirebaseRemoteConfigSettings? = null
        private set

    /** Nothing to load: the config is ready at once. */
    fun ensureInitialized(): Task<Void?> = Tasks.forResult(null)

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        configSettings = settings
        Log.d(TAG, "setConfigSettingsAsync: minimumFetchIntervalInSeconds=${settings.minimumFetchIntervalInSeconds}")
        return Tasks.forResult(null)
    }

    /** Completes with false: with no server, no new values were fetched or activated. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    /** The active value for [key]; with no values held, always "". */
    fun getString(key: String): String = ""

    companion object {
        private const val TAG = "FirebaseRemoteConfig"

        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
