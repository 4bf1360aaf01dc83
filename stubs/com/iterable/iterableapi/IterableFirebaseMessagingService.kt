// Stand-in for the Iterable SDK's IterableFirebaseMessagingService, which no registry here serves:
// only the member this app calls. It registers no token anywhere: it counts and logs the requests.
package com.iterable.iterableapi

import android.util.Log
import java.util.concurrent.atomic.AtomicInteger

/**
 * Unlike the SDK class, this extends no FirebaseMessagingService.
 */
class IterableFirebaseMessagingService {

    companion object {
        private const val TAG = "IterableFirebaseMsg"

        private val refreshes = AtomicInteger()

        /** How many times [handleTokenRefresh] has run. */
        @JvmStatic
        val tokenRefreshCount: Int
            get() = refreshes.get()

        @JvmStatic
        fun handleTokenRefresh() {
            val count = refreshes.incrementAndGet()
            Log.d(TAG, "handleTokenRefresh: request $count")
        }
    }
}
