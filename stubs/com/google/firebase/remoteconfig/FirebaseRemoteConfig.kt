// Stand-in for Firebase Remote Config's FirebaseRemoteConfig, which no registry here serves: only
// the members this app calls. Its server is RemoteConfigServer, which serves stubs/remote-config.json.
package com.google.firebase.remoteconfig

import android.util.Log
import com.ef.easyfundraising.stubs.RemoteConfigServer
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

    @Volatile
    private var activeValues: Map<String, String> = emptyMap()

    /** Fetches the server's values and activates them; completes with true when the active values changed. */
    @Synchronized
    fun fetchAndActivate(): Task<Boolean> {
        // This fetches on every call and ignores minimumFetchIntervalInSeconds, which the real
        // client uses to throttle fetches.
        val fetched = RemoteConfigServer.values
        val changed = fetched != activeValues
        activeValues = fetched
        return Tasks.forResult(changed)
    }

    /** The active value for [key], or "" for a key it does not hold. */
    fun getString(key: String): String = activeValues[key] ?: ""

    companion object {
        private const val TAG = "FirebaseRemoteConfig"

        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
