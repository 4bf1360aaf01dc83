package com.ef.easyfundraising.donationReminder.api.analytics

import com.ef.easyfundraising.donationReminder.generateUUID

class SessionIdManagerImpl : SessionIdManager {
    companion object {
        /**
         * 30 * 60 * 1000 * 60 = 108,000,000 ms, which is 30 hours.
         */
        const val SESSION_ID_TIMEOUT_MS = 30 * 60 * 1000 * 60
    }

    /**
     * Both fields start at construction, so the first session is measured from when the object is
     * created.
     */
    private var lastTimeUpdated = System.currentTimeMillis()
    private var currentSessionId = generateUUID()

    override fun keepAlive() {
        lastTimeUpdated = System.currentTimeMillis()
    }

    /**
     * Reading the id refreshes lastTimeUpdated only when it starts a new session.
     */
    override fun getSessionId(): String {
        val timeSinceUse = System.currentTimeMillis() - lastTimeUpdated

        // Start a new session once the current one has been idle past the timeout
        if (timeSinceUse > SESSION_ID_TIMEOUT_MS) {
            currentSessionId = generateUUID()
            lastTimeUpdated = System.currentTimeMillis()
        }
        return currentSessionId
    }
}
