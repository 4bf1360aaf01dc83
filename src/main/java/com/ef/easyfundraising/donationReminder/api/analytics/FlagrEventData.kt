/*
 * Gson-mapped record holding a flag id, flag key and variant key under matching JSON names.
 */
package com.ef.easyfundraising.donationReminder.api.analytics

import com.google.gson.annotations.SerializedName

data class FlagrEventData(
    @SerializedName("flagID") val flagID: Int,
    @SerializedName("flagKey") val flagKey: String,
    @SerializedName("variantKey") val variantKey: String,
)
