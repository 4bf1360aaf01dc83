// Stand-in for the Iterable SDK, which no registry here serves: only the members this app calls.
// It talks to no Iterable service: it keeps and logs what it is given.
package com.iterable.iterableapi

import android.content.Context
import android.util.Log

class IterableApi private constructor() {

    /** One tracked push open: what [trackPushOpen] was given. */
    data class PushOpen(val campaignId: Int, val templateId: Int, val messageId: String)

    /** The last push open tracked, or null when none was. */
    @Volatile
    var lastPushOpen: PushOpen? = null
        private set

    fun trackPushOpen(campaignId: Int, templateId: Int, messageId: String) {
        lastPushOpen = PushOpen(campaignId, templateId, messageId)
        Log.d(TAG, "trackPushOpen: campaignId=$campaignId templateId=$templateId messageId=$messageId")
    }

    companion object {
        private const val TAG = "IterableApi"

        private val instance = IterableApi()

        /** The application context given to [setContext], or null before that. */
        @Volatile
        @JvmStatic
        var appContext: Context? = null
            private set

        @JvmStatic
        fun setContext(context: Context) {
            appContext = context.applicationContext ?: context
            Log.d(TAG, "setContext: ${context.javaClass.name}")
        }

        @JvmStatic
        fun getInstance(): IterableApi = instance
    }
}
