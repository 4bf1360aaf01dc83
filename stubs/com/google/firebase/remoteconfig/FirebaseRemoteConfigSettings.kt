// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings, which no registry here
// serves: only the members this app calls.
package com.google.firebase.remoteconfig

import java.util.concurrent.TimeUnit

class FirebaseRemoteConfigSettings private constructor(
    val minimumFetchIntervalInSeconds: Long
) {
    /**
     * This builder accepts a negative interval; the real setter throws IllegalArgumentException.
     */
    class Builder {
        /** The shortest time between two fetches from the server; 12 hours unless set. */
        var minimumFetchIntervalInSeconds: Long = TimeUnit.HOURS.toSeconds(12)

        fun build(): FirebaseRemoteConfigSettings =
            FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
