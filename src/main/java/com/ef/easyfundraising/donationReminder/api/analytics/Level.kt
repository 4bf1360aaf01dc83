/*
 * Severity levels, serialised by Gson as info, warn or error.
 */
package com.ef.easyfundraising.donationReminder.api.analytics

import com.google.gson.annotations.SerializedName

enum class Level {
    @SerializedName("info")
    Info,
    @SerializedName("warn")
    Warn,
    @SerializedName("error")
    Error
}
