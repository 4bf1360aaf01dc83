/*
 * Carries a device's battery, signal, storage and memory readings and turns them into a flat JSON
 * object.
 */
package com.ef.easyfundraising.donationReminder.api.dto

import org.json.JSONObject

class DeviceMetaData(
    val batteryLevel: String,
    val mobileSignalStrength: Int,
    val wifiSignalStrength: Int,
    val availableStorageSpace: String,
    val availableRAMMemoryUsage: String,
    val isLowRAMMemory: Boolean
) {


    /**
     * The no-argument form fills in empty strings, -1 for both signal strengths and false for low
     * memory.
     */
    constructor(): this(
        batteryLevel = "",
        mobileSignalStrength = -1,
        wifiSignalStrength = -1,
        availableStorageSpace = "",
        availableRAMMemoryUsage = "",
        isLowRAMMemory = false
    )

    /**
     * Each key matches its property name, and the ints and the boolean keep their types.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("batteryLevel", batteryLevel)
        put("mobileSignalStrength", mobileSignalStrength)
        put("wifiSignalStrength", wifiSignalStrength)
        put("availableStorageSpace", availableStorageSpace)
        put("availableRAMMemoryUsage", availableRAMMemoryUsage)
        put("isLowRAMMemory", isLowRAMMemory)
    }
}
