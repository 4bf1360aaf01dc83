// Stand-in for the Adobe notification builder's NotificationData interface, which no registry here
// serves: only the members that this app's MapData and IntentData implement.
package com.adobe.marketing.mobile.notificationbuilder.internal.util

import android.os.Bundle

/**
 * Read access to a notification's data, whatever holds it (a map or an intent's extras).
 */
interface NotificationData {
    fun getString(key: String): String?
    fun getInteger(key: String): Int?
    fun getBoolean(key: String): Boolean?
    fun getLong(key: String): Long?
    fun getBundle(): Bundle
}
