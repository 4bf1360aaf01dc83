/*
 * Gson-mapped wrapper holding the list found under the JSON key retailers.
 */
package com.ef.easyfundraising.donationReminder.api.retailers

import com.google.gson.annotations.SerializedName

data class Retailers(
    @SerializedName("retailers")
    val retailers: List<Retailer>
)
