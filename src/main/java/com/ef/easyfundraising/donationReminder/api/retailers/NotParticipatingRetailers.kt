/*
 * Gson wrapper that reads the top-level "retailers" array into NotParticipatingRetailer entries.
 */
package com.ef.easyfundraising.donationReminder.api.retailers

import com.google.gson.annotations.SerializedName

data class NotParticipatingRetailers(
    @SerializedName("retailers")
    val retailers: List<NotParticipatingRetailer>
)
