package com.adobe.marketing.mobile.notificationbuilder.internal.util

import android.os.Bundle
import com.adobe.marketing.mobile.util.DataReader

/**
 * A wrapper class around a [Map] object containing notification data.
 *
 * @param data A [Map] containing notification data.
 */
internal class MapData(private val data: Map<String, String?>) :
    NotificationData {
    /**
     * Retrieves the [String] value associated with the given [key].
     *
     * @param key The key for the value to be retrieved.
     * @return The [String] value if the key exists and the value is a [String], otherwise null.
     */
    override fun getString(key: String): String? {
        // Null is the fallback, so a missing key stays null rather than becoming an empty string.
        return DataReader.optString(data, key, null)
    }

    /**
     * Retrieves the [Int] value associated with the given [key].
     *
     * @param key The key for the value to be retrieved.
     * @return The [Int] parsed from the [String] value, or null if the key is missing or the value is not a number.
     */
    override fun getInteger(key: String): Int? {
        // "3000000000" is past the Int range and gives null here, while getLong below parses it.
        // Surrounding spaces also give null.
        return (DataReader.optString(data, key, null))?.toIntOrNull()
    }

    /**
     * Retrieves the [Boolean] value associated with the given [key].
     *
     * @param key The key for the value to be retrieved.
     * @return The [Boolean] parsed from the [String] value if the key exists, otherwise null.
     */
    override fun getBoolean(key: String): Boolean? {
        // Only "true", in any letter case, gives true. Any other value gives false, and only a
        // missing key gives null.
        return (DataReader.optString(data, key, null))?.toBoolean()
    }

    /**
     * Retrieves the [Long] value associated with the given [key].
     *
     * @param key The key for the value to be retrieved.
     * @return The [Long] parsed from the [String] value, or null if the key is missing or the value is not a number.
     */
    override fun getLong(key: String): Long? {
        return (DataReader.optString(data, key, null))?.toLongOrNull()
    }

    /**
     * Converts the [Map] that stores notification data to a [Bundle] object.
     *
     * @return [Bundle] containing notification data.
     */
    override fun getBundle(): Bundle {
        val bundle = Bundle()
        // A fresh Bundle is built on each call, so edits to it never reach the map. Null map
        // values are stored as null strings.
        for (key in data.keys) bundle.putString(key, data[key])
        return bundle
    }
}
