package com.adobe.marketing.mobile.notificationbuilder.internal.util

import android.os.Bundle

/**
 * A wrapper class around a [Bundle] object containing notification data.
 */
internal class IntentData(
    private val extras: Bundle,
    private val actionName: String?
) : NotificationData {
    /**
     * Retrieves the [String] value associated with the given [key].
     *
     * @param key The key for the value to be retrieved.
     * @return The [String] value if the key exists and the value is a [String], otherwise null.
     */
    override fun getString(key: String): String? {
        // Bundle.getString gives null both when the key is absent and when it holds a non-String
        // value, such as one stored with putInt.
        return extras.getString(key)
    }

    /**
     * Retrieves the [Int] value associated with the given [key].
     *
     * @param key The key for the value to be retrieved.
     * @return The [Int] parsed from the [String] value, or null if the key is missing or the value is not a number.
     */
    override fun getInteger(key: String): Int? {
        // Only String extras are parsed. "12" gives 12, while " 12", "12a" and "3000000000", which
        // is past the Int range, all give null.
        return extras.getString(key)?.toIntOrNull()
    }

    /**
     * Retrieves the [Boolean] value associated with the given [key].
     *
     * @param key The key for the value to be retrieved.
     * @return The [Boolean] parsed from the [String] value if the key exists, otherwise null.
     */
    override fun getBoolean(key: String): Boolean? {
        // Only "true", in any letter case, gives true. Any other text, including "1" or "yes",
        // gives false rather than null.
        return extras.getString(key)?.toBoolean()
    }

    /**
     * Retrieves the [Long] value associated with the given [key].
     *
     * @param key The key for the value to be retrieved.
     * @return The [Long] parsed from the [String] value, or null if the key is missing or the value is not a number.
     */
    override fun getLong(key: String): Long? {
        return extras.getString(key)?.toLongOrNull()
    }

    /**
     * Returns the underlying [Bundle] object that stores the notification data.
     *
     * @return [Bundle] containing notification data.
     */
    override fun getBundle(): Bundle {
        // This hands back the wrapped Bundle itself, so a caller's edits change what later getters
        // read.
        return extras
    }

    /**
     * Retrieves the action name associated with the incoming intent.
     *
     * @return [String] representing the action name, or null if it is not set.
     */
    fun getActionName(): String? {
        return actionName
    }
}
