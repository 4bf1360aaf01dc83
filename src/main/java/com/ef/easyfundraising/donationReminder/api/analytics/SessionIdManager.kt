/*
 * Session id contract; the companion lazily builds one shared SessionIdManagerImpl when client is
 * first read.
 */
package com.ef.easyfundraising.donationReminder.api.analytics

interface SessionIdManager {
    fun keepAlive()
    fun getSessionId(): String

    companion object {
        val client: SessionIdManager by lazy { SessionIdManagerImpl() }
    }
}
